/*
 * Runs Clean Database and Reindex Database through their dialogs against the test server and
 * checks the statement and log each results dialog shows. setUp reconnects and recreates a 100-row
 * clean_me table so VACUUM has a table to name in its verbose output. Name-ascending order runs
 * the a_ test before the b_ test, since b_ changes the remembered check boxes that a_ expects at
 * their first values.
 */
package galnolio.komo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 7 (clean database) and 8 (reindex database). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MaintenanceTest {

	@Before
	public void setUp() {
		Db.connect();
		Ui.clearStatus();
		Db.psql("komo", "DROP TABLE IF EXISTS clean_me; CREATE TABLE clean_me (id int PRIMARY KEY); "
				+ "INSERT INTO clean_me SELECT generate_series(1, 100)");
	}

	@After
	public void tearDown() {
		Ui.closeDialogs();
	}

	@Test
	public void a_vacuumRunsWithTheFirstChoicesAndShowsVerboseOutput() {
		Ui.choose("&DB Tools", "Clean Database");
		Shell wizard = Ui.waitForShell("Database Maintenance");
		assertTrue(Ui.selected(wizard, "Full"));
		assertFalse(Ui.selected(wizard, "Freeze"));
		assertTrue(Ui.selected(wizard, "Verbose"));
		assertTrue(Ui.selected(wizard, "Analyze"));
		Ui.click(wizard, "&Finish");
		String log = Ui.firstText(Ui.waitForShell("Vacuum Results"));
		assertTrue(log, log.startsWith("*** Execute Statement; VACUUM FULL VERBOSE ANALYZE\n"));
		assertTrue(log, log.contains("vacuuming \"public.clean_me\""));
		assertTrue(log, log.endsWith("*** End Processing Log.\n"));
	}

	@Test
	public void b_vacuumStatementFollowsTheCheckBoxesAndTheyAreRemembered() {
		Ui.choose("&DB Tools", "Clean Database");
		Shell wizard = Ui.waitForShell("Database Maintenance");
		// Each click toggles its box: Full and Analyze go off, Freeze on, and Verbose stays on, so
		// the statement becomes VACUUM FREEZE VERBOSE.
		Ui.click(wizard, "Full");
		Ui.click(wizard, "Freeze");
		Ui.click(wizard, "Analyze");
		Ui.click(wizard, "&Finish");
		String log = Ui.firstText(Ui.waitForShell("Vacuum Results"));
		assertTrue(log, log.startsWith("*** Execute Statement; VACUUM FREEZE VERBOSE\n"));
		Ui.closeDialogs();
		Ui.choose("&DB Tools", "Clean Database");
		wizard = Ui.waitForShell("Database Maintenance");
		assertFalse(Ui.selected(wizard, "Full"));
		assertTrue(Ui.selected(wizard, "Freeze"));
		assertTrue(Ui.selected(wizard, "Verbose"));
		assertFalse(Ui.selected(wizard, "Analyze"));
	}

	@Test
	public void reindexRunsAfterYes() {
		Ui.choose("&DB Tools", "Reindex Database");
		Ui.click(Ui.waitForShell("Confirm Reindex"), "&Yes");
		String log = Ui.firstText(Ui.waitForShell("Reindex Results"));
		assertTrue(log, log.startsWith("*** Execute Statement; REINDEX DATABASE komo\n"));
		assertTrue(log, log.endsWith("*** End Processing Log.\n"));
	}

	@Test
	public void reindexRunsNothingAfterNo() {
		Ui.choose("&DB Tools", "Reindex Database");
		Shell question = Ui.waitForShell("Confirm Reindex");
		Ui.click(question, "&No");
		Ui.waitForClose(question);
		// Two seconds give a run started by mistake time to open its results dialog before the
		// check that none did.
		Ui.sleep(2000);
		assertNull(Ui.findShell("Reindex Results"));
	}

	@Test
	public void reindexOfANameTheServerRejectsFails() {
		// The server refuses to reindex this quoted mixed-case database with the message checked
		// below, and the log ends with the failure line.
		Db.psql("komo", "DROP DATABASE IF EXISTS \"KomoCase\"");
		Db.psql("komo", "CREATE DATABASE \"KomoCase\"");
		KomoPlugin.getDefault().getPreferenceStore().setValue("dbNamePreference", "KomoCase");
		Ui.choose("&DB Tools", "Reindex Database");
		Ui.click(Ui.waitForShell("Confirm Reindex"), "&Yes");
		String log = Ui.firstText(Ui.waitForShell("Reindex Results"));
		assertTrue(log, log.contains("can only reindex the currently open database"));
		assertTrue(log, log.endsWith("*** Reindex operation failed.\n"));
		// The failure shows in the log only; the status line holds just the driver and SSL text.
		assertEquals("JDBC Driver 42.7. SSL off.", Ui.statusLine());
	}

}
