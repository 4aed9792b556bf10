/*
 * Holds the shared state of one grid: its data provider, table schema, sorted and filtered lists,
 * sort model, listeners and selection provider, and routes filter and sort changes through them.
 * Each filter change rebuilds one composite matcher from the data filter, the quick text matcher
 * editor and the column filter map, installs it on the filter list, and then fires a row
 * structural refresh on the body data layer. All filter setters except setColumnFilters do this
 * inside doWithStructuralEvents, so listeners see a before and after event around the change.
 * setTable must be called before any filter change, because the refresh reads the table. Column
 * group models are built lazily per level and cached.
 */
package com.vector.ctrl.grid.context;

import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TreeList;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.matchers.TextMatcherEditor;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vector.cfg.util.IDisposable;
import com.vector.ctrl.grid.GridControl;
import com.vector.ctrl.grid.behaviour.DoubleClickEvent;
import com.vector.ctrl.grid.behaviour.IDoubleClickListener;
import com.vector.ctrl.grid.data.IDataSource;
import com.vector.ctrl.grid.data.internal.TableSchemaColumnAccessor;
import com.vector.ctrl.grid.editing.GridControlSelection2;
import com.vector.ctrl.grid.editing.ITransactionProvider;
import com.vector.ctrl.grid.filter.IColumnFilter;
import com.vector.ctrl.grid.filter.IDataFilter;
import com.vector.ctrl.grid.filter.IGenericTextFilterLabelProvider;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.IDataSchema;
import com.vector.ctrl.grid.schema.ITableSchema;
import com.vector.ctrl.grid.schema.SchemaHelper;
import com.vector.ctrl.grid.schema.internal.ColumnGroup;
import com.vector.ctrl.grid.status.IStatusLine;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.event.RowStructuralRefreshEvent;
import org.eclipse.nebula.widgets.nattable.sort.ISortModel;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;

/**
 * Central context for a grid control package.
 *
 * @param <D>
 */
public class GridControlContext<D> implements IDataContext<D>, IGridStructure<D>, ISortAndFilterContext<D> {
    /**
     * Upper bound on the group levels getColumnGroupDepth probes, so the search over levels 0 to 4
     * always ends.
     */
    private static final int MAX_GROUP_DEPTH = 5;
    private final ListDataProvider<D> dataProvider;
    private final ITableSchema<D> schema;

    /**
     * Reference to the model most recently built by getColumnGroupModel; lookups go through the
     * per-level cache below.
     */
    private ColumnGroupModel columnGroupModel;
    /**
     * Cache of group models keyed by group level, filled on first request for a level.
     */
    private final Map<Integer, ColumnGroupModel> columnGroupModels = new HashMap<>();

    private SortedList<D> sortedList;
    private final TableSchemaColumnAccessor<D> columnAccessor;
    /**
     * Configuration registry for nattable so we can access all configured elements.
     */
    private final IConfigRegistry configRegistry;
    /**
     * All active column filters, applied to the whole table (column).
     */
    private Map<IColumn<D>, IColumnFilter> columnFilters = new LinkedHashMap<>();
    /**
     * A custom filter based on data, not based on column content.
     */
    private IDataFilter<D> dataFilter;
    /**
     * A {@link TextMatcherEditor} holds possibly a filter for the fast search of labels.
     */
    private TextMatcherEditor<D> matcherEditor;
    /**
     * Receives the composite matcher; its current contents are what getFilteredElements returns
     * and what selectAllFiltered selects.
     */
    private final FilterList<D> filterList;
    /**
     * Non-null only when the data provider's list is a TreeList.
     */
    private final TreeList<D> treeList;
    private final ISortModel sortModel;
    private final IDataSource<D> dataSource;
    private final IStatusLine<D> statusLine;
    private ISelectionProvider selectionProvider;
    private final Set<IDoubleClickListener> doubleClickListeners = Sets.newHashSetWithExpectedSize(1);
    private ITransactionProvider transactionProvider = ITransactionProvider.DEFAULT;
    /**
     * Copy-on-write, so a listener may add or remove listeners while fireEvent iterates; the loop
     * sees the list as it was when iteration began.
     */
    private final List<IGridListener> listeners = Lists.newCopyOnWriteArrayList();
    /**
     * Null until setTable is called; refreshStructural reads it.
     */
    private NatTable table;
    /**
     * Only stored and returned here.
     */
    private int treeColumnIndex = 0;

