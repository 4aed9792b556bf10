/*
 * Turns JFace viewer filters into a Predicate. Each tested object is reduced to a parent and an
 * element, and it passes only if every filter selects that pair for the viewer, so an empty filter
 * array accepts everything.
 */
package com.vector.ctrl.internal.tree;

import java.util.Objects;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerFilter;

public class ViewerFilterPredicate implements Predicate<Object> {

	private final StructuredViewer viewer;
	private final ViewerFilter[] filters;

	public ViewerFilterPredicate(StructuredViewer viewer, ViewerFilter[] filters) {
		this.viewer = Objects.requireNonNull(viewer);
		this.filters = Objects.requireNonNull(filters);
	}

	@Override
	public boolean test(Object t) {
		Object parent;
		Object element;
		if (t instanceof ElementWithParent) {
			ElementWithParent elementWithParent = (ElementWithParent) t;
			parent = elementWithParent.getParent();
			element = elementWithParent.getElement();
		} else if (t instanceof TreePath) {
			TreePath treePath = (TreePath) t;
			switch (treePath.getSegmentCount()) {
			case 0:
				// An empty path has no element, so it is rejected before any filter runs.
				return false;
			case 1:
				parent = null;
				element = treePath.getLastSegment();
				break;
			default:
				// The parent is the segment just before the last, e.g. path [a, b, c] gives parent
				// b and element c.
				parent = treePath.getSegment(treePath.getSegmentCount() - 2);
				element = treePath.getLastSegment();
				break;
			}
		} else {
			parent = null;
			element = t;
		}

		for (ViewerFilter filter : filters) {
			if (!filter.select(viewer, parent, element)) {
				return false;
			}
		}

		return true;
	}

}
