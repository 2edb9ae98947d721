package com.quatalia.dmmobile;

import unnamed.Download;
import unnamed.FileUtils;

/**
 * Opens a download's file; meant to be run on its own thread.
 *
 */
final class OpenDownloadTask implements Runnable {

	/**
	 * The MIDlet argument is not kept; only the download is used.
	 */
	OpenDownloadTask(DMMobile mobile, Download download) {
		this.download = download;
	}
	
	public final void run() {
		FileUtils.openFile(download.getFullPath());
	}

	private final Download download;
}
