/*
 * String helpers and rendering of HTML into a TextView with clickable links. setHtmlText parses
 * the HTML, enables link clicks and then passes the text to replaceUrlSpans. replaceUrlSpans swaps
 * each URLSpan for a URLSpanNoUnderline over the same range.
 */
package pt.ctt.d2.courier.utils;

import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import pt.ctt.d2.courier.components.URLSpanNoUnderline;

public class HtmlTextUtils {

    /**
     * Capitalizes the first letter of each word in the input string.
     * <p>
     * Words are split on whitespace only, so short words such as the Portuguese
     * prepositions (de, da, do, das, dos, etc..) are capitalized as well
     */
    public static String capitalizeWords(String input) {
        // Null and "" are returned as they are.
        if (TextUtils.isEmpty(input))
            return input;

        final char[] buffer = input.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder builder = new StringBuilder();
        for (char c : buffer) {
            // A pending capital waits for the next letter, so "1abc" becomes "1Abc" and "joão da
            // silva" becomes "João Da Silva". Letters that follow are never lowered, so "hELLO"
            // stays "HELLO".
            if (capitalizeNext && Character.isLetter(c)) {
                c = Character.toUpperCase(c);
                builder.append(c);
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static void setHtmlText(TextView textView, String text) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The movement method is set so that taps on link spans are handled.
        textView.setText(Html.fromHtml(text));
        //Remove the link underlines
        replaceUrlSpans((Spannable)textView.getText());
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String emptyToNull(String text) {
        // Only an exact "" becomes null; whitespace-only text is kept.
        return "".equals(text) ? null : text;
    }

    public static Spannable replaceUrlSpans(Spannable spannable) {
        // getSpans returns an array, so spans can be removed and added while looping over it.
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            // getURL is read from the old span before the variable is reassigned.
            span = new URLSpanNoUnderline(span.getURL());
            // The replacement covers the same start and end, so the link text and target are
            // unchanged.
            spannable.setSpan(span, start, end, 0);
        }
        return spannable;
    }

}
