/*
 * Drives backup and restore through the DB Tools wizards against the test server, then checks the
 * log each results dialog shows, the archive bytes on disk and the table contents afterwards. Each
 * test starts from a fresh connection, an empty status line, no archive file and a three-row
 * keep_me table. The helpers open a wizard, fill its fields and return either the still-open
 * wizard or the results log.
 */
package galnolio.komo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 9 (backup with pg_dump) and 10 (restore with dropdb and pg_restore). */
public class BackupRestoreTest {

	/**
	 * Made absolute once so the path typed into the wizard is the same string the log assertions
	 * expect inside the command lines.
	 */
	private final File archive = new File("target/komo-test.backup").getAbsoluteFile();

	@Before
	public void setUp() {
		Db.connect();
		Ui.clearStatus();
		// Removing an archive left by an earlier test keeps Finish from asking before replacing a
		// file, which only the replace test wants.
		archive.delete();
		// Clean and Exit-On-Error are remembered in the dialog settings; resetting them keeps one
		// test's choices out of the next restore's command line. The section is null until a
		// restore wizard has stored something, and then there is nothing to reset.
		IDialogSettings restore = KomoPlugin.getDefault().getDialogSettings().getSection("RestoreSection");
		if (restore != null) {
			restore.put("Clean", false);
			restore.put("Exit-On-Error", false);
		}
		// Three known rows give the restore tests something to compare after dropping and
		// restoring: "1 one,2 two,3 three", or a count of 3.
		Db.psql("komo", "DROP TABLE IF EXISTS keep_me; CREATE TABLE keep_me (id int PRIMARY KEY, name text); "
				+ "INSERT INTO keep_me VALUES (1, 'one'), (2, 'two'), (3, 'three')");
	}

	@After
	public void tearDown() {
		Ui.closeDialogs();
	}

	/**
	 * The empty file is typed before the engine so Finish can be checked disabled with only an
	 * engine set, then enabled once the file is filled in.
	 */
	private Shell backupWizard(String engine) {
		Ui.choose("&DB Tools", "Backup Database");
		Shell wizard = Ui.waitForShell("Database Maintenance");
		Ui.type(wizard, "Backup File", "");
		Ui.type(wizard, "Backup Engine", engine);
		assertFalse(Ui.enabled(wizard, "&Finish"));
		Ui.type(wizard, "Backup File", archive.getPath());
		assertTrue(Ui.enabled(wizard, "&Finish"));
		return wizard;
	}

	private String backup() {
		// Uses the server's own pg_dump from Db.BIN and returns the log text of the results
		// dialog.
		Ui.click(backupWizard(Db.BIN + "pg_dump"), "&Finish");
		return Ui.firstText(Ui.waitForShell("Backup Results"));
	}

	/**
	 * mode is the index in the Restore Items list: the tests show 0 and 1 recreating the database
	 * (-C into postgres, 0 after dropdb), 2 restoring into the existing database, 3 and 4 data
	 * only, and 5 schema only.
	 */
	private Shell restoreWizard(int mode) {
		Ui.choose("&DB Tools", "Restore Database");
		Shell wizard = Ui.waitForShell("Database Maintenance");
		Ui.type(wizard, "Restore File", archive.getPath());
		Ui.type(wizard, "Restore Engine", Db.BIN + "pg_restore");
		Ui.type(wizard, "Delete Utility", Db.BIN + "dropdb");
		Ui.select(wizard, "Restore Items", mode);
		return wizard;
	}

	private String restore(int mode) {
		Shell wizard = restoreWizard(mode);
		Ui.click(wizard, "&Finish");
		// Only the recreating modes below 2 ask Confirm Restore; Yes lets the restore go on.
		if (mode < 2) Ui.click(Ui.waitForShell("Confirm Restore"), "&Yes");
		return Ui.firstText(Ui.waitForShell("Restore Results"));
	}

	private static String head(File file, int length) throws IOException {
		// ISO-8859-1 maps each byte to one char, so string offsets equal file offsets; a file
		// shorter than length makes the String constructor throw.
		return new String(Files.readAllBytes(file.toPath()), 0, length, "ISO-8859-1");
	}

