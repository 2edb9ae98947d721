package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Reads a properties resource (UTF-8 "key=value" lines) and the variants of it for a locale:
 * for "ru-RU", name_ru.properties and then name_ru_RU.properties override the base file.
 */
public final class PropertiesLoader {
	private final Hashtable properties = new Hashtable();

	/**
	 * @param path resource path of the base file, which must exist
	 * @param locale device locale such as "en-US", or null
	 */
	public final void load(String path, String locale) throws IOException {
		// The base file is required; the locale variants are optional and skipped when absent.
		if (!read(path)) {
			throw new IOException("Resource not found (" + path + ")");
		}
		if (locale != null) {
			// Example: "ru-RU" becomes "ru_RU", so "/msg.properties" is followed by
			// "/msg_ru.properties" and then "/msg_ru_RU.properties"; a later value replaces an
			// earlier one.
			locale = locale.replace('-', '_');
			// The path must contain a dot, or substring throws.
			int dot = path.lastIndexOf('.');
			String base = path.substring(0, dot), extension = path.substring(dot);
			// A bare language such as "ru" is read only once, by the line after.
			if (locale.length() > 2) {
				read(base + "_" + locale.substring(0, 2) + extension);
			}
			read(base + "_" + locale + extension);
		}
	}

	public final String getProperty(String key) {
		return (String) properties.get(key);
	}

	/** Returns false when the resource does not exist. */
	private boolean read(String path) throws IOException {
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			return false;
		}
		try {
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			do {
				c = reader.read();
				// End of stream also ends the last line, so a file need not end with a newline.
				if (c == '\n' || c == -1) {
					parseLine(line.toString().trim());
					line.setLength(0);
				} else if (c != '\r' && c != 0xFEFF) {
					line.append((char) c);
				}
			} while (c != -1);
		} finally {
			in.close();
		}
		return true;
	}

	private void parseLine(String line) {
		int separator = line.indexOf('=');
		// Blank lines, '#' or '!' comments and lines without '=' are ignored. The split is at the
		// first '=', so a value may itself contain '='.
		if (line.length() == 0 || line.charAt(0) == '#' || line.charAt(0) == '!' || separator == -1) {
			return;
		}
		properties.put(line.substring(0, separator).trim(), FormatUtil.decodeString(line.substring(separator + 1).trim()));
	}
}
