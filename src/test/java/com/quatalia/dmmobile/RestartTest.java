package com.quatalia.dmmobile;

import static com.quatalia.dmmobile.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import unnamed.Download;
import unnamed.DownloadList;
import unnamed.ObjectStore;

/**
 * Exit through the menu, then a new start of the program in a new JVM on the same phone: the list
 * comes back from the record stores, and an interrupted download goes on by itself.
 */
public class RestartTest {

	/** One run of the phone: "first" adds two downloads and exits, "second" reports the list. */
	public static void main(String[] args) throws Exception {
		start();
		if (args[0].equals("first")) {
			JobsTest.assertFetched(JobsTest.add("tune.mid", true), "tune.mid");
			Download running = JobsTest.add("song.mp3", true);
			waitFor("some bytes", () -> running.getDownloadedBytes() > 0);
			press(RIGHT_SOFT);
			choose(10); // Exit
			waitFor("the exit", () -> !ObjectStore.isInitialized());
		} else {
			DownloadList list = DownloadList.getInstance();
			Download song = Arrays.stream(list.getDownloads()).filter(d -> d.getUrl().endsWith("song.mp3")).findFirst().get();
			JobsTest.assertFetched(song, "song.mp3");
			for (Download d : list.getDownloads()) {
				System.out.println("RESTORED " + d.getUrl() + " " + d.getStatus());
			}
		}
		System.exit(0);
	}

	private static String run(File home, String phase) throws Exception {
		Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dphone.home=" + home, "-cp", System.getProperty("java.class.path"), RestartTest.class.getName(), phase)
				.redirectErrorStream(true).start();
		String output = new String(child.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(output, 0, child.waitFor());
		return output;
	}

	@Test
	public void exitThenStartRestoresTheListAndResumesTheInterruptedDownload() throws Exception {
		start(); // the stub server
		File home = Files.createTempDirectory("restarted").toFile();
		Files.createSymbolicLink(new File(home, "www").toPath(), www.toPath());
		run(home, "first");
		String second = run(home, "second");
		assertTrue(second, second.contains("RESTORED " + SERVER + "files/tune.mid 2"));
		assertTrue(second, second.contains("RESTORED " + SERVER + "files/song.mp3 2"));
	}
}
