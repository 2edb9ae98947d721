package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Push button with an optional icon and label. Listeners run in the order they were added.
 */
public final class Button extends AbstractComponent {
	/** The list of listeners of this button **/
	private Vector listeners = new Vector();
	/** Path of the icon to draw on the left side **/
	private String iconPath = null;
	/** Label of the button **/
	private String label = null;
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setIconPath(String path) {
		iconPath = path;
	}
	
	/** Returns true, a button is always focusable needless to say **/
	public boolean isFocusable() { 
		return true; 
	}
	
	protected int[] computePreferredSize(Theme theme, int maxX, int maxY) {
		// Find height and width
		int height = (int)(theme.getFont().getHeight() * 1.2) + 2; 
		
		// At least 23 pixels
		if(height < 23) {
			height = 23;
		}
		
		// Adds 1 when the space below the baseline is odd, so the label sits on a whole pixel when
		// centered.
		return new int[] { maxX, height + (height - theme.getFont().getBaselinePosition()) % 2 };
	}
	
	protected void paintContent(Graphics g, Theme theme, int width, int height, boolean selected) {
		int offset = 0, left = 0;
		
		try {
			// Get bounds
			if(iconPath != null) {
				// The icon is drawn in a square as wide as the button is tall, plus 4 px of
				// spacing.
				offset += height + 4;
			}
			
			if(label != null) {
				offset += g.getFont().stringWidth(label) + 4;
			}
			
			offset += 4;
			
			// Align the contents
			if(offset < width) {
				if(getAlignment() == Graphics.HCENTER) {
					// The odd pixel left over from centering goes to the left margin.
					left += (width - offset) / 2 + (width - offset) % 2;
				} else if(getAlignment() == Graphics.RIGHT) {
					left = width - offset;
				}
				width = offset;
			}
			
			// Paint the frame
			Theme.fillGradient(g, left + 1, 1, width - 4 - 1, height - 4, true, 0x808080, 0xC0C0C0, 0.5);
			g.setColor(0x000080);
			drawFrame(g, theme, left, 0, width - 4 + 2, height - 4 + 2, selected);
						
			// Shift the initial x past the border
			left += 4;
			// Draw the icon
			if(iconPath != null) {
				paintIcon(g, left, 0, height);
				left += height;
				width -= height;
			}
			
			paintLabel(g, theme, height, width - 4, left, 0, label);
		} catch(Exception e) {
			Logger.error("[Button.paintComponent()] Error inside paint function: " + e.toString());
		}
	}
	
	private void paintIcon(Graphics g, int xOffset, int yOffset, int size) {
		if(iconPath != null) {
			try {
				// Paint the icon centered in a size x size square
				g.drawImage(Image.createImage(iconPath), xOffset + size / 2, yOffset + size / 2, Graphics.HCENTER | Graphics.VCENTER);
			} catch (Exception e) {
				Logger.error("[Button.paintIcon()] Could not load icon (" + iconPath + "): " + e.toString());
			}
		}
	}
	
	private void paintLabel(Graphics g, Theme theme, int minHeight, int maxWidth, int x, int y, String label) {
		// Paint the label
		int height = (minHeight - theme.getFont().getBaselinePosition()) / 2;
		if(label != null) {
			g.drawString(FormatUtil.ellipsize(label, g.getFont(), maxWidth - 2), x, y + minHeight - height - 2, Graphics.LEFT | Graphics.BASELINE);
		}
	}
	
	public void onKeyPressed(int keyCode) {
		super.onKeyPressed(keyCode);
		
		// -8: select key
		if(keyCode == -8) {
			fireActions();
		}
	}
	
	public void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		
		// Buttons fire their actions on taps too
		fireActions();
	}
	
	private void fireActions() {
		Action action;
		Enumeration enumer = listeners.elements();
		
		while(enumer.hasMoreElements()) {
			action = (Action)enumer.nextElement();
			action.execute();
		}
	}
	
	public void addActionListener(Action action) {
		listeners.addElement(action);
	}
}
