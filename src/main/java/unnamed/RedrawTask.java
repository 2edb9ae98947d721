/*
 * Timer task that steps a BusyIndicator's hour through 0 to 11, wrapping back to 0, and repaints
 * the indicator on each run.
 */
package unnamed;

import java.util.TimerTask;

final class RedrawTask extends TimerTask {
    private final BusyIndicator owner;

    RedrawTask(final BusyIndicator owner) {
        this.owner = owner;
    }

    /**
     * Transitions to the next state.
     */
    public final void run() {
        BusyIndicator.setCurrentHour(owner, (BusyIndicator.getCurrentHour(owner) + 1) % 12);
        owner.repaint();
    }
}
