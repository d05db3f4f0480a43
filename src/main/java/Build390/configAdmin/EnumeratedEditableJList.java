/*
 * Extends an editable list so that new entries are picked from a set supplied by a subclass and
 * shown in a modal ChoiceDialog over the given frame.
 */
package Build390.configAdmin;

import Build390.EditableJList;
import Build390.LogProcess.LogEventProcessor;

import java.awt.Frame;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

public abstract class EnumeratedEditableJList extends EditableJList {
    Frame parentFrame;
    protected EnumeratedEditableJList thisComp;
    protected transient LogEventProcessor lep;

    public EnumeratedEditableJList(Vector values, Frame parentFrameTemp, LogEventProcessor lep) {
        super(values);

        parentFrame = parentFrameTemp;
        thisComp = this;
        this.lep=lep;
    }

    /**
     * Returns the string chosen in the dialog, or null when the user cancels. It also returns null
     * when there is nothing to choose from, after showing an error message over parentWindow.
     */
    public String getNewEntry(String originalValue, JInternalFrame parentWindow) {
        Vector possibles = getListOfPossibleValues();

        lep.LogSecondaryInfo("Debug:","EnumeratedEditableJList: method:getNewEntry()");


        // if possible selections were found, display a dialog to allow the user
	// to select a new entry.
        if (possibles.size() > 0) {
            ChoiceDialog newEntryDialog = new ChoiceDialog(parentFrame,
                    possibles,
		    lep);

            return newEntryDialog.getSelectedString();
        }
        else {
            JOptionPane.showMessageDialog(parentWindow,
					  "No possible values were found to select from.",
					  "Error",
					  JOptionPane.ERROR_MESSAGE);
        }

        return null;
    }

    /**
     * Subclasses return the values available for selection; an empty Vector leads to the error
     * message instead of the dialog.
     */
    public abstract Vector getListOfPossibleValues();

    /**
     * Replaces the transient logger with a new LogEventProcessor that has no listeners attached
     * here.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        lep = new LogEventProcessor();
    }

}
