/*
 * Keeps the app-wide list of downloads, keyed by id as a string, and mirrors it to record 1 of the
 * "DMDownloadList" object store. getInstance builds the single instance on first call, loading
 * that record through internalize or creating it when absent. addDownload and removeDownload
 * change the table, save the whole list and then fire a DLL_ADD or DLL_DEL event with the id.
 * exportToFile writes the same entries as an XML document.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class DownloadList extends Transfer implements Persistable {

	private static DownloadList instance = null;
	/**
	 * Keys are String.valueOf(id), so every lookup converts the int id the same way.
	 */
	private Hashtable entries = null;

	private DownloadList()
	{
		super();
		entries = new Hashtable();

		try
		{
			// Fills entries through internalize, so it must run after entries is created above.
			DownloadList.getStore().loadObject(1, this);
		}
		catch (AppException e)
		{
			// Only a missing record is recovered from; any other store error aborts construction.
			if (e.getCode() != ObjectStore.invalidRecordErrorCode)
				throw new AppException(e, "DownloadList", "DownloadList", "Could not read download list", 0);
			
			// Record not found: create an empty one
			this.getStore().createRecord(this);
			Logger.info("[DownloadList.DownloadList()] Read 0 download(s) from the store");
		}
		
		// Listeners are told after loading, so they see the full list.
		this.fire(new String[] { "DLL_LOAD" });
	}

	public static DownloadList getInstance()
	{
		// Not synchronized: the instance is created lazily by whichever caller arrives first.
		if (instance == null)
			instance = new DownloadList();
		return instance;
	}

	private static ObjectStore getStore()
	{
		final ObjectStore result = ObjectStore.getStore("DMDownloadList");
		// Fails when the named store was not opened before first use.
		if (result == null)
			throw new AppException(null, "DownloadList", "getObjectStore", "Store not initialized", 0);
		return result;
	}

	public final Download addDownload(final String url)
	{
		final String nameFromUrl = FileUtils.getFileName(FormatUtil.decodeUrlSpaces(url));
		final String defaultDir = DefaultPaths.getDefaultDirectory();
		String newDir = defaultDir;
		
		// With categories on, the directory is chosen from the file name, but a category directory
		// that does not exist falls back to the default one; the default itself is used without
		// checking.
		if (ProgramOptions.getInstance().getBoolean("dmmobile.usecategories"))
		{
			newDir = DefaultPaths.getDirectoryFor(nameFromUrl);
			if (!newDir.equals(defaultDir) && !FileUtils.fileExists(newDir))
			{
				newDir = defaultDir;
			}
		}
		
		final Download newDown = new Download(url, newDir, nameFromUrl);
		// Stored under the id the new Download received, the same key getDownload builds.
		entries.put(String.valueOf(newDown.getId()), newDown);
		// Saved before the event fires, so listeners reading the store see the new entry.
		saveStore();
		this.fire(new String[] { "DLL_ADD", String.valueOf(newDown.getId()) });
		return newDown;
	}

	private void saveStore()
	{
		DownloadList.getStore().saveObject(1, this);
	}

	public final void removeDownload(final int downloadId)
	{
		final Download entry = getDownload(downloadId);
		// The download is cancelled before it leaves the table and the store.
		entry.cancel();

		entries.remove(String.valueOf(downloadId));
		saveStore();
		this.fire(new String[] { "DLL_DEL", String.valueOf(downloadId) });
	}

	public final Download getDownload(final int downloadId)
	{
		return (Download)entries.get(String.valueOf(downloadId));
	}

	public final Download[] getDownloads()
	{
		final Enumeration list = entries.elements();
		// Hashtable enumeration order is not defined, so the array order is arbitrary;
		// sortDownloads can order it.
		final Download[] result = new Download[entries.size()];
		int count = 0;
		while (list.hasMoreElements())
		{
			result[count++] = (Download)list.nextElement();
		}
		return result;
	}

	public final int[] getDownloadIds()
	{
		final Enumeration list = entries.elements();
		final int[] result = new int[entries.size()];
		int count = 0;
		while (list.hasMoreElements())
		{
			final Download entry = (Download)list.nextElement();
			result[count++] = entry.getId();
		}
		return result;
	}

	public final int[] getDownloadIdsByState(int state)
	{
		final Enumeration list = entries.elements();
		// Sized for the worst case, then trimmed: with 5 entries of which 2 match, tmp has 5 slots
		// and the returned array 2.
		final int[] tmp = new int[entries.size()];
		int count = 0;
		while (list.hasMoreElements())
		{
			final Download entry = (Download)list.nextElement();
			if (entry.getStatus() == state)
			{
				tmp[count++] = entry.getId();
			}
		}
		final int[] result = new int[count];
		System.arraycopy(tmp, 0, result, 0, count);
		return result;
	}

	public final int countDownloadsByState(int state)
	{
		final Enumeration list = entries.elements();
		int count = 0;
		while (list.hasMoreElements())
		{
			final Download entry = (Download)list.nextElement();
			if (entry.getStatus() == state)
			{
				count++;
			}
		}
		return count;
	}

	public final int getCount()
	{
		return entries.size();
	}

	/**
	 * Only the ids are stored; each Download loads its own data from its id in internalize.
	 */
	public final void externalize(DataOutputStream out) throws IOException
	{
		final Enumeration keys = entries.keys();
		// The version tag comes first; internalize rejects any other tag.
		out.writeUTF("DownloadList-0.1");
		// The count is written before the keys so the reader knows how many strings follow.
		out.writeInt(entries.size());
		while (keys.hasMoreElements())
			out.writeUTF((String)keys.nextElement());
	}

	public final void internalize(DataInputStream in) throws IOException
	{
		final String fileVersion = in.readUTF();
		if (!fileVersion.equals("DownloadList-0.1"))
			throw new AppException(null, "DownloadList", "internalize",
								   "Incompatible versions (" + "\"" + "DownloadList-0.1"
										   + "\":" + "\"" + fileVersion + "\") or invalid format",
								   ObjectStore.storeErrorCode);

		final int count = in.readInt();
		for (int i = 1; i <= count; i++)
		{
			// Keys were written as strings and are parsed back here; a non-numeric key would throw
			// NumberFormatException.
			final int id = Integer.parseInt(in.readUTF());
			final Download file = new Download(id);
			entries.put(String.valueOf(file.getId()), file);
		}
		Logger.info("Read " + count + " download(s) from the store");
	}

	public static void sortDownloads(final Download[] entries, boolean ascending)
	{
		// Bubble sort in place: each outer pass moves the largest remaining id to position i, so
		// the array ends in descending id order, e.g. ids 3,7,5 become 7,5,3.
		if (entries.length <= 1) return;
		for (int i=0; i<entries.length - 1; ++i)
		{
			for (int j=entries.length-1; j>i; --j)
			{
				if (entries[j].getId() > entries[j-1].getId())
				{
					Download tmp = entries[j-1];
					entries[j-1] = entries[j];
					entries[j] = tmp;
				}
			}
		}
	}

	private static String escapeXml(final Object value)
	{
		// A null value becomes the text "null" through String.valueOf.
		final String text = String.valueOf(value);
		final StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			final char ch = text.charAt(i);
			switch (ch)
			{
				case '&': result.append("&amp;"); break;
				case '<': result.append("&lt;"); break;
				case '>': result.append("&gt;"); break;
				case '"': result.append("&quot;"); break;
				default: result.append(ch);
			}
		}
		return result.toString();
	}

	/**
	 * Saves the list of downloads to an XML file.
	 *
	 * @param file - URL of the file to write
	 */
	public final void exportToFile(final String file)
	{
		FileConnection fc = null;
		PrintStream os = null;
		try
		{
			// Opens for writing and creates the file if absent; an existing file is emptied first.
			fc = (FileConnection)Connector.open(file, Connector.READ_WRITE, true);
			if (!fc.exists()) fc.create();
			else fc.truncate(0);

			os = new PrintStream(fc.openOutputStream());
			final Enumeration list = entries.elements();
			os.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			// NextID is the next record id of the Download store, not of this list's store.
			os.println("<DownloadList Version=\"5\" NextID=\""
					   + Download.getStore().getNextRecordId() + "\">");
			while (list.hasMoreElements())
			{
				final Download entry = (Download)list.nextElement();
				os.println("\t<DownloadFile>");
				os.println("\t\t<ID>" + entry.getId() + "</ID>");
				os.println("\t\t<URL>" + escapeXml(entry.getUrl()) + "</URL>");
				os.println("\t\t<FileName>" + escapeXml(entry.getFullPath()) + "</FileName>");
				int state;
				// Maps internal status to the exported State code: completed is 2, error 4, all
				// others 0.
				switch (entry.getStatus())
				{
					case Download.DownloadStatus.COMPLETED:
						state = 2;
						break;
					case Download.DownloadStatus.ERROR:
						state = 4;
						break;
					default:
						state = 0;
				}
				os.println("\t\t<State>" + state + "</State>");
				os.println("\t\t<Size>" + entry.getSize() + "</Size>");
				os.println("\t\t<SaveDir>" + escapeXml(entry.getDirectory()) + "</SaveDir>");
				os.println("\t\t<DownloadedSize>" + entry.getDownloadedBytes() + "</DownloadedSize>");
				os.println("\t\t<Date>" + FormatUtil.formatDateTime(entry.getCreatedDate()) + "</Date>");
				os.println("\t\t<DownloadTime>" + entry.getElapsedSeconds() + "</DownloadTime>");
				os.println("\t</DownloadFile>");
			}
			os.println("</DownloadList>");

			// Flushed before the stream is closed in finally; any failure in the try is rethrown
			// as AppException naming the file URL.
			os.flush();
		}
		catch (Exception e)
		{
			throw new AppException(e, "DownloadList", "exportToFile",
								   "Cannot export download list to " + file, 0);
		}
		finally
		{
			// Stream and connection are closed in separate blocks so a failure closing one still
			// lets the other close; such errors are only logged.
			try
			{
				if (os != null)
					os.close();
			}
			catch (Exception e1)
			{
				Logger.error("[DownloadList.exportToFile()] Cleanup: " + e1.toString());
			}
			try
			{
				if (fc != null)
					fc.close();
			}
			catch (Exception e)
			{
				Logger.error("[DownloadList.exportToFile()] Cleanup: " + e.toString());
			}
		}
	}
}
