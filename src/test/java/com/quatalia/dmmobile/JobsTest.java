/*
 * Drives each user job through the one MIDlet that Phone starts per JVM: it presses keys, types
 * into text editors and chooses list entries, then waits for the resulting screen or state and
 * checks it against the stub server's files and request log. Tests share that MIDlet and its
 * DownloadList singleton, so they compare counts with a value read first and begin from home(),
 * which empties the screen stack. RestartTest's child runs call add and assertFetched too. Every
 * wait goes through Phone.waitFor, which fails after 15 seconds and reports the screen shown.
 */
package com.quatalia.dmmobile;

import static com.quatalia.dmmobile.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import stubserver.StubServer;
import unnamed.*;

/** Each job of the program, driven through the running MIDlet as a user drives it. */
public class JobsTest {
	/**
	 * These match the MIDP Canvas key codes, the characters '*', '#', '0', '7', '8' and '9', which
	 * press sends to the shown canvas.
	 */
	private static final int KEY_STAR = 42, KEY_POUND = 35, KEY_0 = 48, KEY_7 = 55, KEY_8 = 56, KEY_9 = 57;

	/** Adds a download through the add screen (the '*' key) and waits for the list to show it. */
	static Download add(String file, boolean startNow) throws Exception {
		MainScreen list = home();
		// Reading the count first lets the wait below spot the new entry, whatever earlier tests
		// left in the list.
		int before = DownloadList.getInstance().getCount();
		press(KEY_STAR);
		waitForScreen(AddDownloadScreen.class);
		AddDownloadScreen form = (AddDownloadScreen) screen();
		// Item 2 of the form is a toggle that FIRE flips, so it is pressed only when its state
		// differs from startNow.
		if (((ToggleButton) form.getItem(2)).isToggled() != startNow) {
			form.setSelectedIndex(2);
			press(FIRE);
		}
		// Item 1 opens the URL editor; type fills it and saves, and the form must come back before
		// it is submitted.
		form.setSelectedIndex(1);
		press(FIRE);
		type(SERVER + "files/" + file);
		waitForScreen(AddDownloadScreen.class);
		press(RIGHT_SOFT);
		// The wait needs both the longer list and the list screen shown again, so an alert left in
		// front times out here.
		waitFor("the new download", () -> DownloadList.getInstance().getCount() == before + 1 && screen() == list);
		// Selecting the first row makes getDefaultDownloadId return the newest download, which the
		// list puts on top.
		list.setSelectedIndex(0);
		return DownloadList.getInstance().getDownload(list.getDefaultDownloadId());
	}

	static void waitForStatus(Download download, int status) throws Exception {
		waitFor("status " + status + " of " + download, () -> download.getStatus() == status);
	}

	/**
	 * Waits for status 2, then compares the phone's file byte for byte with the stub server's
	 * copy.
	 */
	static void assertFetched(Download download, String file) throws Exception {
		waitForStatus(download, 2);
		Thread.sleep(100); // the download's thread renames the file after the status changes
		File fetched = phoneFile("Downloads/" + download.getFileName());
		assertArrayEquals(Files.readAllBytes(new File(www, "files/" + file).toPath()), Files.readAllBytes(fetched.toPath()));
		// Listing /proc/self/fd works only where /proc exists, as on Linux.
		for (File held : new File("/proc/self/fd").listFiles()) { // the files this JVM holds open
			assertNotEquals("the finished file is still open", fetched.getCanonicalFile(), held.getCanonicalFile());
		}
	}

	@Test
	public void startShowsTheDownloadList() throws Exception {
		start();
		assertEquals("Downloads 1.0.0", home().getTitle());
	}

	/**
	 * An empty URL must bring an alert and leave the count unchanged; one LEFT_SOFT closes the
	 * alert, a second leaves the form, then a real add must finish.
	 */
	@Test
	public void addDownloadRefusesAnEmptyUrlAndFetchesAGoodOne() throws Exception {
		home();
		int before = DownloadList.getInstance().getCount();
		press(KEY_STAR);
		waitForScreen(AddDownloadScreen.class);
		((AddDownloadScreen) screen()).setSelectedIndex(1);
		press(FIRE);
		type("");
		waitForScreen(AddDownloadScreen.class);
		press(RIGHT_SOFT);
		waitForScreen(Alert.class);
		assertEquals(before, DownloadList.getInstance().getCount());
		press(LEFT_SOFT);
		waitForScreen(AddDownloadScreen.class);
		press(LEFT_SOFT);
		waitForScreen(MainScreen.class);

		assertFetched(add("tune.mid", true), "tune.mid");
	}

