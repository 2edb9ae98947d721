package com.quatalia.dmmobile;

import unnamed.ExtendedNamed;
import unnamed.LocalizationSupport;

/**
 * Opens the info screen for the default download; execute replaces the screen, executeOnTop pushes it.
 */
final class InfoCommand implements ExtendedNamed {

	private final DMMobile owner;
	
	InfoCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.download.info");
	}

	public final void execute() {
		owner.executeAction(
		DMMobile.UI_INFO_ACTION,
		true);
	}

	public final void executeOnTop() {
		owner.executeAction(
		DMMobile.UI_INFO_ACTION,
		false);
	}
}
