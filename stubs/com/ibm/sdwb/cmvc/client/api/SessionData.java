package com.ibm.sdwb.cmvc.client.api;

/**
 * Stand-in for the CMVC client API's SessionData, which is not to be had: who a command runs as
 * (the login and, under password authentication, the password) and the client defaults.
 */
public class SessionData
{
    private ClientDefaults clientDefaults = null;
    private String user = null;
    private String password = null;

    public void setClientDefaults(ClientDefaults clientDefaults)
    {
        this.clientDefaults = clientDefaults;
    }

    public ClientDefaults getClientDefaults()
    {
        return clientDefaults;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getUser()
    {
        return user;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getPassword()
    {
        return password;
    }
}
