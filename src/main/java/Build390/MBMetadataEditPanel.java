package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Shows the host metadata of one part, as read by an MBMetadataValueGenerator, in a keyword and
 * value table.
 */
public class MBMetadataEditPanel extends JPanel
{
    public MBMetadataEditPanel(MBBuild build, MBMetadataValueGenerator values, LogEventProcessor lep)
    {
        super(new BorderLayout());
        // Each row is a String[] of keyword and value, so the rows fill an Object[][] that matches
        // the two column headings.
        Object[][] data = (Object[][]) values.getValues().toArray(new Object[0][]);
        // The heading names the part as class.name together with the build's driver.
        add(new JLabel(values.getPart().getMVSPartClass() + "." + values.getPart().getMVSPartName() + " in " + build.get_driver()), BorderLayout.NORTH);
        add(new JScrollPane(new JTable(data, new Object[] {"Keyword", "Value"})), BorderLayout.CENTER);
    }
}
