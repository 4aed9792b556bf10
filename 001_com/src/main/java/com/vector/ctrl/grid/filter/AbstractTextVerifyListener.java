/*
 * A verify listener that builds what a Text or StyledText will contain once the pending edit is
 * applied, then passes that string with the event to verifyTextContent.
 */
package com.vector.ctrl.grid.filter;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Listener used to calculate the resulting text when the user types something into a text field.
 */
public abstract class AbstractTextVerifyListener implements VerifyListener {
  @Override
  public void verifyText(VerifyEvent e) {
    String currentContent = getWidgetText(e.widget);

    // Splices the replacement into the current content. Example: content "abc" with start 1, end 2
    // and text "X" gives "a" + "X" + "c" = "aXc". The widget must be a Text or StyledText, because
    // getWidgetText returns null for any other widget.
    StringBuilder newFilter = new StringBuilder(currentContent.substring(0, e.start));
    newFilter.append(e.text);
    newFilter.append(currentContent.substring(e.end));
    verifyTextContent(e, newFilter.toString());
  }

  private String getWidgetText(Widget w) {
    if (w instanceof Text) {
      return ((Text) w).getText();
    }
    if (w instanceof StyledText) {
      return ((StyledText) w).getText();
    }
    return null;
  }

  protected abstract void verifyTextContent(VerifyEvent e, String newText);
}
