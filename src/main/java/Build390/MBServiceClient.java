package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Service.shippedpart.PartDataInterface;

import com.ibm.sdwb.bps.api.service390.Service390;
import com.ibm.sdwb.bps.subsystem.service390.AparClosingText;
import com.ibm.sdwb.bps.subsystem.service390.AparHoldData;
import com.ibm.sdwb.bps.util.BpsProperty;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * This class implements a client interface to the BPS APIs.
 * To use it, you must have access to BPS, and know the BPS host's
 * DNS name, and portNo that set up the registry for RMI calls.
 */
public class MBServiceClient implements Serializable {
    private String bpsName = new String();
    private String bpsPort = new String();
    /**
     * The logger is static, so every constructor call replaces the logger used by all instances of
     * this class.
     */
    private static LogEventProcessor lep = new LogEventProcessor();

/**
 *Constructor for MBServiceClient
 *
 * @param String host This is the name of the BPS host
 * @param String port This is the port of the BPS host
 * @param LogEventProcessor lepIn This is the log event processor instance
 * @exception MBBuildException If there is any error
*/

    public MBServiceClient(String host,String port,LogEventProcessor lepIn) throws MBBuildException {
	bpsName = host;
	bpsPort = port;
    	lep = lepIn;
    	lep.LogSecondaryInfo("Debug:","MBServiceClient:Constructor:Entry with bpsName =" + bpsName +
                                                                   " bpsPort =" + bpsPort);
	// The host and port are set as BPS properties before the registry lookup, which reads them
	// from there.
	BpsProperty.setValue("bps.portNo",port);
	BpsProperty.setValue("bps.hostName",host);
	try {
	    Service390.lookupInRegistry(new MyReconnectHandler());               

            }
        catch (Exception e) {
       	    // NotBoundException gets a readable message. Every other failure keeps its own message
       	    // and is chained as the cause.
       	    if (e instanceof NotBoundException ) {
		throw new ServiceError("The BPS server was not found.  It may be down.  "+
				    "Please check your address and port as well.");
	    } else {
		throw new ServiceError(e.getMessage(), e);
	    }
	}
        lep.LogSecondaryInfo("Debug:","MBServiceClient:Constructor:Exit,LookUp Successful: with bpsName =" + bpsName +
                                                                   " bpsPort =" + bpsPort);
    }

/**
 *isAPAREnabledForPDT
 *
 * @param String apar
 * @exception MBBuildException If there is any error
*/
    public boolean isAPAREnabledForPDT(String apar) throws ServiceError {
	try {
	    return Service390.isPDTProcessingEnabled(apar);
        }  catch (Exception e) {
	    // For remote failures the nested server-side exception in detail is chained, rather than
	    // the RemoteException wrapper.
	    if (e instanceof RemoteException ) {
		RemoteException re = (RemoteException)e;
		throw new ServiceError(re.getMessage(), (Exception)(re.detail));
	} else {
		throw new ServiceError(e.getMessage(), e);
	    }
	}
    }




/**
 *cancelPTF
 *
 * @param String ptf
 * @param String comments
 * @exception MBBuildException If there is any error
*/
    public void cancelPTF(String ptf, String comments) throws ServiceError {
	try {
	    Service390.cancelPTF(ptf, comments);
        }  catch (Exception e) {
	    // Same unwrapping as in isAPAREnabledForPDT: the cause passed on is the RemoteException's
	    // detail.
	    if (e instanceof RemoteException ) {
		RemoteException re = (RemoteException)e;
		throw new ServiceError(re.getMessage(), (Exception)(re.detail));
	    } else {
		throw new ServiceError(e.getMessage(), e);
	    }
	}
    }


/**
 *getAparName
 *
 * @param String family
 * @param String rel
 * @param String defect
 * @exception MBBuildException If there is any error
*/
    public String getAparName(String family, String rel, String defect) throws ServiceError {
        try {
	    return Service390.getAPARName(family, rel, defect);
        }
        catch (Exception e) {
	    throw new ServiceError("Error getting apar name",e);
        }
    }

/**
 *getAparSubmitterText
 *
 * @param String apar
 * @exception MBBuildException If there is any error
*/
    public String getAparSubmitterText(String apar) throws ServiceError {
        try {
	    // Only the error description of the submitter text is returned to the caller.
	    return Service390.getAparSubmitterText(apar).getErrorDescription();
        }
        catch (Exception e) {
	    throw new ServiceError("Error getting apar submitter text",e);
        }
    }

/**
 *getAparNames
 *
 * @param String family
 * @param String defect
 * @exception MBBuildException If there is any error
*/
    public String[][] getAparNames(String family, String defect) throws ServiceError {
        try {
	    return Service390.getAPARNames(family, defect);
        }
        catch (Exception e) {
	    throw new ServiceError("Error getting  the apar names",e);
        }
    }

/**
 *getIntegrityFlag
 *
 * @param String apar
 * @exception MBBuildException If there is any error
*/
    public String getIntegrityFlag(String apar) throws ServiceError {
	String integFlag = null;
        try {
	    integFlag = Service390.getIntegrityFlag(apar);
        }
        catch (Exception e) {
	    throw new ServiceError("Error getting integrityFlag", e);
        }
        return integFlag;
    }

/**
 *getHoldData
 *
 * @param String apar
 * @exception MBBuildException If there is any error
*/

