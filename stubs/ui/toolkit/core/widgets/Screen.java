package ui.toolkit.core.widgets;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

import ui.toolkit.core.app.UiManager;

/**
 * Stand-in for the UI toolkit's screen: the root of a view, shown as an lcdui Form whose
 * commands post their actions to the navigator.
 */
public class Screen extends Widget implements CommandListener, ItemStateListener {
	private final Form form = new Form("");
	private final Hashtable commands = new Hashtable();
	private Vector shownItems = new Vector();
	private final Vector extra = new Vector();

	public Screen() {
		form.setCommandListener(this);
		form.setItemStateListener(this);
	}

	public void show() {
		UiManager.showScreen(this);
	}

	public void cleanUp() {
		UiManager.closeScreen(this);
	}

	public void focus(String id) {
		Widget widget = findWidget(id);
		if (widget != null && widget.getItem() != null) {
			UiManager.focus(widget.getItem());
		}
	}

	/** A button of its own that posts action (a null action only closes a popup). */
	public void addButton(String label, String action) {
		Widget button = new Widget();
		Hashtable attributes = new Hashtable();
		attributes.put("label", label);
		if (action != null) {
			attributes.put("action", action);
		}
		button.init("command", attributes);
		button.parent = this;
		extra.addElement(button);
	}

	public Displayable getForm() {
		return form;
	}

	/** Frees the items, so the widgets can be shown again elsewhere. */
	public void release() {
		form.deleteAll();
		shownItems = new Vector();
	}

	/** Reads the bound values again and shows what they show. */
	public void refresh() {
		String title = text("title");
		if (title != null && !title.equals(form.getTitle())) {
			form.setTitle(title);
		}
		Vector items = new Vector();
		Vector buttons = new Vector();
		for (Enumeration e = children.elements(); e.hasMoreElements();) {
			((Widget) e.nextElement()).collect(items, buttons);
		}
		if (!items.equals(shownItems)) {
			form.deleteAll();
			for (Enumeration e = items.elements(); e.hasMoreElements();) {
				form.append((Item) e.nextElement());
			}
			shownItems = items;
		}
		for (Enumeration e = extra.elements(); e.hasMoreElements();) {
			buttons.addElement(e.nextElement());
		}
		Hashtable wanted = new Hashtable();
		for (Enumeration e = buttons.elements(); e.hasMoreElements();) {
			wanted.put(e.nextElement(), "");
		}
		for (Enumeration e = commands.keys(); e.hasMoreElements();) {
			Command command = (Command) e.nextElement();
			if (!wanted.containsKey(commands.get(command))) {
				form.removeCommand(command);
				commands.remove(command);
			}
		}
		int priority = 1;
		for (Enumeration e = buttons.elements(); e.hasMoreElements();) {
			Widget button = (Widget) e.nextElement();
			if (!commands.contains(button)) {
				Command command = new Command(button.text("label"), Command.SCREEN, priority);
				commands.put(command, button);
				form.addCommand(command);
			}
			priority++;
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		Widget button = (Widget) commands.get(command);
		if (button != null) {
			buttonPressed(button);
		}
	}

	/** The select key on a list entry picks it, as the list's select command does. */
	public void itemStateChanged(Item changed) {
		Widget list = owner(this, changed);
		if (list != null && "list".equals(list.tag)) {
			list.commandAction(null, changed);
		}
	}

	private static Widget owner(Widget widget, Item item) {
		if (widget.item == item) {
			return widget;
		}
		for (Enumeration e = widget.children.elements(); e.hasMoreElements();) {
			Widget found = owner((Widget) e.nextElement(), item);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected void buttonPressed(Widget button) {
		UiManager.postAction(button, button.text("action"));
	}
}
