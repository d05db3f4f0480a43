package com.ibm.sdwb.cmvc.client.api;

/**
 * Stand-in for the CMVC client API's CommandResults, which is not to be had: the return code
 * (0 when the command worked), the output lines ('|' between fields) and the error text.
 */
public class CommandResults
{
    private int returnCode;
    private String stdout;
    private String stderr;

    public CommandResults(int returnCode, String stdout, String stderr)
    {
        this.returnCode = returnCode;
        this.stdout = stdout;
        this.stderr = stderr;
    }

    public int getReturnCode()
    {
        return returnCode;
    }

    public String getStdout()
    {
        return stdout;
    }

    public String getStderr()
    {
        return stderr;
    }
}
