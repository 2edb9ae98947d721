package unnamed;

/**
 * Generic interface for representing any action-based command.
 */
public interface Action {
	/**
	 * Runs the command; no result or failure is reported back.
	 */
	public void execute();
}
