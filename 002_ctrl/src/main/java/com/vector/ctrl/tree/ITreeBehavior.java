/*
 * Declares tree refresh, input replacement and quicktype clearing, with an optional predicate; the
 * static helper builds one from the viewer's filters.
 */
package com.vector.ctrl.tree;

import com.vector.ctrl.internal.tree.ViewerFilterPredicate;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import org.eclipse.jface.viewers.StructuredViewer;

public interface ITreeBehavior {

	static Predicate<Object> viewerFilterPredicate(StructuredViewer viewer) {
		return new ViewerFilterPredicate(viewer, viewer.getFilters());
	}

	void refresh(@Nullable Predicate<?> predicate);

	void setNewInput(Object input, @Nullable Predicate<?> predicate);

	/**
	 * Explicitly clears the quicktype search.
	 */
	void clearQuicktypeFilter();

}
