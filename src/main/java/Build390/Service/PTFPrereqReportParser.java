package Build390.Service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This report is responsible for parsing pdt reports related to ptf prereqs.
 * 
 * An analysis of the report occurs by giving the report as a file type; it is 
 * then the responsibility of the parser to pick out the sup vector, req 
 * vector, cyclic vector and the pre vector.  These vectors are all returned 
 * to the application.
 */
public class PTFPrereqReportParser
{
	// file we are parsing
	private File reportFile = null;
	// prereq flag key
	private final String PREKEY = "PREs";
	// supersede flag key
	private final String SUPKEY = "SUPs";
	// re-req flag key
	private final String REQKEY = "REQs";
	// cyclic flag key
	private final String CYCLICKEY = "C";
	
	// vector of pre-requisites
	private Vector preVector = new Vector();
	// vector of supersedes
	private Vector supVector = new Vector();
	// vector of re-reqs
	private Vector reqVector = new Vector();
	// vector of cyclic re-reqs (each element is the name of a ptf)
	private Vector cyclicVector = new Vector();

	/**
	 * Constructor requires file to be loaded
	 */
	public PTFPrereqReportParser(File fileToParse)
	{
		reportFile = fileToParse;
	}

	/**
	 * Parse report
	 */
	public void parseReport()throws IOException
	{
//		 open the report reader
		BufferedReader fileReader = new BufferedReader(new FileReader(reportFile));

		String line = null;
		// set once the column header line has been found
		boolean ptfNamesEncountered = false;
		// dont know the location of the pre's and sup's and re-req's yet
		int preLocation = -1;
		int supLocation = -1; 
		int reqLocation = -1;
		// Header detection must come first: rows are classed by the column where the PTF name
		// starts, matching the PREs/SUPs/REQs header offsets exactly.
		while ((line = fileReader.readLine()) != null)
		{
			if (ptfNamesEncountered)
			{
				// read the vector names
				StringTokenizer lineToke = new StringTokenizer(line);
				if (lineToke.countTokens() == 1)
				{
					String testPTF = lineToke.nextToken();
					// indexOf finds the first match, so a name that also appears earlier in the
					// line gives the wrong column and the entry is dropped.
					int testLocation = line.indexOf(testPTF);
					// check the location to see if we can catagorize this ptf
					if (testLocation == preLocation)
					{
						// the ptf is located in the prereq area
						preVector.addElement(testPTF);
					} else if (testLocation == supLocation)
					{
						// the ptf is located in the sup area
						supVector.addElement(testPTF);
					} else if (testLocation == reqLocation)
					{
						// the ptf is located in the req area
						reqVector.addElement(testPTF);
					}
				} else if (lineToke.countTokens() == 2)
				{
					// the ptf is in the cyclic region
					String ptfName = lineToke.nextToken();
					// make sure it is really a cyclic entry
					String possibleCyclic = lineToke.nextToken();
					// Two-token lines count as cyclic only when the second token is exactly "C";
					// other two-token lines are ignored.
					if (CYCLICKEY.equals(possibleCyclic))
					{
						// cyclic entry, store it
						cyclicVector.addElement(ptfName);
					}
				}
			} else
			{
				// need to find where all the props fall for the different ptf flags
				StringTokenizer lineToke = new StringTokenizer(line);
				// in order to be a column headers with 3 tokens
				if (lineToke.countTokens() == 3)
				{
					// all three necessary keys
					String possiblePre = lineToke.nextToken();
					String possibleSup = lineToke.nextToken();
					String possibleReq = lineToke.nextToken();
					// The non-short-circuit & evaluates all three comparisons, which has no side
					// effects here. All three headers must match exactly, in order.
					if (possiblePre.equals(PREKEY) & possibleSup.equals(SUPKEY) & possibleReq.equals(REQKEY))
					{
						preLocation = line.indexOf(possiblePre);
						supLocation = line.indexOf(possibleSup);
						reqLocation = line.indexOf(possibleReq);
						// set next line to do real work
						ptfNamesEncountered = true;
					}
				}
			}
		}
	}
	
	public Vector getPrereqs()
	{
		return preVector;
	}
	
	public Vector getSups()
	{
		return supVector;
	}
	
	public Vector getReqs()
	{
		return reqVector;
	}
	
	public Vector getCyclicReqs()
	{
		return cyclicVector;
	}
	
	/**
	 * Main used for testing
	 */
	public static void main(String[] args) throws Exception
	{
		File testFile = new File("E:\\IBM\\temp\\pdtrpt.prt");
		PTFPrereqReportParser testParser = new PTFPrereqReportParser(testFile);
		testParser.parseReport();
		System.out.println("parsed it.\nPre " + testParser.getPrereqs() + "\n Sups " + testParser.getSups() + "\n Req " + testParser.getReqs());
	}
}
