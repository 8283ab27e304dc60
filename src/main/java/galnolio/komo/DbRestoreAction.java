package galnolio.komo;

import galnolio.komo.datatools.RestoreWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * 
 * This action corresponds to a restore of a database, in which
 * all database objects are rebuilt using a backup file from
 * within an archive
 * 
 */
public class DbRestoreAction extends Action implements IWorkbenchAction {
	
	private IWorkbenchWindow thisWindow;
	
	/**
	 * This id equals DbVacuumAction.ACTION_ID, so both actions register under the same id.
	 */
	public static final String ACTION_ID = "galnolio.komo.DbVacuumAction";
	
	/**
	 * Instantiating the action
	 * 
	 * @param window
	 */
	public DbRestoreAction(IWorkbenchWindow window) {
		this.thisWindow = window;
		
		setId(ACTION_ID);
		setText("Restore Database");
		setToolTipText("Restore database from an archive file");
		setImageDescriptor(KomoPlugin.getImageDescriptor(ApplicationImages.DB_RESTORE_ICON));
	}

	/**
	 * Method that is called when the action is invoked
	 */
	public final void run() {
		
		// Same pattern as the backup action: open blocks, then the wizard is disposed.
		if (thisWindow != null) {
			
			// Instantiate a restore wizard
			RestoreWizard restoreWizard = new RestoreWizard();
			
			// Get a wizard dialog
			final WizardDialog wizardDialog = new WizardDialog(thisWindow.getShell(), restoreWizard);
			
			// Create and open the wizard
			wizardDialog.create();
			wizardDialog.open();			
			
			// If done with the wizard, then dispose of it
			if (restoreWizard != null) {
				restoreWizard.dispose();	
			}			
			
		}
		
	}

	public void dispose() {
		
	}

}
