/*
 * Copies an array of result maps, in order, into a paged list whose page size comes from the
 * country setting. Each shown result is wrapped in a CountryRow under the "results" key.
 */
package com.pelvazo.browse;

import com.pelvazo.app.AppContext;

import app.framework.core.task.DataMap;
import ui.markup.engine.data.model.DataNode;

import java.util.Vector;

public final class CountryResultList extends PagedList {
	public CountryResultList(DataMap[] results) {
		maxItems = AppContext.getSettings().getInt("country.max_items");
		items = new Vector();
		// The Vector keeps the array order, so row order on screen matches the results array.
		for(int i = 0; i < results.length; i++ ) {
			items.addElement(results[i]);
		}
		showPage(0, maxItems);
	}
	
    public String getListName() {
    	return "results";
    }
    
	public DataNode createRow(Object item) {
    	return new CountryRow((DataMap)item);
    }
}
