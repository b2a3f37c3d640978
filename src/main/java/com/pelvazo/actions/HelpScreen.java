package com.pelvazo.actions;

import com.pelvazo.app.AppContext;
import com.pelvazo.id3.AppNotifier;

import ui.markup.engine.data.model.DataNode;

public final class HelpScreen extends BaseScreen
{
	public final void show()
	{
		final String k;
		// Passes no data model, so help.xml is shown as is.
		super.screen = AppContext.openScreen(k = "help.xml", (DataNode) null);
		super.screen.show();
		final AppNotifier appNotifier;
		(appNotifier = AppContext.getNotifier()).parse("Opened Help", null);
	}

	/**
	 * Returns true for every command, the value the other handlers give for commands they don't
	 * consume.
	 */
	public final boolean handleCommand(Object msg, Object[] params)
	{
		return true;
	}
}
