// Stand-in for the maker's base library (not served by any registry): string helpers.
package com.vector.davinci.util.base;

/**
 * String helpers.
 */
public final class VStringUtil {

    private VStringUtil() {
    }

    /**
     * Splits the text into its lines at "\r\n", "\r" or "\n". Every line is kept, also empty ones
     * at the end, so the result has at least one element (the empty text gives one empty line).
     */
    public static String[] splitNl(String text) {
        return text.split("\r\n|\r|\n", -1);
    }
}
