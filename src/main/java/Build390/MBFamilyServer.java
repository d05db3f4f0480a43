/*
 * RMI server that stores build and setup objects and copied files under the misc directory of the
 * Build390 path. main starts or queries a registry on the given port and binds one server
 * instance. Each copy method resolves its destination through pathInside, which rejects names that
 * would land outside the base directory. Logging goes through a LogEventProcessor with file and
 * database listeners, set up in the constructor and again after deserialization because those
 * fields are transient.
 */
package Build390;

import Build390.LogProcess.LogEventDBListener;
import Build390.LogProcess.LogEventFileListener;
import Build390.LogProcess.LogEventProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

public class MBFamilyServer extends UnicastRemoteObject implements MBLookup {
	/**
	 * Base directory for stored objects; main assigns it only at the end, after the start action
	 * has bound the server.
	 */
	private static String miscPath;
	private MBABuild aBuild;
	private MBPBuild pBuild;
	private MBSetup setup;
	private transient LogEventProcessor lep = null;
	private transient LogEventFileListener lofile = null;
	private transient LogEventDBListener  lodb = null;
	private String dbServerAddress = null;
	private final int dbServerPort = 6996;
	
    /**
     * Errors are printed and not thrown, so a failed read leaves the earlier field value in place.
     */
    public void readSerFile(File iniFile, String type) {
    	try {
    		ObjectInputStream ois  = new ObjectInputStream(new FileInputStream(iniFile));
        	if (type.equals("APAR"))
        		aBuild = (MBABuild)ois.readObject();
        	else if (type.equals("PTF"))
        		pBuild = (MBPBuild)ois.readObject();
        	else
        		setup = (MBSetup)ois.readObject();
    	}
		catch (IOException ioe) {
        	System.out.println("MBFamilyServer:Error in reading "+iniFile+".ser "+ioe);
		}
		catch (ClassNotFoundException e) {
        	System.out.println("MBFamilyServer:ClassNotFoundException in reading "+iniFile+e);
		}
    }

	public MBFamilyServer()
	throws RemoteException
	{
		lep = new LogEventProcessor();
		// The path comes from the system property of the same name, or the working directory if
		// that is unset, and always ends with a separator.
		if ((MBGlobals.Build390_path = System.getProperty("MBGlobals.Build390_path")) == null)
			MBGlobals.Build390_path = System.getProperty("user.dir");
		if (!MBGlobals.Build390_path.endsWith(File.separator))
			MBGlobals.Build390_path += File.separator;
		String LogFileStr = MBGlobals.Build390_path + MBConstants.LOGFILEPATH;
		lofile = new LogEventFileListener(LogFileStr);
		lodb = new LogEventDBListener(dbServerAddress, dbServerPort, false);
		lep.addEventListener(lofile);
		lep.addEventListener(lodb);
	}
	
	/**
	 * Exits the whole JVM with status 1, so the remote caller gets no normal return.
	 */
	public void quitServer() {
		System.out.println("MBFamilyServer is terminating...");
    	System.exit(1);
	}
	
	/**
	 * Joins base, name and suffix, then compares canonical paths; the base has a separator
	 * appended so that a sibling such as misc2 does not pass. A name like "../x" resolves outside
	 * the base and raises RemoteException.
	 */
	private static String pathInside(String base, String name, String suffix)
	throws RemoteException
	{
		String path = new StringBuffer().append(base).append(name).append(suffix).toString();
		boolean inside;
		try {
			String dir = new File(String.valueOf(base)).getCanonicalPath();
			String file = new File(path).getCanonicalPath();
			inside = file.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
		} catch (IOException ioe) {
			throw new RemoteException("Cannot resolve file name " + name, ioe);
		}
		if (!inside)
			throw new RemoteException("Invalid file name " + name);
		return path;
	}

	public void copyObject(String anum, MBABuild build)
	throws RemoteException
	{
		System.out.println("in copyObject MBABuild...");
		//store the serialized object under /$dir/misc/<anum>.ser
		String serName = pathInside(miscPath, anum, ".ser");
		
		// Save failures are logged, not sent back to the client.
		try {
			//use common save method here...
			build.save(serName);
		}catch(MBBuildException mbe){
			lep.LogException(mbe.getMessage(),mbe);
		}
		System.out.println("Done, copyObject MBABuild...");
	}
	
	public void copyObject(String ptf, MBPBuild pBuild)
	throws RemoteException
	{
		System.out.println("in copyObject MBPBuild...");
		//store the serialized object under /$dir/misc/<ptf>.ser
		try {
			pBuild.save(pathInside(miscPath, ptf, ".ser"));
		}catch(MBBuildException mbe){
			lep.LogException(mbe.getMessage(),mbe);
		}
		System.out.println("Done, copyObject MBPBuild...");
	}
	
	/**
	 * After saving as <fn>.client.ser, the file is read back so this server's setup field holds
	 * the copy.
	 */
	public void copyObject(String fn, MBSetup mbs)
	throws RemoteException
	{
		String serName = pathInside(miscPath, fn, ".client.ser");
		mbs.SaveSetup(serName);
		File serFile = new File(serName);
		readSerFile(serFile, "SETUP");
	}

