package galnolio.komo;

import galnolio.komo.datatools.ConnectionManager;
import galnolio.komo.datatools.PasswordManager;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * This class controls all aspects of the application's
 * execution
 */
public class Application implements IPlatformRunnable {
	
	// Database Connection Manager, globally accessible
	public static ConnectionManager dbConn = null;
	
	// Database password manager, globally accessible
	public static PasswordManager dbPassword = null;
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IPlatformRunnable#run(java.lang.Object)
	 */
	public final Object run(Object args) throws Exception {
		
		Display display = PlatformUI.createDisplay();
		
		// Both managers are created before the workbench starts, so actions and advisors may
		// assume these static fields are set while the workbench runs.
		dbConn = new ConnectionManager ();
		dbPassword = new PasswordManager ();
		
		try {
			// Blocks until the workbench closes; a restart request is passed back to the platform
			// as EXIT_RESTART.
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IPlatformRunnable.EXIT_RESTART;
			}
			return IPlatformRunnable.EXIT_OK;
		} finally {
			// The display is disposed even when the workbench throws.
			display.dispose();
		}
	}

}
