/*
 * Tags each grid cell with NatTable config labels. Every cell gets the id of the data schema its
 * row object belongs to. READONLY is added when the column's state provider reports the value
 * unchangeable, and UNDERLINE when its label provider asks for underlining. Configurations keyed
 * on these labels can then style or lock individual cells.
 */
package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.schema.ICellStateProvider;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.IDataSchema;
import com.vector.ctrl.grid.schema.ILabelProvider;

import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;

public class DataSchemaIdAccumulator<T> implements IConfigLabelAccumulator {

    public static final String READONLY = "READONLY";
    
    private final GridControlContext<T> context;
    
    public DataSchemaIdAccumulator(GridControlContext<T> context) {
        this.context = context;
    }
    
    @Override
    public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
        // The row object chooses its schema from the table schema, so rows of different types can
        // carry different id labels.
        T rowObject = context.getDataProvider().getRowObject(rowPosition);
        IDataSchema<T> dataSchema = context.getTableSchema().getSchema(rowObject);
        addDataSchemaIdLabel(configLabels, dataSchema, rowObject);
        addCellSpecificLabels(configLabels, dataSchema, rowObject, columnPosition, rowPosition);
    }
    
    private void addDataSchemaIdLabel(LabelStack configLabels, IDataSchema<T> dataSchema, T rowObject) {
        final String id = dataSchema.getId();
        configLabels.addLabel(id);
    }
    
    private void addCellSpecificLabels(final LabelStack configLabels, IDataSchema<T> dataSchema, T rowData, int columnPosition, int rowPosition) {
        final Object cellData = context.getDataProvider().getDataValue(columnPosition, rowPosition);
        final IColumn<T> column = context.columnAtIndex(columnPosition);
        final ICellStateProvider<T> stateProvider = dataSchema.getStateProvider(column);
        final ILabelProvider<T> labelProvider = dataSchema.getLabelProvider(column);
        // A column without a state provider counts as changeable, and one without a label provider
        // is never underlined.
        final boolean readonly = stateProvider != null && !stateProvider.isChangeable(rowData, cellData);
        final boolean underline = labelProvider != null && labelProvider.isUnderlined(cellData);
        if (readonly) configLabels.addLabel(READONLY);
        if (underline) configLabels.addLabel("UNDERLINE");
    }
}
