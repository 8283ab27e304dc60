package galnolio.komo;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * 
 * This action corresponds to a query of the database user's password
 * 
 */
public class DbPasswordAction extends Action implements IWorkbenchAction {
	
	private IWorkbenchWindow thisWindow;
	
	public static final String ACTION_ID = "galnolio.komo.DbPasswordAction";
	
	/**
	 * Instantiating the action
	 * 
	 * @param window
	 */
	public DbPasswordAction(IWorkbenchWindow window) {
		this.thisWindow = window;
		
		setId(ACTION_ID);
		setText("Enter Password");
		setToolTipText("Enter or change user password for current session");
		setImageDescriptor(KomoPlugin.getImageDescriptor(ApplicationImages.USER_ICON));
	}

	/**
	 * Method that is called when the action is invoked
	 */
	public void run() {
		
		if(thisWindow != null) {
			// Asks for the password again for the current session.
			Application.dbPassword.changePassword();
		}
		
	}

	public void dispose() {
		
	}

}
