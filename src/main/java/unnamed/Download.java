package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Represents a file being (or ready to be) downloaded from the Internet.
 */
public final class Download extends Transfer implements Runnable, Persistable {
  
  // const
  private static final String VERSION_0_4 = "Download-0.4";
  /**
   * Tag written first by externalize; internalize accepts this and VERSION_0_4, and rejects any other
   * tag.
   */
  private static final String VERSION_0_5 = "Download-0.5";
  /**
   * Record store shared by every download; ids come from createRecord on it.
   */
  private static final String DOWNLOADS_STORE_NAME = "DMDownloads";
  
  /** Size value of a download whose size has not been determined yet */
  private static final long SIZE_NOT_SET = -100L;
  
  /** Size value reported when the server does not tell the length */
  private static final long UNKNOWN_SIZE = -1L;
  
  /**
   * Returned by getEstimatedTimeRemaining when speed or size is unknown.
   */
  private static final long TIME_UNKNOWN = -1L;
  /**
   * Chunk size for each read; also caps the buffer when the remaining size is smaller.
   */
  private static final int READ_BUF_SIZE = 32768;
  /**
   * Progress is persisted each time downloadedBytes crosses a multiple of this (32 KB).
   */
  private static final long UPDATE_BYTES = 32768L;
  /**
   * Speed is recomputed only after at least this many milliseconds have passed since the last
   * sample.
   */
  private static final long SPEED_INTERVAL = 1000L;
  /**
   * Progress is also persisted each time elapsedTime crosses a multiple of this many milliseconds.
   */
  private static final long ELAPSED_TIME_STEP = 20L;
  
  /** Download status values */
  public static final class DownloadStatus {
    /**
     * These values are persisted by externalize, so existing numbers must not be reassigned.
     */
    public static final int DOWNLOADING = 0;
    public static final int PAUSED = 1;
    public static final int COMPLETED = 2;
    public static final int ERROR = 3;
    public static final int QUEUED = 4;
    public static final int SUSPENDED = 5;
    public static final int INTERRUPTED = 6;
    public static final int CANCELLED = 7;
  }
 
  // exception support
  
  /** Invalid folder error code */
  private static int directoryErrorCode = AppException.nextId();
  
  /** Invalid file name error code */
  private static int fileNameErrorCode = AppException.nextId();
  
  /** Invalid URL error code */
  private static int urlErrorCode = AppException.nextId();
  
  // reserves an error code that is not used by this class
  static {
    // Runs between urlErrorCode and changeErrorCode, so changeErrorCode skips one code; removing
    // this shifts the value of changeErrorCode.
    AppException.nextId();
  }
  
  /** Change URL error code */
  private static int changeErrorCode = AppException.nextId();

  // fields
  private int id = 0;
  private String url = "";
  /**
   * SIZE_NOT_SET (-100) marks a size not yet asked for; UNKNOWN_SIZE (-1) marks a server that sent
   * no length.
   */
  private long size = SIZE_NOT_SET;
  private long downloadedBytes = 0;
  /**
   * New downloads start paused and only run after start or resume.
   */
  private int status = DownloadStatus.PAUSED;
  private String directory = "";
  private String fileName = "";
  private String generatedFileName = "";
  private String errorMessage = "";
  private Date createdDate = new Date();
  private float speed = 0f;
  private long elapsedTime = 0;
  /**
   * Volatile because run sets it on the download thread while supportsResume reads it
   * unsynchronized.
   */
  private volatile boolean acceptsRanges = false;
  private boolean fileCreated = false;
  private String userAgent = null;
  
  // non-persistable fields
  private static int activeCount = 0;

  
  ///////////////////////////////////////////////////////////////////
  // Methods - Utility - Private
  ///////////////////////////////////////////////////////////////////
  
  private static synchronized void incrementActiveCount() {
    activeCount++;
  }
  
  private static synchronized void decrementActiveCount() {
    activeCount--;
  }
  

  public static synchronized int getActiveCount() {
    return activeCount;
  }
  
  
  ///////////////////////////////////////////////////////////////////
  // Initialization
  ///////////////////////////////////////////////////////////////////

  /**
   * Constructor
   * @param id
   */
  Download( int id ) {
    // Fills this instance from the stored record with the same id.
    this.id = id;
    ObjectStore.getStore(
      DOWNLOADS_STORE_NAME
    ).loadObject( id, this );
  }

