/*
 * Holds the connection settings for one library server (name, host address, CMVC port, username,
 * RMI port and whether password authentication is used) and lazily builds the MBCmvcLibrary that
 * works with them. The settings come from either constructor or the setters and are read back
 * through getters, the two address formats and toString. getLibrary creates the library object
 * from these settings on its first call and reuses it after that. Custom deserialization in
 * readObject converts older saved states so the ports and the address take their current form.
 */
package Build390;

import Build390.LibraryRMI.VersionInfo;
import Build390.LogProcess.LogEventProcessor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class MBLibraryInfo implements Serializable, Cloneable
{
    // Change the serial version ID when non-static data members are added
    // or removed.  Older saved states are handled in readObject().
    static final long serialVersionUID = 1111111111111111L;
    
    private String  libraryName             = new String();
    private String  libraryAddress          = new String();
    private int     libraryCMVCPort         = -1;
    private String  libraryUsername         = new String();
    /**
     * Neither constructor sets this; readObject reads it from older saved states and parses it
     * only when rmiPort is not positive.
     */
    private String  libraryRMIPort          = new String();
    private int     rmiPort                 = -1;
    private boolean usePasswordAuthentication = false;
    /**
     * Transient, so it is null after deserialization and after clone, and getLibrary rebuilds it
     * on its next call.
     */
    private transient MBCmvcLibrary cmvcLibrary = null;
    /**
     * Serialized with the settings, so a reloaded object skips the compatibility check in
     * getLibrary; clone does not copy it, so a clone runs the check again.
     */
    private VersionInfo versionInfo = null;

    /**
     * Both port strings go through Integer.parseInt, so a non-numeric or empty port throws
     * NumberFormatException and no object is built.
     */
    public MBLibraryInfo ( String libName, String libAddress, String libCMVCPort, String libUsername, String libRMIPort, boolean tempPass )
    {
        libraryName     = new String( libName ).trim();
        libraryCMVCPort = Integer.parseInt( libCMVCPort );
        libraryAddress  = new String( libAddress ).trim();
        libraryUsername = new String( libUsername ).trim(); 
        rmiPort         = Integer.parseInt( libRMIPort );  
        usePasswordAuthentication = tempPass;
    }

    public MBLibraryInfo ( String libName, String libAddress, int libCMVCPort, String libUsername,
			   int libRMIPort, boolean tempPass )
    {
        libraryName     = new String( libName ).trim();
        libraryCMVCPort = libCMVCPort;
        libraryAddress  = new String( libAddress ).trim();
        libraryUsername = new String( libUsername ).trim();
        rmiPort         = libRMIPort;
        usePasswordAuthentication = tempPass;
    }

    public String getLibraryName()
    {
        return libraryName.trim();
    }

    public String getLibraryAddress()
    {
        return libraryAddress.trim();
    }

    public int getLibraryCMVCPort()
    {
        return libraryCMVCPort;
    }

    public String getLibraryCMVCPortAsString()
    {
        return Integer.toString( libraryCMVCPort );
    }

    public String getLibraryUsername()
    {
        return libraryUsername.trim();
    }

    public int getLibraryRMIPort()
    {
        return rmiPort;
    }

    public String getLibraryRMIPortAsString()
    {
        return Integer.toString( rmiPort );
    }

    public boolean isUsingPasswordAuthentication()
    {
        return usePasswordAuthentication;
    }

    /**
     * For address "host" and CMVC port 1234 this yields "host@1234", the same form readObject
     * splits apart.
     */
    public String getLibraryAddressMVSFormat()
    {
        return	new StringBuffer().append( libraryAddress )
            .append( "@" )
            .append( getLibraryCMVCPortAsString() )
            .toString();
    }

    /**
     * Prefixes the library name to the MVS format, for example "lib@host@1234".
     */
    public String getLibraryAddressFullFormat()
    {
        return	new StringBuffer().append( libraryName )
            .append( "@" )
            .append( getLibraryAddressMVSFormat() )
            .toString();
    }


    public void setLibraryName( String  tempName  )
    {
        if (tempName != null)
            libraryName     = tempName.trim();
        else
            libraryName     = null;
    }

    public void setLibraryAddress( String  tempName  )
    {
        if (tempName != null)
            libraryAddress     = tempName.trim();
        else
            libraryAddress     = null;
    }

    public void setLibraryCMVCPort( int newPort )
    {
        libraryCMVCPort = newPort;
    }

    public void setLibraryUsername( String  tempName  )
    {
        if (tempName != null)
            libraryUsername     = tempName.trim();
        else
            libraryUsername     = null;
    }

    public void setLibraryRMIPort( int tempPort )
    {
        rmiPort = tempPort;
    }

    public void setUsingPasswordAuthentication( boolean temp )
    {
        usePasswordAuthentication = temp;
    }

    // Creates the library on first use and checks RMI server compatibility once.
    public MBLibrary getLibrary( LogEventProcessor lep )
    {
        if (cmvcLibrary == null)
        {
            cmvcLibrary = new MBCmvcLibrary( this, lep );
            if (versionInfo == null)
            {
                versionInfo = cmvcLibrary.checkRMIServerCompatibility( false );
            }
        }

        if ((cmvcLibrary != null) && (lep != null))
        {
            // Each call that passes a non-null processor replaces the one the library logs to, so
            // the most recent caller's processor is the one used.
            cmvcLibrary.setLogEventProcessor( lep );
        }

        return cmvcLibrary;
    }

    /**
     * String.valueOf prints a null name, address or username as "null" rather than throwing.
     */
    public String toString()
    {
        String buf = new String();

        buf = buf.concat( "Library Name=" );
        buf = buf.concat( String.valueOf( libraryName ) );
        buf = buf.concat( "\n" );

        buf = buf.concat( "Library Address=" );
        buf = buf.concat( String.valueOf( libraryAddress ) );
        buf = buf.concat( "\n" );

        buf = buf.concat( "Library CMVC Port=" );
        buf = buf.concat( Integer.toString( libraryCMVCPort ));
        buf = buf.concat( "\n" );

        buf = buf.concat( "Library Username=" );
        buf = buf.concat( String.valueOf( libraryUsername ) );
        buf = buf.concat( "\n" );

        buf = buf.concat( "Library RMI Port=" );
        buf = buf.concat( Integer.toString( rmiPort ));
        buf = buf.concat( "\n" );

        buf = buf.concat( "PasswordAuth =" );
        buf = buf.concat( ""+usePasswordAuthentication );
        buf = buf.concat( "\n" );

        return buf;
    }

    /**
     * Builds a new instance through the int-port constructor instead of super.clone, so the
     * library object and version info start out null in the copy.
     */
    protected Object clone()
    {
        return ( Object ) new MBLibraryInfo( libraryName, libraryAddress, libraryCMVCPort, 
                                             libraryUsername, rmiPort, usePasswordAuthentication );
    }

    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();

        // A missing legacy string defaults to "-2", which the parse below turns into an rmiPort of
        // -2 when rmiPort is not positive.
        if (libraryRMIPort == null)
        {
            libraryRMIPort = new String( "-2" );
        }

        if (rmiPort <= 0)
        {
            try
            {
                rmiPort = Integer.parseInt( libraryRMIPort );
            }
            catch ( NumberFormatException nfe )
            {
                // -3 marks a legacy RMI port string that is not a number.
                rmiPort = -3;
            }
        }
        
        // The address may carry the CMVC port as host@port; split it off.
        int atIndex = 0;
        // For example, "host@1234" becomes address "host" and CMVC port 1234; a non-numeric part
        // after "@" throws NumberFormatException out of deserialization.
        if ((atIndex = libraryAddress.indexOf( "@" )) >= 0)
        {
            libraryCMVCPort = Integer.parseInt( libraryAddress.substring( atIndex+1, libraryAddress.length() ));
            libraryAddress = libraryAddress.substring( 0, atIndex );
        }
    }
}
