/*
 * Tree layer that adds tree labels on one configured column only. That cell gets a tree column
 * label, a depth label, and one of leaf, collapsed or expanded, all read from the tree row model
 * for the row's index.
 */
package com.vector.ctrl.grid.layers;

import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.tree.ITreeRowModel;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;

public class CustomTreeLayer extends TreeLayer
{
  private final ITreeRowModel<?> treeRowModel;
  /**
   * Compared directly with the column position passed to getConfigLabelsByPosition.
   */
  private int treeColumnIndex = 0;
  // ====================================================================================================================
  // construction / initialization
  // ====================================================================================================================

  public CustomTreeLayer(IUniqueIndexLayer underlyingLayer, ITreeRowModel<?> treeRowModel, boolean useDefaultConfiguration,
      int treeColumnIndex)
  {
    super(underlyingLayer, treeRowModel, useDefaultConfiguration);
    this.treeColumnIndex = treeColumnIndex;
    this.treeRowModel = treeRowModel;
  }

  public void setTreeColumnIndex(int treeColumnIndex)
  {
    // Takes effect on the next label lookup. Nothing is refreshed here.
    this.treeColumnIndex = treeColumnIndex;
  }

  @Override
  public LabelStack getConfigLabelsByPosition(int columnPosition, int rowPosition)
  {
    LabelStack labels = super.getConfigLabelsByPosition(columnPosition, rowPosition);

    // if it is the Tree Column, based on if the row has children it will get additional
    // TREE_COLLAPSED and TREE_EXPANDED labels for configuration purposes
    if (isConfiguredTreeColumn(columnPosition))
    {
      labels.addLabelOnTop("TREE_COLUMN_CELL");
      int rowIndex = this.getRowIndexByPosition(rowPosition);

      // Example: a collapsed row at depth 2 with children gets TREE_COLUMN_CELL, TREE_DEPTH_2 and
      // TREE_COLLAPSED, with the last one on top.
      labels.addLabelOnTop("TREE_DEPTH_" + treeRowModel.depth(rowIndex));
      if (!treeRowModel.hasChildren(rowIndex))
      {
        labels.addLabelOnTop("TREE_LEAF");
      }
      else if (treeRowModel.isCollapsed(rowIndex))
      {
        labels.addLabelOnTop("TREE_COLLAPSED");
      }
      else
      {
        labels.addLabelOnTop("TREE_EXPANDED");
      }
    }
    else if (labels.hasLabel("TREE_COLUMN_CELL"))
    {
      // A TREE_COLUMN_CELL label that the base layer added to any other column is removed, so only
      // the configured column carries it.
      labels.removeLabel("TREE_COLUMN_CELL");
    }

    return labels;
  }

  private boolean isConfiguredTreeColumn(int index)
  {
    return index == treeColumnIndex;
  }

}
