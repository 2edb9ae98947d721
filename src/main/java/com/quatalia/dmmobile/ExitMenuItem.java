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
	public final void refresh() {
		// Action 1 is run with reload true, so no move back follows from the action callbacks.
		this.owner.executeAction (1, true);
	}
	
	/** Parent object. */
	private final DMMobile owner;
}
