package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents a category in a directory. */
public final class DirectoryCategory implements Persistable {
	
	/** Create an empty category with no names, descriptions or files. */
	public DirectoryCategory() {
		// The defaults matter for the 0.1 format, which carries no visibility flag, so such
		// categories stay hidden.
		this.descriptions = new Hashtable (16);
		this.names = new Hashtable (16);
		this.files = new Vector();
		this.iconId = "";
		this.fresh = false;
	}

	/**
	 * Create a category read from the input stream.
	 * @param input the input stream.
	 * @throws IOException if an error occurs. */
	DirectoryCategory (final DataInputStream input) throws IOException {
		// The collections must exist before internalize() fills them, hence the chained
		// constructor.
		this();
		this.internalize (input);
	}

	/**
	 * Get the number of files in this category.
	 * @return the number of files in the category. */
	public final int fileCount() {
		return this.files.size();
	}
	
	/**
	 * Check whether this category is marked as fresh (new) in the directory. */
	public final boolean isFresh() {
		return this.fresh;
	}

	/**
	 * Set a flag indicating whether the category is fresh (new).
	 * @param v the flag value; <code>true</code> if fresh. */
	public final void setFresh (final boolean v) {
		this.fresh = v;
	}
	
	/**
	 * Get the icon id for this category.
	 * @return the icon id uniquely identifying the icon. */
	public final String getIconId() {
		return this.iconId;
	}
	
	/**
	 * Set the icon id for this category.
	 * @param iconId the icon id for this category. */
	public final void setIconId (final String iconId) {
		this.iconId = iconId;
	}

	/**
	 * Add a description to this category.
	 * @param desc the description to be added.
	 * @param language the language identifier of the description. */
	public final void addDescription (final String desc, final String language) {
		this.descriptions.put (language, desc);
	}
	
	/**
	 * Add a name to this category.
	 * @param name the name to be added.
	 * @param language the language identifier of the name. */
	public final void addName (final String name, final String language) {
		this.names.put (language, name);
	}
	
	/**
	 * Get the name of the category in the given language, or <code>null</code> if not defined. */
	private String lookupName (final String language) {
		return (String) this.names.get (language);
	}
	
	/**
	 * Add a file to this category.
	 * @param file the file to be added. */
	public final void addFile (final DirectoryFile file) {
		this.files.addElement (file);
	}

	/**
	 * Get a list of files contained in this category.
	 * @return an enumeration of DirectoryFile objects representing files. */
	public final Enumeration getFiles() {
		return this.files.elements();
	}
	
	/** {@inheritDoc} */
	public final void externalize (final DataOutputStream output) throws IOException {
		// The write order must match internalize() and readBody(): tag, fresh, iconId, names,
		// descriptions, file count, files.
		output.writeUTF ("DirectoryCategory-0.2");
		output.writeBoolean (this.fresh);
		output.writeUTF (this.iconId);
		VersionUtils.writeHashtable (output, this.names);
		VersionUtils.writeHashtable (output, this.descriptions);
		output.writeInt (this.files.size());
		Object file;
		final Enumeration e = this.files.elements();
		while (e.hasMoreElements()) {
			file = e.nextElement();
			((DirectoryFile) file).externalize (output);
		}
	}
	
	/**
	 * Read object's fields from the input stream.  This method is used to maintain compatibility of persistent objects.
	 * @param input the input stream.
	 * @throws IOException if an error occurs. */
	private void readBody (final DataInputStream input) throws IOException {
		this.iconId = input.readUTF();
		VersionUtils.readHashtable (input, this.names);
		VersionUtils.readHashtable (input, this.descriptions);
		// A count of zero or less reads no files; each file consumes its own tagged record from
		// the stream.
		final int count = input.readInt();
		DirectoryFile file;
		for (int i = 0; i < count; ++i) {
			file = new DirectoryFile (input);
			this.files.addElement (file);
		}
	}

