/*
 * Keeps the running plug-in instance and its OSGi bundle context in static fields, and fills the
 * shared image registry from the bundle's icons folder. start() sets both statics once the
 * superclass has started, and stop() clears them once it has stopped. Outside that window,
 * getDefault() and getContext() return null.
 */
package com.vector.ctrl.grid;

import java.util.Enumeration;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
* The activator class controls the plug-in life cycle
*/
public class Activator extends AbstractUIPlugin
{

	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.vector.ctrl.grid"; //$NON-NLS-1$

	/** The bundle context. */
	private static BundleContext context;

	/** The static singleton instance. */
	private static Activator instance = null;

	/** The Constant ICONS_FOLDER. */
	private static final String ICONS_FOLDER = "icons";

	public static BundleContext getContext()
	{
		return context;
	}

	public static Activator getDefault()
	{
		return instance;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext bundleContext) throws Exception
	{
		super.start(bundleContext);
		// Reached only if super.start returns normally, so a start that throws leaves both statics
		// unset.
		instance = this;
		Activator.context = bundleContext;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception
	{
		super.stop(bundleContext);
		Activator.context = null;
		instance = null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry registry)
	{
		// Each entry path is both the registry key and the path passed to
		// imageDescriptorFromPlugin, so callers look an image up by that same bundle-relative
		// path.
		Enumeration<String> entryList = getBundle().getEntryPaths(ICONS_FOLDER);
		while (entryList.hasMoreElements())
		{
			String icon = entryList.nextElement();
			registry.put(icon, imageDescriptorFromPlugin(PLUGIN_ID, icon));
		}
	}
}
