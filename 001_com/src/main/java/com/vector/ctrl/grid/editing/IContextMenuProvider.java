package com.vector.ctrl.grid.editing;

import com.vector.ctrl.grid.schema.IProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;

/**
 * Context menu provider for grid cells.
 *
 * @param <T>
 */
public interface IContextMenuProvider<T> extends IProvider<T>
{

	/**
	 * Menu section id. When the menu contains this section, provider items are inserted directly
	 * after it.
	 */
	String SPECIALIZED = "com.vector.cfg.gui.app.dvcfg.default.section.specialized";
	/** A constant indicating an empty menu */
	IContributionItem[] EMPTY_MENU = new IContributionItem[] {};

	/**
	 * Generates the context menu items for the current selection. This method is no longer used directly in the
	 * GridControl, instead {@link #fillContextMenu(List, List, IContextMenuActionFactory, IMenuManager)} is called.
	 *
	 * @param rows are the selected row elements.
	 * @param cellData is the data of the selected cells.
	 * @param actionFactory is a factory to create common actions.
	 * @return the resulting menu items.
	 */
	@Deprecated
	IContributionItem[] getContextMenu(List<T> rows, List<?> cellData, IContextMenuActionFactory actionFactory);

	/**
	 * Fills the given menu manager with the items of {@link #getContextMenu(List, List, IContextMenuActionFactory)}.
	 * If the menu contains the {@link #SPECIALIZED} section, the items are inserted after it, otherwise they are
	 * appended.
	 *
	 * @param rows see {@link #getContextMenu(List, List, IContextMenuActionFactory)}
	 * @param cellsData see {@link #getContextMenu(List, List, IContextMenuActionFactory)}
	 * @param actionFactory see {@link #getContextMenu(List, List, IContextMenuActionFactory)}
	 * @param menuManager is the context menu to fill
	 */
	default void fillContextMenu(List<T> rows, List<Object> cellsData, IContextMenuActionFactory actionFactory, IMenuManager menuManager) {
		// Arrays.asList is backed by the returned array, so the reverse below reorders that array
		// in place. getContextMenu must therefore not return null or an array that is shared and
		// non-empty.
		List<IContributionItem> contribution = Arrays.asList(getContextMenu(rows, cellsData, actionFactory));
		// Looked up once. All items then go either after the section or to the end of the menu.
		boolean hasSpecialisedSection = menuManager.find(SPECIALIZED) != null;
		// reversed, because each insertAfter places the item directly behind the section marker
		if (hasSpecialisedSection) {
			Collections.reverse(contribution);
		}

		for(IContributionItem item : contribution) {
			if (hasSpecialisedSection) {
				menuManager.insertAfter(SPECIALIZED, item);
			} else {
				menuManager.add(item);
			}
		}
	}
}
