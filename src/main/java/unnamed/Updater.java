/*
 * Runs background update work: start launches three helper threads at most once, and the
 * package-level methods query remote endpoints configured in ProgramOptions. updateDirectory and
 * updateVersionInfo each skip work when their last recorded check is newer than "update.interval".
 * Otherwise they read a short "version,value" reply through fetchPair and act on it.
 * sendNotification makes one HTTP request and records success so it is not repeated. Every method
 * catches and logs its own failures instead of throwing to the caller.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.io.InputStreamReader;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class Updater {
  
  // static variables
  private static boolean initialized = false;
  private static ProgramOptions settings = ProgramOptions.getInstance();

  /**
   * Performs some initialization. If called more than once, then subsequent calls will not have any effect.
   */
  public static synchronized void start() {
    // The flag is set under the class lock before any thread starts, so repeated or concurrent
    // calls start the three threads only once per run.
    if( ! initialized ) {
      initialized = true;
      new Thread( new InitRunnable() ).start();
      new Thread( new StopRunnable() ).start();
      new Thread( new NotificationTask() ).start();
    }
  }
  
  
  ///////////////////////////////////////////////////////////////////
  // Methods - Utility - Private
  ///////////////////////////////////////////////////////////////////
  
  /**
   * Fetches the comma-separated values file and reads the columns
   * @param urlStr the file's URL
   * @return the string array with: version, value
   * @throws Exception if an error occurs
   */
  private static String[] fetchPair( String urlStr ) throws Exception {
    
    // fetch data
    HttpConnection conn = (HttpConnection)Connector.open( urlStr, Connector.READ );
    InputStreamReader isr = null;
    
    // read all
    char[] buf = new char[200];
    // Reads until the end of the reply or 200 chars, however the reply is split; data beyond 200
    // chars is ignored.
    int size = 0, n;
    try {
      isr = new InputStreamReader( conn.openInputStream() );
      while( size < 200 && ( n = isr.read( buf, size, 200 - size ) ) != -1 ) {
        size += n;
      }
    } finally {
      if( isr != null ) {
        isr.close();
      }
      conn.close();
    }
    // Only the first size chars were filled; copying them out keeps the unused zero chars of buf
    // out of the string.
    char[] buf2 = new char[size];
    System.arraycopy( buf, 0, buf2, 0, size );
    String fileStr = new String( buf2 );

    // split them in
    String ver = fileStr.substring( 0, fileStr.indexOf( ',' ) );
    // For a reply "1.2,abc" this gives ver "1.2" and other "abc", including any trailing line
    // break. A reply with no comma makes the line above throw, which the callers catch and log.
    String other = fileStr.substring( fileStr.indexOf( ',' ) + 1 );
    
    // done -- return
    return new String[] { ver, other };
  }
  
  
  ///////////////////////////////////////////////////////////////////
  // Methods
  ///////////////////////////////////////////////////////////////////
  
  /**
   * Updates the directory if a newer version is available
   */
  static void updateDirectory() {
    try {
      
      long lastUpdate = settings.getLong( "update.lastupdatedir" );
      long updateInterval = settings.getDefaultLong( "update.interval" );
      // Example: lastUpdate 1000, interval 500, now 1400 gives 400 < 500, so the check is skipped;
      // at now 1600 it runs.
      boolean recent = ( ( System.currentTimeMillis() - lastUpdate ) < updateInterval );
      if( recent ) {
        return;
      }
      
      // fetch
      Logger.info( "Checking directory version..." );
      String urlStr = settings.getDefaultString( "update.directoryversionurl" );
      String[] pair = fetchPair( urlStr );
      String availableDirectoryVersion = pair[0];
      String availableDirectoryUrl = pair[1];
      String currentDirectoryVersion = DMMobile.getDirectory().getVersion();
      
      // compare, act
      if( VersionUtils.compareVersions( availableDirectoryVersion, currentDirectoryVersion ) > 0 ) {
        
        // Only a strictly newer version, where compareVersions is positive, replaces the
        // directory; an equal or older one falls to the else branch.
        Logger.info( "Done checking directory version. Updating directory (" + currentDirectoryVersion
          + " -> " + availableDirectoryVersion + ")..." );
        // update directory
        Directory newDir = new Directory( true );
        // The new directory is fully loaded before setDirectory installs it, so a failure here
        // leaves the current directory in place. The timestamp is also left unwritten, so the next
        // call retries.
        newDir.loadFromUrl( availableDirectoryUrl );
        DMMobile.setDirectory( newDir );
        newDir.resume( false );
        
        // update settings
        settings.setLong( "update.lastupdatedir", System.currentTimeMillis() );
        
        // done
        Logger.info( "Done updating directory" );
        
      } else {
        // The timestamp is not updated on this path, so while the versions match, every call
        // fetches again.
        Logger.info( "Done checking the directory version. No update needed" );
      }

    } catch( Exception e ) {
      // Any failure, including a malformed reply, ends here without touching settings.
      Logger.error( "[Updater.updateDirectory()] Error updating directory: " + e.toString() );
    }
  }
  
  /**
   * Updates the available version
   */
  static void updateVersionInfo() {
    try {
      
      long lastUpdate = settings.getLong( "update.lastupdateversion" );
      long updateInterval = settings.getDefaultLong( "update.interval" );
      boolean recent = ( ( System.currentTimeMillis() - lastUpdate ) < updateInterval );
      if( recent ) {
        return;
      }
      
      Logger.info( "Checking the available version..." );
      
      // fetch
      String urlStr = settings.getDefaultString( "update.versionurl" );
      String[] result = fetchPair( urlStr );
      String availableVersion = result[0];
      String updateUrl = result[1];
      
      // update settings
      settings.setString( "update.availableversion", availableVersion );
      // Unlike updateDirectory, the timestamp is written on every successful fetch, whatever
      // version came back.
      settings.setLong( "update.lastupdateversion", new Date().getTime() );
      settings.setString( "update.updateurl", updateUrl );

      Logger.info( "Done checking the available version" );
      
    } catch( Exception e ) {
      Logger.error( "[Updater.updateVersionInfo()] Error getting available version: "
        + e.toString() );
    }
  }
  
  static void sendNotification() {
    // Once a 2xx reply has been recorded, the notification is never sent again.
    if( settings.getBoolean( "update.sentnotification" ) ) {
      return;
    }
    HttpConnection conn = null;
    try {
      Logger.info( "Sending notification..." );
      String urlStr = settings.getDefaultString( "update.notificationurl" );
      // conn is assigned inside the expression so the finally block can close it even if
      // getResponseCode throws.
      int code = ( conn = (HttpConnection)Connector.open( urlStr, Connector.READ ) )
        .getResponseCode();
      // Any 2xx code counts as delivered; other codes leave the flag unset, so a later call tries
      // again.
      if( code / 100 == 2 ) {
        settings.setBoolean( "update.sentnotification", true );
        Logger.info( "Done successfully sending notification" );
      } else {
        Logger.info( "Done unsuccessfully sending notification "
          + "(Response code: " + code + ")" );
      }
    } catch( Exception e ) {
      Logger.error( "[Updater.sendNotification()] Error sending notification: " + e.toString() );
    } finally {
      try {
        if( conn != null ) {
          conn.close();
        }
      } catch( Exception e ) {
        Logger.error( "[Updater.sendNotification()] Cleanup: " + e.toString() );
      }
    }
  }
}
