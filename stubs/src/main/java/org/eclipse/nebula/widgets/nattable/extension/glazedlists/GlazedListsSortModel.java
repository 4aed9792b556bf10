// Stand-in for NatTable's GlazedLists extension (no version of it is served by any registry): the sort
// model that sorts a GlazedLists SortedList by the comparators registered for the columns.
package org.eclipse.nebula.widgets.nattable.extension.glazedlists;

import ca.odell.glazedlists.SortedList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.sort.ISortModel;
import org.eclipse.nebula.widgets.nattable.sort.SortConfigAttributes;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;

/**
 * Keeps the sorted columns in their sort order with their directions, and after each change sets a
 * comparator on the {@link SortedList} that compares the rows column by column. A column's values
 * come from the property accessor and are compared by the {@link SortConfigAttributes#SORT_COMPARATOR}
 * registered for the column's labels in the column header data layer (column position = index
 * there); null values come first. With no sorted column the list keeps its source order.
 */
public class GlazedListsSortModel<T> implements ISortModel {

    private final SortedList<T> sortedList;
    private final IColumnPropertyAccessor<T> columnAccessor;
    private final IConfigRegistry configRegistry;
    private final ILayer columnHeaderDataLayer;

    /** The sorted columns in sort order, each with its direction (never NONE). */
    private final Map<Integer, SortDirectionEnum> sortedColumns = new LinkedHashMap<>();

    /** The row comparators of the sorted columns (ascending), taken when the sort was applied. */
    private final Map<Integer, Comparator<T>> rowComparators = new LinkedHashMap<>();

    public GlazedListsSortModel(SortedList<T> sortedList, IColumnPropertyAccessor<T> columnAccessor,
            IConfigRegistry configRegistry, ILayer columnHeaderDataLayer) {
        this.sortedList = sortedList;
        this.columnAccessor = columnAccessor;
        this.configRegistry = configRegistry;
        this.columnHeaderDataLayer = columnHeaderDataLayer;
    }

    @Override
    public List<Integer> getSortedColumnIndexes() {
        return new ArrayList<>(sortedColumns.keySet());
    }

    @Override
    public boolean isColumnIndexSorted(int columnIndex) {
        return sortedColumns.containsKey(columnIndex);
    }

    @Override
    public SortDirectionEnum getSortDirection(int columnIndex) {
        return sortedColumns.getOrDefault(columnIndex, SortDirectionEnum.NONE);
    }

    @Override
    public int getSortOrder(int columnIndex) {
        return getSortedColumnIndexes().indexOf(columnIndex);
    }

    /**
     * @return one comparator of row objects by the column's values, ascending
     */
    @SuppressWarnings("rawtypes")
    @Override
    public List<Comparator> getComparatorsForColumnIndex(int columnIndex) {
        Comparator<T> comparator = rowComparators.get(columnIndex);
        return Collections.singletonList(comparator != null ? comparator : createRowComparator(columnIndex));
    }

    @Override
    public Comparator<?> getColumnComparator(int columnIndex) {
        List<String> labels = columnHeaderDataLayer.getConfigLabelsByPosition(columnIndex, 0).getLabels();
        Comparator<?> comparator = configRegistry.getConfigAttribute(SortConfigAttributes.SORT_COMPARATOR,
                DisplayMode.NORMAL, labels);
        return comparator != null ? comparator : Comparator.naturalOrder();
    }

    /**
     * Without accumulate the column becomes the only sorted one; with it the column is added after
     * the sorted ones (or keeps its place with the new direction). NONE removes the column.
     */
    @Override
    public void sort(int columnIndex, SortDirectionEnum sortDirection, boolean accumulate) {
        changeSort(() -> {
            if (!accumulate) {
                sortedColumns.clear();
            }
            if (sortDirection == SortDirectionEnum.NONE) {
                sortedColumns.remove(columnIndex);
            } else {
                sortedColumns.put(columnIndex, sortDirection);
            }
        });
    }

    @Override
    public void clear() {
        changeSort(sortedColumns::clear);
    }

    /**
     * Changes the sort state and sorts the list by it. The list may be shared with threads that
     * change the data (and compare rows through this model, as a tree does), so both happen under
     * the list's lock.
     */
    private void changeSort(Runnable change) {
        sortedList.getReadWriteLock().writeLock().lock();
        try {
            change.run();
            rowComparators.clear();
            List<Comparator<T>> comparators = new ArrayList<>();
            for (Map.Entry<Integer, SortDirectionEnum> sortedColumn : sortedColumns.entrySet()) {
                Comparator<T> comparator = createRowComparator(sortedColumn.getKey());
                rowComparators.put(sortedColumn.getKey(), comparator);
                comparators.add(sortedColumn.getValue() == SortDirectionEnum.DESC ? comparator.reversed() : comparator);
            }
            sortedList.setComparator(comparators.stream().reduce(Comparator::thenComparing).orElse(null));
        } finally {
            sortedList.getReadWriteLock().writeLock().unlock();
        }
    }

    @SuppressWarnings("unchecked")
    private Comparator<T> createRowComparator(int columnIndex) {
        Comparator<Object> valueComparator = Comparator.nullsFirst((Comparator<Object>) getColumnComparator(columnIndex));
        return (row1, row2) -> valueComparator.compare(columnAccessor.getDataValue(row1, columnIndex),
                columnAccessor.getDataValue(row2, columnIndex));
    }
}
