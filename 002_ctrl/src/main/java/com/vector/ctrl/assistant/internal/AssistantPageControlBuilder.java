/*
 * Builds table controls for assistant (wizard) pages from specification callbacks. One kind is a
 * checkbox selection grid over a fixed collection; the other is a collection grid filled from a
 * supplier, with an optional action toolbar. Both paths create optional filter widgets above the
 * grid, build a table schema with one provider per column, create the grid, rebind mouse and key
 * actions, and hook double click to finish or advance the wizard. Finally they combine all filter
 * predicates into one data filter that is re-applied on each filter input. Checkbox state lives in
 * a GridControlValidator whose collection is written through the page specification, so exceptions
 * from the setter become page validation errors. The last created grid, the validator, the filter
 * predicates and the filter inputs are kept in fields that later steps read, so each create
 * method's steps must run in the order shown.
 */
package com.vector.ctrl.assistant.internal;

import com.google.common.collect.Lists;
import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EGeneral;
import com.vector.ctrl.ICtrlColors;
import com.vector.ctrl.assistant.IAssistantCollectionControlSpecification;
import com.vector.ctrl.assistant.IAssistantPageValidation;
import com.vector.ctrl.assistant.IAssistantSelectionControlSpecification;
import com.vector.ctrl.grid.GridControl;
import com.vector.ctrl.grid.GridControlBuilder;
import com.vector.ctrl.grid.behaviour.CheckboxDoubleClickMouseAction;
import com.vector.ctrl.grid.behaviour.CheckboxDoubleClickMouseEventMatcher;
import com.vector.ctrl.grid.behaviour.DoubleClickEvent;
import com.vector.ctrl.grid.behaviour.DoubleClickMouseAction;
import com.vector.ctrl.grid.behaviour.IDoubleClickListener;
import com.vector.ctrl.grid.data.DataSource;
import com.vector.ctrl.grid.editing.CellEditors;
import com.vector.ctrl.grid.editing.IContextMenuActionFactory;
import com.vector.ctrl.grid.editing.IContextMenuProvider;
import com.vector.ctrl.grid.filter.IDataFilter;
import com.vector.ctrl.grid.layers.ITransaction;
import com.vector.ctrl.grid.painter.AutoResizingTextPainter;
import com.vector.ctrl.grid.schema.BaseConvenienceProvider;
import com.vector.ctrl.grid.schema.DataSchemaBuilder;
import com.vector.ctrl.grid.schema.EValueType;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.ITableSchema;
import com.vector.ctrl.grid.schema.Style;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;
import com.vector.ctrl.internal.Activator;
import com.vector.davinci.util.base.VUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellPainterMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Builds controls for one assistant page; the nested providers read gridControl, validator and
 * selectionControlSpec from the enclosing builder instance.
 */
public class AssistantPageControlBuilder<T> {

   /**
    * Texts of the toolbar actions that addSelectAllActions adds to multi-selection grids.
    */
   private static final String SELECT_ALL = "Select All"; //$NON-NLS-1$
   private static final String DESELECT_ALL = "Deselect All"; //$NON-NLS-1$

   /**
    * Page whose wizard decides on double click whether to finish or show the next page; when it is
    * null, getWizardDialog is empty and no double-click listener is added.
    */
   private final AssistantPage page;

   /**
    * Receives validators, user-input hooks and value writes; every cell edit reaches the model
    * through its setValue together with the validator.
    */
   private final AssistantPageSpecification pageSpecification;

   /**
    * Set at the start of createSelectionControl; isMultiSelection, the checkbox provider and
    * setChecked read it, so they need a selection control to have been created first.
    */
   private AssistantSelectionControlSpecification<T> selectionControlSpec;

   /**
    * Created only by addSelectionColumn; it stays null for a builder that only built a collection
    * grid, which makes applyOptionalFilter choose the runnable without checkbox updates.
    */
   private GridControlValidator validator;

   /**
    * The grid last created by createSelectionGrid or createCollectionGrid; registerBindings,
    * applyOptionalFilter, the select-all actions and setChecked all act on this field.
    */
   private GridControl<T> gridControl;

   /**
    * Predicates returned by the filter creators, in creator order; applyOptionalFilter combines
    * them with AND.
    */
   private final List<Predicate<?>> optionalFilters;

   /**
    * Input widgets found inside the filter area; applyOptionalFilter registers them with the page
    * specification so a change in any of them re-runs the filter.
    */
   private final List<Control> controls;

   AssistantPageControlBuilder( final AssistantPage page, final AssistantPageSpecification wizardPageSpecification ) {
      super();
      this.page = page;
      pageSpecification = wizardPageSpecification;
      optionalFilters = new ArrayList<>( 1 );
      controls = new ArrayList<>( 1 );
   }

