package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item list that allows the user to choose between "Yes" and "No" in response to a confirmation request. */
public final class ConfirmAlert extends ScrollableItemList {
	
	/**
	 * The constructor.
	 * @param title the title to be displayed.
	 * @param message the message to be displayed.
	 * @param listener the object to be notified when user makes a choice; if <code>null</code>, nothing will be
	 *            notified. */
	public ConfirmAlert (final String         title,
	                     final String         message,
	                     final ResultListener listener) {
		this.messageText = new TextBlock();
		// The listener stays null until the message is added, so no answer can be reported during
		// construction.
		this.listener = null;
		setTitle (title);
		this.messageText.setAlignment (Graphics.HCENTER);
		this.messageText.setText (message);
		this.addItem (this.messageText);
		this.listener = listener;
		// "No" is the left soft key and "Yes" the right one, matching onClose() and onCommand() below.
		setSoftKeys (LocalizationSupport.getMessage ("cmd.no"),
		         LocalizationSupport.getMessage ("cmd.yes"));
	}
	
	/** Reports a "No" answer (result 1) to the listener. */
	public final void onClose() {
		// A close is reported as 1, which the callbacks treat as not confirmed.
		if (this.listener != null) {
			this.listener.onResult (1);
		}
	}

	/** Reports a "Yes" answer (result 0) to the listener. */
	public final void onCommand() {
		// A command is reported as 0, the only value that triggers the confirmed action.
		if (this.listener != null) {
			this.listener.onResult (0);
		}
	}

	/** TextBlock containing the alert message. */
	private TextBlock messageText;
	
	/** Object to be notified of the result of the operation. */
	private ResultListener listener;
}
