/*
 * Holds the fields of one firmware check result as a mutable bean, with no checks or conversion in
 * any getter or setter. The fields form an asset part (Data, Size, IsOpen) and a descriptive part
 * (Token, Scope, Revision, Reference, Operation, Description, Title).
 */
package com.hp.models.cloudservicemodel;

public class FirmwareCheck
{
    private String Data;
    /**
     * Size is kept as text, unlike the int size in the JSON models.
     */
    private String Size;
    /**
     * Boxed, so it stays null until setIsOpen is called.
     */
    private Boolean IsOpen;

    private String Token;
    private String Scope;
    private String Revision;
    private String Reference;
    private String Operation;
    private String Description;
    private String Title;


    /*
    Getters
     */
    public String getData()
    {
        return Data;
    }

    public String getSize()
    {
        return Size;
    }

    /**
     * Returns the boxed field as is, so a caller unboxing it into a boolean gets a
     * NullPointerException while it is null.
     */
    public Boolean isOpen()
    {
        return IsOpen;
    }

    public String getToken()
    {
        return Token;
    }

    public String getScope()
    {
        return Scope;
    }

    public String getRevision()
    {
        return Revision;
    }

    public String getReference()
    {
        return Reference;
    }

    public String getOperation()
    {
        return Operation;
    }

    public String getDescription()
    {
        return Description;
    }

    public String getTitle()
    {
        return Title;
    }


    /*
    Setters
     */
    public void setData(String data)
    {
        Data = data;
    }

    public void setSize(String size)
    {
        Size = size;
    }

    public void setIsOpen(Boolean isOpen)
    {
        IsOpen = isOpen;
    }

    public void setToken(String token)
    {
        Token = token;
    }

    public void setScope(String scope)
    {
        Scope = scope;
    }

    public void setRevision(String revision)
    {
        Revision = revision;
    }

    public void setReference(String reference)
    {
        Reference = reference;
    }

    public void setOperation(String operation)
    {
        Operation = operation;
    }

    public void setDescription(String description)
    {
        Description = description;
    }

    public void setTitle(String title)
    {
        Title = title;
    }

}