    public AparHoldData[] getHoldData(String apar) throws ServiceError {
        AparHoldData [] holds = null;
	try {
	    holds = Service390.getHOLDData(apar);
	}
        catch (Exception e) {
	    throw new ServiceError("Error getting HOLD data", e);
	}
	return holds;
    }


/**
 *getPartHOLDsForCmvcRelease
 *
 * @param String familyName
 * @param String cmvcReleaseName
 * @exception MBBuildException If there is any error
*/

    public AparHoldData[] getPartHOLDsForCmvcRelease(String familyName, String cmvcReleaseName) throws ServiceError {
        AparHoldData [] holds = null;
	try {
	    holds = Service390.getPartHOLDsForCmvcRelease(familyName, cmvcReleaseName);
	}
        catch (Exception e) {
	    throw new ServiceError("Error getting Part HOLD data for cmvcRelease " +
					cmvcReleaseName, e);
	}
	return holds;
    }


/**
 *getClosingText
 *
 * @param String apar
 * @exception MBBuildException If there is any error
*/


    public AparClosingText getClosingText(String apar) throws ServiceError {
	try {
	    return Service390.getClosingText(apar);
        }
        catch (Exception e) {
	    throw new ServiceError("Error getting closing text",e);
        }
    }


/**
 *getTestComments
 *
 * @param String aparname
 * @exception MBBuildException If there is any error
*/

    public String getTestComments(String aparname) throws ServiceError {
	try {
	    return Service390.getTestComments(aparname);
        }
        catch (Exception e) {
	    throw new ServiceError("Error getting test comments",e);
        }
    }


/**
 *getRealPtf
 *
 * @param String apar
 * @param String retainRel
 * @param String builder
 * @param String bpsFamilyName
 * @exception MBBuildException If there is any error
*/

    public String getRealPtf(String apar, String retainRel, String builder,
				String bpsFamilyName) throws ServiceError {
	String ptfName = null;
	try {
	    ptfName = Service390.getRealPTF(apar, retainRel, builder, bpsFamilyName);
	}
        catch (Exception e) {
	    throw new ServiceError("Error getting real PTF",e);
        }
	return ptfName;
    }


/**
 *requestCopySent
 *
 * @param String apars
 * @param String retainRel
 * @param String ptfName
 * @exception MBBuildException If there is any error
*/

