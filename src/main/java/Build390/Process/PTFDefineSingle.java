/*
 * Defines one PTF as a chain of steps. The AbstractProcess base asks getProcessStep for steps 0
 * through 8 in order, and after each one postStep copies that step's results into the shared
 * MBPTFInfo. The chain finds the release, creates a temporary library level, maps APARs to defect
 * names, checks which tracks exist and adds the found ones to the level. It then runs a requisite
 * check, builds the level, asks the service for the real PTF name and renames the level to it.
 * When MBClient.getODEBUILD() is true, every library step becomes a NoOp and the release comes
 * from an FMID list instead. Later steps read step objects kept in fields by earlier ones, so the
 * steps must run in index order.
 */
package Build390.Process;

import Build390.LibraryError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBPTFInfo;
import Build390.MBServiceClient;
import Build390.MBStatus;
import Build390.OnePTFBuildPanel;
import Build390.Process.Steps.BPS.GetLibraryNameForRETAINApar;
import Build390.Process.Steps.BPS.GetLibraryRelease;
import Build390.Process.Steps.BPS.GetRealPTFName;
import Build390.Process.Steps.ConcurrentSteps;
import Build390.Process.Steps.CreateLevelInLibrary;
import Build390.Process.Steps.Library.BuildLevelInLibrary;
import Build390.Process.Steps.Library.CheckTrackExistance;
import Build390.Process.Steps.Library.RenameLevelInLibrary;
import Build390.Process.Steps.LibraryLevelRequisiteCheck;
import Build390.Process.Steps.Mainframe.ListFMIDsForLibraryRelease;
import Build390.Process.Steps.ManipulateTracksInCMVC;
import Build390.Process.Steps.NoOp;
import Build390.Process.Steps.ProcessStep;
import Build390.ServiceError;
import Build390.aparInfo;

