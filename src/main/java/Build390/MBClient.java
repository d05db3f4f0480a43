package Build390;

import Build390.LogProcess.LogEventDBListener;
import Build390.LogProcess.LogEventFileListener;
import Build390.LogProcess.LogEventGUIListener;
import Build390.LogProcess.LogEventProcessor;
import Build390.UserInterface.Text.ClientText;
import Build390.Utilities.SetupLoader;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * The start of the Build390 client.
 * <pre>
 * MBClient COMMAND KEY=VALUE ... [/SWITCH ...]   runs one command in batch mode
 * MBClient                                       opens the main window
 * </pre>
 * Keys and switches are upper-cased; PARMFILE=file supplies more keys, switches and the setup.
 * The setup is read from misc/client.ser under MBGlobals.Build390_path.
 */
public class MBClient
{
    public static MBSetup setup = null;
    public static MBGUI mbgui = null;
    public static LogEventProcessor lep = null;
    public static MBStatus status = null;
    public static Hashtable programSettings = new Hashtable();
    public static Set commandLineSwitches = new HashSet();
    public static String iniFile = null;
    public static ConfigurationAccess configurationManager = new ConfigurationRealTime();
    /** library name to the MBThreadLimit that limits the concurrent calls to that library */
    public static Map lockCache = new Hashtable();
    public static final int LIBRARYTHREADLIMIT = 5;
    /** true skips the service server and invents the defect names */
    public static boolean fakeService = false;

    /** false while the same code runs inside the library server */
    private static boolean clientMode = false;
    private static boolean debug = false;
    private static boolean debug1 = false;
    /** password key (user@host[@port]) to password; "CMVCSERV" means use a pass ticket */
    private static Hashtable passwords = new Hashtable();

    private static LogEventFileListener globalLogFileListener = null;
    private static LogEventDBListener globalLogDBListener = null;
    private static LogEventGUIListener globalLogGUIListener = null;
    /** address of the database log server; none is set up by the client */
    private static String dbServerAddress = null;
    private static final int dbServerPort = 6996;

    public static void main(String[] args)
    {
        // The system property wins; without it the working directory is used.
        if ((MBGlobals.Build390_path = System.getProperty("MBGlobals.Build390_path")) == null)
            MBGlobals.Build390_path = System.getProperty("user.dir");
        // A trailing separator is added so every path below is built by plain concatenation.
        if (!MBGlobals.Build390_path.endsWith(File.separator))
            MBGlobals.Build390_path += File.separator;
        new File(MBGlobals.Build390_path + "misc").mkdirs();
        iniFile = MBGlobals.Build390_path + "misc" + File.separator + "client.ser";
        clientMode = true;

        // Parsed before the debug flags are read, since they come from the switches.
        String command = parseCommandLineArgs(args);
        set_debug(get_opt("DEBUG"));
        set_debug1(get_opt("DEBUG1"));

        // the global listeners must exist before any setup is built or read
        globalLogFileListener = new LogEventFileListener(MBGlobals.Build390_path + MBConstants.LOGFILEPATH);
        globalLogDBListener = new LogEventDBListener(dbServerAddress, dbServerPort, true);
        lep = new LogEventProcessor();
        lep.addEventListener(globalLogFileListener);
        lep.addEventListener(globalLogDBListener);

        // Without a command the main window opens; only then is the GUI log listener added.
        if (command == null)
        {
            globalLogGUIListener = new LogEventGUIListener();
            lep.addEventListener(globalLogGUIListener);
            // mbgui is set before the setup is loaded, so a password asked for while loading gets
            // a dialog rather than the console prompt.
            mbgui = new MBGUI();
            status = new MBStatus(null);
            setup = loadSetup(new SetupLoader(lep, status));
            mbgui.setVisible(true);
            return;
        }

        status = new MBStatus(null);
        SetupLoader loader = new SetupLoader(lep, status);
        // PARMFILE is only honoured in batch mode.
        if (programSettings.get("PARMFILE") != null)
            loader.setParametersFile((String) programSettings.get("PARMFILE"));
        setup = loadSetup(loader);
        try
        {
            // A failing command exits with 1; a successful one just returns from main.
            ClientText.getInstance(lep).run(command, programSettings, commandLineSwitches);
        }
        catch (MBBuildException mbe)
        {
            lep.LogException(mbe);
            exitApplication(1);
        }
    }

    /**
     * Loads the setup through the loader; with no setup file yet an empty setup is used, so
     * CREATESETUP and VALIDATEPARMFILE can run.
     */
    private static MBSetup loadSetup(SetupLoader loader)
    {
        try
        {
            return loader.load(new File(iniFile));
        }
        catch (MBBuildException mbe)
        {
            lep.LogException(mbe);
            // Uses the exception's return code when it is 0 or more, otherwise 1.
            exitApplication(mbe.getReturnCode() > -1 ? mbe.getReturnCode() : 1);
        }
        catch (ClassNotFoundException cnfe)
        {
            // A setup of an unreadable class is logged and replaced by an empty setup, as a
            // missing file is.
            lep.LogException("The setup file " + iniFile + " could not be read", cnfe);
        }
        catch (IOException ioe)
        {
            lep.LogSecondaryInfo("Setup", "No setup read from " + iniFile + ": " + ioe.getMessage());
        }
        return new MBSetup();
    }

