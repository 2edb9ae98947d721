package unnamed;

import com.quatalia.dmmobile.DMMobile;

/**
 * Handles the result of an open-file prompt: result 0 runs the exit action, any other value pops the
 * screen stack.
 */
final class OpenFileListener implements ResultListener
{
	private final ScreenManager owner;

	OpenFileListener(ScreenManager owner)
	{
		this.owner = owner;
	}

	public final void onResult(int result)
	{

		if (result == 0)
		{
			DMMobile.getMidlet().executeAction(DMMobile.UI_EXIT_ACTION, false);
		}
		else
		{
			try
			{
				// Failures popping are logged, not rethrown, because this runs as a callback.
				owner.popScreen();
			}
			catch (Exception e)
			{
				Logger.error("[FileUtils.openFile()] Could not cancel invoke(): " + e.toString());
			}
		}
	}
}
