/*
 * Gives one shared image both as a JFace descriptor and as an SWT Image.
 */
package com.vector.ctrl;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public interface ISharedImage {
    ImageDescriptor getImageDescriptor();
    Image getImage();
}
