/*
 * A chooser page for picking parts whose metadata is to be edited. The constructor wraps the
 * caller's build in an MBMetadataBuild that logs through the page's listener source. The top panel
 * holds a combo of the release's tracks in "fix" state, and picking a track turns the page's track
 * action on or off. The keywords mapper is built lazily from the metadata types given to the
 * constructor.
 */
package Build390.Metadata;

import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBGuiConstants;
import Build390.MBMetadataBuild;
import Build390.MBUtilities;
import Build390.MetadataType;
import Build390.UserInterface.Graphic.Widgets.TracksInReleaseCombo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class MetadataEditPartsChooserPage extends AbstractMetadataChooserPage {
    private MetadataKeywordsMapper keywordsMap;
    private MetadataTopComboPanel comboPanel;
    private MetadataType[] metaTypes;

    /**
     * The build's log listener is registered on lep before the MBMetadataBuild is created from the
     * dumped fields, so messages from the new build reach the caller's log listener.
     */
    public MetadataEditPartsChooserPage(MBBuild tempBuild, MetadataType[] metaTypes) throws MBBuildException {
        super("Choose parts to edit metadata  for " + tempBuild.get_driver() + " driver");
        this.metaTypes=metaTypes;
        lep.addEventListener(tempBuild.getLogListener());
        MBMetadataBuild build=new MBMetadataBuild(tempBuild.dumpFields(), lep);
        setBuild(build);
    }
    
    void helpAction() {
       MBUtilities.ShowHelp("HDREDITOR", "chapter9_managing_metadata_MetadataPages"); 
    }
    
    /**
     * Built once and reused, so repeated calls return the same panel and the combo keeps its
     * selection.
     */
    JPanel getTopPanel() throws MBBuildException {
        if(comboPanel==null){
            comboPanel=new MetadataTopComboPanel(this);
        }
        return comboPanel;
    }

    /**
     * Created on first call from the metaTypes passed to the constructor.
     */
    MetadataKeywordsMapper getMetadataKeywordsMapper() {
        if(keywordsMap==null)keywordsMap=new MetadataKeywordsMapper(metaTypes);
        return keywordsMap;
    }

    /**
     * A static nested class that reaches the page only through its field. initializeUI reads the
     * page's metadata build for release, library and address, so that build must be set before the
     * panel is created.
     */
    static class MetadataTopComboPanel extends JPanel{
        private TracksInReleaseCombo trackCombo;
        private final MetadataEditPartsChooserPage page;

        private MetadataTopComboPanel(MetadataEditPartsChooserPage page) throws MBBuildException {
            this.page=page;
            trackCombo=null;
            initializeUI();
        }

        private void initializeUI(){
             GridBagLayout gridBag = new GridBagLayout();
             setLayout(gridBag);
             GridBagConstraints c= new GridBagConstraints();
             JLabel trackLabel=new JLabel("Tracks In Release : "+page.getMetadataBuild().getReleaseInformation().getCmvcName());
             trackCombo=new TracksInReleaseCombo(page.thisFrame,page.lep);
             trackCombo.setLibrary(page.getMetadataBuild().getSetup().GetLibrary(page.lep));
             trackCombo.setRelease(page.getMetadataBuild().getReleaseInformation().getCmvcName());
             Set tempStates=new HashSet();
             // Restricts the combo to tracks in the "fix" state.
             tempStates.add("fix");
             trackCombo.setTrackStates(tempStates);
             trackCombo.addListActionListener(new TrackChangeListener());
             setBorder(BorderFactory.createTitledBorder(LineBorder.createGrayLineBorder(), "Library Address:" + page.getMetadataBuild().getSetup().getCurrentLibraryInfo().getLibraryAddressFullFormat(), 0, 0, null, MBGuiConstants.ColorGroupHeading));
             // The label sits in column 1 with RELATIVE width and the combo in column 2 with
             // REMAINDER, so the combo ends the row. weightx 1 stays set for both, so they share
             // extra width.
             c.gridx=1;
             c.gridy=1;
             c.insets=new Insets(1,1,1,1);
             c.gridwidth=GridBagConstraints.RELATIVE;
             c.weightx=1;
             gridBag.setConstraints(trackLabel,c);
             add(trackLabel);
              c.gridx=2;
             c.insets=new Insets(1,1,1,1);
             c.gridwidth=GridBagConstraints.REMAINDER;
             gridBag.setConstraints(trackCombo,c);
             add(trackCombo);
        }

        /**
         * A non-blank selection enables the track action for the trimmed track name, and a null
         * selection disables it with an empty name. A selection that trims to blank leaves the
         * state as it was.
         */
        class TrackChangeListener implements ActionListener{
             public void actionPerformed(ActionEvent e) {
                 if(trackCombo.elementSelected()!=null){
                     String track=trackCombo.elementSelected().trim();
                     if(track.length()>0)  page.setEnableTrackAction(track,true);
                    }
                 else
                    page.setEnableTrackAction("",false);

             }
         }
      }

    public Dimension getMinimumSize(){
      Dimension oldPref=new Dimension(200,220);
      return oldPref;
    }
    public Dimension getPreferredSize(){
     return new Dimension(490,507);
    }    
}
