package unnamed;

/**
 *  Controls all download operations.
 */
public final class MediaController
{
    private static MediaController instance = null;
    private DownloadList           downloadStore = null;
    private DownloadManager        downloadTracker = null;
    private ProgramOptions         settings = null;
    private boolean                autoResume = true;
    
    /**
     * Depending on the auto-resume option, states 6 and 4 are either handed to the manager again
     * or paused.
     */
    private MediaController()
    {
        downloadStore = DownloadList.getInstance();
        downloadTracker = DownloadManager.getInstance();
        settings = ProgramOptions.getInstance();
        
        autoResume = settings.getBoolean("dmmobile.automaticresumeonstart");
        
        if (autoResume)
        {
            restoreDownloads();
        }
        else
        {
            /* Pause the downloads left in states 4 and 6 */
            stopDownloads(DownloadList.getInstance().getDownloadIdsByState(4));
            stopDownloads(DownloadList.getInstance().getDownloadIdsByState(6));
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
     *  Return the id of the download for <code>url</code>.
     */
    public final static int getDownloadState(String url)
    {
        // Adds the URL to the list and returns the new entry's id.
        return DownloadList.getInstance().addDownload(url).getId();        
    }
    
    /**
     *  Remove the downloads in state 2.
     */
    public final void resumeActive()
    {
        removeDownloads(downloadStore.getDownloadIdsByState(2));        
    }
    
    /**
     *  Hand the download over to the download manager.
     */
    public final boolean isDownloadActive(final int id)
    {
        return downloadTracker.startDownload(id);
    }
    
    /**
     *  Check all downloads in downloadIds, in ascending id order.
     */    
    public final void checkDownloads(final int[] downloadIds)
    {
        // Sorts the caller's array in place.
        VersionUtils.sortInts(downloadIds, true);

        for (int i = 0; i < downloadIds.length; i++)
            isDownloadActive(downloadIds[i]);
    }
    
    /**
     *  Remove the downloads with ids in downloadIds array.
     */
    public final void removeDownloads(final int[] downloadIds)
    {   
        for (int i = 0; i < downloadIds.length; i++)
        {            
            int downloadId = downloadIds[i];
            
            downloadStore.removeDownload(downloadId);
        }
    }
    
    /**
     *  Pause the downloads with ids in downloadIds array.
     */
    public final void stopDownloads(final int[] downloadIds)
    {
        for (int i = 0; i < downloadIds.length; i++)
        {            
            int downloadId = downloadIds[i];
    
            // An unknown id gives a null download and a NullPointerException here.
            downloadStore.getDownload(downloadId).pause();
        }
    }
    
    /**
     *  Restart and check the downloads with ids in downloadIds array.
     */    
    public final void startDownloads(final int[] downloadIds)
    {
        VersionUtils.sortInts(downloadIds, true);

        for (int i = 0; i < downloadIds.length; i++)
        {            
            int downloadId = downloadIds[i];
            Download download = downloadStore.getDownload(downloadId);
            
            // Restart happens before handing over so the manager sees the reset state.
            download.restart(1);
            isDownloadActive(downloadId);
        }        
    }
    
    /**
     *  Check all downloads.
     */     
    public final void checkAllDownloads()
    {
        checkDownloads(downloadStore.getDownloadIds());
    }
    
    /**
     *  Clear the queue and remove all downloads.
     */
    public final void resumeAllDownloads()
    {
        /* Clear queue so no old data survives */
        downloadTracker.cancelQueue();       
        removeDownloads(downloadStore.getDownloadIds());
    }
    
    /**
     *  Clear the queue and pause all downloads.
     */
    public final void stopAllDownloads()
    {
        /* Clear queue so no old data survives */
        downloadTracker.cancelQueue();    
        stopDownloads(downloadStore.getDownloadIds());
    }
    
    /**
     *  Mark all downloads as "interrupted".
     */
    public final void completeDownloads()
    {
        /* Clear queue so no old data survives */
        downloadTracker.cancelQueue();
        
        final int[] ids = downloadStore.getDownloadIds();
        for (int i = 0; i < ids.length; i++)
            downloadStore.getDownload(ids[i]).markInterrupted();
    }
    
    /**
     *  Check the downloads in states 6 and 4.
     */
    public final void restoreDownloads()
    {
        checkDownloads(downloadStore.getDownloadIdsByState(6));
        checkDownloads(downloadStore.getDownloadIdsByState(4));
    }
    
    /**
     *  Set download details for the given id.
     */
    public final void setDownloadDetails(final int id, final String url, final String title)
    {
        Download download = null;
        
        download = downloadStore.getDownload(id);
        download.setUrl(url);
        download.setFileName(title);
    }
}
