package com.vector.ctrl.grid.filter.internal;

import com.vector.ctrl.grid.filter.IColumnFilter;
import com.vector.ctrl.grid.filter.IGenericTextFilterLabelProvider;

import java.util.Set;

/**
 * <p>
 * {@link IColumnFilter} implementation which checks for exactly matching {@link String}s.
 * </p>
 */
public class DefaultStringFilter implements IColumnFilter, ITextFilter {

   /**
    * Accepted labels, compared exactly and case-sensitively. The set is kept as passed, not
    * copied.
    */
   private final Set<String> strings;

   private final IGenericTextFilterLabelProvider labelProvider;

   /**
    * <p>
    * Creates a new {@link DefaultStringFilter}.
    * </p>
    * 
    * @param strings the {@link Set} of {@link String}s to filter for
    * @param labelProvider the {@link IGenericTextFilterLabelProvider}
    */
   public DefaultStringFilter(final Set<String> strings, final IGenericTextFilterLabelProvider labelProvider) {
      this.strings = strings;
      this.labelProvider = labelProvider;
   }

   @Override
   public Set<String> filterStrings() {
      return this.strings;
   }

   @Override
   public boolean select(final Object element, final String displayValue) {
      // Membership is tested on the label provider's result, not on displayValue itself.
      final String value = this.labelProvider.getLabel(element, displayValue);
      return this.strings.contains(value);
   }

   @Override
   public String toString() {
      return "==" + this.strings; //$NON-NLS-1$
   }
}
