/*
 * Builds the vacuum wizard's one page: four check boxes (Full, Freeze, Verbose and Analyze)
 * stacked in a one-column grid. Each box starts from, and writes back to, the data object held by
 * the owning VacuumWizard. The page keeps no state of its own, so the wizard's flags are what
 * performFinish reads.
 */
package galnolio.komo.datatools;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * WizardPage for the Vacuum wizard.
 */
public class VacuumWizardPage extends WizardPage {
    
    public VacuumWizardPage() {
        super("vacuumPage");
        this.setTitle("Database Vacuum Wizard");
        this.setDescription("Database Vacuum Options");
    }
    
    public final void createControl(Composite parent) {
        
        // All four buttons are children of this container, which becomes the page control right
        // after its layout is set.
        Composite container = new Composite(parent, SWT.NO_RADIO_GROUP);
        GridLayout gridLayout = new GridLayout();
        
        gridLayout.verticalSpacing = 4;
        gridLayout.horizontalSpacing = 2;
        container.setLayout(gridLayout);
        this.setControl(container);

        Button fullButton = new Button(container, SWT.CHECK);
        fullButton.addSelectionListener(new SelectionAdapter() {
            // Each listener casts getWizard() to VacuumWizard, so the page works only inside that
            // wizard.
            public void widgetSelected(SelectionEvent e) {
                ((VacuumWizard)getWizard()).data.doFull = fullButton.getSelection();
            }
        });
        fullButton.setToolTipText("Check to perform Full Vacuum");
        fullButton.setText("Full");
        // This reads the wizard data while the control is being built, so the page must already be
        // added to a VacuumWizard. setSelection does not fire widgetSelected in SWT, so seeding
        // the box leaves the data unchanged.
        fullButton.setSelection(((VacuumWizard)getWizard()).data.doFull);
        
        Button freezeButton = new Button(container, SWT.CHECK);
        freezeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ((VacuumWizard)getWizard()).data.doFreeze = freezeButton.getSelection();
            }
        });
        freezeButton.setToolTipText("Check to freeze tuples during vacuum");
        freezeButton.setText("Freeze");
        // With the first-run defaults Freeze starts unchecked, so one click sets doFreeze to true
        // and adds FREEZE to the statement.
        freezeButton.setSelection(((VacuumWizard)getWizard()).data.doFreeze);
        
        Button verboseButton = new Button(container, SWT.CHECK);
        verboseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ((VacuumWizard)getWizard()).data.doVerbose = verboseButton.getSelection();
            }
        });
        verboseButton.setToolTipText("Check to display detailed output about Vacuum operation");
        verboseButton.setText("Verbose");
        verboseButton.setSelection(((VacuumWizard)getWizard()).data.doVerbose);
       
        Button analyzeButton = new Button(container, SWT.CHECK);
        analyzeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ((VacuumWizard)getWizard()).data.doAnalyze = analyzeButton.getSelection();
            }
        });
        analyzeButton.setToolTipText("Check to perform Analyze function during vacuum");
        analyzeButton.setText("Analyze");
        analyzeButton.setSelection(((VacuumWizard)getWizard()).data.doAnalyze);
        
    }
}
