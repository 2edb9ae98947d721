package unnamed;

/**
 *  Controls all download operations.
 */
public final class MediaController
{
    private static MediaController instance = null;
    private DownloadList           downloadList = null;
    private DownloadManager        downloadManager = null;
    private ProgramOptions         settings = null;
    private boolean                autoResume = true;
    
    /**
     * Depending on the auto-resume option, interrupted and queued downloads are either handed to the manager again
     * or paused.
     */
    private MediaController()
    {
        downloadList = DownloadList.getInstance();
        downloadManager = DownloadManager.getInstance();
        settings = ProgramOptions.getInstance();
        
        autoResume = settings.getBoolean("dmmobile.automaticresumeonstart");
        
        if (autoResume)
        {
            restoreDownloads();
        }
        else
        {
            /* Pause the downloads left queued or interrupted */
            pauseDownloads(DownloadList.getInstance().getDownloadIdsByState(Download.DownloadStatus.QUEUED));
            pauseDownloads(DownloadList.getInstance().getDownloadIdsByState(Download.DownloadStatus.INTERRUPTED));
        }
    }
    
    public final static MediaController getInstance()
    {
        createInstance();
        return instance;
    }
    
    /**
     * Lazy singleton; not synchronized, so first use from two threads could build two instances.
     */
    public final static void createInstance()
    {
        if (instance == null)
            instance = new MediaController();
    }

    /**
     *  Add a download for <code>url</code> and return its id.
     */
    public final static int addDownload(String url)
    {
        // Adds the URL to the list and returns the new entry's id.
        return DownloadList.getInstance().addDownload(url).getId();        
    }
    
    /**
     *  Remove the completed downloads.
     */
    public final void removeCompletedDownloads()
    {
        removeDownloads(downloadList.getDownloadIdsByState(Download.DownloadStatus.COMPLETED));        
    }
    
    /**
     *  Hand the download over to the download manager.
     */
    public final boolean startDownload(final int id)
    {
        return downloadManager.startDownload(id);
    }
    
    /**
     *  Start or queue the downloads in downloadIds, in ascending id order.
     */    
    public final void startDownloads(final int[] downloadIds)
    {
        // Sorts the caller's array in place.
        VersionUtils.sortInts(downloadIds, true);

        for (int i = 0; i < downloadIds.length; i++)
            startDownload(downloadIds[i]);
    }
    
    /**
     *  Remove the downloads with ids in downloadIds array.
     */
    public final void removeDownloads(final int[] downloadIds)
    {   
        for (int i = 0; i < downloadIds.length; i++)
        {            
            int downloadId = downloadIds[i];
            
            downloadList.removeDownload(downloadId);
        }
    }
    
    /**
     *  Pause the downloads with ids in downloadIds array.
     */
    public final void pauseDownloads(final int[] downloadIds)
    {
        for (int i = 0; i < downloadIds.length; i++)
        {            
            int downloadId = downloadIds[i];
    
            // An unknown id gives a null download and a NullPointerException here.
            downloadList.getDownload(downloadId).pause();
        }
    }
    
    /**
     *  Restart, then start or queue the downloads with ids in downloadIds array.
     */    
    public final void restartDownloads(final int[] downloadIds)
    {
        VersionUtils.sortInts(downloadIds, true);

        for (int i = 0; i < downloadIds.length; i++)
        {            
            int downloadId = downloadIds[i];
            Download download = downloadList.getDownload(downloadId);
            
            // Restart happens before handing over so the manager sees the reset state.
            download.restart(1);
            startDownload(downloadId);
        }        
    }
    
    /**
     *  Start or queue all downloads.
     */     
    public final void startAllDownloads()
    {
        startDownloads(downloadList.getDownloadIds());
    }
    
    /**
     *  Clear the queue and remove all downloads.
     */
    public final void removeAllDownloads()
    {
        /* Clear queue so no old data survives */
        downloadManager.cancelQueue();       
        removeDownloads(downloadList.getDownloadIds());
    }
    
    /**
     *  Clear the queue and pause all downloads.
     */
    public final void pauseAllDownloads()
    {
        /* Clear queue so no old data survives */
        downloadManager.cancelQueue();    
        pauseDownloads(downloadList.getDownloadIds());
    }
    
    /**
     *  Mark all downloads as "interrupted".
     */
    public final void interruptAllDownloads()
    {
        /* Clear queue so no old data survives */
        downloadManager.cancelQueue();
        
        final int[] ids = downloadList.getDownloadIds();
        for (int i = 0; i < ids.length; i++)
            downloadList.getDownload(ids[i]).markInterrupted();
    }
    
    /**
     *  Start or queue the interrupted and the queued downloads.
     */
    public final void restoreDownloads()
    {
        startDownloads(downloadList.getDownloadIdsByState(Download.DownloadStatus.INTERRUPTED));
        startDownloads(downloadList.getDownloadIdsByState(Download.DownloadStatus.QUEUED));
    }
    
    /**
     *  Set download details for the given id.
     */
    public final void setDownloadDetails(final int id, final String url, final String fileName)
    {
        Download download = downloadList.getDownload(id);
        download.setUrl(url);
        download.setFileName(fileName);
    }
}
