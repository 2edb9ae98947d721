package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.Named;

/**
 * Menu item for the options. */
final class OptionsMenuItem implements Named {
	
	/**
	 * The constructor.
	 * @param owner the parent object. */
	OptionsMenuItem (final DMMobile owner) {
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	public final String getLabel() {
		return LocalizationSupport.getMessage ("menu.options");
	}

	/** {@inheritDoc} */
	public final void execute() {
		// The options action is run with replace true; this item has no executeOnTop() variant.
		this.owner.executeAction (DMMobile.UI_OPTIONS_ACTION, true);
	}
	
	/** Parent object. */
	private final DMMobile owner;
}
