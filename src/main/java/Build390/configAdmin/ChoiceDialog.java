/*
 * Shows a modal list of strings in sorted order, lets the user pick one and hands the pick back.
 * Each constructor builds the panel and then calls setVisible(true), which for a modal dialog
 * blocks until the Ok or Cancel handler disposes it, so a caller reads getSelectedString as soon
 * as construction returns. The Ok button stays disabled until a row is selected, unless a
 * preselected value is given. Typing a letter or digit jumps to the matching row by a binary
 * search over the sorted choices.
 */
package Build390.configAdmin;

import Build390.AlphabetizedVector;
import Build390.LogProcess.LogEventProcessor;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChoiceDialog extends JDialog {
    JList listOfChoices;
    JButton accept, cancel;
    /**
     * selectedString stays null unless Ok is pressed; Cancel or closing the window leaves it null,
     * which callers see as no choice.
     */
    String selectedString = null,
    preselectedString = null;

    Frame parentFrame = null;

    private transient LogEventProcessor lep = null;

    public ChoiceDialog(Frame owner, Vector choices, LogEventProcessor lep) {
        super(owner, true);
        parentFrame = owner;
        this.lep = lep;
        initDialog(choices);
    }

    /**
     * Works like the other constructor, but the given value is selected and scrolled into view if
     * it is among the choices, and Ok starts enabled whenever the value is non-null.
     */
    public ChoiceDialog(Frame owner, Vector choices, String selectedChoice, LogEventProcessor lep) {
        super(owner, true);
        preselectedString = selectedChoice;
        parentFrame = owner;
        this.lep = lep;
        initDialog(choices);
    }

    /**
     * Each choice is cast to String, so a non-String element throws ClassCastException. The panel
     * must exist before pack sizes the dialog, and setVisible comes last because it blocks until
     * the dialog closes.
     */
    private void initDialog(Vector choices) {
        // copy the choices into a sorted vector.
        AlphabetizedVector orderedChoices = new AlphabetizedVector();

        for (int i = 0; i < choices.size(); i++) {
            orderedChoices.addElement((String) choices.elementAt(i));
        }

        setContentPane(createPanel(orderedChoices));
        pack();

        // center the frame
        setLocationRelativeTo(parentFrame);
        setVisible(true);
    }

    private JPanel createPanel(AlphabetizedVector choices) {
        lep.LogSecondaryInfo("Debug:", " ChoiceDialog : createPanel method");

        listOfChoices = new JList(choices);
        listOfChoices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        accept = new JButton("Ok");
        cancel = new JButton("Cancel");
        JPanel newPanel = new JPanel(new BorderLayout());

        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(accept);
        buttonBox.add(cancel);
        newPanel.add("South", buttonBox);
        newPanel.add("Center", new JScrollPane(listOfChoices));

        if (preselectedString != null) {
            listOfChoices.setSelectedValue(preselectedString, true);
        }
        else {
            accept.setEnabled(false);
        }
        cancel.setEnabled(true);

        listOfChoices.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Keeps Ok in step with the list, so deselecting the only highlighted row disables
                // it again.
                if (listOfChoices.isSelectionEmpty()) {
                    accept.setEnabled(false);
                }
                else {
                    accept.setEnabled(true);
                }
            }
        });

        // add a handler to allow the user to select by keyboard entry.
        listOfChoices.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
                if (Character.isLetterOrDigit(e.getKeyChar())) {
                    String keyIs = new Character(e.getKeyChar()).toString();
                    // Finds where the typed character sits among the sorted choices. With alpha,
                    // beta, gamma and the key b, the search over 0..3 tests index 1, where b sorts
                    // before beta. It then tests alpha over 0..1, where b sorts after, and returns
                    // 1, so beta is selected. The compare is case-sensitive.
                    int indexToSelect = findValue(keyIs, 0, choices.size());

                    listOfChoices.setSelectedIndex(indexToSelect);
                    listOfChoices.ensureIndexIsVisible(indexToSelect);
                }
            }

            // Recursive binary search over the half-open range from startIndex up to endIndex. It
            // returns an exact match's index, or else the first index whose entry sorts after the
            // value, so it relies on the choices being in ascending compareTo order.
            private int findValue(String valueToFind, int startIndex, int endIndex) {
                if (endIndex <= startIndex) {
                    return startIndex;
                }
                int testIndex = (startIndex + endIndex) / 2;
                int compareResult = valueToFind.compareTo((String) choices.elementAt(testIndex));
                if (compareResult == 0) {
                    return testIndex;
                }
                else if (compareResult < 0) {
                    return findValue(valueToFind, startIndex, testIndex);
                }
                else {
                    return findValue(valueToFind, testIndex + 1, endIndex);
                }
            }


            public void keyPressed(KeyEvent e) {
            }


            public void keyReleased(KeyEvent e) {
            }
        });

        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        accept.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The value is stored before dispose so it is already set when the blocked
                // constructor returns.
                selectedString = (String) listOfChoices.getSelectedValue();
                dispose();
            }
        });

        return newPanel;
    }

    /**
     * The logger is transient, so a deserialized dialog gets a fresh LogEventProcessor with no
     * listeners attached here.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        lep = new LogEventProcessor();
    }

    public String getSelectedString() {
        return selectedString;
    }
}
