package galnolio.komo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Drives the running workbench from the test thread: everything that touches a widget runs on
 * the display thread, and actions that open modal dialogs are started asynchronously.
 */
public class Ui {

	/**
	 * Milliseconds allowed for each wait.
	 */
	static final long TIMEOUT = 60000;

	static void waitForWorkbench() {
		long end = System.currentTimeMillis() + TIMEOUT;
		// The workbench may be running before its first window exists.
		while (!(PlatformUI.isWorkbenchRunning() && sync(() -> window() != null))) {
			if (System.currentTimeMillis() > end) throw new IllegalStateException("no workbench");
			sleep(200);
		}
	}

	static void closeWorkbench() {
		if (!PlatformUI.isWorkbenchRunning()) return;
		closeDialogs();
		exec(() -> {
			// Without this, closing would open a confirmation dialog that nothing answers.
			KomoPlugin.getDefault().getPreferenceStore().setValue("confirmExitPreference", false);
			PlatformUI.getWorkbench().close();
		});
	}

	static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	static IWorkbenchWindow window() {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		return windows.length == 0 ? null : windows[0];
	}

	/**
	 * Runs on the display thread and waits. A checked exception from call is wrapped, and the
	 * failure is thrown again on the test thread.
	 */
	static <T> T sync(Callable<T> call) {
		Object[] result = new Object[1];
		RuntimeException[] failure = new RuntimeException[1];
		display().syncExec(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				failure[0] = e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
			}
		});
		if (failure[0] != null) throw failure[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	static void exec(Runnable run) {
		sync(() -> {
			run.run();
			return null;
		});
	}

	static void async(Runnable run) {
		display().asyncExec(run);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The menu manager of the window's menu bar item with this label, e.g. "&DB Tools". */
	static IMenuManager menu(String label) {
		return sync(() -> {
			// The menu bar's manager is reached through the internal WorkbenchWindow class.
			for (IContributionItem item : ((WorkbenchWindow) window()).getMenuManager().getItems()) {
				if (item instanceof MenuManager && label.equals(((MenuManager) item).getMenuText())) {
					return (IMenuManager) item;
				}
			}
			return null;
		});
	}

	/** Texts of the actions in a menu, in menu order. */
	static List<String> actionTexts(IContributionItem[] items) {
		List<String> texts = new ArrayList<String>();
		for (IContributionItem item : items) {
			if (item instanceof ActionContributionItem) {
				texts.add(((ActionContributionItem) item).getAction().getText());
			}
		}
		return texts;
	}

	static IAction action(String menuLabel, String actionText) {
		return sync(() -> {
			for (IContributionItem item : menu(menuLabel).getItems()) {
				if (item instanceof ActionContributionItem
						&& actionText.equals(((ActionContributionItem) item).getAction().getText())) {
					return ((ActionContributionItem) item).getAction();
				}
			}
			throw new IllegalArgumentException(actionText + " not in " + menuLabel);
		});
	}

	/** Clicks an item of the window's menu bar as the user does, through its SWT menu items. */
	static void clickMenuItem(String menuLabel, String itemText) {
		MenuItem found = sync(() -> {
			for (MenuItem top : window().getShell().getMenuBar().getItems()) {
				if (!top.getText().equals(menuLabel)) continue;
				// Show makes the menu manager fill in its items, as opening the menu does.
				top.getMenu().notifyListeners(SWT.Show, new Event());
				for (MenuItem item : top.getMenu().getItems()) {
					if (item.getText().equals(itemText)) return item;
				}
			}
			throw new IllegalArgumentException(itemText + " not in " + menuLabel);
		});
		// Asynchronous, because an item may open a modal dialog, which would hold syncExec until
		// it closes.
		async(() -> found.notifyListeners(SWT.Selection, new Event()));
	}

	/** The actions on the window's cool bar. */
	static List<IAction> coolBar() {
		return sync(() -> {
			List<IAction> actions = new ArrayList<IAction>();
			for (IContributionItem bar : ((WorkbenchWindow) window()).getCoolBarManager2().getItems()) {
				if (bar instanceof ToolBarContributionItem) {
					for (IContributionItem item : ((ToolBarContributionItem) bar).getToolBarManager().getItems()) {
						if (item instanceof ActionContributionItem) actions.add(((ActionContributionItem) item).getAction());
					}
				}
			}
			return actions;
		});
	}

	/** Presses the cool bar button with this text. */
	static void press(String actionText) {
		for (IAction action : coolBar()) {
			if (actionText.equals(action.getText())) {
				async(action::run);
				return;
			}
		}
		throw new IllegalArgumentException("no button " + actionText);
	}

	/** Chooses a menu item: its action runs on the display thread while the test goes on. */
	static void choose(String menuLabel, String actionText) {
		IAction action = action(menuLabel, actionText);
		// Asynchronous for the same reason: the action may open a modal dialog.
		async(action::run);
	}

	static Shell findShell(String title) {
		return sync(() -> {
			for (Shell shell : display().getShells()) {
				// Hidden or disposed shells with the same title, such as dialogs already closed,
				// are skipped.
				if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) return shell;
			}
			return null;
		});
	}

	static Shell waitForShell(String title) {
		long end = System.currentTimeMillis() + TIMEOUT;
		Shell shell;
		while ((shell = findShell(title)) == null) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no window \"" + title + "\"");
			sleep(100);
		}
		// Gives the new window a moment before the test reads its controls.
		sleep(200);
		return shell;
	}

	static void waitForClose(Shell shell) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!sync(shell::isDisposed)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("window did not close");
			sleep(100);
		}
	}

	/** Waits for the running jobs to end, then closes the open dialogs, the topmost first. */
	static void closeDialogs() {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < end) sleep(100);
		Shell top;
		while ((top = sync(() -> {
			for (Shell shell : display().getShells()) {
				// A shell with a visible child is left for later, so the topmost dialog closes
				// first. The main window is never closed.
				if (shell.isVisible() && shell != window().getShell() && !hasVisibleChild(shell)) return shell;
			}
			return null;
		})) != null) {
			Shell shell = top;
			exec(shell::close);
			sleep(200);
		}
	}

	private static boolean hasVisibleChild(Shell shell) {
		for (Shell child : shell.getShells()) {
			if (child.isVisible()) return true;
		}
		return false;
	}

	/**
	 * Depth-first; each parent comes before its children, in child order. Called on the display
	 * thread.
	 */
	static <T extends Widget> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Composite) found.addAll(find((Composite) child, type));
		}
		return found;
	}

	static Button button(Shell shell, String text) {
		return sync(() -> {
			for (Button button : find(shell, Button.class)) {
				if (text.equals(button.getText())) return button;
			}
			throw new IllegalArgumentException("no button " + text);
		});
	}

	/** Presses a button, or toggles a check box, as a click does. */
	static void click(Shell shell, String text) {
		Button button = button(shell, text);
		async(() -> {
			// setSelection sends no event, so a check box or radio button is flipped first and
			// Selection is then sent by hand.
			if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) button.setSelection(!button.getSelection());
			button.notifyListeners(SWT.Selection, new Event());
		});
		// The click runs asynchronously; this gives its listeners time to finish.
		sleep(300);
	}

	static boolean enabled(Shell shell, String text) {
		Button button = button(shell, text);
		return sync(button::isEnabled);
	}

	static boolean selected(Shell shell, String text) {
		Button button = button(shell, text);
		return sync(button::getSelection);
	}

	/** The control that follows the label with this text, e.g. a preference page's field. */
	static Control after(Shell shell, String label) {
		return sync(() -> {
			for (Label l : find(shell, Label.class)) {
				// Only a visible label matches, since labels on hidden preference pages can have
				// the same text. The field is the label's next sibling; a label that is the last
				// child matches nothing.
				if (label.equals(l.getText()) && l.isVisible()) {
					Control[] siblings = l.getParent().getChildren();
					for (int k = 0; k < siblings.length - 1; k++) {
						if (siblings[k] == l) return siblings[k + 1];
					}
				}
			}
			throw new IllegalArgumentException("no field " + label);
		});
	}

	static Text field(Shell shell, String label) {
		// Throws ClassCastException when the control after the label is not a Text.
		return (Text) after(shell, label);
	}

	/** Toggles the check box that follows the label with this text. */
	static void toggle(Shell shell, String label) {
		Button box = (Button) after(shell, label);
		// Synchronous, unlike click, so the new state is in place when toggle returns.
		exec(() -> {
			box.setSelection(!box.getSelection());
			box.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** Chooses an item of the drop-down list that follows the label with this text. */
	static void select(Shell shell, String label, int index) {
		Combo combo = (Combo) after(shell, label);
		exec(() -> {
			// select sends no event, so Selection is sent by hand.
			combo.select(index);
			combo.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** All the texts a window shows in labels and text fields. */
	static String allText(Shell shell) {
		return sync(() -> {
			StringBuilder texts = new StringBuilder();
			for (Control control : find(shell, Control.class)) {
				if (control instanceof Label) texts.append(((Label) control).getText()).append('\n');
				if (control instanceof CLabel) texts.append(((CLabel) control).getText()).append('\n');
				if (control instanceof Text) texts.append(((Text) control).getText()).append('\n');
			}
			return texts.toString();
		});
	}

	static void type(Shell shell, String label, String value) {
		Text text = field(shell, label);
		exec(() -> {
			// A field editor checks its value as keys are released.
			text.setText(value);
			text.notifyListeners(SWT.KeyDown, new Event());
			text.notifyListeners(SWT.KeyUp, new Event());
		});
	}

	static String text(Shell shell, String label) {
		Text text = field(shell, label);
		return sync(text::getText);
	}

	/** Text of the first text field in a window, e.g. a results dialog's log. */
	static String firstText(Shell shell) {
		// Throws when the window has no text field.
		return sync(() -> find(shell, Text.class).get(0).getText());
	}

	/** The labels of the window's status line; called on the UI thread. */
	static List<CLabel> statusLabels() {
		// Must be called on the display thread; the callers wrap it in sync.
		return find((Composite) ((WorkbenchWindow) window()).getStatusLineManager().getControl(), CLabel.class);
	}

	/** The texts shown in the window's status line. */
	static String statusLine() {
		return sync(() -> {
			StringBuilder texts = new StringBuilder();
			for (CLabel label : statusLabels()) {
				// A CLabel's text can be null.
				if (label.getText() != null) texts.append(label.getText());
			}
			return texts.toString();
		});
	}

	/** The image shown beside the status line's message. */
	static Image statusImage() {
		return sync(() -> {
			for (CLabel label : statusLabels()) {
				// The first label that has an image is taken.
				if (label.getImage() != null) return label.getImage();
			}
			return null;
		});
	}

	static void clearStatus() {
		exec(() -> {
			((WorkbenchWindow) window()).getStatusLineManager().setErrorMessage(null);
			((WorkbenchWindow) window()).getStatusLineManager().setMessage(null);
		});
	}

	/** Waits until the status line holds the text. */
	static String waitForStatus(String part) {
		long end = System.currentTimeMillis() + TIMEOUT;
		String status;
		while (!(status = statusLine()).contains(part)) {
			// On timeout it returns the current text instead of throwing, so the caller's
			// assertion fails showing what was there.
			if (System.currentTimeMillis() > end) return status;
			sleep(100);
		}
		return status;
	}

}
