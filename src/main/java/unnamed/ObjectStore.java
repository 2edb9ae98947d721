package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps one ObjectStore per name in a static map, each wrapping one RMS record store. Every
 * operation except getStore, getNextRecordId and cleanUp throws AppException with
 * notInitializedErrorCode until initialize() has been called.
 */
public final class ObjectStore {
	// Error codes are handed out in declaration order
	private static int fullErrorCode = AppException.nextId();
	public static final int invalidRecordErrorCode = AppException.nextId();
	private static int ioErrorCode = AppException.nextId();
	public static final int storeErrorCode = AppException.nextId();
	private static int notFoundErrorCode = AppException.nextId();
	/**
	 * The operations in this class have no meaning if initialize() was not
	 * called first.
	 */
	private static int notInitializedErrorCode = AppException.nextId();
	/**
	 * Name to ObjectStore map.
	 */
	private static Hashtable storesByName = new Hashtable();
	/**
	 * The name of this store.
	 */
	private String storeName = null;

	/**
	 * The underlying record store.
	 */
	private RecordStore recordStore = null;
	/**
	 * Starts false and is cleared again by cleanUp(). While it is false, getStore returns null and
	 * the other operations throw.
	 */
	private static boolean initialized = false;

	/**
	 * Creates a store with the given name and opens its record store.
	 */
	private ObjectStore(String name) throws RecordStoreException {
		// storeName must be set before openRecordStore(), which opens the store by this name.
		storeName = name;
		recordStore = openRecordStore();
	}

	/**
	 * Creates an object store with the given name and registers it.
	 */
	private static synchronized ObjectStore createStore(String name) {

		// This check runs before the null check, so an uninitialized call with a null name still
		// gets AppException.
		if (!initialized) {
			throw new AppException(null, "ObjectStore", "createStore", "The object store is not initialized", notInitializedErrorCode);
		}
		RuntimeException exception = null;

		if (name == null) {
			throw new NullPointerException("[ObjectStore.createStore()] Null pointer");
		}

		try {
			ObjectStore newStore = new ObjectStore(name);
			// The store is registered only after its record store opened, so a failed open leaves
			// no entry in the map.
			storesByName.put(name, newStore);

			return newStore;
		}
		catch (RecordStoreFullException rsfe) {
			exception = new AppException(rsfe, "ObjectStore", "createStore", "Error creating the object store (" + name + ")", fullErrorCode);
		}
		catch (RecordStoreException rse) {
			// Store errors other than "full" carry the general store error code.
			exception = new AppException(rse, "ObjectStore", "createStore", "Error creating the object store (" + name + ")", storeErrorCode);
		}

		throw exception;
	}

	/**
	 * Open the underlying record store for this object store
	 * 
	 */
	private RecordStore openRecordStore() throws RecordStoreException {
		// Reuses the open handle and reopens lazily after cleanUp or clearStore set it to null.
		// Passing true creates the record store if it does not exist.
		if (recordStore == null) {
			recordStore = RecordStore.openRecordStore(storeName, true);
		}

		return recordStore;
	}

	/**
	 * Closes all underlying stores so the application can exit safely.
	 */
	public static synchronized void cleanUp() {
		// Stores are closed but stay in the map. After a new initialize(), getStore returns the
		// same object, which reopens on its next operation.
		initialized = false;

		Enumeration enumStores = storesByName.elements();

		while (enumStores.hasMoreElements()) {
			try {
				ObjectStore currentStore = (ObjectStore) enumStores.nextElement();

				// Closed under the store's lock, so no save or load of that store runs meanwhile.
				synchronized (currentStore) {
					if (currentStore.recordStore != null) {
						currentStore.recordStore.closeRecordStore();
						currentStore.recordStore = null;
					}
				}
			}
			catch (RecordStoreException rse) {
				Logger.error("[ObjectStore.cleanUp()] Error closing the store: " + rse.toString());
			}
		}
	}

	/**
	 * This method must be called BEFORE using ObjectStores.
	 */
	public static synchronized void initialize() {
		initialized = true;
	}

	/**
	 * Returns the initialization status of ObjectStores.
	 */
	public static synchronized boolean isInitialized() {
		return initialized;
	}

