package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the settings, the user kept for offline use, the cached folder listings and the saved
 * files in RMS. Every record starts with its key.
 *
 * A listing is cached one entry a record, keyed by the folder's path, a backslash and the entry
 * ("Music\\fi*a.mp3"), so that an entry gone from the server can be deleted on its own. A record
 * keyed by the path and the backslash alone marks the folder as listed, empty or not.
 */
public final class RecordStorage {

	private static final String CONFIG_STORE = "config";

	private static final String USER_STORE = "user";

	private static final String LISTING_STORE = "listings";

	private static final String FILE_STORE = "files";

	// {ip, port, login, password}, or null when none were saved
	public String[] loadConfig() {
		return loadTexts(CONFIG_STORE);
	}

	public void saveConfig(String ip, String port, String login, String password) {
		saveTexts(CONFIG_STORE, new String[] { ip, port, login, password });
	}

	public void saveUser(String login, String password) {
		saveTexts(USER_STORE, new String[] { login, password });
	}

	public boolean checkLogin(String login, String password) {
		String[] user = loadTexts(USER_STORE);
		return user != null && user[0].equals(login) && user[1].equals(password);
	}

	// The entries cached for path in the order they were listed, or null when it was never listed
	public String[] loadDirectory(String path) {
		String prefix = path + "\\";
		Vector entries = new Vector();
		boolean listed = false;
		String[] keys = keys(LISTING_STORE);
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(prefix)) {
				listed = true;
			} else if (keys[i].startsWith(prefix)) {
				entries.addElement(keys[i].substring(prefix.length()));
			}
		}
		if (!listed) {
			return null;
		}
		String[] result = new String[entries.size()];
		entries.copyInto(result);
		return result;
	}

	// Adds the entries not cached yet; the cached ones stay where they are.
	public void saveDirectory(String path, String[] content) {
		String[] cached = loadDirectory(path);
		if (cached == null) {
			add(LISTING_STORE, path + "\\", null);
		}
		Vector known = new Vector();
		for (int i = 0; cached != null && i < cached.length; i++) {
			known.addElement(cached[i]);
		}
		for (int i = 0; i < content.length; i++) {
			if (!known.contains(content[i])) {
				add(LISTING_STORE, path + "\\" + content[i], null);
			}
		}
	}

	// Deletes the cached entry whose key is text, the folder's path, a backslash and the entry
	public void deleteCachedEntry(String text) {
		try {
			RecordStore store = RecordStore.openRecordStore(LISTING_STORE, true);
			try {
				int[] ids = recordIds(store);
				for (int i = 0; i < ids.length; i++) {
					if (readKey(store.getRecord(ids[i])).equals(text)) {
						store.deleteRecord(ids[i]);
					}
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// false when the file could not be saved, as when the memory is full
	public boolean saveFile(String name, byte[] data) {
		return add(FILE_STORE, name, data);
	}

	// The saved file's bytes, or null when no file is saved under name
	public byte[] loadFile(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(FILE_STORE, true);
			try {
				int id = findRecord(store, name);
				if (id == 0) {
					return null;
				}
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store
						.getRecord(id)));
				in.readUTF();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				return data;
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void deleteFile(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(FILE_STORE, true);
			try {
				int id = findRecord(store, name);
				if (id != 0) {
					store.deleteRecord(id);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String[] listFileNames() {
		return keys(FILE_STORE);
	}

	// The record id of the key, or 0
	private int findRecord(RecordStore store, String key) throws RecordStoreException,
			IOException {
		int[] ids = recordIds(store);
		for (int i = 0; i < ids.length; i++) {
			if (readKey(store.getRecord(ids[i])).equals(key)) {
				return ids[i];
			}
		}
		return 0;
	}

	// The ids in the order the records were added
	private int[] recordIds(RecordStore store) throws RecordStoreException {
		RecordEnumeration records = store.enumerateRecords(null, null, false);
		int[] ids = new int[records.numRecords()];
		for (int i = 0; i < ids.length; i++) {
			int id = records.nextRecordId();
			int j = i;
			for (; j > 0 && ids[j - 1] > id; j--) {
				ids[j] = ids[j - 1];
			}
			ids[j] = id;
		}
		return ids;
	}

	private String[] keys(String storeName) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			try {
				int[] ids = recordIds(store);
				String[] keys = new String[ids.length];
				for (int i = 0; i < ids.length; i++) {
					keys[i] = readKey(store.getRecord(ids[i]));
				}
				return keys;
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	private String readKey(byte[] record) throws IOException {
		return new DataInputStream(new ByteArrayInputStream(record)).readUTF();
	}

	// A record: the key, then the data's length and bytes when there are some
	private boolean add(String storeName, String key, byte[] data) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(key);
			if (data != null) {
				out.writeInt(data.length);
				out.write(data);
			}
			out.close();
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			try {
				store.addRecord(bytes.toByteArray(), 0, bytes.size());
			} finally {
				store.closeRecordStore();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// The texts are kept one a record, in their order.
	private String[] loadTexts(String storeName) {
		String[] texts = keys(storeName);
		return texts.length == 0 ? null : texts;
	}

	private void saveTexts(String storeName, String[] texts) {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreException e) {
			// none saved yet
		}
		for (int i = 0; i < texts.length; i++) {
			add(storeName, texts[i], null);
		}
	}
}
