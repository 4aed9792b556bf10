/*
 * Filters a JFace TableViewer by the text in the filter control. filterTextChanged turns that text
 * into a case-insensitive regex, plus a camel-case regex when the text is all uppercase, and
 * refreshes the viewer. The viewer then calls select for each row to test its column labels
 * against those patterns. The other overrides serve the base class's keys: Up returns focus to the
 * filter from the top row, Down selects the first row, and Enter picks the only visible row.
 */
package com.vector.ctrl;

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

/*
 * A class that filters TableViewers by matching a regular expression
 * built from the filter text against the column values of the item elements.
 * 
 * Unless already present, the expression is automatically preceded
 * and followed by ".*".
 * 
 * Letters are matched case-insensitively.
 * Camel case notation is supported as well:
 * If the filter expression only consists of uppercase letters,
 * then it will match the element that either fulfills the common pattern
 * or the camel case pattern.
 */
public class TableViewerFilter extends AbstractStructuredViewerFilter<TableViewer> {

    /**
     * An ITableLabelProvider gives per-column text; any other provider is cast to ILabelProvider
     * and the column index is ignored.
     */
    public static String getLabelFromLabelProvider(final ContentViewer viewer, final Object element, final int column) {
        final IBaseLabelProvider labelProvider = viewer.getLabelProvider();
        if(labelProvider instanceof ITableLabelProvider) {
            return ((ITableLabelProvider) labelProvider).getColumnText(element, column);
        }
        return ((ILabelProvider) labelProvider).getText(element);
    }

    private static final String ANY_CHARS = ".*";
    /**
     * Matches a run with no ASCII uppercase letter, so it skips the lowercase tail of each
     * camel-case hump.
     */
    private static final String NO_UPPERCASE_CHARS = "[^A-Z]*";

    private Pattern pattern;
    private Pattern camelCasePattern;

	@Override
	protected void filterTextChanged(final String newFilterText) {

		// Null or empty text clears both patterns; the refresh runs only when a filter was active,
		// so clearing twice in a row costs nothing.
		if(newFilterText == null || newFilterText.isEmpty()) {
		    if(pattern != null) {
                pattern = null;
                camelCasePattern = null;
                viewer.refresh();
            }
			return;
		}

		final StringBuilder patternString = new StringBuilder();

		if(!newFilterText.startsWith(ANY_CHARS)) {
			patternString.append(ANY_CHARS);
		}

		int filterTextLength = newFilterText.length();
		int upperCaseCount = 0;
		// Each letter becomes a two-case class; for example "aB" yields ".*[aA][Bb].*". Other
		// characters are copied unchanged, so typed regex syntax such as "." or "*" keeps its
		// regex meaning.
		for(int i=0; i < filterTextLength; ++i) {
			final char currChar = newFilterText.charAt(i);
			if(Character.isLowerCase(currChar)) {
				patternString.append('[');
				patternString.append(currChar);
				patternString.append(Character.toUpperCase(currChar));
				patternString.append(']');
			} else if(Character.isUpperCase(currChar)) {
				++upperCaseCount;
				patternString.append('[');
				patternString.append(currChar);
				patternString.append(Character.toLowerCase(currChar));
				patternString.append(']');
			} else {
				patternString.append(currChar);
			}
		}

		if(!newFilterText.endsWith(ANY_CHARS)) {
			patternString.append(ANY_CHARS);
		}

		// Applies only when every character is uppercase; for example "NPE" yields
		// "[^A-Z]*N[^A-Z]*P[^A-Z]*E.*", which matches "NullPointerException".
		if(upperCaseCount == filterTextLength) {
			// camel case

			final StringBuilder camelCasePatternString = new StringBuilder();
			for(int i=0; i < filterTextLength; ++i) {
				camelCasePatternString.append(NO_UPPERCASE_CHARS);
				camelCasePatternString.append(newFilterText.charAt(i));
			}
			camelCasePatternString.append(ANY_CHARS);
			camelCasePattern = Pattern.compile(camelCasePatternString.toString());

		} else {
			camelCasePattern = null;
		}

		final String tmpPattern = patternString.toString();
		// The same regex text means the same filter, so recompiling and the refresh are skipped.
		if(pattern != null && pattern.pattern().equals(tmpPattern)) {
			return; // nothing changed
		}

		// Text that is not a valid regex, such as an unclosed "[", leaves pattern null, so select
		// then shows every row.
		try {
			pattern = Pattern.compile(tmpPattern);
		} catch (PatternSyntaxException e) {
		    pattern = null;
		}

		viewer.refresh();
	}

	@Override
	public boolean select(final Viewer t, final Object parentElement, final Object element) {
		if(pattern == null) {
			return true; // no filter applied - all elements are displayed
		}

		// A table without columns is still checked as column 0. Columns are tried from last to
		// first, the first match keeps the row, and a null label is matched as empty text.
		int colCount = Math.max(viewer.getTable().getColumnCount(), 1);
		for(int i = colCount - 1; i >= 0; --i) {
			String columnText = getLabelFromLabelProvider(viewer, element, i);
			if(columnText == null)
				columnText = "";

			if(pattern.matcher(columnText).matches()
					|| (camelCasePattern != null && camelCasePattern.matcher(columnText).matches())) {
				return true;
			}
		}

		return false;
	}

    @Override
    protected boolean focusOnFilterControlOnArrowUp() {
        final int[] selIndices = viewer.getTable().getSelectionIndices();

        // True only when the single selected row is row 0, so Up on the top row sends focus back
        // to the filter text.
        if (selIndices.length == 1 && selIndices[0] == 0) {
          return true;
        }
        return false;
    }

    @Override
    protected Object getSingleMatchingElement() {
        // The table holds only the rows that passed the filters, so Enter acts only when exactly
        // one row remains.
        final TableItem[] visibleItems = viewer.getTable().getItems();
        if (visibleItems.length != 1) {
            return null;
        }
        return visibleItems[0].getData();
    }
    @Override
    protected boolean selectFirstElement() {
        if(viewer.getTable().getItemCount() > 0) {
            // Setting the selection on the SWT widget notifies no listeners, so a Selection event
            // is sent by hand; it is skipped when row 0 was already selected.
            final boolean fireSelectionChangedEvent = viewer.getTable().getSelectionIndex() != 0;
            viewer.getTable().setSelection(0);
            if (fireSelectionChangedEvent) {
                viewer.getTable().notifyListeners(SWT.Selection, null);
            }
            return true;
        }
        return false;
    }
}
