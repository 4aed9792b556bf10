package com.vector.ctrl;

import com.vector.ctrl.internal.CtrlColors;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Provides color objects by their {@link RGB} values.
 */
public interface ICtrlColors {
	public static final RGB BRICK_RED = new RGB(165, 42, 42);

	public static final RGB GRAY = new RGB(160, 162, 175);

	public static final RGB PURPLE = new RGB(205, 109, 154);

	public static final RGB ORANGE = new RGB(255, 127, 39);

	public static final RGB WHITE = new RGB(255, 255, 255);

	public static final RGB BRIGHT_RED = new RGB(255, 89, 44);

	public static final RGB VECTOR_CI_GREY = new RGB(86, 92, 94);

	public static final RGB VECTOR_CI_RED = new RGB(183, 0, 50);

	/**
	 * Shared instance through which color lookups are made.
	 */
	public static final ICtrlColors INSTANCE = new CtrlColors();

	/**
	 * The key is RGB.toString(), so RGB objects with equal components always give the same key.
	 */
	public static String getKey(final RGB rgb) {
		return rgb.toString();
	}

	/**
	 * Provides the requested {@link Color} value.
	 *
	 * @param rgb
	 *            of the {@link Color} to get
	 * @return an instance of {@link Color}
	 */
	Color getColor(RGB rgb);

}
