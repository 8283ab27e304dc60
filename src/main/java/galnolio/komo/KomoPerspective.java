package galnolio.komo;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * 
 * Implements the IPerspectiveFactory interface
 * to define the initial layout and views
 * and create a perspective extension
 * 
 */
public class KomoPerspective implements IPerspectiveFactory {

	/**
	 * Constructor for KomoPerspective.
	 */
	public KomoPerspective() {
		// The initial layout has no fast views, view shortcuts or perspective shortcuts; the three
		// helpers are empty.
		super();
	}

	public final void createInitialLayout(IPageLayout layout) {
		addFastViews(layout);
		addViewShortcuts(layout);
		addPerspectiveShortcuts(layout);
	}

	private void addFastViews(IPageLayout layout) {
	}

	private void addViewShortcuts(IPageLayout layout) {
	}

	private void addPerspectiveShortcuts(IPageLayout layout) {
	}
	
}
