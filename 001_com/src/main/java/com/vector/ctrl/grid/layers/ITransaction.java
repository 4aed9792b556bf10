/*
 * close() throws no checked exception, so try-with-resources needs no catch.
 */
package com.vector.ctrl.grid.layers;

public interface ITransaction extends AutoCloseable {
    
    public void close();
}
