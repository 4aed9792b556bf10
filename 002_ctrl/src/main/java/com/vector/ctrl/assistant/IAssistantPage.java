package com.vector.ctrl.assistant;

import com.vector.ctrl.assistant.internal.Form;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

/**
 * A generic page that can be added to an assistant dialog
 */
public interface IAssistantPage<T> {
	/**
	 * Wraps the page as a Form, usable wherever a Composite consumer is expected.
	 */
	static Consumer<Composite> form(IAssistantPage<?> page) {
		return new Form(page);
	}

	void createPage(Composite parent, IAssistantPageSpecification<T> specification);
}
