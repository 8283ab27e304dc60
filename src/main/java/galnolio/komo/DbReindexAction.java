package galnolio.komo;

import galnolio.komo.datatools.UtilitySqlJob;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * 
 * This action corresponds to a reindex of the database
 * 
 */
public class DbReindexAction extends Action implements IWorkbenchAction {
	
	private IWorkbenchWindow thisWindow;
	
	public static final String ACTION_ID = "galnolio.komo.DbReindexAction";
	
	/**
	 * Instantiating the action
	 * 
	 * @param window
	 */
	public DbReindexAction(IWorkbenchWindow window) {
		this.thisWindow = window;
		
		setId(ACTION_ID);
		setText("Reindex Database");
		setToolTipText("Rebuild database indexes");
		setImageDescriptor(KomoPlugin.getImageDescriptor(ApplicationImages.DB_REINDEX_ICON));
	}

	/**
	 * Method that is called when the action is invoked
	 */
	public final void run() {
		
		// The user is asked first, so cancelling never touches the password.
		if(thisWindow != null) {

			// Ask user if they want to reindex
			boolean retVal = MessageDialog.openQuestion(thisWindow.getShell(), "Confirm Reindex", "Reindexing may take several minutes\nProceed?");
			
			if (retVal) {

				// Check if the password has been set
				if (Application.dbPassword.checkPassword()) {
					
					// A reindex takes a long time, so run as its own job
					StringBuilder sbStmt = new StringBuilder();
					// The database name is appended as read from the preferences, with no quoting;
					// an empty preference gives "REINDEX DATABASE ".
					sbStmt.append("REINDEX DATABASE ");
					sbStmt.append(KomoPlugin.getDefault().getPreferenceStore().getString("dbNamePreference"));

					Job dbReindexJob = new UtilitySqlJob("Reindex", ApplicationImages.DB_REINDEX_ICON, sbStmt.toString());
					// Runs in the background; the icon is passed to the job.
					dbReindexJob.schedule();

				}
			}
		}
	}

	public void dispose() {
		
	}

}
