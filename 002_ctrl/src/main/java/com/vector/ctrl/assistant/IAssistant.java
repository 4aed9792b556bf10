/*
 * Entry point that opens an assistant from a specification callback; INSTANCE is one shared
 * Assistant.
 */
package com.vector.ctrl.assistant;

import com.vector.ctrl.assistant.internal.Assistant;

import java.util.Optional;
import java.util.function.Consumer;

public interface IAssistant {
	IAssistant INSTANCE = new Assistant();

	<T> Optional<T> show(Consumer<IAssistantSpecification<T>> specification);
}