    public void requestCopySent(String apars, String retainRel, String ptfName) throws ServiceError {
	try {
	    Service390.requestCOPYSENT(apars, retainRel, ptfName);
	}
        catch (Exception e) {
	    throw new ServiceError("Error requesting COPYSENT",e);
        }
    }


/**
 *s2update
 *
 * @param String apar
 * @param String status
 * @exception MBBuildException If there is any error
*/
    public void s2update(String apar, String status) throws ServiceError {
	try {
	    Service390.s2updateAPAR(apar, status);
	}
	catch (Exception e) {
	            throw new ServiceError("Error doing s2update APAR",e);
	}
    }


/**
 *getDefectNameForApar
 *
 * @param String apar
 * @exception MBBuildException If there is any error
*/
    public String getDefectNameForApar(String apar) throws ServiceError {
	String defect = null;
	try {
	    defect = Service390.getDefectNameForAPAR(apar);
	}
	catch (Exception e) {
	    throw new ServiceError("Error getting defect name for APAR",e);
	}
	return defect;
    }


/**
 *getAparAbstract
 *
 * @param String apar
 * @exception MBBuildException If there is any error
*/

    public String getAparAbstract(String apar) throws ServiceError {
	String abst = null;
	try {
	    abst = Service390.getAPARAbstract(apar);
	}
	catch (Exception e) {
	    throw new ServiceError("Error getting apar abstract",e);
	}
	return abst;
    }


/**
 *getLibraryRelease
 *
 * @param String rel
 * @param String comp
 * @exception MBBuildException If there is an error
*/

    public String getLibraryRelease(String rel, String comp) throws ServiceError {
	String libRel = null;
	try {
	    libRel = Service390.getLibraryReleaseForRetainRelease(rel, comp);
	} catch (Exception e) {
	    throw new ServiceError("Error getting library release for retain release", e);
	}
	return libRel;
    }

/**
 *getRetainComponentForAPAR
 *
 * @param String apar 
 * @exception MBBuildException If there is an error
*/

    public String getRetainComponentForAPAR(String apar) throws ServiceError {

	String libRel = null;

	try {

	    libRel = Service390.getRetainComponentForAPAR(apar);

	} 
	
	
	catch (Exception e) {

	    throw new ServiceError("Error getting RETAIN component for apar "+apar, e);


	}

	return libRel;

    }


/**
 *getRetainComponentsForRelease
 *
 * @param String rel
 * @param String pid
 * @exception MBBuildException If there is an error
*/

    
    public HashSet getRetainComponentsForRelease(String rel, String pid) throws ServiceError {

	HashSet libRel = null;

	try {

	    libRel = Service390.getRetainComponentsForRelease(rel, pid);

	} 
	
	
	catch (Exception e) {

	    throw new ServiceError("Error getting RETAIN components for release "+rel, e);


	}

	return libRel;

    }



/**
 *resetToNull
 *
 * @exception MBBuildException If there is an error
*/
    public void resetToNull() throws ServiceError {
	try {
	    Service390.resetToNull();
	}catch (Exception e) {
	    throw new ServiceError("Error resetting to null",e);
	}
    }

    /*
* ====================================
* "getters"
* ====================================
*/

    public String getBpsHost() {
    	return (bpsName);
    }

    public String getBpsPort() {
    	return (bpsPort);
    }

/**
 *writeModMacs
 *
 * @param String aparName
 * @param String modMacs
 * @param String uniqueKey
 * @param String bpsFamilyName
 * @exception MBBuildException If there is an error
*/
    public void writeModMacs(String aparName, String modMacs, String uniqueKey,
				String bpsFamilyName) throws ServiceError {
	try {
	    Service390.setModMacs(aparName, modMacs, uniqueKey, bpsFamilyName);
        }  catch (Exception e)   {
	    throw new ServiceError("Error writing modmacs  setModMacs",e);
        }
    }

/**
 *setLogicallyDependentAparsFor
 *
 * @param String aparName
 * @param String[] logicalDepAparArray
 * @exception MBBuildException If there is an error
*/
    public void setLogicallyDependentAparsFor(String aparName, String [] logicalDepAparArray)
		throws ServiceError {
	try {
	    Service390.setLogicallyDependentAparsFor(aparName, logicalDepAparArray);
        }  catch (Exception e)  {
	    throw new ServiceError("Error setting logicallyDependentApars ",e);
        }
    }


/**
 *writeTestCommentsFile Write Test Comments to the File
 *
 * @param String fn
 * @param String textToWrite
 * @param LogEventProcessor lep
 * @exception MBBuildException If there is an error
*/

