package galnolio.komo.datatools;

import java.io.File;
import java.util.ArrayList;

import galnolio.komo.Application;
import galnolio.komo.KomoPlugin;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.Wizard;

/**
 * Runs the wizard for restoring the database
 */
public class RestoreWizard extends Wizard {

	RestoreData data = new RestoreData();  // All the data used in the wizard
	private IPreferenceStore store;  // Preference store
	{
		store = KomoPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * Constructor for RestoreWizard
	 */
	public RestoreWizard() {
		super();

		String engineString = new String();
		setWindowTitle("Database Maintenance");
		setDefaultPageImageDescriptor(KomoPlugin.getImageDescriptor("icons/restore32.gif"));
		IDialogSettings dlgSettings =
				KomoPlugin.getDefault().getDialogSettings().getSection("RestoreSection");
		// Defaults are written only the first time; on later runs stored values are kept.
		if (dlgSettings == null) {
			dlgSettings =
					KomoPlugin.getDefault().getDialogSettings().addNewSection("RestoreSection");
			dlgSettings.put("Analyze", true);
			dlgSettings.put("Clean", false);
			dlgSettings.put("Exit-On-Error", false);
			dlgSettings.put("Restore-File", "");
			dlgSettings.put("Ignore-Version", false);
			dlgSettings.put("Items-Selection", 0);
			dlgSettings.put("Verbose", true);
			engineString = getEngine("pg_restore.exe");
			dlgSettings.put("Restore-Engine", engineString);
			engineString = getEngine("dropdb.exe");
			dlgSettings.put("Drop-Utility", engineString);
		}
		setDialogSettings(dlgSettings);
		// Test path to restore engine for correctness
		engineString = getDialogSettings().get("Restore-Engine");
		// An empty stored path is filled in again in case the JDBC preference has since been set.
		if (engineString == null || engineString.length() == 0) {
			engineString = getEngine("pg_restore.exe");
			if (engineString != null && engineString.length() > 0) getDialogSettings().put("Restore-Engine", engineString);
		}
		// Test path to dropdb utility for correctness
		engineString = getDialogSettings().get("Drop-Utility");
		if (engineString == null || engineString.length() == 0) {
			engineString = getEngine("dropdb.exe");
			if (engineString != null && engineString.length() > 0) getDialogSettings().put("Drop-Utility", engineString);
		}
		// Get all the stored settings property data
		data.doAnalyze = getDialogSettings().getBoolean("Analyze");
		data.doClean = getDialogSettings().getBoolean("Clean");
		data.doExitOnError = getDialogSettings().getBoolean("Exit-On-Error");
		data.dropUtil = getDialogSettings().get("Drop-Utility");
		data.ignoreVersion = getDialogSettings().getBoolean("Ignore-Version");
		data.itemsSelection = getDialogSettings().getInt("Items-Selection");
		data.doVerbose = getDialogSettings().getBoolean("Verbose");
		data.restoreEngine = getDialogSettings().get("Restore-Engine");
		data.restoreFile = getDialogSettings().get("Restore-File");
	}

	/**
	 * Adding the page to the wizard.
	 */
	@Override
	public final void addPages() {

		RestoreWizardPage page = new RestoreWizardPage();
		addPage(page);
	}

	/**
	 * Find the path to the database executables based on the JDBC path
	 */
	private String getEngine(String appName) {

		// The result is an empty string, not null, when no executable is found.
		String retString = new String();

		// Get a string containing the path to the current JDBC version from the
		// properties store
		String tempString = store.getString("jdbcPreference");
		// Test for a valid path in the preferences store
		if (tempString != null && tempString.length() > 0) {
			File tempFile = new File(tempString);
			if (tempFile.isFile()) {
				// Goes two directories up from the JDBC file and then into bin: for example, if
				// the JDBC file is /pg/lib/x.jar, the result is /pg/bin/appName.
				tempString = tempFile.getParent();
				tempFile = new File(tempString);
				if (tempFile.isDirectory()) {
					tempString = tempFile.getParent();
					tempFile = new File(tempString);
					if (tempFile.isDirectory()) {
						tempString += File.separator + "bin" + File.separator + appName;
						tempFile = new File(tempString);
						if (tempFile.isFile()) retString = tempString;
					}
				}
			}
		}
		
		return retString;
	}

	/**
	 * Perform restore
	 * 
	 * To execute pg_restore, we need the connection settings and database name,
	 * plus things selected by the user. To execute dropdb, we need the database name.
	 */
	@Override
	public boolean performFinish() {

		boolean allOK = true;
		
		if (getDialogSettings() != null) {
			getDialogSettings().put("Analyze", data.doAnalyze);
			getDialogSettings().put("Clean", data.doClean);
			getDialogSettings().put("Drop-Utility", data.dropUtil);
			getDialogSettings().put("Exit-On-Error", data.doExitOnError);
			getDialogSettings().put("Restore-Engine", data.restoreEngine);
			getDialogSettings().put("Restore-File", data.restoreFile);
			getDialogSettings().put("Ignore-Version", data.ignoreVersion);
			getDialogSettings().put("Items-Selection", data.itemsSelection);
			getDialogSettings().put("Verbose", data.doVerbose);
		}
		// Test that the restore file is valid, else do not restore
		File file = new File(data.restoreFile);
		if (!file.isFile()) {
			MessageDialog.openWarning(getShell(), "Restore Warning",
					"The selected restore file is not a valid file\n" +
					"or could not be located.\n\n" +
					"Restore operation not performed.");
			allOK = false;
		}
		// Check password and then continue if the check passed
		if (!allOK) return allOK;
		// allOK is still true at this point, so a refused password returns true and the wizard
		// closes without restoring.
		if (!Application.dbPassword.checkPassword()) return allOK;

		// Set up all the parameters needed and begin the restore process	
		ArrayList<String> parmList = new ArrayList<String>();
		String dbName;
		boolean doDrop = false;

		// The first item in the param list is always the name of the utility
		// that performs the restore
		parmList.add(data.restoreEngine);

		// Always specify the host, port and username
		parmList.add("--host=" + store.getString("urlPreference"));
		parmList.add("--port=" + store.getString("portPreference"));
		parmList.add("--user=" + store.getString("userPreference"));
		// Force a password prompt
		parmList.add("-W");
		
		// Next, add additional modifiers based on user's selections
		switch (data.itemsSelection) {
		// Database and cluster
		case 0:
			parmList.add("-C");
			// Will drop the database, so connect to default
			doDrop = true;
			// For case 0 the database is dropped first, so -c and -e are not added for it below.
			break;
		// Datbase only
		case 1:
			parmList.add("-C");
			break;
		// Table data and sequence values only
		case 3:
			parmList.add("-a");
			break;
		// Table data only
		case 4:
			parmList.add("-a");
			parmList.add("--disable-triggers");
			break;
		// Database schema only
		case 5:
			parmList.add("-s");
			break;
		// Tables and sequences
		default:
			break;
		}
		if (data.ignoreVersion) parmList.add("-i");
		if (data.doVerbose) parmList.add("-v");
		if (!doDrop) {
			if (data.doClean) parmList.add("-c");
			if (data.doExitOnError) parmList.add("-e");
		}
		
		// Specify the database name to use
		int promptNum;
		// Modes 0 and 1 use -C, which connects to the postgres maintenance database and creates
		// the target from the dump; pg_restore asks for the password once and reuses it for the
		// created database.
		if (data.itemsSelection == 0 || data.itemsSelection == 1) {
			dbName = "postgres";
			parmList.add("--dbname=" + dbName);
			promptNum = 1;
		} else {
			dbName = store.getString("dbNamePreference");
			parmList.add("--dbname=" + dbName);
			promptNum = 1;
		}

		// Last item - path and filename of the dump file
		parmList.add(data.restoreFile);

		// Convert the list to an array of strings and then run the restore
		// process in a thread
		int listSize = parmList.size();
		String[] parmArray = new String[listSize];
		for (int k = 0; k < listSize; ++k) {
			parmArray[k] = parmList.get(k);
		}
		
		// Drop the database if selected
		String appString = null;
		// A null value means no drop step is run before the restore.
		if (doDrop) appString = data.dropUtil;
		
		// Ask the user if they want to continue with the restore
		if (data.itemsSelection == 0 || data.itemsSelection == 1) {
			String message = "This operation will delete the database and replace it\n" +
					"with the archived database in the restore file.\n" +
					"Once deleted, the database cannot be recovered.\n" +
					"The restore file must contain an intact, full database backup.\n\n" +
					"Are you sure you want to proceed?";
			// If the user declines, performFinish returns false and the wizard stays open.
			allOK = MessageDialog.openQuestion(getShell(),
					"Confirm Restore", message);
		}
		if (allOK) {
			// Create the new thread which executes out of the UI thread
			Job restoreJob = new UtilityProcessJob("Restore",
					"icons/restore.gif",parmArray,appString,promptNum,data.doAnalyze);
			restoreJob.schedule();
		}
		return allOK;
	}
}
