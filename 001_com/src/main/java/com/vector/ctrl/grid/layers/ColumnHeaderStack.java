/*
 * Assembles the column header as a chain of NatTable layers and exposes the topmost one through
 * this transform. The header data layer feeds a ColumnHeaderLayer tied to the body's top and
 * selection layers. That layer is wrapped by a sort header layer using the context's sort model,
 * and then, depending on the context's column group depth, by one or two column group header
 * layers. Configuration goes onto the individual layers: sort-on-click with a natural comparator
 * on the sort layer, and style plus column-resize mouse bindings on the column header layer.
 */
package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.painter.RemainingSpaceColumnResizeDragMode;
import com.vector.ctrl.grid.util.StringUtil;

import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.config.DefaultColumnGroupHeaderLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.config.DefaultColumnHeaderStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.persistence.IPersistable;
import org.eclipse.nebula.widgets.nattable.resize.action.AutoResizeColumnAction;
import org.eclipse.nebula.widgets.nattable.resize.action.ColumnResizeCursorAction;
import org.eclipse.nebula.widgets.nattable.resize.event.ColumnResizeEventMatcher;
import org.eclipse.nebula.widgets.nattable.sort.SortConfigAttributes;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.nebula.widgets.nattable.sort.SortStatePersistor;
import org.eclipse.nebula.widgets.nattable.ui.action.ClearCursorAction;
import org.eclipse.nebula.widgets.nattable.ui.action.NoOpMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.SWT;

/**
 * Composite stack for column headers
 */
public class ColumnHeaderStack<T> extends AbstractLayerTransform implements IColumnHeaderStack<T>
{
  private final DataLayer columnHeaderDataLayer;
  private final ColumnHeaderLayer columnHeaderLayer;
  /**
   * Stays null when the context's column group depth is negative. columnGroupGroupHeaderLayer is
   * set only when the depth is exactly 1.
   */
  private ColumnGroupHeaderLayer columnGroupHeaderLayer;
  private final SortHeaderLayer<T> sortHeaderLayer;
  private ColumnGroupGroupHeaderLayer columnGroupGroupHeaderLayer;

  // ====================================================================================================================
  // construction
  // ====================================================================================================================

  public ColumnHeaderStack(GridControlContext<T> context, IBodyLayer<T> bodyLayer, DataLayer columnHeaderDataLayer)
  {
    this.columnHeaderDataLayer = columnHeaderDataLayer;
    columnHeaderLayer = new ColumnHeaderLayer(this.columnHeaderDataLayer, bodyLayer.getTopLayer(), bodyLayer.getSelectionLayer(), false);
    sortHeaderLayer = new SortHeaderLayer<T>(columnHeaderLayer, context.getSortModel(), false)
    {
      // Any persistable passed here is dropped, SortStatePersistor or not, so this layer keeps no
      // registered persistables.
      @Override
      public void registerPersistable(IPersistable persistable)
      {
        if (persistable instanceof SortStatePersistor)
        {
          return;
        }

        // persistables are not registered on this layer
      }
    };

    sortHeaderLayer.registerPersistable(new NeutralSortStatePersistor(context.getSortModel()));
    // The group layers are stacked on top of the sort layer. The layer returned is the one
    // installed as the underlying layer at the end of the constructor.
    ILayer configuredUnderlyingLayer = configureGroupLayers(context, bodyLayer, sortHeaderLayer);
    sortHeaderLayer.addConfiguration(new SingleClickSortOrFilterConfiguration<T>(context)
    {
      @Override
      public void configureRegistry(IConfigRegistry configRegistry)
      {
        super.configureRegistry(configRegistry);
        // Runs after the base registry setup, so the comparator from StringUtil is registered as
        // SORT_COMPARATOR for header-click sorting.
        configRegistry.registerConfigAttribute(SortConfigAttributes.SORT_COMPARATOR, StringUtil.getNaturalComparatorIgnoreCaseAscii());
      }
    });

    columnHeaderLayer.addConfiguration(new DefaultColumnHeaderStyleConfiguration());
    columnHeaderLayer.addConfiguration(new AbstractUiBindingConfiguration()
    {
      public void configureUiBindings(UiBindingRegistry uiBindingRegistry)
      {
        // resize cursor
        uiBindingRegistry.registerFirstMouseMoveBinding(
            new ColumnResizeEventMatcher(SWT.NONE, "COLUMN_HEADER", 0),
            new ColumnResizeCursorAction());
        // The preceding binding shows the resize cursor when the mouse moves over a column border
        // with no button pressed. This catch-all move binding restores the normal cursor for every
        // other move.
        uiBindingRegistry.registerMouseMoveBinding(
            new MouseEventMatcher(),
            new ClearCursorAction());

        // Dragging a column border with button 1 resizes the column through
        // RemainingSpaceColumnResizeDragMode.
        uiBindingRegistry.registerFirstMouseDragMode(
            new ColumnResizeEventMatcher(SWT.NONE, "COLUMN_HEADER", 1),
            new RemainingSpaceColumnResizeDragMode());


        // Double-clicking a column border auto-resizes that column to fit its content.
        uiBindingRegistry.registerDoubleClickBinding(
            new ColumnResizeEventMatcher(SWT.NONE, "COLUMN_HEADER", 1),
            new AutoResizeColumnAction());

        // A single click on a column border is mapped to an action that does nothing.
        uiBindingRegistry.registerSingleClickBinding(
            new ColumnResizeEventMatcher(SWT.NONE, "COLUMN_HEADER", 1),
            new NoOpMouseAction());

      }
    });
    // This must come last, because the transform delegates to whatever layer configureGroupLayers
    // returned: the sort layer or a group header above it.
    setUnderlyingLayer(configuredUnderlyingLayer);
  }

