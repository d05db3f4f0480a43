/*
 * Builds every PTF of a PTF set in two steps. Step 0 reads the HLQ and MVS release from a driver
 * report, but only when either is unknown. Step 1 runs one PTFBuildSingle per PTF, each wrapped in
 * a FullProcess, all within one concurrent step. After step 1, postStep sends the whole set to the
 * server through the library. The nested PTFSetBuildAsAStep lets a set build run inside a larger
 * process: it waits until its prerequisite PTFs are in a shared completed set, and when it
 * finishes it records its build id as completed or broken.
 */
package Build390.Process;

import Build390.LibraryError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBMsgBox;
import Build390.MBPBuild;
import Build390.MBPTFInfo;
import Build390.MBStatus;
import Build390.MultiplePTFFrame;
import Build390.OnePTFBuildPanel;
import Build390.Process.Steps.ConcurrentSteps;
import Build390.Process.Steps.DriverReport;
import Build390.Process.Steps.FullProcess;
import Build390.Process.Steps.NoOp;
import Build390.Process.Steps.ProcessStep;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds each PTF in a PTF set and copies the set to the rmi server
 */
public class PTFSetBuild extends AbstractProcess
{
	static final long serialVersionUID = 1111111111111111L;
	//start members
	
	private transient MultiplePTFFrame thisFrame = null;

	/**
	 * The default ship code, given to every PTF that has no panel of its own in the frame.
	 */
	private String shipcodeString = "N";
	
	private boolean rebuild = false;
	
	MBPBuild build = null;
	
	private DriverReport driverReportStep = null;

	//end members
	
	public PTFSetBuild( MBPBuild         tempBuild ,
			   LogEventProcessor tempLep , 
			   MBStatus            tempStatus )
	{
		// The process is named after the set's defining APAR. Its step count of 2 matches cases 0
		// and 1.
		super( new StringBuffer().append( "Build PTF Set " ).append( tempBuild.getDefiningApar().getName() ).toString() , 2 , tempLep , tempStatus );

		this.build = tempBuild;
	}
	
	//this needs to be set if this is a rebuild of an apar
	public void setRebuild( boolean temp )
	{
		this.rebuild = temp;
	}

	public void setShipCode( String temp )
	{
		this.shipcodeString = temp;
	}
	
	public String getShipCode()
	{
		return shipcodeString;
	}

	public boolean isRebuild()
	{
		return this.rebuild;
	}
	
	//set the frame to output to
	public void setOutputFrame( MultiplePTFFrame tempFrame )
	{
		this.thisFrame = tempFrame;
	}
	
	protected ProcessStep getProcessStep(int stepToGet , int stepIteration) throws LibraryError
	{
		switch( stepToGet )
		{
			case 0:
			{
				// The non-short-circuit | evaluates both getters, and either one being null runs
				// the driver report. The driver is set to COPYSENT before the report step is
				// created.
				if( this.build.get_hlq() == null | this.build.get_MVSRelease() == null )
				{
					//hlq or MVS release unknown, so get them from the driver report
					this.build.set_driver( "COPYSENT" );

					this.driverReportStep = new DriverReport( this.build , this );
					return this.driverReportStep;
				}
				else
				{
					return new NoOp( this );
				}
			}
			case 1:
			{
				return createConcurrentPTFBuildStep();
			}
			default:
			{
				return null;
			}
		}
	}
	
	protected void postStep(int stepRun , int stepIteration) throws MBBuildException 
	{
		switch( stepRun )
		{
			case 0:
			{
				// Repeats step 0's test. Nothing changes hlq or MVS release in between, so this
				// reads the report only when step 0 actually created driverReportStep.
				if( this.build.get_hlq() == null | this.build.get_MVSRelease() == null )
				{
					this.build.set_hlq( this.driverReportStep.getDriverReportParser().getHlq() );
					this.build.set_MVSRelease( this.driverReportStep.getDriverReportParser().getRel() );
				}
				break;
			}
			case 1: // last step so we can copy here
			{
				// Step 1 is the last step, so the copy runs only after every PTF build in the
				// concurrent step has finished.
				this.getStatusHandler().updateStatus( new StringBuffer().append( "Copying ptf set " ).append( this.build.get_buildid() ).append( " to rmi server." ).toString() , false );
				
				//send to the rmi server class
				this.build.getSetup().GetLibrary(this.getLEP()).sendPTFToServer( this.build );
				
				this.getStatusHandler().updateStatus( new StringBuffer().append( "Copy of " ).append( " ptf set " ).append( this.build.get_buildid() ).append( " to rmi server successful." ).toString() , false );
	
				break;
			}
		}
	}

