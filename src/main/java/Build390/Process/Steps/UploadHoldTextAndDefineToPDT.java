/*
 * Writes a hold's text to a local file and FTPs it to a temporary dataset as fixed 80-byte ASCII
 * records. For KLMP part holds, SMP/E statements are written ahead of the text. It then sends a
 * DEFHOLD command through an MBSocket and parses the host print output for the generated hold
 * name. That name gets a C or F prefix and is added to the hold info as an MVS keyword. Set the
 * temporary DSN, and the release or the PDT, through the setters before execute. The DSN is both
 * the FTP target and the INDSN operand.
 */
package Build390.Process.Steps;

import Build390.GeneralError;
import Build390.HostError;
import Build390.MBBuildException;
import Build390.MBFtp;
import Build390.MBLibraryInfo;
import Build390.MBSetup;
import Build390.MBSocket;
import Build390.MBVersionedFile;
import Build390.Process.AbstractProcess;
import Build390.Service.Holddata.BaseHoldInfo;
import Build390.Service.Holddata.PartHoldInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

/**
* Uploads the hold text of a hold to the host and defines it with the DEFHOLD verb.
*/
public class UploadHoldTextAndDefineToPDT extends ProcessStep
{
   static final long serialVersionUID = 1111111111111111L;

   private MBSetup setup = null;

   private BaseHoldInfo holdInfo;

   /**
    * Not serialized with the step; handleDEFHOLDCall creates a new one on each call.
    */
   private transient MBSocket mainframeConnection = null;

   private String tempDSN;

   private String outputPath = null;
   
   /**
    * When null, the DELDSN operand is left out of the command.
    */
   private String deleteDSNKeyword = null;

   private String cmvcRelease = null;
   
   /**
    * When null, the command names the family, family address and release instead of a PDT.
    */
   private String pdt=null;

   private String definingFMID = null;

   public UploadHoldTextAndDefineToPDT(MBSetup setup,
                                       String definingFMID,
                                       BaseHoldInfo holdInfo,
                                       String outputPath,
                                       AbstractProcess tempProc)
   {
      super(tempProc, "Upload and Define Hold Type [" + holdInfo.getHoldType() + "]"+" To PDT");
      this.setup = setup;
      this.holdInfo = holdInfo;  
      this.outputPath = outputPath;
      this.definingFMID = definingFMID;
      setVisibleToUser(false);
      setUndoBeforeRerun(false);
   }

   /**
    * Must be set before execute, because it is both the FTP target and the INDSN of DEFHOLD.
    */
   public void setTemporaryDSNName(String tempDSN)
   {
      this.tempDSN = tempDSN;
   }
   
   public void setDELDSNMVSKeyword(String deleteDSNKeyword)
   {
	   this.deleteDSNKeyword = deleteDSNKeyword;
   }

   public void setCMVCRelease(String cmvcRelease)
   {
	   this.cmvcRelease = cmvcRelease;
   }
   
   public void setPDT(String pdt)
   {
	   this.pdt = pdt;
   }

   /**
    * parseFile uses this marker to pick out host error lines.
    */
   private static final String ERRORHOLD = "*ERROR*";

   private static final String DEFHOLD = new String("defhold");

