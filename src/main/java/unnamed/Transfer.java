package unnamed;

import java.util.Vector;

/**
 * Source of events for Listeners: downloads, the download list and the directory.
 */
public abstract class Transfer {
	private final Vector listeners = new Vector();

	public void addListener(Listener listener) {
		synchronized (listeners) {
			// Adding a listener twice has no effect; it is told once per event.
			if (!listeners.contains(listener)) {
				listeners.addElement(listener);
			}
		}
	}

	public void removeListener(Listener listener) {
		synchronized (listeners) {
			listeners.removeElement(listener);
		}
	}

	/**
	 * Tells every listener; a listener may remove itself while being told, so a copy is walked.
	 */
	protected void fire(Object data) {
		Listener[] copy;
		synchronized (listeners) {
			copy = new Listener[listeners.size()];
			listeners.copyInto(copy);
		}
		// Listeners are called outside the lock, so one may add or remove listeners; one added now
		// misses this event.
		for (int i = 0; i < copy.length; i++) {
			copy[i].handle(this, data);
		}
	}
}
