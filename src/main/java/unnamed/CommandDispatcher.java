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
                int pos = MediaController.getDownloadState((String) args[0]);
                // Select the entry only when the flag is set
                if ((Boolean) args[1]) {
                    MediaController.getInstance().isDownloadActive(pos);
                }
                break;
            case 1:
                int[] positions = (int[]) args[0];
                MediaController.getInstance().removeDownloads(positions);
                break;

            case 2:
                int[] positions2 = (int[]) args[0];
                MediaController.getInstance().stopDownloads(positions2);
                break;

            case 3:
                // The first argument is numeric text. Non-numeric text raises
                // NumberFormatException.
                MediaController.getInstance().setDownloadDetails(Integer.valueOf((String) args[0]).intValue(), (String) args[1],
                      (String) args[2]);

                break;
            case 4:
                MediaController.getInstance().completeDownloads();
                break;

            case 5:
                MediaController.getInstance().restoreDownloads();
                break;

            case 6:
                MediaController.getInstance().stopAllDownloads();
                break;

            case 7:
                MediaController.getInstance().resumeAllDownloads();
                break;

            case 8:
                int[] positions3 = (int[]) args[0];
                MediaController.getInstance().checkDownloads(positions3);
                break;

            case 9:
                MediaController.getInstance().checkAllDownloads();
                break;

            case 10:
                int[] positions4 = (int[]) args[0];
                MediaController.getInstance().startDownloads(positions4);
                break;
            case 11:
                MediaController.getInstance().resumeActive();
                break;
            default:
                break;
        }
    }

}
