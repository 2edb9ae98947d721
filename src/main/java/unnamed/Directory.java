/*
 * Holds a list of categories, each with localized names, descriptions, an icon id and files, which
 * can be parsed from XML (a bundled resource or an HTTP URL) and persisted as record 1 of the
 * "DMDirectory" object store. Unless built deferred, the constructor loads that record, and on an
 * invalid-record error it creates the record and fills it from the bundled XML. After a full parse
 * the code fires "D_P" and starts a thread running a FeedbackSender for this directory.
 * saveToStore writes the record and fires "D_S", and a deferred instance skips loading and saving
 * until resume clears the flag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class Directory extends Transfer implements Persistable {
    /**
     * Code given to the AppExceptions for parse failures. It is taken from the shared counter when
     * the class initializes, just before the static block below takes the next id.
     */
    private static int     serialId = AppException.nextId();
    private Vector         entries  = new Vector();
    private String         version  = "1.0";
    /**
     * While true, the constructor skips the store, and both saveToStore and startSaving return at
     * once. Only resume clears it.
     */
    private boolean        deferred;

    static {
        // Reserves a further error id
        AppException.nextId();
    }

    public Directory(boolean deferLoad) {
        this.deferred = deferLoad;

        if (deferLoad) {
            return;
        }
        
        // Asks the store to load record 1 into this object, so every non-deferred instance reads
        // the same persisted directory.
        try {
            getStore().loadObject(1, this);
        } catch (AppException e) {
            // Only an invalid-record error counts as a first run: a fresh record is created and
            // seeded from the bundled XML. Any other store error is rewrapped with code 0.
            if (e.getCode() == ObjectStore.invalidRecordErrorCode) {
                getStore().createRecord(this);
                parseDirectoryFromResources("/resources/directory.xml");
            } else {
                throw new AppException(e, "Directory", "Directory",
                        "Error creating directory object", 0);
            }
        }
    }

    /**
     * Throws an AppException with code 0 when ObjectStore.getStore returns null for "DMDirectory",
     * so that store must exist before any load or save.
     */
    private static ObjectStore getStore() {
        ObjectStore store;
        if ((store = ObjectStore.getStore("DMDirectory")) == null) {
            throw new AppException(null, "DownloadList", "getObjectStore", "Store not initialized", 0);
        }

        return store;
    }

    /**
     * Synchronized, so concurrent calls write record 1 one at a time. The "D_S" event and the log
     * line follow only a saveObject that did not throw.
     */
    private synchronized void saveToStore() {
        if (this.deferred) {
            return;
        }

        getStore().saveObject(1, this);
        fire("D_S");
        
        Logger.info("Stored the directory");
    }
    
    /**
     * Lets other classes in the package run the private save. It still does nothing while the
     * directory is deferred.
     */
    static void saveDirectory(final Directory directory) {
        directory.saveToStore();
    }

    /**
     * Does nothing while deferred, so resume() is what starts the save of a deferred directory.
     */
    private void startSaving() {
        if (this.deferred) {
            return;
        }
        
        (new Thread(new FeedbackSender(this))).start();        
    }

    /**
     * Enumerates the live category list, whose elements are DirectoryCategory objects. The parsers
     * append to this same list.
     */
    public final Enumeration getCategories() {
        return entries.elements();
    }

    /**
     * Downloads a new directory
     */
    public final void loadFromUrl(final String url) throws IOException, XmlPullParserException {
        // Parsed categories are appended to the current list, which is not cleared first. If
        // parsing fails, the categories read so far stay in the list and neither "D_P" nor the
        // save runs.
        HttpConnection connection;
        // The cast needs an http-style URL. The request itself is made when the input stream is
        // opened.
        InputStream    stream = (connection = (HttpConnection) Connector
                          .open(url))
                          .openInputStream();

        try {
            parseDirectoryFromStream(stream);
            // Fired only after the whole document has parsed and its closing tag has been checked.
            fire("D_P");
            
            startSaving();
        } finally {
            // Errors while closing are swallowed, so they do not replace a parse exception already
            // on its way out.
            try {
                stream.close();
            } catch (Exception e) {
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void parseDirectoryFromStream(final InputStream stream)
        throws IOException, XmlPullParserException {
        // Expects a root <directory> with an optional version attribute, holding <category>
        // elements. Each category contains any mix of name, description, icon/index and file
        // children, in any order and repeated.
        XmlPullParser xmlReader;
        
        (xmlReader = new KXmlParser()).setInput(stream, "UTF-8");
        // Move to the root tag
        xmlReader.nextTag();
        
        xmlReader.require(XmlPullParser.START_TAG, null, "directory");
        
        // The version is read only when the root has exactly one attribute. That attribute is
        // looked up by the name "version", so a single attribute with another name sets the
        // version to null.
        if (xmlReader.getAttributeCount() == 1) {
            this.version = xmlReader.getAttributeValue(null, "version");
        }
        
        // nextTag skips whitespace and returns END_TAG once </directory> is reached, which ends
        // the loop. Other text between tags makes nextTag throw.
        while (xmlReader.nextTag() == XmlPullParser.START_TAG) {
            if ((xmlReader.getName()).equals("category")) {
                // category
                DirectoryCategory category;
                // The category is added before its children are read, so a parse error leaves a
                // partly filled category in the list.
                entries.addElement(category = new DirectoryCategory());

                // The single attribute is read as "fresh" and passed through
                // FormatUtil.parseBoolean.
                if (xmlReader.getAttributeCount() == 1) {
                    category.setFresh(FormatUtil.parseBoolean(
                            xmlReader.getAttributeValue(null, "fresh")));
                }
                
                while (xmlReader.nextTag() == XmlPullParser.START_TAG) {
                    String tagName;
                    if ((tagName = xmlReader.getName()).equals("file")) {
                        // file
                        parseDirectoryFile(category, xmlReader);
                    } else if (tagName.equals("name")) {
                        // localized names
                        String language;
                        // With no attribute the text is stored under "default". With one attribute
                        // its value is the language whatever the attribute is called, so <name
                        // lang="fr">Jeux</name> stores "Jeux" for "fr". Two or more attributes are
                        // rejected.
                        if (xmlReader.getAttributeCount() == 0) {
                            // Just one name
                            language = "default";
                        } else if (xmlReader.getAttributeCount() == 1) {
                            // language ->name->language mapping
                            language = xmlReader.getAttributeValue(0);
                        } else {
                            throw new XmlPullParserException("Wrong attributes number");
                        }
                        // nextText returns the element's text, which is trimmed here, and leaves
                        // the parser on the end tag that the next line checks.
                        category.addName(xmlReader
                                         .nextText().trim(),
                                         language);
                        xmlReader.require(XmlPullParser.END_TAG, null, "name");
                    } else if (tagName.equals("icon")) {
                        // icon
                        if (xmlReader.nextTag() != XmlPullParser.START_TAG
                             || !xmlReader.getName().equals("index")) {
                            throw new XmlPullParserException("Invalid tag");
                        }
                        // The only accepted shape is <icon><index>id</index></icon>, and the id is
                        // kept as a trimmed string.
                        category.setIconId(xmlReader
                                           .nextText().trim());
                        xmlReader.require(XmlPullParser.END_TAG, null, "index");
                        // Moves past whitespace to the next tag, which must be </icon>.
                        xmlReader.nextTag();
                        xmlReader.require(XmlPullParser.END_TAG, null, "icon");
                    } else if (tagName.equals("description")) {
                        // localized description
                        String language;
                        
                        if (xmlReader.getAttributeCount() == 0) {
                            // Just one name
                            language = "default";
                        } else if (xmlReader.getAttributeCount() == 1) {
                            // language ->description ->language mapping
                            language = xmlReader.getAttributeValue(0);
                        } else {
                            throw new XmlPullParserException("Wrong attributes number");
                        }
                        category.addDescription(xmlReader
                                           .nextText().trim(),
                                        language);
                        xmlReader.require(XmlPullParser.END_TAG, null, "description");
                    } else {
                        throw new XmlPullParserException("Invalid tag");
                    }
                }
                
                // Sort the files
                category.sortFiles(true, 3);
                // The inner loop ends on an end tag, and this check confirms that it closes the
                // category.
                xmlReader.require(XmlPullParser.END_TAG, null, "category");
            } else {
                throw new XmlPullParserException("Invalid tag");
            }
        }
        // Confirms that the outer loop stopped on </directory> and not on another end tag.
        xmlReader.require(XmlPullParser.END_TAG, null, "directory");
    }

    /**
     * The new file is added to the category before its children are read, so a failure part way
     * leaves a partly filled entry. Each child must be plain text closed straight away by its own
     * end tag.
     */
    private void parseDirectoryFile(final DirectoryCategory category,
                                    final XmlPullParser xmlReader)
        throws IOException, XmlPullParserException {
        DirectoryFile file = new DirectoryFile();
        category.addFile(file);

        // As for categories, a lone attribute is read as "fresh" through FormatUtil.parseBoolean.
        if (xmlReader.getAttributeCount() == 1) {
            file.setFresh(FormatUtil.parseBoolean(
                    xmlReader.getAttributeValue(null, "fresh")));
        }

        while (xmlReader.nextTag() == XmlPullParser.START_TAG) {
            String tagName;
            if ((tagName = xmlReader.getName()).equals("name")) {
                String language;
                // Same language rule as for categories: no attribute means "default", and one
                // attribute gives its value.
                if (xmlReader.getAttributeCount() == 0) {
                    language = "default";
                } else if (xmlReader.getAttributeCount() == 1) {
                    language = xmlReader.getAttributeValue(0);
                } else {
                    throw new XmlPullParserException("Wrong attributes number");
                }
                file.addName(xmlReader.nextText().trim(), language);
                xmlReader.require(XmlPullParser.END_TAG, null, "name");
            } else if (tagName.equals("description")) {
                String language;
                if (xmlReader.getAttributeCount() == 0) {
                    language = "default";
                } else if (xmlReader.getAttributeCount() == 1) {
                    language = xmlReader.getAttributeValue(0);
                } else {
                    throw new XmlPullParserException("Wrong attributes number");
                }
                file.addDescription(xmlReader.nextText().trim(), language);
                xmlReader.require(XmlPullParser.END_TAG, null, "description");
            } else if (tagName.equals("url")) {
                file.setUrl(xmlReader.nextText().trim());
                xmlReader.require(XmlPullParser.END_TAG, null, "url");
            } else if (tagName.equals("size")) {
                // A non-numeric size throws NumberFormatException. That is neither IOException nor
                // XmlPullParserException, so the callers' catch blocks do not wrap it.
                file.setSize(Long.parseLong(xmlReader.nextText().trim()));
                xmlReader.require(XmlPullParser.END_TAG, null, "size");
            } else if (tagName.equals("license")) {
                file.setLicense(xmlReader.nextText().trim());
                xmlReader.require(XmlPullParser.END_TAG, null, "license");
            } else if (tagName.equals("author")) {
                file.setAuthor(xmlReader.nextText().trim());
                xmlReader.require(XmlPullParser.END_TAG, null, "author");
            } else {
                throw new XmlPullParserException("Invalid tag");
            }
        }
        xmlReader.require(XmlPullParser.END_TAG, null, "file");
    }
    
    /**
     * IO and XML failures are rewrapped as AppExceptions carrying serialId, and the resource
     * stream is closed on every path once it is non-null.
     */
    private void parseDirectoryFromResources(final String resource) {
        InputStream stream = null;

        try {
            stream = this.getClass().getResourceAsStream(resource);
            parseDirectoryFromStream(stream);
            fire("D_P");
            
            startSaving();
        } catch (IOException ex) {
            throw new AppException(ex, "Directory", "Directory",
                                   "I/O error while parsing XML", serialId);
        } catch (XmlPullParserException ex) {
            throw new AppException(ex, "Directory", "Directory",
                                   "XML parsing error", serialId);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * The layout must match internalize: format tag, version, category count, then each category.
     */
    public final void externalize(final DataOutputStream stream)
        throws IOException {
        // Always writes the 0.2 tag, so a directory read from a 0.1 record is stored as 0.2 when
        // it is next saved.
        stream.writeUTF("Directory-0.2");
        stream.writeUTF(version);
        // Write it out
        stream.writeInt(entries.size());

        Enumeration elements = entries.elements();

        while (elements.hasMoreElements()) {
            ((DirectoryCategory) elements.nextElement()).externalize(stream);
        }
    }

    /**
     * Reads an int count, then that many categories, each built by DirectoryCategory's stream
     * constructor. They are appended to any categories already held.
     */
    private void readCategories(final DataInputStream stream)
        throws IOException {
        int categoryCount = stream.readInt();

        for (int i = 0; i < categoryCount; ++i) {
            entries.addElement(new DirectoryCategory(stream));
        }
    }

    public final void internalize(final DataInputStream stream)
                           throws IOException {
        // Two tags are accepted. "Directory-0.1" has no version string, so the version field keeps
        // its current value ("1.0" on a new object), while "Directory-0.2" reads the version
        // before the categories. Any other tag throws with ObjectStore.storeErrorCode and shows
        // the expected and found tags.
        String format = stream.readUTF();

        if (format.equals("Directory-0.1")) {
            // Old version 0.1 format read from the persistent store
            readCategories(stream);
        } else if (format.equals("Directory-0.2")) {
            // version 0.2
            this.version = stream.readUTF();

            readCategories(stream);
        } else {
            throw new AppException(null, "Directory", "internalize",
                                   new StringBuffer().append(
                                       "Incompatible versions (\"")
                                                                 .append(
                                                                     "Directory-0.2")
                                                                 .append("\":\"")
                                                                 .append(
                                                                     format)
                                                                 .append(
                                                                     "\") or invalid format")
                                                                 .toString(),
                                   ObjectStore.storeErrorCode);
        }
    }

    /**
     * Vector.toString lists the toString of each category inside brackets.
     */
    public final String toString() {
        return new StringBuffer().append("Directory: ").append(entries)
                                 .toString();
    }

    /**
     * Clears the deferred flag and starts the save once. Later calls do nothing, and
     * deleteOnCommit is not used.
     */
    public final void resume(boolean deleteOnCommit) {
        // Only the first call on a deferred instance does anything; on an instance that is not
        // deferred the call has no effect.
        if (this.deferred) {
            this.deferred = false;
            
            startSaving();
        }
    }

    /**
     * Starts as "1.0" and is replaced by the root's version attribute or by the string read from a
     * 0.2 record.
     */
    public final String getVersion() {
        return version;
    }
}
