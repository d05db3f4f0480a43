package Build390;

import java.io.Serializable;

/**
 * One metadata field the build server knows (a FIELD line of the metadata report): its keyword on
 * the host, the keyword it is kept under in the library (null for a host-only field) and its
 * description.
 */
public class MetadataType implements Serializable
{
    /**
     * Kept fixed so serialized instances stay readable after compatible class changes.
     */
    static final long serialVersionUID = 1111111111111111L;
    private String keyword;
    private String libraryKeyword;
    private String description;

    public MetadataType(String keyword, String libraryKeyword, String description)
    {
        this.keyword = keyword;
        this.libraryKeyword = libraryKeyword;
        this.description = description;
    }

    public String getKeyword()
    {
        return keyword;
    }

    public String getLibraryKeyword()
    {
        return libraryKeyword;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Returns the keyword, which is what a combo box of types displays.
     */
    public String toString()
    {
        return keyword;
    }
}
