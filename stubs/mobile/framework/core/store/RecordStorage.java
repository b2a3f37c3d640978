/*
 * Keeps named records in MIDP record stores, where each record's bytes begin with its name as
 * written by writeUTF, and find scans the store for the first record whose leading name matches.
 * Every call opens and closes the store itself. Failures are printed, except in load, which
 * returns null instead.
 */
package mobile.framework.core.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** Stand-in for the platform's record storage: named records in MIDP record stores. */
public final class RecordStorage {
	private RecordStorage() {
	}

	public static void save(String store, String name, byte[] data, boolean replace) {
		save(store, new DataRecord(name, data), replace);
	}

	/** replace: a record of the same name is overwritten instead of added beside. */
	public static synchronized void save(String store, StoreRecord record, boolean replace) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			record.write(new DataOutputStream(bytes));
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(store, true);
			int id = replace ? find(rs, record.getName()) : -1;
			if (id == -1) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(id, data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("record " + record.getName() + " not saved: " + e);
		}
	}

	/** The record of that name read into template (a new DataRecord when null), or null. */
	public static synchronized StoreRecord load(String store, String name, StoreRecord template) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, true);
			int id = find(rs, name);
			StoreRecord record = null;
			if (id != -1) {
				record = template == null ? new DataRecord() : template;
				record.read(new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))));
			}
			rs.closeRecordStore();
			return record;
		} catch (Exception e) {
			return null;
		}
	}

	/** Every record of the store, in the order they were added. */
	public static synchronized DataRecord[] list(String store, DataRecord template) {
		Vector found = new Vector();
		try {
			RecordStore rs = RecordStore.openRecordStore(store, true);
			for (int id = 1; id < rs.getNextRecordID(); id++) {
				try {
					DataRecord record = new DataRecord();
					record.read(new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))));
					found.addElement(record);
				} catch (InvalidRecordIDException deleted) {
					// a deleted record
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("records of " + store + " not read: " + e);
		}
		DataRecord[] records = new DataRecord[found.size()];
		found.copyInto(records);
		return records;
	}

	public static synchronized void delete(String store, String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, true);
			int id = find(rs, name);
			if (id != -1) {
				rs.deleteRecord(id);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("record " + name + " not deleted: " + e);
		}
	}

	private static int find(RecordStore rs, String name) throws Exception {
		RecordEnumeration e = rs.enumerateRecords(null, null, false);
		while (e.hasNextElement()) {
			int id = e.nextRecordId();
			if (name.equals(new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readUTF())) {
				return id;
			}
		}
		return -1;
	}
}
