/*
 * Runs on a second start over the workspace the first session left, checking that saved connection
 * settings and vacuum check boxes return, that each DB Tools item opens its own wizard, and that
 * Welcome and the tray icon stay off. It has no setUp, so it sees what was saved rather than
 * Db.connect's values.
 */
package galnolio.komo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/** The second start on the first session's workspace: what the jobs saved comes back. */
public class RestartTest {

	@After
	public void tearDown() {
		Ui.closeDialogs();
	}

	@Test
	public void savedConnectionSettingsAndVacuumChoicesComeBack() {
		Ui.choose("&DB Tools", "Connection Settings");
		Shell dialog = Ui.waitForShell("Preferences");
		assertEquals(Db.JDBC, Ui.text(dialog, "&JDBC File"));
		assertEquals("komo", Ui.text(dialog, "Da&tabase Name"));
		Ui.closeDialogs();
		Ui.choose("&DB Tools", "Clean Database");
		Shell wizard = Ui.waitForShell("Database Maintenance");
		assertFalse(Ui.selected(wizard, "Full"));
		assertTrue(Ui.selected(wizard, "Freeze"));
		assertFalse(Ui.selected(wizard, "Analyze"));
	}

	@Test
	public void eachDbToolsItemOpensItsOwnWizard() {
		for (String[] item : new String[][] {{"Clean Database", "Database Vacuum Wizard"},
				{"Backup Database", "Database Backup Wizard"}, {"Restore Database", "Database Recovery Wizard"}}) {
			// Clicked through the SWT menu items as a user does, not by running the actions
			// directly.
			Ui.clickMenuItem("&DB Tools", item[0]);
			assertTrue(Ui.allText(Ui.waitForShell("Database Maintenance")).contains(item[1]));
			Ui.closeDialogs();
		}
	}

	@Test
	public void noWelcomeAndNoTrayIconAfterTheyWereTurnedOff() {
		assertNull(WindowTest.intro());
		assertEquals(0, WindowTest.trayItems().length);
		Shell shell = Ui.sync(() -> Ui.window().getShell());
		// Without a tray icon, minimizing must leave the shell visible; the second's wait gives a
		// deferred hide time to happen before the check, and the window is restored afterwards.
		Ui.exec(() -> shell.setMinimized(true));
		Ui.sleep(1000);
		assertTrue(Ui.sync(shell::isVisible));
		Ui.exec(() -> shell.setMinimized(false));
	}

}
