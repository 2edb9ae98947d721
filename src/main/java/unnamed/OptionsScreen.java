package unnamed;

import com.quatalia.dmmobile.DMMobile;

public final class OptionsScreen extends ScrollableItemList {
	private InputField titleField = new InputField();
	private InputField directoryField = new InputField();
	private ToggleButton categoriesToggle = new ToggleButton();
	private ToggleButton resumeToggle = new ToggleButton();
	private ProgramOptions settings = ProgramOptions.getInstance();

	public OptionsScreen() {
		setTitle(Messages.get("window.options.title"));

		// Max Simultaneous Downloads
		titleField.setHeader(Messages.get("window.options.maxsim"));

		// Save Directory
		directoryField.setHeader(Messages.get("window.options.directory"));

		categoriesToggle.setText(Messages.get("window.options.categories"));
		resumeToggle.setText(Messages.get("window.options.automaticresume"));

		addItem(titleField);
		addItem(directoryField);
		ProportionalDivider pd = new ProportionalDivider();
		addItem(pd);
		addItem(categoriesToggle);
		addItem(resumeToggle);
		setTitles(Messages.get("cmd.cancel"), Messages.get("cmd.ok"));
	}

	/**
	 * Loads the current settings into the fields. The stored "default" directory is shown as the
	 * resolved path.
	 */
	public final void needsScrollbar() {
		titleField.setText(String.valueOf(settings.getInt("downloads.maxsimultaneous")));
		String defaultDir = settings.getString("downloads.directory");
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
	protected final void acceptOptions() {
		try {
			boolean changed = false;
			// The directory is validated before any setting is written, so an invalid path changes
			// nothing.
			String directory = FileUtils.correctDirectoryName(directoryField.getText());
			String currentDirectory = settings.getString("downloads.directory");
			if (!FileUtils.isFileUrl(directory)) {
				throw new AppException(null, "OptionsScreen", "acceptNotify", "Directory name is not valid (" + directory + ")", FileUtils.ERR_INVALID_PATH);
			}

			// The comparison uses the resolved path, so leaving the default path unchanged does
			// not count as a change.
			if (currentDirectory.equals("default")) {
				currentDirectory = DefaultPaths.getDefaultDirectory();
			}

			if (!directory.equals(currentDirectory)) {
				settings.setString("downloads.directory", directory);
				changed = true;
			}

			// Non-numeric text throws and is handled below. A directory change written above stays
			// saved in that case.
			int titleValue = Integer.valueOf(titleField.getText()).intValue();
			if (titleValue != settings.getInt("downloads.maxsimultaneous")) {
				settings.setInt("downloads.maxsimultaneous", titleValue);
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
				// The return value is not used; postAlert is called statically.
				DMMobile.getScreenManager();
				ScreenManager.postAlert(new Alert(1, Messages.get("alert.info"), Messages.get("msg.options"), null));
			}
			else {
				DMMobile.getScreenManager().showPrevious();
			}
		}
		catch (Exception e) {
			Logger.error("[OptionsScreen.acceptNotify()] Error saving options: " + e);
			ScreenManager screenManager = DMMobile.getScreenManager();
			screenManager.showAlert(new Alert(0, Messages.get("alert.error"), Messages.format("error.cannotchangeoptions", e), null));
			// Skips super.acceptOptions(), so the screen stays open after an error.
			return;
		}
		super.acceptOptions();
	}

	protected final void goBack() {
		DMMobile.getScreenManager().showPrevious();
		// The previous screen is shown before the superclass handling runs.
		super.goBack();
	}
}
