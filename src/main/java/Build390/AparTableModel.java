package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Service.Holddata.AparHoldInfo;
import Build390.Service.Holddata.BaseHoldInfo;

import java.util.Vector;

/**
 * This specializes the BaseTableModel to deal with APAR Hold data.
 * 
 * @see Build390.BaseTableModel
 */
public class AparTableModel extends BaseTableModel {
    
    private static final String CLASSNAME = "AparTableModel:";
    
    /**
     * Holds the APAR hold object information that will be required to
     * display the column data. It is filled in the constructor from
     * the Vector passed in.
     */
    private Object[] aparholdInfo = null;
    
    /**
     * Holds the column names. This will be intialized in the
     * constructor and retrieved in getColumnName and
     * getColumnClass. The order of things here is important, it must
     * be kept the same as the assumption is made in checking the
     * column number passed into the getValueAt and getHoldInfoAt.
     */
    private String columnNames[] = {
        HOLD_TYPE,
        FMID,
        HOLD_TEXT
        };

    /**
     * Creates an AparTableModel, the constructor simply sets the
     * column count and keeps the hold info objects passed in.
     * The column names are fixed.
     *
     * @param holdInfo the Vector of AparHoldInfo objects
     *
     * @param tlep the log event processor to use for logging any
     * messages
     * 
     */    
    public AparTableModel(Vector holdInfo, LogEventProcessor tlep)
                 throws MBBuildException {
        super(tlep);
        
        String METHODNAME = CLASSNAME + "Constructor:";
        
        tlep.LogSecondaryInfo("Debug", CLASSNAME + "Constructor:Entry");
        // This writes the static field shared by every BaseTableModel subclass, so the last model
        // constructed sets the count for all of them.
        columnCount = columnNames.length;
        
        // A snapshot is taken here, so later changes to the caller's Vector do not change the rows
        // shown; a null Vector throws here.
        aparholdInfo = holdInfo.toArray();        
        tlep.LogSecondaryInfo("Debug", CLASSNAME + "Constructor:Exit");
    }

    /**
     * Returns the total number of rows in the holdInfo object that
     * was passed into the constructor.
     * 
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        return aparholdInfo.length;
    }

    /**
     * Returns the total number of columns in the fixed columnNames
     * object.
     *
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Returns the column name for the columnNames array
     * for the index passed in. We do not check to make 
     * sure the value is in bounds, therefore, bounds exceptions
     * will be thrown if the  value is out of range.
     * 
     * @param column the column index as an int of the column name
     * caller wants.
     * @return String with column name.
     */
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Returns the class type of the value displayed at that column index.
     * 
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class getColumnClass(int column) {
        // The column names are Strings, so every column reports String.class, which matches the
        // String values getValueAt returns.
        return columnNames[column].getClass(); 
    }

    /**
     * Returns the value of the specified column for the specified row.
     * 
     * @param row the row number
     * @param column the column number
     */
    public Object getValueAt(int row, int column) {
        // Every element must be an AparHoldInfo, or this cast throws ClassCastException; an
        // out-of-range row throws ArrayIndexOutOfBoundsException.
        AparHoldInfo aparholdInfoElement = (AparHoldInfo) aparholdInfo[row];
        // The indices 0, 1 and 2 must follow the order of columnNames: hold type, FMID set, then
        // hold text.
        if(column == 0) {
            return aparholdInfoElement.getHoldType();
        } else if (column == 1) {
            // The FMID set is shown by its toString form, so the cell text depends on that set's
            // formatting.
            return aparholdInfoElement.getFMIDSet().toString();
        } else if (column == 2) {
            return aparholdInfoElement.getHoldText();
        } else {
            return null;    // only three columns exist, so this should
                            // never happen.
        }
    }

    /**
     * Returns the hold info object that is associated with the passed
     * in row in the data grid.
     * 
     * @param row the row number, used to retrieve the hold info object
     * 
     * @return the BaseHoldInfo object at specified row
     */
    BaseHoldInfo getHoldInfoAt(int row) {
        return (AparHoldInfo) aparholdInfo[row];
    }
    
    /**
     * Returns the hold title associated with the passed in
     * row in the data grid. The title contains HoldType= and Fmid=.
     * 
     * @param rowno the row number in the grid.
     *
     * @return the title of the hold
     * 
     */
    String getHoldTitle(int rowno) {
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("AparHold data for ["); 
        returnBuffer.append("HoldType"); returnBuffer.append("=");
        // These casts assume getValueAt returns Strings for columns 0 and 1; a null value is
        // appended as "null".
        returnBuffer.append((String)getValueAt(rowno, 0));
        returnBuffer.append(",");
        // The result looks like "AparHold data for [HoldType=<type>,Fmid=<fmids>]", using the FMID
        // column name as its label.
        returnBuffer.append(FMID); returnBuffer.append("=");
        returnBuffer.append((String)getValueAt(rowno, 1));
        returnBuffer.append("]");
        
        return returnBuffer.toString();
    }
    
    /**
     * For the APAR tab, the text is just contained in the HOLD_TEXT.
     */
    String getHoldText(int rowno) {
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append((String)getValueAt(rowno, 2));
        return returnBuffer.toString();
    }
    
    /**
     * Nothing is saved, because APAR hold data is only displayed here.
     */
    void save() {};
}
