/*
 * Computes and caches where downloads go: a Downloads folder on the memory card or on the first
 * file system root, a directory set in the downloads.directory option, and media directories
 * chosen by file extension. openDirectory keeps one open FileConnection to the default directory,
 * and getAvailableSize and getTotalSize read their figures from that connection. Those size
 * queries return 0 until openDirectory has run, either directly or through the first
 * getDefaultDirectory call. They return 0 again after closeDirectory has released the connection.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.file.FileConnection;

public final class DefaultPaths
{
    /**
     * Connection returned by FileUtils.createDirectory in openDirectory; the size queries read it,
     * and closeDirectory closes and clears it.
     */
    private static FileConnection directoryConnection = null;
    /**
     * Maps a file extension to a media directory URL; initSpecialDirectories fills it lazily on
     * first use and it is never rebuilt afterwards.
     */
    private static Hashtable specialDirectories = null;
    /**
     * Both are cached once computed; a null defaultDirectoryPath also means openDirectory has not
     * yet completed.
     */
    private static String defaultDirectoryPath = null, downloadsPath = null;
    
    public final static String getDownloadsPath()
    {
        if (downloadsPath == null)
        {
            String downloadDir = null;
            
            final String memoryCard = System.getProperty("fileconn.dir.memorycard");
            
            if (memoryCard != null)
                downloadDir = memoryCard + "Downloads" + FileUtils.getPathSeparator();
            else
                downloadDir = "file://" + FileUtils.getPathSeparator() + FileUtils.getFirstSystemRoot() + "Downloads" + FileUtils.getPathSeparator();
            
            downloadsPath = downloadDir;
        }
        return downloadsPath;
    }
    
    public final static String getDefaultDirectory()
    {
        if (defaultDirectoryPath == null) openDirectory(); // Must be opened before usage
        return defaultDirectoryPath;
    }

    public final static Enumeration getSpecialDirectories()
    {
        if (specialDirectories == null)
            initSpecialDirectories();
        // Enumerates values only, so a directory appears once for every extension mapped to it.
        return specialDirectories.elements();
    }
    
    /**
     *  Return the correct download destination 
     *  for file (based on the file extension).
     */
    public final static String getDirectoryFor(final String fileName)
    {
        if (specialDirectories == null)
            initSpecialDirectories();
        
        final String extension = FileUtils.getExtension(fileName);
        String directory = null;
        
        // Extensions with no media mapping fall back to the default download directory, which is
        // opened first if needed.
        if ((directory = (String)specialDirectories.get(extension)) != null)
            return directory;
        else
            return getDefaultDirectory();
    }
    
    /**
     *  Open the downloads directory.
     */
    public final static void openDirectory()
    {        
        final String downloadDirectory = ProgramOptions.getInstance().getString("downloads.directory");
        
        // The literal value default selects the computed Downloads path; any other value is
        // treated as a directory name and normalised by FileUtils.correctDirectoryName.
        if (downloadDirectory.equals("default"))
        {               
            final String directory = getDownloadsPath();
            // The directory is created or opened before the path is cached, so if createDirectory
            // throws, defaultDirectoryPath stays null and the next getDefaultDirectory call tries
            // again.
            directoryConnection = FileUtils.createDirectory(directory);
            defaultDirectoryPath = directory;
        }
        else
        {
            final String directory = FileUtils.correctDirectoryName(downloadDirectory);
            directoryConnection = FileUtils.createDirectory(directory);
            defaultDirectoryPath = FileUtils.correctDirectoryName(downloadDirectory);
        }
    }    
    
    /**
     *  Initialize special directories (for music, pictures and videos).
     */
    private static void initSpecialDirectories()
    {
        String memoryCard = System.getProperty("fileconn.dir.memorycard");
        String videos     = System.getProperty("fileconn.dir.videos");
        String music      = System.getProperty("fileconn.dir.music");
        String images     = System.getProperty("fileconn.dir.graphics");
                
        /* Move the media directories onto the memory card */
        try
        {
            if (memoryCard != null)
            {
                String audioPath = null, videosPath = null, imagesPath = null;
                // Number of leading slash-separated segments removed from each media property
                // before the remainder is appended to the memory card URL.
                int segmentCount = 4;
                
                /* Nokia paths have one more leading segment to skip */
                if (VersionUtils.getPlatform().toLowerCase().indexOf("nokia") != -1)
                    segmentCount = 5;
                
                // All three skips run before any assignment, so a null property makes one of them
                // throw, the empty catch swallows it, and none of the directories is moved; a null
                // result moves only that one directory.
                audioPath  = VersionUtils.skipPathSegments(music, segmentCount);
                videosPath = VersionUtils.skipPathSegments(videos, segmentCount);
                imagesPath = VersionUtils.skipPathSegments(images, segmentCount);
                
                if (audioPath != null)
                    music = memoryCard + audioPath;
                if (videosPath != null)
                    videos = memoryCard + videosPath;
                if (imagesPath != null)
                    images = memoryCard + imagesPath;
            }            
        } catch (Exception e) { }
        
        // Later puts overwrite earlier ones, so an extension listed in several groups maps to
        // images over music over videos.
        specialDirectories = new Hashtable();
        
        if (videos != null)
        {
            final String[] videosExtensions = FileUtils.getVideoExtensions();
            for (int i = 0; i < videosExtensions.length; i++)            
                specialDirectories.put(videosExtensions[i], videos);        
        }
        if (music != null)
        {
            final String[] audioExtensions = FileUtils.getAudioExtensions();
            for (int i = 0; i < audioExtensions.length; i++)            
                specialDirectories.put(audioExtensions[i], music);            
        }
        if (images != null)
        {
            final String[] imageExtensions = FileUtils.getImageExtensions();
            for (int i = 0; i < imageExtensions.length; i++)            
                specialDirectories.put(imageExtensions[i], images);
        }        
    }

    /**
     *  Return available size.
     */
    public final static long getAvailableSize()
    {
        /* On Z770i the value is masked to an unsigned 32-bit number */
        if (VersionUtils.getPlatform().indexOf("Z770i") != -1)
        {
            // The mask keeps the low 32 bits, so a value of -1 becomes 4294967295.
            if (directoryConnection != null)
                return (directoryConnection.availableSize() & 0xffffffffL);      
            else
                return 0;
        }
        else
        {
            // Returns 0 whenever openDirectory has not run or closeDirectory has cleared the
            // connection.
            if (directoryConnection != null)
                return directoryConnection.availableSize();
            else 
                return 0;
        }
    }

    /**
     *  Return total directory size.
     */    
    public final static long getTotalSize()
    {    
        /* On Z770i the value is masked to an unsigned 32-bit number */
        if (VersionUtils.getPlatform().indexOf("Z770i") != -1)
        {
            if (directoryConnection != null)
                return (directoryConnection.totalSize() & 0xffffffffL);
            else 
                return 0;
        }
        else 
        {
            if (directoryConnection != null)
                return directoryConnection.totalSize();
            else 
                return 0;
        }
    }
    
    /**
     *  Close the directory connection.
     */
    public final static void closeDirectory()
    {
        if (directoryConnection == null)
            return;
        
        try
        {
            directoryConnection.close();
            // Cleared only after a successful close; if close throws, the connection is kept and a
            // later call tries again.
            directoryConnection = null;
        }
        catch (Exception e) 
        {
            Logger.warn("[DownloadDirectory.cleanUp()] Error cleaning up: " + e.toString());
        }
    }
}
