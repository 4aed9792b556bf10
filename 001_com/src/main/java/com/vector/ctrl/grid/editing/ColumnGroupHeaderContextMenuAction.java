/*
 * Opens a popup on the table that raised the mouse event, offering a single item that ungroups
 * columns.
 */
package com.vector.ctrl.grid.editing;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.ui.NatEventData;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuBuilder;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;

public class ColumnGroupHeaderContextMenuAction<D> implements IMouseAction {

	@Override
	public void run(NatTable natTable, MouseEvent event) {
		NatEventData eventData = (NatEventData) event.data;
		
		PopupMenuBuilder builder = new PopupMenuBuilder(eventData.getNatTable());
		builder.withUngroupColumnsMenuItem("Ungroup columns");
		
		Menu menu = builder.build();
		if (menu != null) {
			// The menu carries the click's event data, which NatTable menu items read to learn
			// where the user clicked.
			menu.setData(event.data);
			menu.setVisible(true);
		}
	}

}
