/*
 * Defines string ids for an open command and an open-message command.
 */
package galnolio.komo;

/**
 * Constants for command ids
 */
public interface ICommandIds {
	
	public static final String CMD_OPEN = "galnolio.komo.open";

	public static final String CMD_OPEN_MESSAGE = "galnolio.komo.openMessage";

}