	@Test
	public void backupWritesACustomArchive() throws IOException {
		String log = backup();
		assertTrue(log, log.contains("Command is: " + Db.BIN + "pg_dump --host=localhost --port=5432 --user=komo -W -v -Fc --file="
				+ archive.getPath() + " komo \n"));
		assertTrue(log, log.contains("Password:  password sent."));
		assertTrue(log, log.contains("dumping contents of table \"public.keep_me\""));
		assertFalse(log, log.contains("failed"));
		// A custom-format (-Fc) archive starts with the five bytes PGDMP.
		assertEquals("PGDMP", head(archive, 5));
	}

	@Test
	public void backupWritesATarArchiveWithTheChosenOptions() throws IOException {
		Shell wizard = backupWizard(Db.BIN + "pg_dump");
		Ui.click(wizard, ".tar");
		Ui.click(wizard, "Disable Dollar Quoting");
		Ui.click(wizard, "Verbose");
		Ui.click(wizard, "&Finish");
		String log = Ui.firstText(Ui.waitForShell("Backup Results"));
		assertTrue(log, log.contains("-W --disable-dollar-quoting -Ft --file="));
		// A tar header holds its "ustar" magic at byte offset 257, so the first 262 bytes cut at
		// 257 give exactly those five characters.
		assertEquals("ustar", head(archive, 262).substring(257));
		Ui.closeDialogs();
		// The choices are remembered.
		wizard = backupWizard(Db.BIN + "pg_dump");
		assertTrue(Ui.selected(wizard, ".tar"));
		assertTrue(Ui.selected(wizard, "Disable Dollar Quoting"));
		assertFalse(Ui.selected(wizard, "Verbose"));
		Ui.click(wizard, "Custom");
		Ui.click(wizard, "Disable Dollar Quoting");
		Ui.click(wizard, "Verbose");
		Ui.click(wizard, "&Finish");
		// The archive written above is still there, so this Finish stops at the replace question;
		// reaching that dialog is the check.
		Ui.waitForShell("Backup Warning");
	}

	@Test
	public void backupAsksBeforeReplacingAFileAndNoKeepsTheWizard() throws IOException {
		// A file already at the archive path makes Finish ask before replacing it.
		Files.write(archive.toPath(), "old".getBytes());
		Shell wizard = backupWizard(Db.BIN + "pg_dump");
		Ui.click(wizard, "&Finish");
		Shell question = Ui.waitForShell("Backup Warning");
		Ui.click(question, "&No");
		Ui.waitForClose(question);
		// No closes only the question: the wizard stays open and the old file's contents stay as
		// they were.
		assertFalse(Ui.sync(wizard::isDisposed));
		assertEquals("old", new String(Files.readAllBytes(archive.toPath())));
	}

	@Test
	public void backupFailsWithAnEngineThatIsNotAFileOrAWrongPassword() {
		// A path with no file behind it is refused before any command runs.
		Ui.click(backupWizard("/nowhere/pg_dump"), "&Finish");
		String log = Ui.firstText(Ui.waitForShell("Backup Results"));
		assertTrue(log, log.contains("Could not access backup engine file.\n\n*** Operation canceled.\n"));
		Ui.closeDialogs();
		// A wrong session password reaches the server, which refuses the login.
		Application.dbPassword.setPassword("wrong");
		log = backup();
		assertTrue(log, log.contains("password authentication failed for user \"komo\""));
		assertTrue(log, log.contains("*** Database restore operation failed."));
	}

	@Test
	public void restoreDropsAndReplacesTheDatabase() {
		backup();
		Ui.closeDialogs();
		// Dropping the table after the backup shows the restore brings it back with its rows.
		Db.psql("komo", "DROP TABLE keep_me");
		String log = restore(0);
		assertTrue(log, log.contains("Command is: " + Db.BIN + "dropdb -hlocalhost -p5432 -Ukomo -W -e komo\n"));
		assertTrue(log, log.contains("Command is: " + Db.BIN + "pg_restore --host=localhost --port=5432 --user=komo -W -C -v "
				+ "--dbname=postgres " + archive.getPath() + " \n"));
		assertTrue(log, log.contains("Command is: ANALYZE VERBOSE\n"));
		assertFalse(log, log.contains("failed"));
		assertEquals("1 one,2 two,3 three", Db.psql("komo", "SELECT string_agg(id || ' ' || name, ',' ORDER BY id) FROM keep_me"));
	}

