/*
 * Renders an assistant page into a given container. Each accept call builds a new page
 * specification around that container and passes it to the page's createPage, so one Form can fill
 * several containers.
 */
package com.vector.ctrl.assistant.internal;

import com.vector.ctrl.assistant.IAssistantPage;
import com.vector.ctrl.assistant.IAssistantPageSpecification;
import com.vector.davinci.util.base.VUtil;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

public class Form implements Consumer<Composite> {

	private final IAssistantPage<?> page;

	public Form(final IAssistantPage<?> page) {
		this.page = Objects.requireNonNull(page);
	}

	@Override
	public void accept(final Composite container) {
		this.page.createPage(container, (IAssistantPageSpecification) VUtil.uncheckedCast(new AssistantPageSpecification(null, container, true)));
	}

}
