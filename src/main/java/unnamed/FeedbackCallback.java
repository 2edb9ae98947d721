package unnamed;

import com.quatalia.dmmobile.DMMobile;

/**
 * Callback handling start, completion, error and cancellation
 * of the feedback request.
 */
final class FeedbackCallback implements TaskListener {
	/** Sent status **/
	private boolean sent;
	/** Original screen sending the request **/
	private final FeedbackScreen screen;
	
	FeedbackCallback(FeedbackScreen screen) {
		this.screen = screen;
		this.sent = false;
	}
	
    /** Sent flag **/
	private synchronized boolean isSent() {
		return sent;
	}

	/** Sets the sent flag **/
	private synchronized void markSent(boolean sent) {
		// Always sets true, whatever the argument.
		this.sent = true;
	}
    
    /** An error occurred: simple report */
    public void onError(Exception e) {
    	// Alert type 0: error
    	Alert alert = new Alert(0, LocalizationSupport.getMessage("alert.error"), LocalizationSupport.getMessage("error.cannotsendfeedback", e), null);
    	
    	// Show the screen accordingly
    	if(isSent()) {
    		DMMobile.getScreenManager().pushScreen(alert);
    	} else {
		    alert.display();
    	}
		
		Logger.warn("[FeedbackScreen.doSendFeedabck()] Could not send feedback to the developers: " + e.toString());
    }
	
	/** Marks the feedback as sent and goes back */
	public void onStart() {
		markSent(true);
		DMMobile.getScreenManager().popScreen();
	}
	
	/** The transfer was completed: show a success message */
	public void onFinish() {
		// The feedback message has been sent: only an info message
        Logger.info("The feedback has been successfully sent");
        // Alert type 1: info
        Alert alert = new Alert(1, LocalizationSupport.getMessage("alert.info"), LocalizationSupport.getMessage("msg.sentfeedback"), null);
        
        // Show the screen accordingly
    	if(isSent()) {
			DMMobile.getScreenManager().pushScreen(alert);
    	} else {
    		alert.display();
    	}
	}
	
	/** The transfer was cancelled, so just dismiss the screen **/
	public void onCancel() {
		FeedbackScreen.postFeedback(screen);
	}
}
