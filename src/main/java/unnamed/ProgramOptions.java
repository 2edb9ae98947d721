package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Singleton holding user options as string pairs, persisted as record 1 of the "DMOptions" store,
 * with a lazily loaded properties file supplying defaults. Every setter saves the whole table at
 * once, so each write costs a full store update.
 */
public final class ProgramOptions implements Persistable
{
    /**
     * Error codes are drawn at class initialization, so their numeric values depend on the order
     * in which classes claim codes and must not be persisted or compared as constants.
     */
    private static int ERR_FORMAT = AppException.nextId(); 
    private static int ERR_NOT_FOUND = AppException.nextId();
    private static int ERR_INVALID_KEY = AppException.nextId();
    private static int ERR_LOAD = AppException.nextId();
    
    /**
     * Keys and values are always Strings; the typed getters parse them on each read. Keys never
     * contain '=', because that sign separates key from value in the stored form.
     */
    private Hashtable values;
	/**
	 * Stays null until the first default lookup, so the properties file is read only when a key is
	 * missing from the stored values.
	 */
	private PropertiesLoader defaults;
	private String defaultsPath;
	
	/** Default instance **/
	private static ProgramOptions instance = null;
    
    /**
     * Constructs a new instance loading persisted options
     * 
     * @throws AppException Error reading the options
     */
    private ProgramOptions() {
        values = new Hashtable();
        defaults = null;
        defaultsPath = "/resources/default_options.properties";
        
        // On first run record 1 does not exist yet; an invalid-record error is taken to mean that,
        // and an empty record is created instead of failing. Any other load error is rethrown
        // wrapped.
        try {
        	// Try to pre-load program options
            getObjectStore().loadObject(1, this);
        } catch (AppException e) {
        	// No valid record yet: create it
            if (e.getCode() == ObjectStore.invalidRecordErrorCode) {
                getObjectStore().createRecord(this);
            } else {
                throw new AppException(e, "ProgramOptions", "ProgramOptions", "Could not read options", 0);
            }
        }
    }
    
    /**
     * Gets the object store instance used by this class
     * 
     * @return The object store used to load and save data
     */
    private static ObjectStore getObjectStore() {
    	ObjectStore store = null;
    	
    	if( (store = ObjectStore.getStore("DMOptions")) != null) {
    		return store;
    	} else {
    		// The store has to be opened under "DMOptions" before the first options access,
    		// otherwise every load and save fails here.
    		throw new AppException(null, "ProgramOptions", "getObjectStore", "Store not initialized", 0);
    	}
    }
    
    /**
     * Gets the default instance
     * 
     * @return The default instance
     */
    public static ProgramOptions getInstance() {
    	// Lazy and unsynchronized, so concurrent first calls could each build an instance; the
    	// first call also reads or creates the store record.
    	if(instance == null) {
    		instance = new ProgramOptions();
    	}
    	
    	return instance;
    }
    
    /**
     * Loads default options
     * 
     * @throws AppException Error loading options
     */
    private void loadDefaultOptions() {
    	PropertiesLoader tempLoader = new PropertiesLoader();
    	
    	try {
            // The device locale is passed so the loader can pick locale-specific defaults; the
            // property may be null on some devices.
            tempLoader.load(defaultsPath, System.getProperty("microedition.locale"));
            // Assigned only after a successful load, so a failed load leaves defaults null and the
            // next lookup retries.
            defaults = tempLoader;
        } catch (IOException e) {
            throw new AppException(e, "ProgramOptions", "loadDefaultOptions", "Could not load default options (" + defaultsPath + ")", ERR_LOAD);
        }
    }
    
    /**
     * Saves current options to persisted storage
     */
    private void saveOptions() {
    	getObjectStore().saveObject(1, this);
    }
    