  @SuppressWarnings("deprecation")
  public ILayer configureGroupLayers(GridControlContext<T> context, IBodyLayer<T> bodyLayer, ILayer configuredUnderylingLayer)
  {
    ILayer configuredCCH = configuredUnderylingLayer;
    // A negative depth means no group headers, and the input layer is returned unchanged. Depth 0
    // uses group model 0 for a single group row. Depth 1 uses model 1 for the lower row and model
    // 0 for a group-of-groups row above it. A depth above 1 uses model 1 with no second row.
    if (context.getColumnGroupDepth() >= 0)
    {
      // depth is zero for just one column group header row
      // depth 1 for depth = 1 or more (here we just support 2)
      int index = context.getColumnGroupDepth() == 0 ? 0 : 1;

      {
        // The group header wraps the layer passed in and shares the body's selection layer.
        columnGroupHeaderLayer =
            new ColumnGroupHeaderLayer(configuredCCH, bodyLayer.getSelectionLayer(), context.getColumnGroupModel(index), false);
        columnGroupHeaderLayer.addConfiguration(new DefaultColumnGroupHeaderLayerConfiguration(context.getColumnGroupModel(index)));
        configuredCCH = columnGroupHeaderLayer;
      }

      if (context.getColumnGroupDepth() == 1)
      {
        columnGroupGroupHeaderLayer = new ColumnGroupGroupHeaderLayer(columnGroupHeaderLayer, bodyLayer.getSelectionLayer(),
            context.getColumnGroupModel(0),
            false);
        columnGroupGroupHeaderLayer.addConfiguration(new DefaultColumnGroupHeaderLayerConfiguration(context.getColumnGroupModel(0)));
        configuredCCH = columnGroupGroupHeaderLayer;
      }
    }
    // The layers created are also stored in the fields, so the getters reflect the last call.
    return configuredCCH;
  }

  @Override
  public ColumnHeaderLayer getColumnHeaderLayer()
  {
    return columnHeaderLayer;
  }

  @Override
  public DataLayer getColumnHeaderDataLayer()
  {
    return columnHeaderDataLayer;
  }

  @Override
  public ColumnGroupHeaderLayer getColumnGroupHeaderLayer()
  {
    // Null when the context's group depth left the group header unconfigured.
    return columnGroupHeaderLayer;
  }
}
