package Build390.Filter.Criteria;

import java.util.regex.Pattern;

/**
 * Criteria built on a regular expression; usePatternAsStringLiteral makes the pattern match its
 * text literally. compile must be called before hasMatch, which looks for the pattern anywhere in
 * the text.
 */
public abstract class RegularExpressionCriteria implements FilterCriteria {
    private String regularExpression;
    private boolean literal = false;
    private Pattern pattern = null;

    public RegularExpressionCriteria (String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpression () {
        return regularExpression;
    }

    public void usePatternAsStringLiteral () {
        literal = true;
    }

    public void compile () {
        // The flag is read here, so usePatternAsStringLiteral must come before compile. LITERAL
        // makes every metacharacter plain text.
        pattern = Pattern.compile(regularExpression, literal ? Pattern.LITERAL : 0);
    }

    public String toString () {
        return regularExpression;
    }

    public boolean hasMatch (String text) {
        // Null text is never a match, and find succeeds on a match anywhere, not only on the whole
        // text.
        return text != null && pattern.matcher(text).find();
    }
}
