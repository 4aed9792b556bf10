/*
 * Runs an assistant specification as a JFace wizard. The constructor lets the caller fill a fresh
 * specification, checks it, and copies the window title, default page image and progress-monitor
 * need from it. It then adds a single AssistantPage built from the specification's initial page.
 * Finishing is delegated to the current AssistantPage, which hands its result to the result
 * consumer.
 */
package com.vector.ctrl.assistant;

import com.vector.ctrl.assistant.internal.AssistantDialog;
import com.vector.ctrl.assistant.internal.AssistantPage;
import com.vector.ctrl.assistant.internal.AssistantSpecification;
import com.vector.davinci.util.base.VUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class AssistantWizard<T> extends Wizard {
	private final Consumer<Object> resultConsumer;
	private final AssistantSpecification<T> specification;

	public AssistantWizard(Consumer<IAssistantSpecification<T>> specificationConsumer) {
		// The one-argument form discards the result.
		this(specificationConsumer, result -> { /* Ignore the result */ });
	}

	@SuppressWarnings("unchecked")
	public AssistantWizard(Consumer<IAssistantSpecification<T>> specificationConsumer,
			Consumer<T> resultConsumer) {
		specification = new AssistantSpecification<>();
		this.resultConsumer = (Consumer<Object>) VUtil.uncheckedCast(Objects.requireNonNull(resultConsumer));
		specificationConsumer.accept(specification);
		// The state is checked after the caller's configuration and before any value is read from
		// the specification.
		specification.checkState();
		setWindowTitle(specification.getTitle());

		ImageDescriptor image = specification.getImage();

		if (image != null)
			setDefaultPageImageDescriptor(image);

		setNeedsProgressMonitor(specification.needsProgressMonitor());
		addPage(new AssistantPage(specification.getInitialPage(),
				specification.shouldShowValidationMessagesBeforeFirstUserInteraction(), Collections.emptyList()));
	}

	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		super.setContainer(wizardContainer);

		// Only an AssistantDialog container is initialized with the specification; other
		// containers, such as a plain WizardDialog, are not.
		if (wizardContainer instanceof AssistantDialog dialog)
			dialog.init(specification);
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		// Creating a page's control may add its next page (finishWithNextDefaults), so a copy of
		// the pages is walked; an added page is created when it is needed.
		for (IWizardPage page : getPages()) {
			page.createControl(pageContainer);
		}
	}

	@Override
	public boolean canFinish() {
		// False while there is no container or when the current page is not an AssistantPage;
		// otherwise that page decides.
		return Optional.ofNullable(getContainer())
				.map(IWizardContainer::getCurrentPage)
				.filter(AssistantPage.class::isInstance).map(AssistantPage.class::cast)
				.filter(AssistantPage::canFinish)
				.isPresent();
	}

	@Override
	public boolean performFinish() {
		@SuppressWarnings("resource")
		var container = (WizardDialog) getContainer();
		var consumer = resultConsumer;

		// Without a container, a non-blocking WizardDialog is opened on the active workbench
		// window's shell. The consumer is wrapped so it closes that dialog before passing the
		// result on.
		if (container == null) {
			container = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), this);
			final var theContainer = container;

			consumer = result -> {
				theContainer.close();
				resultConsumer.accept(result);
			};

			container.setBlockOnOpen(false);
			container.open();
		}

		return ((AssistantPage) container.getCurrentPage()).finish(consumer);
	}

	/**
	 * Searches the pages for a wrapped assistant page of the given type; findAny returns any
	 * match, not necessarily the first.
	 */
	public <P> Optional<P> getPage(Class<P> type) {
		return Arrays.stream(getPages())
				.map(AssistantPage.class::cast)
				.map(AssistantPage::getAssistantPage)
				.filter(type::isInstance)
				.map(type::cast)
				.findAny();
	}
}
