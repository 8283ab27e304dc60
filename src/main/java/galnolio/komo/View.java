/*
 * Shows a fixed sample message: a two-column banner of bold captions beside their values sits
 * above a wrapping multi-line text area that takes the remaining space, and clicking the sender
 * link opens an information dialog.
 */
package galnolio.komo;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class View extends ViewPart {
	public static final String ID = "galnolio.komo.view";

	@Override
	public void createPartControl(Composite parent) {
		// The outer composite has zero margins so the banner and text area sit flush with the
		// view's edges.
		Composite top = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		top.setLayout(layout);
		
		Composite banner = new Composite(top, SWT.NONE);
		// The banner grabs extra width but not extra height, which leaves all spare vertical space
		// to the text area created last.
		banner.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false));
		layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 10;
		// With two columns, cells fill in creation order, so each bold caption lands beside the
		// value created right after it; reordering the widget creation would misalign the pairs.
		layout.numColumns = 2;
		banner.setLayout(layout);
		
		// The bold font is owned by the JFace font registry, so it is shared across labels and not
		// disposed here.
		Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		
		Label l = new Label(banner, SWT.WRAP);
		l.setText("Subject:");
		l.setFont(boldFont);
		
		l = new Label(banner, SWT.WRAP);
		l.setText("This is a message about the cool Eclipse RCP!");
		
		l = new Label(banner, SWT.WRAP);
		l.setText("From:");
		l.setFont(boldFont);
		
		Link link = new Link(banner, SWT.NONE);
		// Only the text inside the anchor tag is rendered as a clickable link; selecting it fires
		// the listener below.
		link.setText("<a>sender@mail.example</a>");
		link.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog is parented to this part's site shell so it stays modal over the
				// workbench window.
				MessageDialog.openInformation(getSite().getShell(),
						"Not Implemented",
						"Imagine the address book or a new message being created now.");
			}
		});
		
		l = new Label(banner, SWT.WRAP);
		l.setText("Date:");
		l.setFont(boldFont);
		
		l = new Label(banner, SWT.WRAP);
		l.setText("10:34 am");
		
		Text text = new Text(top, SWT.MULTI | SWT.WRAP);
		text.setText("This RCP Application was generated from the PDE Plug-in Project wizard. This sample shows how to:\n- add a top-level menu and toolbar with actions\n- add keybindings to actions\n- create views that can't be closed and\n  multiple instances of the same view\n- perspectives with placeholders for new views\n- use the default about dialog\n- create a product definition\n");
		// FILL_BOTH makes the text area absorb the space the banner does not claim.
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	@Override
	public void setFocus() {
	}

}
