package Build390.Service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This parses the PTF requisite (if/pre/co/req) defining report.
 */
public class PTFReqReportParser
{
	// file we are parsing
	private File reportFile = null;
	// line in the report signifying end of part's stuff
	private final String ENDOFCURRENTRECORD = "------------------------- End of Current Record -------------------------";
	// column header of the requisites part of the report
	private final String COLHDRHEAD = "Part     Class    Version  Apars   Apars   ";
	private final String COLHDRTAIL = "PREs    SUPs    REQs    COREQs";
	/**
	 * Column offsets come from this header. With a 42 character head, PREs covers columns 42-49,
	 * REQs 58-65, and COREQs 66-73.
	 */
	private final String COLHDR = COLHDRHEAD + COLHDRTAIL;
	// width of a requisite column
	private final int REQCOLWIDTH = 8;
	// the vectors for the requisites
	// vector of pre-requisites
	private Vector preVect = new Vector();
	// vector of if-req's
	private Vector ifVect = new Vector();
	// vector of re-reqs
	private Vector reqVect = new Vector();
	// vector of co-reqs (each element is the name of a ptf)
	private Vector coVect = new Vector();
	// flag set once the report column header is found
	private boolean recColHeader = false;
	// temp string holder
	private String tmpStr = null;
	
	/**
	 * Constructor requires file to be loaded
	 */
	public PTFReqReportParser(File fileToParse)
	{
		reportFile = fileToParse;
	}

	/**
	 * Parse report
	 */
	public void parseReport()throws IOException
	{
		// open the report reader
		BufferedReader fileReader = new BufferedReader(new FileReader(reportFile));

		String line = null;
		while ((line = fileReader.readLine()) != null)
		{
			// Before the header is found, every line is ignored; the header must match exactly
			// after trimming.
			if (line.trim().equals(COLHDR))
			{
				// column header found
				recColHeader = true;
				continue;
			} else if (line.trim().indexOf(ENDOFCURRENTRECORD) > -1 & recColHeader)
			{
				// end of the requisites part found
				// check for if-req's
				while ((line = fileReader.readLine()) != null)
				{
					if (line.trim().length() == 0)
					{
						continue;
					} else if (line.trim().indexOf(ENDOFCURRENTRECORD) > -1)
					{
						// have parsed all the if-req's
						return;
					} else
					{
						// read the individual if-req's out of the line
						// Sample: FMID JKW2210 Req  UQ12420  UR38555
						StringTokenizer strTok = new StringTokenizer(line);
						// create strings to hold values
						String tok = null;
						String fmid = null;
						String ptf = null;
						while (strTok.hasMoreTokens())
						{
							tok = strTok.nextToken();
							if (tok.equals("FMID"))
							{
								// we found the fmid
								fmid = strTok.nextToken();
								// remainder will be going into list of ifs
								while (strTok.hasMoreTokens())
								{
									tok = strTok.nextToken();
									if (tok.equals("Req"))
									{
										// we found their requested ptf's
										while (strTok.hasMoreTokens())
										{
											ptf = strTok.nextToken();
											// If-reqs are stored as "ptf.fmid", for example
											// "UQ12420.JKW2210".
											ifVect.add(ptf + "." + fmid);
										}
									}
								}
								// we have found our "if-req" info
								break;
							}
							// didnt find fmid, go to next element, check for existence of "if-req" key
						}
					}
				}
				// end of if-req's
				break;
			} else if (recColHeader & line.trim().length() > 0)
			{
				// start reading into thems
				int head = COLHDRHEAD.length();
				int tail = COLHDRHEAD.length() + REQCOLWIDTH;
				// get prereq
				// read ptf from named portion
				tmpStr = column(line, head, tail);
				if (tmpStr.length() > 0)
				{
					preVect.add(tmpStr);
				}
				// no such thing as sups, skip them and go to the reqs
				//go ahead to reqs portion
				head = head + COLHDRTAIL.indexOf("REQs");
				// Jumps 16 characters from the PREs column to the REQs column, skipping SUPs.
				tail = tail + COLHDRTAIL.indexOf("REQs");
				// read
				tmpStr = column(line, head, tail);
				if (tmpStr.length() > 0)
				{
					reqVect.add(tmpStr);
				}
				// go ahead to co-reqs portion
				head = head + REQCOLWIDTH;
				tail = tail + REQCOLWIDTH;
				tmpStr = column(line, head, tail);
				if (tmpStr.length() > 0)
				{
					coVect.add(tmpStr);
				}
			}
		}
	}
	
	/** The trimmed text from head to tail; a row cut short (no padding) gives what it has, or "". */
	private static String column(String line, int head, int tail)
	{
		return line.length() > head ? line.substring(head, Math.min(tail, line.length())).trim() : "";
	}
	
	public Vector getPreReqs()
	{
		return preVect;
	}
	
	public Vector getCoReqs()
	{
		return coVect;
	}
	
	public Vector getReqs()
	{
		return reqVect;
	}
	
	public Vector getIfReqs()
	{
		return ifVect;
	}
	
	/**
	 * Main used for testing
	 */
	public static void main(String[] args) throws Exception
	{
		File testFile = new File("reqdefiner_bad.txt");
		PTFReqReportParser testParser = new PTFReqReportParser(testFile);
		testParser.parseReport();
		System.out.println("parsed file " + testFile.getAbsolutePath() + "\n" + 
			"\n Pres " + testParser.getPreReqs() + 
			"\n Cos  " + testParser.getCoReqs() + 
			"\n Reqs " + testParser.getReqs() +
			"\n Ifs  " + testParser.getIfReqs()
			);
		System.out.println(" === ");
		// re-assign the parser
		testFile = new File("reqdefiner_good.txt");
		testParser = new PTFReqReportParser(testFile);
		testParser.parseReport();
		System.out.println("parsed file " + testFile.getAbsolutePath() + "\n" + 
			"\n Pres " + testParser.getPreReqs() + 
			"\n Cos  " + testParser.getCoReqs() + 
			"\n Reqs " + testParser.getReqs() +
			"\n Ifs  " + testParser.getIfReqs()
			);
	}
}
