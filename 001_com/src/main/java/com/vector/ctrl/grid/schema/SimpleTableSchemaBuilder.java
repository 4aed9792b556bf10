/*
 * Declares a generic class, typed by T, that has no members.
 */
package com.vector.ctrl.grid.schema;

public class SimpleTableSchemaBuilder<T> {

}
