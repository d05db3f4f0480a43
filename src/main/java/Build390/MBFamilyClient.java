/*
 * Runs one request against an RMI server bound as "MBFamilyServer": sending a saved APAR or PTF
 * build object (and a setup object if client.ser exists), copying a .ser file, or telling the
 * server to quit. The constructor does the whole job; readSerObject deserializes a file into the
 * field that matches the type.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.rmi.Naming;

public class MBFamilyClient {
	private MBABuild mba;
	private MBPBuild mbp;
	private MBSetup setup;
	private LogEventProcessor lep = null;
	
	/**
	 * "APAR" fills mba, "PTF" fills mbp, and any other type fills setup; read errors become
	 * ServiceError.
	 */
	private void readSerObject(File iniFile, String type) throws MBBuildException {
	    try {
	    	ObjectInputStream ois  = new ObjectInputStream(new FileInputStream(iniFile));
	    	if (type.equals("APAR"))
	    		mba = (MBABuild)ois.readObject();
	    	else if (type.equals("PTF"))
	    		mbp = (MBPBuild)ois.readObject();
	    	else
	    		setup = (MBSetup)ois.readObject();
	    }
	    catch (IOException ioe) {
	    	throw new ServiceError("Error in reading "+iniFile+".ser "+ioe);
	    }
	    catch (ClassNotFoundException e) {
	    	throw new ServiceError("ClassNotFoundException in reading "+iniFile+e);
	    }
	}
	
	public MBFamilyClient(String host, String port, char choice, String path, 
			String srcfilename, String tgtfilename, LogEventProcessor lep) 
	throws MBBuildException
	{
		try {
			this.lep = lep;
			String server = "MBFamilyServer";
			// A non-numeric port throws here and is wrapped in the ServiceError below.
			String name = "rmi://"+host+":"+Integer.parseInt(port)+"/"+server;
		    
			//get remote reference from registry...
			MBLookup remoteObj = (MBLookup)Naming.lookup(name);
			// The character selects the action: 'a' APAR, 'p' PTF, 'c' file copy, 'q' quit; any
			// other value does nothing after the lookup.
			switch (choice) {
			
			case 'a':
				File aser = new File(path, srcfilename+".ser");
				if (aser.exists()) {
					 readSerObject(aser, "APAR");
					 File asetup = new File(path, "client.ser");
					 if (asetup.exists()) {
						 readSerObject(asetup, "SETUP");
						 // The setup is sent under the source name, and the build object under the
						 // target name.
						 remoteObj.copyObject(srcfilename, setup);
					 }
					 //invoke and send the APAR object to the server...
					 remoteObj.copyObject(tgtfilename, mba);
				}
				else
					System.out.println("File not found, "+aser.getAbsolutePath());
				break;
			case 'p':
				File pser = new File(path, srcfilename+".ser");
				if (pser.exists()) {
					 readSerObject(pser, "PTF");
					 File asetup = new File(path, "client.ser");
					 if (asetup.exists()) {
						 readSerObject(asetup, "SETUP");
						 remoteObj.copyObject(srcfilename, setup);
					 }
					 //invoke and send the PTF object to the server...
					 remoteObj.copyObject(tgtfilename, mbp);
				}
				else
					System.out.println("File not found, "+pser.getAbsolutePath());
				break;
			case 'q':
				remoteObj.quitServer();
				break;
			case 'c':
				// The existence check is on the directory, and the source path is made by plain
				// concatenation, so path must end with a separator.
				File fn = new File(path);
				if (fn.exists()) {
					//invoke and send the file to the server...
					remoteObj.copyFile(path+srcfilename+".ser", srcfilename+".ser");
				}
				else
					System.out.println("File not found, "+path+srcfilename+".ser");
				break;
			default:
				break;
			}
		}
		catch (Exception e) {
			throw new ServiceError("An Error Occurred while copying RMI Object to RMI Server",e);
		}
	}
}
