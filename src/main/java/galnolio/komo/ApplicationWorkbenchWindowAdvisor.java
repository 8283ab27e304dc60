package galnolio.komo;

import galnolio.komo.preferences.PreferenceConstants;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.commands.ICommandService;

/**
 * Configures the workbench window: action bars, cool bar, status line and progress indicator, the
 * Welcome screen at start and the system tray icon.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	/**
	 * Set in createActionBarAdvisor and used by postWindowOpen to fill the tray icon's menu.
	 */
	private ApplicationActionBarAdvisor actionBarAdvisor;

	/**
	 * Stays null when no tray icon is made; postWindowClose disposes it only when it was set.
	 */
	private TrayItem trayItem;

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public final ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		actionBarAdvisor = new ApplicationActionBarAdvisor(configurer);
		return actionBarAdvisor;
	}

	public final void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		// The cool bar holds the connection buttons, the status line shows postMessage's
		// messages and the progress indicator shows the running jobs.
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(true);
		configurer.setShowProgressIndicator(true);
	}

	/**
	 * The Welcome screen opens at start until Connection Settings has been opened, which turns the
	 * preference off.
	 */
	public final void openIntro() {
		if (KomoPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.SHOW_INTRO)) {
			getWindowConfigurer().getWindow().getWorkbench().getIntroManager()
					.showIntro(getWindowConfigurer().getWindow(), false);
		}
	}

	/**
	 * While minimize-to-tray is set, the window gets a tray icon: minimizing hides the window, the
	 * icon brings it back, and its menu is the one the action bar advisor fills.
	 */
	public final void postWindowOpen() {
		// The Welcome command's enablement is worked out only when asked; asking once the window
		// is open lets Help > Welcome follow its handler in plugin.xml.
		getWindowConfigurer().getWindow().getService(ICommandService.class)
				.getCommand("org.eclipse.ui.help.quickStartAction").isEnabled();
		final Shell shell = getWindowConfigurer().getWindow().getShell();
		Tray tray = shell.getDisplay().getSystemTray();
		// Nothing is added when minimize-to-tray is off, or when the platform has no system tray
		// and getSystemTray gives null.
		if (!KomoPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.TO_TRAY) || tray == null) {
			return;
		}
		trayItem = new TrayItem(tray, SWT.NONE);
		trayItem.setImage(KomoPlugin.getImage(ApplicationImages.PG_ICON));
		trayItem.setToolTipText("Komo");
		shell.addShellListener(new ShellAdapter() {
			public void shellIconified(ShellEvent e) {
				// Hides only once the events in hand are through: an iconify that showing the
				// window again from the icon brings with it is undone by then.
				shell.getDisplay().asyncExec(() -> {
					// Only a window that is still minimized is hidden.
					if (shell.getMinimized()) shell.setVisible(false);
				});
			}
		});
		trayItem.addListener(SWT.Selection, e -> {
			// Shows the window, restores it from minimized and brings it to the front.
			shell.setVisible(true);
			shell.setMinimized(false);
			shell.setActive();
		});
		MenuManager trayMenu = new MenuManager();
		actionBarAdvisor.fillTrayItem(trayMenu);
		// Made once, with the shell as parent, and shown again on every right-click.
		final Menu menu = trayMenu.createContextMenu(shell);
		// MenuDetect is the platform's context-menu gesture on the icon.
		trayItem.addListener(SWT.MenuDetect, e -> menu.setVisible(true));
	}

	public final void postWindowClose() {
		if (trayItem != null) {
			// The tray item belongs to the display's tray, not to the shell, so closing the window
			// does not remove it.
			trayItem.dispose();
		}
	}

}
