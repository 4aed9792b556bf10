/*
 * Column filter that accepts a label only when the given set contains it, and reports that same
 * set as its filter strings.
 */
package com.vector.ctrl.grid.filter;

import java.util.Set;

public class DefaultStringFilter implements IColumFilter {

    private final Set<String> filterStrings ;

    public DefaultStringFilter(Set<String> filterStrings) {
        this.filterStrings = filterStrings;
    }

    @Override
    public Set<String> filterStrings() {
        return filterStrings;
    }

    @Override
    public boolean select(String label) {
        return filterStrings.contains(label);
    }
}
