package nl.telvevel.ibabsandroid.apache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HtmlUnescaperTest {

    @Test
    public void namedAndNumericEntitiesBecomeTheirCharacters() {
        // Decimal &#65; and hex &#x41; both give "A".
        assertEquals("<b>Caf\u00e9 & \u20ac 5 \u2013 A A</b>",
                HtmlUnescaper.unescape("&lt;b&gt;Caf&eacute; &amp; &euro; 5 &ndash; &#65; &#x41;&lt;/b&gt;"));
    }

    @Test
    public void textWithoutEntitiesAndUnknownEntitiesStayAsTheyAre() {
        // An unknown entity is kept verbatim, ampersand and semicolon included.
        assertEquals("a &bogus; b", HtmlUnescaper.unescape("a &bogus; b"));
    }
}
