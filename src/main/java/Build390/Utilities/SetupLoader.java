/*
 * Builds an MBSetup for the client, preferring a parmfile when one was set through
 * setParametersFile and falling back to deserializing the given setup file. The parmfile path
 * merges its properties and switches into MBClient's shared programSettings and
 * commandLineSwitches before validating, so those globals change even when validation fails. A
 * null result from the parmfile, whether it had no setup keywords or invalid ones, sends load on
 * to deserialization. On the USS command line client, ending with no setup prints guidance and
 * calls exitApplication with code 4.
 */
package Build390.Utilities;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBGlobals;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.SyntaxError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashSet;

public class SetupLoader 
{
  /**
   * While this stays null, load goes straight to deserializing the setup file.
   */
  private String parametersFile = null;
  private LogEventProcessor lep = null;
  private MBStatus status = null;
  
  
  public SetupLoader(LogEventProcessor lep, MBStatus status)
  {
    this.lep = lep;
    this.status = status;
  }
  
  public void setParametersFile(String parametersFile)
  {
    this.parametersFile = parametersFile;
  }
  
  public MBSetup load(File setupFile) throws IOException, ClassNotFoundException, MBBuildException
  {
    ObjectInputStream ois = null;
    MBSetup setup = null;
    try
    {
        // if a properties file is being used, use it to load the setup.
        if (parametersFile != null )
        {
          setup = loadParmeters(parametersFile);
        }
        
        if (setup != null) return setup; // successfully loaded from a parmfile.
        
        // else, attempt to de-serialize the setup
        ois = new ObjectInputStream(new FileInputStream(setupFile));
        setup =  (MBSetup)ois.readObject();
        return setup;
    }
    finally
    {
        // This check also runs when opening or reading the setup file throws, because setup is
        // still null in that case.
        if ( setup == null && PlatformUtilities.isUSSCommandLineClient())
        {
          System.out.println("\r\n"+"<<<<      No setup information found !>>>>\r\n"+
            "Please create setup, for performing command line operations\r\n"+
            "using the client,\r\n"+
            "or use a parmfile using keyword parmfile=<your_parm_file>\r\n"+
            "eg: Build390USS.ksh NUTSY parmfile=my_parmfile\n"+
            "        where my_parmfile resides in "+MBGlobals.Build390_path+"\r\n"+
            "Refer UsersGuide on  'How To Create Setup for Command Line Operations.'"  );
          MBClient.exitApplication(4);          
        }
    }
  }
  
  /**
   * This methods loads the setup from a parmaeter file.
   */
  public MBSetup loadParmeters(String parametersFile)
  throws IOException, MBBuildException
  {
    MBSetup setup = null;
    
    // try to load and get the properties in the specified parmfile.
    File ofile = getParametersFile(parametersFile);  
    
    // A parmfile that does not exist raises a syntax error instead of falling back to the setup
    // file.
    if (!ofile.exists())
      throw new SyntaxError("Syntax error: You did not specify a valid parmfile or " +
      		"parmfile does not exist.\n+" +
      		""+ofile.getAbsolutePath());
    
    ParmFileLoader parametersLoader = ParmFileLoader.getInstance(lep);
    
    parametersLoader.load( ofile ); 
        
    status.updateStatus("Validating setup keywords in parmfile "+ofile.getAbsolutePath(),false);
    
    SetupValidator validator = new SetupValidator(lep, status);
    
    // map properties that are found in a parmfile to the setup and validate them.
    MBClient.programSettings.putAll(parametersLoader.getProperties());
    MBClient.commandLineSwitches.addAll(parametersLoader.getSwitches());
    
    // Copying the switches into a HashSet collapses any duplicate switches into one entry.
    validator.setValuesOfArguments(parametersLoader.getProperties(),
                                   new HashSet<String>(parametersLoader.getSwitches()));
    
    // if the validator return success, exit with a valid setup.
    if (validator.inputAvailable())
    {
      if (validator.isValid() )
      {
        setup = new MBSetup();
        // The setup is filled from the whole shared programSettings map, so it includes values
        // merged by earlier calls and not only this parmfile's properties.
        setup.setValuesFromHash(MBClient.programSettings);
        
        lep.LogSecondaryInfo("DEBUG:",
        "Build390 has created the following setup from parmfile:\n"+
        setup.toString());
      }
      else
      {
        System.out.println("The parmfile contains invalid setup keywords.\n"+
      	"Please refer syntax error for details.\n");
      }
    }
    else
    {
      System.out.println("The parmfile contains no setup keywords.");
      System.out.println("Attempting to load the setup from client.ser file.");
    }
       
    return setup;
  }
  
  private File getParametersFile(String fileName)
  {
    File ofile = null;
    // A name containing the platform separator is used as a path as given. A bare name such as
    // my_parmfile is joined to Build390_path by plain string concatenation, so Build390_path must
    // end with a separator for the file to be found inside it.
    if ( fileName.indexOf(File.separator) > -1 )
      ofile = new File(fileName);
    else
      ofile = new File(MBGlobals.Build390_path + fileName);    
    return ofile;
  }
  
  public static void main(String[] args)
  { }
}
