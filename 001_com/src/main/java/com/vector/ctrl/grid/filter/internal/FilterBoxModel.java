package com.vector.ctrl.grid.filter.internal;

import com.vector.ctrl.grid.context.EGridEvent;
import com.vector.ctrl.grid.context.ISortAndFilterContext;
import com.vector.ctrl.grid.filter.IColumnFilter;
import com.vector.ctrl.grid.filter.IGenericTextFilterContentProvider;
import com.vector.ctrl.grid.filter.IGenericTextFilterLabelProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Model of the {@link FilterBox}.
 * </p>
 * 
 * @param <D> type of the elements the filter box content provider provides.
 */
public class FilterBoxModel<D> {

   private final int columnPosition;

   private final ISortAndFilterContext<D> sortAndFilterContext;

   private final Set<IListener> listeners = new HashSet<IListener>();

   private List<String> sortedValues;

   /**
    * Built lazily and cached, never reset. It reflects the column filter as it was at first
    * access.
    */
   private LinkedHashSet<String> filteredValues;

   private String query;

   private final IGenericTextFilterContentProvider contentProvider;

   private final IGenericTextFilterLabelProvider labelProvider;

   /**
    * Values currently checked. They start as the values that pass the current column filter.
    */
   private final Set<String> acceptedValues = new HashSet<String>();

   /**
    * <p>
    * Creates a new {@link FilterBoxModel}.
    * </p>
    * 
    * @param sortAndFilterContext the {@link ISortAndFilterContext}
    * @param columnPosition the column position the filter box model is created for
    * @param contentProvider the {@link IGenericTextFilterContentProvider}
    * @param labelProvider the {@link IGenericTextFilterLabelProvider}
    */
   public FilterBoxModel(final ISortAndFilterContext<D> sortAndFilterContext, final int columnPosition,
         final IGenericTextFilterContentProvider contentProvider, final IGenericTextFilterLabelProvider labelProvider) {
      this.sortAndFilterContext = sortAndFilterContext;
      this.columnPosition = columnPosition;
      this.contentProvider = contentProvider;
      this.labelProvider = labelProvider;
      // Construction already fetches, sorts and filters the available values.
      this.acceptedValues.addAll(getFilteredValues());
   }

   /**
    * <p>
    * Gets the values passing the current column filter.
    * </p>
    * 
    * @return the values passing the current column filter
    */
   public Set<String> getFilteredValues() {
      if (this.filteredValues == null) {
         this.filteredValues = new LinkedHashSet<String>();
         final IColumnFilter filter = this.sortAndFilterContext.getColumnFilter(this.columnPosition);
         for (final String value : getSortedValues()) {
            // Filters are queried with a null element, so only the display value and label
            // provider decide. With no filter, every value passes.
            if ((filter == null) || filter.select(null, value)) {
               this.filteredValues.add(value);
            }
         }
      }
      return this.filteredValues;
   }

   private List<String> getSortedValues() {
      if (this.sortedValues == null) {
         // The list returned by the provider is sorted in place and kept as the cache.
         final List<String> availableValues = this.contentProvider.getAvailableValues();
         // the empty marker is always sorted first
         Collections.sort(availableValues, new Comparator<String>() {
            @Override
            public int compare(final String s1, final String s2) {
               // The EMPTY marker sorts first. Everything else sorts case-insensitively, e.g.
               // "apple", "Banana", "cherry".
               if (EmptyStringFilter.EMPTY.equals(s1)) {
                  return -1;
               }
               if (EmptyStringFilter.EMPTY.equals(s2)) {
                  return 1;
               }

               return s1.compareToIgnoreCase(s2);

            }
         });
         this.sortedValues = availableValues;
      }
      return this.sortedValues;
   }

   /**
    * <p>
    * Disposes the model.
    * </p>
    */
   public void dispose() {
      this.listeners.clear();
   }

   /**
    * <p>
    * Gets the display elements.
    * </p>
    * 
    * @return the display elements
    */
   public Object[] getDisplayElements() {
      return getVisibleValues().toArray();
   }

   private List<String> getVisibleValues() {
      final List<String> items = getSortedValues();
      List<String> visibleItems = null;
      // The query is stored in lower case, so this is a case-insensitive substring match. Without
      // a query, the cached list itself is returned.
      if (this.query != null) {
         visibleItems = new LinkedList<String>();
         for (final String item : items) {
            if (item.toLowerCase().contains(this.query)) {
               visibleItems.add(item);
            }
         }
      } else {
         visibleItems = items;
      }
      return visibleItems;
   }

   public void addListener(final IListener listener) {
      this.listeners.add(listener);
   }

   public void removeListener(final IListener listener) {
      this.listeners.remove(listener);
   }

   private void fireChange() {
      // Listeners live in a HashSet, so their notification order is not defined.
      for (final IListener l : this.listeners) {
         l.modelChanged();
      }
   }