    /**
     * Writes the stored options to a datastream
     * 
     * @param out Destination data stream
     * @throws IOException Error writing to the datastream
     */
    public final void externalize(DataOutputStream out) throws IOException {
        String key, value;
        Enumeration enumer = values.keys();
        
        // The format tag must match the one checked in internalize exactly; changing it makes all
        // existing records unreadable.
        out.writeUTF("ProgramOptions-0.1");
        // Entry count comes first so the reader knows how many UTF strings follow; Hashtable order
        // is arbitrary, so entry order is not stable between saves.
        out.writeInt(values.size());
        
        while( enumer.hasMoreElements() ) {
            key = (String)enumer.nextElement();
            value = (String)values.get(key);
           
            // Example: key "speed" with value "10" is written as "speed=10". Values may hold '=',
            // since the reader splits on the first one only.
            out.writeUTF(key + "=" + value);
        }
    }
    
    /**
     * Reads the options from a datastream
     * 
     * @param in Source data stream
     * @throws IOException Error reading the datastream
     */
    public final void internalize(DataInputStream in) throws IOException {
    	String str, key, value;
    	String version = in.readUTF();
    	int index, count = 0;
    	
    	// Any other tag is reported with the store error code, which the constructor does not
    	// treat as "no record", so a mismatch makes construction fail.
    	if( !version.equals("ProgramOptions-0.1") ) {
    		throw new AppException(null, "ProgramOptions", "internalize", "Incompatible versions " + "(\"" + 
    				"ProgramOptions-0.1" + "\":\"" + version + "\") or invalid format", ObjectStore.storeErrorCode);
    	}
    	
    	count = in.readInt();
    	
		// Runs count times; a count of zero or less reads nothing.
		for (int i = 1; i <= count; ++i) {
			// Each entry is stored as key=value
			str = in.readUTF();
			// Splits on the first '=', which is valid because checkKey keeps '=' out of keys.
			// Example: "a=b=c" gives key "a" and value "b=c".
			index = str.indexOf("=");
			key = str.substring(0, index);
			// Jump the equals sign, insert the key and value in the hashtable
			value = str.substring(index + 1);
			// Entries are merged into the current table rather than replacing it, so a key absent
			// from the stream keeps its in-memory value.
			values.put(key, value);
		}
    }
    
    /**
     * Checks if the key is valid: a key is considered
     * valid if it contains no equals signs
     * 
     * @param key The key to check
     * @throws AppException Invalid key
     */
    private static void checkKey(String key) {
    	// A key with '=' would be split in the wrong place when read back, so it is rejected
    	// before it can be stored.
    	if(key.indexOf('=') != -1) {
    		throw new AppException(null, "ProgramOptions", "checkKey", "Invalid key (" + key + ")", ERR_INVALID_KEY);
    	}
    }
    
    /**
     * Checks whether a stored or default option exists for the specified key
     * 
     * @param key The key to test
     * @return <code>true</code> if there is an option specified with the supplied key, false otherwise
     */
    public final boolean contains(String key) {
        // A stored value wins; only if none is stored is the defaults file consulted, loading it
        // on first use.
        if( values.get(key) == null ) {
        	if( defaults == null ) {
        		loadDefaultOptions();
        	}
       
        	if( (defaults.getProperty(key) == null) ) {
        		return false;
        	}
        }
        
        return true;
    }
    
    /**
     * Sets an option to integer data type.
     * 
     * @param key Key option
     * @param content Content of option
     */
    public final void setInt(String key, int content) {
    	checkKey(key);
    	
    	// Each setter persists at once, so every change survives a crash but costs a store write.
    	values.put(key, String.valueOf(content));
        saveOptions();
    }
    
    /**
     * Sets an option to long data type.
     * 
     * @param key Key option
     * @param value Content of option
     */
    public final void setLong(String key, long value) {
        checkKey(key);
        
        values.put(key, String.valueOf(value));
        saveOptions();
    }
    
    /**
     * Sets an option to boolean data type.
     * 
     * @param key Key option
     * @param content Content of option
     */
    public final void setBoolean(String key, boolean content) {
    	checkKey(key);
    	
        if (content) {
            values.put(key, "true");
        } else {
            values.put(key, "false");
        }
        
        saveOptions();
    }
    