 public static void writeTestCommentsFile(String fn, String textToWrite,
			LogEventProcessor lep)


	throws MBBuildException {

	lep.LogSecondaryInfo("Debug","MBDetailReleaseDialog:createTestComments:Entry");


	// The existence check only prints a notice. The FileWriter below always truncates and rewrites
	// the file.
	File cFile = new File(fn);

	if (cFile.exists()) {

	    System.out.println("overwrite the current file"+fn);
	}
	try {

	    BufferedWriter tgt = new BufferedWriter(new FileWriter(fn));

	    // Text that is empty or only whitespace leaves an empty file rather than no file.
	    if (textToWrite.trim().length()>0 ) {

		tgt.write(textToWrite);
		tgt.newLine();

	    }
	    tgt.close();
	}

	catch(IOException e) {

	    throw new GeneralError("Error in writing the APAR test comments file. ");
	}
     }


/**
 *WriteClosingTextFile Write Closing Text to a File
 *
 * @param String name
 * @param AparClosingText cText
 * @param String fn
 * @param LogEventProcessor lep
 * @exception MBBuildException If there is an error
*/

    public static void WriteClosingTextFile(String name, AparClosingText cText,
					String fn, LogEventProcessor lep)
		throws MBBuildException {


	lep.LogSecondaryInfo("Debug","MBDetailReleaseDialog:createLogicFile:Entry");

	// The file is framed with 64-star lines, which match OutLen in putLine.
	String starLine = new String("****************************************************************");
// writeHeader parameter tells whether to write the header when the
// text to be written is empty string.


	String blankLine = new String("                                                                ");
// need to use these strings so the Strings will match on a string compare to put out different
// header lines for the text to be written.  do not change these Strings !!!!!!!!!!!

	String tailLine = new String("*");
	// These header strings are compared with equals() in putLine to pick the chop width. Any
	// change here has to be made there too, or that header gets no matching width.
	String U_AFFECTED1 = new String("* USERS AFFECTED: ");
	// Continuation headers are blanks of the same length as their label, so wrapped lines align
	// under the first one.
	String U_AFFECTED2 = new String("*                 ") ;
// Text under this header is chopped at 44 characters.

	String RECOM1 = new String("* RECOMMENDATION: ");
	String RECOM2 = new String("*                 ");

// Text under this header is chopped at 44 characters.

	String PROB_DESC1 = new String ("* PROBLEM DESCRIPTION: ");
	String PROB_DESC2 = new String ("*                      ");

// Text under this header is chopped at 39 characters.

	String line = null;
	// The three labelled sections are always written, even when their text is empty. Summary and
	// conclusion are written only when they are non-empty.
	boolean WriteHeaderWhenNoText = true;
	boolean DontWriteHeaderWhenNoText = false;

	File cFile = new File(fn);

	if (cFile.exists()) {

	    System.out.println("overwrite the current file" + fn);

	}


	try {

	    // FileWriter truncates an existing file, so the message above only reports that the old
	    // content is replaced.
	    BufferedWriter tgt = new BufferedWriter(new FileWriter(fn));

	    tgt.write(starLine, 0, starLine.length());
	    tgt.newLine();


	    // The sections are written in a fixed order: users affected, problem description,
	    // recommendation, then summary and conclusion. Each labelled section is followed by a star
	    // line.
	    line = cText.getUsersAffected();
	    putLine(line, tgt, U_AFFECTED1, U_AFFECTED2, tailLine, WriteHeaderWhenNoText);

	    tgt.write(starLine,0, starLine.length());
	    tgt.newLine();

	    line = cText.getProbDescription();
	    putLine(line, tgt, PROB_DESC1, PROB_DESC2, tailLine, WriteHeaderWhenNoText);

	    tgt.write(starLine,0, starLine.length());
	    tgt.newLine();


	    line = cText.getRecommendation();
	    putLine(line, tgt, RECOM1, RECOM2, tailLine, WriteHeaderWhenNoText);

	    tgt.write(starLine,0, starLine.length());
	    tgt.newLine();

	    line = cText.getProbSummary();
	    // Summary and conclusion have no header or trailer, so their text fills the full 64
	    // columns.
	    if (line.length() > 0) {
		// Use null object for all the headers so full length lines of text can be put out
		putLine(line, tgt, null, null, null, DontWriteHeaderWhenNoText);

	    }

	    line = cText.getProbConclusion();
	    if (line.length() > 0 ){
		putLine(line, tgt, null, null, null, DontWriteHeaderWhenNoText);

	    }

	    tgt.close();
	}

	catch (IOException e) {
	    throw new GeneralError("Error in writing the APAR closing text file.", e);
	}
    }



/**
 *putLine to put down the line
 *
 * @param String iline
 * @param BufferedWriter tgt
 * @param String hline
 * @param String hline2
 * @param String trailer
 * @param boolean writeHeader
 * @exception MBBuildException If there is an error
*/

