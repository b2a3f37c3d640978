/*
 * A row model for a language picker: it answers "language.code" and "language.name" from its
 * fields and null for any other key.
 */
package com.pelvazo.browse;

import ui.markup.engine.data.model.DataNode;

/**
 * One entry of a language picker: "language.code" and "language.name".
 */
public final class Language extends DataNode {
	public final String code;
	public final String name;

	public Language(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public Object getValue(String key) {
		if ("language.code".equals(key)) {
			return code;
		} else if ("language.name".equals(key)) {
			return name;
		}
		return null;
	}
}
