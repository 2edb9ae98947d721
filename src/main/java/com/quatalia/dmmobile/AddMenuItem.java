package com.quatalia.dmmobile;

import unnamed.ExtendedNamed;
import unnamed.LocalizationSupport;

/**
 * Menu item for adding a download. */
final class AddMenuItem implements ExtendedNamed {
	
	/**
	 * The constructor.
	 * @param owner the parent object. */
	AddMenuItem (final DMMobile owner) {
		this.owner = owner;
	}

	/** {@inheritDoc} */
	public final String getLabel() {
		return LocalizationSupport.getMessage ("menu.download.add");
	}
	
	/** {@inheritDoc} */
	public final void refresh() {
		// Action 6 is the add action; refresh() passes reload true and reset() passes false.
		this.owner.executeAction (6, true);
	}
	
	/** {@inheritDoc} */
	public final void reset() {
		this.owner.executeAction (6, false);
	}
	
	/** Parent object. */
	private final DMMobile owner;
}
