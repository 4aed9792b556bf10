/*
 * Builds and opens a new popup menu on each column header right-click. Items are added through
 * providers in this order: an auto-resize for all columns, the column chooser, hide, show all, and
 * a refresh item labelled for column order. When the clicked column supports filtering, two items
 * that clear filters follow. After build(), one more auto-resize item is added that starts at the
 * clicked column, and the menu is shown with the event data attached. Providers run during
 * build(), so the enabled state of the filter items reflects the filters at the moment the menu
 * opens.
 */
package com.vector.ctrl.grid.editing;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EFilter;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.filter.IColumnFilter;
import com.vector.ctrl.grid.style.InitializeAllColumnsAutoResizeCommand;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.resize.command.AutoResizeColumnsCommand;
import org.eclipse.nebula.widgets.nattable.ui.NatEventData;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.menu.IMenuItemProvider;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuBuilder;
import org.eclipse.nebula.widgets.nattable.util.GCFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Action for providing the column header context menu.<br>
 * <br>
 * The content of the {@link ColumnHeaderContextMenuAction} is created from column chooser, hide and show items,
 * context dependent actions for filter and auto-resize actions.
 * 
 */
public class ColumnHeaderContextMenuAction<D> implements IMouseAction {

  private final GridControlContext<D> context;

  public ColumnHeaderContextMenuAction(GridControlContext<D> context) {
    this.context = context;
  }

  @Override
  public void run(final NatTable natTable, MouseEvent event) {
    // The event data holds the clicked column position, which is used both for the filter column
    // index and as the start of the second resize.
    final NatEventData eventData = (NatEventData) event.data;
    // build the headerMenu from the other contributions; a plain menu (no MenuManager) keeps the
    // enabled states set below and the item added after build()
    final PopupMenuBuilder builder = new PopupMenuBuilder(eventData.getNatTable(),
        new Menu(eventData.getNatTable().getShell(), SWT.POP_UP));

    {
      // This resize starts at column position 0, so it covers every column. It also stores the
      // event data on the menu under "natEventData", so items that read that key find the clicked
      // cell.
      IMenuItemProvider provider = new IMenuItemProvider() {
        @Override
        public void addMenuItem(final NatTable natTable, final Menu popupMenu) {
          final MenuItem item = new MenuItem(popupMenu, SWT.PUSH);
          item.setText("Auto resize columns");
          popupMenu.setData("natEventData", eventData);
          item.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
              natTable.doCommand(new AutoResizeColumnsCommand(new InitializeAllColumnsAutoResizeCommand(natTable, 0,
                    natTable.getConfigRegistry(),
                    new GCFactory(natTable),
                    ColumnHeaderContextMenuAction.this.context)));
            }
          });
        }
      };
      builder.withMenuItemProvider(provider);
    }
    builder.withColumnChooserMenuItem("Choose columns");
    builder.withHideColumnMenuItem("Hide columns");
    builder.withShowAllColumnsMenuItem("Show all columns");

    {
      IMenuItemProvider provider = new IMenuItemProvider() {
        @Override
        public void addMenuItem(NatTable natTable, Menu popupMenu) {
          final MenuItem item = new MenuItem(popupMenu, SWT.PUSH);
          item.setText("Reset column order");

          item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
              natTable.refresh();
            }
          });
        }
      };
      builder.withMenuItemProvider(provider);
    }

    // Filters are keyed by column index, so the clicked position is translated first; the mapping
    // stays correct when columns are hidden or reordered.
    final int columnIndex = natTable.getColumnIndexByPosition(eventData.getColumnPosition());
    if (context.filterSupported(columnIndex)) {
      {
        IMenuItemProvider provider = new IMenuItemProvider() {
          @Override
          public void addMenuItem(NatTable natTable, Menu popupMenu) {
            final MenuItem item = new MenuItem(popupMenu, SWT.PUSH);
            // The filter is looked up when the item is created, so the item is enabled only if the
            // clicked column has a filter at the time the menu opens.
            IColumnFilter filter = context.getColumnFilter(columnIndex);
            item.setText("Clear filter");
            item.setImage(IImageService.getInstance().getImage(EFilter.DELETE_FILTER));
            item.setEnabled(filter != null);

            item.addSelectionListener(new SelectionAdapter() {
              @Override
              public void widgetSelected(final SelectionEvent event) {
                context.clearFilter(columnIndex);
              }
            });
          }
        };
        builder.withMenuItemProvider(provider);
      }
      {
        IMenuItemProvider provider = new IMenuItemProvider() {
          @Override
          public void addMenuItem(NatTable natTable, Menu popupMenu) {
            final MenuItem item = new MenuItem(popupMenu, SWT.PUSH);
            item.setText("Clear all filters");
            item.setImage(IImageService.getInstance().getImage(EFilter.DELETE_FILTER));
            // Enabled when at least one column has a filter. Selecting it clears filters across
            // all columns, not just the clicked one.
            item.setEnabled(!context.getFilteredColumnIndexes().isEmpty());

            item.addSelectionListener(new SelectionAdapter() {
              @Override
              public void widgetSelected(SelectionEvent event) {
                context.clearAllFilters();

              }
            });
          }
        };
        builder.withMenuItemProvider(provider);
      }
    }

    // Built before the menu from the clicked column position and captured by the listener below,
    // so this resize starts at the clicked column, while the first resize item starts at position
    // 0.
    final InitializeAllColumnsAutoResizeCommand resizeCommand = new InitializeAllColumnsAutoResizeCommand(
      natTable, eventData.getColumnPosition(), natTable.getConfigRegistry(), new GCFactory(natTable), this.context);

    final Menu headerMenu = builder.build();

    {
      // auto resize item starting at the clicked column
      final MenuItem curMenuItem = new MenuItem(headerMenu, SWT.NONE);
      curMenuItem.setText("Auto resize columns");

      curMenuItem.addSelectionListener(new SelectionAdapter() {

        @Override
        public void widgetSelected(SelectionEvent event) {
          natTable.doCommand(new AutoResizeColumnsCommand(resizeCommand));
        }
      });
    }

    // The menu's plain data also gets the event data, so items that read it see the clicked cell;
    // setVisible opens the popup.
    if (headerMenu != null) {
      headerMenu.setData(event.data);
      headerMenu.setVisible(true);
    }
  }


}
