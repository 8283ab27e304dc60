package galnolio.komo.datatools;

/**
 * A class containing constant string values for use in dialogs. These are
 * maintained in a single location to reduce the number of times they are specified.
 */
public class DialogConstants {

	/**
	 * These are instance fields, not static ones, so an instance is needed to read them.
	 */
	public final String VACUUM_VERBOSE = "Verbose";
	public final String VACUUM_FREEZE = "Freeze-Tuples";
	public final String VACUUM_ANALYZE = "Analyze";
	public final String VACUUM_FULL = "Full";

}
