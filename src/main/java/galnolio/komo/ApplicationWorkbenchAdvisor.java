/*
 * Configures the workbench: each window gets an ApplicationWorkbenchWindowAdvisor, window state is
 * saved and restored between sessions, the first window opens the perspective named by
 * PERSPECTIVE_ID, and exit can be stopped by a confirmation dialog.
 */
package galnolio.komo;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	/**
	 * Returned to the workbench as the id of the first window's starting perspective.
	 */
	private static final String PERSPECTIVE_ID = "galnolio.komo.komoperspective";

	public final WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}
	
	public final void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		configurer.setSaveAndRestore(true);
	}

	public final String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}

	@Override
	public final boolean preShutdown() {

		boolean retVal = true;

		boolean bConfirmExit = KomoPlugin.getDefault().getPreferenceStore().getBoolean("confirmExitPreference");
		
		if (bConfirmExit) {
			String messageString = new String();
			// A lock depth above zero is taken as an open connection; only the wording changes,
			// and the question is asked either way.
			if (Application.dbConn.dbLock.getDepth() > 0) {
				messageString = "Database connection is active.\nProcessing may be interrupted by exiting.\n\nAre you sure you want to exit?";				
			} else {
				messageString = "Database connection is inactive.\nIt is safe to exit.\n\nAre you sure you want to exit?";				
			}
			
			// Returning false from preShutdown cancels the exit; with the preference off, retVal
			// stays true and no dialog opens.
			retVal = MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Confirm Exit", messageString);
		}

		return retVal;
	}
	
}
