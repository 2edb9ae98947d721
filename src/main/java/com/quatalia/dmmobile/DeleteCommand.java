package com.quatalia.dmmobile;

import unnamed.ExtendedNamed;
import unnamed.LocalizationSupport;

/**
 * One active download is deleted directly; several need confirmation and a wait screen.
 */
final class DeleteCommand implements ExtendedNamed {

	private final DMMobile owner;
	
	DeleteCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.download.delete");
	}

	public final void refresh() {
		int expressionResult;
		
		expressionResult = DMMobile.downloadListOf(owner).countActiveDownloads();
		// With zero active downloads refresh only returns to the previous screen.
		if (expressionResult == 1 ) {
			owner.executeAction(
			DMMobile.UI_DELETE_ACTION,
			true);
		} else {
			if (expressionResult > 1 ) {
				owner.executeLengthyActionWithConfirmation(
				DMMobile.UI_DELETE_ACTION,
				LocalizationSupport.getMessage("alert.confirmation"),
				LocalizationSupport.getMessage("msg.confirmation.delete"),
				LocalizationSupport.getMessage("window.wait.title"),
				LocalizationSupport.getMessage("msg.wait.deleting"),
				true);
			} else {
				DMMobile.getScreens().popScreen();
			}
		}
	}

	/**
	 * Like refresh but without screen replacement; with zero active nothing happens.
	 */
	public final void reset() {
		int expressionResult;
		
		expressionResult = DMMobile.downloadListOf(owner).countActiveDownloads();
		if (expressionResult == 1 ) {
			owner.executeAction(
			DMMobile.UI_DELETE_ACTION,
			false);
		} else {
			if (expressionResult > 1 ) {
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
