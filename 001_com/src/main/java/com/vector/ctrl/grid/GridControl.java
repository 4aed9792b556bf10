/*
 * Builds a grid widget on NatTable over the element list of an IDataSource, with sorting, an
 * optional quick-filter field, context menus, drag and drop, tooltips and column auto-sizing.
 * setDataSource must run before create. create turns the elements into a GlazedLists EventList,
 * then a SortedList, then a FilterList, wraps them with the config registry and sort model in a
 * GridControlContext, and lets the layer stack factory assemble the layers. Most public methods
 * read table, context or bodyLayer, so they need create to have run first. With the filter
 * enabled, a background job indexes every element's cell labels, a TextMatcherEditor filters on
 * that index, and matches are highlighted through a markup display converter. Columns auto-size on
 * resize until columnWidthsCustomized is set by a column resize or by loaded width preferences.
 */
package com.vector.ctrl.grid;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.matchers.TextMatcherEditor;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vector.cfg.gui.common.util.JobBuffer;
import com.vector.cfg.util.Pair;
import com.vector.cfg.util.debug.LogTimeMeasurement;
import com.vector.cfg.util.debug.LogTimeMeasurement.ELogTimeType;
import com.vector.cfg.util.debug.LogTimeMeasurement.ILogTimestamp;
import com.vector.cfg.util.log.ILogger;
import com.vector.cfg.util.log.Logger;
import com.vector.ctrl.grid.GridControlBuilder.EGridControlBorderStyle;
import com.vector.ctrl.grid.context.EGridEvent;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.context.GridControlState;
import com.vector.ctrl.grid.context.IContextMenuConfiguration;
import com.vector.ctrl.grid.context.IGridListener;
import com.vector.ctrl.grid.control.IGridController;
import com.vector.ctrl.grid.data.ICellDataProvider;
import com.vector.ctrl.grid.data.ICustomCellPainter;
import com.vector.ctrl.grid.data.IDataSource;
import com.vector.ctrl.grid.data.internal.DisplayConverter;
import com.vector.ctrl.grid.data.internal.HighlightingMarkupDisplayConverter;
import com.vector.ctrl.grid.data.internal.IDisplay;
import com.vector.ctrl.grid.data.internal.TableSchemaColumnAccessor;
import com.vector.ctrl.grid.dnd.IDragNDropBehavior;
import com.vector.ctrl.grid.dnd.internal.GridDragNDropSupport;
import com.vector.ctrl.grid.editing.CSVExporter;
import com.vector.ctrl.grid.editing.ContextMenuConfiguration;
import com.vector.ctrl.grid.editing.DataValidator;
import com.vector.ctrl.grid.editing.GridControlSelection;
import com.vector.ctrl.grid.editing.GridControlSelection2;
import com.vector.ctrl.grid.editing.IImageProvider;
import com.vector.ctrl.grid.editing.ITransactionProvider;
import com.vector.ctrl.grid.filter.FilterControl;
import com.vector.ctrl.grid.filter.IColumnFilter;
import com.vector.ctrl.grid.filter.IDataFilter;
import com.vector.ctrl.grid.layers.ColumnHeaderStack;
import com.vector.ctrl.grid.layers.ESelectionMode;
import com.vector.ctrl.grid.layers.ForceSingleSelectionModeCommand;
import com.vector.ctrl.grid.layers.IBodyLayer;
import com.vector.ctrl.grid.layers.ILayerStackFactory;
import com.vector.ctrl.grid.layers.ITransaction;
import com.vector.ctrl.grid.layers.LayerStack;
import com.vector.ctrl.grid.painter.AutoResizingSelectionLayerPainter;
import com.vector.ctrl.grid.painter.BorderPaintListener;
import com.vector.ctrl.grid.painter.RemainingSpaceLayerPainter;
import com.vector.ctrl.grid.schema.EValueType;
import com.vector.ctrl.grid.schema.ICellState;
import com.vector.ctrl.grid.schema.ICellStateProvider;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.ICustomSortLabelProvider;
import com.vector.ctrl.grid.schema.IDataSchema;
import com.vector.ctrl.grid.schema.IExtendedCellState;
import com.vector.ctrl.grid.schema.ILabelProvider;
import com.vector.ctrl.grid.schema.ITableSchema;
import com.vector.ctrl.grid.status.IStatusLine;
import com.vector.ctrl.grid.style.AutoResizeColumnCommandHandler;
import com.vector.ctrl.grid.style.CellWidthConstraint;
import com.vector.ctrl.grid.style.ConfigAttributes;
import com.vector.ctrl.grid.style.DefaultBindings;
import com.vector.ctrl.grid.style.DefaultGridStyleConfiguration;
import com.vector.ctrl.grid.style.InitializeAllColumnsAutoResizeCommand;
import com.vector.ctrl.grid.tooltip.IToolTip;
import com.vector.ctrl.grid.tree.internal.TreeBodyLayerStack;
import com.vector.ctrl.grid.util.CellHelper;
import com.vector.ctrl.grid.util.StringUtil;
import com.vector.ctrl.grid.util.StyleUtil;
import com.vector.davinci.util.base.VUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.AbstractHoverInformationControlManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.conflation.EventConflaterChain;
import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.config.RenderErrorHandling;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsSortModel;
import org.eclipse.nebula.widgets.nattable.extension.nebula.richtext.MarkupDisplayConverter;
import org.eclipse.nebula.widgets.nattable.extension.nebula.richtext.RegexMarkupValue;
import org.eclipse.nebula.widgets.nattable.freeze.command.FreezeColumnCommand;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.hideshow.event.HideColumnPositionsEvent;
import org.eclipse.nebula.widgets.nattable.hideshow.event.ShowColumnPositionsEvent;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.layer.event.StructuralRefreshEvent;
import org.eclipse.nebula.widgets.nattable.reorder.event.ColumnReorderEvent;
import org.eclipse.nebula.widgets.nattable.resize.command.AutoResizeColumnsCommand;
import org.eclipse.nebula.widgets.nattable.resize.event.ColumnResizeEvent;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectAllCommand;
import org.eclipse.nebula.widgets.nattable.sort.ISortModel;
import org.eclipse.nebula.widgets.nattable.sort.SortConfigAttributes;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.tickupdate.command.TickUpdateCommand;
import org.eclipse.nebula.widgets.nattable.tree.command.TreeExpandAllCommand;
import org.eclipse.nebula.widgets.nattable.util.GCFactory;
import org.eclipse.nebula.widgets.nattable.viewport.command.ShowCellInViewportCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * One instance wraps one grid widget for row elements of type D; the constructor only stores
 * configuration, and no widget exists until create runs.
 */
public class GridControl<D> {

  /**
   * Label tooltips shorter than this many characters use a plain cell state; longer ones use the
   * scrollable ExtendedCellState.
   */
  private static final int TEXT_LENGTH_MAX = 130;
  /**
   * Message of the exception setBorderStyle throws for a border style it has no branch for.
   */
  private static final String BORDER_STYLE_ERROR_MESSAGE = "There must be a EGridControlBorderStyle flag set!";
  private static final ILogger logger = Logger.INSTANCE.createLogger(GridControl.class);
  /**
   * Delay in milliseconds, as Display.timerExec takes it, before scrollCellIntoViewport moves the
   * cell into the viewport a second time.
   */
  private static final int SHOW_CELL_IN_VIEWPORT_DELAY = 400;

  /**
   * Posted with Display.timerExec by scrollCellIntoViewport to repeat the scroll later; it calls
   * the viewport layer directly instead of going through a command.
   */
  final class DelayedShowCellInViewportRunnable implements Runnable {
    private final int rowPosition;
    private final int columnPosition;

    private DelayedShowCellInViewportRunnable(final int rowPosition, final int columnPosition) {
      this.rowPosition = rowPosition;
      this.columnPosition = columnPosition;
    }

    @Override
    public void run() {
      // moveCellPositionIntoViewport takes the column first, so the stored positions are passed in
      // the reverse order of the constructor.
      bodyLayer.getViewportLayer().moveCellPositionIntoViewport( columnPosition, rowPosition );
    }
  }

