package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;

/**
 * Single-step process that refreshes the releases and drivers of the build's current
 * mainframe from the host.
 */
public class MVSReleaseAndDriversList extends AbstractProcess {

	static final long serialVersionUID = 1111111111111111L;

	private Build390.Process.Steps.MVSReleaseAndDriversList listStep = null;

	public MVSReleaseAndDriversList(MBBuild tempBuild, LogEventProcessor tempLep, MBStatus tempStatus) {
		super("MVS release and driver list", 1, tempLep, tempStatus);
		// The step is built once and reused on every run of this process.
		listStep = new Build390.Process.Steps.MVSReleaseAndDriversList(tempBuild, this);
	}

	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) {
		// There is only step 0; any other index ends the process.
		return stepToGet == 0 ? listStep : null;
	}
}
