package unnamed;

/**
 * Receives the answer to a confirmation: 0 for yes, 1 for no.
 */
public interface ResultListener {
	/**
	 * Receives 0 or 1 as given above, 0 meaning yes.
	 */
	void onResult(int result);
}
