/*
 * Runnable whose run calls Updater.updateVersionInfo to refresh version information.
 */
package unnamed;

final class StopRunnable implements Runnable {

	public final void run() {
		Updater.updateVersionInfo();
	}

}
