/*
 * Mutable record of a step-count event with its upload and post state, its account and device
 * profile and a temporary flag. The two comparison methods decide whether another copy matches
 * this one in the fields that matter for downloading or for uploading. toString packs every field
 * into one log line.
 */
package com.hp.models.dtos;

public class ActivityRecordDto {
    private static final String sTag = "ActivityRecordDto";

    private String mAccount;
    private String mDevice;
    private long mEventTime;
    private String mHashKey;
    private long mIdentifier;
    private boolean mIsPosted;
    private boolean mIsTemp;
    private boolean mIsUploaded;
    private long mPostTime;
    private String mReference;

    private long mStepCount;
    private long mUploadTime;

    /**
     * Strings start empty rather than null, which keeps the equals calls in the comparison methods
     * from failing for records built here. Numbers and flags start at zero and false.
     */
    public ActivityRecordDto() {
        setIdentifier(0);

        setEventTime(0);
        setStepCount(0);
        setUploadTime(0);
        setUploaded(false);
        setReference("");

        setAccount("");
        setDevice("");
        setHashKey("");

        setPostTime(0);
        setPosted(false);

        setTemp(false);
    }

    public String getAccount() {
        return mAccount;
    }

    public String getDevice() {
        return mDevice;
    }

    public long getEventTime() {
        return mEventTime;
    }

    public String getHashKey() {
        return mHashKey;
    }

    public long getIdentifier() {
        return mIdentifier;
    }

    public long getPostTime() {
        return mPostTime;
    }

    public String getReference() {
        return mReference;
    }

    public long getStepCount() {
        return mStepCount;
    }

    public long getUploadTime() {
        return mUploadTime;
    }

    /**
     * Matches every field except the identifier, so a downloaded copy with the same content but a
     * different local id counts as equal. Strings are compared with newItem as the receiver, so
     * newItem's reference, account, device and hash key must be non-null. A null newItem returns
     * false.
     */
    public boolean isEqualFromDownload(ActivityRecordDto newItem) {
        return (null != newItem) &&
                (newItem.getEventTime() == getEventTime()) &&
                (newItem.getStepCount() == getStepCount()) &&
                (newItem.getUploadTime() == getUploadTime()) &&
                (newItem.isUploaded() == isUploaded()) &&
                (newItem.getReference().equals(getReference())) &&
                (newItem.getAccount().equals(getAccount())) &&
                (newItem.getDevice().equals(getDevice())) &&
                (newItem.getHashKey().equals(getHashKey())) &&
                (newItem.getPostTime() == getPostTime()) &&
                (newItem.isPosted() == isPosted()) &&
                (newItem.isTemp() == isTemp());
    }

    /**
     * Looser than isEqualFromDownload: it checks only event time, step count, account, device,
     * hash key and the temp flag. It ignores the identifier, upload and post state, and the
     * reference. The same non-null rule applies to newItem's strings.
     */
    public boolean isEqualToUpload(ActivityRecordDto newItem) {
        return (null != newItem) &&
                (newItem.getEventTime() == getEventTime()) &&
                (newItem.getStepCount() == getStepCount()) &&
                (newItem.getAccount().equals(getAccount())) &&
                (newItem.getDevice().equals(getDevice())) &&
                (newItem.getHashKey().equals(getHashKey())) &&
                (newItem.isTemp() == isTemp());
    }

    public boolean isPosted() {
        return mIsPosted;
    }

    public boolean isTemp() {
        return mIsTemp;
    }

    public boolean isUploaded() {
        return mIsUploaded;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public void setDevice(String device) {
        mDevice = device;
    }

    public void setEventTime(long eventTime) {
        mEventTime = eventTime;
    }

    public void setHashKey(String hashKey) {
        mHashKey = hashKey;
    }

    public void setIdentifier(long identifier) {
        mIdentifier = identifier;
    }

    public void setPostTime(long postTime) {
        mPostTime = postTime;
    }

    public void setPosted(boolean posted) {
        mIsPosted = posted;
    }

    public void setReference(String reference) {
        mReference = reference;
    }

    public void setStepCount(long stepCount) {
        mStepCount = stepCount;
    }

    public void setTemp(boolean temp) {
        mIsTemp = temp;
    }

    public void setUploadTime(long uploadTime) {
        mUploadTime = uploadTime;
    }

    public void setUploaded(boolean uploaded) {
        mIsUploaded = uploaded;
    }

    /**
     * Example: identifier 5 and 120 steps at event time 1000, with all other fields at their
     * defaults, gives ActivityRecordDto5(Event(120@1000), Trace(0=false), Profile(, , , ),
     * Post(0=false), Temp=false). Trace shows the upload time and flag; Profile shows the
     * reference, account, device and hash key.
     */
    @Override
    public String toString() {
        return String.format("%s%d(Event(%d@%d), Trace(%d=%s), Profile(%s, %s, %s, %s), Post(%d=%s), Temp=%s)",
                sTag,
                getIdentifier(),
                getStepCount(), getEventTime(),
                getUploadTime(), isUploaded(), getReference(),
                getAccount(), getDevice(), getHashKey(),
                getPostTime(), isPosted(),
                isTemp());
    }
}
