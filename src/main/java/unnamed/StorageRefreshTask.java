/*
 * Each timer run calls MainScreen.updateStorage for the one screen given at construction.
 */
package unnamed;

import java.util.TimerTask;

final class StorageRefreshTask extends TimerTask {


    private final MainScreen screen;

    StorageRefreshTask(MainScreen screen) {
        this.screen = screen;
    }


    public final void run() {
        MainScreen.updateStorage(this.screen);
    }

}
