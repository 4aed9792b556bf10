// Stand-in for the maker's base library (not served by any registry): an AutoCloseable whose close
// throws no checked exception.
package com.vector.davinci.util.io;

/**
 * An {@link AutoCloseable} for try-with-resources without a catch clause.
 */
public interface ISafeAutoCloseable extends AutoCloseable {

    @Override
    void close();
}
