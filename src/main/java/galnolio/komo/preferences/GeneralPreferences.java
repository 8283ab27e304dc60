/*
 * Builds a grid-layout preferences page with two checkboxes bound to the plug-in's preference
 * store. The constructor sets the store, title, description and icon. createFieldEditors then
 * builds each editor, swaps in a label with a keyboard mnemonic, and registers the editor with
 * addField so the page loads, applies and restores it. init sets the same store again.
 */
package galnolio.komo.preferences;

import galnolio.komo.KomoPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * General preferences. Currently has the
 * minimize to system tray and confirm on exit options.
 */
public class GeneralPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public GeneralPreferences() {
        super(FieldEditorPreferencePage.GRID);
        // The store is set here and again in init, and both use the plug-in's default store.
        setPreferenceStore(KomoPlugin.getDefault().getPreferenceStore());
        setDescription("General Preferences");
        setTitle("General Preferences");
        setImageDescriptor(KomoPlugin.getImageDescriptor("icons/configuration.gif"));
    }
    
    
    /**
     * Create field editors
     * 
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#
     *     createFieldEditors()
     */
    protected final void createFieldEditors() {
        // SEPARATE_LABEL puts the text in its own label beside the checkbox, so getLabelControl
        // returns a label whose text can be replaced.
        BooleanFieldEditor showTray = new BooleanFieldEditor(
                PreferenceConstants.TO_TRAY, "Minimize to system tray", 
                BooleanFieldEditor.SEPARATE_LABEL, getFieldEditorParent());
        Label label = showTray.getLabelControl(getFieldEditorParent());
        label.setToolTipText("Check to show application icon in system tray");
        // The & makes the next letter, M here and C for the confirm box, the keyboard mnemonic.
        label.setText("&Minimize to system tray");
        // Once registered, the editor reads and writes the TO_TRAY key when the page loads,
        // applies or restores defaults.
        addField(showTray);
        
        BooleanFieldEditor confirm = new BooleanFieldEditor(
                PreferenceConstants.CONFIRM_EXIT, "Confirm on exit", 
                BooleanFieldEditor.SEPARATE_LABEL, getFieldEditorParent());
        label = confirm.getLabelControl(getFieldEditorParent());
        label.setToolTipText("Check to ask for confirmation to exit program");
        label.setText("&Confirm on exit");
        addField(confirm);
        
    }
	
	/**
	 * Sets the plug-in's preference store.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(KomoPlugin.getDefault().getPreferenceStore());
	}
	
}
