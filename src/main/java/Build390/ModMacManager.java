/*
 * Collects the parts that belong on a build's ModMac list and sends them to RETAIN through the BPS
 * service client. getPartsForModMacList runs a fresh driver contents report in ModMac mode as a
 * single wrapped step. It then drops the rows whose flag column contains "I". sendModMacsToBPS
 * joins the part names of the remaining rows into one space-separated line and writes it under the
 * build's APAR or driver name. The service client is looked up on first use and reused afterwards.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.GetDriverContentsReport;
import Build390.Utilities.ParsingFunctions;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class ModMacManager {
   private MBStatus status;
   private MBBuild build;
   private LogEventProcessor lep;
   private MBServiceClient msc=null;

   public ModMacManager(MBBuild build, MBStatus status, LogEventProcessor lep) throws MBBuildException{
      this.status = status;
      this.build = build;
      this.lep = lep;
   }

   /**
    * Any exception from the lookup or the write is wrapped in a ServiceError with the original
    * message appended. An empty part list only logs a debug line and sends nothing.
    */
   public void sendModMacsToBPS() throws MBBuildException{
      Vector modmacvector=getPartsForModMacList();
      String partLine = this.getFormattedLineToWriteModMacs(modmacvector);
      // Every part is followed by a separator space, so the last character is always a space and
      // is removed before sending.
      if (partLine.length() > 0){   //remove trailing space
	 partLine  = partLine.substring(0,partLine.length()-1);
	 status.updateStatus("Setting ModMacs List to RETAIN using BPS",false);
	 try{
	    lep.LogPrimaryInfo("Debug:","BPS: setModMacs(" + build.get_driver()+" , "+partLine+")",true);
            String aparname = null;
            // For an MBDBuild the driver name serves as the APAR name; every other build is cast
            // to MBABuild and asked for its APAR name.
            if (build instanceof MBDBuild) {
               aparname = build.get_driver();
            }
            else {
               aparname = ((MBABuild) build).getAparName();
            }
	    getServiceClient().writeModMacs(aparname,partLine, build.get_release(),
					   build.getSetup().getCurrentLibraryInfo().getLibraryName());

	 }catch(Exception e){
	    throw new ServiceError("Error in Writing ModMacs list to RETAIN using BPS."+ e);
	 }
      }else{
	 lep.LogPrimaryInfo("Debug:","BPS:setModMacs: No parts in ModMac list.",true);
      }
   }


   /**
    * Each returned element is a row Vector taken from the report parser. Index 2 holds the part
    * name and index 5 holds the flags. A null parser after the step runs is treated as a report
    * failure.
    */
   public Vector getPartsForModMacList() throws MBBuildException {
      ProcessWrapperForSingleStep wrapper =
	 new ProcessWrapperForSingleStep(lep,this.status);
      GetDriverContentsReport step =
	 new GetDriverContentsReport(this.build.getSetup(),
				     this.build.getDriverInformation(),
				     new File(this.build.getBuildPath()),
				     wrapper);
      // A cached report is never reused here, and the report is produced in ModMac mode.
      step.setForceNewReport(true);
      step.setModMac(true);
      wrapper.setStep(step);
      wrapper.externalRun();
      if (step.getParser() != null) {
	 // Keep only parts whose flags do not contain "I"
	 Vector partsVector = new Vector();
	 Iterator iter = step.getParser().getPartsVector().iterator();
	 while(iter.hasNext()){
	    Vector currentVector = (Vector)iter.next();
	    String flagTypeString = (String)currentVector.elementAt(5);

	    if (flagTypeString.indexOf("I") < 0) {
	       // Add a new part instance
	       partsVector.addElement(currentVector);
	    }
	 }
	 return partsVector;
      }else{
	 throw new GeneralError("An error occurred during modmac driver report.");
      }
   }

   /**
    * Each part name is passed to ParsingFunctions.AppendSpaceAtEndOfString with width 8 and then
    * followed by a separator space. An empty input Vector yields an empty string, which the caller
    * treats as "no parts".
    */
   private String getFormattedLineToWriteModMacs(Vector tempVector){
      Vector onePart= new Vector();
      String partLine = new String();
      for(int k=0; k< tempVector.size();k++){
	 onePart = (Vector)tempVector.elementAt(k);
	 if(partLine.length() == 8)
	    partLine= partLine + (String)onePart.elementAt(2) + " ";
	 else
	    partLine= partLine + ParsingFunctions.AppendSpaceAtEndOfString((String)onePart.elementAt(2),8)+ " ";
      }
      return partLine;
   }


   /**
    * The first call performs the lookup and reports it in the status; the client is cached in msc
    * for all later calls.
    */
   private MBServiceClient getServiceClient() throws MBBuildException{
      if(msc==null){
	 status.updateStatus("Lookup Service390 BPS RMI Server ",false);
	 msc=build.getSetup().getServiceClient();
      }
      return msc;
   }

}
