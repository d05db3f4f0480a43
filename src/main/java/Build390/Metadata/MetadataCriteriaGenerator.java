/*
 * Reads filter entries as the metadata dialogs produce them and builds one AND-combined criteria
 * object of library metadata matches. The mapper decides which keywords are library metadata; the
 * keywords it cannot map are kept so the caller can report them. generateCriteria must run before
 * foundNonMetadataKeywords, which reports only the last run.
 */
package Build390.Metadata;

import Build390.Filter.Criteria.AndOperationCriteria;
import Build390.Filter.Criteria.MultiFilterCriteria;
import Build390.Metadata.Criteria.CmvcMetadataFilterCriteria;

import java.util.Iterator;
import java.util.Vector;

/**
 * Turns filter entries "KEYWORD OP VALUE" (ended by "," or "|") into library metadata criteria,
 * one for each keyword kept in the library; the others are collected as non-metadata keywords.
 */
public class MetadataCriteriaGenerator
{
    private MetadataKeywordsMapper mapper;
    private boolean useRegularExpression;
    private StringBuffer nonMetadataKeywords = new StringBuffer();

    public MetadataCriteriaGenerator(MetadataKeywordsMapper mapper, boolean useRegularExpression)
    {
        this.mapper = mapper;
        this.useRegularExpression = useRegularExpression;
    }

    /** @throws java.util.regex.PatternSyntaxException for a bad regular expression */
    public MultiFilterCriteria generateCriteria(Vector findEntries)
    {
        // Cleared on each call, so the unmapped keywords reported afterwards belong to this call
        // only.
        nonMetadataKeywords.setLength(0);
        MultiFilterCriteria criteria = new AndOperationCriteria();
        for (Iterator iter = findEntries.iterator(); iter.hasNext();)
        {
            // For "PART EQ abc," the trim and the removal of one trailing comma or bar give "PART
            // EQ abc". The limit of three keeps spaces inside the value, so "DESC EQ a b" yields
            // the value "a b".
            String entry = ((String) iter.next()).trim().replaceAll("[,|]$", "");
            String[] words = entry.split("\\s+", 3);
            // Entries without a value are dropped without being reported.
            if (words.length < 3)
                continue;
            String real = mapper.getRealKeyword(words[0]);
            if (real == null)
            {
                nonMetadataKeywords.append(words[0]).append("\n");
                continue;
            }
            CmvcMetadataFilterCriteria one = new CmvcMetadataFilterCriteria(real, words[2].trim());
            // usePatternAsStringLiteral is called, when it is needed, before compile.
            if (!useRegularExpression)
                one.usePatternAsStringLiteral();
            one.compile();
            criteria.addFilterCriteria(one);
        }
        return criteria;
    }

    public String foundNonMetadataKeywords()
    {
        return nonMetadataKeywords.toString().trim();
    }
}
