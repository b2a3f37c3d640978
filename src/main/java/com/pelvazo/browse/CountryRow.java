package com.pelvazo.browse;

import app.framework.core.task.DataMap;

import ui.markup.engine.data.model.DataNode;

/**
 * A row of a community result list: each key gives the value the service sent under it.
 */
public final class CountryRow extends DataNode {
	private final DataMap row;

	public CountryRow(DataMap row) {
		this.row = row;
	}

	public Object getValue(String key) {
		return row.getString(key);
	}
}
