package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Mainframe.DriverInformation;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.GetBuildTypeList;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

/**
 * The build types of the build's mainframe driver. It hears the driver combo: a chosen driver
 * shows the build types already known for it, and when none are known the host is asked through
 * the driver report, as Refresh (or refresh()) does. A selection that is still in the new list stays selected.
 */
public class MBBuildtypeCombo extends MBRefreshableCombo implements ItemListener
{
    private MBBuild build;
    private MBCancelableActionListener refreshListener;

    public MBBuildtypeCombo(MBBuild tempBuild, MBInternalFrame pFrame, LogEventProcessor lep)
    {
        super(pFrame, lep);
        build = tempBuild;
        setComboEditable(true);
        // Kept in a field so showTypesOf can fire the same cancelable refresh as the Refresh
        // button.
        addButtonActionListener(refreshListener = new MBCancelableActionListener(pFrame)
        {
            public void doAction(ActionEvent evt)
            {
                try
                {
                    refresh();
                }
                catch (MBBuildException mbe)
                {
                    MBBuildtypeCombo.this.lep.LogException(mbe);
                }
            }
        });
        // A build that already names a driver shows its types at once, which may ask the host.
        if (build.get_driver() != null) showTypesOf(build.get_driver());
    }

    /** Asks the host for the build types of the build's driver and lists them. */
    public void refresh() throws MBBuildException
    {
        // Without a release and a driver there is no driver report to ask for, so the list is left
        // as it is.
        if (build.get_release() == null || build.get_driver() == null) return;
        DriverInformation driverInfo = build.getDriverInformation();
        ProcessWrapperForSingleStep wrapper = new ProcessWrapperForSingleStep(lep, pFrame.getStatus());
        GetBuildTypeList getter = new GetBuildTypeList(build, driverInfo, wrapper);
        wrapper.setStep(getter);
        wrapper.externalRun();
        // the report fills the driver known to the setup, which may be another object than the one above
        fill(build.getDriverInformation().getBuildTypes());
    }

    private void fill(final List types)
    {
        // fill can be reached from the refresh worker thread, so the combo is only changed on the
        // event thread.
        MBBasicInternalFrame.runOnEventThread(new Runnable()
        {
            public void run()
            {
                String previous = elementSelected();
                setData(types != null ? types : new Vector());
                // An empty or null list leaves nothing selected.
                if (previous != null && contains(previous)) selectItem(previous);
                else if (types != null && !types.isEmpty()) selectItem((String) types.get(0));
            }
        });
    }

    /** A driver was chosen in the driver combo. */
    public void itemStateChanged(ItemEvent evt)
    {
        // The deselect event of the old driver is ignored; only the newly chosen driver is shown.
        if (evt.getStateChange() == ItemEvent.SELECTED && evt.getItem() != null) showTypesOf(evt.getItem().toString());
    }

    /** Lists the build types known for the driver; when none are known yet, asks the host. */
    private void showTypesOf(String driver)
    {
        // The driver is set on the build first, so a following refresh asks for this driver.
        build.set_driver(driver);
        DriverInformation driverInfo = build.getReleaseInformation().getDriverByName(driver);
        // A known list, even an empty one, is shown without asking the host; only a driver with no
        // list yet triggers the host request.
        if (driverInfo != null && driverInfo.getBuildTypes() != null) fill(driverInfo.getBuildTypes());
        else refreshListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Refresh"));
    }
}
