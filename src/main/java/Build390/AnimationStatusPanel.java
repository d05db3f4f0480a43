package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * The panel twin of MBInternalFrame, for a page that shows one of several items at a time (e.g. a
 * card of MultiplePTFFrame): its own status line, animation, Cancel and button row; subclasses
 * fill the center. The menus of getMenuVector join the container's menu bar while the panel shows.
 */
public class AnimationStatusPanel extends JPanel implements MBAnimationStatusWindow
{
    public LogEventProcessor lep;
    protected JButton btnCancel;
    private JInternalFrame container;
    private Vector menus = new Vector();
    private JPanel buttonRow = new JPanel(new BorderLayout());
    /**
     * Created in a field initializer, so btnCancel, the status row and the status exist before the
     * constructor body reads them.
     */
    private MBCancelControl control = new MBCancelControl(this, new Container[] {this});

    /**
     * @param tempLep       the log processor, or null for one with the global listeners
     * @param tempContainer the frame the panel is shown in
     */
    public AnimationStatusPanel(LogEventProcessor tempLep, JInternalFrame tempContainer)
    {
        super(new BorderLayout());
        container = tempContainer;
        // After this line lep is never null.
        lep = tempLep != null ? tempLep : MBBasicInternalFrame.makeLogEventProcessor();
        btnCancel = control.btnCancel;
        JPanel south = new JPanel(new BorderLayout());
        south.add(buttonRow, BorderLayout.CENTER);
        south.add(control.statusRow, BorderLayout.SOUTH);
        add(south, BorderLayout.SOUTH);
        addHierarchyListener(new HierarchyListener()
        {
            public void hierarchyChanged(HierarchyEvent e)
            {
                // Only SHOWING_CHANGED matters: the menus join the bar when the panel becomes
                // visible and leave it when it is hidden, as when another card is shown.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) showMenus(isShowing());
            }
        });
    }

    private void showMenus(boolean show)
    {
        JMenuBar bar = container.getJMenuBar();
        // A container without a menu bar gets no menus, and nothing is kept to add them later.
        if (bar == null) return;
        for (int i = 0; i < menus.size(); i++)
        {
            JMenu menu = (JMenu) menus.elementAt(i);
            // The parent check keeps a menu from being added twice when the panel shows again
            // while the menu is still on the bar.
            if (!show) bar.remove(menu);
            else if (menu.getParent() != bar) bar.add(menu);
        }
        // The bar changed while showing, so it is laid out and painted again.
        bar.revalidate();
        bar.repaint();
    }

    /** The panel's own menus (JMenus); add to it in the constructor. */
    public Vector getMenuVector()
    {
        return menus;
    }

    /** Puts the button row (action buttons, Cancel, help) under the panel; a later call replaces it. */
    public void addButtonPanel(JButton help, Vector actionButtons)
    {
        // Removing first is what makes a later call replace the row rather than add a second one.
        buttonRow.removeAll();
        buttonRow.add(new MBButtonPanel(help, btnCancel, actionButtons), BorderLayout.CENTER);
        buttonRow.revalidate();
    }

    /** Shows a message in a box over the container; the caller waits until the user closes it. */
    public void problemBox(String title, String msg)
    {
        new MBMsgBox(title, msg, container);
    }

    public MBStatus getStatus()
    {
        return control.status;
    }

    public JInternalFrame getEnclosingFrame()
    {
        return container;
    }

    public LogEventProcessor getLogEventProcessor()
    {
        return lep;
    }

    public void actionStarted(MBStop item)
    {
        control.actionStarted(item);
    }

    public void actionEnded(MBStop item)
    {
        control.actionEnded(item);
    }

    /** Called by Cancel before the running item is stopped; subclasses stop their own work. */
    public void stop() throws MBBuildException
    {
    }
}
