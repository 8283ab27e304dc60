/*
 * Loads a JDBC Driver from a jar file named in the preferences and opens a single cached
 * Connection with it, using the host, port, database, user and SSL preferences plus the
 * application's stored password. getConnection reuses the cached connection while it is open;
 * otherwise it calls setDriver, which loads the driver once and keeps it, and then connects. Each
 * step records a status or error text in returnMsg, which callers read through getMessage,
 * especially after a null result. A job-manager lock is created and exposed publicly but is never
 * acquired inside the class.
 */
package galnolio.komo.datatools;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import galnolio.komo.Application;
import galnolio.komo.KomoPlugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * ConnectionManager Class is used to manage a Database Connection
 * 
 */

public class ConnectionManager {

	/**
	 * Once loaded, the driver is kept for this instance; setDriver returns early without
	 * re-reading the jar path.
	 */
	private Driver dbDriver;
	private Connection dbConnection;
	/**
	 * The status from the latest attempt; the success text is the driver version with an SSL note
	 * appended by getConnection.
	 */
	private String returnMsg;
	private IPreferenceStore store;
	public ILock dbLock;

	/**
	 * Constructor ConnectionManager Initializes preference store, dbLock and
	 * returnMessage, and null's out db Driver
	 *  
	 */
	public ConnectionManager() {
		returnMsg = new String();
		store = KomoPlugin.getDefault().getPreferenceStore();
		dbDriver = null;
		dbLock = Platform.getJobManager().newLock();
	}
	
	/**
	 * Returns true when a driver is available, either already cached or freshly loaded, and sets
	 * returnMsg to the version text or an error in every branch.
	 */
	private boolean setDriver() {
		String jdbcPath = new String();
		jdbcPath = store.getString("jdbcPreference");
		File tempFile = new File(jdbcPath);
		boolean driverOK = false;
	    if (dbDriver == null && (jdbcPath.length() == 0 || jdbcPath == null)) {
	    	if (dbDriver != null) {
	    		dbDriver = null;
	    	}
		    returnMsg = "ERROR: JDBC has not been set.";
		    driverOK = false;
	    } else if (dbDriver != null) {
			// Example: a driver reporting major 8 and minor 4 gives "JDBC Driver 8.4."
			driverOK = true;
	    	returnMsg = "JDBC Driver " + dbDriver.getMajorVersion() + "." +
	                    dbDriver.getMinorVersion() + ".";
	    } else if (!tempFile.isFile()) {
	    	if (dbDriver != null) {
	    		dbDriver = null;
	    	}
	    	returnMsg = "ERROR: " + jdbcPath + " is not a valid file.";
	    } else {
           // Lets try to set up the driver
		    try {
		      URL[] url = new URL[1];
		      url[0] = new File(jdbcPath).toURL();
		      // The jar gets its own class loader, and the driver is used directly through
		      // connect, so it need not be registered with DriverManager.
		      URLClassLoader loader = new URLClassLoader(url);
		      Class drvClass = loader.loadClass("org.postgresql.Driver");
		      dbDriver = (Driver) drvClass.newInstance();
			  driverOK = true;
		      returnMsg = "JDBC Driver " + dbDriver.getMajorVersion() + "." +
		                                 dbDriver.getMinorVersion() + ".";
		    } catch(Exception e) {
		    	// Any failure to load or instantiate the class leaves the method returning false
		    	// with this message.
		    	returnMsg = "ERROR: Unable to load JDBC.";
                if (dbDriver != null) {
                	dbDriver = null;
	    		    System.out.println(e.getMessage());
	    		    e.printStackTrace();
                }

		    }					
		}
        return driverOK;
	}

	/**
	 * Method getConnection Obtains a connection to an Open Database
	 * 
	 * @return dbConnection Database Connection 
	 */
	public final Connection getConnection() {
		boolean noConnection = false; 
		String dbName;
		String dbURL;
		String dbPort;
		String dbUser;
		String thisPassword;
		boolean dbSSL;
		if (dbConnection == null) {
			noConnection = true;
		} else {
			try {
				// A failed isClosed check is treated the same as having no connection.
				noConnection = dbConnection.isClosed();
			} catch (SQLException e) {
				noConnection = true;
				if (dbConnection != null) {
					dbConnection = null;
				}
	    	    System.out.println(e.getMessage());
	    	    e.printStackTrace();				
			}
		}
		if (noConnection) {
			if (setDriver()) {
				thisPassword = Application.dbPassword.getPassword();
				// An empty or missing password stops here, before any contact with the server.
				if (thisPassword != null && thisPassword.length() > 0) {
					dbName     = store.getString("dbNamePreference");
					dbUser     = store.getString("userPreference");
					dbPort     = store.getString("portPreference");
					dbURL      = store.getString("urlPreference");
					dbSSL      = store.getBoolean("sslPreference");
					if (dbURL != null && dbURL.length() > 0 &&
						dbPort != null && dbPort.length() > 0 &&
						dbName != null && dbName.length() > 0) {
						String dbConnectString = "jdbc:postgresql://" + dbURL + ":" +
                                                  dbPort +  "/" + dbName;
						Properties connectProp = new Properties();
						connectProp.put("user",dbUser);
						connectProp.put("password",thisPassword);
				        if (dbSSL) {
				        	connectProp.put("ssl","true");
				        	// The SSL note is appended to the driver text set by setDriver, for
				        	// example "JDBC Driver 8.4. SSL on."
				        	returnMsg = returnMsg + " SSL on.";
				        } else {
				           returnMsg = returnMsg + " SSL off.";	
				        }
						try {
							// Under the JDBC contract, connect returns null instead of throwing if
							// the driver does not accept the URL.
							dbConnection = dbDriver.connect(dbConnectString, connectProp);					
				        } catch (SQLException e) {
						   if (dbConnection != null) {
							   dbConnection = null;
						   }
                           String s = e.getMessage();
                           // A leading "FATAL: " of seven characters is dropped, so "FATAL:
                           // password authentication failed" is reported as "ERROR: password
                           // authentication failed".
                           if (s.startsWith("FATAL: ")) {
                        	   s = s.substring(7);
                           }
				           returnMsg = "ERROR: " + s;
				           System.out.println(e.getMessage());
				           e.printStackTrace();				           
				        }
					} else {
						returnMsg = "ERROR: Invalid settings.";
						if (dbConnection != null) {
							dbConnection = null;
						}
					}
				} else {
					returnMsg = "ERROR: Password not entered";
					if (dbConnection != null) {
						dbConnection = null;
					}
				}
			} else if (dbConnection != null) { 
 			    dbConnection = null;

			}
		}
		// Null signals failure; the reason is left in returnMsg for getMessage.
		return dbConnection;
	}
	
	/**
	 * Method closeConnection Closes a Database Connection if one is open
	 */
	public final void closeConnection() {
		// The field is not cleared, so the next getConnection sees isClosed() as true and
		// reconnects.
		if (dbConnection != null) {
			try {
				if (!dbConnection.isClosed()) {
					dbConnection.close();
				}
			} catch (SQLException e) {
    	        System.out.println(e.getMessage());
    	        e.printStackTrace();
    		    			
			}
		}
	}

	/**
	 * Method getMessage Get error message if attempt to open database fails
	 * 
	 * @return returnMsg String
	 */	
	public final String getMessage() {
		return returnMsg;
	}
	
	public final Driver getDriver() {
		// Null until setDriver has loaded a driver successfully.
		return dbDriver;
	}
}
