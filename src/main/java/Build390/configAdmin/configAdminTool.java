/*
 * Starts the configuration admin tool. main fixes the base path, creates the file and database log
 * listeners, and turns command-line switches into a list of upper-case words. It then constructs
 * the tool, which reads the debug flags from those switches and shows the main frame. These steps
 * must run in this order: the log file path depends on the base path, and the constructor's flag
 * lookup depends on the parsed switches.
 */
package Build390.configAdmin;

import Build390.LogProcess.LogEventDBListener;
import Build390.LogProcess.LogEventFileListener;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBConstants;
import Build390.MBGlobals;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class configAdminTool {
   static configAdminFrame configFrame;
   private transient LogEventProcessor lep = null;
   
   // Listener Objects - Provide Listening to Events
   public static transient LogEventFileListener LogFileListenerObject = null;
   public static transient LogEventDBListener LogDBListenerObject = null;

   //global values
   private static String dbServerAddress = null;
   /**
    * Fixed port passed to the database log listener together with dbServerAddress.
    */
   private static final int dbServerPort= 6996;
   
   protected static boolean isDetailDebug = false;  // detail debug flag
   protected static boolean isVisualDebug = false;  // visual debug flag
   /**
    * Holds switch names upper-cased and without their leading slash, so "/debug" is stored as
    * "DEBUG".
    */
   private static Vector commandLineSwitches = new Vector();	
   
   
   public configAdminTool() {
			lep = new LogEventProcessor();
			lep.LogPrimaryInfo("INFORMATION", "--------Build390 ConfigAdmin Started         "+MBConstants.getProgramVersion()+"    "+ DateFormat.getDateInstance().format(new Date())+"---------", false);
 	    setDebugSwitches();
 	    configFrame = new configAdminFrame();               
      configFrame.setVisible(true);
   }

	private static void createLogListeners(){
		String LogFileStr = MBGlobals.Build390_path+ MBConstants.LOGFILEPATH;
		LogFileListenerObject = new LogEventFileListener(LogFileStr);
		LogDBListenerObject=new LogEventDBListener(dbServerAddress,dbServerPort,true);
	}

	static LogEventFileListener getGlobalLogFileListener(){
		return LogFileListenerObject;
	}
	
	static LogEventDBListener getGlobalLogDBListener(){
		return LogDBListenerObject;
	}
	
  
  public static boolean getDetailDebug(){
  	return isDetailDebug;
  }
  
  public static boolean getVisualDebug(){
  	return isVisualDebug;
  }
  
  public static void set_Visualdebug(boolean dbg){
  	 isVisualDebug=dbg;
  }
  
  public static void set_Detaildebug(boolean dbg){
  	 isDetailDebug=dbg;
  }
  
  /**
   * DEBUG sets the visual flag and DEBUG1 the detail flag. Matching is exact, so /debug1 alone
   * leaves visual debug off.
   */
  public static void setDebugSwitches(){
  	set_Visualdebug(get_opt("DEBUG"));
  	set_Detaildebug(get_opt("DEBUG1"));	
  }
  
  public static boolean get_opt(String kw){
      String keyword;

	  // Upper-casing the keyword makes lookups case-insensitive, matching the upper-case switches
	  // stored by ParseCommandLineArgs.
	  keyword = kw.toUpperCase();
	  
	  if(commandLineSwitches.contains(keyword))
	    return(true);
	  else
	    return(false);
}
 
  
   public static void main(String[] args) {
      // The system property wins, and without it the working directory is used. A trailing
      // separator is then appended so later paths, such as the log file path, can be joined
      // directly.
      if ((MBGlobals.Build390_path = System.getProperty("MBGlobals.Build390_path"))==null)
   	  	MBGlobals.Build390_path = System.getProperty("user.dir");
   	if (!MBGlobals.Build390_path.endsWith(File.separator))  //add trailing / for standalone call
   		MBGlobals.Build390_path+= File.separator;
   	createLogListeners();
   	ParseCommandLineArgs(args);
      new configAdminTool();
   }

   private static void ParseCommandLineArgs(String args[]){
   	
		String argsn[]=null;
   
		// A single argument containing spaces, as when all switches arrive quoted together, is
		// split on whitespace: "/debug /debug1" becomes two arguments.
		if(args.length ==1){    //if only 1 arg then split it on whitespace
			if(args[0].indexOf(" ")>-1){
				int idx=0;
				StringTokenizer st=new StringTokenizer(args[0]);
				argsn=new String[st.countTokens()];
				while(st.hasMoreTokens()){
					String tkn=st.nextToken();
					argsn[idx]=tkn;
					idx++;
				}
		
			}
			else{
				argsn=new String[args.length];
				for(int idx=0;idx<args.length;idx++){
					argsn[idx]=args[idx];
				}
			}
	    }
		else{
			argsn=new String[args.length];
			for(int idx=0;idx<args.length;idx++){
				argsn[idx]=args[idx];
			}
		}

		for (int argIdx = 0; argIdx < argsn.length; argIdx++) {    //parsing the arguments      
			String currentArg = argsn[argIdx]; 
                         System.out.println("current arg" + currentArg);	
			// Only arguments starting with / become switches. Others are printed and otherwise
			// ignored.
			if (currentArg.startsWith("/")) {
					commandLineSwitches.addElement(currentArg.substring(1,currentArg.length()).toUpperCase());
			}
		}
      
   }
    

   
}
