package unnamed;

import com.quatalia.dmmobile.DMMobile;

/**
 * Action whose constructor argument is ignored; execute always runs the directory action.
 */
final class ExitHandler implements Action {

	ExitHandler(AddDownloadScreen screen) {
	}

	public final void execute() {
		DMMobile.getMidlet().executeAction(DMMobile.UI_DIRECTORY_ACTION, true);
	}
}