   GridControl<T> createSelectionControl( final Composite container,
                                          final Collection<? extends T> values,
                                          final Consumer<IAssistantSelectionControlSpecification<T>> specification ) {
      // The specification gets the builder before the callback runs, and checkState is called only
      // after the callback has filled it.
      selectionControlSpec = new AssistantSelectionControlSpecification<>();
      selectionControlSpec.setAssistantPageControlBuilder( this );
      specification.accept( selectionControlSpec );
      selectionControlSpec.checkState();

      final Composite grid = new Composite( container, SWT.NONE );
      grid.setLayout( GridLayoutFactory.fillDefaults().spacing( 0, 0 ).margins( 0, 0 ).create() );
      // GridData only fits a GridLayout parent, so other parents keep their own layout data.
      if (container.getLayout() instanceof GridLayout) {
         grid.setLayoutData( GridDataFactory.fillDefaults().span( 0, 0 ).grab( true, true ).create() );
      }

      // Filter widgets are created in grid first, so they sit above the bordered composite that
      // holds the toolbar and the table.
      addFilterControls( grid, selectionControlSpec.getFilterCreator(), selectionControlSpec.getColumns() );

      final Composite internalComposite = new Composite( grid, SWT.BORDER );
      // Three columns: vertical toolbar, separator line, then the table; without a toolbar the
      // table takes the first cell.
      internalComposite.setLayout( GridLayoutFactory.swtDefaults().numColumns( 3 ).margins( 0, 0 ).spacing( 0, 0 ).create() );
      internalComposite.setLayoutData( GridDataFactory.fillDefaults().span( 0, 0 ).grab( true, true ).create() );

      final ToolBarManager toolBarManager;
      // Only a multi-selection grid gets a toolbar, which later receives Select All and Deselect
      // All. For single selection the manager stays null and addSelectAllActions adds nothing.
      if (isMultiSelection()) {
         toolBarManager = new ToolBarManager( SWT.VERTICAL );
         final ToolBar toolBar = toolBarManager.createControl( internalComposite );
         toolBar.setData( toolBarManager );
         toolBar.setLayoutData( new GridData( SWT.LEFT, SWT.TOP, false, false ) );

         final Label spacerLabel = new Label( internalComposite, SWT.SEPARATOR | SWT.VERTICAL );
         final GridData spacerData = GridDataFactory.fillDefaults().grab( false, true ).create();
         spacerLabel.setLayoutData( spacerData );
      } else {
         toolBarManager = null;
      }

      // internalComposite is both the parent of the table and the control handed to the validator.
      final GridControl<T> selectionGrid = createSelectionGrid( internalComposite, values, internalComposite );

      addSelectAllActions( toolBarManager );

      // Must run after createSelectionGrid, because it installs the filter on the gridControl
      // field set there, and it relies on optionalFilters and controls filled by
      // addFilterControls.
      applyOptionalFilter();

      return selectionGrid;
   }

   GridControl<T> createCollectionControl( final Composite container,
                                           final Supplier<? extends Collection<? extends T>> getter,
                                           final Consumer<IAssistantCollectionControlSpecification<T>> specification ) {
      final AssistantCollectionControlSpecification<T> gridSpec = new AssistantCollectionControlSpecification<>( getter );
      specification.accept( gridSpec );
      gridSpec.checkState();

      final Composite grid = new Composite( container, SWT.NONE );
      grid.setLayout( GridLayoutFactory.fillDefaults().spacing( 0, 0 ).margins( 0, 0 ).create() );
      if (container.getLayout() instanceof GridLayout) {
         grid.setLayoutData( GridDataFactory.fillDefaults().span( 0, 0 ).grab( true, true ).create() );
      }

      addFilterControls( grid, gridSpec.getFilterCreator(), gridSpec.getColumns() );

      final Composite internalComposite = new Composite( grid, SWT.BORDER );
      internalComposite.setLayout( GridLayoutFactory.swtDefaults().numColumns( 3 ).spacing( 0, 0 ).margins( 0, 0 ).create() );
      internalComposite.setLayoutData( GridDataFactory.fillDefaults().span( 0, 0 ).grab( true, true ).create() );

      final IContributionManager toolBarManager;
      // A toolbar is created only when the specification has actions. Otherwise toolBarManager
      // stays null and the action loop below has nothing to run, so no action specification built
      // here receives a null manager.
      if (gridSpec.getActions().isEmpty()) {
         toolBarManager = null;
      } else {
         final Composite toolBarComposite = new Composite( internalComposite, SWT.NONE );
         toolBarComposite.setLayout( GridLayoutFactory.swtDefaults().margins( 0, 0 ).spacing( 0, 0 ).create() );
         toolBarComposite.setLayoutData( GridDataFactory.fillDefaults().create() );

         final ToolBarManager toolbar = new ToolBarManager( SWT.VERTICAL );
         toolBarManager = toolbar;
         final ToolBar toolBar = toolbar.createControl( toolBarComposite );
         toolBar.setData( toolBarManager );
         toolBar.setLayoutData( new GridData( SWT.LEFT, SWT.TOP, false, false ) );

         final Label spacerLabel = new Label( internalComposite, SWT.SEPARATOR | SWT.VERTICAL );
         final GridData spacerData = GridDataFactory.fillDefaults().grab( false, true ).create();
         spacerLabel.setLayoutData( spacerData );
      }

      // Assigned to the field before the actions are built, since each action specification
      // captures it.
      gridControl = createCollectionGrid( internalComposite, toolBarManager, gridSpec );

      gridSpec.getActions().stream().forEach( action -> {
         // The toolbar is passed both as the manager the action goes into and as the second
         // manager argument; context menus instead pass a fresh MenuManager first and the toolbar
         // second.
         final AssistantActionControlSpecification<T> actionSpec =
               new AssistantActionControlSpecification<>( gridControl, gridSpec.getGetter(), toolBarManager, toolBarManager, pageSpecification );
         action.accept( actionSpec );
         actionSpec.create();
      } );

      if (toolBarManager != null) {
         // Creates the toolbar items once all actions have been contributed.
         toolBarManager.update( false );
      }

      applyOptionalFilter();

      return gridControl;
   }

   private void applyOptionalFilter() {
      // Predicates are chained left to right with Predicate.and, so [a, b, c] becomes
      // a.and(b).and(c) and testing stops at the first false. An empty list yields null, and then
      // no filter and no input hook are installed.
      final Predicate<Object> customFilter = optionalFilters.stream().map( Predicate.class::cast ).reduce( Predicate::and ).orElse( null );
      if (customFilter != null) {
         final IDataFilter<T> filter = new IDataFilter<T>() {
            @Override
            public boolean accept( final T element ) {
               return customFilter.test( element );
            }
         };

         // The filter is set once now so the grid starts out filtered; the runnable below sets it
         // again on each user input.
         gridControl.getGridController().setDataFilter( VUtil.uncheckedCast( filter ) );

         // With a validator the runnable also unchecks rows the filter rejects; without one it
         // only refreshes labels.
         final Runnable checkstateRunnable = validator == null ? new UpdateCustomFilterRunnable<>( gridControl, filter )
               : new UpdateCustomFilterAndCheckstateRunnable<>( gridControl, filter, validator, AssistantPageControlBuilder.this );
         // The runnable is hooked to every input control that addFilterControls collected.
         pageSpecification.onUserInput( checkstateRunnable, controls.toArray( new Control[controls.size()] ) );
      }
   }

