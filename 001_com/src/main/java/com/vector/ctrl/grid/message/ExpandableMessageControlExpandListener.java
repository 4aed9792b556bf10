package com.vector.ctrl.grid.message;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Sash;

/**
 * Handles the expand event of an {@link ExpandableMessageControl}. Goal is to hide/show the table if the bar is collapsed (no
 * offset) and react in a proper way if space is not sufficient in the expanded state.
 * 
 */
public class ExpandableMessageControlExpandListener implements ExpandListener {

  /**
   * The weights applied to the sash form when the widget is expanded.
   */
  private int[] weights;

  /**
   * The sash form containing the expandable widget.
   */
  private final SashForm sashForm;

  /**
   * Minimum pixel height the expandable should get when expanded; below it the weights are reset.
   */
  private final int minHeight;

  private final ExpandableMessageControl expandable;

  /**
   * Either SWT.TOP or SWT.BOTTOM; checked at the end of the constructor.
   */
  private final int position;

  /**
   * Creates a new listener.
   * @param defaultWeights the weights to show to widget <code>expandable</code> in the correct size
   * @param sashForm the sash for which implements the weighty
   * @param minTableHeight the minimum height (of the value table)
   * @param controlListener the listener registered on the parent of the expandable widget
   * @param expandableMessageControl the expandable widget
   * @param sashAlignment the position of the expandable widget, {@link SWT#TOP} or {@link SWT#BOTTOM}
   */
  public ExpandableMessageControlExpandListener(int[] defaultWeights, SashForm sashForm, int minTableHeight,
      ControlListener controlListener, ExpandableMessageControl expandableMessageControl, int sashAlignment) {
    super();
    weights = defaultWeights;
    this.sashForm = sashForm;
    minHeight = minTableHeight;
    expandable = expandableMessageControl;
    position = sashAlignment;
    // Also a reference on this parent is used here - a little tricky?!
    expandableMessageControl.getParent().addControlListener(controlListener);
    // Runs after all fields are set. Throws IllegalArgumentException for any alignment other than
    // TOP or BOTTOM.
    checkPosition();
  }

  @Override
  public void itemExpanded(ExpandEvent e) {
    // Pixel height the expandable would get: its weight share times the client height. For
    // example, weights {1,2} at TOP with 300 px give 100 px.
    double offsetY = (isTop() ? getSashRatio() : 1.0 - getSashRatio())
        * sashForm.getClientArea().height;
    if (offsetY < minHeight) {
      // In case we have no space left, we need to reset it for
      // incoming changes
      resetWeights();
    }
    // Assumes the sash form has a Sash child; getSash returns null otherwise.
    getSash().setEnabled(true);
    // Same background as parent if DLPSashForm, otherwise the widget shadow color
    Color parentBg = "DLPSashForm".equals(sashForm.getClass().getSimpleName()) ? //$NON-NLS-1$
        getParentBackground() : e.display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
    sashForm.setBackground(parentBg);
    // Applied after the possible reset, so a too-small stored ratio is never restored.
    sashForm.setWeights(weights);

    relayout();
  }

  @Override
  public void itemCollapsed(ExpandEvent e) {
    // A disabled sash keeps the collapsed header from being dragged open.
    getSash().setEnabled(false);
    sashForm.setBackground(getParentBackground());
    // The collapse weights are not stored in weights, so the next expand restores the previous
    // ratio.
    updateWeights(sashForm.getClientArea());

    relayout();
  }

  private Color getParentBackground() {
    return expandable.getParent().getBackground();
  }

  private boolean isTop() {
    return position == SWT.TOP;
  }

  private double getSashRatio() {
    // Needs at least two weights with a non-zero sum. For example, {1,2} gives 0.333.
    return (double) weights[0] / (weights[0] + weights[1]);
  }

  /** Resets the weights if the available height is not sufficient (for large messages). */
  private void resetWeights() {
    // Gives the expandable one third of the height, on whichever side it sits.
    weights = isTop() ? new int[] { 1, 2 } : new int[] { 2, 1 };
  }

  /**
   * Returns the vertical sash.
   * @return the vertical sash
   */
  private Sash getSash() {
    for (Control c : sashForm.getChildren()) {
      if (c instanceof Sash) {
        return (Sash) c;
      }
    }
    return null;
  }

  /** This correctly handles collapse. */
  private void updateWeights(Rectangle clientArea) {
    // Sizes the expandable to exactly its header. For example, height 300, header 24, TOP gives
    // {24, 276}.
    int upper = 0;
    int lower = 0;
    if (isTop()) {
      upper = expandable.getHeaderHeight();
      lower = clientArea.height - expandable.getHeaderHeight();
    } else {
      upper = clientArea.height - expandable.getHeaderHeight();
      lower = expandable.getHeaderHeight();
    }
    sashForm.setWeights(new int[] {upper, lower});
  }

  /**
   * Checks that the message control is on the upper or lower part of the SashForm.
   * <br /><b>Here:</b> TOP and BOTTOM are possible.
   * @throws IllegalArgumentException if the alignment is not supported
   */
  private void checkPosition() {
    Assert.isLegal(position == SWT.TOP || position == SWT.BOTTOM);
  }

  /**
   * Sets the weights that have to be used while relayout of the
   * {@link SashForm#setWeights(int[])}.
   * @param actualWeights
   */
  public void setWeights(int[] actualWeights) {
    // The array is stored as given, not copied, and is used on the next expand.
    weights = actualWeights;
  }

  /**
   * Because the {@link SashForm} uses the parent for layout, it is necessary to make the next possible parent a scrolled composite
   * and trigger a layout of them. To be sure that the parent is righly replaced we reset the minSize.
   */
  private void relayout() {
    // Only FORM style relayouts ancestors; DIALOG returns here.
    if (EExpandableControlStyle.FORM != expandable.getHeaderStyle()) {
      return;
    }
    Composite parent = sashForm.getParent();

    // Lays out each ancestor up to, but not including, the first ScrolledComposite.
    while (parent != null && !(parent instanceof ScrolledComposite)) {
      parent.layout();
      parent = parent.getParent();

    }
    if (parent instanceof ScrolledComposite) {
      ScrolledComposite local = (ScrolledComposite) parent;
      // The min size only matters when the scrolled composite stretches its content, so it is
      // refreshed only then.
      if (local.getExpandHorizontal() || local.getExpandVertical()) {
        local.setMinSize(local.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT,
            true));
      }
    }
    // After the loop, parent is either null or the ScrolledComposite, so this runs only when one
    // was found.
    if (parent instanceof Composite) {
      parent.layout(true, true);
    }
  }
}
