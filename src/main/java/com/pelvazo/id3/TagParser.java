package com.pelvazo.id3;

import java.io.InputStream;

import com.pelvazo.cache.Track;

import app.framework.core.error.TaskException;

public interface TagParser {
	/** Parse the tag data in the specified stream.
	 * @return Track data as parsed from the tag */
	public Track parse(InputStream in, long totalBytes, Track info) throws TaskException;
}
