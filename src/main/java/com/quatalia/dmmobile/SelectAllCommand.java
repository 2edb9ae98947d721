/*
 * Menu entry labelled menu.selectall that selects every download on the main screen, then pops the
 * current screen.
 */
package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.Named;

final class SelectAllCommand implements Named {

	private final DMMobile owner;
	
	SelectAllCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.selectall");
	}

	public final void execute() {
		owner.executeAction(
		DMMobile.UI_SELECT_ALL_ACTION,
		true);
	}
}
