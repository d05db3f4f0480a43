/*
 * Runs a one-step process that checks MVS server status for a given setup.
 */
package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;

public class MVSServerStatus extends AbstractProcess {

	static final long serialVersionUID = 1111111111111111L;

	private Build390.Process.Steps.MVSServerStatus checkStatus = null;

	public MVSServerStatus(final MBSetup tempSetup, final LogEventProcessor tempLep, final MBStatus tempStatus) {
		super("MVS Server Status", 1, tempLep, tempStatus);

		// The step is created once here, with this process as its owner.
		checkStatus = new Build390.Process.Steps.MVSServerStatus(tempSetup, this);
		checkStatus.setShowFilesAfterRun(false, true);
	}

	/**
	 * Every request for index 0 returns the same step instance, whatever the iteration.
	 */
	protected ProcessStep getProcessStep(final int stepToGet, final int stepIteration) {
		switch (stepToGet) {
			case 0:
				return checkStatus;
			default:
				return null;
		}
	}
}
