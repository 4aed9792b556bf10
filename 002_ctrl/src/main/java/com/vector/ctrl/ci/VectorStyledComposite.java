/*
 * Builds a banner inside a parent composite as a two-column grid: the left column is a narrow
 * white strip spanning four rows, and the right column stacks a logo row, a grey area, a red area
 * and a white bottom area. The constructor stores three optional callbacks and builds the widgets
 * at once. It passes the grey, red and bottom composites to the top, middle and bottom callbacks,
 * in that order, so callers can fill those areas with their own controls. getControl hands out the
 * outer composite.
 */
package com.vector.ctrl.ci;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.ECommon;
import com.vector.ctrl.ICtrlColors;

import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class VectorStyledComposite
{
    /**
     * Minimum heights of the bottom, red and grey areas, the logo row's minimum width, and the
     * width hint of the white strip on the left.
     */
    private static final int BOTTOM_MIN_HEIGHT = 80;
    private static final int RED_MIN_HEIGHT = 67;
    private static final int TOP_MIN_HEIGHT = 100;
    private static final int MIN_WIDTH = 400;
    private static final int WIDTH_HINT = 50;
    
    /**
     * Each callback may be null, in which case its area stays empty but keeps its colour and
     * minimum height.
     */
    private final Consumer<Composite> topConsumer;
    private final Consumer<Composite> middleConsumer;
    private final Consumer<Composite> bottomConsumer;
    
    /**
     * Outer two-column composite, assigned once by create and returned by getControl.
     */
    private Composite bannerComposite;
    
    
    /**
     * Widgets are created inside the constructor, so it must run on the SWT UI thread with a
     * parent that is not disposed.
     */
    public VectorStyledComposite(final Composite parent, final Consumer<Composite> topConsumer, final Consumer<Composite> middleConsumer,
        final Consumer<Composite> bottomConsumer)
    {
        this.topConsumer = topConsumer;
        this.middleConsumer = middleConsumer;
        this.bottomConsumer = bottomConsumer;
        create(parent);
    }
    
    private void create(Composite parent)
    {
        final Color bannerBackground = JFaceColors.getBannerBackground(parent.getDisplay());
        final Color bannerForeground = JFaceColors.getBannerForeground(parent.getDisplay());
        
        // prepare the banner composite
        bannerComposite = new Composite(parent, SWT.NONE);
        bannerComposite.setBackground(bannerBackground);
        bannerComposite.setForeground(bannerForeground);
        // Zero margins and spacing make the coloured areas touch each other and the edges of the
        // banner.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        bannerComposite.setLayout(gridLayout);
        bannerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // prepare the white area on the left before the logo
        Composite bannerFill = new Composite(bannerComposite, SWT.NONE);
        bannerFill.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        bannerFill.setForeground(bannerForeground);
        bannerFill.setLayout(new GridLayout(1, false));
        // A vertical span of 4 covers the logo, grey, red and bottom rows of the second column,
        // giving one continuous white band beside all of them.
        GridData layoutData = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 4);
        layoutData.widthHint = WIDTH_HINT;
        bannerFill.setLayoutData(layoutData);
        
        // prepare the logo area
        Composite logoComposite = new Composite(bannerComposite, SWT.NONE);
        logoComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        logoComposite.setForeground(bannerForeground);
        gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        logoComposite.setLayout(gridLayout);
        // The logo row takes extra width but keeps its natural height at the top; its minimum
        // width of 400 stops the banner from shrinking below that.
        layoutData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
        layoutData.minimumWidth = MIN_WIDTH;
        logoComposite.setLayoutData(layoutData);
        
        // The logo is added before the grey area so that it occupies the first row of the right
        // column.
        prepareLogoControl(logoComposite);
        
        Composite grey = new Composite(bannerComposite, SWT.NONE);
        grey.setBackground(ICtrlColors.INSTANCE.getColor(ICtrlColors.VECTOR_CI_GREY));
        grey.setForeground(bannerForeground);
        gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        grey.setLayout(gridLayout);
        // The grey, red and bottom areas all grab excess space in both directions, so extra height
        // is shared among them, each with its own minimum height.
        layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        layoutData.minimumHeight = TOP_MIN_HEIGHT;
        grey.setLayoutData(layoutData);
        
        // The callback gets a composite that already has a one-column GridLayout, so controls it
        // adds should use GridData.
        if (topConsumer != null)
        {
            topConsumer.accept(grey);
        }
        
        Composite red = new Composite(bannerComposite, SWT.NONE);
        red.setBackground(ICtrlColors.INSTANCE.getColor(ICtrlColors.VECTOR_CI_RED));
        red.setForeground(bannerForeground);
        gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        red.setLayout(gridLayout);
        layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        layoutData.minimumHeight = RED_MIN_HEIGHT;
        red.setLayoutData(layoutData);
        
        if (middleConsumer != null)
        {
            middleConsumer.accept(red);
        }
        
        Composite bottom = new Composite(bannerComposite, SWT.NONE);
        bottom.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        bottom.setForeground(bannerForeground);
        gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        bottom.setLayout(gridLayout);
        layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        layoutData.minimumHeight = BOTTOM_MIN_HEIGHT;
        bottom.setLayoutData(layoutData);
        
        if (bottomConsumer != null)
        {
            bottomConsumer.accept(bottom);
        }
    }
    
    /**
     * Adds a label showing the image from the image service, pinned to the top-left of the logo
     * row without taking extra width.
     */
    private void prepareLogoControl(Composite logoComposite)
    {
        Label vectorLogo = new Label(logoComposite, SWT.NONE);
        GridData labelLayoutData = new GridData();
        labelLayoutData.horizontalAlignment = SWT.BEGINNING;
        labelLayoutData.verticalAlignment = SWT.BEGINNING;
        labelLayoutData.grabExcessHorizontalSpace = false;
        vectorLogo.setLayoutData(labelLayoutData);
        Image vectorImage = IImageService.getInstance().getImage(ECommon.VECTOR);
        vectorLogo.setImage(vectorImage);
    }
    
    /**
     * Returns the outer banner composite, which already carries FILL_BOTH grid layout data.
     */
    public Control getControl()
    {
        return bannerComposite;
    }
    
}
