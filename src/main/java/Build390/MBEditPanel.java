/*
 * Shows a text file in a desktop frame and, for an editable file, lets the user change and save
 * it. The file is read once, in the constructor; after that a document listener sets the changed
 * flag, and save clears it. Both the Close button and the frame's close box go through
 * closeEditor. closeEditor uses the changed flag to decide whether to ask about saving, and it
 * keeps the frame open when the save fails.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameEvent;

/**
 * The built-in viewer and editor: a frame on the desktop that shows a text file, and for an
 * editable file offers Save and asks about unsaved changes on close.
 */
public class MBEditPanel extends MBInternalFrame
{
    private String fileName;
    private JTextArea text = new JTextArea();
    /**
     * True after any insert or removal in the text, and false again after a successful save. Only
     * an editable file can set it, because the listener is added only in that case.
     */
    private boolean changed = false;

    /** Shows the file read-only. */
    public MBEditPanel(String tempFile, LogEventProcessor tempLep)
    {
        this(tempFile, false, tempLep);
    }

    public MBEditPanel(String tempFile, boolean editable, LogEventProcessor tempLep)
    {
        super(new File(tempFile).getName() + (editable ? "" : " (read only)"), true, tempLep);
        fileName = tempFile;
        text.setFont(new Font("Monospaced", Font.PLAIN, 12));
        text.setEditable(editable);
        text.setBackground(MBGuiConstants.ColorFieldBackground);
        try
        {
            FileReader in = new FileReader(fileName);
            // If the read fails, the error is logged and the frame still opens with whatever text
            // was loaded.
            text.read(in, null);
            in.close();
        }
        catch (IOException ioe)
        {
            lep.LogException("The file " + fileName + " could not be read", ioe);
        }
        // Puts the caret at the start so the view opens on the first line of the file.
        text.setCaretPosition(0);
        JScrollPane scroll = new JScrollPane(text);
        scroll.setPreferredSize(new Dimension(640, 420));
        getContentPane().add(scroll, BorderLayout.CENTER);

        Vector buttons = new Vector();
        if (editable)
        {
            JButton btSave = new JButton("Save");
            btSave.setForeground(MBGuiConstants.ColorActionButton);
            btSave.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    save();
                }
            });
            buttons.addElement(btSave);
            // The listener is added after the file has been read, so loading the text does not
            // count as a change. Attribute-only updates (changedUpdate) are ignored.
            text.getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e) { changed = true; }
                public void removeUpdate(DocumentEvent e) { changed = true; }
                public void changedUpdate(DocumentEvent e) { }
            });
        }
        JButton btClose = new JButton("Close");
        btClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                closeEditor();
            }
        });
        buttons.addElement(btClose);
        addButtonPanel(null, buttons);
        // The inherited Cancel button is hidden, so Close is the only button that ends the frame.
        btnCancel.setVisible(false);
        // The close box must not dispose the frame directly; internalFrameClosing sends it through
        // closeEditor so unsaved changes are asked about first.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getStatus().updateStatus(fileName, false);
        pack();
        setVisible(true);
    }

    private void save()
    {
        try
        {
            FileWriter out = new FileWriter(fileName);
            text.write(out);
            out.close();
            // This is reached only when write and close both succeeded; after an IOException
            // changed stays true, and closeEditor uses that to keep the frame open.
            changed = false;
            getStatus().updateStatus("Saved " + fileName, false);
        }
        catch (IOException ioe)
        {
            lep.LogException("The file " + fileName + " could not be saved", ioe);
        }
    }

    /** Closes, first asking whether to save unsaved changes. */
    private void closeEditor()
    {
        // The question runs on a new thread, so the calling handler returns at once. With no
        // unsaved changes, or when the answer is No, the frame is disposed and any edits are
        // dropped.
        new Thread(new Runnable()
        {
            public void run()
            {
                if (changed && new MBMsgBox("Save", "Save the changes to " + fileName + "?", thisFrame, true).isAnswerYes())
                {
                    save();
                    // Still changed means the save just failed, so the frame stays open and the
                    // text is not lost.
                    if (changed)
                        return;
                }
                dispose();
            }
        }).start();
    }

    /**
     * The frame's close box arrives here and takes the same path as the Close button.
     */
    public void internalFrameClosing(InternalFrameEvent e)
    {
        closeEditor();
    }
}
