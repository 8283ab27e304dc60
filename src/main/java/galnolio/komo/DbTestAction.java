package galnolio.komo;

import galnolio.komo.datatools.TestConnectionJob;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * 
 * This action corresponds to a connection test
 * 
 */
public class DbTestAction extends Action implements IWorkbenchAction {

	private IWorkbenchWindow thisWindow;
	
	public static final String ACTION_ID = "galnolio.komo.DbTestAction";
	
	/**
	 * Instantiating the action
	 * 
	 * @param window
	 */
	public DbTestAction(IWorkbenchWindow window) {
		this.thisWindow = window;
		
		setId(ACTION_ID);
		setText("Test Connection");
		setToolTipText("Test connection to PostgreSQL database");
		setImageDescriptor(KomoPlugin.getImageDescriptor(ApplicationImages.CONNECT_ICON));
	}
	
	/**
	 * Method that is called when the action is invoked
	 */
	public final void run() {
		
		if (thisWindow != null) {
			
			// Check if the password has been set
			if (Application.dbPassword.checkPassword()) {
					
				// Instantiate the job that does the connection test
				Job testConnectionJob = new TestConnectionJob("TestConn");
				// SHORT priority makes the test run ahead of longer jobs.
				testConnectionJob.setPriority(Job.SHORT);
				// Scheduled only after checkPassword returns true.
				testConnectionJob.schedule();
			
			}
		}
	}
	
	/**
	 * Method called when the action is removed
	 */
	public void dispose() {
		
	}

}
