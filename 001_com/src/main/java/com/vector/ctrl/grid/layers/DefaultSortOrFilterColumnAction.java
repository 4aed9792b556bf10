package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.context.IDataContext;
import com.vector.ctrl.grid.context.IGridStructure;
import com.vector.ctrl.grid.context.ISortAndFilterContext;
import com.vector.ctrl.grid.filter.IColumnFilter;
import com.vector.ctrl.grid.filter.IFilterBoxContribution;
import com.vector.ctrl.grid.filter.IFilterBuilder;
import com.vector.ctrl.grid.filter.IGenericTextFilterContentProvider;
import com.vector.ctrl.grid.filter.IGenericTextFilterLabelProvider;
import com.vector.ctrl.grid.filter.internal.GenericTextFilterContribution;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This is the default implementation for a menu action triggering the filter box which shows a simple text filter.
 * <p>
 * The creation of the filter providers ({@link IGenericTextFilterLabelProvider}, 
 * {@link IGenericTextFilterContentProvider}) may be overridden for individual logic.
 * </p>
 * @see IFilterBoxContribution
 */
public class DefaultSortOrFilterColumnAction<D> extends AbstractSortOrFilterColumnAction<D> {

	public DefaultSortOrFilterColumnAction(ISortAndFilterContext<D> sortAndFilterContext, IGridStructure<D> gridStructure,
			IDataContext<D> dataContext, boolean includeSortActions) {
		super(sortAndFilterContext, gridStructure, dataContext, includeSortActions);
	}

	@Override
	protected List<IFilterBoxContribution<D>> getFilterBoxContributions(int columnIndex, FormToolkit formToolkit) {
		ISortAndFilterContext<D> filterContext = sortAndFilterContext;
		
		// Exactly one contribution, the text filter. A fresh content provider is built on every
		// call, while the label provider comes from the shared context by default.
		return Collections.<IFilterBoxContribution<D>> singletonList(new GenericTextFilterContribution<D>(filterContext, columnIndex, formToolkit,
				createContentProvider(columnIndex), createLabelProvider(columnIndex)));
	}

	/**
	 * Per default returns the {@link IGenericTextFilterLabelProvider} configured on 
	 * the sort and filter context of the grid. If the individual text label creation is required for an 
	 * individual column, this method may be overridden.
	 * @param columnIndex The column index to get the label provider for.
	 * @return Initial label provider.
	 */
	protected IGenericTextFilterLabelProvider createLabelProvider(int columnIndex) {
		// The same provider instance configured on the context is returned for every column unless
		// overridden.
		return sortAndFilterContext.getTextFilterLabelProvider();
	}

	/**
	 * Override to implement content provider as desired. This provides data 
	 * to the filter UI for the current filter state.
	 * @param columnIndex The column index to get the content provider for.
	 * @return Initial content provider.
	 */
	protected IGenericTextFilterContentProvider createContentProvider(final int columnIndex) {
		
		return new IGenericTextFilterContentProvider() {
			/**
			 * @return all distinct labels of the elements for the column, in order of appearance.
			 */
			@Override
            public List<String> getAvailableValues() {
				
 				// The LinkedList keeps first-appearance order and the HashSet drops repeats. For
 				// labels "a", null, "b", "a", "" the result is ["a", "<empty>", "b"].
 				List<String> result = new LinkedList<String>();
 				
 				/*
 				 * The result is based on all elements, so values hidden by the column's filter can
 				 * be checked again.
 				 */
 				Collection<D> datArray = dataContext.getElements();
 				Set<String> valueSet = new HashSet<String>();
 				
 				for (D data : datArray) {
 					String label = dataContext.getLabel(data, columnIndex);
 					if (label == null || label.isEmpty()) {
 						// Null and empty labels share one placeholder, so both collapse into a
 						// single "<empty>" entry.
 						label = "<empty>";
 					}
 					// Set.add returns false for a label already seen, so only its first occurrence
 					// is appended.
 					if (valueSet.add(label)) {
 						result.add(label);
 					}
 				}
 				
 				return result;
 			}
 		};
	}
	
	/**
	 * All input for filtering is provided by the label provider and content provider. 
	 * The {@link IFilterBuilder} creates the filter and applies it to the filter context 
	 * of the grid (see {@link ISortAndFilterContext}).
	 * @return new filter builder (the default implementation).
	 */
	@Override
	public IFilterBuilder getFilterBuilder() {
		
		return new IFilterBuilder() {
			@Override
			public void buildAndApplyFilter(List<IColumnFilter> filters, int columnIndex) {

				/*
				 * Clear filter (if there are no filters in the list)
				 */
				if (filters.isEmpty()) {
					sortAndFilterContext.clearFilter(columnIndex);
					return;
				}

				// Only the first filter of the list is applied and any further entries are
				// ignored. A null first entry clears the column filter, the same as an empty list.
				IColumnFilter colFilter = filters.get(0);
				if (colFilter == null) {
					sortAndFilterContext.clearFilter(columnIndex);
				} else {
					// The column is resolved from the index through the grid structure before the
					// filter is set on the context.
					sortAndFilterContext.setColumnFilter(gridStructure.columnAtIndex(columnIndex), colFilter);
				}
			}
		};
	}
}
