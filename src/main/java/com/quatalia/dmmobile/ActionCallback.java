package com.quatalia.dmmobile;

import unnamed.ResultListener;

/**
 * Listener that forwards a confirmation response to {@link DMMobile#executeAction(int,boolean)}. */
final class ActionCallback implements ResultListener {
	
	/**
	 * The constructor registers a callback object to forward the confirmation response to the parent.
	 * @param owner the parent.
	 * @param action the action to be executed.
	 * @param replace the flag passed on to the action. */
	ActionCallback (final DMMobile owner, final int action, final boolean replace) {
		// The parent receives the confirmation response through this reference.
		this.owner = owner;
		this.action = action;
		this.replace = replace;
	}
	
	/** {@inheritDoc} */
	public final void onResult (final int result) {
		// A result of 0 is the "Yes" answer from ConfirmAlert; any other result skips the action.
		if (result == 0) {
			owner.executeAction (action, replace);
		}
		// This runs whether or not the user confirmed, so a "No" with replace false also moves
		// back.
		if (!replace) {
			// Move back from this screen
			DMMobile.getScreenManager().popScreen();
		}
	}
	
	/** Parent object. */
	private final DMMobile owner;
	
	/** The action to be executed when user confirms the alert. */
	private final int action;
	
	/** The flag passed on to the action; when <code>false</code>, the screens move back afterwards. */
	private final boolean replace;
}
