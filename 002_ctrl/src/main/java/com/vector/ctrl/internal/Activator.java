/*
 * Plug-in activator that holds a static reference to the running instance between start and stop.
 * It registers every entry under the bundle's images folder in the plug-in image registry, and
 * lazily creates one shared FormToolkit that stop disposes.
 */
package com.vector.ctrl.internal;

import java.util.Enumeration;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin
{
    private static final String IMAGES_PATH = "images";
    
    private static Activator instance;
    private FormToolkit formToolkit;
    
    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // The instance is published only after super.start returns, so getDefault yields null
        // before start and after stop.
        instance = this;
    }
    
    @Override
    public void stop(BundleContext context) throws Exception
    {
        // The reference is cleared and the toolkit disposed before the superclass stops the
        // plug-in.
        instance = null;
        if (formToolkit != null)
        {
            formToolkit.dispose();
            formToolkit = null;
        }
        super.stop(context);
    }
    
    public static Activator getDefault()
    {
        return instance;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void initializeImageRegistry(ImageRegistry reg)
    {
        // getEntryPaths returns null when the folder does not exist, and then no images are
        // registered; the raw Enumeration it returns is why the method suppresses unchecked
        // warnings.
        Enumeration<String> paths = getBundle().getEntryPaths(IMAGES_PATH);
        if (paths == null)
        {
            return;
        }
        while (paths.hasMoreElements())
        {
            String path = paths.nextElement();
            // The entry path serves both as the registry key and as the plug-in-relative location
            // of the image.
            reg.put(path, imageDescriptorFromPlugin("com.vector.ctrl", path));
        }
    }
    
    /**
     * @return a common FormToolkit instance (created lazily).
     */
    public FormToolkit getFormToolkit()
    {
        // Display.getCurrent is null off the UI thread, so the first call must come from the UI
        // thread; later calls return the same toolkit.
        if (formToolkit == null)
        {
            formToolkit = new FormToolkit(Display.getCurrent());
            formToolkit.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        }
        return formToolkit;
    }
}
