/*
 * Shows a pop-up filter box for one grid column, made of a toolbar with two clear actions, one
 * composite per contribution, a pair of mode radio buttons and OK/Cancel buttons. The constructor
 * registers this box as controller of every contribution, and createControls builds the widgets in
 * that top-to-bottom order. On OK, each contribution turns its state into a filter using the merge
 * flag from the radio buttons. The resulting list goes with the column index to the filter
 * builder. Losing activation hides and disposes the box, and dispose also disposes every
 * contribution.
 */
package com.vector.ctrl.grid.filter.internal;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EFilter;
import com.vector.ctrl.grid.context.IDataContext;
import com.vector.ctrl.grid.context.IGridStructure;
import com.vector.ctrl.grid.context.ISortAndFilterContext;
import com.vector.ctrl.grid.filter.IFilterBoxContribution;
import com.vector.ctrl.grid.filter.IFilterBuilder;
import com.vector.ctrl.grid.filter.IFilterController;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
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
 * {@link IFilterController} which represents the filter box.
 */
public class FilterBox<D> extends GridToolWindowControl implements IFilterController {

   /**
    * Fixed pixel size that adaptSize forces on the container, whatever the contributions contain.
    */
   private static final int HEIGHT = 400;

   private static final int WIDTH = 300;

   private static final int BUTTON_WIDTH_HINT = 60;

   public static final String ALL = "All"; //$NON-NLS-1$

   private final List<IFilterBoxContribution<D>> contributions;

   private final ISortAndFilterContext<D> sortAndFilterContext;

   private Button createNewFilterButton;

   private Button mergeFilterButton;

   private final IFilterBuilder filterBuilder;

   /**
    * Column this box works on; passed to clearFilter, getColumnFilter and buildAndApplyFilter so
    * they all address the same column.
    */
   private final int columnIndex;

   /**
    * <p>
    * Creates a new {@link FilterBox}.
    * </p>
    * 
    * @param shell the {@link Shell}
    * @param toolkit the {@link FormToolkit}
    * @param sortAndFilterContext the {@link ISortAndFilterContext}
    * @param gridStructure the {@link IGridStructure}
    * @param dataContext the {@link IDataContext}
    * @param columnIndex the column index the {@link FilterBox} is created for
    * @param contributions the {@link List} of {@link IFilterBoxContribution}s
    * @param filterBuilder the {@link IFilterBuilder} to use for building the applied filter
    */
   public FilterBox(final Shell shell, final FormToolkit toolkit, final ISortAndFilterContext<D> sortAndFilterContext,
         final IGridStructure<D> gridStructure, final IDataContext<D> dataContext, final int columnIndex,
         final List<IFilterBoxContribution<D>> contributions, final IFilterBuilder filterBuilder) {
      super(shell, toolkit);
      this.sortAndFilterContext = sortAndFilterContext;
      this.columnIndex = columnIndex;
      this.contributions = contributions;
      this.filterBuilder = filterBuilder;

      // Every contribution is given this controller at construction, before any of its controls
      // exist.
      for (final IFilterBoxContribution<D> contribution : contributions) {
         contribution.setController(this);
      }
   }

   @Override
   protected void windowDeactivated() {
      // Deactivation hides and then disposes, so a box that lost activation has no controls left
      // to show again.
      hide();
      dispose();
   }

   @Override
   protected void updateContent() {
      // nothing to do
   }

   @Override
   protected void setFocus() {
      // Focus goes to the first contribution only; an empty contributions list makes next() throw
      // NoSuchElementException.
      this.contributions.iterator().next().setFocus();
   }

   @Override
   protected void adaptSize(final Composite container, final Point controlLocation) {
      container.setSize(WIDTH, HEIGHT);
      // Only the size is fixed; the position is taken unchanged from the given control location.
      container.setLocation(controlLocation.x, controlLocation.y);
   }

   @Override
   protected void createControls(final Composite container) {
      container.setLayout(new GridLayout());

      final ToolBarManager toolBarManager = new ToolBarManager(SWT.HORIZONTAL);
      toolBarManager.add(createClearFilterItem());
      toolBarManager.add(createClearAllFiltersItem());
      final ToolBar toolBar = toolBarManager.createControl(container);
      this.toolkit.adapt(toolBar);

      addSeparator(container);
      GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(toolBar);

      // Each contribution gets its own composite that grabs space in both directions, so spare
      // height is shared among them, and each is followed by a separator.
      for (final IFilterBoxContribution<D> contribution : this.contributions) {
         final Composite nestedContainer = this.toolkit.createComposite(container);
         final GridDataFactory gdUI = GridDataFactory.fillDefaults().grab(true, true);
         gdUI.applyTo(nestedContainer);
         contribution.createControls(nestedContainer);
         addSeparator(container);
      }

      final Composite modeComposite = createModeComposite(container);
      GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(modeComposite);

      createButtons(container);
   }

   private void addSeparator(final Composite parent) {
      final Label separator = this.toolkit.createSeparator(parent, SWT.HORIZONTAL);
      GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(separator);
   }

