package com.quatalia.dmmobile;

import unnamed.ExtendedNamed;
import unnamed.LocalizationSupport;

/**
 * Opens the parameters of the default download; execute replaces the screen, executeOnTop pushes it.
 */
final class ParametersCommand implements ExtendedNamed {

	private final DMMobile owner;
	
	ParametersCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.download.parameters");
	}

	public final void execute() {
		owner.executeAction(
		DMMobile.UI_PARAMS_ACTION,
		true);
	}

	public final void executeOnTop() {
		owner.executeAction(
		DMMobile.UI_PARAMS_ACTION,
		false);
	}
}
