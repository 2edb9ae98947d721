package unnamed;

/**
 * Passes remote control commands on to the media controller.
 * Arguments are not parsed here; they arrive already parsed and cast to the expected types.
 */
public final class CommandDispatcher {

    /**
     * Take command from external API and pass control onwards
     * 
     * @param command Type of task to execute
     * @param args Arguments of the command
     */
    public static void dispatch(int command, Object[] args) {
        // Arguments are cast without checks, so a wrong type raises ClassCastException. Unknown
        // command codes are ignored.
        switch (command) {
            case 0:
                MediaController.getInstance();
                // Adds the URL to the list; the id is handed to the manager below.
                int id = MediaController.addDownload((String) args[0]);
                // Start the download only when the flag is set
                if ((Boolean) args[1]) {
                    MediaController.getInstance().startDownload(id);
                }
                break;
            case 1:
                MediaController.getInstance().removeDownloads((int[]) args[0]);
                break;

            case 2:
                MediaController.getInstance().pauseDownloads((int[]) args[0]);
                break;

            case 3:
                // The first argument is numeric text. Non-numeric text raises
                // NumberFormatException.
                MediaController.getInstance().setDownloadDetails(Integer.valueOf((String) args[0]).intValue(), (String) args[1],
                      (String) args[2]);

                break;
            case 4:
                MediaController.getInstance().interruptAllDownloads();
                break;

            case 5:
                MediaController.getInstance().restoreDownloads();
                break;

            case 6:
                MediaController.getInstance().pauseAllDownloads();
                break;

            case 7:
                MediaController.getInstance().removeAllDownloads();
                break;

            case 8:
                MediaController.getInstance().startDownloads((int[]) args[0]);
                break;

            case 9:
                MediaController.getInstance().startAllDownloads();
                break;

            case 10:
                MediaController.getInstance().restartDownloads((int[]) args[0]);
                break;
            case 11:
                MediaController.getInstance().removeCompletedDownloads();
                break;
            default:
                break;
        }
    }

}
