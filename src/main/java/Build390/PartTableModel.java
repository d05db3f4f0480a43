package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Service.Holddata.BaseHoldInfo;
import Build390.Service.Holddata.PartHoldInfo;

import java.util.Vector;

/**
 * A table model for part holds.
 */

public class PartTableModel extends BaseTableModel {

	/**
	 * Table model that shows one row for each PartHoldInfo, with six fixed columns.
	 */
	private final static String CLASSNAME = "PartTableModel:";

	private Object partHoldInfo[] = null;

	private String[] columnNames = { "PartName", "PartClass", "Hold Type(s)",
			"Fmid", "Hold Text", "SMPE" };

	/**
	 * Default Constructor
	 * 
	 * @param data
	 *            the part hold entries shown as rows
	 * @param lep
	 *            the log event processor
	 * @exception MBBuildException
	 */

	public PartTableModel(final Vector data, final LogEventProcessor lep)
			throws MBBuildException {
		super(lep);
		String METHODNAME = "PartTableModel:Constructor:";
		lep.LogSecondaryInfo("Debug", "PartTableModel:Constructor:Entry");
		columnCount = columnNames.length;
		// The data is copied into an array once, so later changes to the Vector are not shown.
		// Every element must be a PartHoldInfo, or getValueAt will throw ClassCastException.
		partHoldInfo = data.toArray();
		lep.LogSecondaryInfo("Debug", "PartTableModel:Constructor:Exit");
	}

	public int getRowCount() {
		return partHoldInfo.length;
	}

	/**
	 * Method for returning the number of columns of the table.
	 * 
	 * @return int The number of columns of the table.
	 */
	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * Method to get the names of the columns
	 * 
	 * @param column
	 *            the column that will be looked up in the names array
	 * @return specific column name
	 */

	public String getColumnName(final int column) {
		return columnNames[column];

	}

	/**
	 * Method to get the types of the columns
	 * 
	 * @param column
	 *            the column that will be looked up in the names array
	 * @return specific column class type
	 */
	public Class getColumnClass(final int column) {
		// Every column reports String.class, because the class is taken from the column name
		// rather than from the cell value.
		return columnNames[column].getClass();
	}

	public Object getValueAt(final int row, final int column) {
		PartHoldInfo partHoldInfoElement = (PartHoldInfo) partHoldInfo[row];

		switch (column) {
		case 0:
			return partHoldInfoElement.getPartName();
		case 1:
			return partHoldInfoElement.getPartClass();
		case 2:
			return partHoldInfoElement.getHoldType();
		case 3:
			// The FMID set is turned into a String here, so getHoldTitle and getHoldText can cast
			// every column they read.
			return partHoldInfoElement.getFMIDSet().toString();
		case 4:
			return partHoldInfoElement.getHoldText();
		case 5:
			return partHoldInfoElement.getSMPEStatements();
		}
		// Any column outside 0 to 5 gives null.
		return null;
	}

	/**
	 * @param row
	 *            requested row
	 * @return The holdInfoAt value
	 */
	BaseHoldInfo getHoldInfoAt(final int row) {
		return (PartHoldInfo) partHoldInfo[row];
	}

	/**
	 * getHoldTitle Method
	 * 
	 * @param rowno
	 *            - requested row
	 * @return java.lang.String - return the title for the selected row in the
	 *         table
	 */

	String getHoldTitle(final int rowno) {
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("PartHold data for [");
		returnBuffer.append("Part Name=");
		returnBuffer.append((String) getValueAt(rowno, 0));
		returnBuffer.append(",PartClass=");
		returnBuffer.append((String) getValueAt(rowno, 1));
		returnBuffer.append("]");
		return returnBuffer.toString();
	} // getHoldTitle

	/**
	 * getHoldText Method
	 * 
	 * @param rowno
	 *            - requested row #
	 * @return java.lang.String - return the hold text for the supplied row
	 */

	String getHoldText(final int rowno) {
		StringBuffer returnBuffer = new StringBuffer();
		// The SMPE statements come first, then a newline, then the hold text. A null value is
		// written as "null".
		returnBuffer.append((String) getValueAt(rowno, 5));
		returnBuffer.append("\n");
		returnBuffer.append((String) getValueAt(rowno, 4));
		return returnBuffer.toString();
	} // getHoldText

	/**
	 * save Method, does nothing.
	 */
	void save() {
	} // save

} // class PartTableModel
