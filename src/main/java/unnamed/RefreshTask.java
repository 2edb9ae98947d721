package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	private final DownloadInfoScreen creator;
	
    RefreshTask(DownloadInfoScreen screen) {
		creator = screen;
    }
    
	public final void run() {
		// Runs on the timer thread, not the UI thread.
		DownloadInfoScreen.refreshUI(creator);
	}
} // End of class RefreshTask
