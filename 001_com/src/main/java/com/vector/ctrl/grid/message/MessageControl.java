package com.vector.ctrl.grid.message;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;

import com.vector.ctrl.grid.layers.SimpleGridSelectionProvider;
import com.vector.severities.types.ESeverityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Control which displays an ordered list of multiple messages containing combination of severity and message itself.
 * The order is kept as given at initial construction, no sorting will be done here!
 */
public class MessageControl extends Composite {

  private NatTable natTable;

  /**
   * Backing list of the table; cleared and refilled on every setContent, keeping the given order.
   */
  private EventList<IMessageItem> messages;

  private SimpleGridSelectionProvider<IMessageItem> selectionProvider;

  /**
   * Creates a new messages control.
   * @param parent the parent composite
   * @param style the style
   */
  public MessageControl(Composite parent, int style) {
    super(parent, style);
    createTable();
  }

  private void createTable() {
    // Nat table layout
    this.setLayout(new FillLayout());

    // Single read-only column showing getMessage(). Column index and property name are ignored.
    IColumnPropertyAccessor<IMessageItem> propertyAccessor = new IColumnPropertyAccessor<IMessageItem>() {
      @Override
      public Object getDataValue(IMessageItem entry, int columnIndex) {
        return entry.getMessage();
      }

      @Override
      public void setDataValue(IMessageItem entry, int columnIndex, Object value) {
        // not used
      }

      @Override
      public int getColumnCount() {
        return 1;
      }

      @Override
      public String getColumnProperty(int columnIndex) {
        return "message"; //$NON-NLS-1$
      }

      @Override
      public int getColumnIndex(String propertyName) {
        return 0;
      }
    };
    // wrap the list to an EventList
    messages = GlazedLists.eventList(new ArrayList<IMessageItem>());
    ListDataProvider<IMessageItem> dataProvider = new ListDataProvider<IMessageItem>(messages, propertyAccessor);
    DataLayer bodyDataLayer = new DataLayer(dataProvider);
    // Percentage sizing with 100 percent on the only column makes the message column fill the
    // table width.
    bodyDataLayer.setColumnPercentageSizing(true);
    bodyDataLayer.setColumnWidthPercentageByPosition(0, 100);
    // Adds each row's severity label, which MessageImagePainter uses to pick the icon.
    bodyDataLayer.setConfigLabelAccumulator(new MessageLabelAccumulator(dataProvider));

    MessageSelectionLayerConfiguration selectionLayerConfiguration = new MessageSelectionLayerConfiguration();
    // The default selection configuration is disabled; MessageSelectionLayer adds the custom one
    // instead.
    MessageSelectionLayer selectionLayer = new MessageSelectionLayer(bodyDataLayer, false, selectionLayerConfiguration);

    ViewportLayer viewportLayer = new ViewportLayer(selectionLayer);
    viewportLayer.setRegionName(GridRegion.BODY);

    // build the nat table; style bits: default NatTable options plus border
    natTable = new NatTable(this, 538184448, viewportLayer, false);
    natTable.setBackground(GUIHelper.COLOR_LIST_BACKGROUND);

    natTable.addConfiguration(new MessageStyleConfiguration());
    final MessageSelectionStyleConfiguration selectionStyleConfiguration = selectionLayerConfiguration.getConfiguration();
    // The selection style needs this registry to re-register colors on focus changes, so it must
    // be set before the first focus event.
    selectionStyleConfiguration.setConfigRegistry(natTable.getConfigRegistry());

    selectionProvider = new SimpleGridSelectionProvider<IMessageItem>(selectionLayer, dataProvider);
    // change the blue background color from selection when the table is losing focus
    natTable.addFocusListener(new FocusListener() {

      // use to save the previously registered selection provider and to set it again when focus get lost
      private ISelectionProvider previousSelectionProvider;
      // Set on focus gained and cleared on focus lost; holds the site whose provider was replaced.
      private IWorkbenchSite site;

      @Override
      public void focusLost(FocusEvent e) {
        selectionStyleConfiguration.switchFocus(false);

        if (site != null) {
          // remove the selection provider again
          if (site.getSelectionProvider() == selectionProvider) {
            site.setSelectionProvider(previousSelectionProvider);
          }

          previousSelectionProvider = null;
          site = null;
        }
      }

      @Override
      public void focusGained(FocusEvent e) {
        // remember the workbench site from the current part to set the custom selection provider
        site = getWorkbenchSite();

        if (site != null) {
          // remember the current selection provider and register the custom
          previousSelectionProvider = site.getSelectionProvider();
          site.setSelectionProvider(selectionProvider);
        }

        selectionStyleConfiguration.switchFocus(true);
      }
    });
    natTable.configure();
  }

  @Nullable
  private IWorkbenchSite getWorkbenchSite() {
    // Returns null outside a running workbench, or when there is no active window, page, part or
    // site.
    if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench() != null) {
      IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

      if (activeWorkbenchWindow != null) {
        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        if (activePage != null && activePage.getActivePart() != null && activePage.getActivePart().getSite() != null) {
          return activePage.getActivePart().getSite();
        }
      }
    }

    return null;
  }

  @Override
  public void dispose() {
    super.dispose();
    selectionProvider = null;
    natTable = null;
  }

  /**
   * Sets all available messages. All previous messages will be removed.
   * @param messageSeverity the severity type
   * @param messageContents list of message objects
   */
  public void setContent(final ESeverityType messageSeverity, final Object... messageContents) {
    // Each content object becomes an item with the same severity. Zero objects leave the table
    // empty.
    messages.clear();
    for (final Object messageContent : messageContents) {
      final IMessageItem itemToAdd = MessageItemFactory.createMessageItem(messageSeverity, messageContent);
      messages.add(itemToAdd);
    }
    // The data layer does not listen to the list, so the table is refreshed to show the new rows.
    natTable.refresh();
  }

  /**
   * Sets all available messages. All previous messages will be removed.
   * @param messageItems list of message items
   */
  public void setContent(final IMessageItem... messageItems) {
    // Wraps the array as a list and delegates to the collection overload.
    final List<IMessageItem> list = Arrays.asList(messageItems);

    setContent(list);
  }

  /**
   * Sets all available messages. All previous messages will be removed.
   * @param messageItems list of message items
   */
  public void setContent(final Collection<? extends IMessageItem> messageItems) {
    // Clearing and adding are two separate list changes; the table is refreshed once afterwards.
    messages.clear();
    messages.addAll(messageItems);
    natTable.refresh();
  }

}
