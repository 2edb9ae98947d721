package unnamed;

/**
 * Parsing errors 
 */
public final class ParseException extends Exception {

	/** 
	 * Nested exception that caused the error
	 */
	private Throwable cause;

	/**
	 * Constructor for error message only.
	 */
	public ParseException(String s) {
		super(s);
	}

	/**
	 * Constructor for error message and the exception
	 */
	public ParseException(String s, Reader r, Throwable nestedError) {
		// Joins the message, the reader position and the cause, skipping each part that is null.
		super(((s == null) ? "" : s + " ") + 
              ((r == null) ? "" : ("(position:" + r.getPosition() + ") ")) + 
              ((nestedError == null) ? "" : ("caused by: " + nestedError)));
		this.cause = nestedError;
	}

	/**
	 * Prints this exception and then the nested one, if any.
	 */
	public final void printStackTrace() {
		if (cause == null) {
			super.printStackTrace();
		} else {
			// Locking System.err keeps the header line and the nested trace together.
			synchronized (System.err) {
				System.err.println(super.getMessage() + "; nested exception is:");
				cause.printStackTrace();
			}
		}
	}
}
