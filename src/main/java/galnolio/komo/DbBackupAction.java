package galnolio.komo;

import galnolio.komo.datatools.BackupWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * 
 * This action corresponds to a backup of a database, in which
 * all database objects are dumped into a file within an archive
 * 
 */
public class DbBackupAction extends Action implements IWorkbenchAction {
	
	private IWorkbenchWindow thisWindow;
	
	public static final String ACTION_ID = "galnolio.komo.DbBackupAction";
	
	/**
	 * Instantiating the action
	 * 
	 * @param window
	 */
	public DbBackupAction(IWorkbenchWindow window) {
		// With a null window, run does nothing.
		this.thisWindow = window;
		
		setId(ACTION_ID);
		setText("Backup Database");
		setToolTipText("Back up database to an archive file");
		setImageDescriptor(KomoPlugin.getImageDescriptor(ApplicationImages.DB_BACKUP_ICON));
	}

	/**
	 * Method that is called when the action is invoked
	 */
	public final void run() {
		
		// The wizard is created only when there is a window to parent its dialog.
		if (thisWindow != null) {
			
			// Instantiate a backup wizard
			BackupWizard backupWizard = new BackupWizard();
			
			// Get a wizard dialog
			final WizardDialog wizardDialog = new WizardDialog(thisWindow.getShell(), backupWizard);
			
			// Create and open the wizard
			wizardDialog.create();
			// open blocks until the wizard closes, so dispose runs afterwards.
			wizardDialog.open();			

			// If done with the wizard, then dispose of it
			if (backupWizard != null) {
				// Disposal happens whether the wizard finished or was cancelled.
				backupWizard.dispose();	
			}			
						
		}
	}

	public void dispose() {
		
	}

}
