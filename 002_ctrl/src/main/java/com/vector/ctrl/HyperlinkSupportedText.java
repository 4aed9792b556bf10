package com.vector.ctrl;

import com.vector.cfg.util.platform.files.IFileOpenHandler;
import com.vector.cfg.util.platform.files.UrlResolutionException;
import com.vector.ctrl.internal.HyperlinkListener;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Extension of {@link ContextMenuStyledText} providing Hyperlink support.
 */
public class HyperlinkSupportedText extends ContextMenuStyledText {

	/**
	 * Each listener is created at most once. The null checks in initialize keep repeated calls
	 * from registering duplicate listeners.
	 */
	private HyperlinkListener hyperlinkListener = null;
	private Listener clickListener = null;

	/**
	 * Creates a new Styled Text control with the given parent control, style and initialized Hyperlink support. This will give
	 * the user the ability to open referenced hyperlinks.
	 * </p>
	 *
	 * @param parent
	 *            the parent control
	 * @param style
	 *            the custom style for the styled text
	 */
	public HyperlinkSupportedText(final Composite parent, final int style) {
		super(parent, style);
		initialize(Collections.<StyleRange> emptyList());
	}

	/**
	 * Creates a new Styled Text control with the given parent control, style and initialized Hyperlink support. This will give
	 * the user the ability to open referenced hyperlinks.
	 * </p>
	 *
	 * @param parent
	 *            the parent control
	 * @param style
	 *            the custom style for the styled text
	 * @param headerStyles
	 *            all headers associated with the style for visual reference
	 */
	public HyperlinkSupportedText(final Composite parent, final int style, final List<StyleRange> headerStyles) {
		super(parent, style);
		initialize(headerStyles);
	}

	/**
	 * If already initialized, this only swaps the header styles on the existing listener.
	 * Otherwise it creates both listeners with these styles.
	 */
	public void setHeaderStyles(final List<StyleRange> headerStyles) {
		if (hyperlinkListener != null) {
			hyperlinkListener.setHeaderStyles(headerStyles);
		} else {
			initialize(headerStyles);
		}
	}

	private void initialize(final List<StyleRange> headerStyles) {
		if (hyperlinkListener == null) {
			hyperlinkListener = new HyperlinkListener(headerStyles);
			this.addLineStyleListener(hyperlinkListener);
		}

		if (clickListener == null) {
			clickListener = new Listener() {

				@Override
				public void handleEvent(final Event event) {
					// Only the left button (1) follows links. Other buttons are ignored.
					switch (event.button) {
					case 1:
						handleClick(event);
						break;
					default:
					}

				}

			};

			addListener(SWT.MouseUp, clickListener);
		}
	}

	private void handleClick(final Event event) {
		// -1 marks a click that is not over a character. getOffsetAtLocation throws
		// IllegalArgumentException in that case, which leaves the value at -1.
		int offsetAtLocation = -1;
		try {
			offsetAtLocation = getOffsetAtLocation(new Point(event.x, event.y));
		} catch (final IllegalArgumentException exc) {
			// The offset at location is not set.
		}
		
		if (offsetAtLocation != -1) {
			// Headers take precedence. A click inside a header range never opens a link, even if
			// that offset also lies in a hyperlink.
			final Optional<StyleRange> header = hyperlinkListener.isHeader(offsetAtLocation);
			if (!header.isPresent()) {
				final Optional<String> hyperlink = hyperlinkListener.isHyperlink(offsetAtLocation);
				if (hyperlink.isPresent()) {
					try {
						IFileOpenHandler.create().openUrl(hyperlink.get());
					} catch (UrlResolutionException exc) {
						final String error = exc.getMessage();

						final MessageBox msg = new MessageBox(this.getShell());
						msg.setMessage(error);
						msg.setText("Failed to open link...");
						msg.open();
					} 
				}
			}
		}
	}

}
