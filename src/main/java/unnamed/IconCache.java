package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * This class loads icons lazily and stores them for efficient access in the future. */
public final class IconCache {
	
	/**
	 * The constructor initializes the map used to store icon paths. */
	private IconCache() {
		// Category ids map to resource paths, and the images are cached by path, not by id.
		this.iconPaths = new Hashtable (16);
		this.icons = new Hashtable (16);
		this.iconPaths.put ("unknown", "/resources/images/unknown.png");
		// The "unknown" icon is loaded eagerly because every failed lookup falls back to it.
		try {
			this.icons.put ("/resources/images/unknown.png", Image.createImage ("/resources/images/unknown.png"));
		} catch (final Exception e) {
			// Hashtable takes no null value: the icon stays absent and lookups fall back to null.
			Logger.error ("[Icons.Icons()] Could not create \"unknown\" icon: " + e.toString());
		}
		this.iconPaths.put ("1", "/resources/images/music.png");
		this.iconPaths.put ("2", "/resources/images/video.png");
		this.iconPaths.put ("3", "/resources/images/pictures.png");
		this.iconPaths.put ("4", "/resources/images/software.png");
		this.iconPaths.put ("5", "/resources/images/books.png");
		this.iconPaths.put ("6", "/resources/images/games.png");
	}

	/**
	 * Get the singleton instance of this class.
	 * @return the singleton instance. */
	public static IconCache getInstance() {
		if (instance == null) {
			instance = new IconCache();
		}
		return instance;
	}
	
	/**
	 * Get the icon for an id; falls back to the "unknown" icon if the icon is not defined or cannot be loaded. */
	public final Image getIcon (final String id) {
		// Unknown ids and empty paths both resolve to the "unknown" icon.
		final String iconPath = (String) this.iconPaths.get (id);
		Image icon = null;
		if (iconPath != null && !iconPath.equals("")) {
			icon = (Image) this.icons.get (iconPath);
			if (icon == null) {
				try {
					icon = Image.createImage (iconPath);
					// Only images that loaded are cached, so a failed load is retried on the next
					// request.
					this.icons.put (iconPath, icon);
				} catch (final Exception e) {
					Logger.error ("[Icons.getIcon()] Could not load icon: " + e.toString());
				}
			}
			// The fallback may itself be null if the "unknown" image could not be created.
			if (icon == null) { 
				// Something went wrong; fall back to "unknown" icon
				icon = (Image) this.icons.get ("/resources/images/unknown.png");
			}
		} else {
			icon = (Image) this.icons.get ("/resources/images/unknown.png");
		}
		return icon;
	}
	
	/** Map to obtain an icon path based on the category id. */
	private Hashtable iconPaths;
	
	/** Map of icon paths onto loaded images. */
	private Hashtable icons;
	
	/** Singleton instance of this class. */
	private static IconCache instance = null;
}