   private Composite createModeComposite(final Composite parent) {
      final Composite comp = this.toolkit.createComposite(parent);
      comp.setLayout(new GridLayout());

      // New-filter mode is preselected, so OK replaces the column filter unless the user picks
      // merge.
      this.createNewFilterButton = this.toolkit.createButton(comp, "Create new filter", SWT.RADIO); //$NON-NLS-1$
      this.createNewFilterButton.setSelection(true);
      this.mergeFilterButton = this.toolkit.createButton(comp, "Merge with existing filter in this column", SWT.RADIO); //$NON-NLS-1$
      // Enablement is computed once here from the column's current filter and is not updated while
      // the box stays open.
      this.mergeFilterButton.setEnabled(isMergeRadioEnabled());
      GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.FILL).grab(true, false).applyTo(this.createNewFilterButton);
      GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.FILL).grab(true, false).applyTo(this.mergeFilterButton);
      return comp;
   }

   private ActionContributionItem createClearFilterItem() {
      final Action clearColumnFilterAction = new Action("Clear Filter") { //$NON-NLS-1$
         {
            setImageDescriptor(IImageService.getInstance().getImageDescriptor(EFilter.DELETE_FILTER));
         }

         @Override
         public void run() {
            // Clears only this column's filter in the context and hides, without asking the
            // contributions for anything.
            removeFilter();
            FilterBox.this.hide();
         }

         private void removeFilter() {
            FilterBox.this.sortAndFilterContext.clearFilter(FilterBox.this.columnIndex);
         }
      };
      final ActionContributionItem item = new ActionContributionItem(clearColumnFilterAction);
      item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
      return item;
   }

   private ActionContributionItem createClearAllFiltersItem() {
      final Action action = new Action("Clear All Filters") { //$NON-NLS-1$
         {
            final IImageService imgService = IImageService.getInstance();
            setImageDescriptor(imgService.getImageDescriptor(EFilter.DELETE_FILTER));
         }

         @Override
         public void run() {
            // Clears the filters of every column through the context, then hides the box.
            clearAllFilters();
            FilterBox.this.hide();
         }

         private void clearAllFilters() {
            FilterBox.this.sortAndFilterContext.clearAllFilters();
         }
      };
      final ActionContributionItem item = new ActionContributionItem(action);
      item.setMode(ActionContributionItem.MODE_FORCE_TEXT);

      return item;
   }

   private void createButtons(final Composite parent) {
      final Composite composite = this.toolkit.createComposite(parent);
      // Right-aligned composite whose two equal-width columns hold OK and Cancel side by side.
      composite.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
      final GridLayout gridLayout = new GridLayout(2, true);
      gridLayout.horizontalSpacing = 2;
      composite.setLayout(gridLayout);

      final Button addButton = this.toolkit.createButton(composite, "OK", SWT.PUSH); //$NON-NLS-1$
      addButton.setLayoutData(createButtonData());
      addButton.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(final SelectionEvent e) {
            FilterBox.this.applyFilterToModel();
         }
      });

      final Button cancelButton = this.toolkit.createButton(composite, "Cancel", SWT.PUSH); //$NON-NLS-1$
      cancelButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(final SelectionEvent e) {
            // Cancel only hides; nothing is passed to the filter builder.
            FilterBox.this.hide();
         }
      });
      cancelButton.setLayoutData(createButtonData());
   }

   @Override
   public void applyFilterToModel() {
      // Holds one result per contribution, in the order of the contributions list, which is the
      // order the builder receives them.
      final List filters = new ArrayList();
      for (final IFilterBoxContribution<D> contribution : this.contributions) {
         // The merge flag is re-read for each contribution but comes from the same radio button,
         // so all contributions see the same value.
         filters.add(contribution.applyFilterToModel(isMergeSelected()));
      }
      this.filterBuilder.buildAndApplyFilter(filters, this.columnIndex);
      // Hides after applying; unlike windowDeactivated this path does not dispose.
      hide();
   }

   private boolean isMergeSelected() {
      // The radio button exists only after createControls, so applying earlier falls back to
      // new-filter mode.
      if (this.mergeFilterButton == null) {
         return false;
      }
      return (this.mergeFilterButton.getSelection());
   }

   private GridData createButtonData() {
      final GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
      gd.widthHint = BUTTON_WIDTH_HINT;
      return gd;
   }

   @Override
   protected GridLayout getShellLayout() {
      final GridLayout gridLayout = new GridLayout(1, false);
      gridLayout.marginHeight = 5;
      gridLayout.marginWidth = 5;
      gridLayout.verticalSpacing = 1;
      return gridLayout;
   }

   @Override
   protected void doSetFocus() {
      this.contributions.iterator().next().setFocus();
   }

   @Override
   public void dispose() {
      // The base window is disposed first, then each contribution in list order.
      super.dispose();

      for (final IFilterBoxContribution<D> contribution : this.contributions) {
         contribution.dispose();
      }
   }

   /**
    * <p>
    * The merge radio button is enabled only if a filter exists for the column.
    * </p>
    * 
    * @return if the Radio button is enabled or not
    */
   public boolean isMergeRadioEnabled() {
      // Merge is offered only when the context already holds a non-null filter for this column.
      if (this.sortAndFilterContext.getColumnFilter(this.columnIndex) != null) {
         return true;
      }
      return false;
   }
}
