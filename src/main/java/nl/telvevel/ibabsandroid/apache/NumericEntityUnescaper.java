/*
 * Decodes numeric character references, decimal "&#65;" or hex "&#x41;", into the character they
 * name. The options decide what happens to a reference without a closing semicolon.
 */
package nl.telvevel.ibabsandroid.apache;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.EnumSet;

public class NumericEntityUnescaper extends CharSequenceTranslator {
    /**
     * The constructor never leaves this null, though hasOption still treats null as holding no
     * options.
     */
    private final EnumSet<OPTION> options;

    public boolean hasOption(OPTION option) {
        return this.options == null ? false : this.options.contains(option);
    }

    public NumericEntityUnescaper(OPTION... options) {
        // With no options given, semiColonRequired is the default.
        if(options.length > 0) {
            this.options = EnumSet.copyOf(Arrays.asList(options));
        } else {
            this.options = EnumSet.copyOf(Arrays.asList(new OPTION[]{OPTION.semiColonRequired}));
        }

    }

    @Override
    public int translate(CharSequence input, int index, Writer out) throws IOException {
        int consumed = 0;
        int length = input.length();
        // "&#" starts a numeric entity; an 'x' or 'X' after it marks a hex value
        if(input.charAt(index) == 38 && index < length - 2 && input.charAt(index + 1) == 35) {
            // The check above makes index + 2 fall inside the input, so reading firstChar is in
            // range.
            int end = index + 2;
            boolean isHex = false;
            char firstChar = input.charAt(end);
            if(firstChar == 120 || firstChar == 88) {
                isHex = true;
                ++end;
                // "&#x" at the very end of the input has no digits, so nothing is consumed.
                if(end == length) {
                    return consumed;
                }
            }

            int start;
            // The scan accepts hex letters even for decimal, so "&#6a;" later fails to parse in
            // base 10 and is left as it is.
            for(start = end; end < length && (input.charAt(end) >= 48 && input.charAt(end) <= 57 || input.charAt(end) >= 97 && input.charAt(end) <= 102 || input.charAt(end) >= 65 && input.charAt(end) <= 70); ++end) {
                ;
            }

            // True only when ';' directly follows the digits.
            boolean semiNext = end != length && input.charAt(end) == 59;
            int entityValue;
            if(!semiNext) {
                // When both options are set, semiColonRequired is checked first, so the reference
                // is left as it is instead of raising an error.
                if(this.hasOption(OPTION.semiColonRequired)) {
                    return consumed;
                }

                if(this.hasOption(OPTION.errorIfNoSemiColon)) {
                    throw new IllegalArgumentException("Semi-colon required at end of numeric entity");
                }
            }

            // No digits ("&#;") or a value too large for int make parseInt throw, and 0 is
            // returned so the caller copies the text.
            try {
                if(isHex) {
                    entityValue = Integer.parseInt(input.subSequence(start, end).toString(), 16);
                } else {
                    entityValue = Integer.parseInt(input.subSequence(start, end).toString(), 10);
                }
            } catch (NumberFormatException e) {
                return consumed;
            }

            // Values above 0xFFFF need a surrogate pair. Character.toChars throws
            // IllegalArgumentException for anything above 0x10FFFF.
            if(entityValue > '\uffff') {
                char[] chars = Character.toChars(entityValue);
                out.write(chars[0]);
                out.write(chars[1]);
            } else {
                out.write(entityValue);
            }

            // Counts the chars of "&#", the digits, an optional 'x' and an optional ';'. For
            // "&#x41;" that is 2 + 2 + 1 + 1 = 6, and 'A' is written.
            consumed = 2 + (end - start) + (isHex?1:0) + (semiNext?1:0);
        }

        return consumed;
    }

    public static enum OPTION {
        /**
         * errorIfNoSemiColon throws on a missing ';', while semiColonRequired leaves such
         * references unchanged.
         */
        errorIfNoSemiColon,
        semiColonRequired;

        private OPTION() {
        }
    }
}
