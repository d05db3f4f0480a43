/*
 * Presents a file chooser opened at a given save path, with a side panel where the user enters a
 * related host part name that starts prefilled with the name passed in; callers read the typed
 * name back from that panel's getPartName.
 */
package Build390;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// --------------------------------------------
//                           MBMetadataFileChooser
// --------------------------------------------
class MBMetadataFileChooser extends MBFileChooser {
    MetadataFileTypeEntry partEntry = new MetadataFileTypeEntry(this);

    MBMetadataFileChooser(String partName, File savePath) {
	super();
	setSelectedFile(savePath);
	// The panel appears beside the chooser's file list as its accessory.
	setAccessory(partEntry);
	partEntry.setPartName(partName);

    }
    // --------------------------------------------
    //                           MetadataFileTypeEntry
    // --------------------------------------------
    static class MetadataFileTypeEntry extends JPanel {
	private final MBMetadataFileChooser parentChooser;
	JLabel newPartNameLabel;
	JLabel newPartNameLabel2;

	JTextField newPartNameTextField;
	Box wholeBox;
	MetadataFileTypeEntry(MBMetadataFileChooser parentChooser) {
	    super(new BorderLayout());
	    this.parentChooser = parentChooser;
	    newPartNameLabel  = new JLabel("Related host name in");
	    newPartNameLabel2 = new JLabel("PARTCLASS.PARTNAME format:");
	    newPartNameTextField = new JTextField();

	    wholeBox = Box.createVerticalBox();
	    // Glue above and below keeps the labels and field grouped in the vertical middle of the
	    // panel.
	    wholeBox.add(Box.createVerticalGlue());
	    wholeBox.add(newPartNameLabel);
	    wholeBox.add(newPartNameLabel2);
	    // JPanel.add returns the component it was given, so the box receives the text field
	    // itself.
	    wholeBox.add(
		    new JPanel(new BorderLayout()).
		    add(newPartNameTextField));
	    wholeBox.add(Box.createVerticalGlue());
	    add("Center", wholeBox);
	}
	public String getPartName() {
		// The text is returned as typed, with no check against the PARTCLASS.PARTNAME format.
		return newPartNameTextField.getText();
	}
	public void setPartName(String tempPartName) {
			newPartNameTextField.setText(tempPartName);
	}
    }
}
