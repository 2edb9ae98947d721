package unnamed;

/**
 * Logger's default sink: the console.
 */
final class ConsoleLogSink implements StringCallback {
	/**
	 * This sink keeps no lines, so the log screen shows nothing while it is in use.
	 */
	public final void accept(String string) {
		System.out.println(string);
	}
}
