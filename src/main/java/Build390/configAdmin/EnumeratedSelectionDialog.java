/*
 * A frame that edits a sorted list of selections drawn from a set of possible values, with a
 * constructor that waits like a modal dialog. Each constructor builds the panel, centres the frame
 * on its owner and calls the overridden setVisible(true). That call blocks the calling thread on
 * modalLock until dispose or setVisible(false) notifies it. Pressing Ok copies every entry now in
 * the list into selectedStrings before disposing, so after construction getSelectedStrings gives
 * the edited list, or null if the frame was cancelled. As new entries, the list offers only
 * possible values not already in it.
 */
package Build390.configAdmin;

import Build390.AlphabetizedVector;
import Build390.LogProcess.LogEventProcessor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EnumeratedSelectionDialog extends JFrame {
    protected EnumeratedEditableJList selectionList;
    private JButton accept, cancel;
    private JFrame owner;

    private Vector selectedStrings = null;
    /**
     * When true, Ok stays enabled with no row highlighted, so the user can accept the list as it
     * stands.
     */
    private boolean stayEnabled = false;
    /**
     * The monitor shared between the thread blocked in setVisible(true) and the code that disposes
     * or hides the frame.
     */
    private Object modalLock = new Object();

    Vector possibleSelections = new AlphabetizedVector();

    private transient LogEventProcessor lep = null;

    /**
     * enableOk is applied after init, which leaves Ok disabled, and before setVisible, because
     * that call blocks.
     */
    public EnumeratedSelectionDialog(String frameName,
                                     JFrame tempOwner,
                                     Vector currentSelections,
                                     Vector choices,
                                     boolean enableOk) {
        super(frameName);

        init(tempOwner, currentSelections, choices);

        stayEnabled = enableOk;
        accept.setEnabled(enableOk);

        // center on parent.
        int x = tempOwner.getLocation().x +
                (tempOwner.getSize().width / 2 - getSize().width / 2);
        // Centres on the owner. With the owner at x 100 and 800 wide and this frame 300 wide, x is
        // 100 plus 400 minus 150, which is 350; y is worked the same way, using the size pack
        // fixed in init.
        int y = tempOwner.getLocation().y +
                (tempOwner.getSize().height / 2 - getSize().height / 2);
        setLocation(x, y);

        setVisible(true);
    }

    /**
     * Leaves stayEnabled false, so Ok is enabled only while a row is highlighted.
     */
    public EnumeratedSelectionDialog(String frameName,
                                     JFrame tempOwner,
                                     Vector currentSelections,
                                     Vector choices) {
        super(frameName);

        init(tempOwner, currentSelections, choices);

        // center on parent.
        int x = tempOwner.getLocation().x +
                (tempOwner.getSize().width / 2 - getSize().width / 2);
        int y = tempOwner.getLocation().y +
                (tempOwner.getSize().height / 2 - getSize().height / 2);
        setLocation(x, y);

        setVisible(true);
    }

    /**
     * tempOwner must be a configAdminFrame because its log listener is fetched through that cast;
     * any other JFrame throws ClassCastException. Both vectors must hold Strings because of the
     * casts below.
     */
    private void init(JFrame tempOwner,
                      Vector tempCurrentSelections,
                      Vector tempPossibleSelections) {
        owner = tempOwner;
        lep=new LogEventProcessor();
        lep.addEventListener(configAdminTool.getGlobalLogFileListener());
        lep.addEventListener(configAdminTool.getGlobalLogDBListener());
        lep.addEventListener(((configAdminFrame)owner).getGlobalLogConfigGUIListener());

        lep.LogSecondaryInfo("Debug:","Entry into EnumeratedSelectionDialog method init()");


        // copy all vector entries into alphabetized vectors,
        //  which store any passed-in vector sorted
        AlphabetizedVector currentSelections = new AlphabetizedVector();
        for (int i = 0; i < tempCurrentSelections.size(); i++) {
            currentSelections.addElement((String)tempCurrentSelections.elementAt(i));
        }

        possibleSelections = new AlphabetizedVector();
        for (int i = 0; i < tempPossibleSelections.size(); i++) {
            possibleSelections.addElement((String)tempPossibleSelections.elementAt(i));
        }

        setContentPane(createPanel(currentSelections));

        this.pack();
        accept.requestFocus();
    }

    private JPanel createPanel(AlphabetizedVector choices) {
        lep.LogSecondaryInfo("Debug:","EnumeratedSelectionDialog method:createPanel");


        // The anonymous list works out its choices on demand. With possible values r1, r2, r3 and
        // r2 already listed, it offers r1 and r3. It reads the selectionList field, which is
        // assigned as soon as this constructor returns and before any user action can call it.
        selectionList = new EnumeratedEditableJList(choices, this,lep) {
            public Vector getListOfPossibleValues() {
                AlphabetizedVector currentList = new AlphabetizedVector();
                // add all possible selections
                for (int i = 0; i < possibleSelections.size(); i++) {
                    currentList.addElement(possibleSelections.elementAt(i));
                }
                // remove all selections already made
                ListModel selectionsMade = selectionList.getModel();
                for (int i = 0; i < selectionsMade.getSize(); i++) {
                    currentList.removeElement(selectionsMade.getElementAt(i));
                }
                return currentList;
            }
        };


        accept = new JButton("Ok");
        cancel = new JButton("Cancel");
        JPanel newPanel = new JPanel(new BorderLayout());

        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(accept);
        buttonBox.add(cancel);
        newPanel.add("South", buttonBox);
        newPanel.add("Center", new JScrollPane(selectionList));
        newPanel.add("North", new JLabel("Right click to add or remove releases"));

        accept.setEnabled(false);

        cancel.setEnabled(true);

        selectionList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (selectionList.isSelectionEmpty()) {
                    // false | stayEnabled equals stayEnabled, so the five-argument constructor's
                    // setting holds when the selection is cleared.
                    accept.setEnabled(false | stayEnabled);
                }
                else {
                    accept.setEnabled(true);
                }
            }
        });


        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        // The result is the whole list, not only the highlighted rows; cancelling leaves
        // selectedStrings null.
        accept.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // get the current selections
                selectedStrings = new Vector();
                ListModel selectionsMade = selectionList.getModel();
                // copy every entry in the list
                for (int i = 0; i < selectionsMade.getSize(); i++) {
                    selectedStrings.addElement(selectionsMade.getElementAt(i));
                }

                dispose();
            }
        });

        return newPanel;
    }

    /**
     * Besides closing the frame, this wakes the thread waiting in setVisible(true) so the
     * constructor can return.
     */
    public void dispose() {
        super.dispose();

        // signal any waiting listener that the dialog has
        //  finished.
        synchronized (modalLock) {
            modalLock.notifyAll();
        }
    }

    public void setVisible(boolean b) {
        super.setVisible(b);
        if (b == false) {
            // if the frame is no longer visible, signal anyone waiting to process information entered
            //  in the frame.
            synchronized (modalLock) {
                modalLock.notifyAll();
            }
        }
        else {
            synchronized (modalLock) {
                try {
                    // wait releases modalLock's monitor while blocked, which lets dispose or
                    // setVisible(false) enter their synchronized blocks and notify.
                    modalLock.wait();

                }
                catch (InterruptedException ie) {
                    // After an interrupt the wait ends, so the constructor can return while the
                    // frame is still open and before any result is set.
                    lep.LogException("Error occurred..interruption..",ie);
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * Null until Ok is pressed.
     */
    public Vector getSelectedStrings() {
        return selectedStrings;
    }

    /**
     * Replaces the transient logger with a plain LogEventProcessor, without the listeners init
     * attaches.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        lep = new LogEventProcessor();
    }
}