    public GridControlContext(ListDataProvider<D> dataProvider, IDataSource<D> dataSource,
            TableSchemaColumnAccessor<D> columnAccessor, ITableSchema<D> schema, SortedList<D> sortedList, FilterList<D> filterList,
            IConfigRegistry pConfigRegistry, IStatusLine<D> statusLine, ISortModel sortModel) {
        // Only the data source is checked; every other argument is stored as given.
        Preconditions.checkNotNull(dataSource, "Data source must not be null.");
        this.dataProvider = dataProvider;
        this.dataSource = dataSource;
        this.statusLine = statusLine;
        this.columnAccessor = columnAccessor;
        this.schema = schema;
        this.sortedList = sortedList;
        this.filterList = filterList;
        // Tree mode is detected from the runtime type of the provider's list, not from a separate
        // flag.
        this.treeList = dataProvider.getList() instanceof TreeList ? (TreeList<D>) dataProvider.getList() : null;
        this.sortModel = sortModel;
        this.configRegistry = pConfigRegistry;
    }

    /**
     * Must run before any filter change: refreshStructural casts this table to GridControlNatTable
     * to reach its body data layer.
     */
    public void setTable(NatTable table) {
        this.table = table;
    }

    public ITableSchema<D> getTableSchema() {
        return schema;
    }

    /**
     * Find column by index.
     *
     * @param index
     *            index
     * @return corresponding column or <code>null</code> if index not valid
     */
    @Override
    public IColumn<D> columnAtIndex(int index) {
        // Out-of-range indexes give null instead of an exception; e.g. with 3 columns, index 3 or
        // -1 returns null.
        if (index < 0) {
            return null;
        }
        List<IColumn<D>> columns = schema.getColumns();
        if (columns.size() <= index) {
            return null;
        }
        return columns.get(index);
    }

    public IRowDataProvider<D> getDataProvider() {
        return dataProvider;
    }

    public IStatusLine<D> getStatusLine() {
        return statusLine;
    }

    /**
     * Built on first request for a level: each schema group on that level becomes a named group
     * holding its collected column indexes. Later calls for the same level return the cached
     * model.
     */
    public ColumnGroupModel getColumnGroupModel(int level) {
        if (!columnGroupModels.containsKey(level)) {
            this.columnGroupModel = new ColumnGroupModel();
            List<ColumnGroup> groupsOnLevel = SchemaHelper.getGroupsOnLevel(schema.getRootGroup(), level);
            for (ColumnGroup group : groupsOnLevel) {
                int[] is = SchemaHelper.collectIndexes(group);
                columnGroupModel.addColumnsIndexesToGroup(group.getLabel(), is);
                // Groups are looked up again by label; unbreakable means reordering cannot split
                // the group, and disabling collapse keeps its columns always shown.
                columnGroupModel.getColumnGroupByName(group.getLabel()).setUnbreakable(true);
                columnGroupModel.getColumnGroupByName(group.getLabel()).setCollapseable(false);
            }
            columnGroupModels.put(level, columnGroupModel);
        }
        return columnGroupModels.get(level);
    }

    public IDataSource<D> getDataSource() {
        return dataSource;
    }

    /**
     * The row index is resolved through the data provider's list, the column through
     * columnAtIndex; the schema's data provider for that column then extracts the value.
     */
    public Object getCellData(int columnIndex, int rowIndex) {
        Object rowObject = dataProvider.getRowObject(rowIndex);
        IColumn<D> column = columnAtIndex(columnIndex);
        return schema.getSchema().getDataProvider(column).getCellData((D) rowObject);
    }

