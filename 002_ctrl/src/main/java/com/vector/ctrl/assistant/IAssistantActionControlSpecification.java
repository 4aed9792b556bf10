/*
 * Fluent builder for one action control. Each method returns the specification so calls chain,
 * setting label, tooltip, image, run behaviour and an enabling message supplier.
 */
package com.vector.ctrl.assistant;

import java.util.function.Supplier;

import org.eclipse.jface.resource.ImageDescriptor;

public interface IAssistantActionControlSpecification {
	IAssistantActionControlSpecification label(String label);

	IAssistantActionControlSpecification tooltip(String tooltip);

	IAssistantActionControlSpecification image(ImageDescriptor image);

	IAssistantActionControlSpecification action(Runnable action);

	IAssistantActionControlSpecification isEnabled(Supplier<String> message);
}
