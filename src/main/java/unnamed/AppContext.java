package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Static holder of the running MIDlet, the theme and the screen currently shown.
 */
public final class AppContext {
	private static MIDlet midlet;
	private static Theme theme;
	/** Read by timer threads, so it is volatile. */
	private static volatile Screen currentScreen;

	public static void setMidlet(MIDlet m) {
		midlet = m;
	}

	public static void setTheme(Theme t) {
		theme = t;
	}

	public static Theme getTheme() {
		return theme;
	}

	public static Display getDisplay() {
		return Display.getDisplay(midlet);
	}

	public static Screen getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Shows the canvas of a screen; the screen left is told onHide and the screen shown onShow.
	 */
	static void display(Screen screen, ScreenCanvas canvas) {
		Screen old = currentScreen;
		// Showing the screen already current skips onHide, but onShow still runs again.
		if (old != null && old != screen) {
			old.onHide();
		}
		currentScreen = screen;
		getDisplay().setCurrent(canvas);
		// onShow runs only after currentScreen is set and the canvas made current, so a timer
		// thread reading currentScreen already sees the new screen.
		screen.onShow();
	}
}
