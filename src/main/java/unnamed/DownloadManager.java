package unnamed;

/**
 * Singleton that limits how many downloads run at once and queues the rest.
 */
public final class DownloadManager implements Listener {

    private static DownloadManager instance = null;
    private DownloadList downloadList = null;
    private RingBuffer queue = new RingBuffer();

    private int maxSimultaneous;


    /**
     * Hidden constructor.
     */
    private DownloadManager() {
        this.downloadList = DownloadList.getInstance();
        this.maxSimultaneous = ProgramOptions.getInstance().getInt("downloads.maxsimultaneous");
    }

    public static synchronized DownloadManager getInstance() {
        if (DownloadManager.instance == null) {
            DownloadManager.instance = new DownloadManager();
        }
        return DownloadManager.instance;
    }

    /**
     * Starts queued downloads while slots are available.
     */
    private synchronized void startQueued() {
        // Starts queued downloads until the queue empties or the active count reaches the limit.
        while (!this.queue.isEmpty() && Download.getActiveCount() < this.maxSimultaneous) {
            Download download = (Download)this.queue.take();
            download.resume();
        }
    }

    /**
     * Starts the specified download immediately or adds it to the queue depending
     * on the maximum simultaneous option.
     */
    public final synchronized boolean startDownload(int id) {
        Download download = this.downloadList.getDownload(id);
        int status = download.getStatus();
        // A running download is treated as already handled and reported as success.
        if (status == Download.DownloadStatus.DOWNLOADING) {
            return true;
        }
        if (Download.getActiveCount() < this.maxSimultaneous) { //a slot is available
            download.start(); //start immediately
            download.addListener(this); //start download queue on completion
            return true;
        } else {
            if (this.queue.isFull()) { //try queueing if not full
                // False means the download was neither started nor queued.
                return false;
            } else {
                this.queue.put(download);
                download.queue();
                download.addListener(this);
                return true;
            }
        }
    }

    public final synchronized void cancelQueue() {
        this.queue.clear();
    }


    public final void handle(Transfer transfer, Object event) {
        // On a DL_S event a free slot may exist, so queued downloads are retried. The listener
        // stays while the download is queued or running.
        if (event.equals("DL_S")) {
            Download download = (Download)transfer;
            int status = download.getStatus();
            if (status != Download.DownloadStatus.QUEUED && status != Download.DownloadStatus.DOWNLOADING) {
                download.removeListener(this);
            }
            this.startQueued();
        }
    }

}
