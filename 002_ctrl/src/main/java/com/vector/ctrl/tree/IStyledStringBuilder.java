/*
 * Declares chained text appending, optionally styled by a callback that edits a TextStyle.
 */
package com.vector.ctrl.tree;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.TextStyle;

public interface IStyledStringBuilder {

	IStyledStringBuilder append(Object text);

	IStyledStringBuilder append(Object text, Consumer<TextStyle> style);

}
