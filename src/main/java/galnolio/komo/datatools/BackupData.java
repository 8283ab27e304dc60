package galnolio.komo.datatools;

/**
 * BackupData.java Class is used to house data relating to a backup operation
 * 
 */
class BackupData {
    /**
     * Do we include Object Identifiers (OIDs) in the dump
     */
    boolean doWithOids;
    /**
     * Do we have verbose output
     */
    boolean doVerbose;
    /**
     * Ignore Database Version errors
     */
    boolean ignoreVersion;
    /** 
     * Disable dollar-quoted string
     */
    boolean disableDollar;
    /** 
     * Where is the backup engine
     */
    String  backupEngine;
    /**
     * The name of the backup file
     */
    String  backupFile;
    /**
     * The format for the backup file
     */
    String  backupFormat;
}
