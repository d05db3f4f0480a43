/*
 * Writes an APAR's closing text to a local .desc file and FTPs it to a host DESCTEXT dataset. It
 * then runs a DEFDESC mainframe command that reads that dataset and parses the returned print file
 * for errors. When setPDT has been called before execute, the PDT names the dataset and the
 * command target. Otherwise the build's HLQ, MVS release and current library are used. A null
 * closing text makes execute do nothing beyond logging entry.
 */
package Build390.Process.Steps;

import Build390.GeneralError;
import Build390.HostError;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBChkFileParser;
import Build390.MBFtp;
import Build390.MBLibraryInfo;
import Build390.MBServiceClient;
import Build390.MBSocket;
import Build390.MBVersionedFile;
import Build390.Process.AbstractProcess;

import com.ibm.sdwb.bps.subsystem.service390.AparClosingText;

import java.io.File;
import java.util.Set;

public class DefineAPARClosingTextFromBPSToPDT extends MainframeCommunication {
    static final long serialVersionUID = 1111111111111111L;
    private MBBuild build = null;
    private String apar = null;
    private String pdt = null;
    private String password = null;
    private AparClosingText closingText=null;
    private transient MBSocket mainframeConnection=null;
    private static final String DEFDESC=new String("DEFDESC");
    public DefineAPARClosingTextFromBPSToPDT(String tempApar,MBBuild tempBuild,AparClosingText tempClosingText,AbstractProcess tempProc)
    {
      // The first argument joins the build path, "DEFDESC" and the APAR, so it differs for each
      // APAR within one build.
      super(tempBuild.getBuildPath()+DEFDESC+tempApar,"Define APAR Closing Text from BPS to PDT",tempProc);
            setVisibleToUser(true);
            setUndoBeforeRerun(false);
            build=tempBuild;
            apar=tempApar;
            closingText=tempClosingText;
    }
    /**
     * Must be called before execute to take effect, since it switches both the dataset name and
     * the DEFDESC command to the PDT form.
     */
    public void setPDT(String tempPDT)
    {
      pdt=tempPDT;
    }
	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(),"Entry");
		if(closingText!=null)
		{
		  File descDataFile=new File(build.getBuildPath()+apar+".desc");
		  getLEP().LogPrimaryInfo("Debug:", "BPS: WriteClosingTextFile("+apar+closingText+descDataFile.getAbsolutePath()+")",true);
		  MBServiceClient.WriteClosingTextFile(apar,closingText,descDataFile.getAbsolutePath(),getLEP());
		  String tempDSName=null;
		  // Example: HLQ USER, release R1 and APAR A123 give USER.R1.A123.DESCTEXT, while PDT P.X
		  // gives P.X.A123.DESCTEXT.
		  if(pdt==null)
		    tempDSName=new String(build.get_hlq()+"."+build.get_MVSRelease()+"."+apar+"."+"DESCTEXT");
		  else
		    tempDSName=new String(pdt+"."+apar+"."+"DESCTEXT");
		  // The closing text is uploaded as fixed-length 80-byte ASCII records.
		  MBVersionedFile tempFileArgs= new MBVersionedFile();
		  tempFileArgs.recordType="F";
		  tempFileArgs.recordLength="80";
		  tempFileArgs.fileType="ASCII";
		  MBFtp ftpObj = new MBFtp(build.getSetup(),getLEP());
		  getStatusHandler().updateStatus("Uploading the APAR closing text to the host system.",false);
		  if(!ftpObj.put(descDataFile.getAbsolutePath(),tempDSName,tempFileArgs))
		    throw new GeneralError("Unable to FTP Description Text to MVS "+tempDSName);
		  // The local file is deleted only after a successful put, so a failed upload leaves it on
		  // disk.
		  descDataFile.delete();
		  String cmd=new String();
		  MBLibraryInfo libInfo=build.getSetup().getCurrentLibraryInfo();
		  if(pdt==null)
		  {
		    cmd="DEFDESC FAMILY='"+
		          libInfo.getLibraryName()+
		          "', FAMADR='"+
		          libInfo.getLibraryAddressMVSFormat()+
		          "', CMVCREL='"+
		          build.get_release()+"', APAR="+apar;
		  }
		  else
		    cmd="DEFDESC PDT='"+
		          pdt+
		          "', APAR="+apar;
		  // Both command forms read the uploaded dataset, with DELDSN=YES and REPLACE=YES
		  // appended.
		  cmd=cmd+", DELDSN=YES, REPLACE=YES, INDSN="+tempDSName;
		  createMainframeCall(cmd,"Defining APAR Closing Text ["+apar+"]",true,build.getSetup());
		  runMainframeCall();
		  MBChkFileParser parsedChk= new MBChkFileParser(getPrintFile(),getLEP());
                  Set errorHash = parsedChk.getTableEntriesContaining("*ERROR*");
                  // The step fails on a return code above 4 or on any *ERROR* entry in the print
                  // file, so a return code of 4 with no errors still succeeds.
                  if ((getReturnCode() > 4) | !(errorHash.isEmpty())) {
                      throw new HostError("Error in defining APAR Closing Text, see the file for detail, "+getPrintFile().getAbsolutePath());
                  }
		  getLEP().LogSecondaryInfo("Debug","Successfully define Apar closing text , "+apar);
		}

	}

}
