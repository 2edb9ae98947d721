/*
 * Shows a two-field form with the URL and file name of one download and, on confirmation,
 * dispatches the edited values as a command. loadDownload has to run before the OK command,
 * because onCommand reads the selected download's id. Both confirm and cancel pop this screen from
 * the screen manager before handing control to the base class.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

public final class DownloadParamsScreen extends ScrollableItemList {

    private InputField urlField = new InputField();
    private InputField filenameField = new InputField();
    private Download selectedDownload;


    public DownloadParamsScreen() {
        this.setTitle(LocalizationSupport.getMessage("window.parameters.title"));
        this.urlField.setHeader(LocalizationSupport.getMessage("params.download.url"));
        this.addItem(this.urlField);
        this.filenameField.setHeader(LocalizationSupport.getMessage("params.download.filename"));
        this.addItem(this.filenameField);
        this.setSoftKeys(LocalizationSupport.getMessage("cmd.cancel"), LocalizationSupport.getMessage("cmd.ok"));
    }

    /**
     * The id is sent as a string together with the two field texts under command code 3; if
     * dispatch throws, an error alert is pushed on top and this screen stays open, skipping the
     * pop and the base handler.
     */
    protected final void onCommand() {
        try {
            Object[] data = new Object[] {
                String.valueOf(this.selectedDownload.getId()),
                this.urlField.getText(),
                this.filenameField.getText()
            };
            CommandDispatcher.dispatch(3, data);
        } catch (AppException x) {
            ScreenManager screen = DMMobile.getScreenManager();
            Alert alert = new Alert(0,
                LocalizationSupport.getMessage("alert.error"),
                LocalizationSupport.getMessage("error.cannotchangeparams", x),
                null);
            screen.pushScreen(alert);
            return;
        }
        DMMobile.getScreenManager().popScreen(); //dispose this screen
        super.onCommand();
    }

    protected final void onClose() {
        DMMobile.getScreenManager().popScreen(); //dispose this screen
        super.onClose();
    }

    /**
     * Fills both fields from the download with the given id and locks them when it has completed;
     * otherwise it makes them editable again, so a lock from an earlier call does not carry over.
     */
    public final void loadDownload(int id) {
        this.selectedDownload = DownloadList.getInstance().getDownload(id);
        this.urlField.setText(this.selectedDownload.getUrl());
        this.filenameField.setText(this.selectedDownload.getFileName());

        // A completed download's fields can't be edited.
        if (this.selectedDownload.getStatus() == Download.DownloadStatus.COMPLETED) {
            this.urlField.setUneditable();
            this.filenameField.setUneditable();
        } else {
            this.urlField.setEditable();
            this.filenameField.setEditable();
        }
    }

}