  /**
   * Constructor
   * @param url the URL string of the resource
   * @param dir the download directory
   * @param fName the file name, or an empty string to guess it from the URL
   */
  Download( String url, String dir, String fName ) {

    // validations
    checkUrl( url );
    // Both checks run before any field is set or a record is created, so an invalid URL or
    // directory leaves no stored record.
    checkDirectory( dir );

    this.url = url;
    this.directory = dir;
    this.fileName = fName;

    // Captured once at creation and persisted, so resumed requests send the same User-Agent.
    this.userAgent = VersionUtils.getUserAgent();
    // The store assigns the id; the record is written with the state set above.
    this.id = ObjectStore.getStore(
      DOWNLOADS_STORE_NAME
    ).createRecord( this );
  }


  /**
   * {@inheritDoc}
   * @see java.lang.Object#toString()
   */
  public final synchronized String toString() {
    return FormatUtil.formatString( "ID: {0}, File name: {1}, URL: {2}, Directory: {3}",
      new Object[] { String.valueOf( this.id ), this.fileName, this.url, this.directory }
    );
  }
  
  /**
   * Gets the download status
   * @return the localized status string
   */
  public final String getStatusString() {
    String msgId = null;
    switch( this.status ) {
      case DownloadStatus.QUEUED:
        msgId = "download.status.queued";
        break;
      case DownloadStatus.DOWNLOADING:
        msgId = "download.status.downloading";
        break;
      case DownloadStatus.SUSPENDED:
        msgId = "download.status.suspended";
        break;
      case DownloadStatus.PAUSED:
        msgId = "download.status.paused";
        break;
      case DownloadStatus.ERROR:
        msgId = "download.status.error";
        break;
      case DownloadStatus.CANCELLED:
        msgId = "download.status.cancelled";
        break;
      case DownloadStatus.COMPLETED:
        msgId = "download.status.completed";
        break;
      case DownloadStatus.INTERRUPTED:
        msgId = "download.status.interrupted";
        break;
      default:
        // Only reachable if status holds a value outside DownloadStatus, e.g. from a corrupt
        // record.
        throw new IllegalArgumentException(
          "[DownloadStatus.getStatusString()] Unknown status (" + this.status + ")"
        );
    }
    
    return LocalizationSupport.getMessage( msgId );
  }
  
  ///////////////////////////////////////////////////////////////////
  // Methods - Utility - Private - Static - Package-private
  ///////////////////////////////////////////////////////////////////
  
  /**
   * Gets the store that keeps every download
   * @return the downloads' object store
   */
  static ObjectStore getStore() {
    return ObjectStore.getStore(
      DOWNLOADS_STORE_NAME
    );
  }

  
  ///////////////////////////////////////////////////////////////////
  // Methods - Utility - Private - Static
  ///////////////////////////////////////////////////////////////////

  /**
   * Private utility method that checks file name validity
   * @param mdFileName
   */
  private static void checkFileName( String mdFileName ) {
    if( ! FileUtils.isValidPath( mdFileName ) ) {
      throw new AppException(
        null,
        "Download",
        "checkFileName",
        "Invalid download file name (" + mdFileName + ")",
          Download.fileNameErrorCode
      );
    }
  }
  
  /**
   * Private utility method that checks URL validity
   * @param mdUrl
   */
  private static void checkUrl( String mdUrl ) {
    if( ! FileUtils.isHttpUrl( mdUrl ) ) {
      throw new AppException(
        null,
        "Download",
        "checkUrl",
        "Invalid download URL (" + mdUrl + ")",
          Download.urlErrorCode
      );
    }
  }

  /**
   * Checks a directory string
   * @param mdDirectory the string to be checked
   */
  private static void checkDirectory( String mdDirectory ) {
    if( ! FileUtils.isFileUrl( mdDirectory ) ) {
      throw new AppException(
        null,
        "Download",
        "checkDirectory",
        "Invalid download directory (" + mdDirectory + ")",
          Download.directoryErrorCode
      );
    }
  }

  
  
  
  
  ///////////////////////////////////////////////////////////////////
  // Methods - Getters
  ///////////////////////////////////////////////////////////////////

  /** @return the download ID */
  public final int getId() {
    return id;
  }
  
  /**
   * Gets the error message
   * @return the error message or <code>null</code> if the download status is not error (ERROR).
   */
  public final synchronized String getErrorMessage() {
    // The message is kept after leaving ERROR but is hidden, so callers see null for any other
    // status.
    return ( this.status == DownloadStatus.ERROR ) ? this.errorMessage : null;
  }
  
  /** @return the download URL */
  public final synchronized String getUrl() {
    return url;
  }
  
  /** @return the file name */
  public final synchronized String getFileName() {
    return fileName;
  }
  
  /** @return the absolute download folder path e.g. file:///C:/Downloads/ */
  public final synchronized String getDirectory() {
    return directory;
  }

