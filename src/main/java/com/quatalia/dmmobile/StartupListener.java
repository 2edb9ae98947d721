/*
 * Drives the startup splash's task. runTask builds the core and UI through DMMobile.initialize,
 * onFinish pushes the main screen, and onClose exits the application. onError logs the failure and
 * shows an error alert.
 */
package com.quatalia.dmmobile;

import unnamed.Alert;
import unnamed.AppException;
import unnamed.FileUtils;
import unnamed.LocalizationSupport;
import unnamed.Logger;
import unnamed.RecoveryScreen;
import unnamed.TaskListener;
import unnamed.VersionUtils;

final class StartupListener implements TaskListener {

	private final DMMobile owner;
	
	StartupListener(DMMobile mobile) {
		owner = mobile;
	}
	
	
	public final void onClose() {
		owner.executeAction(
		DMMobile.UI_EXIT_ACTION,
		false);
	}

	public final void onFinish() {
		DMMobile.getScreenManager().pushScreen(
		DMMobile.mainScreenOf(owner));
	}


	public final void onError(Exception e) {
		Logger.error("[Initializer.onFailure()] Initialization failed: " + e.toString());
		
		RecoveryScreen screen = DMMobile.recoveryScreenOf(owner);
		// A permission AppException or a SecurityException leaves the alert with no follow-up
		// screen; any other exception leads to the recovery screen.
		if (e instanceof AppException) {
			AppException ae = (AppException) e; 
			if (ae.getCode() == FileUtils.ERR_PERMISSION) {
				screen = null;
			} 
		} else if (e instanceof SecurityException) {
			screen = null;
		} 
		
		Alert alert = new Alert(0,
				LocalizationSupport.getMessage("alert.error"),
				VersionUtils.getSecurityMessage(e) + LocalizationSupport.getMessage("error.init", e),
				screen);
		
		alert.display();
	}


	public final void runTask() {
		DMMobile.initialize(owner);
		
	}
}
