/*
 * Shows a driver build in a read-only internal frame built on the shared build viewer.
 * initializeDialog adds rows for levels, U tracks, components and directories below the base rows,
 * plus disabled Controlled and Delta Build boxes and a Build Phases menu item. displayBuildInfo
 * fills these widgets from an MBDBuild's getters. None of the added fields can be edited, so the
 * frame only displays values.
 */
package Build390;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class MBDBuildEdit extends MBBuildEdit
{
    private MBDBuild build;
    JLabel label10, label12, label13, label14;
    JTextField tfCLevels, tfUTracks;
    JList compList, dirList;
    JMenuItem btnPhases;
    JInternalFrame thisFrame;

    /**
     * The build field is set only after the superclass constructor returns; displayBuildInfo works
     * from its argument, not from this field.
     */
    public MBDBuildEdit(JInternalFrame pFrame, MBDBuild tempBuild) throws MBBuildException
    {   super("Driver Build Viewer", pFrame, tempBuild);
        build = tempBuild;
        
        thisFrame = this;
        
        setVisible(true);
    }
    
    protected void initializeDialog()
    {   super.initializeDialog();
    
        // New rows start one below the last row used by the base layout; with bottom at 7, the
        // labels go in rows 8 to 11 and the check box panel goes in row 12.
        int bottom = getBottomRow();
        
        // One constraints object is reused for every component, so weighty, and later gridwidth
        // and fill, carry over to each component placed after they are set.
        GridBagConstraints c = new GridBagConstraints();
        c.weighty = 1.0;
        c.gridx = 1;
        
        label10 = new JLabel("Levels");
        c.gridy = bottom + 1;
        gridBag.setConstraints(label10, c);
        centerPanel.add(label10);
        
        label12 = new JLabel("U Tracks");
        c.gridy = bottom + 2;
        gridBag.setConstraints(label12, c);
        centerPanel.add(label12);
        
        label13 = new JLabel(" Components");
        c.gridy = bottom + 3;
        gridBag.setConstraints(label13, c);
        centerPanel.add(label13);
        
        label14 = new JLabel("Directories");
        c.gridy = bottom + 4;
        gridBag.setConstraints(label14, c);
        centerPanel.add(label14);

        
        // The value column starts at x 2, spans two columns and fills horizontally.
        c.gridx = 2;
        c.weightx = 0;
        tfCLevels = new JTextField();
        tfCLevels.setEditable(false);
        tfCLevels.setBackground(MBGuiConstants.ColorFieldBackground);
        c.gridy = bottom + 1;
        c.gridwidth = 2;
        c.fill = c.HORIZONTAL;
        gridBag.setConstraints(tfCLevels, c);
        centerPanel.add(tfCLevels);
        
        tfUTracks = new JTextField();
        tfUTracks.setEditable(false);
        tfUTracks.setBackground(MBGuiConstants.ColorFieldBackground);
        c.gridy = bottom + 2;
        gridBag.setConstraints(tfUTracks, c);
        centerPanel.add(tfUTracks);
        
        // The lists sit inside scroll panes, so long component or directory lists scroll instead
        // of growing the dialog.
        compList = new JList();
        compList.setBackground(MBGuiConstants.ColorFieldBackground);
        c.gridy = bottom + 3;
        JScrollPane compScroll = new JScrollPane(compList);
        gridBag.setConstraints(compScroll, c);
        centerPanel.add(compScroll);
        
        dirList = new JList();
        dirList.setBackground(MBGuiConstants.ColorFieldBackground);
        c.gridy = bottom + 4;
        JScrollPane dirScroll = new JScrollPane(dirList);
        gridBag.setConstraints(dirScroll, c);
        centerPanel.add(dirScroll);
        
        c.gridy = bottom + 5;
        c.gridx = 1;
        JPanel tempPanel = new JPanel();
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, which makes the panel the last
        // cell of its row.
        c.gridwidth = 0;
        gridBag.setConstraints(tempPanel, c);
        centerPanel.add(tempPanel);
        // The check boxes are fields of the base class; they are disabled so they only reflect the
        // build's flags.
        cbControlled = new JCheckBox("Controlled");
        cbControlled.setEnabled(false);
    tempPanel.add(cbControlled);
        cbDelta = new JCheckBox("Delta Build");
        cbDelta.setEnabled(false);
    tempPanel.add(cbDelta);
        
        btnPhases = new JMenuItem("Build Phases");
        c.gridy = bottom + 6;
        c.gridx = 1;
        c.fill = c.NONE;
        c.gridwidth = 0;
        // The item goes into the last menu of the frame's menu bar, which needs at least one menu
        // for this index to be valid.
        JMenu infoMenu = getJMenuBar().getMenu(getJMenuBar().getMenuCount() - 1);
        infoMenu.add(btnPhases);
        
        btnPhases.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                new Thread(
                    new Runnable()
                    {
                        public void run()
                        {
                        }
                    }
                ).start();
            }
        });
        
        
    }
    
    public void displayBuildInfo(MBBuild tempBuild)
    {   super.displayBuildInfo(tempBuild);
        // The cast throws ClassCastException for any other build type. A null value leaves its
        // widget as it was rather than clearing it, and each list getter call builds a fresh copy.
        MBDBuild build = (MBDBuild) tempBuild;
        if (build != null)
        {   
            String clevels = build.getCLevels();
            if (clevels != null)
            {   tfCLevels.setText(clevels);
            }
            String utracks = build.getUTracks();
            if (utracks != null)
            {   tfUTracks.setText(utracks);
            }
            if (build.getComponents() != null)
            {   compList.setListData(build.getComponents());
            }
            if (build.getDirectories() != null)
            {   dirList.setListData(build.getDirectories());
            }
            cbControlled.setSelected(build.get_controlled());
            cbDelta.setSelected(build.get_deltaBuild());
            // Build Phases is disabled when the status is null or blank, such as "  "; otherwise
            // its enabled state is left unchanged.
            if(build.get_status() == null)
            {   btnPhases.setEnabled(false);
            }
            else if(build.get_status().trim().length() < 1)
            {   btnPhases.setEnabled(false);
            }
        }
    }
    
    /**
     * Returns the same directory constant as MBDBuild.getGeneralDirectoryHeader.
     */
    protected String buildDirectory()
    {   return MBConstants.DRIVERBUILDDIRECTORY;
    }
    
    /**
     * Accepts a name that starts with F or D, contains no dot and exists in the given folder:
     * "F1234" passes if present, while "F1234.log" and "x12" do not.
     */
    class CommandFilter implements FilenameFilter
    {
        public boolean accept(File dir, String name)
        {
            boolean rtrn = false;
            if(name.startsWith("F") | name.startsWith("D"))
            {   if(name.indexOf(".") < 0)
                {   if(!name.equals("build390"))
                    {   File temp = new File(dir, name);
                        rtrn = temp.exists();
                    }
                }
            }
            return rtrn;
        }
    }
    
    /**
     * The size is fixed at 300 by 500 pixels whatever the content.
     */
    public Dimension getPreferredSize()
    {   return new Dimension(300, 500);
    }
    
}
