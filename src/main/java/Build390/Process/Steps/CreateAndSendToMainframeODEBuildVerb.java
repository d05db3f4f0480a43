/*
 * Writes a one-line ODE build verb file into the local build path, then uploads it by FTP into the
 * mainframe ORDERS member named after the build id. The step is hidden from the user and is not
 * undone before a rerun. I/O errors while writing the file are wrapped in GeneralError, and a
 * failed upload ends the step with an FtpError.
 */
package Build390.Process.Steps;

import Build390.FtpError;
import Build390.GeneralError;
import Build390.MBBuildException;
import Build390.MBFtp;
import Build390.MBSetup;
import Build390.Mainframe.DriverInformation;
import Build390.Process.AbstractProcess;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CreateAndSendToMainframeODEBuildVerb extends ProcessStep {
  static final long serialVersionUID = 1111111111111111L;
  
  private String buildPath = null;
  private String buildId = null;
  private MBSetup setup = null;
  private DriverInformation driverInfo = null;
  private final static String BUILDVERB = "ODEBuildVerb";
  
  public CreateAndSendToMainframeODEBuildVerb(String tempBuildId,
                                              DriverInformation tempDriverInfo,
                                              MBSetup tempSetup,
                                              String tempPath,
                                              AbstractProcess tempProc) {
    super(tempProc, "Create And Send to Mainframe ODE Build Verb");
    setVisibleToUser(false);
    setUndoBeforeRerun(false);
    this.buildPath = tempPath;
    this.driverInfo = tempDriverInfo;
    this.buildId = tempBuildId;
    this.setup = tempSetup;
  }

  public void execute() throws MBBuildException {
    File buildVerbFile = null;
    this.getLEP().LogSecondaryInfo(this.getFullName(), "Entry");
    
    try {

      buildVerbFile = new File(buildPath, BUILDVERB);
      // FileWriter creates or overwrites the file, so a rerun replaces the verb instead of
      // appending to it.
      BufferedWriter partVerbODE = new BufferedWriter(new FileWriter(buildVerbFile));
      partVerbODE.write("&  ENDSK\r\n");
      partVerbODE.close();
      // Builds the target member, so high-level qualifier HLQ, release MVS name REL, driver DRV
      // and build id B1 give HLQ.REL.DRV.ORDERS(B1).
      String MVSODEOrderFile =
        new String(this.driverInfo.getRelease().getMvsHighLevelQualifier() +
                   "." + this.driverInfo.getRelease().getMvsName() + "." +
                   this.driverInfo.getName() + ".ORDERS(" + this.buildId +
                   ")");
      MBFtp mftp = new MBFtp(this.setup, this.getLEP());
      // A false result from put counts as a failed upload, and the error names both the local file
      // and the remote member.
      if (!mftp.put(buildVerbFile.getAbsolutePath(), MVSODEOrderFile, true)) {
        throw new FtpError("Could not upload " +
                           buildVerbFile.getAbsolutePath() + " to " +
                           MVSODEOrderFile);
      }

    } catch (IOException ioe) {
      throw new GeneralError("There was an error Writing the partlist.verb file for ODE",
                             ioe);
    }
  }
}
