package galnolio.komo.datatools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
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
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * The UtilityProcessJob class performs a backup or restore process operation
 * of the Komo database by running PgDump or PgRestore, or drop database, as an
 * operating system process.
 * 
 */
public class UtilityProcessJob extends Job {
    /**
     * Empty or null means no drop step runs; otherwise this is the path checked as a file before
     * dropdb is started.
     */
    private String dropApp = new String(); //pathname for drop utility
    /**
     * Read once when the job is built, so a password changed later is not seen by this job.
     */
    private String pwString = Application.dbPassword.getPassword();
    private String thisImage = new String();
    private String thisJob; //operation being performed
    /**
     * Only 2 triggers a second prompt exchange in mainProcess; any other value sends the password
     * once.
     */
    private int pwPrompts; //number of expected password prompts
    private int monitorWorked = 10; //work units per progress step
    /**
     * Element 0 must be the engine executable path; run cancels if it is not an existing file.
     */
    private String[] cmdParms; //command file string array
    private StringBuffer sbInfo = new StringBuffer(); //output log
    /**
     * Shared by dbDropper, mainProcess and sendPassword; each step reassigns it before use and
     * closes it in its finally block.
     */
    private BufferedReader procReader = null; //buffered reader
    private PrintWriter procWriter = null; //buffered writer
    boolean doAnalyze; //flag to run analyze after other operation
    /**
     * Read by showResults on the UI thread to decide whether to post the connection message.
     */
    boolean runOK = false; //flag indicating main operation completed ok
    
    public UtilityProcessJob(String jobName, String imageString, String[] parmList, String appString, int pwNum,
    		boolean requestAnalyze) {
        
        super(jobName);
        thisJob = jobName; //name used for log, progress and dialog window
        this.thisImage = imageString;  //image to display during work and for result window
        this.cmdParms = parmList;  //parameters for backup or restore utility application
        this.dropApp = appString; //database drop application
        this.pwPrompts = pwNum; //number of expected prompts for a password from utility
        this.doAnalyze = requestAnalyze; //flag to request analyze when this operation completes
        
    }
    
    /**
     * The method runs the backup/restore operation. This process is run in the background
     * using a job. A progress monitor and IProgressConstants property are set. 
     * 
     * @param monitor the progress monitor for the running process
     * @return an IStatus object indicating final status of process operation
     */
    protected final IStatus run(IProgressMonitor monitor) {
        
        // Image path is relative to the plugin; the icon only shows while the job is listed in
        // progress views.
        if ((this.thisImage != null) && (this.thisImage.length() > 0)) { //display image if specified.
            this.setProperty(IProgressConstants.ICON_PROPERTY, KomoPlugin.getImageDescriptor(this.thisImage));
        }
        
        try {
            
            sbInfo.append("*** Execute " + this.thisJob + " Operation:\n");
            //check password
            if ((this.pwString == null) || (this.pwString.length() == 0)) {
                sbInfo.append("Could not obtain password.\n\n*** Operation canceled.\n");
                return Status.CANCEL_STATUS;
            }
            //check command file
            File tempFile = new File(this.cmdParms[0]);
            if (tempFile.isFile() == false) {
                sbInfo.append("Could not access backup engine file.\n\n*** Operation canceled.\n");
                return Status.CANCEL_STATUS;
            }
            
            sbInfo.append("\n*** Begin Processing Log\n");
            // Work total is unknown, so worked() calls only animate the monitor rather than fill
            // it.
            monitor.beginTask("Database " + this.thisJob, IProgressMonitor.UNKNOWN);
            // Held through drop, dump or restore, and analyze, so the steps cannot interleave with
            // another job using the shared connection.
            Application.dbConn.dbLock.acquire();
            //if database drop is requested, delete the database
            if ((this.dropApp != null) && (this.dropApp.length() > 0)) {
                //remove database
                boolean success = dbDropper(monitor);
                if (! success) {
                    return Status.CANCEL_STATUS;
                }
            }
            //call backup/restore operation
            if (! mainProcess(monitor)) {
                return Status.CANCEL_STATUS; //stop on error
            }
            //if requested perform analyze
            if (this.doAnalyze) {
                // Analyze runs only after the main process exits with 0.
                if (! dbAnalyze(monitor)) {
                    return Status.CANCEL_STATUS; //stop on error
                }
            }
            // Any cancel return or exception leaves runOK false, which makes showResults post the
            // database message.
            this.runOK = true;
        } catch (Exception e) {
            // An exception still ends in OK_STATUS; only the log and runOK record the failure.
            sbInfo.append(e.getMessage() + "\n");
            e.printStackTrace();
        } finally {
            Application.dbConn.dbLock.release();
            sbInfo.append("\n*** End Processing Log.\n");
            monitor.done();
            showResults(sbInfo.toString());
        }
        // Reached only when no early return happened, including after a caught exception.
        return Status.OK_STATUS;
    }
    
