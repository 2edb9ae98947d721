package unnamed;

import com.quatalia.dmmobile.DMMobile;

/**
 * Callback handling start, completion, error and cancellation
 * of the feedback request.
 */
final class FeedbackCallback implements TaskListener {
	/** Set once the wait screen has been hidden **/
	private boolean hidden;
	/** Original screen sending the request **/
	private final FeedbackScreen screen;
	
	FeedbackCallback(FeedbackScreen screen) {
		this.screen = screen;
		this.hidden = false;
	}
	
    /** Hidden flag **/
	private synchronized boolean isHidden() {
		return hidden;
	}

	/** Sets the hidden flag **/
	private synchronized void markHidden(boolean hidden) {
		// Always sets true, whatever the argument.
		this.hidden = true;
	}
    
    /** An error occurred: simple report */
    public void onError(Exception e) {
    	// Alert type 0: error
    	Alert alert = new Alert(0, LocalizationSupport.getMessage("alert.error"), LocalizationSupport.getMessage("error.cannotsendfeedback", e), null);
    	
    	// Show the screen accordingly
    	if(isHidden()) {
    		DMMobile.getScreenManager().pushScreen(alert);
    	} else {
		    alert.display();
    	}
		
		Logger.warn("[FeedbackScreen.doSendFeedabck()] Could not send feedback to the developers: " + e.toString());
    }
	
	/** Marks the wait screen as hidden and goes back, while the feedback is still being sent */
	public void onClose() {
		markHidden(true);
		DMMobile.getScreenManager().popScreen();
	}
	
	/** The transfer was completed: show a success message */
	public void onFinish() {
		// The feedback message has been sent: only an info message
        Logger.info("The feedback has been successfully sent");
        // Alert type 1: info
        Alert alert = new Alert(1, LocalizationSupport.getMessage("alert.info"), LocalizationSupport.getMessage("msg.sentfeedback"), null);
        
        // Show the screen accordingly
    	if(isHidden()) {
			DMMobile.getScreenManager().pushScreen(alert);
    	} else {
    		alert.display();
    	}
	}
	
	/** Sends the feedback on the wait screen's worker **/
	public void runTask() {
		FeedbackScreen.postFeedback(screen);
	}
}
