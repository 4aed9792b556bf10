// Stand-in for the maker's utility library (not served by any registry): the unchecked form of an
// interruption, so that it passes through code that catches and logs other failures.
package com.vector.cfg.util.exceptions;

/**
 * Signals that the current thread was interrupted.
 */
public class InterruptedRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InterruptedRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * Throws an {@link InterruptedRuntimeException} when the root cause of the given failure (the
     * last one in its cause chain) is an interruption; otherwise returns.
     */
    public static void throwExceptionIfRootCauseWasInterruptedException(Throwable throwable) {
        Throwable root = throwable;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        if (throwable instanceof InterruptedRuntimeException) {
            throw (InterruptedRuntimeException) throwable;
        }
        if (root instanceof InterruptedException || root instanceof InterruptedRuntimeException) {
            throw new InterruptedRuntimeException(throwable);
        }
    }
}
