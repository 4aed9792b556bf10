/*
 * Self-typed builder base: action returns T, so subinterfaces keep chaining their own type.
 */
package com.vector.ctrl.assistant;

import java.util.function.Consumer;

public interface IAssistantContributionManagerSpecification<T extends IAssistantContributionManagerSpecification<T>> {
	T action(Consumer<IAssistantActionControlSpecification> actionSpecification);
}
