package ui.toolkit.core.app;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import app.framework.core.task.DataMap;
import core.kit.base.resource.Resources;
import ui.base.core.widgets.ChoiceWidget;
import ui.markup.engine.data.model.DataNode;
import ui.toolkit.base.manager.DisplayHandler;
import ui.toolkit.core.widgets.CheckBox;
import ui.toolkit.core.widgets.PopupDialog;
import ui.toolkit.core.widgets.Screen;
import ui.toolkit.core.widgets.Widget;
import ui.toolkit.events.frames.FrameListener;

/**
 * Stand-in for the UI toolkit's facade: texts, views read from XML under /xml/, the screen and
 * the popups and alerts over it (each an lcdui Form), and the navigator of frames that commands
 * are posted to.
 */
public final class UiManager {
	public static boolean enabled;

	private static final Object LOCK = new Object();
	private static Display display;
	private static UiCanvas canvas;
	private static DataMap texts = new DataMap();
	private static DataMap defaultTexts;
	/** The screens and popups shown, the last on top; alerts stay above them all. */
	private static final Vector shown = new Vector();
	private static final Vector alerts = new Vector();
	private static Thread refresher;
	private static final View VIEW = new View();
	private static final Navigator NAVIGATOR = new Navigator();

	private UiManager() {
	}

	public static void init(Display lcdui, DisplayHandler handler, FrameListener root) {
		display = lcdui;
		NAVIGATOR.frames.removeAllElements();
		handler.ready();
		NAVIGATOR.push(root);
	}

	public static String getText(String key) {
		String text = texts.getString(key);
		if (text == null && defaultTexts != null) {
			text = defaultTexts.getString(key);
		}
		return text == null ? key : text;
	}

	public static void setLocale(String code) {
		try {
			if (defaultTexts == null) {
				defaultTexts = new DataMap("/i18n/messages.en.properties");
			}
			texts = new DataMap("/i18n/messages." + code + ".properties");
		} catch (Exception e) {
			texts = defaultTexts;
		}
	}

	/** A notice: an alert with an OK button that also closes by itself after two seconds. */
	public static void showMessage(String text) {
		final PopupDialog notice = alert(text, 64, null, null);
		later(2000, new Runnable() {
			public void run() {
				notice.dismiss();
			}
		});
	}

	/** options 768: yes and no buttons; otherwise one OK button. Either button closes the alert. */
	public static PopupDialog alert(String text, int options, String okAction, String cancelAction) {
		PopupDialog dialog = new PopupDialog(textWidget(text), true);
		dialog.setStyleClass("alert");
		if ((options & 768) == 768) {
			dialog.addButton(getText("yes"), okAction);
			dialog.addButton(getText("no"), cancelAction);
		} else {
			dialog.addButton(getText("ok"), okAction);
		}
		showOverlay(dialog);
		return dialog;
	}

	public static PopupDialog showPopup(String style, int duration, Object content, String label1, String action1,
			String label2, String action2, String label3) {
		final PopupDialog dialog = new PopupDialog(content instanceof Widget ? (Widget) content : textWidget((String) content), false);
		if (label1 != null) {
			dialog.addButton(getText(label1), action1);
		}
		if (label2 != null) {
			dialog.addButton(getText(label2), action2);
		}
		if (label3 != null) {
			dialog.addButton(getText(label3), null);
		}
		showOverlay(dialog);
		if (duration > 0) {
			later(duration, new Runnable() {
				public void run() {
					dialog.dismiss();
				}
			});
		}
		return dialog;
	}

	public static void showError(String text, Throwable error) {
		showMessage(text + ": " + error);
	}

	public static void showSplash(int millis, Widget content, final String action) {
		final Screen splash = new Screen();
		splash.add(content);
		splash.show();
		later(millis, new Runnable() {
			public void run() {
				postAction(splash, action);
			}
		});
	}

	public static Widget loadLayout(String view, DataNode model) {
		Widget root = read(view, new Widget());
		root.bind(model);
		return root;
	}

	public static Screen loadScreen(String view, DataNode model) {
		Screen root = (Screen) read(view, new Screen());
		root.bind(model);
		return root;
	}

	public static View getDisplay() {
		return VIEW;
	}

	public static Navigator getNavigator() {
		return NAVIGATOR;
	}

	public static UiCanvas getCanvas() {
		if (canvas == null) {
			canvas = new UiCanvas();
		}
		return canvas;
	}

	/**
	 * Posts "name" or "name(arg,...)"; an argument #id is that widget, #id.value its value (null when
	 * empty) and #id.text its value or "".
	 */
	public static void postAction(Widget source, String action) {
		if (action == null || action.length() == 0) {
			return;
		}
		Widget root = source;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		int open = action.indexOf('(');
		Vector args = new Vector();
		if (open != -1 && action.endsWith(")")) {
			String list = action.substring(open + 1, action.length() - 1);
			action = action.substring(0, open);
			while (list.length() > 0) {
				int comma = list.indexOf(',');
				String arg = comma == -1 ? list : list.substring(0, comma);
				list = comma == -1 ? "" : list.substring(comma + 1);
				Object value = arg;
				if (arg.startsWith("#")) {
					int dot = arg.indexOf('.');
					Widget widget = root.findWidget(arg.substring(1, dot == -1 ? arg.length() : dot));
					value = widget;
					if (dot != -1 && widget != null) {
						value = widget.getValue();
						if (value == null && arg.endsWith(".text")) {
							value = "";
						}
					}
				}
				args.addElement(value);
			}
		}
		Object[] array = new Object[args.size()];
		args.copyInto(array);
		NAVIGATOR.post(action, array);
	}

