package Build390.Service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parser for reports providing PTF dependent req information
 */
public class PTFDependentReportParser
{
	// file we are parsing
	private File reportFile = null;
	// key for a dependent ptf set
	private final String DEPENDENTSETKEY = "SUBSEQUENT SET";
	
	// vector of vectors of dependent ptf groups (sets)
	private Vector dependentPTFSets = new Vector();
	// vector of all the dependent ptfs... convenience registry as well
	private Vector dependentPTFs = new Vector();

	/**
	 * Constructor requires file to parse
	 */
	public PTFDependentReportParser(File fileToParse)
	{
		reportFile = fileToParse;
	}

	/**
	 * Parser the report
	 */
	public void parseReport()throws IOException
	{
//		 open the report reader
		BufferedReader fileReader = new BufferedReader(new FileReader(reportFile));

		String line = null;
		String trimmedLine = null;
		// if we recognize we are reading PTF names as vectors of vectors
		boolean readingPTFNames = false;
		// if we are analyzing a line for a dependency key
		boolean analyzeLine = false;
//		 current subset of ptfs
		Vector onePTFSetVector = null;
		while ((line = fileReader.readLine()) != null)
		{
			trimmedLine = line.trim();
			analyzeLine = trimmedLine.length() > 0;
			// Lines starting with "0" or "1" are skipped as print control lines, so a PTF name
			// with either leading character would be skipped as well.
			analyzeLine = analyzeLine & !trimmedLine.startsWith("0") & !trimmedLine.startsWith("1");
			if (analyzeLine)
			{
				if (readingPTFNames)
				{
					// read the current ptf names of the dependent set until we hit the next key
					StringTokenizer lineToke = new StringTokenizer(line);
					// analyzeLine guarantees a non-blank line, so nextToken cannot throw here.
					String testPTF = lineToke.nextToken();
					int testLocation = line.indexOf(testPTF);
					// if name correct size and in the right place we have a ptf name
					if (testLocation == 1 & testPTF.length() == 7)
					{
						// if it is the right length, then we are dealing with a ptf dependency
						onePTFSetVector.addElement(testPTF);
						dependentPTFs.addElement(testPTF);
					} else if (trimmedLine.startsWith(DEPENDENTSETKEY))
					{
						// new set of dependents found
						// read past the column header
						fileReader.readLine();
						onePTFSetVector = new Vector();
						dependentPTFSets.addElement(onePTFSetVector);
					} else
					{
						// we are getting information other than ptfs
						// set our flag to false
						readingPTFNames = false;
					}
				} else
				{
					// seeking next dependent group
					if (trimmedLine.startsWith(DEPENDENTSETKEY))
					{
						// new set of dependents found
						readingPTFNames = true;
						// read past the column header
						fileReader.readLine();
						onePTFSetVector = new Vector();
						dependentPTFSets.addElement(onePTFSetVector);
					}
				}
			}
		}
	}
	
	public Vector getDependentPTFSets()
	{
		return dependentPTFSets;
	}
	
	public Vector getDependentPTFs()
	{
		return dependentPTFs;
	}
	/**
	 * Main used for testing
	 */
	public static void main(String[] args) throws Exception
	{
		File testFile = new File("E:\\IBM\\temp\\pdtrpt.prt");
		PTFDependentReportParser testParser = new PTFDependentReportParser(testFile);
		testParser.parseReport();
		System.out.println("parsed it.\ndeps " + testParser.getDependentPTFs());
	}
}
