/*
 * Orders two tree elements by the columns currently sorted in a NatTable sort model, and uses a
 * supplied default order when no column is sorted. compare first asks the element comparator
 * whether the two are equal. Otherwise it builds a chain from each sorted column's comparators,
 * reversing those of descending columns, and appends the element comparator as the last
 * tie-breaker.
 */
package com.vector.ctrl.grid.tree.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.sort.ISortModel;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;
import org.eclipse.nebula.widgets.nattable.util.ComparatorChain;

public class SortableTreeComparator<T> implements Comparator<T> {

    private final Comparator<T> elementComparator;
    private final ISortModel sortModel;
    private final Comparator<T> defaultComparator;

    public SortableTreeComparator(Comparator<T> elementComparator, ISortModel sortModel,
            Comparator<T> defaultComparator) {
        this.elementComparator = elementComparator;
        this.sortModel = sortModel;
        this.defaultComparator = defaultComparator;
    }

    @Override
    public int compare(T o1, T o2) {
        // Elements the element comparator calls equal stay equal whatever the column sorting, so
        // the chain is only built for distinct elements.
        if (elementComparator.compare(o1, o2) == 0) {
            return 0;
        }

        @SuppressWarnings("unchecked")
        List<Integer> columnIndexesToSort = sortModel.getSortedColumnIndexes();

        if (columnIndexesToSort != null && columnIndexesToSort.size() > 0) {
            List<Comparator<T>> comparators = new ArrayList<Comparator<T>>();

            // The sort model's list order sets priority: comparators of earlier columns come first
            // in the chain.
            for (int columnIndex : columnIndexesToSort) {
                @SuppressWarnings("unchecked")
                List<Comparator> columnComparators = sortModel.getComparatorsForColumnIndex(columnIndex);

                if (columnComparators != null) {
                    SortDirectionEnum sortDirection = sortModel.getSortDirection(columnIndex);

                    for (Comparator comparator : columnComparators) {
                        // Any direction other than ASC or DESC, such as NONE, throws
                        // IllegalArgumentException for a sorted column that has comparators.
                        switch (sortDirection) {
                        case ASC: {
                            comparators.add(comparator);
                            break;
                        }
                        case DESC: {
                            comparators.add(Collections.reverseOrder(comparator));
                            break;
                        }
                        default: {
                            throw new IllegalArgumentException();
                        }
                        }
                    }
                }
            }

            // With column A ascending and column B descending, the chain is A, reversed B, then
            // the element comparator, which orders elements that tie on every sorted column.
            comparators.add(elementComparator);
            return new ComparatorChain<T>(comparators).compare(o1, o2);
        }

        // Reached when the sort model returns null or an empty list of sorted columns.
        return defaultComparator.compare(o1, o2);
    }
}
