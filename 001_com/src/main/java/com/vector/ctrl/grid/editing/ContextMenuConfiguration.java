/*
 * Connects an Eclipse MenuManager to right-clicks in the grid body. The constructor creates the
 * manager and registers it through ContextMenu with a fill callback that delegates to
 * LegacyContributionItemProvider. It also registers the manager with the workbench site when one
 * is given, then builds a single popup menu from it. configureUiBindings binds right mouse-down in
 * the body, excluding the head and foot summary regions, to a ChangeSelectionAndPopupMenuAction.
 * That action gets this menu and the grid's selection provider.
 */
package com.vector.ctrl.grid.editing;

import com.google.common.base.Preconditions;
import com.vector.cfg.gui.common.menu.ContextMenu;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.context.IContextMenuConfiguration;

import javax.annotation.Nonnull;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Configuration of the context menu for the grid.<br>
 * 
 */
public class ContextMenuConfiguration<D> extends AbstractUiBindingConfiguration implements
  IContextMenuConfiguration<D>  {



   /** The selection provider for the GridControl */
   @Nonnull
   private final ISelectionProvider selectionProvider;
   /** The context menu popup */
   @Nonnull
   private final Menu popupMenu;

  /**
   * Creates a new {@link ContextMenuConfiguration}.
   *
   * @param natTable       The natTable implementation.
   * @param site           The Eclipse WorkbenchPartSite
   * @param context        The GridControlContext for the grid
   */
   public ContextMenuConfiguration(@Nonnull final NatTable natTable, final IWorkbenchPartSite site,
         @Nonnull GridControlContext<D> context) {
      // The context must supply a non-null selection provider; otherwise checkNotNull throws a
      // NullPointerException before any menu is created.
      this.selectionProvider = Preconditions.checkNotNull(context.getSelectionProvider());
      final MenuManager menuManager = new MenuManager();
      // A new LegacyContributionItemProvider is created each time the callback fills the manager.
      ContextMenu.registerMenuManager(natTable, menuManager, site,
            menuManager1 -> new LegacyContributionItemProvider<D>(context).fill(menuManager1),
            context.getSelectionProvider());
      // A null site is allowed; then registration with the workbench is skipped.
      if (site != null) {
         site.registerContextMenu(menuManager, context.getSelectionProvider());
      }
      // The popup is built once here and shared by every right-click that the binding below
      // matches.
      this.popupMenu = new PopupMenuBuilder(natTable, menuManager).build();
   }

  /**
   * Does nothing; the menu is set up in the constructor and the binding in configureUiBindings.
   */
  @Override
  public void registerConfiguration(NatTable natTable, GridControlContext<D> context) {
  }

  @Override
  public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
     // Matches right-button presses with no modifier keys in the body region; the override rejects
     // clicks in summary rows first.
     uiBindingRegistry.registerMouseDownBinding(new MouseEventMatcher(SWT.NONE, GridRegion.BODY, 3) {
        @Override
        public boolean matches(NatTable natTable, MouseEvent event, LabelStack regionLabels) {
           if (isSummaryRegion(regionLabels)) {
              // context menu for summary region is not allowed
              return false;
           }
           return super.matches(natTable, event, regionLabels);
        }

        // A null label stack counts as non-summary, so matches falls back to the base region
        // check.
        private boolean isSummaryRegion(LabelStack regionLabels) {
           if (regionLabels == null) {
              return false;
           }
           return regionLabels.hasLabel("FOOT_SUMMARY_REGION") || regionLabels.hasLabel("HEAD_SUMMARY_REGION");
        }
     }, new ChangeSelectionAndPopupMenuAction(popupMenu, selectionProvider));
  }
}