	private ConcurrentSteps createConcurrentPTFBuildStep()
	{
		ConcurrentSteps theStep = new ConcurrentSteps( "Builds of each PTF in the set" , this );
		
		Iterator ptfIterator = this.build.getPtfSet().iterator();
		while( ptfIterator.hasNext() )
		{
			MBPTFInfo oneInfo = (MBPTFInfo) ptfIterator.next();
			
			// Each PTF takes the set's setup, HLQ and MVS release, which step 0 may have just
			// filled in.
			oneInfo.setSetup(this.build.getSetup() );
			
			oneInfo.set_hlq(this.build.get_hlq() );
			oneInfo.set_MVSRelease(this.build.get_MVSRelease() );
				
			OnePTFBuildPanel thisPTFsPanel = null;
			
			if( this.thisFrame != null )
			{
				//see if we have a panel for this ptf.
				thisPTFsPanel = this.thisFrame.getPTFBuildPanel( oneInfo.get_buildid() );
			}
	
			PTFBuildSingle onePTFBuild = null;
			// A PTF with its own panel reports to that panel's status and takes the panel's ship
			// code. Otherwise it shares the set's status handler and ship code.
			if( thisPTFsPanel != null )
			{
				onePTFBuild = new PTFBuildSingle( oneInfo ,
						thisPTFsPanel.getStatus() ,
						oneInfo.getLEP() );
				onePTFBuild.setFrame( thisPTFsPanel );
	
				oneInfo.setShipCode( thisPTFsPanel.getShipcode() );
			}
			else
			{
				oneInfo.setShipCode( this.shipcodeString );
	
				onePTFBuild = new PTFBuildSingle( oneInfo , this.getStatusHandler() , oneInfo.getLEP() );
			}
			
			//run the process 
			FullProcess onePTFBuildProcess = new FullProcess( onePTFBuild , this );
			
			if( thisPTFsPanel != null )
			{
				//link everything up...
				onePTFBuild.setLEPAndStatusHandler( oneInfo.getLEP() , thisPTFsPanel.getStatus() );
			}

			onePTFBuild.setRebuild(this.rebuild);
			
			theStep.addStepToRun( onePTFBuildProcess );
		}
		
		return theStep;
	}
	
	public PTFSetBuildAsAStep getStepVersionOfProcess( Set tempPTFsCompleted , Set tempPTFsBroken , AbstractProcess parentProcess )
	{
		// The same object is passed both as the set whose build is inspected and as the process to
		// run.
		return new PTFSetBuildAsAStep( this , tempPTFsCompleted , tempPTFsBroken , this , parentProcess );
	}
	
	/*
	 * A version of the ptf set build process that can be included in FullProcesses
	 */
	static class PTFSetBuildAsAStep extends FullProcess implements ProcessActionListener
	{
		/**
		 * Caller-owned sets of build ids, shared across set builds. handleProcessCompletion adds
		 * to them and the readiness checks read them.
		 */
		Set ptfsCompleted;
		Set ptfsBroken;
		static final long serialVersionUID = -6383541458412511312L;
		
		final PTFSetBuild ptfSetBuild;
		
		public PTFSetBuildAsAStep( PTFSetBuild ptfSetBuild , Set tempCompleted , Set tempBroken ,  PTFSetBuild processToRunAsAStep , AbstractProcess parentProcess )
		{
			super( processToRunAsAStep , parentProcess );
			
			this.ptfSetBuild = ptfSetBuild;
			
			this.ptfsCompleted = null;
			this.ptfsBroken = null;
			
			this.ptfsCompleted = tempCompleted;
			this.ptfsBroken = tempBroken;
	
			// Registering as a listener makes handleProcessCompletion run when the wrapped set
			// build ends.
			processToRunAsAStep.addProcessActionListener( this );
		}
		
		public boolean isReadyForExecution()
		{
			return this.ptfSetBuild.build.isPrereqsSatisfied( this.ptfsCompleted );
		}
	
		public boolean canEverBeReadyForExecution()
		{
			// Shows the broken-prerequisite message on a new thread, so this check returns without
			// waiting for the dialog.
			boolean isPrereqBroken = this.ptfSetBuild.build.isPrereqPTFBroken( this.ptfsBroken );
			
			if( isPrereqBroken )
			{
				//alert the user that a prerequisite failed
				(new Thread()
				{
					public void run()
					{
						new MBMsgBox("Broken prereq", new StringBuffer().append( "The PTF set for apar " ).append( PTFSetBuildAsAStep.this.ptfSetBuild.build.getDefiningApar().getName() ).append( " cannot be built because it has prerequisite PTFs that failed to build successfully." ).toString() );
					}
				}).start();
			}
			
			return ! isPrereqBroken;
		}
		
		public void handleProcessCompletion( AbstractProcess ap )
		{
			// Success adds the set's build id to the completed set. Any other outcome adds it to
			// the broken set, which blocks the sets that depend on it.
			if( ap.hasCompletedSuccessfully() )
			{
				//add this ptf to the list of ptfs completed
				this.ptfsCompleted.add( this.ptfSetBuild.build.get_buildid() );
			}
			else
			{
				//add this ptf to the list of ptfs broken
				this.ptfsBroken.add( this.ptfSetBuild.build.get_buildid() );
			}	
		}
	}
}
