/*
 * Mutable local form of one profile entry that converts to and from ProfileItem: account,
 * reference, post and event times, device, scope, key, value, data type, an insert time and a
 * removal flag. convertTo and copyFrom(ProfileItem) carry only the eight fields the two types
 * share, so account, insert time and removal flag stay local. The two comparison methods test
 * field equality for different sync cases, and copyFrom(UserProfileDto) copies every field.
 */
package com.hp.models.dtos;

import com.hp.models.cloudservicemodel.ProfileItem;

public class UserProfileDto {
    private String mAccount;

    private String mDataType;

    private String mDevice;

    /**
     * Times and the removal flag are boxed, so they can be null; the comparison methods and
     * toString handle that case.
     */
    private Long mEventTime;
    private String mHashKey;
    private String mHashValue;
    private Long mInsertTime;

    private Long mPostTime;

    private String mReference;

    private String mScope;

    private Boolean mTempRemove;

    /**
     * Starts every field at 0L, an empty string or false, so getters return non-null values until
     * a setter or copyFrom assigns null.
     */
    public UserProfileDto() {
        setInsertTime(0L);

        setAccount("");
        setToBeRemoved(false);

        setReference("");
        setPostTime(0L);

        setEventTime(0L);
        setDevice("");

        setScope("");
        setKey("");
        setValue("");

        setDataType("");
    }

    /**
     * Builds a new ProfileItem from the shared fields, mapping event time to timeRef and key/value
     * to hashKey/hashValue. Account, insert time and the removal flag are not carried over.
     */
    public ProfileItem convertTo() {
        ProfileItem target = new ProfileItem();

        target.setReference(getReference());
        target.setPostTime(getPostTime());

        target.setTimeRef(getEventTime());
        target.setDevice(getDevice());

        target.setScope(getScope());
        target.setHashKey(getKey());
        target.setHashValue(getValue());

        target.setDataType(getDataType());

        return target;
    }

    /**
     * Copies all eleven fields from source, which must be non-null.
     */
    public void copyFrom(UserProfileDto source) {
        setInsertTime(source.getInsertTime());

        setAccount(source.getAccount());
        setToBeRemoved(source.isToBeRemoved());

        setReference(source.getReference());
        setPostTime(source.getPostTime());

        setEventTime(source.getEventTime());
        setDevice(source.getDevice());

        setScope(source.getScope());
        setKey(source.getKey());
        setValue(source.getValue());

        setDataType(source.getDataType());
    }

    /**
     * Takes the string forms of scope, hash value and data type from source. Account, insert time
     * and the removal flag on this instance are left unchanged.
     */
    public void copyFrom(ProfileItem source) {
        setReference(source.getReference());
        setPostTime(source.getPostTime());

        setEventTime(source.getTimeRef());
        setDevice(source.getDevice());

        setScope(source.getScopeString());
        setKey(source.getHashKey());
        setValue(source.getHashValueString());

        setDataType(source.getDataTypeString());
    }

    public String getAccount() {
        return mAccount;
    }

    public String getDataType() {
        return mDataType;
    }

    public String getDevice() {
        return mDevice;
    }

    public Long getEventTime() {
        return mEventTime;
    }

    public Long getInsertTime() {
        return mInsertTime;
    }

    public String getKey() {
        return mHashKey;
    }

    public Long getPostTime() {
        return mPostTime;
    }

    public String getReference() {
        return mReference;
    }

    public String getScope() {
        return mScope;
    }

    public String getValue() {
        return mHashValue;
    }

