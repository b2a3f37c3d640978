package com.pelvazo.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import mobile.framework.core.store.StoreRecord;

/**
 * Stored lyrics: the raw answer of the lyrics service with its page index and page size.
 */
public final class LyricsRecord extends StoreRecord {
	public int pageIndex;
	public int pageSize;

	/** An empty record to load into. */
	public LyricsRecord() {
	}

	public LyricsRecord(String key, byte[] raw, int pageIndex, int pageSize) {
		this.name = key;
		this.data = raw;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(pageIndex);
		out.writeInt(pageSize);
	}

	protected void readFields(DataInputStream in) throws IOException {
		pageIndex = in.readInt();
		pageSize = in.readInt();
	}
}
