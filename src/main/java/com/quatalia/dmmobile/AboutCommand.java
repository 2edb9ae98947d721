/*
 * Menu entry, labelled from the menu.about message, that asks its owner to show the About screen
 * in place of the current screen.
 */
package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.Named;

final class AboutCommand implements Named {

	private final DMMobile owner;
	
	AboutCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.about");
	}

	public final void execute() {
		owner.executeAction(
		DMMobile.UI_ABOUT_ACTION,
		true);
	}
}
