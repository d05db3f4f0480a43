/*
 * Reads the clrprint output of a PTF define and turns each PTF entry after the
 * APAR/Component/REL/Temp PTF heading into an MBPTFInfo, collected in ptfSet for getPtfSet. The
 * constructor parses at once, but only when the file exists, so a missing file gives an empty
 * list. isThereError reopens the same file separately to scan for an error marker. Each MBPTFInfo
 * gets the parent build, its dumpFields and a clone of the logger. main loads a saved setup and
 * parses a series of sample files from the working directory.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This class parses the PTF define report file after a define has completed.
 *   It is a list of all of the PTFs and the APARs defined.
 */

public class MBPTFDefineReport
{

	private String className = new String("MBPTFDefineReport::");

	/**
	 * Both the parser and isThereError reopen this path.
	 */
	private File clrprint;
	private String lastBuilt;

	private Vector reqListVector = new Vector();
	private Vector lastLogicVector = new Vector();

	private boolean isComments = false;

	/**
	 * Matched against whole lines with startsWith: STARTLINE finds the heading, ENDLINE (a line
	 * starting " READY") ends the data, and CONTINUELINE (" *") adds another APAR to the current
	 * PTF.
	 */
	private static final String READYLINE = new String("1READY");
	private static final String STARTLINE = new String(" APAR    Component REL Temp PTF Group");
	private static final String ENDLINE =  new String(" READY");
	private static final String CONTINUELINE =  new String(" *");

	private Hashtable clearReportHash = new Hashtable();
	private List ptfSet = new ArrayList();
	private LogEventProcessor lep = null;

	/***********************************************************************************/

	/**
	 * Constructor.
	 * @throws MBBuildException if there is a problem reading the report file.
	 */

	public MBPTFDefineReport(MBPBuild parentPTFBuild, String clrprintFile, LogEventProcessor lep)
	throws MBBuildException
	{
		this.lep=lep;
		String methodName = new String(className+"Constructor");

		lep.LogSecondaryInfo("Debug", methodName+":Entry:");

		clrprint = new File(clrprintFile);

		// A missing file skips parsing, leaving ptfSet empty.
		if ( clrprint.exists() )
			parseReportFile(parentPTFBuild);
	}

	/***********************************************************************************/

	public boolean isThereError() throws MBBuildException
	{
		String methodName =  new String(className+"isThereError");

		lep.LogSecondaryInfo("Debug", methodName+":Entry:");

		boolean flag = false;

		try {
			BufferedReader clrReportFileReader =
				new BufferedReader(new FileReader(clrprint.getAbsolutePath()));

			String currentLine;

			while ( ( currentLine = clrReportFileReader.readLine() ) != null )
			{
				// Because the test is indexOf greater than 0, a marker at the first character does
				// not count. The first match stops reading.
				if(currentLine.indexOf("*ERROR*") > 0)
				{
					flag = true;
					break;
				}
			}

			clrReportFileReader.close();
		}

		catch(IOException ioe)
		{
			// Read failures are rethrown as GeneralError naming the file.
			throw new GeneralError("There was a problem reading file "+clrprint, ioe);
		}

		return flag;
	}

	/***********************************************************************************/

