/*
 * Loads icons from the activator's bundle as SWT images and hands out copies of one cached blank
 * template image.
 */
package com.vector.ctrl.grid.style;

import com.vector.ctrl.grid.Activator;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public final class Util {
	private Util() {

	}

	/**
	 * Loaded lazily on the first createStateContainer call and kept for the class's lifetime;
	 * callers only ever receive copies of it.
	 */
	private static Image template = null;

	public static Image createStateContainer() {
		if (template == null) {
			template = loadImage("blank16");
		}
		// SWT.IMAGE_COPY gives each caller its own image, so a caller can draw on or dispose its
		// copy without touching the shared template.
		return new Image(Display.getDefault(), template, SWT.IMAGE_COPY);
	}

	public static Image loadImage(String imgBasename) {
		return loadImage(imgBasename, "png");
	}

	public static Image loadImage(String imgBasename, String extension) {
		ImageDescriptor descriptor = getImageDescriptor(imgBasename, extension);
		return descriptor.createImage();
	}

	public static ImageDescriptor getImageDescriptor(String imgBasename, String extension) {
		Bundle bundle = Activator.getContext().getBundle();
		// The entry path is built relative to the bundle root; for example, blank16 and png give
		// icons/blank16.png.
		URL url = bundle.getEntry("icons/" + imgBasename + "." + extension); //$NON-NLS-1$ //$NON-NLS-2$
		ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
		return descriptor;
	}

}