    /**
     * Splits one argument holding spaces; /X is the switch X, KEY=VALUE a setting and the first
     * other word the command.
     * @return the command, or null when none is given
     */
    private static String parseCommandLineArgs(String[] args)
    {
        String[] argsn = args;
        // One argument holding spaces is split on whitespace: "BUILD DRIVER=x /DEBUG" gives the
        // command BUILD, the setting DRIVER=x and the switch DEBUG.
        if (args.length == 1 && args[0].indexOf(" ") > -1)
        {
            StringTokenizer st = new StringTokenizer(args[0]);
            argsn = new String[st.countTokens()];
            for (int idx = 0; st.hasMoreTokens(); idx++)
                argsn[idx] = st.nextToken();
        }
        String command = null;
        for (int argIdx = 0; argIdx < argsn.length; argIdx++)
        {
            String currentArg = argsn[argIdx];
            int equalsAt = currentArg.indexOf("=");
            // A switch may hold "=": "/A=B" is the switch A=B.
            if (currentArg.startsWith("/"))
                commandLineSwitches.add(currentArg.substring(1).toUpperCase());
            else if (equalsAt > 0)
                programSettings.put(currentArg.substring(0, equalsAt).toUpperCase(), currentArg.substring(equalsAt + 1));
            else if (command == null)
                command = currentArg.toUpperCase();
        }
        return command;
    }

    /** Ends the program with the return code. */
    public static void exitApplication(int rc)
    {
        System.exit(rc);
    }

    public static boolean get_opt(String kw)
    {
        // Case does not matter, since the switches are stored upper-cased.
        return commandLineSwitches.contains(kw.toUpperCase());
    }

    /** true when the /ODEBUILD switch selects the ODE form of the commands */
    public static boolean getODEBUILD()
    {
        return get_opt("ODEBUILD");
    }

    /**
     * true when the build's release is a virtual release, mapped to a library release in the
     * B390CMVCRELMAP table of the library server.
     */
    public static boolean isOdeActive(MBBuild build, String release, LogEventProcessor lep) throws RemoteException
    {
        try
        {
            MBSetup buildSetup = build.getSetup();
            Build390.LibraryRMI.LibraryOperationsServerInterface opServer = buildSetup.GetLibrary(lep).getLibraryOpServer();
            // Without the mapping table, no release counts as virtual.
            if (opServer.isTableMissing("B390CMVCRELMAP"))
                return false;
            Vector rows = opServer.executeQuery("SELECT VIRTUALREL FROM B390CMVCRELMAP",
                                                buildSetup.getCurrentLibraryInfo().getLibraryUsername(),
                                                System.getProperty("user.name"));
            for (int i = 0; i < rows.size(); i++)
            {
                // Only the first column is compared, exactly and with case.
                if (release.equals(((Vector) rows.elementAt(i)).firstElement()))
                    return true;
            }
            return false;
        }
        catch (MBBuildException mbe)
        {
            throw new RemoteException(mbe.getMessage(), mbe);
        }
    }

    public static boolean isClientMode()
    {
        return clientMode;
    }

    public static boolean isConfigEnabled()
    {
        return true;
    }

    public static String GetPW(String key)
    {
        return GetPW(key, false);
    }

    /**
     * The password stored for the key, asked for once when none is stored.
     * @param forcePrompt ask even when a password is stored
     */
    public static synchronized String GetPW(String key, boolean forcePrompt)
    {
        // Synchronized, so only one prompt shows at a time; a waiting caller for the same key then
        // finds the stored password.
        String pw = (String) passwords.get(key);
        if (pw == null || forcePrompt)
        {
            pw = promptForPassword("Enter the password for " + key);
            // A cancelled prompt returns null and keeps any stored password, even with
            // forcePrompt.
            if (pw != null)
                passwords.put(key, pw);
        }
        return pw;
    }

    public static void SetPW(String key, String pw)
    {
        passwords.put(key, pw);
    }

    private static String promptForPassword(String prompt)
    {
        if (mbgui != null)
        {
            JPasswordField field = new JPasswordField(20);
            // Cancel or closing the dialog gives null.
            if (JOptionPane.showConfirmDialog(mbgui, field, prompt, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
                return null;
            return new String(field.getPassword());
        }
        promptThreadClass prompter = new promptThreadClass(prompt);
        prompter.start();
        try
        {
            prompter.join();
        }
        catch (InterruptedException ie)
        {
            // An interrupted wait gives null, as a cancelled prompt does.
            return null;
        }
        return prompter.getResponse();
    }

    public static void set_debug(boolean dbg)
    {
        debug = dbg;
    }

    /** true when the /DEBUG switch asks for the debug messages */
    public static boolean isDebug()
    {
        return debug;
    }

    public static void set_debug1(boolean dbg)
    {
        debug1 = dbg;
    }

    public static LogEventFileListener getGlobalLogFileListener()
    {
        return globalLogFileListener;
    }

    public static LogEventDBListener getGlobalLogDBListener()
    {
        return globalLogDBListener;
    }

    public static LogEventGUIListener getGlobalLogGUIListener()
    {
        return globalLogGUIListener;
    }
}
