/*
 * Dynamic "Copy CSV" workbench menu contribution that copies the rows of a grid selection through
 * the grid's CSVExporter. initialize must run before getContributionItems, because it takes the
 * control and rows from the current workbench selection, and only a GridStructuredSelection
 * supplies them. The submenu offers all columns, then all visible columns, then one entry per
 * column that has a non-empty group-context label.
 */
package com.vector.ctrl.grid;

import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.style.Util;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IServiceLocator;

public class CopyGridSubMenu<D> extends CompoundContributionItem implements IWorkbenchContribution {

	private GridControl<D> control;
	private List<D> rows;

	@Override
	public void initialize(IServiceLocator serviceLocator) {
		ISelection selection = ((ISelectionService) serviceLocator.getService(ISelectionService.class)).getSelection();
		// Any other selection type leaves control null, and the submenu is then left out entirely.
		if(selection instanceof GridStructuredSelection) {
			control = (GridControl<D>) ((GridStructuredSelection) selection).getControl();
			rows = (List<D>) ((GridStructuredSelection) selection).getRows();
		}
	}

	@Override
	protected IContributionItem[] getContributionItems() {
		if(control == null)
			return new IContributionItem[0];
		MenuManager menu = new MenuManager("Copy CSV", Util.getImageDescriptor("CopyPath", "png"), null);
		menu.add(createAllColumnsEntry());
		menu.add(createAllVisibleColumnsEntry());
		menu.add(new Separator());
		for(IColumn<D> c: control.getColumns()) {
			String labelInGroupContext = control.getColumnLabelInGroupContext(c);
			// Columns whose group-context label is null or empty get no entry of their own.
			if(labelInGroupContext == null || labelInGroupContext.isEmpty())
				continue;
			menu.add(createColumnEntry(c, labelInGroupContext));
		}
		return new IContributionItem[] { menu };

	}

	/**
	 * The action reads control and rows from the fields when it runs, so it uses the values set by
	 * the last initialize call.
	 */
	private IContributionItem createColumnEntry(IColumn<D> col, String labelInGroupContext) {
		return new ActionContributionItem(new Action(labelInGroupContext, Util.getImageDescriptor("CopyColumn", "png")) {
			@Override
			public void run() {
				control.getCSVExporter().exportColumn(col, rows);
			}
		});
	}

	private IContributionItem createAllVisibleColumnsEntry() {
		return new ActionContributionItem(new Action("All Visible Columns", Util.getImageDescriptor("CopyAllColumns", "png")) {
			@Override
			public void run() {
				control.getCSVExporter().exportAllVisibleColumns(rows);
			}
		});
	}

	private IContributionItem createAllColumnsEntry() {
		return new ActionContributionItem(new Action("All Columns", Util.getImageDescriptor("CopyAllColumns", "png")) {
			@Override
			public void run() {
				control.getCSVExporter().exportAllColumns(rows);
			}
		});
	}

}
