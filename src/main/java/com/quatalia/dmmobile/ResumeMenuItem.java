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
	public final void execute() {
		// One paused download is resumed directly; several go through the wait dialog; with none
		// the menu just moves back.
		final int n = DMMobile.mainScreenOf (owner).countSelectedDownloads ();
		if (n == 1) {
			owner.executeAction (DMMobile.UI_RESUME_ACTION, true);
		} else if (n > 1) {
			owner.executeLengthyAction (DMMobile.UI_RESUME_ACTION, LocalizationSupport.getMessage (
				"window.wait.title"), LocalizationSupport.getMessage ("msg.wait.resuming"), true);
		} else {
			DMMobile.getScreenManager().popScreen();
		}
	}
	
	/** {@inheritDoc} */
	public final void executeOnTop() {
		// Same dispatch as execute() but with replace false, and with no paused downloads nothing
		// happens.
		final int n = DMMobile.mainScreenOf (owner).countSelectedDownloads ();
		if (n == 1) {
			owner.executeAction (DMMobile.UI_RESUME_ACTION, false);
		} else if (n > 1) {
			owner.executeLengthyAction (DMMobile.UI_RESUME_ACTION, LocalizationSupport.getMessage (
				"window.wait.title"), LocalizationSupport.getMessage ("msg.wait.resuming"), false);
		}
	}
	
	/** Parent object. */
	private final DMMobile owner;
}
