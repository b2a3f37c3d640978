package com.pelvazo.actions;

import b.a.a.a.be;
import b.a.a.d.a.a_2;
import b.a.a.d.d;
import com.pelvazo.app.AppContext;
import com.pelvazo.id3.TwitterTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class BlipSettingsScreen extends BaseScreen
{
  private a_2 settings;

  private void loadSettings()
  {
    this.settings = new a_2();
    String facebookUser = AppContext.getSettings().a("facebook.username");
    if (facebookUser != null)
      this.settings.a("facebook.username", facebookUser);
    String facebookPassword = AppContext.getSettings().a("facebook.password");
    if (facebookPassword != null)
      this.settings.a("facebook.password", facebookPassword);
    String facebookUid = AppContext.getSettings().a("facebook.uid");
    if (facebookUid != null)
      this.settings.a("facebook.uid", facebookUid);
    String facebookEnabled = AppContext.getSettings().a("facebook.enabled");
    if (facebookEnabled != null)
      this.settings.a("facebook.enabled", facebookEnabled);
    if (AppContext.getSettings().c("twitter.configured"))
      this.settings.a("twitter.configured", "true");
    else
      this.settings.a("twitter.unconfigured", "true");
    String twitterUser = AppContext.getSettings().a("twitter.username");
    if (twitterUser != null)
      this.settings.a("twitter.username", twitterUser);
    String twitterPassword = AppContext.getSettings().a("twitter.password");
    if (twitterPassword != null)
      this.settings.a("twitter.password", twitterPassword);
    String twitterEnabled = AppContext.getSettings().a("twitter.enabled");
    if (twitterEnabled != null)
      this.settings.a("twitter.enabled", twitterEnabled);
    this.screen = AppContext.openConnection("/xml/blip_settings.xml", this.settings);
    this.screen.w();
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
      if ((args.length != 4) || (args[0] == null) || (args[1] == null) || (args[2] == null) || (args[3] == null))
      {
        key = "fb.validemail_pass_code";
        d.a(d.e("fb.validemail_pass_code"));
        return false;
      }
      String username = ((String)args[0]).trim();
      String password = ((String)args[1]).trim();
      String uid = ((String)args[2]).trim();
      be enabledBox = (be)args[3];
      if ((username.length() < 4) || (password.length() < 4) || (uid.length() < 2))
      {
        key = "fb.validemail_pass_code";
        d.a(d.e("fb.validemail_pass_code"));
        return false;
      }
      AppContext.getSettings().a("facebook.username", username, true);
      AppContext.getSettings().a("facebook.password", password, true);
      AppContext.getSettings().a("facebook.uid", uid, true);
      AppContext.getSettings().a("facebook.enabled", enabledBox.v() + "", true);
      key = "fb.settings_saved";
      d.a(d.e("fb.settings_saved"));
      return false;
    }
    if ("fb_code".equals(command))
    {
      try
      {
        if (((MIDlet)a.a.a.d.a_2.b()).platformRequest(AppContext.getSettings().a("facebook_auth1.wap.url")))
        {
          key = "browser.launch";
          d.a(d.e("browser.launch"), 768, "browser_closeapp", "");
        }
      }
      catch (ConnectionNotFoundException ex)
      {
        AppContext.scheduleRefresh();
        key = "browser.launch.fail";
        d.a(d.e("browser.launch.fail"));
      }
      return true;
    }
    else if ("twit_setup".equals(command))
    {
      if ((args.length != 3) || (args[0] == null) || (args[1] == null))
      {
        key = "twit.enter_name_pass";
        d.a(d.e("twit.enter_name_pass"));
        return false;
      }
      String username = ((String)args[0]).trim();
      String password = ((String)args[1]).trim();
      if ((username.length() < 4) || (password.length() < 4))
      {
        key = "twit.enter_valid_user_pass";
        d.a(d.e("twit.enter_valid_user_pass"));
        return false;
      }
      boolean enabled = ((be)args[2]).v();
      key = "twitter.authuser";
      AppContext.showPopup(d.e("twitter.authuser"));
      TwitterLoginListener loginListener = new TwitterLoginListener(this, enabled);
      TwitterTask loginTask = new TwitterTask(username, password);
      a.a.a.a.a_2.a(loginTask, loginListener);
    }
    else
    {
      if ("twit_clear".equals(command))
      {
        AppContext.getSettings().a("twitter.configured", "false", true);
        AppContext.getSettings().a("twitter.enabled", "false", true);
        loadSettings();
        key = "blip.account_removed";
        d.a(d.e("blip.account_removed"));
        AppContext.scheduleRefresh();
        return false;
      }
      if ("twit_toggle".equals(command))
      {
        String enabled = (String)args[0];
        AppContext.getSettings().a("twitter.enabled", enabled, true);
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
    screen.loadSettings();
  }
}
