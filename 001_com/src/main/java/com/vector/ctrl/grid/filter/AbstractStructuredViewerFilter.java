/*
 * A ViewerFilter base that couples a StructuredViewer with a FilterControl text field. attach
 * installs three listeners. Edits in the filter text are turned into the resulting text and handed
 * to filterTextChanged. Enter and Arrow Down in the text move into the viewer. When type-to-filter
 * is on, printable keys typed in the viewer are moved into the filter text, and Arrow Up can send
 * focus back to it. Subclasses supply the matching and selection logic through the four abstract
 * methods.
 */
package com.vector.ctrl.grid.filter;

import java.lang.Character.UnicodeBlock;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * @param <T> the type of viewer that gets filtered
 */
public abstract class AbstractStructuredViewerFilter<T extends StructuredViewer> extends ViewerFilter {
  static boolean isFilterKey(KeyEvent e) {
    if ((e.stateMask & SWT.MOD1) != 0 // Ctrl (Command on MacOSX)
        || (e.stateMask & SWT.MOD3) != 0 // Alt
        || (e.stateMask & SWT.MOD4) != 0 // Ctrl on MacOSX
        || e.character == ' ' || e.character == '\uffff' || Character.isISOControl(e.character)) {
      return false;
    }

    final UnicodeBlock block = UnicodeBlock.of(e.character);
    return block != null && block != UnicodeBlock.SPECIALS;
  }

  public T viewer;
  public FilterControl filterCtrl;

  private boolean typeToFilter;

  /**
   * Receives the text as it will look after the pending edit, before the widget applies it, so
   * filtering follows each keystroke.
   */
  private final VerifyListener textVerifyListener = new AbstractTextVerifyListener() {
    @Override
    protected void verifyTextContent(VerifyEvent e, String newText) {
      filterTextChanged(newText);
    }
  };

  private final KeyListener selectionKeyListener = new KeyAdapter() {

    @Override
    public void keyReleased(KeyEvent e) {
      switch (e.keyCode) {
        case SWT.CR:
        case SWT.KEYPAD_CR:
          // Only a non-null element from the subclass is selected. DefaultSelection is then fired
          // so that listeners react as they would to a default selection in the viewer.
          Object elementAt = getSingleMatchingElement();
          if (elementAt != null) {
            viewer.setSelection(new StructuredSelection(elementAt));
            viewer.getControl().setFocus();
            viewer.getControl().notifyListeners(SWT.DefaultSelection, null);
          }
          break;
        case SWT.ARROW_DOWN:
          // Focus moves into the viewer only when the subclass actually selected a first element.
          if (selectFirstElement()) {
            viewer.getControl().setFocus();
          }
          break;
      }
    }
  };

  /**
   * Redirects typing in the viewer to the filter text.
   */
  private final KeyListener filterKeyListener = new KeyAdapter() {

    @Override
    public void keyPressed(KeyEvent e) {
      // Arrow Up is tested first, so it takes precedence over type-to-filter.
      if (e.keyCode == SWT.ARROW_UP && focusOnFilterControlOnArrowUp()) {
        filterCtrl.getText().setFocus();
      } else if (typeToFilter && isFilterKey(e)) {
        // When nothing is being filtered, for example while the hint text is shown, the typed
        // character replaces the content instead of being appended to the hint.
        if (filterCtrl.isCurrentlyFiltering()) {
          filterCtrl.getText().append(new String(new char[] {e.character}));
        } else {
          filterCtrl.getText().setText(new String(new char[] {e.character}));
        }
        filterCtrl.getText().setFocus();
        // Puts the caret after the text, so the next typed character neither overwrites a
        // selection nor lands before it.
        filterCtrl.getText().setSelection(filterCtrl.getText().getCharCount());
        // Consumes the key so the viewer does not also handle it.
        e.doit = false;
      }
    }
  };

  /**
   * A repeat call with the same viewer and control only updates typeToFilter and refreshes.
   * Otherwise all listeners are removed from the old viewer and text before being added to the new
   * ones, so no listener is registered twice. The viewer and filterCtrl arguments must be
   * non-null.
   */
  public void attach(T viewer, FilterControl filterCtrl, boolean typeToFilter) {
    this.typeToFilter = typeToFilter;
    if (viewer == this.viewer && filterCtrl == this.filterCtrl) {
      this.viewer.refresh();
      return;
    }
    if (this.viewer != null) {
      this.viewer.removeFilter(this);
      this.viewer.getControl().removeKeyListener(filterKeyListener);
      this.viewer = null;
    }
    if (this.filterCtrl != null) {
      this.filterCtrl.getText().removeVerifyListener(textVerifyListener);
      this.filterCtrl.getText().removeKeyListener(selectionKeyListener);
      this.filterCtrl = null;
    }
    this.viewer = viewer;
    this.viewer.addFilter(this);
    this.viewer.getControl().addKeyListener(filterKeyListener);
    this.filterCtrl = filterCtrl;
    this.filterCtrl.getText().addVerifyListener(textVerifyListener);
    this.filterCtrl.getText().addKeyListener(selectionKeyListener);
  }

  protected abstract void filterTextChanged(String newText);

  protected abstract Object getSingleMatchingElement();

  protected abstract boolean focusOnFilterControlOnArrowUp();

  protected abstract boolean selectFirstElement();
}
