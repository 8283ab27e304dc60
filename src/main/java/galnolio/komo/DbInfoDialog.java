/*
 * Shows a block of database information text in a resizable, modeless dialog with a read-only
 * scrollable field, a Copy to Clipboard button and a Close button. The text comes in through the
 * constructor and is put into the field when the dialog area is built. The copy button selects all
 * the text, copies it and clears the selection; Close goes to the standard Dialog handling as
 * cancel.
 */
package galnolio.komo;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DbInfoDialog extends Dialog {

	/**
	 * Custom button id, passed to createButton and matched in buttonPressed; it must differ from
	 * the standard ids in IDialogConstants.
	 */
	private static final int CLIPBOARD_ID = 22;
	private Text infoText;
	private String infoString;

	/**
	 * Constructor for DbInfoDialog.
	 * @param parentShell
	 */
	public DbInfoDialog(Shell parentShell, String stInfo) {
		super(parentShell);
		infoString = stInfo;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	@Override
	protected final Control createDialogArea(Composite parent) {
		
		Composite container = (Composite) super.createDialogArea(parent);
		
		// Text area field for database information
		infoText = new Text(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		// Make text field read-only
		infoText.setEditable(false);
		infoText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		infoText.setText(infoString);
		
		// Let the text field fill the dialog area
		infoText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		
		return container;
	}
	
	@Override
	protected final void createButtonsForButtonBar(final Composite parent) {

		createButton(parent, CLIPBOARD_ID, "Copy to Clipboard", false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
		
	}

	@Override
	protected final Point getInitialSize() {
		return new Point(500, 375);
	}

	@Override
	protected final void configureShell(final Shell newShell) {
		super.configureShell(newShell);
	}

	@Override
	protected final void setShellStyle(int newShellStyle) {
		// The incoming style is ignored and replaced, so the dialog is always modeless and can be
		// maximized.
		newShellStyle = SWT.CLOSE | SWT.BORDER | SWT.MODELESS | SWT.TITLE | SWT.MAX;
		super.setShellStyle(newShellStyle);
	}

	@Override
	protected void buttonPressed (final int buttonID) {
		
		if (buttonID == CLIPBOARD_ID) {
			infoText.selectAll();
			infoText.copy();
			infoText.clearSelection();
		} else {
			super.buttonPressed(buttonID);			
		}
		
	}

	
}
