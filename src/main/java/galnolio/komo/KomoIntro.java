/*
 * Builds the Welcome screen as one wrapping label in a single-column grid; focus goes to that
 * label, and entering or leaving standby changes nothing.
 */
package galnolio.komo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.IntroPart;

/**
 * The Welcome screen: a short text that points the user at the connection settings.
 */
public class KomoIntro extends IntroPart {

	private Label welcomeLabel;

	public final void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		welcomeLabel = new Label(parent, SWT.WRAP);
		welcomeLabel.setText("Welcome to Komo, a tool for keeping a PostgreSQL database.\n\n"
				+ "To begin, open DB Tools > Connection Settings and enter the JDBC driver file, "
				+ "the server's address and port, the database name and your user name.\n"
				+ "Then use DB Tools > Test Connection to check the connection.");
		// Filling and grabbing the horizontal space gives the wrapped text the part's width, so
		// its lines break at the window's edge.
		welcomeLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
	}

	/**
	 * Relies on createPartControl having run first; before that the label is null.
	 */
	public final void setFocus() {
		welcomeLabel.setFocus();
	}

	public final void standbyStateChanged(boolean standby) {
	}

}
