/*
 * Assembles the grid's NatTable layers. The body stack comes first because the column header, row
 * header and corner all attach to it. The four parts are then joined in a hover-aware grid layer.
 * The context receives the body's hide/show layer, and the grid gets an edit configuration,
 * EditBindings, freeze bindings and a column chooser handler. The package-private factory methods
 * and the public data-provider methods are the points a subclass can replace.
 */
package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.editing.EditBindings;
import com.vector.ctrl.grid.style.CustomDisplayColumnChooserCommandHandler;

import org.eclipse.nebula.widgets.nattable.columnChooser.command.DisplayColumnChooserCommandHandler;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.freeze.config.DefaultFreezeGridBindings;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;

public class LayerConfigurator implements ILayerConfigurator {

    <T> IBodyLayerStack getBodyLayerStack(GridControlContext<T> context) {
        return new BodyLayerStack<T>(context);
    }

    @SuppressWarnings("rawtypes") 
    <T> IColumnHeaderStack<T> getColumnHeaderStack(GridControlContext<T> context, IBodyLayerStack bodyLayer, IDataProvider colHeaderDataProvider) {
        return new ColumnHeaderStack<T>(context, bodyLayer, colHeaderDataProvider);
    }

    @SuppressWarnings("rawtypes")
    ILayer getRowHeaderStack(IDataProvider dataProvider, IBodyLayerStack bodyLayer) {
        return new RowHeaderLayerStack(dataProvider, bodyLayer);
    }
    
    /**
     * Assembles the GridLayer of the GridControl.
     * @param context
     */
    @SuppressWarnings({"unchecked","rawtypes"})
    @Override
    public <D> GridLayer assembleGridLayer(final GridControlContext<D> context) {
        
        // The column header provider reads labels from the context, and it also gives the corner
        // its row count.
        IDataProvider colHeaderDataProvider = createColumnHeaderDataProvider(context);

        // The row header has one row and no columns, so the corner built from both providers is 0
        // columns wide and 1 row high.
        IDataProvider rowHeaderDataProvider = createRowHeaderDataProvider();
        
        /*
         * Creates the layer stack for the table viewport.
         */
        final IBodyLayerStack bodyLayerStack = getBodyLayerStack(context);
        
        // Register the default column hide/show-layer
        context.getLayerStackAccess().setColumnHideShowLayer(bodyLayerStack.getColumnHideShowLayer());

        /*
         * Build the column header layer stack.
         */
        IColumnHeaderStack<D> columnHeaderStack = getColumnHeaderStack(context, bodyLayerStack, colHeaderDataProvider);
        
        /*
         * Build the row header layer stack.
         */
        ILayer rowHeaderStack = getRowHeaderStack(rowHeaderDataProvider, bodyLayerStack);
  
        /*
         * Build corner stack
         */
        DefaultCornerDataProvider cornerDataProvider = new DefaultCornerDataProvider(colHeaderDataProvider, rowHeaderDataProvider);
        // The corner takes its width from the row header stack and its height from the column
        // header stack.
        CornerLayer cornerLayer = new CornerLayer(new DataLayer(cornerDataProvider), rowHeaderStack, columnHeaderStack);
        
        /*
         * Build the grid layer.
         */
        GridLayer gridLayer = new HoverEventGridLayer(bodyLayerStack, columnHeaderStack, rowHeaderStack, cornerLayer, false);
        
        /*
         * Add configurations here.
         */
        gridLayer.addConfiguration(new DefaultEditConfiguration<D>(context, bodyLayerStack.getSelectionLayer()));
		// The grid layer was built with false as its last argument, so it gets no default
		// configuration and relies on the ones added here.
		gridLayer.addConfiguration(new EditBindings<D>(context));
		gridLayer.addConfiguration(new DefaultFreezeGridBindings());
        
        //displays column chooser dialog
        DisplayColumnChooserCommandHandler columnChooserCommandHandler = new CustomDisplayColumnChooserCommandHandler(
                bodyLayerStack.getSelectionLayer(),
                bodyLayerStack.getColumnHideShowLayer(),
                columnHeaderStack.getColumnHeaderLayer(),
                columnHeaderStack.getColumnHeaderDataLayer(),
                columnHeaderStack.getColumnGroupHeaderLayer(),
                context.getColumnGroupModel(0)
                );
        
        // The chooser works only with the first column group model, index 0.
        gridLayer.registerCommandHandler(columnChooserCommandHandler);
        
        return gridLayer;
    }

    /**
     * Creates the row header data provider. Empty by default.
     */
    public IDataProvider createRowHeaderDataProvider() {
        // One row and zero columns mean the row header takes no width, and every value is null.
        return new IDataProvider() {
            
            public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
                // no op
            }
            
            public int getRowCount() {
                return 1;
            }
            
            public Object getDataValue(int columnIndex, int rowIndex) {
                return null;
            }
            
            public int getColumnCount() {
                return 0;
            }
        };
    }
    
    /**
     * Column count and labels are read from the context on each call, so a changed table schema
     * shows up without rebuilding the provider.
     */
    public <D> IDataProvider createColumnHeaderDataProvider(final GridControlContext<D> context) {
        // Initialize the header
        return new IDataProvider() {

            @Override
            public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
                // no op
            }

            @Override
            public int getRowCount() {
				//TODO allow 2 row header (groups / descriptive)
                return 1;
            }

            @Override
            public Object getDataValue(int columnIndex, int rowIndex) {
                // The row index is ignored because there is a single header row; the label comes
                // from the column at that index.
                return context.columnAtIndex(columnIndex).getLabel();
            }

            @Override
            public int getColumnCount() {
                return context.getTableSchema().getColumns().size();
            }
        };
    }
}
