package Build390.Mainframe;

import Build390.GeneralError;
import Build390.MBBuildException;
import Build390.Metadata.BuiltPartInfo;
import Build390.Service.shippedpart.ShippedPartInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads the parts of a driver report (DRVRRPT with SUMMARY=LOCAL or SHIPPED, MODMAC or
 * LIBPART). After the line "Parts:" each line is one part in blank-separated columns:
 * class, build id, part name, library directory, library file, flags; "-" stands for an empty
 * column. Flags: L in this driver, B from the base, S shipped, D deleted, M module or macro,
 * I intermediate. Columns after the sixth are the part's library version ids.
 */
public class DriverContentsReportParser
{
	private static final String PARTSHEADER = "Parts:";
	private static final int COLUMNS = 6;

	private File reportFile;
	/** one Vector of String columns per part */
	private Vector partsVector = new Vector();

	public DriverContentsReportParser(File tempReportFile)
	{
		reportFile = tempReportFile;
	}

	public void parseReport() throws MBBuildException
	{
		// Clears earlier rows so that a second parse does not append to them.
		partsVector.clear();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(reportFile));
			boolean inParts = false;
			String currentLine;
			while ((currentLine = reader.readLine()) != null) {
				if (!inParts) {
					// Lines up to the exact, trimmed "Parts:" header are skipped; a report without
					// that header gives no parts.
					inParts = currentLine.trim().equals(PARTSHEADER);
					continue;
				}
				StringTokenizer tokens = new StringTokenizer(currentLine);
				// Lines with fewer than six columns are left out, so every kept row has the six
				// fixed columns that getPartsInfo and getShippedPartInfo index.
				if (tokens.countTokens() < COLUMNS) {
					continue;
				}
				Vector row = new Vector();
				while (tokens.hasMoreTokens()) {
					String column = tokens.nextToken();
					// "-" becomes an empty string so the column keeps its place; "C B1 P - - L"
					// gives an empty directory and file.
					row.addElement(column.equals("-") ? "" : column);
				}
				partsVector.addElement(row);
			}
			reader.close();
		} catch (IOException ioe) {
			throw new GeneralError("There was a problem reading the driver report " + reportFile.getAbsolutePath(), ioe);
		}
	}

	/** the rows: class, build id, part name, directory, file, flags (and version ids) */
	public Vector getPartsVector()
	{
		return partsVector;
	}

	/** the parts as BuiltPartInfo, the flags as report flag */
	public Collection getPartsInfo()
	{
		List parts = new ArrayList();
		for (int i = 0; i < partsVector.size(); i++) {
			Vector row = (Vector) partsVector.elementAt(i);
			BuiltPartInfo part = new BuiltPartInfo((String) row.elementAt(2), (String) row.elementAt(0),
				(String) row.elementAt(3), (String) row.elementAt(4), (String) row.elementAt(5));
			// Every column from the seventh on is set as a version id, in report order.
			for (int version = COLUMNS; version < row.size(); version++) {
				part.setVersionId((String) row.elementAt(version));
			}
			parts.add(part);
		}
		return parts;
	}

	/** the parts as shipped parts: deleted ones (flag D) as DELETE, the others as NEW */
	public ShippedPartInfo[] getShippedPartInfo()
	{
		ShippedPartInfo[] shipped = new ShippedPartInfo[partsVector.size()];
		for (int i = 0; i < partsVector.size(); i++) {
			Vector row = (Vector) partsVector.elementAt(i);
			shipped[i] = new ShippedPartInfo((String) row.elementAt(2), (String) row.elementAt(0),
				((String) row.elementAt(5)).indexOf('D') > -1 ? ShippedPartInfo.DELETE : ShippedPartInfo.NEW);
		}
		return shipped;
	}
}
