package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.Named;

/**
 * Menu item for the download directory. */
final class DirectoryMenuItem implements Named {
	
	/**
	 * The constructor.
	 * @param owner the parent object. */
	DirectoryMenuItem (final DMMobile owner) {
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	public final String getLabel() {
		return LocalizationSupport.getMessage ("menu.directory");
	}

	/** {@inheritDoc} */
	public final void execute() {
		// The directory action is run with replace true, matching the other plain menu items.
		this.owner.executeAction (DMMobile.UI_DIRECTORY_ACTION, true);
	}
	
	/** Parent object. */
	private final DMMobile owner;
}
