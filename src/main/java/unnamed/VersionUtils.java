/*
 * Static helpers for device and build information: the User-Agent string, diagnostic lines with
 * record-store and file-system sizes, dotted version comparison and platform lookup. They also
 * sort int arrays, serialise String-to-String Hashtables as a count followed by UTF key and value
 * pairs, strip leading path segments and build the localized site URL. The only shared state is
 * the cached user agent. initUserAgent must run before getUserAgent returns the MIDlet name and
 * version instead of the generic form.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.content.Registry;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class VersionUtils
{
    private static String userAgent = null;

    public final static String getUserAgent()
    {
        if (userAgent != null)
            return userAgent;
        return "MIDlet (Profile/" + System.getProperty("microedition.profiles") + " " +
              "Configuration/" + System.getProperty("microedition.configuration") + "" +
              "Locale: " + System.getProperty("microedition.locale") + ")";
    }  

    public final static void initUserAgent(final MIDlet midlet)
    {
        if (midlet == null)        
            throw new NullPointerException("[MiscUtils.initUserAgentString] Null pointer");
            
        userAgent = 
            midlet.getAppProperty("MIDlet-Name") + " " + midlet.getAppProperty("MIDlet-Version") + 
            " (Profile/" + System.getProperty("microedition.profiles") + " " +
            "Configuration/" + System.getProperty("microedition.configuration") + 
            "Locale: " + System.getProperty("microedition.locale") + ")";
    }
    
    /**
     * In-place ascending bubble sort: each outer pass carries the smallest remaining value down to
     * position i, so {3,1,2} becomes {1,3,2} after pass 0 and {1,2,3} after pass 1. Equal values
     * are never swapped.
     */
    public final static void sortInts(final int[] array, final boolean local)
    {       
        // Arrays of zero or one element come back untouched; a null array throws
        // NullPointerException here.
        if (array.length <= 1)
            return;
            
        int buf = 0, j = 0;    
            
        for (int i = 0; i < array.length - 1; i++) {
            for (j = array.length - 1; j > i; j--) {
                if (array[j] < array[j - 1]) {
                    buf = array[j - 1];
                    array[j - 1] = array[j];
                    array[j] = buf;
                }
            }
        }
    }
    
    /**
     * Opens an existing store without creating it. A missing store or any other error is logged
     * and reported as -1, and the store is closed on every path where it was opened.
     */
    private final static int getRmsSize(final String id)
    {
        RecordStore rs = null;
        
        try
        {
            rs = RecordStore.openRecordStore(id, false);
            return rs.getSize();
        }
        catch (Exception e)
        {
            Logger.error("[MiscUtils.getRMSSize()] Error: " + e.toString());
            return -1;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.closeRecordStore();
            }
            catch (Exception e)
            {
                Logger.error("[MiscUtils.getRMSSize()] Cleanup: " + e.toString());
            }
        }
    }
    
    
    /**
     * Same pattern as getRmsSize, but returns the space still available to the store.
     */
    private final static int getRmsAvailable(final String id)
    {
        RecordStore rs = null;
        
        try
        {
            rs = RecordStore.openRecordStore(id, false);
            return rs.getSizeAvailable();
        }
        catch (Exception e)
        {
            Logger.error("[MiscUtils.getRMSAvailable()] Error: " + e.toString());
            return -1;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.closeRecordStore();
            }
            catch (Exception e)
            {
                Logger.error("[MiscUtils.getRMSSize()] Cleanup: " + e.toString());
            }
        }
    }
    
    public final static String[] getSystemInfo()
    {
        // Fixed capacity: the fixed lines take up to nine slots, and each record store adds one
        // more.
        String[]   data = new String[100]; // 100 enough?
        String[]   freeData = null;
        String[]   listData = null;
        int        pos = 0;
    
        data[pos++] = "Platform: " + System.getProperty("microedition.platform");
        data[pos++] = "Configuration: " + System.getProperty("microedition.configuration");
        data[pos++] = "Profile: " + System.getProperty("microedition.profiles");
        data[pos++] = "Locale: " + System.getProperty("microedition.locale");
        data[pos++] = "FC API: " + System.getProperty("microedition.io.file.FileConnection.version");
        data[pos++] = "CHAPI: " + System.getProperty("microedition.chapi.version");

        // Added only when FileUtils reports CHAPI support; each registered suffix is appended with
        // a leading space.
        if (FileUtils.supportsChapi())
        {
            String suffixes = "";
            String[] list = Registry.getRegistry(DMMobile.getMidlet().getClass().getName()).getSuffixes();
            
            for (int i = 0; i < list.length; i++)
                suffixes += " " + list[i];
            data[pos++] = "Supported content handler suffixes: " + suffixes;
        }
        
        /* RMS info */
        if ((listData = RecordStore.listRecordStores()) != null)
        {
            for (int i = 0; i < listData.length; i++)
            {
                // Either value may be -1 when the store cannot be opened, and it is passed to
                // formatSize unchanged.
                int size = getRmsSize(listData[i]);
                int free = getRmsAvailable(listData[i]);
                
                data[pos++] = "Record store: " + listData[i] + " (" + 
                        "Size: " + FormatUtil.formatSize(size) + ", " + 
                        "Free: " + FormatUtil.formatSize(free) + ")";
            }
        }
        
        /* Some filesystem data */
        data[pos++] = "File system size: " + FormatUtil.formatSize(DefaultPaths.getTotalSize()) + " (" + DefaultPaths.getTotalSize() + ")";
        // These figures come from the DefaultPaths connection and read 0 until the download
        // directory has been opened.
        data[pos++] = "File system free: " + FormatUtil.formatSize(DefaultPaths.getAvailableSize()) + " (" + DefaultPaths.getAvailableSize() + ")";

        // Copies only the filled slots, so callers get no trailing nulls.
        freeData = new String[pos];
        System.arraycopy(data, 0, freeData, 0, pos);
        
        return freeData;
    }

    /**
     * Writes the entry count, then each key and value with writeUTF. Keys and values must be
     * Strings or the casts throw ClassCastException, and readHashtable reads the same layout back.
     */
    public final static void writeHashtable(final DataOutputStream stream, final Hashtable hashtable) throws IOException  
    {
        if ((stream == null) || (hashtable == null))        
            throw new IllegalArgumentException("[MiscUtils.writeHashtableToStream()] Null argument");

        stream.writeInt(hashtable.size());
   
        Enumeration e = hashtable.keys();
        String key = null, value = null;
        
        while (e.hasMoreElements())
        {
            key   = (String)e.nextElement();
            value = (String)hashtable.get(key);

            stream.writeUTF(key);
            stream.writeUTF(value);
        }
    }
    
    /**
     * Packs dotted parts in base 100 from the left, e.g. "1.2.3" -> 1*1000000 + 2*10000 + 3*100 =
     * 1020300, so "1.1" and "1.1.0" are equal and "1.1" is newer than "1.0.1". Parts of 100 or
     * more overlap the previous part, and parts after the fourth are not counted.
     */
    private final static int parseVersionNumber(final String version)
    {
        // A non-numeric part makes Integer.parseInt throw NumberFormatException, which
        // compareVersions catches.
        final String[] parts = FormatUtil.split(version, ".");

        int result = 0;
        // Integer division steps the multiplier through 1000000, 10000, 100 and 1, then 0, where
        // it stays.
        for (int part = 0, multiplier = 1000000; part < parts.length; part++, multiplier /= 100)
            result += multiplier * Integer.parseInt(parts[part]);
        
        return result;
    }
    
    /**
     * Returns 1, -1 or 0, and reports the versions as equal (0) when either string fails to parse.
     */
    public final static int compareVersions(final String v1, final String v2)
    {
        try
        {
            int value1 = parseVersionNumber(v1);
            int value2 = parseVersionNumber(v2);
 
            if (value1 > value2)
                return 1;
            if (value1 < value2)
                return -1;
        }
        catch (Exception e) { }
        
        return 0;
    }
    
    /**
     * Adds entries to the given table without clearing it, so keys already present are
     * overwritten; a truncated stream ends in an IOException after some entries may already be
     * stored.
     */
    public final static void readHashtable(final DataInputStream stream, final Hashtable hashtable) throws IOException  
    {
        if ((stream == null) || (hashtable == null))        
            throw new IllegalArgumentException("[MiscUtils.readHashtableFromStream()] Null argument");
        
        final int size = stream.readInt();
        String key = null, value = null;
        
        for (int i = 0; i < size; i++)
        {
            key   = stream.readUTF();
            value = stream.readUTF();
                    
            hashtable.put(key, value);
        }        
    }
    
    public final static String getPlatform()
    {
        return System.getProperty("microedition.platform");
    }
    
    /**
     * Passes the given number of slashes from the start and returns everything after the last of
     * them, so "a/b/c/d" with 2 gives "c/d". Returns null when there are too few slashes, and 0
     * segments returns the whole path.
     */
    public final static String skipPathSegments(final String path, final int segments)
    {
        int index = 0;
        
        for (int i = 0; i < segments; i++)
        {    
            if ((index = path.indexOf("/", index)) == -1)
                return null;
             index++;
        }
        return path.substring(index);
    }
    
    /**
     * Returns the localized security notice plus a newline for an AppException with code
     * ERR_PERMISSION or for any SecurityException, and an empty string otherwise.
     */
    public final static String getSecurityMessage(final Exception e)
    {
        String message = "";

        if (e instanceof AppException)
        {                            
            if (((AppException)e).getCode() == FileUtils.ERR_PERMISSION)
                message = LocalizationSupport.getMessage("msg.security") + "\n";
        }
        else if (e instanceof SecurityException)
        {                            
            message = LocalizationSupport.getMessage("msg.security") + "\n";
        }
        
        return message;
    }

    public final static String getSiteUrl()
    {
        String suffix = "", locale = System.getProperty("microedition.locale");

        // Only the first two letters of the locale count, so uk-UA gives uk and the ua/ suffix;
        // any other or missing locale adds nothing to the misc.site base.
        if ((locale != null) && (locale.length() >= 2))
        {
            locale = locale.substring(0, 2).toLowerCase();

            if (locale.equals("uk"))
                suffix = "ua/";
            else if (locale.equals("ru"))
                suffix = "ru/";
        }

        return ProgramOptions.getInstance().getDefaultString("misc.site") + suffix;
    }
}
