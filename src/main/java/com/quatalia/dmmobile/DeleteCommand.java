/*
 * Deletes the selected downloads from a menu. A single selection goes straight to the delete
 * action, while several first ask for confirmation and then run behind a wait screen. execute
 * replaces the current screen, and executeOnTop pushes on top of it instead and does nothing when
 * the count is zero.
 */
package com.quatalia.dmmobile;

import unnamed.ExtendedNamed;
import unnamed.LocalizationSupport;

final class DeleteCommand implements ExtendedNamed {

	private final DMMobile owner;
	
	DeleteCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.download.delete");
	}

	public final void execute() {
		// The count picks the path before anything is shown. For example, 1 deletes directly and 3
		// shows the confirmation alert with the deleting wait message.
		int count = DMMobile.mainScreenOf(owner).countSelectedDownloads();
		// With no download selected or focused, execute only returns to the previous screen.
		if (count == 1 ) {
			owner.executeAction(
			DMMobile.UI_DELETE_ACTION,
			true);
		} else {
			if (count > 1 ) {
				owner.executeLengthyActionWithConfirmation(
				DMMobile.UI_DELETE_ACTION,
				LocalizationSupport.getMessage("alert.confirmation"),
				LocalizationSupport.getMessage("msg.confirmation.delete"),
				LocalizationSupport.getMessage("window.wait.title"),
				LocalizationSupport.getMessage("msg.wait.deleting"),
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
			DMMobile.UI_DELETE_ACTION,
			false);
		} else {
			if (count > 1 ) {
				owner.executeLengthyActionWithConfirmation(
				DMMobile.UI_DELETE_ACTION,
				LocalizationSupport.getMessage("alert.confirmation"),
				LocalizationSupport.getMessage("msg.confirmation.delete"),
				LocalizationSupport.getMessage("window.wait.title"),
				LocalizationSupport.getMessage("msg.wait.deleting"),
				false);
			}
		}
	}
}
