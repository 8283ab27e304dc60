package galnolio.komo.datatools;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Types;

import galnolio.komo.Application;
import galnolio.komo.ApplicationActionBarAdvisor;
import galnolio.komo.DbInfoDialog;
import galnolio.komo.KomoPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Thread to collect database information for the database info dialog
 */
public class DatabaseInfoJob extends Job {

	public DatabaseInfoJob(String jobName) {
		super(jobName);
	}

	/**
	 * Thread to collect and display database information (name, server vers.)
	 */
	@Override
	protected final IStatus run(IProgressMonitor monitor) {

		// Variables
		boolean ranOK = true;
		StringBuffer sbInfo = new StringBuffer("*** Database Information:\n\n"
				+ "*** Database Program Details:\n");
		// One variable holds each prepared call in turn; each is closed before the next is
		// assigned, and the last one in the finally block.
		CallableStatement callStmt = null;

		// The outer try only catches failures outside the per-section tries, such as acquiring the
		// lock; each section below records its own error and lets the report continue.
		try {
			// Set the job icon
			setProperty(IProgressConstants.ICON_PROPERTY, KomoPlugin.getImageDescriptor("icons/db.gif"));

			// Start the monitor
			monitor.beginTask("Database Info", 400);

			// Get a copy of the preference store
			IPreferenceStore store = KomoPlugin.getDefault().getPreferenceStore();

			// Reserve the database connection
			Application.dbConn.dbLock.acquire();

			// Get the database connection
			Connection thisConnection = Application.dbConn.getConnection();
			Driver thisDriver = Application.dbConn.getDriver();

			// If there is no connection, write out info and exit
			if (thisConnection == null) {
				sbInfo.append("No information available because there is no database connection.\n"
						+ "Review connection settings and try again.");
				ranOK = false;
				// This return still runs the finally block, so the lock is released and the "no
				// connection" text is shown; the caller sees CANCEL_STATUS rather than OK_STATUS.
				return Status.CANCEL_STATUS;
			}

			// The monitor was started with 400 units, and four steps of 100 each bring it to
			// completion.
			monitor.worked(100);

			// Setup a temporary string, then get database program & sql details
			String stDriver;
			// Metadata failures are recorded in the text and the report goes on; stDriver is set on
			// both paths because the JDBC section appends it later.
			try {
				DatabaseMetaData dbMeta = thisConnection.getMetaData();
				sbInfo
					.append("Database Program:  ")
					.append(dbMeta.getDatabaseProductName()).append("\nVersion:  ")
					.append(dbMeta.getDatabaseProductVersion())
					.append("\n*** SQL Support Details:\n")
					.append("ANSI 92 Entry level:  ")
					.append(dbMeta.supportsANSI92EntryLevelSQL())
					.append("\nANSI 92 Intermediate level:  ")
					.append(dbMeta.supportsANSI92IntermediateSQL()).append("\nANSI 92 Full level:  ")
					.append(dbMeta.supportsANSI92FullSQL()).append("\nCore SQL Grammar:  ")
					.append(dbMeta.supportsCoreSQLGrammar()).append("\nExtended SQL Grammar:  ")
					.append(dbMeta.supportsExtendedSQLGrammar()).append("\n");
				stDriver = new StringBuilder("Driver Name:  ").append(dbMeta.getDriverName()).append("\nVersion:  ")
						.append(dbMeta.getDriverVersion()).append("\n").toString();

			// On exception, write out error and unavailable message
			} catch (Exception e) {
				ranOK = false;
				sbInfo
					.append(e.getMessage())
					.append("\nDatabase Program:  Unavailable\n")
					.append("Version:  Unavailable\n");
				stDriver = "Driver Name:  Unavailable\n" +
						"Version:  Unavailable\n*** SQL Support\n" +
						"Unavailable\n";
				e.printStackTrace();
			}

			monitor.worked(100);

			// Temporary string
			String stTemp;
			
			// Postgresql database program information
			try {
				// This is a PostgreSQL server function, so on other servers this section falls
				// through to "Unavailable" and clears ranOK.
				callStmt = thisConnection.prepareCall("{ ? = call pg_postmaster_start_time()}");
				callStmt.registerOutParameter(1, Types.TIMESTAMP);
				callStmt.execute();

				// Create a string with the postmaster start time
				stTemp = callStmt.getTimestamp(1).toString();
				sbInfo.append("Postmaster Started:  ").append(stTemp).append("\n");
			} catch (Exception e) {
				ranOK = false;
				sbInfo.append(e.getMessage()).append("\nPostmaster Started:  Unavailable\n");
				e.printStackTrace();
			}

			// Add JDBC details
			// Get the path to the current JDBC version from the properties store
			stTemp = store.getString("jdbcPreference");
			// Test for a valid path in the preferences store
			if (stTemp != null && stTemp.length() != 0)
				sbInfo.append("*** JDBC Details:\nPath to JDBC:  ").append(stTemp).append("\n").append(stDriver);
			else
				sbInfo
					.append("*** JDBC Details:\n")
					.append("Path to JDBC:  Not Available because it has not been set.\n")
					.append(stDriver);
			// Test for the compliance of the JDBC driver
			if (thisDriver == null) stTemp = "Fully JDBC Compliant:  Unavailable\n";
			else stTemp = new StringBuilder("Fully JDBC Compliant:  ").append(thisDriver.jdbcCompliant()).append("\n").toString();
			sbInfo.append(stTemp);

			// Connection details
			sbInfo.append("\n*** Connection Details:\n");
			// Url
			stTemp = store.getString("urlPreference");
			if (stTemp != null && stTemp.length() != 0)
				sbInfo.append("Host Address:  ").append(stTemp).append("\n");
			else sbInfo.append("Host Address:  Unavailable\n");
			// Port
			stTemp = store.getString("portPreference");
			if (stTemp != null && stTemp.length() != 0)
				sbInfo.append("Host Port:  ").append(stTemp).append("\n");
			else sbInfo.append("Host Port:  Unavailable\n");
			// SSL
			sbInfo.append("Secure Socket Layer Enabled:  ").append(store.getBoolean("sslPreference")).append("\n");

			// User details
			sbInfo.append("\n*** User Details:\nName:  ");
			stTemp = store.getString("userPreference");
			if (stTemp != null && stTemp.length() != 0)
				sbInfo.append(stTemp).append("\nPassword:  ********\n");
			else sbInfo.append("Unavailable\nPassword:  ********\n");

			monitor.worked(100);
			
			// Get privileges for create and temp
			try {
				// One prepared call is run twice, and only the privilege name in parameter 3
				// changes between the CREATE and TEMPORARY checks.
				if (callStmt != null) callStmt.close();
				callStmt = thisConnection.prepareCall
				("{ ? = call has_database_privilege( ? , ? )}");
				// The server returns a boolean, read back here through Types.BIT and getBoolean.
				callStmt.registerOutParameter(1, Types.BIT);
				callStmt.setString(2, store.getString("dbNamePreference"));
				callStmt.setString(3, "CREATE");
				callStmt.execute();
				boolean canCreate = callStmt.getBoolean(1);
				callStmt.setString(3, "TEMPORARY");
				callStmt.execute();
				boolean canTemp = callStmt.getBoolean(1);
				
				sbInfo.append("*** Privileges Details:\nDatabase Creation:  ").append(canCreate)
				.append("\nTemporary Table:  ").append(canTemp).append("\n");
				
			} catch (Exception e) {
				ranOK = false;
				sbInfo.append(e.getMessage()).append("\n*** Privileges Details:\n")
				.append("Database Creation:  Unavailable\n")
				.append("Temporary Table:  Unavailable\n");
				e.printStackTrace();
			}
			
			// Database details
			sbInfo.append("\n*** Database Details:\n");
			stTemp = store.getString("dbNamePreference");
			if (stTemp != null && stTemp.length() != 0)
				sbInfo.append("Name:  ").append(stTemp).append("\n");
			else sbInfo.append("Name:  Unavailable\n");

			monitor.worked(100);
			
			// Get database size
			System.out.println("Got this far");
			try {
				// The raw byte count is fed into a second server call that formats it, so both
				// calls must succeed for a size to be shown.
				if (callStmt != null) callStmt.close();
				callStmt = thisConnection.prepareCall
				("{ ? = call pg_database_size( ? )}");
				callStmt.registerOutParameter(1, Types.BIGINT);
				callStmt.setString(2,store.getString("dbNamePreference"));
				callStmt.execute();
				long sizeInt = callStmt.getLong(1);
				// Convert the long to a formatted string
				callStmt.close();
				callStmt = thisConnection.prepareCall
				("{ ? = call pg_size_pretty( ? )}");
				callStmt.registerOutParameter(1,Types.VARCHAR);
				callStmt.setLong(2, sizeInt);
				callStmt.execute();
				// Create a string with the database size
				stTemp = callStmt.getString(1);
				sbInfo.append("Size:  ").append(stTemp).append("\n");
			} catch (Exception e) {
				ranOK = false;
				sbInfo.append(e.getMessage()).append("\nSize:  Unavailable\n");
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			sbInfo.append(e.getMessage());
			ranOK = false;
			e.printStackTrace();
		} finally {
			// Cleanup order: close the statement, close the connection, then release the lock, so
			// that no other job gets the shared connection while it is in use.
			try {
				if (callStmt != null)callStmt.close();
			} catch (SQLException e) {
				sbInfo.append(e.getMessage()).append("\n");
				e.printStackTrace();
			}
			monitor.done();
			Application.dbConn.closeConnection();
			// This release is paired with the acquire in the try block; it runs even when that
			// acquire threw, so the lock may be released without having been held.
			Application.dbConn.dbLock.release();

			// Finish and write out the information
			showResults(sbInfo.toString(), ranOK);
		}

		// OK_STATUS is returned even when sections failed; failures are reported only through
		// ranOK and the dialog text.
		return Status.OK_STATUS;
	}

	/**
	 * Show the database information in a dialog
	 */
	protected final void showResults(final String message, final boolean ranOK) {
		// Updates to the UI must be done in the display thread
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// On failure, the connection's own message is posted before the dialog opens.
				if (!ranOK) {
					// Get the error message
					String dbMsg = Application.dbConn.getMessage();
					
					// Post the message
					ApplicationActionBarAdvisor.postMessage(dbMsg, true);
				}
				DbInfoDialog dbDialog = new DbInfoDialog(Display.getDefault().getActiveShell(), message);
				dbDialog.create();
				dbDialog.getShell().setText("Database Information");
				// The image is made once and shared by every dialog shown.
				dbDialog.getShell().setImage(KomoPlugin.getImage("icons/db.gif"));
				dbDialog.open();
			}
		});
	}
}
