/*
 * Shows the register.xml form, checks the four submitted fields and then runs a registration task
 * in the background with this screen as its listener. A wait popup is kept in pendingRequest while
 * the task runs, and onTaskEvent dismisses it before showing a welcome alert, a failure message or
 * the error's own message, depending on the event code.
 */
package com.pelvazo.actions;

import framework.mobile.kit.tasks.TaskEvent;
import framework.mobile.kit.tasks.TaskListener;
import framework.mobile.kit.tasks.TaskQueue;
import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.widgets.PopupDialog;
import ui.toolkit.core.app.UiManager;
import com.pelvazo.app.AppContext;
import com.pelvazo.id3.RegistrationTask;

public final class RegisterScreen extends BaseScreen
  implements TaskListener
{
  /**
   * Set by submit and dismissed in onTaskEvent, so a task event is expected only after a submit.
   */
  private PopupDialog pendingRequest;

  public final void show()
  {
    String layout = "register.xml";
    this.screen = AppContext.openScreen("register.xml", (DataNode) null);
    this.screen.show();
    AppContext.getNotifier().logEvent("Opened Sign Up Screen", null);
  }

  public final boolean handleCommand(Object command, Object[] args)
  {
    String key = null;
    if ("submit".equals(command))
    {
      // submit reads four arguments; any null shows the fill-out message.
      if ((args[0] == null) || (args[1] == null) || (args[2] == null) || (args[3] == null))
      {
        key = "fillout_all_fields";
        UiManager.showMessage(UiManager.getText("fillout_all_fields"));
        return false;
      }
      // Each checked field needs at least four characters; "abc" is rejected.
      if (((String)args[0]).length() < 4)
      {
        key = "enter_valid_username";
        UiManager.showMessage(UiManager.getText("enter_valid_username"));
        return false;
      }
      if (((String)args[1]).length() < 4)
      {
        key = "enter_valid_password";
        UiManager.showMessage(UiManager.getText("enter_valid_password"));
        return false;
      }
      if (((String)args[3]).length() < 4)
      {
        key = "enter_valid_email";
        UiManager.showMessage(UiManager.getText("enter_valid_email"));
        return false;
      }
      // args[1] must equal args[2]; the task is then built from args[0], args[3] and args[2].
      if (!((String)args[1]).equals(args[2]))
      {
        key = "password_dont_match";
        UiManager.showMessage(UiManager.getText("password_dont_match"));
        return false;
      }
      key = "registration.wait";
      this.pendingRequest = UiManager.showPopup(null, -1, UiManager.getText("registration.wait"), null, null, null, null, null);
      TaskQueue.submit(new RegistrationTask((String)args[0], (String)args[3], (String)args[2]), this);
    }
    else
    {
      return true;
    }
    return false;
  }

  // Receives the outcome of the registration task.
  public final void onTaskEvent(TaskEvent event)
  {
    switch (event.getCode())
    {
    // Codes not listed below leave the wait popup open and do nothing.
    default:
      return;
    case 100:
      this.pendingRequest.dismiss();
      AppContext.scheduleRefresh();
      String welcomeKey = "welcome.to.pelvazo";
      UiManager.alert(UiManager.getText("welcome.to.pelvazo"), 64, "home", null);
      AppContext.getNotifier().logEvent("Sign Up Succesfully", null);
      return;
    case 300:
    case 400:
      this.pendingRequest.dismiss();
      String failedKey = "registration.failed";
      UiManager.showMessage(UiManager.getText("registration.failed"));
      AppContext.scheduleRefresh();
      return;
    // Code 200 has no statements, so it leaves the switch and runs the lines below, which show the
    // task error's message.
    case 200:
    }
    this.pendingRequest.dismiss();
    AppContext.scheduleRefresh();
    String errorMessage = event.getError().getMessage();
    UiManager.showMessage(errorMessage);
    AppContext.scheduleRefresh();
    AppContext.getNotifier().logEvent("Sign Up Failed", null);
  }
}
