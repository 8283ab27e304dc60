package galnolio.komo.datatools;

/**
 * Class that holds the settings used by the restore wizard
 */
class RestoreData {
	String restoreFile;
	boolean doClean;
	boolean doExitOnError;
	boolean doVerbose;
	boolean ignoreVersion;
	/**
	 * The value is interpreted by the switch in RestoreWizard.performFinish: 0 and 1 add -C, 3 to
	 * 5 select partial modes, and others add nothing.
	 */
	int itemsSelection;
	String restoreEngine;
	String dropUtil;
	boolean doAnalyze;
}
