package galnolio.komo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import galnolio.komo.datatools.ConnectionManager;
import galnolio.komo.datatools.PasswordManager;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The test server: localhost:5432, role komo with password komo, database komo (see .ci/run).
 */
public class Db {

	/**
	 * Absolute, so the stored path stays valid whatever the working directory is.
	 */
	static final String JDBC = new File("target/jdbc/postgresql.jar").getAbsolutePath();
	/**
	 * Ends with a slash; the tool names are appended to it.
	 */
	static final String BIN = "/usr/lib/postgresql/15/bin/";
	static final String PASSWORD = "komo";

	/** Connection settings as a user types them, a new session's managers and the password. */
	static void connect() {
		IPreferenceStore store = KomoPlugin.getDefault().getPreferenceStore();
		store.setValue("jdbcPreference", JDBC);
		store.setValue("portPreference", "5432");
		store.setValue("urlPreference", "localhost");
		store.setValue("sslPreference", false);
		store.setValue("dbNamePreference", "komo");
		store.setValue("userPreference", "komo");
		// New managers, so no connection or password carries over from an earlier test.
		Application.dbConn = new ConnectionManager();
		Application.dbPassword = new PasswordManager();
		Application.dbPassword.setPassword(PASSWORD);
	}

	/** Runs SQL with psql in a database and returns its unaligned output. */
	static String psql(String database, String sql) {
		try {
			ProcessBuilder pb = new ProcessBuilder(BIN + "psql", "-h", "localhost", "-U", "komo", "-d", database,
					"-v", "ON_ERROR_STOP=1", "-tAc", sql);
			// Gives psql the password so it never prompts.
			pb.environment().put("PGPASSWORD", PASSWORD);
			// stderr is merged, so the error text ends up in the exception. All the output is read
			// before waitFor.
			pb.redirectErrorStream(true);
			Process process = pb.start();
			String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (process.waitFor() != 0) throw new IllegalStateException(out);
			return out;
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

}
