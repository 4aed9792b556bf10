// Stand-in for the maker's GUI library (not served by any registry): sets up a context menu whose
// content is rebuilt each time it opens.
package com.vector.cfg.gui.common.menu;

import java.util.function.Consumer;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Context menu set-up.
 */
public final class ContextMenu {

    private ContextMenu() {
    }

    /**
     * Creates the menu of the manager for the control and lets the filler fill the emptied
     * manager each time the menu is about to show. The menu is not made the control's own menu:
     * the caller opens it (e.g. from a mouse binding that knows the region clicked), and registers
     * it with the site if there is one. The manager is disposed with the control.
     *
     * @param site may be null; not used here
     */
    public static void registerMenuManager(Control control, MenuManager menuManager, IWorkbenchPartSite site,
            Consumer<IMenuManager> filler, ISelectionProvider selectionProvider) {
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(filler::accept);
        menuManager.createContextMenu(control);
        control.addDisposeListener(e -> menuManager.dispose());
    }
}
