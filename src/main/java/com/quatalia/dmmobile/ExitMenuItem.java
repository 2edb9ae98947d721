package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.Named;

/**
 * Menu item that exits the application. */
final class ExitMenuItem implements Named {
	
	/**
	 * The constructor.
	 * @param owner the parent object. */
	ExitMenuItem (final DMMobile owner) {
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	public final String getLabel() {
		return LocalizationSupport.getMessage ("menu.exit");
	}

	/** {@inheritDoc} */
	public final void execute() {
		// The exit action is run with replace true, so no move back follows from the action callbacks.
		this.owner.executeAction (DMMobile.UI_EXIT_ACTION, true);
	}
	
	/** Parent object. */
	private final DMMobile owner;
}
