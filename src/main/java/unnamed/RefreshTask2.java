package unnamed;

import java.util.TimerTask;

/**
 * Timer task that refreshes the storage view of its screen.
 */
final class RefreshTask2 extends TimerTask {


    private final MainScreen session;

    RefreshTask2(MainScreen session) {
        this.session = session;
    }


    public final void run() {
        MainScreen.updateStorage(this.session);
    }

}
