/*
 * Replaces the longest key from a fixed table that starts at the current position. The constructor
 * records the shortest and longest key lengths, and translate tries every length from the longest
 * down to the shortest.
 */
package nl.telvevel.ibabsandroid.apache;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

public class LookupTranslator extends CharSequenceTranslator {
    private final HashMap<CharSequence, CharSequence> lookup;
    private final int minKeyLength;
    private final int maxKeyLength;

    public LookupTranslator(CharSequence[]... lookup) {
        this.lookup = new HashMap<>();
        int maxLength = 0;
        int minLength = Integer.MAX_VALUE;
        if(lookup != null) {
            CharSequence[][] pairs = lookup;
            int count = lookup.length;

            for(int i = 0; i < count; ++i) {
                CharSequence[] pair = pairs[i];
                // A repeated key keeps the value from its last pair.
                this.lookup.put(pair[0], pair[1]);
                int keyLength = pair[0].length();
                if(keyLength < minLength) {
                    minLength = keyLength;
                }

                if(keyLength > maxLength) {
                    maxLength = keyLength;
                }
            }
        }

        // With no pairs, minKeyLength stays Integer.MAX_VALUE and maxKeyLength 0, so translate
        // tries no length and returns 0.
        this.minKeyLength = minLength;
        this.maxKeyLength = maxLength;
    }

    @Override
    public int translate(CharSequence input, int index, Writer out) throws IOException {
        int max = this.maxKeyLength;
        // Near the end only the remaining characters are tried: with 3 chars left and maxKeyLength
        // 8, max becomes 3.
        if(index + max > input.length()) {
            max = input.length() - index;
        }

        // Longest first: with keys "ab" and "abc", input "abcd" matches "abc" and returns 3. A
        // match needs the subsequence to equal the stored key, as a String does with String keys.
        for(int keyLength = max; keyLength >= this.minKeyLength; --keyLength) {
            CharSequence key = input.subSequence(index, index + keyLength);
            CharSequence result = this.lookup.get(key);
            if(result != null) {
                out.write(result.toString());
                return keyLength;
            }
        }

        return 0;
    }
}
