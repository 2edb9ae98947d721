/*
 * Stand-in for the phone's JSR-211 content handler API (javax.microedition.content), which no
 * registry serves: only the members the program calls. A request to open content with the handler.
 */
package javax.microedition.content;

public class Invocation {
	private final String url;
	private String action;
	private boolean responseRequired;

	public Invocation(String url) {
		this.url = url;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setResponseRequired(boolean responseRequired) {
		this.responseRequired = responseRequired;
	}

	public String toString() {
		return action + " " + url + (responseRequired ? " (response required)" : "");
	}
}
