/*
 * Resolves an image by its path in the Activator's image registry on every request, so the
 * registry keeps ownership of the image.
 */
package com.vector.ctrl.grid.internal;

import com.vector.ctrl.grid.Activator;
import com.vector.ctrl.grid.ISharedImage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * To handle shared images stored in the
 * {@link org.eclipse.jface.resource.ImageRegistry}.
 */
public class SharedImage implements ISharedImage {

	private final String imagePath;

	public SharedImage(String imagePath) {
		this.imagePath = imagePath;
	}

	@Override
	public Image getImage() {
		// JFace ImageRegistry.get returns null when nothing is registered under this key.
		return Activator.getDefault().getImageRegistry().get(imagePath);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return Activator.getDefault().getImageRegistry().getDescriptor(imagePath);
	}
}
