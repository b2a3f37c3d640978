package ui.markup.engine.data.model;

import java.util.Hashtable;
import java.util.Vector;

import ui.toolkit.core.app.UiManager;

/**
 * Stand-in for the UI toolkit's data model. A DataNode value put under a key is appended as one
 * more item of the list under that key; any other value replaces the value under the key. Views
 * read scalar values through getValue, which subclasses override, and list items through
 * getItems.
 */
public class DataNode {
	private final Hashtable values = new Hashtable();

	public void put(String key, Object value) {
		if (value instanceof DataNode) {
			Vector list = getItems(key);
			if (list.isEmpty()) {
				values.put(key, list);
			}
			list.addElement(value);
		} else if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
		firePropertyChanged(key);
	}

	public void remove(String key) {
		values.remove(key);
		firePropertyChanged(key);
	}

	/** The override hook: the base returns the value stored under key. */
	public Object getValue(String key) {
		return values.get(key);
	}

	/** The items put under key, empty when there are none. */
	public Vector getItems(String key) {
		Object list = values.get(key);
		return list instanceof Vector ? (Vector) list : new Vector();
	}

	/** Widgets bound to this node read key again. */
	public void firePropertyChanged(String key) {
		UiManager.getDisplay().changed(this);
	}
}
