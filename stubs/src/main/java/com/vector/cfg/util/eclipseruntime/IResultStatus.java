// Stand-in for the maker's Eclipse-runtime utility library (not served by any registry): a status
// that carries the result of the operation it reports on.
package com.vector.cfg.util.eclipseruntime;

import org.eclipse.core.runtime.IStatus;

/**
 * A status with a result.
 *
 * @param <T> the result type
 */
public interface IResultStatus<T> extends IStatus {

    /** @return the result; may be null, e.g. when the status is not OK */
    T getResult();
}
