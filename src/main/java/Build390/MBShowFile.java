package Build390;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * This is a convenience class for displaying 
 * the contents of a file in a message box.
 */

public class MBShowFile {
	private MBGUI mbGui;
	
	/**
	 * Shows the file
	 * @param fn the name of the file to be displayed
	 */

	public void show(String fn, boolean gui, String Title) 
	{
		mbGui = MBClient.mbgui;
		try 
		{
			FileInputStream fin = null;
			byte[] bdata = null;
			fin = new FileInputStream(fn);
			// available() is taken as the whole file size and read once; an empty file shows
			// nothing and no message.
			int avail = fin.available();
			if (avail > 0)
			{
				bdata = new byte[avail];
				fin.read(bdata);
				// Bytes are decoded with the platform default charset.
				new MBMsgBox(Title,new String(bdata));
			}
			fin.close();
		}
		catch (IOException e) {
				String outstr = new String("Output file "+fn+" could not be read.");
				new MBMsgBox("Error",outstr);
			}
		}
    }
