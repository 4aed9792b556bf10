package com.vector.ctrl;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * A verify listener, that operates on a single text.
 * This eliminates the need to deal with Text or StyledText directly.
 */
abstract public class AbstractTextVerifyListener implements VerifyListener {

	/**
	 * Builds the text as it will read after the edit, e.g. "abc" with start 1, end 2, text "X"
	 * gives "aXc".
	 */
	public void verifyText(final VerifyEvent e) {
		final String content = extractText(e.widget);

		final StringBuilder newContent = new StringBuilder(content.substring(0, e.start));
		newContent.append(e.text);
		newContent.append(content.substring(e.end));

		verifyTextContent(e, newContent.toString());
	}

	private String extractText(Widget widget) {
	    if (widget instanceof Text) {
	        return ((Text) widget).getText();
	    }
	    if (widget instanceof StyledText) {
            return ((StyledText) widget).getText();
        }
	    return null;
	}

	abstract protected void verifyTextContent(final VerifyEvent e, final String newTextContent);
}
