/*
 * Help menu entry labelled menu.help.options that pushes the shared help screen on the
 * help.options page through showHelpFor.
 */
package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.Named;

final class HelpOptionsCommand implements Named {

	private final DMMobile owner;
	
	HelpOptionsCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.help.options");
	}

	public final void execute() {
		DMMobile.showHelpFor(owner,
		"help.options");
	}
}
