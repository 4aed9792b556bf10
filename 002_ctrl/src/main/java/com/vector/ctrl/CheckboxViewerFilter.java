/*
 * Filters a structured viewer by the state of a check button. The constructor reads the button's
 * state, adds the filter to the viewer, and on each toggle stores the new state and refreshes the
 * viewer. Subclasses decide for each element, given that stored state.
 */
package com.vector.ctrl;

import com.google.common.base.Preconditions;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

public abstract class CheckboxViewerFilter extends ViewerFilter {

	private volatile boolean selection;

	public CheckboxViewerFilter(final Button checkbox, final StructuredViewer viewer) {
		// Only buttons created with SWT.CHECK are accepted; any other button throws
		// IllegalArgumentException.
		Preconditions.checkArgument((checkbox.getStyle() & SWT.CHECK) != 0);

		selection = checkbox.getSelection();

		viewer.addFilter(this);

		checkbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				selection = checkbox.getSelection();
				// Refresh runs the filter again, so the new state takes effect at once.
				viewer.refresh();
			}
		});
	}

	@Override
	public final boolean select(final Viewer viewer, final Object parentElement, final Object element) {
		return select(viewer, parentElement, element, selection);
	}

	protected abstract boolean select(Viewer viewer, Object parentElement, Object element, boolean selected);

}