  /**
   * Delay in milliseconds between a change of the data source list and the next indexing run; each
   * change cancels a waiting run and schedules a new one, so a burst of changes keeps pushing the
   * start back.
   */
  private static final int INDEX_GRID_CONTENT_DELAY = 500;
  /**
   * {@link JobBuffer}
   */
  private static final int JOB_BUFFER_SIZE = 20;
  /**
   * Upper bound of the default cell width constraint registered in registerDisplayConfig;
   * setColumnWidthLimit replaces that constraint.
   */
  public static final int COL_MAX_WIDTH = 200;
  /**
   * Lower bound of the same default width constraint.
   */
  public static final int COL_MIN_WIDTH = 20;

  /**
   * Timing helpers that all log to their own logger, named after this class plus
   * ".GridPerformance", so grid timing can be switched on apart from normal logging; callers check
   * isPerformanceMeasurementEnabled first and pass a possibly null timestamp to
   * LogTimeMeasurement.stop.
   */
  public interface IGridPerformance
  {
    /** performance logger for grid control */
    public static final ILogger perfLogger =
        Logger.INSTANCE.createLogger(GridControl.class.getName() + ".GridPerformance");

    /**
     * The three start variants differ only in which LogTimeMeasurement entry point they call; each
     * tags the measurement as a transaction.
     */
    public static ILogTimestamp startPerformanceMeasurementProcess(final Class<?> clazz, final String method)
    {
      return LogTimeMeasurement.startProcess(clazz, perfLogger, method, ELogTimeType.TRANSACTION);
    }

    public static ILogTimestamp start(final Class<?> clazz, final String method)
    {
      return LogTimeMeasurement.start(clazz, perfLogger, method, ELogTimeType.TRANSACTION);
    }

    public static ILogTimestamp startNoLogMsg(final Class<?> clazz, final String method)
    {
      return LogTimeMeasurement.startNoLogMsg(clazz, perfLogger, method, ELogTimeType.TRANSACTION);
    }

    /**
     * create and loadPrefs check this before starting a measurement, so with measurement off their
     * timestamps stay null.
     */
    public static boolean isPerformanceMeasurementEnabled()
    {
      return LogTimeMeasurement.isTimeMeasurementEnabled(perfLogger);
    }
  }

  /**
   * Config label for body cells that must show no tooltip; GridConsistencyTooltipExtension returns
   * null for any cell carrying it.
   */
  public static final String NO_TOOLTIP_LABEL = "DisableTooltip";
  /**
   * Splits the trimmed filter text into terms; only a single space separates, so a tab stays
   * inside a term.
   */
  private static final String SEPARATOR = " ";
  /**
   * Used both as the job name and as the task name reported to the job's progress monitor.
   */
  private static final String INDEXING_JOB_NAME = "Indexing grid content...";
  /**
   * Never null: the constructor throws before assigning it otherwise.
   */
  private final ITableSchema<D> schema;

  /**
   * Assigned in configureContainer through createTable; until create runs it is null, and methods
   * such as isDisposed or addKeyListener would fail.
   */
  private NatTable table;
  private IDataSource<D> dataSource;
  private GridControlContext<D> context;
  private Composite container;
  /**
   * Either the data source's own EventList or a GlazedLists wrapper around its plain list; dispose
   * releases it.
   */
  private EventList<D> eventList;
  /**
   * Reset by create and set once the first table resize has run the initial auto-size.
   */
  private boolean initialAutosizeDone;

  /**
   * {@link JobBuffer} for delaying and scheduling column-auto-resizing <br>
   */
  private final JobBuffer jobBuffer = new JobBuffer(Display.getDefault(), JOB_BUFFER_SIZE);

  /**
   * true: some column has been resized by user, auto-sizing for all columns disabled
   */
  private boolean columnWidthsCustomized;

  /**
   * Produced by the factory in create; its grid layer is the root layer of the table.
   */
  private LayerStack<D> layerStack;
  /**
   * Must be assigned before createTable, because GridControlNatTable copies it in its constructor.
   */
  private IBodyLayer<D> bodyLayer;
  private final ILayerStackFactory<D> layerStackFactory;

  private final IStatusLine<D> statusLine;
  /**
   * Handed to the factory when the layer stack is assembled.
   */
  private final ESelectionMode selectionMode;
  /**
   * Created at most once per instance: createSortModel keeps an existing model.
   */
  private ISortModel sortModel;

  /**
   * Obtained from the factory for the context built in create.
   */
  private IGridController<D> gridController;

  /**
   * Only created when the filter is enabled; the filter text listener and the indexing job's
   * completion both apply it to the context.
   */
  private TextMatcherEditor<D> textMatcherEditor;
  /**
   * Set by setDragNDropBehavior and released in dispose.
   */
  private GridDragNDropSupport<D,?> dragNDropSupport;

  /**
   * Removes listed keys from preference properties both when saving and before loading.
   */
  private final PreferenceBlacklist preferenceBlacklist = new PreferenceBlacklist();
  /**
   * True means no filter area: no FilterControl, no indexing job, no matcher editor and no list
   * listener.
   */
  private final boolean withoutFilter;
  private final IDataSchema<D> dataSchema;
  /**
   * registerContextMenus reads this only during create, so configurations must be added before
   * create to take effect.
   */
  private final Collection<IContextMenuConfiguration<D>> contextMenuConfigurations = new LinkedList<>();
  /**
   * Applied to the container's layout by setBorderStyle during configureContainer.
   */
  private final EGridControlBorderStyle borderStyle;

  /**
   * Label texts of each element, used for the full text filter
   */
  private final Map<Object, List<String>> indexedContent = Collections.synchronizedMap(new HashMap<Object, List<String>>());

  /**
   * Markup used to highlight the filter matches
   */
  private final RegexMarkupValue highlightMarkupValue = new RegexMarkupValue("", "<span style=\"background-color:rgb(255, 255, 0); color:rgb(0,0,0);\">", "</span>");
  /**
   * Built in registerDisplayConfig; it is only registered in the config registry while a valid
   * filter text is entered.
   */
  private MarkupDisplayConverter highlightMarkupConverter;
  /**
   * Stays null when withoutFilter is true.
   */
  private FilterControl filterControl;

  /**
   * Re-indexes the grid content when the data source changes
   */
  private ListEventListener<D> listEventListener;
  /**
   * Stored by setMaxColumnWidth and handed out by getColumnWidthSizing; nothing else in this class
   * reads it.
   */
  private Integer[] maxColumnWidths;
  private AbstractHoverInformationControlManager hoverInformationManager;
  /**
   * Height hint in pixels of the scrollable area that ExtendedCellState creates for long tooltip
   * texts.
   */
  private static final int TOOLTIP_HINT_HEIGHT = 100;
  /**
   * Width hint in pixels of that same scrollable area.
   */
  private static final int TOOLTIP_HINT_WIDTH = 200;


  /**
   * Package-private, so instances come from inside this package; only the schema is checked, and a
   * null schema throws IllegalArgumentException.
   */
  GridControl(
      final ITableSchema<D> schema,
      final ILayerStackFactory<D> layerStackFactory,
      final IStatusLine<D> statusLine,
      final ESelectionMode selectionMode,
      final boolean withoutFilter,
      final EGridControlBorderStyle borderStyle) {
    this.layerStackFactory = layerStackFactory;
    this.selectionMode = selectionMode;
    // The check must come before the schema.getSchema() call below, which would otherwise fail on
    // null.
    if (schema != null) {
      this.schema = schema;
    }
    else {
      throw new IllegalArgumentException("Schema is mandatory.");
    }
    this.dataSchema = schema.getSchema();
    this.statusLine = statusLine;
    this.withoutFilter = withoutFilter;
    this.borderStyle = borderStyle;

  }

