package com.vector.ctrl.grid.data;

/**
 * An interface which gets notified when elements were added or removed.
 */
public interface IDataSourceConnector<T> {
    /**
     * Implementations receive the model object itself, not its index or row id.
     */
    void elementAdded(T addedObject);

    void elementRemoved(T removedObject);
}
