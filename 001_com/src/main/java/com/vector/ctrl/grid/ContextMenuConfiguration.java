/*
 * Builds the grid's right-click context menu and binds it to mouse-down events in the body region.
 * The constructor creates a MenuManager and has ContextMenu register it, with
 * LegacyContributionItemProvider filling its items from the current selection. If a part site is
 * given, the manager is also registered with it so workbench contributions can join. The manager
 * is then turned into an SWT Menu, which configureUiBindings attaches through
 * ChangeSelectionAndPopupMenuAction.
 */
package com.vector.ctrl.grid;

import com.google.common.base.Preconditions;
import com.vector.cfg.gui.common.menu.ContextMenu;
import com.vector.ctrl.grid.context.GridControlContext;

import javax.annotation.Nonnull;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPartSite;

class ContextMenuConfiguration<D> extends AbstractUiBindingConfiguration {

	@Nonnull
	private final ISelectionProvider selectionProvider;

	@Nonnull
	private final Menu contextMenu;

	ContextMenuConfiguration(@Nonnull final NatTable natTable, @Nonnull IWorkbenchPartSite optionalSite, @Nonnull GridControlContext<D> gridControlContext) {
		selectionProvider = Preconditions.checkNotNull(gridControlContext.getSelectionProvider());

		MenuManager contextMenuManager = new MenuManager();

		// Each call of the fill callback creates a fresh provider, which reads the selection at
		// the moment it fills.
		ContextMenu.registerMenuManager(natTable, contextMenuManager, optionalSite, mgr -> new LegacyContributionItemProvider<>(gridControlContext).fill(mgr), gridControlContext.getSelectionProvider());
		if (optionalSite != null) {
			optionalSite.registerContextMenu(contextMenuManager, gridControlContext.getSelectionProvider());
		}

		// The SWT Menu is built once here, and this same menu is handed to the popup action on
		// every matching click.
		contextMenu = new PopupMenuBuilder(natTable, contextMenuManager).build();
	}

	@Override
	public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		// Matches button 3 with no modifier keys in the BODY region. Clicks in head or foot
		// summary rows are excluded, so they get no context menu from this binding.
		uiBindingRegistry.registerMouseDownBinding(new MouseEventMatcher(SWT.NONE, "BODY", 3) {
			@Override
			public boolean matches(NatTable natTable, MouseEvent event, LabelStack regionLabels) {
				if (isSummaryRegion(regionLabels)) {
					return false;
				}
				return super.matches(natTable, event, regionLabels);
			}

			private boolean isSummaryRegion(LabelStack regionLabels) {
				final boolean isSummaryRegion;
				if (regionLabels == null) {
					isSummaryRegion = false;
				} else {
					isSummaryRegion = regionLabels.hasLabel("FOOT_SUMMARY_REGION") || regionLabels.hasLabel("HEAD_SUMMARY_REGION");
				}
				return isSummaryRegion;
			}
		}, new ChangeSelectionAndPopupMenuAction(contextMenu, selectionProvider));
	}

}
