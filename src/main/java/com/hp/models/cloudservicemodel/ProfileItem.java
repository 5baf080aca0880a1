/*
 * Holds one profile record: a typed key/value entry with its scope, device, reference, two
 * timestamps, and a status code and message. Scope and data type are stored as enums but are set
 * and read as strings through ProfileConstant's parse methods, so an unknown string becomes
 * Undefined rather than causing an error. Items sort by their time reference alone.
 */
package com.hp.models.cloudservicemodel;

import java.io.UnsupportedEncodingException;

public class ProfileItem implements Comparable<ProfileItem> {
    private final static String sTag = "ProfileItem";

    // Parameter
    private String mReference;
    private long mPostTime;
    private long mTimeRef;
    private String mDevice;
    private ProfileConstant.DataScope mScope;
    private String mHashKey;
    private Object mHashValue;  // Either String or ByteArray
    /**
     * This field and mScope are set only through parse methods that return Undefined for null or
     * unknown input, so neither is null once the constructor has run.
     */
    private ProfileConstant.DataType mDataType;

    // Helper
    private int mStatusCode;
    private String mStatusMessage;

    // Constructor
    public ProfileItem() {
        // Initialize all fields with defaults
        setStatusCode(ProfileConstant.sDataStatusCodeSuccess);
        // The string setters turn the empty scope and type into DataScope.Undefined and
        // DataType.Undefined. The hash value starts as an empty String.
        setStatusMessage("");
        setReference("");
        setPostTime(ProfileConstant.sTimeStampUndefined);
        setTimeRef(ProfileConstant.sTimeStampUndefined);
        setDevice(ProfileConstant.sDeviceUndefined);
        setScope(ProfileConstant.sScopeUndefined);
        setHashKey(ProfileConstant.sDefaultString);
        setHashValue(ProfileConstant.sDefaultString);
        setDataType(ProfileConstant.sDataTypeUndefined);
    }

    // Getter, Setter (String)
    public String getDataTypeString() { return ProfileConstant.parseDataType(getDataType()); }

    // Getter
    public ProfileConstant.DataType getDataType() {
        return mDataType;
    }

    public String getHashKey() {
        return mHashKey;
    }

    public Object getHashValue() {
        Object Out = mHashValue;
        // For TextPlain, getBytes() encodes the stored String with the platform default charset,
        // and the bytes are decoded as UTF-8 into a new String. On UnsupportedEncodingException
        // the empty sKeyUndefined is returned instead. For every other type the stored object
        // itself is returned.
        if (mDataType == ProfileConstant.DataType.TextPlain) {
            try {
                String ValueOrg = (String) mHashValue;
                Out = new String(ValueOrg.getBytes(), ProfileConstant.sDataTypeTextPlainCoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Out = ProfileConstant.sKeyUndefined;
            }
        }
        return Out;
    }

    public long getPostTime() {
        return mPostTime;
    }

    public String getReference() {
        return mReference;
    }

    public ProfileConstant.DataScope getScope() {
        return mScope;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public long getTimeRef() {
        return mTimeRef;
    }

    public final String getDevice() { return mDevice; }

    public String getScopeString() { return ProfileConstant.parseDataScope(getScope()); }

    /**
     * Unlike getHashValue, this skips the UTF-8 step and calls toString on the stored object
     * directly.
     */
    public String getHashValueString() { return mHashValue.toString(); }

    public void setDataType(String datatype) { mDataType = ProfileConstant.parseDataType(datatype); }

    public void setDevice(String device) { mDevice = device; }

    public void setHashKey(String hashKey) {
        mHashKey = hashKey;
    }

    public void setHashValue(Object hashValue) {
        mHashValue  = hashValue;
    }

    public void setPostTime(long postTime) {
        mPostTime = postTime;
    }

    public void setReference(String reference) {
        mReference = reference;
    }

    public void setScope(String scope) {
        mScope = ProfileConstant.parseDataScope(scope);
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public void setStatusMessage(String statusMessage) {
        mStatusMessage = statusMessage;
    }

    public void setTimeRef(long timeRef) {
        mTimeRef = timeRef;
    }

    // Override & Implement (toString, Comparable)
    @Override
    public String toString() {
        // Shows the status code both as a readable name and as a number, e.g.
        // "Code=EmptyAttribute(-100)". Scope and type appear as their string forms, which are
        // empty for Undefined.
        return String.format("%s(Code=%s(%d), Msg=%s, Ref=%s, Post=%d, Time=%d, Device=%s, Scope=%s, Key=%s, Val=%s, Type=%s)",
                sTag,
                ProfileConstant.parseStatusCode(getStatusCode()),
                getStatusCode(),
                getStatusMessage(),
                getReference(),
                getPostTime(),
                getTimeRef(),
                getDevice(),
                getScopeString(),
                getHashKey(),
                getHashValueString(),
                getDataTypeString());
    }

    @Override
    public int compareTo(ProfileItem another) {
        // Orders items by time reference only, earliest first. It compares the two longs instead
        // of subtracting them, because the difference could overflow when narrowed to int. Two
        // items with equal time references compare as 0 whatever their other fields hold.
        if (getTimeRef() > another.getTimeRef()) {
            return 1;
        } else if (getTimeRef() < another.getTimeRef()) {
            return -1;
        }

        return 0;
    }

}
