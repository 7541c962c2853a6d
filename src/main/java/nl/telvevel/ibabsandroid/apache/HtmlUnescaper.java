/*
 * Ready-made HTML unescaper. One shared chain tries three EntityArrays lookup tables in order and
 * then numeric references such as "&#65;", and unescape returns null for null input.
 */
package nl.telvevel.ibabsandroid.apache;

public class HtmlUnescaper {
    public static final CharSequenceTranslator unescaper;

    public HtmlUnescaper() {
    }

    public static final String unescape(String input) {
        return unescaper.translate(input);
    }

    static {
        // NumericEntityUnescaper is built without options, so it takes its default and leaves
        // numeric references lacking a semicolon untouched.
        unescaper = new ChainedTranslator(new CharSequenceTranslator[]{new LookupTranslator(EntityArrays.basicUnescape()), new LookupTranslator(EntityArrays.iso8859Unescape()), new LookupTranslator(EntityArrays.html40ExtendedUnescape()), new NumericEntityUnescaper()});
    }
}
