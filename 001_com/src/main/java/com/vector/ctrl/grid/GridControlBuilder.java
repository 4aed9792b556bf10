package com.vector.ctrl.grid;

import com.vector.ctrl.grid.layers.ESelectionMode;
import com.vector.ctrl.grid.layers.IGridStackExtension;
import com.vector.ctrl.grid.layers.ILayerStackFactory;
import com.vector.ctrl.grid.layers.LayerStackFactory;
import com.vector.ctrl.grid.schema.ITableSchema;
import com.vector.ctrl.grid.status.DefaultStatusLine;
import com.vector.ctrl.grid.status.IStatusLine;
import com.vector.ctrl.grid.status.NoStatusLine;
import com.vector.ctrl.grid.tree.internal.TreeLayerStackFactory;

/**
 * Starts building a GridControl. Call table() or tree(), pass the schema, optionally set options
 * on the terminal builder, then call build().
 */
public class GridControlBuilder<D> {

    /**
     * Describes how the border of the {@link GridControl} shall be drawn.
     * Please note that the values except {@link #NO_BORDERS} are meant only for top level grids in order to avoid
     * double borders for nested grids.
     */
    public enum EGridControlBorderStyle {
        /**
         * Draws a full border, this is the default. This is perfect for top level grids that have an outer ring.
         */
        FULL_BORDERS,
        /**
         * Draws only left, right and bottom borders. This is perfect for top level grids that are alone on their page
         * and are set to fill.
         */
        OPEN_BORDERS,
        /**
         * Draws only a top border. This works good for top level grids that are stacked below other controls such as
         * toolbars and headline labels.
         */
        TOP_BORDERS,
        /**
         * Draws no borders at all. This is perfect for nested grids since they do not need borders most of the time and
         * everything else could result in double or even triple borders.
         */
        NO_BORDERS,
    }

    /**
     * Starting point of a grid table structure definition.
     *
     * @param <D> {@link GridControl} type qualifier
     * @see #table()
     * @see #tree()
     */
    @FunctionalInterface
    public interface IGridStructureBuilder<D> {
        /**
         * Defines the grids table structure schema.
         *
         * @param schema table structure definition
         * @return intermediate builder object
         */
        ITerminalBuilder<D> schema(ITableSchema<D> schema);
    }

    /**
     * Optional intermediate builder phase where additional options can be specified before the final instance is build.
     *
     * @param <D> {@link GridControl} type qualifier
     * @see #build()
     */
    public interface ITerminalBuilder<D> {
        /**
         * Builds the {@link GridControl}
         *
         * @return the grid control
         */
        GridControl<D> build();

        /**
         * Hides the status line of the grid.
         *
         * @return this builder
         */
        ITerminalBuilder<D> hideStatusLine();

        /**
         * Hide the filter control for the grid.
         *
         * @return this builder
         */
        ITerminalBuilder<D> hideFilterControl();

        /**
         * Usually only one column can be selected at a time. Use this if other selection behavior is wanted:
         *
         * <ul>
         * <li>multiple columns at the same time</li>
         * <li>multiple cells at the same time</li>
         * <li>no column selection but row selection</li>
         * <li>no selection at all</li>
         * </ul>
         *
         * @return this builder
         */
        ITerminalBuilder<D> freeSelection();

        /**
         * Changes the cell painter and cell editors of the column addressed by <code>index</code>
         * to a tree painter/editor
         * <p>
         * IMPORTANT: {@code TreeLayerStackFactory} must be used (otherwise this method has no effect)
         *
         * @param index the index of the column in which the expand/collaps marker shall be displayed
         * @return this builder
         */
        ITerminalBuilder<D> setTreeColumnIndex(int index);

        /**
         * Changes the border style of the grid control.
         *
         * @param gridControlBorderStyle the grid control border style
         * @return this builder
         */
        ITerminalBuilder<D> setGridControlBorderStyle(EGridControlBorderStyle gridControlBorderStyle);
    }

    /**
     * Collects the options and builds the {@link GridControl}.
     */
    static class TerminalBuilder<D> implements ITerminalBuilder<D> {

        /**
         * The table/tree choice is fixed by this factory. Each table() or tree() call makes a new
         * one, so options set on one builder never reach another.
         */
        private final ILayerStackFactory<D> layerStackFactory;
        private final ITableSchema<D> schema;
        /**
         * Defaults apply when no option is called: the default status line, single-column
         * selection with row highlighting, the filter control shown, and full borders.
         */
        private IStatusLine<D> statusLine = new DefaultStatusLine<>();
        private ESelectionMode selectionMode = ESelectionMode.SingleColumnWithRowHighlighting;
        private boolean filterControlHidden = false;
        private EGridControlBorderStyle borderStyle = EGridControlBorderStyle.FULL_BORDERS;

        TerminalBuilder(ILayerStackFactory<D> layerStackFactory, ITableSchema<D> schema) {
            this.layerStackFactory = layerStackFactory;
            this.schema = schema;
        }

        @Override
        public ITerminalBuilder<D> hideStatusLine() {
            // Calling this again has the same result. No option here restores the default status
            // line.
            this.statusLine = new NoStatusLine<>();
            return this;
        }

        @Override
        public ITerminalBuilder<D> freeSelection() {
            // No option switches back to the default single-column mode once this is called.
            this.selectionMode = ESelectionMode.Free;
            return this;
        }

        /**
         * Has an effect only for tree() builders; table() builders ignore the index. No range
         * check is made here.
         */
        @Override
        public ITerminalBuilder<D> setTreeColumnIndex(int index) {
            if (layerStackFactory instanceof TreeLayerStackFactory) {
                ((TreeLayerStackFactory) layerStackFactory).setTreeColumnIndex(index);
            }
            return this;
        }

        @Override
        public ITerminalBuilder<D> hideFilterControl() {
            filterControlHidden = true;
            return this;
        }

        @Override
        public ITerminalBuilder<D> setGridControlBorderStyle(EGridControlBorderStyle borderStyle) {
            // The value is stored as given; null does not restore FULL_BORDERS.
            this.borderStyle = borderStyle;
            return this;
        }

        @Override
        public GridControl<D> build() {
            // Each call creates a new GridControl from the current options, and all controls from
            // one builder share the same layer stack factory instance.
            return new GridControl<>(schema, layerStackFactory, statusLine, selectionMode, filterControlHidden,
                    borderStyle);
        }

    }

    /**
     * The table and tree variants differ only in the layer stack factory. The extension overloads
     * pass the extension on to that factory.
     */
    public IGridStructureBuilder<D> table() {
        return schema -> new TerminalBuilder<>(new LayerStackFactory<>(), schema);
    }

    public IGridStructureBuilder<D> tree() {
        return schema -> new TerminalBuilder<>(new TreeLayerStackFactory<>(), schema);
    }

    public IGridStructureBuilder<D> table(IGridStackExtension extension) {
        return schema -> new TerminalBuilder<>(new LayerStackFactory<>(extension), schema);
    }

    public IGridStructureBuilder<D> tree(IGridStackExtension extension) {
        return schema -> new TerminalBuilder<>(new TreeLayerStackFactory<>(extension), schema);
    }
}