   /**
    * <p>
    * Sets the query.
    * </p>
    * 
    * @param query the query to set
    * @param autoSelect <code>true</code> in order to auto select the result based on the query
    */
   public void setQuery(final String query, final boolean autoSelect) {
      this.query = query != null ? query.toLowerCase() : null;

      // Auto-select replaces the accepted values with exactly the currently visible ones.
      if (autoSelect) {
         this.acceptedValues.clear();
         this.acceptedValues.addAll(getVisibleValues());
      }

      fireChange();
   }

   /**
    * <p>
    * Clears the query
    * </p>
    * 
    * @param autoSelect <code>true</code> in order to auto select the result based on the query
    * @see #setQuery(String, boolean)
    */
   public void clearQuery(final boolean autoSelect) {
      setQuery(null, autoSelect);
   }

   /**
    * <p>
    * Builds a new filter based on the current selection, optionally merged with the existing
    * filter of the column.
    * </p>
    * 
    * @param checkedElements the checked elements
    * @param uncheckedDisplayElements the displayed elements that are not checked
    * @param merge <code>true</code> if merge function of the filter is activated, otherwise
    *           <code>false</code>
    * @return resulting dedicated filter generated to this model
    */
   public IColumnFilter setFilter(final Object[] checkedElements, final Object[] uncheckedDisplayElements, final boolean merge) {
      // The toString values of uncheckedDisplayElements are what a merge removes from the combined
      // set. Without merge, only acceptedValues count.
      final Set<String> uncheckedDisplayStrings = toStringSet(uncheckedDisplayElements);

      if (merge) {
         return mergeFilter(this.acceptedValues, uncheckedDisplayStrings);
      }
      return buildFilter(this.acceptedValues);

   }

   private Set<String> toStringSet(final Object[] objects) {
      final Set<String> elements = new HashSet<String>();
      for (final Object o : objects) {
         elements.add(o.toString());
      }
      return elements;
   }

   private IColumnFilter buildFilter(final Set<String> acceptedValues) {
      // Accepting as many values as exist means no filtering, signalled by null. Only sizes are
      // compared.
      if (acceptedValues.size() == getSortedValues().size()) {
         return null;
      }

      // With the EMPTY marker accepted, null and empty cells must pass too, which
      // EmptyStringFilter handles.
      if ((acceptedValues.size() > 0) && acceptedValues.contains(EmptyStringFilter.EMPTY)) {
         return new EmptyStringFilter(acceptedValues, this.labelProvider);
      }

      final Set<String> allChecked = new HashSet<String>();
      for (final String value : acceptedValues) {
         allChecked.add(value.toString());
      }

      // Only this path fires the modification event, not the null or EmptyStringFilter returns.
      this.sortAndFilterContext.fireEvent(EGridEvent.USER_PREF_MODIFICATION);

      return new DefaultStringFilter(allChecked, this.labelProvider);
   }

   private IColumnFilter mergeFilter(final Set<String> acceptedValues, final Set<String> uncheckedDisplayValues) {
      IColumnFilter filter = this.sortAndFilterContext.getColumnFilter(this.columnPosition);
      // Without a text filter on the column, the merge starts from all values, i.e. everything
      // accepted.
      if (!(filter instanceof ITextFilter)) {
         filter = new DefaultStringFilter(new HashSet<String>(getSortedValues()), this.labelProvider);
      }
      final Set<String> sortedSet = new HashSet<String>();
      // Example: existing {a, b}, accepted {c}, unchecked {b} gives {a, c}.
      sortedSet.addAll(((ITextFilter) filter).filterStrings());
      sortedSet.addAll(acceptedValues);
      sortedSet.removeAll(uncheckedDisplayValues);
      return buildFilter(sortedSet);
   }

   public Set<String> getAcceptedValues() {
      return this.acceptedValues;
   }

   /**
    * <p>
    * Depending on the passed parameter, adds all visible values to the accepted values or removes
    * them from it.
    * </p>
    * 
    * @param accept <code>true</code> if all visible values should be accepted, <code>false</code>
    *           if they should be removed from the accepted values
    */
   public void autoSelectByCurrentQuery(final boolean accept) {
      if (accept) {
         this.acceptedValues.addAll(getVisibleValues());
      } else {
         this.acceptedValues.removeAll(getVisibleValues());
      }
      fireChange();
   }

   /**
    * <p>
    * Switches the given value's acceptance state.
    * </p>
    * 
    * @param value the value to switch
    * @param selected the new selection state; the acceptance state is toggled regardless
    */
   public void select(final String value, final boolean selected) {
      // Toggles the value regardless of the selected argument.
      if (this.acceptedValues.contains(value)) {
         this.acceptedValues.remove(value);
      } else {
         this.acceptedValues.add(value);
      }
      fireChange();
   }

   /**
    * <p>
    * De-selects all values
    * </p>
    */
   public void deselectAll() {
      this.acceptedValues.clear();
      fireChange();
   }

   public interface IListener {

      /**
       * <p>
       * Called if the {@link FilterBoxModel} was changed.
       * </p>
       */
      void modelChanged();
   }

}
