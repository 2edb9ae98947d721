/*
 * Pauses the selected downloads from a menu, picking a path by how many are selected. One download
 * goes straight to UI_PAUSE_ACTION, while several run behind a wait screen showing the pausing
 * message. execute replaces the current screen, and executeOnTop pushes instead.
 */
package com.quatalia.dmmobile;

import unnamed.ExtendedNamed;
import unnamed.LocalizationSupport;

final class PauseCommand implements ExtendedNamed {

	private final DMMobile owner;
	
	PauseCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.download.pause");
	}

	public final void execute() {
		// With no download selected or focused, execute only returns to the previous screen.
		int count = DMMobile.mainScreenOf(owner).countSelectedDownloads();
		if (count == 1 ) {
			owner.executeAction(
			DMMobile.UI_PAUSE_ACTION,
			true);
		} else {
			if (count > 1 ) {
				// Unlike deleting, several downloads are paused without a confirmation alert; only
				// the wait screen appears.
				owner.executeLengthyAction(
				DMMobile.UI_PAUSE_ACTION,
				LocalizationSupport.getMessage("window.wait.title"),
				LocalizationSupport.getMessage("msg.wait.pausing"),
				true);
			} else {
				DMMobile.getScreenManager().popScreen();
			}
		}
	}

	/**
	 * Like execute but without screen replacement; with none nothing happens.
	 */
	public final void executeOnTop() {
		int count = DMMobile.mainScreenOf(owner).countSelectedDownloads();
		if (count == 1 ) {
			owner.executeAction(
			DMMobile.UI_PAUSE_ACTION,
			false);
		} else {
			if (count > 1 ) {
				owner.executeLengthyAction(
				DMMobile.UI_PAUSE_ACTION,
				LocalizationSupport.getMessage("window.wait.title"),
				LocalizationSupport.getMessage("msg.wait.pausing"),
				false);
			}
		}
	}
}
