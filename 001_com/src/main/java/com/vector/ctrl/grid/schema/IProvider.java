package com.vector.ctrl.grid.schema;

/**
 * Superinterface for all providers for passing providers around without being type specific.
 */
public interface IProvider<D> {
   // empty, just as minimal / basically common base type
}
