package unnamed;

import java.util.Date;

/**
 * Simple logging class writing timestamped messages
 * to a replaceable sink.
 */
public final class Logger {
    /**
     * Console sink kept apart from the current sink, so writeRaw still reaches the console after
     * setSink replaces it.
     */
    private static StringCallback defaultSink;
    private static StringCallback sink = (defaultSink = new ConsoleLogSink());
    /**
     * A message is logged when its level is at least this value: 0 passes everything, 5 or 6
     * blocks errors too.
     */
    private static int level = 0x00;

    public static String timestamp() {
		return "[" + FormatUtil.formatDateZeroPadded(new Date()) + "]";
    }
    
    /** Changes the current sink */
    public static void setSink(StringCallback str) {
    	sink = str;
    }
    
    /** Gets the current sink */
    public static StringCallback getSink() {
    	return sink;
    }
    
    /** 
     * Adds an error message (level 4) to the log 
     * with timestamp using the selected
     * sink.
     * 
     * @param msg Message to log
     */
    public synchronized static void error(String msg) {
		// Logging methods share the class lock, so messages from different threads do not
		// interleave.
		if((LogLevel.ERROR.level >= Logger.level)) {
	    	sink.accept(Logger.timestamp() + " [ERROR] " + msg);
		}
    }
    
    /** 
     * Adds an information message (level 2) to the log 
     * with timestamp using the selected
     * sink.
     * 
     * @param msg Message to log
     */
    public synchronized static void info(String msg) {
		if((LogLevel.INFO.level >= Logger.level)) {
	    	sink.accept(Logger.timestamp() + " [INFO] " + msg);
		}
    }
    
    /** 
     * Adds an warning message (level 3) to the log 
     * with timestamp using the selected
     * sink.
     * 
     * @param msg Message to log
     */
    public synchronized static void warn(String msg) {
		if((LogLevel.WARN.level >= level)) {
		   sink.accept(Logger.timestamp() + " [WARNING] " + msg);
		}
    }
    
    /** 
     * Changes the log level (0 to 6) allowing or blocking
     * info, warning and error messages.
     * 
     * @param level Desired log level
     */
    public synchronized static void setLevel(int level) {
		if (level <= 6 && level >= 0) {
			Logger.level = level;
		} else {
			// Out-of-range levels are logged and ignored, leaving the current level unchanged.
			Logger.error("[Logger.setLogLevel()] Unable to change log level (" + level + ")");
		}
    }
    
    /**
     * Outputs the specified string to the default sink
     * 
     * @param str String to output
     */
    public static void writeRaw(String str) {
    	Logger.defaultSink.accept(str);
    }
}