  /** @return the absolute path of the downloaded file e.g. file:///C:/Downloads/Song.mp3 */
  public final synchronized String getFullPath() {
    // Directory is expected to end with a separator, as in the example, because the parts are
    // joined directly.
    return directory + fileName;
  }
  
  /** @return the temporary download file path */
  private synchronized String getTempPath() {
    // Path of the partial file while downloading; generatedFileName is empty until
    // createDownloadFile succeeds.
    return directory + generatedFileName;
  }
  
  /**
   * Gets the file size
   * @return the file size; negative if the size has not been determined or is unknown
   */
  public final synchronized long getSize() {
    return size;
  }
  
  /** @return the number of bytes that have been downloaded so far */
  public final synchronized long getDownloadedBytes() {
    return downloadedBytes;
  }
  
  /** @return the download progress, as a percentage (0-100), or 0 if the download size is not known */
  public final synchronized float getProgress() {
    // Example: 16384 of 65536 bytes gives 25.0. Negative sizes (not set or unknown) give 0.
    return ( size > 0 ? ( (float)downloadedBytes / size ) * 100 : 0 );
  }
  
  /** @return the current status */
  public final synchronized int getStatus() {
    return status;
  }
  
  /**
   * Resets the progress attributes: downloadedBytes, size (to not set), elapsedTime
   */
  private void resetProgress() {
    downloadedBytes = 0;
    // Back to SIZE_NOT_SET so run asks the server for the length again.
    size = SIZE_NOT_SET;
    elapsedTime = 0;
  }
  
  
  ///////////////////////////////////////////////////////////////////
  // Methods - Setters - Private
  ///////////////////////////////////////////////////////////////////
  
  private synchronized void saveState() {
    // Cancelled downloads are marked for deletion, so their state is not written back.
    if( this.status == DownloadStatus.CANCELLED ) {
      return;
    }
    ObjectStore store = Download.getStore();
    if( store != null ) {
      // Writes the current state to the store without notifying listeners.
      store.setSilently( this.id, this );
    }
  }
  
  ///////////////////////////////////////////////////////////////////
  // Methods - Persistence support 
  ///////////////////////////////////////////////////////////////////

  public final void externalize( DataOutputStream dos ) throws IOException {
  
    // write version
    dos.writeUTF( Download.VERSION_0_5 );
    
    // write everything
    dos.writeUTF( url );
    // Field order here must match the VERSION_0_5 branch of internalize exactly.
    dos.writeLong( size );
    dos.writeLong( downloadedBytes );
    dos.writeInt( status );
    dos.writeUTF( directory );
    dos.writeUTF( fileName );
    dos.writeUTF( errorMessage );
    dos.writeLong( createdDate.getTime() );
    dos.writeLong( elapsedTime );
    
    dos.writeBoolean( acceptsRanges );
    dos.writeBoolean( fileCreated );
    dos.writeUTF( userAgent );
    
    // Added in 0.5 after all 0.4 fields, so 0.4 records are read by the same sequence minus this
    // string.
    dos.writeUTF( generatedFileName );
    
  }
  
  /**
   * Called while loading a stored record, before any download thread has run for this instance.
   */
  public final void internalize( DataInputStream dis ) throws IOException {
  
    // read version
    String version = dis.readUTF();
    
    // read accordingly
    if( version.equals( Download.VERSION_0_5 ) ) {

      // read everything
      url = dis.readUTF();
      size = dis.readLong();
      downloadedBytes = dis.readLong();
      status = dis.readInt();
      // No thread can be running for a freshly loaded record, so a stored DOWNLOADING state
      // becomes INTERRUPTED; it is also never counted in activeCount.
      if( status == DownloadStatus.DOWNLOADING ) {
        status = DownloadStatus.INTERRUPTED;
      }
      directory = dis.readUTF();
      fileName = dis.readUTF();
      errorMessage = dis.readUTF();
      createdDate = new Date( dis.readLong() );
      elapsedTime = dis.readLong();
      
      acceptsRanges = dis.readBoolean();
      fileCreated = dis.readBoolean();
      userAgent = dis.readUTF();
      
      // 0.4 records leave generatedFileName empty.
      generatedFileName = dis.readUTF();

    } else if( version.equals( Download.VERSION_0_4 ) ) {

      // read everything
      url = dis.readUTF();
      size = dis.readLong();
      downloadedBytes = dis.readLong();
      status = dis.readInt();
      if( status == DownloadStatus.DOWNLOADING ) {
        status = DownloadStatus.INTERRUPTED;
      }
      directory = dis.readUTF();
      fileName = dis.readUTF();
      errorMessage = dis.readUTF();
      createdDate = new Date( dis.readLong() );
      elapsedTime = dis.readLong();
      
      acceptsRanges = dis.readBoolean();
      fileCreated = dis.readBoolean();
      userAgent = dis.readUTF();
      
    } else {
      throw new AppException(
        null,
        "Download",
        "internalize",
        "Incompatible versions (\"" + Download.VERSION_0_5 + "\":\"" + version + "\")"
          + " or invalid format",
        ObjectStore.storeErrorCode
      );
    }
    
  }

  
  ///////////////////////////////////////////////////////////////////
  // Methods
  ///////////////////////////////////////////////////////////////////
  
