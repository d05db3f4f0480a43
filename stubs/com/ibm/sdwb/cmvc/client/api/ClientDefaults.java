package com.ibm.sdwb.cmvc.client.api;

/**
 * Stand-in for the CMVC client API's ClientDefaults, which is not to be had: the library user
 * the commands run as, whether the user logs in by password, and the top directory that
 * commands such as FileExtract work in.
 */
public class ClientDefaults
{
    private String become;
    private boolean passwordAuthentication;
    private String top;

    public ClientDefaults(String become, boolean passwordAuthentication, String top)
    {
        this.become = become;
        this.passwordAuthentication = passwordAuthentication;
        this.top = top;
    }

    public boolean isPasswordAuthentication()
    {
        return passwordAuthentication;
    }

    public String toString()
    {
        return "become=" + become + " passwordAuthentication=" + passwordAuthentication + " top=" + top;
    }
}
