/*
 * Sets the column header mouse bindings. A plain single click runs a sort-or-filter action built
 * from the context, and Alt plus left click runs a sort with accumulate set to true.
 */
package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.context.GridControlContext;

import org.eclipse.nebula.widgets.nattable.sort.action.SortColumnAction;
import org.eclipse.nebula.widgets.nattable.sort.config.DefaultSortConfiguration;
import org.eclipse.nebula.widgets.nattable.sort.event.ColumnHeaderClickEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.SWT;

public class SingleClickSortOrFilterConfiguration<D> extends DefaultSortConfiguration {

    private final GridControlContext<D> context;

    public SingleClickSortOrFilterConfiguration(GridControlContext<D> context) {
        this.context = context;
    }

    @Override
    public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
        // Registered as the first single-click binding, so it is matched ahead of later
        // single-click bindings for the same click.
        uiBindingRegistry.registerFirstSingleClickBinding(new ColumnHeaderClickEventMatcher(SWT.NONE,
                1), createAction());

        uiBindingRegistry.registerSingleClickBinding(MouseEventMatcher.columnHeaderLeftClick(
                SWT.ALT), new SortColumnAction(true));
    }

    /**
     * Protected so subclasses can swap in another action. The context is passed as each of the
     * first three arguments.
     */
    protected AbstractSortOrFilterColumnAction<D> createAction() {
        return new DefaultSortOrFilterColumnAction<D>(context, context, context, false);
    }
}
