/*
 * Wraps an image path and resolves it on each call through the default Activator's image registry,
 * which keeps the Image and its descriptor.
 */
package com.vector.ctrl.internal;

import com.vector.ctrl.ISharedImage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class SharedImage implements ISharedImage {
    private final String imageFilePath;

    public SharedImage(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    @Override
    public Image getImage() {
        // The path is the registry key, so it must match the key the images were registered under.
        return Activator.getDefault().getImageRegistry().get(imageFilePath);
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return Activator.getDefault().getImageRegistry().getDescriptor(imageFilePath);
    }
}
