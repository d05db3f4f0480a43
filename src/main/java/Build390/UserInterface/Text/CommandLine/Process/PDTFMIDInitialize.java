/*
 * Turns a parsed DEFVER text command into one DefineFMIDToPDT step and runs it through a
 * ProcessWrapperForSingleStep. The fields hold the argument objects. setArgumentStructure puts
 * seven of them into a required BooleanAnd and registers the rest as options. runProcess later
 * reads its values back from these same instances. It builds the step from the seven required
 * values, copies each option that is satisfied onto the step, and then runs the wrapper. Options
 * that can repeat are kept in MultipleAssociatedCommandLineArgument wrappers.
 * createArgumentSetFromMultipleArgumentMap flattens each wrapper into a plain set of values before
 * it reaches the step.
 */
package Build390.UserInterface.Text.CommandLine.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBStatus;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.DefineFMIDToPDT;
import Build390.UserInterface.Text.CommandLine.Arguments.AddSupercededAparDescription;
import Build390.UserInterface.Text.CommandLine.Arguments.AparPrefix;
import Build390.UserInterface.Text.CommandLine.Arguments.ChangeTeam;
import Build390.UserInterface.Text.CommandLine.Arguments.CommandLineArgument;
import Build390.UserInterface.Text.CommandLine.Arguments.Copyright;
import Build390.UserInterface.Text.CommandLine.Arguments.ForceSupercedesAllowed;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryAddress;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryName;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryRelease;
import Build390.UserInterface.Text.CommandLine.Arguments.MultipleAssociatedCommandLineArgument;
import Build390.UserInterface.Text.CommandLine.Arguments.PDTSMPVSetting;
import Build390.UserInterface.Text.CommandLine.Arguments.PDTSupercedeLogicGeneration;
import Build390.UserInterface.Text.CommandLine.Arguments.PDTSystemName;
import Build390.UserInterface.Text.CommandLine.Arguments.PDTSystemReleaseName;
import Build390.UserInterface.Text.CommandLine.Arguments.PDTUniversalPTFPrereq;
import Build390.UserInterface.Text.CommandLine.Arguments.PDTVersionPTFPrereq;
import Build390.UserInterface.Text.CommandLine.Arguments.PTFSite;
import Build390.UserInterface.Text.CommandLine.Arguments.Priced;
import Build390.UserInterface.Text.CommandLine.Arguments.RetainBaseVersion;
import Build390.UserInterface.Text.CommandLine.Arguments.RetainBaseVersionsForceReqed;
import Build390.UserInterface.Text.CommandLine.Arguments.RetainComponentID;
import Build390.UserInterface.Text.CommandLine.Arguments.RetainFMIDOrVersion;
import Build390.UserInterface.Text.CommandLine.Arguments.RetainRelease;
import Build390.UserInterface.Text.CommandLine.Arguments.RetainVersionsCoReqed;
import Build390.UserInterface.Text.CommandLine.Arguments.RetainVersionsIfReqed;
import Build390.UserInterface.Text.CommandLine.Arguments.RetainVersionsNegativePrereqed;
import Build390.UserInterface.Text.CommandLine.Arguments.RetainVersionsPreReqed;
import Build390.UserInterface.Text.CommandLine.Arguments.RetainVersionsSuperceded;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;
import Build390.Utilities.BooleanAnd;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

// This is the main class to handle DEFVER command for text commands.
public class PDTFMIDInitialize extends CommandLineProcess{


    /**
     * Command name passed to the superclass constructor; the help methods print the handled
     * process type in front of their text.
     */
    public static final String PROCESSNAME="DEFVER";
    
    // Argument fields
    private LibraryName libName=new LibraryName();
    private LibraryAddress libAddress=new LibraryAddress();
    private LibraryRelease libRelease=new LibraryRelease();
    private RetainComponentID retainComp=new RetainComponentID();
    private RetainRelease retainRel=new RetainRelease();
    private ChangeTeam changeTeam=new ChangeTeam();
    /**
     * Its value becomes the first argument after MBClient.setup when the DefineFMIDToPDT step is
     * built; the help example writes it as VERSION=<fmid>.
     */
    private RetainFMIDOrVersion fmid=new RetainFMIDOrVersion();