   /**
    * Uploads the hold text and runs the DEFHOLD verb, either against the
    * family and release or against the PDT when one is set.
    */
   public void execute() throws MBBuildException
   {
      getLEP().LogSecondaryInfo(getFullName(),"Entry");
      // The upload must come first, because DEFHOLD reads the text from the temporary dataset.
      writeHoldTextAndFtpToHost(holdInfo);
      String YES = "YES"; String ALL = "ALL"; String NO = "NO";
      String name_to_display_on_status = "APAR";
      String COMMON_FOR_ALL_RELEASES = "C";
      String SPECIFIC_TO_A_RELEASE = "F";
      
      MBLibraryInfo libInfo = (setup).getCurrentLibraryInfo();

      //generate the string
      String cmd = new String();
      if(this.pdt==null)
      {
        cmd = "DEFHOLD FAMILY='" + libInfo.getLibraryName()+ 
        "', FAMADR='" + libInfo.getLibraryAddressMVSFormat() + "', CMVCREL='" + 
        this.cmvcRelease + "', APAR=" + holdInfo.getAparName();
      }
      else
      {
	       cmd =  "DEFHOLD PDT='" + this.pdt + "', APAR=" + holdInfo.getAparName();         
      }
      
      cmd = cmd + ", " + holdInfo.getAdditionalKeywordForDEFHOLDVerb() + ", HCOD=" + holdInfo.getHoldType();      
      
      cmd += ", FMID=" + definingFMID;
      if(deleteDSNKeyword!=null)
      {
    	 cmd += ", DELDSN=" + deleteDSNKeyword;  
      }         
      // Example with PDT P1, APAR A1, defining FMID F1 and no delete keyword: "DEFHOLD PDT='P1',
      // APAR=A1, <extra keyword>, HCOD=<type>, FMID=F1, REPLACE=YES, INDSN=<tempDSN>".
      cmd = cmd + ", REPLACE=YES, INDSN=" + tempDSN;
      // This will also check the output file for *ERROR* text.

      String parsedMVSKeyword = handleDEFHOLDCall(cmd);
      // parseFile returns the first match it finds, either the hold name or the error text. It
      // returns null when nothing matched or the file could not be read, and in that case no
      // keyword is added.
      if(parsedMVSKeyword!=null)
      {
    	// Example: a hold name H1 becomes CH1 when the hold is common to the defining FMID, and
    	// FH1 otherwise.
    	if(holdInfo.isCommonHold(this.definingFMID))
    	{
    	  parsedMVSKeyword = COMMON_FOR_ALL_RELEASES + parsedMVSKeyword;
    	}
    	else
    	{
      	  parsedMVSKeyword = SPECIFIC_TO_A_RELEASE + parsedMVSKeyword;
    	}
    	holdInfo.addMVSKeyword(parsedMVSKeyword);
      }
   }

    /**
    * Write the holdInfo to an output file named
    * FTP-suffix-apar-holdtype=FMID and upload it to the temporary dataset.
    */
   private void writeHoldTextAndFtpToHost(BaseHoldInfo holdInfo)
      throws MBBuildException
   {
      // Example: outputPath "/b/", suffix S, APAR A1, hold type T and FMID F1 give the file
      // "/b/FTP-S-A1-T=F1".
      File holdTextFile = new File(outputPath + "FTP-" + holdInfo.getPathSuffix() + 
               "-" + holdInfo.getAparName() + "-" + 
               holdInfo.getHoldType() + "=" + definingFMID);

      if (holdTextFile.exists()) holdTextFile.delete();

      BufferedWriter holdOut = null;
      try
      {
         holdOut = new BufferedWriter(new FileWriter(holdTextFile));
         String tempStr = "";
         
         // SMP/E statements are prepended only for KLMP holds held as PartHoldInfo, and only when
         // they are non-empty.
         if((holdInfo.isHoldTypeKLMP())&&(holdInfo instanceof PartHoldInfo))
         {
            String tempSmpe = ((PartHoldInfo)holdInfo).getSMPEStatements();
            if((tempSmpe!=null)&&(tempSmpe.length()>0))
            {
               tempStr += tempSmpe;
            }
         }
         
         // If the hold text is null or empty, only the SMP/E prefix is written, which may be
         // nothing at all. Reading line by line rewrites every line end as "\n".
         BufferedReader source = new BufferedReader(new StringReader(
                         (holdInfo.getHoldText() != null) ? 
                         (holdInfo.getHoldText().length() > 0) ? (tempStr + holdInfo.getHoldText()) : tempStr : tempStr));
         String str = "";
         while ((str = source.readLine()) != null)
         {
            holdOut.write(str + "\n");
         }
         source.close();  
         // Closing the writer flushes the file before it is uploaded.
         holdOut.close();
         // upload the hold text as fixed 80 byte ASCII records
         MBFtp ftpObj = new MBFtp(setup,getLEP());
         MBVersionedFile tempFileArgs = new MBVersionedFile();
         tempFileArgs.recordType = "F";
         tempFileArgs.recordLength = "80";
         tempFileArgs.fileType = "ASCII";        
         getStatusHandler().clearStatus();
         getStatusHandler().updateStatus("Uploading HOLD data, of HoldType[" +
                       holdInfo.getHoldType() + "] to the host MVS system.", false);
         // A false return from put becomes a GeneralError. IOExceptions from writing the file are
         // wrapped the same way below.
         if (!ftpObj.put(holdTextFile.getAbsolutePath(), tempDSN, tempFileArgs,true))
         {
            throw new GeneralError("Unable to FTP " + 
                            holdTextFile.getAbsolutePath() + "HOLD Text, of HoldType[" +
                            holdInfo.getHoldType() +
                            "  to MVS Dataset" + tempDSN);
         }
         ftpObj.logout();        
       }
       catch (IOException e)
       {
           throw new GeneralError("Unable to create a filewriter for, " + holdTextFile.getAbsolutePath() + " to write holdtext ", e);
       }
   }


