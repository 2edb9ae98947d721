/*
 * Base of the UI widgets. A Screen calls paint with the area it gave the component; paint records
 * that area and parent, and sets translation, clip, a default color, the theme font and a solid
 * stroke. It then calls the subclass's paintContent in local coordinates and restores the Graphics
 * state afterwards. The recorded area is what repaint later asks the parent to redraw, and
 * resetBounds clears it and makes a ScrollableItemList parent lay out again.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class AbstractComponent
{
	/**
	 * False by default, so paint draws nothing until setVisible(true) is called.
	 */
	private boolean visible;
	private Screen parent;
	private int originX, originY, boundsWidth, boundsHeight;
	private int alignment = Graphics.LEFT;
	
	public final void paint(Graphics g, Theme theme, Screen screen, int x, int y, int w, int h, boolean highlightable)
	{
		if (!visible) return;
		// Origin, size and parent are only known after the first visible paint; until then they
		// stay zero and null.
		this.parent = screen;
		this.originX = x;
		this.originY = y;
		this.boundsWidth = w;
		this.boundsHeight = h;
		
		// Save graphics state
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		
		g.setClip(clipX, clipY, clipWidth, clipHeight*2);
		
		// Set at new translation and clip
		g.translate(x, y);
		// After translate, (0,0) is the component's top-left, so paintContent draws in its own
		// coordinates; clipRect only narrows the clip set above.
		g.clipRect(0, 0, w, h*2);

		int color = g.getColor();
		g.setColor(0x00000080);
		Font font = g.getFont();
		g.setFont(theme.getFont());
		int strokeStyle = g.getStrokeStyle();
		g.setStrokeStyle(Graphics.SOLID);
		
		// Paint actual content
		paintContent(g, theme, w, h, highlightable);
		
		// Restore old translation and clip
		g.translate(-x, -y);
		// The translate is undone before the old clip is set back, because the saved clip is in
		// the caller's coordinates.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		
		// Restore graphics state
		g.setColor(color);
		g.setFont(font);
		g.setStrokeStyle(strokeStyle);
	}
	
	protected abstract void paintContent(Graphics g, Theme theme, int boundsWidth, int boundsHeight, boolean highlighted);
	
	public final int[] getPreferredSize(Theme theme, int maxWidth, int maxHeight)
	{
		int[] size = computePreferredSize(theme, maxWidth, maxHeight);
		// Rejects any result that is not a {width, height} pair, so callers may index [0] and [1]
		// without checks.
		if (size == null || size.length != 2)
			throw new RuntimeException(this.getClass().getName() + ".getPreferredComponentSize must return an array of length 2");
		return size;
	}
	
	protected abstract int[] computePreferredSize(Theme theme, int maxWidth, int maxHeight);
	
	public boolean isFocusable()
	{
		return false;
	}
	
	public final Screen getParent()
	{
		return parent;
	}
	
	public final int getOriginX()
	{
		return originX;
	}
	
	public final int getOriginY()
	{
		return originY;
	}
	
	public final int getBoundsWidth()
	{
		return boundsWidth;
	}
	
	public int getBoundsHeight()
	{
		return boundsHeight;
	}
	
	public final int getAlignment()
	{
		return alignment;
	}
	
	public final void setAlignment(int newAlignment)
	{
		if ((newAlignment != Graphics.LEFT) && (newAlignment != Graphics.HCENTER) && (newAlignment != Graphics.RIGHT))
		{
			throw new IllegalArgumentException("setHorizontalAlignment only takes Graphics.LEFT, HCENTER, or RIGHT");
		}
		this.alignment = newAlignment;
	}
	
	public final void setVisible(boolean newVisibility)
	{
		// Hooks run only on a real change; setting the same value twice calls neither onShow nor
		// onHide.
		if (visible != newVisibility)
		{
			this.visible = newVisibility;
			if (visible) onShow();
			else onHide();
		}
	}
	
	protected void onShow() { }
	
	protected void onHide() {	}
	
	protected void resetBounds()
	{
		if (parent != null && parent instanceof ScrollableItemList)
		{
			final ScrollableItemList list = (ScrollableItemList)parent;
			list.invalidateLayout();
		}
		
		// Zeroed height makes the next repaint refresh the whole parent until paint records new
		// bounds.
		this.boundsHeight = this.boundsWidth = 0;
		this.originY = this.originX = 0;
	}
	
	public final void repaint()
	{
		if (!visible || parent == null) return;
		// A nonzero height means bounds from a previous paint exist, so only that region is
		// redrawn.
		if (boundsHeight != 0)
		{
			parent.repaintRegion(originX, originY, boundsWidth, boundsHeight);
		}
		else
		{
			parent.refresh();
		}
	}
	
	public void onKeyPressed(int keyCode) { }
	
	public void onPointerPressed(int x, int y) { }
	
	protected static int drawFrame(Graphics g, Theme theme, int x, int y, int width, int height, boolean highlighted)
	{
		// Example: height 12 gives arc 3, height 40 gives the cap of 5. Since arcSize is at most
		// 5, arcSize/2 is at most 2, so the inset returned below is 2 for every height.
		final int arcSize = Math.min(height/4, 5);
		
		// Draw a blue rounded frame around a highlighted component
		if (highlighted)
		{
			g.setColor(0x000080FF);
			g.drawRoundRect(x, y, width - 1, height - 1, arcSize, arcSize);
		}
		// Draw a gray frame inside it
		g.setColor(0x00000080);
		g.drawRect(x + 1, y + 1, width - 2 - 1, height - 2 - 1);
		
		// Inset of the frame's interior
		return Math.max(2, arcSize/2);
	}
}