	public void copyFile(String source, String target)
	throws RemoteException
	{
		MBJavaFile fn = new MBJavaFile(lep);
    	// The target is limited to misc under the Build390 path, built here rather than from
    	// miscPath.
    	fn.copyBinary(source, pathInside((new StringBuffer().append(MBGlobals.Build390_path).append("misc").append(File.separator)).toString(), target, ""), true);
	}

	private static void startRegistry(int port) throws RemoteException {
		Registry registry = LocateRegistry.createRegistry(port);
		System.out.println("rmiregistry started at port "+ port);
		// Registry creation fails if the port is already taken; that exception reaches the catch
		// in main.
		registry.rebind("MBFamilyServer",  new MBFamilyServer());
		System.out.println("MBFamilyServer bound to the rmiregistry at "+port);
	}
	
	public static void main(String args[]) {
		// Parsed before the try, so a non-numeric port is not caught below.
		int port = Integer.parseInt(args[0]);
		try {
			RMISecurityManager security = new RMISecurityManager();
			System.setSecurityManager(security);	
			
			if (args.length != 2) {
	    		System.out.println("Usage:java MBFamilyServer <port> s(tart)\n");
	    		System.out.println("Usage:java MBFamilyServer <port> r(eport)\n");
	    		System.out.println("Usage:java MBFamilyServer <port> q(uit)\n");
	    		System.exit(1);
	    	}
	    	String hostName = null;
	    	try {
	    		InetAddress thisMachine = InetAddress.getLocalHost();
	    		hostName = thisMachine.getHostName();
	    	}
	    	catch (UnknownHostException e) {
	        	System.out.println("MBFamilyServer:"+e.getMessage());
	    	}
	    	
	    	// Only the first label of the host name is kept, so "hostA.dept" becomes "hostA".
	    	int loc = hostName.indexOf(".");
	    	String host = null;
	    	if (loc > 0)
	    		host = hostName.substring(0, loc);
	    	else
	    		host = hostName;
	    	
	    	// getRegistry only builds a stub; the registry is first contacted by list in the
	    	// report action.
	    	Registry registry = LocateRegistry.getRegistry(host, port);
	    	
	    	String action = args[1];
	    	// Actions are matched case-insensitively by letter or full word.
	    	if (action.equalsIgnoreCase("s") | action.equalsIgnoreCase("start"))
	    		startRegistry(port);
	    	else if (action.equalsIgnoreCase("r") | action.equalsIgnoreCase("report")) {
	    		String report = args[1];
	    		String[] names = null;
	    		try {
					names = registry.list();
		    		System.out.println("Found registry at "+host+":"+port);
		    		System.out.println("registry contains "+names.length+" entries");
	    		}
	    		catch (Exception e) {
	    			System.out.println("rmiregistry not found at "+host+":"+port);
	    			System.exit(1);
	    		}
	    		for (int i=0; i < names.length; i++)
	    			System.out.println("  "+names[i]);
	    	}
	    	else if (action.equalsIgnoreCase("q") | action.equalsIgnoreCase("quit")){
	    		System.out.println("MBFamilyServer is terminating...");
	    		System.exit(0);
	    	}
	    	else {
	    		System.out.println("Invalid action entered...");
	    		System.out.println("Usage:java MBFamilyServer <port> s(tart)\n");
	    		System.out.println("Usage:java MBFamilyServer <port> r(eport)\n");
	    		System.out.println("Usage:java MBFamilyServer <port> q(uit)\n");
	    		System.exit(1);
	    	}
		}
		catch (java.lang.Throwable e) { 
			e.printStackTrace();
			System.err.println("MBFamilyServer:The socket name is already in use at port, "+port+". Try another port.");
			System.exit(1);
		}
	
		if ((MBGlobals.Build390_path = System.getProperty("MBGlobals.Build390_path")) == null)
			MBGlobals.Build390_path = System.getProperty("user.dir");
    	if (!MBGlobals.Build390_path.endsWith(File.separator))
    		MBGlobals.Build390_path += File.separator;
    	miscPath = new String((new StringBuffer().append(MBGlobals.Build390_path).append("misc").append(File.separator)).toString());
    }
	
    /**
     * Default deserialization leaves the transient logger and listeners null, so they are rebuilt
     * here the same way the constructor builds them.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
    	in.defaultReadObject();
    	lep = new LogEventProcessor();
    	if ((MBGlobals.Build390_path = System.getProperty("MBGlobals.Build390_path")) == null)
			MBGlobals.Build390_path = System.getProperty("user.dir");
    	if (!MBGlobals.Build390_path.endsWith(File.separator))
    		MBGlobals.Build390_path += File.separator;
    	String LogFileStr = MBGlobals.Build390_path + MBConstants.LOGFILEPATH;
		lofile = new LogEventFileListener(LogFileStr);
		lodb = new LogEventDBListener(dbServerAddress, dbServerPort, false);
		lep.addEventListener(lofile);
		lep.addEventListener(lodb);
    }
}
