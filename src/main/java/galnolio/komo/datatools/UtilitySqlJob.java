package galnolio.komo.datatools;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import galnolio.komo.Application;
import galnolio.komo.ApplicationActionBarAdvisor;
import galnolio.komo.DbInfoDialog;
import galnolio.komo.KomoPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * The UtilitySqlJob class executes a single SQL statement by creating a job and then 
 * using JDBC to connect and execute the statement.
 */
public class UtilitySqlJob extends Job {
    private String thisJob; //operation being performed
    private String thisImage = new String();
    private String sqlString = new String(); //statement to run
    
    public UtilitySqlJob(String jobName, String imageString, String stmt) {
        
        super(jobName);
        this.thisJob = jobName; //name used for log, progress and dialog window
        this.thisImage = imageString; //image to display during work and by result window
        this.sqlString = stmt;  //statement to execute
    }
    
    /**
     * The method runs the statement by obtaining a reference to the database
     * connection, creating a generic statement, and executing the statement.
     * This process is run in the background using a job. A progress monitor
     * and IProgressConstants property are set.
     * 
     * @param monitor the progress monitor for the running statement
     * @return an IStatus object indicating final status of job
     */
    protected final IStatus run(IProgressMonitor monitor) {
        
        StringBuffer sbInfo = new StringBuffer(); //job statement information
        // Starts true; only the null connection path and a caught exception clear it.
        boolean ranOK = true;
        Statement sqlStmt = null; //object for processing sql statement
        
        try {
        	// Work units are only used to move the unknown-length monitor.
        	int monitorWorked = 10;
            if ((this.thisImage != null) && (this.thisImage.length() > 0)) {
            	setProperty(IProgressConstants.ICON_PROPERTY, KomoPlugin.getImageDescriptor(this.thisImage));
            }
            monitor.beginTask("Database " + this.thisJob, IProgressMonitor.UNKNOWN);
            sbInfo.append("*** Execute Statement; " + this.sqlString + "\n*** Begin Processing Log\n\n");
            
            // Taken before the connection is fetched and released in finally, which also runs
            // after the cancel return.
            Application.dbConn.dbLock.acquire();
            //get database connection
            Connection thisConnection = Application.dbConn.getConnection();
            if (thisConnection == null) {
                sbInfo.append("Database connection could not be established.\n" +
                        "\n*** " + thisJob + " operation failed.\n");
                ranOK = false;
                // This cancel return still runs the finally block, so the log dialog is still
                // shown.
                return Status.CANCEL_STATUS;
            } else {
            	monitor.worked(monitorWorked);
            }
            
            sqlStmt = thisConnection.createStatement();
            //run task
            sqlStmt.execute(this.sqlString);
            monitor.worked(monitorWorked);
            //create warnings
            SQLWarning warnStmt = sqlStmt.getWarnings();
            while (warnStmt != null) {
                sbInfo.append(warnStmt + "\n");
                warnStmt = warnStmt.getNextWarning();
                monitor.worked(monitorWorked);
            }            
            sbInfo.append("\n*** End Processing Log.\n");

        } catch (Exception e) {
            sbInfo.append(e.getMessage() + "\n" + "\n*** " + thisJob +
                    " operation failed.\n");
            ranOK = false;
            e.printStackTrace();
        } finally {
            try {
                //close statement
                if (sqlStmt != null) {
                    sqlStmt.close();
                }
            } catch (SQLException e) {
                sbInfo.append(e.getMessage() + "\n");
                e.printStackTrace();
            }
            monitor.done();
            // The connection is closed before the lock is released so the next holder starts with
            // no open connection.
            Application.dbConn.closeConnection();
            Application.dbConn.dbLock.release();
            showResults(sbInfo.toString(), ranOK); //display results to user
        }
        // Errors are reported through the dialog and ranOK, not through the returned status.
        return Status.OK_STATUS;
    }
    
    /**
     * Display string result.
     */
    protected final void showResults(final String message, final boolean ranOK) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // Passed in rather than read from a field, because the runnable executes later on
                // the UI thread.
                if (! ranOK) {
                    String dbMsg = Application.dbConn.getMessage();
                    ApplicationActionBarAdvisor.postMessage(dbMsg, true);
                }
                DbInfoDialog dbDialog = new DbInfoDialog(Display.getDefault().getActiveShell(),
                        message);
                dbDialog.create();
                dbDialog.getShell().setText(thisJob + " Results");
                if ((thisImage != null) && (thisImage.length() > 0)) {
                	dbDialog.getShell().setImage(KomoPlugin.getImage(thisImage));
                }
                dbDialog.open();
            }
        });
    }
    
}
