package unnamed;

import static com.quatalia.dmmobile.Phone.SERVER;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.xmlpull.v1.XmlPullParserException;

import com.quatalia.dmmobile.Phone;

/** The rules the jobs rest on, in the running program. */
public class RulesTest {

	@Before
	public void phone() throws Exception {
		Phone.start();
	}

	@Test
	public void objectStoreRoundTripsAndReportsAMissingRecord() {
		ObjectStore store = ObjectStore.getStore("RulesTest");
		DirectoryCategory category = new DirectoryCategory();
		category.addName("Books", "default");
		category.setIconId("5");
		// The id from createRecord is the only handle on the record: it reads the record into a
		// fresh object, then deletes it.
		int id = store.createRecord(category);
		DirectoryCategory read = new DirectoryCategory();
		store.loadObject(id, read);
		assertEquals("Books", read.getLocalizedName());
		assertEquals("5", read.getIconId());

		store.deleteObject(id);
		try {
			store.loadObject(id, new DirectoryCategory());
			fail("a deleted record was read");
		} catch (AppException e) {
			// Reading a deleted id must fail with the store's invalid-record code, not return an
			// empty object.
			assertEquals(ObjectStore.invalidRecordErrorCode, e.getCode());
		}
		// Deleting the store lets the next run start without a leftover record.
		ObjectStore.deleteStore("RulesTest");
	}

	@Test
	public void optionsRejectAMissingDefaultABadKeyAndANonNumber() {
		ProgramOptions options = ProgramOptions.getInstance();
		try {
			options.getDefaultString("no.such.option");
			fail("a missing default was read");
		} catch (AppException expected) {
		}
		try {
			options.setString("bad=key", "x");
			fail("a key with '=' was stored");
		} catch (AppException expected) {
		}
		// The option keeps the non-number until the finally block stores 2 again, which the
		// download test below needs in order to run exactly two downloads at once.
		options.setString("downloads.maxsimultaneous", "many");
		try {
			options.getInt("downloads.maxsimultaneous");
			fail("a non-number was read as a number");
		} catch (AppException expected) {
		} finally {
			options.setInt("downloads.maxsimultaneous", 2);
		}
	}

	@Test
	public void propertiesLoaderOverlaysTheLocaleVariants() throws IOException {
		PropertiesLoader loader = new PropertiesLoader();
		// Values from the locale variant override the base file, keys found only in the base still
		// resolve, and an unknown key gives null.
		loader.load("/props/props.properties", "ru-RU");
		assertEquals("Zdravstvuyte", loader.getProperty("greeting"));
		assertEquals("Poka", loader.getProperty("farewell"));
		assertEquals("base", loader.getProperty("only.base"));
		assertNull(loader.getProperty("missing"));

		PropertiesLoader plain = new PropertiesLoader();
		plain.load("/props/props.properties", null);
		assertEquals("Bye!", plain.getProperty("farewell"));
		try {
			new PropertiesLoader().load("/props/none.properties", "en-US");
			fail("a missing file was loaded");
		} catch (IOException expected) {
		}
	}

	@Test
	public void directoryParsesAGoodFileAndRefusesBrokenOnes() throws Exception {
		Directory directory = new Directory(true);
		directory.loadFromUrl(SERVER + "directory.xml");
		assertEquals("1.1", directory.getVersion());
		int categories = 0;
		// The for loop's update clause advances the enumeration, so the body only counts.
		for (Enumeration e = directory.getCategories(); e.hasMoreElements(); e.nextElement()) {
			categories++;
		}
		assertEquals(4, categories);

		// Each document must fail to parse: an unknown element, a name with two attributes, and an
		// unclosed one.
		String[] broken = { "<directory><category><colour>red</colour></category></directory>",
				"<directory><category><name a=\"1\" b=\"2\">X</name></category></directory>",
				"<directory><category>" };
		for (int i = 0; i < broken.length; i++) {
			// The same served file is overwritten on each pass.
			Files.write(new File(Phone.www, "broken.xml").toPath(), broken[i].getBytes("UTF-8"));
			try {
				new Directory(true).loadFromUrl(SERVER + "broken.xml");
				fail("parsed " + broken[i]);
			} catch (XmlPullParserException expected) {
			}
		}
	}

	@Test
	public void versionsCompareByTheirDottedNumbers() {
		// Parts compare as numbers, so 10 beats 9. A shorter version that is a prefix is lower, a
		// non-number compares equal, and 1.1 beats 1.0.1 at the second part.
		assertEquals(1, VersionUtils.compareVersions("1.10", "1.9"));
		assertEquals(-1, VersionUtils.compareVersions("1.0", "1.0.1"));
		assertEquals(0, VersionUtils.compareVersions("2.0", "2.0"));
		assertEquals(0, VersionUtils.compareVersions("x", "1.0"));
		assertEquals(1, VersionUtils.compareVersions("1.1", "1.0.1"));
	}

