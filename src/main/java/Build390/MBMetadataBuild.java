package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.io.Serializable;
import java.util.Hashtable;

// --------------------------------------------
//                               MBMetadataBuild
// --------------------------------------------
public class MBMetadataBuild extends MBBuild implements Serializable {

	static final long serialVersionUID = 1111111111111111L;

	public MBMetadataBuild(LogEventProcessor lep) throws MBBuildException {
		// Every metadata build passes the same type code to the base class.
		super("MD", lep);
	}

/**
 *   This constructor creates a new build.
 *
 * @param    valueSourceHash    the Hashtable used to initialize the data fields
 * @param    lep    a LogEventProcessor for the log
 */
	public MBMetadataBuild( Hashtable valueSourceHash, LogEventProcessor lep ) throws MBBuildException {
		super( "MD", lep );
	    // Runs after the base constructor, so the base fields exist before the hashtable values
	    // are copied in.
	    initializeFields( valueSourceHash );
	}

	/**
	 * Starts from an empty table on each call, so no entries carry over between dumps.
	 */
	public Hashtable dumpFields() {
	    return dumpFields( new smartHashtable() );
	}

	/**
	 * Adds no fields of its own; only the base class fills the table, and the same table is
	 * returned.
	 */
	public Hashtable dumpFields( smartHashtable fieldHash ) {
	    super.dumpFields( fieldHash );
	    return fieldHash;
	}

	/**
	 * Metadata builds are filed under their own directory header, not the general one.
	 */
	public String getGeneralDirectoryHeader() {
		return MBConstants.METADATABUILDDIRECTORY;
	}

} // end MBMetadataBuild
