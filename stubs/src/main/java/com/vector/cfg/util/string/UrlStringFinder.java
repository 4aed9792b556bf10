// Stand-in for the maker's string library (not served by any registry): finds a URL in a text.
package com.vector.cfg.util.string;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the first URL in a text: a scheme (http, https, ftp, file) followed by "://", or "mailto:",
 * up to the next white space or quote or angle bracket. Punctuation that ends a sentence is not
 * part of it. Offsets are those of a document in which the text starts at the given offset.
 */
public class UrlStringFinder {

    private static final Pattern URL =
        Pattern.compile("(?i)\\b(?:(?:https?|ftp|file)://|mailto:)[^\\s\"'<>]+");

    private final String url;
    private final int start;
    private final int end;

    /**
     * @param text the text to search
     * @param offset the document offset of the text's first character
     */
    public UrlStringFinder(String text, int offset) {
        Matcher matcher = URL.matcher(text);
        if (matcher.find()) {
            int e = matcher.end();
            while (e > matcher.start() && ".,;:!?)]}".indexOf(text.charAt(e - 1)) >= 0) {
                e--;
            }
            url = text.substring(matcher.start(), e);
            start = offset + matcher.start();
            end = offset + e;
        } else {
            url = null;
            start = -1;
            end = -1;
        }
    }

    /** @return the URL found, or empty */
    public Optional<String> getUrlProvider() {
        return Optional.ofNullable(url);
    }

    /** @return the document offset of the URL's first character, -1 if none was found */
    public int getStart() {
        return start;
    }

    /** @return the document offset just after the URL, -1 if none was found */
    public int getEnd() {
        return end;
    }
}