   /**
    * Runs on filter input for selection grids. It re-sets the filter, keeps only the checked
    * elements the filter still accepts, and writes that list back through setChecked. Example:
    * with [A, B] checked and a filter input that now rejects B, the selection and the value passed
    * to the setter become [A].
    */
   static class UpdateCustomFilterAndCheckstateRunnable<T> implements Runnable {
      private final GridControl<T> gridControl;
      private final IDataFilter<Object> filter;
      private final GridControlValidator validator;
      private final AssistantPageControlBuilder<T> builder;

      UpdateCustomFilterAndCheckstateRunnable( final GridControl<T> gridControl, final IDataFilter<T> filter, final GridControlValidator validator,
                                               final AssistantPageControlBuilder<T> builder ) {
         this.gridControl = Objects.requireNonNull( gridControl );
         // Stored as IDataFilter<Object> so it can test the untyped elements held by the
         // validator.
         this.filter = VUtil.uncheckedCast( Objects.requireNonNull( filter ) );
         this.validator = Objects.requireNonNull( validator );
         this.builder = Objects.requireNonNull( builder );
      }

      @Override
      public void run() {
         gridControl.getGridController().setDataFilter( VUtil.uncheckedCast( filter ) );
         builder.setChecked( validator.getSelectedElements().stream().filter( filter::accept ).collect( Collectors.toList() ) );
      }
   }

   /**
    * Filter-only counterpart used when no validator exists, as for collection grids; refreshLabels
    * follows so the shown labels match the new filter state.
    */
   static class UpdateCustomFilterRunnable<T> implements Runnable {
      private final GridControl<T> gridControl;
      private final IDataFilter<Object> filter;

      UpdateCustomFilterRunnable( final GridControl<T> gridControl, final IDataFilter<T> filter ) {
         this.gridControl = Objects.requireNonNull( gridControl );
         this.filter = VUtil.uncheckedCast( Objects.requireNonNull( filter ) );
      }

      @Override
      public void run() {
         gridControl.getGridController().setDataFilter( VUtil.uncheckedCast( filter ) );
         gridControl.refreshLabels();
      }
   }

   /**
    * Adds the checkbox column before any text column, then builds one text column per column
    * specification and creates the grid over the given values.
    */
   private GridControl<T> createSelectionGrid( final Composite container, final Collection<? extends T> values, final Control gridControlControl ) {
      final TableSchemaBuilder<T> schemaBuilder = new TableSchemaBuilder<>( false );
      final DataSchemaBuilder<T> dataSchemaBuilder = new DataSchemaBuilder<>();

      addSelectionColumn( schemaBuilder, dataSchemaBuilder, gridControlControl );

      // Each provider gets the fixed values as its collection supplier and no toolbar manager; its
      // gridControl field is still empty here.
      final List<ContextMenuProvider<T>> contextMenuProviders = selectionControlSpec.getColumns().stream().map( columnSpec -> {
         final ContextMenuProvider<T> contextMenuProvider = new ContextMenuProvider<>( pageSpecification, () -> values, columnSpec, null );
         createTextColumn( columnSpec, schemaBuilder, dataSchemaBuilder, contextMenuProvider );

         return contextMenuProvider;
      } ).collect( Collectors.toList() );

      final ITableSchema<T> tableSchema = schemaBuilder.build( dataSchemaBuilder.build() );
      gridControl = new GridControlBuilder<T>().table().schema( tableSchema ).build();
      // The providers need the grid for their actions, but the grid exists only after the schema
      // containing them is built, so it is filled in afterwards.
      contextMenuProviders.forEach( cmp -> cmp.gridControl = gridControl );
      gridControl.setDataSource( new DataSource<>( values ) );

      gridControl.create( container, Activator.getDefault().getFormToolkit() );

      // Relies on the gridControl field set above; true also binds the space key to KeyEditAction.
      registerBindings( true );

      ( (Composite)gridControl.getControl() ).setLayout( GridLayoutFactory.fillDefaults().spacing( 0, 0 ).create() );
      ( (Composite)gridControl.getControl() ).setLayoutData( GridDataFactory.fillDefaults().span( 0, 0 ).grab( true, true ).create() );

      // Double click only navigates when the page sits in a WizardDialog. A wizard that can finish
      // gets its default button pressed; otherwise the next page is shown if the page allows
      // flipping, and if neither applies the double click does nothing here.
      getWizardDialog().ifPresent( wizardDialog -> {
         gridControl.getContext().addDoubleClickListener( new IDoubleClickListener() {
            @Override
            public void doubleClick( final DoubleClickEvent event ) {
               if (page.getWizard().canFinish()) {
                  // finish
                  clickDefaultButton( wizardDialog );
               } else if (page.canFlipToNextPage()) {
                  wizardDialog.showPage( page.getNextPage() );
               }
            }
         } );
      } );

      // Setting doit to true lets traversal keys such as Tab leave the table instead of being
      // consumed.
      gridControl.getContext().getTable().addTraverseListener( e -> e.doit = true );

      gridControl.registerContextMenu( null );

      return gridControl;
   }

