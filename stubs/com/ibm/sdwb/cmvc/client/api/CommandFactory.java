package com.ibm.sdwb.cmvc.client.api;

import com.ibm.sdwb.cmvc.util.DataSourceException;

/**
 * Stand-in for the CMVC client API's CommandFactory, which is not to be had: hands out a new
 * Command for each command name the stand-in knows (see Command).
 */
public class CommandFactory
{
    private static CommandFactory instance = new CommandFactory();

    public static CommandFactory getInstance()
    {
        return instance;
    }

    public Command getCommand(String name) throws DataSourceException
    {
        if (!Command.isKnown(name))
        {
            throw new DataSourceException("There is no command named " + name);
        }
        return new Command(name);
    }
}
