package com.vector.ctrl.assistant;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

/**
 * Describes, how an {@link IAssistant assistant} dialog looks like
 *
 * @param <T>
 *                the type of the expected result of the assistant conversation
 */
public interface IAssistantSpecification<T> {
	/**
	 * All methods return this specification so calls can be chained.
	 */
	IAssistantSpecification<T> parentShell(Shell parent);

	IAssistantSpecification<T> noProgressMonitor();

	IAssistantSpecification<T> title(String dialogTitle);

	IAssistantSpecification<T> image(ImageDescriptor image);

	/**
	 * Initial dialog width and height, in that order.
	 */
	IAssistantSpecification<T> initialSize(int dialogWidth, int dialogHeigth);

	IAssistantSpecification<T> helpContextId(String helpContextId);

	IAssistantSpecification<T> showValidationMessagesBeforeFirstUserInteraction();

	IAssistantSpecification<T> dialogBoundsPersistencyStrategy(int strategy);

	/**
	 * AssistantWizard reads the initial page, title, image and progress flag only after
	 * checkState, so every required value must be set here.
	 */
	IAssistantSpecification<T> initialPage(IAssistantPage<? extends T> page);
}
