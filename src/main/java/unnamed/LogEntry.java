package unnamed;

/**
 * Immutable from outside; only this class and subclasses can set the level and text, through the
 * constructor or setFields.
 */
public final class LogEntry {
  
  // fields
  private LogLevel category;
  private String message;

  ///////////////////////////////////////////////////////////////////
  // Initialization
  ///////////////////////////////////////////////////////////////////

  /**
   * Constructor
   * @param category
   * @param message
   */
  protected LogEntry( LogLevel category, String message ) {
    // Routes construction through setFields so a new entry and a reused one are filled the same
    // way.
    this.setFields( category, message );
  }

  
  ///////////////////////////////////////////////////////////////////
  // Methods - Setters - Protected
  ///////////////////////////////////////////////////////////////////
  
  /**
   * Sets all the fields at once for this log entry.
   * This is invoked by the constructor and can be used to reuse an existing entry.
   * @param level
   * @param msg
   */
  protected final void setFields( LogLevel level, String msg ) {
    // Both fields are overwritten together, so a reused entry keeps nothing from its earlier
    // contents.
    this.category = level;
    this.message = msg;
  }
  

  ///////////////////////////////////////////////////////////////////
  // Methods
  ///////////////////////////////////////////////////////////////////

  /**
   * {@inheritDoc}
   * @see java.lang.Object#toString()
   */
  public final String toString() {
    // Renders as "[category] message", e.g. "[ERROR] disk full"; a null category or message prints
    // as "null".
    return "[" + category + "] " + message;
  }
}
