/*
 * Base type for named parsers whose parse method receives a path and a property table.
 */
package com.pelvazo.id3;

import java.util.Hashtable;

public abstract class TrackParser {

    protected String name;

    public TrackParser(String name) {
        this.name = name;
    }

    public abstract void parse(String path, Hashtable properties);
}
