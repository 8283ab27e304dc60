/*
 * Collects backup options into one shared BackupData object, runs a single options page that edits
 * it, and on finish launches an external dump process as a background job. The constructor seeds
 * the data from a persisted dialog-settings section, creating that section with defaults on first
 * use, so the data is filled before the page reads it. performFinish writes the data back to the
 * settings, asks before overwriting an existing file, checks the stored password, and builds the
 * argument array from the data plus connection preferences. The page's listeners write straight
 * into the data field, so it holds the user's current choices when Finish is pressed.
 */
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
 * BackupWizard Class is the main entry point for the Backup Wizard
 *  
 */
public class BackupWizard extends Wizard {

	/**
	 * Package-private so BackupWizardPage can read and assign its fields directly; performFinish
	 * reads the same instance.
	 */
	BackupData data = new BackupData(); 
	private IPreferenceStore store;
	/**
     *  Constructor for BackupWizard
     *  Obtains dialog settings for wizard 
     *  This is used to retain the user's last entry
     */
	public BackupWizard() {
		super();
		// The preference store supplies the driver jar path for getEngine and the host, port, user
		// and database name for the command line.
		store = KomoPlugin.getDefault().getPreferenceStore();
		String engineString = new String();
		setWindowTitle("Database Maintenance");
		setDefaultPageImageDescriptor(KomoPlugin.getImageDescriptor("icons/backup32.gif"));
		
		IDialogSettings dlgSettings = KomoPlugin.getDefault().getDialogSettings().getSection("BackupSection");
		// First use: the section is created with defaults of Custom format, verbose on, the other
		// three flags off and an empty file name.
		if (dlgSettings == null) {
			// Need to initialize settings
			dlgSettings = KomoPlugin.getDefault().getDialogSettings().addNewSection("BackupSection");
			dlgSettings.put(WizardConstants.BACKUP_DISABLE_DOLLAR,false);
            dlgSettings.put(WizardConstants.BACKUP_FILE,"");
            dlgSettings.put(WizardConstants.BACKUP_FORMAT, "Custom");
            dlgSettings.put(WizardConstants.BACKUP_IGNORE_VERSION, false);
            dlgSettings.put(WizardConstants.BACKUP_VERBOSE, true);
            dlgSettings.put(WizardConstants.BACKUP_WITH_OIDS, false);
            engineString = getEngine();
            dlgSettings.put(WizardConstants.BACKUP_ENGINE,engineString);
		}
		setDialogSettings(dlgSettings);
		// Runs even when the section already existed, so a previously saved empty engine is
		// guessed again each time the wizard opens; a guess is stored only if it is non-empty.
		engineString = getDialogSettings().get(WizardConstants.BACKUP_ENGINE);
		if (engineString == null || engineString.length() == 0) {
			engineString = getEngine();
			if (engineString != null && engineString.length() > 0) {
				getDialogSettings().put(WizardConstants.BACKUP_ENGINE, engineString);
			}
		}
		// All seven stored values are copied into data here, before addPages creates the page that
		// displays them.
		data.backupEngine      = getDialogSettings().get(WizardConstants.BACKUP_ENGINE);
		data.backupFile        = getDialogSettings().get(WizardConstants.BACKUP_FILE);
		data.backupFormat      = getDialogSettings().get(WizardConstants.BACKUP_FORMAT);
		data.disableDollar     = getDialogSettings().getBoolean(WizardConstants.BACKUP_DISABLE_DOLLAR);
		data.doVerbose         = getDialogSettings().getBoolean(WizardConstants.BACKUP_VERBOSE);
		data.doWithOids        = getDialogSettings().getBoolean(WizardConstants.BACKUP_WITH_OIDS);
		data.ignoreVersion     = getDialogSettings().getBoolean(WizardConstants.BACKUP_IGNORE_VERSION);
			
	}
	
	/**
     * Method addPages
     * Adds the various pages to the wizard
     * This defines the order and the page flow
     * 
     */
    public final void addPages() { 
    	// Only one page is added, so Finish is enabled as soon as that page reports itself
    	// complete.
    	BackupWizardPage page = new BackupWizardPage();
    	addPage(page);
    }
    
