package mobile.framework.core.store;

import java.util.Hashtable;

/** Stand-in for the platform's record cache: records kept in memory and, when asked, in a record store. */
public class RecordCache {
	private final String store;
	private final Hashtable records = new Hashtable();

	public RecordCache(String store) {
		this.store = store;
	}

	public StoreRecord get(String key) {
		StoreRecord record = (StoreRecord) records.get(key);
		if (record == null) {
			record = RecordStorage.load(store, key, null);
			if (record != null) {
				records.put(key, record);
			}
		}
		return record;
	}

	public void put(String key, StoreRecord record, boolean persist) {
		records.put(key, record);
		if (persist) {
			RecordStorage.save(store, record, true);
		}
	}

	public void remove(String key, boolean persist) {
		records.remove(key);
		if (persist) {
			RecordStorage.delete(store, key);
		}
	}
}
