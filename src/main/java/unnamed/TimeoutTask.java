package unnamed;

import java.util.TimerTask;

/**
 * Timer task that calls onRetry only when the owner's screen is still the current one.
 */
final class TimeoutTask extends TimerTask
{
	private final ScreenCanvas owner;
	private int retryCount;
	
	public TimeoutTask(final ScreenCanvas owner, final int retryCount)
	{
		this.owner = owner;
		this.retryCount = retryCount;
	}

	public final void run()
	{
		final Screen screen = ScreenCanvas.getScreen(owner);
		if (AppContext.getCurrentScreen() == screen)
		{ 
			try
			{
				ScreenCanvas.getScreen(owner).onKeyPressed(retryCount);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
}
