/*
 * Menu entry labelled menu.feedback that has its owner show a new feedback screen in place of the
 * current one.
 */
package com.quatalia.dmmobile;

import unnamed.Named;
import unnamed.LocalizationSupport;

final class FeedbackCommand implements Named {

	private final DMMobile owner;
	
	FeedbackCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.feedback");
	}

	public final void execute() {
		owner.executeAction(
		DMMobile.UI_FEEDBACK_ACTION,
		true);
	}
}
