package com.vector.ctrl.assistant.internal;

import com.vector.ctrl.assistant.IAssistantActionControlSpecification;
import com.vector.ctrl.assistant.IAssistantContributionManagerSpecification;
import com.vector.davinci.util.base.VUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * See {@link IAssistantContributionManagerSpecification}.
 * 
 * @param <T>
 *            The implementing class.
 */
public class AssistantContributionManagerSpecification<T extends IAssistantContributionManagerSpecification<T>>
        implements IAssistantContributionManagerSpecification<T>
{
    /** List of all actions that shall be created. Each action must be created on each toolbar/menu manager. */
    private final Collection<Consumer<IAssistantActionControlSpecification>> actions = new ArrayList<>(4);

    /**
     * The cast is sound only when the subclass instantiates T with its own type, as
     * AssistantCollectionControlSpecification does.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T action(Consumer<IAssistantActionControlSpecification> parActionSpecification)
    {
        // Null actions are rejected here.
        actions.add(Objects.requireNonNull(parActionSpecification));
        return (T) VUtil.uncheckedCast(this);
    }

    /**
     * @return The list of actions.
     */
    public Collection<Consumer<IAssistantActionControlSpecification>> getActions()
    {
        return actions;
    }
}
