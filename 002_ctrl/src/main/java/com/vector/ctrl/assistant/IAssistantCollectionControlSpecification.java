/*
 * Fluent builder for a collection grid control. It adds columns, adds filters built from a parent
 * composite, can hide the quick type filter, and inherits action contributions through the
 * self-typed contribution manager interface.
 */
package com.vector.ctrl.assistant;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;

public interface IAssistantCollectionControlSpecification<T>
		extends IAssistantContributionManagerSpecification<IAssistantCollectionControlSpecification<T>> {
	IAssistantCollectionControlSpecification<T> column(
			Consumer<IAssistantTableColumnSpecification<T>> columnSpecification);

	IAssistantCollectionControlSpecification<T> filter(
			Function<? super Composite, ? extends Predicate<? super T>> filterFactory);

	IAssistantCollectionControlSpecification<T> hideQuickTypeFilter();
}
