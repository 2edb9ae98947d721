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
	public final void refresh() {
		// Action 4 is run with reload true; this item has no reset() variant.
		this.owner.executeAction (4, true);
	}
	
	/** Parent object. */
	private final DMMobile owner;
}
