/*
 * select decides whether a cell label passes; filterStrings supplies the accepted label set that
 * merging builds on.
 */
package com.vector.ctrl.grid.filter;

import java.util.Set;

public interface IColumFilter {
    boolean select(String value);
    Set<String> filterStrings();
}
