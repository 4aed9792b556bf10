package com.vector.ctrl.grid.message;

import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;

/**
 * Label accumulator to register labels for the different possible severities of {@link IMessageItem}s.
 */
public class MessageLabelAccumulator implements IConfigLabelAccumulator {

  private final IRowDataProvider<IMessageItem> rowDataProvider;

  /**
   * Creates a new label accumulator.
   * @param dataProvider the data provider for the current value
   */
  public MessageLabelAccumulator(IRowDataProvider<IMessageItem> dataProvider) {
    super();
    rowDataProvider = dataProvider;
  }

  /**
   * Registers the label of the severity of the message in the given row, if there is one.
   */
  @Override
  public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
    // Row position is used as a row index; this holds because the accumulator sits directly on the
    // body DataLayer.
    final IMessageItem rowObject = rowDataProvider.getRowObject(rowPosition);
    if (rowObject != null) {
      // A severity without a label adds nothing, so no icon is painted for that row.
      String label = rowObject.getSeverity().getLabel();
      if (label != null) {
        configLabels.addLabel(label);
      }
    }
  }
}
