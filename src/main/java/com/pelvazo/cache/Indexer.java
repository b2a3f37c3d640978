/*
 * Declares a single operation that maps any object to an int key.
 */
package com.pelvazo.cache;

public interface Indexer {
	public int keyOf(Object o);
}
