package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Service.Holddata.BaseHoldInfo;

import javax.swing.table.AbstractTableModel;

/**
 * Defines the BaseTableModel to be used by classes that need to
 * represent the various hold information to the user. Specific
 * classes will extend this class and override as necessary.
 *
 */
abstract class BaseTableModel extends AbstractTableModel {

    private static final String CLASSNAME = "BaseHoldTableModel:";

    /**
     * Int that represents how many column names there are for the
     * derived classes. This is intentionally non-final so the
     * derived classes can modify it and they should.
     */
    static int columnCount = -1;

    ////////////// Constants for getting the data into the columns
    
    /**
     * Final string that represents the hold type.
     * 
     */
    static final String HOLD_TYPE = "Hold Type(s)";
    
    /**
     * Final string that holds the Fmid.
     * 
     */
    static final String FMID = "Fmid";
    
    /**
     * Final string that holds the Hold Text.
     * 
     */
    static final String HOLD_TEXT = "Hold Text";
    
    /**
     * Final string that holds the PartName.
     *
     */
    static final String PART_NAME = "PartName";
    
    /**
     * Final string that holds the partclass.
     *
     */
    static final String PART_CLASS = "PartClass";
    
    //////////// End Constants

    /**
     * Log event processor used to represent any messages that need to
     * logged.
     * 
     */
    LogEventProcessor lep = null;
    
    /**
     * The processor is only stored, and it may be null if the caller passes null.
     */
    public BaseTableModel(LogEventProcessor tlep) {
        lep = tlep;
    }
    
      
    
    /**
     * Returns the hold text for the passed in row.
     * 
     * @param rowno the row for which to return the text
     * @return the hold text
     */
    abstract String getHoldText(int rowno);

    /**
     * Returns the hold title for the passed in rowno.
     *  
     * @param rowno the row for which to return the title
     * @return the title in text format
     */
    abstract String getHoldTitle(int rowno);
    
    /**
     * Returns the hold info object that is associated with the passed
     * in row in the data grid.
     * 
     * @param row the row into the hierarchy table
     *
     * @return the BaseHoldInfo object for the passed in row.
     * 
     */
    abstract BaseHoldInfo getHoldInfoAt(int row);
}
