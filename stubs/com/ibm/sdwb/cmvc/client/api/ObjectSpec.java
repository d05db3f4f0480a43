package com.ibm.sdwb.cmvc.client.api;

/**
 * Stand-in for the object specification of a CMVC client API command (the level, view, path or
 * FROM clause the command works on).
 */
public class ObjectSpec
{
    private String value = null;

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
