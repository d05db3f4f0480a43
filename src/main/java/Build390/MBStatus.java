package Build390;

import javax.swing.JTextField;

/* in the GUI version, status is shown in a status text field.
 * When run from the command line, status is printed to standard output.
 */

public class MBStatus
{

	private JTextField statusBar = null;
	private String Title;
	private String statusText = null;

	/**
	 * A null field means command-line mode: status is kept in statusText and printed.
	 */
	public    MBStatus( JTextField statBar )
	{
	    if ( statBar != null ) statBar.setEditable( false );
	    statusText = new String();
		statusBar = statBar;
	}
	
	public void clearStatus()
	{
		if ( statusBar != null ) statusBar.setText( "" );
		else statusText = "";
	}

	public void updateStatus( String text, boolean appendtxt )
	{
		if ( statusBar != null )
		{
			if (appendtxt)
			{
				String ot = new String( statusBar.getText()+text );
				statusBar.setText( ot );
			}
			else
			{
				statusBar.setText( "" );
				statusBar.setText( text );
			}
		}
		else
		{
			// In command-line mode the whole accumulated text is printed again on each append.
			if ( appendtxt ) statusText = statusText + text; 
			else statusText = text;
			
			System.out.println( statusText );
		}
	}

	public String getStatus()
	{
		if ( statusBar != null ) return statusBar.getText();
		else return statusText;
	}
}