    /**
     * The method runs the backup/restore engine (dump or restore) file as an operating
     * system process. The selected engine program runs and the stored password is
     * sent on each expected prompt.
     * 
     * @param monitor the progress monitor from the calling program
     * @return a boolean value of true if process was completed with success
     */
    private boolean mainProcess(IProgressMonitor monitor) {
    	
    	Process mainProc = null;  //process for running engine
    	boolean mainOK = false;
    	
    	try {
    		
            //create command line string for information
            String cmdLine = new String();
            for (int k = 0; k < this.cmdParms.length; k++) {
                cmdLine += this.cmdParms[k] + " ";
            }
            // The text says restore even when the engine is the dump utility.
            sbInfo.append("...Begin database restore operation.\nCommand is: " + cmdLine + "\n");
            
    		//execute dump or restore utility
        	ProcessBuilder pb = new ProcessBuilder(this.cmdParms);
            mainProc = pb.start();
            //process the error stream - password has to be read for password prompts
            procReader = new BufferedReader(new InputStreamReader(mainProc.getErrorStream()));
            //initialize writer
            procWriter = new PrintWriter(mainProc.getOutputStream());
            //send password(s)
            if (! sendPassword(monitor)) {
            	return mainOK;
            } else if (this.pwPrompts == 2) {
            	// Discards the rest of the line after the first prompt so the second search starts
            	// after it.
            	procReader.readLine();
            	if (sendPassword(monitor) == false) {
            		return mainOK;
            	}
            }
            //wait for rest of process to finish
            String line = ""; //line of output from dump utility
            // Reading to end of stream also keeps the stderr pipe drained so the process cannot
            // block on a full buffer.
            while ((line = procReader.readLine()) != null) {
                sbInfo.append(line + "\n");
                monitor.worked(this.monitorWorked);
            }
    		//finish - check process exit value
    		if (mainProc.waitFor() == 0) {
    			mainOK = true;
    		}
            
    	} catch (Exception e) {
    		sbInfo.append(e.getMessage() + "\n");
    		e.printStackTrace();
    	} finally {
    		if (procReader != null) {
    			try {
					procReader.close();
				} catch (IOException e) {
					sbInfo.append(e.getMessage());
					e.printStackTrace();
				}
    		}
    		if (procWriter != null) {
    			procWriter.close();
    		}
    		if (mainProc != null) {
    			// Harmless after a normal exit; it stops the child when an early return or
    			// exception left it running.
    			mainProc.destroy();
    		}
            sbInfo.append("...End database restore operation.\n\n");
            if (! mainOK) {
            	sbInfo.append("\n*** Database restore operation failed.\n");
            }
    	}
        return mainOK;
        
    }
    
    /**
     * This method creates a JDBC connection and performs an ANALYZE function to update 
     * database statistics. If no connection can be established, the method returns 
     * with a message in the output log.
     * 
     * @param monitor the progress monitor from calling process
     * @return boolean value of true on success
     */
    private boolean dbAnalyze(IProgressMonitor monitor) {
    	
    	Statement sqlStmt = null; //statement for sql query
    	//Open connection - returns null on error. connection information in Application.
    	Connection thisConnection = Application.dbConn.getConnection();
    	boolean analyzeOK = false; //flag to indicate process ran successfully
    	
    	try {
    		
            sbInfo.append("...Begin analyze operation.\nCommand is: ANALYZE VERBOSE\n");
            if (thisConnection == null) {
            	sbInfo.append("Could not establish database connection.\n");
            	return analyzeOK;
            }
    		sqlStmt = thisConnection.createStatement();
    		// VERBOSE output comes back as SQL warnings, which the loop copies into the log.
    		sqlStmt.execute("ANALYZE VERBOSE");
    		//create warnings
            SQLWarning warnStmt = sqlStmt.getWarnings();
            while (warnStmt != null) {
            	sbInfo.append(warnStmt + "\n");
                warnStmt = warnStmt.getNextWarning();
                monitor.worked(this.monitorWorked);
            }
    		analyzeOK = true;
            
    	} catch (SQLException e) {
    		sbInfo.append(e.getMessage());
    		e.printStackTrace();
    	} finally {
    		if (sqlStmt != null) {
    			try {
					sqlStmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
					sbInfo.append(e.getMessage() + "\n");
				}
    		}
    		// Closed even on failure so the shared connection is not left open for the next job.
    		Application.dbConn.closeConnection();
            sbInfo.append("...End analyze operation.\n");
            if (! analyzeOK) {
            	sbInfo.append("\n*** Database analyze operation failed.\n");
            }
    	}
        return analyzeOK;
        
    }
    
