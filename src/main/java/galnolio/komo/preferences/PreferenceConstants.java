package galnolio.komo.preferences;

/**
 * Constants used for preference settings. These are handled by the
 * preference store that belongs to the KomoPlugin class. This gives direct
 * access to preference information.
 */
public class PreferenceConstants {
	/**
	 * These strings are the keys under which values are saved; changing one leaves earlier saved
	 * settings unread under the old key.
	 */
	public static final String DB_NAME = "dbNamePreference";
	public static final String DB_PASSWORD = "passwordPreference";
	public static final String DB_PORT = "portPreference";
	public static final String DB_SSL = "sslPreference";
    public static final String DB_STORE_PW = "storePasswordPreference";
	public static final String DB_URL = "urlPreference";
	public static final String DB_USER = "userPreference";
	public static final String JDBC_PATH = "jdbcPreference";
    public static final String SHOW_INTRO = "showIntroPreference";
    public static final String TO_TRAY = "minimizeToTrayPreference";
    public static final String CONFIRM_EXIT = "confirmExitPreference";
}
