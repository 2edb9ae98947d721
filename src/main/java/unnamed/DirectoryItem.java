/*
 * Abstract focusable list row that paints an icon, a left label and a right-aligned detail string
 * for a wrapped item object, and leaves the action to subclasses through onActivate. paintContent
 * fills the background, takes the icon from IconCache by the item's category icon id or "unknown",
 * then draws both strings through drawLabel, which picks the text color from selection and the
 * item's freshness. computePreferredSize fixes the row height, and key code -8 or any pointer
 * press calls onActivate before the superclass handler runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class DirectoryItem extends AbstractComponent {

	private String label = null;
	private String detail = null;
	private Object item = null;

	public DirectoryItem(String label, String detail, String iconId,
			Object item) {
		super();
		
		// Only the item is required; label and detail may be null.
		if (item == null) {
			throw new NullPointerException("[DirectoryItem.DirectoryItem()] Null pointer");
		}
		
		this.label = label;
		this.detail = detail;
		this.item = item;
	}

	@Override
	protected final void paintContent(Graphics g, Theme theme, int boundsWidth,
			int boundsHeight, boolean selected) {
		// Any exception while painting is logged and swallowed, so a failing row keeps whatever
		// was drawn before the error.
		try {
			int c = 0;
			
			g.setColor(selected ?  0x80FF : 0xFFFFFF);
			g.fillRect(0,0, boundsWidth, boundsHeight);
			
			Image icon;
			if (this.item instanceof DirectoryCategory) {
				icon = IconCache.getInstance().getIcon(((DirectoryCategory)this.item).getIconId());
			} else {
				icon = IconCache.getInstance().getIcon("unknown");
			}
			
			// the icon sits in a square of side boundsHeight at the left edge
			g.drawImage(icon, boundsHeight/2, boundsHeight/2, Graphics.HCENTER | Graphics.VCENTER);
			
			// the detail text is right-aligned against the component width
			int detailWidth = this.detail == null ? 0 : theme.getFont().stringWidth(this.detail);
			drawLabel(this.detail, g, theme, getBoundsWidth() - 4 - detailWidth, 0, boundsHeight,
					selected);
			
			// Label room is the width left after the icon square and the detail plus its 4-pixel
			// gap, less 8 more for ellipsizing; width 200, height 24 and detail 40 give labelRight
			// 132 and a limit of 124.
			int labelRight = boundsWidth - boundsHeight - (detailWidth + 4);
			String labelText = FormatUtil.ellipsize(label, g.getFont(),
					labelRight - 8);
			c = g.getColor();
			drawLabel(labelText, g, theme, boundsHeight + 4, 0,
					boundsHeight, selected);
			g.setColor(c);
			
		} catch(Exception e){
			Logger.error("[DirectoryItem.paintComponent()] Error in paint function: " + e.toString());
		}
	}

	private void drawLabel(String text, Graphics g, Theme theme, int x, int y,
			int height, boolean selected) {
		// Selected rows use white text. Otherwise the text is 0x1F432D when the item is a fresh
		// DirectoryCategory or DirectoryFile, and 0x80 in every other case.
		int textColor = selected ? 0xFFFFFF
				: ((this.item != null) ? (((this.item instanceof DirectoryCategory) ? (((DirectoryCategory) this.item)
						.isFresh()) : (((this.item instanceof DirectoryFile) ? (((DirectoryFile) this.item)
						.isFresh()) : false))) ? 0x1F432D : 0x80) : 0x80);
		int textPadding = (height - theme.getFont().getBaselinePosition()) / 2;
		int c = g.getColor();
		// Null text draws nothing and leaves the Graphics color unchanged.
		if (text == null) {
			return;
		}
		g.setColor(textColor);
		g.drawString(text, x, y + height - textPadding - 2, Graphics.BASELINE
				| Graphics.LEFT);
		g.setColor(c);
	}

	@Override
	protected final int[] computePreferredSize(Theme theme, int containerWidth,
			int containerHeight) {
		int prefHeight = (int) (theme.getFont().getHeight() * 1.2) + 2;
		prefHeight = (prefHeight < 23 ? 23 : prefHeight);
		// Adds one pixel when height minus baseline is odd, so drawLabel's padding divides evenly;
		// height 23 with baseline 12 becomes 24, giving padding 6.
		int bpadding = (prefHeight - theme.getFont().getBaselinePosition()) % 2;
		prefHeight += bpadding;
		return new int[] { containerWidth, prefHeight };
	}

	public final boolean isFocusable() {
		return true;
	}
	
	public final void onKeyPressed(int keyCode) {
		// Key code -8 activates the row, and the key still reaches the superclass afterwards.
		if(keyCode == -8){
			onActivate();
		}
		super.onKeyPressed(keyCode);
	}
	
	public abstract void onActivate();
	
	public final void onPointerPressed(int x, int y) {
		onActivate();
		super.onPointerPressed(x, y);
	}

}
