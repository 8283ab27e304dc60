package galnolio.komo;

import galnolio.komo.datatools.DatabaseInfoJob;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * 
 * This action shows database information, including version and encoding
 * 
 */
public class DbInfoAction extends Action implements IWorkbenchAction {

	private final IWorkbenchWindow thisWindow;
	
	public static final String ACTION_ID = "galnolio.komo.DbInfoAction";
	
	/**
	 * Instantiating the action
	 * 
	 * @param window
	 */
	public DbInfoAction(IWorkbenchWindow window) {
		this.thisWindow = window;
		
		setId(ACTION_ID);
		setText("Database Info");
		setToolTipText("Display detailed database information");
		setImageDescriptor(KomoPlugin.getImageDescriptor(ApplicationImages.DB_ICON));
	}
	
	/**
	 * Method that is called when the action is invoked
	 */
	public void run() {
		
		// The job is scheduled only when there is a window.
		if (thisWindow != null) {
			
			// Check if the password has been set
			if (Application.dbPassword.checkPassword()) {
				
				// Instantiate the job that gets version and text encoding information
				Job dbInfoJob = new DatabaseInfoJob("DatabaseInfo");

				// The job runs in the background, so run returns at once.
				dbInfoJob.schedule();
				
			}
		}
	}
	
	/**
	 * Method called when the action is removed
	 */
	public void dispose() {
		
	}

}
