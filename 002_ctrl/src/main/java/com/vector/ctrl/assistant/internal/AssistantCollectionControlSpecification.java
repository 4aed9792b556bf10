package com.vector.ctrl.assistant.internal;

import com.vector.ctrl.assistant.IAssistantActionControlSpecification;
import com.vector.ctrl.assistant.IAssistantCollectionControlSpecification;
import com.vector.ctrl.assistant.IAssistantTableColumnSpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

/**
 * See {@link IAssistantCollectionControlSpecification}.
 * 
 */
public class AssistantCollectionControlSpecification<T>
        extends AssistantContributionManagerSpecification<IAssistantCollectionControlSpecification<T>>
        implements IAssistantCollectionControlSpecification<T>
{
    /** The columns to show. */
    private final List<AssistantTableColumnSpecification<T>> columns = new ArrayList<>(4);
    /** The creator for the filter. */
    private Function<? super Composite, ? extends Predicate<? super T>> filterCreator;
    /** Will be called to get the collection. */
    private final Supplier<? extends Collection<? extends T>> getter;

    /** List of all actions that shall be created. Each action must be created on each toolbar/menu manager. */
    private final List<Consumer<IAssistantActionControlSpecification>> actions = new ArrayList<>(4);

    /** Defines whether the quick type filter textbox above the table shall be set invisible. */
    private boolean hideQuickTypeFilter = false;

    /**
     * @param parGetter
     *            Will be called to get the collection.
     */
    public AssistantCollectionControlSpecification(Supplier<? extends Collection<? extends T>> parGetter)
    {
        getter = Objects.requireNonNull(parGetter);
    }

    @Override
    public IAssistantCollectionControlSpecification<T> column(Consumer<IAssistantTableColumnSpecification<T>> parColumnSpecification)
    {
        // A null column consumer is ignored without error.
        if (parColumnSpecification != null)
        {
            AssistantTableColumnSpecification<T> spec = new AssistantTableColumnSpecification<T>();
            parColumnSpecification.accept(spec);
            // The column is validated before it is added, so an incomplete column throws and is
            // never stored.
            spec.checkState();
            columns.add(spec);
        }
        return this;
    }

    /**
     * @return The list of columns.
     */
    public List<AssistantTableColumnSpecification<T>> getColumns()
    {
        // The live list is returned, not a copy.
        return columns;
    }

    @Override
    public IAssistantCollectionControlSpecification<T> filter(Function<? super Composite, ? extends Predicate<? super T>> parFilterCreator)
    {
        // The filter may be set only once; a null creator is rejected.
        if (this.filterCreator != null)
        {
            throw new MethodHasAlreadyBeenCalledException("filter()");
        }
        else
        {
            this.filterCreator = Objects.requireNonNull(parFilterCreator);
        }
        return this;
    }

    @Override
    public IAssistantCollectionControlSpecification<T> action(Consumer<IAssistantActionControlSpecification> parActionSpecification)
    {
        // Null is silently ignored here, while the base class rejects null. Actions go into this
        // class's own list, which getActions returns.
        if (parActionSpecification != null)
        {
            actions.add(parActionSpecification);
        }
        return this;
    }

    /**
     * @return The list of actions.
     */
    @Override
    public List<Consumer<IAssistantActionControlSpecification>> getActions()
    {
        return actions;
    }

    @Override
    public IAssistantCollectionControlSpecification<T> hideQuickTypeFilter()
    {
        // Calling this repeatedly has no further effect; there is no way to show the filter again.
        hideQuickTypeFilter = true;
        return this;
    }

    /**
     * @return The getter to get the collection.
     */
    public Supplier<? extends Collection<? extends T>> getGetter()
    {
        return getter;
    }

    /**
     * @return {@code true} if the quick type filter textbox above the table shall not be visible, {@code false} otherwise.
     */
    public boolean getHideQuickTypeFilter()
    {
        return hideQuickTypeFilter;
    }

    /**
     * @return The creator for the filter.
     */
    public Function<? super Composite, ? extends Predicate<? super T>> getFilterCreator()
    {
        return filterCreator;
    }

    /**
     * Checks for consistence of specification data.
     */
    public void checkState()
    {
        // The getter is already non-null from the constructor, so at least one column is the only
        // remaining requirement.
        boolean valid = (columns != null) && (!columns.isEmpty());

        if (!valid)
        {
            throw new IllegalStateException("getter and columns must be specified");
        }
    }
}