    // Options
    private Copyright copyRight=new Copyright();
    private ForceSupercedesAllowed forceSupersAllowed=new ForceSupercedesAllowed();
    private AparPrefix aparPrefix=new AparPrefix();
    private AddSupercededAparDescription addSupedDescriptions=new AddSupercededAparDescription();
    private Priced priced=new Priced();
    private PTFSite site=new PTFSite();
    private PDTSystemReleaseName systemReleaseName=new PDTSystemReleaseName();
    private PDTSystemName systemName=new PDTSystemName();
    private RetainBaseVersion baseVersion=new RetainBaseVersion();
    private PDTSMPVSetting smpv=new PDTSMPVSetting();
    private PDTSupercedeLogicGeneration supLogicGeneration=new PDTSupercedeLogicGeneration();
    /**
     * Each of these eight wrappers starts empty and only gets its element argument type in
     * setArgumentStructure. runProcess reads each one back as a map from an index to a set of
     * argument objects.
     */
    private MultipleAssociatedCommandLineArgument multipleBaseVersions
                                            =new MultipleAssociatedCommandLineArgument();
    private MultipleAssociatedCommandLineArgument multipleIFREQVersions
                                        =new MultipleAssociatedCommandLineArgument();
    private MultipleAssociatedCommandLineArgument multipleCOREQVersions
                                        =new MultipleAssociatedCommandLineArgument();
    private MultipleAssociatedCommandLineArgument multiplePREREQVersions
                                        =new MultipleAssociatedCommandLineArgument();
    private MultipleAssociatedCommandLineArgument multipleSUPVersions
                                        =new MultipleAssociatedCommandLineArgument();
    private MultipleAssociatedCommandLineArgument multipleNegativePreVersions
                                        =new MultipleAssociatedCommandLineArgument();
    private MultipleAssociatedCommandLineArgument multipleUniversalPTFPrereqs
                                        =new MultipleAssociatedCommandLineArgument();
    private MultipleAssociatedCommandLineArgument multipleVersionPTFPrereqs
                                        =new MultipleAssociatedCommandLineArgument();


    
    /**
     * Takes no arguments of its own; the log event processor and status handler are kept by the
     * superclass and fetched later through getLEP and getStatusHandler.
     */
    public PDTFMIDInitialize(LogEventProcessor tempLep,MBStatus tempStatus){
        super(PDTFMIDInitialize.PROCESSNAME,tempLep,tempStatus);
    }
    
    public String getHelpDescription(){
        return getProcessTypeHandled()+" command  defines FMID to PDT.";
    }
    /**
     * Lists only the seven required arguments; none of the options registered in
     * setArgumentStructure appear in this example.
     */
    public String getHelpExamples(){
        return(getProcessTypeHandled() 
                        + " COMPID=<compid> LIBRARYNAME=<familyname>\n"
                        + "LIBRARYADDRESS=<libfamadr> RETREL=<retrel> LIBRELEASE=<librelease>\n"
                        + "TEAM=<chgteam> VERSION=<fmid>\n"
        );
    }
    
