/*
 * Exercises the connection settings and general preference pages, the password dialog, Test
 * Connection and Database Info against the test server. Results are read from the preference
 * store, the session's password manager, the status line and the dialogs' text. Each test starts
 * from Db.connect's settings and an empty status line and closes leftover dialogs afterwards; the
 * general preferences test sets its two flags back itself.
 */
package galnolio.komo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import galnolio.komo.datatools.ConnectionManager;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 2 (connection settings), 3 (general preferences), 4 (password), 5 (test connection), 6 (info). */
public class ConnectionTest {

	/**
	 * The plugin's store is the one the running workbench uses, so values set here are what the
	 * actions read and what the dialogs write.
	 */
	private final IPreferenceStore store = KomoPlugin.getDefault().getPreferenceStore();

	@Before
	public void setUp() {
		Db.connect();
		Ui.clearStatus();
	}

	@After
	public void tearDown() {
		Ui.closeDialogs();
	}

	@Test
	public void connectionSettingsAreSavedAndShownAgain() {
		Ui.choose("&DB Tools", "Connection Settings");
		Shell dialog = Ui.waitForShell("Preferences");
		Ui.type(dialog, "&JDBC File", Db.JDBC);
		Ui.type(dialog, "&Server Port", "5433");
		Ui.type(dialog, "S&erver Address", "127.0.0.1");
		Ui.type(dialog, "Da&tabase Name", "other");
		Ui.type(dialog, "&User Name", "someone");
		Ui.type(dialog, "Use&r Password", "secret");
		Ui.click(dialog, "Apply and Close");
		Ui.waitForClose(dialog);
		assertEquals("5433", store.getString("portPreference"));
		assertEquals("127.0.0.1", store.getString("urlPreference"));
		assertEquals("other", store.getString("dbNamePreference"));
		assertEquals("someone", store.getString("userPreference"));
		assertEquals(Db.JDBC, store.getString("jdbcPreference"));
		// Not stored, but the session's password.
		assertEquals("", store.getString("passwordPreference"));
		assertEquals("secret", Application.dbPassword.getPassword());

		Ui.choose("&DB Tools", "Connection Settings");
		dialog = Ui.waitForShell("Preferences");
		assertEquals("5433", Ui.text(dialog, "&Server Port"));
		assertEquals("other", Ui.text(dialog, "Da&tabase Name"));
		assertEquals("someone", Ui.text(dialog, "&User Name"));
		// The password field opens empty because the password was kept only for the session.
		assertEquals("", Ui.text(dialog, "Use&r Password"));
	}

	@Test
	public void connectionSettingsRefuseEmptyFieldsAndAnEmptyStoredPassword() {
		Ui.choose("&DB Tools", "Connection Settings");
		Shell dialog = Ui.waitForShell("Preferences");
		// Each pair is a field label and the error emptying it must show; the old value is typed
		// back after each check so Apply is enabled again and the next field is tested on its own.
		for (String[] field : new String[][] {{"&Server Port", "Server Port cannot be empty"},
				{"S&erver Address", "Server Address cannot be empty"},
				{"Da&tabase Name", "Database name cannot be empty"}, {"&User Name", "User Name cannot be empty"}}) {
			String value = Ui.text(dialog, field[0]);
			Ui.type(dialog, field[0], "");
			assertTrue(Ui.allText(dialog), Ui.allText(dialog).contains(field[1]));
			assertFalse(Ui.enabled(dialog, "Apply and Close"));
			Ui.type(dialog, field[0], value);
			assertTrue(Ui.enabled(dialog, "Apply and Close"));
		}
		// With the password empty, turning on storing it is refused at Apply: the error shows, the
		// dialog stays open and the preference stays false.
		Ui.type(dialog, "Use&r Password", "");
		Ui.toggle(dialog, "St&ore password locally");
		Ui.click(dialog, "Apply and Close");
		assertTrue(Ui.allText(dialog), Ui.allText(dialog).contains("Must enter a password to store."));
		assertFalse(Ui.sync(dialog::isDisposed));
		assertFalse(store.getBoolean("storePasswordPreference"));
	}

	@Test
	public void generalPreferencesAreSaved() {
		// The current values are read first so the test can flip them and set them back at the
		// end.
		boolean tray = store.getBoolean("minimizeToTrayPreference");
		boolean confirm = store.getBoolean("confirmExitPreference");
		Ui.choose("&File", "&Preferences");
		Shell dialog = Ui.waitForShell("Preferences");
		// Selecting the tree item alone fires no event; the Selection notification with event.item
		// set is what makes the dialog show the General Preferences page.
		Ui.exec(() -> {
			Tree tree = Ui.find(dialog, Tree.class).get(0);
			for (TreeItem item : tree.getItems()) {
				if (item.getText().equals("General Preferences")) {
					tree.setSelection(item);
					Event event = new Event();
					event.item = item;
					tree.notifyListeners(SWT.Selection, event);
				}
			}
		});
		Ui.toggle(dialog, "&Minimize to system tray");
		Ui.toggle(dialog, "&Confirm on exit");
		Ui.click(dialog, "Apply and Close");
		Ui.waitForClose(dialog);
		// Each toggle inverts the stored flag.
		assertEquals(!tray, store.getBoolean("minimizeToTrayPreference"));
		assertEquals(!confirm, store.getBoolean("confirmExitPreference"));
		store.setValue("minimizeToTrayPreference", tray);
		store.setValue("confirmExitPreference", confirm);
	}

