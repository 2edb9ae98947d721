package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Simple word-wrapped text field.
 * <p>TextBlocks are used to display fixed text over controls, headers and other descriptives in forms.</p>
 */
public final class TextBlock extends AbstractComponent {
	private String text;
	private String[] lines;
	
	private int lastWidth, contentHeight;
	private int color = -1;
	
	/**
	 * Constructs an empty TextBlock.
	 */
	public TextBlock() { }
	
	/**
	 * Constructs a new TextBlock.
	 *
	 * @param text The initial text.
	 */
	public TextBlock(String text) {
		setText(text);
	}
	
	protected final void resetBounds() {
		// Dropping the wrapped lines forces them to be computed again at the next paint or size
		// query.
		lines = null;
		super.resetBounds();
	}
	
	/**
	 * Returns the text.
	 *
	 * @return The TextBlock's text.
	 */
	public final String getText() {
		return text;
	}
	
	/**
	 * Sets the contents of the TextBlock.
	 *
	 * @param text The new content for the TextBlock.
	 */
	public synchronized final void setText(String text) {
		this.text = text;
		resetBounds();
	}
	
	/**
	 * Sets the text color (overriding theme settings); a negative value uses the default.
	 * @param color New text colour.
	 */
	public final void setColor(int color) {
		this.color = color;
	}
	
	protected final synchronized void paintContent(Graphics g, Theme t, int width, int height, boolean highlight) {
		if (text != null) {
			Font font = t.getFont();
			g.setFont(font);	
			g.setColor((color >= 0 ? color : 0x80));
			int halfLineSpacing = font.getHeight() / 2;
			int y = 0;

			int align = getAlignment();
			int x;
			int anchor = align | Graphics.TOP;
			if (align == Graphics.LEFT) {
				x = 0;
			} else if (align == Graphics.HCENTER) {
				x = width / 2;
			} else {
				x = width;
			}

			// The lines are wrapped again only when the text changed or the width differs from the
			// last wrap.
			if (lines == null || lastWidth != width) {
				// Must construct a new set of split lines to
				// prevent chopping in the middle of a word.
				lines = wrapText(font, text, width);
				lastWidth = width;
			}
			
			// Use the clip area info to restrict drawing.
			int top = g.getClipY();
			int bottom = top + g.getClipHeight();
			
			for (int i = 0; i < lines.length; ++i) {
				if (lines[i] == null) {
					y += halfLineSpacing;
				} else {
					// Lines wholly outside the clip area are skipped, but y still advances so the
					// layout stays the same.
					if (!(y + font.getHeight() < top || y > bottom))
						g.drawString(lines[i], x, y, anchor);
					y += font.getHeight();
				}
			}
			
			// Records the painted height, which getBoundsHeight returns while lines are cached.
			contentHeight = y;
		}
	}
	
	protected final int[] computePreferredSize(Theme t, int availWidth, int availHeight) {
		int width = 0, height = 0;
		contentHeight = 0;

		if (text != null) {
			// Recalculate internal store of the split-by-line text.
			Font font = t.getFont();
			if (lines == null || lastWidth != availWidth) {
				lines = wrapText(font, text, availWidth);
				lastWidth = availWidth;
			}
			int halfLineSpacing = font.getHeight() / 2;
			for (int i = 0; i < lines.length; ++i) {
				if (lines[i] == null) {
					contentHeight += halfLineSpacing;
				} else {
					int w = font.stringWidth(lines[i]);
					if (w > width)
						width = w;
					contentHeight += font.getHeight();
				}
			}
			height = contentHeight;
		}
		return new int[] { width, height };
	}
	
	public final int getBoundsHeight() {
		// Falls back to the component bounds until the text has been wrapped.
		if (lines == null)
			return super.getBoundsHeight();
		return contentHeight;
	}
	
	/**
	 * Break a String into multiple Strings (i.e., lines) based upon the given maximum line width.
	 *
	 * @param f The current Font to be used for rendering the TextBlock.
	 * @param text The text to split.
	 * @param w The width beyond which a line should be split.
	 * @return An array of strings containing the actual lines of text to be rendered; null entries mark extra spacing after a newline.
	 */
	private static String[] wrapText(Font f, String text, int w) {
		
		String[] tokens = null;

		if (text != null) {
			final Vector lines = new Vector();
			
			int startOffset = 0;
			
			int lastOffset = 0;
			int lastNonSpaceIndex = 0;
			
			int maximumStringWidth = w;
			// Breaks one 'O' width before the limit, which leaves room for the character being
			// measured.
			int stopWidth = maximumStringWidth - f.charWidth('O');
			
			char[] tokenizer = text.toCharArray();
			
			for (int i = 0; i < tokenizer.length; ++i) {
				// Hyphens, slashes and spaces mark possible break points;
				// newline and return force a break.
				boolean is_break_char = (tokenizer[i] == '-' || tokenizer[i] == '/');
				boolean is_space = (tokenizer[i] == ' ');
				boolean is_newline = (tokenizer[i] == '\n');
				boolean is_return = (tokenizer[i] == '\r');
				
				boolean break_found = is_newline || is_return;
				
				// Compute width from currently determined start to current position.
				int line_width = f.charsWidth(tokenizer, startOffset, i - startOffset);
				if (break_found || line_width > stopWidth) {
					int endOffset = 0;
					
					// Test if a break is forced by a newline.
					if (break_found) {
						endOffset = i;
					} else {

						// Break was not forced; use the last break point if there is one.
						if (lastOffset > startOffset) {
							endOffset = lastOffset;
						} else {
							// With no earlier break point the word is split mid-word just before
							// the current character, but never before the line's start (a width
							// narrower than one character).
							endOffset = Math.max(startOffset, i - 1);
						}
					}
					
					lines.addElement(text.substring(startOffset, endOffset).trim());
					
					// Special processing for newline and return.
					if (break_found) {
						// Prevent returns and newlines
						// from being included in the string.
						startOffset = endOffset + 1;
						
						// Additionally, newlines add 
						// extra spacing after the line.
						if (is_newline) {
							// A null entry stands for half a line of extra spacing; a "\r\n" pair
							// yields an empty line followed by one spacer.
							lines.addElement(null);
						}
					} else {
						startOffset = endOffset;
					}
				} // break found
				
				if (is_break_char)
					lastOffset = i + 1;
				if (is_space) {
					// A space makes the last non-space character the break point, so trailing
					// spaces stay on the line and are trimmed off.
					lastOffset = lastNonSpaceIndex + 1;
				} else {
					lastNonSpaceIndex = i;
				}
			} // Split loop
			
			// Add the final remaining chunk of text.
			lines.addElement(text.substring(startOffset).trim());
			
			tokens = new String[lines.size()];
			int elementCount = 0;
			
			Enumeration enm = lines.elements();			
			while (enm.hasMoreElements()) {
				tokens[elementCount++] = (String) enm.nextElement();
			}
		}
		return tokens;
	}
}
