/*
 * Base class for text translators. Each subclass handles one input position and returns how many
 * code points it consumed. The final methods here walk the whole input, pass each position to the
 * subclass and copy through any position it leaves alone.
 */
package nl.telvevel.ibabsandroid.apache;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public abstract class CharSequenceTranslator {
    public CharSequenceTranslator() {
    }

    /**
     * Contract: write any replacement for the text at index to out and return the number of code
     * points consumed. Return 0 to leave the character to the caller.
     */
    public abstract int translate(CharSequence input, int index, Writer out) throws IOException;

    public final String translate(CharSequence input) {
        if(input == null) {
            return null;
        } else {
            try {
                // Twice the input length is only a starting capacity; the StringWriter grows as
                // needed.
                StringWriter writer = new StringWriter(input.length() * 2);
                this.translate(input, writer);
                return writer.toString();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A null out raises IllegalArgumentException, while a null input writes nothing.
     */
    public final void translate(CharSequence input, Writer out) throws IOException {
        if(out == null) {
            throw new IllegalArgumentException("The Writer must not be null");
        } else if(input != null) {
            int length = input.length();
            int index = 0;
            while(index < length) {
                int consumed = this.translate(input, index, out);
                // On 0 the whole code point at index is copied, so a surrogate pair moves as two
                // chars at once.
                if(consumed == 0) {
                    char[] chars = Character.toChars(Character.codePointAt(input, index));
                    out.write(chars);
                    index += chars.length;
                } else {
                    // The count is taken in code points, advancing by Character.charCount for
                    // each. For an ASCII match such as "&amp;" that is 5 chars, so "a&amp;b"
                    // copies 'a', skips the 5-char entity and then copies 'b'.
                    for(int i = 0; i < consumed; ++i) {
                        index += Character.charCount(Character.codePointAt(input, index));
                    }
                }
            }
        }

    }
}
