/*
 * Builds the about screen: a centered logo, if it loads, above a centered text with the version
 * and site URL. The right soft key runs onCommand, which asks the platform to open the site. When
 * the platform says the MIDlet must exit first, it pushes a confirmation alert whose listener gets
 * this screen, the midlet and the screen manager. The back key pops this screen.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends ScrollableItemList
{
	public AboutScreen()
	{
		this.setTitle(LocalizationSupport.getMessage("window.about.title"));
		this.setSoftKeys(LocalizationSupport.getMessage("cmd.back"), LocalizationSupport.getMessage("cmd.site"));

		ImageWidget logo = new ImageWidget();
		try
		{
			logo.loadImage("/resources/images/icon.png");
			logo.setAlignment(Graphics.HCENTER);
			this.addItem(logo);
		}
		catch (IOException e)
		{
			// A missing logo only skips the image; the text block is still added below.
			Logger.error("[AboutScreen.AboutScreen()] Error loading logo (/resources/images/icon.png): " + e.toString());
		}

		TextBlock message = new TextBlock();
		message.setAlignment(Graphics.HCENTER);
		message.setText(LocalizationSupport.getMessage("window.about.message", new String[] {DMMobile.getVersion(), VersionUtils.getSiteUrl()}));
		this.addItem(message);
	}

	protected final void onCommand()
	{
		final ScreenManager nManager = DMMobile.getScreenManager();
		final DMMobile nMidlet = DMMobile.getMidlet();

		try
		{
			// In MIDP, platformRequest returns true when the MIDlet has to exit before the request
			// is served, so only then is the user asked to confirm.
			if (nMidlet.platformRequest(VersionUtils.getSiteUrl()))
			{
				ConfirmAlert confirm = new ConfirmAlert(LocalizationSupport.getMessage("alert.confirmation"),
														LocalizationSupport.getMessage("msg.confirmation.operationexit"),
														new AboutAlertListener(this, nMidlet, nManager));
				nManager.pushScreen(confirm);
			}
		}
		catch (Exception e)
		{
			Logger.error("[AboutScreen.acceptNotify()] Could not open the site: " + e.toString());
			// Any failure of the request is shown to the user as an alert on top of this screen.
			nManager.pushScreen(new Alert(LocalizationSupport.getMessage("error.cannotopensite", e.toString())));
		}
	}

	protected final void onClose()
	{
		DMMobile.getScreenManager().popScreen();
		super.onClose();
	}
}
