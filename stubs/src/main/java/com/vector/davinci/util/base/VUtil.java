// Stand-in for the maker's base library (not served by any registry): basic constants and casts.
package com.vector.davinci.util.base;

/**
 * Basic constants and casts.
 */
public final class VUtil {

    /** The line separator used inside texts. */
    public static final String NL = "\n";

    private VUtil() {
    }

    /** Casts without a compiler warning at the caller; a wrong type fails where the value is used. */
    @SuppressWarnings("unchecked")
    public static <T> T uncheckedCast(Object object) {
        return (T) object;
    }
}
