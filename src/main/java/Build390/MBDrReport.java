package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Mainframe.DriverInformation;
import Build390.Mainframe.PhaseInformation;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.MVSReleaseAndDriversList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class MBDrReport implements MBStop, Serializable {
	/**
	 * Do not change this number since it is used for deserialization
	 */
	static final long serialVersionUID = 7031847974531541012L;

	private MBBuild build;
	private String clrout;
	private boolean stopped = false;
	private final static String BEGINBUILDTYPEDEFINITION = new String("Defined Build Types:");
	private final static String BEGINCONTROLSETTINGS = new String("Default Control settings:");
	private final static String PHASESINBUILDTYPE = new String("Phases in build type ");
	private final static String CMVCREL = new String ("CMVCREL:");
	private final static String DRIVERREPORTKEYWORD = "DRIVERREPORTKEYWORD";
	public static final String THIN_DELTA = "THINDEL";
	
	private Hashtable driverReportHash = new Hashtable();
	private boolean holdUsermod = false;
	private String summaryString = "ONLY";

	transient MBSocket mySock;
	transient MBStatus status;
	protected transient LogEventProcessor lep= null;
	
	private boolean justGetReport = false;
	private boolean includePathname = false;
	private boolean checkBaseNotThinDelta = false;
	private String baseDriver = null;
	
	private File alternateSaveLocation = null;

	/**
	 * This constructor takes in the build, status bar,
	 * and LogEventProcessor as parameters.
	 * @param tempBuild This is the build on which we need a driver report
	 * @param tempStatus This is the status bar that we use
	 * @param lep The LogEventProcessor that we will log errors to
	 */
	public MBDrReport(MBBuild tempBuild, MBStatus tempStatus, LogEventProcessor lep) {
		this.lep = lep;
		this.build = tempBuild;
		this.status = tempStatus;	
	}
	
	/**
	 * This is an alternate constructor
	 * @param bld The MBABuild to get a DrReport on
	 */
	public MBDrReport(MBABuild bld,MBStatus tempStatus) {
		this.build = bld;
		this.status = tempStatus;	
		bld.get_buildid();
	}
	
	public void setBaseDriver(String baseDriver){
		this.baseDriver = baseDriver; 
	}
		
	/**
	 * Sets the LogEventProcessor object that we will record errors to
	 * @param tempLep
	 */
	public void setLogEventProcessorAndStatus(LogEventProcessor tempLep,MBStatus tempStatus){
		this.lep = tempLep;
		this.status = tempStatus;
	}
	/**
	 * Sets the summary string that we will pass to the host
	 * @param newSummaryString This is the summary string. Default vlaue is "ONLY".
	 */
	public void setSummaryString(String newSummaryString){
		summaryString = newSummaryString;
	}
	/**
	 * Flag which tells us whether to just get the driver report. Default value is false.
	 * @param tempJustGet
	 */
	public void setJustGetReport(boolean tempJustGet){
		justGetReport = tempJustGet;
	}
	/** flag which tells us whether to set pathname=yes in driver report.  Default value is false.
	 * @param tempPathname
	 */
	public void setIncludePathname(boolean tempPathname){
		includePathname = tempPathname;
	}
	
	/**
	 * flag which tells us whether to  set HLDUSRMD=YES Default value is false
	 * @param tempHold
	 */
	public void setGetNextUsermodNumber(boolean tempHold){
		this.holdUsermod = tempHold;
	}
	
	public void setCheckBaseNotThinDelta(boolean checkBaseNotThinDelta) {
		this.checkBaseNotThinDelta = checkBaseNotThinDelta;
	}
	
	/**
	 * This method gets the driver report and parses it. <br>
	 * It uses the following settings for the driver report: <br>
	 * SUMMARY=summaryString
	 * @param forceLoad This is the boolean value which tells whether or not we should force this process, even
	 * if we already have a driver report
	 * @throws MBBuildException
	 */
	public void initializeReport(boolean forceLoad) throws MBBuildException {
		refreshReport(forceLoad);
	}	
	
	/**
	 * This method gets the driver report and parses it. <br>
	 * It uses the following settings for the driver report: <br>
	 * 		SUMMARY=summaryString
	 * @param forceRefresh This is the boolean value which tells whether or not we should force this process, even
	 * if we already have a driver report
	 * @throws MBBuildException
	 */
	private void refreshReport(boolean forceRefresh) throws MBBuildException {
		String driverReportOutput = null;
		String driverReportString = null;

		if (alternateSaveLocation != null){
			// The report is saved as <dir>/drvrrpt-<release>-<driver>, the driver being the base
			// driver when one is set, and ".out" is appended when reading; this path is also the
			// cache key that decides whether the host is asked again.
			driverReportOutput= (new StringBuffer()).append(alternateSaveLocation.getAbsolutePath()).append(File.separator).append("drvrrpt").append("-").append(this.build.get_release()).append("-").append(this.baseDriver != null ? this.baseDriver : this.build.get_driver()).toString();
		}else{
			// Here the build path is concatenated with no separator, so it must already end with
			// one.
			driverReportOutput= (new StringBuffer()).append(this.build.getBuildPath()).append("drvrrpt").append("-").append(this.build.get_release()).append("-").append(this.baseDriver != null ? this.baseDriver : this.build.get_driver()).toString();
		}
		
		MBLibraryInfo libInfo = this.build.getSetup().getCurrentLibraryInfo();
		
		// The host is asked only when forced, when only the report is wanted, or when no cached
		// ".out" file exists; otherwise the file from an earlier run is reused.
		if (forceRefresh	| 
			justGetReport 	| 
			!(new File((new StringBuffer()).append(driverReportOutput).append(".out").toString())).exists()) {
			
			String cmd = "DRVRRPT ";
			
			if (summaryString != null){
				cmd += "SUMMARY="+summaryString.toUpperCase()+",";
			}
			
			
			// The quote opened after CMVCREL is closed by the DRIVER clause that follows, so the
			// two steps must stay together.
			cmd+= "FAMILY='"+libInfo.getLibraryName()+"', FAMADR='"+libInfo.getLibraryAddressMVSFormat()+"', CMVCREL='"+this.build.get_release();
			
			// A set base driver replaces the build's own driver in the request, but the parsed
			// report still names the driver through getDriver().
			if (this.baseDriver != null){
				cmd = cmd + "',DRIVER='" + baseDriver + "'";
			}else{
				cmd = cmd + "',DRIVER='" + build.get_driver() + "'";
			}
			
			if (this.holdUsermod){
				cmd += ", HLDUSRMD=YES";
			}			
			if (this.includePathname){
				cmd += ", PATHNAME=YES";
			}
			if (this.checkBaseNotThinDelta) {
				cmd += ", USMDVR=YES";
			}
			
			// The socket is kept in a field so that stop() can cancel a request that is running.
			this.mySock = new MBSocket(cmd, driverReportOutput, "Requesting a driver report", this.status, build.getSetup(),this.lep);
			this.mySock.run();
		
		}
	
		// With justGetReport set, the file is fetched but not parsed and no driver lookup is done.
		if(!justGetReport){
			MBMainframeInfo mainInfo = build.getSetup().getCurrentMainframeInfo();
			
			try{
				BufferedReader driverReportFileReader = new BufferedReader(new FileReader((new StringBuffer()).append(driverReportOutput).append(".out").toString()));
				String currentLine = null;
				StringWriter driverStringWriter = new StringWriter();
				while ((currentLine = driverReportFileReader.readLine())!= null){
					driverStringWriter.write((new StringBuffer()).append(currentLine).append(System.getProperty("line.separator")).toString());
				}
				driverStringWriter.close();
				driverReportFileReader.close();
				
				driverReportString = driverStringWriter.toString();
			}
			catch(IOException ioe){
				throw new GeneralError((new StringBuffer()).append("There was an error reading file ").append(driverReportOutput).append(".out").toString(), ioe);
			}
			
			
			// A stop during the download leaves the report unparsed and the driver's build types
			// unset.
			if (!this.stopped) {
				boolean refreshedList = false;
				parseReportFile(driverReportString);
				// Lookup uses the MVS release from the parsed report, so parsing must come first;
				// an unknown release triggers one refresh of the host list before failing.
				ReleaseInformation relInfo = mainInfo.getReleaseByMVSName(getRel(), libInfo);
				if (relInfo == null){
					MVSReleaseAndDriversList getReleaseList = new MVSReleaseAndDriversList(this.build,this.lep, this.status);
					getReleaseList.externalRun();
					refreshedList = true;
					relInfo = mainInfo.getReleaseByMVSName(getRel(), libInfo);
				}
				if (relInfo == null){
					throw new GeneralError("Release "+getRel()+" not found on the host.");
				}
				DriverInformation driverInfo = relInfo.getDriverByName(getDriver());
				/**Try to refresh.*/
				if ((driverInfo == null) & (!refreshedList)){
					MVSReleaseAndDriversList getReleaseList = new MVSReleaseAndDriversList(this.build,this.lep, this.status);
					getReleaseList.externalRun();
					relInfo = mainInfo.getReleaseByMVSName(getRel(), libInfo);
					driverInfo = relInfo.getDriverByName(getDriver());
				}
				/**See if the driverInfo was found*/
				if (driverInfo == null){
					throw new GeneralError("Driver "+getDriver()+" not found on the host.");
				}
				driverInfo.setBuildTypes(getBuildTypes());
			}
				
		}
			
		}
	
	/**
	 * The first lines are "NAME: value" pairs stored with the colon kept in the key, for example
	 * "DRIVER:". The first line ending in ":" starts a section, and each section is stored as a
	 * Vector of plain lines or a Hashtable of colon pairs, whose keys drop the colon.
	 */
	private void parseReportFile(String driverReportString) throws MBBuildException{
		String currentLine = null;
		boolean continueFirstLoop= true;
		Vector tempVect = new Vector();
		Hashtable tempHash = new Hashtable();
		
		try {
			// Set buffered reader for reading the driver report text
			BufferedReader driverReportFileReader= null;
			driverReportFileReader = new BufferedReader(new StringReader(driverReportString));
			
			// Handle the leading lines of the report, which are single attributes
			while ((continueFirstLoop & (!this.stopped))){
				// The loop ends at end of input or at the first section header, and currentLine is
				// left holding that header.
				continueFirstLoop = false;
				currentLine = driverReportFileReader.readLine();
				
				if ((currentLine != null) && (!currentLine.trim().endsWith(":") )){
					
					continueFirstLoop = true;
					int colonIndex = currentLine.indexOf(":");
					String name = currentLine.substring(0,colonIndex+1).trim();
					String value = currentLine.substring(colonIndex+1).trim();
					driverReportHash.put(name,value);
				}
			}
			if ((currentLine != null) & (!this.stopped)){
				String majorName = currentLine.trim();
			
				while (((currentLine = driverReportFileReader.readLine()) != null) & (!this.stopped)){
					if(currentLine.trim().endsWith(":")){
						// A section holding both kinds of line keeps only its Vector lines, and an
						// empty section is never stored.
						if (!tempVect.isEmpty()){
							//Vector data
							driverReportHash.put(majorName, tempVect);
							tempVect = new Vector();
						}else if (!tempHash.isEmpty()){
							//Hash data
							driverReportHash.put(majorName,tempHash);
							tempHash = new Hashtable();
						}
						majorName = currentLine.trim();
					}else{
						//Vector or Hash data
						if (currentLine.indexOf(":") > -1){
							// Hash data
							int colonIndex = currentLine.indexOf(":");
							String name = currentLine.substring(0,colonIndex).trim();
							String value = currentLine.substring(colonIndex+1).trim();
							tempHash.put(name,value);
						}else{
							//vector data
							tempVect.addElement(currentLine.trim());
						}
					}
				}
				// The last section has no header after it, so it is flushed here.
				if (!tempVect.isEmpty()){
					//Vector data
					driverReportHash.put(majorName, tempVect);
					tempVect = new Vector();
				}else if (!tempHash.isEmpty()){
					//Hash data
					driverReportHash.put(majorName,tempHash);
					tempHash = new Hashtable();
				}
			}
			
			driverReportFileReader.close();
		
		}catch (IOException ioe){
			throw new GeneralError("There was a problem reading the driver report string", ioe);
		}
		
		
	}
	
	
	/**
	 * This method returns the locks
	 * @return Returns true if the LOCK was set on.  Otherwise false
	 */
	public boolean getLock(){
		String lock = (String)driverReportHash.get("LOCK:");
		if (lock != null){
			if (lock.indexOf("ON") > -1 ){
				return true;
			}else{
				return false;
			}
		}else return false;
	}
	
	/**
	 * This method returns whether the Driver report is Controlled
	 * @return returns true if the Driver report was controlled, and false if it wasn't
	 */
	public boolean getControl(){
		String cntl = (String)driverReportHash.get("CONTROL:");
		if (cntl != null){
			if (cntl.indexOf("ON") > -1 ){
				return true;
			}else{
				return false;
			}
		}else return false;
	}
	
	/**
	 * This method tells us whether or not the driver is a merge only driver
	 * @return Returns true if it is merge only, and false if it isn't
	 */
	public boolean getMergeOnly(){
		String mergeonly = (String)driverReportHash.get("MERGONLY:");
		// A missing MERGONLY entry counts as merge only; otherwise any value containing "ON" means
		// true.
		if (mergeonly == null){        // default is YES
			return true;
		} else if (mergeonly != null) {
			if (mergeonly.indexOf("ON") > -1 ){
				return true;
			}else{
				return false;
			}
		}else return false;
	}
	
	/**
	 * This method gets the specific Driver name
	 * @return Returns the Driver name
	 */
	public String getDriver(){
		String drv = (String) driverReportHash.get("DRIVER:");
		return drv;
	}
	/**
	 *  This method returns the string attached to the DRVRTYPE: field.
	 * @return Returns String representing driver type.
	 */
	public String getDriverType() {
		return (String) this.driverReportHash.get("DRVRTYPE:");
	}
	
	/**
	 * This method gets the high level qualifier for the driver
	 * @return Returns the HLQ from the specific driver
	 */
	public String getHlq(){
		String hlq = (String) driverReportHash.get("MVS HLQ:");
		return hlq;
	}
	
	/**
	 * This method gets the specific currentRelease
	 * @return Returns the release that this driver report is for
	 */
	public String getRel(){
		String rel = (String) driverReportHash.get("MVS REL:");
		return rel;
	}
	
	/**
	 * This method gets the specific CMVC Release
	 * @return Returns the release that this driver report is for
	 */
	public String getLibRel(){
		String rel = (String) driverReportHash.get(this.CMVCREL);
		return rel;
	}

	/**
	 * This method gets the specific buildid as a string.
	 * @return Returns the buildid of the current driver report
	 */
	public String getBuildid(){
  	
		String bid = (String) driverReportHash.get("BUILDID:");
		return bid;
	}
	
	/**
	 * This method tells us whether or not the driver is a single driver or part of a merge family
	 * @return Returns true if it is part of a merge family and false if it isn't
	 */
	public boolean getisDelta(){
		// True whenever the report has a "Drivers in base:" section, whatever it holds.
		Object listTest = driverReportHash.get("Drivers in base:");
		if (listTest != null){
				return true;
		} else return false;
	}
	
	/**
	 * This method specific to the family associated with this driver report,
	 * fill out the build types.
	 * @return List of build types defined.
	 */
	public Vector getBuildTypes(){
		return (Vector)driverReportHash.get(BEGINBUILDTYPEDEFINITION);
	}
	
	/**
	 * This method fills out the previously held Usermod number
	 * @return Returns the previously held Usermod number
	 */
	public String getNextUsermod(){
		Hashtable smodStuff = (Hashtable) driverReportHash.get("SYSMOD Control settings:");
		// Fails with a NullPointerException when the report has no "SYSMOD Control settings:"
		// section.
		String usermodName = (String) smodStuff.get("USERMOD");
		return usermodName;
	}	
	
	/**
	 * This method specific to the CMVC release and driver associated with this driver report,
	 * fill out the default settings.
	 * @return Hashtable of default settings defined
	 */
	public Hashtable getDefSetting(){
		return (Hashtable)driverReportHash.get(this.BEGINCONTROLSETTINGS);
	}
	
	public List getPhaseInforamtion(String bldType){
		String methodName = new String("MBDrReport:getPhaseOverride");
		List phaseInfos = new ArrayList();
		// Sections are keyed by their full header line, for example "Phases in build type X:".
		Vector buildTypePhaseVector = (Vector)driverReportHash.get(PHASESINBUILDTYPE+bldType+":");
		if (buildTypePhaseVector != null){
			Enumeration phaseEnum = buildTypePhaseVector.elements();
			while (phaseEnum.hasMoreElements()){
				PhaseInformation onePhase = parsePhaseInformation((String)phaseEnum.nextElement());
				phaseInfos.add(onePhase);
			}
		}
		
		return phaseInfos;
	}
	
	/**
	 * The expected line is "<num>[/<num>] <skipped token> <name> [override]", for example "3/5 x
	 * COMPILE R4". The number after "/" is stored minus one, so 5 gives 4. A non-numeric phase
	 * number throws NumberFormatException.
	 */
	private PhaseInformation parsePhaseInformation(String phaseLine){
		StringTokenizer phaseLineParser = new StringTokenizer(phaseLine);
		PhaseInformation phaseInfo;
		String phaseNumberString = phaseLineParser.nextToken();
		String phaseToCheckBeforeString = null;
		if (phaseNumberString.indexOf("/") > -1 ){
			StringTokenizer phaseNumberParser = new StringTokenizer(phaseNumberString,"/");
			phaseNumberString = phaseNumberParser.nextToken();
			phaseToCheckBeforeString = phaseNumberParser.nextToken();
 		}
		phaseLineParser.nextElement();
		String phaseName = phaseLineParser.nextToken();
		String overrideString = null;
		
		if (phaseLineParser.hasMoreTokens()){
			overrideString = phaseLineParser.nextToken();
		}
		
		phaseInfo = new PhaseInformation(phaseName,Integer.parseInt(phaseNumberString));
		
		if (phaseToCheckBeforeString!= null){
			phaseInfo.setPhaseToHaltOnIfErrorsFound(Integer.parseInt(phaseToCheckBeforeString)-1);
		}
		
		if (overrideString != null){
			phaseInfo.setPhaseOverrideString(overrideString);
		}		
		return phaseInfo;
	}
	
	/**
	 * Converts the driver report hash into a string.
	 * @return A string for this driver report
	 */
	public String toString(){
		return driverReportHash.toString();
	}
	
 /**
  * The purpose of this method is to set the boolean Stopped found in all MBStop classes to true.
  * Also, it calls the stop() method on the socket that may be currently running.
  */
 public void stop() throws MBBuildException {
  // The flag is checked between parsing steps, and stopping the socket cuts short any host request
  // in progress.
  this.stopped = true;
  if (this.mySock != null)
   this.mySock.stop();
  
 }
 
 
 
 public void setPhaseOverrides(MBBuild build) {
		List phases = getPhaseInforamtion(build.get_buildtype());
		if (!phases.isEmpty()){	
			// The array is sized by the phase count plus one so that phases numbered 1 to n fit. A
			// phase number above the count throws ArrayIndexOutOfBoundsException.
			build.buildccOverrides = new int[phases.size()+1];
			
			Iterator phaseIterator = phases.iterator();
			while(phaseIterator.hasNext()){
				PhaseInformation onePhase = (PhaseInformation)phaseIterator.next();
				// Phases without a usable override are marked -1.
				build.buildccOverrides[onePhase.getPhaseNumber()] = -1;
				if (onePhase.getPhaseOverrides() != null){
					// Only the last character of the override is used, so "R4" gives 4; a
					// non-digit leaves -1.
					String tempOverride = onePhase.getPhaseOverrides().substring(onePhase.getPhaseOverrides().length()-1,onePhase.getPhaseOverrides().length());
					try{
						int override = Integer.parseInt(tempOverride);
						build.buildccOverrides[onePhase.getPhaseNumber()] = override;
					}catch (NumberFormatException nfe){}
				}
			}
		}
 }
 
 public void setAlternativeSaveLocation(File tempLocation){
 	alternateSaveLocation = tempLocation;
 }
	
}
// MBDrReport
