/*
 * Holds the build tool's setup: lists of library (family), mainframe and BPS service entries, each
 * with an index for the selected entry, plus editor and service path settings. Values come in from
 * a key/value Hashtable through setValuesFromHash and go out through makeHashFromValues under the
 * same keys. The whole object can also be written with Java serialization by SaveSetup. A
 * LogEventProcessor is built in each constructor and again after deserialization. getServiceClient
 * uses it with the selected BPS entry to create one MBServiceClient, which is kept in a static
 * field and shared by all instances.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/* object to hold setup info needed to run the build tool             */

public class MBSetup implements Serializable
{
	
	/**
	 * A fixed serialization id lets setup files saved earlier be read back after recompiling, as
	 * long as the stored fields stay compatible.
	 */
	static final long serialVersionUID = 1111111111111111L; 
		
    private boolean useDefaultViewer = true;
	private boolean useDefaultEditor = true;
	
	/**
	 * Each vector holds either the entries appended by the matching add method or a whole vector
	 * handed in through setValuesFromHash.
	 */
	private Vector famSettings = new Vector();
	private Vector mainframeSettings = new Vector();
	private Vector bpsSettings = new Vector();
	/**
	 * Indexes into the vectors above; -1 means no entry is selected.
	 */
	private int currentFamInfo = -1;
	private int currentMainframeInfo = -1;
	private int currentBpsInfo = -1;
	  
    private String editor = new String();
    private String b390service = new String();
    /**
     * Transient, so it is not written with the setup and is false again after loading.
     */
    private transient boolean forceSetup = false;
  
    /**
     * Static, so every setup instance in the program shares it, and it is never serialized.
     */
    private static MBServiceClient service390 = null;
    private boolean isLogPassed = false;
    
    /**
     * Transient because readObject rebuilds the processor instead of saving it.
     */
    private transient LogEventProcessor lep = null;
	
	public MBSetup( )
	{
		// we just make an empty setup
		initializeLogProcessor( );
		// The dialog opens only when a GUI is running; from the command line the new setup stays
		// empty.
		if (MBClient.mbgui != null ) 
		{
			// running with the GUI, so go ahead edit the build setup
			MBSetupDlg setDlg = new MBSetupDlg(  null, this );
		}
	}

	public MBSetup(MBSetup origSetup)
	{
		initializeLogProcessor( );
		// Vector.clone copies the list but not its entries, so both setups share the same info
		// objects.
		famSettings   = (Vector) origSetup.GetFamilyInfoVector().clone();
		mainframeSettings = (Vector) origSetup.GetMainframeInfoVector().clone();
		bpsSettings = (Vector) origSetup.GetBpsInfoVector().clone();
		currentFamInfo  = origSetup.getCurrentFamIndex();
		currentMainframeInfo = origSetup.getCurrentMainframeIndex();
		currentBpsInfo = origSetup.getCurrentBpsIndex();
		
		useDefaultEditor = origSetup.IsDefaultEditorSelected();
		editor = new String(origSetup.GetEditor());
		b390service = new String(origSetup.GetB390ServicePath());
	}
    
    private void initializeLogProcessor(  )
	{
		// The null check keeps listeners from being registered twice when getServiceClient calls
		// this again.
		if ( lep == null )
		{
			// set up the log process mechenism
			lep = new LogEventProcessor();
		
			lep.addEventListener( MBClient.getGlobalLogFileListener());

			// Launch the log database
			lep.addEventListener( MBClient.getGlobalLogDBListener());
		
			// only gui will get the log events 
			if ( MBClient.mbgui != null ) lep.addEventListener( MBClient.getGlobalLogGUIListener() );
		}
		
	}
	  
