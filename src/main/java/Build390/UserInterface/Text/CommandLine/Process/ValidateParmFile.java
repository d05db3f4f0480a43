/*
 * Validates a parameter file for the command-line tool and prints the result to standard output.
 * runProcess turns the required PARMFILE value into a file and loads its properties and switches.
 * It hands them to SetupValidator. Only when the validator reports keywords and finds them valid
 * does it build an MBSetup from the same properties and print it. A missing file raises
 * SyntaxError, and an IOException while loading is rethrown as GeneralError.
 */
package Build390.UserInterface.Text.CommandLine.Process;

import Build390.GeneralError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBGlobals;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.SyntaxError;
import Build390.UserInterface.Text.CommandLine.Arguments.ParameterFile;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;
import Build390.Utilities.ParmFileLoader;
import Build390.Utilities.SetupValidator;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

public class ValidateParmFile extends CommandLineProcess {
	/**required switch*/	
	
	private ParameterFile parmFile = new ParameterFile();
			
	final public static String PROCESSNAME = "VALIDATEPARMFILE";
	public ValidateParmFile(LogEventProcessor tempLep, MBStatus tempStatus) {
		super(PROCESSNAME, tempLep, tempStatus);
	}
	public String getHelpDescription(){
			return new StringBuffer()
				.append("The ").append(getProcessTypeHandled())
				.append(" command validates a parmfile for valid setup keywords,\n")
				.append("if keywords are available.")
				.toString();
	}
	public String getHelpExamples(){
			return new StringBuffer()
			.append("1.To validate a parmfile:\n")
			.append(getProcessTypeHandled()).append(" PARMFILE=<parmfile> ")
			.append("\n\n")
			.toString();
	}	
	
	/**
	 * runProcess later reads the value of this same ParameterFile object, registered here as the
	 * only required argument.
	 */
	protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure){
		argumentStructure.setRequiredPart(parmFile);
	}
	
	public void runProcess() throws MBBuildException {
		try {
			String parmfile = parmFile.getValue();
			File ofile = null;
			// A name without the platform separator is joined to Build390_path by plain
			// concatenation, with no separator added, so "a.parm" becomes Build390_path +
			// "a.parm".
			if (parmfile.indexOf(File.separator) > -1) {
				ofile = new File(parmfile);
			} else {
				// Default is Build390_path
				ofile = new File(MBGlobals.Build390_path + parmfile);
			}
	
			if (!ofile.exists()) {
				throw new SyntaxError(
					"Syntax error: You did not specify the a valid parmfile or parmfile does not exist."
						+ "For the correct syntax enter /help.");
			}
			ParmFileLoader loader = ParmFileLoader.getInstance(getLEP());
			loader.load(ofile);
			SetupValidator validator =
				new SetupValidator(getLEP(), getStatusHandler());
			
			// Switches are copied into a HashSet, so duplicate switches collapse to one entry.
			validator.setValuesOfArguments(
				loader.getProperties(),
				new HashSet<String>(loader.getSwitches()));
			// An empty parmfile takes the "no setup keywords" branch, not the invalid one.
			if (validator.inputAvailable()) {
				if (validator.isValid()) {
					MBSetup setup = new MBSetup();
						// Only the properties feed MBSetup; switches are used just for validation.
						setup.setValuesFromHash(loader.getProperties());
					System.out.println(
						new StringBuffer()
							.append("Build390 is using setup from parmfile as follows :\n")
							.append(setup.toString())
							.toString());
					System.out.println("The parmfile contains valid setup keywords.");	
				} else {
					System.out.println(
						"The parmfile contains invalid setup keywords.\n"
							+ "Please refer syntax error for details.\n");
				}

			} else {
				System.out.println("The parmfile contains no setup keywords.");
			}

		} catch (IOException ioe) {
			throw new GeneralError(
				"An error occurred while loading parmfile",
				ioe);
		}
	}
}
