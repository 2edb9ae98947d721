/*
 * Menu entry labelled menu.log that has its owner show the cached log screen in place of the
 * current one.
 */
package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.Named;

final class ViewLogCommand implements Named {

	private final DMMobile owner;
	
	ViewLogCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.log");
	}

	public final void execute() {
		owner.executeAction(
		DMMobile.UI_VIEW_LOG_ACTION,
		true);
	}
}
