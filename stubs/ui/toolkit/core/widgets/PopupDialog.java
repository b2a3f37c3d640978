package ui.toolkit.core.widgets;

import ui.toolkit.core.app.UiManager;

/**
 * Stand-in for the UI toolkit's popup: a view or a text shown over the current screen with up to
 * three buttons; a button with a null action only closes it.
 */
public class PopupDialog extends Screen {
	private final Widget content;
	private final boolean closeFirst;

	/** closeFirst: every button closes it before posting its action, as an alert's do. */
	public PopupDialog(Widget content, boolean closeFirst) {
		this.content = content;
		this.closeFirst = closeFirst;
		add(content);
	}

	public Widget findWidget(String id) {
		return content.findWidget(id);
	}

	public void dismiss() {
		UiManager.closeOverlay(this);
	}

	protected void buttonPressed(Widget button) {
		String action = button.text("action");
		if (action == null || closeFirst) {
			dismiss();
		}
		if (action != null) {
			UiManager.postAction(button, action);
		}
	}
}
