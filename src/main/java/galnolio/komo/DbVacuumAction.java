package galnolio.komo;

import galnolio.komo.datatools.VacuumWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * 
 * This action corresponds to a vacuum of the database
 * 
 */
public class DbVacuumAction extends Action implements IWorkbenchAction {
	
	private IWorkbenchWindow thisWindow;
	
	// Constants
	public static final String ACTION_ID = "galnolio.komo.DbVacuumAction";
	
	/**
	 * Instantiating the action
	 * 
	 * @param window
	 */
	public DbVacuumAction(IWorkbenchWindow window) {
		this.thisWindow = window;
		
		setId(ACTION_ID);
		setText("Clean Database");
		setToolTipText("Clean and compact database tables");
		setImageDescriptor(KomoPlugin.getImageDescriptor(ApplicationImages.DB_VACUUM_ICON));
	}

	/**
	 * Method that is called when the action is invoked
	 */
	public final void run() {
		
		// The wizard does the work; the dialog blocks until it is closed.
		if(thisWindow != null) {
			
			// Instantiate a vacuum wizard object that will do all of our work
			VacuumWizard vacuumWizard = new VacuumWizard();
			
			// Get a wizard dialog
			final WizardDialog wizardDialog = new WizardDialog(thisWindow.getShell(), vacuumWizard);
			
			// Create and open the wizard
			wizardDialog.create();
			wizardDialog.open();			
			
			// If done with the wizard, then dispose of it
			if (vacuumWizard != null) {
				vacuumWizard.dispose();	
			}			

		}
	}

	public void dispose() {
		
	}

}
