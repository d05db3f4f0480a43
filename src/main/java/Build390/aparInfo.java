package Build390;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents an APAR and it's corrisponding description.
 */
public class aparInfo implements Serializable
{

	static final long serialVersionUID = 213014299907937962L;

	/** The APAR name. */
	String name=new String();
	/** The APAR description. */
	String description=new String();
	/** The APAR forced supercedes.*/
	Vector forceSupercedes = new Vector();

	/**
	 * Constructs an aparInfo.
	 * @param tempName - A String which represents the APAR name.
	 * @param tempDesc - A String which represents the APAR description.
	 * @param tempSup - A comma deliminated String of forced supercedes.
	 */
	public aparInfo(String tempName,String tempDesc,String tempSup)
	{
		name = tempName;
		description = tempDesc;	
		setSupercedes(tempSup);	
	}

	/**
	 * @return - A String which represents the APAR name.
	 */
	public String getName()
	{
		return name;
	}
	/**
	 * @return - A String which represents the APAR description.
	 */
	public String getDesciption()
	{
		return description;
	}
	/**
	 * @return - A Vector of PTF names which represent ptf's forced to supercede this one.
	 */
	public Vector getSupercedes()
	{
		return forceSupercedes;
	}
	/**
	 * Sets the forced supercedes list by tokenizing the comma
	 * deliminated string provided as a parameter into a Vector of
	 * items and assigning that Vector to the member
	 * forceSupercedes.
	 * @param commaDelimSupercedes - A comma deliminated String of ptf names.
	 */
	public void  setSupercedes(String commaDelimSupercedes)
	{
		forceSupercedes=new Vector();
		
		// A null or blank string leaves an empty list and never a null one.
		if (commaDelimSupercedes != null && commaDelimSupercedes.trim().length() > 0)
		{
			// Spaces, tabs, line breaks and commas all separate names, so "A, B,C" gives [A, B,
			// C]. Empty tokens never occur.
			StringTokenizer commaToke = new StringTokenizer(commaDelimSupercedes, " \t\n\r\f,");
			while (commaToke.hasMoreElements()) 
			{
				forceSupercedes.addElement(commaToke.nextToken().trim());
			}
		}
	}
	
	/**
	 * Removes from this object's force supercedes list every item contained
	 * in the vector provided.  This method should be used to strip ptfs
	 * from this object's perview.
	 * @param ptfsToRemove Vector containing items to remove from this
	 * object's supercede list.
	 */
	public void removeFromSupercedes(Vector ptfsToRemove)
	{
		for(int i = 0;i<ptfsToRemove.size();i++)
		{			
			// Vector.remove(Object) removes only the first equal entry, so a name listed twice
			// keeps one copy.
			forceSupercedes.remove(ptfsToRemove.elementAt(i));

		}
	}	
	
	/**
	 * Overridden from Object.  Indentifies this as being equal to the object
	 * provided if the object is of type aparInfo and this object's name is equal
	 * to that object's name.
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof aparInfo)
		{
			aparInfo testInfo = (aparInfo) obj;
			return name.equals(testInfo.getName()); 
		}
		else
		{
			return false;
		}
	}

	public String toString()
	{
		return "{" + "Name=" + name +
		", Description=" + description +
		", Supercedes=" + forceSupercedes +
		"}";
	}
}
