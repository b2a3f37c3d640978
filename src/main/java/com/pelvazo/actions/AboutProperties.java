package com.pelvazo.actions;

import javax.microedition.midlet.MIDlet;

import com.pelvazo.app.AppContext;

import platform.base.system.midlet.MidletHolder;

import ui.toolkit.core.app.UiManager;
import ui.toolkit.core.app.data.DataModel;

final class AboutProperties extends DataModel
{
    AboutProperties(HostScreen screen)
	{
		super();
	}

	/**
	 * Unknown keys return null. Vendor, name and version are MIDlet attributes, and getAppProperty
	 * gives null for an absent one.
	 */
	@Override
	public final Object getProperty(String key)
	{
		if ("about.vendor".equals(key)) {
			return ((MIDlet) MidletHolder.getMidlet()).getAppProperty("MIDlet-Vendor");
		}
		if ("about.appname".equals(key)) {
			return ((MIDlet) MidletHolder.getMidlet()).getAppProperty("MIDlet-Name");
		} 
		if ("about.version".equals(key)) {
			final String k = "version";
			return UiManager.translate(k) + ": " + ((MIDlet) MidletHolder.getMidlet()).getAppProperty("MIDlet-Version");
		} 
		if ("about.locale".equals(key))
		{
			// Shows the device locale next to the app's own, as "system:<device> user:<app>".
			return "system:" + System.getProperty("microedition.locale") + " user:" + AppContext.locale;
		} 
			
		return null;
	}
}