	/**
	 * Permanently deletes an object store.
	 * 
	 * The operation has no effect if the specified store does not exist.
	 * 
	 * @exception AppException if the store has not been initialized.
	 */
	public static synchronized void deleteStore(String name) {
		if (!initialized) {
			throw new AppException(null, "ObjectStore", "deleteStore", "The object store is not initialized", notInitializedErrorCode);
		}

		// The entry is removed before clearStore runs. Even if the delete fails, the next
		// getStore(name) creates a fresh store.
		ObjectStore deadStore = (ObjectStore) storesByName.remove(name);

		if (deadStore != null) {
			deadStore.clearStore();
		}
	}

	/**
	 * Permanently deletes all object stores.
	 */
	public static synchronized void deleteAllStores() {
		if (!initialized) {
			throw new AppException(null, "ObjectStore", "deleteAllStores", "The object store is not initialized", notInitializedErrorCode);
		}

		Enumeration enumStores = storesByName.elements();

		while (enumStores.hasMoreElements()) {
			ObjectStore currentStore = (ObjectStore) enumStores.nextElement();
			currentStore.clearStore();
		}

		// The map is cleared only after every store was deleted. If clearStore throws midway, the
		// stores not yet reached stay registered.
		storesByName.clear();
	}

	/**
	 * Returns the object store with the given name, creating it if it does not
	 * exist yet. Returns null if the object stores are not initialized.
	 * 
	 * @param name
	 *          The name of the store
	 * 
	 * @exception AppException
	 *              if the store could not be created.
	 **/
	public static synchronized ObjectStore getStore(String name) {

		// Unlike the other operations, this returns null instead of throwing when not initialized.
		if (!initialized) {
			return null;
		}

		ObjectStore theStore = (ObjectStore) storesByName.get(name);

		if (theStore == null) {
			theStore = createStore(name);
		}

		return theStore;
	}

