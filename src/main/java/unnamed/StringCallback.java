/*
 * Callback taking a single string; Logger.getSink returns this type.
 */
package unnamed;

public interface StringCallback {
	void accept(String string);
}
