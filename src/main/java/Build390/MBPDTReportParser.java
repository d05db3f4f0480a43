package Build390;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses the unPTFed APAR report of a PDT (PDTRPT RPT=UNPTFED print file): a line
 * "PDT NAME: pdt", then per APAR a line "UNPTFED APAR: apar" followed by its
 * "PREDECESSOR: apar" and "SUCCESSOR: apar" lines.
 * The parsed report maps ALLAPARS to the Vector of APAR names and each APAR name to its
 * MBDependencyNode.
 */
public class MBPDTReportParser
{
	public static final String ALLAPARS = "ALLAPARS";

	private static final String PDTNAME = "PDT NAME:";
	private static final String APARLINE = "UNPTFED APAR:";
	private static final String PREDECESSOR = "PREDECESSOR:";
	private static final String SUCCESSOR = "SUCCESSOR:";

	private Hashtable parsedReport = new Hashtable();
	private String pdtName = null;

	public MBPDTReportParser(File reportFile) throws IOException
	{
		// ALLAPARS keeps the APARs in report order, which the Hashtable does not.
		Vector allApars = new Vector();
		parsedReport.put(ALLAPARS, allApars);
		BufferedReader reader = new BufferedReader(new FileReader(reportFile));
		MBDependencyNode node = null;
		String currentLine;
		while ((currentLine = reader.readLine()) != null) {
			// Lines are trimmed so indented keys still match.
			String line = currentLine.trim();
			if (line.startsWith(PDTNAME)) {
				pdtName = value(line, PDTNAME);
			} else if (line.startsWith(APARLINE)) {
				// A repeated APAR line replaces the earlier node in the map, and the name is
				// listed twice in ALLAPARS.
				node = new MBDependencyNode(value(line, APARLINE));
				allApars.addElement(node.getName());
				parsedReport.put(node.getName(), node);
			} else if (node != null && line.startsWith(PREDECESSOR)) {
				node.getPredecessors().addElement(value(line, PREDECESSOR));
			} else if (node != null && line.startsWith(SUCCESSOR)) {
				node.getSuccessors().addElement(value(line, SUCCESSOR));
			}
		}
		reader.close();
	}

	private static String value(String line, String key)
	{
		// Takes the text after the key, trimmed. For example, "PDT NAME:  X1 " gives "X1".
		return line.substring(key.length()).trim();
	}

	public Hashtable getParsedReport()
	{
		return parsedReport;
	}

	public String getPdtName()
	{
		return pdtName;
	}
}
