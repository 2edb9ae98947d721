package unnamed;

import java.util.TimerTask;

/**
 * Timer task that calls onKeyPressed only when the owner's screen is still the current one.
 */
final class TimeoutTask extends TimerTask
{
	private final ScreenCanvas owner;
	private int keyCode;
	
	public TimeoutTask(final ScreenCanvas owner, final int keyCode)
	{
		this.owner = owner;
		this.keyCode = keyCode;
	}

	public final void run()
	{
		final Screen screen = ScreenCanvas.getScreen(owner);
		if (AppContext.getCurrentScreen() == screen)
		{ 
			try
			{
				ScreenCanvas.getScreen(owner).onKeyPressed(keyCode);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
}
