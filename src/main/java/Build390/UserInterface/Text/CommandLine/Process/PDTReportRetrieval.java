/*
 * Handles the PDTREPORT text command. setArgumentStructure requires a library release together
 * with either a report type plus an option, or an un-PTFed report type. It also allows an APAR, a
 * PTF, or a module, class and FMID triple. runProcess builds a PDTReport step for the release and
 * registers it with a ProcessWrapperForSingleStep. It then turns the TYPE and OPTION strings into
 * calls on the step and runs the wrapper.
 */
package Build390.UserInterface.Text.CommandLine.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBStatus;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.PDTReport;
import Build390.UserInterface.Text.CommandLine.Arguments.Apar;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryRelease;
import Build390.UserInterface.Text.CommandLine.Arguments.Module;
import Build390.UserInterface.Text.CommandLine.Arguments.PDTReportOption;
import Build390.UserInterface.Text.CommandLine.Arguments.PDTReportType;
import Build390.UserInterface.Text.CommandLine.Arguments.PDTUnPTFedReportType;
import Build390.UserInterface.Text.CommandLine.Arguments.PTF;
import Build390.UserInterface.Text.CommandLine.Arguments.PartClass;
import Build390.UserInterface.Text.CommandLine.Arguments.RetainFMIDOrVersion;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;
import Build390.Utilities.BooleanAnd;
import Build390.Utilities.BooleanOr;

// This is the main class to handle PDTREPORT commands for text commands.
public class PDTReportRetrieval extends CommandLineProcess{


    /**
     * Command name passed to the superclass constructor; every usage line in the help text starts
     * with it.
     */
    public static final String PROCESSNAME="PDTREPORT";

    /**
     * Its value is the only one passed to the PDTReport constructor; all other values reach the
     * step through setters.
     */
    private LibraryRelease libRelease=new LibraryRelease();
    private PDTReportType type=new PDTReportType();
    private PDTUnPTFedReportType unPTFedtype=new PDTUnPTFedReportType();
    private PDTReportOption option=new PDTReportOption();
    private Apar apar=new Apar();
    private PTF ptf=new PTF();
    private Module mod=new Module();
    private PartClass partClass=new PartClass();
    private RetainFMIDOrVersion fmid=new RetainFMIDOrVersion();

    public PDTReportRetrieval(LogEventProcessor tempLep,MBStatus tempStatus){
        super(PDTReportRetrieval.PROCESSNAME,tempLep,tempStatus);
    }

    public String getHelpDescription(){
        return getProcessTypeHandled() + " command queries the Build/390 server for a PDT report.";
    }
    public String getHelpExamples(){
        return getProcessTypeHandled() + " TYPE=<type> LIBRELEASE=<release> OPTION=<option>\n"
                                        + "APAR=<aparname> PTF=<ptfname>\n"
                                        + "MOD=<mod> CLASS=<class> FMID=<fmid>\n\n"
                                        + "1.PDTREPORT TYPE=APAR    APAR=<aparname> OPTION=ALLPTFS LIBRELEASE=<library release>\n"
                                        + "2.PDTREPORT TYPE=APAR    APAR=<aparname> OPTION=LASTPTF LIBRELEASE=<library release>\n"
                                        + "3.PDTREPORT TYPE=PTF     PTF=<ptfname>   OPTION=ALLPTFS LIBRELEASE=<library release>\n"
                                        + "4.PDTREPORT TYPE=PTF     PTF=<ptfname>   OPTION=LASTPTF LIBRELEASE=<library release>\n"
                                        + "5.PDTREPORT TYPE=PART    MOD=<module>    OPTION=ALLPTFS LIBRELEASE=<library release> CLASS=* FMID=*\n"
                                        + "6.PDTREPORT TYPE=PART    MOD=<module>    OPTION=LASTPTF LIBRELEASE=<library release> CLASS=* FMID=*\n"
                                        + "7.PDTREPORT TYPE=UNPTFED                                LIBRELEASE=<library release>\n\n"
                                    ;
    }
    /**
     * The required part works out to ((type AND option) OR unPTFedtype) AND libRelease. So a
     * library release is always needed, and type and option count only when both are present.
     */
    protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure){
            // required part.
                BooleanAnd baseAnd=new BooleanAnd();
                baseAnd.addBooleanInterface(this.type);
                baseAnd.addBooleanInterface(this.option);
                BooleanOr baseOr=new BooleanOr();
                baseOr.addBooleanInterface(baseAnd);
                baseOr.addBooleanInterface(this.unPTFedtype);
                BooleanAnd mainAnd=new BooleanAnd();
                mainAnd.addBooleanInterface(baseOr);
                mainAnd.addBooleanInterface(this.libRelease);
                argumentStructure.setRequiredPart(mainAnd);
            // options
                BooleanOr typeOr=new BooleanOr();
                BooleanAnd partAnd=new BooleanAnd();
                partAnd.addBooleanInterface(this.mod);
                partAnd.addBooleanInterface(this.partClass);
                partAnd.addBooleanInterface(this.fmid);
                typeOr.addBooleanInterface(this.apar);
                typeOr.addBooleanInterface(this.ptf);
                typeOr.addBooleanInterface(partAnd);
                argumentStructure.addOption(typeOr);
    }

    public void runProcess() throws MBBuildException {

        ProcessWrapperForSingleStep stepWrapper=
            new ProcessWrapperForSingleStep(getLEP(),getStatusHandler());

        PDTReport pdtReport=
            new PDTReport(MBClient.setup,this.libRelease.getValue(),stepWrapper);
        stepWrapper.setStep(pdtReport);
        pdtReport.setShowFilesAfterRun(false,true);

        // get the OPTION value
            boolean allPtfs=this.option.getValue()!=null?
                            this.option.getValue().equals("ALLPTFS"):false;
            // The comparisons are exact and case-sensitive. For example, OPTION=ALLPTFS gives
            // allPtfs true and lastPTF false. A null option gives false for both, so neither
            // option flag is applied.
            boolean lastPTF=this.option.getValue()!=null?
                            this.option.getValue().equals("LASTPTF"):false;

        // setup the type of data.
            if (this.type.getValue().equals("APAR")){
                // The APAR branch sets only the name here; its ALLPTFS or LASTPTF handling is
                // applied in the shared check below.
                pdtReport.setAparName(this.apar.getValue());
            } else if (this.type.getValue().equals("PTF")){
                pdtReport.setPTFName(this.ptf.getValue());
                // For PTF reports only ALLPTFS has an effect; a LASTPTF option is not passed on
                // for this type.
                if (allPtfs){pdtReport.setPTFReportAllPTFsInSet();}
            } else if (this.type.getValue().equals("PART")){
                pdtReport.setPartInfo(this.mod.getValue(),this.partClass.getValue(),this.fmid.getValue());
            } else if (this.type.getValue().equals("UNPTFED")){
                // UNPTFED needs no name; it only switches the step to the un-PTFed report.
                pdtReport.setUnPTFedReport();
            }
            // Only APAR and PART reports receive the option flags here. The single | evaluates
            // both equals calls, but the result is the same as with ||.
            if ((this.type.getValue().equals("PART") | (this.type.getValue().equals("APAR")))){
                if (allPtfs){pdtReport.setAPARorPartIncludeAllPTFs();}
                if (lastPTF){pdtReport.setAPARorPartOnlyLastPTF();}
            }

        // run PDTREPORT
        stepWrapper.externalRun();
    }


}
