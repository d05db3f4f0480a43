package Build390.Process.Steps.BPS;

import Build390.MBBuildException;
import Build390.MBSetup;
import Build390.Process.AbstractProcess;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.Mainframe.ListFMIDsForLibraryRelease;
import Build390.Process.Steps.ProcessStep;
import Build390.Service.Holddata.CMVCAndFMIDInfo;
import Build390.Service.Holddata.FMIDHandler;
import Build390.Service.Holddata.HoldContext;
import Build390.Service.Holddata.HoldInfoWrapper;
import Build390.Service.Holddata.PartFormatter;
import Build390.Service.Holddata.PartHoldInfo;

import com.ibm.sdwb.bps.subsystem.service390.AparHoldData;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Step that collects the part holds of one CMVC release, deduplicates them and exposes them as a
 * set.
 */
public class GetPartHoldsForCMVCRelease extends ProcessStep {

  /**
   * serial version id
   */
  static final long serialVersionUID = 1111111111111111L;

 
  private HoldContext context;

  private MBSetup setup;
  
  private String cmvcRelease;

  private Set applicableCMVCReleases;
  
  private Set partHoldsSet;

  /**
   * handler which is responsible for returning a set of CMVC and FMID info objects
   */
  private transient FMIDHandler handler = null;

  private String outputPath = null;
  
  public GetPartHoldsForCMVCRelease(String cmvcRelease,
                                   String outputPath,
                                   MBSetup setup,
                                   HoldContext context,
                                   AbstractProcess tempProc) {

    super( tempProc, "Get part holds for cmvc release "+cmvcRelease+" from bps");

    this.cmvcRelease = cmvcRelease;
    this.setup = setup;
    this.context = context;
    this.outputPath = outputPath;

    setVisibleToUser( true );
    setUndoBeforeRerun( false );

  }

  /**
   * Must be called before execute, because createFMIDHandler hands this set to the handler it
   * builds.
   */
  public void setApplicableCMVCRels(Set applicableCMVCReleases){
    this.applicableCMVCReleases = applicableCMVCReleases;  
  }

  private FMIDHandler createFMIDHandler()
  throws MBBuildException{
    
    // Unlike in GetHoldDataFromBPS, the handler is rebuilt on every call rather than cached.
    handler = createODEFMIDHandler();
    
    if(handler == null){
      handler = new FMIDByCmvcReleaseHandler(applicableCMVCReleases);
    }

    return handler;
  }

  private FMIDHandler createODEFMIDHandler()
  throws MBBuildException{
  
    // When ODE is not active, this returns whatever is already in handler, which after an earlier
    // run is a non-null by-release handler that then gets reused.
    if(context.isODEActive()){
      handler = new ODEFMIDHandler(applicableCMVCReleases);
    }
    
    return handler;
  }

  public Set getPartHoldsSet(){
    return partHoldsSet;
  }
  
  public void execute() throws MBBuildException {

    getLEP().LogSecondaryInfo( getFullName(), "Entry" );
    getStatusHandler().updateStatus( "Getting partholds for  cmvcRelease "+cmvcRelease, false );

    // 1. get part hold data from bps
    AparHoldData[] bpsPartHoldData =
      (AparHoldData[])
      setup.getServiceClient().getPartHOLDsForCmvcRelease(setup.getCurrentLibraryInfo().getLibraryName(),
                                                          cmvcRelease);

    HoldInfoWrapper holdWrapper = new HoldInfoWrapper();

    // The formatter is given a null APAR name because these holds are fetched per release, not per
    // APAR.
    PartFormatter partFormatter = new PartFormatter(null, createFMIDHandler(), holdWrapper, getLEP(), getStatusHandler());

    if(bpsPartHoldData != null){
      for(int bpsHoldIndex = 0; bpsHoldIndex < bpsPartHoldData.length; bpsHoldIndex++){
        // Entries are passed on without a null check, unlike in GetHoldDataFromBPS.
        partFormatter.format(bpsPartHoldData[bpsHoldIndex]);
      }
    }
    
    getLEP().LogSecondaryInfo( getFullName(), "Data received from BPS:\n"+holdWrapper.getOnlyPartHolds() );
    
    // Collecting into a HashSet removes duplicate PartHoldInfo values, according to their equals
    // and hashCode.
    partHoldsSet = new HashSet();

    Iterator iter = holdWrapper.getOnlyPartHolds().iterator();
    while(iter.hasNext()){
      PartHoldInfo info = (PartHoldInfo)iter.next();
      partHoldsSet.add(info);
    }
    
    getLEP().LogSecondaryInfo( getFullName(), "Data trimmed by build390(eliminating duplicates) which would used during PDTSYNC:\n"+partHoldsSet );
  }

