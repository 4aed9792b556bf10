/*
 * A popup window for one table column lets the user pick which of the column's values stay
 * visible. createControls builds a FilterBoxModel, then a checkbox list filled from the model's
 * display elements, with check marks taken from the model's filtered values. Typing in the text
 * field sends the query to the model. OK, Enter, default selection and Remove Filter all end in
 * applyFilterToModel, which gives the model the checked values, the unchecked values and the merge
 * choice, then hides the window. The content provider registers this box as a model listener, so
 * modelChanged refreshes the list. Losing activation hides and disposes the window, and disposing
 * it disposes the model.
 */
package com.vector.ctrl.grid.filter;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.style.Util;
import com.vector.ctrl.grid.tooltip.ToolWindowControl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Widget which allows to create a filter for a table column
 * by choosing the values that are to be shown, optionally narrowed
 * by a text query. The new filter either replaces or is merged with
 * the existing one.
 */
public class FilterBox<D> extends ToolWindowControl implements FilterBoxModel.IListener {

    /**
     * Minimum width in pixels for both the OK and the Cancel button.
     */
    private static final int            BUTTON_LAYOUT_WIDTH_HINT = 60;
    public static final String          ALL                      = "All";
    protected static final Object[]     NO_FILTER_ELEMENTS       = new Object[] { ALL };
    /**
     * Checkbox list of the column's values, created in createValueChooser; it is null until
     * createControls has run.
     */
    private CheckboxTableViewer         valueSelection;
    /**
     * Context and column position are only handed to the model when it is created.
     */
    private final GridControlContext<D> context;
    private final int                   columnPosition;
    /**
     * Select All / Select None toolbar; it stays null until createTreeToolbar runs, which is why
     * updateToolBarItems checks it.
     */
    private ToolBarManager              treeToolbar;
    private FilterControl               filterInput;
    /**
     * Created first in createControls, so it exists before the viewer takes it as input.
     */
    private FilterBoxModel<D>           model;
    private Button                      newFilterRadio;
    private Button                      mergeFilterRadio;

    /**
     * Only stores the arguments; all widgets and the model are built later in createControls.
     */
    public FilterBox(final Shell parent, final FormToolkit toolkit,
                     final GridControlContext<D> context, final int columnPosition) {
        super(parent, toolkit);
        this.context = context;
        this.columnPosition = columnPosition;
    }

    /**
     * Closing on focus loss is final: dispose also disposes the model, so this box cannot be shown
     * again.
     */
    @Override
    protected void windowDeactivated() {
        hide();
        dispose();
    }

    /**
     * Left empty because the list refreshes through modelChanged.
     */
    @Override
    protected void updateContent() {
    }

    /**
     * Needs createControls to have run first, since filterInput is created there.
     */
    @Override
    protected void setFocus() {
        filterInput.getText().setFocus();
    }

    /**
     * Fixed 300 x 400 size, with the top-left corner placed at the given screen location.
     */
    @Override
    protected void adaptSize(final Composite composite, final Point screenLocation) {
        composite.setSize(300, 400);
        composite.setLocation(screenLocation.x, screenLocation.y);
    }

    /**
     * The model must exist before createValueChooser, which sets it as viewer input and reads it
     * in listeners. The buttons come last so the single-column shell layout places them below the
     * chooser.
     */
    @Override
    protected void createControls(final Composite parent) {
        createModel();
        createValueChooser(parent);
        createOKAndCancelButtons(parent);
    }

    private void createModel() {
        model = new FilterBoxModel<D>(context, columnPosition);
    }

