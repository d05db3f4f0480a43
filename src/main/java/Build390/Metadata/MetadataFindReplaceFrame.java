/*
 * Builds the find or find-and-replace dialog of the metadata pages from a finder panel and an
 * optional replacement combo given by the caller, then turns what the user entered into a
 * UserSelection. The setters must be called before display, which lays out the content each time
 * it is called; the finder must be set, or adding it to the panel fails. Only OK stores a
 * selection, built by makeSelection from the finder, the replacement text and the regular
 * expression check box.
 */
package Build390.Metadata;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBModalFrame;
import Build390.UserInterface.Graphic.Panels.UserSelection;
import Build390.UserInterface.Graphic.Panels.UserSelectionOptions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * The modal find (and replace) dialog of the metadata pages: a finder panel supplied by the page,
 * for a replace a replacement combo, and the regular expression option. display() returns when
 * the dialog is closed; getSelection() is then null unless OK was pressed.
 */
abstract class MetadataFindReplaceFrame extends MBModalFrame
{
    private JPanel finder = null;
    private JComboBox replacer = null;
    private JCheckBox regex = new JCheckBox("Regular expression");
    private JMenu menu = new JMenu("Edit");
    private String keywordsText;
    private UserSelection selection = null;

    MetadataFindReplaceFrame(String title, JInternalFrame parent, String[] keywords, LogEventProcessor lep)
    {
        super(title, parent, lep);
        // Gives "Keywords: A, B" for two keywords and an empty string for null or none, in which
        // case display adds no label.
        StringBuffer text = new StringBuffer();
        for (int i = 0; keywords != null && i < keywords.length; i++)
            text.append(i > 0 ? ", " : "Keywords: ").append(keywords[i]);
        keywordsText = text.toString();
        JMenuBar bar = new JMenuBar();
        bar.add(menu);
        setJMenuBar(bar);
    }

    public void attachMenuItemAt(int menuIndex, int itemIndex, Action action, boolean enabled)
    {
        // Inserts the action into menu menuIndex of the bar; the bar made by the constructor has
        // one menu, "Edit", at index 0.
        JMenuItem item = getJMenuBar().getMenu(menuIndex).insert(action, itemIndex);
        item.setEnabled(enabled);
    }

    public void setFinderUI(JPanel finder)
    {
        this.finder = finder;
    }

    public void setReplacerUI(JComboBox replacer)
    {
        this.replacer = replacer;
    }

    public UserSelection getSelection()
    {
        return selection;
    }

    /** shows the dialog and returns when it is closed */
    public void display() throws MBBuildException
    {
        // Zero rows and one column: every added part takes its own row, in the order added.
        JPanel center = new JPanel(new GridLayout(0, 1, 2, 2));
        center.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        if (keywordsText.length() > 0) center.add(new JLabel(keywordsText));
        center.add(finder);
        if (replacer != null)
        {
            JPanel replace = new JPanel(new BorderLayout());
            replace.add(new JLabel("Replace with: "), BorderLayout.WEST);
            replace.add(replacer, BorderLayout.CENTER);
            center.add(replace);
        }
        center.add(regex);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                UserSelectionOptions options = new UserSelectionOptions();
                options.setRegularExpression(regex.isSelected());
                String replacement = null;
                // An editable combo gives the typed text from its editor, which may not yet be the
                // selected item; otherwise the selected item is used.
                Object typed = replacer == null ? null : replacer.isEditable() ? replacer.getEditor().getItem() : replacer.getSelectedItem();
                // Empty text counts as no replacement, so the selection carries null rather than
                // an empty string.
                if (typed != null && typed.toString().length() > 0)
                {
                    replacement = typed.toString();
                    ((Build390.UserInterface.Graphic.Widgets.ComboBoxWithHistory) replacer).addHistoryItem(replacement);
                }
                selection = makeSelection(finder, replacement, options);
                dispose();
            }
        });
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setVisible(true);
    }

    /** the selection read from the finder panel */
    UserSelection makeSelection(JPanel finder, String replacement, UserSelectionOptions options)
    {
        if (finder instanceof ComboWithMetadataKeywordsPanel)
        {
            String find = ((ComboWithMetadataKeywordsPanel) finder).getFindString();
            // No find string gives an empty entry list and null display text.
            if (find == null) return new UserSelection(new Vector(), null, replacement, options);
            Vector entries = new Vector();
            // Turns "PART=abc" into "PART EQ abc,", the entry form MetadataCriteriaGenerator
            // splits into keyword, operator and value.
            entries.addElement(find.replaceFirst("=", " EQ ") + ",");
            return new UserSelection(entries, find, replacement, options);
        }
        // Any other finder is taken as a MetadataComboHistoryPanel; its entries are joined with
        // single spaces for the display text, e.g. "A EQ x," and "B EQ y|" give "A EQ x, B EQ y|".
        Vector entries = ((MetadataComboHistoryPanel) finder).getSelectedEntries();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < entries.size(); i++)
            text.append(i > 0 ? " " : "").append(entries.elementAt(i));
        return new UserSelection(entries, text.toString(), replacement, options);
    }
}
