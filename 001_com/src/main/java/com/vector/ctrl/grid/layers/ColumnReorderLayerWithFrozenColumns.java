/*
 * Extends NatTable's column reorder layer for a grid with frozen columns and column groups. A
 * mouse drag in the column header starts a reorder only outside the group header row and only on
 * columns not in group model 0. Such a drag runs both a cell drag and FrozenColumnReorderDragMode.
 * Reorder requests involving a column the context reports as frozen are dropped whole. Saved and
 * loaded order state uses a prefix with the frozen viewport segment removed.
 */
package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.context.GridControlContext;

import java.util.List;
import java.util.Properties;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.reorder.ColumnReorderLayer;
import org.eclipse.nebula.widgets.nattable.reorder.command.ColumnReorderCommandHandler;
import org.eclipse.nebula.widgets.nattable.reorder.command.ColumnReorderEndCommandHandler;
import org.eclipse.nebula.widgets.nattable.reorder.command.ColumnReorderStartCommandHandler;
import org.eclipse.nebula.widgets.nattable.reorder.command.MultiColumnReorderCommandHandler;
import org.eclipse.nebula.widgets.nattable.ui.action.AggregateDragMode;
import org.eclipse.nebula.widgets.nattable.ui.action.CellDragMode;
import org.eclipse.nebula.widgets.nattable.ui.action.IDragMode;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;

public class ColumnReorderLayerWithFrozenColumns extends ColumnReorderLayer
{
  private final GridControlContext<?> context;

  // ====================================================================================================================
  // construction / initialization
  // ====================================================================================================================

  public ColumnReorderLayerWithFrozenColumns(final GridControlContext<?> context, IUniqueIndexLayer underlyingLayer)
  {
    // Passing false leaves the default configuration off, and configure() supplies the bindings
    // instead.
    super(underlyingLayer, false);
    this.context = context;
    configure();
  }

  private void configure()
  {
    addConfiguration(new AbstractUiBindingConfiguration()
    {

      @Override
      public void configureUiBindings(UiBindingRegistry uiBindingRegistry)
      {
        uiBindingRegistry.registerMouseDragMode(
            //-- for now we just remove the group columns so we cant drag the top group col headers
            new MouseEventMatcher(SWT.NONE, "COLUMN_HEADER", 1)
            {
              @Override
              public boolean matches(NatTable natTable, MouseEvent event, LabelStack regionLabels)
              {
                // Drags that start in the column group header row never begin a reorder.
                if (regionLabels != null && regionLabels.hasLabel("COLUMN_GROUP_HEADER"))
                {
                  return false;
                }

                if (regionLabels != null && regionLabels.hasLabel("COLUMN_HEADER"))
                {
                  // check whether the column is part of a group
                  int columnPosition = natTable.getColumnPositionByX(event.x);
                  // The x coordinate becomes a position and then an index, because the group model
                  // is keyed by column index.
                  final int columnIndex = natTable.getColumnIndexByPosition(columnPosition);

                  @SuppressWarnings("deprecation")
                  int depth = context.getColumnGroupDepth();

                  // this is hard coded and assumes group level 0 for now
                  ColumnGroupModel model = context.getColumnGroupModel(0);
                  // Only group model 0 is consulted, whatever the depth, and any column it places
                  // in a group cannot be dragged.
                  if (model.isPartOfAGroup(columnIndex))
                  {
                    return false;
                  }
                }
                // Ungrouped columns fall through to the base matcher, which checks for no
                // modifier, button 1 and the COLUMN_HEADER region.
                return super.matches(natTable, event, regionLabels);
              }
            },
            new AggregateDragMode(new IDragMode[] {
                new CellDragMode(),
                new FrozenColumnReorderDragMode(context)}));
      }
    });
  }

  private boolean isFrozenPosition(int position)
  {
    // Passes the given value straight to the context's frozen-column check.
    return context.isFrozenColumn(position);
  }

  @Override
  public void reorderColumnPosition(int fromColumnPosition, int toColumnPosition, boolean reorderToLeftEdge)
  {
    // The check uses the index of the column being moved. When it is frozen the method returns
    // early and no column moves.
    int columnIndex = getColumnIndexByPosition(fromColumnPosition);
    if (isFrozenPosition(columnIndex))
    {
      //column is frozen, it would not be possible to reorder
      handleFrozenReorder();
      return;
    }

    super.reorderColumnPosition(fromColumnPosition, toColumnPosition, reorderToLeftEdge);
  }

  private void handleFrozenReorder()
  {
    // frozen columns are silently left in place
  }

  @Override
  public void reorderMultipleColumnPositions(List<Integer> fromColumnPositionList, int toColumnPosition, boolean reorderToLeftEdge)
  {
    // If any column in the list is frozen, the whole multi-column move is dropped. For example,
    // moving positions [1, 2] when one of them is frozen leaves both in place.
    for (Integer columnPosition : fromColumnPositionList)
    {
      int columnIndex = getColumnIndexByPosition(columnPosition);
      if (isFrozenPosition(columnIndex))
      {
        // column is frozen, it would not be possible to reorder
        handleFrozenReorder();
        return;
      }
    }
    super.reorderMultipleColumnPositions(fromColumnPositionList, toColumnPosition, reorderToLeftEdge);
  }

  protected void registerCommandHandlers()
  {
    // Registers the single, drag start, drag end and multi-column reorder handlers, each bound to
    // this layer.
    registerCommandHandler(new ColumnReorderCommandHandler(this));
    registerCommandHandler(new ColumnReorderStartCommandHandler(this));
    registerCommandHandler(new ColumnReorderEndCommandHandler(this));
    registerCommandHandler(new MultiColumnReorderCommandHandler(this));
  }

  protected boolean isRestoredStateValid(List<Integer> state)
  {
    // A restored order is accepted only with one entry per current column, each an index already
    // in columnIndexOrder. For example, [2, 0, 1] with three columns passes, while [0, 1] fails on
    // size.
    if (state.size() != getColumnCount())
    {
      return false;
    }
    for (Integer columnIndex : state)
    {
      if (!columnIndexOrder.contains(columnIndex))
      {
        return false;
      }
    }

    return true;
  }

  @Override
  public void saveState(String prefix, Properties properties)
  {
    // Saving and loading both pass the prefix through stripFrozenRegions, so the same keys are
    // written and read.
    super.saveState(stripFrozenRegions(prefix), properties);
  }

  @Override
  public void loadState(String prefix, Properties properties)
  {
    super.loadState(stripFrozenRegions(prefix), properties);
  }

  /**
   * To make state-persistence work independent of the viewport stuff, we have
   * to strip the intermediate layer from the prefix
   */
  private String stripFrozenRegions(String prefix)
  {
    // replaceAll takes regular expressions, so each dot matches any character. A prefix ending in
    // BODY.FROZEN_COLUMN_REGION ends in BODY afterwards, so keys do not depend on the frozen
    // region the layer sits under.
    return prefix
        .replaceAll("BODY.FROZEN_COLUMN_REGION", "BODY")
        .replaceAll("BODY.FROZEN_ROW_REGION", "BODY")
        .replaceAll("BODY.FROZEN_REGION", "BODY")
        .replaceAll("BODY.NONFROZEN_REGION", "BODY");
  }
}
