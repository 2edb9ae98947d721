package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for application screens. */
public abstract class Screen {
	
	/**
	 * Create a new screen. */
	public Screen() {
		// Each screen owns one canvas for its whole life; title, soft keys and repaints all go through
		// it.
		this.canvas = new ScreenCanvas (this);
	}
	
	/**
	 * Display this screen. */
	public final void display() {
		AppContext.display (this, this.canvas);
	}
	
	/**
	 * Hook for subclasses.  The default implementation does nothing. */
	public void onShow() { }
	
	/**
	 * Hook for subclasses.  The default implementation does nothing. */
	public void onHide() { }
	
	/**
	 * Gets the title of this screen, if defined.
	 * @return the title of this window, or <code>null</code> if it does not currently have a title. */
	public final String getTitle() {
		return this.title;
	}
	
	/**
	 * Set the title of this screen and repaint it.
	 * @param title the title of this window. */
	public void setTitle (final String title) {
		this.title = title;
		this.canvas.setTitle (title);
		this.canvas.repaint();
	}
	
	/**
	 * Check whether this screen currently has a title that is visible. */
	public final boolean hasTitle() {
		// A title counts only if it is set and titles are enabled globally on ScreenCanvas.
		return ((this.title != null) && ScreenCanvas.canSetTitle());
	}
	
	/**
	 * Return the screen title. If the title is <code>null</code>, the screen class name will be returned instead.
	 * @return the screen title or, if none, the class name. */
	public String toString() {
		return (this.title != null ? this.title : this.getClass().getName());
	}

	/**
	 * Set the soft key labels to show for this screen and repaint it.
	 * @param left the left soft key label.
	 * @param right the right soft key label. */
	public void setSoftKeys (final String left, final String right) {
		this.leftLabel = left;
		this.rightLabel = right;
		this.canvas.setSoftKeys (left, right);
		this.canvas.repaint();
	}

	/**
	 * Retrieve the left soft key label of this screen.
	 * @return the label, or <code>null</code> if none has been set. */
	public final String getLeftLabel() {
		return this.leftLabel;
	}

	/**
	 * Retrieve the right soft key label of this screen.
	 * @return the label, or <code>null</code> if none has been set. */
	public final String getRightLabel() {
		return this.rightLabel;
	}

	/**
	 * Check whether this screen currently has a soft key bar visible. */
	public final boolean hasSoftKeys() {
		// Either label alone is enough, but only when the canvas draws its own soft keys.
		return ((this.leftLabel != null || this.rightLabel != null) && ScreenCanvas.hasStandardSoftKeys());
	}

	/**
	 * Get the width of the canvas of this screen. */
	public int getWidth() {
		// Returns the full screen width
		return this.canvas.getWidth();
	}

	/**
	 * Get the vertical size of the area reserved for drawing windows on this screen,
	 * removing the areas taken up by the title and soft key bars. */
	public int getUsableHeight() {
		// The title and soft key bars are removed only when they are actually shown, matching
		// hasTitle() and hasSoftKeys().
		final Theme theme = AppContext.getTheme();
		int height = this.canvas.getHeight();
		if (this.hasTitle()) {
			height -= theme.getTitleHeight();
		}
		if (this.hasSoftKeys()) {
			height -= theme.getSoftKeyHeight();
		}
		return height;
	}

	/**
	 * Get the full horizontal size of the area reserved for drawing windows on this screen. */
	public final int getFullWidth() {
		return this.canvas.getWidth();
	}

	// -------------------- High level event notifications
	/**
	 * Event hook for subclasses.  The default implementation does nothing. */
	protected void onClose() { /* Absorbed */ }

	/**
	 * Event hook for subclasses.  The default implementation does nothing. */
	protected void onCommand() { /* Absorbed */ }

	/**
	 * Key event hook for subclasses.  The default implementation does nothing.
	 * @param keyCode the key code. */
	protected void handleKeyCode (@SuppressWarnings("unused") final int keyCode) { /* Absorbed */ }

	// -------------------- Low level event notifications
	/**
	 * Key event hook for subclasses.  The default implementation does nothing.
	 * @param keyCode the key code. */
	protected void onKeyPressed (@SuppressWarnings("unused") final int keyCode) { /* Absorbed */ }

	/**
	 * Key event hook for subclasses.  The default implementation does nothing.
	 * @param keyCode the key code. */
	protected void onKeyReleased (@SuppressWarnings("unused") final int keyCode) { /* Absorbed */ }

