/*
 * Gives a table a fixed set of version hold records in three columns: hold type, FMID set and hold
 * text. The constructor copies the Vector into an array, so the rows stay the same after that.
 * getValueAt casts each element to VersionHoldInfo, and getHoldTitle and getHoldText build their
 * strings from columns 0, 1 and 2.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Service.Holddata.BaseHoldInfo;
import Build390.Service.Holddata.VersionHoldInfo;

import java.util.Vector;

public class VersionTableModel extends BaseTableModel
{
	private static final String CLASSNAME = "VersionTableModel:";

	private Object[] versionHoldInfo = null;

	private String columnNames[] = {"Hold Type(s)","Fmid","Hold Text"};
	
	public VersionTableModel(Vector data, LogEventProcessor lep) throws MBBuildException
	{
		super(lep);
		String METHODNAME = CLASSNAME+"Constructor:";
		
		lep.LogSecondaryInfo("Debug",CLASSNAME + "Constructor:Entry");
		columnCount = columnNames.length;
		
		versionHoldInfo=data.toArray();
	}

	public int getRowCount()
	{
		return versionHoldInfo.length;
	}

	public int getColumnCount()
	{
		return columnCount;
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	/**
	 * Every column reports String, since every entry in columnNames is a String.
	 */
	public Class getColumnClass(int column)
	{
		return columnNames[column].getClass();
	}
		
	/**
	 * A column outside 0 to 2 returns null. An element that is not a VersionHoldInfo throws
	 * ClassCastException.
	 */
	public Object getValueAt(int row, int column) 
	{
		
		VersionHoldInfo versionHoldInfoElement = (VersionHoldInfo) versionHoldInfo[row];
		
	   if (column == 0) {
	      return versionHoldInfoElement.getHoldType();
	   } else if (column == 1) {
	      return versionHoldInfoElement.getFMIDSet().toString();
	   } else if (column == 2) {
	      return versionHoldInfoElement.getHoldText();
	   }
	   return null;
	}
	
	BaseHoldInfo getHoldInfoAt(int row)
	{
		return  (VersionHoldInfo) versionHoldInfo[row];
	}
	
	String getHoldTitle(int rowno)
	{
		StringBuffer returnBuffer = new StringBuffer();

		returnBuffer.append("VersionHold data for [");
		returnBuffer.append("HoldType=");
		returnBuffer.append(", HoldType= ");
		returnBuffer.append((String) getValueAt(rowno,0));
		returnBuffer.append(",Fmid=");
		returnBuffer.append((String) getValueAt(rowno,1));
		returnBuffer.append("]");
		return returnBuffer.toString();
	}
	
	String getHoldText(int rowno)
	{

		StringBuffer returnBuffer = new StringBuffer();

		returnBuffer.append((String) getValueAt(rowno,2));
		return returnBuffer.toString();
	}
	
	void save()
	{
	}
	
}
