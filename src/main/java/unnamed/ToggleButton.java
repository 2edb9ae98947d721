package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Check-box style component: a square icon about 0.7 times the font height, followed by a text
 * label.
 */
public final class ToggleButton extends AbstractComponent {
	/** Text label **/
	private TextBlock label = new TextBlock();
	/** Toggled status **/
	private boolean toggled;
	
	public void setText(String text) {
		label.setText(text);
		
		this.resetBounds();
	}
	
	public boolean isToggled() {
		return toggled;
	}
	
	public void setToggled(boolean b) {
		toggled = b;
	}
	
	protected void onShow() {
		// Focus text block
		label.setVisible(true);
		super.onShow();
	}
	
	protected void onHide() {
		// UnFocus text block
		label.setVisible(false);
		super.onHide();
	}
	
	protected void paintContent(Graphics g, Theme theme, int width, int height, boolean focused) {
		// Get the icon size
		int iconSize = ToggleButton.getIconSize(theme);
		int textWidth;
		
		// Draw the frame (icon ~ 0.7 of the text size)
		int border = drawFrame(g, theme, 0, (height - iconSize) / 2, iconSize, iconSize, focused);
		
		// Draw the check
		if(toggled) {
			g.setColor(0x0080FF);
			// Fills the square inside the frame border with a 1 pixel gap on every side.
			g.fillRect(border + 1, (height - iconSize) / 2 + border + 1, iconSize - (border + 1) * 2, iconSize - (border + 1) * 2);
		}
		
		// Leave some padding
		int xOffset = (int)(iconSize * 1.5);
		textWidth = width - xOffset;
		
		// Paint the text
		int textHeight = label.getPreferredSize(theme, textWidth, height)[1];
		label.paint(g, theme, this.getParent(), xOffset, (height - textHeight) / 2, textWidth, textHeight, focused);
	}
	
	private static int getIconSize(Theme theme) {
		// Get the size
		int textHeight   = theme.getFont().getHeight();
		// Get the icon size (icon ~ 0.7 of the text size)
		return (int)(textHeight * 0.7);
	}
	
	protected int[] computePreferredSize(Theme theme, int width, int height) {
		// Get the preferred icon size
		int iconSize = ToggleButton.getIconSize(theme);
		// Get the preferred text height
		int textHeight = label.getPreferredSize(theme, (width - (int)(iconSize * 1.5)), height)[1];
		
		// Get the best height
		int prefHeight = Math.max(iconSize, textHeight);
		// Return the best option for width and height
		return new int[] { width, prefHeight + prefHeight % 2};
	}
	
	/** Returns true, toggle buttons are always focusable **/
	public boolean isFocusable() {
		return true;
	}
	
	public void onKeyPressed(int keyCode) {
		// Toggle on positive key codes and on the select key (-8)
		if(keyCode > 0 || keyCode == -8) {
			toggled = !toggled;
			this.repaint();
		}
		
		super.onKeyPressed(keyCode);
	}
	
	public void onPointerPressed(int x, int y) {
		// Taps always toggle the button
		toggled = !toggled;	
		
		this.repaint();
		super.onPointerPressed(x, y);
	}
}
