/*
 * Handles the INITPDTDB text command. It requires a PDT stem argument and accepts three optional
 * settings. runProcess builds an InitializePDTDatabase from a new MBBuild and the stem value,
 * applies the optional settings that were given, and then runs it.
 */
package Build390.UserInterface.Text.CommandLine.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBStatus;
import Build390.Process.InitializePDTDatabase;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeDataSetParameterUnibankCylinders;
import Build390.UserInterface.Text.CommandLine.Arguments.PDTStem;
import Build390.UserInterface.Text.CommandLine.Arguments.SMSManagementClass;
import Build390.UserInterface.Text.CommandLine.Arguments.SMSStorageClass;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;

// This is the main class to handle INITPDTDB command for text commands.
public class PDTInitialize extends CommandLineProcess{


    public static final String PROCESSNAME="INITPDTDB";
    
    // Argument fields
    private PDTStem stem=new PDTStem();
    private SMSManagementClass managementClass=new SMSManagementClass();
    private SMSStorageClass storageClass=new SMSStorageClass();
    /**
     * Its value becomes the unibank primary space in cylinders, set only when the argument was
     * supplied.
     */
    private MainframeDataSetParameterUnibankCylinders unibankSize
                                =new MainframeDataSetParameterUnibankCylinders();
    
    public PDTInitialize(LogEventProcessor tempLep,MBStatus tempStatus){
        super(PDTInitialize.PROCESSNAME,tempLep,tempStatus);
    }
    
    public String getHelpDescription(){
        return getProcessTypeHandled()+" command  creates a PDTDB.";
    }
    public String getHelpExamples(){
        return getProcessTypeHandled()+"  CPDT=<cpdt> ";
    }
    
    protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure){
        // required part
            argumentStructure.setRequiredPart(this.stem);
        // options
            argumentStructure.addOption(this.managementClass);
            argumentStructure.addOption(this.storageClass);
            argumentStructure.addOption(this.unibankSize);
    }
    
    public void runProcess() throws MBBuildException {
        // A new MBBuild is created on every run from the log event processor alone, and it is
        // handed to InitializePDTDatabase.
        MBBuild tempBuild=new MBBuild(getLEP());
        
        InitializePDTDatabase initPDT=
                new InitializePDTDatabase(tempBuild,
                                          this.stem.getValue(),
                                          getLEP(),getStatusHandler());
        if (this.unibankSize.isSatisfied()){
            initPDT.setUnibankPrimarySpaceInCylinders(this.unibankSize.getValue());
        }
        // The two SMS classes are applied only as a pair. If only one is given, for example a
        // management class without a storage class, neither is set. The single & evaluates both
        // isSatisfied calls, but the result is the same as with &&.
        if ((this.managementClass.isSatisfied()) &
            (this.storageClass.isSatisfied()))
        {
            // Both going to be set together.
            initPDT.setSMSManagementClass(this.managementClass.getValue());
            initPDT.setSMSStorageClass(this.storageClass.getValue());
        }
        
        // run PDTInitialize
        initPDT.externalRun();
    }

}
