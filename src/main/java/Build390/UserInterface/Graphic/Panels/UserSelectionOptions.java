/*
 * Holds two serializable on/off search choices: whether to use a regular expression and whether to
 * list all occurrences. Both stay false until their setters are called.
 */
package Build390.UserInterface.Graphic.Panels;

import java.io.Serializable;

public class UserSelectionOptions implements Serializable
{
    private boolean useRegularExpression = false;
    private boolean listAllOccurrences = false;

    public void setListAllOccurrences( boolean selected )
    {
        listAllOccurrences = selected;     
    }
    
    public boolean isListAllOccurrences()
    {
        return listAllOccurrences;
    }

    public void setRegularExpression( boolean selected )
    {
        useRegularExpression = selected;
    }

    public boolean useRegularExpression()
    {
        return useRegularExpression;
    }
}
