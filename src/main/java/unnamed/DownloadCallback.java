package unnamed;

/**
 * Installs the update when the result code is 0; any other code closes the current screen.
 */
final class DownloadCallback implements ResultListener {

    private final MainScreen session;
    private final String name;
    private final ScreenManager screen;


    DownloadCallback(MainScreen session, String name, ScreenManager screen) {
        this.session = session;
        this.name = name;
        this.screen = screen;
    }


    public final void onResult(int code) {
        if (code == 0) {
            MainScreen.installUpdate(this.session, this.name);
        } else {
            this.screen.popScreen();
        }
    }

}