  /**
   * Creates this grid widget in the given parent.
   *
   * @param parent
   *          must not be null.
   * @param toolkit
   *          must not be null.
   */
  public void create(final Composite parent, final FormToolkit toolkit) {

    // ts stays null when performance measurement is off; LogTimeMeasurement.stop receives it
    // either way at the end of create.
    ILogTimestamp ts = null;
    if(IGridPerformance.isPerformanceMeasurementEnabled())
    {
      ts = IGridPerformance.start(getClass(), "GridControl: create grid control");
    }

    // Cleared so that the first resize of the new table runs an auto-size again.
    initialAutosizeDone = false;

    // createContext reads dataSource.getElements(), so the data source has to be set first.
    if (dataSource == null) {
      throw new IllegalStateException("Data source must be set before creating the widget.");
    }

    // A one-row data layer whose cells hold the column labels; it is passed to the sort model and
    // to the factory when the stack is assembled.
    final DataLayer placeholderLayer = new DataLayer(createPlaceholderDataProvider());
    // createContext also creates sortModel, and both getGridController and assembleStack need the
    // finished context, so this call comes first.
    context = createContext(placeholderLayer);
    gridController = layerStackFactory.getGridController(context);
    // The IDisplay given to the layers posts work to the UI thread of the parent, and drops it
    // when the parent is already disposed.
    layerStack =
        layerStackFactory.assembleStack(context, selectionMode, new IDisplay() {

          @Override
          public void asyncExec(final Runnable runnable) {
            if (parent != null && !parent.isDisposed()) {
              parent.getDisplay().asyncExec(runnable);
            }
          }

        }, placeholderLayer);

    final GridLayer gl = layerStack.getGridLayer();
    // Assigned here, before configureContainer creates the table, because the table subclass
    // copies this field when constructed.
    bodyLayer = layerStack.getBodyLayer();

    // Added to the grid layer before the table exists, so the table applies it together with the
    // other configurations in configure().
    gl.addConfiguration(new DefaultBindings(context));

    // Creates the container, the optional filter area and the table; every step below that touches
    // container or table relies on it.
    configureContainer(borderStyle, parent, toolkit, gl);
    // The status line gets the container, context and body layer before it creates its own
    // controls.
    statusLine.prepare(container, context, bodyLayer);
    statusLine.create();
    addBorderPainter(container, toolkit);

    table.setBackground(toolkit.getColors().getBackground());

    table.setConfigRegistry(context.getConfigRegistry());
    // Column reorder, resize, hide and show events are reported to context listeners as user
    // preference changes; any ColumnResizeEvent reaching the table also sets
    // columnWidthsCustomized, which turns off auto-sizing for this instance.
    table.addLayerListener(new ILayerListener() {

      @Override
      public void handleLayerEvent(final ILayerEvent evt) {
        if ((evt instanceof ColumnReorderEvent) || (evt instanceof ColumnResizeEvent)
            || (evt instanceof HideColumnPositionsEvent) || (evt instanceof ShowColumnPositionsEvent)) {
          context.fireEvent(EGridEvent.USER_PREF_MODIFICATION);
        }
        if(evt instanceof ColumnResizeEvent)
        {
          columnWidthsCustomized = true;
        }
      }
    });

    addTooltip(toolkit);

    // The selection layer gets a painter that is given this control and the grid layer together
    // with the table and config registry.
    bodyLayer.getSelectionLayer().setLayerPainter(
        new AutoResizingSelectionLayerPainter<D>(bodyLayer, this, table, context.getConfigRegistry(), gl));
    // configureStyle and registerContextMenus only add configurations, and those take effect when
    // table.configure() runs, so both must come before it.
    configureStyle();
    registerContextMenus();

    table.configure();

    // Runs after configure, so its converter, width constraint and validator entries are
    // registered after those of the configurations.
    registerDisplayConfig(context.getConfigRegistry());
    unregisterTickUpdate(gl);
    // Freezing is posted asynchronously, so it happens after create has returned.
    freezeColumns(gl);
    // The initial sort only runs when the schema asks for it.
    if (schema.performInitialSort()) {
      performInitialSort(gl);
    }
    // The table is registered with the context both as a persistable and as its table before it is
    // shown.
    context.addPersistables(table);
    context.setTable(table);
    table.setVisible(true);
    // Replaces the grid layer's auto-resize handling and hooks the first table resize; see
    // customizeAutosizeCommandHandler.
    customizeAutosizeCommandHandler(context.getConfigRegistry(), gl);

    // Filled once now, then again on every StructuralRefreshEvent by the listener added below,
    // which refreshStructural and setExpandedElements trigger.
    statusLine.update();
    table.addLayerListener(new ILayerListener() {

      @Override
      public void handleLayerEvent(final ILayerEvent event) {
        if (event instanceof StructuralRefreshEvent) {
          statusLine.update();
        }
      }

    });

    // Ends the measurement begun at the start of create.
    LogTimeMeasurement.stop(ts);
  }

  /**
   * Lays out the container as a vertical grid: with the filter, the filter area comes first, then
   * a separator label, then the table, so children are created in that order.
   */
  private void configureContainer(EGridControlBorderStyle borderStyle, final Composite parent, final FormToolkit toolkit, final GridLayer gl) {
    container = toolkit.createComposite(parent, 266240);
    container.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    // setBorderStyle sets the layout of container, so it must run after the composite is created.
    setBorderStyle( borderStyle );

    if (!withoutFilter) {
      this.filterControl = new FilterControl();
      final Composite filterArea = this.filterControl.create(container, false);
      // The text field stays disabled until the first indexing run completes and the job listener
      // enables it.
      this.filterControl.getText().setEnabled(false);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(filterArea);
      // startIndexing reads filterControl in its completion listener, and the text listener uses
      // textMatcherEditor, so the editor is created before the listener is added.
      startIndexing();
      createTextMatcherEditor();
      addFilterTextListener();

      final Label lbl = toolkit.createLabel(container, null, SWT.SEPARATOR | SWT.HORIZONTAL);
      lbl.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    }

    table = createTable( gl );

    if (withoutFilter) {
      GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
    }
    else {
      // The vertical indent of -1 moves the table one pixel up toward the separator line.
      GridDataFactory.fillDefaults().indent( 0, -1 ).grab(true, true).applyTo(table);
    }
  }

  /**
   * Package-private factory for the NatTable; it uses container as parent, so configureContainer
   * must have created the container.
   */
  GridControlNatTable createTable( GridLayer gl )
  {
    return new GridControlNatTable(container, 538182400, gl, false);
  }

  /**
   * NatTable subclass that exposes the owning control and its body layer to code holding only the
   * table, and ignores focus and layer events once disposed.
   */
  public class GridControlNatTable extends NatTable {

    public final GridControl<?> control;
    public final IBodyLayer<D> bodyLayer;

    public GridControlNatTable( Composite parent, int style, ILayer bottomLayer, boolean useDefaultConfiguration )
    {
      // Passes an EventConflaterChain to the NatTable constructor; useDefaultConfiguration comes
      // from the caller, and createTable passes false.
      super(parent, style, bottomLayer, new EventConflaterChain(), useDefaultConfiguration);
      control = GridControl.this;
      // Copies the outer field at construction time; a later change of GridControl.this.bodyLayer
      // is not seen here.
      bodyLayer = GridControl.this.bodyLayer;
    }

    /**
     * Returns false instead of calling SWT on a disposed widget, which would throw.
     */
    @Override
    public boolean forceFocus() {
      if (this.isDisposed()) {
        return false;
      }
      return super.forceFocus();
    }

    /**
     * Redraws a strip as wide as the column and as tall as the parent composite, including child
     * controls.
     */
    @Override
    public void repaintColumn(final int columnPosition) {
      final int height = getParent().getSize().y;
      redraw(getStartXOfColumnPosition(columnPosition), 0, getColumnWidthByPosition(columnPosition), height, true);
    }

    /**
     * Layer events may still arrive after the table was disposed; they are dropped instead of
     * being handled.
     */
    @Override
    public void handleLayerEvent(final ILayerEvent event) {
      if (this.isDisposed()) {
        return;
      }
      super.handleLayerEvent(event);
    }

  }

  /**
   * Needs container to exist, and a null style fails in the switch. NO_BORDERS has no margins;
   * FULL_BORDERS has one pixel on every side; OPEN_BORDERS has one pixel on the left and top only;
   * TOP_BORDERS has one pixel on top only. No spacing between children in any case.
   */
  public void setBorderStyle( EGridControlBorderStyle borderStyle )
  {
    switch( borderStyle ) {
      case NO_BORDERS:
        this.container.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).create());
        break;

      case FULL_BORDERS:
        this.container.setLayout(GridLayoutFactory.fillDefaults().margins(1, 1).spacing(0, 0).create());
        break;