    /**
     * Compares account, event time, device, scope, key, value and data type. Each pair counts as
     * equal when both are null or equals holds. Reference, post time, insert time and the removal
     * flag are ignored. target must be non-null, since every path reads its fields.
     */
    public boolean isEqualWhenEvent(UserProfileDto target) {
        // Each field takes two branches: the first handles a non-null value here, the second a
        // null here against a non-null value there. Falling through all of them means every pair
        // matched.
        if (null != mAccount && !mAccount.equals(target.mAccount)) {
            return false;
        } else if (null == mAccount && null != target.mAccount) {
            return false;
        } else if (null != mEventTime && !mEventTime.equals(target.mEventTime)) {
            return false;
        } else if (null == mEventTime && null != target.mEventTime) {
            return false;
        } else if (null != mDevice && !mDevice.equals(target.mDevice)) {
            return false;
        } else if (null == mDevice && null != target.mDevice) {
            return false;
        } else if (null != mScope && !mScope.equals(target.mScope)) {
            return false;
        } else if (null == mScope && null != target.mScope) {
            return false;
        } else if (null != mHashKey && !mHashKey.equals(target.mHashKey)) {
            return false;
        } else if (null == mHashKey && null != target.mHashKey) {
            return false;
        } else if (null != mHashValue && !mHashValue.equals(target.mHashValue)) {
            return false;
        } else if (null == mHashValue && null != target.mHashValue) {
            return false;
        } else if (null != mDataType && !mDataType.equals(target.mDataType)) {
            return false;
        } else if (null == mDataType && null != target.mDataType) {
            return false;
        }
        return true;
    }

    /**
     * Same as isEqualWhenEvent plus reference and post time, so two entries with identical content
     * but different post times differ here. Insert time and the removal flag are still ignored.
     */
    public boolean isEqualWhenFetch(UserProfileDto target) {
        if (null != mAccount && !mAccount.equals(target.mAccount)) {
            return false;
        } else if (null == mAccount && null != target.mAccount) {
            return false;
        } else if (null != mReference && !mReference.equals(target.mReference)) {
            return false;
        } else if (null == mReference && null != target.mReference) {
            return false;
        } else if (null != mPostTime && !mPostTime.equals(target.mPostTime)) {
            // Long.equals compares values, so two separately boxed 5L values match even when they
            // are different objects.
            return false;
        } else if (null == mPostTime && null != target.mPostTime) {
            return false;
        } else if (null != mEventTime && !mEventTime.equals(target.mEventTime)) {
            return false;
        } else if (null == mEventTime && null != target.mEventTime) {
            return false;
        } else if (null != mDevice && !mDevice.equals(target.mDevice)) {
            return false;
        } else if (null == mDevice && null != target.mDevice) {
            return false;
        } else if (null != mScope && !mScope.equals(target.mScope)) {
            return false;
        } else if (null == mScope && null != target.mScope) {
            return false;
        } else if (null != mHashKey && !mHashKey.equals(target.mHashKey)) {
            return false;
        } else if (null == mHashKey && null != target.mHashKey) {
            return false;
        } else if (null != mHashValue && !mHashValue.equals(target.mHashValue)) {
            return false;
        } else if (null == mHashValue && null != target.mHashValue) {
            return false;
        } else if (null != mDataType && !mDataType.equals(target.mDataType)) {
            return false;
        } else if (null == mDataType && null != target.mDataType) {
            return false;
        }
        return true;
    }

    public Boolean isToBeRemoved() {
        return mTempRemove;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public void setDataType(String dataType) {
        mDataType = dataType;
    }

    public void setDevice(String device) {
        mDevice = device;
    }

    public void setEventTime(Long eventTime) {
        mEventTime = eventTime;
    }

    public void setInsertTime(Long insertTime) {
        mInsertTime = insertTime;
    }

    public void setKey(String key) {
        mHashKey = key;
    }

    public void setPostTime(Long postTime) {
        mPostTime = postTime;
    }

    public void setReference(String reference) {
        mReference = reference;
    }

    public void setScope(String scope) {
        mScope = scope;
    }

    public void setToBeRemoved(Boolean toBeRemoved) {
        mTempRemove = toBeRemoved;
    }

    public void setValue(String value) {
        mHashValue = value;
    }

    /**
     * Example with the constructor defaults: UserProfile(Ins=0, Ac=, Temp=false, Ref=, Post=0,
     * Event=0, Device=, Scope=, Key=, Value=, Type=). A null Long prints as null rather than
     * failing the %d conversion.
     */
    @Override
    public String toString() {
        return String.format("UserProfile(Ins=%d, Ac=%s, Temp=%s, Ref=%s, Post=%d, Event=%d, Device=%s, Scope=%s, Key=%s, Value=%s, Type=%s)",
                getInsertTime(),
                getAccount(),
                isToBeRemoved(),

                getReference(),
                getPostTime(),
                getEventTime(),
                getDevice(),

                getScope(),
                getKey(),
                getValue(),

                getDataType());
    }
}
