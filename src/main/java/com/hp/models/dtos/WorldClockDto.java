/*
 * Describes a world-clock city with its zone data (raw offset, daylight offset, and daylight start
 * and end values) and moves it to and from JSON under the KEY_ constants. inDaylightTime shifts
 * the start and end to UTC and compares them with the current UTC time to decide whether daylight
 * time applies now. equals compares all eight fields.
 */
package com.hp.models.dtos;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class WorldClockDto implements Serializable {
    /**
     * These keys are shared by fromJson and toJson, so renaming one changes both the written and
     * the accepted JSON.
     */
    private static final String KEY_CITY = "City";
    private static final String KEY_COUNTRY = "Country";
    private static final String KEY_DST_END = "DstEnd";
    private static final String KEY_DST_OFFSET = "DstOffset";
    private static final String KEY_DST_START = "DstStart";
    private static final String KEY_ID = "Id";
    private static final String KEY_RAW_OFFSET = "RawOffset";
    private static final String KEY_STATE = "State";
    private String mCity;

    private String mCountry;

    private long mDstEnd;
    private int mDstOffset;
    private long mDstStart;

    private String mId;
    private int mRawOffset;
    private String mState;

    public WorldClockDto(String id,
                         String city,
                         String state,
                         String country,
                         int rawOffset,
                         int dstOffset,
                         long dstStart,
                         long dstEnd) {
        mId = id;
        mCity = city;
        mState = state;
        mCountry = country;

        mRawOffset = rawOffset;
        mDstOffset = dstOffset;
        mDstStart = dstStart;
        mDstEnd = dstEnd;
    }

    /**
     * Missing keys become empty strings or 0 through the opt getters. With both DstStart and
     * DstEnd absent, inDaylightTime returns false.
     */
    public static WorldClockDto fromJson(JSONObject obj) {
        return new WorldClockDto(obj.optString(KEY_ID), obj.optString(KEY_CITY), obj.optString(KEY_STATE),
                obj.optString(KEY_COUNTRY), obj.optInt(KEY_RAW_OFFSET),
                obj.optInt(KEY_DST_OFFSET), obj.optLong(KEY_DST_START), obj.optLong(KEY_DST_END));
    }

    private boolean isStringObjectEqual(String a, String b) {
        return (a == null && b == null) || (a != null && a.equals(b));
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof WorldClockDto) {
            WorldClockDto other = (WorldClockDto) o;
            if (isStringObjectEqual(mId, other.mId)
                    && isStringObjectEqual(mCity, other.mCity)
                    && isStringObjectEqual(mState, other.mState)
                    && isStringObjectEqual(mCountry, other.mCountry)
                    && mRawOffset == other.mRawOffset
                    && mDstOffset == other.mDstOffset
                    && mDstStart == other.mDstStart
                    && mDstEnd == other.mDstEnd) {
                result = true;
            }
        }
        return result;
    }

    public String getCity() {
        return mCity;
    }

    public String getCountry() {
        return mCountry;
    }

    public long getDstEnd() {
        return mDstEnd;
    }

    public int getDstOffset() {
        return mDstOffset;
    }

    public long getDstStart() {
        return mDstStart;
    }

    public String getId() {
        return mId;
    }

    public int getRawOffset() {
        return mRawOffset;
    }

    public String getState() {
        return mState;
    }

    /**
     * Both values zero means there is no daylight rule, so the answer is false without reading the
     * clock.
     */
    public boolean inDaylightTime() {
        if (0 == mDstStart && 0 == mDstEnd) {
            return false;
        }
        // The start is shifted by the raw offset only; the end is shifted by the raw plus the
        // daylight offset. Example: start 10,000,000, end 20,000,000, raw 3,600,000 and daylight
        // 3,600,000 give startUtc 6,400,000 and endUtc 12,800,000, so a current time of 7,000,000
        // falls inside and returns true.
        long startUtc = mDstStart - mRawOffset;
        long endUtc = mDstEnd - mRawOffset - mDstOffset;
        long currentUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        if (mDstStart > 0 && mDstEnd > 0) {
            if (startUtc < endUtc) {
                if (currentUtc >= startUtc && currentUtc < endUtc) {
                    return true;
                }
            } else {
                // When start comes after end, the daylight window runs from start onward and also
                // before end. For example, startUtc 12,800,000 and endUtc 6,400,000 make both
                // 3,000,000 and 13,000,000 true.
                if (currentUtc >= startUtc || currentUtc < endUtc) {
                    return true;
                }
            }
        } else if (mDstStart > 0) {
            // A positive start with an end of zero or below means daylight time applies whatever
            // the current time.
            return true;
        } else {
            // Otherwise only the end matters: daylight time holds until endUtc.
            if (currentUtc < endUtc) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes all eight fields under the same keys fromJson reads. A JSONException is printed, and
     * the object built so far is still returned.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_ID, mId);
            obj.put(KEY_CITY, mCity);
            obj.put(KEY_STATE, mState);
            obj.put(KEY_STATE, mState);
            obj.put(KEY_COUNTRY, mCountry);
            obj.put(KEY_RAW_OFFSET, mRawOffset);
            obj.put(KEY_DST_OFFSET, mDstOffset);
            obj.put(KEY_DST_START, mDstStart);
            obj.put(KEY_DST_END, mDstEnd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        return String.format("WorldClockDto(Id=%s, City=%s, State=%s, Country=%s, RawOffset=%d, DstOffset=%d, DstStart=%d, DstEnd=%d)",
                mId, mCity, mState, mCountry,
                mRawOffset, mDstOffset, mDstStart, mDstEnd);
    }
}