    /**
     * Sets an option to string data type.
     * 
     * @param key Key option
     * @param content Content of option
     */
    public final void setString(String key, String content) {
    	checkKey(key);
    	
		// A null content reaches Hashtable.put, which throws NullPointerException.
		values.put(key, content);
		saveOptions();
    }
    
    /**
     * Gets the content of an integer option.
     * 
     * @param key Key option
     * @return Content of the option
     * @throws AppException Error reading the option
     */
    public final int getInt(String key) {
        String opt;
        
        checkKey(key);
        
        // A missing option is filled from its default and written back, so the first read of each
        // key also persists it.
        if( (opt = (String)values.get(key)) == null) {
        	opt = getDefaultInt(key) + "";
            // Converting to a string and back only to reuse the setter; the default was already
            // validated as an int by getDefaultInt.
            setInt(key, Integer.parseInt(opt));
        }
        
        try {
        	return Integer.parseInt(opt);
        } catch (NumberFormatException e) {
            throw new AppException(e, "ProgramOptions", "getInt", "Invalid integer format (" + opt + ")", ERR_FORMAT);
        } 
    }
    
    /**
     * Gets the content of a long option.
     * 
     * @param key Key option
     * @return Content of the option
     * @throws AppException Error reading the option
     */
    public final long getLong(String key) {
        String opt;
        
        checkKey(key);
        
        if((opt = (String)values.get(key)) == null) {
        	opt = getDefaultLong(key) + "";
            setLong(key, Long.parseLong(opt));
        }
        
        try {
        	return Long.parseLong(opt);
        } catch (NumberFormatException e) {
            throw new AppException(e, "ProgramOptions", "getLong", "Invalid long integer format (" + opt + ")", ERR_FORMAT);
        } 
    }
    
    /**
     * Gets the content of a boolean option.
     * 
     * @param key Key option
     * @return Content of the option
     * @throws AppException Error reading the option
     */
    public final boolean getBoolean(String key) {
        String opt;
        
        checkKey(key);
        
        if( (opt = (String)values.get(key)) == null) {
        	boolean content = getDefaultBoolean(key);
            setBoolean(key, content);
            return content;
        }
        
        // Case is ignored, so "TRUE" and "False" are accepted; anything else is a format error,
        // not false.
        if(opt.equalsIgnoreCase("true")) {
        	return true;
        } else if(opt.equalsIgnoreCase("false")) {
        	return false;
        } else {
        	throw new AppException(null, "ProgramOptions", "getBoolean", "Invalid boolean format (" + opt + ")", ERR_FORMAT);
        } 
    }
    
    /**
     * Gets the content of a String option.
     * 
     * @param key Key option
     * @return Content of the option
     */
    public final String getString(String key) {
    	String opt;
		
    	checkKey(key);
    	
    	// The default is stored on first read; later changes to the defaults file do not affect
    	// keys already stored.
    	if((opt = (String)values.get(key)) == null) {
    		opt = getDefaultString(key);
    		setString(key, opt);
    	}
    	
        return opt;
    }
    
    /**
     * Gets the default value of a String option.
     * 
     * @param key Key option
     * @return Content of the option
     */
    public final String getDefaultString(String key) {
        String content;
    	
        // The null check comes before the lazy load, so a null key never triggers the file read.
        if (key == null) {
            throw new NullPointerException("[ProgramOptions.getDefaultString()] Null popinter");
        }
        
        if (defaults == null) {
            loadDefaultOptions();
        }
        
        // A key missing from both stored values and defaults is an error rather than a null
        // return.
        if( (content = defaults.getProperty(key)) == null) {
            throw new AppException(null, "ProgramOptions", "getDefaultString", "Option not found (" + key + ")", ERR_NOT_FOUND);
        }
        
        return content;
    }
    
