/*
 * Registers the grid body's editing mouse and key bindings with a NatTable binding registry, and
 * passes the shared grid context to the actions and matchers that need row or column data. Each
 * registerFirst call puts its binding ahead of the bindings registered before it, so the order in
 * this method decides which matcher is asked first.
 */
package com.vector.ctrl.grid.editing;

import com.vector.ctrl.grid.behaviour.DoubleClickMouseAction;
import com.vector.ctrl.grid.behaviour.MouseClickAction;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.painter.TriStateCheckboxPainter;

import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.edit.action.CellEditDragMode;
import org.eclipse.nebula.widgets.nattable.edit.action.KeyEditAction;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellPainterMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.LetterOrDigitKeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.SWT;

public class EditBindings<D> extends AbstractUiBindingConfiguration {

  private final GridControlContext<D> context;

  public EditBindings(GridControlContext<D> context) {
    this.context = context;
  }
  
  @Override
  public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
    uiBindingRegistry.registerMouseMoveBinding(UnderlinedTextBodyCellMouseMatchers.ALT_DOWN, new SetHandCursorAction() );

    uiBindingRegistry.registerSingleClickBinding(UnderlinedTextBodyCellMouseMatchers.ALT_DOWN_CLICK, new ClickInUnderlinedCellAction<D>(context) );

    uiBindingRegistry.registerFirstMouseMoveBinding(HyperlinkBodyCellMouseMatcher.HYPERLINK_HOVER_MATCHER, new SetHandCursorAction());
    // F2, the key code on the next line and any letter or digit all start editing the selected
    // cell through KeyEditAction; the first two match only when no modifier is held.
    uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(org.eclipse.swt.SWT.NONE, SWT.F2), new KeyEditAction());
    uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(org.eclipse.swt.SWT.NONE, 32), new KeyEditAction());

    uiBindingRegistry.registerKeyBinding( new LetterOrDigitKeyEventMatcher(), new KeyEditAction());

    uiBindingRegistry.registerFirstSingleClickBinding(
        new SelectedBodyCellMouseEventMatcher<D>(PolymorphicCellEditor.class, context), new MouseClickAction());
    
    // Because it is registered first after the selected-cell binding, a hyperlink click is matched
    // before that binding.
    uiBindingRegistry.registerFirstSingleClickBinding(HyperlinkBodyCellMouseMatcher.HYPERLINK_MATCHER, new ClickHyperlinkCellAction<D>(context));
    // A plain left double click anywhere in the body goes to the grid's double-click action,
    // together with the context.
    uiBindingRegistry.registerDoubleClickBinding(MouseEventMatcher.bodyLeftClick(SWT.NONE), new DoubleClickMouseAction<>(context));

    // Double clicks on cells drawn by the tri-state checkbox painter run MouseClickAction, the
    // same action used for the selected-cell single click.
    uiBindingRegistry.registerDoubleClickBinding(
        new CellPainterMouseEventMatcher(GridRegion.BODY, MouseEventMatcher.LEFT_BUTTON, TriStateCheckboxPainter.class), new MouseClickAction());
    // drag mode for checkbox cells
    uiBindingRegistry.registerFirstMouseDragMode(
    	new CellPainterMouseEventMatcher(GridRegion.BODY, MouseEventMatcher.LEFT_BUTTON, TriStateCheckboxPainter.class), new CellEditDragMode());
  }

}
