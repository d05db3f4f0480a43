/*
 * Builds one tab of parts per map entry, with the entry key as the tab title and its collection of
 * parts as the rows, in the map's iteration order. Apply reads the model part's metadata from the
 * library and groups its values by keyword. It then writes that same set to every part selected on
 * the tab being shown, through the library of the build's setup for the build's release.
 */
package Build390.Metadata;

import Build390.MBBuildException;
import Build390.MBCancelableActionListener;
import Build390.MBInternalFrame;
import Build390.MBMetadataBuild;
import Build390.MBPartInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Models parts after one part: the tabs of the chooser page are offered again, and "Apply model"
 * gives the parts chosen on the shown tab the library metadata of the model part.
 */
public class MetadataModelPartChooserPage extends MBInternalFrame
{
    private MBMetadataBuild build;
    private MBPartInfo model;
    private JTabbedPane tabs = new JTabbedPane();

    public MetadataModelPartChooserPage(MBMetadataBuild build, MBPartInfo model, Map compositors)
    {
        super("Model parts after " + MetadataCollection.getKey(model), true, null);
        this.build = build;
        this.model = model;
        for (Iterator iter = compositors.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            DefaultPartsCompositor compositor = new DefaultPartsCompositor();
            compositor.setData((Collection) entry.getValue());
            tabs.add((String) entry.getKey(), new SingleMetadataDisplay((String) entry.getKey(), new MetadataEditDisplayTableModel(), compositor));
        }
        getContentPane().add(new JLabel("Choose the parts to get the metadata of " + MetadataCollection.getKey(model) + ":"), BorderLayout.NORTH);
        getContentPane().add(tabs, BorderLayout.CENTER);
        JButton apply = new JButton("Apply model");
        apply.addActionListener(new MBCancelableActionListener(thisFrame)
        {
            public void doAction(ActionEvent e)
            {
                applyModel();
            }
        });
        Vector buttons = new Vector();
        buttons.addElement(apply);
        addButtonPanel(null, buttons);
        setPreferredSize(new Dimension(520, 420));
        pack();
        setVisible(true);
    }

    private void applyModel()
    {
        // Only the tab in front counts; selections on other tabs are not read.
        Collection chosen = ((SingleMetadataDisplay) tabs.getSelectedComponent()).getSelectedValues();
        try
        {
            MetadataCollection modelHolder = new MetadataCollection();
            // A holder with just the model and no metadata serves as the request; the library's
            // answer replaces it.
            modelHolder.add(model, null);
            modelHolder = build.getSetup().GetLibrary(lep).getPartMetadata(modelHolder, build.get_release());
            Map metadata = new java.util.HashMap();
            for (Iterator iter = modelHolder.get(MetadataCollection.getKey(model)).getElements().iterator(); iter.hasNext();)
            {
                MetadataElement element = (MetadataElement) iter.next();
                // Keeps repeated keywords together in element order, e.g. DNM=a, DNM=b, OWN=x give
                // DNM to [a, b] and OWN to [x].
                if (!metadata.containsKey(element.getKeyword())) metadata.put(element.getKeyword(), new Vector());
                ((Vector) metadata.get(element.getKeyword())).addElement(element.getValue());
            }
            MetadataCollection holder = new MetadataCollection();
            for (Iterator iter = chosen.iterator(); iter.hasNext();)
                holder.add((MBPartInfo) iter.next(), metadata);
            // The library read above has already run when this check finds nothing chosen; nothing
            // is written in that case.
            if (holder.getPartsMap().isEmpty())
            {
                problemBox("Model", "Choose the parts to model after " + MetadataCollection.getKey(model) + ".");
                return;
            }
            build.getSetup().GetLibrary(lep).updatePartMetadata(holder, build.get_release());
            // The count is the size of the holder's parts map, not of the chosen collection.
            getStatus().updateStatus("Metadata of " + MetadataCollection.getKey(model) + " given to " + holder.getPartsMap().size() + " parts.", false);
        }
        catch (MBBuildException mbe)
        {
            // Library failures are logged rather than shown in a box, and the status line is not
            // changed.
            lep.LogException(mbe);
        }
    }
}
