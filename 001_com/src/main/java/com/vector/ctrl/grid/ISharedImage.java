/*
 * Handle giving one shared icon as an SWT Image or a JFace ImageDescriptor.
 */
package com.vector.ctrl.grid;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public interface ISharedImage {
	public Image getImage();

	public ImageDescriptor getImageDescriptor();
}
