package galnolio.komo.datatools;

import galnolio.komo.KomoPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

/**
 * Class to manage the password and password changes
 */
public class PasswordManager {

	// Preference store
	private IPreferenceStore store = KomoPlugin.getDefault().getPreferenceStore();
	// Database password 
	private String dbPassword = new String();
	// Initial password
	private String initPW = new String();
	
	// Constructor
	public PasswordManager() {
		
		// Get the initial password
		initPW = store.getDefaultString("passwordPreference");
		// Point to the preference store password
		if (!store.isDefault("passwordPreference")) dbPassword = store.getString("passwordPreference");
	}
	
	/**
	 * Check the current password to make sure it's okay
	 */
	public final boolean checkPassword() {
		
		// Check the current password
		boolean passwordOK = true;
		// An empty password or the default both count as unset; the user is prompted only when the
		// stored preference is still the default.
		if (dbPassword.length() == 0 || dbPassword == null || dbPassword.equals(initPW)) {
			dbPassword = "";
			String currPW = store.getString("passwordPreference");
			if (currPW.equals(initPW)) {
				// Try to set a new password
				newPassword("");
				// This is false when the user cancelled or entered nothing usable, so the caller
				// skips the operation.
				if (dbPassword.length() == 0 || dbPassword == null || dbPassword.equals(initPW))
						passwordOK = false;
			} else dbPassword = currPW;
		}
		
		return passwordOK;
	}
	
	/**
	 * Change the database password
	 */
	public final void changePassword() {
		
		String tempString = new String();
		// The current password is shown in the dialog only when it is a real value, otherwise the
		// dialog starts empty.
		if ((dbPassword.length() > 0) &&  (dbPassword != null) &&  (!dbPassword.equals(initPW)))
				tempString = dbPassword;
		newPassword(tempString);
		
	}

	/**
	 * Set the database password
	 */
	public final void setPassword(String newPW) {
		// Only set the password if it is not empty and not the initial value
		if (newPW.length() > 0 && newPW != null && !newPW.equals(initPW)) {
			dbPassword = newPW;
		}
	}
	
	/**
	 * Create a new password dialog
	 */
	private void newPassword(String initVal) {

		PasswordDialog pwDialog = new PasswordDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				initVal);
		pwDialog.create();
		// Disable the OK button if the password is null
		if (initVal.length() == 0 || initVal == null) pwDialog.getButton(IDialogConstants.OK_ID).setEnabled(false);
		else pwDialog.getButton(IDialogConstants.OK_ID).setEnabled(true);
		pwDialog.open();
		
	}

	/**
	 * Return the current password
	 */
	public final String getPassword() {return dbPassword;}
}