	/**
	 * A scalar key overwrites its field only when present, so missing keys keep the current
	 * values; the vector keys replace the field with the very object from the table.
	 */
	public void setValuesFromHash( Hashtable valSource  )  throws MBBuildException
	{
		if ( valSource.get( "EDITOR" ) != null ) editor = (String) valSource.get( "EDITOR" );
		if ( valSource.get( "B390SERVICEPATH" ) != null ) b390service = (String) valSource.get( "B390SERVICEPATH" );
		if ( valSource.get( "DEFAULTVIEWER" ) != null ) useDefaultViewer = ((String)valSource.get( "DEFAULTVIEWER" )).equals( "YES" );
		if ( valSource.get( "DEFAULTEDITOR" ) != null ) useDefaultEditor = ((String)valSource.get( "DEFAULTEDITOR" )).equals( "YES" );
		// 	check to see if we passed in the new multiple setups values 
		if ( valSource.get( "FAMSETTINGS" ) != null ) famSettings = (Vector) valSource.get( "FAMSETTINGS" );
		if ( valSource.get( "MAINFRAMESETTINGS" ) != null ) mainframeSettings = (Vector) valSource.get( "MAINFRAMESETTINGS" );
		if ( valSource.get( "BPSSETTINGS" ) != null ) bpsSettings = (Vector) valSource.get( "BPSSETTINGS" );
		
		// These values must be Integer objects, as makeHashFromValues writes them; any other type
		// fails the cast.
		if ( valSource.get( "CURRENTFAMINFO" ) != null ) currentFamInfo = ((Integer) valSource.get( "CURRENTFAMINFO" )).intValue();
		if ( valSource.get( "CURRENTMAINFRAMEINFO" ) != null ) currentMainframeInfo = ((Integer) valSource.get( "CURRENTMAINFRAMEINFO" )).intValue();
		if ( valSource.get( "CURRENTBPSINFO" ) != null ) currentBpsInfo = ((Integer) valSource.get( "CURRENTBPSINFO" )).intValue();
	 		
		
		// The single-entry keys are handled after the CURRENT* keys, so an entry built from them
		// becomes the selection even if an index was also given.
		String hostname_ = (String) valSource.get( "HOSTNAME" );
		String port_ = (String) valSource.get( "PORT" );
		String uid_ = (String) valSource.get( "UID" );
		String acct_ = (String) valSource.get( "ACCT" );
		
		// The non-short-circuit | and & evaluate every test; the inner check makes sure all four
		// strings are non-null before toUpperCase is called on them.
		if ( hostname_ != null | port_ != null |
				 uid_ != null | acct_ != null  )
		{
			if ( !(hostname_ != null & port_ != null &
				 uid_ != null & acct_ != null) )
	  			throw new SyntaxError ("You must enter ALL or NONE of these fields:\nHOSTNAME, PORT, UID, LIBRARYPATH, and ACCT");
				
			addMainframeInfo( hostname_.toUpperCase(),
							  port_,
							  uid_.toUpperCase(),
							  acct_.toUpperCase() );
			// The new entry is the last element, so with two saved mainframes it gets index 2 and
			// becomes the current one.
			currentMainframeInfo = mainframeSettings.size() - 1;
  		}
  		String family_ = (String) valSource.get( "FAMILY" );
		String famadr_ = (String) valSource.get( "FAMADR" );
		String famport_ = (String) valSource.get( "FAMPORT" );
		String famuser_ = (String) valSource.get( "FAMUSER" );
		String libRMI   = (String) valSource.get( "LIBRARYRMIPORT" );
		String passAuth = (String) valSource.get( "PASSAUTH" );
		boolean isPassAuth = false;
		
		
		// PASSAUTH is matched case-insensitively, so "yes" or "Yes" also set isPassAuth; any other
		// value, or no value, leaves it false.
		if ( passAuth!=null && passAuth.toUpperCase().equals("YES"))
		{
			isPassAuth = true;
		}
		
  		// PASSAUTH is optional; LIBRARYRMIPORT is needed with the others, since the library info
  		// reads it as a number.
  		if ( family_ != null | famadr_ != null | famuser_ != null | famport_ != null )
  		{
  			if ( !(family_ != null & famadr_ != null &
  				 famuser_ != null & famport_ != null & libRMI != null) )
	  			throw new SyntaxError ("You must enter ALL or NONE of these fields:\nFAMILY, FAMADR, FAMPORT, FAMUSER, LIBRARYRMIPORT");
  				
			addFamilyInfo(family_,
						  famadr_,
						  famport_,
						  famuser_,
						  libRMI,
						  isPassAuth);
			// As with mainframes, the appended family entry becomes the current one.
			currentFamInfo = famSettings.size() - 1;
		}	
		String bpshost_ = (String) valSource.get( "SVCHOST" );
		String bpsport_ = (String) valSource.get( "SVCPORT" );
		String relserv_ = (String) valSource.get( "SVCREL" );
  		if ( bpshost_ != null | bpsport_ != null | relserv_ != null )
  		{
  			// SVCHOST, SVCPORT and SVCREL must all be present together, or none of them.
  			if ( !(bpshost_ != null & bpsport_ != null & relserv_ != null) )
	  			throw new SyntaxError ("You must enter ALL or NONE of these fields:\nBPSHOST and BPSPORT");
  				
			addBpsInfo( bpshost_,
						  bpsport_,
						  relserv_);
			currentBpsInfo = bpsSettings.size() - 1;
  		}	
	}

