/*
 * Static final colours and a button size that windows read directly, so changing one value here
 * restyles every screen that uses it.
 */
package Build390;

import java.awt.Color;
import java.awt.Dimension;

/**
 * Colours and sizes shared by the windows of the client.
 */
public class MBGuiConstants
{
    public static final Color ColorActionButton = new Color(0, 0, 128);
    public static final Color ColorFieldBackground = Color.white;
    public static final Color ColorGeneralBackground = new Color(224, 224, 224);
    /**
     * Same RGB value as ColorActionButton, so headings and action buttons match.
     */
    public static final Color ColorGroupHeading = new Color(0, 0, 128);
    public static final Color ColorHelpButton = new Color(0, 100, 0);
    public static final Color ColorRegularText = Color.black;
    public static final Dimension DimensionButton = new Dimension(100, 25);
}
