package com.vector.ctrl.assistant.internal;

import com.vector.ctrl.assistant.IAssistantPageValidation;

/**
 * Collects the validation results of an assistant page and keeps the message
 * with the {@link #getSeverity() highest severity}.
 */
public class AssistantPageValidation implements IAssistantPageValidation {

	private static final int OK = 0;
	private static final int INFO = 1;
	private static final int WARNING = 2;
	private static final int ERROR = 3;

	private int severity = OK;
	private String message;

	@Override
	public void info(final String message) {
		update(INFO, message);
	}

	@Override
	public void warning(final String message) {
		update(WARNING, message);
	}

	@Override
	public void error(final String message) {
		update(ERROR, message);
	}

	/**
	 * Only a strictly higher severity replaces the stored message, so of two warnings the first
	 * one is kept. The empty check comes after this return, so an empty message at an equal or
	 * lower severity is ignored without an exception.
	 */
	private void update(final int severity, final String message) {
		if (this.severity >= severity) {
			// only a higher severity replaces the current message
			return;
		}
		if (message.isEmpty()) {
			throw new IllegalArgumentException("message must not be empty");
		}

		this.severity = severity;
		this.message = message;
	}

	public int getSeverity() {
		return this.severity;
	}

	/**
	 * The validation message with the highest severity.
	 */
	public String getMessage() {
		return this.message;
	}

}
