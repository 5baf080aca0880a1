package com.hp.models.cloudservicemodel;

/**
 * Plain holder with public fields. Any field may be null, and String.format prints it as "null".
 */
public class DeviceInfo
{
    // String to describe the device
    public String mDeviceType;

    public String mCommRevision;

    public String mSerial;

    public String mNodeId;

    // Hardware platform
    public String mHwPlatform;

    // HW revision
    public String mHwRevision;

    // SW platform
    public String mSfwPlatform;

    // SW revision
    public String mSfwRevision;

    @Override
    public String toString()
    {
        return String.format( "DeviceInfo(Type=%s, ComRev=%s, Serial=%s, Id=%s, HwPlat=%s, HwRev=%s, SwPlat=%s, SwRev=%s)", mDeviceType, mCommRevision, mSerial, mNodeId, mHwPlatform, mHwRevision, mSfwPlatform, mSfwRevision);
    }
}
