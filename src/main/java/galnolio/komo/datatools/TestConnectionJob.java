/*
 * Runs a database connection test as a background Eclipse job against the shared
 * Application.dbConn. The job holds dbConn's lock while it opens and immediately closes a
 * connection, then releases the lock and hands the outcome to showResults, which posts a message
 * from the UI thread. The job returns OK status regardless; success or failure reaches the user
 * only through that message.
 */
package galnolio.komo.datatools;

import java.sql.Connection;

import galnolio.komo.Application;
import galnolio.komo.ApplicationActionBarAdvisor;
import galnolio.komo.KomoPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IProgressConstants;

public class TestConnectionJob extends Job {

	public TestConnectionJob(String jobName) {
		super(jobName);
	} 

	@Override
	protected final IStatus run(IProgressMonitor monitor) {
		boolean testOK = false;
		try {
			this.setProperty(IProgressConstants.ICON_PROPERTY, KomoPlugin.getImageDescriptor("icons/connect.gif"));
            monitor.beginTask("Test Connection", 100);
            Application.dbConn.dbLock.acquire(5000);
            Connection thisConnection = Application.dbConn.getConnection(); 
            // A non-null connection is the only success signal; an exception thrown before testOK
            // is set leaves it false.
            if (thisConnection != null) {
            	testOK = true;
            	Application.dbConn.closeConnection();
            }
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
            // Runs on every path, including failures, so the lock is released and a result message
            // is posted even when the connection attempt throws.
            monitor.done();
            Application.dbConn.dbLock.release();
            showResults(testOK);
        }
        return Status.OK_STATUS;
	}

	/**
	 * Called from the job's worker thread; asyncExec queues the message for the display thread,
	 * where UI calls must happen. The text comes from dbConn.getMessage in both cases, prefixed on
	 * success, and the second postMessage argument is true only for a failed test.
	 */
	protected final void showResults(final boolean testOK) {
		Display.getDefault().asyncExec(
			new	Runnable() {
				public void run() {
					String dbMsg = new String();
					if (testOK) {
						dbMsg = new StringBuilder("Successful connection with ").append(Application.dbConn.getMessage()).toString();
					} else {
						dbMsg = Application.dbConn.getMessage(); 
					}
					ApplicationActionBarAdvisor.postMessage(dbMsg, !testOK);
				}				
			});
	}
	
}
