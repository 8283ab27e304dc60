/*
 * Lays out a three-column form of label, field and button whose controls write each change
 * straight into the owning BackupWizard's BackupData. The file and engine fields also re-run
 * CheckPage on every change, so Finish is enabled only while both hold text. Each control is
 * created with its listener attached first and then given its stored value, which makes the text
 * fields fire their modify listeners once during creation. The page casts getWizard() to
 * BackupWizard throughout, so it must be added to a BackupWizard before createControl runs.
 */
package galnolio.komo.datatools;

import galnolio.komo.KomoPlugin;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * BackupWizardPage.java Class is used to 
 * Obtain the parameters to be used to run the backup operation
 * 
 */
public class BackupWizardPage extends WizardPage {

	private Text backupEngineText;
	private Text fileNameText;
	/**
     * Constructor for BackupWizardPage
     * Sets the page description
     */	
	public BackupWizardPage() {
		super("backupPage");
		setTitle("Database Backup Wizard");
		setDescription("Database Backup Options");
		setImageDescriptor(KomoPlugin.getImageDescriptor("icons/backup32.gif"));
		// The page starts incomplete; the initial setText calls in createControl fire the modify
		// listeners, which run CheckPage and may mark it complete.
		setPageComplete(false);
	}
	
	/**
	 * Method createControl builds the page controls on the backup options page
	 * 
	 * @param parent Composite page
	 */
	public final void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 3;
		// Three columns per row: caption, input, then a browse button or an empty filler label.
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 5;
		container.setLayout(gridLayout);
		setControl(container);
		// Backup file section
		Label backupFileLabel = new Label(container, SWT.NONE);
		backupFileLabel.setToolTipText("Create/select backup file to use");
		backupFileLabel.setText("Backup File");
		fileNameText = new Text(container, SWT.BORDER);
		// Every edit, whether typed or set by the browse dialog, copies the text into
		// data.backupFile and re-evaluates completion.
		fileNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				((BackupWizard) getWizard()).data.backupFile = fileNameText.getText();
				CheckPage();
			}
		});
		fileNameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// Setting the text after the listener is attached fires a modify event, so data is
		// refreshed and CheckPage runs right away.
		fileNameText.setText(((BackupWizard) getWizard()).data.backupFile);
		Button fileBrowseButton = new Button (container, SWT.NONE);
		fileBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// SAVE style lets the user type a file name that does not exist yet.
				FileDialog fileBrowseDialog = new FileDialog(getShell(), SWT.SAVE);
				fileBrowseDialog.setFilterNames(new String[] 
				                                           {
						"PostgreSQL Custom Archive files (*.pgb)",
				        "Bak Archive files (*.bak)",
				        "Backup Archive files (*.backup)",
				        "Tar Archive files (*.tar)",
				        "All files (*.*)",});
				// Extensions pair with the filter names above by position, so both arrays must
				// stay in the same order.
				fileBrowseDialog.setFilterExtensions(new String[] { "*.pgb", "*.bak", "*.backup", "*.tar","*.*" });
				String stReturn = fileBrowseDialog.open();
				// A cancelled dialog returns null, which leaves the field and data untouched.
				if (stReturn != null && stReturn.length() > 0) {
					fileNameText.setText(stReturn);
				}
			}
		}
		);
		fileBrowseButton.setText("Browse...");
       // Database backup next
		Label backupEngineLabel = new Label(container, SWT.NONE);
		backupEngineLabel.setToolTipText("The PostgreSQL backup engine (pg_dump file)");
		backupEngineLabel.setText("Backup Engine");
		backupEngineText = new Text(container, SWT.BORDER);
		backupEngineText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				((BackupWizard) getWizard()).data.backupEngine = backupEngineText.getText();
				CheckPage();
			}
		});
		backupEngineText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// As with the file field, this seeds the text and fires the listener that copies it back
		// and runs CheckPage.
		backupEngineText.setText(((BackupWizard) getWizard()).data.backupEngine);
		Button engineBrowseButton = new Button (container, SWT.NONE);
		engineBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog engineBrowseDialog = new FileDialog(getShell(), SWT.SAVE);
				engineBrowseDialog.setFilterNames(new String[] 
				                                           {
						"PostgreSQL backup engine (pg_dump.exe)",
				        ".exe files (*.exe)",
				        "All files (*.*)",});
				// The first filter matches the exact file name rather than a wildcard pattern.
				engineBrowseDialog.setFilterExtensions(new String[] { "pg_dump.exe", "*.exe","*.*" });
				String stReturn = engineBrowseDialog.open();
				if (stReturn != null && stReturn.length() > 0) {
					backupEngineText.setText(stReturn);
					// The warning is advisory only: the chosen path is already in the field and in
					// data, so a path such as C:\tools\dump.exe is kept after the warning.
					if (!stReturn.endsWith("pg_dump.exe")) {
						MessageDialog.openWarning(getShell(),
								                                        "Backup Engine Warning", 
								                                        "The selected file does not appear to be\n" +
								                                        "the PostgreSQL backup engine (pg_dump.exe)");
					}
				}
			}
		}
		);
		engineBrowseButton.setText("Browse...");
		// Format
		Label formatLabel = new Label(container, SWT.NONE);
		formatLabel.setToolTipText("Select the format to be used for the backup file (Custom recommended)");
		formatLabel.setText("File Format");
		// The group holds both radio buttons in the middle cell; an empty label created next fills
		// the third cell of this row.
		Group formatGroup = new Group(container, SWT.NULL);
		GridLayout formatGridLayout = new GridLayout();
		formatGridLayout.marginHeight = 3;
		formatGridLayout.horizontalSpacing = 10;
		formatGridLayout.numColumns = 2;
		formatGroup.setLayout(formatGridLayout);
		// What button/option is selected?
		final Button customButton = new Button(formatGroup, SWT.RADIO);
		// A radio button sends a selection event both when it becomes selected and when it is
		// deselected, so each listener handles both states and both end up writing the same value.
		customButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (customButton.getSelection()) {
					((BackupWizard) getWizard()).data.backupFormat = "Custom";
				} else {
					((BackupWizard) getWizard()).data.backupFormat = "Tar";
				}
			}
		});
		customButton.setText("Custom");
		final Button tarButton = new Button(formatGroup, SWT.RADIO);
		tarButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (tarButton.getSelection()) {
					((BackupWizard) getWizard()).data.backupFormat = "Tar";
				} else {
					((BackupWizard) getWizard()).data.backupFormat = "Custom";
				}
			}
		});
		tarButton.setText(".tar");
		// Any stored format other than "Tar" selects Custom; setSelection here sends no selection
		// event, so data is not rewritten.
		if (((BackupWizard) getWizard()).data.backupFormat.equals("Tar")) {
			tarButton.setSelection(true);
		} else {
			customButton.setSelection(true);
		}
		// Options Checkboxes
		new Label(container,SWT.NONE); 
		// The four checkboxes fill two rows of two, each row closed by an empty label in the third
		// column; each writes its flag on click, and the initial setSelection calls do not fire
		// these listeners.
		final Button withOidsButton = new Button(container, SWT.CHECK);
		withOidsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((BackupWizard) getWizard()).data.doWithOids = withOidsButton.getSelection();
			}
		});
		withOidsButton.setToolTipText("Check to include Object Identifiers (OIDs)");
		withOidsButton.setText("With OIDs");
		withOidsButton.setSelection(((BackupWizard) getWizard()).data.doWithOids);
		final Button disableDollarButton = new Button(container, SWT.CHECK);
		disableDollarButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((BackupWizard) getWizard()).data.disableDollar = disableDollarButton.getSelection();
			}
		});
		disableDollarButton.setToolTipText("Check to disable dollar-quote format in database functions");
		disableDollarButton.setText("Disable Dollar Quoting");
		disableDollarButton.setSelection(((BackupWizard) getWizard()).data.disableDollar);
		new Label(container,SWT.NONE);
		final Button verboseButton = new Button(container, SWT.CHECK);
		verboseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((BackupWizard) getWizard()).data.doVerbose = verboseButton.getSelection();
			}
		});
		verboseButton.setToolTipText("Check to display detailed output about Backup operation");
		verboseButton.setText("Verbose");
		verboseButton.setSelection(((BackupWizard) getWizard()).data.doVerbose);
		final Button ignoreVersionButton = new Button(container, SWT.CHECK);
		ignoreVersionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((BackupWizard) getWizard()).data.ignoreVersion = ignoreVersionButton.getSelection();
			}
		});
		ignoreVersionButton.setToolTipText("Check to ignore database version warnings");
		ignoreVersionButton.setText("Ignore Version");
		ignoreVersionButton.setSelection(((BackupWizard) getWizard()).data.ignoreVersion);
		new Label(container,SWT.NONE);  // empty grid cell
	}
	
	/**
	 * Method CheckPage
	 * Marks the page complete once a backup file and a backup engine are set
	 * 
	 */
	private void CheckPage() {
		// Both the file and engine strings must be non-null and non-empty; a value of only spaces
		// still counts as set, while the format and checkbox options never affect completion.
		if (((BackupWizard) getWizard()).data.backupFile != null && 
			((BackupWizard) getWizard()).data.backupFile.length() > 0 &&
			((BackupWizard) getWizard()).data.backupEngine != null &&
			((BackupWizard) getWizard()).data.backupEngine.length() > 0) {
			setPageComplete(true);
		} else {
			setPageComplete(false); 
		}
	}
}
