/*
 * Gathers appended text into a StyledString that is created lazily on the first append, so build
 * returns null when nothing was appended.
 */
package com.vector.ctrl.tree;

import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

public class StyledStringBuilder implements IStyledStringBuilder {

	private StyledString styledString;

	@Override
	public IStyledStringBuilder append(Object text) {
		// A null styler appends the text without styling.
		return appendWithStyler(text, null);
	}

	@Override
	public IStyledStringBuilder append(Object text, Consumer<TextStyle> style) {
		Objects.requireNonNull(style);
		// Wraps the callback in a Styler so StyledString applies it to the range of this appended
		// text.
		return appendWithStyler(text, new StyledString.Styler() {
			@Override
			public void applyStyles(TextStyle textStyle) {
				style.accept(textStyle);
			}
		});
	}

	private IStyledStringBuilder appendWithStyler(Object text, @Nullable StyledString.Styler styler) {
		if (styledString == null) {
			styledString = new StyledString();
		}
		styledString.append(text.toString(), styler);
		return this;
	}

	public StyledString build() {
		return styledString;
	}

}
