package Build390.Process.Steps.BPS;

import Build390.MBBuildException;
import Build390.MBSetup;
import Build390.Process.AbstractProcess;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.Mainframe.ListFMIDsForLibraryRelease;
import Build390.Process.Steps.ProcessStep;
import Build390.Service.Holddata.AparFormatter;
import Build390.Service.Holddata.BaseFormatter;
import Build390.Service.Holddata.CMVCAndFMIDInfo;
import Build390.Service.Holddata.FMIDHandler;
import Build390.Service.Holddata.HoldContext;
import Build390.Service.Holddata.HoldInfoWrapper;
import Build390.Service.Holddata.PartFormatter;
import Build390.Service.Holddata.VersionFormatter;

import com.ibm.sdwb.bps.subsystem.service390.AparHoldData;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Step to collect hold data from bps
 */
public class GetHoldDataFromBPS extends ProcessStep{

  /**
   * serial version id
   */
  static final long serialVersionUID = 1111111111111111L;


  /**
   * Uniquely identify a bps apar
   */
  private String aparName;

  /**
   * Base cmvc release where parts go
   */
  private Set applicableCMVCReleases = null;

  private MBSetup setup;

  private HoldContext context;

  /**
   * cateogory of hold to formatter class, this map will be utilized to lookup the kind of formatter
   * class for a hold
   * keys are the same names as the hold categories in bps
   * Apar
   * Part
   * Version
   *
   * value will be of the type BaseFormatter or a subclass
   */
  private Map holdCategoryToFormatterMap = new HashMap(); 
  
  /**
   * handler which is responsible for returning a set of CMVC and FMID info objects
   */
  private transient FMIDHandler handler = null;
  
  /**
   * local copy of hold info from bps
   */
  private HoldInfoWrapper holdWrapper = null;
  
  /**
   * output path for processing
   */
  private String outputPath = null;
  
  
  public GetHoldDataFromBPS(String outputPath,
                            MBSetup setup,
                            String aparName,
                            Set applicableCMVCReleases,
                            HoldInfoWrapper holdWrapper,
                            HoldContext context,
                            AbstractProcess tempProc)
    throws MBBuildException{
    
    super(tempProc, "Get hold data from bps for apar "+aparName);

    this.setup = setup;
    this.applicableCMVCReleases = applicableCMVCReleases;
    this.aparName = aparName;
    this.context = context;
    this.holdWrapper = holdWrapper;
    this.outputPath = outputPath;
    
    setVisibleToUser(true);
    setUndoBeforeRerun(false);

    // Each formatter gets its own createFMIDHandler call, but all three end up sharing one
    // handler, because the first call caches it in the handler field.
    addCategoryClassMapping("Apar", new AparFormatter(aparName, createFMIDHandler(), holdWrapper, getLEP(), getStatusHandler()));
    addCategoryClassMapping("Part", new PartFormatter(aparName, createFMIDHandler(), holdWrapper, getLEP(), getStatusHandler()));
    addCategoryClassMapping("Version", new VersionFormatter(aparName, createFMIDHandler(), holdWrapper, getLEP(), getStatusHandler()));
    
  }

  /**
   * A second mapping for the same category replaces the first, since this is a plain map put.
   */
  private void addCategoryClassMapping(String categoryString, BaseFormatter formatter){
    holdCategoryToFormatterMap.put(categoryString,formatter);
  }

  private FMIDHandler createFMIDHandler()
    throws MBBuildException{

    // The ODE handler is tried first so that, when ODE is active, it wins over the by-release
    // handler; once handler is set, neither branch replaces it.
    createODEFMIDHandler();
    
    if(handler == null){
      handler = new FMIDByCmvcReleaseHandler(applicableCMVCReleases);
    }
    
    return handler;
  }

  private FMIDHandler createODEFMIDHandler()
    throws MBBuildException{

    // The null check keeps a handler that already exists; the handler is chosen once, by the ODE
    // state at construction time.
    if(handler == null && context.isODEActive()){
      handler = new ODEFMIDHandler(applicableCMVCReleases);
    }
    
    return handler;
  }
  
  /**
   * Returns null for a category that has no mapping.
   */
  private BaseFormatter getFormatterClass(String category){
    return (BaseFormatter)holdCategoryToFormatterMap.get(category);
  }
  
