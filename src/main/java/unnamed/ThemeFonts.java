/*
 * A theme that supplies the localized Cancel and OK labels and three fonts. The fonts are built
 * once in the constructor from the device default face and then only returned by the getters.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class ThemeFonts extends Theme {

	/**
	 * Resolved when the theme is constructed, so the first ThemeFonts instance may trigger the
	 * messages load in LocalizationSupport.
	 */
	private String cancelLabel = LocalizationSupport.getMessage("cmd.cancel");
	private String okLabel = LocalizationSupport.getMessage("cmd.ok");
	private Font smallFont;
	private Font mediumFont;
	private Font boldFont;

	/**
	 * All three fonts are small and share the device default face.
	 */
	public ThemeFonts() {
		Font defaultFont = Font.getDefaultFont();
		int fontFace = defaultFont.getFace();
		this.smallFont = Font.getFont(fontFace, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Uses the same face, style and size as smallFont, so getMediumFont and getSmallFont give
		// matching text metrics.
		this.mediumFont = Font.getFont(fontFace, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		this.boldFont = Font.getFont(fontFace, Font.STYLE_BOLD, Font.SIZE_SMALL);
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
