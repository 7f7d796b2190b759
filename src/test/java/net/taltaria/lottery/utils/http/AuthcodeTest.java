/*
 * Round-trips a text with percent escapes, Chinese characters, a space and a plus through
 * Authcode.Encode and Decode. It also shows that Decode returns an empty string for the wrong key
 * or for altered text.
 */
package net.taltaria.lottery.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AuthcodeTest {

    private static final String PLAIN = "from=K3ZS_AND&version=1&lotid=jlk3&name=%E5%BF%AB%E4%B8%89&note=快三 1+1";

    @Test
    public void decodesWithTheKeyItWasEncodedWith() {
        String first = Authcode.Encode(PLAIN, "YOUR_AUTHCODE_KEY");
        String second = Authcode.Encode(PLAIN, "YOUR_AUTHCODE_KEY");
        // Two encodings of the same text differ, yet each decodes to the original.
        assertNotEquals("random key part", first, second);
        assertEquals(PLAIN, Authcode.Decode(first, "YOUR_AUTHCODE_KEY"));
        assertEquals(PLAIN, Authcode.Decode(second, "YOUR_AUTHCODE_KEY"));
    }

    @Test
    public void anotherKeyOrAlteredTextIsRefused() {
        String code = Authcode.Encode(PLAIN, "YOUR_AUTHCODE_KEY");
        assertEquals("", Authcode.Decode(code, "LEBI_URLCODE_API"));
        char c = code.charAt(12);
        // The character at index 12 is replaced by A, or by B if it already was A, so the text
        // always changes.
        String altered = code.substring(0, 12) + (c == 'A' ? 'B' : 'A') + code.substring(13);
        assertEquals("", Authcode.Decode(altered, "YOUR_AUTHCODE_KEY"));
    }
}
