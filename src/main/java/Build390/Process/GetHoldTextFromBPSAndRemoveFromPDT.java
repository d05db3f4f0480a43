package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.Process.Steps.BPS.GetHoldDataFromBPS;
import Build390.Process.Steps.ConcurrentSteps;
import Build390.Process.Steps.ListReleaseIncludingTracksForADefect;
import Build390.Process.Steps.NoOp;
import Build390.Process.Steps.ProcessStep;
import Build390.Process.Steps.RemoveHoldsFromPDT;
import Build390.Service.Holddata.HoldContext;
import Build390.Service.Holddata.HoldInfoWrapper;
import Build390.Service.Holddata.PDTSyncInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GetHoldTextFromBPSAndRemoveFromPDT extends AbstractProcess
{
  static final long serialVersionUID=1111111111111111L;

  private String cmvcRelease = null;
  private Set aparsSet = null;
  private MBSetup setup;
  private Map aparToCmvcReleasesMap = new HashMap();
  // Applicable CMVC releases for the given APARs
  private Set applicableCMVCReleases = null;
  private HoldContext context = null;
  private HoldInfoWrapper holdWrapper = null;
  private boolean isODEActiveFlag = false;
	private String outputPath = null;

  public GetHoldTextFromBPSAndRemoveFromPDT( MBSetup setup, String outputPath, Set aparsSet, HoldContext context,
		LogEventProcessor tempLep, MBStatus tempStatus)
  {
  	// There are three steps: map APARs to releases, get the hold data, and remove the holds from
  	// the PDT.
  	super( "Define Hold Text From BPS To PDT", 3, tempLep, tempStatus);
  	this.setup = setup;
  	this.aparsSet = aparsSet;
  	this.context = context;
		this.outputPath = outputPath;
  	// Starts out empty so that step 0 queries for the releases unless setApplicableCMVCRels
  	// supplies a non-empty set.
  	this.applicableCMVCReleases = new HashSet();
  	this.holdWrapper = new HoldInfoWrapper();
  }

  public void setApplicableCMVCRels( Set applicableCMVCReleases)
  {
    this.applicableCMVCReleases = applicableCMVCReleases;
  }

  public HoldInfoWrapper getHoldInfoWrapper()
  {
    return holdWrapper;
  }

	protected ProcessStep getProcessStep( int stepToGet, int stepIteration) throws MBBuildException
  {
    switch (stepToGet)
	  {
	  	case 0:
        // If the calling code has the applicable CMVC releases instead
        // of querying, they can set that set
        if( !this.applicableCMVCReleases.isEmpty())
        {
          Iterator appIter = aparsSet.iterator();
          while( appIter.hasNext())
          {
            // Every APAR shares the same release set object, and step 1 handles these entries
            // through its non-step branch.
            aparToCmvcReleasesMap.put( (String)appIter.next(), applicableCMVCReleases);
          }
          // Return a NO_OP to simply skip this step
          return new NoOp( this);
        }
        return createAparToCmvcReleaseMappingStep();
      case 1:
        return createGetHoldDataFromBPSStep();
      case 2:
        return createRemoveHoldsFromPDT();
     	default:
      	return null;
    }
	}

	/**
   * This concurrent Step lists the service CMVC releases
   * containing tracks for each APAR and adds the listing steps
   * to a Map (aparToCmvcReleasesMap)
   */
  private ConcurrentSteps createAparToCmvcReleaseMappingStep() throws MBBuildException
  {
    // The map is rebuilt from scratch, so any earlier entries are dropped before the listing steps
    // are added.
    aparToCmvcReleasesMap = new HashMap();

    ConcurrentSteps mappingStep = new ConcurrentSteps( "List CMVC Releases ", this);

    String singleAparName = null;
    Iterator aparInfoIterator = aparsSet.iterator();
    while( aparInfoIterator.hasNext())
    {
      singleAparName = (String) aparInfoIterator.next();
      // aparsSet is a Set, so this guard only skips names that are already present as keys.
      if( !aparToCmvcReleasesMap.containsKey( singleAparName))
      {
        ListReleaseIncludingTracksForADefect listAparCmvcReleases =
          new ListReleaseIncludingTracksForADefect( setup.getCurrentLibraryInfo(),
                                        singleAparName, this);
        // Only service releases are listed, so an APAR whose tracks are all in releases that are
        // not in service finds none.
        listAparCmvcReleases.setOnlyIncludeServiceReleases( true);
        aparToCmvcReleasesMap.put( singleAparName, listAparCmvcReleases);
        mappingStep.addStepToRun( listAparCmvcReleases);
      }
    }
    return mappingStep;
  }

  /**
   * This concurrent Step gets the hold data from BPS
   * for each APAR and collects it in holdWrapper
   */
  private ConcurrentSteps createGetHoldDataFromBPSStep() throws MBBuildException
  {
    ConcurrentSteps getAllHoldDataStep = new ConcurrentSteps( "Get Hold data from BPS ", this);

    String singleAparName;
    Iterator aparInfoIterator = aparsSet.iterator();
    while( aparInfoIterator.hasNext())
    {
      singleAparName = (String) aparInfoIterator.next();
      // After step 0 has run, the value is a listing step whose releases are read here, once the
      // concurrent listing steps have finished.
      Object obj = aparToCmvcReleasesMap.get( singleAparName);
      Set tempAllAparCmvcReleases = null;
      // This might get called, skipping the previous step, because the
      // caller knows which CMVC rels contain these APARs
      if( obj instanceof ListReleaseIncludingTracksForADefect)
      {
        tempAllAparCmvcReleases = ( (ListReleaseIncludingTracksForADefect) obj).getReleasesFound();
      } else
      {
        // Covers both the preset release set and an APAR that has no map entry at all.
        tempAllAparCmvcReleases = applicableCMVCReleases;
      }
      GetHoldDataFromBPS getSingleHoldStep =
        new GetHoldDataFromBPS( outputPath, setup, singleAparName, tempAllAparCmvcReleases,
        holdWrapper, context, this);
      getAllHoldDataStep.addStepToRun( getSingleHoldStep);
    }
    return getAllHoldDataStep;
  }

  /**
   * This concurrent Step removes the holds from the PDT
   * for each PDT sync info collected in holdWrapper
   */
  private ConcurrentSteps createRemoveHoldsFromPDT() throws MBBuildException
  {
    ConcurrentSteps removeAllHoldsFromPDTStep =
    	new ConcurrentSteps( "Remove Hold data from PDT ", this);

    // This step reads holdWrapper when step 2 is built, so only the sync info collected during
    // step 1 is used.
    Iterator pdtSyncInfoIterator = holdWrapper.getAllPDTSyncInfo().iterator();
    while( pdtSyncInfoIterator.hasNext())
    {
    	PDTSyncInfo pdtSyncInfo = (PDTSyncInfo) pdtSyncInfoIterator.next();
    	RemoveHoldsFromPDT removeHolds =
    	    new RemoveHoldsFromPDT( setup, pdtSyncInfo, outputPath, this);
      removeAllHoldsFromPDTStep.addStepToRun( removeHolds);
    }
    return removeAllHoldsFromPDTStep;
  }
}
