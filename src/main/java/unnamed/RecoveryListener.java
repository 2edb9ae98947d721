package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The recovery screen's task: backs the download list up to a file, runs the chosen reset or
 * clear of the stores and sends the log, then tells the user.
 */
final class RecoveryListener implements TaskListener {
	private final RecoveryScreen screen;

	RecoveryListener(RecoveryScreen screen) {
		this.screen = screen;
	}

	/** The work, run on the wait screen's worker. */
	public final void runTask() {
		// A failed backup is only logged, so the chosen reset still runs.
		if (screen.backupOption.isToggled()) {
			try {
				DownloadList.getInstance().exportToFile(RecoveryScreen.getDownloadsFilePathOf(screen));
			} catch (Exception e) {
				Logger.error("[RecoveryListener.runTask()] Backup failed: " + e.toString());
			}
		}
		// Index 0 resets the options, 1 deletes every store; any other index changes neither.
		switch (screen.actionChoice.getSelectedIndex()) {
		case 0:
			ProgramOptions.reset();
			break;
		case 1:
			ObjectStore.deleteAllStores();
			break;
		default:
			break;
		}
		LogSink log = RecoveryScreen.getLogSink(screen);
		// The log is sent last, so it also holds what the backup and reset wrote. It is skipped
		// when no LogSink is in use.
		if (screen.sendLogOption.isToggled() && log != null) {
			sendLog(log, RecoveryScreen.getSendLogUrlOf(screen));
		}
	}

	private static void sendLog(LogSink log, String url) {
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestMethod(HttpConnection.POST);
			OutputStream out = connection.openOutputStream();
			log.writeTo(out);
			out.close();
			// Any status outside 2xx counts as a failure, just like an I/O error.
			if (connection.getResponseCode() / 100 != 2) {
				throw new IOException("Server response: " + connection.getResponseMessage());
			}
		} catch (IOException e) {
			// Rethrown as AppException; it is unchecked, since neither this method nor runTask
			// declares it.
			throw new AppException(e, "RecoveryListener", "sendLog", "Could not send the log", 0);
		} finally {
			// A failing close is only logged, so it never replaces the outcome of the send.
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
				Logger.error("[RecoveryListener.sendLog()] Cleanup: " + e.toString());
			}
		}
	}

	/** Once the alert closes, the recovery screen sees itself busy and ends the program. */
	public final void onFinish() {
		RecoveryScreen.setBusyOf(screen, true);
		new Alert(1, LocalizationSupport.getMessage("alert.info"), LocalizationSupport.getMessage("msg.recovered"),
				RecoveryScreen.getSelf(screen)).display();
	}

	public final void onError(Exception e) {
		Logger.error("[RecoveryListener.onError()] Recovery failed: " + e.toString());
		new Alert(0, LocalizationSupport.getMessage("alert.error"), LocalizationSupport.getMessage("error.action", e),
				RecoveryScreen.getSelf(screen)).display();
	}

	/** The wait screen's cancel: back to the recovery screen. */
	public final void onClose() {
		RecoveryScreen.getSelf(screen).display();
	}
}
