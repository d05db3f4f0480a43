package Build390.Test;

import Build390.Process.AbstractProcess;
import Build390.Process.ProcessActionListener;

/**
 * Sends the test information of a finished process that generates it.
 */
public class TestNotifyListener implements ProcessActionListener {

	public void handleProcessCompletion(AbstractProcess ap) {
		// Processes that do not implement TestInfoGenerator are ignored.
		if (ap instanceof TestInfoGenerator) {
			((TestInfoGenerator) ap).sendTestInformation();
		}
	}
}
