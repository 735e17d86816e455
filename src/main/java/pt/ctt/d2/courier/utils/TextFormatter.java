package pt.ctt.d2.courier.utils;

/**
 * Small text helpers.
 */
public class TextFormatter {
    /**
     * Upper-cases the first character: "samsung" gives "Samsung".
     */
    public static String capitalize(String text) {
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
