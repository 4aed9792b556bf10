package com.vector.ctrl.grid.filter.internal;

import java.util.Set;

/**
 * Filter based on strings.
 */
public interface ITextFilter {
	/**
	 * @return the acceptable values.
	 */
	public Set<String> filterStrings();
}