    /**
     * Method getEngine
     * Builds a proposed backup engine based on the JDBC jar file
     * 
     * @return String   The proposed backup engine
     */
    private String getEngine() {
		// Returns an empty string, never null, when any check along the way fails.
		String retString = new String();
		String tempString = new String();
		File tempFile;
		// Walks two directories up from the driver jar and looks for bin/pg_dump.exe there; for
		// example a jar at C:\pg\jdbc\driver.jar yields C:\pg\bin\pg_dump.exe, returned only if
		// that file exists.
		tempString = store.getString("jdbcPreference");
		if (tempString != null && tempString.length() > 0) {
			tempFile = new File(tempString);
			if (tempFile.isFile()) {
				// Find right-most directory separator 
				tempString = tempFile.getParent();
				tempFile = new File(tempString);
				if (tempFile.isDirectory()) {
					// Find right-most directory separator
					tempString = tempFile.getParent();
					tempFile = new File(tempString);
					if (tempFile.isDirectory()) {
						tempString = tempString + File.separator + "bin" +
                                     File.separator + "pg_dump.exe";
						tempFile = new File(tempString);
						if (tempFile.isFile()) {
							retString = tempString;
						}
					}
				}
			}
		}		
		return retString;
    }
	

	@Override
	public final boolean performFinish() {
		// Save the last entries
		boolean allOK = true;
		// Settings are saved before the overwrite question, so the user's entries persist even if
		// they then decline to overwrite.
		if (getDialogSettings() != null) {
			getDialogSettings().put(WizardConstants.BACKUP_DISABLE_DOLLAR,data.disableDollar);
            getDialogSettings().put(WizardConstants.BACKUP_ENGINE,data.backupEngine);
            getDialogSettings().put(WizardConstants.BACKUP_FILE,data.backupFile);
			getDialogSettings().put(WizardConstants.BACKUP_FORMAT, data.backupFormat);
            getDialogSettings().put(WizardConstants.BACKUP_IGNORE_VERSION, data.ignoreVersion);
            getDialogSettings().put(WizardConstants.BACKUP_VERBOSE,data.doVerbose);
            getDialogSettings().put(WizardConstants.BACKUP_WITH_OIDS, data.doWithOids);
		}

		// Does the backup file already exist 
		File file = new File (data.backupFile);
		// Declining the overwrite makes allOK false, the method returns false and the wizard stays
		// open.
		if (file.isFile()) {
			allOK = MessageDialog.openQuestion(getShell(), 
					                                     "Backup Warning",
					                                     "The selected backup file already exists\nand will be replaced.\n" + 
					                                     "Do you want to continue?");
		}
		// The job is built only when overwriting was accepted or unnecessary and the password
		// check passes; if the password check fails, true is still returned and the wizard closes
		// without scheduling anything.
		if (allOK && Application.dbPassword.checkPassword()) {
			ArrayList<String> parmList = new ArrayList<String>();
			parmList.add(data.backupEngine);
			parmList.add("--host=" + store.getString("urlPreference"));
			parmList.add("--port=" + store.getString("portPreference"));
			parmList.add("--user=" + store.getString("userPreference"));
			// Host, port and user come from the connection preferences, not the wizard, and -W is
			// passed unconditionally.
			parmList.add("-W");
			// Optional parameters
			if (data.ignoreVersion) {
				parmList.add("-i");
			}
			if (data.doWithOids) {
				parmList.add("-o");
			}
			if (data.disableDollar) {
				parmList.add("--disable-dollar-quoting");
			}
			if (data.doVerbose) {
				parmList.add("-v");
			}
			// Any format value other than "Tar", including "Custom", produces -Fc.
			if (data.backupFormat.equals("Tar")) {
				parmList.add("-Ft");
			} else {
				parmList.add("-Fc");
			}
			// Required parameters -- must be the last parameters
			parmList.add("--file=" + data.backupFile);
			// The database name goes last, after the output file, as the positional argument.
			parmList.add(store.getString("dbNamePreference"));
			// Copy parameters into String array
			int listSize = parmList.size();
			String[] parmArray = new String[listSize];
			for(int k = 0; k < listSize; k++) {
				parmArray[k] = parmList.get(k);
			}
			// Start thread that runs the backup
			Job backupJob = new UtilityProcessJob(
					"Backup",
					"icons/backup.gif",
					parmArray,
					null,
					1,
					false);
			// schedule returns at once; the dump runs in the background after the wizard has
			// closed.
			backupJob.schedule();
			
		}
		return allOK; 
	}

}
