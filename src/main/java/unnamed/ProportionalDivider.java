/*
 * A divider component one pixel tall whose line spans 90% of the given width, centered by default;
 * left alignment pins it to x 0 and any other alignment to the right edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProportionalDivider extends AbstractComponent {
	private int lineHeight = 1;
	private double fillRatio = 0.9;// 0-1, percentage of component to fill

	public ProportionalDivider() {
		setAlignment(Graphics.HCENTER);
	}

	public final int getBoundsHeight() {
		return lineHeight;
	}

	protected final void paintContent(Graphics g, Theme theme, int width, int height, boolean focused) {
		// Width 200 gives a 180-pixel line starting at x 10 when centered.
		int dividerWidth = (int) (width * fillRatio);
		int x;
		switch (getAlignment()) {
		case Graphics.HCENTER:
			x = (width - dividerWidth) / 2;
			break;
		case Graphics.LEFT:
			x = 0;
			break;
		default:
			x = width - dividerWidth;
			break;
		}
		g.setColor(128);
		g.drawLine(x, 0, x + dividerWidth, height - 1);
	}

	protected final int[] computePreferredSize(Theme theme, int minWidth, int minHeight) {
		return new int[] {
				minWidth, lineHeight
		};
	}
}
