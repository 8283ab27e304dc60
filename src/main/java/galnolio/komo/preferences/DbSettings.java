package galnolio.komo.preferences;

import galnolio.komo.Application;
import galnolio.komo.KomoPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * <p>
 * This class represents a preference page that is contributed to the Preferences
 * dialog. By subclassing <samp>FieldEditorPreferencePage</samp>, we can use the
 * field support built into JFace that allows us to create a page that is
 * small and knows how to save, restore and apply itself.
 * </p>
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way,
 * preferences can be accessed directly via the preference store.
 * </p>
 */
public class DbSettings extends FieldEditorPreferencePage implements 
        IWorkbenchPreferencePage {

    /**
     * Kept as fields so performOk can read the checkbox state and the typed password after the
     * page has been built.
     */
    private BooleanFieldEditor storePWEditor;
    private StringFieldEditor userPasswordEditor;
    
    /**
     * Constructor.
     */
    public DbSettings() {
        // GRID layout puts each editor's label and control into aligned columns.
        super(FieldEditorPreferencePage.GRID);
        setDescription("Database Connection Settings");
        setTitle("Database Connection Settings");
        setImageDescriptor(KomoPlugin.getImageDescriptor("icons/server.gif"));
    }
	
    /**
     * Create field editors
     * 
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#
     *     createFieldEditors()
     */
    public final void createFieldEditors() {
        // Each editor is bound to one preference key; addField registers it so the page loads,
        // stores and restores defaults for it together with the others.
        FileFieldEditor fileFieldEditor = new FileFieldEditor(
                PreferenceConstants.JDBC_PATH, "JDBC File", getFieldEditorParent());
        fileFieldEditor.setFileExtensions(new String[] {"*.jar"} );
        // Text set here replaces the text given to the constructor; the ampersand marks the
        // mnemonic key, and each label on this page uses a different letter.
        Label label = fileFieldEditor.getLabelControl(getFieldEditorParent());
        label.setText("&JDBC File");
        label.setToolTipText("The PostgreSQL JDBC driver (jar file)");
        addField(fileFieldEditor);
        
        StringFieldEditor portEditor = new StringFieldEditor(
                PreferenceConstants.DB_PORT, "Server Port", 
                getFieldEditorParent());
        // With empty strings disallowed, a blank field makes the page invalid and shows this
        // message, which keeps OK disabled.
        portEditor.setErrorMessage("Server Port cannot be empty");
        portEditor.setEmptyStringAllowed(false);
        label = portEditor.getLabelControl(getFieldEditorParent());
        label.setText("&Server Port");
        label.setToolTipText("The PostgreSQL server port");
        addField(portEditor);
        
        StringFieldEditor serverEditor = new StringFieldEditor(
                PreferenceConstants.DB_URL, "Server Address", 
                getFieldEditorParent());
        serverEditor.setErrorMessage("Server Address cannot be empty");
        serverEditor.setEmptyStringAllowed(false);
        label = serverEditor.getLabelControl(getFieldEditorParent());
        label.setText("S&erver Address");
        label.setToolTipText("The PostgreSQL server URL");
        addField(serverEditor);
        
        // SEPARATE_LABEL puts the label in its own column so it lines up with the text fields.
        BooleanFieldEditor sslEditor = new BooleanFieldEditor(
                PreferenceConstants.DB_SSL, "SSL Connection", 
                BooleanFieldEditor.SEPARATE_LABEL, getFieldEditorParent());
        label = sslEditor.getLabelControl(getFieldEditorParent());
        label.setText("SS&L Connection");
        label.setToolTipText("Check to enable Secure Socket Layer connection");
        addField(sslEditor);
        
        StringFieldEditor dataEditor = new StringFieldEditor(
                PreferenceConstants.DB_NAME, "Database Name:", 
                getFieldEditorParent());
        dataEditor.setErrorMessage("Database name cannot be empty");
        dataEditor.setEmptyStringAllowed(false);
        label = dataEditor.getLabelControl(getFieldEditorParent());
        label.setText("Da&tabase Name");
        label.setToolTipText("The PostgreSQL database name");
        addField(dataEditor);
        
        StringFieldEditor userEditor = new StringFieldEditor(
                PreferenceConstants.DB_USER, "User Name", getFieldEditorParent());
        userEditor.setErrorMessage("User Name cannot be empty");
        userEditor.setEmptyStringAllowed(false);
        label = userEditor.getLabelControl(getFieldEditorParent());
        label.setText("&User Name");
        label.setToolTipText("Your user name");
        addField(userEditor);
        
        this.userPasswordEditor = new StringFieldEditor(
                PreferenceConstants.DB_PASSWORD, "User Password", 
                getFieldEditorParent());
        // The echo character only masks the password on screen; the stored value is the plain text
        // typed.
        Text passwordText = userPasswordEditor.getTextControl(
                getFieldEditorParent());
        passwordText.setEchoChar('*');
        label = userPasswordEditor.getLabelControl(getFieldEditorParent());
        label.setText("Use&r Password");
        label.setToolTipText("Your user password");
        addField(userPasswordEditor);
        
        this.storePWEditor = new BooleanFieldEditor(
                PreferenceConstants.DB_STORE_PW, "Store password on this computer", 
                BooleanFieldEditor.SEPARATE_LABEL, getFieldEditorParent());
        label = storePWEditor.getLabelControl(getFieldEditorParent());
        label.setText("St&ore password locally");
        label.setToolTipText(
                "Check to store your password on this computer.\n" +
                "Warning - the password may be accessed by others, \n" +
                "which could be a security risk.");
        addField(storePWEditor);
    }
	
    /**
     * Extension of default behavior.  Sets the password in the db password
     * object. The password is kept in the preference store if the store
     * password checkbox is checked; otherwise the stored preference value
     * is reset to its default.
     * 
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    @Override
    public final boolean performOk() {
        // Read before super.performOk, so the typed value is captured even when the stored
        // preference is about to be reset.
        String password = userPasswordEditor.getStringValue();
        // Storing requires a non-empty password; returning false keeps the dialog open with the
        // error shown.
        if (storePWEditor.getBooleanValue()) {
            if (password.length() == 0 || password == null) {
                setErrorMessage("Must enter a password to store.");
                // Refreshes the dialog buttons to match the error state.
                getContainer().updateButtons();
                password = "";
                return false;
            }
        } else {
            // password is not to be stored; reset preference value
            userPasswordEditor.setStringValue(getPreferenceStore().
                    getDefaultString(PreferenceConstants.DB_PASSWORD));
        }
        
        // The in-memory password still gets the typed value when it is not stored, because the
        // local was read before the editor was reset, so the current session can connect.
        Application.dbPassword.setPassword(password);
        // Writes every field editor to the store, including the password editor's reset value when
        // storing is off.
        return super.performOk();
    }
    
    /**
     * Sets the plug-in's preference store and turns off the intro.
     */
    public final void init(IWorkbench workbench) {
        // init runs before createFieldEditors, so the editors bind to this store.
        setPreferenceStore(KomoPlugin.getDefault().getPreferenceStore());
        // no intro
        getPreferenceStore().putValue(PreferenceConstants.SHOW_INTRO, 
                Boolean.FALSE.toString());
    }
    
}
