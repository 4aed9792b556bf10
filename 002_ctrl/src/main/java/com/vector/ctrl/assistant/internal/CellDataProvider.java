/*
 * Pairs a cell value getter with its setter. The package-private constructor limits creation to
 * this package, and neither function is checked for null.
 */
package com.vector.ctrl.assistant.internal;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Holds the getter and the setter of a cell value.
 */
public class CellDataProvider<T> {

	private final Function<? extends T, Object> getter;
	private final BiConsumer<? super T, Object> setter;

	CellDataProvider(final Function<? extends T, Object> getter, final BiConsumer<? super T, Object> setter) {
		this.getter = getter;
		this.setter = setter;
	}

	public Function<? extends T, Object> getCellDataProviderGetter() {
		return this.getter;
	}

	public BiConsumer<? super T, Object> getCellDataProviderSetter() {
		return this.setter;
	}

}
