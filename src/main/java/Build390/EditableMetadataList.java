/*
 * A Swing list whose entries the user changes through a right-click popup menu that can add an
 * entry above the selection or at the end, remove entries, edit an entry or move it. Each mouse
 * event is checked for a popup trigger, and the menu items are enabled or disabled afresh each
 * time the popup opens. Every change builds a new DefaultListModel through setListData rather than
 * editing the current model in place. Adding and editing get their text from getNewEntry, which
 * keeps showing a MetadataEntryDialog, set up with the length limit, blank rule, metadata types
 * and filter flag given to the constructor, until the text is acceptable.
 */
package Build390;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class EditableMetadataList extends JList
{
    private javax.swing.JMenuItem addEndEntry = null;
    private javax.swing.JMenuItem addAboveEntry = null;
    private javax.swing.JMenuItem addBelowEntry = null;
    private javax.swing.JMenuItem removeEntry = null;
    private javax.swing.JMenuItem editEntry = null;
    private javax.swing.JMenuItem moveEntry = null;
    /**
     * Built once in initialize and shown by checkForPopup; the popup listener resets its items'
     * enabled state each time it opens.
     */
    private javax.swing.JPopupMenu popupMenu = null;
    /**
     * Self-reference that the anonymous listeners use to reach this list.
     */
    private EditableMetadataList localCopy = null;
    /**
     * Holds whatever setModel last received, cast to DefaultListModel.
     */
    private DefaultListModel localModel = null;
    /**
     * Zero or below means no length limit, because getNewEntry passes the limit to the dialog only
     * when it is above zero.
     */
    protected int maxEntryLength = -1;
	/**
	 * When false, getNewEntry rejects any entry that still contains a space after trimming.
	 */
	private boolean allowBlanks = true;
    /**
     * Passed unchanged, together with isFilter, to every MetadataEntryDialog that getNewEntry
     * opens.
     */
    private MetadataType [] metadataTypes;
    private boolean isFilter=false;

    /**
     * Leaves blanks allowed and the length limit at -1, which means no limit.
     */
    public EditableMetadataList(Vector values, MetadataType [] metadataTypes, boolean isFilter)
    {
        this.metadataTypes = metadataTypes;
        this.isFilter = isFilter;
        initialize(values);
    }

	/**
	 * Same as the three-argument form, but also sets whether entries may contain spaces.
	 */
	public EditableMetadataList(Vector values, MetadataType [] metadataTypes, boolean iallowBlanks, boolean isFilter)
	{
		this.allowBlanks = iallowBlanks;
		this.metadataTypes = metadataTypes;
        this.isFilter = isFilter;
		initialize(values);
	}


    /**
     * Sets a maximum entry length, which takes effect only when it is above zero.
     */
    public EditableMetadataList(Vector values, MetadataType [] metadataTypes, int maxLength, boolean isFilter)
    {
        maxEntryLength = maxLength;
        this.metadataTypes = metadataTypes;
        this.isFilter = isFilter;
        initialize(values);
    }

	/**
	 * Sets both the length limit and the blank rule.
	 */
	public EditableMetadataList(Vector values, MetadataType [] metadataTypes, int maxLength, boolean iallowBlanks, boolean isFilter)
	{
		this.allowBlanks = iallowBlanks;
		this.maxEntryLength = maxLength;
		this.metadataTypes = metadataTypes;
		this.isFilter = isFilter;
		initialize(values);
	}

    /**
     * Loads the initial values, then builds the popup menu and gives each menu item its own action
     * listener; a null vector is treated as empty.
     */
    public void initialize(Vector values)
    {
        if(values == null)
            values = new Vector();
        // An empty vector still gets a DefaultListModel, so both branches leave the list with that
        // model type for the setModel cast.
        if(values.size() > 0)
            setListData(values);
        else
            setModel(new DefaultListModel() );
        popupMenu = new JPopupMenu("Entries");
        // Clicked, pressed and released all call checkForPopup, because the event that reports
        // isPopupTrigger differs between platforms.
        this.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                checkForPopup(e);
            }
            public void mousePressed(MouseEvent e)
            {
                checkForPopup(e);
            }
            public void mouseReleased(MouseEvent e)
            {
                checkForPopup(e);
            }
        });
        addEndEntry = new javax.swing.JMenuItem("to the end");
        addAboveEntry = new javax.swing.JMenuItem("above selected");
        removeEntry = new javax.swing.JMenuItem("Remove");
        editEntry = new javax.swing.JMenuItem("Edit");
        moveEntry = new javax.swing.JMenuItem("Move");
        // Starts disabled; the popup listener enables it when the popup opens on an enabled list.
        addEndEntry.setEnabled(false);
        javax.swing.JMenu addMenu = new javax.swing.JMenu("Add");
        addMenu.add(addAboveEntry);
        addMenu.add(addEndEntry);
        popupMenu.add(addMenu);
        popupMenu.add(removeEntry);
        popupMenu.add(editEntry);
        popupMenu.add(moveEntry);
        popupMenu.addPopupMenuListener(new PopupMenuListener()
                {
                  // Recomputed on each opening: Remove, Add above, Edit and Move need both a
                  // selection and an enabled list, while Add to the end needs only an enabled
                  // list. With an empty selection, for example, only Add to the end can be chosen.
                  public void popupMenuWillBecomeVisible(PopupMenuEvent e)
                  {
                    boolean isSel = !isSelectionEmpty();
                    boolean isEnbl = localCopy.isEnabled();
                    removeEntry.setEnabled(isSel & isEnbl);
                    addAboveEntry.setEnabled(isSel & isEnbl);
                    editEntry.setEnabled(isSel & isEnbl);
                    moveEntry.setEnabled(isSel & isEnbl);
                    addEndEntry.setEnabled(isEnbl);
                  }
                  public void popupMenuWillBecomeInvisible(PopupMenuEvent e){}
                  public void popupMenuCanceled(PopupMenuEvent e){}
                });
        // Must be set before any menu handler or popup listener runs, because they all reach the
        // list through this field.
        localCopy = this;
        // The dialog is shown on a new thread and its result read there, and the list rebuild is
        // then queued onto the event dispatch thread with invokeLater. A null result from
        // getNewEntry leaves the list unchanged.
        addEndEntry.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                (new Thread(new Runnable()
                {
                    public void run()
                    {
                        Component parentWindow = localCopy;
                        // Walks up the parent chain to the nearest JInternalFrame; if there is
                        // none, the loop ends at null and the dialog gets a null parent.
                        // instanceof yields false for null, so evaluating both sides of & does not
                        // throw.
                        while(parentWindow != null & !(parentWindow instanceof JInternalFrame))
                            parentWindow = parentWindow.getParent();
                        final String newEntry = getNewEntry(null, (JInternalFrame)parentWindow);
                        if(newEntry != null)
                        {
                            javax.swing.SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    // Copies the current entries without null elements and appends
                                    // the new one, so [a, b] plus c gives [a, b, c].
                                    Vector newValues = new Vector();
                                    for (int i = 0; i < localCopy.getModel().getSize(); i++)
                                    {
                                        if(localCopy.getModel().getElementAt(i) != null)
                                            newValues.addElement(localCopy.getModel().getElementAt(i));
                                    }
                                    newValues.addElement(newEntry);
                                    localCopy.setListData(newValues);
                                }
                            });
                        }
                    }
                })).start();
            }
        });
        addAboveEntry.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                (new Thread(new Runnable()
                {
                    public void run()
                    {
                        Component parentWindow = localCopy;
                        while(parentWindow != null & !(parentWindow instanceof JInternalFrame))
                            parentWindow = parentWindow.getParent();
                        final String newEntry = getNewEntry(null, (JInternalFrame)parentWindow);
                        if(newEntry != null)
                        {
                            javax.swing.SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    Vector newValues = new Vector();
                                    // The selected index is read when the queued rebuild runs, not
                                    // when the menu item was picked.
                                    int selectedIndex = localCopy.getSelectedIndex();
                                    for (int i = 0; i < localCopy.getModel().getSize(); i++)
                                    {
                                        if(localCopy.getModel().getElementAt(i) != null)
                                            newValues.addElement(localCopy.getModel().getElementAt(i));
                                    }
                                    // Inserting at the selected index puts the new entry in the
                                    // selected row's place and pushes that row down: [a, b, c]
                                    // with b selected and x entered gives [a, x, b, c].
                                    newValues.insertElementAt(newEntry, selectedIndex);
                                    localCopy.setListData(newValues);
                                }
                            });
                        }
                    }
                })).start();
            }
        });
        // Takes the selected entry out of a copy of the list, asks for its new 1-based position
        // and puts it back there.
        moveEntry.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                (new Thread(new Runnable()
                {
                    public void run()
                    {
                        Component parentWindow = localCopy;
                        while(parentWindow != null & !(parentWindow instanceof JInternalFrame))
                            parentWindow = parentWindow.getParent();
                        Vector newValues = new Vector();
                        String selectedVal = (String)localCopy.getSelectedValue();
                        for (int i = 0; i < localCopy.getModel().getSize(); i++)
                        {
                            // Copies every non-null entry except the one at the selected index, so
                            // newValues holds the other entries in order.
                            if(localCopy.getModel().getElementAt(i) != null & i != getSelectedIndex())
                                newValues.addElement(localCopy.getModel().getElementAt(i) );
                        }
                        // Positions run from 1 to one more than the remaining count, so the moved
                        // entry can also go last.
                        ComboSelectionDialog userInput = new ComboSelectionDialog("Select the new position:", 1, newValues.size() + 1, (JInternalFrame)parentWindow );
                        // getNumber() is 1-based, and a value below 1 leaves the list as it is.
                        // Example: [a, b, c] with b selected leaves [a, c]; choosing 3 inserts at
                        // index 2, giving [a, c, b].
                        if(userInput.getNumber() - 1 >= 0)
                        {
                            newValues.insertElementAt(selectedVal, userInput.getNumber() - 1);
                            localCopy.setListData(newValues);
                        }
                    }
                })).start();
            }
        });
        // Needs no dialog, so it runs directly in the listener. removeElement drops the first
        // element equal to each selected value, so with duplicate entries it is the earliest equal
        // copy that goes.
        removeEntry.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                Vector newValues = new Vector();
                for (int i = 0; i < localCopy.getModel().getSize(); i++)
                    newValues.addElement(localCopy.getModel().getElementAt(i));
                Object [] selectedValues = localCopy.getSelectedValues();
                for (int i = 0; i < selectedValues.length; i++)
                    newValues.removeElement(selectedValues[i]);
                localCopy.setListData(newValues);
            }
        });
        editEntry.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                (new Thread(new Runnable()
                {
                    public void run()
                    {
                        Component parentWindow = localCopy;
                        while(parentWindow != null & !(parentWindow instanceof JInternalFrame))
                            parentWindow = parentWindow.getParent();
                        // Passing the selected text makes getNewEntry open the dialog filled with
                        // it, for editing.
                        String previousString = (String)localCopy.getSelectedValue();
                        String newEntry = getNewEntry(previousString, (JInternalFrame)parentWindow);
                        if(newEntry != null)
                        {
                            // Rebuilds the list with the entry at the selected index replaced and
                            // everything before and after it kept: [a, b, c] with b edited to x
                            // gives [a, x, c]. Unlike the add actions, this copy keeps null
                            // elements.
                            Vector newValues = new Vector();
                            int selectedIndex = localCopy.getSelectedIndex();
                            for (int i = 0; i < selectedIndex; i++)
                                newValues.addElement(localCopy.getModel().getElementAt(i));
                            newValues.addElement(newEntry);
                            for (int i = selectedIndex + 1; i < localCopy.getModel().getSize(); i++)
                                newValues.addElement(localCopy.getModel().getElementAt(i));

                            localCopy.setListData(newValues);
                        }
                    }
                })).start();
            }
        });
    }

    /**
     * Overrides JList.setListData(Vector) so the list always ends up with a DefaultListModel
     * holding the vector's elements in order; a null vector gives an empty model. Every menu
     * action replaces the model through this method.
     */
    public void setListData(Vector listData)
    {
        DefaultListModel tempMod = new DefaultListModel();
        if(listData != null)
        {
            for (int i = 0; i < listData.size(); i++)
                tempMod.addElement(listData.elementAt(i));
        }
        setModel(tempMod);
    }

    /**
     * Shows MetadataEntryDialog again until it returns acceptable text, and returns that text
     * trimmed, or null when the dialog's getText returns null. A non-null originalValue fills the
     * dialog beforehand, and the length limit is passed only when it is above zero.
     */
    public String getNewEntry(String originalValue, JInternalFrame parentWindow)
    {
        //original value is a signal to edit rather than make a new one...
        MetadataEntryDialog userInput;
        String newtxt = new String();
        boolean repeat = true;
        while(repeat)
        {
            if(originalValue != null)
            {
                if(maxEntryLength > 0)
                    userInput = new MetadataEntryDialog(originalValue, parentWindow, maxEntryLength, metadataTypes, isFilter);
                else
                    userInput = new MetadataEntryDialog(originalValue, parentWindow, metadataTypes, isFilter);
            }
            else
            {
                if(maxEntryLength > 0)
                    userInput = new MetadataEntryDialog(parentWindow, maxEntryLength, metadataTypes, isFilter);
                else
                    userInput = new MetadataEntryDialog(parentWindow, metadataTypes, isFilter);
            }
            // Only the blank check below can set repeat again.
            repeat = false;
            newtxt = userInput.getText();
            if(newtxt != null)
                newtxt = newtxt.trim();
            // A null result skips the check and is returned as it is, which ends the loop.
            if(!allowBlanks & newtxt != null)
            {
                if(newtxt.indexOf(" ") > -1)
                {
                    // Passing the rejected text back as originalValue makes the next dialog, shown
                    // after the message box, open filled with it. With blanks disallowed, " a b "
                    // is trimmed to "a b" and rejected, while " ab " is trimmed to "ab" and
                    // returned.
                    originalValue = newtxt;
                    MBMsgBox msg = new MBMsgBox("Entry error", "This data cannot contain blanks.", parentWindow);
                    repeat = true;
                }
            }
        }
        return newtxt;
    }

    /**
     * Any model set on this list must be a DefaultListModel; otherwise the cast throws
     * ClassCastException before the model is changed.
     */
    public void setModel(javax.swing.ListModel model)
    {
        localModel = (DefaultListModel)model;
        super.setModel(model);
    }

    /**
     * Shows the menu at the mouse position, but only for a platform popup trigger and only while
     * the list is enabled.
     */
    final void checkForPopup(MouseEvent e)
    {
        if(e.isPopupTrigger() & isEnabled() )
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

}
