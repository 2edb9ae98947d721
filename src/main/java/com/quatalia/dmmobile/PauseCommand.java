package com.quatalia.dmmobile;

import unnamed.ExtendedNamed;
import unnamed.LocalizationSupport;

/**
 * One active download is paused directly; several are paused behind a wait screen, without
 * confirmation.
 */
final class PauseCommand implements ExtendedNamed {

	private final DMMobile owner;
	
	PauseCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.download.pause");
	}

	public final void refresh() {
		int expressionResult;
		
		// With zero active downloads refresh only returns to the previous screen.
		expressionResult = DMMobile.downloadListOf(owner).countActiveDownloads();
		if (expressionResult == 1 ) {
			owner.executeAction(
			DMMobile.UI_PAUSE_ACTION,
			true);
		} else {
			if (expressionResult > 1 ) {
				owner.executeLengthyAction(
				DMMobile.UI_PAUSE_ACTION,
				LocalizationSupport.getMessage("window.wait.title"),
				LocalizationSupport.getMessage("msg.wait.pausing"),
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
			DMMobile.UI_PAUSE_ACTION,
			false);
		} else {
			if (expressionResult > 1 ) {
				owner.executeLengthyAction(
				DMMobile.UI_PAUSE_ACTION,
				LocalizationSupport.getMessage("window.wait.title"),
				LocalizationSupport.getMessage("msg.wait.pausing"),
				false);
			}
		}
	}
}
