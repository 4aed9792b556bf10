package com.vector.ctrl.grid.filter;

import java.util.Collections;
import java.util.Set;

/**
 * StringFilter that filters all strings that aren't on a set while passing
 * {@code null} and empty Strings.
 */
public class EmptyStringFilter implements IColumFilter {

    public static final String EMPTY = "<empty>";

    private final Set<String> acceptedValues;

    public EmptyStringFilter() {
        // With no accepted values, only null and empty labels pass.
        this(Collections.<String>emptySet());
    }

    public EmptyStringFilter(Set<String> acceptedValues) {
        this.acceptedValues = acceptedValues;
    }

    @Override
    public Set<String> filterStrings() {
        // Reports only the EMPTY marker, never the accepted values.
        return Collections.singleton(EMPTY);
    }

    @Override
    public boolean select(String label) {
        // null and "" always pass, even when the accepted set is empty.
        if (label == null || label.isEmpty()) {
            return true;
        }
        return acceptedValues.contains(label);
    }
}
