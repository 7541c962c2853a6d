/*
 * Static text helpers: HTML-parsed string resources, null-or-empty checks, and case-insensitive
 * highlighting of every occurrence of a search term.
 */
package nl.telvevel.ibabsandroid.ui.util;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import nl.telvevel.ibabsandroid.me.R;

public class HtmlHelper {

    /**
     * The resource is formatted with the values first, and the resulting string is then parsed as
     * HTML.
     */
    public static Spanned fromResourceHtml(final Context context, final int idString, final Object... values) {
        return Html.fromHtml(context.getString(idString, values));
    }

    public static boolean isNotEmpty(CharSequence aString) {
        return !isEmpty(aString);
    }

    /**
     * Both null and a zero-length sequence count as empty.
     */
    public static boolean isEmpty(CharSequence aString) {
        return aString == null || aString.length() == 0;
    }

    /**
     * Returns a SpannableString copy of text with a background colour span over each match. The
     * matching lower-cases both strings. For text "Foo foo" and selection "FOO", matches are found
     * at 0 and 4, giving spans [0,3) and [4,7).
     */
    public static SpannableString highlightText(Context ctx, Spanned text, String selection) {
        SpannableString ss = new SpannableString(text);

        // With a null or empty selection the copy is returned without spans.
        if (!isEmpty(selection)) {
            String html = text.toString().toLowerCase();
            final String selectionToLookFor = selection.toLowerCase();

            int idx = 0;

            while (idx != -1) {

                idx = html.indexOf(selectionToLookFor, idx);
                if (idx != -1) {

                    ss.setSpan(
                            new BackgroundColorSpan(ctx.getResources().getColor(R.color.highlight_color_search_result)),
                            idx, idx + selectionToLookFor.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Moving past the whole match keeps matches from overlapping: for "aaa" and
                    // "aa", only [0,2) is highlighted.
                    idx += selectionToLookFor.length();
                }
            }
        }
        return ss;
    }

}