    /**
     * Gets the default value of an integer option.
     * 
     * @param key Key option
     * @return Content of the option
     * @throws AppException Error reading the option
     */
    public final int getDefaultInt(String key) {
    	String content;
    	
        if (key == null) {
            throw new NullPointerException("[ProgramOptions.getDefaultInt()] Null popinter");
        }
        
        if (defaults == null) {
            loadDefaultOptions();
        }
        
        if( (content = defaults.getProperty(key)) == null) {
            throw new AppException(null, "ProgramOptions", "getDefaultInt", "Option not found (" + key + ")", ERR_NOT_FOUND);
        } else {
            try {
                return Integer.parseInt(content);
            } catch (NumberFormatException e) {
                throw new AppException(e, "ProgramOptions", "getDefaultInt", "Invalid integer format (" + content + ")", ERR_FORMAT);
            }
        }
    }
    
    /**
     * Gets the default value of an long option.
     * 
     * @param key Key option
     * @return Content of the option
     * @throws AppException Error reading the option
     */
    public final long getDefaultLong(String key) {
        String content;
    	
        if(key == null) {
            throw new NullPointerException("[ProgramOptions.getDefaultLong()] Null popinter");
        }
        
        if(defaults == null) {
            loadDefaultOptions();
        }
        
        if( (content = defaults.getProperty(key)) == null) {
            throw new AppException(null, "ProgramOptions", "getDefaultLong", "Option not found (" + key + ")", ERR_NOT_FOUND);
        } else {
            try {
                return Long.parseLong(content);
            } catch (NumberFormatException e) {
                throw new AppException(e, "ProgramOptions", "getDefaultLong", "Invalid long integer format (" + content + ")", ERR_FORMAT);
            }
        }
    }
    
    /**
     * Gets the default value of a boolean option.
     * 
     * @param key Key option
     * @return Content of the option
     * @throws AppException Error reading the option
     */
    private boolean getDefaultBoolean(String key) {
        String content;
    	
        if (key == null) {
            throw new NullPointerException("[ProgramOptions.getDefaultBoolean()] Null popinter");
        }
        
        if (defaults == null) {
            loadDefaultOptions();
        }
        
        if( (content = defaults.getProperty(key)) == null) {
            throw new AppException(null, "ProgramOptions", "getDefaultBoolean", "Option not found (" + key + ")", ERR_NOT_FOUND);
        } else {
            if(content.equalsIgnoreCase("true")) {
            	return true;
            } else if(content.equalsIgnoreCase("false")) {
               	return false;
            } else {
            	throw new AppException(null, "ProgramOptions", "getDefaultBoolean", "Invalid boolean format (" + content + ")", ERR_FORMAT);
            }
        }
    }
    
    /**
     * Deletes the options store and resets the singleton
     */
    public static void reset() {
    	// The next getInstance builds a new instance, which creates a fresh empty record because
    	// the store no longer has record 1.
    	ObjectStore.deleteStore("DMOptions");
    	instance = null;
    }
    
    /**
     * Exports all the options to the specified output stream
     * 
     * @param out Stream to write to
     */
    public final void exportToStream(OutputStream out) {
    	Enumeration enumer = values.keys();
    	String key;
    	
    	while(enumer.hasMoreElements()) {
    		key = (String) enumer.nextElement();
	    	try {
				// Written line by line, so a failure leaves earlier lines written. If UTF-8
				// encoding is unsupported, the line is retried with the platform default encoding.
				out.write((key + "=" + values.get(key) + "\n").getBytes("UTF-8"));
			} catch (Exception e) {
				Logger.error("[ProgramOptions.exportToStream()] Error exporting options: " + e.toString());
				
				try {
					// Try without UTF-8
					out.write((key + "=" + values.get(key) + "\n").getBytes());
				} catch (IOException ex) {
					Logger.error("[ProgramOptions.exportToStream()] Error exporting options: " + ex.toString());
				}
			}
    	}
    }
    
    /**
     * Converts the options to a string representation
     */
    public final String toString() {
		Enumeration enumer = values.keys();
		StringBuffer buffer = new StringBuffer();
		String key;
		
    	while(enumer.hasMoreElements()) {
    		key = (String)enumer.nextElement();
    		
    		// Same key=value lines as the export, but returned in memory instead of written to a
    		// stream.
    		buffer.append(key).append("=").append(values.get(key)).append("\n");
    	}
    	
    	return buffer.toString();
    }

}
