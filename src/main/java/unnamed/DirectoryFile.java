package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * This class represents a file registered in a directory.  It stores file attributes in a platform-independent form. */
public final class DirectoryFile implements Persistable {

	/**
	 * Create a file read from the input stream.
	 * @param input the input stream.
	 * @throws IOException if an error occurs. */
	DirectoryFile (final DataInputStream input) throws IOException {
		// The collections are created by this() before internalize() populates them.
		this();
		this.internalize (input);
	}

	/** Create an empty file with no attributes. */
	public DirectoryFile() {
		// URL, license and author start empty rather than null, so externalize() can write them
		// with writeUTF().
		this.descriptions = new Hashtable (16);
		this.names = new Hashtable (16);
		this.url = "";
		this.license = "";
		this.author = "";
		this.fresh = false;
	}

	/**
	 * Get the name of the author of the file.
	 * @return the author's name. */
	public final String getAuthor() {
		return this.author;
	}
	
	/**
	 * Set the name of the author of the file.
	 * @param a the author's name. */
	public final void setAuthor (final String a) {
		this.author = a;
	}
	
	/**
	 * Check if the file is marked as fresh (new) in the directory. */
	public final boolean isFresh() {
		return this.fresh;
	}

	/**
	 * Set a flag indicating whether the file is fresh (new).
	 * @param v the flag value; <code>true</code> if fresh. */
	public final void setFresh (final boolean v) {
		this.fresh = v;
	}
	
	/** Get the license of the file. */
	public final String getLicense() {
		return this.license;
	}
	
	/** Set the license of the file. */
	public final void setLicense (final String l) {
		this.license = l;
	}
	
	/**
	 * Get the file size. */
	public final long getSize() {
		return this.size;
	}
	
	/**
	 * Set the file size. */
	public final void setSize (final long s) {
		this.size = s;
	}

	/**
	 * Get the file URL. */
	public final String getUrl() {
		return this.url;
	}
	
	/**
	 * Set the file URL. */
	public final void setUrl (final String u) {
		this.url = u;
	}

	/**
	 * Add a description to this file.
	 * @param desc the file description.
	 * @param language the locale for the description. */
	public final void addDescription (final String desc, final String language) {
		this.descriptions.put (language, desc);
	}

	/**
	 * Retrieve the file description.
	 * @param language the locale for which the description is requested.
	 * @return the description, or <code>null</code> if not defined. */
	public final String getDescription (final String language) {
		return (String) this.descriptions.get (language);
	}

	/**
	 * Add a name to this file.
	 * @param name the file name.
	 * @param language the locale for the name. */
	public final void addName (final String name, final String language) {
		this.names.put (language, name);
	}

	/**
	 * Retrieve the file name.
	 * @param language the locale for which the name is requested.
	 * @return the file name, or <code>null</code> if not defined. */
	private String getName (final String language) {
		return (String) this.names.get (language);
	}
	
	/**
	 * Get the name of the file in the current locale.  If the name is not defined in the current locale, the method
	 * attempts to find a name in its language, ignoring the territory.  If no name exists for the language, the method
	 * falls back to the "default" locale.  If a matching name is not found, the method returns an empty string.
	 * @return the localized name. */
	public final String getLocalizedName() {
		// The file name is looked up as the exact locale with '-' changed to '_', then the first
		// two characters, then "default". A device that reports no locale gets the "default" name.
		String locale = System.getProperty ("microedition.locale");
		locale = (locale == null) ? "" : locale.replace ('-','_');
		String name = this.getName (locale);
		if (name == null && locale.length() >= 2) {
			name = this.getName (locale.substring (0, 2));
		}
		if (name == null) {
			name = this.getName ("default");
		}
		// An empty string is returned instead of null, so the sort in DirectoryCategory can call
		// toLowerCase() safely.
		if (name == null) {
			name = "";
		}
		return name;
	}
	
	/** {@inheritDoc} */
	public final void externalize (final DataOutputStream output) throws IOException {
		// The write order must match readBody(): tag, fresh, size, url, author, license, names,
		// descriptions.
		output.writeUTF ("DirectoryFile-0.2");
		output.writeBoolean (this.fresh);
		output.writeLong (this.size);
		output.writeUTF (this.url);
		output.writeUTF (this.author);
		output.writeUTF (this.license);
		VersionUtils.writeHashtable (output, this.names);
		VersionUtils.writeHashtable (output, this.descriptions);
	}
	
	/**
	 * Read object's fields from the input stream.  This method is used to maintain compatibility of persistent
	 * instances.
	 * @param input the input stream.
	 * @throws IOException if an error occurs. */
	private void readBody (final DataInputStream input) throws IOException {
		this.size = input.readLong();
		this.url = input.readUTF();
		this.author = input.readUTF();
		this.license = input.readUTF();
		VersionUtils.readHashtable (input, this.names);
		VersionUtils.readHashtable (input, this.descriptions);
	}
	
	/** {@inheritDoc} */
	public final void internalize (final DataInputStream input) throws IOException {
		final String version = input.readUTF();
		// Version 0.1 records have no visibility flag; such files keep the default false.
		if (version.equals ("DirectoryFile-0.1")) {
			this.readBody (input);
		} else if (version.equals ("DirectoryFile-0.2")) {
			this.fresh = input.readBoolean();
			this.readBody (input);
		} else {
			// Unknown tags abort loading of the whole enclosing category as well.
			throw new AppException (null, "DirectoryFile", "internalize", "Incompatible versions (\""
			                        + "DirectoryFile-0.2" + "\":\"" + version + "\") or invalid format",
			    ObjectStore.storeErrorCode);
		}
	}
	
	/**
	 * Debug helper. */
	public final String toString() {
		return "\n\tFile: Author: " + this.author + ", URL: " + this.url + ", License: " + this.license + ", Size: " 
			+ this.size + ", Names: " + this.names + ", Descriptions: " + this.descriptions;
	}

	/** URL of this file. */
	private String url;

	/** Author of the file. */
	private String author;

	/** License of the file. */
	private String license;

	/** Size of the file. */
	private long size;

	/** Map containing names of the file in different locales. */
	private Hashtable names;

	/** Map containing descriptions for different locales. */
	private Hashtable descriptions;
	
	/** Fresh (new) flag. */
	private boolean fresh;
}
