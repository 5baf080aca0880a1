/*
 * Holds the token fields of an account session through plain getters and setters. Validity depends
 * only on Token being non-null and non-empty, checked by a static helper that the instance method
 * delegates to.
 */
package com.hp.models.cloudservicemodel;

public class AccessToken
{
    private String Token;
    private String Secret;
    private String Refresh;
    private int IsAnon;
    private String AccountId;
    private String Expires;


    /*
    Getters
     */
    public String getAccessToken()
    {
        return Token;
    }

    public String getSecret()
    {
        return Secret;
    }

    public String getRefresh()
    {
        return Refresh;
    }

    public int getIsAnon()
    {
        return IsAnon;
    }

    public String getAccountId()
    {
        return AccountId;
    }

    public String getExpires()
    {
        return Expires;
    }

    /*
    Setters
     */
    public void setToken(String token)
    {
        Token = token;
    }

    public void setSecret(String secret)
    {
        Secret = secret;
    }

    public void setRefresh(String refresh)
    {
        Refresh = refresh;
    }

    public void setIsAnon(int anon)
    {
        IsAnon = anon;
    }

    public void setAccountId(String id)
    {
        AccountId = id;
    }

    public void setExpires(String e)
    {
        Expires = e;
    }


    public boolean isValidToken()
    {
        return isValidToken(this);
    }


    public static boolean isValidToken(AccessToken token)
    {
        // Null is tested first, so isEmpty is never reached on a missing token. Secret, Refresh
        // and Expires play no part, so a token is still valid whatever Expires holds.
        return (null != token.Token) && (!token.Token.isEmpty());
    }


    @Override
    public String toString()
    {
        // Expires is left out of the formatted text.
        return String.format( "AccessToken(Token=%s, Secret=%s, Refresh=%s, IsAnon=%d, AccountId=%s)", Token, Secret, Refresh, IsAnon, AccountId);
    }
}
