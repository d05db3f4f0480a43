/*
 * Builds a PDTUPD command that applies the given operation to one PTF in the current library, and
 * runs it as a hidden, non-undoable mainframe step. The release sent to the host is read once, in
 * the constructor, from the BPS entry selected at that moment.
 */
package Build390.Process.Steps.Mainframe;

import Build390.MBBpsInfo;
import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.MBSetup;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.MainframeCommunication;

public class PDTUpdate extends MainframeCommunication {
	
	static final long serialVersionUID = 1111111111111111L; 
	
	private String ptf = null; 
	private String release = null;
	private MBSetup setup = null;
	private String option = null;
	
	public PDTUpdate(String tempPTF,
			         String outputPath, 
			         String tempOp,
			         MBSetup tempSetup,
			         AbstractProcess tempProc) {
		// No separator is inserted, so outputPath must already end with one. For example, "/out/"
		// with operation X and PTF P gives "/out/PDTUPDATE-X-P".
		super(outputPath + "PDTUPDATE-" +  tempOp + "-" + tempPTF,
			  "PDT " + tempOp + " operation on " + tempPTF,
			  tempProc);
		
		setVisibleToUser(false);
		
		ptf = tempPTF;
		setup = tempSetup;
		option = tempOp;
		
		// Later changes to the current BPS index do not affect this step, because the release was
		// captured here. Each vector element is expected to be an MBBpsInfo.
		MBBpsInfo bpsInfo = (MBBpsInfo)setup.GetBpsInfoVector().elementAt(setup.getCurrentBpsIndex());
		release = bpsInfo.getRelInService();
		
	}
	
	/**
	 * Declared final, so no subclass can make this step undoable.
	 */
	public final boolean isUndoable() {
		return false;
	}

	public void execute() throws MBBuildException {
		
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		
		MBLibraryInfo libInfo = setup.getCurrentLibraryInfo();
		
		// Only FAMILY, FAMADR and CMVCREL are quoted; OP and PTF go in as-is.
		String pdtUpdateCommand =
			"PDTUPD " + "OP=" + option + ", "
					+ "PTF=" + ptf + ", "
					+ "FAMILY='" + libInfo.getLibraryName() + "', "
					+ "FAMADR='"
					+ libInfo.getLibraryAddressMVSFormat() + "', "
					+ "CMVCREL='" + release + "'";
      
		createMainframeCall(pdtUpdateCommand, "PDT update operation " +
				option + " [" + ptf + "]", setup);
		dontAllowHostCallCancel();
	    runMainframeCall();

	}

}
