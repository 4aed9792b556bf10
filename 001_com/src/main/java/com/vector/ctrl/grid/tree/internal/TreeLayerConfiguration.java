/*
 * Configures a tree layer for the grid. The constructor registers this package's expand and
 * collapse command handlers on the layer and installs a label accumulator. configureUiBindings
 * binds arrow and keypad keys to one shared TreeExpandCollapseKeyAction. Handlers and key action
 * use the same selection provider and row data provider, so selected elements resolve to row
 * indexes and selection changes go through one provider.
 */
package com.vector.ctrl.grid.tree.internal;

import com.vector.ctrl.grid.context.GridControlContext;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.nebula.widgets.nattable.tree.config.DefaultTreeLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.swt.SWT;

public class TreeLayerConfiguration<D> extends DefaultTreeLayerConfiguration {

    private final ISelectionProvider selectionProvider;
    private final IRowDataProvider<D> rowDataProvider;
    private final GridControlContext<D> context;

    public TreeLayerConfiguration(ISelectionProvider selectionProvider, IRowDataProvider<D> rowDataProvider,
            TreeLayer treeLayer, GridControlContext<D> context) {
        super(treeLayer);
        this.selectionProvider = selectionProvider;
        this.rowDataProvider = rowDataProvider;
        this.context = context;
        // Runs after the fields are assigned, because the handlers are built from
        // selectionProvider and rowDataProvider.
        registerCommandHandlers(treeLayer);
        configureLabelAccumulator(treeLayer);
    }

    /**
     * Registered on the tree layer itself, so the package's expand and collapse commands are
     * handled here when they reach this layer.
     */
    private void registerCommandHandlers(TreeLayer treeLayer) {
        treeLayer.registerCommandHandler(
                new TreeExpandCommandHandler<>(treeLayer, selectionProvider, rowDataProvider));
        treeLayer.registerCommandHandler(
                new TreeCollapseCommandHandler<>(treeLayer, selectionProvider, rowDataProvider));
    }

    private void configureLabelAccumulator(TreeLayer treeLayer) {
        // Replaces any label accumulator already set on the tree layer.
        treeLayer.setConfigLabelAccumulator(new IConfigLabelAccumulator() {
            @Override
            public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
                // The row position is used directly as an index into the context's tree list; rows
                // at depth 0 get the "tree_root" label for styling.
                if (context.getTreeList().depth(rowPosition) == 0) {
                    configLabels.addLabel("tree_root");
                }
            }
        });
    }

    @Override
    public void configureRegistry(IConfigRegistry configRegistry) {
        // Adds nothing to the inherited registry configuration.
        super.configureRegistry(configRegistry);
    }

    @Override
    public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
        // Bindings are added after the inherited ones, so the plain arrow keys below are placed in
        // front of them.
        super.configureUiBindings(uiBindingRegistry);
        TreeExpandCollapseKeyAction<D> action = new TreeExpandCollapseKeyAction<>(selectionProvider, rowDataProvider);
        // registerFirstKeyBinding puts plain left and right at the front of the binding list, so
        // they are matched before bindings registered earlier.
        uiBindingRegistry.registerFirstKeyBinding(new KeyEventMatcher(SWT.NONE, SWT.ARROW_LEFT), action);
        uiBindingRegistry.registerFirstKeyBinding(new KeyEventMatcher(SWT.NONE, SWT.ARROW_RIGHT), action);
        // Alt+left reaches the action but collapses just like plain left; Alt+right and Alt+keypad
        // plus expand to the deep level.
        uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.ALT, SWT.ARROW_LEFT), action);
        uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.NONE, SWT.KEYPAD_SUBTRACT), action);
        uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.ALT, SWT.ARROW_RIGHT), action);
        uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.NONE, SWT.KEYPAD_ADD), action);
        uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.ALT, SWT.KEYPAD_SUBTRACT), action);
        uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.ALT, SWT.KEYPAD_ADD), action);
        // Divide and multiply act on the whole tree, not only on the selected rows.
        uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.NONE, SWT.KEYPAD_DIVIDE), action);
        uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.NONE, SWT.KEYPAD_MULTIPLY), action);
    }
}