	/**
	 * Pointer event hook for subclasses.  The default implementation does nothing. */
	protected void handlePointerPressed (@SuppressWarnings("unused") final int x, @SuppressWarnings("unused") final int y) { /* Absorbed */ }

	/**
	 * Pointer event hook for subclasses.  The default implementation does nothing. */
	protected void handlePointerDragged(@SuppressWarnings("unused") final int x, @SuppressWarnings("unused") final int y) { /* Absorbed */ }

	/**
	 * Pointer event hook for subclasses.  The default implementation does nothing. */
	protected void handlePointerReleased (@SuppressWarnings("unused") final int x, @SuppressWarnings("unused") final int y) { /* Absorbed */ }

	/**
	 * Paint the contents of this screen.
	 * @param graphics the <code>Graphics</code> object to paint with. */
	protected abstract void paint (Graphics graphics);
	
	/**
	 * Check whether a rectangle area intersects the clip area set in a graphics object.
	 * @param g the graphics object to query the clip area from.
	 * @param x the x coordinate of the rectangle's top-left corner.
	 * @param y the y coordinate of the rectangle's top-left corner.
	 * @param width the rectangle's width.
	 * @param height the rectangle's height.
	 * @return <code>true</code> if the area intersects the clip. */
	public static boolean isClipped (final Graphics g,
	                                 final int      x,
	                                 final int      y,
	                                 final int      width,
	                                 final int      height) {
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipW = g.getClipWidth();
		final int clipH = g.getClipHeight();
		// These are the right and bottom edges of the clip, not its width and height.
		final int clipWidth = clipW + clipX;
		final int clipHeight = clipH + clipY;
		final int w = width + x;
		final int h = height + y;
		// Overlap tests on each side, tolerating overflow
		final boolean leftX = (w < x) || (w > clipX);
		final boolean topY = (h < y) || (h > clipY);
		final boolean rightX = (clipWidth < clipX) || (clipWidth > x);
		final boolean bottomY = (clipHeight < clipY) || (clipHeight > y);
		// True only when the rectangle overlaps the clip on both axes; touching edges do not
		// count.
		return leftX && topY && rightX && bottomY;
	}

	/**
	 * Get the current popup menu. */
	public final PopupMenu getPanel() {
		return this.panel;
	}

	/**
	 * Set the popup menu for this screen and register this screen with it.
	 * @param panel the new panel.
	 */
	public final void setPanel (final PopupMenu panel) {
		this.panel = panel;
		// The panel must not be null; this screen becomes its listener.
		this.panel.setListener (this);
	}
	
	/** Mark this screen visible and refresh it. */
	public final void show() {
		this.visible = true;
		this.refresh();
	}
	
	/** Mark this screen hidden and refresh it. */
	public final void hide() {
		this.visible = false;
		this.refresh();
	}
	
	/** Check whether this screen is marked visible. */
	public final boolean isVisible() {
		return this.visible;
	}

	/** Switch the canvas to full-screen mode and repaint it. */
	public final void refresh() {
		// Every refresh, including show() and hide(), forces full-screen mode.
		this.canvas.setFullScreenMode (true);
		this.canvas.repaint();
	}
	
	/**
	 * Request that the specified area be repainted; the area is shifted below the title if one is shown.
	 * @param x the X coordinate of the top-left corner of the area.
	 * @param y the Y coordinate of the top-left corner of the area.
	 * @param width the width of the area to be repainted.
	 * @param height the height of the area to be repainted. */
	public final void repaintRegion (final int x, final int y, final int width, final int height) {
		int top = y;
		// The y coordinate is relative to the content area, so it is shifted down by the title bar
		// height when a title is shown.
		if (this.hasTitle()) {
			final Theme theme = AppContext.getTheme();
			top += theme.getTitleHeight();
		}
		this.canvas.repaint (x, top, width, height);
	}

	/**
	 * The canvas that renders the screen. */
	private final ScreenCanvas canvas;

	/**
	 * Not used. */
	private boolean fullScreen = false;
	
	/**
	 * Current screen title, or <code>null</code> if none. */
	private String title;
	
	/**
	 * Left soft key label of the current screen. */
	private String leftLabel;

	/**
	 * Right soft key label of the current screen. */
	private String rightLabel;

	/**
	 * The popup menu. */
	private PopupMenu panel = null;

	/** Visibility flag set by show() and hide(). */
	private boolean visible = false;
}