	@Test
	public void enteredPasswordIsUsedByTheNextConnection() {
		// Goes through the cool bar's button rather than a menu.
		Ui.press("Enter Password");
		Shell dialog = Ui.waitForShell("User Password");
		Ui.type(dialog, "Password", "");
		assertFalse(Ui.enabled(dialog, "OK"));
		Ui.type(dialog, "Password", "wrong");
		assertTrue(Ui.enabled(dialog, "OK"));
		Ui.click(dialog, "OK");
		Ui.waitForClose(dialog);
		assertEquals("wrong", Application.dbPassword.getPassword());
		// The next connection uses the session password just entered, so the server's refusal
		// shows on the status line.
		Ui.press("Test Connection");
		assertEquals("ERROR: password authentication failed for user \"komo\"",
				Ui.waitForStatus("password authentication failed"));
	}

	@Test
	public void connectionAsksForAMissingPasswordFirst() {
		// With the stored password cleared and a fresh manager there is no password at all, so
		// Test Connection asks for one before connecting.
		store.setToDefault("passwordPreference");
		Application.dbPassword = new galnolio.komo.datatools.PasswordManager();
		Ui.press("Test Connection");
		Shell dialog = Ui.waitForShell("User Password");
		assertFalse(Ui.enabled(dialog, "OK"));
		Ui.type(dialog, "Password", Db.PASSWORD);
		Ui.click(dialog, "OK");
		assertEquals("Successful connection with JDBC Driver 42.7. SSL off.", Ui.waitForStatus("Successful"));
	}

	@Test
	public void testConnectionReportsSuccess() {
		Ui.choose("&DB Tools", "Test Connection");
		assertEquals("Successful connection with JDBC Driver 42.7. SSL off.", Ui.waitForStatus("Successful"));
		// Each message shows the one shared icon, not a new image.
		Image icon = Ui.statusImage();
		Ui.clearStatus();
		Ui.choose("&DB Tools", "Test Connection");
		Ui.waitForStatus("Successful");
		// assertSame compares identity, so a newly made image with the same pixels would fail.
		assertSame(icon, Ui.statusImage());
	}

	@Test
	public void testConnectionReportsBadSettings() {
		// Three bad settings in turn, each with its own error: no JDBC file, a JDBC path with no
		// file behind it, and an empty server address.
		store.setValue("jdbcPreference", "");
		Ui.choose("&DB Tools", "Test Connection");
		assertEquals("ERROR: JDBC has not been set.", Ui.waitForStatus("JDBC has not been set"));
		store.setValue("jdbcPreference", "/nowhere/postgresql.jar");
		Ui.choose("&DB Tools", "Test Connection");
		assertEquals("ERROR: /nowhere/postgresql.jar is not a valid file.", Ui.waitForStatus("not a valid file"));
		store.setValue("jdbcPreference", Db.JDBC);
		store.setValue("urlPreference", "");
		Ui.choose("&DB Tools", "Test Connection");
		assertEquals("ERROR: Invalid settings.", Ui.waitForStatus("Invalid settings"));
	}

	@Test
	public void databaseInfoListsTheServerAndCopiesToClipboard() {
		Ui.choose("&Help", "Database Info");
		Shell dialog = Ui.waitForShell("Database Information");
		String info = Ui.firstText(dialog);
		// Each entry is a label with the start of its value; where the value varies from run to
		// run, only its beginning or just the label is checked.
		for (String line : new String[] {"Database Program:  PostgreSQL", "Version:  15.", "Postmaster Started:  2",
				"Path to JDBC:  " + Db.JDBC, "Driver Name:  PostgreSQL JDBC Driver", "Host Address:  localhost",
				"Host Port:  5432", "Secure Socket Layer Enabled:  false", "Name:  komo", "Database Creation:  true",
				"Temporary Table:  true", "Size:  "}) {
			assertTrue(line + " in\n" + info, info.contains(line));
		}
		Ui.click(dialog, "Copy to Clipboard");
		// The clipboard is read on the display thread and disposed afterwards; its text must equal
		// the dialog's text exactly.
		assertEquals(info, Ui.sync(() -> {
			Clipboard clipboard = new Clipboard(Ui.display());
			try {
				return clipboard.getContents(TextTransfer.getInstance());
			} finally {
				clipboard.dispose();
			}
		}));
	}

	@Test
	public void databaseInfoWithoutConnectionSaysSo() {
		// A wrong password leaves no connection, so the dialog says so and the server's error
		// reaches the status line.
		Application.dbPassword.setPassword("wrong");
		Ui.choose("&Help", "Database Info");
		Shell dialog = Ui.waitForShell("Database Information");
		assertTrue(Ui.firstText(dialog).contains("No information available because there is no database connection."));
		assertTrue(Ui.statusLine().contains("password authentication failed"));
	}

}
