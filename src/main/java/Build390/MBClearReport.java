package Build390;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The clear report of an APAR check (SMODBLD OP=CHECK print file). Between the lines
 * CLEAR REPORT and END OF CLEAR REPORT it holds "KEY: value" lines (DRIVER, PDT, HLQ, REL,
 * LOGIC TYPE, COMMENTS, and LAST BUILD PREFIX/DATE/TIME once the APAR was built), then
 * sections headed by a line ending in ":" - LAST LOGIC: (lines like "PRE    UQ12345") and
 * REQUISITES: (lines "TYPE name").
 */
public class MBClearReport
{
	private static final String STARTLINE = "CLEAR REPORT";
	private static final String ENDLINE = "END OF CLEAR REPORT";
	private static final String LASTLOGIC = "LAST LOGIC:";
	private static final String REQUISITES = "REQUISITES:";

	private Hashtable clearReportHash = new Hashtable();
	/** section header to its Vector of lines */
	private Hashtable sections = new Hashtable();

	public MBClearReport(String clrprintFile) throws MBBuildException
	{
		try {
			BufferedReader reader = new BufferedReader(new FileReader(clrprintFile));
			String currentLine;
			boolean inReport = false;
			Vector section = null;
			while ((currentLine = reader.readLine()) != null) {
				String line = currentLine.trim();
				// Lines before the start line are skipped; a file without it gives an empty
				// report, so every getter returns null.
				if (!inReport) {
					inReport = line.equals(STARTLINE);
				} else if (line.equals(ENDLINE)) {
					break;
				} else if (line.endsWith(":")) {
					section = new Vector();
					sections.put(line, section);
				} else if (section != null) {
					// Lines are stored trimmed; a blank line inside a section is kept as an empty
					// string.
					section.addElement(line);
				} else if (line.indexOf(':') > 0) {
					// The key is the text before the first colon: "HLQ: ABC.DEF" maps HLQ to
					// ABC.DEF. A line starting with a colon is skipped.
					clearReportHash.put(line.substring(0, line.indexOf(':')).trim(),
						line.substring(line.indexOf(':') + 1).trim());
				}
			}
			reader.close();
		} catch (IOException ioe) {
			throw new GeneralError("There was a problem reading file " + clrprintFile, ioe);
		}
	}

	public boolean isComments()
	{
		// Only exactly YES counts; a missing COMMENTS key gives false.
		return "YES".equals(clearReportHash.get("COMMENTS"));
	}

	/** the APAR the report is for */
	public String getDriver()
	{
		return (String) clearReportHash.get("DRIVER");
	}

	public String getPdt()
	{
		return (String) clearReportHash.get("PDT");
	}

	public String getHlq()
	{
		return (String) clearReportHash.get("HLQ");
	}

	public String getRel()
	{
		return (String) clearReportHash.get("REL");
	}

	public String getLogicType()
	{
		return (String) clearReportHash.get("LOGIC TYPE");
	}

	/** null when the APAR was never built */
	public String getLastBuildPrefix()
	{
		return (String) clearReportHash.get("LAST BUILD PREFIX");
	}

	public String getLastBuildDate()
	{
		return (String) clearReportHash.get("LAST BUILD DATE");
	}

	public String getLastBuildTime()
	{
		return (String) clearReportHash.get("LAST BUILD TIME");
	}

	/** the logic of the last build, lines like "PRE    UQ12345" */
	public Vector getLastLogic()
	{
		return section(LASTLOGIC);
	}

	/** the requisites, lines "TYPE name" (LASTPTF, LASTFRZ, UNFRPTF, SUPFMID or other) */
	public Vector getReqList()
	{
		return section(REQUISITES);
	}

	private Vector section(String header)
	{
		Vector lines = (Vector) sections.get(header);
		// A missing section gives a new empty Vector; a present one is the stored Vector itself,
		// so changes by the caller change the report.
		return lines == null ? new Vector() : lines;
	}

	/** Prints the last logic and the requisites on standard output. */
	public void showLogics()
	{
		System.out.println("APAR " + getDriver() + " (" + getLogicType() + ") in PDT " + getPdt());
		if (getLastBuildPrefix() != null) {
			System.out.println("Last built " + getLastBuildDate() + " " + getLastBuildTime() + " as " + getLastBuildPrefix());
		}
		System.out.println(LASTLOGIC);
		for (int i = 0; i < getLastLogic().size(); i++) {
			System.out.println("   " + getLastLogic().elementAt(i));
		}
		System.out.println(REQUISITES);
		for (int i = 0; i < getReqList().size(); i++) {
			System.out.println("   " + getReqList().elementAt(i));
		}
	}
}
