package unnamed;

/**
 * Callbacks passed to WaitScreen; WaitScreen invokes these members on its worker thread.
 */
public interface TaskListener
{
	/**
	 * Called from WaitScreen.onBack, not when the task starts.
	 */
	void onStart();
	void onFinish();
	void onCancel();
	void onError(Exception t);
}
