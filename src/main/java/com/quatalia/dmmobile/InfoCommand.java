package com.quatalia.dmmobile;

import unnamed.ExtendedNamed;
import unnamed.LocalizationSupport;

/**
 * Opens the info screen for the default download; refresh replaces the screen, reset pushes it.
 */
final class InfoCommand implements ExtendedNamed {

	private final DMMobile owner;
	
	InfoCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.download.info");
	}

	public final void refresh() {
		owner.executeAction(
		DMMobile.UI_INFO_ACTION,
		true);
	}

	public final void reset() {
		owner.executeAction(
		DMMobile.UI_INFO_ACTION,
		false);
	}
}
