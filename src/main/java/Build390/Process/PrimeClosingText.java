/*
 * Fetches an APAR's closing text from the service client and defines it to the PDT through one
 * prep call, with no process steps of its own. handlePrep writes a parm file, attaches the build's
 * log listener, loads the library and asks for the closing text. It fills in a missing high-level
 * qualifier or MVS release from a driver report, then runs the define. A null closing text leaves
 * the PDT untouched.
 */
package Build390.Process;

import Build390.LibraryRMI.ServiceOperationsInfo;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBBuildException;
import Build390.MBDrReport;
import Build390.MBGlobals;
import Build390.MBServiceClient;
import Build390.MBStatus;
import Build390.MBUtilities;
import Build390.Process.Steps.ProcessStep;

import com.ibm.sdwb.bps.subsystem.service390.AparClosingText;

import java.util.Vector;

public class PrimeClosingText extends AbstractProcess
{
  private LogEventProcessor lep = null;
  private MBABuild build = null;
  private MBBuildException exceptionEncountered = null;
  private ServiceOperationsInfo serverInfo = null;
  private static Vector runningIntegrates = new Vector();
  private static final String DRIVERCHK = new String("driver");
  /** Constructor */
  public PrimeClosingText(MBABuild tempBuild, ServiceOperationsInfo tempServInfo,
  												LogEventProcessor tempLep)
  {
	  // A step count of -1 fits getProcessStep always returning null; the work is done in
	  // handlePrep.
	  super("Prime Closing Text", -1, tempLep, new MBStatus(null));
    build = tempBuild;
    serverInfo = tempServInfo;
    lep = tempLep;
  }
  /** Returns null */
  protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
  {
  	return null;
  }
  /** Retrieves the APAR closing text from the service client and defines it to the PDT. */
  public void handlePrep()
  	throws MBBuildException
  {
    MBUtilities.createParmFile(MBGlobals.Build390_path, build);
    build.getAparName();
    build.get_release();
  	lep.addEventListener(build.getLogListener());
	  MBStatus status = new MBStatus(null);
	 	build.getSetup().GetLibrary(lep); 	
  	MBServiceClient msc = build.getSetup().getServiceClient();
		lep.LogPrimaryInfo("Debug:", new StringBuffer().append("BPS: getClosingText(")
																										.append(build.getAparName())
																										.append(")").toString(), true);
  	AparClosingText closingText = msc.getClosingText( build.getAparName() ); 
  	if (closingText != null)
  	{
			// Either value missing triggers the report, and then both are replaced by its values.
			if ((build.get_hlq() == null) | (build.get_MVSRelease() == null))
			{
				//Need to get some default values.
				MBDrReport dr = new MBDrReport(build, status, lep);
				boolean forApply = false;
				dr.initializeReport(forApply);
				build.set_hlq(dr.getHlq());
				build.set_MVSRelease(dr.getRel());
			}
			//Define the PDT
		  DefineAPARClosingTextFromBPSToPDT defineClosingText = new DefineAPARClosingTextFromBPSToPDT(build.getAparName(), build, closingText, lep, status);
			// Runs the define directly from handlePrep, not as a step of this process.
			defineClosingText.externalRun();
			
		}			     								
 		
 }

  public Exception getExceptionEncountered()
  {
  	return exceptionEncountered;
  }
}