   /**
    * Same structure as createSelectionGrid but without a checkbox column or validator. The data
    * source receives the getter's collection as it is at this moment.
    */
   private GridControl<T> createCollectionGrid( final Composite container,
                                                final IContributionManager toolBarManager,
                                                final AssistantCollectionControlSpecification<T> gridSpec ) {
      final TableSchemaBuilder<T> schemaBuilder = new TableSchemaBuilder<>( false );
      final DataSchemaBuilder<T> dataSchemaBuilder = new DataSchemaBuilder<>();

      final List<ContextMenuProvider<T>> contextMenuProviders = gridSpec.getColumns().stream().map( columnSpec -> {
         final ContextMenuProvider<T> contextMenuProvider = new ContextMenuProvider<>( pageSpecification, gridSpec.getGetter(), columnSpec, toolBarManager );
         createTextColumn( columnSpec, schemaBuilder, dataSchemaBuilder, contextMenuProvider );

         return contextMenuProvider;
      } ).collect( Collectors.toList() );

      final ITableSchema<T> tableSchema = schemaBuilder.build( dataSchemaBuilder.build() );

      final GridControl<T> collectionGridControl;
      // The specification can ask for the grid's built-in filter control to be left out; the
      // filters from addFilterControls are not affected.
      if (gridSpec.getHideQuickTypeFilter()) {
         collectionGridControl = new GridControlBuilder<T>().table().schema( tableSchema ).hideFilterControl().build();
      } else {
         collectionGridControl = new GridControlBuilder<T>().table().schema( tableSchema ).build();
      }
      gridControl = collectionGridControl;
      // Same late wiring as in the selection grid; the separate final local is what the lambda can
      // capture.
      contextMenuProviders.forEach( cmp -> cmp.gridControl = collectionGridControl );
      collectionGridControl.setDataSource( new DataSource<>( gridSpec.getGetter().get() ) );

      collectionGridControl.create( container, Activator.getDefault().getFormToolkit() );

      // false leaves the space key unbound for collection grids.
      registerBindings( false );

      ( (Composite)collectionGridControl.getControl() ).setLayout( GridLayoutFactory.fillDefaults().spacing( 0, 0 ).create() );
      ( (Composite)collectionGridControl.getControl() ).setLayoutData( GridDataFactory.fillDefaults().span( 0, 0 ).grab( true, true ).create() );

      // On each selection change every toolbar item is updated, so item state is refreshed against
      // the new selection; a null manager gives an empty stream and nothing happens.
      collectionGridControl.getContext().getSelectionProvider().addSelectionChangedListener( event -> {
         Optional.ofNullable( toolBarManager ).map( IContributionManager::getItems ).map( Arrays::stream ).orElseGet( Stream::empty ).forEach( IContributionItem::update );
      } );

      getWizardDialog().ifPresent( wizardDialog -> {
         collectionGridControl.getContext().addDoubleClickListener( new IDoubleClickListener() {
            @Override
            public void doubleClick( final DoubleClickEvent event ) {
               if (page.getWizard().canFinish()) {
                  // finish
                  clickDefaultButton( wizardDialog );
               } else if (page.canFlipToNextPage()) {
                  wizardDialog.showPage( page.getNextPage() );
               }
            }
         } );
      } );

      collectionGridControl.getContext().getTable().addTraverseListener( e -> e.doit = true );

      collectionGridControl.registerContextMenu( null );

      return collectionGridControl;
   }

   private void addSelectionColumn( final TableSchemaBuilder<T> schemaBuilder, final DataSchemaBuilder<T> dataSchemaBuilder, final Control gridControlControl ) {
      // Empty title and no sort or filter: the column only shows and edits the checkbox state kept
      // by the validator.
      final IColumn selectionColumn = schemaBuilder.addColumn( "", EValueType.BOOLEAN ); //$NON-NLS-1$
      selectionColumn.disableSortAndFilter();

      // The validator is created and registered with the page here, so it starts out holding the
      // getter's current collection.
      validator = createValidator( selectionControlSpec.getGetter(), selectionControlSpec.getSetter(), gridControlControl );

      final SelectionColumnProvider provider = new SelectionColumnProvider();
      // The fifth slot stays null here, while text columns put their provider there only when an
      // image function exists; the eighth slot is null for both column kinds.
      dataSchemaBuilder.associateProviderSet( selectionColumn, provider, provider, provider, provider, null, provider, provider, null, provider, provider );
   }

   /**
    * Adds one text column titled from the specification and backs it with a TextColumnProvider
    * that forwards context menus and custom edits to the given ContextMenuProvider.
    */
   void createTextColumn( final AssistantTableColumnSpecification<T> columnSpecification,
                          final TableSchemaBuilder<T> schemaBuilder,
                          final DataSchemaBuilder<T> dataSchemaBuilder,
                          final ContextMenuProvider<T> optionalCollectionSupplier ) {
      final IColumn textColumn = schemaBuilder.addColumn( columnSpecification.getTitle(), EValueType.TEXT );

      final TextColumnProvider provider = new TextColumnProvider( columnSpecification, optionalCollectionSupplier );
      dataSchemaBuilder.associateProviderSet( textColumn, provider, provider, provider, provider, getImageColumnProvider( provider, columnSpecification ), provider,
                                              provider, null, provider, provider );
   }

   /**
    * Returns the provider itself when the column has an image function, otherwise null so that
    * slot gets no provider.
    */
   private BaseConvenienceProvider<T> getImageColumnProvider( final BaseConvenienceProvider<T> provider, final AssistantTableColumnSpecification<T> columnSpecification ) {
      if (columnSpecification.getImageProvider() != null) {
         return provider;
      }
      return null;
   }

   private GridControlValidator createValidator( final Supplier<?> getter, final Consumer<?> setter, final Control gridControlControl ) {
      // The validator fills the new empty list from getter.get() in its constructor.
      final GridControlValidator validator = new GridControlValidator( Lists.newArrayList(), getter, setter, gridControlControl );
      pageSpecification.addValidator( validator );
      return validator;
   }

   private boolean isMultiSelection() {
      // Tests the SWT.MULTI bit of the default style; for example SWT.MULTI | SWT.BORDER counts as
      // multi-selection, while SWT.SINGLE does not.
      return ( selectionControlSpec.getDefaultStyle() & SWT.MULTI ) == SWT.MULTI;
   }

