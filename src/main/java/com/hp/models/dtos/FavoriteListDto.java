/*
 * Serializable pair of a caller id and a display name, compared by value on both strings.
 */
package com.hp.models.dtos;

import java.io.Serializable;

public class FavoriteListDto implements Serializable {
    private String mCallerID;
    private String mName;

    public FavoriteListDto(String mCallerID, String mName) {
        this.mCallerID = mCallerID;
        this.mName = mName;
    }

    /**
     * Null-safe: two nulls match, but a null and a non-null do not.
     */
    private boolean isStringObjectEqual(String a, String b) {
        return (a == null && b == null) || (a != null && a.equals(b));
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof FavoriteListDto) {
            FavoriteListDto other = (FavoriteListDto) o;
            if (isStringObjectEqual(mCallerID, other.mCallerID)
                    && isStringObjectEqual(mName, other.mName)) {
                result = true;
            }
        }
        return result;
    }

    public String getCallerID() {
        return mCallerID;
    }

    public String getName() {
        return mName;
    }

    /**
     * Changing the name changes the result of equals, so an instance that matched another before a
     * rename may no longer match afterwards.
     */
    public void updateName(String name) {
        mName = name;
    }

}
