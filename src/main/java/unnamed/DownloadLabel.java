/*
 * A focusable list row that draws one download as a status-coloured progress bar, with a status
 * icon, the file name and the size on top. refresh() copies the item's status, size, progress and
 * name into fields, and re-lays out and repaints when any of them changed or when forced.
 * paintContent reads the bar's progress from that copy but asks the item directly for status, size
 * and name. Key 5, a tap or setSelected flips the selected flag, which greys the unfilled part of
 * the bar and makes the text bold.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a download in an ItemList.
 */
public final class DownloadLabel extends AbstractComponent {
	private Download item;
	/**
	 * Indexed directly by the status value in paintIcon, so a status outside 0 to 4 makes the
	 * lookup throw, and paintIcon logs that instead of drawing.
	 */
	private final String[] iconPaths = { "/resources/images/downloading.png",
											"/resources/images/paused.png",
											"/resources/images/completed.png",
											"/resources/images/error.png",
											"/resources/images/queued.png" };
	
	private boolean selected = false;
	
	private double fontScale = 1.2;

	/**
	 * Last values seen by refresh; each is compared with the item's current value to decide
	 * whether a relayout and repaint is needed.
	 */
	private int progress;
	private long size;
	private int lastState;
	private String lastName;
	
	public DownloadLabel(Download item) {
		setAlignment(Graphics.HCENTER);
		this.item = item;
		refresh(true);
	}
	
	public final boolean isFocusable() {
		return true;
	}
	
	public final Download getItem() {
		return item;
	}
	
