/*
 * Runs the DEFREQ command, which defines requisites for a PTF on the mainframe. The arguments
 * require library name, address, release and PTF, plus at least one of three indexed requisite
 * groups. runProcess creates the requisite process from the client setup and the PTF name. It then
 * turns each group's numbered entries into an ordered Vector, sets the requisite, if-requisite and
 * prerequisite lists, and finally calls externalRun.
 */
package Build390.UserInterface.Text.CommandLine.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBStatus;
import Build390.UserInterface.Text.CommandLine.Arguments.CommandLineArgument;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryAddress;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryName;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryRelease;
import Build390.UserInterface.Text.CommandLine.Arguments.MultipleAssociatedCommandLineArgument;
import Build390.UserInterface.Text.CommandLine.Arguments.PTF;
import Build390.UserInterface.Text.CommandLine.Arguments.PtfIfRequisites;
import Build390.UserInterface.Text.CommandLine.Arguments.PtfPreRequisites;
import Build390.UserInterface.Text.CommandLine.Arguments.PtfRequisites;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;
import Build390.Utilities.BooleanAnd;
import Build390.Utilities.BooleanOr;

import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class DefinePTFRequisites extends CommandLineProcess {
	public static final String PROCESSNAME = "DEFREQ";

	private LibraryName libName = new LibraryName();
	private LibraryAddress libAddress = new LibraryAddress();
	private LibraryRelease libraryRelease = new LibraryRelease();
	private PTF ptf = new PTF();
	/**
	 * Each group collects one indexed family of requisite arguments; its index map is keyed by the
	 * index as a string, such as "1", with a set of arguments for each index.
	 */
	private MultipleAssociatedCommandLineArgument reqs = new MultipleAssociatedCommandLineArgument(true);
	private MultipleAssociatedCommandLineArgument ifReqs = new MultipleAssociatedCommandLineArgument(true);
	private MultipleAssociatedCommandLineArgument preReqs = new MultipleAssociatedCommandLineArgument(true);

	public DefinePTFRequisites(LogEventProcessor tempLep, MBStatus tempStatus) {
		super(PROCESSNAME, tempLep, tempStatus);
	}

	public String getHelpDescription() {
		String retValue = "The " + getProcessTypeHandled() + " command  defines requisites on the mainframe.";
		return retValue;
	}

	public String getHelpExamples() {
		StringBuffer retValue = new StringBuffer();
		retValue.append(getProcessTypeHandled()).append(
		        " LIBRARYADDRESS=<familyaddress> LIBRARYNAME=<familyname> LIBRELEASE=<cmvcrelease> PTF=<ptfname> REQ1=<req> REQ2=<req>...REQn=<req>");
		return retValue.toString();
	}

	protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure) {
		// Set the required part of the argument structure
		BooleanAnd basicAnd = new BooleanAnd();
		// The three groups sit in a BooleanOr inside the BooleanAnd, so at least one group must be
		// supplied along with library name, address, release and PTF.
		BooleanOr reqInfo = new BooleanOr();

		reqs.addCommandLineArgument(new PtfRequisites());
		reqInfo.addBooleanInterface(reqs);

		ifReqs.addCommandLineArgument(new PtfIfRequisites());
		reqInfo.addBooleanInterface(ifReqs);

		preReqs.addCommandLineArgument(new PtfPreRequisites());
		reqInfo.addBooleanInterface(preReqs);

		basicAnd.addBooleanInterface(reqInfo);

		basicAnd.addBooleanInterface(libName);
		basicAnd.addBooleanInterface(libAddress);
		basicAnd.addBooleanInterface(libraryRelease);
		basicAnd.addBooleanInterface(ptf);

		argumentStructure.setRequiredPart(basicAnd);
	}

	public void runProcess() throws MBBuildException {
		// The release handed over is the release in service from MBClient.setup's current BPS
		// information; the PTF name is the only argument value passed to this constructor.
		Build390.Process.DefinePTFRequisites defReq = new Build390.Process.DefinePTFRequisites(MBClient.setup,
		        MBClient.setup.getCurrentBPSInfo().getRelInService(), ptf.getValue(), getLEP(), getStatusHandler());
		String indexStr = null;
		Vector reqValues = new Vector();
		// The loops read by index, not map order. For example, REQ1=A REQ2=B gives a map of size
		// 2, so i runs 1 and 2, looks up "1" and "2", and the Vector becomes [A, B].
		Map reqMap = reqs.getIndexToArgumentsMap();
		// The indexes must run 1 through n with no gaps; a gap (REQ1 and REQ3) is refused as a
		// syntax error before this runs. Each index is read from its first set entry.
		for (int i = 1; i != reqMap.size() + 1; i++) {
			indexStr = String.valueOf(i);
			String setting = ((CommandLineArgument) ((Set) reqMap.get(indexStr)).iterator().next()).getValue();
			reqValues.add(setting);
		}
		defReq.setRequisites(reqValues);

		Vector ifReqValues = new Vector();
		Map ifReqMap = ifReqs.getIndexToArgumentsMap();
		// If this group's map is empty, the test 1 != 1 fails at once, and an empty Vector is set
		// for it.
		for (int i = 1; i != ifReqMap.size() + 1; i++) {
			indexStr = String.valueOf(i);
			String setting = ((CommandLineArgument) ((Set) ifReqMap.get(indexStr)).iterator().next()).getValue();
			ifReqValues.add(setting);
		}
		defReq.setIfRequisites(ifReqValues);

		Vector PreReqValues = new Vector();
		Map PreReqMap = preReqs.getIndexToArgumentsMap();
		for (int i = 1; i != PreReqMap.size() + 1; i++) {
			indexStr = String.valueOf(i);
			String setting = ((CommandLineArgument) ((Set) PreReqMap.get(indexStr)).iterator().next()).getValue();
			PreReqValues.add(setting);
		}
		defReq.setPrerequisites(PreReqValues);

		// Called only after all three requisite lists are set, so the process sees every requisite
		// given on the command line.
		defReq.externalRun();
	}

}