	@Test
	public void addedWithoutStartWaitsUntilResumed() throws Exception {
		Download download = add("sky.png", false);
		DownloadList.getInstance().addDownload(SERVER + "files/tune.mid"); // on top; the selection stays
		// The pause gives a download that was started by mistake time to leave status 1; key 0 on
		// the selected row must then fetch it.
		Thread.sleep(300);
		assertEquals(1, download.getStatus());
		press(KEY_0);
		assertFetched(download, "sky.png");
	}

	@Test
	public void pauseThenResumeGoesOnWithARange() throws Exception {
		Download download = add("song.mp3", true);
		waitFor("some bytes", () -> download.getDownloadedBytes() > 0);
		press(KEY_POUND);
		waitForStatus(download, 1);
		Thread.sleep(300); // the download's thread sees the pause after its current read
		long kept = download.getDownloadedBytes();
		// A count below 40960 shows that the pause came before the whole body had arrived.
		assertTrue(kept < 40960);
		// Only the requests after this index are searched, so the first fetch's GET cannot match;
		// if kept is 12000, the resumed request must read "bytes=12000-".
		int before = StubServer.requests.size();
		press(KEY_0);
		assertFetched(download, "song.mp3");
		String after = StubServer.requests.subList(before, StubServer.requests.size()).toString();
		assertTrue(after, after.contains("GET /files/song.mp3 bytes=" + kept + "-"));
	}

	@Test
	public void thePhonePausingTheProgramInterruptsDownloadsAndResumingRestoresThem() throws Exception {
		Download download = add("song.mp3", true);
		waitFor("some bytes", () -> download.getDownloadedBytes() > 0);
		// pauseApp goes through MicroEmulator's MIDlet access, as the phone would call it; status
		// 6 must follow at once, and after startApp the same download must finish.
		org.microemu.MIDletBridge.getMIDletAccess(start()).pauseApp();
		assertEquals(6, download.getStatus());
		Thread.sleep(300); // the download's thread sees the pause after its current read
		org.microemu.MIDletBridge.getMIDletAccess(start()).startApp();
		assertFetched(download, "song.mp3");
	}

	@Test
	public void deleteOneThenSeveralWithConfirmation() throws Exception {
		Download one = add("tune.mid", false);
		// With no row selected, key 7 deletes the one download without asking; with all rows
		// selected it asks first, and the right soft key confirms.
		press(KEY_7);
		waitFor("the deletion", () -> DownloadList.getInstance().getDownload(one.getId()) == null);

		add("tune.mid", false);
		add("sky.png", false);
		MainScreen list = home();
		press(RIGHT_SOFT);
		choose(1); // select all
		waitForScreen(MainScreen.class);
		press(KEY_7);
		waitForScreen(ConfirmAlert.class);
		press(RIGHT_SOFT);
		waitFor("an empty list", () -> DownloadList.getInstance().getCount() == 0 && screen() == list);
	}

	/**
	 * Entry 5, chosen after entry 0 of the right-soft menu, must confirm and then remove only the
	 * download that reached status 2.
	 */
	@Test
	public void deleteCompletedKeepsTheOthers() throws Exception {
		Download done = add("tune.mid", true);
		waitForStatus(done, 2);
		Download waiting = add("sky.png", false);
		press(RIGHT_SOFT);
		choose(0);
		choose(5);
		waitForScreen(ConfirmAlert.class);
		press(RIGHT_SOFT);
		waitFor("the completed one gone", () -> DownloadList.getInstance().getDownload(done.getId()) == null);
		assertNotNull(DownloadList.getInstance().getDownload(waiting.getId()));
	}

	@Test
	public void selectAllThenRemoveSelection() throws Exception {
		add("tune.mid", false);
		add("sky.png", false);
		MainScreen list = home();
		assertTrue(list.getItemCount() >= 2);
		// Entry 1 must mark every row as selected and entry 2 must clear them all, checked row by
		// row through DownloadLabel.isSelected.
		for (boolean selected : new boolean[] { true, false }) {
			press(RIGHT_SOFT);
			choose(selected ? 1 : 2);
			waitForScreen(MainScreen.class);
			for (int i = 0; i < list.getItemCount(); i++) {
				assertEquals("download " + i, selected, ((DownloadLabel) list.getItem(i)).isSelected());
			}
		}
	}