   /**
    * Replaces the default double click bindings of the table and optionally lets the space key start editing.
    */
   private void registerBindings( final boolean editOnSpace ) {
      // The plain left-click double-click binding is dropped. Double click is then rebound only
      // for cells painted by AutoResizingTextPainter and for checkbox cells, each with an action
      // built on this grid's context.
      final UiBindingRegistry uiBindingRegistry = gridControl.getContext().getTable().getUiBindingRegistry();
      uiBindingRegistry.unregisterDoubleClickBinding( MouseEventMatcher.bodyLeftClick( SWT.NONE ) );
      uiBindingRegistry.registerDoubleClickBinding( new CellPainterMouseEventMatcher( "BODY", 1, AutoResizingTextPainter.class ), //$NON-NLS-1$
                                                    new DoubleClickMouseAction( gridControl.getContext() ) );
      uiBindingRegistry.unregisterDoubleClickBinding( new CheckboxDoubleClickMouseEventMatcher( "BODY", 1 ) ); //$NON-NLS-1$
      uiBindingRegistry.registerDoubleClickBinding( new CheckboxDoubleClickMouseEventMatcher( "BODY", 1, gridControl.getContext() ), //$NON-NLS-1$
                                                    new CheckboxDoubleClickMouseAction( gridControl.getContext() ) );
      if (editOnSpace) {
         // Any binding for the same space-key matcher is removed before the edit action is
         // registered.
         uiBindingRegistry.unregisterKeyBinding( new KeyEventMatcher( SWT.NONE, ' ' ) );
         uiBindingRegistry.registerKeyBinding( new KeyEventMatcher( SWT.NONE, ' ' ), new KeyEditAction<>( gridControl.getContext() ) );
      }
   }

   private Optional<WizardDialog> getWizardDialog() {
      // Empty when the page is null or its dialog is not a WizardDialog.
      return Optional.ofNullable( page ).map( AssistantPage::getDialog ).filter( WizardDialog.class::isInstance ).map( WizardDialog.class::cast );
   }

   /**
    * Provider of the checkbox column; a cell's value is whether the validator's collection
    * contains the row.
    */
   final class SelectionColumnProvider extends BaseConvenienceProvider<T> {

      private SelectionColumnProvider() {}

      @Override
      public Object getCellData( final T rowElement ) {
         return validator.contains( rowElement );
      }

      @Override
      public boolean isChangeable( final T rowElement, final Object cellData ) {
         // Any non-null row can be toggled.
         return rowElement != null;
      }

      @Override
      public void setCellData( final T rowElement, final Object cellData ) {
         // Checking adds the row in multi-selection but replaces the whole selection in single
         // selection, so [A] becomes [B] when B is checked; unchecking removes the row in both
         // modes. The resulting collection is then written through the setter via the page
         // specification.
         if (Boolean.TRUE.equals( cellData )) {
            if (isMultiSelection()) {
               validator.addElement( rowElement );
            } else {
               validator.setSelectedElements( Collections.singletonList( rowElement ) );
            }
         } else {
            validator.removeElement( rowElement );
         }

         pageSpecification.setValue( validator, validator.getSelectedElements(), selectionControlSpec.getSetter() );
      }

      @Override
      public ICellEditor getCellEditor( final T rowElement, final Object cellData ) {
         return CellEditors.createCheckbox();
      }

      @Override
      public String getLabel( final Object rowElement ) {
         // No text is shown next to the checkbox.
         return null;
      }

   }

   /**
    * Provider of one text column, driven by the callbacks of its column specification.
    */
   final class TextColumnProvider extends BaseConvenienceProvider<T> {

      private final AssistantTableColumnSpecification<T> columnSpecification;
      private final ContextMenuProvider<T> contextMenuProvider;

      private TextColumnProvider( final AssistantTableColumnSpecification<T> columnSpecification,
                                  final ContextMenuProvider<T> contextMenuProvider ) {
         super();
         this.columnSpecification = columnSpecification;
         this.contextMenuProvider = contextMenuProvider;
      }

      @Override
      public String getLabel( final Object rowElement ) {
         // A null label becomes an empty string.
         final Object value = columnSpecification.getLabelProvider().apply( VUtil.uncheckedCast( rowElement ) );
         return value != null ? value.toString() : ""; //$NON-NLS-1$
      }

      @SuppressWarnings( "unchecked" )
      @Override
      public void setCellData( final T rowElement, final Object cellData ) {
         // A text editor takes precedence over a combo setter, and with neither the edit is
         // dropped. The chosen consumer is handed to the page specification together with the
         // validator instead of being called directly.
         final Consumer<?> consumer;
         if (columnSpecification.getTextEditor() != null) {
            consumer = o -> columnSpecification.getTextEditor().accept( rowElement, (String)o );
         } else if (columnSpecification.getComboBoxEditorSetter() != null) {
            consumer = o -> columnSpecification.getComboBoxEditorSetter().accept( rowElement, o );
         } else {
            return;
         }
         pageSpecification.setValue( validator, cellData, consumer );
      }

      @Override
      public ICellEditor getCellEditor( final T rowElement, final Object cellData ) {
         if (columnSpecification.getTextEditor() != null) {
            return CellEditors.createText();
         }

         // A combo appears only with two or more options; with one option, for example ["A"], the
         // cell is read only.
         if (columnSpecification.getComboBoxEditorValues() != null) {
            final List<String> values = columnSpecification.getComboBoxEditorValues().apply( rowElement );
            if (values.size() > 1) {
               return CellEditors.createCombo( values );
            } else {
               return CellEditors.createReadOnly();
            }
         }

         return super.getCellEditor( rowElement, cellData );
      }

