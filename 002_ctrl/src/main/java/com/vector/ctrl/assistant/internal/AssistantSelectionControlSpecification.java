/*
 * Collects the setup of a checkable selection control: one of single or multi selection, an
 * optional filter, and one or more columns. Single selection is adapted to the list-based getter
 * and setter that multi selection uses, so callers read one form through getGetter and getSetter.
 * checkState must pass before the specification is used. setChecked forwards to the control
 * builder stored through setAssistantPageControlBuilder.
 */
package com.vector.ctrl.assistant.internal;

import com.vector.ctrl.assistant.IAssistantSelectionControlSpecification;
import com.vector.ctrl.assistant.IAssistantTableColumnSpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * {@link IAssistantSelectionControlSpecification Editor control specification} for
 * controls with single or multi selection.
 */
public class AssistantSelectionControlSpecification<T> implements IAssistantSelectionControlSpecification<T> {

	/**
	 * SWT style chosen by the selection method, CHECK|SINGLE or CHECK|MULTI; it stays 0 until one
	 * of them is called.
	 */
	private int defaultStyle;
	/**
	 * Columns in the order column() was called; each has passed its own checkState before being
	 * added.
	 */
	private final List<AssistantTableColumnSpecification<T>> columns = new ArrayList<AssistantTableColumnSpecification<T>>(4);
	private Supplier<? extends Collection<? extends T>> getter;
	private Consumer<? super List<T>> setter;
	private Function<? super Composite, ? extends Predicate<? super T>> filterCreator;
	private AssistantPageControlBuilder<T> builder;

	@Override
	public AssistantSelectionControlSpecification<T> singleSelection(final Supplier<? extends T> getter, final Consumer<? super T> setter) {
		// Checked here because the wrapping lambdas below are never null, so select() alone would
		// not reject a null getter or setter.
		Objects.requireNonNull(getter);
		Objects.requireNonNull(setter);
		// The list setter reverses the adaptation: an empty list sets null, otherwise only the
		// first element is passed, e.g. [a, b] sets a.
		return select(() -> {
			final T item = getter.get();
			// A null item becomes an empty list and any other item a one-element list.
			return item == null ? Collections.emptyList() : Collections.singletonList(item);
		}, list -> setter.accept(list.isEmpty() ? null : list.get(0)), SWT.CHECK | SWT.SINGLE);
	}

	@Override
	public AssistantSelectionControlSpecification<T> multiSelection(final Supplier<? extends Collection<? extends T>> getter, final Consumer<? super List<T>> setter) {
		return select(getter, setter, SWT.CHECK | SWT.MULTI);
	}

	private AssistantSelectionControlSpecification<T> select(final Supplier<? extends Collection<? extends T>> getter, final Consumer<? super List<T>> setter, final int defaultSelectionStyle) {
		// getter is non-null once either selection method has succeeded, so the two methods
		// exclude each other and each can run only once.
		if (this.getter != null) {
			throw new MethodHasAlreadyBeenCalledException("singleSelection() or multiSelection()");
		}
		this.getter = Objects.requireNonNull(getter);
		this.setter = Objects.requireNonNull(setter);
		this.defaultStyle = defaultSelectionStyle;
		return this;
	}

	public Supplier<? extends Collection<? extends T>> getGetter() {
		return this.getter;
	}

	public Consumer<? super List<T>> getSetter() {
		return this.setter;
	}

	public int getDefaultStyle() {
		return this.defaultStyle;
	}

	@Override
	public AssistantSelectionControlSpecification<T> filter(final Function<? super Composite, ? extends Predicate<? super T>> filterCreator) {
		if (this.filterCreator != null) {
			throw new MethodHasAlreadyBeenCalledException("filter()");
		}
		this.filterCreator = Objects.requireNonNull(filterCreator);
		return this;
	}

	public Function<? super Composite, ? extends Predicate<? super T>> getFilterCreator() {
		return this.filterCreator;
	}

	@Override
	public AssistantSelectionControlSpecification<T> column(final Consumer<IAssistantTableColumnSpecification<T>> columnSpecification) {
		// A null callback is ignored and adds no column.
		if (columnSpecification != null) {
			final AssistantTableColumnSpecification<T> column = new AssistantTableColumnSpecification<T>();
			columnSpecification.accept(column);
			// Throws before the add if the callback set no title or label provider, so an
			// incomplete column never reaches the list.
			column.checkState();
			this.columns.add(column);
		}
		return this;
	}

	public List<AssistantTableColumnSpecification<T>> getColumns() {
		// Returns the internal list itself, so changes made by the caller affect this
		// specification.
		return this.columns;
	}

	public void checkState() {
		// At least one column is required in addition to the selection accessors.
		if (this.getter == null || this.setter == null || this.columns.isEmpty()) {
			throw new IllegalStateException("single selection or multi selection and columns must be specified");
		}
	}

	@Override
	public void setChecked(final T object, final boolean checked) {
		// The builder hands itself on when it creates the specification; the grid must exist
		// before elements are checked.
		this.builder.setChecked(object, checked);
	}

	public void setAssistantPageControlBuilder(final AssistantPageControlBuilder<T> controlBuilder) {
		this.builder = controlBuilder;
	}

}