	public Hashtable makeHashFromValues()
	{
		return makeHashFromValues( new Hashtable() );
	}	

	/**
	 * Writes into the given table and returns it, so callers can mix setup keys with their own;
	 * the vectors are stored by reference, not copied.
	 */
	public Hashtable makeHashFromValues(Hashtable hash)
	{
		if ( famSettings != null )
		{
			hash.put("FAMSETTINGS", famSettings);
		}
		if ( mainframeSettings != null )
		{
			hash.put("MAINFRAMESETTINGS", mainframeSettings);
		}
		if ( bpsSettings != null )
		{
			hash.put("BPSSETTINGS", bpsSettings);
		}

		// Indexes are boxed as Integer to match the casts in setValuesFromHash, so the table can
		// be fed back in unchanged.
		hash.put( "CURRENTFAMINFO", new Integer(currentFamInfo));
		hash.put( "CURRENTMAINFRAMEINFO", new Integer(currentMainframeInfo));
		hash.put( "CURRENTBPSINFO", new Integer(currentBpsInfo));
 
		if ( useDefaultViewer ) 
		{
			hash.put("DEFAULTVIEWER", "YES");
		} 
		else 
		{
			hash.put("DEFAULTVIEWER", "NO");
		}
		if ( useDefaultEditor ) 
		{
			hash.put("DEFAULTEDITOR", "YES");
		} 
		else 
		{
			hash.put("DEFAULTEDITOR", "NO");
		}
		if ( editor != null ) 
		{
			hash.put("EDITOR", editor);
		}
		if ( b390service != null ) 
		{
			hash.put("B390SERVICEPATH", b390service );
		}
		
		return hash;
	}


	/**
	 * No range check is made here; a bad index only fails later, when the entry is read.
	 */
	public void SetFamilyInfo(int s)
	{
		currentFamInfo = s;
	}

	public void SetMainframeInfo(int s)
	{
		currentMainframeInfo = s;
	}
    
	public void SetBpsInfo(int s)
	{
		currentBpsInfo = s;
	}
 	
	/**
	 * Later entries shift down one position, but the current index is left unchanged.
	 */
	public void removeFamilyInfo(int s)
	{
		famSettings.removeElementAt(s);
	}

	public void removeMainframeInfo(int s)
	{
		mainframeSettings.removeElementAt(s);
	}
    
	public void removeBpsInfo(int s)
	{
		bpsSettings.removeElementAt(s);
	}

  	public void addFamilyInfo( String fName,
  							   String fAddress,
  			                   String fCMVCPort,
  			                   String fUsername,
 							   String libRMIPort,
 							   boolean tempPass )
  	{
		// addElement appends, so entry order is insertion order, and indexes stay stable until
		// something is removed.
		famSettings.addElement(new MBLibraryInfo( fName, fAddress,
  												  fCMVCPort, fUsername, libRMIPort, tempPass)); 
  	}

  	public void addMainframeInfo(String mName,
  							   String mPort,
  							   String mUid,
  			                   String mAccountInfo)
  	{
  		MBMainframeInfo newInfo = new MBMainframeInfo( mName, mPort,
												   mUid, mAccountInfo);
  		
  		 mainframeSettings.addElement( newInfo );
  	}

  	public void addBpsInfo( String mName,
  							   String mPort, String mRel )
  	{
  		 bpsSettings.addElement(new MBBpsInfo( mName, mPort, mRel) );
  	}

