/*
 * Bundle of one account's token data with no setters: access token, secret, expiry string, refresh
 * value and an integer anonymous flag.
 */
package com.hp.models.dtos;

public class AccessTokenDto {
    private static final String sTag = "AccessTokenDto";

    private String mAccessToken;
    private String mAccountId;
    private String mExpires;
    private int mIsAnon;
    private String mRefresh;
    private String mSecret;

    /**
     * Arguments come account id first, then access token and secret, unlike the field order.
     * Swapping the two leading strings still compiles, because both are String.
     */
    public AccessTokenDto(String accountId, String accessToken, String secret, String expires, String refresh, int isAnon) {
        mAccountId = accountId;
        mAccessToken = accessToken;
        mSecret = secret;
        mExpires = expires;
        mRefresh = refresh;
        mIsAnon = isAnon;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public String getExpires() {
        return mExpires;
    }

    public int getIsAnon() {
        return mIsAnon;
    }

    public String getRefresh() {
        return mRefresh;
    }

    public String getSecret() {
        return mSecret;
    }
}
