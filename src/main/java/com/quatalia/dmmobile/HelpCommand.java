/*
 * Menu entry labelled menu.help that runs UI_HELP_ACTION, which always pushes the help screen on
 * the help.faq page.
 */
package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.Named;

final class HelpCommand implements Named {

	private final DMMobile owner;
	
	HelpCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.help");
	}

	public final void execute() {
		owner.executeAction(
		DMMobile.UI_HELP_ACTION,
		true);
	}
}
