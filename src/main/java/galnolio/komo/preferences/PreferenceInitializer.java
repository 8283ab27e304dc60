/*
 * Registers the fallback values that the preference store returns for keys with no stored value;
 * Restore Defaults on the pages also uses these values.
 */
package galnolio.komo.preferences;

import galnolio.komo.KomoPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * <p>Class used to initialize default preference values.</p>
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Loads default values into preference store.
	 */
	public final void initializeDefaultPreferences() {
		IPreferenceStore store = KomoPlugin.getDefault().getPreferenceStore();
		store.setDefault(PreferenceConstants.DB_NAME, "<None>");
        // DbSettings.performOk writes this empty default back when the store-password box is
        // unchecked.
        store.setDefault(PreferenceConstants.DB_PASSWORD, "");
		// Kept as a string because DbSettings edits the port with a StringFieldEditor.
		store.setDefault(PreferenceConstants.DB_PORT, "5432");
		store.setDefault(PreferenceConstants.DB_SSL, false);
		store.setDefault(PreferenceConstants.DB_STORE_PW, false);
		store.setDefault(PreferenceConstants.DB_URL, "localhost");
		store.setDefault(PreferenceConstants.DB_USER, "postgres");
		store.setDefault(PreferenceConstants.JDBC_PATH, "");
        store.setDefault(PreferenceConstants.SHOW_INTRO, true);
        store.setDefault(PreferenceConstants.TO_TRAY, true);
        store.setDefault(PreferenceConstants.CONFIRM_EXIT, true);
	}

}