	// set the default os-based user selection
	public void SetDefaultEditorSelected ( boolean tempSelection )
	{
		useDefaultEditor = tempSelection;
	}

	public void SetEditor ( String s)
	{
		// trim needs a non-null argument.
		editor = s.trim();
	}

	public void SetB390ServicePath ( String s)
	{
		b390service = s.trim();
	}

	public String GetINIFile ( )
	{
		return MBClient.iniFile;
	}


	// Returns the current mainframe info
	public MBMainframeInfo getCurrentMainframeInfo ( )
	{
		// elementAt throws ArrayIndexOutOfBoundsException if no mainframe is selected (index -1)
		// or if the index is past the end.
		MBMainframeInfo oneInfo =
			(MBMainframeInfo) mainframeSettings.elementAt(currentMainframeInfo);

		return oneInfo;
	}

	// Returns the boolean of whether or not the default editor was selected
	public boolean IsDefaultEditorSelected ( )
	{
		return useDefaultEditor;
	}


	public MBLibraryInfo getCurrentLibraryInfo()
	{
		// Only -1 is turned into null; any other out-of-range index throws from elementAt.
		if (currentFamInfo != -1)
			return (MBLibraryInfo) famSettings.elementAt(currentFamInfo);
		else
			return null;
	}

	public Vector GetFamilyInfoVector()
	{
		// Never returns null: a null field is replaced by an empty vector, which stays stored so
		// later additions go into it.
		if (famSettings == null) {
			famSettings = new Vector();
			return famSettings;
		} else {
			return famSettings;
		}
	}

	public Vector GetMainframeInfoVector()
	{
		if (mainframeSettings == null) {
			mainframeSettings = new Vector();
			return mainframeSettings;
		} else {
			return mainframeSettings;
		}
	}

	public Vector GetBpsInfoVector()
	{
		if (bpsSettings == null) {
			bpsSettings = new Vector();
			return bpsSettings;
		} else {
			return bpsSettings;
		}
	}

	public MBBpsInfo getCurrentBPSInfo ( )  throws MBBuildException
	{ try{
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for -1 or an index past the end;
		// that is turned into a ServiceError with a readable message.
		return (MBBpsInfo) bpsSettings.elementAt(currentBpsInfo);
	 }
	catch (ArrayIndexOutOfBoundsException ae )
	{
		throw new ServiceError("No BPS setup info is defined");
	}
	}

	public MBServiceClient getServiceClient()  throws  MBBuildException
	{ new String("MBSetup:getServiceClient");
		// The client is created once and cached in the static field; later calls, from any setup,
		// return it without reading the BPS entry again.
		if ( service390 == null )
		{
			// set up the log process mechenism
			initializeLogProcessor();
 
		 try
		{
			// getCurrentBPSInfo is called before anything else, so a missing BPS entry raises
			// ServiceError before any client is built.
			lep.LogPrimaryInfo("Service Setup " , getCurrentBPSInfo().getHost() + " " + getCurrentBPSInfo().getPort(), false);
			
		
			// If host or port is blank after trimming, no client is made and null is returned; the
			// next call tries again.
			if( getCurrentBPSInfo().getHost().trim().length() > 0 & getCurrentBPSInfo().getPort().trim().length() > 0)
			 service390 = new MBServiceClient( getCurrentBPSInfo().getHost(),
														 getCurrentBPSInfo().getPort(),
														 lep
					);
			
		} 
		 catch (NoClassDefFoundError cnfe) 
		 { String errorString = null;
		   
		    // NoClassDefFoundError means a class the service client needs could not be loaded; the
		    // message depends on whether bpsService390.jar exists in the Build390 directory.
		    if (! (new File (MBGlobals.Build390_path+"bpsService390.jar")).exists() )
		   	{
		   		String errnostring ="bpsService390.jar file doesnt exist in your directory == " + MBGlobals.Build390_path + "  , download the client and restart again ";
		   		errorString = errnostring;
		   	}
		   
		   	else
		   	{		
			    errorString = "Error: error trying to access or use  bpsservice390.jar file  ";
		   	}
		   throw new ServiceError(errorString +"\n" + cnfe.getMessage() );
		}
		}

		return service390;
	}