  /**
   * Cancels a download and marks it for deletion
   */
  public final synchronized void cancel() {
    // Repeated cancels are ignored so the active count is not decremented twice.
    if( this.status == DownloadStatus.CANCELLED ) {
      return;
    }
    if( this.status == DownloadStatus.DOWNLOADING ) {
      Download.decrementActiveCount();
    }
    this.status = DownloadStatus.CANCELLED;
    // Listeners are told before the record is marked for deletion.
    this.notifyStateChanged();
    
    // mark for deletion
    ObjectStore store = Download.getStore();
    store.deleteObject( this.id );
  }
  
  /**
   * Only PAUSED, ERROR, SUSPENDED and INTERRUPTED downloads move to QUEUED.
   */
  public final synchronized void queue() {
    if( this.status == DownloadStatus.QUEUED ) {
      return;
    }
    if( this.status == DownloadStatus.CANCELLED ) {
      return;
    }
    if( this.status == DownloadStatus.COMPLETED ) {
      return;
    }
    if( this.status == DownloadStatus.DOWNLOADING ) {
      return;
    }
    this.status = DownloadStatus.QUEUED;
    this.saveState();
    this.notifyStateChanged();
  }
  
  /**
   * ERROR, COMPLETED and CANCELLED are final for pause; a running download gives back its active
   * slot.
   */
  public final synchronized void pause() {
    if( this.status == DownloadStatus.PAUSED ) {
      return;
    }
    if( this.status == DownloadStatus.CANCELLED ) {
      return;
    }
    if( this.status == DownloadStatus.COMPLETED ) {
      return;
    }
    if( this.status == DownloadStatus.ERROR ) {
      return;
    }
    if( this.status == DownloadStatus.DOWNLOADING ) {
      Download.decrementActiveCount();
    }
    this.status = DownloadStatus.PAUSED;
    this.saveState();
    this.notifyStateChanged();
  }

  
  /**
   * Only a running download can become INTERRUPTED; other states are left as they are.
   */
  public final synchronized void markInterrupted() {
    if( this.status == DownloadStatus.DOWNLOADING ) {
      Download.decrementActiveCount();
      this.status = DownloadStatus.INTERRUPTED;
      this.saveState();
      this.notifyStateChanged();
    }
  }
  
  /**
   * Starts only a download waiting in the queue; other states are ignored.
   */
  public final synchronized void resume() {
    if( this.status == DownloadStatus.QUEUED ) {
      this.start();
    }
  }
  
  /**
   * Starts (or restarts) a download in a new thread.
   */
  public final synchronized void start() {
    // Guards against a second thread for the same download and against restarting finished or
    // cancelled ones.
    if( this.status == DownloadStatus.DOWNLOADING ) {
      return;
    }
    if( this.status == DownloadStatus.CANCELLED ) {
      return;
    }
    if( this.status == DownloadStatus.COMPLETED ) {
      return;
    }
    // The count is raised before the thread starts; every exit from DOWNLOADING must lower it
    // once.
    Download.incrementActiveCount();
    this.status = DownloadStatus.DOWNLOADING;
    this.saveState();
    // The state is persisted and announced before the new thread reads status in run.
    this.notifyStateChanged();
    this.startThread();
  }
  
  /**
   * Marks the download as failed with the given message
   */
  private synchronized void setError( String errMsg ) {
    // A cancel wins over a later error from the download thread.
    if( this.status == DownloadStatus.CANCELLED ) {
      return;
    }
    if( this.status == DownloadStatus.DOWNLOADING ) {
      Download.decrementActiveCount();
    }
    this.status = DownloadStatus.ERROR;
    this.errorMessage = errMsg;
    this.saveState();
    this.notifyStateChanged();
  }

  /**
   * Starts a new download thread
   */
  private synchronized void startThread() {
    // The thread runs this instance's run method; status is already DOWNLOADING when it starts.
    new Thread( this ).start();
  }
  
