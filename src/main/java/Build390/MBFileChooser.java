package Build390;

import javax.swing.JFileChooser;

/**
 * The client's file chooser; it opens in the Build/390 folder.
 */
public class MBFileChooser extends JFileChooser
{
    public MBFileChooser()
    {
        // The chooser starts in MBGlobals.Build390_path instead of the user's home folder.
        super(MBGlobals.Build390_path);
    }
}
