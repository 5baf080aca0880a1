/*
 * Mutable holder for the two string fields of a login result, AccessKey and AccessPath, each set
 * and read through plain accessors.
 */
package com.hp.models.cloudservicemodel;

public class LoginResult
{
    private String AccessKey;
    private String AccessPath;


    /*
    Getters
     */
    public String getAccessKey()
    {
        return AccessKey;
    }

    public String getAccessPath()
    {
        return AccessPath;
    }


    /*
    Setters
     */
    public void setAccessKey(String accessKey)
    {
        AccessKey = accessKey;
    }

    public void setAccessPath(String accessPath)
    {
        AccessPath = accessPath;
    }
}
