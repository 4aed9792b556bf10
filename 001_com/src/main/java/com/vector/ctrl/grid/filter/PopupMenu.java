/*
 * Shows an SWT menu at a point and blocks the caller in a nested event loop until the menu closes,
 * then disposes it. The Twistie variant anchors the menu at the twistie and re-expands the twistie
 * on close.
 */
package com.vector.ctrl.grid.filter;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.widgets.Twistie;

public final class PopupMenu {

    private PopupMenu(){}
    
    public static void popup(Menu menu, Point location) {
	    menu.setLocation(location);
	    menu.setVisible(true);

	    // Pumps UI events, so the call returns only after the menu is hidden or disposed.
	    while (!menu.isDisposed() && menu.isVisible()) {
		if (!menu.getDisplay().readAndDispatch()) {
		    menu.getDisplay().sleep();
		}
	    }

	    menu.dispose();
	}

	public static void popup(final Twistie twisty, MenuManager menuManager) {
	    Menu menu = menuManager.createContextMenu(twisty);
	    menu.addMenuListener(new MenuAdapter() {
		public void menuHidden(MenuEvent e) {
		    twisty.setExpanded(true);
		}
		
	    });

	    // Top-right corner of the twistie, in display coordinates.
	    popup(menu, twisty.toDisplay(twisty.getSize().x, 0));
	    menuManager.dispose();
	}

}
