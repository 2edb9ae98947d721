package unnamed;

/**
 * Callbacks passed to WaitScreen: runTask, onFinish and onError run on its worker thread.
 */
public interface TaskListener
{
	/**
	 * Called from WaitScreen.onClose, when the user presses the wait screen's command.
	 */
	void onClose();
	void onFinish();
	void runTask();
	void onError(Exception t);
}
