package com.quatalia.dmmobile;

import unnamed.ExtendedNamed;
import unnamed.LocalizationSupport;

/**
 * Menu item that resumes downloads of the parent object. */
final class ResumeMenuItem implements ExtendedNamed {
	
	/**
	 * The constructor.
	 * @param owner the parent object. */
	ResumeMenuItem (final DMMobile owner) {
		this.owner = owner;
	}

	/** {@inheritDoc} */
	public final String getLabel() {
		return LocalizationSupport.getMessage ("menu.download.resume");
	}
	
	/** {@inheritDoc} */
	public final void refresh() {
		// One paused download is resumed directly; several go through the wait dialog; with none
		// the menu just moves back.
		final int n = DMMobile.downloadListOf (owner).countActiveDownloads ();
		if (n == 1) {
			owner.executeAction (7, true);
		} else if (n > 1) {
			owner.executeLengthyAction (7, LocalizationSupport.getMessage (
				"window.wait.title"), LocalizationSupport.getMessage ("msg.wait.resuming"), true);
		} else {
			DMMobile.getScreens().popScreen();
		}
	}
	
	/** {@inheritDoc} */
	public final void reset() {
		// Same dispatch as refresh() but with reload false, and with no paused downloads nothing
		// happens.
		final int n = DMMobile.downloadListOf (owner).countActiveDownloads ();
		if (n == 1) {
			owner.executeAction (7, false);
		} else if (n > 1) {
			owner.executeLengthyAction (7, LocalizationSupport.getMessage (
				"window.wait.title"), LocalizationSupport.getMessage ("msg.wait.resuming"), false);
		}
	}
	
	/** Parent object. */
	private final DMMobile owner;
}
