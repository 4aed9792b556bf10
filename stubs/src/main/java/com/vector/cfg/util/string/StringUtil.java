// Stand-in for the maker's string library (not served by any registry): string helpers.
package com.vector.cfg.util.string;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Splits the text at each occurrence of the separator. Empty parts are left out, so "a||b|"
     * gives "a" and "b", and "|" gives an empty list.
     */
    public static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == separator) {
                if (i > start) {
                    parts.add(text.substring(start, i));
                }
                start = i + 1;
            }
        }
        return parts;
    }
}
