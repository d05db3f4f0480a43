package Build390.Metadata;

import Build390.MetadataType;

/**
 * Maps the keywords the user sees (the host's metadata field names, "virtual") to the keywords
 * the library keeps the metadata under ("real"); a real keyword may carry a numeric suffix for
 * repeated values (DNM1, DNM2, ...).
 */
public class MetadataKeywordsMapper
{
    private MetadataType[] types = new MetadataType[0];

    public MetadataKeywordsMapper()
    {
    }

    public MetadataKeywordsMapper(MetadataType[] types)
    {
        setMetadataTypes(types);
    }

    public void setMetadataTypes(MetadataType[] types)
    {
        // null becomes an empty array, so the lookups need no null checks.
        this.types = types != null ? types : new MetadataType[0];
    }

    public MetadataType[] getMetadataTypes()
    {
        return types;
    }

    public String[] getVirtualKeywordsArray()
    {
        String[] keywords = new String[types.length];
        for (int i = 0; i < types.length; i++)
            keywords[i] = types[i].getKeyword();
        return keywords;
    }

    /** null when the keyword is not a metadata field kept in the library */
    public String getRealKeyword(String virtualKeyword)
    {
        // Trimmed, case-insensitive match where the first type wins. The argument must not be
        // null. A host-only type returns its null library keyword.
        for (int i = 0; i < types.length; i++)
            if (types[i].getKeyword().equalsIgnoreCase(virtualKeyword.trim()))
                return types[i].getLibraryKeyword();
        return null;
    }

    public String getRealKeywordWithSuffix(String virtualKeyword, int suffix)
    {
        String real = getRealKeyword(virtualKeyword);
        // A real keyword "DNM" with suffix 2 gives "DNM2".
        return real == null ? null : real + suffix;
    }
}
