package com.vector.ctrl.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.ICtrlColors;
import com.vector.ctrl.ICtrlImages;
import com.vector.ctrl.ISharedImage;
import com.vector.ctrl.grid.IGridImages;

class CtrlResourcesTest extends HostTestSupport {

    /** C26: a caller gets a shared colour by its RGB and an image of the plug-in for a button. */
    @Test
    void c26ColorAndImage() {
        Color orange = ICtrlColors.INSTANCE.getColor(ICtrlColors.ORANGE);
        assertEquals(ICtrlColors.ORANGE, orange.getRGB());
        assertSame(orange, ICtrlColors.INSTANCE.getColor(new RGB(255, 127, 39)));

        Image image = ICtrlImages.INSTANCE.selectAll().getImage();
        assertNotNull(image);
        Button button = new Button(shell, SWT.PUSH);
        button.setImage(image);
        assertSame(image, button.getImage());
    }

    /** C26: every image of ICtrlImages is there, as image and descriptor, 8 pixels for decorations, else 16. */
    @Test
    void c26AllImagesWithTheirSizes() {
        ICtrlImages images = ICtrlImages.INSTANCE;
        Map<ISharedImage, Integer> sizes = new LinkedHashMap<>();
        sizes.put(images.file(), 16);
        sizes.put(images.folder(), 16);
        sizes.put(images.deleteGray(), 16);
        sizes.put(images.showInExplorer(), 16);
        sizes.put(images.selectAll(), 16);
        sizes.put(images.deselectAll(), 16);
        sizes.put(images.errorDecoration(), 8);
        sizes.put(images.infoDecoration(), 8);
        sizes.put(images.warningDecoration(), 8);
        sizes.forEach((image, size) -> assertImage(image.getImageDescriptor(), image.getImage(), size));
    }

    /** G31: every image of IGridImages comes from the grid plug-in's registry, 8 pixels for decorations, else 16. */
    @Test
    void g31GridImagesWithTheirSizes() {
        IGridImages images = IGridImages.INSTANCE;
        Map<com.vector.ctrl.grid.ISharedImage, Integer> sizes = new LinkedHashMap<>();
        sizes.put(images.blank(), 16);
        sizes.put(images.deleteGray(), 16);
        sizes.put(images.treeRowExpanded(), 16);
        sizes.put(images.treeRowExpandedHighlighted(), 16);
        sizes.put(images.treeRowCollapsed(), 16);
        sizes.put(images.treeRowCollapsedHighlighted(), 16);
        sizes.put(images.errorDecoration(), 8);
        sizes.put(images.infoDecoration(), 8);
        sizes.put(images.warningDecoration(), 8);
        sizes.forEach((image, size) -> assertImage(image.getImageDescriptor(), image.getImage(), size));
    }

    /** The image has a descriptor and is size pixels wide and high. */
    private static void assertImage(ImageDescriptor descriptor, Image image, int size) {
        assertNotNull(descriptor);
        assertEquals(size, image.getBounds().width);
        assertEquals(size, image.getBounds().height);
    }
}
