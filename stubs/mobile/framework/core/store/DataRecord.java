package mobile.framework.core.store;

/** Stand-in for the platform's plain record: a name and its bytes. */
public class DataRecord extends StoreRecord {
	public DataRecord() {
	}

	public DataRecord(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}
}
