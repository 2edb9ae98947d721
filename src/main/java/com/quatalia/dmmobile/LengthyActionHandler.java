package com.quatalia.dmmobile;

import unnamed.ResultListener;

/** Handler for a confirmation response that starts a lengthy action. */
final class LengthyActionHandler implements ResultListener {
	/**
	 * The constructor registers a callback object to forward the confirmation response to the parent.
	 * @param owner the parent.
	 * @param action the action to be performed.
	 * @param header the title of the progress wait dialog.
	 * @param message a message to be displayed while the operation proceeds.
	 * @param replace the flag passed on to the action. */
	LengthyActionHandler (final DMMobile           owner,
	                      final int                action,
	                      final String             header,
	                      final String             message,
	                      final boolean            replace) {
		this.owner = owner;
		this.action = action;
		this.title = header;
		this.message = message;
		this.replace = replace;
	}

	/** {@inheritDoc} */
	public final void onResult (final int result) {
		// Only "Yes" (0) starts the lengthy action; any other answer falls through to the move
		// back.
		if (result == 0) {
			owner.executeLengthyAction (action, title, message, replace);
			// With replace set, a confirmed action leaves the current screen in place.
			if (replace) {
				return;
			}
		}
		// Reached on "No", or after a confirmed action whose replace flag is false.
		DMMobile.getScreenManager().popScreen();
	}
	
	/** Parent object. */
	private final DMMobile owner;
	
	/** The flag passed on to the action. */
	private final boolean replace;
	
	/** The action that the caller requested to be executed after confirmation by the user is received. */
	private final int action;
	
	/** The title of the progress wait screen to be displayed after the confirmation is received. */
	private final String title;
	
	/** The message to display in the progress wait screen. */
	private final String message;
}