  /**
   * Runs sync formatting for every registered formatter, in HashMap order, so no order among
   * categories may be relied on.
   */
  private void createPDTSyncDetail()
  throws MBBuildException{
  
    Iterator formatIter = holdCategoryToFormatterMap.entrySet().iterator();
    while(formatIter.hasNext()){
      Map.Entry entry = (Map.Entry) formatIter.next();
      BaseFormatter formatter = (BaseFormatter) entry.getValue();
      formatter.formatSyncInfo(outputPath,setup,context);
    }
  }
  
  public void execute()
    throws MBBuildException{

    getLEP().LogSecondaryInfo( getFullName(), "Entry" );
    getStatusHandler().updateStatus("Getting hold data from bps for apar "+aparName+" started.",false);

    //  1. get hold data from bps
    AparHoldData[] bpsAparHoldData =
      (AparHoldData[])setup.getServiceClient().getHoldData(aparName);
    getLEP().LogSecondaryInfo( getFullName(), "Successfully fetched the hold data for apar "+aparName );
    getStatusHandler().updateStatus("Getting hold data from bps for apar "+aparName+" successful.",false);
    
    // A null result from the service is treated as having no holds, and null entries inside the
    // array are skipped.
    if(bpsAparHoldData != null){
      for(int bpsHoldIndex = 0; bpsHoldIndex < bpsAparHoldData.length; bpsHoldIndex++){
        if (bpsAparHoldData[bpsHoldIndex] != null) {
          getLEP().LogSecondaryInfo("Debug", getFullName() + "Formatting " + bpsHoldIndex + " "
            + bpsAparHoldData[bpsHoldIndex] );
          // A hold category other than Apar, Part or Version gets no formatter, so this call then
          // throws a NullPointerException.
          getFormatterClass(bpsAparHoldData[bpsHoldIndex].getHoldCategory()).format(
            bpsAparHoldData[bpsHoldIndex]);
        }
      }
    }

    // Sync detail is written only after every hold has been formatted, since the formatters build
    // it from the holdWrapper they share.
    createPDTSyncDetail();
  }

  /**
   * Resolves FMIDs by mapping each RETAIN release to a library release through the service and
   * then listing that release's FMIDs, keeping only applicable releases.
   */
  class FMIDByCmvcReleaseHandler implements FMIDHandler{

    private Set applicableCMVCRels = null;
    
    FMIDByCmvcReleaseHandler(Set applicableCMVCRels){
      this.applicableCMVCRels = applicableCMVCRels;
    }

    /**
     * for the given set of applicable retain releases, return a set of cmvc and fmid info objects
     */
    public synchronized Set get(Set applicableRetainRelSet, String applicableRetainComp)
    throws MBBuildException{

      Set fmidSet = new HashSet();
      
      Iterator retainRelIter = applicableRetainRelSet.iterator();
      while(retainRelIter.hasNext()){
        String singleCmvcRelease = null;
        
        // A new wrapper is used for each release so that each run of a step stays separate.
        ProcessWrapperForSingleStep processWrapper = new ProcessWrapperForSingleStep(getLEP(), getStatusHandler());
        
        GetLibraryRelease bpsLibraryReleaseStep =
          new GetLibraryRelease(setup.getServiceClient(),(String)retainRelIter.next(),applicableRetainComp,processWrapper);
  
        processWrapper.setStep(bpsLibraryReleaseStep);
        //run the process
        processWrapper.externalRun();
        
        singleCmvcRelease = bpsLibraryReleaseStep.getLibraryRelease();

        // A RETAIN release whose library release is not among the applicable CMVC releases,
        // including a null result, is silently dropped.
        if(applicableCMVCRels.contains(singleCmvcRelease)){
          
          //create ListFMIDsForLibraryRelease class
          ListFMIDsForLibraryRelease listFMID =
            new ListFMIDsForLibraryRelease(singleCmvcRelease, setup, new File(outputPath),processWrapper);
          
          // Allows an already existing FMID report to be reused rather than built again.
          listFMID.setForceNewReport(false);
          
          processWrapper.setStep(listFMID);
          //run the process
          processWrapper.externalRun();
          
          //post run of the step, the fmids would be available
          //create new set and trim the fmid strings
          HashSet tempSet = new HashSet();
          Iterator tempIter =  listFMID.getFMIDList().iterator();
          while(tempIter.hasNext()){
            // FMIDs are trimmed so padded values compare equal inside the set.
            tempSet.add(((String)tempIter.next()).trim());
          }
          //create the object of cmvc and their fmids for the current cmvc object
          CMVCAndFMIDInfo cfinfo = new CMVCAndFMIDInfo(singleCmvcRelease,tempSet);
          //add the object to the returning set
          fmidSet.add(cfinfo);
        }
      }
      
      return fmidSet;
    }    

