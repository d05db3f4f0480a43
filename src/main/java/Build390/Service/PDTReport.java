package Build390.Service;

import Build390.GeneralError;
import Build390.HostError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBEdit;
import Build390.MBLibraryInfo;
import Build390.MBMsgBox;
import Build390.MBSetup;
import Build390.MBSocket;
import Build390.MBStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * This class is used to manage work associated 
 * with PDT reports.
 */
public class PDTReport
{
    private LogEventProcessor lep = null;
    private MBStatus status = null;
    private String clearOut = null;
    private boolean editReport = false;
    private String release = null;
    private MBSetup setup = null;

    public PDTReport(MBBuild build, MBStatus tempStatus, LogEventProcessor tempLep)
    {
        lep = tempLep;
        status = tempStatus;
        release = build.get_release();
        setup = build.getSetup();
        // The output base path gets ".out" and ".prt" appended in runReport, so the build path
        // must end with its separator.
        clearOut = new StringBuffer().append(build.getBuildPath()).append("pdtrpt").toString();
    }

    public PDTReport(String release, MBSetup setup, String outPath, MBStatus tempStatus, LogEventProcessor tempLep)
    {
        lep = tempLep;
        status = tempStatus;
        this.release = release;
        this.setup = setup;
        clearOut = outPath;
    }

    public void setEditReport(boolean tempEdit)
    {
        editReport = tempEdit;
    }

    public File runAparReport(String tempApar, String tempOption)
        throws MBBuildException
    {
        // tack on the options
        //, RPT=APAR, APAR=AS31383, OP=SRCCODE
        String centralReportQuery = new StringBuffer().append(", RPT=APAR, APAR=").append(tempApar).append(", OP=").append(
            tempOption).toString();

        return runReport(centralReportQuery);
    }

    public File runPtfReport(String tempPTF, String tempOption)
        throws MBBuildException
    {
        // tack on the options
        //, RPT=PTF, PTF=UW80897, OP=REL
        String centralReportQuery = new StringBuffer().append(", RPT=PTF, PTF=").append(tempPTF).append(", OP=").append(
            tempOption).toString();

        return runReport(centralReportQuery);
    }

    public File runUnfrozenPtfReport()
        throws MBBuildException
    {
        // tack on the options
        //, RPT=PTF, OP=UF
        String centralReportQuery = ", RPT=PTF, OP=UF";

        return runReport(centralReportQuery);
    }

    public File runPartReport(String partMod, String partClass, String partFMID, String tempOption)
        throws MBBuildException
    {
        // tack on the options
        //, RPT=PART, MOD=MSD8200, CLASS=LIBMAC, FMID=JIP3180, OP=REL
        String centralReportQuery = new StringBuffer().append(", RPT=PART, MOD=").append(partMod).append(
                ", CLASS=").append(partClass).append(", FMID=").append(partFMID).append(
                ", OP=").append(tempOption).toString();

        return runReport(centralReportQuery);
    }

    public File runUnptfedReport()
        throws MBBuildException
    {
        // tack on the options
        //, RPT=UNPTFED
        String centralReportQuery = ", RPT=UNPTFED";

        return runReport(centralReportQuery);
    }

    /**
     * returns the file object which is the resulting
     * pdt report... an exception is thrown if the report
     * fails.
     */
    private File runReport(String centralPart)
        throws MBBuildException
    {
        MBLibraryInfo libInfo = setup.getCurrentLibraryInfo();

        // make sure that the reports are deleted... if they already exist, 
        // something may appear to be working when it is not.
        File outFile = new File(new StringBuffer().append(clearOut).append(".out").toString());
        // Old output is deleted first so a stale report cannot pass for a new one.
        outFile.delete();
        File prtFile = new File(new StringBuffer().append(clearOut).append(".prt").toString());
        prtFile.delete();
        outFile.getParentFile().mkdirs();

        // set up the string needed to run a pdt report
        String cmd =
            new StringBuffer().append("PDTRPT FAMILY='").append(libInfo.getLibraryName()).
            append(
                "', FAMADR='").append(libInfo.getLibraryAddressMVSFormat()).append(
                "', CMVCREL='").append(release).append("', DELTSO=YES").append(
                centralPart).toString();

        // run the socket synchronously
        MBSocket mySock =
            new MBSocket(
                cmd,
                clearOut,
                "Requesting a PDT report",
                true,
                status,
                setup, 
                lep);
        mySock.run();

        // get the host return code
        int hostRc = mySock.getHostReturnCode();

        // test the hosts return code for a PDTRPT command
        if (hostRc > 4)
        {
            boolean notinsvc = false;
            // Only RC 8 with an existing report is checked for the not-in-service message; any
            // other RC above 4 always throws HostError.
            if ((hostRc == 8) && (prtFile.exists()))
            {
                // open the report
                BufferedReader din = null;
                int pos = -1;

                try
                {
                    din =
                        new BufferedReader(
                            new FileReader(
                                new StringBuffer().append(clearOut).append(".prt").toString()));
                    String cin = new String();



                    while ((cin = din.readLine()) != null)
                    {
                        if (cin != null)
                        {
                            // Both the not-in-service text and the *ERROR* marker must be on the
                            // same line. Each matching line opens its own message box.
                            pos = cin.indexOf("is not in service - no PDT defined");
                            if (pos != -1)
                            {
                                // get the message
                                pos = cin.indexOf("*ERROR*");
                                if (pos != -1)
                                {
                                    notinsvc = true;
                                    // display the message
                                    // this should be a "information" messagebox
                                    new MBMsgBox("Error", cin.substring(pos));
                                }
                            }
                        }
                    }
                    din.close();
                } catch (IOException ioe)
                {
                    try
                    {
                        // din can be null here if the FileReader constructor throws.
                        din.close();
                    } catch (Exception e)
                    {
                    }
                    throw new GeneralError(
                        new StringBuffer().append("Error reading ").
                    append(
                            clearOut).
                        append(
                            ".prt").toString(),
ioe);
                }
            }
            if (!notinsvc)
                throw new HostError(
                    new StringBuffer().append("Bad return code from host: Received RC=").
                append(
                        hostRc).
                    append(
                        ", x'").
                append(
                    intToHex(hostRc)).
                    append("' from the server").toString(),
clearOut);
        } else
        {
        	// load the file on the edit screen if desired
            if (editReport)
            {
                new MBEdit(new StringBuffer().append(clearOut).append(".prt").toString(), lep);
            }

        }
        // The .prt file is returned even when not in service was detected, so callers get that
        // report rather than an exception.
        return prtFile;
    }

    /**
     * Converts an integer to a hexadecimal string
     * If an error occurs while performing the conversion,
     * a string "0" will be returned.
     * Returns: (non null) String hex representation
     */
    public String intToHex(int intValue)
    {
        String hex = new String();

        try
        {
            hex = Integer.toHexString(intValue);
            while (hex.length() < 4)
            {
                hex = new StringBuffer().append("0").append(hex).toString();
            }

            if (hex.length() > 4)
            {
                //Get right most 4 hex digits (trim)
                hex = hex.substring(hex.length() - 4);
            }
        } catch (Exception e)
        {
            hex = "0";
        }
        return hex;
    }
}
