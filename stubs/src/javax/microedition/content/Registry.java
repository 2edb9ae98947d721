/*
 * Stand-in for the phone's JSR-211 content handler registry (a device part no registry serves):
 * only the members the program calls. No handler is installed here, so invoke reports the request
 * on the console and answers false (the application need not exit).
 */
package javax.microedition.content;

import java.io.IOException;

public class Registry {
	private final String className;

	private Registry(String className) {
		this.className = className;
	}

	public static Registry getRegistry(String className) {
		return new Registry(className);
	}

	/**
	 * JSR-211 throws ContentHandlerException when no handler is found; this stub answers false.
	 */
	public boolean invoke(Invocation invocation) throws IOException {
		System.out.println("[content handler stand-in] " + className + " asked to " + invocation);
		return false;
	}

	public String[] getSuffixes() {
		return new String[0];
	}
}
