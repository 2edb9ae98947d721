/*
 * Menu entry labelled menu.removeselection that clears the main screen's download selection.
 * Because it runs with replace set, it then pops the current screen.
 */
package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.Named;

final class RemoveSelectionCommand implements Named {

	private final DMMobile owner;
	
	RemoveSelectionCommand(DMMobile mobile) {
		owner = mobile;
	}
	
	public final String getLabel() {
		return LocalizationSupport.getMessage("menu.removeselection");
	}

	public final void execute() {
		owner.executeAction(
		DMMobile.UI_REMOVE_SELECTION_ACTION,
		true);
	}
}
