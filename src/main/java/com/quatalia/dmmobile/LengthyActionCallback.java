package com.quatalia.dmmobile;

import unnamed.Alert;
import unnamed.LocalizationSupport;
import unnamed.Logger;
import unnamed.TaskListener;

/**
 * Callback supplied to {@link DMMobile#executeLengthyAction} for notifying the parent object, and handling any error
 * conditions during execution of the lengthy operation. */
final class LengthyActionCallback implements TaskListener {
	
	/**
	 * The constructor.
	 * @param owner the parent.
	 * @param replace the flag passed on to the action.
	 * @param action the action to be executed. */
	LengthyActionCallback (final DMMobile owner, final boolean replace, final int action) {
		this.owner = owner;
		this.replace = replace;
		this.action = action;
	}
	
	/**
	 * Called when an error occurs.
	 * @param ex the exception thrown. */
	public final void onError (final Exception ex) {
		// The failure is logged and shown to the user, but the screens are not moved back here.
		Logger.error ("[DMMobile.executeLengthyAction()] Error performing operation: " + ex.toString());
		// The exception is passed as the message argument of the "error.action" text.
		final Alert error = new Alert (0, LocalizationSupport.getMessage ("alert.error"),
		                               LocalizationSupport.getMessage ("error.action", ex), null);
		error.display();
	}

	/** Does nothing. */
	public final void onClose() { }
	
	/** Called after the operation; moves back from the screen unless the replace flag is set. */
	public final void onFinish() {
		// With replace false, the screens move back once the task ends, whatever its outcome.
		if (!replace) {
			DMMobile.getScreenManager().popScreen();
		}
	}
	
	/**
	 * Executes the action. */
	public final void runTask() {
		// Runs on the wait screen's worker, with the same replace flag.
		owner.executeAction (action, replace);
	}
	
	/** Parent object. */
	private final DMMobile owner;
	
	/** The flag passed on to the action. */
	private final boolean replace;
	
	/** The action to be executed. */
	private final int action;
}
