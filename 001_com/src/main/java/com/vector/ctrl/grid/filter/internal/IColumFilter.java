/*
 * Decides whether an element passes a column filter for a given value.
 */
package com.vector.ctrl.grid.filter.internal;

public interface IColumFilter {

    boolean select(Object element, String filterValue);

}
