package unnamed;

import com.quatalia.dmmobile.DMMobile;

import javax.microedition.lcdui.Graphics;

public final class AddDownloadScreen extends ScrollableItemList {

	private InputField urlField = new InputField();
	private Button directoryButton = new Button();
	private ToggleButton startCheckbox = new ToggleButton();

	public AddDownloadScreen() {
		super.setTitle(LocalizationSupport.getMessage("window.adddownload.title"));
		this.directoryButton.setLabel(LocalizationSupport
				.getMessage("button.directory"));
		this.directoryButton
				.setIconPath("/resources/images/directory-btn.png");
		this.directoryButton.setAlignment(Graphics.HCENTER);

		this.directoryButton.addActionListener(new ExitHandler(this));
		super.addItem(this.directoryButton);

		this.urlField.setHeader(LocalizationSupport
				.getMessage("window.adddownload.url"));
		this.urlField.setText("http://");
		super.addItem(this.urlField);

		this.startCheckbox.setText(LocalizationSupport
				.getMessage("window.adddownload.start"));
		this.startCheckbox.setToggled(true);
		super.addItem(this.startCheckbox);

		super.setSoftKeys(LocalizationSupport.getMessage("cmd.cancel"),
				LocalizationSupport.getMessage("cmd.ok"));
	}

	protected final void onCommand() {
		String url = null;

		try {
			url = this.urlField.getText();

			// Remove multiple protocols if necessary

			while (url.startsWith("http://")) {
				url = url.substring("http://".length());
			}

			url = "http://" + url;

			CommandDispatcher dispatcher = DMMobile.getController();
			// The payload order is the URL, then the toggle state.
			dispatcher.dispatch(0, new Object[] { url,
					new Boolean(this.startCheckbox.isToggled()) });
		} catch (AppException error) {
			ScreenManager manager = DMMobile.getScreenManager();

			manager.pushScreen(new Alert(0,
					LocalizationSupport.getMessage("alert.error"),
					LocalizationSupport.getMessage("error.cannotcreatedownload", error),
					null));

			// Returns before popScreen, so the form and its entered text stay beneath the alert
			// for another try.
			return;
		}

		ScreenManager manager = DMMobile.getScreenManager();
		manager.popScreen();
		super.onCommand();
	}

	protected final void onClose() {
		ScreenManager manager = DMMobile.getScreenManager();
		manager.popScreen();
		super.onClose();
	}
}
