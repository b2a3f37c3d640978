/*
 * Supplies values for an about screen's bindings: vendor, name and version come from the MIDlet's
 * application properties, locale joins the device property with the app's own setting, and other
 * keys give null.
 */
package com.pelvazo.actions;

import javax.microedition.midlet.MIDlet;

import com.pelvazo.app.AppContext;

import core.kit.base.midlet.Application;

import ui.toolkit.core.app.UiManager;
import ui.markup.engine.data.model.DataNode;

final class AboutProperties extends DataNode
{
    /**
     * The screen argument is not kept.
     */
    AboutProperties(HostScreen screen)
	{
		super();
	}

	@Override
	public final Object getValue(String key)
	{
		if ("about.vendor".equals(key)) {
			return ((MIDlet) Application.getInstance()).getAppProperty("MIDlet-Vendor");
		}
		if ("about.appname".equals(key)) {
			return ((MIDlet) Application.getInstance()).getAppProperty("MIDlet-Name");
		} 
		if ("about.version".equals(key)) {
			final String k = "version";
			// The version value is the localised label, a colon, then the raw property.
			return UiManager.getText(k) + ": " + ((MIDlet) Application.getInstance()).getAppProperty("MIDlet-Version");
		} 
		if ("about.locale".equals(key))
		{
			return "system:" + System.getProperty("microedition.locale") + " user:" + AppContext.locale;
		} 
			
		return null;
	}
}