    public SortedList<D> getSortedList() {
        return sortedList;
    }

    public ISortModel getSortModel() {
        return sortModel;
    }

    public IConfigRegistry getConfigRegistry() {
        return configRegistry;
    }

    public TableSchemaColumnAccessor<D> getColumnAccessor() {
        return columnAccessor;
    }

    /**
     * The new matcher reads the matcherEditor field each time it matches, so the field is assigned
     * before the matcher is built and installed.
     */
    public void setMatcherEditor(TextMatcherEditor<D> pMatcherEditor) {
        doWithStructuralEvents(new Runnable() {
            @Override
            public void run() {
                matcherEditor = pMatcherEditor;
                // The matcher keeps references to the current data filter and the live column
                // filter map.
                Matcher matcher = createMatcher(dataFilter, columnFilters);
                filterList.setMatcher(matcher);
                refreshStructural();
            }
        });
    }

    public TextMatcherEditor<D> getMatcherEditor() {
        return matcherEditor;
    }

    /**
     * The parameter shadows the field, which is why the field is assigned through
     * GridControlContext.this.
     */
    public void setDataFilter(IDataFilter<D> dataFilter) {
        doWithStructuralEvents(new Runnable() {
            @Override
            public void run() {
                GridControlContext.this.dataFilter = dataFilter;
                Matcher matcher = createMatcher(dataFilter, columnFilters);
                filterList.setMatcher(matcher);
                refreshStructural();
            }
        });
    }

    public IDataFilter<D> getDataFilter() {
        return dataFilter;
    }

    public Map<IColumn<D>, IColumnFilter> getColumnFilters() {
        return columnFilters;
    }

    @Override
    public void setColumnFilter(IColumn<D> column, IColumnFilter filter2Set) {
        doWithStructuralEvents(new Runnable() {
            @Override
            public void run() {
                // Replaces any filter already set for the column; the LinkedHashMap keeps a
                // replaced entry in its first insertion position.
                columnFilters.put(column, filter2Set);
                Matcher matcher = createMatcher(dataFilter, columnFilters);
                filterList.setMatcher(matcher);
                // Fired inside the before/after pair and before the row refresh.
                fireEvent(EGridEvent.USER_PREF_MODIFICATION);
                refreshStructural();
            }
        });
    }

