/*
 * Base for the browse lists: subclasses set items and maxItems, then call showPage. showPage puts
 * the current window of rows under getListName plus empty "paging.prev"/"paging.next" markers.
 * nextPage and previousPage move the stored offset by one page and redraw.
 */
package com.pelvazo.browse;

import ui.markup.engine.data.model.DataNode;

import java.util.Vector;

public abstract class PagedList extends DataNode {
	protected Vector items;
	public int maxItems = 10;
	/**
	 * Only nextPage and previousPage change this; showPage's parameters shadow it.
	 */
	private int offset;
	
	public abstract String getListName();
	public abstract DataNode createRow(Object item);

	public final void nextPage() {
		offset += maxItems;
		// Clamps so the last page stays full: with 25 items and pages of 10, offsets go 0, 10,
		// then 15 instead of 20.
		if(offset > items.size() - maxItems) {
			offset = items.size() - maxItems;
		}
		showPage(offset, maxItems);
	}
	
	public final void previousPage() {
		offset -= maxItems;
		if(offset < 0) {
			offset = 0;
		}
		showPage(offset, maxItems);
	}
	
	protected final void showPage(int offset, int maxItems) {
		// An offset beyond the list leaves the current page untouched.
		if(offset > items.size()) return;
	
		//clear
		remove("paging.next");
		remove("paging.prev");
		remove(getListName());
		
		//add entries, if any
		if(offset > 0) {
			put("paging.prev", new DataNode()); //add marker for empty row
		}
		
		for(int i = offset; i < offset + maxItems; i++) {
			if(i >= items.size()) break;
			Object item = items.elementAt(i);
			put(getListName(), createRow(item));
		}
		
		//if current index < total entries, add entry
		if(items.size() > offset + maxItems) {
			put("paging.next", new DataNode()); //add marker for empty row
		}
	}
}
