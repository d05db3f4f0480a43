/*
 * Reads a parm file of key-value lines into one shared Properties table that uppercases String
 * keys and trims String values as they are stored. It then logs each loaded key, hiding the values
 * of keys that begin with PW. The keys are also offered as switch names. Call load before
 * getProperties or getSwitches. A second load adds keys to the table or overwrites them, and it
 * never clears keys from the earlier file.
 */
package Build390.Utilities;

import Build390.LogProcess.LogEventFileListener;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBClient;
import Build390.MBConstants;
import Build390.MBGlobals;
import Build390.MBSetup;
import Build390.MBStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class ParmFileLoader 
{
	/**
	 * This instance is built on the first getInstance call and reused by every later call.
	 */
	private static ParmFileLoader loaderInstance = null;
	/**
	 * {@link Properties} object that contains
	 * all the key-value pairs specified in the
	 * parm file
	 */
	private Properties properties = null;
	private LogEventProcessor lep = null;
	private String fileName = null;
	
	private ParmFileLoader(LogEventProcessor lep){
		this.lep = lep;
		properties = new Parameters(this);
	}
	
	public List getSwitches(){
		List switches = new ArrayList();
		String singleKey,singleSwitch;
		for (Enumeration keys = properties.propertyNames(); keys.hasMoreElements();) 
		{
			singleKey = (String) keys.nextElement();
			// substring(1) drops the key's first character, so the stored key "/TRACE" becomes
			// "TRACE". An empty key would throw StringIndexOutOfBoundsException.
			singleSwitch = (singleKey.substring(1)).trim().toUpperCase();
			if(!switches.contains(singleSwitch))
				switches.add(singleSwitch);
		}
		return switches;
	}
	
	public static ParmFileLoader getInstance(LogEventProcessor lep)
	{
		// Only the first caller's log processor is kept; the argument of any later call is
		// ignored.
		if(loaderInstance == null){
			loaderInstance = new ParmFileLoader(lep);
		}
			
		return loaderInstance;
	}
	
	public void setParmFileName(String parmFileName)
	{
		fileName = parmFileName;
	}
	
	public String getParmFileName(){
		return fileName;
	}

	public Hashtable getProperties()
	{
		return properties;
	}
	
	public void load(String fileName  ) throws IOException
	{
		this.fileName = fileName;
		this.load(new File(fileName));
	}
	
	public void load(File file  ) throws IOException
	{
		// Stores the absolute path, replacing the name that load(String) recorded.
		this.fileName = file.getAbsolutePath();
		// Properties.load stores each parsed entry through Parameters.put, so each entry is
		// normalized before dumpParmFile logs it.
		properties.load(new BufferedInputStream(new FileInputStream( file)));
		dumpParmFile();
	}

	private void dumpParmFile()
	{
		String singleKey,value;
		for (Enumeration keys = properties.propertyNames(); keys.hasMoreElements();) 
		{
			singleKey = (String) keys.nextElement();
			if(singleKey.length() > 0)
			{
				// Keys beginning with PW, such as PWD, are logged without their value.
				if(!singleKey.toUpperCase().startsWith("PW"))
				{
					value =(String) properties.get(singleKey);
					// A null, empty or whitespace-only value adds nothing after the key; any other
					// value is appended as ", value=>" followed by the value.
					value =
						(value == null) ?
						"":
						(value.trim().length() > 0)?", value=>"+value:"";
					lep.LogPrimaryInfo("INFORMATION","Parm file key=> "+singleKey + value,false);
				}
				else
				{
					lep.LogPrimaryInfo("INFORMATION","Parm file key=> "+singleKey + ",password masked." ,false);
				}

			}
		}
	}

	/**
	 * Because put uppercases keys on the way in while get does no conversion, any lookup must use
	 * the uppercase form of a key.
	 */
	static class Parameters extends Properties 
	{
		private final ParmFileLoader owner;

	    Parameters(ParmFileLoader owner) 
	    {
	    	this.owner = owner;
	    }

	    public synchronized Object put(Object key, Object value) 
	    {
    	    // Keys and values that are not Strings are stored unchanged.
    	    key =  (key instanceof String) ? 
    	    		((String)key).toUpperCase():key;
			value =  (value instanceof String) ? 
					((String)value).trim() :value;
	    	return super.put(key,value);
	    }
	}
	
	public static void main(String s[]) // for testing
	{
		// A missing argument throws ArrayIndexOutOfBoundsException here, outside the try block.
		String arg = s[0];
		try {
		MBGlobals.Build390_path = System.getProperty("user.dir");

		//check for separator at end of path
		if (!MBGlobals.Build390_path.endsWith(File.separator))
			MBGlobals.Build390_path += File.separator;
   	 	arg = MBGlobals.Build390_path + arg;
   	 	System.out.println("arg =" + arg);
        MBClient.lep = new LogEventProcessor();
        MBClient.status = new MBStatus(null);
        MBClient.lep.addEventListener( new LogEventFileListener(MBGlobals.Build390_path  + MBConstants.LOGFILEPATH));
     
		ParmFileLoader.getInstance(MBClient.lep).load(arg);
		SetupValidator validator = new SetupValidator(MBClient.lep,MBClient.status);  
		// The switches are passed as a set, so the validator sees each normalized switch name
		// once.
		validator.setValuesOfArguments(ParmFileLoader.getInstance(MBClient.lep).getProperties(), new HashSet(ParmFileLoader.getInstance(MBClient.lep).getSwitches()));

		if(validator.inputAvailable()){
			if(validator.isValid()){

				MBSetup setup = new MBSetup();
				setup.setValuesFromHash(ParmFileLoader.getInstance(MBClient.lep).getProperties());
				System.out.println("Build390 is using setup from parmfile as follows :\n" + setup.toString());
				System.out.println("The parmfile contains valid setup keywords.");
			}else
				System.out.println("The parmfile contains invalid setup keywords.\nPlease refer syntax error for details.\n");
		}else
			System.out.println("The parmfile contains no setup keywords.");
		}catch(Exception e){
			e.printStackTrace();
			if (e.getCause() != null)
				e.getCause().printStackTrace();
		}
	}
}
