/*
 * Defines five shared log-level constants. Each carries a display label that toString returns and
 * a rank from 1 for DEBUG to 5 for OFF, which code in the package can compare.
 */
package unnamed;

public final class LogLevel {
    
    protected final int level;
    
    private String label;
    
    public static final LogLevel DEBUG = new LogLevel("Debug", 1);
    public static final LogLevel INFO = new LogLevel("Info", 2);
    public static final LogLevel WARN = new LogLevel("Warn", 3);
    public static final LogLevel ERROR = new LogLevel("Error", 4);
    public static final LogLevel OFF = new LogLevel("Off", 5);
    
    private LogLevel(String label, int level) {
        this.label = label;
        this.level = level;
    }
    
    public final String toString() {
        return this.label;
    }
    
}