    public static int putLine(String iline, BufferedWriter tgt,
			String hline, String hline2, String trailer,
			boolean writeHeader) throws MBBuildException {

	// Every emitted line is padded to OutLen columns, counting header, text and trailer together.
	// Under "* USERS AFFECTED: " (18 characters) with the 1-character "*" trailer, 64 - 18 - 1 =
	// 45 columns are left for text.
	int headLen     = 0;
	int headLen2    = 0;
	int tailLen     = 0;
	int OutLen      = 64;

	// These literals must match the header strings built in WriteClosingTextFile character for
	// character. The chop width below is chosen by equals() against them.
	String U_AFFECTED1 = new String("* USERS AFFECTED: ");
	String RECOM1 = new String("* RECOMMENDATION: ");
	String PROB_DESC1 = new String ("* PROBLEM DESCRIPTION: ");

// The text is chopped into pieces whose length depends on the header in use.


	int ChopOfLen = 0;
	if (hline == null)   {
	    ChopOfLen = 64;
	} else if  (hline.equals(U_AFFECTED1)) {
	    ChopOfLen = 44;
	} else if  ((hline.equals(RECOM1))) {
	    ChopOfLen = 44;
	} else if ((hline.equals(PROB_DESC1))) {
	    ChopOfLen = 39;
	}

	if (hline != null) {
	    headLen    = hline.length();
	}
	if (hline2 != null) {
	    headLen2   = hline2.length();
	}
	if (trailer != null) {
	    tailLen    = trailer.length();
	}

	String blankLine  =
	    new String("                                                                     ");

	try   {

	    String  ilinechopped = new String();

	    if (iline.length() > 0 ) {



		// The loop runs while k <= length, so when the length is an exact multiple of ChopOfLen
		// the last piece is empty. It yields no tokens and writes nothing. Because pieces are cut
		// at fixed offsets, a word that crosses a cut ends up split across two output lines.
		for  (int k = 0; k <= iline.length(); k =  k + ChopOfLen) {

		    if (iline.length() > (k + ChopOfLen) ) {


			ilinechopped = iline.substring(k, k + ChopOfLen);


		    } else {

			ilinechopped = iline.substring(k);


		    }



		    // Spaces are returned as tokens too (returnDelims is true), so the original spacing
		    // between words is kept in the output.
		    StringTokenizer lt = new StringTokenizer(ilinechopped, " ",true);
		    // savetok carries a token that did not fit on the current line over to the start of
		    // the next one. It is declared inside the for loop, so nothing carries over between
		    // chopped pieces.
		    String savetok = null;
		    while (lt.hasMoreTokens()) {

			String outstring    = new String();
			String nexttok      = new String();
			boolean writeit     = true;
			boolean writeline   = false;


			while ((lt.hasMoreTokens() | (savetok != null)) & !writeline) {


			    if (savetok != null) {

				// A carried-over token gets a trailing space appended when it starts the new line.
				nexttok = savetok  + " ";

				savetok  = null;

			    }  else {

				nexttok     = lt.nextToken();
			    }






			    writeit     = true;

			    // A token is added only if the whole line, including header and trailer, stays
			    // within OutLen.
			    if (outstring.length() + nexttok.length() + headLen + tailLen <= OutLen) {


				// Whitespace tokens are dropped while the line is still empty, so continuation
				// lines never start with blanks.
				writeit = (outstring.length() > 0 ) |
				    ((outstring.length() == 0 ) & (nexttok.trim().length() > 0 ));
				if (writeit ) {
				    outstring = outstring + nexttok ;

				}
				// Reset here so that writeit is true below only when the token did not fit.
				writeit = false;
			    }


			    // A line is flushed either when this chopped piece has no tokens left or when the
			    // current token overflowed.
			    if ((!lt.hasMoreTokens()) | writeit) {
				savetok = nexttok;



				// Pads with blanks so the trailer "*" always lands in the same column.
				if (outstring.length()+headLen+tailLen < OutLen) {
				    outstring = outstring +
					blankLine.substring(0,(OutLen-outstring.length()-headLen-tailLen));

				}

				if (hline != null) {
				    outstring = hline + outstring;
				}

				if  (trailer != null) {
				    outstring = outstring + trailer;
				}

				// Lines that are blank after trimming are not written. This matters for the
				// header-less summary and conclusion sections.
				if (outstring.trim().length() > 0 ) {
				    tgt.write(outstring);
				    tgt.newLine();
				}




				// After the first line the header is replaced by its blank continuation string of
				// the same length. The label therefore appears only once, and later lines stay
				// aligned under it.
				if (headLen2 > 0 ) {
				    hline =  hline2;
				    headLen = headLen2;
				}
				writeline = true;
			    }// if 4
			}// while 3
		    }// while 2

		}// for

	    } else if (writeHeader){

		// put out the header line even if the text is empty.

		String outstring    = new String();

		outstring  = hline;

		outstring = outstring +
		    blankLine.substring(0,(OutLen-outstring.length()-tailLen));

		outstring = outstring + trailer;

		if (outstring.trim().length() > 0 ) {
		    tgt.write(outstring);
		    tgt.newLine();
		}



	    }  // if for length of iline



	}  catch (IOException e) {

	    throw new GeneralError("Error in writing the APAR closing text file.");
	}
	// Returns the length of the input text, not the number of lines or characters written.
	return iline.length();

    }   // putLine


/**
 *setPartListForRelease
 *
 * @param PartDataInterface pdm
 * @exception MBBuildException If there is an error
*/

