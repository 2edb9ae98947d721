/*
 * Draws a list of Named items as a box centered on the screen, half the screen wide, and routes
 * keys and taps to it. Its geometry is recomputed from the width and height saved by the last
 * paint, so taps are tested against the most recent layout. Keys move a wrapping selection and ask
 * the listener to refresh; choosing an item first calls the listener's hide(), then runs the item.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PopupMenu {
	private Screen listener = null;
	private int screenWidth;
	private int screenHeight;
	private Vector items = new Vector();
	private int selectedIndex = 0;

	public final void addItem(Named item) {
		items.addElement(item);
	}

	private int totalHeight() {
		return items.size() * rowHeight();
	}

	private int topY() {
		return screenHeight / 2 - totalHeight() / 2;
	}

	private int menuWidth() {
		return screenWidth / 2;
	}

	private static int rowHeight() {
		// The cast truncates: a small font 13 pixels high gives 15.6, so rows are 15 pixels.
		return (int) (AppContext.getTheme().getSmallFont().getHeight() * 1.2);
	}

	private int leftX() {
		return screenWidth / 2 - menuWidth() / 2;
	}

	public final void setListener(Screen screen) {
		listener = screen;
	}

	public final void paint(Graphics g, int width, int height) {
		screenHeight = height;
		screenWidth = width;

		int x = leftX();
		int y = topY();

		try {
			// Background
			g.setColor(0xFFFFFF);
			g.fillRect(x, y, menuWidth(), totalHeight());

			// Border
			g.setColor(0x000080);
			g.drawRect(x, y, menuWidth(), totalHeight());

			// Items
			for (int i = 0; i < items.size(); i++) {
				Object obj = items.elementAt(i);
				boolean selected = selectedIndex == i;
				drawItem(obj, selected, g, x, y);
				y += rowHeight();
			}
		}
		catch (Exception e) {
			return;
		}
	}

	private void notifyClosed() {
		if (listener != null) {
			listener.hide();
		}
	}

	private void notifySelectionChanged() {
		if (listener != null) {
			listener.refresh();
		}
	}

	// Device specific key codes
	public final void handleKey(int keyCode) {
		switch (keyCode) {
		case -8:
			notifyClosed();
			activateItem(selectedIndex);
			break;

		case -6:
			// Moving past either end wraps: with three items, advancing from index 2 returns to 0,
			// and going back from 0 lands on 2.
			selectedIndex++;
			if (selectedIndex == items.size()) {
				selectedIndex = 0;
			}
			notifySelectionChanged();
			break;

		case -1:
			selectedIndex--;
			if (selectedIndex == -1) {
				selectedIndex = items.size() - 1;
			}
			notifySelectionChanged();
			break;

		default:
			notifyClosed();
			break;
		}
	}

	private void activateItem(int index) {
		// -1 comes from a tap outside the box and runs nothing, though the popup has already been
		// closed.
		if (index != -1) {
			Object obj = items.elementAt(index);
			if (obj != null) {
				// ExtendedNamed is tested first, so an item that is both gets executeOnTop(), not
				// execute().
				if (obj instanceof ExtendedNamed) {
					ExtendedNamed en = (ExtendedNamed) obj;
					en.executeOnTop();
				}
				else if (obj instanceof Named) {
					Named n = (Named) obj;
					n.execute();
				}
			}
		}
	}

	public final void handlePointer(int x, int y) {
		int topY = topY();
		int leftX = leftX();
		int menuWidth = menuWidth();
		int totalHeight = totalHeight();
		// This local shadows the field, so a tap never changes the keyboard selection.
		int selectedIndex = -1;

		if (x > leftX && x < leftX + menuWidth) {
			if (y > topY && y < topY + totalHeight) {
				// Strict bounds exclude the border. With topY 130 and 15-pixel rows, a tap at y
				// 160 gives 30 / 15 = 2, the third item.
				selectedIndex = (y - topY) / rowHeight();
			}
		}

		notifyClosed();
		activateItem(selectedIndex);
	}

	private void drawItem(Object item, boolean selected, Graphics g, int x, int y) {

		int oldColor = 0;

		// Selected row: highlight background
		if (selected) {
			oldColor = g.getColor();
			g.setColor(0x0080FF);
			g.fillRect(x + 1, y + 1, menuWidth() - 1, rowHeight() - 1);
			g.setColor(oldColor);
		}

		// Item text
		if (item != null && item instanceof Named) {
			Theme theme = AppContext.getTheme();
			// Padding uses the theme's regular font baseline while rows follow the small font;
			// text is measured with the current Graphics font.
			int padding = (rowHeight() - theme.getFont().getBaselinePosition()) / 2;
			String label = ((Named) item).getLabel();
			Font f = g.getFont();
			String temp;
			int nameWidth = menuWidth() - 2 * 3;

			// Shorten the label until it fits with a trailing ellipsis
			if (f.stringWidth(label) > nameWidth) {
				// Drops one character per pass until the label plus "..." is narrower than the
				// space inside the 3-pixel margins, or the label is empty.
				while (true) {
					int len = label.length() - 1;
					if (len >= 0) {
						label = label.substring(0, label.length() - 1);
						temp = label + "...";
						if (f.stringWidth(temp) < nameWidth) {
							break;
						}
					}
					else {
						break;
					}
				}
				temp = label + "...";
			}
			else {
				temp = label;
			}
			g.drawString(temp, x + 3, y + rowHeight() - padding - 2, Graphics.BASELINE | Graphics.LEFT);
		}
	}
}
