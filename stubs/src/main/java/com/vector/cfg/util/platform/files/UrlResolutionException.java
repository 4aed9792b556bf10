// Stand-in for the maker's platform library (not served by any registry): a URL that could not be
// opened.
package com.vector.cfg.util.platform.files;

/**
 * Thrown when a URL cannot be opened; the message says which and why.
 */
public class UrlResolutionException extends Exception {

    private static final long serialVersionUID = 1L;

    public UrlResolutionException(String message) {
        super(message);
    }
}
