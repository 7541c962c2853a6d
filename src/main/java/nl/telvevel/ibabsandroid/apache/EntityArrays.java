package nl.telvevel.ibabsandroid.apache;

/**
 * The entity tables HtmlUnescaper looks up, as commons-lang3 provides them.
 */
public class EntityArrays {

    public static String[][] basicUnescape() {
        // Each row pairs an entity with the character it stands for, such as "&amp;" with "&".
        return org.apache.commons.lang3.text.translate.EntityArrays.BASIC_UNESCAPE();
    }

    public static String[][] iso8859Unescape() {
        return org.apache.commons.lang3.text.translate.EntityArrays.ISO8859_1_UNESCAPE();
    }

    public static String[][] html40ExtendedUnescape() {
        return org.apache.commons.lang3.text.translate.EntityArrays.HTML40_EXTENDED_UNESCAPE();
    }
}