  /**
   * Resets the download progress and leaves the download paused
   * @param fileExistsCode not used
   */
  public final synchronized void restart( int fileExistsCode ) {
  
    // validate
    if( this.status == DownloadStatus.CANCELLED ) {
      // A cancelled download is never reset.
      return;
    }
    
    // reset the download
    this.resetProgress();
    
    // assume paused
    if( this.status == DownloadStatus.DOWNLOADING ) {
      // Lowers the count because the status is forced to PAUSED next.
      Download.decrementActiveCount();
    }
    this.status = DownloadStatus.PAUSED;
    this.saveState();
    this.notifyStateChanged();
    
    // start it again
    if( this.status == DownloadStatus.DOWNLOADING ) {
      this.startThread();
    }
  }
  
  /**
   * Private utility method that creates the download file under a unique temporary name
   * @return a {@link FileConnection} instance
   */
  private FileConnection createDownloadFile() {
    FileConnection fc = null;
    try {
      
      // name file
      String tmpName = FileUtils.getUniqueFileName(
        this.directory,
          FileUtils.appendPrtExtension( this.fileName )
      );

      // create the download file
      fc = (FileConnection)Connector.open(
        this.directory + tmpName,
          Connector.READ_WRITE
      );
      // Fails if the file exists; getUniqueFileName is used above to pick a name not already
      // present.
      fc.create();
      
      // remember the temporary name
      this.generatedFileName = tmpName;
      
    } catch( IOException ioe ) {
      // Each failure is rethrown as an AppException with an error code that run maps to a user
      // message.
      throw new AppException(
        ioe,
        "Download",
        "createDownloadFile",
        "Could not create download file (" + this.toString() + "): " + ioe.toString(),
          FileUtils.ERR_IO
      );
    } catch( SecurityException se ) {
      throw new AppException(
        se,
        "Download",
        "createDownloadFile",
        "Could not create download file (" + this.toString() + "): " + se.toString(),
          FileUtils.ERR_PERMISSION
      );
    } catch( AppException ae ) {
      // Rewraps errors from FileUtils while keeping their code, so run can still tell them apart.
      throw new AppException(
        ae,
        "Download",
        "createDownloadFile",
        "Exception occurred (" + this.toString() + ")",
          ae.getCode()
      );
      
    }
    
    return fc;
  }
  
  /**
   * Private utility method that creates / opens the temporary download file
   * @return a {@link FileConnection} instance; the caller has to close it
   */
  private synchronized FileConnection openDownloadFile() {
  
    // Caller owns the returned connection and must close it.
    FileConnection fc = null;
    try {

      // open the download file
      fc = (FileConnection)Connector.open( this.getTempPath(), Connector.READ_WRITE );

      // start from scratch if the file is gone
      if( ! fc.exists() ) {
        // A missing partial file means stored progress is invalid, so progress resets to zero and
        // is saved.
        fc.create();
        this.resetProgress();
        this.saveState();
      } else {
        // Drops any bytes past the last counted position, so the file length equals
        // downloadedBytes before appending.
        fc.truncate( this.downloadedBytes );
      }

    } catch( IOException ioe ) {
      throw new AppException(
        ioe,
        "Download",
        "openDownloadFile",
        "Could not open download file (" + this.toString() + "): " + ioe.toString(),
          FileUtils.ERR_IO
      );
    } catch( SecurityException se ) {
      throw new AppException(
        se,
        "Download",
        "openDownloadFile",
        "Could not open download file (" + this.toString() + "): " + se.toString(),
          FileUtils.ERR_PERMISSION
      );
    
    }
    return fc;
  }

