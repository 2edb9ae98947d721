/*
 * Shows the main list of downloads, with a top toolbar (add, resume, pause), a bottom toolbar
 * (delete, directory, options) and a status line of free storage. As a listener on DownloadList,
 * handle keeps the downloads table (id string to DownloadLabel) and the visible item list in step.
 * Taps on the toolbars and key presses are both turned into key codes and run through
 * handleButton, which starts actions on the midlet. getUsableHeight decides which toolbars fit,
 * and paint and handlePointerPressed read the flags it sets. A timer refreshes the storage figures
 * once a second.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScreen extends ScrollableItemList implements Listener {

	private Image addIcon = null;
	private Image startIcon = null;
	private Image pauseIcon = null;

	private Image deleteIcon = null;
	private Image optionsIcon = null;
	private Image directoryIcon = null;

	/**
	 * Written by refreshStorageInfo and read by paintStatusBar; both methods are synchronized on
	 * this screen.
	 */
	private long freeSpace = 0;

	private float freeSpacePercent = 0;
	private String addLabel = LocalizationSupport.getMessage("tb.add");
	private String resumeLabel = LocalizationSupport.getMessage("tb.resume");
	private String deleteLabel = LocalizationSupport.getMessage("tb.del");
	private String optionsLabel = LocalizationSupport
			.getMessage("tb.options");
	private String directoryLabel = LocalizationSupport
			.getMessage("tb.directory");

	private String pauseLabel = LocalizationSupport.getMessage("tb.pause");

	/**
	 * Both flags are reset and recomputed on every getUsableHeight call; paint and
	 * handlePointerPressed only read them.
	 */
	private boolean hasBottomBar = true;
	private boolean hasTopBar = true;

	/**
	 * Cleared by the first checkForUpdate call, so the update prompt is offered at most once per
	 * screen instance.
	 */
	private boolean updateCheckPending = true;

	/**
	 * Indexes 0-2 are the top-bar buttons from left to right and 3-5 the bottom-bar buttons, so a
	 * tap maps to the same code as the matching key.
	 */
	private int buttonCodes[] = { Canvas.KEY_STAR, // "+"
			Canvas.KEY_NUM0, // "Start"
			Canvas.KEY_POUND, // "Pause"

			Canvas.KEY_NUM7, // "Delete"
			Canvas.KEY_NUM8, // Directory
			Canvas.KEY_NUM9 // "Options"
	};

	/**
	 * Starts at twice the download count at construction; Hashtable grows past it as downloads are
	 * added.
	 */
	private Hashtable downloads = new Hashtable(DownloadList.getInstance()
			.getCount() << 1);

	private Timer refreshTimer = new Timer();

	public MainScreen() {

		try {
			// All loads share one try block, so after the first failure the remaining icons are
			// skipped and stay null.
			addIcon = Image.createImage("/resources/images/add.png");

			deleteIcon = Image.createImage("/resources/images/delete.png");
			pauseIcon = Image.createImage("/resources/images/pause.png");

			startIcon = Image.createImage("/resources/images/start.png");
			this.optionsIcon = Image.createImage("/resources/images/options.png");

			directoryIcon = Image.createImage("/resources/images/directory.png");
		} catch (Exception e) {
			Logger.warn("[MainScreen.MainScreen()] Error loading icons: "
					+ e.toString());
		}

		super.setTitle(LocalizationSupport.getMessage("window.main.title",
				DMMobile.getVersion()));

		super.useZeroSpacing(0);
		super.useCompactMargin(1);

		try {
			DownloadList list = DownloadList.getInstance();
			list.addListener(this);
			// The initial fill goes through the same path as listener events, using the DLL_LOAD
			// action.
			handle(null, new String[] { "DLL_LOAD" });

			refreshStorageInfo();
			// Runs StorageRefreshTask first after 1000 ms and then every 1000 ms.
			this.refreshTimer.schedule(new StorageRefreshTask(this), 1000, 1000);
			super.setSoftKeys(LocalizationSupport.getMessage("cmd.exit"),
					LocalizationSupport.getMessage("cmd.menu"));
		} catch (Exception error) {
			throw new AppException(error, "MainScreen", "MainScreen",
					"Cannot create the main screen", 0);
		}
	}

	// Handle event dispatching

	protected final void onCommand() {
		DMMobile midlet = DMMobile.getMidlet();
		midlet.executeAction(DMMobile.UI_MENU_ACTION, false);
		super.onCommand();
	}

	protected final void onClose() {
		DMMobile midlet = DMMobile.getMidlet();
		// Close always leads to the exit action.
		midlet.executeAction(DMMobile.UI_EXIT_ACTION, false);
	}

	public final void onShow() {
		super.onShow();
	}

	/**
	 * Synchronized with paint so the label map and item list never change halfway through a
	 * paint. data must be a String array whose first entry is the action; add and delete also
	 * carry the id as a decimal string in the second entry, and a non-numeric id throws
	 * NumberFormatException.
	 */
	public final synchronized void handle(Transfer source, Object data) {
		String action = ((String[]) data)[0];

		if (action.equals("DLL_ADD")) {
			int id = Integer.parseInt(((String[]) data)[1]);
			DownloadList list = DownloadList.getInstance();
			Download download = list.getDownload(id);
			DownloadLabel label = new DownloadLabel(download);
			// The key is the decimal id string that DLL_DEL later looks up.
			downloads.put(String.valueOf(id), label);
			// A newly added download is inserted at the top of the list.
			insertItem(label, 0);
		} else {

			if (action.equals("DLL_DEL")) {
				int id = Integer.parseInt(((String[]) data)[1]);
				removeItem((DownloadLabel) downloads.get(String.valueOf(id)));
				downloads.remove(String.valueOf(id));
				refresh();

			} else {

				if (action.equals("DLL_CLEAR")) {
					clearItems();
					downloads.clear();
					refresh();

				} else {

					// Appends labels in the sorted order without clearing entries already present;
					// action strings that match none of the branches are ignored.
					if (action.equals("DLL_LOAD")) {
						DownloadList list = DownloadList.getInstance();
						Download[] items = list.getDownloads();
						DownloadList.sortDownloads(items, false);

						for (int i = 0; i < items.length; i++) {
							DownloadLabel label = new DownloadLabel(items[i]);
							downloads.put(String.valueOf(items[i].getId()),
									label);
							addItem(label);
						}
					}
				}
			}
		}
	}

	// Once per session: if a newer version is available and the reminder
	// interval has passed, show the update alert and return true
	private boolean checkForUpdate() {
		// Check once
		if (!updateCheckPending) {
			return false;
		}

		// The flag is cleared before any check, so a failed lookup or an older version also ends
		// checking for this instance.
		updateCheckPending = false;

		ProgramOptions options = ProgramOptions.getInstance();
		ScreenManager screenManager = DMMobile.getScreenManager();

		String currentVersion = DMMobile.getVersion();
		String availableVersion = options.getString("update.availableversion");
		String url = null;

		try {
			url = options.getString("update.updateurl");

			// Replaces only the last character of the stored URL with 'd'; for example, "abc"
			// becomes "abd".
			url = url.substring(0, url.length() - 1) + 'd';
		} catch (AppException error) {
			return false;
		}

		// Check interval between updates
		if (VersionUtils.compareVersions(availableVersion, currentVersion) > 0) {
			// The alert is shown only when the elapsed milliseconds since "update.lastshow" reach
			// "update.interval"; for example, with lastshow 0 any current clock time qualifies.
			if ((System.currentTimeMillis() - options
					.getLong("update.lastshow")) >= options
					.getDefaultLong("update.interval")) {
				// The show time is stored before the alert appears, so the interval counts from
				// this prompt.
				options.setLong("update.lastshow", new Date().getTime());
				DownloadCallback callback = new DownloadCallback(this,
						url, screenManager);
				ConfirmAlert alert = new ConfirmAlert(
						LocalizationSupport.getMessage("alert.info"),
						LocalizationSupport.getMessage("msg.newversion", new Object[] {
								availableVersion, DMMobile.getVersion() }),
						callback);

				screenManager.pushScreen(alert);

				return true;
			}
		}

		return false;
	}

	// Handle the user input

	protected final void handlePointerPressed(int x, int y) {
		// y is in full-screen coordinates; the list's own coordinates start below the top bar,
		// hence the subtraction of height when forwarding.
		int height = getBarHeight();
		int buttonHeight = getButtonHeight();
		int viewHeight = super.getUsableHeight();
		int width = getWidth();
		int code;

		// While isVisible() holds, taps below the top bar, or any tap when there is no top bar, go
		// straight to the list; top-bar taps still reach the buttons.
		if (isVisible()) {
			if (hasTopBar && y >= height) {
				super.handlePointerPressed(x, y - height);
				return;
			}

			if (!hasTopBar) {
				super.handlePointerPressed(x, y);
				return;
			}
		}

		// If the top bar is visible check its pressed state (top bar buttons)

		if (hasTopBar && y <= height) {
			// Button 1
			if (x <= (width / 3)) {
				code = this.buttonCodes[0];
			} else {
				if (x <= (width * 2 / 3)) {
					code = this.buttonCodes[1];
				} else { // Button 3
					code = this.buttonCodes[2];
				}
			}

			this.handleButton(code);
			return;
		}

		
		// See if the bottom bar is pressed

		else if (hasBottomBar && (y >= viewHeight - height - buttonHeight)
				&& (y < viewHeight - buttonHeight)) {

			// Button 4
			if (x <= (width / 3)) {
				code = this.buttonCodes[3];
			} else {

				// Button 5
				if (x <= (width * 2 / 3)) {
					code = this.buttonCodes[4];
				} else {

					// Button 6
					code = this.buttonCodes[5];
				}
			}

			this.handleButton(code);
			return;
		}

		// Nothing is pressed so handle the scrollable

		if (hasTopBar) {
			super.handlePointerPressed(x, y - height);
		} else {
			super.handlePointerPressed(x, y);
		}
	}

	/**
	 * Codes are the key constants of buttonCodes. Start, pause and delete act on the selected downloads, or the focused one if
	 * none are selected; with several, a wait screen is used, and delete also asks for
	 * confirmation.
	 */
	private void handleButton(int code) {
		DMMobile midlet = DMMobile.getMidlet();
		// Counted once, up front; with a count of 0, start, pause and delete do nothing.
		int count = this.countSelectedDownloads();

		switch (code) {

		// Add

		case Canvas.KEY_STAR:
			midlet.executeAction(DMMobile.UI_ADD_DOWNLOAD_ACTION, false);
			break;

		// Start

		case Canvas.KEY_NUM0:
			if (count == 1) {
				midlet.executeAction(DMMobile.UI_RESUME_ACTION, false);
			} else {
				if (count > 1) {
					midlet.executeLengthyAction(DMMobile.UI_RESUME_ACTION,
							LocalizationSupport.getMessage("window.wait.title"),
							LocalizationSupport.getMessage("msg.wait.resuming"),
							false);
				}
			}
			break;

		// Key 5

		case Canvas.KEY_NUM5:
			// The key is forwarded to the list, then re-enters handleKeyCode with -6.
			super.handleKeyCode(Canvas.KEY_NUM5);
			handleKeyCode(-6);
			break;

		// Pause

		case Canvas.KEY_POUND:
			if (count == 1) {
				midlet.executeAction(DMMobile.UI_PAUSE_ACTION, false);
			} else {
				if (count > 1) {
					midlet.executeLengthyAction(DMMobile.UI_PAUSE_ACTION,
							LocalizationSupport.getMessage("window.wait.title"),
							LocalizationSupport.getMessage("msg.wait.pausing"),
							false);
				}
			}
			break;

		// Delete

		case Canvas.KEY_NUM7:
			if (count == 1) {
				midlet.executeAction(DMMobile.UI_DELETE_ACTION, false);
			} else {
				if (count > 1) {
					midlet.executeLengthyActionWithConfirmation(DMMobile.UI_DELETE_ACTION,
							LocalizationSupport.getMessage("alert.confirmation"),
							LocalizationSupport.getMessage("msg.confirmation.delete"),
							LocalizationSupport.getMessage("window.wait.title"),
							LocalizationSupport.getMessage("msg.wait.deleting"),
							false);
				}
			}
			break;

		// Directory

		case Canvas.KEY_NUM8:
			midlet.executeAction(DMMobile.UI_DIRECTORY_ACTION, false);
			break;

		// Options

		case Canvas.KEY_NUM9:
			midlet.executeAction(DMMobile.UI_OPTIONS_ACTION, false);
			break;

		// Codes that match no case, such as other keys passed on by handleKeyCode, go to the list.
		default:
			super.handleKeyCode(code);
		}
	}

	protected final void handleKeyCode(int keyCode) {
		// While isVisible() holds, every key goes to the list.
		if (isVisible()) {
			super.handleKeyCode(keyCode);
			return;
		}

		// -8 calls show() only when there is something to act on; -21 and -22 go straight to the
		// list. Any other key first lets checkForUpdate run, and if the alert is shown, that key
		// press is consumed.
		if (keyCode == -8) {
			if (this.countSelectedDownloads() > 0) {
				show();
			}
		} else {
			if ((keyCode == -21) || (keyCode == -22)) {
				super.handleKeyCode(keyCode);
			} else if (!checkForUpdate()) {
				handleButton(keyCode);
			}
		}
	}

	protected final void onKeyPressed(int buttonIndex) {
		super.onKeyPressed(buttonIndex);
	}

	// Public accesor functions

	public final int[] getSelectedDownloadIds() {
		Enumeration list = downloads.elements();
		// The buffer is sized for all labels and then trimmed; for example, 5 labels with 2
		// selected give a 2-element result in Hashtable enumeration order, not list order.
		int[] buffer = new int[downloads.size()], result = null;
		int count = 0;

		while (list.hasMoreElements()) {
			DownloadLabel download = null;

			if ((download = (DownloadLabel) list.nextElement()) == null) {
				continue;
			}

			if (!download.isSelected()) {
				continue;
			}

			buffer[count++] = download.getItem().getId();
		}

		if (count != 0) {
			result = new int[count];
			System.arraycopy(buffer, 0, result, 0, count);
		} else {
			// With nothing selected, falls back to the focused item, and returns null when there
			// is none.
			int id = getDefaultDownloadId();

			if (id == -1) {
				result = null;
			} else {
				result = new int[] { id };
			}
		}
		return result;
	}

	public final int getDefaultDownloadId() {
		DownloadLabel selected = null;

		// Returns -1 when no item is at the selected index.
		if ((selected = (DownloadLabel) getItem(getSelectedIndex())) != null) {
			return selected.getItem().getId();
		} else {
			return -1;
		}
	}

	/**
	 * Uses the same rule as getSelectedDownloadIds, so the result is 0, 1 or the number of selected
	 * labels.
	 */
	public final int countSelectedDownloads() {
		Enumeration list = downloads.elements();
		int count = 0;

		while (list.hasMoreElements()) {
			DownloadLabel download = null;

			if ((download = (DownloadLabel) list.nextElement()) == null) {
				continue;
			}

			if (!download.isSelected()) {
				continue;
			}

			count++;
		}

		if (count != 0) {
			return count;
		}

		if (this.getDefaultDownloadId() == -1) {
			return 0;
		} else {
			return 1;
		}
	}

	public final void selectAll() {
		DownloadLabel download = null;
		Enumeration list = downloads.elements();

		while (list.hasMoreElements()) {
			if ((download = (DownloadLabel) list.nextElement()) == null) {
				continue;
			}

			download.setSelected(true);
		}
	}

	public final void clearSelection() {
		DownloadLabel download = null;
		Enumeration list = downloads.elements();

		while (list.hasMoreElements()) {
			if ((download = (DownloadLabel) list.nextElement()) == null) {
				continue;
			}

			download.setSelected(false);
		}
	}

	private synchronized void refreshStorageInfo() {
		long diskSpace = DefaultPaths.getTotalSize();
		this.freeSpace = DefaultPaths.getAvailableSize();
		// For example, 250 free of 1000 total gives 25.0; float division means a zero total gives
		// Infinity or NaN, not an exception.
		this.freeSpacePercent = (float) this.freeSpace / (float) diskSpace
				* 100.0f;

		DownloadLabel download = null;
		Enumeration list = downloads.elements();

		while (list.hasMoreElements()) {
			if ((download = (DownloadLabel) list.nextElement()) == null) {
				continue;
			}

			download.refresh(false);
		}
	}

	private static int getButtonHeight() {
		Theme theme = AppContext.getTheme();
		// The height of the status line: the small font plus 2 pixels.
		return theme.getSmallFont().getHeight() + 2;
	}

	private static int getBarHeight() {
		Theme theme = AppContext.getTheme();
		// For example, a 14-pixel font gives 55; icons are centred at y 19 and labels start at y
		// 38, within this height.
		return 32 + theme.getSmallFont().getHeight() + 9;
	}

	// Paint functions

	private void paintStatusBar(Graphics graphics) {
		int oldColor = graphics.getColor();

		// Fills the line white, then restores the caller's colour for the top border and the text.
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, getFullWidth(), getButtonHeight());
		graphics.setColor(oldColor);
		graphics.drawLine(0, 0, getFullWidth(), 0);

		graphics.drawString(LocalizationSupport.getMessage("sb.free", new Object[] {
				FormatUtil.formatSize(this.freeSpace),
				FormatUtil.formatDecimal(this.freeSpacePercent, 1) }),
				getFullWidth() / 2, 3, Graphics.TOP | Graphics.HCENTER);
	}

	protected final synchronized void paint(Graphics graphics) {
		int barHeight = getBarHeight();
		int height = getButtonHeight();

		try {
			// Paint top bar if any

			if (hasTopBar) {
				// The list is drawn shifted below the top bar and then translated back, so the bar
				// is painted over the origin.
				graphics.translate(0, barHeight);
			}
			super.paint(graphics);
			if (hasTopBar) {
				graphics.translate(0, 0 - barHeight);

				int oldColor = graphics.getColor();
				int h = getBarHeight();
				int w = getFullWidth(), itemWidth = w / 3;
				int button1HPos = itemWidth / 2;
				int button2HPos = itemWidth / 2 + itemWidth;
				int button3HPos = itemWidth / 2 + itemWidth * 2;

				graphics.setColor(0xC0C0C0);
				graphics.fillRect(0, 0, w, h);
				graphics.setColor(oldColor);

				// Draw button1
				graphics.drawImage(this.addIcon, button1HPos, 19, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawString(MainScreen.fitLabel(this.addLabel, graphics, itemWidth - 6), button1HPos, 19 + 19, Graphics.TOP | Graphics.HCENTER);

				//draw button2
				graphics.drawImage(this.startIcon, button2HPos, 19, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawString(fitLabel(this.resumeLabel, graphics, itemWidth - 6),
						button2HPos, 19 + 19,
						Graphics.TOP | Graphics.HCENTER);

				graphics.drawImage(this.pauseIcon, button3HPos, 19, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawString(fitLabel(this.pauseLabel, graphics, itemWidth - 6), button3HPos, 19 + 19, Graphics.TOP | Graphics.HCENTER);

				graphics.drawLine(0, h, w, h);

			}

			// Draw bottom bar/status bar if any

			if (hasBottomBar) {
				// Places the bottom bar just above the status line; for example, with usable
				// height 300, bar 55 and button 16, the bar sits at y 229 and the status line at y
				// 284.
				graphics.translate(0, super.getUsableHeight() - barHeight
						- height);

				int oldColor = graphics.getColor();
				int w = getFullWidth(), itemWidth = w / 3;
				int button1HPos = itemWidth / 2;
				int button2HPos = itemWidth / 2 + itemWidth;
				int button3HPos = itemWidth / 2 + itemWidth * 2;

				graphics.setColor(0xC0C0C0);
				graphics.fillRect(0, 0, w, getBarHeight());
				graphics.setColor(oldColor);

				// Draw button1
				graphics.drawImage(this.deleteIcon, button1HPos, 19, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawString(
						fitLabel(this.deleteLabel, graphics, itemWidth - 6),
						button1HPos,
						19 + 19,
						Graphics.TOP | Graphics.HCENTER);

				//draw button2
				graphics.drawImage(this.directoryIcon, button2HPos, 19,  Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawString(
						fitLabel(this.directoryLabel, graphics, itemWidth - 6),
						button2HPos,
						19 + 19,
						Graphics.TOP | Graphics.HCENTER);

				graphics.drawImage(this.optionsIcon, button3HPos, 19, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawString(fitLabel(this.optionsLabel, graphics, itemWidth - 6), button3HPos, 19 + 19, Graphics.TOP | Graphics.HCENTER);

				graphics.drawLine(0, 0, w, 0);

				// Draw status bar
				graphics.translate(0, barHeight);
				paintStatusBar(graphics);
			} else {
				graphics.translate(0, super.getUsableHeight() - height);
				paintStatusBar(graphics);
			}
			// Both branches have translated by usableHeight - height in total, so this returns the
			// origin to the top before paint ends.
			graphics.translate(0, 0 - (super.getUsableHeight() - height));
		} catch (Exception error) {
			// Exceptions are logged and not rethrown, so a failed paint does not propagate out of
			// paint.
			Logger.error("[MainScreen.paint()] Error in paint function: "
					+ error.toString());
		}
	}

	// Figure out the ideal size of the main download list

	public final int getUsableHeight() {
		int height = super.getUsableHeight();
		int barHeight = getBarHeight();
		int buttonHeight = getButtonHeight();
		// Subtracts both toolbars and the status line. The bottom bar is dropped first, then the
		// top bar, while the list would be under a third of the height; for example, with height
		// 150, bar 55 and button 16, 24 < 50 drops the bottom bar, and 79 is enough to keep the
		// top one.
		int expandedHeight = height - (barHeight << 1) - buttonHeight;

		hasBottomBar = true;
		hasTopBar = true;

		if (expandedHeight < height / 3) {
			hasBottomBar = false;
			expandedHeight += barHeight;

			if (expandedHeight < height / 3) {
				hasTopBar = false;
				expandedHeight += barHeight;
			}
		}

		return expandedHeight;
	}

	// Ellipsize text

	private static String fitLabel(String buffer, Graphics graphics, int space) {
		Font font = null;

		if ((font = graphics.getFont()).stringWidth(buffer) <= space) {
			return buffer;
		}

		// Shortens only the text before "(" so a bracketed part stays whole; for example, "Resume
		// (3)" loses characters from "Resume " until prefix + "." + "(3)" fits, down to ".(3)" if
		// nothing fits.
		int pos = buffer.indexOf("(");
		// A label without "(" is shortened as a whole.
		if (pos < 0) {
			pos = buffer.length();
		}
		String prev = buffer.substring(0, pos);
		String segment = buffer.substring(pos);

		while (prev.length() > 0) {
			prev = prev.substring(0, prev.length() - 1);

			if (font.stringWidth(prev + "." + segment) <= space) {
				break;
			}
		}

		buffer = prev + "." + segment;

		return buffer;
	}

	// Internal tasks

	static void updateStorage(MainScreen instance) {
		// A static entry that refreshes the given instance's storage figures.
		instance.refreshStorageInfo();
	}

	static void installUpdate(MainScreen instance, String url) {
		ScreenManager screenManager = DMMobile.getScreenManager();
		DMMobile midlet = DMMobile.getMidlet();

		try {
			// If platformRequest returns true, the app runs the exit action; if it returns false,
			// the top screen is popped and the app keeps running.
			if (midlet.platformRequest(url)) {
				midlet.executeAction(DMMobile.UI_EXIT_ACTION, false);
			} else {
				screenManager.popScreen();
			}

		} catch (Exception error) {
			// A failure is logged and shown as an alert instead of being thrown.
			Logger.error("[MainScreen.installUpdate()] Could not install update: "
					+ error.toString());
			screenManager.pushScreen(new Alert(LocalizationSupport
					.getMessage("error.cannotupdate", error.toString())));
		}
	}
}