	@Test
	public void infoShowsTheDownloadAndBackReturns() throws Exception {
		add("tune.mid", false);
		press(RIGHT_SOFT);
		choose(0);
		choose(6);
		waitForScreen(DownloadInfoScreen.class);
		// Item 0 of the info screen is a text block with "URL: " and the full URL.
		assertEquals("URL: " + SERVER + "files/tune.mid", ((TextBlock) ((DownloadInfoScreen) screen()).getItem(0)).getText());
		press(LEFT_SOFT);
		waitForScreen(MainScreen.class);
	}

	@Test
	public void parametersRenameTheFile() throws Exception {
		Download download = add("tune.mid", false);
		press(RIGHT_SOFT);
		choose(0);
		choose(7);
		waitForScreen(DownloadParamsScreen.class);
		// Entry 1 opens the file-name editor; the new name must apply before the start and be the
		// name written under Downloads/.
		choose(1);
		type("renamed.mid");
		waitForScreen(DownloadParamsScreen.class);
		press(RIGHT_SOFT);
		waitForScreen(MainScreen.class);
		assertEquals("renamed.mid", download.getFileName());
		press(KEY_0);
		waitForStatus(download, 2);
		assertTrue(phoneFile("Downloads/renamed.mid").isFile());
	}

	@Test
	public void openHandsACompletedFileToTheContentHandler() throws Exception {
		Download download = add("tune.mid", true);
		waitForStatus(download, 2);
		press(RIGHT_SOFT);
		choose(0);
		PrintStream console = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// System.out is swapped for a buffer only around the open command and restored in finally,
		// so later tests keep the console even if this wait times out.
		System.setOut(new PrintStream(seen, true));
		try {
			choose(1);
			// the content handler registry's stand-in prints each request it gets
			waitFor("the open request at the content handler",
					() -> seen.toString().contains("asked to open file:///c/Downloads/" + download.getFileName()));
		} finally {
			System.setOut(console);
		}
	}

	@Test
	public void directoryCategoryThenFileStartsItsDownload() throws Exception {
		home();
		int before = DownloadList.getInstance().getCount();
		// With no locale the directory uses its default names, so the first category is titled
		// "Music"; finally puts en-US back for the other tests.
		System.clearProperty("microedition.locale"); // a phone may report none: the default names
		try {
			press(KEY_8);
			waitForScreen(DirectoryScreen.class);
			Screen categories = screen();
			choose(0);
			waitFor("the files of Music", () -> screen() != categories && "Music".equals(screen().getTitle()));
			choose(0);
			waitFor("the directory's download", () -> DownloadList.getInstance().getCount() == before + 1);
			// The first file of the first category is the one chosen, so its URL must appear among
			// the downloads.
			DirectoryCategory music = (DirectoryCategory) DMMobile.getDirectory().getCategories().nextElement();
			String url = ((DirectoryFile) music.getFiles().nextElement()).getUrl();
			assertTrue(Arrays.stream(DownloadList.getInstance().getDownloads()).anyMatch(d -> d.getUrl().equals(url)));
			press(LEFT_SOFT);
			waitFor("the categories", () -> screen() == categories);
		} finally {
			System.setProperty("microedition.locale", "en-US");
		}
	}

	@Test
	public void optionsKeepAChangeAndRefuseAnInvalidFolder() throws Exception {
		home();
		String folder = ProgramOptions.getInstance().getString("downloads.directory");
		press(KEY_9);
		waitForScreen(OptionsScreen.class);
		choose(1);
		// A path that is not a folder must bring an alert and leave downloads.directory as it was.
		type("not a folder");
		waitForScreen(OptionsScreen.class);
		press(RIGHT_SOFT);
		waitForScreen(Alert.class);
		press(LEFT_SOFT);
		waitForScreen(OptionsScreen.class);
		assertEquals(folder, ProgramOptions.getInstance().getString("downloads.directory"));
		choose(1);
		// A valid folder with a limit of 3 is then saved, an alert follows, and the limit is set
		// to 2 afterwards for the other tests.
		type("file:///c/Downloads/");
		waitForScreen(OptionsScreen.class);
		choose(0);
		type("3");
		waitForScreen(OptionsScreen.class);
		press(RIGHT_SOFT);
		waitForScreen(Alert.class);
		assertEquals(3, ProgramOptions.getInstance().getInt("downloads.maxsimultaneous"));
		ProgramOptions.getInstance().setInt("downloads.maxsimultaneous", 2);
	}

