package nl.telvevel.ibabsandroid.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DigestUtilsTest {

    @Test
    public void sha256JoinsPartsAndKeepsLeadingZeros() throws Exception {
        // The parts are joined before hashing, so "a" + "bc" is hashed as "abc".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                DigestUtils.sha256("a", "bc"));
        assertEquals(DigestUtils.sha1("ab", "c"), DigestUtils.sha1("abc"));
    }
}
