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
	public final void execute() {
		// execute() passes replace true and executeOnTop() passes false.
		this.owner.executeAction (DMMobile.UI_ADD_DOWNLOAD_ACTION, true);
	}
	
	/** {@inheritDoc} */
	public final void executeOnTop() {
		this.owner.executeAction (DMMobile.UI_ADD_DOWNLOAD_ACTION, false);
	}
	
	/** Parent object. */
	private final DMMobile owner;
}
