/*
 * Handles the result code of a prompt about an update: zero installs the update from the stored
 * URL through the main screen, and any other code pops the current screen.
 */
package unnamed;

final class DownloadCallback implements ResultListener {

    private final MainScreen mainScreen;
    private final String updateUrl;
    private final ScreenManager screenManager;


    DownloadCallback(MainScreen mainScreen, String updateUrl, ScreenManager screenManager) {
        this.mainScreen = mainScreen;
        this.updateUrl = updateUrl;
        this.screenManager = screenManager;
    }


    public final void onResult(int code) {
        if (code == 0) {
            MainScreen.installUpdate(this.mainScreen, this.updateUrl);
        } else {
            this.screenManager.popScreen();
        }
    }

}
