/*
 * Builds the text-filter section of a column filter box: a query text field, a vertical toolbar
 * and a check list of the column's values, all backed by a FilterBoxModel created in
 * createControls. Typing passes the query to the model, and the model calls modelChanged on this
 * object, which refreshes the check list from the model's display elements. Check marks are read
 * from the model's accepted values, and toggling one calls model.select. Enter or default
 * selection in the text field asks the controller to apply the filter, which comes back through
 * applyFilterToModel. createControls must run before any other method that uses the model or
 * viewer, and setController before Enter is pressed.
 */
package com.vector.ctrl.grid.filter.internal;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EGeneral;
import com.vector.cfg.gui.core.image.service.specification.EGrid;
import com.vector.ctrl.grid.context.ISortAndFilterContext;
import com.vector.ctrl.grid.filter.FilterControl;
import com.vector.ctrl.grid.filter.IColumnFilter;
import com.vector.ctrl.grid.filter.IFilterBoxContribution;
import com.vector.ctrl.grid.filter.IFilterController;
import com.vector.ctrl.grid.filter.IGenericTextFilterContentProvider;
import com.vector.ctrl.grid.filter.IGenericTextFilterLabelProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class GenericTextFilterContribution<D> implements IFilterBoxContribution<D>, FilterBoxModel.IListener {
    /**
     * Created in createContents; its input is the model, so its rows are the model's display
     * elements.
     */
    private CheckboxTableViewer checkboxViewer;

    private final ISortAndFilterContext<D> sortAndFilterContext;

    private final int columnIndex;
    private ToolBarManager toolBarManager;
    private FilterControl filterControl;
    private FilterBoxModel<D> model;
    /**
     * Passed to model.setQuery on every text change; starts true and is flipped by the toolbar
     * check action.
     */
    private boolean automaticSelection = true;
    private final FormToolkit toolkit;
    /**
     * Null until setController is called; the key and default-selection listeners of the text
     * field call it without a null check.
     */
    private IFilterController filterController;
    private final IGenericTextFilterContentProvider contentProvider;
    private final IGenericTextFilterLabelProvider labelProvider;

    public GenericTextFilterContribution(ISortAndFilterContext<D> sortAndFilterContext, int columnIndex, FormToolkit toolkit, IGenericTextFilterContentProvider contentProvider, IGenericTextFilterLabelProvider labelProvider) {
        this.sortAndFilterContext = sortAndFilterContext;
        this.columnIndex = columnIndex;
        this.toolkit = toolkit;
        this.contentProvider = contentProvider;
        this.labelProvider = labelProvider;
    }

    @Override
    public void createControls(Composite parent) {
        // The model must exist first, since the listeners and the viewer input set up in
        // createContents refer to it.
        createModel();
        createContents(parent);
    }

    private void createModel() {
        this.model = new FilterBoxModel<>(sortAndFilterContext,columnIndex,contentProvider,labelProvider);
    }

    private void createContents(Composite parent) {
        parent.setLayout(new GridLayout());
        final Composite composite = toolkit.createComposite(parent);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        filterControl = new FilterControl();
        // The filter control spans both grid columns, so the toolbar (first column) and the check
        // list (second column) share the row below it.
        final Composite removeLink = filterControl.create(composite, true);
        GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
        layoutData.horizontalSpan = 2;
        removeLink.setLayoutData(layoutData);

        filterControl.getText().addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                String text = filterControl.getText().getText();
                // Each edit sends the whole current text together with the current
                // automatic-selection flag.
                model.setQuery(text, automaticSelection);
            }
        });
        filterControl.getText().addKeyListener(new KeyListener() {
            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Enter applies the filter through the controller at once.
                if (e.keyCode == SWT.CR) {
                    filterController.applyFilterToModel();
                }
            }
        });
        filterControl.getText().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                filterController.applyFilterToModel();
            }
        });
        createToolBar(composite);
        checkboxViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        toolkit.adapt(checkboxViewer.getTable());
        // The content provider registers this object as a model listener when setInput runs on the
        // next line, so the content provider must be set first.
        checkboxViewer.setContentProvider(getContentProvider());
        checkboxViewer.setInput(model);
        checkboxViewer.setCheckStateProvider(new ICheckStateProvider() {
            @Override
            public boolean isGrayed(Object element) {
                return false;
            }

            @Override
            public boolean isChecked(Object element) {
                // An element shows checked exactly when the model lists it among its accepted
                // values, so each refresh rebuilds the check marks from the model.
                return model.getAcceptedValues().contains(element);
            }
        });
        checkboxViewer.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                // The cast assumes every display element is a String.
                String element = (String) event.getElement();
                model.select(element, event.getChecked());
                // Lets each toolbar item update its shown state after a toggle.
                updateToolBarItems();
            }
        });
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        checkboxViewer.getTable().setLayoutData(gridData);

    }

    private void createToolBar(Composite parent) {
        toolBarManager = new ToolBarManager(SWT.VERTICAL);
        Action check_ = new Action("Automatically select search results", IAction.AS_CHECK_BOX) {
            @Override
            public void run() {
                // The flag is flipped here and the check state set to match, so the flag and the
                // button stay in step.
                automaticSelection = !automaticSelection;
                setChecked(automaticSelection);
            }
        };
        check_.setImageDescriptor(IImageService.getInstance().getImageDescriptor(EGrid.CHECK));
        check_.setChecked(automaticSelection);
        toolBarManager.add(check_);
        toolBarManager.add(new Action("Select All", IImageService.getInstance().getImageDescriptor(EGeneral.SELECT_ALL)) {
            @Override
            public void run() {
                // Asks the model to select by the current query; Select None below passes false
                // instead.
                model.autoSelectByCurrentQuery(true);
            }
        });
        toolBarManager.add(new Action("Select None", IImageService.getInstance().getImageDescriptor(EGeneral.DE_SELECT_ALL)) {
            @Override
            public void run() {
                model.autoSelectByCurrentQuery(false);
            }
        });
        ToolBar toolBar = toolBarManager.createControl(parent);
        toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        toolkit.adapt(toolBar);
    }


    /**
     * Derives the unchecked elements as the model's display elements minus the viewer's checked
     * ones; for example display {a, b, c} with a checked gives {b, c}, in no fixed order since a
     * HashSet holds them.
     */
    private Object[] getUncheckedDisplayElements() {
        Set<Object> uncheckedElements = new HashSet<>();
        uncheckedElements.addAll(Arrays.asList(model.getDisplayElements()));
        Object[] checkedElements = checkboxViewer.getCheckedElements();
        for (Object checkedElement : checkedElements) {
            uncheckedElements.remove(checkedElement);
        }
        return uncheckedElements.toArray();
    }

    private ITreeContentProvider getContentProvider() {
        return new ITreeContentProvider() {
            // Kept so dispose can detach this contribution from the last model it listened to.
            private Object currentInput;

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                currentInput = newInput;
                if (oldInput != null) {
                    removeListener(oldInput);
                }
                if (newInput != null) {
                    ((FilterBoxModel<?>) newInput).addListener(GenericTextFilterContribution.this);
                }
            }

            private void removeListener(Object input) {
                if (input != null) {
                    ((FilterBoxModel<?>) input).removeListener(GenericTextFilterContribution.this);
                }
            }

            @Override
            public void dispose() {
                removeListener(currentInput);
            }

            @Override
            public boolean hasChildren(Object element) {
                return false;
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public Object[] getElements(Object inputElement) {
                // Rows are the model's display elements; the list is flat, as hasChildren always
                // returns false.
                return ((FilterBoxModel<?>) inputElement).getDisplayElements();
            }

            @Override
            public Object[] getChildren(Object parentElement) {
                return null;
            }
        };
    }

    @Override
    public IColumnFilter applyFilterToModel(boolean withSideEffects) {
        // Passes the checked elements and the unchecked display elements to the model, which
        // builds the returned column filter; withSideEffects is passed through unchanged.
        return model.setFilter(checkboxViewer.getCheckedElements(), getUncheckedDisplayElements(), withSideEffects);
    }

    public void updateToolBarItems() {
        // Null before createControls, so calls before then do nothing.
        if (toolBarManager != null) {
            IContributionItem[] items = toolBarManager.getItems();
            for (IContributionItem item : items) {
                item.update();
            }
        }
    }

    @Override
    public void modelChanged() {
        // Called by the model as its listener; the refresh re-reads both the display elements and
        // the check states.
        checkboxViewer.refresh();
    }

    @Override
    public void dispose() {
        // Needs createControls to have run, otherwise model is null.
        model.dispose();
    }

    @Override
    public void setFocus() {
        // Focus goes to the query text field, so typing starts a search at once.
        filterControl.getText().setFocus();
    }

    @Override
    public void setController(IFilterController filterController) {
        this.filterController = filterController;
    }
}