    /**
     * This method reads database connection information from preference store and 
     * uses that information to creates a dropdb process to delete the database. 
     * The run method calls this only when a drop utility was provided.
     * 
     * @param monitor the progress monitor from the calling program
     * @return boolean value indicating success or failure of this activity
     */
    private boolean dbDropper(IProgressMonitor monitor) {
        //get db connection info from preference store
        IPreferenceStore store = KomoPlugin.getDefault().getPreferenceStore();
        // Each flag and its value are joined into one argument, e.g. host "localhost" becomes
        // "-hlocalhost".
        String hostString = "-h" + store.getString("urlPreference");
        String portString = "-p" + store.getString("portPreference");
        String userString = "-U" + store.getString("userPreference");
        String dbNameString = store.getString("dbNamePreference");
    	
    	Process dropProc = null; //process for running drop utility
    	boolean dropOK = false; //flag true when drop finishes successfully
    	
    	try {
    		
            // The logged command lists the arguments but not the password, which is sent only
            // through stdin.
            sbInfo.append("...Begin database delete operation.\nCommand is: " + this.dropApp + " " +
            		hostString + " " + portString + " " + userString + " -W -e " + dbNameString + "\n");
            File tempFile = new File(this.dropApp);
            if (tempFile.isFile() == false) {
                sbInfo.append("The database drop utility is not a valid file or could not be found.\n");
                return dropOK;
            }
            
    		//execute drop utility
        	ProcessBuilder pb = new ProcessBuilder(this.dropApp, hostString, portString, userString, "-W", "-e", dbNameString);
        	//redirect all output - will be read from single buffered process stream
            pb.redirectErrorStream(true);
            dropProc = pb.start();
            //process the stream - password has to be read for password prompts
            procReader = new BufferedReader(new InputStreamReader(dropProc.getInputStream()));
            //initialize writer
            procWriter = new PrintWriter(dropProc.getOutputStream());
            //send password
            if (! sendPassword(monitor)) {
            	return dropOK;
            }
            //wait for rest of process to finish
            String line = new String(); //line of output from drop utility
            // Reading to end of stream keeps the merged pipe drained until dropdb exits.
            while ((line = procReader.readLine()) != null) {
                sbInfo.append(line + "\n");
                monitor.worked(this.monitorWorked);
            }
    		if (dropProc.waitFor() == 0) {
    			dropOK = true;
    		}
            
    	} catch (Exception e) {
    		sbInfo.append(e.getMessage() + "\n");
    		e.printStackTrace();
    	} finally {
    		if (procReader != null) {
    			try {
					procReader.close();
				} catch (IOException e) {
					sbInfo.append(e.getMessage() + "\n");
					e.printStackTrace();
				}
    		}
    		if (procWriter != null) {
    			procWriter.close();
    		}
    		if (dropProc != null) {
    			dropProc.destroy();
    		}
            sbInfo.append("...End database delete operation.\n\n");
            if (! dropOK) {
            	sbInfo.append("\n*** Database delete operation failed.\n");
            }
    	}
        return dropOK;
        
    }
    
    /**
     * The method watches for a password prompt from the process output stream 
     * and then sends the stored password to the process. The full password prompt is 
     * "Password: ". Reading stops when the prompt is found or the output ends.
     * 
     * @param monitor the progress monitor from the calling program
     * @return a boolean value of true if a password was sent
     */
    private boolean sendPassword(IProgressMonitor monitor) {

    	String tempString = new String();
    	boolean passwordOK = false;
    	int tempInt;
    	try {

    		// Reads one character at a time because the prompt has no trailing newline, so
    		// readLine would block on it. Verbose output may come before the prompt, so reading
    		// goes on until the prompt or the end of the output.
    		do {
    			// At end of stream read() returns -1, which is appended as a char and cannot
    			// complete the prompt.
    			tempInt = procReader.read();
    			tempString += (char)tempInt;
    			// The prompt must end with exactly "Password: ", e.g. "Password for user x: " does
    			// not match and no password is sent.
    			if (tempString.endsWith("Password: ")) {
    				procWriter.println(this.pwString);
    				procWriter.flush();
    				passwordOK = true;
    				sbInfo.append(tempString + " password sent.\n");
    				break;
	            } else {
	                monitor.worked(this.monitorWorked);
	            }
    		} while (tempInt != -1);

    	} catch (IOException e) {
    		sbInfo.append(tempString + "\n" + e.getMessage() + "\n");
    		e.printStackTrace();
    	} finally {
    		if (! passwordOK) {
    			sbInfo.append("\n*** There was a problem with sending the " +
    					"password.\n");
    		}
    	}
    	return passwordOK;
    	
    }
    
    /**
     * Display string result and issue name and image for dialog.
     */
    protected final void showResults(final String message) {
        // The job runs off the UI thread, so dialog work is queued on the display thread.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                 if (! runOK) {
                    String dbMsg = Application.dbConn.getMessage();
                    ApplicationActionBarAdvisor.postMessage(dbMsg, true);
                }
                DbInfoDialog dbDialog = new DbInfoDialog(Display.getDefault().getActiveShell(),
                        message);
                dbDialog.create();
                dbDialog.getShell().setText(thisJob + " Results");
                if ((thisImage != null) && (thisImage.length() > 0)) {
                    // The shared image is disposed by the plug-in's image registry.
                    dbDialog.getShell().setImage(KomoPlugin.getImage(thisImage));
                }
                dbDialog.open();
            }
        });
    }
 
}
