/*
 * Fluent builder for a grid from which items are picked. Picks are made either one at a time
 * through singleSelection's getter and setter, or several at once through multiSelection, whose
 * setter receives a List. Filters built from a parent composite and columns can be added too, and
 * setChecked changes one element's check state directly instead of returning the builder.
 */
package com.vector.ctrl.assistant;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

public interface IAssistantSelectionControlSpecification<T> {
	IAssistantSelectionControlSpecification<T> singleSelection(Supplier<? extends T> getter,
			Consumer<? super T> setter);

	IAssistantSelectionControlSpecification<T> multiSelection(Supplier<? extends Collection<? extends T>> getter,
			Consumer<? super List<T>> setter);

	IAssistantSelectionControlSpecification<T> filter(
			Function<? super Composite, ? extends Predicate<? super T>> filterFactory);

	IAssistantSelectionControlSpecification<T> column(
			Consumer<IAssistantTableColumnSpecification<T>> columnSpecification);

	public void setChecked(T element, boolean checked);
}
