package com.vector.ctrl.assistant.internal;

import java.text.MessageFormat;

/** Thrown if one of the specification methods is called more than once on the same object. */
public class MethodHasAlreadyBeenCalledException extends IllegalStateException {

	private static final long serialVersionUID = 4048782752283101619L;

	/**
	 * {0} becomes the method signature, e.g. "title() has already been called".
	 */
	private final static String MESSAGE = "{0} has already been called";

	public MethodHasAlreadyBeenCalledException(final String methodSignature) {
		super(MessageFormat.format(MESSAGE, methodSignature));
	}

}
