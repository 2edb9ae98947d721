/*
 * Help menu entry labelled menu.help.directory that pushes the shared help screen on the
 * help.directory page through showHelpFor.
 */
package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.Named;

final class HelpDirectoryCommand implements Named {

	private final DMMobile owner;
	
	HelpDirectoryCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.help.directory");
	}

	public final void execute() {
		DMMobile.showHelpFor(owner,
		"help.directory");
	}
}
