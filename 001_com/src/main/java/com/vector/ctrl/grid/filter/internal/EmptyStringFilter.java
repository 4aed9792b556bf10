package com.vector.ctrl.grid.filter.internal;

import com.vector.ctrl.grid.filter.IColumnFilter;
import com.vector.ctrl.grid.filter.IGenericTextFilterLabelProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * {@link ITextFilter} which allows selected strings or empty strings. You can use the convenience
 * constant {@link #EMPTY} for matching empty strings.
 * </p>
 */
public class EmptyStringFilter implements IColumnFilter, ITextFilter {

   /**
    * <p>
    * If selected strings contain this string, empty string will pass the filter.
    * </p>
    */
   public static final String EMPTY = "<empty>"; //$NON-NLS-1$

   /**
    * Labels accepted in addition to empty values. This set may or may not contain the EMPTY
    * marker.
    */
   private final Set<String> acceptedStrings;

   private final IGenericTextFilterLabelProvider labelProvider;

   /**
    * <p>
    * Creates a new {@link EmptyStringFilter} with a no-op {@link IGenericTextFilterLabelProvider}.
    * Filters empty values only.
    * </p>
    */
   public EmptyStringFilter() {
      // With no accepted strings and a pass-through label provider, only null or empty display
      // values pass.
      this(Collections.<String> emptySet(), new IGenericTextFilterLabelProvider() {
         @Override
         public String getLabel(final Object element, final String displayValue) {
            return displayValue;
         }
      });
   }

   /**
    * <p>
    * Creates a new {@link EmptyStringFilter}.
    * </p>
    * 
    * @param acceptedStrings the {@link Set} of accepted {@link String}s
    * @param labelProvider the {@link IGenericTextFilterLabelProvider} to query for String labels
    */
   public EmptyStringFilter(final Set<String> acceptedStrings, final IGenericTextFilterLabelProvider labelProvider) {
      this.acceptedStrings = acceptedStrings;
      this.labelProvider = labelProvider;
   }

   @Override
   public Set<String> filterStrings() {
      // A copy, so adding the marker leaves acceptedStrings unchanged. The marker is always
      // reported, so a merge keeps empty rows accepted.
      final Set<String> strings = new HashSet<String>(this.acceptedStrings);
      strings.add(EMPTY);
      return strings;
   }

   @Override
   public boolean select(final Object element, final String displayValue) {
      // Null or empty values always pass without the label provider. Any other value passes only
      // if its label is accepted.
      if ((displayValue != null) && !displayValue.isEmpty()) {
         final String value = this.labelProvider.getLabel(element, displayValue);
         return this.acceptedStrings.contains(value);
      }
      return true;
   }
}
