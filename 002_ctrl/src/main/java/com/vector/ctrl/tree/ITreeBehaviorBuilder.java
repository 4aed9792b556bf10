/*
 * Declares a fluent builder that starts from a TreeViewer, optionally adds a quicktype filter and
 * auto-selection of new elements, then builds.
 */
package com.vector.ctrl.tree;

import com.vector.ctrl.grid.filter.FilterControl;
import com.vector.ctrl.internal.tree.TreeBehaviorBuilder;

import org.eclipse.jface.viewers.TreeViewer;

public interface ITreeBehaviorBuilder {

	static ITreeBehaviorBuilder builder(TreeViewer treeViewer) {
		return new TreeBehaviorBuilder(treeViewer);
	}

	ITreeBehaviorBuilder quicktypeFilter(FilterControl filterControl);

	ITreeBehaviorBuilder autoSelectNewElements();

	ITreeBehavior build();

}