	/**
	 * Packs an object into a byte array.
	 * 
	 * @return The byte array with the packed object. Doesn't return nulls.
	 * 
	 * @exception AppException
	 *              if a problem ocurred when packing the object.
	 */
	private synchronized byte[] packObject(Persistable object) {

		if (object == null) {
			throw new NullPointerException("[ObjectStore.packObject()] Null pointer");
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		RuntimeException exception = null;

		try {
			object.externalize(dos);
			dos.flush();

			// The flush above is needed so that bytes still buffered in dos reach baos before the
			// copy.
			return baos.toByteArray();
		}
		catch (IOException ioe) {
			exception = new AppException(ioe, "ObjectStore", "packObject", "I/O error while packing object (Store: " + storeName + ")", ioErrorCode);
		}
		finally {
			// Runs after the return too. Close errors are logged and never replace the result.
			try {
				baos.close();
				baos = null;
			}
			catch (Exception e) {
				Logger.error("[ObjectStore.packObject()] Cleanup: " + e.toString());
			}

			try {
				dos.close();
				dos = null;
			}
			catch (Exception e) {
				Logger.error("[ObjectStore.packObject()] Cleanup: " + e.toString());
			}
		}

		// Reached only when the IOException branch ran.
		throw exception;
	}

	/**
	 * Stores an object in this store
	 * 
	 * @return The ID of the record that was stored.
	 * 
	 * @exception AppException
	 *              if there's not enough memory on the RMS or if the object could
	 *              not be serialized.
	 */
	public final synchronized int createRecord(Persistable newObject) {

		if (!initialized) {
			throw new AppException(null, "ObjectStore", "create", "The object store is not initialized", notInitializedErrorCode);
		}

		if (newObject == null) {
			throw new NullPointerException("[ObjectStore.create()] Null pointer");
		}

		try {
			byte[] objectBytes = packObject(newObject);

			// RMS assigns record IDs starting at 1, which is why the other methods reject IDs <=
			// 0.
			return openRecordStore().addRecord(objectBytes, 0, objectBytes.length);
		}
		catch (RecordStoreFullException rsfe) {
			throw new AppException(rsfe, "ObjectStore", "create", "Error creating object record (Store: " + storeName + ")", fullErrorCode);
		}
		catch (RecordStoreNotFoundException rsnfe) {
			throw new AppException(rsnfe, "ObjectStore", "create", "Error creating object record (Store: " + storeName + ")", notFoundErrorCode);
		}
		catch (RecordStoreException rse) {
			throw new AppException(rse, "ObjectStore", "create", "Error creating object record (Store: " + storeName + ")", storeErrorCode);
		}
	}

	/**
	 * Convenience method for saving objects without throwing exceptions
	 */
	public final void setSilently(int id, Persistable object) {
		try {
			// Swallows every exception, including the IllegalArgumentException and
			// NullPointerException thrown for bad arguments.
			saveObject(id, object);
		}
		catch (Exception e) {
			Logger.error("[ObjectStore.setSilently()] Could not save object to the store: " + e.toString());
		}
	}

	/**
	 * Stores an object in this store
	 * 
	 * @param objectID
	 *          The ID of the object to access.
	 * @param object
	 *          The object to store.
	 */
	public final synchronized void saveObject(int objectID, Persistable object) {
		if (!initialized) {
			throw new AppException(null, "ObjectStore", "set", "The object store is not initialized", notInitializedErrorCode);
		}
		else if (objectID <= 0) {
			throw new IllegalArgumentException("[ObjectStore.set()] Invalid object ID (" + objectID + ")");
		}
		else if (object == null) {
			throw new NullPointerException("[ObjectStore.set()] Null pointer");
		}

		try {
			byte[] objectBytes = packObject(object);
			openRecordStore().setRecord(objectID, objectBytes, 0, objectBytes.length);
		}

		catch (InvalidRecordIDException iride) {
			throw new AppException(iride, "ObjectStore", "set", "Error storing object (Store: " + storeName + ", ID: " + objectID + ")",
					invalidRecordErrorCode);
		}
		catch (RecordStoreFullException rsfe) {
			throw new AppException(rsfe, "ObjectStore", "set", "Error storing object (Store: " + storeName + ", ID: " + objectID + ")", fullErrorCode);
		}
		catch (RecordStoreNotFoundException rsnfe) {
			throw new AppException(rsnfe, "ObjectStore", "set", "Error storing object (Store: " + storeName + ", ID: " + objectID + ")", notFoundErrorCode);
		}
		catch (RecordStoreException rse) {
			throw new AppException(rse, "ObjectStore", "set", "Error storing object (Store: " + storeName + ", ID: " + objectID + ")", storeErrorCode);
		}
	}

	public final int getNextRecordId() {
		try {
			// Does not reopen the store. Callers must treat -1 as "unknown", both when the store
			// is closed and on error.
			if (recordStore == null) {
				return -1;
			}
			else {
				return recordStore.getNextRecordID();
			}
		}
		catch (Exception e) {
			Logger.error("[ObjectStore.getNextId()] Could not ID of the next record: " + e.toString());
			return -1;
		}
	}

	/**
	 * Retrieves an object from this store.
	 * 
	 * The correct ID must be provided to get the object information. If the store
	 * has changed, the effect of the operation is undefined.
	 * 
	 * @param objectID
	 *          The ID of the object to access.
	 * 
	 * @exception AppException
	 *              if the object with the specified ID does not exist in the
	 *              RecordStore.
	 * 
	 * @exception IllegalArgumentException
	 *              if the object ID is not valid.
	 */
	public final synchronized void loadObject(int objectID, Persistable returnedObject) {

		if (!initialized) {
			throw new AppException(null, "ObjectStore", "get", "The object store is not initialized" + " (Store: " + storeName + ", ID: " + objectID
					+ ")", notInitializedErrorCode);
		}
		else if (objectID <= 0) {
			throw new IllegalArgumentException("[ObjectStore.get()] Invalid record ID (ID: " + objectID + ")");
		}
		else if (returnedObject == null) {
			throw new NullPointerException("[ObjectStore.get()] Null pointer");
		}

		RuntimeException exception = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		try {
			byte[] objectBytes = openRecordStore().getRecord(objectID);
			bais = new ByteArrayInputStream(objectBytes);
			dis = new DataInputStream(bais);

			// The caller's object is filled in place. If reading fails partway, it may be left
			// partially filled.
			returnedObject.internalize(dis);
			return;
		}
		catch (IOException ioe) {
			exception = new AppException(ioe, "ObjectStore", "get", "Error reading object (Store: " + storeName + ", ID: " + objectID + ")", ioErrorCode);
		}
		catch (InvalidRecordIDException iride) {
			exception = new AppException(iride, "ObjectStore", "set", "Error reading object (Store: " + storeName + ", ID: " + objectID + ")",
					invalidRecordErrorCode);
		}
		catch (RecordStoreFullException rsfe) {
			exception = new AppException(rsfe, "ObjectStore", "set", "Error reading object (Store: " + storeName + ", ID: " + objectID + ")", fullErrorCode);
		}
		catch (RecordStoreNotFoundException rsnfe) {
			exception = new AppException(rsnfe, "ObjectStore", "set", "Error reading object (Store: " + storeName + ", ID: " + objectID + ")", notFoundErrorCode);
		}
		catch (RecordStoreException rse) {
			exception = new AppException(rse, "ObjectStore", "set", "Error reading object (Store: " + storeName + ", ID: " + objectID + ")", storeErrorCode);
		}
		finally {
			try {
				if (dis != null) {
					dis.close();
					dis = null;
				}
			}
			catch (Exception e) {
				Logger.error("[ObjectStore.get()] Cleanup: " + e.toString());
			}

			try {
				if (bais != null) {
					bais.close();
					bais = null;
				}
			}
			catch (Exception e) {
				Logger.error("[ObjectStore.get()] Cleanup: " + e.toString());
			}
		}

		// Reached only after one of the catch branches set the exception.
		throw exception;
	}

	/**
	 * Deletes an object from this store.
	 * 
	 * @param objectID
	 *          The ID of the object to access.
	 * 
	 * @exception IllegalArgumentException
	 *              if the object ID is invalid.
	 * 
	 * @exception AppException
	 *              if the object with the specified ID does not exist in the
	 *              RecordStore.
	 * 
	 */
	public final synchronized void deleteObject(int objectID) {
		if (!initialized) {
			throw new AppException(null, "ObjectStore", "delete", "The object store is not initialized", notInitializedErrorCode);
		}
		else if (objectID <= 0) {
			throw new IllegalArgumentException("[ObjectStore.delete()] Invalid record ID (" + objectID + ")");
		}

		try {
			openRecordStore().deleteRecord(objectID);
			return;
		}
		catch (InvalidRecordIDException iride) {
			throw new AppException(iride, "ObjectStore", "delete", "Error deleting record (Store: " + storeName + ", ID: " + objectID + ")",
					invalidRecordErrorCode);
		}
		catch (RecordStoreFullException rsfe) {
			throw new AppException(rsfe, "ObjectStore", "delete", "Error deleting record (Store: " + storeName + ", ID: " + objectID + ")", fullErrorCode);
		}
		catch (RecordStoreNotFoundException rsnfe) {
			throw new AppException(rsnfe, "ObjectStore", "delete", "Error deleting record (Store: " + storeName + ", ID: " + objectID + ")", notFoundErrorCode);
		}
		catch (RecordStoreException rse) {
			throw new AppException(rse, "ObjectStore", "delete", "Error deleting record (Store: " + storeName + ", ID: " + objectID + ")", storeErrorCode);
		}
	}

	/**
	 * Closes and deletes the underlying RecordStore. Called only by this class.
	 * The "public" way of clearing this store is deleting this store.
	 * 
	 */
	private synchronized void clearStore() {
		if (!initialized) {
			throw new AppException(null, "ObjectStore", "clear", "The object store is not initialized", notInitializedErrorCode);
		}

		try {
			// RMS does not delete a store that is still open, so the store is closed first.
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
			}

			// Also runs when this object never opened the store. A missing store ends up as
			// AppException with code 0.
			RecordStore.deleteRecordStore(storeName);
		}
		catch (RecordStoreException rse) {
			throw new AppException(rse, "ObjectStore", "clear", "Error clearing object store (Store: " + storeName + ")", storeErrorCode);
		}
	}
}
