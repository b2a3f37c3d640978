package mobile.framework.core.store;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in for the platform's stored record: a name and its bytes. A subclass stores more fields
 * by overriding writeFields and readFields.
 */
public class StoreRecord {
	protected String name;
	protected byte[] data;

	public String getName() {
		return name;
	}

	public int getSize() {
		return data == null ? 0 : data.length;
	}

	public byte[] getData() {
		return data;
	}

	protected void writeFields(DataOutputStream out) throws IOException {
	}

	protected void readFields(DataInputStream in) throws IOException {
	}

	final void write(DataOutputStream out) throws IOException {
		out.writeUTF(name);
		out.writeInt(getSize());
		out.write(data == null ? new byte[0] : data);
		writeFields(out);
	}

	final void read(DataInputStream in) throws IOException {
		name = in.readUTF();
		data = new byte[in.readInt()];
		in.readFully(data);
		readFields(in);
	}
}
