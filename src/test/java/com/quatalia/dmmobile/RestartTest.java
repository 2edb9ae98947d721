package com.quatalia.dmmobile;

import static com.quatalia.dmmobile.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import unnamed.ConfirmAlert;
import unnamed.Download;
import unnamed.DownloadList;
import unnamed.MainScreen;
import unnamed.ObjectStore;
import unnamed.ProgramOptions;
import unnamed.TextBlock;

/**
 * Exit through the menu, then a new start of the program in a new JVM on the same phone: the list
 * comes back from the record stores, and an interrupted download goes on by itself.
 */
public class RestartTest {

	/**
	 * One run of the phone: "first" adds two downloads and exits, "second" reports the list,
	 * "update" answers Yes to the offer of the newer version that the first run's checks stored.
	 */
	public static void main(String[] args) throws Exception {
		try {
			start();
			// args[0] is the phase; anything other than first or update runs the second-run
			// checks.
			if (args[0].equals("first")) {
				JobsTest.assertFetched(JobsTest.add("tune.mid", true), "tune.mid");
				Download running = JobsTest.add("song.mp3", true);
				waitFor("some bytes", () -> running.getDownloadedBytes() > 0);
				waitFor("the version check", () -> "9.9.9".equals(ProgramOptions.getInstance().getString("update.availableversion")));
				press(RIGHT_SOFT);
				choose(10); // Exit
				// The exit is complete once the object store is no longer initialized.
				waitFor("the exit", () -> !ObjectStore.isInitialized());
			} else if (args[0].equals("update")) {
				ProgramOptions.getInstance().setLong("update.lastshow", 0); // the reminder is due
				press(DOWN);
				waitForScreen(ConfirmAlert.class);
				String offer = ((TextBlock) ((ConfirmAlert) screen()).getItem(0)).getText();
				assertTrue(offer, offer.startsWith("Version 9.9.9 is available") && offer.endsWith("Install it?"));
				ByteArrayOutputStream seen = new ByteArrayOutputStream();
				// Captures the console for the platform request's printout. This JVM exits right
				// after, so the console is not restored.
				System.setOut(new PrintStream(seen, true));
				press(RIGHT_SOFT); // Yes
				waitForScreen(MainScreen.class);
				waitFor("the platform request", () -> seen.toString().contains("handle the following URL: " + SERVER + "DMMobile.jad"));
			} else {
				DownloadList list = DownloadList.getInstance();
				// The song interrupted by the exit must finish by itself in this run.
				Download song = Arrays.stream(list.getDownloads()).filter(d -> d.getUrl().endsWith("song.mp3")).findFirst().get();
				JobsTest.assertFetched(song, "song.mp3");
				for (Download d : list.getDownloads()) {
					// Printed for the parent test, which reads this JVM's output.
					System.out.println("RESTORED " + d.getUrl() + " " + d.getStatus());
				}
			}
		} catch (Throwable failure) { // the phone's threads would keep this JVM alive
			failure.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}

	private static String run(File home, String phase) throws Exception {
		// Same java binary and class path. phone.home makes Phone.start reuse this home, with file
		// stores.
		Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dphone.home=" + home, "-cp", System.getProperty("java.class.path"), RestartTest.class.getName(), phase)
				.redirectErrorStream(true).start();
		// All output is read before waiting, so a full pipe cannot stall the child.
		String output = new String(child.getInputStream().readAllBytes(), "UTF-8");
		// The child's output is the failure message, so a failed run shows its stack trace.
		assertEquals(output, 0, child.waitFor());
		return output;
	}

	/** A phone on which the first run has added two downloads and exited. */
	private static File firstRun() throws Exception {
		// The phone started in this JVM serves only for its stub server, which the children reach
		// on the same port.
		start(); // the stub server
		File home = Files.createTempDirectory("restarted").toFile();
		// The link gives the children the www that this JVM serves, so their assertFetched
		// compares against the same files.
		Files.createSymbolicLink(new File(home, "www").toPath(), www.toPath());
		run(home, "first");
		return home;
	}

	@Test
	public void exitThenStartRestoresTheListAndResumesTheInterruptedDownload() throws Exception {
		String second = run(firstRun(), "second");
		// Status 2 for both shows the interrupted song was resumed and finished after the restart.
		assertTrue(second, second.contains("RESTORED " + SERVER + "files/tune.mid 2"));
		assertTrue(second, second.contains("RESTORED " + SERVER + "files/song.mp3 2"));
	}

	@Test
	public void theNextStartOffersTheNewerVersionAndYesHandsItsJadToThePhone() throws Exception {
		run(firstRun(), "update");
	}
}
