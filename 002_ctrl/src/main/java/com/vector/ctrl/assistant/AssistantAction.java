/*
 * Turns an assistant launch into a JFace action whose label always ends in an ellipsis. One
 * message supplier drives both its enabled state and its tooltip: a null message enables the
 * action, and any other message disables it and, unless empty, replaces the tooltip. Running the
 * action hands the stored specification consumer to the assistant's show method.
 */
package com.vector.ctrl.assistant;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class AssistantAction extends Action {
	private static final String ELLIPSIS = "..."; //$NON-NLS-1$
	private final Supplier<String> messageSupplier;
	private final IAssistant assistant;
	private final Consumer<IAssistantSpecification<Object>> specificationConsumer;

	@SuppressWarnings("unchecked")
	public AssistantAction(String label, ImageDescriptor image, Supplier<String> messageSupplier,
			IAssistant assistant, Consumer<? extends IAssistantSpecification<?>> specificationConsumer) {
		// Example: "Export" becomes "Export..." while "Export..." is kept unchanged.
		super(label.endsWith(ELLIPSIS) ? label : label + ELLIPSIS, image);
		this.messageSupplier = Objects.requireNonNull(messageSupplier);
		this.assistant = Objects.requireNonNull(assistant);
		this.specificationConsumer = (Consumer<IAssistantSpecification<Object>>) (Consumer<?>) Objects
				.requireNonNull(specificationConsumer);
	}

	@Override
	public String getToolTipText() {
		var message = messageSupplier.get();

		if (message == null || message.isEmpty()) {
			return super.getToolTipText();
		}

		return message;
	}

	@Override
	public boolean isEnabled() {
		// An empty message still disables the action, even though getToolTipText then falls back
		// to the normal tooltip.
		return super.isEnabled() && messageSupplier.get() == null;
	}

	@Override
	public void run() {
		assistant.show(specificationConsumer);
	}
}
