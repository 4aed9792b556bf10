/*
 * Catalogue of the grid's icons, reached through the shared INSTANCE, which hands out ISharedImage
 * handles for blank, delete, decoration and tree-row images.
 */
package com.vector.ctrl.grid;

import com.vector.ctrl.grid.internal.GridImages;

public interface IGridImages {

	/**
	 * Built once when the interface loads, so every caller shares one GridImages.
	 */
	public static final IGridImages INSTANCE = new GridImages();

	public ISharedImage blank();

	public ISharedImage deleteGray();

	public ISharedImage errorDecoration();

	public ISharedImage infoDecoration();

	public ISharedImage warningDecoration();

	public ISharedImage treeRowExpanded();

	public ISharedImage treeRowExpandedHighlighted();

	public ISharedImage treeRowCollapsed();

	public ISharedImage treeRowCollapsedHighlighted();
}
