package com.vector.ctrl.grid.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableItem;

/**
 * {@link AbstractStructuredViewerFilter} implementation for {@link TableViewer}.
 */
public class TableViewerFilter extends AbstractStructuredViewerFilter<TableViewer> {

   /**
    * Used as prefix and suffix, so the filter text may match anywhere inside a label.
    */
   private static final String MATCH_ANY = ".*"; //$NON-NLS-1$

   private static final String NON_UPPER_CASE = "[^A-Z]*"; //$NON-NLS-1$

   /**
    * <p>
    * Matching regex pattern.
    * </p>
    */
   private Pattern pattern;

   private Pattern initialsPattern;

   /**
    * <p>
    * Gets the specified column text from the specified {@link ContentViewer}.
    * </p>
    * 
    * @param viewer the viewer to get the text from
    * @param element the element the text has to be retrieved for
    * @param columnIndex the column index
    * @return the text for the element and column
    */
   public static String getLabelFromLabelProvider(final ContentViewer viewer, final Object element, final int columnIndex) {
      final IBaseLabelProvider labelProvider = viewer.getLabelProvider();
      String text = null;
      // Table providers are asked per column. Any other provider must be an ILabelProvider, and
      // then columnIndex is ignored.
      if (labelProvider instanceof ITableLabelProvider) {
         text = ((ITableLabelProvider) labelProvider).getColumnText(element, columnIndex);
      } else {
         text = ((ILabelProvider) labelProvider).getText(element);
      }
      return text;
   }

   @Override
   protected void filterTextChanged(final String filterText) {
      // create the new pattern string
      if ((filterText == null) || filterText.isEmpty()) {
         // A viewer refresh happens only if a pattern was active. Clearing an already empty filter
         // does nothing.
         if (this.pattern != null) {
            this.pattern = null;
            this.initialsPattern = null;
            this.viewer.refresh();
         }
         return;
      }

      final StringBuilder buf = new StringBuilder();
      // insert '.*' at the beginning if not contained
      if (!filterText.startsWith(MATCH_ANY)) {
         buf.append(MATCH_ANY);
      }

      final int length = filterText.length();

      int upperCaseCount = 0;
      for (int i = 0; i < length; i++) {
         final char c = filterText.charAt(i);

         // Each letter becomes a class of both cases, so "ab" gives ".*[aA][bB].*". Other
         // characters go in raw and keep any regex meaning.
         if (Character.isLowerCase(c)) {
            buf.append('[');
            buf.append(c);
            buf.append(Character.toUpperCase(c));
            buf.append(']');
         } else if (Character.isUpperCase(c)) {
            upperCaseCount++;
            buf.append('[');
            buf.append(c);
            buf.append(Character.toLowerCase(c));
            buf.append(']');
         } else {
            // append the char itself, either special char or digit
            buf.append(c);
         }
      }

      // append '.*' at the end if not contained
      if (!filterText.endsWith(MATCH_ANY)) {
         buf.append(MATCH_ANY);
      }

      // an all upper case filter text additionally matches the initials of camel case words
      if (upperCaseCount == length) {
         final StringBuilder initialsBuf = new StringBuilder();
         for (int i = 0; i < length; i++) {
            initialsBuf.append(NON_UPPER_CASE);
            initialsBuf.append(filterText.charAt(i));
         }
         initialsBuf.append(MATCH_ANY);

         // Only upper-case letters are inserted here, so this compile raises no syntax error.
         this.initialsPattern = Pattern.compile(initialsBuf.toString());
      } else {
         this.initialsPattern = null;
      }

      final String newPatternString = buf.toString();

      // test if pattern string has changed
      if ((this.pattern == null) || !this.pattern.pattern().equals(newPatternString)) {
         // create the regex pattern
         try {
            this.pattern = Pattern.compile(newPatternString);
         } catch (final PatternSyntaxException e) {
            // Invalid regex input such as "[" leaves no pattern, so select lets every element
            // pass.
            this.pattern = null;
         }

         // refresh the viewer
         this.viewer.refresh();
      }
   }

   @Override
   public boolean select(final Viewer aparentViewer, final Object parentElement, final Object element) {
      // match found if no pattern was set
      if (this.pattern == null) {
         return true;
      }

      // try to match the pattern in the appropriate text representation
      int i = Math.max(this.viewer.getTable().getColumnCount(), 1);
      while (i-- > 0) {
         final String labelText = getLabelFromLabelProvider(this.viewer, element, i);
         // A null label is matched as an empty string.
         final String labelValue = (labelText == null) ? "" : labelText; //$NON-NLS-1$
         final Matcher matcher = this.pattern.matcher(labelValue);
         if (matcher.matches()) {
            return true;
         }
         if (this.initialsPattern != null) {
            if (this.initialsPattern.matcher(labelValue).matches()) {
               return true;
            }
         }
      }

      // no match found
      return false;
   }

   @Override
   protected boolean focusOnFilterControlOnArrowUp() {
      // Focus goes back to the filter control only when exactly the first row is selected.
      final int[] indices = this.viewer.getTable().getSelectionIndices();
      return (indices.length == 1) && (indices[0] == 0);
   }

   @Override
   protected Object getSingleMatchingElement() {
      Object result = null;
      final TableItem[] items = this.viewer.getTable().getItems();
      // Only a single remaining row counts. Zero or several rows give null.
      if (items.length == 1) {
         result = items[0].getData();
      }
      return result;
   }

   @Override
   protected boolean selectFirstElement() {
      if (this.viewer.getTable().getItemCount() > 0) {
         // SWT does not notify listeners on a programmatic setSelection. The event is therefore
         // sent by hand, and only when the selection actually moved.
         final boolean selectionChanged = this.viewer.getTable().getSelectionIndex() != 0;
         this.viewer.getTable().setSelection(0);
         if (selectionChanged) {
            this.viewer.getTable().notifyListeners(SWT.Selection, null);
         }
         return true;
      }

      return false;

   }

}
