/*
 * Builds the body layer stack of a tree grid. The superclass's createAdditionalScrollingLayers
 * hook wraps the scrollable layer in a tree layer whose row model is backed by the context's tree
 * list. The row model records each expand and collapse in the data source's expansion state
 * provider. getExpandedElements reads that state back, and setExpandedElements replays it through
 * the same row model.
 */
package com.vector.ctrl.grid.tree.internal;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.data.internal.IDisplay;
import com.vector.ctrl.grid.layers.BodyLayerStack;
import com.vector.ctrl.grid.layers.CustomTreeLayer;
import com.vector.ctrl.grid.layers.ESelectionMode;
import com.vector.ctrl.grid.tree.ITreeDataSource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.extension.glazedlists.tree.GlazedListTreeData;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.tree.GlazedListTreeRowModel;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;

public class TreeBodyLayerStack<T> extends BodyLayerStack<T> {

    /**
     * Null until createAdditionalScrollingLayers builds the tree layer.
     */
    private TreeLayer treeLayer;
    private GlazedListTreeRowModel<T> rowModel;
    /**
     * Assigned only after the superclass constructor returns, so anything that runs during that
     * constructor sees it as null.
     */
    private final GridControlContext<T> context;

    public TreeBodyLayerStack(GridControlContext<T> context, IDisplay display) {
        super(context, ESelectionMode.SingleColumnWithRowHighlighting, display);
        this.context = context;
        // init hands the treeLayer field to the selection configuration, so it relies on the tree
        // layer having been created by this point.
        init();
    }

    private void init() {
        getSelectionLayer().addConfiguration(new TreeSelectionLayerConfiguration<>(context,
                context.getDataProvider(), treeLayer, getSelectionLayer()));
    }

    @Override
    public IUniqueIndexLayer createAdditionalScrollingLayers(IUniqueIndexLayer scrollableLayer) {
        treeLayer = new CustomTreeLayer(scrollableLayer, createRowModel(), true, getTreeColumnIndex());
        return treeLayer;
    }

    private GlazedListTreeRowModel<T> createRowModel() {
        // The row model is kept in a field so that setExpandedElements can expand rows through the
        // same instance the tree layer uses.
        rowModel = new GlazedListTreeRowModel<T>(createTreeData()) {
            @Override
            public int depth(int index) {
                // Depth is taken from the tree data by row index.
                return getTreeData().getDepthOfData(index);
            }

            @Override
            public List<Integer> expand(T rowData) {
                // Expansion is recorded only when the context is set, then the superclass expands
                // and returns the affected row indexes.
                if (context != null) {
                    ((ITreeDataSource) context.getDataSource()).getExpansionStateProvider().addExpandedElement(rowData);
                }
                return super.expand(rowData);
            }

            @Override
            public List<Integer> collapse(T rowData) {
                // Mirrors expand: the element is removed from the expansion state before the
                // superclass collapses it.
                if (context != null) {
                    ((ITreeDataSource) context.getDataSource()).getExpansionStateProvider().removeExpandedElement(rowData);
                }
                return super.collapse(rowData);
            }
        };
        return rowModel;
    }

    private GlazedListTreeData<T> createTreeData() {
        // Reads the context through the superclass field, because this class's own context field
        // is only assigned after the superclass constructor returns.
        return new GlazedListTreeData<T>(super.context.getTreeList());
    }

    private int getTreeColumnIndex() {
        return super.context.getTreeColumnIndex();
    }

    @Override
    public List<T> getExpandedElements(List<T> elements) {
        List<T> result = new ArrayList<>();
        for (T element : elements) {
            if (((ITreeDataSource) context.getDataSource()).getExpansionStateProvider().isElementExpanded(element)) {
                result.add(element);
            }
        }

        return result;
    }

    @Override
    public void setExpandedElements(List<T> elements) {
        // Each expansion also goes through the overridden expand, so it is recorded as well;
        // rowModel must already exist or the method reference throws NullPointerException.
        elements.forEach(rowModel::expand);
    }
}
