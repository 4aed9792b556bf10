/*
 * Shows a one-line summary under the grid: how many elements are selected out of those passing the
 * filter, which column sorts, which column filters and how many columns are hidden. create()
 * builds the label and subscribes to selection changes and to the context's structural and
 * user-preference events. Each of these events, like a direct call to update(), rebuilds the whole
 * text from the context's current state. create() must run before any update, because the label
 * field is only set there. Segments that do not apply come back as null and are dropped when
 * joined.
 */
package com.vector.ctrl.grid;

import com.google.common.base.Joiner;
import com.vector.ctrl.grid.context.EGridEvent;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.context.IGridListener;

import java.text.ChoiceFormat;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/** Displays a status line for the grid. */
@SuppressWarnings({"rawtypes","unchecked"})
public class GridControlStatusLine<D> {

	// Null until create() runs, and updateStatusLine writes to it directly.
	private CLabel statusLine;
	private final GridControlContext<D> context;

	private final Composite parent;

	public GridControlStatusLine(Composite parent, GridControlContext<D> context) {
	    super();
	    this.parent = parent;
        this.context = context;
	}

	public void create() {
		statusLine = new CLabel(parent, SWT.NONE);
		statusLine.setBackground(Display.getDefault().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND));
		// Stretches the label across its cell and asks for a minimum height of 25, so the line
		// keeps its height even when the text is empty.
		GridDataFactory.fillDefaults().minSize(-1, 25).applyTo(statusLine);

		// Show the selection status
		context.getSelectionProvider().addSelectionChangedListener(
				new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						updateStatusLine(event.getSelection());
					}
				});

		// Structural and preference changes can alter counts, sorting, filtering or hidden columns
		// without any selection event, so they also trigger a refresh.
		context.addListener(new IGridListener() {
            
            @Override
            public void onEvent(EGridEvent eventType) {
                update();
            }
            
            @Override
            public EnumSet<EGridEvent> getSubjects() {
                return EnumSet.of(EGridEvent.AFTER_STRUCTURAL_MODIFICATION, EGridEvent.USER_PREF_MODIFICATION);
            }
        });
	}

	private void updateStatusLine(final ISelection selection) {
	    List<String> messages = Arrays.asList(
                createSelectionStatus(context.getSelectionProvider().getSelection()),
                createSortStatus(),
                createFilterStatus(),
                createHiddenColumnStatus());
        
        // Null segments are skipped, so with 2 of 10 selected, sorting on Name and no filter or
        // hidden columns, the text reads "2 of 10 elements selected. Sorting by <Name>".
        statusLine.setText(Joiner.on(". ").skipNulls().join(messages));
	}

    private String createHiddenColumnStatus() {
        int numberOfHiddenColumns = context.getLayerStackAccess().getNumberOfHiddenColumns();
        // A count of zero or below gives no segment at all.
        if (numberOfHiddenColumns <= 0) return null;
        
        MessageFormat message =  new MessageFormat("{0,number,integer} {1} hidden");
        // Counts from 1 up to but not including 2 pick "column", and 2 or more pick "columns", so
        // 3 hidden gives "3 columns hidden".
        ChoiceFormat plural = new ChoiceFormat(new double[]{1, 2}, new String[]{"column", "columns"});
        message.setFormatByArgumentIndex(1, plural);
        String text = message.format(new Object[]{Long.valueOf(numberOfHiddenColumns), Long.valueOf(numberOfHiddenColumns)});
        return text;
    }

	//TODO dispose
	public void dispose() {}
	
	public void update() {
        updateStatusLine(context.getSelectionProvider().getSelection());
	}

    private String createFilterStatus() {
        if (context.getFilteredColumn() == null) return null;
        String label = context.getFilteredColumn().getLabel();
        // Elements in the data source minus those left after filtering: 10 elements with 7 passing
        // gives " (3 elements hidden)", while 0 leaves the bracket out.
        int hiddenElementCount = context.getDataSource().getElements().size() - context.getFilterList().size();
        StringBuilder message = new StringBuilder("Filtering by <")
            .append(label)
            .append(">");
        if (hiddenElementCount > 0) {
            message.append(" (")
                .append(hiddenElementCount)
                .append(" elements hidden)");
        }
        return message.append(".").toString();
    }

    private String createSortStatus() {
        if (context.getSortModel().getSortedColumnIndexes().isEmpty()) return null;
        // Only the first index the sort model yields is reported, even when several columns are
        // sorted.
        final Integer sortColIndex = context.getSortModel().getSortedColumnIndexes().iterator().next();
        String label = context.columnAtIndex(sortColIndex).getLabel();
        return new StringBuilder("Sorting by <")
            .append(label)
            .append(">")
            .toString();
    }

    private String createSelectionStatus(final ISelection selection) {
        // Throws ClassCastException unless the provider supplies a structured selection.
        final int size = ((IStructuredSelection) selection).size();
        MessageFormat message =  new MessageFormat("{0,number,integer} of {1,number,integer} {2} selected");
        // The noun agrees with the total rather than the selected count, so 0 of 1 gives "0 of 1
        // element selected" and 2 of 5 gives "2 of 5 elements selected".
        ChoiceFormat plural = new ChoiceFormat(new double[]{0, 1, 2}, new String[]{"elements", "element", "elements"});
        message.setFormatByArgumentIndex(2, plural);
        Long totalElements = Long.valueOf(context.getFilterList().size());
        String text = message.format(new Object[]{Long.valueOf(size), totalElements, totalElements});
        return text;
    }
}
