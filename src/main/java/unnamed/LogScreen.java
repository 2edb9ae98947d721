package unnamed;

import com.quatalia.dmmobile.DMMobile;

/**
 * Shows the lines kept by the log sink, oldest first.
 */
public final class LogScreen extends ScrollableItemList {

	public LogScreen() {
		setTitle(LocalizationSupport.getMessage("menu.log"));
		setSoftKeys(LocalizationSupport.getMessage("cmd.back"), null);
	}

	/** The lines are read again each time the screen is shown. */
	public final void onShow() {
		clearItems();
		// Only a LogSink keeps lines; with any other sink the list stays empty.
		if (Logger.getSink() instanceof LogSink) {
			String[] lines = ((LogSink) Logger.getSink()).getLines();
			for (int i = 0; i < lines.length; i++) {
				addItem(new TextBlock(lines[i]));
			}
		}
		// Items are added before super.onShow, so the list it shows already holds them.
		super.onShow();
	}

	protected final void onClose() {
		DMMobile.getScreenManager().popScreen();
	}
}