	@Test
	public void theVersionCheckReadsAReplyThatArrivesInPieces() throws Exception {
		ProgramOptions options = ProgramOptions.getInstance();
		// With a rate of 100, the stub server writes chunks of 100 / 10 bytes, sleeping 100 ms
		// after each.
		com.sun.net.httpserver.HttpServer slow = stubserver.StubServer.start(8766, Phone.www, 100); // 10 bytes a time
		// Reflection reaches the Hashtable inside the defaults loader of ProgramOptions, so the
		// version URL default can point at the slow server.
		Field loader = ProgramOptions.class.getDeclaredField("defaults"), table = PropertiesLoader.class.getDeclaredField("properties");
		loader.setAccessible(true);
		table.setAccessible(true);
		Hashtable defaults = (Hashtable) table.get(loader.get(options));
		// put returns the old default, which the finally block restores.
		Object url = defaults.put("update.versionurl", "http://127.0.0.1:8766/version.txt");
		try {
			options.setLong("update.lastupdateversion", 0);
			Updater.updateVersionInfo();
			assertEquals(SERVER + "DMMobile.jar", options.getString("update.updateurl"));
		} finally {
			defaults.put("update.versionurl", url);
			slow.stop(0);
		}
	}

	@Test
	public void formatting() {
		// 1536 / 1024 = 1.5, and 3725 s is 1 h 2 min 5 s.
		assertEquals("1.5 kB", FormatUtil.formatSize(1536));
		assertEquals("01:02:05", FormatUtil.formatDuration(3725));
		// 360000 s (100 hours) prints as the infinity text, and -1 as the unknown text.
		assertEquals(LocalizationSupport.getMessage("fmt.time.infinity"), FormatUtil.formatDuration(360000));
		assertEquals(LocalizationSupport.getMessage("fmt.time.unknown"), FormatUtil.formatDuration(-1));
		// {2} has no argument and becomes empty, which leaves the trailing space.
		assertEquals("b a ", FormatUtil.formatString("{1} {0} {2}", new Object[] { "a", "b" }));
		assertEquals("tab\there \u00e9", FormatUtil.decodeString("tab\\there \\u00e9"));
		assertEquals("Downloaded: 1 ({1}%)".replace("{1}", "2"),
				LocalizationSupport.getMessage("params.download.downloaded", new Object[] { "1", "2" }));
		assertEquals("???", LocalizationSupport.getMessage("no.such.key"));
		TextBlock text = new TextBlock();
		text.setText("Wrapped before any width is known");
		// Asks for a size with width 0 before any width is known, and only checks that no
		// exception is thrown.
		text.getPreferredSize(AppContext.getTheme(), 0, 100);
	}

	@Test
	public void managerRunsTwoAtOnceAndQueuesTheRest() throws Exception {
		DownloadList list = DownloadList.getInstance();
		CommandDispatcher.dispatch(7, null); // no other download holds a slot
		int[] ids = new int[3];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = list.addDownload(SERVER + "files/song.mp3").getId();
		}
		// Code 8 starts all three, but only two get status 0, and the third gets 4.
		CommandDispatcher.dispatch(8, new Object[] { ids.clone() });
		assertEquals(0, list.getDownload(ids[0]).getStatus());
		assertEquals(0, list.getDownload(ids[1]).getStatus());
		assertEquals(4, list.getDownload(ids[2]).getStatus());
		for (int i = 0; i < ids.length; i++) {
			Download download = list.getDownload(ids[i]);
			// Each download, including the third, must reach status 2.
			Phone.waitFor("download " + i, () -> download.getStatus() == 2);
		}
		CommandDispatcher.dispatch(1, new Object[] { ids });
	}

	@Test
	public void dispatcherCodesPauseStartRenameInterruptRestoreAndRemove() throws Exception {
		DownloadList list = DownloadList.getInstance();
		CommandDispatcher.dispatch(7, null);
		CommandDispatcher.dispatch(0, new Object[] { SERVER + "files/song.mp3", Boolean.TRUE });
		Download download = list.getDownloads()[0];
		int[] id = { download.getId() };
		assertEquals(0, download.getStatus());
		// The test expects status 1 after code 2, 0 after code 8, 6 after code 4, 0 after code 5
		// and 1 after code 6.
		CommandDispatcher.dispatch(2, new Object[] { id });
		assertEquals(1, download.getStatus());
		Thread.sleep(300); // the download's thread sees each stop after its current read
		// Code 3 takes the id as a string, the URL and the new file name.
		CommandDispatcher.dispatch(3, new Object[] { String.valueOf(id[0]), download.getUrl(), "other.mp3" });
		assertEquals("other.mp3", download.getFileName());
		CommandDispatcher.dispatch(8, new Object[] { id });
		assertEquals(0, download.getStatus());
		CommandDispatcher.dispatch(4, null);
		assertEquals(6, download.getStatus());
		Thread.sleep(300);
		CommandDispatcher.dispatch(5, null);
		assertEquals(0, download.getStatus());
		CommandDispatcher.dispatch(6, null);
		assertEquals(1, download.getStatus());
		Thread.sleep(300);
		CommandDispatcher.dispatch(9, null);
		Phone.waitFor("the download", () -> download.getStatus() == 2);
		// After code 11 the finished download is gone from the list.
		CommandDispatcher.dispatch(11, null);
		assertNull(list.getDownload(id[0]));
		list.addDownload(SERVER + "files/tune.mid");
		// Code 7 leaves the list empty even after a new download was added.
		CommandDispatcher.dispatch(7, null);
		assertEquals(0, list.getCount());
	}
}