	private void parseReportFile(MBPBuild parentPTFBuild) throws MBBuildException
	{
		String methodName =  new String(className+"parseReportFile");

		lep.LogSecondaryInfo("Debug", methodName+":Entry:");

		boolean aparLineRead = false;

		try {
			BufferedReader clrReportFileReader =
				new BufferedReader(new FileReader(clrprint.getAbsolutePath()));

			// find the line with startline in it
			boolean continueSearch = true;
			// Reads until the heading. If it never appears, end of file stops the search, the data
			// loop then reads nothing, and ptfSet stays empty.
			while (continueSearch)
			{
				String currentLine;
				if ( ( currentLine = clrReportFileReader.readLine() ) != null )
				{
					continueSearch = !currentLine.startsWith(STARTLINE);
				}
				else
					continueSearch = false;
			}

			// skip the line following the heading
			clrReportFileReader.readLine();

			aparLineRead = false;
			Vector aparVector = null;
			String retainRel = null, retainComp = null, tempName = null, aparPTFDefinedAgainst = null;

			boolean gotToEnd = false;
			while (!gotToEnd)
			{
				String currentLine;
				gotToEnd = true;
				// Data ends at end of file or at a line starting with ENDLINE.
				if ( ( currentLine = clrReportFileReader.readLine() ) != null  && !currentLine.startsWith(ENDLINE)) 
				{
					gotToEnd = false;
					// Continuation line: token 1 of the line without its first character is added
					// to the current PTF's APAR vector, so a PTF line must come first.
					if (currentLine.startsWith(CONTINUELINE))
					{
						// get the apar name
						aparVector.addElement( MBUtilities.getNthToken(
							currentLine.substring(1, currentLine.length()), 1));
					}
					else
					{
						// it should be an apar line
						if (aparLineRead)
						{
							// write the previous one out
							MBPTFInfo aPtf =new MBPTFInfo( aparPTFDefinedAgainst, tempName,
								parentPTFBuild, parentPTFBuild.dumpFields(), (LogEventProcessor)lep.clone());
							aPtf.setRetainComponent(retainComp);
							aPtf.setRetainRelease(retainRel);
							aPtf.setAparVector(aparVector);

							// A PTF is stored only when the next PTF line arrives, so its
							// continuation lines are already in its vector. Lines A, * B, C give
							// PTFs for A with [A, B] and for C with [C].
							ptfSet.add(aPtf);
							aparLineRead = false;
						}

						// construct a new one on these values
						aparVector = new Vector();
						// A PTF line: token 0 after dropping the first character is the APAR it is
						// defined against and also opens its APAR vector. Tokens 1, 2 and 3 of the
						// full line are component, release and temporary name.
						aparPTFDefinedAgainst = MBUtilities.getNthToken(
							currentLine.substring(1, currentLine.length()), 0);
						aparVector.addElement(aparPTFDefinedAgainst);
						retainComp = MBUtilities.getNthToken(currentLine, 1);
						retainRel = MBUtilities.getNthToken(currentLine, 2);
						tempName = MBUtilities.getNthToken(currentLine, 3);
						aparLineRead = true;
					}
				}
			}

			// The last PTF has no following PTF line, so it is stored here.
			if (aparLineRead)
			{
				// write the previous one out
				MBPTFInfo aPtf =new MBPTFInfo( aparPTFDefinedAgainst, tempName,
					parentPTFBuild, parentPTFBuild.dumpFields(),(LogEventProcessor)lep.clone());
				aPtf.setRetainComponent(retainComp);
				aPtf.setRetainRelease(retainRel);
				aPtf.setAparVector(aparVector);

				ptfSet.add(aPtf);
				aparLineRead = false;
			}

			clrReportFileReader.close();
		}

		catch(IOException ioe)
		{
			throw new GeneralError("There was a problem reading file "+clrprint, ioe);
		}

	}

	/***********************************************************************************/

	public List getPtfSet() throws MBBuildException
	{
		// Returns the internal list itself, not a copy.
		return ptfSet;
	}


	public static void main(String[] args) {
		try {


			// Uses the working directory as the base path and reads the serialized setup from
			// misc/client.ser under it.
			MBGlobals.Build390_path= System.getProperty("user.dir") + File.separator;
			MBClient.mbgui = null;
			String iniFile = new String(MBGlobals.Build390_path + "misc" + File.separator
				+ "client.ser");
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(iniFile));
			MBClient.setup = ((MBSetup)ois.readObject());

			LogEventProcessor lep = new LogEventProcessor();
			MBPBuild bld = new MBPBuild(lep);
			bld.set_release("test");
			bld.setSetup(MBClient.setup);
			MBPTFDefineReport ptfparser=null;

			System.out.println("                  ======                    ");
			// Each parse replaces the previous parser; results show only through logging and the
			// console separators.
			ptfparser = new MBPTFDefineReport(bld, "defptf0.txt", lep);


			System.out.println("                  ======                    ");
			ptfparser = new MBPTFDefineReport(bld, "defptf1.txt", lep);

			System.out.println("                  ======                    ");
			ptfparser = new MBPTFDefineReport(bld, "defptf2.txt", lep);

			System.out.println("                  ======                    ");
			ptfparser = new MBPTFDefineReport(bld, "defptf3.txt", lep);

			System.out.println("                  ======                    ");
			ptfparser = new MBPTFDefineReport(bld, "defptf4.txt", lep);

			System.out.println("                  ======                    ");
			ptfparser = new MBPTFDefineReport(bld, "defptf5.txt", lep);

			System.out.println("                  ======                    ");
			ptfparser = new MBPTFDefineReport(bld, "defptf6.txt", lep);

			System.out.println("                  ======                    ");
			ptfparser = new MBPTFDefineReport(bld, "defptf7.txt", lep);

			System.out.println("                  ======                    ");
			ptfparser = new MBPTFDefineReport(bld, "defptf8.txt", lep);

			System.out.println("                  ======                    ");
			ptfparser = new MBPTFDefineReport(bld, "defptf9.txt", lep);

			System.out.println("                  ======                    ");
			ptfparser = new MBPTFDefineReport(bld, "defptf10.txt", lep);

			System.out.println("                  ======                    ");
			System.out.println("                  ======                    ");

			ptfparser = new MBPTFDefineReport(bld, "defptf11.txt", lep);

			System.out.println("                  ======                    ");

		}
		catch (Exception e) {
			e.printStackTrace();
			e.getCause().printStackTrace();
		}
	}



}
