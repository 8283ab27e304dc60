/*
 * Exercises the Welcome intro and the tray icon against the running workbench, driving widgets
 * through the Ui helpers and reading their state back with Ui.sync. The Welcome test needs
 * showIntroPreference to be true at start, since opening Connection Settings turns it off. The
 * tray test sets minimizeToTrayPreference to false at its end, so the next start has no tray icon.
 */
package galnolio.komo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/** Jobs 12 (minimize to the system tray) and 14 (Welcome screen), on a fresh workspace. */
public class WindowTest {

	@After
	public void tearDown() {
		// Runs after every test so that a dialog left open by a failing test cannot be found by
		// the next test's shell lookups.
		Ui.closeDialogs();
	}

	/**
	 * The intro manager returns null when no intro is open, so null here means the Welcome screen
	 * is not showing.
	 */
	static Object intro() {
		return Ui.sync(() -> PlatformUI.getWorkbench().getIntroManager().getIntro());
	}

	static TrayItem[] trayItems() {
		return Ui.sync(() -> Ui.display().getSystemTray().getItems());
	}

	@Test
	public void welcomeOpensAtStartUntilConnectionSettingsAndFromTheHelpMenu() {
		assertNotNull(intro());
		assertTrue(KomoPlugin.getDefault().getPreferenceStore().getBoolean("showIntroPreference"));
		// Opening Connection Settings, even when cancelled, is what turns showIntroPreference off,
		// as the next assertion checks.
		Ui.choose("&DB Tools", "Connection Settings");
		Ui.click(Ui.waitForShell("Preferences"), "Cancel");
		assertFalse(KomoPlugin.getDefault().getPreferenceStore().getBoolean("showIntroPreference"));
		// The intro must be closed first, or Help > Welcome would not show that it opens it again.
		Ui.exec(() -> PlatformUI.getWorkbench().getIntroManager()
				.closeIntro(PlatformUI.getWorkbench().getIntroManager().getIntro()));
		assertNull(intro());
		Ui.clickMenuItem("&Help", "&Welcome");
		// A fixed pause gives the intro time to open before it is checked.
		Ui.sleep(1000);
		assertNotNull(intro());
		// Closes Welcome again so that later tests start without it.
		Ui.exec(() -> PlatformUI.getWorkbench().getIntroManager()
				.closeIntro(PlatformUI.getWorkbench().getIntroManager().getIntro()));
	}

	@Test
	public void minimizingHidesTheWindowToTheTrayIcon() {
		TrayItem[] items = trayItems();
		assertEquals(1, items.length);
		assertEquals("Komo", Ui.sync(items[0]::getToolTipText));
		Shell shell = Ui.sync(() -> Ui.window().getShell());
		Ui.exec(() -> shell.setMinimized(true));
		// Waits until the window manager is done with the minimize, as a user would before the click.
		for (int k = 0; k < 50 && (Ui.sync(shell::isVisible) || Ui.sync(shell::getMinimized)); k++) Ui.sleep(100);
		// The loop above polls every 100 ms for at most 50 rounds, so the window has about 5
		// seconds to hide.
		assertFalse(Ui.sync(shell::isVisible));
		// A Selection event stands in for a click on the tray icon, which must show the window
		// again and clear its minimized state.
		Ui.exec(() -> items[0].notifyListeners(SWT.Selection, new Event()));
		Ui.sleep(1000);
		assertTrue(Ui.sync(shell::isVisible));
		assertFalse(Ui.sync(shell::getMinimized));

		// The icon's menu, shown on a right click, holds About and Exit.
		List<String> texts = new ArrayList<String>();
		// The filter catches whichever Menu is shown, records its item texts and hides it, queued
		// with Ui.async so the popup is already open when it runs.
		Listener shown = e -> {
			if (e.widget instanceof Menu) {
				Ui.async(() -> {
					for (MenuItem item : ((Menu) e.widget).getItems()) texts.add(item.getText());
					((Menu) e.widget).setVisible(false);
				});
			}
		};
		Ui.exec(() -> {
			// The filter is added in the same step, before MenuDetect, so that the menu's Show
			// event cannot be missed.
			Ui.display().addFilter(SWT.Show, shown);
			items[0].notifyListeners(SWT.MenuDetect, new Event());
		});
		Ui.sleep(1000);
		// Removing the filter keeps it from catching menus in later tests.
		Ui.exec(() -> Ui.display().removeFilter(SWT.Show, shown));
		assertEquals("[&About Komo, E&xit]", texts.toString());
		// The next start has no tray icon.
		KomoPlugin.getDefault().getPreferenceStore().setValue("minimizeToTrayPreference", false);
	}

}
