package mobile.framework.core.settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import app.framework.core.task.DataMap;

/**
 * Stand-in for the platform's settings: key/value strings kept in a MIDP record store, in memory
 * or read from a DataMap; a key missing here is looked up in the defaults set with setDefaults.
 */
public class Settings {
	private final Hashtable values = new Hashtable();
	private final String storeName;
	private Settings defaults;
	private boolean readOnly;

	/** Settings kept in the record store of that name. */
	public Settings(String storeName) {
		this.storeName = storeName;
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int n = in.readInt(); n > 0; n--) {
					values.put(in.readUTF(), in.readUTF());
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("settings " + storeName + " not read: " + e);
		}
	}

	/** Settings in memory only. */
	public Settings() {
		storeName = null;
	}

	/** Settings holding the entries of map. */
	public Settings(DataMap map) {
		this();
		for (Enumeration e = map.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			values.put(key, map.get(key));
		}
	}

	public void setDefaults(Settings defaults) {
		this.defaults = defaults;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String get(String key) {
		String value = (String) values.get(key);
		return value == null && defaults != null ? defaults.get(key) : value;
	}

	/** 0 when the key is missing or not a number. */
	public int getInt(String key) {
		try {
			return Integer.parseInt(get(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public boolean getBoolean(String key) {
		return "true".equals(get(key));
	}

	public void put(String key, String value, boolean persist) {
		if (readOnly) {
			throw new IllegalStateException("read-only settings");
		}
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
		if (persist) {
			flush();
		}
	}

	public void remove(String key, boolean persist) {
		put(key, null, persist);
	}

	/** Writes the settings to their record store, if they have one. */
	public synchronized void flush() {
		if (storeName == null) {
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			Hashtable copy = (Hashtable) values.clone();
			out.writeInt(copy.size());
			for (Enumeration e = copy.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				out.writeUTF(key);
				out.writeUTF((String) copy.get(key));
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("settings " + storeName + " not written: " + e);
		}
	}
}
