package com.ibm.sdwb.cmvc.client.api;

/**
 * Stand-in for the CMVC client API's FamilyInfo, which is not to be had: names a family as
 * family@host@port. The stand-in reaches the family's database at the JDBC URL of the system
 * property cmvc.family.NAME.url (default jdbc:postgresql://localhost:5432/NAME lower-cased),
 * as the user cmvc.family.NAME.dbuser with the password cmvc.family.NAME.dbpassword (both
 * default build390).
 */
public class FamilyInfo
{
    private String name;
    private String host;
    private int port;

    public FamilyInfo(String name, String host, int port)
    {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public String getName()
    {
        return name;
    }

    String getDatabaseURL()
    {
        return System.getProperty("cmvc.family." + name + ".url", "jdbc:postgresql://localhost:5432/" + name.toLowerCase());
    }

    String getDatabaseUser()
    {
        return System.getProperty("cmvc.family." + name + ".dbuser", "build390");
    }

    String getDatabasePassword()
    {
        return System.getProperty("cmvc.family." + name + ".dbpassword", "build390");
    }

    public String toString()
    {
        return name + "@" + host + "@" + port;
    }
}
