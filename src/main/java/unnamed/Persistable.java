package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that ObjectStore can write to a record and read back from one.
 */
public interface Persistable {
	void externalize(DataOutputStream output) throws IOException;

	/**
	 * Must read the fields in the order externalize wrote them.
	 */
	void internalize(DataInputStream input) throws IOException;
}
