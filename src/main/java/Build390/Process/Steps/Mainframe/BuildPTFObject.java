/*
 * Builds a PTF package on the mainframe by creating one XBLDPTF call that names the library, its
 * MVS-format address, the release and the PTF, then running it. The step's output location is the
 * build path joined with "BuildPTFObject-" and the PTF name.
 */
package Build390.Process.Steps.Mainframe;

import Build390.MBBuildException;
import Build390.MBPTFInfo;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.MainframeCommunication;

public class BuildPTFObject extends MainframeCommunication {

  private MBPTFInfo myInfo = null;

  private int hostRC = -1;

  public BuildPTFObject(final MBPTFInfo tempInfo, final AbstractProcess tempProc) {

    super(tempInfo.getBuildPath() + "BuildPTFObject" + "-" + tempInfo.getPTFName(), "Build PTF Object Step", tempProc);
    myInfo = tempInfo;

  }

  @Override
  public void execute() throws MBBuildException {

    // Example: library LIB, address ADDR, release R1 and PTF P1 give "XBLDPTF FAMILY='LIB',
    // FAMADR='ADDR', CMVCREL='R1', PTF=P1".
    final String cmd = new String("XBLDPTF FAMILY='" + myInfo.getSetup().getCurrentLibraryInfo().getLibraryName() + "', FAMADR='"
        + myInfo.getSetup().getCurrentLibraryInfo().getLibraryAddressMVSFormat() + "', CMVCREL='" + myInfo.get_release() + "', PTF=" + myInfo.getPTFName());
    createMainframeCall(cmd, "Building a PTF package", true, myInfo.getSetup());

    runMainframeCall();
  }

}
