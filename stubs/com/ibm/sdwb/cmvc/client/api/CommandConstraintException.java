package com.ibm.sdwb.cmvc.client.api;

/**
 * Stand-in for the CMVC client API's CommandConstraintException, which is not to be had: the
 * command is misformed (its object spec or a required parameter is missing).
 */
public class CommandConstraintException extends Exception
{
    public CommandConstraintException(String message)
    {
        super(message);
    }
}
