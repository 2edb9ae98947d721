package unnamed;

import javax.microedition.lcdui.Font;

public final class ThemeFonts extends Theme {

	private String cancelLabel = LocalizationSupport.getMessage("cmd.cancel");
	private String okLabel = LocalizationSupport.getMessage("cmd.ok");
	private Font smallFont;
	private Font mediumFont;
	private Font boldFont;

	/**
	 * Size 8 is Font.SIZE_SMALL in MIDP, and style 0 and 1 are plain and bold, so all three fonts
	 * are small and share the device default face.
	 */
	public ThemeFonts() {
		Font defaultFont = Font.getDefaultFont();
		int fontFace = defaultFont.getFace();
		this.smallFont = Font.getFont(fontFace, 0, 8);
		this.mediumFont = Font.getFont(fontFace, 0, 8);

		this.boldFont = Font.getFont(fontFace, 1, 8);
	}

	public final String getCancelLabel() {
		return this.cancelLabel;
	}

	public final String getOkLabel() {
		return this.okLabel;
	}

	public final Font getSmallFont() {
		return this.smallFont;
	}

	public final Font getMediumFont() {
		return this.mediumFont;
	}

	public final Font getBoldFont() {
		return this.boldFont;
	}
}
