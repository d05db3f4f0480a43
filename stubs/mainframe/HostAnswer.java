/*
 * STAND-IN for the mainframe build server (Build/390 server on MVS): the return code, .out
 * and .prt text of one verb. Not the real product.
 */
package mainframe;

/**
 * Messages are lines " VERB *INFO* text" (or *WARNING*, *ERROR*) written to both .out and .prt;
 * listings go to .prt, command output to .out. Warnings raise the RC to 4, errors to 8,
 * severe errors to 12.
 */
public class HostAnswer
{
    private final String verb;
    private final StringBuilder out = new StringBuilder();
    private final StringBuilder prt = new StringBuilder();
    private int rc = 0;

    public HostAnswer(String verb)
    {
        this.verb = verb;
    }

    public HostAnswer msg(String tag, String text)
    {
        String line = " " + verb + " " + tag + " " + text + "\n";
        out.append(line);
        prt.append(line);
        return this;
    }

    public HostAnswer info(String text)
    {
        return msg("*INFO*", text);
    }

    public HostAnswer warn(String text)
    {
        setRc(4);
        return msg("*WARNING*", text);
    }

    public HostAnswer error(String text)
    {
        setRc(8);
        return msg("*ERROR*", text);
    }

    public HostAnswer severe(String text)
    {
        setRc(12);
        return msg("*ERROR*", text);
    }

    /** Raises the return code to at least rc. */
    public void setRc(int rc)
    {
        if (rc > this.rc) this.rc = rc;
    }

    public HostAnswer outLine(String line)
    {
        out.append(line).append("\n");
        return this;
    }

    public HostAnswer prtLine(String line)
    {
        prt.append(line).append("\n");
        return this;
    }

    /** A report line for both files. */
    public HostAnswer line(String line)
    {
        return outLine(line).prtLine(line);
    }

    public int getRc()
    {
        return rc;
    }

    public String getOut()
    {
        return out.toString();
    }

    public String getPrt()
    {
        return prt.toString();
    }
}
