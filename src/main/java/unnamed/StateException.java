package unnamed;

/**
 * Thrown by any method when an invalid state exists.
 */
public final class StateException extends RuntimeException { }