	/**
	 * Returns the cached client without creating one, so it is null if getServiceClient never
	 * succeeded.
	 */
	public MBServiceClient getClosingServiceClient ( )  
	{
		return service390;
	}

	public int getCurrentFamIndex( )
	{
		return currentFamInfo;
	}

	public int getCurrentMainframeIndex( )
	{
		return currentMainframeInfo;
	}
    
	public int getCurrentBpsIndex( )
	{
		return currentBpsInfo;
	}
 
	public String GetEditor ( )
	{
		return editor;
	}

	public String GetB390ServicePath ( )
	{
		return b390service;
	}




	/**
	 * The field is transient and set only at its declaration, so this reports false.
	 */
	public boolean doForcedSetup()
	{
		return forceSetup;
	}


	/**
	 * Returns null when no library entry is selected; otherwise the selected entry builds the
	 * library with the given log processor.
	 */
	public MBLibrary GetLibrary(LogEventProcessor lepl)
	{
		if ( getCurrentLibraryInfo() != null )
		{
  			return getCurrentLibraryInfo().getLibrary( lepl );
		}
		else
		{
			return null;	
		}
	}


    
	public void SaveSetup ( )
	{
		SaveToFile( MBClient.iniFile ); // .ini file
	}
    
	public void SaveSetup ( String fileName )
	{
		SaveToFile( fileName );
	}
	
	/**
	 * Writes the whole object, including the vectors and their entries; the transient log
	 * processor, the forced-setup flag and the static service client are left out. On failure the
	 * error is printed and not passed back to the caller.
	 */
	private void SaveToFile( String aFile )
	{
			try
			{
				ObjectOutputStream oos = new ObjectOutputStream( new FileOutputStream(aFile));
			 
				oos.writeObject( this );

				oos.close();
			}
			catch( IOException ioe )
			{
				System.out.println( "error saving " + aFile + "   ");
				ioe.printStackTrace ( System.err );
			}
	}

    // needed to reinitialize the log event processor after de-serializing 
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
    // defaultReadObject restores the saved fields first; the transient processor is null at that
    // point, so a new one is built with the same listeners that initializeLogProcessor adds.
    in.defaultReadObject();
    
    // set up the log process mechenism
    lep = new LogEventProcessor();
 
		lep.addEventListener( MBClient.getGlobalLogFileListener());

		// Launch the log database
		lep.addEventListener( MBClient.getGlobalLogDBListener());
		
		// only gui will get the log events 
		if ( MBClient.mbgui != null ) lep.addEventListener( MBClient.getGlobalLogGUIListener() );
		
		
    }

	/**
	 * For each non-empty vector the current index is used, so it must then be a valid position; an
	 * empty vector prints a placeholder line instead.
	 */
	public String toString(){
		
		Object mainframesetup = "";
		if ( GetMainframeInfoVector().size() > 0 ) 
		{
			mainframesetup = GetMainframeInfoVector().elementAt(getCurrentMainframeIndex());
		} else { mainframesetup = "     !!!!NO MAINFRAME SETUP FOUND"+"\r\n"; }
 
		Object familyinfosetup = "";
		if ( GetFamilyInfoVector().size() > 0 ) 
		{
			familyinfosetup = GetFamilyInfoVector().elementAt(getCurrentFamIndex());
		} else { familyinfosetup = "      !!!!!NO FAMILY SETUP FOUND"+"\r\n"; }
 	
		Object bpsinfosetup = "";
		if ( GetBpsInfoVector().size() > 0 ) 
		{
			bpsinfosetup = GetBpsInfoVector().elementAt(getCurrentBpsIndex());
		} else { bpsinfosetup = "      !!!!NO BPS SETUP FOUND"+"\r\n"; }
 

		return (
			"\r\n          BUILD390 MANINFRAME SETUP  : "+"\r\n"+
		    mainframesetup+"\r\n"+
			"          BUILD390 CMVC SETUP        : "+"\r\n"+
			familyinfosetup+"\r\n"+
			"          BUILD390 BPS  SETUP        : "+"\r\n"+
			bpsinfosetup+"\r\n"+
			"          USER  EDITOR PATH          : "+GetEditor()+"\r\n"+
			"          USER INITIALIZATION FILE IS: "+GetINIFile()
			);
	}


}
