/*
 * Serializable id/value pair for a system attribute, compared by both the integer id and the
 * string value.
 */
package com.hp.models.dtos;

import java.io.Serializable;

public class SystemAttributeDto implements Serializable {
    private int mSystemAttributeId;

    private String mSystemAttributeValue;

    public SystemAttributeDto(int mSystemAttributeId, String mSystemAttributeValue) {
        this.mSystemAttributeValue = mSystemAttributeValue;
        this.mSystemAttributeId = mSystemAttributeId;
    }

    /**
     * Treats two null values as equal and a null against a non-null as different.
     */
    private boolean isStringObjectEqual(String a, String b) {
        return (a == null && b == null) || (a != null && a.equals(b));
    }

    /**
     * Both id and value must match. For example, ID 3 with a null value equals ID 3 with null, but
     * not ID 3 with an empty string.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof SystemAttributeDto) {
            SystemAttributeDto other = (SystemAttributeDto) o;
            if (isStringObjectEqual(mSystemAttributeValue, other.mSystemAttributeValue)
                    && mSystemAttributeId == other.mSystemAttributeId) {
                result = true;
            }
        }
        return result;
    }

    public int getId() {
        return mSystemAttributeId;
    }

    public String getValue() {
        return mSystemAttributeValue;
    }

    public void setId(int id) {
        mSystemAttributeId = id;
    }

    public void setValue(String value) {
        mSystemAttributeValue = value;
    }

    @Override
    public String toString() {
        // Produces, for example, SysAttDto(ID=3, Val=abc); a null value prints as null.
        return String.format("SysAttDto(ID=%d, Val=%s)", mSystemAttributeId, mSystemAttributeValue);
    }
}
