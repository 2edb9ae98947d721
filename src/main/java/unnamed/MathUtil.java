package unnamed;

/** Math utility functions. */
public final class MathUtil {
	
	/**
	 * Round a double precision number to a long integer. */
	public static long round (final double x) {
		// Halves round toward positive infinity: 2.5 becomes 3, while -2.5 becomes -2.
		return (long) Math.floor (x + 0.5);
	}
}
