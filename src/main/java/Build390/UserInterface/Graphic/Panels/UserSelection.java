package Build390.UserInterface.Graphic.Panels;

import java.util.Vector;

/**
 * What the user entered in a find or replace dialog: the find entries ("KEYWORD OP VALUE,"), the
 * find string ("KEYWORD=VALUE" for a replace, the entries joined for a find), the replacement
 * (null for a find or when left empty) and the options.
 */
public class UserSelection
{
    private Vector findEntries;
    private String findString;
    private String replaceString;
    private UserSelectionOptions options;

    public UserSelection(Vector findEntries, String findString, String replaceString, UserSelectionOptions options)
    {
        // The vector is stored as given, so later changes by the caller show through.
        this.findEntries = findEntries;
        this.findString = findString;
        // May be null, so callers must check before replacing.
        this.replaceString = replaceString;
        this.options = options;
    }

    public Vector getFindEntries()
    {
        return findEntries;
    }

    public String getFindString()
    {
        return findString;
    }

    public String getReplaceString()
    {
        return replaceString;
    }

    public UserSelectionOptions getOptions()
    {
        return options;
    }
}
