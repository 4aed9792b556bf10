package com.vector.ctrl;

import com.vector.ctrl.internal.tree.TreeViewerFilter;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;

public final class StructuredViewerUtil {

	private StructuredViewerUtil() {
	}

	/**
	 * Reveals the provided {@code selection}, optionally even if a filter is active hiding certain nodes, and then
	 * applies it as the tree's selection.
	 *
	 * @param tree
	 *            of interest
	 * @param selection
	 *            to reveal
	 * @param filterAware
	 *            {@code true} reveal even in filtered case
	 *
	 * @return the new selection
	 */
	public static ITreeSelection revealAndSetSelection(final TreeViewer tree, final IStructuredSelection selection, final boolean filterAware) {
		// Tree selections are revealed by their full TreePath, so the exact occurrence is
		// expanded. Other selections are revealed element by element.
		final List<?> toReveal = selection instanceof ITreeSelection
				? Arrays.asList(((ITreeSelection) selection).getPaths())
				: selection.toList();

		if (filterAware) {
			// Make sure to reveal even if filtered
			Arrays.stream(tree.getFilters()) //
					.filter(TreeViewerFilter.class::isInstance).map(TreeViewerFilter.class::cast).findAny() //
					.ifPresent(filter -> toReveal.forEach(filter::revealElement));
		}
		toReveal.forEach(tree::reveal);

		// The returned selection is read back from the tree, so it may differ from the requested
		// one.
		tree.setSelection(selection);
		return tree.getStructuredSelection();
	}

}