    /**
     * for the given set of applicable cmvc releases, return a set of cmvc and fmid info objects
     */
    public synchronized Set get(Set cmvcReleaseSet)
    throws MBBuildException{

      Set fmidSet = new HashSet();

      Iterator cmvcReleaseIter = cmvcReleaseSet.iterator();
      while(cmvcReleaseIter.hasNext()){
        String singleCmvcRelease = (String)cmvcReleaseIter.next();
        
        if(applicableCMVCRels.contains(singleCmvcRelease)){

          ProcessWrapperForSingleStep processWrapper = new ProcessWrapperForSingleStep(getLEP(), getStatusHandler());
          
          ListFMIDsForLibraryRelease listFMID =
            new ListFMIDsForLibraryRelease(singleCmvcRelease, setup, new File(outputPath),processWrapper);
          
          listFMID.setForceNewReport(false);
          
          processWrapper.setStep(listFMID);
          //run the step
          processWrapper.externalRun();
          
          //trim the fmid strings
          HashSet tempSet = new HashSet();
          Iterator tempIter =  listFMID.getFMIDList().iterator();
          while(tempIter.hasNext()){
            tempSet.add(((String)tempIter.next()).trim());
          }
          CMVCAndFMIDInfo cfinfo = new CMVCAndFMIDInfo(singleCmvcRelease,tempSet);
          fmidSet.add(cfinfo);
          
        }
      }
      return fmidSet;
    }

    /**
     * @return Returns the applicableCMVCRels.
     */
    public synchronized Set getApplicableCMVCRels() {
      return applicableCMVCRels;
    }

  }
  
  /**
   * Under ODE, each applicable CMVC release serves as its own FMID, and no service lookup takes
   * place.
   */
  class ODEFMIDHandler implements FMIDHandler{

    private Set applicableCMVCRels = null;
    /**
     * fmidSet is a field and is never cleared, so repeated calls keep adding to it and all return
     * the same set object.
     */
    private Set fmidSet = new HashSet();
  
    ODEFMIDHandler(Set applicableCMVCRels){
      this.applicableCMVCRels = applicableCMVCRels;
    }

    /**
     * ignores the given retain releases and returns cmvc and fmid info objects
     * for all applicable cmvc releases, each release serving as its own fmid
     */
    public synchronized Set get(Set applicableRetainRelSet, String applicableRetainComp)
    throws MBBuildException{
            
      // Iterates over the step's applicableCMVCReleases, not this handler's applicableCMVCRels;
      // the constructor passes the same set for both.
      Iterator iter = applicableCMVCReleases.iterator();
      while(iter.hasNext()){
        String cmvcRelease = (String)iter.next();
        HashSet tempSet = new HashSet();
        tempSet.add(cmvcRelease.trim());
        // The release is kept untrimmed as the CMVC name and trimmed only as its FMID.
        CMVCAndFMIDInfo cfinfo = new CMVCAndFMIDInfo(cmvcRelease,tempSet);
        fmidSet.add(cfinfo);
      }
      return fmidSet;
    }    

    /**
     * ignores the given cmvc releases and returns cmvc and fmid info objects
     * for all applicable cmvc releases, each release serving as its own fmid
     */
    public synchronized Set get(Set cmvcReleaseSet)
    throws MBBuildException{
            
      Iterator iter = applicableCMVCReleases.iterator();
      while(iter.hasNext()){
        String cmvcRelease = (String)iter.next();
        HashSet tempSet = new HashSet();
        tempSet.add(cmvcRelease.trim());
        CMVCAndFMIDInfo cfinfo = new CMVCAndFMIDInfo(cmvcRelease,tempSet);
        fmidSet.add(cfinfo);
      }
      return fmidSet;
    }

    /**
     * @return Returns the applicableCMVCRels.
     */
    public synchronized Set getApplicableCMVCRels() {
      return applicableCMVCRels;
    }

  }
  
}