	protected final void paintContent(Graphics g, Theme t, int width, int height, boolean focused) {
		try {
			double ratio = progress / 100d;
			// Progress is a percentage of the inner width, one pixel in from each side; for
			// example progress 50 at width 102 gives width1 50 and width2 50.
			int width1 = (int) MathUtil.round((width - 2) * ratio);
			int width2 = width - width1 - 2;
			int top = 1, bottom = height - 1;
			int dark, light;
			// Paused and interrupted downloads share the same colour pair; any status not listed falls back to the
			// default pair.
			switch (item.getStatus()) {
				case Download.DownloadStatus.PAUSED:
				case Download.DownloadStatus.INTERRUPTED:
					dark = 0xFF8000;
					light = 0xD07000;
					break;
				case Download.DownloadStatus.COMPLETED:
					dark = 0x66FF33;
					light = 0x30C020;
					break;
				case Download.DownloadStatus.ERROR:
					dark = 0xFF0000;
					light = 0xFF5050;
					break;
				case Download.DownloadStatus.QUEUED:
					dark = 0x808080;
					light = 0xC0C0C0;
					break;
				default:
					dark = 0x80;
					light = 0x0080FF;
					break;
			}
			// The gradient is width1 - 1 wide, so an empty bar is skipped rather than drawn with a
			// negative width.
			if (width1 != 0)
				Theme.fillGradient(g, 1, top, width1 - 1, bottom - top, true, dark, light, 0.5d);
			int fade = (selected ? 0x999999 : 0xFFFFFF);
			g.setColor(fade);
			g.fillRect(width1 + 1, top, width2, bottom - top);
			g.setColor(0x80);
			drawFrame(g, t, 0, 0, width, bottom + 1, focused);
			paintIcon(g, height / 2, height / 2);
			if (selected || focused) {
				Font font = t.getFont();
				g.setColor(0x000000);
				g.setFont(Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_BOLD, font.getSize()));
			}
			String sizeStr = (item.getSize() < 0 ? LocalizationSupport.getMessage("misc.unknown") : FormatUtil.formatSize(item.getSize()));
			int rightBound = width - 4;
			drawTextCentered(sizeStr, g, t, rightBound - g.getFont().stringWidth(sizeStr) - 2, 0, height);
			// The size column is at least as wide as "99.9 MB", so the name's room does not shift
			// as the size text grows or shrinks.
			int usedWidth = g.getFont().stringWidth(sizeStr) + 2;
			int minWidth = g.getFont().stringWidth("99.9 MB");
			usedWidth = (usedWidth > minWidth ? usedWidth : minWidth);
			// The name starts after a square icon cell that is height pixels wide and gets what is
			// left after the size column and 6 pixels of margin.
			String itemName = fitText(item.getFileName(), g, width - height - usedWidth - 6);
			drawTextCentered(itemName, g, t, height, 0, height);
		} catch (Exception ex) {
			Logger.error("[DownloadLabel.paint()] Error inside paint function: " + ex.toString());
		}
	}
	
	/*
	 * Input handling.
	 */
	
	public final void onKeyPressed(int keyCode) {
		// Only key 5 toggles selection; every key is still passed on to the superclass.
		if (keyCode == Canvas.KEY_NUM5) {
			selected = !selected;
			refresh(true);
		}
		super.onKeyPressed(keyCode);
	}
	
	public final void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		// Any tap toggles selection, so two taps in a row restore the previous state.
		selected = !selected;
		refresh(true);
	}
	
	/*
	 * Layout related functions.
	 */

	protected final int[] computePreferredSize(Theme t, int availWidth, int availHeight) {
		int height = t.getFont().getHeight();
		// For example, a 14-pixel font gives 16 + 2 = 18, which the 20-pixel minimum (12 * 1.2 +
		// 6, truncated) then raises.
		height = (int) (height * fontScale) + 2;
		int minHeight = (int) (12.0 * fontScale + 6.0);
		if (height < minHeight)
			height = minHeight;
		// Makes height minus baseline even, so the halving in drawTextCentered is exact; with
		// height 20 and baseline 11 this adds 1.
		height += (height - t.getFont().getBaselinePosition()) % 2;
		return new int[] { availWidth, height };
	}
	
	protected final void onShow() {
		super.onShow();
	}
	
	protected final void onHide() {
		super.onHide();
	}
	
	/*
	 * Helper functions.
	 */
	
	private void paintIcon(Graphics g, int x, int y) {

		try {
			// Suspended and interrupted downloads share the paused icon at index 1.
			int stateValue;
			if (item.getStatus() == Download.DownloadStatus.INTERRUPTED) {
				stateValue = 1;
			} else if (item.getStatus() == Download.DownloadStatus.SUSPENDED) {
				stateValue = 1;
			} else {
				stateValue = item.getStatus();
			}

			Image img = Image.createImage(iconPaths[stateValue]);
			g.drawImage(img, x, y, Graphics.VCENTER | Graphics.HCENTER);
		} catch (Exception ex) {
			Logger.error("[DownloadLabel.paintIcon()] Could not load icon "
					+ "(" + item.getStatusString() + "): " + ex.toString());
		}
	}
	
	private static void drawTextCentered(String text, Graphics g, Theme t, int x, int y, int height) {
		// Places the baseline half of the space below the font's baseline up from the bottom,
		// lifted 2 more pixels; x is moved 2 pixels right.
		g.drawString(text, x + 2, y + height - (height - t.getFont().getBaselinePosition()) / 2 - 2, Graphics.LEFT | Graphics.BASELINE);
	}
	
	private static String fitText(String text, Graphics g, int width) {
		Font font = g.getFont();
		int strWidth = font.stringWidth(text);
		if (strWidth <= width) {
			return text;
		}
		
		// Split into name and extension.
        String extension = FileUtils.getExtension(text);
        String name = FileUtils.getNameWithoutExtension(text);
		
		// Truncate two characters of the name at a time until it fits.
		while (name.length() - 2 >= 0) {
			name = name.substring(0, name.length() - 2);
			if (font.stringWidth(name + "..." + extension) <= width)
				break;
		}

		return name + "..." + extension;
	}
	
	public final void refresh(boolean layoutChanged) {

		long newSize = item.getSize();
		int newStateValue = item.getStatus();
		int newProgressValue = (int) item.getProgress();
		String newItemName = item.getFileName();

		boolean changed = false;

		if (newStateValue != lastState) {
			changed = true;
			lastState = newStateValue;
		}
		if (newSize != size) {
			changed = true;
			size = newSize;
		}
		if (newProgressValue != progress) {
			changed = true;
			progress = newProgressValue;
		}
		if (!newItemName.equals(lastName)) {
			changed = true;
			lastName = newItemName;
		}

		// Passing true forces a relayout and repaint even when nothing changed.
		if (changed || layoutChanged) {
			resetBounds();
			repaint();
		}
	}
	
	public final boolean isSelected() {
		return selected;
	}
	
	public final void setSelected(boolean selected) {
		if (this.selected != selected) {
			this.selected = selected;
			refresh(true);
		}
	}
}
