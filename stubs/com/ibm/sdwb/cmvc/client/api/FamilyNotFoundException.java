package com.ibm.sdwb.cmvc.client.api;

/**
 * Stand-in for the CMVC client API's FamilyNotFoundException, which is not to be had: the
 * family's database cannot be reached.
 */
public class FamilyNotFoundException extends Exception
{
    public FamilyNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
