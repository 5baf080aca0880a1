/*
 * Records one legal document's id, version and agree or decline choice, fixed at construction and
 * read through getters.
 */
package com.hp.models.cloudservicemodel;

public class LegalDocsStatus
{
    public enum Status { AGREE, DECLINED};
    private String id;
    private int version;
    private Status status;

    public LegalDocsStatus(String aId, int aVersion, boolean aAgree)
    {
        id = aId;
        version = aVersion;
        // Any false flag maps to DECLINED; there is no undecided state.
        status = aAgree ? Status.AGREE :  Status.DECLINED;
    }

    public String getId()
    {
        return id;
    }

    public int getVersion()
    {
        return version;
    }

    public Status getStatus()
    {
        return status;
    }
}
