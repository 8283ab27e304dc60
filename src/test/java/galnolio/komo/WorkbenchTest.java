/*
 * Checks the start, exit and About behaviour of the running workbench. Each exit test first sets
 * confirmExitPreference, because whether Confirm Exit appears depends on it.
 */
package galnolio.komo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.internal.Workbench;
import org.junit.After;
import org.junit.Test;

/** Jobs 1 (start), 11 (exit) and 13 (about). */
public class WorkbenchTest {

	@After
	public void tearDown() {
		Ui.closeDialogs();
	}

	@Test
	public void startOpensKomoWindowWithMenusAndCoolBar() {
		assertEquals("galnolio.komo.komoperspective",
				Ui.sync(() -> Ui.window().getActivePage().getPerspective().getId()));
		assertEquals(Arrays.asList("&Preferences", "E&xit"), Ui.sync(() -> Ui.actionTexts(Ui.menu("&File").getItems())));
		assertEquals(Arrays.asList("Clean Database", "Reindex Database", "Backup Database", "Restore Database",
				"Test Connection", "Connection Settings"), Ui.sync(() -> Ui.actionTexts(Ui.menu("&DB Tools").getItems())));
		assertEquals(Arrays.asList("&About Komo", "&Help Contents", "Database Info", "&Welcome"),
				Ui.sync(() -> Ui.actionTexts(Ui.menu("&Help").getItems())));
		List<String> coolBar = new ArrayList<String>();
		// Collects the cool bar action texts in order, for comparison with the expected list.
		for (IAction action : Ui.coolBar()) coolBar.add(action.getText());
		assertEquals(Arrays.asList("Test Connection", "Enter Password"), coolBar);
	}

	@Test
	public void exitAsksWhileConfirmIsSetAndNoKeepsTheProgramOpen() {
		KomoPlugin.getDefault().getPreferenceStore().setValue("confirmExitPreference", true);
		// The close is queued asynchronously, so the modal Confirm Exit dialog does not block the
		// test thread, which has to find it and answer it.
		Ui.async(() -> PlatformUI.getWorkbench().close());
		Shell question = Ui.waitForShell("Confirm Exit");
		assertTrue(Ui.sync(() -> Ui.find(question, org.eclipse.swt.widgets.Label.class).toString())
				.contains("Database connection is inactive."));
		// Answering No must leave the window open and the workbench not closing.
		Ui.click(question, "&No");
		Ui.waitForClose(question);
		assertNotNull(Ui.sync(() -> Ui.window()));
		assertFalse(PlatformUI.getWorkbench().isClosing());
	}

	@Test
	public void exitDoesNotAskWhileConfirmIsOff() {
		KomoPlugin.getDefault().getPreferenceStore().setValue("confirmExitPreference", false);
		assertTrue(Ui.sync(() -> {
			// getAdvisor is not accessible from outside, so it is reached by reflection with
			// setAccessible.
			Method advisor = Workbench.class.getDeclaredMethod("getAdvisor");
			advisor.setAccessible(true);
			// preShutdown is called directly; with confirmation off it must return true and must
			// not open Confirm Exit.
			return ((WorkbenchAdvisor) advisor.invoke(PlatformUI.getWorkbench())).preShutdown();
		}));
		assertNull(Ui.findShell("Confirm Exit"));
	}

	@Test
	public void aboutOpensTheAboutDialog() {
		Ui.choose("&Help", "&About Komo");
		Shell about = Ui.waitForShell("About Komo");
		// The About text is read from the first StyledText in the dialog.
		assertEquals("Komo\n\nA desktop tool for keeping a PostgreSQL database.",
				Ui.sync(() -> Ui.find(about, StyledText.class).get(0).getText()));
	}

}
