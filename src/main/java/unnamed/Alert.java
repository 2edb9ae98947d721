package unnamed;

import com.quatalia.dmmobile.DMMobile;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Screen that shows one centred text block with a single close command.
 */
public final class Alert extends ScrollableItemList {
    private int alertType;
    private Screen returnScreen = null;
    private TextBlock bodyText = new TextBlock();

    /**
     * Screen for alert messages.
     * @param alertType One of INFO, WARNING or ERROR
     * @param title Title of message
     * @param body Text to be displayed
     * @param returnScreen Screen to return to
     */
    public Alert(final int alertType, final String title, final String body,
                 final Screen returnScreen) {
        setTitle(title);
        bodyText.setAlignment(Graphics.HCENTER);
        bodyText.setText(body);
        addItem(bodyText);

        // Only a left label is set, so there is no confirm action.
        setSoftKeys(LocalizationSupport.getMessage("cmd.close"), null);

        this.alertType    = alertType;
        this.returnScreen = returnScreen;
    }

    /**
     * Screen for informational alert messages. Closing returns to the main
     * screen.
     *
     * @param body Text to be displayed
     */
    public Alert(final String body) {
        setTitle(LocalizationSupport.getMessage("alert.info"));
        bodyText.setAlignment(Graphics.HCENTER);
        bodyText.setText(body);
        addItem(bodyText);

        setSoftKeys(LocalizationSupport.getMessage("cmd.close"), null);

        // Type 1 plays the INFO sound in onShow.
        this.alertType    = 1;
        this.returnScreen = null;
    }

    /**
     * Closes the alert and returns to the given return screen if one exists
     * or to the main screen otherwise.
     */
    public final void onClose() {
        // Returns to the explicit return screen if there is one. Otherwise it pops the screen
        // stack, and only if that is missing or empty does it run the forced exit.
        if (returnScreen != null) {
            returnScreen.display();
        } else if ((DMMobile.getScreenManager() != null)
                && (!DMMobile.getScreenManager().empty())) {
            DMMobile.getScreenManager().popScreen();
        } else {
            DMMobile.getMidlet().executeAction(DMMobile.UI_FORCED_EXIT_ACTION, false);
        }
    }

    /**
     * Plays the alert's sound, then shows the alert.
     */
    public final void onShow() {
        final Display display = AppContext.getDisplay();

        // Types 0, 1 and 2 play ERROR, INFO and WARNING. Any other value plays no sound.
        switch (alertType) {
        case 0:
            AlertType.ERROR.playSound(display);
            break;

        case 1:
            AlertType.INFO.playSound(display);
            break;

        case 2:
            AlertType.WARNING.playSound(display);
            break;
        }

        super.onShow();
    }
}
