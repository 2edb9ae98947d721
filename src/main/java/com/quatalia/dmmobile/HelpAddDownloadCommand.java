/*
 * Help menu entry labelled menu.help.adddownload that pushes the shared help screen on the
 * help.adddownload page through the owner's showHelpFor bridge.
 */
package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.Named;

final class HelpAddDownloadCommand implements Named {

	private final DMMobile owner;
	
	HelpAddDownloadCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.help.adddownload");
	}

	public final void execute() {
		DMMobile.showHelpFor(owner,
		"help.adddownload");
	}
}