	@Test
	public void restoreIntoAnEmptyDatabaseThenSchemaAndDataOnly() {
		backup();
		Ui.closeDialogs();
		// A freshly created empty komo database is the target for mode 2, which restores into it
		// without -C.
		Db.psql("postgres", "DROP DATABASE komo");
		Db.psql("postgres", "CREATE DATABASE komo");
		String log = restore(2);
		assertTrue(log, log.contains("-W -v --dbname=komo " + archive.getPath() + " \n"));
		assertFalse(log, log.contains("failed"));
		assertEquals("3", Db.psql("komo", "SELECT count(*) FROM keep_me"));
		Ui.closeDialogs();

		// Schema only (5) recreates the table empty, data only (3) then fills it, and after a
		// TRUNCATE data only with disabled triggers (4) fills it again.
		Db.psql("komo", "DROP TABLE keep_me");
		log = restore(5);
		assertTrue(log, log.contains("-W -s -v --dbname=komo "));
		assertEquals("0", Db.psql("komo", "SELECT count(*) FROM keep_me"));
		Ui.closeDialogs();
		log = restore(3);
		assertTrue(log, log.contains("-W -a -v --dbname=komo "));
		assertEquals("3", Db.psql("komo", "SELECT count(*) FROM keep_me"));
		Ui.closeDialogs();
		Db.psql("komo", "TRUNCATE keep_me");
		log = restore(4);
		assertTrue(log, log.contains("-W -a --disable-triggers -v --dbname=komo "));
		assertEquals("3", Db.psql("komo", "SELECT count(*) FROM keep_me"));
	}

	@Test
	public void restoreAddsCleanAndExitOnErrorOnlyWhenNotDropping() {
		backup();
		Ui.closeDialogs();
		// With mode 2 the two check boxes add -c and -e to the command line.
		Shell wizard = restoreWizard(2);
		Ui.click(wizard, "Clean");
		Ui.click(wizard, "Exit on error");
		Ui.click(wizard, "&Finish");
		String log = Ui.firstText(Ui.waitForShell("Restore Results"));
		assertTrue(log, log.contains("-W -v -c -e --dbname=komo "));
		Ui.closeDialogs();
		// Items 0 and 1 clear the stored choices, also when the wizard opens on them.
		log = restore(1);
		assertTrue(log, log.contains("-W -C -v --dbname=postgres "));
		Ui.closeDialogs();
		// Stores both flags with Items-Selection 1, so the next wizard opens on a recreating item;
		// switching it to 2 must give a command line without -c or -e.
		IDialogSettings settings = KomoPlugin.getDefault().getDialogSettings().getSection("RestoreSection");
		settings.put("Clean", true);
		settings.put("Exit-On-Error", true);
		settings.put("Items-Selection", 1);
		Ui.click(restoreWizard(2), "&Finish");
		log = Ui.firstText(Ui.waitForShell("Restore Results"));
		assertTrue(log, log.contains("-W -v --dbname=komo "));
		Ui.closeDialogs();
		// A last recreating restore still works and leaves the three rows.
		log = restore(0);
		assertTrue(log, log.contains("-W -C -v --dbname=postgres "));
		assertEquals("3", Db.psql("komo", "SELECT count(*) FROM keep_me"));
	}

	@Test
	public void restoreWarnsOfAMissingFileAndFailsWithAWrongPassword() {
		Shell wizard = restoreWizard(2);
		// A restore file that does not exist gets a warning instead of a run, and after OK the
		// wizard is still open.
		Ui.type(wizard, "Restore File", "/nowhere/komo.backup");
		Ui.click(wizard, "&Finish");
		Ui.click(Ui.waitForShell("Restore Warning"), "OK");
		assertNotNull(Ui.findShell("Database Maintenance"));
		Ui.closeDialogs();
		backup();
		Ui.closeDialogs();
		Application.dbPassword.setPassword("wrong");
		String log = restore(2);
		assertTrue(log, log.contains("password authentication failed for user \"komo\""));
		assertTrue(log, log.contains("*** Database restore operation failed."));
	}

}
