package galnolio.komo;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * 
 * This action corresponds to a setup of the database connection settings
 * 
 */
public class DbSetupAction extends Action implements IWorkbenchAction {

	IWorkbenchWindow thisWindow;
	
	public static final String ACTION_ID = "galnolio.komo.DbSetupAction";
	
	/**
	 * Instantiating the action
	 * 
	 * @param window
	 */
	public DbSetupAction(IWorkbenchWindow window) {
		this.thisWindow = window;
		
		setId(ACTION_ID);
		setText("Connection Settings");
		setToolTipText("Set connection settings to access database");
		setImageDescriptor(KomoPlugin.getImageDescriptor(ApplicationImages.SERVER_ICON));
	}
	
	/**
	 * Method that is called when the action is invoked
	 */
	public void run() {
		
		if(thisWindow != null) {
			// Opens only the page with id "DbSettings"; the null shell lets the platform choose
			// the parent.
			PreferenceDialog preferenceDialog = PreferencesUtil.createPreferenceDialogOn(null, "DbSettings", null, null);
			preferenceDialog.open();
		}
	}
	
	/**
	 * Method called when the action is removed
	 */
	public void dispose() {
		
	}
	
}
