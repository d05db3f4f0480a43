package Build390;

/**
 * Splits a line on a separator like StringTokenizer, but two separators side by side give an
 * empty token instead of being skipped, so field positions stay fixed.
 */
public class SmartStringTokenizer
{
    private String line;
    private String separator;
    private int position = 0;

    public SmartStringTokenizer(String line, String separator)
    {
        this.line = line;
        this.separator = separator;
    }

    public boolean hasMoreTokens()
    {
        // The test is <= so a trailing separator yields one last empty token. For example "a,,b,"
        // gives "a", "", "b", "".
        return position <= line.length();
    }

    /** The next field; an empty string for an empty field, null past the last one. */
    public String nextToken()
    {
        if (!hasMoreTokens())
            return null;
        int end = line.indexOf(separator, position);
        if (end < 0)
            end = line.length();
        String token = line.substring(position, end);
        // Stepping past the whole separator puts the position beyond the end after the last field,
        // which ends the tokens.
        position = end + separator.length();
        return token;
    }
}