	/** {@inheritDoc} */
	public final void internalize (final DataInputStream input) throws IOException {
		// Only "0.1" and "0.2" are accepted; any other tag, including a newer one, raises an
		// AppException.
		final String version = input.readUTF();
		if (version.equals ("DirectoryCategory-0.1")) {
			this.readBody (input);
		} else if (version.equals ("DirectoryCategory-0.2")) {
			// Version 0.2 differs from 0.1 only by this leading visibility flag before the common
			// body.
			this.fresh = input.readBoolean();
			this.readBody (input);
		} else {
			throw new AppException (null, "DirectoryCategory", "internalize", "Incompatible versions (\""
			                        + "DirectoryCategory-0.2" + "\":\"" + version + "\") or invalid format",
			                        ObjectStore.storeErrorCode);
		}
	}

	/** {@inheritDoc} */
	public final String toString() {
		return "\nCategory: IconId: " + this.iconId + ", Names: " + this.names + ", Descriptions: "
			+ this.descriptions + ", Files: " + this.files;
	}

	/**
	 * Get the name of the category in the current locale.  If the name is not defined in the current locale, the method
	 * attempts to find a name in its language, ignoring the territory.  If no name exists for the language, the method
	 * falls back to the "default" locale.  If a matching name is not found, the method returns an empty string.
	 * @return the localized name. */
	public final String getLocalizedName() {
		String locale = System.getProperty ("microedition.locale");
		// Keys use underscores, so a locale of "en-US" is looked up as "en_US", then "en", then
		// "default". A device that reports no locale gets the "default" name.
		locale = (locale == null) ? "" : locale.replace ('-','_');
		String name = this.lookupName (locale);
		if (name == null && locale.length() >= 2) {
			name = this.lookupName (locale.substring (0, 2));
		}
		if (name == null) {
			name = this.lookupName ("default");
		}
		if (name == null) {
			name = "";
		}
		return name;
	}

	/**
	 * Sort the files in this category in ascending order using the bubble sort algorithm.  The sort key is chosen from
	 * the category: files in the "music" category are sorted by author and name, all others by name.
	 * @param reversed currently ignored.
	 * @param field currently ignored. */
	public final void sortFiles (final boolean reversed, final int field) {
		// Empty and single-element lists are already sorted.
		if (this.files.size() <= 1) {
			return;						// nothing to sort
		}
		final int last = this.files.size();
		for (int i = 0; i < last - 1; ++i) {
			// Each pass bubbles the smallest remaining element down from the end to index i.
			for (int j = last - 1; j > i; --j) {
				DirectoryFile f1 = (DirectoryFile) this.files.elementAt (j);		// two elements to compare
				final DirectoryFile f2 = (DirectoryFile) this.files.elementAt (j - 1);
				// Both the reversed and field parameters are unused; the field is always chosen
				// here.
				int sortField = 3;			// 3 selects the strategy automatically
				int k;
				if (sortField == 3) {
					// Choose a sort strategy based on the category attributes
					if (this.iconId.equals ("1")) {			// "music" category
						sortField = 2;
					} else {
						sortField = 0;
					}
				}
				switch (sortField) {
					case 0: {			// by name
						k = f1.getLocalizedName().toLowerCase().compareTo (f2.getLocalizedName().toLowerCase());
						break;
					}
					case 1: {			// by size
						k = (f1.getSize() > f2.getSize()) ? 1 : ((f1.getSize() < f2.getSize()) ? -1 : 0);
						break;
					}
					case 2: {			// by author, then name
						// Author and name are concatenated without a separator, so "Ab"+"c" and
						// "A"+"bc" compare equal.
						final String authorName1 = f1.getAuthor() + f1.getLocalizedName();
						final String authorName2 = f2.getAuthor() + f2.getLocalizedName();
						k = authorName1.toLowerCase().compareTo (authorName2.toLowerCase());
						break;
					}
					default: {
						k = 0;
						break;
					}
				}
				// A swap happens only when the later element is strictly smaller, which keeps
				// equal elements in their order and sorts ascending.
				if (k < 0) {
					final Object o = this.files.elementAt (j - 1);			// swap the two elements
					this.files.setElementAt (this.files.elementAt (j), j - 1);
					this.files.setElementAt (o, j);
				}
			}
		}
	}

	/** Fresh (new) flag. */
	private boolean fresh;
	
	/** The icon id. */
	private String iconId;
	
	/** Category names in different locales. */
	private Hashtable names;
	
	/** Category descriptions in different locales. */
	private Hashtable descriptions;

	/** The list of files that are available in this category. */
	private Vector files;
}
