/*
 * Tries several translators at one input position in the order they were given, and returns the
 * count from the first one that consumes anything. A result of 0 means none matched, and the
 * caller then copies the character itself.
 */
package nl.telvevel.ibabsandroid.apache;

import java.io.IOException;
import java.io.Writer;

public class ChainedTranslator extends CharSequenceTranslator {
    private final CharSequenceTranslator[] translators;

    public ChainedTranslator(CharSequenceTranslator... translators) {
        // The varargs array is cloned, so later changes to the caller's array do not alter the
        // chain.
        this.translators = translators == null?null:(CharSequenceTranslator[])translators.clone();
    }

    @Override
    public int translate(CharSequence input, int index, Writer out) throws IOException {
        CharSequenceTranslator[] translators = this.translators;
        int count = translators.length;

        for(int i = 0; i < count; ++i) {
            CharSequenceTranslator translator = translators[i];
            int consumed = translator.translate(input, index, out);
            // Stopping at the first nonzero count means earlier translators win over later ones at
            // the same position.
            if(consumed != 0) {
                return consumed;
            }
        }

        return 0;
    }
}
