/*
 * Builds an XMITPTF command from the current library's name and MVS-format address, the build's
 * release and the PTF name, and runs it on the mainframe through the inherited mainframe-call
 * helpers. It then scans the returned output file and fails the step with a HostError if any entry
 * contains *ERROR*. Call setSkipPTF before execute to add the SKIPFTP operand.
 */
package Build390.Process.Steps;

import Build390.HostError;
import Build390.MBBuildException;
import Build390.MBChkFileParser;
import Build390.MBLibraryInfo;
import Build390.MBPTFInfo;
import Build390.Process.AbstractProcess;

import java.util.Set;

public class SendSHIPPTFFileToPTFControl extends MainframeCommunication
{
    static final long serialVersionUID = 1111111111111111L;

    private MBPTFInfo build = null;
    private boolean skipFTP = false;
    
    public SendSHIPPTFFileToPTFControl(MBPTFInfo tempBuild,AbstractProcess tempProc)
    {
        // The base output path is the build path plus "XMITPTF-" plus the PTF name.
        super(tempBuild.getBuildPath()+"XMITPTF-"+tempBuild.getPTFName(),
              "Send SHIPPTF file to PTF control",
              tempProc);
        setVisibleToUser(true);
        setUndoBeforeRerun(false);
        build = tempBuild;
    }

    /**
     * Takes effect only if it is called before execute builds the command.
     */
    public void setSkipPTF(boolean temp)
    {
        skipFTP = temp;
    }

    public void execute() throws MBBuildException
    {

        getLEP().LogSecondaryInfo(getFullName(),"Entry");
        // Generate the string to run on the mainframe.
        MBLibraryInfo libInfo = (build.getSetup()).getCurrentLibraryInfo();       
        String cmd = "XMITPTF FAMILY='" + libInfo.getLibraryName()+ 
                      "', FAMADR='" + libInfo.getLibraryAddressMVSFormat() +
                      "', CMVCREL=" + build.get_release() + 
                      ", PTF=" + build.getPTFName();
        if (skipFTP)
        {
           cmd = cmd + ", SKIPFTP=SPAMIG";
        }
        createMainframeCall(cmd,
                       "Sending a SHIPPTF file to PTF Control",
                       build.getSetup());
        // Do not clear the CLRPRT output dataset before the call.
        unset_clrout();
        runMainframeCall();

        // The output file is read only after runMainframeCall has finished.
        MBChkFileParser parsedChk = new MBChkFileParser(getOutputFile(),getLEP());
        Set errorHash = parsedChk.getTableEntriesContaining("*ERROR*");
        // An empty set means no error lines were found, so the step succeeds.
        if (!errorHash.isEmpty())
        {
            throw new HostError("There were errors in the output file",
                                this);
        }
    }
}
