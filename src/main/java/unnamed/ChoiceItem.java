package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scrollable item list item that contains text.  When selected, the list executes an user-defined action defined
 * via a {@link Named} or a {@link Screen} object. */
public final class ChoiceItem extends AbstractComponent {
	
	/**
	 * The constructor.
	 * @param e the named item.
	 * @throws IllegalArgumentException if the argument or its label is <code>null</code>. */
	public ChoiceItem (final Named e) {
		if (e == null) {
			throw new IllegalArgumentException ("choice cannot be null");
		}
		// The label is checked once, here; a later null label is replaced by "" in
		// computeTextBounds().
		if (e.getLabel () == null) {
			throw new IllegalArgumentException ("choice text cannot be null");
		}
		this.choice = e;
		this.screen = null;
	}
	
	/**
	 * The constructor.
	 * @param screen the screen to be displayed when this item is selected; if <code>null</code>,
	 *            an exception will be thrown. */
	private ChoiceItem (final Screen screen) {
		if (screen == null) {
			throw new IllegalArgumentException ("choice cannot be null");
		}
		this.choice = null;
		this.screen = screen;
	}
	
	/**
	 * The constructor; an arrow icon is drawn to the right of this item.
	 * @param screen the screen to be displayed when this item is selected.
	 * @param drawArrow ignored. */
	public ChoiceItem (final ItemListScreen screen, final boolean drawArrow) {
		this (screen);
		// The arrow is always drawn for this constructor, regardless of drawArrow.
		this.showArrow = true;
	}
	
	/** Execute the action represented by this choice; called when this component is selected. */
	public final void onSelect() {
		if (this.choice != null) {
			this.choice.execute();
		} else {
			this.screen.display();
		}
	}
	
	/**
	 * Called to inform that this item has been made visible to the user. */
	protected final void onShow() {
		this.textBlock.setVisible (true);
		super.onShow();
	}
	
	/**
	 * Called to inform that this item has been hidden. */
	protected final void onHide() {
		this.textBlock.setVisible (false);
		super.onHide();
	}

	/**
	 * Paint the contents of this component.
	 * @param gtx the graphics object to paint with.
	 * @param theme the current user interface theme.
	 * @param width the width of the available area.
	 * @param height the height of the available area.
	 * @param highlighted flag indicating whether to paint an highlighted version of the contents, such as when this
	 *            component currently has focus. */
	protected final void paintContent (Graphics       gtx,
	                                   Theme          theme,
	                                   final int      width,
	                                   final int      height,
	                                   final boolean  highlighted) {
		// Paint background
		gtx.setColor (highlighted ? 0x80FF : 0x00FFFFFF);
		gtx.fillRect (0, 0, width, height);

		// Prepare to paint text
		final int iconSize []  = getIconSize (theme);
		final int margin       = 3;
		// The width subtracts three margins and the arrow width: left, between text and arrow, and
		// right.
		final int textWidth    = width - 3 * margin - iconSize [0];
		final int [] textArea  = this.computeTextBounds (theme, textWidth, height);
		final int textHeight   = textArea [1];
		// The text is centred vertically in the row.
		final int top          = (height - textHeight) / 2;
		final int left         = margin;
		
		// Set up the text object
		this.textBlock.setColor (highlighted ? 0x00FFFFFF : 0x00000080);

		// Paint the text
		this.textBlock.paint (gtx, theme, this.getParent (), left, top, textWidth, textHeight, highlighted);

		if (this.showArrow) {
			int border = iconSize [1];
			// The height is made odd so the triangle has a single middle row for its apex.
			if (border % 2 == 0) {
				--border;
			}
			final int size = iconSize [0];
			final int iconLeft = width - margin - size;
			// The arrow is centred vertically like the text.
			final int iconTop = (height - border) / 2;
			gtx.setColor (highlighted ? 0x00FFFFFF : 0x00000080);
			// The triangle points right: a vertical left edge of height border, with the apex size
			// pixels to the right.
			gtx.fillTriangle (iconLeft, iconTop, iconLeft, iconTop + border, iconLeft + size,
			                      iconTop + (border / 2) + 1);
		}
	}

	/**
	 * Compute the preferred size of the component.
	 * @param theme the current theme to be used to determine sizes.
	 * @param screenWidth the width of the parent's screen.
	 * @param screenHeight the height of the parent's screen.
	 * @return the preferred size of the component. */
	protected final int [] computePreferredSize (final Theme theme, final int screenWidth, final int screenHeight) {
		final int [] iconSize = getIconSize (theme);
		// The same budget as paintContent(): three margins of 3 pixels plus the arrow width.
		final int textWidth = screenWidth - 3 * 3 - iconSize [0];
		final int textHeight = this.computeTextBounds (theme, textWidth, screenHeight) [1];
		final int maxHeight = Math.max (textHeight, iconSize [1]);
		// The row is as tall as the larger of text and icon, plus a 3-pixel margin above and
		// below.
		final int prefHeight = maxHeight + 2 * 3;
		return new int [] { screenWidth, prefHeight };
	}

	/**
	 * Set the text of the text block and compute its preferred size.
	 * @param theme the theme to query font information from.
	 * @param width the width of the available area.
	 * @param height the height of the available area. */
	private int [] computeTextBounds (final Theme theme, final int width, final int height) {
		// Calling this resets the text block's text, so painting and sizing always use the current
		// label or title.
		String text = (this.choice != null) ? this.choice.getLabel() : this.screen.getTitle();
		if (text == null) {
			text = "";
		}
		this.textBlock.setText (text);
		return this.textBlock.getPreferredSize (theme, width, height);
	}

	/**
	 * Get the icon dimensions in pixels.
	 * @param theme the current theme. */
	private static int [] getIconSize (final Theme theme) {
		final Font font = theme.getFont();
		// The icon is 4/5 of the font height, made odd; for example, font height 20 gives 16, then
		// 15, and the result is {7, 15}.
		int size = (font.getHeight() * 4) / 5;
		if (size % 2 == 0) {
			size--;
		}
		return new int [] { size / 2, size };
	}

	/**
	 * Return true to indicate that this item accepts the focus. */
	public final boolean isFocusable() {
		return true;
	}

	/**
	 * Called when a key is pressed and this item has focus; key code -8 selects this item.
	 * @param keyCode the key code. */
	public final void onKeyPressed (final int keyCode) {
		// Key code -8 selects the item; the key is still passed on to the superclass.
		if (keyCode == -8) {
			this.onSelect();
		}
		super.onKeyPressed (keyCode);
	}

	/**
	 * Called for a pointer event on this item; selects this item. */
	public final void onPointerPressed (final int x, final int y) {
		// A tap on the item selects it before the superclass handles the tap.
		this.onSelect();
		super.onPointerPressed (x, y);
	}

	/** Action option that should be run when this choice is selected. */
	private final Named choice;

	/** Screen that should be displayed instead of running a named action. */
	private final Screen screen;

	/** The text block. */
	private final TextBlock textBlock = new TextBlock();
	
	/** Flag indicating whether this item should show an arrow. */
	private boolean showArrow = false;
}
