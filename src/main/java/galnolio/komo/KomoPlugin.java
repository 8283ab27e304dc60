package galnolio.komo;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class KomoPlugin extends AbstractUIPlugin {
	
	//The shared instance.
	private static KomoPlugin plugin;
	
	/**
	 * The constructor.
	 */
	public KomoPlugin() {
		// The newest instance becomes the shared one; it is read through getDefault.
		super();
		
		// Keep a reference to this object so we can access preferences
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// Makes sure the plugin's state location exists
		this.getStateLocation();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// After stop, getDefault returns null, so callers must not use it once the plugin has
		// stopped.
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static KomoPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns an image descriptor for the image file at
	 * the given plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// Must match the bundle's symbolic name, or images will not be found.
		return imageDescriptorFromPlugin("galnolio.komo", path);
	}

	/**
	 * Returns the image for the image file at the given plug-in relative path, made once and kept
	 * in the plug-in's image registry, which disposes it
	 *
	 * @param path the path
	 * @return the shared image
	 */
	public static Image getImage(String path) {
		ImageRegistry registry = getDefault().getImageRegistry();
		if (registry.getDescriptor(path) == null) registry.put(path, getImageDescriptor(path));
		return registry.get(path);
	}

}
