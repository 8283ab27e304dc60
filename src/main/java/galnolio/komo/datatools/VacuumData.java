package galnolio.komo.datatools;

/**
 * Simple object for holding the Analyze, Freeze, Full and Verbose flags used by the Vacuum utility
 * operation.
 */
class VacuumData {
    
    /**
     * Filled from dialog settings by VacuumWizard and updated by the page check boxes.
     */
    boolean doAnalyze;
    
    boolean doFreeze;
    
    boolean doFull;
    
    boolean doVerbose;
    
}
