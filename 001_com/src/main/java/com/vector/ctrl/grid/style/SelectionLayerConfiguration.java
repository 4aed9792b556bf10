/*
 * Bundles NatTable selection setup into one AggregateConfiguration. The constructor adds a
 * selection style configuration, selection and dead-cell click bindings, a Ctrl+H search binding
 * and move-selection handling. Each part goes through a protected method that a subclass can
 * override to replace it. The static activateDragAndDropMouseBehavior is separate and must be
 * called on a UiBindingRegistry to swap the body left-click drag mode.
 */
package com.vector.ctrl.grid.style;

import org.eclipse.nebula.widgets.nattable.config.AggregateConfiguration;
import org.eclipse.nebula.widgets.nattable.search.action.SearchAction;
import org.eclipse.nebula.widgets.nattable.search.config.DefaultSearchBindings;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultMoveSelectionConfiguration;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultSelectionBindings;
import org.eclipse.nebula.widgets.nattable.ui.action.CellDragMode;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.SWT;

public class SelectionLayerConfiguration extends AggregateConfiguration {

    /**
     * These overridable methods run during construction, before a subclass's own field
     * initializers, so an override must not rely on subclass fields.
     */
    public SelectionLayerConfiguration() {
        addSelectionStyleConfig();
        addSelectionUIBindings();
        addSearchUIBindings();
        addMoveSelectionConfig();
    }

    protected void addSelectionStyleConfig() {
        addConfiguration(new SelectionStyleConfiguration());
    }

    protected void addSelectionUIBindings() {
        addConfiguration(new DefaultSelectionBindings());
        addConfiguration(new ClearSelectionOnClickInDeadCellConfig());
    }

    protected void addSearchUIBindings() {
        addConfiguration(new DefaultSearchBindings() {
            
            @Override
            public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
                // Overrides without calling super, so Ctrl+H opening SearchAction is the only
                // search binding registered.
                uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.CTRL, 'h'), new SearchAction());
            }
        });
    }

    protected void addMoveSelectionConfig() {
        addConfiguration(new DefaultMoveSelectionConfiguration());
    }

    /**
     * Removes the drag mode registered under an equal body left-click matcher, then installs
     * CellDragMode under BodyRegionLeftClickMouseEventMatcher. Run it after the selection bindings
     * are configured so the removal finds the existing entry.
     */
    public static void activateDragAndDropMouseBehavior(UiBindingRegistry uiBindingRegistry) {
        // Register a DragMode
        uiBindingRegistry.unregisterMouseDragMode(MouseEventMatcher.bodyLeftClick(SWT.NONE));
        uiBindingRegistry.registerMouseDragMode(new BodyRegionLeftClickMouseEventMatcher(SWT.NONE), new CellDragMode());
    }

}