  /**
   * Same lookup as in GetHoldDataFromBPS, except the one-argument get here does not filter by
   * applicable releases.
   */
  class FMIDByCmvcReleaseHandler implements FMIDHandler{

    private Set applicableCMVCRels = null;
    
    FMIDByCmvcReleaseHandler(Set applicableCMVCRels){
      this.applicableCMVCRels = applicableCMVCRels;
    }

    /**
     * for the given set of applicable retain releases, return a set of cmvc and fmid info objects
     */
    public Set get(Set applicableRetainRelSet, String applicableRetainComp)
    throws MBBuildException{

      Set fmidSet = new HashSet();
      
      Iterator retainRelIter = applicableRetainRelSet.iterator();
      while(retainRelIter.hasNext()){
        String singleCmvcRelease = null;
        
        ProcessWrapperForSingleStep processWrapper = new ProcessWrapperForSingleStep(getLEP(), getStatusHandler());
        
        GetLibraryRelease bpsLibraryReleaseStep =
          new GetLibraryRelease(setup.getServiceClient(),(String)retainRelIter.next(),applicableRetainComp,processWrapper);
  
        processWrapper.setStep(bpsLibraryReleaseStep);
        //run the process
        processWrapper.externalRun();
        
        singleCmvcRelease = bpsLibraryReleaseStep.getLibraryRelease();

        if(applicableCMVCRels.contains(singleCmvcRelease)){
          
          //create ListFMIDsForLibraryRelease class
          ListFMIDsForLibraryRelease listFMID =
            new ListFMIDsForLibraryRelease(singleCmvcRelease, setup, new File(outputPath),processWrapper);
          
          listFMID.setForceNewReport(false);
          
          processWrapper.setStep(listFMID);
          //run the process
          processWrapper.externalRun();
          
          //post run of the step, the fmids would be available
          //create new set and trim the fmid strings
          HashSet tempSet = new HashSet();
          Iterator tempIter =  listFMID.getFMIDList().iterator();
          while(tempIter.hasNext()){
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
     * for the given set of cmvc releases, return a set of cmvc and fmid info objects
     */
    public Set get(Set cmvcReleaseSet)
    throws MBBuildException{

      Set fmidSet = new HashSet();

      Iterator cmvcReleaseIter = cmvcReleaseSet.iterator();
      while(cmvcReleaseIter.hasNext()){
        
         // Every given release is listed, with no applicability check.
         ProcessWrapperForSingleStep processWrapper = new ProcessWrapperForSingleStep(getLEP(), getStatusHandler());
         
         String singleCmvcRelease = (String)cmvcReleaseIter.next();
          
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
      return fmidSet;
    }

    /**
     * @return Returns the applicable cmvc releases of the step.
     */
    public Set getApplicableCMVCRels() {
      // Returns the step's set, which is the same one passed to the constructor.
      return applicableCMVCReleases;
    }

  }
  
  /**
   * Under ODE, each applicable CMVC release serves as its own FMID; unlike in GetHoldDataFromBPS,
   * each call builds a fresh set and the values are not trimmed.
   */
  class ODEFMIDHandler implements FMIDHandler{

    private Set applicableCMVCRels = null;
  
    ODEFMIDHandler(Set applicableCMVCRels){
      this.applicableCMVCRels = applicableCMVCRels;
    }

    /**
     * ignores the given retain releases and returns cmvc and fmid info objects
     * for all applicable cmvc releases, each release serving as its own fmid
     */
    public Set get(Set applicableRetainRelSet, String applicableRetainComp)
    throws MBBuildException{
      
      Set fmidSet = new HashSet();
      
      Iterator iter = applicableCMVCReleases.iterator();
      while(iter.hasNext()){
        String cmvcRelease = (String)iter.next();
        HashSet tempSet = new HashSet();
        tempSet.add(cmvcRelease);
        CMVCAndFMIDInfo cfinfo = new CMVCAndFMIDInfo(cmvcRelease,tempSet);
        fmidSet.add(cfinfo);
      }
      return fmidSet;
    }    

    /**
     * ignores the given cmvc releases and returns cmvc and fmid info objects
     * for all applicable cmvc releases, each release serving as its own fmid
     */
    public Set get(Set cmvcReleaseSet)
    throws MBBuildException{
      
      Set fmidSet = new HashSet();
        
      Iterator iter = applicableCMVCReleases.iterator();
      while(iter.hasNext()){
        String cmvcRelease = (String)iter.next();
        HashSet tempSet = new HashSet();
        tempSet.add(cmvcRelease);
        CMVCAndFMIDInfo cfinfo = new CMVCAndFMIDInfo(cmvcRelease,tempSet);
        fmidSet.add(cfinfo);
      }
      return fmidSet;
    }

    /**
     * @return Returns the applicable cmvc releases of the step.
     */
    public Set getApplicableCMVCRels() {
      return applicableCMVCReleases;
    }
  }
}
