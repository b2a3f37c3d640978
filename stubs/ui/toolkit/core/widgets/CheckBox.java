package ui.toolkit.core.widgets;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;

/** Stand-in for the UI toolkit's check box: the "check" element, ticked when its value is "true". */
public class CheckBox extends Widget {
	public boolean isSelected() {
		update();
		return ((ChoiceGroup) item).isSelected(0);
	}

	protected void update() {
		if (item == null) {
			ChoiceGroup group = new ChoiceGroup(null, Choice.MULTIPLE);
			group.append(text("label"), null);
			group.setSelectedIndex(0, "true".equals(text("value")));
			item = group;
		}
	}
}
