/*
 * Help menu entry labelled menu.help.main that pushes the shared help screen on the help.main page
 * through showHelpFor.
 */
package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.Named;

final class HelpMainCommand implements Named {

	private final DMMobile owner;
	
	HelpMainCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.help.main");
	}

	public final void execute() {
		DMMobile.showHelpFor(owner,
		"help.main");
	}
}
