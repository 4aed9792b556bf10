/*
 * Saves column filters into NatTable's Properties-based state under a caller-given prefix and
 * restores them from it. Saving writes two encodings: a single-filter pair with one column index
 * and its comma-joined strings, and a multi-filter pair with '|'-separated indexes and matching
 * '|'-separated value groups. Loading prefers the multi-filter pair and falls back to the
 * single-filter pair. Each value group is rebuilt through createFilter and set on the
 * sort-and-filter context. Only text filters are written.
 */
package com.vector.ctrl.grid.context;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vector.cfg.util.Pair;
import com.vector.cfg.util.query.operation.CollectionOperations;
import com.vector.ctrl.grid.filter.IColumnFilter;
import com.vector.ctrl.grid.filter.internal.DefaultStringFilter;
import com.vector.ctrl.grid.filter.internal.EmptyStringFilter;
import com.vector.ctrl.grid.filter.internal.ITextFilter;
import com.vector.ctrl.grid.schema.IColumn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.nebula.widgets.nattable.persistence.IPersistable;

public class FilterSettingsPersistor<D> implements IPersistable {

    /**
     * Keys of the single-filter encoding.
     */
    final static String FILTER_INDEX = ".filterIndex";
    final static String FILTER_VALUES = ".filterValues";

    /**
     * Keys of the multi-filter encoding, whose two values list entries in matching order.
     */
    public static final String ALL_FILTER_INDEXES = ".filtersIndexes";
    public static final Object ALL_FILTER_VALUES = ".filtersValues";

    private final ISortAndFilterContext<D> sortAndFilterContext;
    private final IGridStructure<D> gridStructure;

    public FilterSettingsPersistor(IGridStructure<D> gridStructure, ISortAndFilterContext<D> sortAndFilterContext) {
        this.gridStructure = gridStructure;
        this.sortAndFilterContext = sortAndFilterContext;
    }

    @Override
    public void saveState(String prefix, Properties properties) {
        // Earlier entries under this prefix are removed first, so with no filtered column nothing
        // remains.
        properties.remove(prefix + FILTER_INDEX);
        properties.remove(prefix + FILTER_VALUES);
        properties.remove(prefix + ALL_FILTER_INDEXES);
        properties.remove(prefix + ALL_FILTER_VALUES);
        // Only whether any filtered index exists matters here, and an empty collection ends the
        // save right after the removals.
        boolean anyFilterIsSet = sortAndFilterContext.getFilteredColumnIndexes().stream().findAny().isPresent();
        if(!anyFilterIsSet)
            return;

        // Both encodings are written, and loadState uses the single-filter keys only when the
        // multi-filter pair is incomplete.
        saveSingleFilter(prefix, properties);
        saveAllFilters(prefix, properties);
    }

    private void saveAllFilters(String prefix, Properties properties) {
        // only text filters are saved
        Collection<Set<String>> filterStrings = new ArrayList<>();
        Collection<Integer> textFilterIndexes = new ArrayList<>();

        // Non-text filters are skipped for both lists together, so entry i of textFilterIndexes
        // belongs to entry i of filterStrings.
        for(int index: sortAndFilterContext.getFilteredColumnIndexes()){
            IColumnFilter columnFilter = sortAndFilterContext.getColumnFilter(index);
            if (columnFilter instanceof ITextFilter) {
                filterStrings.add(((ITextFilter) columnFilter).filterStrings());
                textFilterIndexes.add(index);
            }
        }

        // If no filtered column has a text filter, neither multi-filter key is written.
        if (filterStrings.isEmpty())
            return;

        // Example: text filters on columns 2 and 5 with strings {a, b} and {x} give "2|5" here and
        // "a,b|x" below, with each group in its set's iteration order.
        String filteredColumnIndexes =
                textFilterIndexes.stream()
                        .map(Object::toString).collect(Collectors.joining("|"));
        properties.put(prefix + ALL_FILTER_INDEXES, filteredColumnIndexes);

        String filterValues = filterStrings
                .stream()
                .map(this::joinValues)
                .collect(Collectors.joining("|"));


        properties.put(prefix + ALL_FILTER_VALUES, filterValues);

    }

