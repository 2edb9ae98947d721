/*
 * Recovery screen: a message, a three-item choice (reset, clear, nothing), a divider and two
 * toggles for backup and log sending, both on at start, with the choice selected. OK hands the
 * work to a WaitScreen driven by a RecoveryListener; Cancel returns to the previous screen or
 * forces exit. A synchronized busy flag is reachable through the static accessors, and a screen
 * shown again while busy forces the app to exit.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import javax.microedition.lcdui.Graphics;

public final class RecoveryScreen extends ScrollableItemList
{
	private TextBlock messageLabel = new TextBlock();
	/**
	 * Package-visible, like the two toggles, so other classes in the package can read the choices.
	 */
	Controller actionChoice = new Controller();
	ToggleButton sendLogOption = new ToggleButton();
	ToggleButton backupOption = new ToggleButton();
	private Screen self = this;
	private boolean busy = false;

	public RecoveryScreen()
	{
		setTitle(LocalizationSupport.getMessage("window.recovery.title"));
		setSoftKeys(LocalizationSupport.getMessage("cmd.cancel"), LocalizationSupport.getMessage("cmd.ok"));

		messageLabel.setText(LocalizationSupport.getMessage("window.recovery.message"));
		messageLabel.setAlignment(Graphics.HCENTER);
		this.addItem(messageLabel);

		actionChoice.append(LocalizationSupport.getMessage("window.recovery.reset"));
		actionChoice.append(LocalizationSupport.getMessage("window.recovery.clear"));
		actionChoice.append(LocalizationSupport.getMessage("window.recovery.nothing"));
		this.addItem(actionChoice);
		
		this.addItem(new ProportionalDivider());
		
		backupOption.setText(LocalizationSupport.getMessage("window.recovery.backup"));
		backupOption.setToggled(true);
		this.addItem(backupOption);

		sendLogOption.setText(LocalizationSupport.getMessage("window.recovery.sendlog"));
		sendLogOption.setToggled(true);
		this.addItem(sendLogOption);

		this.selectItem(actionChoice);
	}
	
	/**
	 * Synchronized so reads and writes from different threads see the latest value.
	 */
	private synchronized boolean isBusy()
	{
		return busy;
	}
	
	private synchronized void setBusy(boolean busy)
	{
		this.busy = busy;
	}
	
	private static String getSendLogUrl()
	{
		String result;
		try
		{
			result = ProgramOptions.getInstance().getDefaultString("debug.sendlogurl");
		}
		catch (Exception e)
		{
			// Any failure reading the option falls back to a local URL.
			result = "http://localhost/";
		}
		return result; 
	}
	
	private static String getDownloadsFilePath()
	{
		try
		{
			// The file name is appended directly to the default directory with no separator added;
			// null is returned when the path cannot be built.
			return new StringBuffer().append(DefaultPaths.getDefaultDirectory()).append("downloads.xml").toString();
		}
		catch (Exception e)
		{}
		return null; 
	}

	public final void onShow()
	{
		super.onShow();

		if (isBusy())
			DMMobile.getMidlet().executeAction(DMMobile.UI_FORCED_EXIT_ACTION, false);
	}

	protected final void onCommand() {
		// Busy is cleared before the wait screen is shown, so onShow does not force an exit on
		// return.
		this.setBusy(false);

		new WaitScreen(LocalizationSupport.getMessage("window.recovering.title"),
					   LocalizationSupport.getMessage("msg.wait.recovering"),
					   null,
					   LocalizationSupport.getMessage("cmd.cancel"),
					   new RecoveryListener(this),
					   false).display();
	}

	protected final void onClose()
	{
		this.setBusy(false);

		// With no screen manager or an empty stack there is nothing to return to, so the forced exit
		// runs instead.
		if (DMMobile.getScreenManager() == null
				|| DMMobile.getScreenManager().empty())
			DMMobile.getMidlet().executeAction(DMMobile.UI_FORCED_EXIT_ACTION, false);
		else
			DMMobile.getScreenManager().popScreen();
	}
	
	static void setBusyOf(RecoveryScreen screen, boolean busy)
	{
		screen.setBusy(true);
	}
	
	static Screen getSelf(RecoveryScreen screen)
	{
		return screen.self;
	}
	
	static LogSink getLogSink(RecoveryScreen screen)
	{
		// Returns the logger sink only if it is a LogSink; otherwise null.
		StringCallback sink = Logger.getSink();
		if (sink instanceof LogSink)
			return (LogSink)sink;
		return null;
	}
	
	static String getSendLogUrlOf(RecoveryScreen screen)
	{
		return getSendLogUrl();
	}
	
	static String getDownloadsFilePathOf(RecoveryScreen screen)
	{
		return getDownloadsFilePath();
	}
}
