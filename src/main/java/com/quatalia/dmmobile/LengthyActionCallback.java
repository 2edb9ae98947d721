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
	 * @param reload the flag passed on to the action.
	 * @param action the action to be executed. */
	LengthyActionCallback (final DMMobile owner, final boolean reload, final int action) {
		this.owner = owner;
		this.reload = reload;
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
	
	/** Called after the operation; moves back from the screen unless the reload flag is set. */
	public final void onFinish() {
		// With reload false, the screens move back once the task ends, whatever its outcome.
		if (!reload) {
			DMMobile.getScreenManager().popScreen();
		}
	}
	
	/**
	 * Executes the action. */
	public final void runTask() {
		// Cancelling still runs the action immediately, with the same reload flag, instead of
		// dropping it.
		owner.executeAction (action, reload);
	}
	
	/** Parent object. */
	private final DMMobile owner;
	
	/** The flag passed on to the action. */
	private final boolean reload;
	
	/** The action to be executed. */
	private final int action;
}
