/*
 * Opens the help layout with no data source and logs the visit; it acts on no commands and returns
 * true for every one.
 */
package com.pelvazo.actions;

import com.pelvazo.app.AppContext;

import ui.markup.engine.data.model.DataNode;

public final class HelpScreen extends BaseScreen
{
	public final void show()
	{
		super.screen = AppContext.openScreen("help.xml", (DataNode) null);
		super.screen.show();
		AppContext.getNotifier().logEvent("Opened Help", null);
	}

	public final boolean handleCommand(Object msg, Object[] params)
	{
		return true;
	}
}
