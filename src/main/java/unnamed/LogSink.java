package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Logger sink that keeps the most recent lines for the log screen, the feedback and the recovery
 * screen, and echoes them to the console.
 */
public final class LogSink implements StringCallback {
	private static final int MAX_LINES = 100;
	private final Vector lines = new Vector();

	public final synchronized void accept(String line) {
		// Never more than 100 lines: the oldest goes first. Being synchronized keeps concurrent
		// loggers from going past the limit.
		if (lines.size() == MAX_LINES) {
			lines.removeElementAt(0);
		}
		lines.addElement(line);
		Logger.writeRaw(line);
	}

	/** The kept lines, oldest first. */
	public final synchronized String[] getLines() {
		String[] copy = new String[lines.size()];
		lines.copyInto(copy);
		return copy;
	}

	/** Writes the kept lines as UTF-8, one a line. */
	public final void writeTo(OutputStream out) throws IOException {
		// Works on a snapshot, so logging during a slow write neither waits on it nor changes what
		// is sent.
		String[] copy = getLines();
		for (int i = 0; i < copy.length; i++) {
			out.write((copy[i] + "\n").getBytes("UTF-8"));
		}
		out.flush();
	}
}