      @Override
      public Image getImage( final Object rowElement ) {
         if (columnSpecification.getImageProvider() != null) {
            return columnSpecification.getImageProvider().apply( VUtil.uncheckedCast( rowElement ) );
         }

         // Without an image function the base class decides, called with null instead of the row.
         return super.getImage( null );
      }

      @Override
      public boolean isChangeable( final T rowElement, final Object cellData ) {
         // Always changeable; whether and how a value is edited is decided by getCellEditor and
         // setCellData.
         return true;
      }

      @Override
      public IContributionItem[] getContextMenu( final List<T> rowElements, final List<?> listOfValues, final IContextMenuActionFactory menuFactory ) {
         // Menus come from the column's context menu specification through the shared
         // ContextMenuProvider; the value list and menu factory are not used.
         return contextMenuProvider.apply( rowElements );
      }

      @Override
      public void handleUnhandledEditorActivation( final List<T> rowElements, final List<?> listOfValues ) {
         // A custom editor receives the selected rows. The grid is then refilled from the
         // provider's supplier and the toolbar updated, so changes the editor made to the
         // collection become visible.
         if (columnSpecification.getCustomCellEditor() != null) {
            columnSpecification.getCustomCellEditor().accept( rowElements );

            AssistantActionControlSpecification.updateGridAndToolbar( contextMenuProvider.gridControl,
                                                                      contextMenuProvider.collectionSupplier.get(),
                                                                      contextMenuProvider.manager,
                                                                      pageSpecification );
         } else {
            super.handleUnhandledEditorActivation( rowElements, listOfValues );
         }
      }

      @Override
      public Map<String, Style> getStyleDefinitions() {
         // Registers orange and white background styles under the keys that ICtrlColors derives
         // for them.
         final Map<String, Style> result = new HashMap<>();

         final Color orangeColor = ICtrlColors.INSTANCE.getColor( ICtrlColors.ORANGE );
         final Style orangeStyle = new Style( null, orangeColor );
         result.put( ICtrlColors.getKey( ICtrlColors.ORANGE ), orangeStyle );

         final Color whiteColor = ICtrlColors.INSTANCE.getColor( ICtrlColors.WHITE );
         final Style whiteStyle = new Style( null, whiteColor );
         result.put( ICtrlColors.getKey( ICtrlColors.WHITE ), whiteStyle );

         return result;
      }

      @Override
      public String getStyleIdentifier( final T rowElement, final Object cellValue ) {
         // The background function is applied to the cell value, not the row element. A missing
         // function or a null colour gives the empty identifier; otherwise the RGB's toString text
         // is the identifier.
         final Function<? super T, RGB> backgroundProvider = columnSpecification.getBackgroundProvider();
         if (backgroundProvider == null) {
            return ""; //$NON-NLS-1$
         }
         final RGB rgb = backgroundProvider.apply( VUtil.uncheckedCast( cellValue ) );
         if (rgb == null) {
            return ""; //$NON-NLS-1$
         }
         return rgb.toString();
      }

   }

   /**
    * Builds context menu items for one column from its specification; the outer builder fills the
    * gridControl field after the grid is created.
    */
   static class ContextMenuProvider<T> implements Function<List<T>, IContributionItem[]> {

      private final AssistantPageSpecification pageSpecification;

      private final Supplier<? extends Collection<? extends T>> collectionSupplier;

      private final AssistantTableColumnSpecification<T> columnSpecification;

      private final IContributionManager manager;

      private GridControl<T> gridControl;


      ContextMenuProvider( final AssistantPageSpecification pageSpecification,
                           final Supplier<? extends Collection<? extends T>> collectionSupplier,
                           final AssistantTableColumnSpecification<T> columnSpecification,
                           final IContributionManager toolBarManager ) {
         this.pageSpecification = Objects.requireNonNull( pageSpecification );
         this.collectionSupplier = Objects.requireNonNull( collectionSupplier );
         this.columnSpecification = Objects.requireNonNull( columnSpecification );
         this.manager = toolBarManager;
      }

      @SuppressWarnings( { "rawtypes", "unchecked" } )
      @Override
      public IContributionItem[] apply( final List<T> values ) {
         // The specification callback receives the selected rows and a contribution specification
         // that collects actions. Without a callback or without collected actions, the empty menu
         // is returned.
         final BiConsumer contextMenuSpecification = columnSpecification.getContextMenu();
         if (contextMenuSpecification != null) {
            final AssistantContributionManagerSpecification<?> spec = new AssistantContributionManagerSpecification<>();
            contextMenuSpecification.accept( values, spec );

            if (!spec.getActions().isEmpty()) {
               // Each action is built into a fresh MenuManager. The stored manager, which is the
               // toolbar of a collection grid or null for a selection grid, is passed on as the
               // second manager.
               final IContributionManager internalManager = new MenuManager();
               spec.getActions().forEach( action -> {
                  final AssistantActionControlSpecification<T> actionSpec =
                        new AssistantActionControlSpecification<>( gridControl, collectionSupplier, internalManager, manager, pageSpecification );
                  action.accept( actionSpec );
                  actionSpec.create();
               } );

               return ( (MenuManager)internalManager ).getItems();
            }
         }

         return IContextMenuProvider.EMPTY_MENU;
      }
   }

   /**
    * Holds the checked elements of a selection grid; during validation the setter receives this
    * same collection object.
    */
   public static class GridControlValidator extends Validator {
      private final Collection<Object> selectedElements;

      GridControlValidator( final Collection<Object> selectedElementsInGrid,
                            final Supplier<?> getter,
                            final Consumer<?> setter,
                            final Control gridControl ) {
         // Page validation calls the setter with the current selection; a RuntimeException from
         // the setter becomes an error message on the page instead of propagating.
         super( new Consumer<IAssistantPageValidation>() {
            @Override
            public void accept( final IAssistantPageValidation context ) {
               try {
                  ( (Consumer<Object>)setter ).accept( selectedElementsInGrid );
               } catch (final RuntimeException e) {
                  final String message = getMessageFromException( e, getter.get() );
                  context.error( message );
               }
            }
         }, gridControl );

         // Seeded from the getter so elements already set in the model appear checked; a null
         // getter result leaves the selection empty.
         selectedElements = selectedElementsInGrid;
         final Collection<?> currentElements = (Collection<?>)getter.get();
         if (currentElements != null) {
            selectedElements.addAll( currentElements );
         }
      }

