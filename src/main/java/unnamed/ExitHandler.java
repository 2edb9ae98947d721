package unnamed;

import com.quatalia.dmmobile.DMMobile;

/**
 * Action whose constructor argument is ignored; execute always runs action 5.
 */
final class ExitHandler implements Action {

	ExitHandler(AddDownloadScreen screen) {
	}

	public final void execute() {
		DMMobile.getMidlet().executeAction(5, true);
	}
}
