package unnamed;

import com.quatalia.dmmobile.DMMobile;

final class AboutAlertListener implements ResultListener {
	private final DMMobile dmMobile;
	private final ScreenManager screenManager;

	AboutAlertListener(AboutScreen aboutScreen, DMMobile dmMobile, ScreenManager screenManager) {
		this.dmMobile = dmMobile;
		this.screenManager = screenManager;
	}

	/**
	 * Result 0 runs the exit action. Any other result cancels a pending platform request and returns to
	 * the previous screen.
	 */
	public final void onResult(int result) {
		if (result == 0) {
			dmMobile.executeAction(DMMobile.UI_EXIT_ACTION, false);
		}
		else {
			try {
				// An empty request cancels a pending platform request
				dmMobile.platformRequest("");
				screenManager.popScreen();
			}
			catch (Exception e) {
				Logger.error("[AboutScreen.acceptNotify()] Could not cancel platformRequest: " + e.toString());
			}
		}
	}
}
