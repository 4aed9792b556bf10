/*
 * Saves the grid's current sort columns and directions into a Properties object as two
 * comma-separated strings under the given prefix, and restores the sort from them later. saveState
 * reads the context's sort model and writes nothing when no column is sorted. loadState needs both
 * entries and passes their split tokens to restoreSortState. That method parses and checks every
 * index and direction, and gives up on the first bad token. It then applies only the first column
 * and its direction through the context.
 */
package com.vector.ctrl.grid.context;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.vector.cfg.util.log.ILogger;
import com.vector.cfg.util.log.Logger;
import com.vector.ctrl.grid.schema.IColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.nebula.widgets.nattable.persistence.IPersistable;
import org.eclipse.nebula.widgets.nattable.sort.ISortModel;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;

/**
 * Class that is able to save and restore the sort settings of the given {@link GridControlContext}.
 * <p>
 * The settings are stored as a {@link Properties} and are prefixed by the given key. The following entries may be used:
 * <ul>
 * <li>prefix.sortIndexes
 * <li>prefix.sortDirections
 * </ul>
 * <p>
 * The {@link #loadState(String, Properties)} method also validates whether the restored sort column index really
 * exists.
 */
public class SortSettingsPersistor<D> implements IPersistable {

    private static final ILogger LOGGER = Logger.INSTANCE.createLogger(SortSettingsPersistor.class);

    private static final String SORT_INDEXES_SUFFIX = ".sortIndexes"; //$NON-NLS-1$
    private static final String SORT_DIRECTIONS_SUFFIX = ".sortDirections"; //$NON-NLS-1$

    /**
     * Supplies the sort model read by saveState, and the table schema, column lookup and
     * setSortMode used by restoreSortState.
     */
    private final GridControlContext<D> context;

    public SortSettingsPersistor(GridControlContext<D> context) {
        this.context = context;
    }

    @Override
    public void saveState(String prefix, Properties properties) {
        ISortModel sortModel = context.getSortModel();
        // With no sorted column no key is written, so any entries already in properties under this
        // prefix stay as they were.
        if (!sortModel.getSortedColumnIndexes().isEmpty()) {
            // Indexes are joined in the order the sort model returns them; for example, sorted
            // columns 2 and 0 give "2,0".
            String sortIndexes = Joiner.on(",").join(sortModel.getSortedColumnIndexes()); //$NON-NLS-1$
            StringBuilder builder = new StringBuilder();
            for (Integer columnIndex : sortModel.getSortedColumnIndexes()) {
                SortDirectionEnum direction = sortModel.getSortDirection(columnIndex);
                // Each direction is written as its string form and followed by a comma, giving one
                // direction token per index token in the same order.
                builder.append(direction).append(",");
            }
            // This is true whenever the outer check passed, and dropping the trailing comma avoids
            // an empty final token when the string is split on load.
            if (builder.length() > 0) {
                builder.delete(builder.length() - 1, builder.length());
            }

            properties.put(prefix + SORT_INDEXES_SUFFIX, sortIndexes);
            properties.put(prefix + SORT_DIRECTIONS_SUFFIX, builder.toString());
        }
    }

    @Override
    public void loadState(String prefix, Properties properties) {
        Object sortIndexes = properties.get(prefix + SORT_INDEXES_SUFFIX);
        Object sortDirections = properties.get(prefix + SORT_DIRECTIONS_SUFFIX);
        // Properties can hold non-String values through put, so both entries must be present and
        // be Strings; otherwise the current sort is left untouched.
        if (sortIndexes instanceof String && sortDirections instanceof String) {
            restoreSortState(Splitter.on(",").split((CharSequence) sortIndexes), //$NON-NLS-1$
                    Splitter.on(",").split((CharSequence) sortDirections)); //$NON-NLS-1$
        }
    }

    private void restoreSortState(Iterable<String> sortIndexes, Iterable<String> sortDirections) {
        List<Integer> columnIndexes = new ArrayList<>();
        List<SortDirectionEnum> directions = new ArrayList<>();
        // An empty saved string splits into one empty token, which fails parseInt, logs and aborts
        // the restore.
        for (String columnIndexString : sortIndexes) {
            try {
                int columnIndex = Integer.parseInt(columnIndexString);
                // An index is kept only if it is below the schema's column count. With 3 columns,
                // "2" is accepted, while "3" ends the restore without a log message.
                if (context.getTableSchema().getColumns().size() > columnIndex) {
                    columnIndexes.add(columnIndex);
                } else {
                    return;
                }
            } catch (NumberFormatException e) {
                LOGGER.info("Skipping restore of sort state: Sort column index is not a number."); //$NON-NLS-1$
                return;
            }
        }

        for (String directionString : sortDirections) {
            try {
                // valueOf throws IllegalArgumentException for an unknown name, which the catch
                // below logs before aborting.
                SortDirectionEnum direction = SortDirectionEnum.valueOf(directionString);

                if (direction != null) {
                    directions.add(direction);
                } else {
                    LOGGER.info("Skipping restore of sort state: Sort direction is not a valid."); //$NON-NLS-1$
                    return;
                }

            } catch (IllegalArgumentException e) {
                LOGGER.info("Skipping restore of sort state: Sort direction is not a valid."); //$NON-NLS-1$
                return;
            }
        }

        // For example, "2,0" saved with only one direction token is rejected here.
        if (columnIndexes.size() != directions.size()) {
            LOGGER.info("Skipping restore of sort state: Number of sorted columns does not match number of sort " + //$NON-NLS-1$
                    "directions."); //$NON-NLS-1$
            return;
        }

        // Both lists hold at least one entry here, because the split always yields a token and
        // every token was validated. Only the first column and its direction are applied, so later
        // entries take part in validation alone.
        IColumn<D> column = context.columnAtIndex(columnIndexes.iterator().next());
        SortDirectionEnum sortDirection = directions.iterator().next();
        context.setSortMode(column, sortDirection);
    }
}
