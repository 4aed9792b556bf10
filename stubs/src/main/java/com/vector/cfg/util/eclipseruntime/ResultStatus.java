// Stand-in for the maker's Eclipse-runtime utility library (not served by any registry): a result
// together with the status that describes it.
package com.vector.cfg.util.eclipseruntime;

import org.eclipse.core.runtime.IStatus;

/**
 * Answers the status questions from the given status and the result from the given result.
 *
 * @param <T> the result type
 */
public class ResultStatus<T> implements IResultStatus<T> {

    private final T result;
    private final IStatus status;

    public ResultStatus(T result, IStatus status) {
        this.result = result;
        this.status = status;
    }

    @Override
    public T getResult() {
        return result;
    }

    @Override
    public IStatus[] getChildren() {
        return status.getChildren();
    }

    @Override
    public int getCode() {
        return status.getCode();
    }

    @Override
    public Throwable getException() {
        return status.getException();
    }

    @Override
    public String getMessage() {
        return status.getMessage();
    }

    @Override
    public String getPlugin() {
        return status.getPlugin();
    }

    @Override
    public int getSeverity() {
        return status.getSeverity();
    }

    @Override
    public boolean isMultiStatus() {
        return status.isMultiStatus();
    }

    @Override
    public boolean isOK() {
        return status.isOK();
    }

    @Override
    public boolean matches(int severityMask) {
        return status.matches(severityMask);
    }
}
