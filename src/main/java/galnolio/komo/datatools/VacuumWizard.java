/*
 * Runs a one-page vacuum wizard around a shared VacuumData object. The constructor loads the four
 * flags from the plug-in's "VacuumSection" dialog settings, and the page edits that same object
 * through its check boxes. performFinish saves the flags back, builds a VACUUM statement from them
 * and schedules a UtilitySqlJob to run it in the background.
 */
package galnolio.komo.datatools;

import galnolio.komo.Application;
import galnolio.komo.KomoPlugin;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.Wizard;

/**
 * Class for launching vacuum wizard. Any preferences are managed here. 
 */
public class VacuumWizard extends Wizard {
    
    /**
     * Shared with VacuumWizardPage, which reads it for the starting check box states and writes it
     * on each click, so performFinish sees the page's choices.
     */
    VacuumData data = new VacuumData(); //data obtained and required during wizard session
    
    public VacuumWizard() {
        super();
        this.setWindowTitle("Database Maintenance");
        this.setDefaultPageImageDescriptor(KomoPlugin.getImageDescriptor("icons/vacuum32.gif"));
        //initialize any previous selections
        IDialogSettings dlgSettings = KomoPlugin.getDefault().getDialogSettings().
            getSection("VacuumSection");
        // A missing section means no earlier selections were stored. Writing the defaults
        // (analyze, full and verbose on, freeze off) makes the getBoolean reads below return them,
        // instead of the false that getBoolean gives for an absent key.
        if (dlgSettings == null) {
            dlgSettings = KomoPlugin.getDefault().getDialogSettings().
                addNewSection("VacuumSection");
            dlgSettings.put(WizardConstants.VACUUM_ANALYZE, true);
            dlgSettings.put(WizardConstants.VACUUM_FREEZE, false);
            dlgSettings.put(WizardConstants.VACUUM_FULL, true);
            dlgSettings.put(WizardConstants.VACUUM_VERBOSE, true);
        }
        this.setDialogSettings(dlgSettings);
        //get data for wizard
        data.doAnalyze = this.getDialogSettings().getBoolean(WizardConstants.VACUUM_ANALYZE);
        data.doFreeze = this.getDialogSettings().getBoolean(WizardConstants.VACUUM_FREEZE);
        data.doFull = this.getDialogSettings().getBoolean(WizardConstants.VACUUM_FULL);
        data.doVerbose = this.getDialogSettings().getBoolean(WizardConstants.VACUUM_VERBOSE);        
    }
    
    /**
     * Creates pages within the wizard.
     */
    public final void addPages() {
        VacuumWizardPage page = new VacuumWizardPage();
        this.addPage(page);
    }
    
    /**
     * Launches vacuum operation.
     */
    public final boolean performFinish() {
        //save selections
        if (this.getDialogSettings() != null) {
            // The selections are stored before the password check, so they persist even when no
            // job is scheduled.
            this.getDialogSettings().put(WizardConstants.VACUUM_ANALYZE, data.doAnalyze);
            this.getDialogSettings().put(WizardConstants.VACUUM_FREEZE, data.doFreeze);
            this.getDialogSettings().put(WizardConstants.VACUUM_FULL, data.doFull);
            this.getDialogSettings().put(WizardConstants.VACUUM_VERBOSE, data.doVerbose);
        }
        //check password
        boolean success = Application.dbPassword.checkPassword();
        if (success) {
        	// The options are appended in the fixed order FULL, FREEZE, VERBOSE, ANALYZE; with the
        	// first-run defaults the statement becomes "VACUUM FULL VERBOSE ANALYZE".
        	String stmt = "VACUUM"; //sql statement to run
        	if (data.doFull) {
        		stmt += " FULL";
        	}
        	if (data.doFreeze) {
        		stmt += " FREEZE";
        	}
        	if (data.doVerbose) {
        		stmt += " VERBOSE";
        	}
        	if (data.doAnalyze) {
        		stmt += " ANALYZE";
        	}
        	//create job
        	Job vacuumJob = new UtilitySqlJob("Vacuum", "icons/vacuum.gif", stmt);
        	vacuumJob.schedule();
        }
        // Returns true in every case, so the wizard closes even when the password check fails and
        // nothing is scheduled.
        return true;
    }
    
}
