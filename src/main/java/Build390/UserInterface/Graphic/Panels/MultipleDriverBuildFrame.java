/*
 * Internal frame for building one defect in several releases at once, with one tab per release.
 * The constructor binds the MultiAparBuildProcess to this frame's status handler and parent frame,
 * then builds the Submit button and the tabs before showing the frame. On Submit, each tab's
 * OneLibraryBuildPanel copies its settings into its driver build, and then the whole process runs
 * once. The frame title and the border title come from the APAR name and the build id in the
 * process info.
 */
package Build390.UserInterface.Graphic.Panels;

import Build390.MBCancelableActionListener;
import Build390.MBDBuild;
import Build390.MBGuiConstants;
import Build390.MBInternalFrame;
import Build390.Process.MultiAparBuildProcess;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class MultipleDriverBuildFrame extends MBInternalFrame {

    /**
     * Shared by the Submit listener and the tab setup; its info supplies the releases, driver
     * builds and base drivers.
     */
    MultiAparBuildProcess buildProcess = null;
    /**
     * Tab titles are release names, which getPanelForRelease relies on to find a release's panel.
     */
    JTabbedPane             releaseDisplay = null;
    private JPanel          mainPanel      = null;

    public MultipleDriverBuildFrame(MultiAparBuildProcess tempProcess){
        // Title example: APAR AB123 with build id 7 gives "AB123-Multiple Driverbuild(7)".
        super(tempProcess.getInfo().getAparName() + "-Multiple Driverbuild(" + tempProcess.getInfo().get_buildid() +")",true,null);
        buildProcess = tempProcess;
        // Keeps the process's own log processor, but sends its status output to this frame's
        // status handler.
        buildProcess.setLEPAndStatusHandler(buildProcess.getLEP(),getStatus());
        buildProcess.setParentFrame(this.thisFrame);
        initializeDisplay();
        setVisible(true);

    }

    private void initializeDisplay(){
        mainPanel = new JPanel(new BorderLayout());
        // The Submit listener reads releaseDisplay only when clicked, so it can be attached before
        // the tabs below exist.
        addButtons();
        addReleaseDisplay();
    }

    private void addButtons(){
        final JButton submitButton = new JButton("Submit");
        Vector actionButtons = new Vector();
        actionButtons.addElement(submitButton);
        addButtonPanel(null,actionButtons);
        // doAction runs through MBCancelableActionListener, and postAction hides Submit, which
        // blocks a second submission from this frame.
        submitButton.addActionListener(new MBCancelableActionListener(this){
            public void doAction(ActionEvent e){
                // All tabs are updated before run, so every release's driver build carries its
                // panel settings when the process starts.
                for(int tabIndex = 0; tabIndex < releaseDisplay.getTabCount(); tabIndex ++){
                    // The cast holds because addReleaseDisplay adds only OneLibraryBuildPanel
                    // tabs.
                    OneLibraryBuildPanel currentPanel = (OneLibraryBuildPanel)releaseDisplay.getComponentAt(tabIndex);
                    currentPanel.setBuildSettings();
                }
                buildProcess.run();
            }
            public void postAction(){
                submitButton.setVisible(false);
            }
        });
        // The inherited cancel button is hidden, so Submit is the only action button shown.
        btnCancel.setVisible(false);
    }

    private void addReleaseDisplay(){
        releaseDisplay = new JTabbedPane();

        releaseDisplay.setBorder(BorderFactory.createTitledBorder(LineBorder.createGrayLineBorder(),
                                                        "Defect " + buildProcess.getInfo().getAparName(),
                                                        TitledBorder.DEFAULT_JUSTIFICATION,
                                                        TitledBorder.DEFAULT_POSITION,
                                                        null,
                                                        MBGuiConstants.ColorGroupHeading));

        // The tab order follows the iteration order of the releases-to-handle collection.
        Iterator releaseIterator = buildProcess.getInfo().getReleasesToHandle().iterator();
        while(releaseIterator.hasNext()){
            String oneRelease = releaseIterator.next().toString();
            MBDBuild dBuild = buildProcess.getInfo().getDriverBuildForRelease(oneRelease);
            // only the first base driver of the release is used
            String baseDriver = (String)(buildProcess.getInfo().getBaseDriversForRelease(oneRelease).get(0));

            // Each panel gets the driver build for its release, the chosen base driver and this
            // frame as its owner.
            JPanel oneDisplay = new OneLibraryBuildPanel(dBuild,baseDriver,this);
            releaseDisplay.addTab(oneRelease,oneDisplay);
        }
        getContentPane().add("Center",releaseDisplay);
    }

    public OneLibraryBuildPanel getPanelForRelease(String release){
        // If no tab has this release as its title, indexOfTab returns -1 and getComponentAt throws
        // an IndexOutOfBoundsException.
        return (OneLibraryBuildPanel)releaseDisplay.getComponentAt(releaseDisplay.indexOfTab(release));
    }
}
