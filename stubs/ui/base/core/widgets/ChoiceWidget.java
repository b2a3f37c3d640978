package ui.base.core.widgets;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;

import ui.toolkit.core.widgets.Widget;

/**
 * Stand-in for the UI toolkit's exclusive choice: the "choice" element, one entry for each
 * "option" child shown; an option without a value stands for no choice.
 */
public class ChoiceWidget extends Widget {
	private Vector shown = new Vector();

	public String getSelectedValue() {
		update();
		int index = ((ChoiceGroup) item).getSelectedIndex();
		return index < 0 || index >= shown.size() ? null : ((Widget) shown.elementAt(index)).text("value");
	}

	protected void update() {
		Vector now = new Vector();
		for (Enumeration e = children.elements(); e.hasMoreElements();) {
			Widget option = (Widget) e.nextElement();
			if (option.isShown()) {
				now.addElement(option);
			}
		}
		if (item != null && now.equals(shown)) {
			return;
		}
		ChoiceGroup group = item == null ? new ChoiceGroup(text("label"), Choice.EXCLUSIVE) : (ChoiceGroup) item;
		group.deleteAll();
		for (Enumeration e = now.elements(); e.hasMoreElements();) {
			group.append(((Widget) e.nextElement()).text("text"), null);
		}
		shown = now;
		item = group;
	}
}
