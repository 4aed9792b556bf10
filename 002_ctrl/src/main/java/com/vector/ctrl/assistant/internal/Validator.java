/*
 * Pairs a page validation callback with the control it checks and shows results as an icon
 * decoration at that control's top left. andThen appends further callbacks to the same validator.
 * The decorate methods create the decoration on first use and then reuse it. clearDecoration only
 * hides it, and getMessage reports the text only while the decoration is shown.
 */
package com.vector.ctrl.assistant.internal;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EErrors;
import com.vector.cfg.gui.core.image.service.specification.EGeneral;
import com.vector.ctrl.assistant.IAssistantPageValidation;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/**
 * Holds a {@link Consumer} and the {@link Control} to decorate.
 */
public class Validator {
	/**
	 * Same numbers as the severities in AssistantPageValidation.
	 */
	private static final int INFO = 1;
	private static final int WARNING = 2;
	private static final int ERROR = 3;

	private Consumer<IAssistantPageValidation> validator;
	private final Control control;
	private ControlDecoration decoration;

	public Validator(final Consumer<IAssistantPageValidation> validator, final Control control) {
		this.validator = Objects.requireNonNull(validator);
		this.control = control;
	}

	public Consumer<IAssistantPageValidation> getValidator() {
		return this.validator;
	}

	public Control getControl() {
		return this.control;
	}

	public void andThen(final Consumer<IAssistantPageValidation> after) {
		// Chains rather than replaces: the earlier callback runs first, then after, each with the
		// same validation object.
		this.validator = this.validator.andThen(after);
	}

	private void updateDecoration(final int severity, final String message) {
		if (this.decoration == null) {
			this.decoration = new ControlDecoration(this.control, SWT.TOP | SWT.LEFT);
		}

		final IImageService imageService = IImageService.getInstance();
		switch (severity) {
		case INFO:
			this.decoration.setImage(imageService.getImage(EGeneral.INFORMATION_8));
			break;
		case WARNING:
			this.decoration.setImage(imageService.getImage(EGeneral.WARNING8));
			break;
		// ERROR and any other severity value get the error icon.
		default:
			this.decoration.setImage(imageService.getImage(EErrors.ERROR8));
		}
		this.decoration.setDescriptionText(message);
		this.decoration.show();
	}

	public void clearDecoration() {
		if (this.decoration != null) {
			this.decoration.hide();
		}
	}

	public void decorateInfo(final String message) {
		updateDecoration(INFO, message);
	}

	public void decorateWarning(final String message) {
		updateDecoration(WARNING, message);
	}

	public void decorateError(final String message) {
		updateDecoration(ERROR, message);
	}

	public String getMessage() {
		// Null when no decoration exists yet or clearDecoration has hidden it, even though the
		// last text is still stored.
		return this.decoration != null && this.decoration.isVisible() ? this.decoration.getDescriptionText() : null;
	}

}
