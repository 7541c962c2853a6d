package nl.telvevel.ibabsandroid.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class CryptoStreamsTest {

    /**
     * 16-byte key and IV.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void whatIsEncryptedReadsBackTheSamePaddedToTheBlockSize() throws Exception {
        byte[] plain = "minutes of the meeting, 37 bytes long".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        // Closing writes the final padded block; reading the sink before close would miss it.
        try (OutputStream out = new EncryptingOutputStream(sink, KEY, IV)) {
            out.write(plain);
        }
        byte[] stored = sink.toByteArray();
        // 37 bytes round up to 3 blocks of 16, which is 48.
        assertEquals(48, stored.length);
        // The first 37 stored bytes must differ from the plain text.
        assertFalse(Arrays.equals(Arrays.copyOf(stored, plain.length), plain));

        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = new DecryptingInputStream(new ByteArrayInputStream(stored), KEY, IV)) {
            // Seven bytes do not divide 16, so reads cross block edges; the padding must still be
            // stripped to give back 37 bytes.
            byte[] buffer = new byte[7];
            int n;
            while ((n = in.read(buffer)) != -1) {
                read.write(buffer, 0, n);
            }
        }
        assertArrayEquals(plain, read.toByteArray());
    }
}