    public void setPartListForRelease(PartDataInterface pdm)   throws ServiceError  {


	try {
	    Service390.setPartListForRelease(pdm.getPartDataArray());
	}

        catch (Exception e) {
	    // The cause's message is appended here as well as being chained.
	    throw new ServiceError("Error setting logicallyDependentApars :"+e.getMessage(),e);
        }
    }


/**
 *setPartListForApar
 *
 * @param PartDataInterface pdm
 * @param String aparName
 * @exception MBBuildException If there is an error
*/
    public void setPartListForApar(PartDataInterface pdm, String aparName) throws ServiceError {

	try {
	    // The part array and the validate flag both come from the same PartDataInterface object.
	    Service390.setPartListForApar(aparName,pdm.getPartDataArray(),pdm.isValidatePartInBPS() );
	}
        catch (Exception e) {
	    throw new ServiceError("Error setting setPartListForApar :"+e.getMessage(),e);
        }
    }










// Main Entry Method
/**
 *main()
 *
 * @param String[] args
*/
    public static void main(String args[]) {

	System.out.println("Quick test of service client changes");

	try {
	    // Expects at least five arguments: host, port, an APAR, then a release and a pid.
	    MBServiceClient temp = new MBServiceClient(args[0], args[1], new LogEventProcessor());
	    System.out.println( "about to apar comp " +args[2]);
	    System.out.println(temp.getRetainComponentForAPAR(args[2]));

	    System.out.println("about to rel comp" );
	    System.out.println(temp.getRetainComponentsForRelease(args[3],args[4]));

	    System.exit(0);
	} catch (MBBuildException mbe) {
	    mbe.printStackTrace();
	    // Prints the chained original exception as well as the wrapper.
	    mbe.getOriginalException().printStackTrace();
	}
    }








}
