package galnolio.komo.datatools;

import galnolio.komo.Application;
import galnolio.komo.KomoPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class creates a dialog to modify and set the password
 */
public class PasswordDialog extends Dialog {

	/**
	 * The OK button is enabled only while this field is non-empty, checked on every change.
	 */
	private Text passwordText;  // The text control for the password
	private String pwString = new String();  // The current password

	public PasswordDialog(Shell parentShell, String currPW) {
		super(parentShell);
		pwString = currPW;
	}

	/**
	 * Create the dialog area
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite)super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		Label passwordLabel = new Label(container,SWT.NONE);

		// Add the password text field
		passwordLabel.setToolTipText("Enter user password");
		passwordLabel.setText("Password");
		passwordText = new Text(container,SWT.BORDER + SWT.PASSWORD);
		passwordText.setText(pwString);

		// Add a "verify contents" modify listener
		passwordText.addModifyListener(new ModifyListener() {
			// When the text changed, verify content to enable/disable the OK button
			@Override
			public void modifyText(ModifyEvent e) {
				// The length check runs before the null check, so a null value would throw before
				// the null test is reached.
				if (passwordText.getText().length() == 0 || passwordText.getText() == null) {
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				} else {
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				}
			}
		}
		);

		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return container;
	}

	/**
	 * Create the dialog buttons
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(325, 125);
	}

	/**
	 * Configure the dialog's shell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("User Password");
		newShell.setImage(KomoPlugin.getImage("icons/user.gif"));
	}

	/**
	 * Return the button with the given id
	 */
	@Override
	protected Button getButton(int buttonID) {
		return super.getButton(buttonID);
	}

	/**
	 * Handle button presses
	 */
	@Override
	protected void buttonPressed(int buttonID) {
		if (buttonID == IDialogConstants.OK_ID) {
			// Test to see if string has changed
			String tempString = passwordText.getText();
			// The password is handed on only when it has changed; PasswordManager.setPassword also
			// rejects empty values and the preference default.
			if (!pwString.equals(tempString)) Application.dbPassword.setPassword(tempString);
		}
		super.buttonPressed(buttonID);
	}
}