   /**
    * Run the DEFHOLD command on the host and return the parsed hold name
    * (or error text) from the print output.
    */
   private String handleDEFHOLDCall(String cmd) throws MBBuildException
   {
      final String HOLDDATAMEMBERNAME = "*INFO* Hold";
      // Base path for the host output: the stale ".out" file is removed first, and the ".prt" file
      // is parsed afterwards.
      String clrout_ = outputPath + "DEFHOLD-" + holdInfo.getPathSuffix() + holdInfo.getHoldType();
      
      // remove a stale output file
      (new File(clrout_ + ".out")).delete();
      mainframeConnection = new MBSocket(
           cmd, clrout_,"Defining  HOLD data for holdtype " +
           holdInfo.getHoldType() + " for  APAR " +
           holdInfo.getAparName(),true,getStatusHandler(),setup,getLEP());
      
      mainframeConnection.run();
        
      int hostRc = mainframeConnection.getHostReturnCode();
      // Return codes up to 4 are accepted. Anything higher fails and names the .prt file to check.
      if (hostRc > 4)
      {
         throw new HostError("Error in defining ++HOLD, see the file for detail, " + clrout_ + ".prt");
      }
      // The hold name is in clrout_.prt
      return parseFile(clrout_ + ".prt");
   }

   /**
    * Parse the host print output for the generated hold name or an error line.
    */
   private String parseFile(String fileName)
   {
      final String INFOHOLD = "*INFO* Hold";
      BufferedReader fileReader;
      try
      {
         fileReader = new BufferedReader(new FileReader(fileName));
         String currLine = null;
         while ((currLine = fileReader.readLine()) != null)
         {
            // The marker must appear after the first character of the line, because a match at
            // position 0 is not counted.
            if (currLine.indexOf(INFOHOLD) > 0)
            {
               // Example: the line " X *INFO* Hold H123 added" splits into tokens X, *INFO*, Hold,
               // H123, so H123 is returned.
               StringTokenizer strk = new StringTokenizer(currLine);
               // skip the first three tokens
               strk.nextToken();
               strk.nextToken();
               strk.nextToken();
               String holdMVSName   = strk.nextToken(); // generated hold name
               return (holdMVSName);
            } 
            else if (currLine.indexOf(ERRORHOLD) > 0)
            {
               // Lines that echo the DEFHOLD or @XHOLD command are skipped. Any other error line
               // returns its text from *ERROR* onward.
               if (!currLine.startsWith(" DEFHOLD") & !currLine.startsWith(" @XHOLD"))
               {
                  return currLine.substring(currLine.indexOf(ERRORHOLD));
               }
            } 
         }
      }
      catch (IOException ioe)
      {
         // A read failure yields null, the same as finding no match.
         return null;
      }
      return null;
   }
}
