/*
 * Backs a grid column's filter box. It collects each distinct label of one column across all
 * data-source rows, sorted case-insensitively with "<empty>" first. It serves those labels as
 * display elements, narrowed by a lowercase substring query. getFilteredValues marks which labels
 * pass the column's current filter. setFilter turns checked and unchecked labels into a new column
 * filter on the shared GridControlContext, either replacing the existing one or merging with it.
 * Listeners are notified only when the query changes, not when the filter is set.
 */
package com.vector.ctrl.grid.filter;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.IDataSchema;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FilterBoxModel<D> {

    public static interface IListener {
	void modelChanged();
    }

    private final GridControlContext<D>	context;
    private final int			columnPosition;

    private final Set<IListener>	listeners		= new HashSet<IListener>();
    private List<String>		values;
    /**
     * Labels that pass the column filter at the time of the first call, kept in sorted order;
     * built once and then reused.
     */
    private LinkedHashSet<String>	filteredValues;
    private String			query;

    public FilterBoxModel(GridControlContext<D> context, int columnPosition){
	this.context = context;
	this.columnPosition = columnPosition;
    }

    public Set<String> getFilteredValues() {
	if(filteredValues == null){
	    filteredValues = new LinkedHashSet<String>();
	    IColumFilter columnFilter = context.getColumnFilter(columnPosition);
	    for(String value : getAllColumnValues()){
		// With no filter on the column, every label counts as selected.
		if(columnFilter == null || columnFilter.select(value)){
		    filteredValues.add(value);
		}
	    }

	}
	return filteredValues;
    }

    /**
     * Placeholder label for null or empty cell labels, so blank cells appear and filter as a
     * single entry.
     */
    private static final String	EMPTY_STRING	= "<empty>";

    List<String> getAllColumnValues() {
	/*
	 * > table/column
	 * > gets all row values for given column
	 * returns sorted unique values list
	 */
	if (values == null) {
	    List<String> newValues = new LinkedList<String>();
	    Set<String> seenValues = new HashSet<String>();

	    IColumn<D> column = context.columnAtIndex(columnPosition);
	    // Each row is resolved through its own schema, because the data and label providers are
	    // looked up per row object.
	    for (D rowObject : context.getDataSource().getElements()) {
		IDataSchema<D> schema = context.getTableSchema().getSchema(rowObject);
		Object cellData = schema.getDataProvider(column).getCellData(rowObject);
		String label = schema.getLabelProvider(column).getLabel(cellData);
		
		if (label == null || label.isEmpty()){
		    label = EMPTY_STRING;
		}

		// HashSet.add returns false for a repeat, so each label is kept once, in first-seen order,
		// before sorting.
		if (seenValues.add(label)){
		    newValues.add(label);
		}
	    }

	    Collections.sort(newValues, new Comparator<String>() {
		
		@Override
		public int compare(String o1, String o2) {
		    // Pins "<empty>" to the top; other labels compare ignoring case, so "apple" sorts
		    // before "Banana".
		    if(EMPTY_STRING.equals(o1)){
			return -1;
		    }
		    if(EMPTY_STRING.equals(o2)){
			return 1;
		    }
		    return o1.compareToIgnoreCase(o2);
		}
	    });

	    values = newValues;
	}

	return values;
    }

    public void dispose() {
	listeners.clear();
    }

    public Object[] getDisplayElements() {
	return getAllColumnValuesMatchingQuery().toArray();
    }

    private List<String> getAllColumnValuesMatchingQuery() {
	List<String> allColumnValues = getAllColumnValues();
	List<String> allColumnsValuesMatchingQuery;
	if(query != null){
	    allColumnsValuesMatchingQuery = new LinkedList<String>();
	    for(String value : allColumnValues){
		// setQuery already lowercased the query, so lowering the value makes the match
		// case-insensitive: query "ab" matches "TABLE".
		if(value.toLowerCase().contains(query)){
		    allColumnsValuesMatchingQuery.add(value);
		}
	    }
	}
	else {
	    // Without a query the cached list itself is returned; getDisplayElements copies it with
	    // toArray.
	    allColumnsValuesMatchingQuery = allColumnValues;
	}
	
	return allColumnsValuesMatchingQuery;
    }

    public void addListener(IListener listener) {
	listeners.add(listener);
    }

    public void removeListener(IListener listener) {
	listeners.remove(listener);
    }

    private void fireChange() {
	for (IListener listener : listeners) {
	    listener.modelChanged();
	}
    }

    public void setQuery(String query) {
	// Lowercased once here, so each match only has to lower the candidate value.
	this.query = query != null ? query.toLowerCase() : null;
	fireChange();
    }

    public void clearQuery() {
	setQuery(null);
    }

    public void setFilter(Object /* String */[] checkedElements, Object /* String */[] unCheckedElements, boolean merge) {
	Set<String> acceptedValues = objectArray2StringSet(checkedElements);
	Set<String> rejectedValues = objectArray2StringSet(unCheckedElements);

	if (merge) {
	    mergeIntoExistingFilter(acceptedValues, rejectedValues);
	} else {
	    createNewFilter(acceptedValues);
	}
    }

    private Set<String> objectArray2StringSet(Object[] checkedElements) {
	Set<String> acceptedValues = new HashSet<String>();
	// Each element becomes its toString form and duplicates collapse; a null element throws
	// NullPointerException.
	for (Object checkedElement : checkedElements) {
	    acceptedValues.add(checkedElement.toString());
	}
	return acceptedValues;
    }

    private void createNewFilter(Set<String> acceptedValues) {
	// Compares counts only: accepting as many labels as the column has, for example 3 of
	// {"<empty>","a","b"}, removes the filter entirely.
	if (acceptedValues.size() == getAllColumnValues().size()) {
	    context.clearFilter(columnPosition);
	} else if (acceptedValues.size() > 0 && acceptedValues.contains(EMPTY_STRING)) {
	    // A selection that contains "<empty>" uses EmptyStringFilter, so blank cells can match the
	    // placeholder.
	    context.setColumnFilter(context.columnAtIndex(columnPosition), new EmptyStringFilter(acceptedValues));
	} else {
	    Set<String> filterStrings = new HashSet<String>();
	    for (Object s : acceptedValues) {
		filterStrings.add((String) s.toString());
	    }
	    context.setColumnFilter(context.columnAtIndex(columnPosition), new DefaultStringFilter(filterStrings));
	}
    }

    private void mergeIntoExistingFilter(Set<String> acceptedValues, Set<String> rejectedValues) {
	IColumFilter columnFilter = context.getColumnFilter(columnPosition);
	if (columnFilter == null) {
	    // With no existing filter, every label counts as accepted, so merging starts from the full
	    // column.
	    columnFilter = new DefaultStringFilter(new HashSet<String>(getAllColumnValues()));
	}

	Set<String> mergedAcceptedValues = new HashSet<String>();
	mergedAcceptedValues.addAll(columnFilter.filterStrings());
	mergedAcceptedValues.addAll(acceptedValues);
	// Rejections win over acceptances: existing {a}, checked {b} and unchecked {a} give {b}.
	mergedAcceptedValues.removeAll(rejectedValues);
	createNewFilter(mergedAcceptedValues);
    }

}
