package Build390;

import javax.swing.JCheckBox;

/**
 * Shows the APAR closing text file written from the service server and asks whether the text is
 * to be defined to the PDT when the build is submitted (getAddTextFlag). The constructor returns
 * when the user closes it.
 */
public class MBViewClosingTextDialog extends MBViewTestCommentsDialog
{
    /**
     * The check box is the extra component, and its state is still readable once the constructor
     * has returned.
     */
    public MBViewClosingTextDialog(String descFile)
    {
        super("Closing Text", descFile, new JCheckBox("Add this closing text to the PDT on submit"));
    }

    public boolean getAddTextFlag()
    {
        // The cast holds because the constructor always passes a JCheckBox as the extra component.
        return ((JCheckBox) extra).isSelected();
    }
}
