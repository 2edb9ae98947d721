/*
 * A TimerTask that, on each run, passes its screen to DownloadInfoScreen.refreshUI on the timer's
 * thread.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	private final DownloadInfoScreen screen;
	
    RefreshTask(DownloadInfoScreen screen) {
		this.screen = screen;
    }
    
	public final void run() {
		DownloadInfoScreen.refreshUI(screen);
	}
} // End of class RefreshTask
