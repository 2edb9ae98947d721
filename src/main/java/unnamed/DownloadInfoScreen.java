/*
 * Shows the details of one download as text rows grouped by dividers, and keeps them current with
 * a timer while the screen is open. setDownloadIndex picks the download and should come before
 * onShow, which fills the rows and starts a one-second RefreshTask for this screen. updateUI
 * rebuilds every row from the download and repaints. onClose stops the timer and pops the screen.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.util.Timer;

public final class DownloadInfoScreen extends ScrollableItemList {
	/**
	 * The timer made here is only cancelled, unused, on the first show; onShow replaces it each
	 * time and onClose sets it to null.
	 */
	private Timer refreshTimer = new Timer();
	/**
	 * Stays null until setDownloadIndex is called; updateUI reads it inside its try, so a null
	 * value is logged as an error rather than thrown.
	 */
	private Download downloadInfo;
	
	private TextBlock urlInfoField = new TextBlock();
	private TextBlock directoryField = new TextBlock();
	private TextBlock dateField = new TextBlock();
	private TextBlock resumeField = new TextBlock();
	private TextBlock sizeField = new TextBlock();
	private TextBlock downloadedField = new TextBlock();
	private TextBlock statusField = new TextBlock();
	private TextBlock errorField = new TextBlock();
	private TextBlock curSpeedField = new TextBlock();
	private TextBlock avgSpeedField = new TextBlock();
	private TextBlock elapsedField = new TextBlock();
	private TextBlock estimatedField = new TextBlock();
	
	/**
	 * The order of the addItem calls is the order of the rows on screen; the four dividers
	 * separate location, file facts, status, speeds and times.
	 */
	public DownloadInfoScreen() {
		// Call parent constructor
		super();
		
		// Set title and command
		this.setTitle(LocalizationSupport.getMessage("window.info.title"));
		this.setSoftKeys(LocalizationSupport.getMessage("cmd.back"), null);
		
		// Add all the necessary lines
		this.addItem(urlInfoField);
		this.addItem(directoryField);
		this.addItem(new ProportionalDivider());
		this.addItem(dateField);
		this.addItem(resumeField);
		this.addItem(sizeField);
		this.addItem(downloadedField);
		this.addItem(new ProportionalDivider());
		this.addItem(statusField);
		this.addItem(errorField);
		this.addItem(new ProportionalDivider());
		this.addItem(curSpeedField);
		this.addItem(avgSpeedField);
		this.addItem(new ProportionalDivider());
		this.addItem(elapsedField);
		this.addItem(estimatedField);
	}
	
	private void updateUI() {
		String status, size;
		
		try {
			urlInfoField.setText(LocalizationSupport.getMessage("params.download.urlinfo", FormatUtil.decodeUrlSpaces(downloadInfo.getUrl())));			
			directoryField.setText(LocalizationSupport.getMessage("params.download.directory", downloadInfo.getDirectory()));
			dateField.setText(LocalizationSupport.getMessage("params.download.date", FormatUtil.formatDateZeroPadded(downloadInfo.getCreatedDate())));
			resumeField.setText(LocalizationSupport.getMessage("params.download.resume", downloadInfo.supportsResume() ? LocalizationSupport.getMessage("misc.yes") : LocalizationSupport.getMessage("misc.no")));
			
			// A negative size, such as -1, is shown as the localized unknown text instead of being
			// formatted.
			if(downloadInfo.getSize() < 0L) {
				size = LocalizationSupport.getMessage("misc.unknown");
			} else {
				size = FormatUtil.formatSize(downloadInfo.getSize());
			}
			sizeField.setText(LocalizationSupport.getMessage("params.download.size", size));
			// The message takes two arguments in an array: the downloaded size and the progress
			// formatted to one decimal place.
			downloadedField.setText(LocalizationSupport.getMessage("params.download.downloaded", new Object[]{FormatUtil.formatSize(downloadInfo.getDownloadedBytes()), FormatUtil.formatDecimal(downloadInfo.getProgress(), 1)}));
			// Only a failed download comes with an error message
			if(downloadInfo.getStatus() == Download.DownloadStatus.ERROR) {
				status = downloadInfo.getErrorMessage();
			} else {
				status = "";
			}
			// The status row is always filled; the error row gets an empty string unless the
			// status is ERROR.
			statusField.setText(LocalizationSupport.getMessage("params.download.status", downloadInfo.getStatusString()));
			errorField.setText(LocalizationSupport.getMessage("params.download.error", status));
			curSpeedField.setText(LocalizationSupport.getMessage("params.download.curspeed", FormatUtil.formatRate(downloadInfo.getSpeed())));
			avgSpeedField.setText(LocalizationSupport.getMessage("params.download.avgspeed", FormatUtil.formatRate(downloadInfo.getAverageSpeed())));
			elapsedField.setText(LocalizationSupport.getMessage("params.download.elapsed", FormatUtil.formatDuration(downloadInfo.getElapsedSeconds())));
			estimatedField.setText(LocalizationSupport.getMessage("params.download.estimated", FormatUtil.formatDuration(downloadInfo.getEstimatedTimeRemaining())));
			
			// Repaint
			this.refresh();
		} catch(Exception e) {
			// Report error
			Logger.error("[DownloadInfoScreen.updateUI()] Error while updating: " + e.toString());
		}
	}
	
	public void onShow() {
		if(downloadInfo != null) {
			// Refresh screen
			updateUI();
		}
		
		// Start the timer, in place of the one made at construction or by an earlier show
		if (refreshTimer != null) {
			// The null check covers a show after onClose has cleared the field; without the
			// cancel, a second show would leave the old timer refreshing alongside the new one.
			refreshTimer.cancel();
		}
		refreshTimer = new Timer();
		// The first refresh comes after 1000 ms, then one every 1000 ms.
		refreshTimer.schedule(new RefreshTask(this), 1000L, 1000L);
		
		// Call parent
		super.onShow();
	}
	
	protected void onClose() {
		// Cancel the timer
		refreshTimer.cancel();
		// A cancelled java.util.Timer cannot schedule again, so the field is cleared and onShow
		// builds a new timer.
		refreshTimer = null;
		
		// Go back to the previous screen
		DMMobile.getScreenManager().popScreen();
		super.onClose();
	}
	
	public void setDownloadIndex(int index) {
		this.downloadInfo = DownloadList.getInstance().getDownload(index);
	}
	
	/**
	 * A package-level static entry point that lets other classes run the private updateUI for a
	 * given screen.
	 */
	static void refreshUI(DownloadInfoScreen screen) {
		screen.updateUI();
	}
}