    /**
     * For each filtered column it derives the cell data and its label from the column accessor's
     * schema and passes both to that column's filter. The first rejection returns false; an empty
     * map returns true.
     */
    protected boolean isAcceptedByAllColumnFilters(D element, Map<IColumn<D>, IColumnFilter> filters) {
        IDataSchema<D> schema = columnAccessor.getSchema().getSchema();
        for (IColumn<D> column : filters.keySet()) {
            Object cellData = schema.getDataProvider(column).getCellData(element);
            String label = schema.getLabelProvider(column).getLabel(cellData);
            if (!filters.get(column).select(cellData, label)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The matcher checks the data filter, then the quick text filter, then the column filters, and
     * stops at the first rejection. The filter list does not re-evaluate existing rows when these
     * inputs change in place, which is why every change installs a fresh matcher.
     */
    private Matcher<? super D> createMatcher(final IDataFilter<D> dataFilter,
            final Map<IColumn<D>, IColumnFilter> filters) {
        return new Matcher<D>() {
            @Override
            public boolean matches(D pItem) {
                if (dataFilter != null && !dataFilter.accept(pItem)) {
                    return false;
                }
                // The editor's matcher is fetched on every call, so its current text is always the
                // one applied.
                if (matcherEditor != null) {
                    if (!matcherEditor.getMatcher().matches(pItem)) {
                        return false;
                    }
                }
                if (filters.isEmpty()) {
                    return true;
                } else {
                    return isAcceptedByAllColumnFilters(pItem, filters);
                }
            }
        };
    }

    @Override
    public void clearAllFilters() {
        doWithStructuralEvents(new Runnable() {
            @Override
            public void run() {
                // Only the column filters are removed.
                columnFilters.clear();
                // The data filter and the quick-filter text stay in force.
                filterList.setMatcher(createMatcher(dataFilter, columnFilters));
                fireEvent(EGridEvent.USER_PREF_MODIFICATION);
                refreshStructural();
            }
        });
    }

    @Override
    public Collection<IColumn<D>> getFilteredColumn() {
        // Returns the map's live key set, so later filter changes show through it.
        return columnFilters.keySet();
    }

    @Override
    public Collection<Integer> getFilteredColumnIndexes() {
        // Indexes come in the order the filters were first added.
        return columnFilters.keySet().stream().map(IColumn::getIndex).collect(Collectors.toList());
    }

    @Override
    public IColumnFilter getColumnFilter(int index) {
        IColumn<D> column = columnAtIndex(index);
        IColumnFilter filter = null;
        // Null when the index is out of range or the column has no filter.
        if (column != null && columnFilters.containsKey(column)) {
            filter = columnFilters.get(column);
        }
        return filter;
    }

    @Override
    public void clearFilter(int index) {
        IColumn<D> column = columnAtIndex(index);
        if (column != null) {
            clearColumnFilter(column);
        }
    }

    private void clearColumnFilter(IColumn<D> columnToClear) {

        doWithStructuralEvents(new Runnable() {
            @Override
            public void run() {
                GridControlContext.this.columnFilters.remove(columnToClear);
                Matcher matcher = createMatcher(dataFilter, columnFilters);
                filterList.setMatcher(matcher);

                fireEvent(EGridEvent.USER_PREF_MODIFICATION);
                refreshStructural();
            }
        });
    }

    /**
     * Requires setTable to have been called with a GridControlNatTable; otherwise the cast or
     * field access fails.
     */
    private void refreshStructural() {
        // A row refresh from the data layer, needed because filtering changes the row count. A full
        // structural refresh (table.refresh()) would also reset the user's column order.
        DataLayer dataLayer = ((GridControl<?>.GridControlNatTable) table).bodyLayer.getBodyDatalayer();
        dataLayer.fireLayerEvent(new RowStructuralRefreshEvent(dataLayer));
    }

    private void refreshAll() {
        table.refresh(false);
    }

    /**
     * Returns the deepest level that has groups, or -1 when level 0 has none; e.g. groups on
     * levels 0 and 1 only: level 2 is empty, so 1 is returned.
     */
    public int getColumnGroupDepth() {
        for (int i = 0; i < MAX_GROUP_DEPTH; i++) {
            List<ColumnGroup> groupsOnLevel = SchemaHelper.getGroupsOnLevel(schema.getRootGroup(), i);
            if (groupsOnLevel.isEmpty()) {
                return i - 1;
            }
        }
        return MAX_GROUP_DEPTH;
    }


    public ISelectionProvider getSelectionProvider() {
        return selectionProvider;
    }

    public void setSelectionProvider(ISelectionProvider selectionProvider) {
        this.selectionProvider = selectionProvider;
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<IDoubleClickListener> getDoubleClickListener() {
        return doubleClickListeners;
    }

    public void addDoubleClickListener(IDoubleClickListener listener) {
        this.doubleClickListeners.add(listener);
    }

    /**
     * Linear search with null-safe equality; the first column whose identifier matches is
     * returned, otherwise null.
     */
    public IColumn<D> column4Id(String identifier) {
        for (IColumn<D> column : schema.getColumns()) {
            if (Objects.equal(column.getIdentifier(), identifier)) {
                return column;
            }
        }

        return null;
    }

    /**
     * Passing false for accumulate replaces any existing sort with this single column; column must
     * not be null.
     */
    public void setSortMode(final IColumn<D> column, final SortDirectionEnum direction) {
        doWithStructuralEvents(new Runnable() {
            @Override
            public void run() {
                sortModel.sort(column.getIndex(), direction, false);
            }
        });
    }

    /**
     * Maps the flag to the after or before event so doWithStructuralEvents can bracket its work.
     */
    private void fireStructuralEvent(boolean after) {
        if (after) {
            fireEvent(EGridEvent.AFTER_STRUCTURAL_MODIFICATION);
        } else {
            fireEvent(EGridEvent.BEFORE_STRUCTURAL_MODIFICATION);
        }
    }

    /**
     * Delivered synchronously on the caller's thread, and only to listeners whose subjects contain
     * this event.
     */
    @Override
    public void fireEvent(EGridEvent event) {
        for (IGridListener listener : listeners) {
            if (listener.getSubjects().contains(event)) {
                listener.onEvent(event);
            }
        }
    }

    /**
     * The listeners live in a hash set, so their call order is unspecified.
     */
    public void fireDoubleClickEvent(DoubleClickEvent event) {
        doubleClickListeners.stream().forEach(listener -> listener.doubleClick(event));
    }

    @Override
    public boolean filterSupported(int index) {
        // Expects a valid index, since columnAtIndex returns null otherwise.
        IColumn<D> column = columnAtIndex(index);
        return column.supportSortAndFilter();
    }

    @Override
    public boolean isFilterActive() {
        return !getColumnFilters().isEmpty();
    }

    /**
     * The map is copied so later filter changes leave the snapshot as it was; the filter objects
     * themselves are shared.
     */
    public FilterState<D> getFilterState() {
        return new FilterState<D>(new LinkedHashMap<>(columnFilters));
    }

    /**
     * Only the first sorted column is captured; with no sort both column and direction stay null.
     */
    public SortState<D> getSortState() {
        List<Integer> sortedColumnIndexes = sortModel.getSortedColumnIndexes();
        IColumn<D> column = null;
        SortDirectionEnum sde = null;
        if (!sortedColumnIndexes.isEmpty()) {
            Integer integer = sortedColumnIndexes.get(0);
            sde = sortModel.getSortDirection(integer);
            column = columnAtIndex(integer);
        }
        return new SortState<D>(column, sde);
    }

    /**
     * The selection is built on the filter list itself, so it covers the rows that pass the
     * current filters.
     */
    public void selectAllFiltered() {
        selectionProvider.setSelection(new GridControlSelection2(filterList, null, null));
    }

    public FilterList<D> getFilterList() {
        return filterList;
    }

    public TreeList<D> getTreeList() {
        return treeList;
    }

    /**
     * After this, getSortedList returns null and no listener receives further events.
     */
    public void dispose() {
        if (selectionProvider instanceof IDisposable) {
            ((IDisposable) selectionProvider).dispose();
        }
        sortedList.dispose();
        sortedList = null;
        listeners.clear();
    }

    public void setTransactionProvider(ITransactionProvider transactionProvider) {
        this.transactionProvider = transactionProvider;
    }

    public ITransactionProvider getTransactionProvider() {
        return transactionProvider;
    }

    /**
     * Check if a column is marked as a "frozen" column or not.
     *
     * @param columnIndex
     * @return true if column is a frozen column, false otherwise
     */
    public boolean isFrozenColumn(int columnIndex) {
        // Frozen columns are taken to be the first N indexes; e.g. with 2 frozen columns, index 1
        // is frozen and index 2 is not.
        int size = getTableSchema().getFrozenColumns().size();
        if (size == 0) {
            return false;
        }
        return columnIndex < size;
    }

    /**
     * Add a listener. Will be automatically removed during grid control dispose. The listener can have a list of events which are
     * interesting for it.
     *
     * @param listener
     *            the listener to add
     */
    public void addListener(IGridListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IGridListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void doWithStructuralEvents(Runnable runnable) {
        fireStructuralEvent(false);
        try {
            runnable.run();
        } finally {
            fireStructuralEvent(true);
        }
    }

    @Override
    public List<D> getElements() {
        return getDataSource().getElements();
    }

    @Override
    public List<D> getFilteredElements() {
        // Returns the live filter list, which changes whenever the matcher or the source changes.
        return getFilterList();
    }

    @Override
    public String getLabel(D element, int columnIndex) {
        // Same cell data to label path as the column filters, but through the table schema rather
        // than the column accessor's.
        IColumn<D> column = columnAtIndex(columnIndex);
        IDataSchema<D> schema2 = getTableSchema().getSchema();
        Object cellData = schema2.getDataProvider(column).getCellData(element);
        String label = schema2.getLabelProvider(column).getLabel(cellData);
        return label;
    }

    /**
     * This context serves as both arguments of the filter persistor.
     */
    public void addPersistables(NatTable nattable) {
        ILayer layer = nattable.getLayer();
        layer.registerPersistable(new SortSettingsPersistor<D>(this));
        layer.registerPersistable(new FilterSettingsPersistor<D>(this, this));
    }

    public IDataSchema<D> getDataSchema() {
        return schema.getSchema();
    }

    @Override
    public IGenericTextFilterLabelProvider getTextFilterLabelProvider() {
        // Ignores the value and returns the trimmed text unchanged.
        return new IGenericTextFilterLabelProvider() {
            @Override
            public String getLabel(Object pValue, String pTrimmedPeek) {
                return pTrimmedPeek;
            }
        };
    }

    public NatTable getTable() {
        return table;
    }

    /**
     * Get the column label for a specific column. In contrast to {@link IColumn#getLabel()} it does NOT only consider the label of
     * the column but also additional labels of the parent columns.
     *
     * The returned label will be of the form: GROUPLABEL:COLUMNLABEL
     *
     * @param column
     * @return the label of the column in context of the group structure
     */
    public String getColumnLabelInGroupContext(IColumn<D> column) {
        // Example: a column "Name" inside group "Inner" on level 1, itself inside "Outer" on level
        // 0, gives "Outer:Inner:Name". Levels where the column has no group add nothing, and -1
        // means there are no groups, so only the plain label is returned.
        int d = getColumnGroupDepth();
        if (d == -1) {
            return column.getLabel();
        }
        LinkedList<String> labels = new LinkedList<>();
        // go through all depths to get column groups
        for (int i = 0; i <= getColumnGroupDepth(); i++) {
            // Requesting the model for a level builds and caches it if needed.
            ColumnGroupModel.ColumnGroup columnGroupByIndex = getColumnGroupModel(i).getColumnGroupByIndex(column.getIndex());
            if (columnGroupByIndex != null) {
                String name = columnGroupByIndex.getName();
                if (name != null) {
                    labels.add(name);
                }
            }
        }
        labels.add(column.getLabel());
        // Drops a null column label before joining, so no "null" text appears.
        return labels.stream().filter(java.util.Objects::nonNull).collect(Collectors.joining(":"));
    }

    /**
     * Set all column filters. Does NOT fire any events.
     *
     * @param columnFilters
     *            new column filters
     */
    public void setColumnFilters(Map<IColumn<D>, IColumnFilter> columnFilters) {
        // A copy, so later filter changes leave the given map (e.g. a saved state) untouched. The
        // matcher is rebuilt so that these filters take effect at once.
        this.columnFilters = new LinkedHashMap<>(columnFilters);
        // Although no events fire, the refresh still needs the table to be set.
        filterList.setMatcher(createMatcher(dataFilter, this.columnFilters));
        refreshStructural();
    }

    public void setTreeColumnIndex(int treeColumnIndex) {
        this.treeColumnIndex = treeColumnIndex;
    }

    public int getTreeColumnIndex() {
        return this.treeColumnIndex;
    }
}
