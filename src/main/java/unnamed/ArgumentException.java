package unnamed;

/**
 * Thrown when a value that has to meet a constraint, or valid object, doesn't.
 */
public final class ArgumentException extends RuntimeException { }
