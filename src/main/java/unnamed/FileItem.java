/*
 * Activating a directory file entry passes the file's URL and TRUE to dispatcher command 0, and
 * turns an AppException from it into an error alert pushed on the screen stack.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

/**
 * Directory entry for a file: starts its download, as the add-download screen does.
 */
final class FileItem extends DirectoryItem {
	private final DirectoryFile file;

	FileItem(DirectoryScreen owner, String label, String detail, String iconId, Object item, DirectoryFile file) {
		super(label, detail, iconId, item);
		this.file = file;
	}

	/**
	 * Other exceptions are not caught here and reach the caller.
	 */
	public final void onActivate() {
		try {
			CommandDispatcher.dispatch(0, new Object[] { file.getUrl(), Boolean.TRUE });
		} catch (AppException error) {
			DMMobile.getScreenManager().pushScreen(new Alert(0, LocalizationSupport.getMessage("alert.error"),
					LocalizationSupport.getMessage("error.cannotcreatedownload", error), null));
		}
	}
}