      protected Collection<Object> getSelectedElements() {
         return selectedElements;
      }

      private void addElement( final Object element ) {
         selectedElements.add( element );
      }

      private void setSelectedElements( final Collection<?> elements ) {
         // Copied first: setChecked( Object, boolean ) passes the selection itself.
         final List<?> newElements = new ArrayList<>( elements );
         // Clearing and refilling keeps the same collection instance that the validation consumer
         // holds.
         selectedElements.clear();
         selectedElements.addAll( newElements );
      }

      private void removeElement( final Object rowElement ) {
         selectedElements.remove( rowElement );
      }

      private boolean contains( final Object rowElement ) {
         return selectedElements.contains( rowElement );
      }

   }

   /**
    * Picks the message for a failed setter. It returns the exception's localized message if
    * non-empty; for a NumberFormatException it returns a parse message containing the getter's
    * value; otherwise it returns the simple class name, so an IllegalStateException without a
    * message gives "IllegalStateException".
    */
   private static String getMessageFromException( final RuntimeException runtimeException, final Object getterValue ) {
      if (runtimeException == null) {
         return null;
      }

      final String localizedMessage = runtimeException.getLocalizedMessage();
      if (localizedMessage != null && !localizedMessage.isEmpty()) {
         return localizedMessage;
      }

      if (runtimeException instanceof NumberFormatException) {
         return MessageFormat.format( "\"{0}\" could not be parsed to number.", getterValue ); //$NON-NLS-1$
      }

      return runtimeException.getClass().getSimpleName();
   }

   /**
    * Searches the dialog's button bar recursively for buttons whose widget data equals
    * BUTTON_DATA_MARKER and sends SWT.Selection to the listeners of one match, as if it were
    * pressed. With no match nothing happens.
    */
   private static void clickDefaultButton( final Dialog wizardDialog ) {
      Arrays.stream( ( (Composite)wizardDialog.buttonBar ).getChildren() ).collect( Collectors.toList() ).stream().map( AssistantPageControlBuilder::findDefaultButtons )
            .flatMap( Collection::stream ).filter( Button.class::isInstance ).map( Button.class::cast ).findAny().ifPresent( button -> button.notifyListeners( SWT.Selection, null ) );
   }

   /**
    * Depth-first walk: composites are descended, and only buttons carrying the marker are
    * returned.
    */
   private static List<Control> findDefaultButtons( final Control control ) {
      if (control instanceof Composite) {
         return Arrays.stream( ( (Composite)control ).getChildren() ).map( AssistantPageControlBuilder::findDefaultButtons ).flatMap( Collection::stream )
               .collect( Collectors.toList() );
      } else if (control instanceof Button && BUTTON_DATA_MARKER.equals( ( (Button)control ).getData() )) {
         return Collections.singletonList( control );
      } else {
         return Collections.emptyList();
      }
   }

   /**
    * Replaces the data source's whole content inside one transaction, then refreshes the grid
    * structure after the transaction is closed.
    */
   static <T> void updateGrid( final GridControl<T> gridControl, final Collection<? extends T> values ) {
      try (ITransaction transaction = gridControl.transaction()) {
         gridControl.getDataSource().clear();
         gridControl.getDataSource().addAll( values );
      }
      gridControl.refreshStructural();
   }

   /**
    * Widget data value that marks the button clickDefaultButton presses.
    */
   private static final Integer BUTTON_DATA_MARKER = 16;

   /**
    * Adds or removes one element of the live selection and, only if that changed it, passes the
    * live collection on to setChecked. Checking an element already present, unchecking an absent
    * one or passing null does nothing.
    */
   void setChecked( final Object rowElement, final boolean check ) {
      if (rowElement != null) {
         final Collection<Object> selectedElements = validator.getSelectedElements();
         if (check) {
            if (!selectedElements.contains( rowElement )) {
               selectedElements.add( rowElement );
               setChecked( selectedElements );
            }
         } else {
            if (selectedElements.remove( rowElement )) {
               setChecked( selectedElements );
            }
         }
      }
   }

   /**
    * Replaces the selection, writes the given collection through the setter and refreshes labels
    * so the checkbox column shows the new state. Callers here pass a filtered list, the filter
    * list, an empty list or the live selection itself.
    */
   protected void setChecked( final Collection<?> rowElements ) {
      validator.setSelectedElements( rowElements );
      pageSpecification.setValue( validator, rowElements, selectionControlSpec.getSetter() );
      gridControl.refreshLabels();
   }

   /**
    * Collects the widgets whose input should re-run the filters. A Combo counts as one input
    * although it is a Composite, other composites are searched, labels are skipped, and any other
    * control is taken; a composite holding a Label, a Text and a Combo yields the Text and the
    * Combo.
    */
   private static List<Control> collectInputControls( final Control control ) {
      if (control instanceof Composite) {
         if (control instanceof Combo) {
            return Collections.singletonList( control );
         } else {
            return Arrays.stream( ( (Composite)control ).getChildren() ).map( AssistantPageControlBuilder::collectInputControls ).flatMap( Collection::stream )
                  .collect( Collectors.toList() );
         }
      } else if (control instanceof Label) {
         return Collections.emptyList();
      } else {
         return Collections.singletonList( control );
      }
   }

