/*
 * Builds the options page of a database restore wizard and keeps it in step with the shared data
 * object held by the owning RestoreWizard. Each widget is seeded from that data when the page is
 * created, and its listener writes the widget's value straight back. The three path fields and the
 * items combo also call CheckPage, which marks the page complete only when all three paths are
 * non-empty and a valid item index is stored. Choosing an item that creates or replaces the
 * database forces the Clean and Exit on error options off.
 */
package galnolio.komo.datatools;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RestoreWizardPage extends WizardPage {
	/**
	 * Kept as fields so the anonymous listeners can read their current values; the checkboxes are
	 * final locals instead.
	 */
	private Combo restoreItemsCombo;
	private Text dropUtilityText;
	private Text restoreEngineText;
	private Text fileNameText;

	public RestoreWizardPage() {
		super("restorePage");
		setTitle("Database Recovery Wizard");
		setDescription("Database Recovery Options");
		// Starts incomplete; only CheckPage turns completion on once the required values are
		// present.
		setPageComplete(false);
	}

	public final void createControl(Composite parent) {
		// Create the page container
		Composite container = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        // Three columns per row: a label, its input, and a browse button or an empty filler label,
        // which is why empty labels appear wherever a row has no third widget.
        gridLayout.numColumns = 3;
        gridLayout.horizontalSpacing = 3;
        container.setLayout(gridLayout);
		setControl(container);
		
        // Archive file name composite
		Label archiveFileLabel = new Label(container, SWT.NONE);
		archiveFileLabel.setToolTipText("Select archive file to restore from");
		archiveFileLabel.setText("Restore File");
		fileNameText = new Text(container, SWT.BORDER);
		fileNameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				((RestoreWizard) getWizard()).data.restoreFile = fileNameText.getText();
				CheckPage();
			}
			
		});
		fileNameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// setText fires the modify listener registered above, so seeding the field also stores the
		// value back and runs CheckPage; the listener must be added first for that to happen.
		fileNameText.setText(((RestoreWizard) getWizard()).data.restoreFile);
		Button fileBrowseButton = new Button(container, SWT.NONE);
		fileBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			    FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			    dialog.setFilterNames(new String[] { "PostgreSQL Custom Archive files (*.pgb)",
			                                         "Bak Archive files (*.bak)",
			                                         "Backup Archive files (*.backup)",
			                                         "Tar Archive files (*.tar)",
			                                         "All files (*.*)" });
			    dialog.setFilterExtensions(new String[] { "*.pgb", "*.bak", "*.backup", "*.tar", "*.*" });

			    String stReturn = dialog.open();
			    // open returns null when the dialog is cancelled; only a chosen path replaces the
			    // field, and setText then triggers the modify listener.
			    if (stReturn != null && stReturn.length() > 0) {
			    	fileNameText.setText(stReturn);
			    }
			}
			});
		fileBrowseButton.setText("Browse...");

		// pg_restore engine composite
		Label restoreEngineLabel = new Label(container, SWT.NONE);
		restoreEngineLabel.setToolTipText("The PostgreSQL restore engine (pg_restore.exe)");
		restoreEngineLabel.setText("Restore Engine");
		restoreEngineText = new Text(container, SWT.BORDER);
		restoreEngineText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				((RestoreWizard) getWizard()).data.restoreEngine = restoreEngineText.getText();
				CheckPage();
			}
			
		});
		restoreEngineText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		restoreEngineText.setText(((RestoreWizard) getWizard()).data.restoreEngine);
		Button engineBrowseButton = new Button(container, SWT.NONE);
		engineBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			    FileDialog engineBrowseDialog = new FileDialog(getShell(), SWT.SAVE);
			    engineBrowseDialog.setFilterNames(new String[] { "PostgreSQL restore engine (pg_restore.exe)", ".exe files (*.exe)", "All files (*.*)" });
			    engineBrowseDialog.setFilterExtensions(new String[] { "pg_restore.exe", "*.exe", "*.*" });

			    String stReturn = engineBrowseDialog.open();
			    if (stReturn != null && stReturn.length() > 0) {
			    	restoreEngineText.setText(stReturn);
			    	// The warning is advisory: a file with any other name is still kept as the
			    	// engine path. For example a path ending in pg_restore.exe passes silently,
			    	// while one ending in psql.exe is kept with a warning.
			    	if (!stReturn.endsWith("pg_restore.exe")) {
			    		MessageDialog.openWarning(getShell(), "Restore Engine Warning", "The selected file does not appear to be\nthe PostgreSQL restore engine (pg_restore.exe)");
			    	}
			    }
			}
			});
		engineBrowseButton.setText("Browse...");

		// Drop database utility composite
		Label dropUtilityLabel = new Label(container, SWT.NONE);
		dropUtilityLabel.setToolTipText("The PostgreSQL database delete utility (dropdb.exe)");
		dropUtilityLabel.setText("Delete Utility");
		dropUtilityText = new Text(container, SWT.BORDER);
		dropUtilityText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				((RestoreWizard) getWizard()).data.dropUtil = dropUtilityText.getText();
				CheckPage();
			}
			
		});
		dropUtilityText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		dropUtilityText.setText(((RestoreWizard) getWizard()).data.dropUtil);
		Button browseDropButton = new Button(container, SWT.NONE);
		browseDropButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			    FileDialog utilBrowseDialog = new FileDialog(getShell(), SWT.SAVE);
			    utilBrowseDialog.setFilterNames(new String[] { "PostgreSQL delete utility (dropdb.exe)", ".exe files (*.exe)", "All files (*.*)" });
			    utilBrowseDialog.setFilterExtensions(new String[] { "dropdb.exe", "*.exe", "*.*" });

			    String stReturn = utilBrowseDialog.open();
			    if (stReturn != null && stReturn.length() > 0) {
			    	dropUtilityText.setText(stReturn);
			    	// Same advisory check as for the engine: the path stays in the field whatever
			    	// its name.
			    	if (!stReturn.endsWith("dropdb.exe")) {
			    		MessageDialog.openWarning(getShell(), "Database Delete Utility Warning", "The selected file does not appear to be\nthe PostgreSQL database delete utility (dropdb.exe)");
			    	}
			    }

			}
			});
		browseDropButton.setText("Browse...");

		// Combo box of items to restore
		Label restoreItemsLabel = new Label(container, SWT.NONE);
		restoreItemsLabel.setToolTipText("Select database items to restore");
		restoreItemsLabel.setText("Restore Items");
		restoreItemsCombo = new Combo(container, SWT.READ_ONLY);
		// The index of each entry is what gets stored in itemsSelection and checked by CheckPage,
		// so the order here defines the meaning of values 0 to 5, and inserting an entry shifts
		// them.
		restoreItemsCombo.setItems(new String[] {"Database, drop and replace", // 0
												 "All, create new database first", // 1
												 "All, do not create database", // 2
												 "Data Only, triggers enabled", // 3
												 "Data Only, triggers disabled", // 4
												 "Schema Only" }); // 5
		restoreItemsCombo.setVisibleItemCount(6);
		restoreItemsCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// Filler for the third column of the combo row.
		new Label(container, SWT.NONE);
		// select sends no selection event, and the combo listener is not attached yet anyway, so
		// nothing is written back here; an index outside 0 to 5 leaves the combo with no
		// selection.
		restoreItemsCombo.select(((RestoreWizard) getWizard()).data.itemsSelection);		

		// Clean checkbox
		final Button cleanButton = new Button(container, SWT.CHECK);
		cleanButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((RestoreWizard) getWizard()).data.doClean = cleanButton.getSelection();
			}
			});
		cleanButton.setToolTipText("Check to delete items before restoring them");
		cleanButton.setText("Clean");

		// Exit on Error checkbox
		final Button exitOnErrorButton = new Button(container, SWT.CHECK);
		exitOnErrorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((RestoreWizard) getWizard()).data.doExitOnError = exitOnErrorButton.getSelection();
			}
			});
		exitOnErrorButton.setToolTipText("Check to terminate restore operation when an error is encountered");
		exitOnErrorButton.setText("Exit on error");
		new Label(container, SWT.NONE);
		// Disable Clean and Error when restore creates Database
		if (restoreItemsCombo.getSelectionIndex() == 0 || restoreItemsCombo.getSelectionIndex() == 1) {
			cleanButton.setSelection(false);
			cleanButton.setEnabled(false);
			exitOnErrorButton.setSelection(false);
			exitOnErrorButton.setEnabled(false);
			((RestoreWizard) getWizard()).data.doClean = false;
			((RestoreWizard) getWizard()).data.doExitOnError = false;
		} else {
			// For choices 2 to 5 the boxes show the stored flags and stay editable.
			cleanButton.setSelection(((RestoreWizard) getWizard()).data.doClean);
			cleanButton.setEnabled(true);
			exitOnErrorButton.setSelection(((RestoreWizard) getWizard()).data.doExitOnError);
			exitOnErrorButton.setEnabled(true);
		}
		
		// Verbose checkbox
		final Button verboseButton = new Button(container, SWT.CHECK);
		verboseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((RestoreWizard) getWizard()).data.doVerbose = verboseButton.getSelection();
			}
			});
		// Registered after both checkboxes exist because the handler reads and changes them.
		restoreItemsCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((RestoreWizard) getWizard()).data.itemsSelection = restoreItemsCombo.getSelectionIndex();
				// Same rule as at creation: for choices 0 and 1 both checkboxes are cleared and
				// disabled; setSelection sends no selection event, so the data flags are cleared
				// here too.
				if (restoreItemsCombo.getSelectionIndex() == 0 || restoreItemsCombo.getSelectionIndex() == 1) {
					cleanButton.setSelection(false);
					exitOnErrorButton.setSelection(false);
					cleanButton.setEnabled(false);
					exitOnErrorButton.setEnabled(false);
					((RestoreWizard) getWizard()).data.doClean = false;
					((RestoreWizard) getWizard()).data.doExitOnError = false;
				} else {
					// Re-enabling does not re-check the boxes; after a switch away from choice 0
					// or 1 they stay unchecked, matching the cleared data flags, until the user
					// ticks them.
					cleanButton.setEnabled(true);
					exitOnErrorButton.setEnabled(true);
				}
				// The items choice is part of the completion test, so it is rechecked on every
				// change.
				CheckPage();
			}
			});
		verboseButton.setToolTipText("Check to display detailed information about Restore operation is completed");
		verboseButton.setText("Verbose");
		// setSelection on a checkbox sends no event, so seeding it leaves the data unchanged,
		// which is harmless because the value comes from the data.
		verboseButton.setSelection(((RestoreWizard) getWizard()).data.doVerbose);

		// Ignore Version checkbox
		final Button ignoreVersionButton = new Button(container, SWT.CHECK);
		ignoreVersionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((RestoreWizard) getWizard()).data.ignoreVersion = ignoreVersionButton.getSelection();
			}
			});
		ignoreVersionButton.setToolTipText("Check to ignore database version checks");
		ignoreVersionButton.setText("Ignore version");
		new Label(container, SWT.NONE);
		ignoreVersionButton.setSelection(((RestoreWizard) getWizard()).data.ignoreVersion);

		// Analyze after restore checkbox
		final Button analyzeButton = new Button(container, SWT.CHECK);
		// Spans two columns; together with the filler label after it, this completes the row.
		analyzeButton.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));
		analyzeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((RestoreWizard) getWizard()).data.doAnalyze = analyzeButton.getSelection();
			}
			});
		analyzeButton.setToolTipText("Check to perform an Analyze operation after the Restore operation (recommended)");
		analyzeButton.setText("Analyze after restore");
		analyzeButton.setSelection(((RestoreWizard) getWizard()).data.doAnalyze);
		new Label(container, SWT.NONE); // filler
		new Label(container, SWT.NONE); // filler		
	}

	/**
	 * Reads only the wizard data, not the widgets, so it gives the same answer whatever triggered
	 * it. Example: file and engine set, delete utility empty and itemsSelection 2 give an
	 * incomplete page; filling in the utility makes it complete. Checkbox listeners don't call it
	 * because those options never affect completion.
	 */
	private void CheckPage() {
		if (((RestoreWizard) getWizard()).data.restoreEngine != null
		  && ((RestoreWizard) getWizard()).data.restoreEngine.length() > 0
		  && ((RestoreWizard) getWizard()).data.restoreFile != null
		  && ((RestoreWizard) getWizard()).data.restoreFile.length() > 0
		  && ((RestoreWizard) getWizard()).data.dropUtil != null
		  && ((RestoreWizard) getWizard()).data.dropUtil.length() > 0
		  && ((RestoreWizard) getWizard()).data.itemsSelection > -1
		  && ((RestoreWizard) getWizard()).data.itemsSelection < 6) {
		  setPageComplete(true);
		} else {
		  setPageComplete(false);
		}
	}
	
}
