/*
 * Deletes every completed download through the owner's confirm-then-wait flow with
 * UI_DELETE_COMPLETED_ACTION. The shared DownloadList is asked for its COMPLETED count before any
 * alert is built, so with zero no alert appears.
 */
package com.quatalia.dmmobile;

import unnamed.Download;
import unnamed.DownloadList;
import unnamed.ExtendedNamed;
import unnamed.LocalizationSupport;

/**
 * Deletes the completed downloads after confirmation; with none there, nothing is asked.
 */
final class DeleteCompletedCommand implements ExtendedNamed {

	private final DMMobile owner;
	
	DeleteCompletedCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.download.deletecompleted");
	}

	public final void execute() {
		if (DownloadList.getInstance().countDownloadsByState(Download.DownloadStatus.COMPLETED) > 0) {
			owner.executeLengthyActionWithConfirmation(
			DMMobile.UI_DELETE_COMPLETED_ACTION,
			LocalizationSupport.getMessage("alert.confirmation"),
			LocalizationSupport.getMessage("msg.confirmation.deletecompleted"),
			LocalizationSupport.getMessage("window.wait.title"),
			LocalizationSupport.getMessage("msg.wait.deleting"),
			true);
		} else {
			// With nothing to delete, execute still leaves the current screen by popping it,
			// keeping to its replace behavior.
			DMMobile.getScreenManager().popScreen();
		}
	}

	/**
	 * Same as execute but pushes the alert instead of replacing; does nothing when none match.
	 */
	public final void executeOnTop() {
		if (DownloadList.getInstance().countDownloadsByState(Download.DownloadStatus.COMPLETED) > 0) {
			owner.executeLengthyActionWithConfirmation(
			DMMobile.UI_DELETE_COMPLETED_ACTION,
			LocalizationSupport.getMessage("alert.confirmation"),
			LocalizationSupport.getMessage("msg.confirmation.deletecompleted"),
			LocalizationSupport.getMessage("window.wait.title"),
			LocalizationSupport.getMessage("msg.wait.deleting"),
			false);
		}
	}
}
