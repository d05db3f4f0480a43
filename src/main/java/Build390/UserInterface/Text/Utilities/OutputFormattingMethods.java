/*
 * Prints each list element on its own line of the given stream using its toString result; a null
 * element throws NullPointerException.
 */
package Build390.UserInterface.Text.Utilities;

import java.util.Iterator;

/**
 *  Contains various methods to format and output output stuff
 */
public class OutputFormattingMethods {

	public static void formatList(java.util.List listToPrint, java.io.PrintStream streamToPrintTo)
	{
		Iterator listIterator;
		listIterator = listToPrint.iterator();
		String oneEntry;
		while (listIterator.hasNext())
		{
			oneEntry = (String ) listIterator.next().toString();
			streamToPrintTo.println(oneEntry);
		}
	}
}