  /**
   * {@inheritDoc}
   * @see java.lang.Runnable#run()
   */
  public final void run() {

    // declare streams
    FileConnection fc = null;
    // Kept outside the try so the finally block can release them.
    OutputStream fos = null;
    InputStream is = null;
    HttpConnection conn = null;
    
    // monitoring
    long currentTime;
    long prevTime = 0;
    long divTime = 0;
    long prevBytes = 0;
    long divBytes = 0;
    
    // progress checkpoints
    long sizeFactor = this.downloadedBytes / UPDATE_BYTES;
    long timeFactor = this.elapsedTime / ELAPSED_TIME_STEP;
    
    // Follows redirects without changing the stored url.
    String tempUrl = url;
    
    try {
      int temp = 0;
      
      // At most 5 requests; after the fifth redirect the last response code is used as is.
      for( int i = 0; i < 5; i++ ) { // up to 5 attempts, following redirects
        // the connection of a redirect is closed before the next one opens
        if( conn != null ) {
          conn.close();
        }
        conn = (HttpConnection)Connector.open( tempUrl, Connector.READ, true );
        
        // set request properties - resume support
        conn.setRequestProperty( "Range", "bytes=" + this.downloadedBytes + "-" );
        conn.setRequestProperty( "User-Agent", this.userAgent );
        
        temp = conn.getResponseCode();
        
        // Starts the background update tasks once per run of the program; later calls do nothing.
        Updater.start();

        // if user had cancelled the download, then terminate immediately
        if( this.status != DownloadStatus.DOWNLOADING ) {
          return;
        }
        
        // Only 302 and 303 are followed; any other code ends the loop.
        if( temp == HttpConnection.HTTP_MOVED_TEMP
        || temp == HttpConnection.HTTP_SEE_OTHER ) {
          String location = conn.getHeaderField("Location");
          if(location.startsWith("/")){
            // resolve against the scheme and host of the current URL
            int hostEnd = tempUrl.indexOf( '/', tempUrl.indexOf( "://" ) + 3 );
            tempUrl = ( hostEnd < 0 ? tempUrl : tempUrl.substring( 0, hostEnd ) ) + location;
          } else {
            tempUrl = location;
          }
        } else {
          break;
        }
      }
      
      // Any non-2xx code, including 206 and a redirect left after 5 tries, other than 2xx fails
      // the download.
      if( (temp / 100) != 2 ) {
        this.setError(
          LocalizationSupport.getMessage(
            "error.download.internet",
            new Object[] { conn.getResponseMessage() }
          )
        );
        
        Logger.error(
          "[Download.run()] HTTP error (Code: " + temp
          + ", Response: " + conn.getResponseMessage()
          + ", " + this.toString() + ")"
        );
          
        return;
      }
      
      // try to create the download file if a filename was given
      if( ! fileCreated ) {
        
        // if file name not provided, try guessing it from the URL
        if( this.fileName.equals( "" ) ) {
          // Name is guessed from the final URL after redirects.
          this.fileName = FileUtils.getFileName( tempUrl );
        }
        
        // validate file name (guessed or not)
        Download.checkFileName( this.fileName );
        
        // attempt to create the download file
        fc = this.createDownloadFile();
        this.fileCreated = true;
        
      } else {
      
        // open the download file
        fc = openDownloadFile();
      }
      
      // if user had cancelled the download, then terminate immediately
      if( this.status != DownloadStatus.DOWNLOADING ) {
        return;
      }
      
      // determine whether the file accepts ranges and figure out the size
      String acceptRanges = conn.getHeaderField( "Accept-Ranges" );
      // A 206 reply proves the server honoured the Range header even without an Accept-Ranges
      // header.
      int responseCode = conn.getResponseCode();
      acceptsRanges = ( acceptRanges != null && ! acceptRanges.equals( "none" ) )
                      || responseCode == 206;
      // Length of this response; for a resumed request it counts only the remaining bytes.
      long contentLength = conn.getLength(); // this long may be -1

      // remember the size if it has not been set yet
      if( this.size == SIZE_NOT_SET ) {
        // Only the first response sets the size; a resumed run keeps the stored total.
        this.size = contentLength;
      }
      
      // restart if accept ranges is false
      if( ! acceptsRanges || contentLength < 0 ) {
        this.downloadedBytes = 0;
        this.elapsedTime = 0;
        fc.truncate( 0 );
      }
      
      // persist the current state in the store
      this.saveState();
      
      // monitoring
      prevTime = System.currentTimeMillis();
      
      // open output streams to save the stuff
      fos = fc.openOutputStream( this.downloadedBytes );
      is = conn.openInputStream();
      
      // read and save the stuff
      while( this.status == DownloadStatus.DOWNLOADING ) {
      
        // a buffer
        int numBytes = 0;
        byte[] byteBuffer = null;
          
        // if the total size is unknown, then...
        if( this.size < 0 ) {
          byteBuffer = new byte[READ_BUF_SIZE];
          while( numBytes < READ_BUF_SIZE
          && ( temp = is.read() ) != -1 ) {
            byteBuffer[numBytes++] = (byte)temp;
          }
          if( numBytes == 0 ) { // unfortunately, there are no more bytes to read
            break;
          }
            
        } else {
          // Known length: never reads past the expected total.
          if( (this.size - this.downloadedBytes) > READ_BUF_SIZE ) {
            byteBuffer = new byte[ READ_BUF_SIZE ];
          } else {
            // Example: size 100000 and downloadedBytes 98304 gives a 1696-byte buffer.
            byteBuffer = new byte[((int)this.size) - ((int)this.downloadedBytes) ];
          }
      
          // read data
          if( ( numBytes = is.read( byteBuffer ) ) == -1 ) {
            break;
          }
        }

        // save data
        fos.write( byteBuffer, 0, numBytes );
        
        // get the time				
        currentTime = System.currentTimeMillis();	
        
        // get contributing time and bytes
        divTime = currentTime - prevTime;
        divBytes += numBytes;
        
        // Speed, elapsed time and byte count are updated together under the lock that their
        // getters use.
        synchronized( this ) {
          if(divTime >= SPEED_INTERVAL) {
            // Example: 65536 bytes over 2000 ms gives 32768 bytes per second.
            this.speed = (float)(divBytes / (divTime / 1000.0f));
            this.elapsedTime += divTime;
            prevTime = currentTime;
            divBytes = 0;
          }
  
          // increment the number of downloaded bytes
          this.downloadedBytes += numBytes;
          
        }  
        
        // if we have reached a 32KB interval
        if( ( this.downloadedBytes / UPDATE_BYTES ) > sizeFactor ) {
          sizeFactor = this.downloadedBytes / UPDATE_BYTES;
          this.saveState();
        } else if( ( this.elapsedTime / ELAPSED_TIME_STEP )
        > timeFactor ) {
          timeFactor = this.elapsedTime / ELAPSED_TIME_STEP;
          this.saveState();
        }
        
        // if the size is known and we have downloaded everything
        if( this.size == this.downloadedBytes ) {
          break;
        }
      }
      
      // if we have successfully downloaded everything...
      if( this.status == DownloadStatus.DOWNLOADING ) {
        
        // if we could not determine file size earlier or if we finished with no errors
        if( this.size == this.downloadedBytes || this.size == UNKNOWN_SIZE ) {
          // The data is flushed and the file closed for writing before it counts as completed.
          fos.close();
          this.status = DownloadStatus.COMPLETED;
          // Lowers the count here because status is set directly rather than through setError or
          // pause.
          Download.decrementActiveCount();
          
          // now we can correctly set the size
          if( this.size == UNKNOWN_SIZE ) {
            this.size = this.downloadedBytes;
          }
          
          // try to rename it back
          try {
            // Picks a final name not already used in the directory, which may differ from the
            // requested one.
            String newName = FileUtils.getUniqueFileName( this.directory, this.fileName );
            fc.rename( newName );
            // Stored only after the rename succeeds, so a failed rename keeps the old name.
            this.fileName = newName;
            // persist the state in the store
            this.saveState();
            // notify the listeners
            this.notifyStateChanged();
          } catch( IOException ioe ) {
            this.setError(
              LocalizationSupport.getMessage( "error.download.rename.io" )
            );
            Logger.error(
              "[Download.run()] Could not rename the download file ("
                + this.toString() + "): " + ioe.toString()
            );
          } catch( SecurityException se ) {
            this.setError(
              LocalizationSupport.getMessage( "error.download.rename.access" )
            );
            Logger.error(
              "[Download.run()] Could not rename the download file ("
                + this.toString() + "): " + se.toString()
            );
          }
            
        } else {
          this.setError(
            LocalizationSupport.getMessage( "error.download.unknown" )
          );
          Logger.error( "[Download.run()] The size and number of downloaded bytes are not the same" );
        }
      }
      
    } catch( IOException ioe ) {
      this.setError(
        LocalizationSupport.getMessage( "error.download.io" )
      );
      Logger.error( "[Download.run()] I/O error (" + this.toString() + "): "
        + ioe.toString() );
    } catch( SecurityException se ) {
      this.setError(
        LocalizationSupport.getMessage( "error.download.access" )
      );
      Logger.error( "[Download.run()] I/O operation not permitted ("
        + this.toString() + "): " + se.toString() );
    } catch( AppException ae ) {
      // Maps each AppException code to a localized message; any code not listed is reported as
      // unknown.
      int errCode = ae.getCode();
      if( errCode == FileUtils.ERR_PERMISSION ) {
        this.setError(
          LocalizationSupport.getMessage( "error.download.access" )
        );
        Logger.error( "[Download.run()] I/O operation not permitted ("
          + this.toString() + "): " + ae.toString() );
      } else if( errCode == FileUtils.ERR_IO ) {
        this.setError(
          LocalizationSupport.getMessage( "error.download.io" )
        );
        Logger.error( "[Download.run()] I/O error (" + this.toString()
          + "): " + ae.toString() );
        
      } else if( errCode == Download.fileNameErrorCode ) {
        this.setError(
          LocalizationSupport.getMessage( "error.download.io" )
        );
        Logger.error( "[Download.run()] Invalid download file name ("
          + this.toString() + "): " + ae.toString() );
          
      } else {
        this.setError(
          LocalizationSupport.getMessage( "error.download.unknown" )
        );
        Logger.error( "[Download.run()] Exception occurred (" + this.toString()
          + "): " + ae.toString() );
      }
    } catch( Exception e ) {
      this.setError(
        LocalizationSupport.getMessage( "error.download.unknown" )
      );
      Logger.error( "[Download.run()] Unhandled exception ("
        + this.toString() + "): " + e.toString() );
            
    } finally {
      try {
        // Current speed is zeroed however the thread ends, so a stopped download shows no speed.
        this.speed = 0;
      } catch( Exception e ) {
        Logger.error( "[Download.run()] Cleanup (" + this.toString() + "): " + e.toString() );
      }
      try {
        if( fos != null && this.status != DownloadStatus.COMPLETED ) {
          fos.flush();
          fos.close();
        }
      } catch( Exception e ) {
        Logger.error( "[Download.run()] Cleanup (" + this.toString() + "): " + e.toString() );
      }
      if( fc != null ) {
        try {
          fc.close();
        } catch( Exception e ) {
          Logger.error( "[Download.run()] Cleanup (" + this.toString() + "): " + e.toString() );
        }
      }
      try {
        if( is != null ) {
          is.close();
        }
        if( conn != null ) {
          conn.close();
        }
      } catch( Exception e ) {
        Logger.error( "[Download.run()] Cleanup (" + this.toString() + "): " + e.toString() );
      }
    }
  }