	@Test
	public void viewLogListsTheLog() throws Exception {
		home();
		press(RIGHT_SOFT);
		choose(5);
		waitForScreen(LogScreen.class);
		assertTrue(((LogScreen) screen()).getItemCount() > 0);
		// The first kept line must be the logger's start message, so this holds only while fewer
		// than 100 lines have been logged since start; LogSink drops the oldest line beyond that.
		assertTrue(((TextBlock) ((LogScreen) screen()).getItem(0)).getText().contains("Initialized logger"));
		press(LEFT_SOFT);
		waitForScreen(MainScreen.class);
	}

	@Test
	public void feedbackArrivesAtTheServer() throws Exception {
		home();
		press(RIGHT_SOFT);
		choose(6);
		waitForScreen(FeedbackScreen.class);
		choose(2);
		type("The queue works well");
		waitForScreen(FeedbackScreen.class);
		try {
			press(RIGHT_SOFT);
			File received = new File(www, "received");
			// The stub server stores each body it receives under www/received, and the first file
			// there must hold the typed message and the log records.
			waitFor("the feedback", () -> received.list() != null && received.list().length > 0);
			String body = new String(Files.readAllBytes(received.listFiles()[0].toPath()), "UTF-8");
			assertTrue(body, body.contains("Message:\nThe queue works well"));
			assertTrue(body, body.contains("Log records:"));
			waitForScreen(Alert.class);
			press(LEFT_SOFT);
		} finally {
			// The system info opens and closes every record store; MicroEmulator's memory stores
			// keep no open count, so that also closes the program's own handles: open them again.
			for (String name : javax.microedition.rms.RecordStore.listRecordStores()) {
				javax.microedition.rms.RecordStore.openRecordStore(name, false);
			}
		}
	}

	@Test
	public void helpShowsTheFaqAndTheFourPages() throws Exception {
		String[] pages = { "help.main", "help.adddownload", "help.options", "help.directory" };
		home();
		press(RIGHT_SOFT);
		choose(7);
		waitForScreen(HelpScreen.class);
		assertEquals(LocalizationSupport.getMessage("help.faq"), ((TextBlock) ((HelpScreen) screen()).getItem(0)).getText());
		// Moves down twice, taps at x 1, y 100 beside the text and moves up with nothing selected,
		// then leaves; entry 8 then lists the four pages, each checked against its localized
		// message.
		press(DOWN, DOWN);
		org.microemu.MIDletBridge.getMIDletAccess(start()).getDisplayAccess().pointerPressed(1, 100); // beside the text
		press(UP); // back up with nothing selected
		press(LEFT_SOFT);
		waitForScreen(ItemListScreen.class);
		choose(8);
		for (int i = 0; i < pages.length; i++) {
			waitForScreen(ItemListScreen.class);
			choose(i);
			waitForScreen(HelpScreen.class);
			assertEquals(LocalizationSupport.getMessage(pages[i]), ((TextBlock) ((HelpScreen) screen()).getItem(0)).getText());
			press(LEFT_SOFT);
		}
	}

	@Test
	public void aboutShowsTheVersionAndBackReturns() throws Exception {
		home();
		press(RIGHT_SOFT);
		choose(9);
		waitForScreen(AboutScreen.class);
		// Item 1 of the about screen is the text that carries the version.
		TextBlock message = (TextBlock) ((AboutScreen) screen()).getItem(1);
		assertTrue(message.getText().contains("1.0.0"));
		press(LEFT_SOFT);
		waitForScreen(MainScreen.class);
	}

	@Test
	public void theUpdateChecksReadTheServersFiles() throws Exception {
		// After an add, the checks must store 9.9.9 as the available version, load directory
		// version 1.1 and send GET /notify to the stub server.
		add("tune.mid", true);
		waitFor("the version check", () -> "9.9.9".equals(ProgramOptions.getInstance().getString("update.availableversion")));
		waitFor("the newer directory", () -> "1.1".equals(DMMobile.getDirectory().getVersion()));
		waitFor("the notification", () -> StubServer.requests.contains("GET /notify"));
	}
}
