package com.quatalia.dmmobile;

import unnamed.ExtendedNamed;
import unnamed.LocalizationSupport;

/**
 * Opens the default download if it is completed; execute replaces, executeOnTop pushes.
 */
final class OpenCommand implements ExtendedNamed {

	private final DMMobile owner;
	
	OpenCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.download.open");
	}

	public final void execute() {
		owner.executeAction(
		DMMobile.UI_OPEN_ACTION,
		true);
	}

	public final void executeOnTop() {
		owner.executeAction(
		DMMobile.UI_OPEN_ACTION,
		false);
	}
}
