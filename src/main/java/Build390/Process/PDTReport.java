/*
 * Runs a single PDT report step as a one-step process: the constructor creates the step, every
 * setter and getter passes straight through to it, and getProcessStep returns that same instance
 * for step 0. Options therefore have to be set before the process runs, and the print file, output
 * file and return code are read from the step after it has run.
 */
package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;

import java.io.File;

/**
 * runs the CMVC PTF report and lists pdt information
 */
public class PDTReport extends AbstractProcess {
	static final long serialVersionUID = 1111111111111111L;

	/**
	 * Holds the report step; the class of the same name in the Steps package does the actual work.
	 */
	private Build390.Process.Steps.PDTReport getPDTReport = null;	
	public PDTReport(MBSetup tempSetup,String tempCmvcRelease, LogEventProcessor tempLep, MBStatus tempStatus) {
		super("Get PDT report",1, tempLep, tempStatus);
		getPDTReport = new Build390.Process.Steps.PDTReport(tempSetup, tempCmvcRelease,this);
	}
	
	public File getPrintFile(){
		return getPDTReport.getPrintFile();
	}
	
	public File getOutputFile(){
		return getPDTReport.getOutputFile();
	}
	
	public void setShowFilesAfterRun(boolean showOut, boolean showPrint) {
		// this will show both system out and the print files
		getPDTReport.setShowFilesAfterRun(showOut, showPrint);
	}
	
	public void setAparName(String tempAparName) {
		getPDTReport.setAparName(tempAparName);
	}
	
	public void setPTFName(String tempPtfName) {
		getPDTReport.setPTFName(tempPtfName);
	}	
	
	public void setPartInfo(String tempModule, String tempClass, String tempFMID) {
		getPDTReport.setPartInfo(tempModule, tempClass, tempFMID);
	}
	
	public void setUnPTFedReport() {
		getPDTReport.setUnPTFedReport();
	}
		
	public void setAPARorPartOnlyLastPTF(){
		getPDTReport.setAPARorPartOnlyLastPTF();
	}	
	
	public void setAPARorPartIncludeAllPTFs(){
		getPDTReport.setAPARorPartIncludeAllPTFs();
	}	
	
	public void setPTFReportAllPTFsInSet() {
		getPDTReport.setPTFReportAllPTFsInSet();
	}	
		
	public int getReturnCode() {
		return getPDTReport.getReturnCode();
	}
	
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) {
		switch (stepToGet) {
			case 0 :
				// The same step instance is returned on every call, so settings made through this
				// process carry over to each run.
				return getPDTReport;
			default :
				return null;
		}
	}

}
