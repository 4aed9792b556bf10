/*
 * Hosts one assistant page inside a workbench property or preference page and binds it to the
 * plugin's preference store. The constructor wraps the page in an AssistantPage whose dialog,
 * completion, messages, title and buttons are routed to this page's container. It then reads key,
 * default and setter triples so that each setter first receives the stored value. performDefaults
 * pushes the defaults back through the setters and rebuilds the controls in place, while performOk
 * runs the assistant page's finish step.
 */
package com.vector.ctrl.assistant;

import com.vector.ctrl.assistant.internal.AssistantPage;
import com.vector.davinci.util.base.VUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class AssistantPropertyPage extends PropertyPage implements IWorkbenchPreferencePage {
	private final AssistantPage assistantPage;
	private final IPreferenceStore preferenceStore;
	private final List<String> keys;
	private final List<Consumer<String>> setters;
	private Label descriptionLabel;

	/**
	 * A lambda cannot go straight into an Object varargs slot; passing it through this method
	 * gives it the Supplier<String> target type, after a null check.
	 */
	public static Supplier<String> getter(Supplier<String> getter) {
		return Objects.requireNonNull(getter);
	}

	/**
	 * Same role as getter, for the setter position of a key, default and setter triple.
	 */
	protected static Consumer<String> setter(Consumer<String> setter) {
		return Objects.requireNonNull(setter);
	}

	@SuppressWarnings("unchecked")
	protected static <T> Function<IProgressMonitor, T> defaultFinish(AbstractUIPlugin plugin, Object... keysAndGetters) {
		var preferenceStore = (IPersistentPreferenceStore) plugin.getPreferenceStore();
		return progressMonitor -> {
			try {
				for (int index = 0; index < keysAndGetters.length; index += 2)
					preferenceStore.setValue((String) keysAndGetters[index],
							((Supplier<Object>) keysAndGetters[index + 1]).get().toString());

				preferenceStore.save();
				return null;
			} catch (IOException cause) {
				throw new RuntimeException(cause);
			}
		};
	}

	/**
	 * Defers building the finish function until the supplier is asked; each call builds a new
	 * function over the same key and getter array.
	 */
	public static <T> Supplier<Function<IProgressMonitor, T>> finishWithoutFurtherValidation(AbstractUIPlugin plugin,
			Object... keysAndGetters) {
		return () -> defaultFinish(plugin, keysAndGetters);
	}

	@SuppressWarnings("null")
	public AssistantPropertyPage(IAssistantPage<?> firstPage, AbstractUIPlugin plugin, Object... keysAndGettersAndSetters) {
		// The hosting container plays the dialog role, and completion, messages, title and button
		// updates go to this page rather than to a wizard.
		assistantPage = new AssistantPage(firstPage, true, Collections.emptyList()) {
			@Override
			public Dialog getDialog() {
				return (Dialog) AssistantPropertyPage.this.getContainer();
			}

			@Override
			public void setPageComplete(boolean complete) {
				AssistantPropertyPage.this.setValid(complete);
			}

			@Override
			public void next(Function<IProgressMonitor, ? extends IAssistantPage<? extends Object>> nextPage,
					@SuppressWarnings("unchecked") Supplier<?>... preferences) {
				// A property page holds exactly one page, so moving to a next page is refused.
				throw new UnsupportedOperationException("Property or preference pages don't have a next page");
			}

			@Override
			public void setMessage(String newMessage, int newType) {
				AssistantPropertyPage.this.setMessage(newMessage, newType);
			}

			@Override
			protected void updateTitleAndButtons() {
				AssistantPropertyPage.this.getContainer().updateTitle();
				AssistantPropertyPage.this.getContainer().updateButtons();
			}

			@Override
			@SuppressWarnings("unchecked")
			public <T> void runWithProgress(Function<IProgressMonitor, T> operation, Consumer<? super T> resultConsumer,
					Runnable error, boolean needsProgressMonitor, Object... preferences) {
				Object result;

				try {
					// Runs the operation on the calling thread with a monitor that reports
					// nothing.
					result = operation.apply(new NullProgressMonitor());
				} catch (Throwable cause) {
					// The error message is shown and the page is made invalid only when getMessage
					// yields text. The error callback still runs, and the result consumer is
					// skipped.
					var message = getMessage(cause);

					if (message != null) {
						setMessage(message, ERROR);
						setPageComplete(false);
					}

					if (error != null)
						error.run();

					return;
				}

				resultConsumer.accept((T) result);
			}
		};
		preferenceStore = Objects.requireNonNull(plugin.getPreferenceStore());
		keys = new ArrayList<>(keysAndGettersAndSetters.length >> 1);
		setters = new ArrayList<>(keysAndGettersAndSetters.length >> 1);

		// Arguments are read as triples: key, default value (stored via toString) and a String
		// setter. The setter is called at once with the stored string, which falls back to the
		// default when nothing is stored. Example: ("size", 10, setter(s -> ...)) with no stored
		// value passes "10".
		for (int index = 0; index < keysAndGettersAndSetters.length; index += 3) {
			var key = Objects.requireNonNull((String) keysAndGettersAndSetters[index]);
			keys.add(key);

			var setter = Objects.requireNonNull((Consumer<String>) VUtil.uncheckedCast(keysAndGettersAndSetters[index + 2]));
			setters.add(setter);
			preferenceStore.setDefault(key, keysAndGettersAndSetters[index + 1].toString());
			setter.accept(preferenceStore.getString(key));
		}
	}

	@Override
	public void init(IWorkbench workbench) {
		// Nothing to do here
	}

	@SuppressWarnings("null")
	@Override
	protected Control createContents(Composite parent) {
		// Also called again by performDefaults after resetControl, so title, description and a
		// fresh description label are set up on every call.
		assistantPage.createControl(parent);

		var title = assistantPage.getTitle();

		if (title != null && !title.isEmpty()) {
			setTitle(title);
			getContainer().updateTitle();
		}

		var description = assistantPage.getDescription();

		if (description != null && !description.isEmpty()) {
			setDescription(description);
			// The label is created after the page control, so moveAbove is needed to place it
			// before the page in the parent's child order.
			descriptionLabel = createDescriptionLabel(parent);
			descriptionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			descriptionLabel.moveAbove(assistantPage.getControl());
		}

		getContainer().updateMessage();
		return assistantPage.getControl();
	}

	@SuppressWarnings("null")
	@Override
	protected void performDefaults() {
		// Defaults go through the setters before the controls are rebuilt, so the recreated
		// controls show the default values.
		for (int index = 0; index < keys.size(); index++)
			setters.get(index).accept(preferenceStore.getDefaultString(keys.get(index)));

		var parent = assistantPage.getControl().getParent();
		// Redraw stays off during the rebuild to avoid flicker and is restored in finally even if
		// recreation throws.
		parent.setRedraw(false);

		try {
			// The children are captured before the reset, and the index of the control after the
			// page is kept so the new contents can be moved back into the same slot.
			var controls = Arrays.asList(parent.getChildren());
			var control = controls.indexOf(assistantPage.getControl()) + 1;
			assistantPage.resetControl();

			if (descriptionLabel != null) {
				descriptionLabel.dispose();
				descriptionLabel = null;
			}

			var contents = createContents(parent);
			contents.setLayoutData(new GridData(GridData.FILL_BOTH));
			contents.moveAbove(controls.get(control));

			if (descriptionLabel != null)
				descriptionLabel.moveAbove(contents);

			super.performDefaults();
			parent.layout();
		} finally {
			parent.setRedraw(true);
		}
	}

	@SuppressWarnings({ "null", "unused" })
	@Override
	public boolean performOk() {
		// Returns whatever finish reports; the value finish produces is discarded.
		return assistantPage.finish(value -> {
			// Nothing to do here
		});
	}
}
