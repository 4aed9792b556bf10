/*
 * Maps each icon request to a SharedImage keyed by a path relative to the plugin. Each call builds
 * a new wrapper, but the wrapper holds only the path, so repeated calls resolve to the same
 * registry entry.
 */
package com.vector.ctrl.grid.internal;

import com.vector.ctrl.grid.IGridImages;
import com.vector.ctrl.grid.ISharedImage;

public class GridImages implements IGridImages {

	@Override
	public ISharedImage blank() {
		// These paths act as ImageRegistry keys and must match the keys under which the images are
		// registered.
		return new SharedImage("icons/blank16.png");
	}

	@Override
	public ISharedImage deleteGray() {
		return new SharedImage("icons/DeleteGray.png");
	}

	@Override
	public ISharedImage errorDecoration() {
		return new SharedImage("icons/Error8.png");
	}

	@Override
	public ISharedImage infoDecoration() {
		return new SharedImage("icons/Information_8.png");
	}

	@Override
	public ISharedImage warningDecoration() {
		return new SharedImage("icons/Warning8.png");
	}

	@Override
	public ISharedImage treeRowExpanded() {
		return new SharedImage("icons/expanded.png");
	}

	@Override
	public ISharedImage treeRowExpandedHighlighted() {
		return new SharedImage("icons/expanded_highlighted.png");
	}

	@Override
	public ISharedImage treeRowCollapsed() {
		return new SharedImage("icons/collapsed.png");
	}

	@Override
	public ISharedImage treeRowCollapsedHighlighted() {
		return new SharedImage("icons/collapsed_highlighted.png");
	}
}
