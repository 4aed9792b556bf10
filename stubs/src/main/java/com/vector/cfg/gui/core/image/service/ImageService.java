// Stand-in for the maker's image service (not served by any registry): the implementation behind
// IImageService.getInstance().
package com.vector.cfg.gui.core.image.service;

import com.vector.cfg.gui.core.image.service.specification.EErrors;
import com.vector.cfg.gui.core.image.service.specification.EGeneral;
import com.vector.severities.types.ESeverityType;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Blank placeholder images, cached per display and disposed with it.
 */
final class ImageService implements IImageService {

    static final ImageService INSTANCE = new ImageService();

    private final Map<IImageSpec, ImageDescriptor> descriptors = new HashMap<>();
    private final Map<Display, Map<IImageSpec, Image>> images = new HashMap<>();

    private ImageService() {
    }

    @Override
    public synchronized ImageDescriptor getImageDescriptor(IImageSpec spec) {
        return descriptors.computeIfAbsent(spec, s -> {
            int size = s.toString().endsWith("8") ? 8 : 16;
            ImageData data = new ImageData(size, size, 32, new PaletteData(0xFF0000, 0xFF00, 0xFF));
            // All alpha values 0: fully transparent.
            data.alphaData = new byte[size * size];
            return ImageDescriptor.createFromImageData(data);
        });
    }

    @Override
    public synchronized Image getImage(IImageSpec spec) {
        final Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        Map<IImageSpec, Image> cache = images.get(display);
        if (cache == null) {
            cache = new HashMap<>();
            images.put(display, cache);
            Runnable register = () -> display.disposeExec(() -> release(display));
            if (display.getThread() == Thread.currentThread()) {
                register.run();
            } else {
                display.asyncExec(register);
            }
        }
        return cache.computeIfAbsent(spec, s -> getImageDescriptor(s).createImage(display));
    }

    private synchronized void release(Display display) {
        Map<IImageSpec, Image> cache = images.remove(display);
        if (cache != null) {
            cache.values().forEach(Image::dispose);
        }
    }

    @Override
    public Image getImage(ESeverityType severity, boolean small) {
        if (severity == null) {
            return null;
        }
        switch (severity) {
            case ERROR:
                return getImage(small ? EErrors.ERROR8 : EErrors.ERROR);
            case WARNING:
                return getImage(small ? EGeneral.WARNING8 : EGeneral.WARNING);
            default:
                return getImage(small ? EGeneral.INFORMATION_8 : EGeneral.INFORMATION);
        }
    }

    @Override
    public Image getHighestSeverityImage(ESeverityType... severities) {
        ESeverityType highest = null;
        for (ESeverityType severity : severities) {
            // The enum declares the most severe first.
            if (severity != null && (highest == null || severity.ordinal() < highest.ordinal())) {
                highest = severity;
            }
        }
        return getImage(highest, false);
    }

    @Override
    public ImageDescriptor getCenteredOverlayedImage(Image image, ImageDescriptor overlay) {
        return new CompositeImageDescriptor() {

            @Override
            protected Point getSize() {
                Rectangle bounds = image.getBounds();
                return new Point(bounds.width, bounds.height);
            }

            @Override
            protected void drawCompositeImage(int width, int height) {
                drawImage(createCachedImageDataProvider(image), 0, 0);
                CachedImageDataProvider top = createCachedImageDataProvider(overlay);
                drawImage(top, (width - top.getWidth()) / 2, (height - top.getHeight()) / 2);
            }
        };
    }
}
