package galnolio.komo;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

/**
 * 
 * Implements the IPerspectiveFactory interface
 * to define the initial layout and views
 * and create a perspective extension
 * 
 */
public class Perspective implements IPerspectiveFactory {

	/**
	 * Constructor for Perspective.
	 */
	public Perspective() {
		super();
	}

	/**
	 * The editor area is hidden but still used as the anchor for placing the views.
	 */
	public void createInitialLayout(IPageLayout layout) {
		// Get the editor area
		String editorArea = layout.getEditorArea();

		// Hide the editor area
		layout.setEditorAreaVisible(false);

		// Add our navigation view
		layout.addStandaloneView("galnolio.komo.navigationView", false,
				IPageLayout.LEFT, 0.25f, editorArea);
		
		// Create a folder to show information
		IFolderLayout folder = layout.createFolder("messages",
				IPageLayout.TOP, 0.5f, editorArea);
		
        // Add the placeholder for the messages view
		folder.addPlaceholder("galnolio.komo.view:*");
        
		// The wildcard placeholder makes secondary instances of the view open in the same folder.
		folder.addView("galnolio.komo.view");
	        
        // Don't allow the navigation view to be closed
        IViewLayout navLayout = layout.getViewLayout("galnolio.komo.navigationView");
        // The navigation view cannot be closed, so the user always has a way back.
        navLayout.setCloseable(false);
        
	}

}
