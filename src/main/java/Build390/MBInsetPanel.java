/*
 * A JPanel whose getInsets returns margins fixed at construction, so Swing layout managers place
 * its children inside that border.
 */
package Build390;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel that keeps a fixed margin around its contents.
 */
public class MBInsetPanel extends JPanel
{
    private Insets insets;

    public MBInsetPanel(LayoutManager layout, int top, int left, int bottom, int right)
    {
        super(layout);
        insets = new Insets(top, left, bottom, right);
    }

    public MBInsetPanel(int top, int left, int bottom, int right)
    {
        // With no layout given, JPanel's default FlowLayout stays in place.
        insets = new Insets(top, left, bottom, right);
    }

    public Insets getInsets()
    {
        return insets;
    }
}
