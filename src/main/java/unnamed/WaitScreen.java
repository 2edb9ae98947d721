package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Screen that shows a message with a busy indicator; when a listener is given, it runs on a worker
 * thread each time the screen is shown.
 */
public final class WaitScreen extends ScrollableItemList implements Runnable
{
	private TextBlock statusText = new TextBlock();
	private ImageWidget logo = new ImageWidget();
	private BusyIndicator progressBar;
	private volatile boolean finished = false;
	private TaskListener listener = null;
	private String commandLabel;
	private boolean cancelable = false;
	private Thread worker = null;
	private boolean cancelled = false;

	/**
	 * Creates a wait screen that runs the given task on a worker thread when shown.
	 *
	 * @param title
	 * @param message
	 * @param logoUri - null if no image is shown.
	 * @param userCommand
	 * @param task - null if this screen is only used as an informational or progress wait screen.
	 * @param cancelable
	 */
	public WaitScreen(String title, String message, String logoUri, String userCommand, TaskListener task, boolean cancelable)
	{
		this.setTitle(title);
		statusText.setText(message);
		this.listener = task;
		this.commandLabel = userCommand;
		this.cancelable = cancelable;

		if (logoUri != null)
		{
			try
			{
				logo.loadImage(logoUri);
				logo.setAlignment(Graphics.HCENTER);
				this.addItem(logo);
			}
			catch (IOException e)
			{
				Logger.error("[WaitScreen.WaitScreen()] Error loading image (" + logoUri
							 + "): " + e.toString());
			}
		}
		
		statusText.setAlignment(Graphics.HCENTER);
		this.addItem(statusText);

		progressBar = new BusyIndicator();
		progressBar.setAlignment(Graphics.HCENTER);
		this.addItem(progressBar);
		
		this.setSoftKeys(this.commandLabel, null);
	}

	public final void onShow()
	{
		// Clears the cancel flag before the worker starts, so run sees the state of this showing.
		this.setCancelled(false);

		if (listener != null)
		{
			// A new thread is started on every show; the previous worker is not joined.
			worker = new Thread(this);
			worker.start();
		}
		super.onShow();
	}

	protected final void onClose()
	{
		// Sets the shared flag that run checks to decide whether onFinish is called.
		if (!this.cancelable)
			this.setCancelled(true);

		if (listener != null)
		{
			// worker is non-null here only if onShow has run with a listener.
			if (!this.cancelable)
				worker.interrupt();

			listener.onClose();
		}
		else
			DMMobile.getScreenManager().popScreen();

		super.onClose();
	}

	/**
	 * Worker body: runTask does the task, then onFinish runs unless the flag was set meanwhile.
	 */
	public final void run()
	{
		try
		{
			listener.runTask();

			if (!this.isCancelled())
				listener.onFinish();
		}
		catch (final Exception ex)
		{
			listener.onError(ex);
		}
		finally
		{
			// finished is set whether the task succeeded or threw.
			synchronized (this)
			{
				finished = true;
			}
		}
	}

	private synchronized boolean isCancelled()
	{
		return cancelled;
	}

	private synchronized void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}
}
