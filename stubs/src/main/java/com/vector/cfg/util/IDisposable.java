// Stand-in for the maker's utility library (not served by any registry): an object that holds
// resources until it is disposed.
package com.vector.cfg.util;

/**
 * Something that must be disposed when no longer used.
 */
public interface IDisposable {

    /** Releases what this object holds. */
    void dispose();
}