	/** Shows screen on top of the popups shown before it, in place of the screen before it. */
	public static void showScreen(Screen screen) {
		synchronized (LOCK) {
			for (int i = shown.size() - 1; i >= 0; i--) {
				if (!(shown.elementAt(i) instanceof PopupDialog)) {
					shown.removeElementAt(i);
				}
			}
			shown.addElement(screen);
			screen.refresh();
			showTop();
		}
	}

	public static void closeScreen(Screen closed) {
		synchronized (LOCK) {
			shown.removeElement(closed);
			closed.release();
			showTop();
		}
	}

	public static void closeOverlay(PopupDialog dialog) {
		synchronized (LOCK) {
			if (shown.removeElement(dialog) || alerts.removeElement(dialog)) {
				dialog.release();
				showTop();
			}
		}
	}

	public static void focus(Item item) {
		if (display != null) {
			display.setCurrentItem(item);
		}
	}

	private static void showOverlay(PopupDialog dialog) {
		synchronized (LOCK) {
			("alert".equals(dialog.getStyleClass()) ? alerts : shown).addElement(dialog);
			dialog.refresh();
			showTop();
		}
	}

	private static void showTop() {
		Vector stack = alerts.isEmpty() ? shown : alerts;
		Displayable top = stack.isEmpty() ? null : ((Screen) stack.lastElement()).getForm();
		if (display != null && top != null) {
			display.setCurrent(top);
		}
	}

	private static Widget textWidget(String text) {
		Widget widget = new Widget();
		Hashtable attributes = new Hashtable();
		if (text != null) {
			attributes.put("value", text);
		}
		widget.init("text", attributes);
		return widget;
	}

	private static void later(final int millis, final Runnable job) {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					// run now
				}
				job.run();
			}
		}.start();
	}

	private static Widget read(String view, Widget root) {
		String path = view.startsWith("/") ? view : "/xml/" + view;
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(new ByteArrayInputStream(Resources.open(path)), "UTF-8");
			parser.nextTag();
			Widget current = fill(root, parser);
			while (current != null) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG) {
					Widget child = create(parser.getName(), parser.getAttributeValue(null, "class"));
					current.add(child);
					current = fill(child, parser);
				} else if (event == XmlPullParser.END_TAG) {
					current = current.getParent();
				} else if (event == XmlPullParser.END_DOCUMENT) {
					break;
				}
			}
			return root;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot load view " + path + ": " + e);
		}
	}

	private static Widget create(String tag, String className) throws Exception {
		if ("check".equals(tag)) {
			return new CheckBox();
		}
		if ("choice".equals(tag)) {
			return new ChoiceWidget();
		}
		if ("component".equals(tag)) {
			return (Widget) Class.forName(className).newInstance();
		}
		return new Widget();
	}

	private static Widget fill(Widget widget, XmlPullParser parser) {
		Hashtable attributes = new Hashtable();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		widget.init(parser.getName(), attributes);
		return widget;
	}

	/** What getDisplay() answers: the screen or popup on top, and a refresh of what is shown. */
	public static final class View {
		public Screen getScreen() {
			synchronized (LOCK) {
				return shown.isEmpty() ? null : (Screen) shown.lastElement();
			}
		}

		public void refresh() {
			synchronized (LOCK) {
				if (refresher == Thread.currentThread()) {
					return;
				}
				refresher = Thread.currentThread();
				try {
					for (int i = 0; i < shown.size(); i++) {
						((Screen) shown.elementAt(i)).refresh();
					}
					for (int i = 0; i < alerts.size(); i++) {
						((Screen) alerts.elementAt(i)).refresh();
					}
				} finally {
					refresher = null;
				}
			}
		}

		/** A bound value changed. */
		public void changed(DataNode node) {
			if (display != null) {
				refresh();
			}
		}
	}

	/** What getNavigator() answers: the frames, the root one at the bottom. */
	public static final class Navigator {
		final Vector frames = new Vector();

		public void push(FrameListener frame) {
			frames.addElement(frame);
			frame.show();
		}

		public void close(FrameListener frame) {
			if (frames.removeElement(frame)) {
				frame.hide();
			}
		}

		/** Closes every frame above the root one. */
		public void clear() {
			while (frames.size() > 1) {
				frames.removeElementAt(frames.size() - 1);
			}
		}

		public FrameListener getCurrent() {
			return frames.isEmpty() ? null : (FrameListener) frames.lastElement();
		}

		/** Offers command to the frames from the top down until one returns false. */
		public void post(Object command, Object[] args) {
			Object[] stack;
			synchronized (frames) {
				stack = new Object[frames.size()];
				frames.copyInto(stack);
			}
			for (int i = stack.length - 1; i >= 0; i--) {
				if (!((FrameListener) stack[i]).handleCommand(command, args == null ? new Object[0] : args)) {
					return;
				}
			}
		}
	}
}
