/*
 * Builds a dynamic "Copy CSV" context submenu for a grid. initialize takes the grid control and
 * selected rows from the current workbench selection, and getContributionItems turns them into one
 * cascading menu. The menu offers all columns, all visible columns and one entry per labelled
 * column. Each entry is an action that hands the stored rows to the control's CSV exporter.
 * initialize has to run first, because until a grid selection has been seen the menu is empty.
 */
package com.vector.ctrl.grid.editing;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EGeneral;
import com.vector.cfg.gui.core.image.service.specification.EGrid;
import com.vector.ctrl.grid.GridControl;
import com.vector.ctrl.grid.schema.IColumn;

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

/**
 * Sublist with all exporter grid commands to CSV. 
 */
public class CopyGridSubMenu<D> extends CompoundContributionItem implements IWorkbenchContribution {

  /**
   * Stays null until initialize finds a grid selection; getContributionItems reads null as
   * "contribute nothing".
   */
  private GridControl<D> control; 
  /**
   * The actions read this field when they run, not when the menu is built, so they export whatever
   * rows it holds at that moment.
   */
  private List<D> rows;

  @SuppressWarnings("unchecked")
@Override
  public void initialize(final IServiceLocator serviceLocator) {
    // If the selection is of another kind, control and rows are not reset and keep their earlier
    // values.
    final ISelectionService s = (ISelectionService) serviceLocator.getService(ISelectionService.class);
    final ISelection sel = s.getSelection();
    if(sel instanceof GridStructuredSelection) {
      control = (GridControl<D>) ((GridStructuredSelection) sel).getControl();
      rows = (List<D>) ((GridStructuredSelection)sel).getRows();
    }
  }

  // MenuItems for each column
  @SuppressWarnings("unchecked")
  @Override
  protected IContributionItem[] getContributionItems() {
    // No grid selection has been seen yet, so the menu is left out entirely instead of showing an
    // empty submenu.
    if(control == null)
      return new IContributionItem[0];

    // Root menu with an image.
    MenuManager menu = new MenuManager("Copy CSV", IImageService.getInstance().getImageDescriptor(EGeneral.COPY_PATH), null);

    // submenus
    menu.add( createAllColumnsItem());
    menu.add( createAllVisibleColumnsItem());
    menu.add( new Separator());

    // one item per column that has a label in the grid
    for(IColumn<D> col: control.getColumns()) {
      // Columns whose label is null or empty get no entry; for example, a column labelled "" is
      // skipped.
      String label = control.getColumnLabelInGroupContext( col);
      if(label != null && !label.isEmpty())
        menu.add( createColumnItem( col, label));
    }

    // seal
    return new IContributionItem[] { menu };
  }
  
  private IContributionItem createColumnItem(final IColumn<D> col, String label) {
    return
        new ActionContributionItem(
            new Action(
                label, 
                IImageService.getInstance().getImageDescriptor(EGrid.COPY_COLUMN)
            ) {
              @Override
              public void run() {
                // Copies only this column, for the stored rows.
                control.getCSVExporter().exportColumn( col, rows);
              }
            });
  }
  
  private IContributionItem createAllVisibleColumnsItem() {
    return
        new ActionContributionItem(
            new Action(
                "All Visible Columns", 
                IImageService.getInstance().getImageDescriptor(EGrid.COPY_ALL_COLUMNS)
            ) {
              @Override
              public void run() {
                // Same rows, but the exporter chooses which columns count as visible.
                control.getCSVExporter().exportAllVisibleColumns( rows);
              }
            });
  }
  
  private IContributionItem createAllColumnsItem() {
    return
        new ActionContributionItem(
            new Action(
                "All Columns", 
                IImageService.getInstance().getImageDescriptor(EGrid.COPY_ALL_COLUMNS)
            ) {
              @Override
              public void run() {
                control.getCSVExporter().exportAllColumns( rows);
              }
            });
  }

  
}
