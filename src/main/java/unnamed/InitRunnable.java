/*
 * Runnable whose run refreshes the directory through Updater.updateDirectory.
 */
package unnamed;

final class InitRunnable implements Runnable {

	public final void run() {
		Updater.updateDirectory();
	}

}
