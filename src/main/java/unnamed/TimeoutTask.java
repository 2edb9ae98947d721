package unnamed;

import java.util.TimerTask;

/**
 * Timer task that calls onRetry only when the owner's screen is still the current one.
 */
final class TimeoutTask extends TimerTask
{
	private final ScreenOwner owner;
	private int retryCount;
	
	public TimeoutTask(final ScreenOwner owner, final int retryCount)
	{
		this.owner = owner;
		this.retryCount = retryCount;
	}

	public final void run()
	{
		final Screen screen = ScreenOwner.getScreen(owner);
		if (AppContext.getCurrentScreen() == screen)
		{ 
			try
			{
				ScreenOwner.getScreen(owner).onRetry(retryCount);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
}
