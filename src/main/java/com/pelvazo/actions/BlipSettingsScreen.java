/*
 * Edits the settings of two posting accounts kept under facebook.* and twitter.* keys in the
 * application settings. loadSettings copies each key that has a value into a fresh DataNode and
 * opens blip_settings.xml bound to it; show, the account-removal command and the static hook used
 * by the login listener all call it. handleCommand checks form arguments, writes accepted values
 * back, opens a browser request for a code, or queues a login task whose result is reported to
 * TwitterLoginListener.
 */
package com.pelvazo.actions;

import framework.mobile.kit.tasks.TaskQueue;
import ui.toolkit.core.widgets.CheckBox;
import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.app.UiManager;
import core.kit.base.midlet.Application;
import com.pelvazo.app.AppContext;
import com.pelvazo.id3.TwitterTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class BlipSettingsScreen extends BaseScreen
{
  /**
   * Model for the settings layout, rebuilt on every load.
   */
  private DataNode settings;

  private void loadSettings()
  {
    this.settings = new DataNode();
    String facebookUser = AppContext.getSettings().get("facebook.username");
    // Only keys with a value are copied, so the layout sees an unset key as absent.
    if (facebookUser != null)
      this.settings.put("facebook.username", facebookUser);
    String facebookPassword = AppContext.getSettings().get("facebook.password");
    if (facebookPassword != null)
      this.settings.put("facebook.password", facebookPassword);
    String facebookUid = AppContext.getSettings().get("facebook.uid");
    if (facebookUid != null)
      this.settings.put("facebook.uid", facebookUid);
    String facebookEnabled = AppContext.getSettings().get("facebook.enabled");
    if (facebookEnabled != null)
      this.settings.put("facebook.enabled", facebookEnabled);
    // Exactly one of twitter.configured and twitter.unconfigured is put, so the layout can show
    // one of two states.
    if (AppContext.getSettings().getBoolean("twitter.configured"))
      this.settings.put("twitter.configured", "true");
    else
      this.settings.put("twitter.unconfigured", "true");
    String twitterUser = AppContext.getSettings().get("twitter.username");
    if (twitterUser != null)
      this.settings.put("twitter.username", twitterUser);
    String twitterPassword = AppContext.getSettings().get("twitter.password");
    if (twitterPassword != null)
      this.settings.put("twitter.password", twitterPassword);
    String twitterEnabled = AppContext.getSettings().get("twitter.enabled");
    if (twitterEnabled != null)
      this.settings.put("twitter.enabled", twitterEnabled);
    this.screen = AppContext.openScreen("/xml/blip_settings.xml", this.settings);
    this.screen.show();
  }

  public final void show()
  {
    loadSettings();
  }

  public final boolean handleCommand(Object command, Object[] args)
  {
    String key;
    if ("fb_save".equals(command))
    {
      // fb_save needs exactly four arguments, three strings and then a CheckBox; a wrong count or
      // any null shows the message and saves nothing.
      if ((args.length != 4) || (args[0] == null) || (args[1] == null) || (args[2] == null) || (args[3] == null))
      {
        key = "fb.validemail_pass_code";
        UiManager.showMessage(UiManager.getText("fb.validemail_pass_code"));
        return false;
      }
      String username = ((String)args[0]).trim();
      String password = ((String)args[1]).trim();
      String uid = ((String)args[2]).trim();
      CheckBox enabledBox = (CheckBox)args[3];
      // Minimum trimmed lengths are 4, 4 and 2; for example "  abc " trims to "abc", length 3, and
      // is rejected as a username.
      if ((username.length() < 4) || (password.length() < 4) || (uid.length() < 2))
      {
        key = "fb.validemail_pass_code";
        UiManager.showMessage(UiManager.getText("fb.validemail_pass_code"));
        return false;
      }
      AppContext.getSettings().put("facebook.username", username, true);
      AppContext.getSettings().put("facebook.password", password, true);
      AppContext.getSettings().put("facebook.uid", uid, true);
      // The check box state is stored as the string "true" or "false".
      AppContext.getSettings().put("facebook.enabled", enabledBox.isSelected() + "", true);
      key = "fb.settings_saved";
      UiManager.showMessage(UiManager.getText("fb.settings_saved"));
      return false;
    }
    if ("fb_code".equals(command))
    {
      try
      {
        // In MIDP, platformRequest returns true when the MIDlet must exit before the request can
        // be served, so only then is the alert with browser_closeapp shown.
        if (((MIDlet)Application.getInstance()).platformRequest(AppContext.getSettings().get("facebook_auth1.wap.url")))
        {
          key = "browser.launch";
          UiManager.alert(UiManager.getText("browser.launch"), 768, "browser_closeapp", "");
        }
      }
      catch (ConnectionNotFoundException ex)
      {
        // With no handler for the URL, a refresh is scheduled and the failure message shown.
        AppContext.scheduleRefresh();
        key = "browser.launch.fail";
        UiManager.showMessage(UiManager.getText("browser.launch.fail"));
      }
      return true;
    }
    else if ("twit_setup".equals(command))
    {
      // twit_setup needs three arguments: two non-null strings, then a CheckBox.
      if ((args.length != 3) || (args[0] == null) || (args[1] == null))
      {
        key = "twit.enter_name_pass";
        UiManager.showMessage(UiManager.getText("twit.enter_name_pass"));
        return false;
      }
      String username = ((String)args[0]).trim();
      String password = ((String)args[1]).trim();
      // Both trimmed values must have at least four characters.
      if ((username.length() < 4) || (password.length() < 4))
      {
        key = "twit.enter_valid_user_pass";
        UiManager.showMessage(UiManager.getText("twit.enter_valid_user_pass"));
        return false;
      }
      boolean enabled = ((CheckBox)args[2]).isSelected();
      key = "twitter.authuser";
      AppContext.showPopup(UiManager.getText("twitter.authuser"));
      // The wait popup is shown before the task is queued; the listener gets this screen and the
      // enabled flag.
      TwitterLoginListener loginListener = new TwitterLoginListener(this, enabled);
      TwitterTask loginTask = new TwitterTask(username, password);
      TaskQueue.submit(loginTask, loginListener);
    }
    else
    {
      if ("twit_clear".equals(command))
      {
        // Both flags are stored as false, and reloading rebuilds the model so the layout shows the
        // unconfigured state.
        AppContext.getSettings().put("twitter.configured", "false", true);
        AppContext.getSettings().put("twitter.enabled", "false", true);
        loadSettings();
        key = "blip.account_removed";
        UiManager.showMessage(UiManager.getText("blip.account_removed"));
        AppContext.scheduleRefresh();
        return false;
      }
      if ("twit_toggle".equals(command))
      {
        // args[0] is stored unchanged as the enabled value.
        String enabled = (String)args[0];
        AppContext.getSettings().put("twitter.enabled", enabled, true);
      }
      else
      {
        return true;
      }
    }
    return false;
  }

  // Lets the Twitter login listener refresh this screen.
  static void reloadSettings(BlipSettingsScreen screen)
  {
    // Rebuilds the model and reopens the layout, so values written since the last load are shown.
    screen.loadSettings();
  }
}