   /**
    * Does nothing for a null manager, which is the single-selection case. Select All checks
    * whatever the grid context's filter list holds and Deselect All passes an empty list; both go
    * through setChecked, so the setter is called.
    */
   private void addSelectAllActions( final IContributionManager iContributionManager ) {
      if (iContributionManager != null) {
         final Action selectAllAction = new Action( SELECT_ALL, IImageService.getInstance().getImageDescriptor( EGeneral.SELECT_ALL ) ) {
            @Override
            public void run() {
               AssistantPageControlBuilder.this.setChecked( gridControl.getContext().getFilterList() );
            }
         };
         iContributionManager.add( selectAllAction );

         final Action deselectAllAction = new Action( DESELECT_ALL, IImageService.getInstance().getImageDescriptor( EGeneral.DE_SELECT_ALL ) ) {
            @Override
            public void run() {
               AssistantPageControlBuilder.this.setChecked( Collections.emptyList() );
            }
         };
         iContributionManager.add( deselectAllAction );

         iContributionManager.update( false );
      }
   }

   /**
    * Decides whether the widgets of filter composite c1 may be rebuilt inside c0. GridLayouts must
    * agree on column count and equal-width flag; FillLayouts merge when c0 is vertical and c1 is
    * vertical or has one child. Any other pair, including composites without a layout, does not
    * merge.
    */
   private static boolean canMerge( final Composite c0, final Composite c1 ) {
      if (c0.getLayout() instanceof GridLayout && c1.getLayout() instanceof GridLayout) {
         final GridLayout l0 = (GridLayout)c0.getLayout();
         final GridLayout l1 = (GridLayout)c1.getLayout();

         return l0.numColumns == l1.numColumns && l0.makeColumnsEqualWidth == l1.makeColumnsEqualWidth;
      }

      if (c0.getLayout() instanceof FillLayout && c1.getLayout() instanceof FillLayout) {
         final FillLayout f0 = (FillLayout)c0.getLayout();

         if (c0.getChildren().length == 1) {
            // Side effect even when the result is false. Example: c0 is horizontal with one child
            // and c1 is horizontal with two children, so c0 becomes vertical and the result is
            // false.
            f0.type = SWT.VERTICAL;
         }

         if (f0.type == SWT.VERTICAL) {
            return ( (FillLayout)c1.getLayout() ).type == SWT.VERTICAL || c1.getChildren().length == 1;
         }
      }

      return false;
   }

   private void addFilterControls( final Composite container,
                                   final Function<? super Composite, ? extends Predicate<? super T>> selectionFilterCreator,
                                   final List<AssistantTableColumnSpecification<T>> columnSpecs ) {
      // Column filter creators are taken in column order with nulls skipped; the selection filter
      // creator, if any, is put first.
      final List<Function<? super Composite, ? extends Predicate<? super T>>> filterCreators =
            columnSpecs.stream().map( AssistantTableColumnSpecification::getFilterCreator ).filter( Objects::nonNull ).collect( Collectors.toCollection( ArrayList::new ) );
      if (selectionFilterCreator != null) {
         filterCreators.add( 0, selectionFilterCreator );
      }
      if (!filterCreators.isEmpty()) {
         final Composite filterContainer = new Composite( container, SWT.NONE );
         filterContainer.setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false ) );
         filterContainer.setLayout( GridLayoutFactory.swtDefaults().margins( 0, 0 ).spacing( 0, 0 ).create() );

         // The titled section is added only when hasSectionTitle is true. It becomes the first
         // child of the filter container, which is why the merge loop below starts after an
         // offset.
         if (hasSectionTitle( container )) {
            final Section optionalFilterSection = Activator.getDefault().getFormToolkit().createSection( filterContainer, ExpandableComposite.EXPANDED | ExpandableComposite.NO_TITLE_FOCUS_BOX );
            optionalFilterSection.setSeparatorControl( new Label( optionalFilterSection, SWT.SEPARATOR | SWT.HORIZONTAL ) );
            optionalFilterSection.setText( columnSpecs.get( 0 ).getTitle() );
            optionalFilterSection.setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false ) );
         }

         // Each creator builds its widgets in its own composite, and its predicate is appended to
         // optionalFilters; the creator is what gives that composite a layout for canMerge to
         // compare.
         for (final Function<? super Composite, ? extends Predicate<? super T>> creator : filterCreators) {
            final Composite optionalComposite = new Composite( filterContainer, SWT.NONE );
            optionalComposite.setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false ) );

            optionalFilters.add( creator.apply( optionalComposite ) );
         }

         final Control[] children = filterContainer.getChildren();
         // filterCreators is not empty here, so at least one filter child exists after the
         // optional section.
         final int offset = children.length - filterCreators.size();
         // Adjacent filter composites merge when canMerge allows: the later one is disposed, its
         // creator runs again on the earlier one, and the new predicate replaces the old one at
         // the creator's index. With creators [s, a, b] and no section, if child 0 and child 1
         // merge, a is rebuilt inside child 0 and child 2 is compared with child 0; if they do not
         // merge, child 1 becomes the target for child 2.
         Composite c0 = (Composite)children[offset];
         for (int i = offset + 1; i < children.length; i++) {
            final Composite c1 = (Composite)children[i];
            if (canMerge( c0, c1 )) {
               children[i].dispose();
               optionalFilters.set( i - offset, filterCreators.get( i - offset ).apply( c0 ) );
            } else {
               c0 = c1;
            }
         }

         // Read again after disposal so that only surviving composites, and the section if
         // present, supply input controls.
         final Control[] finalChildren = filterContainer.getChildren();
         for (int i = 0; i < finalChildren.length; i++) {
            controls.addAll( collectInputControls( finalChildren[i] ) );
         }
      }
   }

   /**
    * Looks at the caller's container, the parent of the composite just added as its last child.
    * Returns true when a control precedes that composite and it is not a Label: children [Text,
    * grid] give true, while [Label, grid] or [grid] alone give false.
    */
   private static boolean hasSectionTitle( final Composite container ) {
      final Control[] children = container.getParent().getChildren();
      return children.length > 1 && !( children[children.length - 2] instanceof Label );
   }
}
