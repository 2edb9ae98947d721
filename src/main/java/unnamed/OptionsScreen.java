/*
 * A form for editing four program settings: maximum simultaneous downloads, save directory,
 * category use and automatic resume on start. The fields carry no values until loadOptions copies
 * them from the shared ProgramOptions instance. onCommand checks the directory, writes only the
 * settings whose entered value differs from the stored one, then shows an information alert if any
 * changed or pops this screen if none did. Any exception along the way is logged and reported in
 * an error alert, and the screen stays open.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

public final class OptionsScreen extends ScrollableItemList {
	private InputField maxSimultaneousField = new InputField();
	private InputField directoryField = new InputField();
	private ToggleButton categoriesToggle = new ToggleButton();
	private ToggleButton resumeToggle = new ToggleButton();
	private ProgramOptions settings = ProgramOptions.getInstance();

	public OptionsScreen() {
		setTitle(LocalizationSupport.getMessage("window.options.title"));

		// Max Simultaneous Downloads
		maxSimultaneousField.setHeader(LocalizationSupport.getMessage("window.options.maxsim"));

		// Save Directory
		directoryField.setHeader(LocalizationSupport.getMessage("window.options.directory"));

		categoriesToggle.setText(LocalizationSupport.getMessage("window.options.categories"));
		resumeToggle.setText(LocalizationSupport.getMessage("window.options.automaticresume"));

		// Items are listed in this order, with a divider between the two text fields and the two
		// toggles.
		addItem(maxSimultaneousField);
		addItem(directoryField);
		ProportionalDivider pd = new ProportionalDivider();
		addItem(pd);
		addItem(categoriesToggle);
		addItem(resumeToggle);
		setSoftKeys(LocalizationSupport.getMessage("cmd.cancel"), LocalizationSupport.getMessage("cmd.ok"));
	}

	public final void loadOptions() {
		maxSimultaneousField.setText(String.valueOf(settings.getInt("downloads.maxsimultaneous")));
		String defaultDir = settings.getString("downloads.directory");
		// The stored marker "default" is shown as the resolved default directory, never as the
		// literal word.
		if (defaultDir.equals("default")) {
			defaultDir = DefaultPaths.getDefaultDirectory();
		}
		directoryField.setText(defaultDir);
		categoriesToggle.setToggled(settings.getBoolean("dmmobile.usecategories"));
		resumeToggle.setToggled(settings.getBoolean("dmmobile.automaticresumeonstart"));
	}

	/**
	 * Validates the entered values and saves the changed options.
	 */
	protected final void onCommand() {
		try {
			boolean changed = false;
			String directory = FileUtils.correctDirectoryName(directoryField.getText());
			String currentDirectory = settings.getString("downloads.directory");
			if (!FileUtils.isFileUrl(directory)) {
				throw new AppException(null, "OptionsScreen", "acceptNotify", "Directory name is not valid (" + directory + ")", FileUtils.ERR_INVALID_PATH);
			}

			// Resolving the marker here keeps an untouched default path from counting as a change,
			// so "default" stays stored unless the user types a different directory.
			if (currentDirectory.equals("default")) {
				currentDirectory = DefaultPaths.getDefaultDirectory();
			}

			if (!directory.equals(currentDirectory)) {
				settings.setString("downloads.directory", directory);
				changed = true;
			}

			// Text that is not a decimal integer throws NumberFormatException here, which the
			// catch below turns into the error alert.
			int maxSimultaneous = Integer.valueOf(maxSimultaneousField.getText()).intValue();
			if (maxSimultaneous != settings.getInt("downloads.maxsimultaneous")) {
				settings.setInt("downloads.maxsimultaneous", maxSimultaneous);
				changed = true;
			}

			boolean categoriesValue = categoriesToggle.isToggled();
			if (categoriesValue != settings.getBoolean("dmmobile.usecategories")) {
				settings.setBoolean("dmmobile.usecategories", categoriesValue);
				changed = true;
			}

			boolean resumeValue = resumeToggle.isToggled();
			if (resumeValue != settings.getBoolean("dmmobile.automaticresumeonstart")) {
				settings.setBoolean("dmmobile.automaticresumeonstart", resumeValue);
				changed = true;
			}

			if (changed) {
				ScreenManager.showScreen(new Alert(1, LocalizationSupport.getMessage("alert.info"), LocalizationSupport.getMessage("msg.options"), null));
			}
			else {
				DMMobile.getScreenManager().popScreen();
			}
		}
		catch (Exception e) {
			Logger.error("[OptionsScreen.acceptNotify()] Error saving options: " + e);
			ScreenManager screenManager = DMMobile.getScreenManager();
			screenManager.pushScreen(new Alert(0, LocalizationSupport.getMessage("alert.error"), LocalizationSupport.getMessage("error.cannotchangeoptions", e), null));
			// Skips super.onCommand(), so the screen stays open after an error.
			return;
		}
		super.onCommand();
	}

	/**
	 * Closing pops this screen first, then lets the base class finish.
	 */
	protected final void onClose() {
		DMMobile.getScreenManager().popScreen();
		super.onClose();
	}
}