import java.io.File;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class PTFDefineSingle extends AbstractProcess
{	
	static final long serialVersionUID = 1111111111111111L;
	//start members
	
	private transient OnePTFBuildPanel thisFrame = null;

	/**
	 * Shared PTF record. Steps read their inputs from it, and postStep writes back the release,
	 * the final PTF name and the tester.
	 */
	private MBPTFInfo build = null;
	private MBServiceClient serviceClient = null;
	
	//used to fill in the values for libraries
	private String authorizationToUse = null;
	
	/**
	 * Built in step 2, where each APAR maps to its GetLibraryNameForRETAINApar step. After that
	 * step completes, postStep replaces each value with the library name String, so the value type
	 * depends on how far the process has run.
	 */
	private Map aparToLibraryDefectStepMap = null;
	
	/**
	 * Maps each APAR to its CheckTrackExistance step. Step 3 fills it and createTrackAddStep reads
	 * it when step 4 is requested.
	 */
	private Map trackExistanceMap = null;
	
	/**
	 * Step objects are kept in fields so postStep can read their results after they run.
	 */
	private GetLibraryRelease getLibraryRelease = null;
	private ListFMIDsForLibraryRelease getLibraryReleaseForODE = null;
	private GetRealPTFName getRealPTF = null;
	
	/**
	 * Kept so that handleLibraryLevelCheck can read the missing requisite tracks after step 5
	 * runs.
	 */
	private LibraryLevelRequisiteCheck levelCheck = null;
	
	//end members
	
	
	public PTFDefineSingle(MBPTFInfo     tempBuild , 
						   MBServiceClient      tempServiceClient , 
						   String                tempAuthorizationToUseWithCMVC ,
						   LogEventProcessor    tempLep ,
						   MBStatus           tempStatus )
	{
		// The count of 9 matches cases 0 through 8 of getProcessStep, whose default case returns
		// null.
		super( "Define one PTF" , 9 , tempLep , tempStatus );
		
		this.build = tempBuild;
		
		this.authorizationToUse = tempAuthorizationToUseWithCMVC;
		
		this.serviceClient    = tempServiceClient;
			
	}
	
	public void setFrame( OnePTFBuildPanel tempFrame )
	{
		this.thisFrame = tempFrame;
	}

	protected ProcessStep getProcessStep(int stepToGet , int stepIteration) throws MBBuildException
	{
		switch( stepToGet )
		{
			case 0:
			{
				this.getStatusHandler().updateStatus( "Getting library release information" , false );
				
				if( !MBClient.getODEBUILD() )
				{
					this.getLibraryRelease = new GetLibraryRelease( this.serviceClient ,
																	 this.build.getRetainRelease() , 
																	 this.build.getRetainComponent() ,
																	 this );
					return this.getLibraryRelease;
				}
				else
				{
					// In ODE mode, the release is first seeded from the BPS rel-in-service value
					// so that the FMID listing has a release to query. postStep case 0 then
					// overwrites it with the first FMID found.
					this.build.set_release( this.build.getSetup().getCurrentBPSInfo().getRelInService() );
					
					this.getLibraryReleaseForODE = new ListFMIDsForLibraryRelease( this.build.get_release() ,
																					 this.build.getSetup() ,
																					 new File( this.build.getBuildPath() ) ,
																					 this );
					
					this.getLibraryReleaseForODE.setRetainReleaseAndCompID( this.build.getRetainRelease() , this.build.getRetainComponent() );
					
					return this.getLibraryReleaseForODE;
				}
			}
			case 1:
			{
				if( !MBClient.getODEBUILD() )
				{
					this.getStatusHandler().updateStatus( new StringBuffer().append( "Creating temporary level " ).append( this.build.getTempName() ).toString() , false );
					
					CreateLevelInLibrary createLevelStep = new CreateLevelInLibrary(this.build.getSetup().getCurrentLibraryInfo() ,
																					 this.build.getTempName() ,
																					 this.build.get_release() ,
																					 this.authorizationToUse ,
																					 this );
					return createLevelStep;
				}
				else
				{
					// Library-only steps return a NoOp in ODE mode, which keeps the step numbering
					// the same in both modes.
					return new NoOp( this );
				}
			}
			case 2:
			{
				if( !MBClient.getODEBUILD() )
				{
					return this.createAPARToDefectMappingSteps();
				}
				else
				{
					return new NoOp( this );
				}
			}
			case 3:
			{
				if( !MBClient.getODEBUILD() )
				{
					// Uses the release set by postStep case 0, so it only works after step 0 has
					// completed.
					return this.createTrackExistanceCheckStep();
				}
				else
				{
					return new NoOp( this );
				}
			}
			case 4:
			{
				if( !MBClient.getODEBUILD() )
				{
					// Reads trackExistanceMap, which exists only once step 3 has been created and
					// run.
					return this.createTrackAddStep();
				}
				else
				{
					return new NoOp( this );
				}
			}
			case 5:
			{
				if( !MBClient.getODEBUILD() )
				{
					this.levelCheck = new LibraryLevelRequisiteCheck(this.build.getSetup().getCurrentLibraryInfo() ,
																		this.build.getTempName() , 
																		this.build.get_release() , 
																		this.authorizationToUse , 
																		this);
					return this.levelCheck;
				}			
				else
				{
					return new NoOp( this );
				}
			}
			case 6:
			{
				if( !MBClient.getODEBUILD() )
				{
					BuildLevelInLibrary buildLevel = new BuildLevelInLibrary(this.build.getSetup().getCurrentLibraryInfo() ,
																			  this.build.get_release() ,
																			  this.build.getTempName() ,
																			  this.authorizationToUse ,
																			  this);
					return buildLevel;
				}
				else
				{
					return new NoOp( this );
				}
			}
			case 7:
			{
				// Runs in both modes. It asks the service for the real PTF name using the APAR
				// recorded for the definition and the library user and name.
				this.getRealPTF = new GetRealPTFName(this.serviceClient ,
														 this.build.getRetainRelease() , 
														 this.build.getAparUsedInPTFDefinition() , 
														 this.build.getSetup().getCurrentLibraryInfo().getLibraryUsername() ,
														 this.build.getSetup().getCurrentLibraryInfo().getLibraryName() ,
														 this );
			
				return this.getRealPTF;
			}
			case 8:
			{
				if( !MBClient.getODEBUILD() )
				{
					// Renames the temporary level to the PTF name that postStep case 7 stored in
					// the build.
					RenameLevelInLibrary rename = new RenameLevelInLibrary(this.build.getSetup().getCurrentLibraryInfo() , 
																			this.build.getTempName() ,
																			this.build.getPTFName() , 
																			this.build.get_release() ,
																			this.authorizationToUse ,
																			this);
					return rename;
				}
				else
				{
					return new NoOp( this );
				}
			}
			default:
			{
				return null;
			}
		}
	}
	
	protected void postStep(int stepRun , int stepIteration) throws MBBuildException 
	{
		//update our frame if we have one
		if( this.thisFrame != null )
		{
			// The panel is resynced after every step, whatever its number.
			this.thisFrame.synchPanelToBuild(this.build);
		}

		// This switch performs any processing that needs to be done as soon as the
		// preceeding step completes
		switch (stepRun)
		{
			case 0:
			{
				this.setRelease();
				break;
			}
			case 2:
			{
				//used if this is for cmvc
				if( !MBClient.getODEBUILD() )
				{
					Iterator aparIterator = this.build.getAparVector().iterator();//get the apar iterator				
					while( aparIterator.hasNext() )
					{
						String oneApar = (String)aparIterator.next();
						
						// At this point the value is still the step object, so the cast holds. The
						// put on the next line then swaps the value to the resolved name.
						GetLibraryNameForRETAINApar getDefectName = (GetLibraryNameForRETAINApar)this.aparToLibraryDefectStepMap.get( oneApar );
						
						this.aparToLibraryDefectStepMap.put( oneApar , getDefectName.getLibraryName() );
					}
				}
				break;
			}
			case 4:
			{
				//used if this is for cmvc
				if( !MBClient.getODEBUILD() )
				{
					this.addSupercedeTracks(this.build);
				}
				break;
			}
			case 5:
			{
				if( !MBClient.getODEBUILD() )
				{
					this.handleLibraryLevelCheck();
				}
				break;
			}
			
			case 7:
			{
				// A missing PTF name stops the whole definition with a ServiceError rather than
				// renaming the level to a null name.
				if( this.getRealPTF.getPTFName() != null )
				{
					this.build.setPTFName( this.getRealPTF.getPTFName().trim() );
				}
				else
				{
					throw new ServiceError( "PTF Definition process stopped - Either BPS was unable to reconnect to RETAIN or the APAR may not have been closed with a closing code of PER, UR1, or UR3.");
				}
				break;
			}
			case 8:
			{
				if( !MBClient.getODEBUILD() )
				{
					//get the library tester for the release
					String tester = this.build.getSetup().getCurrentLibraryInfo().getLibrary(this.getLEP()).getTester( this.build.get_release() );
					this.build.setTester( tester );
				}
				break;
			}
		}
	}
	
	/**
	 * Chooses which step-0 object to read by the same ODE flag that chose the step. In ODE mode it
	 * takes only the first FMID of the list.
	 */
	private void setRelease() throws MBBuildException
	{
		if( !MBClient.getODEBUILD() )
		{
			this.build.set_release( this.getLibraryRelease.getLibraryRelease() );
		}
		else
		{
			this.build.set_release( this.getLibraryReleaseForODE.getFMIDList().get( 0 ).toString() );
		}
	}
	
	private ConcurrentSteps createAPARToDefectMappingSteps()
	{
		// One lookup step per APAR, run together as a single concurrent step. Each lookup is also
		// recorded in the map so postStep can collect its result.
		ConcurrentSteps theStep = new ConcurrentSteps( "Get library names for APAR names" , this );
		
		this.aparToLibraryDefectStepMap = new HashMap();
		
		Iterator aparIterator = this.build.getAparVector().iterator();//get the apar iterator				
		while( aparIterator.hasNext() )
		{
			String oneApar = (String)aparIterator.next();
			
			GetLibraryNameForRETAINApar getDefectName = new GetLibraryNameForRETAINApar( this.serviceClient , oneApar , this );
			theStep.addStepToRun( getDefectName );
			
			this.aparToLibraryDefectStepMap.put( oneApar , getDefectName );
		}
		
		return theStep;
	}

	private ConcurrentSteps createTrackExistanceCheckStep()
	{
		// Mirrors createAPARToDefectMappingSteps: one existence check per APAR against the current
		// release, each remembered by APAR name.
		ConcurrentSteps theStep = new ConcurrentSteps( "Check track existance" , this );
		
		this.trackExistanceMap = new HashMap();
		
		Iterator aparIterator = this.build.getAparVector().iterator();//get the apar iterator				
		while( aparIterator.hasNext() )
		{
			String oneApar = (String)aparIterator.next();
			
			CheckTrackExistance checkExistance = new CheckTrackExistance( this.build.getSetup().getCurrentLibraryInfo() ,
																		   this.build.get_release() , 
																		   oneApar , 
																		   this );
			theStep.addStepToRun( checkExistance );
			
			this.trackExistanceMap.put( oneApar , checkExistance );
		}
		
		return theStep;
	}
	
	private ProcessStep createTrackAddStep()
	{
		// Collects the APARs whose track check found a track. APARs with no track are left out of
		// the add, without error.
		Set trackSet = new HashSet();
		
		Iterator aparIterator = this.build.getAparVector().iterator();//get the apar iterator				

		while( aparIterator.hasNext() )
		{
			String oneApar = (String)aparIterator.next();
			CheckTrackExistance checkExistance = (CheckTrackExistance)this.trackExistanceMap.get( oneApar );
			
			if( checkExistance.isTrackFound() )
			{
				trackSet.add( oneApar );
			}
		}
		
		ManipulateTracksInCMVC trackAddStep = new ManipulateTracksInCMVC( this.build.getSetup().getCurrentLibraryInfo() ,
				trackSet , 
				this.build.get_release() , 
				this.build.getTempName() ,
				this.authorizationToUse ,
				this );
		
		// Switches the track-manipulation step to add the tracks to the temporary level.
		trackAddStep.setAddMode();
		
		return trackAddStep;
	}
	
	private void addSupercedeTracks( MBPTFInfo build ) throws MBBuildException
	{
		// Unions the supersedes of every selected APAR, so a PTF superseded by several APARs
		// appears only once.
		HashSet possibleSupercedes = new HashSet();
		
		Iterator aparInfoIterator = build.getPTFSet().getSelectedApars().iterator();
		
		while( aparInfoIterator.hasNext() )
		{
			 aparInfo oneApar = (aparInfo)aparInfoIterator.next();
			
			 possibleSupercedes.addAll( oneApar.getSupercedes() );
		}
		
		//string for statement to know which PTFs can be superceded.
		String levelString = new String();
	
		Iterator ptfIterator = possibleSupercedes.iterator();
		while( ptfIterator.hasNext() )
		{
			String onePTF =  (String)ptfIterator.next();
			// Builds a SQL IN list, doubling any single quote. For example, the set {UA1, U'B}
			// yields 'UA1', 'U''B' in the set's iteration order, with the separator added only
			// between items.
			levelString = new StringBuffer().append( levelString ).append( "'" ).append( onePTF.replace( "'" , "''" ) ).append( "'" ).toString();
			
			if( ptfIterator.hasNext() )
			{
				levelString = new StringBuffer().append( levelString ).append( ", " ).toString();
			}
		}
		
		// An empty set of superseded PTFs skips the query, and no tracks are added.
		if( levelString.trim().length() > 0 )
		{
			String release = this.build.get_release();
			String quotedRelease = release == null ? null : release.replace( "'" , "''" );
			
			// Selects the distinct defect names that belong to levels named after the superseded
			// PTFs in this release.
			String tracksInSameReleaseQuery = new StringBuffer().append( "SELECT DISTINCT defectname FROM LevelMemberView WHERE releasename='" ).append( quotedRelease ).append( "' and levelname in (" ).append( levelString ).append( ")" ).toString();
			
			
			try
			{	
				// Each result row is a Vector, and its first element is the defectname column.
				Vector tracksInSameRelease = this.build.getSetup().GetLibrary(this.getLEP()).getLibraryOpServer().executeQuery( tracksInSameReleaseQuery , this.build.getSetup().getCurrentLibraryInfo().getLibraryUsername() , System.getProperty( "user.name" ) );
				
				Iterator resultVectorIterator = tracksInSameRelease.iterator();
				
				while( resultVectorIterator.hasNext() )
				{
					Vector oneResult = (Vector)resultVectorIterator.next();
					
					String oneTrack = (String) oneResult.firstElement();
	
					// Every defect found is added to the temporary level, so the new PTF carries
					// the tracks of the PTFs it supersedes.
					this.build.getSetup().getCurrentLibraryInfo().getLibrary(this.getLEP()).addTrackToLevel( oneTrack , 
																											 this.build.getTempName() , 
																											 this.build.get_release() , 
																											 this.authorizationToUse );
				}
			}
			catch( RemoteException re )
			{
				// The RemoteException's detail becomes the cause of the LibraryError, together
				// with the temporary level name.
				throw new LibraryError( new StringBuffer().append( "An error occurred determining defects to supercede " ).append( this.build.getTempName() ).toString(), ( java.lang.Exception )re.detail );
			}
		}
	}
	
	/**
	 * Takes the requisite tracks missing from the level, drops any that already sit in some level
	 * of the release, and fails with a ServiceError if any remain.
	 */
	private void handleLibraryLevelCheck() throws MBBuildException
	{
		Set missingTracks = this.levelCheck.getRequisiteTracksMissingFromLevel();
		
		if( !missingTracks.isEmpty() )
		{
			Iterator trackIterator = missingTracks.iterator();
			
			while( trackIterator.hasNext() )
			{
				String mtrack = (String)trackIterator.next();
				
				Vector lmems = this.build.getSetup().getCurrentLibraryInfo().getLibrary(this.getLEP()).listLevelsTrackIsIn( mtrack , this.build.get_release() );
				
				if( !lmems.isEmpty() )
				{
				   // Removing through the iterator lets the set be pruned while it is being
				   // walked.
				   trackIterator.remove();	
				}				
			}
			
			if( !missingTracks.isEmpty() )
			{
				String listTracks = new String();
				
				trackIterator = missingTracks.iterator();
				
				while( trackIterator.hasNext() )
				{
					// Lists the remaining tracks one per line for the error message.
					listTracks = new StringBuffer().append( listTracks ).append( ((String)trackIterator.next() ) ).append( "\n" ).toString();
				}
				
				this.getStatusHandler().updateStatus( "Failed during the PTF definition process" , false );
				
				throw new ServiceError( new StringBuffer().append( "These tracks are needed and not present:\n" ).append( listTracks ).toString() );	
			}
		}
	}
}
