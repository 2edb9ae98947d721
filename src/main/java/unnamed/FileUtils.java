/*
 * Gathers static helpers for file URLs and names: parsing of paths and extensions, URL checks,
 * existence tests, unique-name generation, directory creation, and opening files through the
 * content handler registry. Methods that open a FileConnection rethrow IOException as an
 * AppException with ERR_IO and SecurityException as one with ERR_PERMISSION. Connections opened
 * only to run a check are closed in a finally block, and any failure to close is logged.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileUtils {

    /**
     * Each id is drawn from AppException's counter in declaration order when the class loads, so
     * callers compare against these fields rather than fixed numbers.
     */
    public static final int ERR_PERMISSION = AppException.nextId();
    public static final int ERR_IO = AppException.nextId();
    public static final int ERR_INVALID_PATH = AppException.nextId();

    private static char pathSeparator = '/';
    private static char extensionDot = '.';
    private static char openParen = '(';
    private static char closeParen = ')';


     public static char getPathSeparator() {
         return pathSeparator;
     }

    /**
     * Returns the first root the file-system registry lists, or null when it lists none; a
     * SecurityException from the listing becomes an ERR_PERMISSION AppException.
     */
    public static String getFirstSystemRoot() {
        String root = null;
        try {
            Enumeration e = FileSystemRegistry.listRoots();
            if (e.hasMoreElements()) {
                root = (String) e.nextElement();
            }
        } catch (SecurityException sx) {
            throw new AppException(sx, "FileUtils", "getFirstSystemRootDirectory",
                "I/O operation not permitted", FileUtils.ERR_PERMISSION);
        }
        return root;
    }

    public static String[] getImageExtensions() {
        return new String[] { "png", "jpg", "jpeg", "gif", "svg", "bmp" };
    }
    public static String[] getAudioExtensions() {
        return new String[] { "mp3", "wav", "ogg", "mid" };
    }
    public static String[] getVideoExtensions() {
        return new String[] { "avi", "3gp", "mov", "mpg" };
    }

    /**
     * The open connection is returned to the caller, who must close it; on failure it is closed
     * here.
     */
    public static FileConnection createDirectory(String url) {
        FileConnection conn = null;
        boolean created = false;
        try {
            conn = (FileConnection) Connector.open(url);
            // An existing directory is accepted as it is, so calling this twice with the same URL
            // succeeds both times.
            if (!conn.exists()) {
                conn.mkdir();
            }
            // The flag is set only once the directory exists, so the finally block closes the
            // connection on any exception and leaves it open on success.
            created = true;
        } catch (IOException iox) {
            throw new AppException(iox, "FileUtils", "createDirectory",
                "Error creating directory (Path: " + url + ")", FileUtils.ERR_IO);
        } catch (SecurityException sx) {
            throw new AppException(sx, "FileUtils", "createDirectory",
                "I/O operation not permitted (Path: " + url + ")", FileUtils.ERR_PERMISSION);
        } finally {
            if (!created && conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                }
            }
        }
        return conn;
    }

    public static String getNameWithoutExtension(String fileName) {
        // Everything up to the last separator is dropped, then everything from the last dot:
        // "dir/a.b.txt" becomes "a.b", and "notes" with no dot comes back unchanged.
        fileName = fileName.substring(fileName.lastIndexOf(pathSeparator) + 1); //in case a path is specified
        int index = fileName.lastIndexOf(extensionDot);
        if (index == -1) {
            return fileName;
        }
        return fileName.substring(0, index);
    }

    public static String getFileName(String filePath) {
        int queryPos = filePath.indexOf('?');
        String fileName = filePath;
        if (queryPos != -1) {
            fileName = filePath.substring(0, queryPos);
        }
        int index = fileName.lastIndexOf(pathSeparator);
        if (index == -1) {
            return fileName;
        }
        return fileName.substring(index + 1);
    }

    public static String getExtension(String fileName) {
        int pathPos = fileName.lastIndexOf(pathSeparator);
        int i = fileName.lastIndexOf(extensionDot);
        // A dot that comes before the last separator belongs to a directory name, so
        // "dir.v2/readme" gives an empty extension, while "dir/a.tar.gz" gives "gz".
        if (i == -1 || pathPos > i) {
            return "";
        }
        return fileName.substring(i + 1);
    }

    /**
     * Opens the URL only to ask whether it exists and closes it afterwards; a failure to open
     * becomes an AppException rather than a false result.
     */
    public static boolean fileExists(String url) {
        boolean fileExists = false;
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(url);
            fileExists = fc.exists();
        } catch (IOException iox) {
            throw new AppException(iox, "FileUtils", "fileExists",
                "I/O error (Path: " + url + ")", FileUtils.ERR_IO);
        } catch (SecurityException sx) {
            throw new AppException(sx, "FileUtils", "fileExists",
                "I/O operation not permitted (Path: " + url + ")", FileUtils.ERR_PERMISSION);
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception x) {
                Logger.error("[FileUtils.fileExists()] Cleanup: " + x.toString());
            }
        }
        return fileExists;
    }

    /**
     * Tries the given name first, then base(n).ext with n counting up from 0, and stops at the
     * first name not present in dirName. For "a.txt", with "a.txt" and "a(0).txt" taken, the
     * result is "a(1).txt". dirName is concatenated directly, so it must already end with a
     * separator.
     */
    public synchronized static String getUniqueFileName(String dirName, String fileName) {
        FileConnection fc = null;
        String name = fileName;
        String extension = FileUtils.getExtension(name);
        String baseName = FileUtils.getNameWithoutExtension(name);
        int count = 0;
        while (true) {
            try {
                // Each probe opens read-only, and the finally block closes it before the next turn
                // of the loop, the break path included.
                fc = (FileConnection)Connector.open(dirName + name,
                                           Connector.READ);
                if (!fc.exists()) {
                    break;
                }
                name = baseName + openParen + count + closeParen + extensionDot + extension;
                count++;
            } catch (IOException iox) {
                throw new AppException(iox, "FileUtils", "getUniqueFileName",
                    "I/O error (File: " + name + ")", FileUtils.ERR_IO);
            } catch (SecurityException sx) {
                throw new AppException(sx, "FileUtils", "getUniqueFileName",
                    "I/O operation not permitted (File: " + name + ")", FileUtils.ERR_PERMISSION);
            } finally {
                try {
                    if (fc != null) {
                        fc.close();
                    }
                } catch (Exception x) {
                    Logger.error("[FileUtils.getUniqueFileName()] Cleanup: " + x.toString());
                }
            }
        }
        return name;
    }

    /**
     * A path is rejected when it is null, empty, or holds any of the seven listed characters;
     * slashes, dots and colons pass.
     */
    public static boolean isValidPath(String path) {
        char[] invalidChars = new char[] { '!', '#', '$', '%', '^', '&', '*' };
        if (path == null || path.length() < 1) {
            return false;
        }
        for (int i = 0; i < invalidChars.length; i++) {
            int pos = path.indexOf(invalidChars[i]);
            if (pos != -1) {
                return false;
            }
        }
        return true;
    }

    public static boolean isFileUrl(String fileUrl) {
        if (fileUrl.startsWith("file:///") && FileUtils.isValidPath(fileUrl)) {
            return true;
        }
        return false;
    }

    public static boolean isHttpUrl(String fileUrl) {
        if (fileUrl == null) {
            return false;
        }
        final String http = "http://";
        if (fileUrl.length() < 8) {
            return false;
        }
        if (fileUrl.toLowerCase().startsWith(http)) {
            return true;
        }
        return false;
    }

    public static String appendPrtExtension(String fileName) {
        return fileName + ".prt";
    }

    public static String correctDirectoryName(String fileName) {
        if (!FileUtils.isFileUrl(fileName)) {
            throw new AppException(null, "FileUtils", "correctDirectoryName",
                "Invalid directory path", FileUtils.ERR_INVALID_PATH);
        }
        int lastSep = fileName.lastIndexOf(FileUtils.getPathSeparator());
        if (lastSep != fileName.length() - 1) {
            return fileName + FileUtils.getPathSeparator();
        }
        return fileName;
    }

    /**
     * Support is inferred from whether the JSR-75 version property is present; its value is not
     * inspected.
     */
    public static boolean supportsFileConnection() {
        String fcVer = System.getProperty("microedition.io.file.FileConnection.version");
        if (fcVer != null) {
            return true;
        }
        return false;
    }

    public static boolean supportsChapi() {
        String chapiVer = System.getProperty("microedition.chapi.version");
        if (chapiVer != null) {
            return true;
        }
        return false;
    }

    /**
     * Attempts to open a file for viewing using CHAPI.
     */
    public static void openFile(String fileName) {
        // Without CHAPI the call returns quietly, so callers get no sign that nothing was opened.
        if (!FileUtils.supportsChapi()) { //sanity check
            return;
        }
        try {
            //Create an invocation directed to the registered handler
            Invocation inv = new Invocation(fileName);
            // The registry is obtained for this application, identified by the class name of the
            // running MIDlet.
            Registry reg = Registry.getRegistry(
                DMMobile.getMidlet().getClass().getName());
            ScreenManager screen = DMMobile.getScreenManager();
            inv.setAction("open");
            inv.setResponseRequired(false);
            Logger.info("Opening a file (" + fileName + ")");
            // When invoke returns true, the user is asked through a ConfirmAlert to let the
            // application exit; when it returns false, nothing is shown.
            if (reg.invoke(inv)) {
                String msgTitle = LocalizationSupport.getMessage("alert.confirmation");
                String msgBody = LocalizationSupport.getMessage("msg.confirmation.operationexit");
                //the application should terminate, the file is now opened in a different midlet
                screen.pushScreen(new ConfirmAlert(msgTitle, msgBody, new OpenFileListener(screen)));
            }
        } catch (Exception ex) {
            // Any failure is only logged, so the caller never sees an exception from this method.
            Logger.error("[FileUtils.openFile()] Error opening file (" + fileName + "): " + ex.toString());
        }
    }

}
