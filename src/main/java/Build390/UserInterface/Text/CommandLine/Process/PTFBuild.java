/*
 * Handles the PTFBUILD text command. It requires a build key and accepts a ship code and a
 * repackage flag. The PTFMultiSetInfo given to the constructor is shared with the process classes.
 * runProcess first records the repackage flag on it. It then passes that object either to
 * RepackagePTF or to Build390.Process.PTFBuild, and runs whichever one was chosen.
 */
package Build390.UserInterface.Text.CommandLine.Process;

import Build390.Info.PTFMultiSetInfo;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBStatus;
import Build390.Process.RepackagePTF;
import Build390.UserInterface.Text.CommandLine.Arguments.Build;
import Build390.UserInterface.Text.CommandLine.Arguments.PTFRepackage;
import Build390.UserInterface.Text.CommandLine.Arguments.PTFShipCode;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;

public class PTFBuild extends CommandLineProcess{
    /**
     * Command name passed to the superclass constructor; the help example lines start with it.
     */
    public static final String PROCESSNAME="PTFBUILD";

    private Build buildKey=new Build();
    private PTFShipCode shipCode=new PTFShipCode();
    private PTFRepackage repack=new PTFRepackage();

    /**
     * Supplied by the caller and not created here; runProcess changes its rebuild flag before
     * handing it to a process class.
     */
    private PTFMultiSetInfo ptfInfo=null;

    public PTFBuild(PTFMultiSetInfo tempInfo,LogEventProcessor tempLep,MBStatus tempStatus){
        super(PTFBuild.PROCESSNAME,tempLep,tempStatus);
        // Stores the caller's object itself, so the setRebuild call in runProcess is seen by
        // anyone else holding the same info.
        this.ptfInfo=tempInfo;
    }

    public String getHelpDescription(){
        return getProcessTypeHandled() + " command builds a group of  PTFs(or PTF set).";
    }
    public String getHelpExamples(){
        return getProcessTypeHandled() + " BUILDn=<buildid> SHIPCODE<shipcode>\n" +
                                        "1.PTFBUILD BUILD1=P0001  BUILD2=P0002\n" +
                                        "will do a ptfbuild for buildId/'s P001,P002\n\n";
    }
    /**
     * The build key is the whole required part; the ship code and the repackage flag are
     * independent options.
     */
    protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure){
        argumentStructure.setRequiredPart(this.buildKey);
        argumentStructure.addOption(this.shipCode);
        argumentStructure.addOption(this.repack);
    }

    public void runProcess() throws MBBuildException {
        // setup the ptf repackage.
        this.ptfInfo.setRebuild(this.repack.getBooleanValue());
        // The branch reads the flag back from ptfInfo rather than from repack, so it follows
        // whatever value the info object returns after setRebuild.
        if (this.ptfInfo.getRebuild()){
            RepackagePTF ptfRepackage=new RepackagePTF(this.ptfInfo,
                                                       getLEP(),getStatusHandler());
            // No repackage options.
            ptfRepackage.externalRun();
        } else {
            // Written with its package name because this command class has the same simple name,
            // PTFBuild.
            Build390.Process.PTFBuild ptfBuild=new Build390.Process.PTFBuild(
                                            this.ptfInfo,
                                            getLEP(),getStatusHandler()
                                            );
            // Only the build branch uses the ship code, and it is passed without an isSatisfied
            // check; the repackage branch ignores it.
            ptfBuild.setShipCode(this.shipCode.getValue());
            ptfBuild.externalRun();
        }
    }

}
