/*
 * Kinds of value a column's cells hold, as reported by IColumn.getType.
 */
package com.vector.ctrl.grid.schema;

public enum EValueType {
   TEXT, BOOLEAN, ENUM;
}
