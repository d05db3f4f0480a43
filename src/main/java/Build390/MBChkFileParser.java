package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads a host output file (a .out or .prt, or the output of a shadow check) as a table with
 * one entry per non-blank line. In a shadow check output a line whose first token is
 * MISSING names a file that is in one part list but not in the other; the rest of the line
 * names the file.
 */
public class MBChkFileParser
{
	private static final String MISSINGKEYWORD = "MISSING";

	private Vector entries = new Vector();
	private LogEventProcessor lep = null;

	public MBChkFileParser(File chkFile, LogEventProcessor lep) throws MBBuildException
	{
		this.lep = lep;
		lep.LogSecondaryInfo("MBChkFileParser", "Reading " + chkFile.getAbsolutePath());
		try {
			BufferedReader reader = new BufferedReader(new FileReader(chkFile));
			String currentLine;
			while ((currentLine = reader.readLine()) != null) {
				// Blank lines are dropped, so every entry has a first token for getMissingFiles.
				if (currentLine.trim().length() > 0) {
					entries.addElement(currentLine);
				}
			}
			reader.close();
		} catch (IOException ioe) {
			throw new GeneralError("There was a problem reading file " + chkFile.getAbsolutePath(), ioe);
		}
	}

	/** The entries containing the text, in file order; empty when there are none. */
	public Set getTableEntriesContaining(String text)
	{
		Set found = new LinkedHashSet();
		for (int i = 0; i < entries.size(); i++) {
			// A plain case-sensitive substring match; identical lines appear only once in the set.
			if (((String) entries.elementAt(i)).indexOf(text) > -1) {
				found.add(entries.elementAt(i));
			}
		}
		return found;
	}

	/** The files a shadow check found missing, as the text after MISSING. */
	public Vector getMissingFiles()
	{
		Vector missing = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			String entry = ((String) entries.elementAt(i)).trim();
			StringTokenizer tokens = new StringTokenizer(entry);
			// Only the exact token MISSING counts; "MISSING:" or "missing" do not.
			if (tokens.nextToken().equals(MISSINGKEYWORD)) {
				// "MISSING   a/b.c" gives "a/b.c"; a bare MISSING gives an empty string.
				missing.addElement(entry.substring(MISSINGKEYWORD.length()).trim());
			}
		}
		return missing;
	}
}
