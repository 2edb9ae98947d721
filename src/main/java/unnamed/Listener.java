package unnamed;

/**
 * Receives events from a transfer.
 */
public interface Listener {
	/**
	 * Called by a transfer when an event happens.
	 * 
	 * @param caller Calling transfer
	 * @param data Data attached to the event
	 */
	public void handle(Transfer caller, Object data);
}