    private void saveSingleFilter(String prefix, Properties properties) {
        // Takes whichever index findAny yields, and saveState has already checked that at least
        // one exists.
        int index = sortAndFilterContext.getFilteredColumnIndexes().stream().findAny().get();
        if (index == -1)
            return;

        IColumnFilter columnFilter = sortAndFilterContext.getColumnFilter(index);

        // Only a text filter produces single-filter keys; any other kind writes nothing here.
        if (columnFilter instanceof ITextFilter) {
            properties.put(prefix + FILTER_INDEX, "" + index);
            properties.put(prefix + FILTER_VALUES, filterValuesOf((ITextFilter) columnFilter));
        }
    }

    private String filterValuesOf(ITextFilter columnFilter) {
        return joinValues(columnFilter.filterStrings());
    }

    private String joinValues(Set<String> columnValues) {
        return Joiner.on(",").join(columnValues);
    }

    @Override
    public void loadState(String prefix, Properties properties) {

        String allFiltersProperty = (String) properties.get(prefix + ALL_FILTER_INDEXES);
        String allValues = properties.getProperty(prefix + ALL_FILTER_VALUES);
        String singleFilterProperty = (String) properties.get(prefix + FILTER_INDEX);
        String singleFilterValues = properties.getProperty(prefix + FILTER_VALUES);

        // The multi-filter pair needs both of its keys. If neither pair is complete, no filter is
        // changed.
        if (allFiltersProperty != null && allValues != null) {
            loadAllFilters(allFiltersProperty, allValues, properties);
        } else if (singleFilterProperty != null && singleFilterValues != null) {
            loadSingleFilter(singleFilterProperty, singleFilterValues, properties);
        }
    }

    private void loadSingleFilter(String indexProperty, String filterValues, Properties properties) {
        // An index that does not parse as an int, or one that columnAtIndex maps to null, leaves
        // the filters unchanged.
        int index = -1;
        try {
            index = Integer.parseInt(indexProperty);
        } catch (NumberFormatException ex) {
            return;
        }

        IColumnFilter iColumnFilter = createFilter(filterValues);
        IColumn<D> column = gridStructure.columnAtIndex(index);
        if (column == null) {
            return;
        }
        sortAndFilterContext.setColumnFilter(column, iColumnFilter);
    }

    private IColumnFilter createFilter(String filterValues) {
        Set<String> filterStrings = Sets.newHashSet(Splitter.on(",").split(filterValues));

        IColumnFilter iColumnFilter;
        // A value group containing the marker <empty> becomes an EmptyStringFilter over all its
        // strings, and any other group becomes a DefaultStringFilter. Both use the context's text
        // filter label provider.
        if (filterStrings.contains("<empty>")) {
            iColumnFilter = new EmptyStringFilter(filterStrings, sortAndFilterContext.getTextFilterLabelProvider());
        } else {
            iColumnFilter = new DefaultStringFilter(filterStrings, sortAndFilterContext.getTextFilterLabelProvider());
        }
        return iColumnFilter;
    }

    private void loadAllFilters(String indexProperty, String filterValues, Properties properties) {
        // Both strings are split on '|' and paired by position through CollectionOperations.zip,
        // so index i is matched with value group i.
        Iterable<String> filterStrings = Splitter.on("|").split(filterValues);
        Iterable<String> indexStrings = Splitter.on("|").split(indexProperty);

        Map<IColumn<D>, IColumnFilter> mapping = new HashMap<>();

        // pair each column index with its filter values
        for (Pair<String, String> indexToString : CollectionOperations.zip(Lists.newArrayList(indexStrings), Lists.newArrayList(filterStrings))) {
            int parsedIndex = -1;
            try {
                parsedIndex = Integer.parseInt(indexToString.getFirst());
                // A later entry for an equal column key replaces an earlier one in the map.
                mapping.put(gridStructure.columnAtIndex(parsedIndex), createFilter(indexToString.getSecond()));
            } catch (NumberFormatException ex) {
                // A non-numeric index ends the load before anything is applied, so none of the
                // already parsed filters take effect.
                return;
            }
        }

        // Filters reach the context only after every pair has parsed.
        mapping.forEach((column, filter) -> sortAndFilterContext.setColumnFilter(column, filter));
    }
}
