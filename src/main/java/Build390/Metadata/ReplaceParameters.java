package Build390.Metadata;

import java.io.Serializable;

/**
 * What a metadata replace asks for: the find entry "KEYWORD=pattern" and the replacement value,
 * whether the pattern is a regular expression, and whether the new values are kept as the
 * results' old elements (an insert) rather than replacing them (an update).
 */
public class ReplaceParameters implements Serializable
{
    /**
     * Kept fixed so serialized instances stay readable after compatible class changes.
     */
    static final long serialVersionUID = 1111111111111111L;
    private String[] replaceEntry;
    private boolean useRegularExpression;
    private boolean replaceWithOldMetadata;

    public ReplaceParameters(String[] replaceEntry, boolean useRegularExpression, boolean replaceWithOldMetadata)
    {
        // The array is kept as given, and getReplaceEntry returns this same array.
        this.replaceEntry = replaceEntry;
        this.useRegularExpression = useRegularExpression;
        this.replaceWithOldMetadata = replaceWithOldMetadata;
    }

    /** { "KEYWORD=pattern", replacement value } */
    public String[] getReplaceEntry()
    {
        return replaceEntry;
    }

    public boolean useRegularExpression()
    {
        return useRegularExpression;
    }

    public boolean replaceWithOldMetadata()
    {
        return replaceWithOldMetadata;
    }

}