      case OPEN_BORDERS:
        this.container.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(1, 0, 1, 0).spacing(0, 0).create());
        break;

      case TOP_BORDERS:
        this.container.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 1, 0).spacing(0, 0).create());
        break;

      // Reached for any border style value that has no branch above.
      default:
        throw new IllegalArgumentException( BORDER_STYLE_ERROR_MESSAGE );
    }
  }

  public IGridController<D> getGridController() {
    return gridController;
  }

  /**
   * Removes the grid layer's handler for TickUpdateCommand.
   */
  private void unregisterTickUpdate(final GridLayer gl) {
    gl.unregisterCommandHandler(TickUpdateCommand.class);
  }

  /**
   * Attaches the tooltip whose content is chosen per hovered cell by
   * GridConsistencyTooltipExtension.
   */
  private void addTooltip(final FormToolkit toolkit) {
    IToolTip.add(table, new GridConsistencyTooltipExtension());
  }

  /**
   * The remaining-space painter is told how many frozen columns there are; with a null or empty
   * list that count is zero. A focus listener keeps the style configuration's focus flag in step
   * with the table, so styles can differ by focus. The configuration is only added here and
   * applied by table.configure().
   */
  public void configureStyle() {
    DefaultGridStyleConfiguration styleConfig = new DefaultGridStyleConfiguration<>(context);

    final List<IColumn<D>> frozenColumns = schema.getFrozenColumns();
    int amountFrozenColumns = 0;
    if (frozenColumns != null && !frozenColumns.isEmpty()) {
      amountFrozenColumns = frozenColumns.size();
    }

    table.setLayerPainter(new RemainingSpaceLayerPainter(table, amountFrozenColumns));

    table.addFocusListener(new FocusListener() {
      @Override
      public void focusLost(FocusEvent focusEvent) {
        styleConfig.setControlHasFocus(false);
      }

      @Override
      public void focusGained(FocusEvent focusEvent) {
        styleConfig.setControlHasFocus(true);
      }
    });
    table.addConfiguration(styleConfig);
  }
  
  /**
   * Initializes and registers the context menu for this grid.
   */
  public void registerContextMenu(final IWorkbenchPartSite site) {
    final ContextMenuConfiguration<D> cMenuConfig = new ContextMenuConfiguration<>(table, site, context);
    cMenuConfig.configureUiBindings(table.getUiBindingRegistry());
  }
  
  public void addCustomContextMenuConfiguration( IContextMenuConfiguration<D> configuration )
  {
    contextMenuConfigurations.add( configuration );
  }

  /**
   * Each added configuration first registers itself with the table and context, then is added to
   * the table for configure() to apply.
   */
  private void registerContextMenus()
  {
    contextMenuConfigurations.stream().forEach(configuration -> {
      configuration.registerConfiguration(table, getContext());
      table.addConfiguration(configuration);
    });
  }

  /**
   * Registers the same kind of DisplayConverter for normal and edit mode without labels, so it
   * covers every cell that has no more specific entry. Validation errors during editing are
   * rendered through RenderErrorHandling. The highlight converter built at the end is not
   * registered here; enableHighlighting does that.
   */
  private void registerDisplayConfig(final IConfigRegistry configRegistry) {
    // non-editing
    configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new DisplayConverter(context),
        DisplayMode.NORMAL);

    // editing
    configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new DisplayConverter(context),
        DisplayMode.EDIT);

    // cell width constraint
    configRegistry.registerConfigAttribute(ConfigAttributes.CELL_WIDTH_CONSTRAINT, new CellWidthConstraint(COL_MIN_WIDTH, COL_MAX_WIDTH));

    // validation
    configRegistry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, new DataValidator(context));
    RenderErrorHandling errorHandling = new RenderErrorHandling();
    configRegistry.registerConfigAttribute(EditConfigAttributes.VALIDATION_ERROR_HANDLER, errorHandling, DisplayMode.EDIT);

    // highlighted cells
    highlightMarkupConverter = new HighlightingMarkupDisplayConverter(new DisplayConverter<D>(context));
    this.highlightMarkupConverter.registerMarkup( "highlight", this.highlightMarkupValue);

  }

  /**
   * The comparator is registered without labels, so every column sorts with it unless a more
   * specific entry exists.
   */
  private void registerSortComparator(IConfigRegistry configRegistry) {
    configRegistry.registerConfigAttribute(SortConfigAttributes.SORT_COMPARATOR,  StringUtil.getNaturalComparatorIgnoreCaseAscii());

  }

  /**
   * Reuses the data source list when it is already an EventList, otherwise wraps it. The
   * SortedList starts with a null comparator, which keeps source order until the sort model sets
   * one, and the FilterList starts without a matcher, so it passes all elements. The sort model
   * must exist before the factory builds the data provider, which receives it.
   */
  private GridControlContext<D> createContext(final DataLayer placeholderLayer) {
    final List<D> dataList = dataSource.getElements();
    eventList = dataList instanceof EventList ? (EventList<D>) dataList : GlazedLists.eventList(dataList);
    final SortedList<D> sortedList = new SortedList<D>(eventList, null);

    final FilterList<D> filterList = new FilterList<D>(sortedList);

    final TableSchemaColumnAccessor<D> columnAccessor = new TableSchemaColumnAccessor<D>(schema);
    final ConfigRegistry configRegistry = new ConfigRegistry();

    registerSortComparator( configRegistry );
    createSortModel(sortedList, columnAccessor, configRegistry, placeholderLayer);
    final ListDataProvider<D> dataProvider = layerStackFactory.getDataProvider(sortModel, filterList, columnAccessor,
        dataSource);

    return new GridControlContext<>(dataProvider, dataSource, columnAccessor, schema, sortedList, filterList,
        configRegistry, statusLine, sortModel);
  }

  /**
   * The GlazedLists model sorts by label text, not by raw cell values: for each cell it takes the
   * column's sort label when the label provider is an ICustomSortLabelProvider, otherwise its
   * normal label. A column without a label provider yields null for every row. Writing is a no-op,
   * and the property methods return fixed values.
   */
  private void createSortModel(final SortedList<D> sortedList, final IColumnPropertyAccessor<D> columnAccessor, final IConfigRegistry configRegistry, final DataLayer placeholderLayer) {
    if (sortModel == null) {
      sortModel = new GlazedListsSortModel(sortedList, new IColumnPropertyAccessor<D>() {

        @Override
        public Object getDataValue(D rowObject, int columnIndex) {
          final Object value = columnAccessor.getDataValue(rowObject, columnIndex);
          final IColumn column = columnAtIndex(columnIndex);
          final ILabelProvider labelProvider = schema.getSchema().getLabelProvider(column);
          if (labelProvider == null) {
            return null;
          }
          String label = null;
          if (labelProvider instanceof ICustomSortLabelProvider) {
            final ICustomSortLabelProvider sortLabelProvider = (ICustomSortLabelProvider) labelProvider;
            label = sortLabelProvider.getSortLabel(value);
          }
          else {
            label = labelProvider.getLabel(value);
          }
          return label != null ? label : null;
        }

        @Override
        public void setDataValue(D rowObject, int columnIndex, Object newValue) {

        }

        @Override
        public int getColumnCount() {
          return columnAccessor.getColumnCount();
        }

        @Override
        public String getColumnProperty(int columnIndex) {
          return null;
        }

        @Override
        public int getColumnIndex(String propertyName) {
          return 0;
        }
      }, configRegistry, placeholderLayer);
    }

  }

  /**
   * Returns null for a negative index or one past the end; with three schema columns, index 2
   * gives the third column and index 3 gives null.
   */
  public IColumn<D> columnAtIndex(int index) {
    if (index < 0) {
      return null;
    }

    List<IColumn<D>> columns = schema.getColumns();
    if (columns.size() <= index) {
      return null;
    }

    return columns.get(index);
  }

  /**
   * Always reports exactly one row; its cell in each column is that column's label, read from the
   * schema list without a range check.
   */
  private IDataProvider createPlaceholderDataProvider() {
    return new IDataProvider() {

      @Override
      public int getColumnCount() {
        return schema.getColumns().size();
      }

      @Override
      public int getRowCount() {
        return 1;
      }

      @Override
      public Object getDataValue(int columnIndex, int rowIndex) {
        return schema.getColumns().get(columnIndex).getLabel();
      }

      @Override
      public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
      }
    };
  }

  public GridControlContext<D> getContext() {
    return context;
  }

  /**
   * Sorts initially by a column, if one is marked as default sort column
   */
  public void performInitialSort(final GridLayer gl) {
    // The gl parameter is not used; sorting goes through the context by the schema's initial sort
    // column, always ascending.
    setSortMode(context.getTableSchema().getInitialSortColumn(), SortDirectionEnum.ASC);
  }

  /**
   * FreezeColumnCommand gets the last frozen position, which is size - 1, so with two frozen
   * columns it gets position 1 and positions 0 and 1 freeze. Here getFrozenColumns must not return
   * null, unlike in configureStyle.
   */
  public void freezeColumns(GridLayer gl) {
    if (!schema.getFrozenColumns().isEmpty()) {
      this.container.getDisplay().asyncExec(
          () -> table.doCommand(new FreezeColumnCommand(bodyLayer.getTopLayer(), schema.getFrozenColumns().size() - 1)));
    }
  }

  /**
   * Enables auto-resizing columns when the grid resized without manual resized columns
   */
  public void customizeAutosizeCommandHandler(final IConfigRegistry configRegistry, final GridLayer gl) {
    // The grid layer's own AutoResizeColumnsCommand handler is replaced. The first table resize
    // runs one auto-size, removes that table listener and installs a container listener, so from
    // then on container resizes queue auto-size runs in jobBuffer instead.
    gl.unregisterCommandHandler(AutoResizeColumnsCommand.class);
    gl.registerCommandHandler(new AutoResizeColumnCommandHandler(gl, table, this));

    table.addControlListener(new ControlListener() {

      @Override
      public void controlResized(final ControlEvent e) {
        if (!initialAutosizeDone) {
          autoResizeColumns(configRegistry, gl);
          // Removing this listener inside its own callback makes the initial auto-size a one-time
          // step.
          table.removeControlListener(this);
          container.addControlListener(new ControlListener() {

            @Override
            public void controlResized(final ControlEvent e) {
              // Each container resize queues a new run instead of running at once; every run still
              // checks columnWidthsCustomized when it executes.
              jobBuffer.put(new Runnable() {
                @Override
                public void run() {
                  autoResizeColumns(configRegistry, gl);
                }
              });
            }

            @Override
            public void controlMoved(final ControlEvent e) {
              // NOOP
            }
          });
          initialAutosizeDone = true;
        }
      }

      @Override
      public void controlMoved(final ControlEvent e) {
        // NOOP
      }
    });
  }

  /**
   * Does nothing once any column was resized or width preferences were loaded. Otherwise it sends
   * AutoResizeColumnsCommand wrapping an InitializeAllColumnsAutoResizeCommand that starts at
   * column position 0 and uses a GCFactory on the table to measure the content.
   */
  private void autoResizeColumns(final IConfigRegistry configRegistry, final GridLayer gl) {
    // some column has been resized by user, auto-sizing is disabled for whole table
    if (columnWidthsCustomized) {
      return;
    }

    table.doCommand(
        new AutoResizeColumnsCommand(new InitializeAllColumnsAutoResizeCommand(gl, 0, configRegistry,
            new GCFactory(table), this.context)));
    columnWidthsCustomized = false;
  }

  /**
   * Do immediately autoresize on all columns
   */
  public void autosizeColumns() {
    // Goes through the same path as the resize listeners, so it is also a no-op once column widths
    // are customized.
    IConfigRegistry configRegistry = context.getConfigRegistry();
    GridLayer gl = layerStack.getGridLayer();
    autoResizeColumns(configRegistry, gl);
  }

  private void addBorderPainter(final Composite comp, final FormToolkit toolkit) {
    // The listener paints on the container; the margins set by setBorderStyle decide how much of
    // that area stays visible around the table.
    comp.addPaintListener(new BorderPaintListener(toolkit, comp));
  }

  public boolean isCreated() {
    // False both before create and after the table was disposed.
    return table != null && !table.isDisposed();
  }

  /**
   * Sets the data source. Must be invoked before {@link #create(Composite, FormToolkit)}.
   */
  public void setDataSource(final IDataSource<? extends D> dataSource) {
    // Accepts a source of any subtype of D through an unchecked cast; a call after create does not
    // rebuild the grid, which keeps the lists built from the earlier source.
    this.dataSource = VUtil.uncheckedCast(dataSource);
  }

  /**
   * Every step is guarded by a null check, so this also works before create or when the filter was
   * disabled.
   */
  public void dispose() {
    if (context != null) {
      context.dispose();
    }
    if (table != null) {
      table.dispose();
    }
    if (eventList != null) {
      eventList.dispose();
    }
    if (statusLine != null) {
      statusLine.dispose();
    }

    if (dragNDropSupport != null)
    {
      dragNDropSupport.dispose();
    }

    if (listEventListener != null) {
      // The listener is removed from the current data source, so it must still be the one
      // startIndexing registered it on.
      getDataSource().removeListEventListener(listEventListener);
      listEventListener = null;
    }
    if (hoverInformationManager != null) {
      hoverInformationManager.dispose();
    }

  }

  public ISelectionProvider getSelectionProvider() {
    // Delegates to the context, so it needs create to have run.
    return context.getSelectionProvider();
  }

  public Control getControl() {
    return container;
  }

  public void addKeyListener(final KeyListener listener) {
    table.addKeyListener(listener);
  }

  /**
   * Call this function when customized labels are returned.
   */
  public void refreshLabels() {
    // refresh(false) repaints without a structural change, so row and column structure stays and
    // only the painted labels change.
    table.refresh(false);
  }

  public void refreshStructural() {
    // A full refresh fires a StructuralRefreshEvent, which also makes the listener from create
    // update the status line.
    table.refresh();
  }

  public void setFilter(final IColumn<D> column, final IColumnFilter filter) {
    context.setColumnFilter(column, filter);
  }

  public void setSortMode(final IColumn<D> column, final SortDirectionEnum sortDir) {
    context.setSortMode(column, sortDir);
  }

  public GridControlState<D> saveState() {
    // Captures table and context state; restoreState hands the same table and context back to the
    // saved state.
    return new GridControlState<D>(table, context);
  }

  public void restoreState(final GridControlState<D> state) {
    state.restore(table, context);
  }

  public boolean isDisposed() {
    // Needs create to have run, since table is null before that.
    return table.isDisposed();
  }

  public void selectAllFiltered() {
    // The layers only see the FilterList, so select-all covers the rows that pass the current
    // filter.
    table.doCommand(new SelectAllCommand());
  }

  public List<D> getTransformedDataSourceList() {
    // A read-only view in current sort and filter order, not a copy; it changes as sorting or
    // filtering changes.
    return Collections.unmodifiableList(context.getFilterList());
  }

  public IDataSource<D> getDataSource() {
    return dataSource;
  }

  public boolean isFocusControl() {
    return table.isFocusControl();
  }

  public boolean setFocus() {
    return table.setFocus();
  }

  public boolean forceFocus() {
    return table.forceFocus();
  }

  public void addFocusListener(FocusListener listener) {
    table.addFocusListener(listener);
  }

  public void setTransactionProvider(final ITransactionProvider transactionProvider) {
    context.setTransactionProvider(transactionProvider);
  }

  public void setColumnWidthLimit(final int start, final int end) {
    // Replaces the default constraint from registerDisplayConfig for every cell that has no more
    // specific entry.
    table.getConfigRegistry().registerConfigAttribute(ConfigAttributes.CELL_WIDTH_CONSTRAINT,
        new CellWidthConstraint(start, end));
  }

  public void addListener(final IGridListener listener) {
    context.addListener(listener);
  }

  public void removeListener(final IGridListener listener) {
    context.removeListener(listener);
  }

  public void setDataFilter(final IDataFilter<D> dataFilter) {
    context.setDataFilter(dataFilter);
  }

  public void commitActiveEditor() {
    // Commits with no move direction, so the selection stays on the edited cell; nothing happens
    // when no editor is open.
    final ICellEditor activeCellEditor = table.getActiveCellEditor();
    if (activeCellEditor != null) {
      activeCellEditor.commit(SelectionLayer.MoveDirectionEnum.NONE);
    }
  }

  public Properties savePrefs() {
    // State is stored under the "nattable" prefix, and blacklisted keys are removed before the
    // properties are returned.
    final Properties properties = new Properties();
    table.saveState("nattable", properties);
    preferenceBlacklist.filterInPlace(properties);
    return properties;
  }

  /**
   * Changes the given properties in place: blacklisted keys are removed before anything else, so
   * they never reach loadState. Any remaining key containing "columnWidth.sizes" marks widths as
   * customized, which stops all later auto-sizing and setInitialColumnSizes. The state is then
   * loaded under the same "nattable" prefix that savePrefs uses.
   */
  public void loadPrefs(final Properties properties) {

    ILogTimestamp ts = null;
    if(IGridPerformance.isPerformanceMeasurementEnabled())
    {
      ts = IGridPerformance.start(getClass(), "GridControl: loadPrefs(): filterInPlace");
    }

    preferenceBlacklist.filterInPlace(properties);
    LogTimeMeasurement.stop(ts);
    ILogTimestamp ts2 = null;
    if(IGridPerformance.isPerformanceMeasurementEnabled())
    {
      ts2 = IGridPerformance.start(getClass(), "GridControl: loadPrefs(): check if default column width is overridden");
    }
    for(final Iterator<Object> iter = properties.keySet().iterator(); iter.hasNext();)
    {
      // Keys are cast to String, so a properties object holding any other key type throws
      // ClassCastException here.
      final String key = (String) iter.next();
      if(key.contains("columnWidth.sizes"))
      {
        /**
         * the default column width calculation has been overridden, disable it
         */
        columnWidthsCustomized = true;
      }
    }
    LogTimeMeasurement.stop(ts2);
    ILogTimestamp ts3 = null;
    if(IGridPerformance.isPerformanceMeasurementEnabled())
    {
      ts3 = IGridPerformance.start(getClass(), "GridControl: loadPrefs(): loadState");
    }
    table.loadState("nattable", properties);
    LogTimeMeasurement.stop(ts3);
  }

  public void forceSingleSelectionMode() {
    // Sends the command through the whole table, starting at its top layer.
    table.doCommand(new ForceSingleSelectionModeCommand());
  }

  public int getNumberOfHiddenColumns() {
    return bodyLayer.getNumberOfHiddenColumns();
  }

  public Pair<Integer, Integer> getViewOrigin() {
    return bodyLayer.getViewOrigin();
  }

  public void setViewOrigin(final Pair<Integer, Integer> viewOrigin) {
    bodyLayer.setViewOrigin(viewOrigin);
  }

  public void setDragNDropBehavior(IDragNDropBehavior<?> behavior) {
    // Builds the support from this control, the table's UI binding registry, the table and
    // bodyLayer, so it needs create; dispose releases it.
    this.dragNDropSupport =
        new GridDragNDropSupport<>(this, table.getUiBindingRegistry(), behavior, table, bodyLayer);
  }

  public void addDragSupport(final int options, final Transfer[] transfers, final DragSourceListener listener) {
    table.addDragSupport(options, transfers, listener);
  }

  public void addDropSupport(final int options, final Transfer[] transfers, final DropTargetListener listener) {
    table.addDropSupport(options, transfers, listener);
  }

  /**
   * x and y are display coordinates, converted to table coordinates first. The row object comes
   * from the cell's row index, and the selection carries that single element, the column
   * identifier and that column's cell data. Without a row position or cell,
   * GridControlSelection.EMPTY is returned.
   */
  public GridControlSelection getSelectionForElementAt(final int x, final int y) {
    final Point location = table.toControl(x, y);
    final int columnIndex = table.getColumnPositionByX(location.x);
    final int rowIndex = table.getRowPositionByY(location.y);
    final ILayerCell cell = table.getCellByPosition(columnIndex, rowIndex);
    if (rowIndex != -1 && cell != null) {
      final Object rowObject = context.getDataProvider().getRowObject(cell.getRowIndex());
      final IColumn<D> column = context.columnAtIndex(cell.getColumnIndex());
      final Object cellData = context.getDataSchema().getDataProvider(column).getCellData((D) rowObject);
      return new GridControlSelection2(Collections.singletonList((D) rowObject), column.getIdentifier(), Collections.singletonList(cellData));
    }
    return GridControlSelection.EMPTY;
  }

  /**
   * Scrolls the cell of the given element that holds the given cell data into the viewport.
   */
  public void scrollCellIntoViewport(final D selectionElement, final Object cellData) {
    // rowIndex is the element's place in the sorted and filtered list. The column is the first
    // schema column whose cell data equals cellData by Objects.equals, so a null cellData matches
    // the first column with null data. Without a match nothing scrolls.
    final int rowIndex = getTransformedDataSourceList().indexOf(selectionElement);
    Integer colIndex = schema
        .getColumns()
        .stream()
        .filter(
            colObj -> Objects.equals(schema.getSchema().getDataProvider(colObj).getCellData(selectionElement), cellData))
        .findFirst().map(IColumn::getIndex).orElse(null);
    if (colIndex == null) {
      return;
    }
    // Turns the column index into its current position; for example, a column with index 2 that
    // was moved to the front gets position 0.
    colIndex = bodyLayer.getSelectionLayer().getColumnPositionByIndex(colIndex);

    bodyLayer.getViewportLayer().doCommand(
        new ShowCellInViewportCommand(colIndex, rowIndex));

    // x holds the row and y the column, matching the runnable constructor's order of row first,
    // then column.
    final int x = rowIndex;
    final int y = colIndex;

    // move the cell into the viewport once more after a delay
    Display.getCurrent().timerExec(SHOW_CELL_IN_VIEWPORT_DELAY, new DelayedShowCellInViewportRunnable(x, y));

  }

  public CSVExporter<D> getCSVExporter() {
    // Each call builds a new exporter over the context, body layer and shell.
    return new CSVExporter<>(context, bodyLayer, table.getShell());
  }

  public List<IColumn<D>> getColumns() {
    return schema.getColumns();
  }

  public String getColumnLabelInGroupContext(IColumn<D> col) {
    return context.getColumnLabelInGroupContext(col);
  }

  /**
   * Enables percentage sizing with the given percentages per column position, or disables it for all columns.
   */
  public void setColumnPercentageSizing(boolean use, final Integer... percentages) {
    // Positions match the argument order: with use true and percentages 30 and 70, position 0 gets
    // 30 percent and position 1 gets 70, and a third column keeps its setting.
    final DataLayer bodyLayerStack = layerStack.getBodyLayer().getBodyDatalayer();
    // With use set, percentages apply by position, and only the first percentages.length columns
    // change; the layer-wide flag comes first, since switching it on turns the columns' current
    // widths into percentages. Turning it off clears the flag on every column before the
    // layer-wide flag.
    if (use) {
      bodyLayerStack.setColumnPercentageSizing(true);
      for (int i = 0; i < percentages.length; i++) {
        bodyLayerStack.setColumnWidthPercentageByPosition(i, percentages[i]);
      }
    }
    else {
      for (int i = 0; i < getColumns().size(); i++) {
        bodyLayerStack.setColumnPercentageSizing(i, use);
      }
    }

    bodyLayerStack.setColumnPercentageSizing(use);
  }

  /**
   * Sets the initial column widths, unless the column widths have already been customized. Single columns can be
   * sized with {@link #setColumnSize(IColumn, Integer)}.
   *
   * @param objects one width per column
   */
  public void setInitialColumnSizes(Integer... objects) {
    // The length check runs even when widths are customized, so a wrong count always throws.
    // Widths are applied by position, first argument to position 0. After loadPrefs with stored
    // widths or any user resize, nothing changes.
    if (objects.length != getColumns().size()) {
      throw new InvalidParameterException("Number of specified sizes does not match number of columns!");
    }

    if (!columnWidthsCustomized) {
      DataLayer bodyLayerStack = layerStack.getBodyLayer().getBodyDatalayer();
      for (int i = 0; i < objects.length; i++) {
        bodyLayerStack.setColumnWidthByPosition(i, objects[i]);
      }
    }
  }

  /**
   * Sets the width of the given column. Columns that are not part of this grid are ignored.
   */
  public void setColumnSize(@Nonnull IColumn<D> column, @Nonnull Integer size) {
    // Positions in the body data layer equal indexes in the schema column list, so the list
    // position of the column is used directly; indexOf compares with equals.
    Preconditions.checkNotNull(column, "Parameter column must not be null.");
    Preconditions.checkNotNull(size, "Parameter size must not be null.");

    int colIndex = getColumns().indexOf(column);
    if (colIndex == -1) {
      return;
    }
    DataLayer bodyDataLayer = layerStack.getBodyLayer().getBodyDatalayer();
    bodyDataLayer.setColumnWidthByPosition(colIndex, size);
  }

  public ITransaction transaction() {
    // Delegates to the body layer, so it needs create to have run.
    return bodyLayer.transaction();
  }

  public List<D> getExpandedElements() {
    IDataSource<D> dataSource2 = getDataSource();
    // Passes every element of the data source, not only the filtered ones, to the body layer to
    // pick the expanded ones from.
    return layerStack.getBodyLayer().getExpandedElements(dataSource2.getElements());
  }

  /**
   * Sets the maximum column widths.
   *
   * @param widths the maximum widths
   */
  public void setMaxColumnWidth(final Integer... widths) {
    // The varargs array is kept as passed, and getColumnWidthSizing returns that same array.
    this.maxColumnWidths = widths;
  }

  /**
   * Sets the expanded tree elements.
   */
  public void setExpandedElements(List<D> elements) {
    // The structural refresh makes the layers pick up the new expansion state and updates the
    // status line.
    layerStack.getBodyLayer().setExpandedElements(elements);
    refreshStructural();
  }

  public boolean isTree() {
    IBodyLayer<D> bodyLayer2 = layerStack.getBodyLayer();
    // Only a TreeBodyLayerStack body counts as a tree; isTree decides whether the filter expands
    // all nodes.
    return (bodyLayer2 instanceof TreeBodyLayerStack) ? true : false;
  }

  public Integer[] getColumnWidthSizing() {
    return maxColumnWidths;
  }

  /**
   * @return true if the column header has a column group header
   */
  public boolean hasHeaderGroup() {
    // Casts the column header layer to ColumnHeaderStack, so a header layer of any other type
    // throws ClassCastException.
    ColumnHeaderStack colHeaderStack = (ColumnHeaderStack) layerStack.getGridLayer().getColumnHeaderLayer();
    return colHeaderStack.getProvidedLabels().contains("COLUMN_GROUP_HEADER");
  }

  /**
   * @return true if a head summary region is the top most of the body layer
   */
  public boolean hasHeaderSummaryRegion() {
    // Only a CompositeLayer on top of the body can report this label; any other top layer gives
    // false.
    ILayer bodyTopLayer = bodyLayer.getTopLayer();
    if (bodyTopLayer instanceof CompositeLayer) {
      return ((CompositeLayer) bodyTopLayer).getProvidedLabels().contains("HEAD_SUMMARY_REGION");
    }
    return false;
  }

  public Integer getColumnPosition4Index(int columnIndex) {
    return bodyLayer.getColumnPosition4Index(columnIndex);
  }

  /**
   * @return the delay to update the indexed content.
   */
  public int getIndexGridContentDelay() {
    // The list listener reads this delay each time it reschedules the indexing job.
    return INDEX_GRID_CONTENT_DELAY;
  }

  /**
   * The job clears the index, then for every element stores the list of its column labels, keyed
   * by the element itself, so equal elements share one entry. When the job ends, the UI thread
   * enables the filter field and reapplies an active matcher. A listener on the data source
   * reschedules the job after every list change.
   */
  private void startIndexing() {
    final Job indexGridContentJob = Job.create(INDEXING_JOB_NAME, monitor -> {
      monitor.beginTask(INDEXING_JOB_NAME, 10);
      // During a run, elements not yet indexed again have no strings, so they match no filter term
      // until the run reaches them.
      indexedContent.clear();
      // A null element list leaves the index empty, and the field is still enabled when the job
      // ends.
      if (getDataSource().getElements() != null) {
        Collections.unmodifiableList(getDataSource().getElements()).stream().forEach(elem -> {
          final List<String> strings = new ArrayList<>();
          getColumns().stream().forEach(column -> {
            if (dataSchema != null) {
              Object cellData = dataSchema.getDataProvider(columnAtIndex(column.getIndex())).getCellData(elem);
              if (cellData != null) {
                String cellText = dataSchema.getLabelProvider(columnAtIndex(column.getIndex())).getLabel(cellData);
                // Empty labels and labels that CellHelper.isBoolean accepts are not indexed, so
                // they can never match the filter.
                if (!Strings.isNullOrEmpty(cellText) && !CellHelper.isBoolean(cellText)) {
                  strings.add(cellText);
                }
              }
            }
          });
          indexedContent.put(elem, strings);
        });
      }
      monitor.done();
    });
    // The done callback runs for every end of the job; widgets may only be touched on the UI
    // thread, so the work is posted with asyncExec.
    indexGridContentJob.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(IJobChangeEvent event) {
        Display.getDefault().asyncExec(new Runnable() {
          @Override
          public void run() {
            // The field can be disposed before the posted runnable runs, for example when the grid
            // was closed in the meantime.
            if (!filterControl.getText().isDisposed()) {
              filterControl.getText().setEnabled(true);
              // An active quick filter is applied again, so it sees the new index.
              if (context.getMatcherEditor() != null) {
                context.setMatcherEditor(textMatcherEditor);
              }
            }
          }
        });
      }
    });
    indexGridContentJob.setThread(Thread.currentThread());
    indexGridContentJob.schedule();

    // Any change of the source list cancels a running, waiting or sleeping run and schedules a new
    // one after getIndexGridContentDelay milliseconds.
    listEventListener = new ListEventListener<D>() {
      @Override
      public void listChanged(ListEvent<D> listChanges) {
        if (indexGridContentJob.getState() == Job.RUNNING || indexGridContentJob.getState() == Job.WAITING
            || indexGridContentJob.getState() == Job.SLEEPING) {
          indexGridContentJob.cancel();
        }
        indexGridContentJob.schedule( getIndexGridContentDelay() );
      }
    };
    getDataSource().addListEventListener(listEventListener);
  }

  /**
   * Each element's filter strings are its indexed labels; an element without an entry has none and
   * matches no term. In CONTAINS mode a term may appear anywhere inside a label. With several
   * terms, an element passes only if every term is found among its strings.
   */
  private void createTextMatcherEditor() {
    textMatcherEditor = new TextMatcherEditor<>(new TextFilterator<D>() {
      @Override
      public void getFilterStrings(List<String> filterStrings, D element) {
        List<String> strings = indexedContent.get(element);
        if (Objects.nonNull(strings)) {
          filterStrings.addAll(strings);
        }
      }
    });
    textMatcherEditor.setMode(TextMatcherEditor.CONTAINS);
    textMatcherEditor.setStrategy(TextMatcherEditor.IDENTICAL_STRATEGY);
  }

  /**
   * Runs on every edit of the filter field, so each keystroke applies or removes the matcher and
   * the highlighting at once.
   */
  private void addFilterTextListener() {
    filterControl.getText().addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        // Input is trimmed and needs at least two characters; shorter input removes the matcher
        // and the highlighting. For "ab cd", the words "ab" and "cd" become separate filter terms.
        // Two spaces in a row produce an empty term, which the highlighting step leaves out.
        final String filterText = filterControl.getText().getText().trim();
        if (isFilterTextValid(filterText)) {
          // For "ab  c.d" the split gives "ab", "", "c.d", and the highlight pattern built below
          // becomes (\Qab\E|\Qc.d\E).
          final String[] filterTexts = filterText.split(SEPARATOR);
          textMatcherEditor.setFilterText(filterTexts);
          context.setMatcherEditor(textMatcherEditor);
          // Highlighting is switched on before the pattern is set; both happen in this one
          // listener call.
          enableHighlighting(context.getConfigRegistry());
          // filter texts are matched literally, so they are quoted for the highlighting regex; one
          // group of all non-empty terms highlights the matches of every term
          highlightMarkupValue.setPattern(Stream.of(filterTexts).filter(text -> !text.isEmpty())
              .map(Pattern::quote).collect(Collectors.joining("|", "(", ")")));
          // All tree nodes are expanded, so matching rows below collapsed parents are shown.
          if (isTree()) {
            context.getTable().doCommand(new TreeExpandAllCommand());
          }
        } else {
          // A null matcher editor removes the text filter from the context.
          context.setMatcherEditor(null);
          highlightMarkupValue.setPattern(null);
          disableHighlighting(context.getConfigRegistry());
        }
      }
    });
  }

  /**
   * Current filter text will be only accounted if is not null nor empty, and has a length greater than one
   *
   * @param text text to be tested
   * @return whether current filter text is valid
   */
  private boolean isFilterTextValid(final String text) {
    // Expects text that was already trimmed; "a" is rejected and "ab" accepted, and " a " also
    // fails because it trims to "a".
    return !Strings.isNullOrEmpty(text) && text.trim().length() > 1;
  }

  /**
   * Removes the body converter for normal mode first, then registers the highlight converter for
   * the BODY label. Being label-specific, it takes precedence over the unlabelled DisplayConverter
   * for body cells.
   */
  private void enableHighlighting(final IConfigRegistry configRegistry) {
    disableHighlighting(configRegistry);
    configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, highlightMarkupConverter, DisplayMode.NORMAL, GridRegion.BODY);
  }

  /**
   * Removes only the BODY-labelled entry for normal mode, so body cells fall back to the
   * unlabelled DisplayConverter from registerDisplayConfig.
   */
  private void disableHighlighting(final IConfigRegistry configRegistry) {
    configRegistry.unregisterConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, DisplayMode.NORMAL, GridRegion.BODY);
  }

  /**
   * Null when the grid was built without a filter.
   */
  FilterControl getFilterControl() {
    return filterControl;
  }

  /**
   * Tooltip showing cell states, icon descriptions and cell labels of body cells.
   */
  final class GridConsistencyTooltipExtension extends GridConsistencyTooltip {

    /**
     * Instances are created by addTooltip.
     */
    private GridConsistencyTooltipExtension()
    {
    }

    /**
     * Returns null for a null or empty description; otherwise a state that returns the given image
     * and text.
     */
    private ICellState createCellState(final String description, final Image image) {
      if (description != null && !description.isEmpty()) {
        return new ICellState() {
          @Override
          public Image getImage() {
            return image;
          }

          @Override
          public String getDescription() {
            return description;
          }
        };
      }
      return null;
    }

    /**
     * Event coordinates are turned into table positions, and only body cells without
     * NO_TOOLTIP_LABEL get a tooltip. A custom painter's tooltip wins; then a hit on the state
     * area gives that state; then a hit on the icon gives the image provider's description;
     * otherwise the cell label is shown, except for boolean columns.
     */
    @Override
    protected ICellState getCellState(Event event) {
      final Point clickPoint = new Point(event.x, event.y);
      final int clickedRow = table.getRowPositionByY(clickPoint.y);
      final int clickedColumn = table.getColumnPositionByX(clickPoint.x);
      final ILayerCell hoveredCell = table.getCellByPosition(clickedColumn, clickedRow);

      if (hoveredCell != null) {

        final LabelStack configLabels = hoveredCell.getConfigLabels();
        if (configLabels.hasLabel(GridRegion.BODY) && !configLabels.hasLabel(GridControl.NO_TOOLTIP_LABEL)) {
          final D row = (D) context.getDataProvider().getRowObject(hoveredCell.getRowIndex());
          final IColumn<D> column = context.columnAtIndex(hoveredCell.getColumnIndex());
          final ICellDataProvider<D> dataProvider = dataSchema.getDataProvider(column);
          final ICellStateProvider<D> stateProvider = dataSchema.getStateProvider(column);

          ICustomCellPainter customCellPainter = dataSchema.getCustomCellPainter(column);
          if (customCellPainter != null) {
            return createCellState(customCellPainter.getTooltip(row, dataProvider.getCellData(row)), null);
          }
          // check if state area hit
          else if (GridTooltipHelper.isCellStateHit(clickPoint, hoveredCell)) {
            final int cellStateIndex = GridTooltipHelper.getHitStateCellIndex(clickPoint, hoveredCell);
            final List<? extends ICellState> cellStates = stateProvider.getCellStates(row, dataProvider.getCellData(row));
            // An index outside the list gives no tooltip; with two states, index 1 gives the
            // second and index 2 gives null.
            return cellStateIndex >= 0 && cellStateIndex < cellStates.size() ? cellStates.get(cellStateIndex) : null;
          }
          else if (GridTooltipHelper.isIconHit(clickPoint, hoveredCell)) {
            final IImageProvider<D> imageProvider = dataSchema.getImageProvider(column);
            return createCellState(imageProvider != null ? imageProvider.getDescription() : null, null);
          }
          else {
            final ILabelProvider labelProvider = dataSchema.getLabelProvider(column);
            final IImageProvider<D> imageProvider = dataSchema.getImageProvider(column);
            final String description = labelProvider.getLabel(dataProvider.getCellData(row));
            // An empty label or a boolean column gives no tooltip, and the method ends with null.
            if (description != null && !description.isEmpty() && column.getType() != EValueType.BOOLEAN) {
              final Image image = imageProvider != null ? imageProvider.getImage(row, dataProvider.getCellData(row)) : null;
            
                // A label of 129 characters gets a plain cell state with the image; one of 130 or
                // more gets the scrollable ExtendedCellState.
                return description.length() < TEXT_LENGTH_MAX ? createCellState(description, image)
                    : new ExtendedCellState(image, description);
                
              
            }
          }
        }
      }
      return null;
    }
  }

  /**
   * Cell state for long texts, shown as scrollable tooltip content.
   */
  final class ExtendedCellState implements IExtendedCellState {
    /**
     * Holds the image and text for createTooltipContent; getImage, getDescription and
     * getPreferredSize return null here, and the content is built entirely in
     * createTooltipContent.
     */
    private final Image image;
    private final String text;

    private ExtendedCellState(final Image image, final String text) {
      this.image = image;
      this.text = text;
    }

    @Override
    public Image getImage() {
      return null;
    }

    @Override
    public String getDescription() {
      return null;
    }

    @Override
    public Point getPreferredSize() {
      return null;
    }

    /**
     * A margin-free layout holds a scrolled area sized by the tooltip hints. Inside it is a
     * two-column composite: an icon label when the image has visible pixels, then a wrapping text
     * label. The resize listener sizes the content to the visible width so the text wraps there,
     * and scrolling is only needed vertically when the text is taller.
     */
    @Override
    public void createTooltipContent(final Composite parent) {
      final GridLayout msgShellLayout = new GridLayout();
      msgShellLayout.marginHeight = 0;
      msgShellLayout.marginWidth = 0;
      msgShellLayout.verticalSpacing = 0;
      msgShellLayout.horizontalSpacing = 0;
      parent.setLayout(msgShellLayout);

      final ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
      sc.setBackground(parent.getBackground());
      final GridData scGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
      scGridData.widthHint = TOOLTIP_HINT_WIDTH;
      scGridData.heightHint = TOOLTIP_HINT_HEIGHT;
      sc.setLayoutData(scGridData);
      final Composite comp = new Composite(sc, SWT.NONE);
      final GridLayout compLayout = new GridLayout(2, false);
      comp.setLayout(compLayout);
      comp.setBackground(parent.getBackground());
      // No icon is added for a null image or one that StyleUtil.isTransparent reports as
      // transparent, so the text takes the first cell.
      if (image != null && !StyleUtil.isTransparent(image.getImageData())) {
        final Label icon = new Label(comp, SWT.NONE);
        icon.setImage(image);
        icon.setBackground(parent.getBackground());
      }
      final Label textLabel = new Label(comp, SWT.WRAP);
      textLabel.setText(text);
      textLabel.setBackground(parent.getBackground());
      final GridData labelData = new GridData(SWT.FILL, SWT.TOP, true, false);
      textLabel.setLayoutData(labelData);
      sc.addControlListener(new ControlAdapter() {
        @Override
        public void controlResized(final ControlEvent e) {
          final Rectangle r = sc.getClientArea();
          // Computing the size for the client width makes the label wrap at that width instead of
          // growing sideways.
          Point size = comp.computeSize(r.width, SWT.DEFAULT);
          // With a 200 by 100 client area, text needing 180 pixels keeps that height and scrolls,
          // while text needing 40 is stretched to 100 so the background fills the area.
          size.y = Math.max(size.y, r.height);
          comp.setSize(size);
          comp.layout();
        }
      });
      sc.setContent(comp);
    }
  }
}
