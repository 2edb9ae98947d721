package com.quatalia.dmmobile;

import java.io.File;
import java.nio.file.Files;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;

import stubserver.StubServer;
import unnamed.AppContext;
import unnamed.Screen;

/**
 * Starts the real MIDlet once in this JVM, in MicroEmulator without a window, with the stub
 * server of stubs/ on the port the shipped options name, and presses the phone's keys.
 */
public final class Phone {
	/**
	 * Negative key codes for the arrows, fire and the soft keys, as the emulator's display takes
	 * them.
	 */
	public static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/**
	 * Its port must match the one given to StubServer.start below.
	 */
	public static final String SERVER = "http://127.0.0.1:8765/";
	public static File home;
	public static File www;

	private static DMMobile midlet;

	/**
	 * The phone starts only once per JVM; later calls return the same MIDlet.
	 */
	public static synchronized DMMobile start() throws Exception {
		if (midlet == null) {
			// A restarted phone (RestartTest) keeps its stores in files under the home it is given.
			String restarted = System.getProperty("phone.home");
			home = restarted != null ? new File(restarted) : Files.createTempDirectory("phone").toFile();
			www = new File(home, "www");
			// The emulator keeps its file stores and filesystem under user.home; phoneFile relies
			// on this.
			System.setProperty("user.home", home.getPath());
			System.setProperty("microedition.locale", "en-US");
			System.setProperty("microedition.chapi.version", "1.0");
			// A restarted phone reaches the server of the JVM that launched it, through the www
			// link that RestartTest makes.
			if (restarted == null) {
				copy(new File("stubs/www"), www);
				StubServer.start(8765, www, 40000);
			}
			// Memory record stores for a fresh phone; file stores when restarted, so they outlive
			// the JVM.
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms",
					restarted != null ? "file" : "memory", "--impl", "org.microemu.cldc.file.FileSystem",
					"com.quatalia.dmmobile.DMMobile", "--propertiesjad", "src/main/DMMobile.jad" });
			waitFor("the download list", () -> AppContext.getCurrentScreen() instanceof unnamed.MainScreen);
			midlet = DMMobile.getMidlet();
			// no update reminder over the list until a test asks for one
			unnamed.ProgramOptions.getInstance().setLong("update.lastshow", System.currentTimeMillis());
			waitForScreen(unnamed.MainScreen.class);
		}
		return midlet;
	}

	/** The download list on screen with an empty screen stack, as after a start. */
	public static unnamed.MainScreen home() throws Exception {
		start();
		unnamed.MainScreen list = DMMobile.mainScreenOf(midlet);
		// Empties the stack and shows the list again, so each test starts the same whatever the
		// last one left.
		DMMobile.getScreenManager().removeAllElements();
		list.hide();
		list.display();
		list.clearSelection();
		waitFor("the download list", () -> screen() == list);
		return list;
	}

	public static void press(int... keys) throws Exception {
		for (int key : keys) {
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
			// The pause lets the event thread handle each key before the next one.
			Thread.sleep(50);
		}
	}

	/** Types into the text editor on screen and saves, as its OK command does. */
	public static void type(String text) throws Exception {
		waitFor("the text editor", () -> Display.getDisplay(midlet).getCurrent() instanceof TextBox);
		TextBox box = (TextBox) Display.getDisplay(midlet).getCurrent();
		box.setString(text);
		// saveCommand is a private field of the editor; reflection fires it just as the user's OK
		// would.
		Field save = box.getClass().getDeclaredField("saveCommand");
		save.setAccessible(true);
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction((Command) save.get(box), box);
	}

	/** Chooses entry i of the list on screen. */
	public static void choose(int i) throws Exception {
		((unnamed.ScrollableItemList) screen()).setSelectedIndex(i);
		press(FIRE);
	}

	public static void waitForScreen(Class<?> type) throws Exception {
		waitFor(type.getSimpleName(), () -> type.isInstance(screen()));
	}

	/** The screen whose canvas the phone shows, or null. */
	public static Screen screen() throws Exception {
		Displayable shown = Display.getDisplay(midlet).getCurrent();
		// Any other displayable, such as the text editor, counts as no screen.
		if (shown == null || !shown.getClass().getName().equals("unnamed.ScreenCanvas")) {
			return null;
		}
		Field screen = shown.getClass().getDeclaredField("screen");
		screen.setAccessible(true);
		return (Screen) screen.get(shown);
	}

	public static File phoneFile(String path) {
		// The emulator's drive c, under the phone's home.
		return new File(home, ".microemulator/filesystem/c/" + path);
	}

	private static void copy(File from, File to) throws Exception {
		to.mkdirs();
		for (File file : from.listFiles()) {
			if (file.getName().equals("received")) {
				continue; // what the server got in a try by hand
			} else if (file.isDirectory()) {
				copy(file, new File(to, file.getName()));
			} else {
				Files.copy(file.toPath(), new File(to, file.getName()).toPath());
			}
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		// Every wait gives up after 15 seconds. It names what was awaited and the screen shown,
		// with the alert's text when there is one.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (shown: " + screen() + (screen() instanceof unnamed.Alert ? " " + ((unnamed.TextBlock) ((unnamed.Alert) screen()).getItem(0)).getText() : "") + ")");
			}
			Thread.sleep(50);
		}
	}
}
