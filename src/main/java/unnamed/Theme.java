package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Fonts, labels and drawing of the title, soft-key and scroll bars shared by every screen.
 */
public abstract class Theme {
	private static final int PADDING = 2;

	public abstract String getCancelLabel();

	public abstract String getOkLabel();

	public abstract Font getSmallFont();

	public abstract Font getMediumFont();

	public abstract Font getBoldFont();

	/** The main font, used by every component. */
	public Font getFont() {
		return getMediumFont();
	}

	public String getBackLabel() {
		return LocalizationSupport.getMessage("cmd.back");
	}

	public String getSelectLabel() {
		return LocalizationSupport.getMessage("cmd.select");
	}

	public int getTitleHeight() {
		// Example: a 14 pixel bold font gives an 18 pixel title bar.
		return getBoldFont().getHeight() + 2 * PADDING;
	}

	public int getSoftKeyHeight() {
		return getFont().getHeight() + 2 * PADDING;
	}

	/**
	 * Draws a 6 pixel scroll bar at the right edge; the thumb has the geometry that
	 * ScrollableItemList's pointer hit test uses.
	 */
	public void drawScrollbar(Graphics g, int x, int y, int w, int h, int scrollOffset, int contentHeight) {
		int left = x + w - 6;
		g.setColor(0xC0C0C0);
		g.fillRect(left, y, 6, h);
		// The thumb length follows the visible share of the content, but is never under 12 pixels.
		// For example, h 100 with content 400 gives 25. contentHeight must be greater than h, or
		// the division on the next line gives infinity or NaN.
		int thumb = Math.max(12, h * h / contentHeight);
		int half = thumb / 2;
		// Maps an offset of 0..contentHeight-h onto 0..h-2*half. For example, h 100, thumb 25
		// (half 12), content 400 and offset 150 give round(0.5 * 76) = 38.
		int top = (int) MathUtil.round((double) scrollOffset / (contentHeight - h) * (h - 2 * half));
		g.setColor(0x000080);
		g.fillRect(left + 1, y + top, 4, thumb);
	}

	public void paintTitle(Graphics g, String title, int w, int h) {
		fillGradient(g, 0, 0, w, h, true, 0x000080, 0x0080FF, 0.5);
		if (title != null) {
			g.setColor(0xFFFFFF);
			g.setFont(getBoldFont());
			g.drawString(FormatUtil.ellipsize(title, getBoldFont(), w - 2 * PADDING), w / 2, PADDING,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void paintSoftKeys(Graphics g, String left, boolean leftPressed, String right, boolean rightPressed,
			int w, int h) {
		g.setFont(getFont());
		paintSoftKey(g, left, leftPressed, 0, w / 2, h, Graphics.LEFT);
		// The right key gets w - w/2, so an odd width leaves no gap: 175 splits into 87 and 88.
		paintSoftKey(g, right, rightPressed, w / 2, w - w / 2, h, Graphics.RIGHT);
	}

	private void paintSoftKey(Graphics g, String label, boolean pressed, int x, int w, int h, int anchor) {
		if (pressed) {
			g.setColor(0x0080FF);
			g.fillRect(x, 0, w, h);
		}
		g.setColor(0xFFFFFF);
		// The label sits against the outer edge of its half, inset by PADDING.
		g.drawString(label, anchor == Graphics.LEFT ? x + PADDING : x + w - PADDING, PADDING, Graphics.TOP | anchor);
	}

	/**
	 * Fills a rectangle with a gradient from c1 at its start to c2 at ratio mid, then back to c1.
	 */
	public static void fillGradient(Graphics g, int x, int y, int w, int h, boolean vertical, int c1, int c2,
			double mid) {
		int length = vertical ? h : w;
		// At least 1, so the ratio below never divides by zero, even for a tiny mid.
		int split = Math.max(1, (int) (length * mid));
		for (int i = 0; i < length; i++) {
			double ratio = i < split ? (double) i / split : (double) (length - i) / Math.max(1, length - split);
			g.setColor(blend(c1, c2, ratio));
			if (vertical) {
				g.drawLine(x, y + i, x + w - 1, y + i);
			} else {
				g.drawLine(x + i, y, x + i, y + h - 1);
			}
		}
	}

	private static int blend(int c1, int c2, double ratio) {
		int result = 0;
		// Blue, green and red are blended byte by byte; the top byte of the result is always 0.
		for (int shift = 0; shift <= 16; shift += 8) {
			int a = (c1 >> shift) & 0xFF;
			int b = (c2 >> shift) & 0xFF;
			// Truncates toward zero: halfway from 0x00 to 0x80 gives 0x40.
			result |= ((int) (a + (b - a) * ratio) & 0xFF) << shift;
		}
		return result;
	}
}
