/*
 * Replaces temporary PTF names with real ones on the host by sending one DEFREAL command that
 * lists each temporary/real name pair from the build's PTF set. The step is undone by doing
 * nothing.
 */
package Build390.Process.Steps.Mainframe;

import Build390.MBBuildException;
import Build390.MBPBuild;
import Build390.MBPTFInfo;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.MainframeCommunication;

import java.util.Iterator;

public class DefineRealPTFToPDT extends MainframeCommunication {

    private MBPBuild mainBuild = null;

    public DefineRealPTFToPDT(final MBPBuild tempBuild, final AbstractProcess tempProc) {

        super(tempBuild.getBuildPath() + "RedefinePTF" + "-" + tempBuild.get_buildid(), "Define Real PTF To PDT", tempProc);
        mainBuild = tempBuild;
    }

    @Override
    public void execute() throws MBBuildException {
        redefinePtf();
    }

    @Override
    public void undoProcess() {
    }

    private void redefinePtf() throws MBBuildException {
        String redefineCommand = "DEFREAL FAMILY='" + mainBuild.getSetup().getCurrentLibraryInfo().getLibraryName() + "', FAMADR='"
        + mainBuild.getSetup().getCurrentLibraryInfo().getLibraryAddressMVSFormat() + "'";
        int i = 0;
        // Pairs are numbered TMP1, TMP2 and so on in iterator order, and the release of the last
        // PTF is appended once after its pair; two PTFs T1/P1 and T2/P2 in release R give ",
        // TMP1=T1/P1, TMP2=T2/P2, CMVCREL='R'". An empty set adds no TMP or CMVCREL part.
        for (final Iterator ptfIterator = mainBuild.getPtfSet().iterator(); ptfIterator.hasNext();) {
            final MBPTFInfo aPtf = (MBPTFInfo) ptfIterator.next();
            redefineCommand += ", TMP" + (i + 1) + "=" + aPtf.getTempName() + "/" + aPtf.getPTFName();
            if (!ptfIterator.hasNext()) {
                redefineCommand += ", CMVCREL='" + aPtf.get_release() + "'";
            }
            i++;
        }
        createMainframeCall(redefineCommand, "Redefining PTF", true, mainBuild.getSetup());
        dontAllowHostCallCancel();
        runMainframeCall();
    }
}
