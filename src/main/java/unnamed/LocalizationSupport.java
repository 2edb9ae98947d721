/*
 * Looks up localized UI strings. The first lookup loads the messages table for the device's
 * "microedition.locale". A key with no entry yields "???". With arguments, the stored pattern is
 * filled in by FormatUtil.formatString.
 */
package unnamed;

import java.io.IOException;

public final class LocalizationSupport {
	
	/**
	 * Taken once, at class initialisation, and reused for every load failure.
	 */
	private static int errorCode = AppException.nextId();
	private static PropertiesLoader messages = null;
	
	private static void initLocalization() {
		String locale = System.getProperty("microedition.locale");
		PropertiesLoader loader = new PropertiesLoader();
		
		try{
			loader.load("/resources/messages/messages.properties", locale);
			// Assigned only after a successful load, so a failed load leaves messages null and the
			// next lookup tries again.
			messages = loader;
		} catch(IOException error) {
			throw new AppException(error, "LocalizationSupport", "initLocalizationSupport", "Could not load messages", errorCode);
		}
	}
	
	public static final String getMessage(String key) {
		// A bare null resolves to the more specific Object[] overload, so this path also gets the
		// null-key check.
		return LocalizationSupport.getMessage(key, null);
	}
	
	public static final String getMessage(String key, Object arg0) {
		if(messages == null)initLocalization();
		String message = messages.getProperty(key);
		if(message == null) {
			return "???";
		}
		if(arg0 == null) {
			return message;
		}
		// A single argument is wrapped as a one-element array, so the pattern's first placeholder
		// receives it.
		return FormatUtil.formatString(message, new Object[] { arg0 });
	}
	
	public static final String getMessage(String key, Object[] args) {
		if(messages == null)initLocalization();
		if(key == null) {
			throw new NullPointerException("[LocalizationSupport.getMessage()] Null pointer");
		}
		String message = messages.getProperty(key);
		if(message == null) {
			return "???";
		}
		if(args == null) {
			return message;
		}
		return FormatUtil.formatString(message, args);
	}

}
