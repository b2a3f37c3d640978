package ui.toolkit.core.widgets;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.app.UiManager;

/**
 * Stand-in for the UI toolkit's widget: one element of an XML view, shown as an lcdui Item.
 * Element names: text, image, field, check, choice (with option children), slider, list (one
 * entry for each item put under its "items" name, each bound to its item), command, component
 * (a Widget subclass named by "class") and any other name as a plain group. Attribute values may
 * hold %key% (UiManager.getText) and @{name} (the bound node's getValue); an element with
 * if="name" is shown only while that value is "true" or a list that is not empty.
 */
public class Widget implements ItemCommandListener {
	private static final Command SELECT = new Command("Select", Command.ITEM, 1);

	protected String tag = "group";
	protected Hashtable attributes = new Hashtable();
	protected Vector children = new Vector();
	protected Widget parent;
	protected Item item;
	private DataNode model;
	private String styleClass;
	private Vector listItems;

	public void init(String tag, Hashtable attributes) {
		this.tag = tag;
		this.attributes = attributes;
	}

	public void add(Widget child) {
		child.parent = this;
		children.addElement(child);
	}

	public Widget getParent() {
		return parent;
	}

	public String getId() {
		return (String) attributes.get("id");
	}

	public Widget findWidget(String id) {
		if (id.equals(getId())) {
			return this;
		}
		for (Enumeration e = children.elements(); e.hasMoreElements();) {
			Widget found = ((Widget) e.nextElement()).findWidget(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public Widget getSelection() {
		return this;
	}

	/** The chosen entry of a list, or null when it has none. */
	public Widget getSelectedItem() {
		if (!(item instanceof ChoiceGroup) || children.isEmpty()) {
			return null;
		}
		int index = ((ChoiceGroup) item).getSelectedIndex();
		return index < 0 || index >= children.size() ? null : (Widget) children.elementAt(index);
	}

	/** The value of a list entry, the text of a field, the position (0 to 1) of a slider. */
	public String getValue() {
		if (item instanceof TextField) {
			String text = ((TextField) item).getString();
			return text.length() == 0 ? null : text;
		}
		if (item instanceof Gauge) {
			return "" + ((Gauge) item).getValue() / 100f;
		}
		return text("value");
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void bind(DataNode model) {
		this.model = model;
	}

	public DataNode getDataSource() {
		return model != null || parent == null ? model : parent.getDataSource();
	}

	public Widget getFocused() {
		return this;
	}

	/** An attribute with %key% and @{name} filled in; "@{name}" alone gives the value itself. */
	public Object resolve(String name) {
		String raw = (String) attributes.get(name);
		if (raw == null) {
			return null;
		}
		if (raw.startsWith("@{") && raw.indexOf('}') == raw.length() - 1) {
			return valueOf(raw.substring(2, raw.length() - 1));
		}
		StringBuffer out = new StringBuffer();
		int i = 0;
		while (i < raw.length()) {
			char c = raw.charAt(i);
			int end;
			if (c == '%' && (end = raw.indexOf('%', i + 1)) > i + 1) {
				out.append(UiManager.getText(raw.substring(i + 1, end)));
				i = end + 1;
			} else if (raw.startsWith("@{", i) && (end = raw.indexOf('}', i)) != -1) {
				Object value = valueOf(raw.substring(i + 2, end));
				out.append(value == null ? "" : value.toString());
				i = end + 1;
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	/** The bound value of key; a model that fails to answer shows nothing. */
	private Object valueOf(String key) {
		DataNode source = getDataSource();
		try {
			return source == null ? null : source.getValue(key);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public String text(String name) {
		Object value = resolve(name);
		return value == null ? null : value.toString();
	}

	public boolean isShown() {
		String key = (String) attributes.get("if");
		if (key == null) {
			return true;
		}
		DataNode source = getDataSource();
		if (source == null) {
			return false;
		}
		return "true".equals(valueOf(key)) || !source.getItems(key).isEmpty();
	}

	/** Updates this widget from its model and adds what is shown to items and commands. */
	public void collect(Vector items, Vector commands) {
		if (!isShown()) {
			return;
		}
		if ("command".equals(tag)) {
			commands.addElement(this);
			return;
		}
		update();
		if (item != null) {
			items.addElement(item);
		}
		if (!"list".equals(tag) && !"choice".equals(tag)) {
			for (Enumeration e = children.elements(); e.hasMoreElements();) {
				((Widget) e.nextElement()).collect(items, commands);
			}
		}
	}

	protected void update() {
		String label = text("label");
		if ("text".equals(tag)) {
			if (item == null) {
				item = new StringItem(label, null);
			}
			setIfChanged((StringItem) item, text("value"));
		} else if ("image".equals(tag)) {
			Object image = resolve("value");
			if (item == null) {
				item = new ImageItem(label, null, Item.LAYOUT_CENTER, "");
			}
			if (image instanceof Image && ((ImageItem) item).getImage() != image) {
				((ImageItem) item).setImage((Image) image);
			}
		} else if ("field".equals(tag) && item == null) {
			String text = text("value");
			item = new TextField(label, text, 256, "true".equals(attributes.get("password")) ? TextField.PASSWORD : TextField.ANY);
		} else if ("slider".equals(tag)) {
			if (item == null) {
				item = new Gauge(label, true, 100, 0);
			}
			try {
				((Gauge) item).setValue((int) (Float.parseFloat(text("value")) * 100));
			} catch (Exception e) {
				// no position known
			}
		} else if ("list".equals(tag)) {
			updateList(label);
		}
	}

	private void updateList(String label) {
		DataNode source = getDataSource();
		Vector now = source == null ? new Vector() : source.getItems((String) attributes.get("items"));
		if (item == null) {
			item = new ChoiceGroup(label, Choice.EXCLUSIVE);
			item.setDefaultCommand(SELECT);
			item.setItemCommandListener(this);
		}
		if (listItems == now && now.size() == children.size()) {
			return;
		}
		listItems = now;
		ChoiceGroup group = (ChoiceGroup) item;
		group.deleteAll();
		children.removeAllElements();
		for (Enumeration e = now.elements(); e.hasMoreElements();) {
			Widget entry = new Widget();
			entry.init("entry", attributes);
			entry.parent = this;
			entry.bind((DataNode) e.nextElement());
			children.addElement(entry);
			group.append(entry.text("text"), null);
		}
	}

	private static void setIfChanged(StringItem item, String text) {
		if (text == null ? item.getText() != null : !text.equals(item.getText())) {
			item.setText(text);
		}
	}

	/** A list's select: posts its action for the chosen entry. */
	public void commandAction(Command c, Item source) {
		Widget entry = getSelectedItem();
		if (entry != null) {
			UiManager.postAction(entry, entry.text("action"));
		}
	}

	/** Used by the view reader for widgets of a class of their own. */
	public Item getItem() {
		return item;
	}
}
