package Build390;

import Build390.Process.Steps.MainframeCommunication;

import java.io.File;

/**
 * A failure reported by the host. It may name the host output files (header.out and
 * header.prt) and the host call that made them.
 */
public class HostError extends MBBuildException
{
	/** Error code 9 goes to MBBuildException with the "Host Error" title. */
	private static final int HOSTERRORCODE = 9;

	/**
	 * transient, so the host call is not serialized with the error. After deserialization
	 * getOutputSource is null while both files remain.
	 */
	private transient MainframeCommunication outputSource = null;
	private File printFile = null;
	private File outputFile = null;

	public HostError(String errorMessage)
	{
		super("Host Error", errorMessage, HOSTERRORCODE);
	}

	/**
	 * @param outputHeader path of the host output files without the .out/.prt suffix
	 */
	public HostError(String errorMessage, String outputHeader)
	{
		super("Host Error", errorMessage, HOSTERRORCODE);
		setFiles(outputHeader);
	}

	public HostError(String errorMessage, Exception e, String outputHeader)
	{
		super("Host Error", errorMessage, e, HOSTERRORCODE);
		setFiles(outputHeader);
	}

	/**
	 * @param hostReturnCode the host's return code, used as the return code of this error
	 */
	public HostError(String errorMessage, String outputHeader, int hostReturnCode)
	{
		// Only this constructor uses the host's code instead of HOSTERRORCODE.
		super("Host Error", errorMessage, hostReturnCode);
		setFiles(outputHeader);
	}

	/** The files are those of the given host call. */
	public HostError(String errorMessage, MainframeCommunication source)
	{
		super("Host Error", errorMessage, HOSTERRORCODE);
		outputSource = source;
		// The files are those of the host call, not built from a header path.
		printFile = source.getPrintFile();
		outputFile = source.getOutputFile();
	}

	private void setFiles(String outputHeader)
	{
		// For example, the header build/run1 gives build/run1.prt and build/run1.out.
		printFile = new File(outputHeader + ".prt");
		outputFile = new File(outputHeader + ".out");
	}

	/** The host call that failed, null when the error was not made from one. */
	public MainframeCommunication getOutputSource()
	{
		return outputSource;
	}

	/** header.prt, null when no output is named */
	public File getPrintFile()
	{
		return printFile;
	}

	/** header.out, null when no output is named */
	public File getOutputFile()
	{
		return outputFile;
	}
}