    /**
     * Fills the structure the superclass uses to judge the command line. The required part is
     * satisfied only when all seven required fields are satisfied, because they sit in one
     * BooleanAnd. Every other field is added as an independent option, so any mix of options may
     * be present or absent.
     */
    protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure){
        // required part
            BooleanAnd baseAnd=new BooleanAnd();
            baseAnd.addBooleanInterface(this.libName);
            baseAnd.addBooleanInterface(this.libAddress);
            baseAnd.addBooleanInterface(this.libRelease);
            baseAnd.addBooleanInterface(this.retainComp);
            baseAnd.addBooleanInterface(this.retainRel);
            baseAnd.addBooleanInterface(this.changeTeam);
            baseAnd.addBooleanInterface(this.fmid);
            // The BooleanAnd, not the individual fields, is the single required part, so dropping
            // a field from baseAnd makes it silently optional rather than an error.
            argumentStructure.setRequiredPart(baseAnd);
        // options
            argumentStructure.addOption(this.copyRight);
            argumentStructure.addOption(this.forceSupersAllowed);
            argumentStructure.addOption(this.aparPrefix);
            argumentStructure.addOption(this.addSupedDescriptions);
            argumentStructure.addOption(this.priced);
            argumentStructure.addOption(this.site);
            argumentStructure.addOption(this.systemReleaseName);
            argumentStructure.addOption(this.systemName);
            argumentStructure.addOption(this.baseVersion);
            argumentStructure.addOption(this.smpv);
            argumentStructure.addOption(this.supLogicGeneration);
            // Multiple values
            this.multipleBaseVersions.addCommandLineArgument(
                                    new RetainBaseVersionsForceReqed());
            // Each wrapper is given its element argument type before the wrapper is added as an
            // option. The same two-step pattern repeats for the seven wrappers that follow.
            argumentStructure.addOption(this.multipleBaseVersions);
            this.multipleIFREQVersions.addCommandLineArgument(
                                    new RetainVersionsIfReqed());
            argumentStructure.addOption(this.multipleIFREQVersions);
            this.multipleCOREQVersions.addCommandLineArgument(
                                    new RetainVersionsCoReqed());
            argumentStructure.addOption(this.multipleCOREQVersions);
            this.multiplePREREQVersions.addCommandLineArgument(
                                    new RetainVersionsPreReqed());
            argumentStructure.addOption(this.multiplePREREQVersions);
            this.multipleSUPVersions.addCommandLineArgument(
                                    new RetainVersionsSuperceded());
            argumentStructure.addOption(this.multipleSUPVersions);
            this.multipleNegativePreVersions.addCommandLineArgument(
                                    new RetainVersionsNegativePrereqed());
            argumentStructure.addOption(this.multipleNegativePreVersions);
            this.multipleUniversalPTFPrereqs.addCommandLineArgument(
                                    new PDTUniversalPTFPrereq());
            argumentStructure.addOption(this.multipleUniversalPTFPrereqs);
            this.multipleVersionPTFPrereqs.addCommandLineArgument(
                                    new PDTVersionPTFPrereq());
            argumentStructure.addOption(this.multipleVersionPTFPrereqs);
    }
    
    /**
     * Reads the values the parsed arguments hold and passes them to one DefineFMIDToPDT step. The
     * seven required values go in through the constructor and never get an isSatisfied check; each
     * option is applied only when isSatisfied is true. Nothing is sent to the step until
     * externalRun at the end.
     */
    public void runProcess() throws MBBuildException {

        // One wrapper per run. It is handed both to the step's constructor and, through setStep,
        // back the step, so the two are linked both ways.
        ProcessWrapperForSingleStep stepWrapper=
            new ProcessWrapperForSingleStep(getLEP(),getStatusHandler());
        
        // setup the basics for the define version step.
        DefineFMIDToPDT defineFMID=new DefineFMIDToPDT(
                                    MBClient.setup,
                                    this.fmid.getValue(),
                                    this.retainComp.getValue(),
                                    this.retainRel.getValue(),
                                    this.changeTeam.getValue(),
                                    this.libRelease.getValue(),
                                    this.libName.getValue(),
                                    this.libAddress.getValue(),
                                    stepWrapper);
        defineFMID.setShowFilesAfterRun(false,true);
        // Every option setter below is called on defineFMID after this registration; externalRun
        // at the end of the method is the only call here that runs the step.
        stepWrapper.setStep(defineFMID);
        
        // Check for each of the optional arguments and pass their values on.
            if (this.copyRight.isSatisfied()){
                defineFMID.setCopyrightYear(this.copyRight.getValue());
            }
            // Yes/no options such as this one are read with getBooleanValue, while text options
            // use getValue.
            if (this.forceSupersAllowed.isSatisfied()){
                defineFMID.setAllowForceSupercedes(
                            this.forceSupersAllowed.getBooleanValue());
            }
            if (this.aparPrefix.isSatisfied()){
                defineFMID.setAPARPrefix(this.aparPrefix.getValue());
            }
            
            if (this.addSupedDescriptions.isSatisfied()){
                defineFMID.setAddSupercededAPARProblemDescriptionsToPTF
                            (this.addSupedDescriptions.getBooleanValue());
            }
            if (this.priced.isSatisfied()){
                defineFMID.setPriced(this.priced.getBooleanValue());
            }
            
            if (this.site.isSatisfied()){
                defineFMID.setSite(this.site.getValue());
            }
            if (this.systemReleaseName.isSatisfied()){
                defineFMID.setSystemReleaseName(this.systemReleaseName.getValue());
            }
            if (this.systemName.isSatisfied()){
                defineFMID.setSystemName(this.systemName.getValue());
            }
            
            // This single base version goes to setFMIDofBase; the repeatable base versions further
            // down go to setForceReqedBaseFMIDs instead.
            if (this.baseVersion.isSatisfied()){
                defineFMID.setFMIDofBase(this.baseVersion.getValue());
            }
            if (this.smpv.isSatisfied()){
                defineFMID.setSMPV(this.smpv.getValue());
            }
            if (this.supLogicGeneration.isSatisfied()){
                defineFMID.setPTFSupercedeLogicCalculationMethod(this.supLogicGeneration.getValue());
            }
            
            // Each repeatable option is passed as a flattened set of plain values, not as the
            // argument objects or their indexes.
            if (this.multipleBaseVersions.isSatisfied()){
                defineFMID.setForceReqedBaseFMIDs
                    (   this.createArgumentSetFromMultipleArgumentMap(
                               this.multipleBaseVersions.getIndexToArgumentsMap())
                    );
            }
            if (this.multipleIFREQVersions.isSatisfied()){
                defineFMID.setIFReqedFMIDs
                    (   this.createArgumentSetFromMultipleArgumentMap(
                               this.multipleIFREQVersions.getIndexToArgumentsMap())
                    );
            }
            if (this.multipleCOREQVersions.isSatisfied()){
                defineFMID.setCoReqedFMIDs
                    (   this.createArgumentSetFromMultipleArgumentMap(
                               this.multipleCOREQVersions.getIndexToArgumentsMap())
                    );
            }
            if (this.multiplePREREQVersions.isSatisfied()){
                defineFMID.setPreReqedFMIDs
                        (   this.createArgumentSetFromMultipleArgumentMap(
                               this.multiplePREREQVersions.getIndexToArgumentsMap())
                    );
            }
            if (this.multipleSUPVersions.isSatisfied()){
                defineFMID.setSupercededFMIDs
                        (   this.createArgumentSetFromMultipleArgumentMap(
                               this.multipleSUPVersions.getIndexToArgumentsMap())
                    );
            }
            if (this.multipleNegativePreVersions.isSatisfied()){
                defineFMID.setNegativePreReqedFMIDs
                        (   this.createArgumentSetFromMultipleArgumentMap(
                               this.multipleNegativePreVersions.getIndexToArgumentsMap())
                    );
            }
            if (this.multipleUniversalPTFPrereqs.isSatisfied()){
                defineFMID.setPTFsPreReqedByAllPTFsInThisFMID
                        (   this.createArgumentSetFromMultipleArgumentMap(
                               this.multipleUniversalPTFPrereqs.getIndexToArgumentsMap())
                    );
            }
            if (this.multipleVersionPTFPrereqs.isSatisfied()){
                defineFMID.setPTFsPreReqedForThisFMIDToInstall
                        (   this.createArgumentSetFromMultipleArgumentMap(
                               this.multipleVersionPTFPrereqs.getIndexToArgumentsMap())
                    );
            }
        
        // run DEFVER
        stepWrapper.externalRun();
    }
    
    /**
     * Collects the getValue result of every argument in every set stored in the map, and drops the
     * index keys. For example, a map of 1 to a set holding an argument with value A, and 2 to a
     * set holding one with value B, gives the set {A, B}. An empty map gives an empty set. Equal
     * values from different indexes collapse into one entry, and because the result is a HashSet
     * no order is kept.
     */
    private Set createArgumentSetFromMultipleArgumentMap(Map multipleArgumentMap){
        Set returnSet=new HashSet();
        Iterator elementIterator=multipleArgumentMap.values().iterator();
        while(elementIterator.hasNext()){
            // Each map value must be a Set of CommandLineArgument objects; any other type makes
            // these casts throw ClassCastException.
            Set oneElement=(Set)elementIterator.next();
            Iterator subIterator=oneElement.iterator();
            while(subIterator.hasNext()){
                CommandLineArgument oneArg=(CommandLineArgument)subIterator.next();
                // A null value is added like any other, and a HashSet keeps at most one null.
                returnSet.add(oneArg.getValue());
            }
        }
        return returnSet;
    }

}
