package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Represents a single-line, input text field.
 * <p>This class is used to create auxiliary input fields in forms. The text is edited in a separate input screen.</p>
 */
public final class InputField extends AbstractComponent {
	private TextBlock header;
	private String text;
	private int maxLength = 128, constraints = 0;
	
	/**
	 * Constructs a new InputField.
	 */
	public InputField() { }
	
	/**
	 * Sets the header to a fixed text block.
	 * @param header Fixed text to display over the input entry.
	 */
	public final void setHeader(String header) {
		if (header == null) {
			this.header = null;
		} else {
			if (this.header == null)
				this.header = new TextBlock();
			this.header.setText(header);
		}
		resetBounds();
	}
	
	/**
	 * Returns the content of the InputField.
	 * @return The text of the InputField.
	 */
	public final String getText() {
		if (text == null)
			return "";
		return text;
	}
	
	/**
	 * Sets the contents of the InputField.
	 * @param text The new text content for the InputField.
	 */
	public final void setText(String text) {
		this.text = text;
		resetBounds();
	}
	
	// Keeps only the constraint bits and sets the UNEDITABLE flag.
	public final void setUneditable() {
		// Clearing everything above the constraint bits also drops any other flags, such as the
		// PASSWORD flag.
		constraints &= TextField.CONSTRAINT_MASK;
		constraints |= TextField.UNEDITABLE;
		resetBounds();
	}
	
	// Keeps only the constraint bits and clears the UNEDITABLE flag.
	public final void setEditable() {
		constraints &= TextField.CONSTRAINT_MASK;
		constraints &= ~TextField.UNEDITABLE;
		resetBounds();
	}
	
	/*
	 * Layout functions.
	 */
	
	protected final void paintContent(Graphics g, Theme t, int width, int height, boolean focused) {
		int top = 0;
		if (header != null) {
			header.setAlignment(getAlignment());
			header.paint(g, t, getParent(), 0, 0, width, height, focused);
			int headerHeight = header.getBoundsHeight();
			top = headerHeight;
			// The frame and the text are drawn in the space left below the header.
			height -= headerHeight;
		}
		int inset = drawFrame(g, t, 0, top, width, height, focused);
		if (text != null) {
			inset += 2;
			int x = inset, y = top + inset;
			// The clip keeps long text inside the frame; it is not reset after drawing.
			g.clipRect(x, y, width - inset * 2, height - inset * 2);
			g.setColor(0x80);
			String entryText = text;
			
			// Mask the text if the PASSWORD flag is set.
			boolean maskedPassword = (constraints & TextField.PASSWORD) != 0;
			if (maskedPassword) {
				int length = text.length();
				StringBuffer stars = new StringBuffer(length);
				for (int i = 0; i < length; ++i)
					stars.append('*');
				entryText = stars.toString();
			} else {
				boolean formatAsNumber = (constraints & 3) != 0;
				// Only exactly ten characters are reformatted, for example 5551234567 becomes
				// "(555) 123-4567".
				if (formatAsNumber && entryText.length() == 10) {
					// Format a ten-digit number for display.
					StringBuffer numberBuf = new StringBuffer(15);
					numberBuf.append("(");
					numberBuf.append(entryText.substring(0, 3));
					numberBuf.append(") ");
					numberBuf.append(entryText.substring(3, 6));
					numberBuf.append("-");
					numberBuf.append(entryText.substring(6, 10));
					entryText = numberBuf.toString();
				}
			}
			
			g.drawString(entryText, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	protected final int[] computePreferredSize(Theme t, int availWidth, int availHeight) {
		int h = t.getFont().getHeight() + 8;
		if (header != null)
			h += header.computePreferredSize(t, availWidth, availHeight)[1];
		return new int[] { availWidth, h };
	}
	
	protected final void onShow() {
		if (header != null)
			header.setVisible(true);
		super.onShow();
	}
	
	protected final void onHide() {
		if (header != null)
			header.setVisible(false);
		super.onHide();
	}
	
	public final boolean isFocusable() {
		return true;
	}
	
	public final void onKeyPressed(int keyCode) {
		// Display the full-blown little text editor.
		if (keyCode > 0 || keyCode == -8)
			openEditor();
	}
	
	public final void onPointerPressed(int x, int y) {
		openEditor();
	}
	
	/**
	 * Displays the input screen for text editing.
	 */
	private void openEditor() {
		Screen parent = AppContext.getCurrentScreen();
		// The header text is passed on as the editor's prompt, or null when there is no header.
		String text = (header == null ? null : header.getText());
		String contents = getText();
		
		TextInputBox textBox = new TextInputBox(this, parent, this, text, contents, maxLength, constraints);
		Display d = AppContext.getDisplay();
		d.setCurrent(textBox);
	}
}
