/*
 * Adds per-cell configuration labels from the column schema. For each cell it reads the row object
 * and value through the context's data provider and fetches the column's state, label and style
 * providers from the schema. It then adds READONLY, UNDERLINE, HYPERLINK and STYLE_ labels as
 * those providers decide, and a missing provider adds nothing.
 */
package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.schema.ICellStateProvider;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.IDataSchema;
import com.vector.ctrl.grid.schema.ILabelProvider;
import com.vector.ctrl.grid.schema.IStyleProvider;

import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;

public class DataLayerLabelAccumulator<T> implements IConfigLabelAccumulator
{
  public final static String READONLY = "READONLY";
  public final static String STYLE_PREFIX = "STYLE_";

  private final GridControlContext<T> context;

  // ====================================================================================================================
  // construction / initialization
  // ====================================================================================================================

  public DataLayerLabelAccumulator(GridControlContext<T> context)
  {
    this.context = context;
  }

  // ====================================================================================================================
  // IConfigLabelAccumulator interface
  // ====================================================================================================================

  @Override
  public void accumulateConfigLabels(LabelStack configLabels, int columnPositionLocal, int rowPositionLocal)
  {
    // The local positions passed in are used directly as row and column indices for the data
    // provider and the column lookup.
    @SuppressWarnings("unchecked")
    T row = (T) context.getDataProvider().getRowObject(rowPositionLocal);
    IDataSchema schema = context.getTableSchema().getSchema();

    // determine value of this property for this column in this row
    Object value = context.getDataProvider().getDataValue(columnPositionLocal, rowPositionLocal);

    IColumn column = context.columnAtIndex(columnPositionLocal);
    ICellStateProvider<T> stateProvider = schema.getStateProvider(column);
    ILabelProvider<T> labelProvider = schema.getLabelProvider(column);
    IStyleProvider<T> colorProvider = schema.getColorProvider(column);
    // READONLY, UNDERLINE and HYPERLINK are appended below the existing labels, while the style
    // label goes on top, so a column style outranks them.
    addReadonlyLabel(configLabels, row, stateProvider, value);
    addUnderlineLabel(configLabels, labelProvider, value);
    addHyperlinkLabel(configLabels, labelProvider, value);
    addStyleLabel(configLabels, colorProvider, row, value);
  }

  // ====================================================================================================================
  // internals
  // ====================================================================================================================

  private void addStyleLabel(LabelStack configLabels, IStyleProvider<T> styleProvider, T row, Object value)
  {
    if (styleProvider == null)
    {
      return;
    }

    // A null style identifier adds no label.
    String style = styleProvider.getStyleIdentifier(row, value);
    if (style != null)
    {
      configLabels.addLabelOnTop(prefixStyle(style));
    }
  }

  private void addUnderlineLabel(LabelStack configLabels, ILabelProvider<T> labelProvider, Object value)
  {
    boolean underlinedContent = labelProvider != null && labelProvider.isUnderlined(value);
    if (underlinedContent)
    {
      configLabels.addLabel("UNDERLINE");
    }
  }

  private void addHyperlinkLabel(LabelStack configLabels, ILabelProvider<T> labelProvider, Object value)
  {
    boolean hyperlinkedContent = labelProvider != null && labelProvider.isHyperlink(value);
    if (hyperlinkedContent)
    {
      configLabels.addLabel("HYPERLINK");
    }
  }

  private void addReadonlyLabel(LabelStack configLabels, T row, ICellStateProvider<T> stateProvider, Object value)
  {
    // A cell is marked READONLY only when a state provider exists and reports the row's value as
    // not changeable.
    boolean notChangeable = stateProvider != null && !stateProvider.isChangeable(row, value);
    if (notChangeable)
    {
      configLabels.addLabel(READONLY);
    }
  }

  public static String prefixStyle(String style)
  {
    // Example: style "error" yields the label STYLE_error. The method is static, so callers can
    // build the exact label without an instance.
    return STYLE_PREFIX.concat(style);
  }
}
