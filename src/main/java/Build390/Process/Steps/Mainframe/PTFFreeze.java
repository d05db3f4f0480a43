/*
 * Runs FRZPTF for one PTF, either freezing it and merging the driver or only freezing it. It then
 * parses the host output file and fails the step if any table entry contains "*ERROR*".
 */
package Build390.Process.Steps.Mainframe;

import Build390.HostError;
import Build390.MBBuildException;
import Build390.MBChkFileParser;
import Build390.MBPTFInfo;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.MainframeCommunication;

import java.util.Set;

public class PTFFreeze extends MainframeCommunication {

	private MBPTFInfo build = null;
	private boolean onlyDoFreezeNotMerge = false;
	
	public PTFFreeze(
			MBPTFInfo tempBuild,
			AbstractProcess tempProc) {
		super(tempBuild.getBuildPath() + "FreezePTF-" +
			  tempBuild.getPTFName(),
			  "Freeze PTF in PDT",
			  tempProc);
	   build = tempBuild;
	}
	
	public boolean isUndoable() { return false; }
	
	/**
	 * Takes effect only if called before execute, and nothing here resets it.
	 */
	public void setOnlyFreeze() { onlyDoFreezeNotMerge = true; }
	public void execute() throws MBBuildException {
		
		// Unlike the other steps, CMVCREL is not quoted here.
		String cmd  = "FRZPTF FAMILY='" + build.getSetup().getCurrentLibraryInfo().getLibraryName() + "', "
			   + "FAMADR='" + build.getSetup().getCurrentLibraryInfo().getLibraryAddressMVSFormat() + "', "
			   + "CMVCREL=" + build.get_release() + ", PTF=" + build.getPTFName();
		
		if (!onlyDoFreezeNotMerge)
			cmd += ", MERGDRVR=YES";
		else
			cmd += ", FRZONLY=YES";
		
		createMainframeCall(cmd, "Freezing PTF", build.getSetup());
		dontAllowHostCallCancel();
	    runMainframeCall();
	    
	    // The step can fail with a HostError even when the host call itself completed, as long as
	    // the parsed output holds an error entry.
	    MBChkFileParser parsedChk = new MBChkFileParser(getOutputFile(),getLEP());
	    Set errorSet = parsedChk.getTableEntriesContaining("*ERROR*");
	    
	    if(!errorSet.isEmpty())
	      throw new HostError("Errors were found in the output of PTF Freeze.", this);
	    
	}

}