  /**
   * Logs and informs listeners; callers persist the state themselves.
   */
  private void notifyStateChanged() {
    Logger.info(
      "Download state changed (Status: " + this.getStatusString() + ", " + this.toString() + ")"
    );
    this.fire( "DL_S" );
  }
  
  public final Date getCreatedDate() {
    // Returns a copy so callers cannot change the stored creation date.
    return new Date( this.createdDate.getTime() );
  }

  /** @return the current speed (bytes/secs) */
  public final synchronized float getSpeed() {
    return speed;
  }
  
  /** @return the average speed (bytes/secs) */
  public final synchronized float getAverageSpeed() {
    // Bytes per second over measured time; e.g. 500000 bytes in 10000 ms gives 50000.
    return ( this.elapsedTime != 0 ) ? (float)1000 * this.downloadedBytes / this.elapsedTime : 0;
  }

  public final synchronized long getElapsedSeconds() {
    return this.elapsedTime / 1000;
  }
  
  /**
   * @return the estimated time remaining in seconds.
   * Returns -1 if the speed or the size is unknown
   */
  public final synchronized long getEstimatedTimeRemaining() {
    if( this.speed != 0 && this.size != UNKNOWN_SIZE ) {
      // Uses the latest interval speed; e.g. 64000 bytes left at 32000 bytes per second gives 2
      // seconds.
      return (long)( ( this.size - this.downloadedBytes ) / this.speed );
    } else {
      return TIME_UNKNOWN;
    }
  }
  
