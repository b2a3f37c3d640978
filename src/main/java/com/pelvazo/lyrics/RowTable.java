package com.pelvazo.lyrics;

public final class RowTable {
	public Object[][] rows;
	public int pageIndex = 0;
	public int pageSize = 0;
	public int count = 0;
	/**
	 * Starts at -1, outside any row index, meaning nothing selected.
	 */
	public int selectedIndex = -1;
	public boolean loading = false;
	/**
	 * The lyrics service's id for these lyrics; -1 when unknown.
	 */
	public int groupId = -1;
}
