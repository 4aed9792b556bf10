package com.vector.ctrl.grid.editing;

import com.vector.ctrl.grid.util.CellHelper;

import java.util.function.Predicate;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.ui.matcher.IMouseEventMatcher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;

/**
 * Factories for mouse matchers that fire on Alt clicks, plus ready-made instances for cells
 * labelled "UNDERLINE".
 */
public final class UnderlinedTextBodyCellMouseMatchers {
  private UnderlinedTextBodyCellMouseMatchers() {
    // nothing to do
  }


  /**
   * ALT_DOWN_CLICK and ALT_DOWN come from factories with identical bodies, so they currently match
   * exactly the same events.
   */
  public static final IMouseEventMatcher ALT_DOWN_CLICK = createAltDownClickMatcher(l -> l.hasLabel("UNDERLINE"));
  /**
   * Create an {@link IMouseEventMatcher} that matches mouse events with the
   * stateMask {@link SWT#ALT} on a cell whose config labels fulfil the given
   * condition.
   *
   * @param regionCondition condition on the config labels of the cell
   * @return An {@link IMouseEventMatcher} that matches alt mouse events on
   *         matching cells.
   */
  public static IMouseEventMatcher createAltDownClickMatcher(Predicate<LabelStack> regionCondition) {
    return new IMouseEventMatcher() {
      @Override
      public boolean matches(NatTable natTable, MouseEvent event, LabelStack regionLabels) {
        if ((event.stateMask & SWT.ALT) == SWT.ALT) {
          // The cell comes from the event itself; the regionLabels argument is ignored and the
          // condition tests the cell's own config labels.
          ILayerCell cellFromEvent = CellHelper.getCellFromEvent(event);
          // No cell under the pointer means no match, even with Alt held.
          if (cellFromEvent == null) {
            return false;
          }

          if (regionCondition.test(cellFromEvent.getConfigLabels())) {
            return true;
          }
        }
        return false;
      }
    };
  }

  public static final IMouseEventMatcher ALT_DOWN = createAltDownMatcher(l -> l.hasLabel("UNDERLINE"));
  /**
   * Create an {@link IMouseEventMatcher} that matches mouse events with the
   * stateMask {@link SWT#ALT} on a cell whose config labels fulfil the given
   * condition.
   *
   * @param regionCondition condition on the config labels of the cell
   * @return An {@link IMouseEventMatcher} that matches alt mouse events on
   *         matching cells.
   */
  public static IMouseEventMatcher createAltDownMatcher(Predicate<LabelStack> regionCondition) {
    return new IMouseEventMatcher() {
      @Override
      public boolean matches(NatTable natTable, MouseEvent event, LabelStack regionLabels) {
        if ((event.stateMask & SWT.ALT) == SWT.ALT) {
          // Same rule as the click matcher: the cell comes from the event and regionLabels is not
          // consulted.
          ILayerCell cellFromEvent = CellHelper.getCellFromEvent(event);
          if (cellFromEvent == null) {
            return false;
          }

          if (regionCondition.test(cellFromEvent.getConfigLabels())) {
            return true;
          }
        }
        return false;
      }
    };
  }

}