  /** @return whether the server accepts ranges, so that the download can be resumed */
  public final boolean supportsResume() {
    return this.acceptsRanges;
  }
  
  /**
   * Sets the URL
   * @param mdUrl the URL string of the resource
   */
  public final synchronized void setUrl( String mdUrl ) {
    
    // if unchanged, do nothing
    if( mdUrl.equals( this.url ) ) {
    
      // do nothing
    
    } else {
      
      // the URL cannot be changed while downloading
      if( this.status == DownloadStatus.DOWNLOADING ) {
        throw new AppException(
          null,
          "Download",
          "setFileName",
          "Could not change URL while downloading",
            Download.changeErrorCode
        );
      }
      
      // validate
      Download.checkUrl( mdUrl );
      // Changing the URL also replaces the file name with one guessed from the new URL.
      String guessedFileName = FileUtils.getFileName( mdUrl );
      Download.checkFileName( guessedFileName );

      // we need to create the download file now
      this.acceptsRanges = false;
      this.fileCreated = false;
      this.fileName = guessedFileName;
      this.url = mdUrl;
      
      // now just restart
      this.restart( 1 );
    }
  }

  /**
   * Sets the file name
   * @param mdFileName the name of the downloaded resource
   */
  public final synchronized void setFileName( String mdFileName ) {
  
    // if unchanged, do nothing
    if( mdFileName.equals( this.fileName ) ) {
      
      // do nothing
    
    } else {
    
      // 1. validate
      Download.checkFileName( mdFileName );
      
      // 2. override
      this.fileName = mdFileName;
    }
    
  }
}