    /**
     * Two equal-width columns with 2 px spacing, aligned to the right of the window.
     */
    private void createOKAndCancelButtons(final Composite parent) {
        final Composite buttonPanel = toolkit.createComposite(parent);
        buttonPanel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
        final GridLayout layout = new GridLayout(2, true);
        layout.horizontalSpacing = 2;
        buttonPanel.setLayout(layout);
        // -------------------------------------------------
        final Button ok = toolkit.createButton(buttonPanel, "OK", SWT.PUSH);
        ok.setLayoutData(createButtonLayoutData());
        ok.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                applyFilterToModel();
            }
        });
        // -------------------------------------------------
        final Button cancel = toolkit.createButton(buttonPanel, "Cancel", SWT.PUSH);
        cancel.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                hide();
            }
        });
        cancel.setLayoutData(createButtonLayoutData());
    }

    /**
     * Used by OK, Enter, default selection and Remove Filter. The merge flag is false unless the
     * user picked the merge radio, so by default the new filter replaces the old one.
     */
    private void applyFilterToModel() {
        model.setFilter(valueSelection.getCheckedElements(), createUncheckedValueSet(),
            mergeFilterRadio.getSelection());
        hide();
    }

    /**
     * Display elements minus the checked ones. For example, display {a, b, c} with {b} checked
     * gives {a, c}. Because a HashSet is used, the result has no set order and no duplicates.
     */
    private Object[] createUncheckedValueSet() {
        final Set<Object> uncheckedElements = new HashSet<Object>();
        uncheckedElements.addAll(Arrays.asList(model.getDisplayElements()));
        for (final Object o : valueSelection.getCheckedElements()) {
            uncheckedElements.remove(o);
        }
        return uncheckedElements.toArray();
    }

    /**
     * No grab, so the buttons keep their width hint instead of stretching across the panel.
     */
    private GridData createButtonLayoutData() {
        final GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        gridData.widthHint = BUTTON_LAYOUT_WIDTH_HINT;
        return gridData;
    }

    /**
     * One column with 5 px margins and 1 px between rows.
     */
    @Override
    protected GridLayout getShellLayout() {
        final GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.verticalSpacing = 1;
        return layout;
    }

    /**
     * Two-column grid. The Remove Filter bar, the separator, the text field and the mode radios
     * each span both columns. The Select All/None toolbar and the table share one row, so the
     * creation order below sets where each widget lands.
     */
    private void createValueChooser(final Composite parent) {
        final Composite treeHost = toolkit.createComposite(parent);
        treeHost.setLayout(new GridLayout(2, false));
        treeHost.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // ----------------------------------------
        final ToolBarManager topBar = new ToolBarManager(SWT.VERTICAL);
        topBar.add(createRemoveFilterAction());
        final ToolBar topBarControl = topBar.createControl(treeHost);
        toolkit.adapt(topBarControl);
        // ----------------------------------------
        final Label separator = toolkit.createSeparator(treeHost, SWT.HORIZONTAL);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(separator);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(topBarControl);
        // ----------------------------------------
        filterInput = new FilterControl();
        final Composite filterTextInput = filterInput.create(toolkit, treeHost);
        final GridData filterLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        filterLayoutData.horizontalSpan = 2;
        filterTextInput.setLayoutData(filterLayoutData);
        // Checking all runs after model.setQuery, so it applies to the list as the query leaves
        // it. Clearing the text sets an empty query but leaves the check marks as they are.
        filterInput.getText().addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                final String text = filterInput.getText().getText();
                model.setQuery(text);
                if (text != null && !text.isEmpty()) {
                    valueSelection.setAllChecked(true);
                }
            }
        });
        filterInput.getText().addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(final KeyEvent e) {
                // ignore
            }

            @Override
            public void keyPressed(final KeyEvent e) {
                // Enter in the text field applies the filter at once.
                if (e.keyCode == SWT.CR)
                    applyFilterToModel();
            }
        });
        // Default selection of the text field also applies the filter.
        filterInput.getText().addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                applyFilterToModel();
            }
        });
        // Created before the table so the vertical toolbar takes the left column beside it.
        createTreeToolbar(treeHost);
        // ----------------------------------------
        valueSelection = CheckboxTableViewer.newCheckList(treeHost, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        toolkit.adapt(valueSelection.getTable());
        // inputChanged on this provider adds this box as a model listener. The listener is added
        // only when setInput below runs, which happens after the provider is installed.
        final ITreeContentProvider contentProvider = getContentProvider();
        valueSelection.setContentProvider(contentProvider);
        valueSelection.setInput(model);
        // Check marks come from the model on every refresh, so a refresh replaces manual checks
        // with the model's filtered values.
        valueSelection.setCheckStateProvider(new ICheckStateProvider() {

            @Override
            public boolean isGrayed(final Object element) {
                return false;
            }

            @Override
            public boolean isChecked(final Object element) {
                return model.getFilteredValues().contains(element);
            }
        });
        // Toolbar items are refreshed whenever a check mark changes.
        valueSelection.addCheckStateListener(new ICheckStateListener() {

            @Override
            public void checkStateChanged(final CheckStateChangedEvent event) {
                updateToolBarItems();
            }
        });
        final GridData tableLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        valueSelection.getTable().setLayoutData(tableLayoutData);
        // ----------------------------------------
        final Composite modeSwitchHost = createModeSwitchHost(treeHost, toolkit);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(modeSwitchHost);
    }

    /**
     * Same as setFocus: focus goes to the query text field.
     */
    @Override
    protected void doSetFocus() {
        filterInput.getText().setFocus();
    }

    /**
     * Both radios sit in their own composite so they act as one group. "Create new filter" starts
     * selected, so applying replaces the filter unless merge is chosen.
     */
    private Composite createModeSwitchHost(final Composite treeHost,
                                           final FormToolkit toolkit) {
        final Composite host = toolkit.createComposite(treeHost);
        host.setLayout(new GridLayout());
        // ----------------------------------------
        newFilterRadio = toolkit.createButton(host, "Create new filter", SWT.RADIO);
        newFilterRadio.setSelection(true);
        // ----------------------------------------
        mergeFilterRadio = toolkit.createButton(host, "Merge with existing filter", SWT.RADIO);
        // ----------------------------------------
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.FILL)
            .grab(true, false).applyTo(newFilterRadio);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.FILL)
            .grab(true, false).applyTo(mergeFilterRadio);
        return host;
    }

    /**
     * Calls update on each item of the Select All/None toolbar, and does nothing before that
     * toolbar exists.
     */
    public void updateToolBarItems() {
        if (treeToolbar != null) {
            for (final IContributionItem item : treeToolbar.getItems()) {
                item.update();
            }
        }
    }

    /**
     * Icons are loaded by key through Util.loadImage. The actions only change check marks; nothing
     * is applied until the filter is applied.
     */
    private void createTreeToolbar(final Composite treeHost) {
        treeToolbar = new ToolBarManager(SWT.VERTICAL);
        treeToolbar.add(new Action("Select All", ImageDescriptor
            .createFromImage(Util.loadImage("SelectAll"))) {

            @Override
            public void run() {
                valueSelection.setAllChecked(true);
            }
        });
        treeToolbar.add(new Action("Select None", ImageDescriptor
            .createFromImage(Util.loadImage("DeSelectAll"))) {

            @Override
            public void run() {
                valueSelection.setAllChecked(false);
            }
        });
        final ToolBar toolbar = treeToolbar.createControl(treeHost);
        toolbar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        toolkit.adapt(toolbar);
    }

    /**
     * Flat list provider: no element has children or a parent, and the top-level elements are the
     * model's display elements.
     */
    private ITreeContentProvider getContentProvider() {
        final ITreeContentProvider contentProvider = new ITreeContentProvider() {

            // Remembers the current input so dispose can detach the listener from it.
            private Object newInput;

            // Moves the listener from the old model to the new one, so a model swap never leaves
            // this box registered twice.
            @Override
            public void inputChanged(final Viewer viewer, final Object oldInput,
                                     final Object newInput) {
                this.newInput = newInput;
                if (oldInput != null) {
                    removeListener(oldInput);
                }
                if (newInput != null) {
                    ((FilterBoxModel<?>) newInput).addListener(FilterBox.this);
                }
            }

            private void removeListener(final Object input) {
                if (input != null) {
                    ((FilterBoxModel<?>) input).removeListener(FilterBox.this);
                }
            }

            @Override
            public void dispose() {
                removeListener(newInput);
            }

            @Override
            public boolean hasChildren(final Object element) {
                return false;
            }

            @Override
            public Object getParent(final Object element) {
                return null;
            }

            // The cast assumes the input is a FilterBoxModel; setInput(model) is the only input
            // set here.
            @Override
            public Object[] getElements(final Object inputElement) {
                return ((FilterBoxModel<?>) inputElement).getDisplayElements();
            }

            @Override
            public Object[] getChildren(final Object parentElement) {
                return null;
            }
        };
        return contentProvider;
    }

    /**
     * Remove Filter clears the query, checks every value and applies the filter. All display
     * elements then go in as checked with an empty unchecked set. MODE_FORCE_TEXT shows the label
     * next to the icon.
     */
    private ActionContributionItem createRemoveFilterAction() {
        final Action action = new Action("Remove Filter") {

            {
                // Instance initializer of the anonymous Action, setting its icon when it is
                // constructed.
                setImageDescriptor(ImageDescriptor.createFromImage(Util
                    .loadImage("DeleteFilter")));
            }

            @Override
            public void run() {
                removeFilter();
                applyFilterToModel();
                hide();
            }
        };
        final ActionContributionItem item = new ActionContributionItem(action);
        item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        return item;
    }

    /**
     * Text is reset only when non-empty, which avoids a needless modify event. The modify listener
     * checks all values only for non-empty text, so the explicit setAllChecked is what selects
     * every value after the query is cleared.
     */
    private void removeFilter() {
        if (filterInput.getText() != null && !filterInput.getText().getText().isEmpty()) {
            filterInput.getText().setText("");
        }
        valueSelection.setAllChecked(true);
    }

    /**
     * Disposes the window first, then the model.
     */
    @Override
    public void dispose() {
        super.dispose();
        model.dispose();

    }

    /**
     * Reloads elements and check states from the model after any change it reports.
     */
    @Override
    public void modelChanged() {
        valueSelection.refresh();
    }
}
