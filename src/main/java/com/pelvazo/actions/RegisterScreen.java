package com.pelvazo.actions;

import a.a.a.a.h;
import a.a.a.a.i;
import b.a.a.a.bc;
import b.a.a.d.d;
import com.pelvazo.app.AppContext;
import com.pelvazo.id3.RegistrationTask;

public final class RegisterScreen extends BaseScreen
  implements h
{
  private bc pendingRequest;

  public final void show()
  {
    String layout = "register.xml";
    this.screen = AppContext.openConnection("register.xml", (b.a.a.d.a.a_2) null);
    this.screen.w();
    AppContext.getNotifier().parse("Opened Sign Up Screen", null);
  }

  public final boolean handleCommand(Object command, Object[] args)
  {
    String key = null;
    if ("submit".equals(command))
    {
      if ((args[0] == null) || (args[1] == null) || (args[2] == null) || (args[3] == null))
      {
        key = "fillout_all_fields";
        d.a(d.e("fillout_all_fields"));
        return false;
      }
      if (((String)args[0]).length() < 4)
      {
        key = "enter_valid_username";
        d.a(d.e("enter_valid_username"));
        return false;
      }
      if (((String)args[1]).length() < 4)
      {
        key = "enter_valid_password";
        d.a(d.e("enter_valid_password"));
        return false;
      }
      if (((String)args[3]).length() < 4)
      {
        key = "enter_valid_email";
        d.a(d.e("enter_valid_email"));
        return false;
      }
      if (!((String)args[1]).equals(args[2]))
      {
        key = "password_dont_match";
        d.a(d.e("password_dont_match"));
        return false;
      }
      key = "registration.wait";
      this.pendingRequest = d.a(null, -1, d.e("registration.wait"), null, null, null, null, null);
      a.a.a.a.a_2.a(new RegistrationTask((String)args[0], (String)args[3], (String)args[2]), this);
    }
    else
    {
      return true;
    }
    return false;
  }

  // Receives the outcome of the registration task.
  public final void a(i event)
  {
    switch (event.a())
    {
    default:
      return;
    case 100:
      this.pendingRequest.aa();
      AppContext.scheduleRefresh();
      String welcomeKey = "welcome.to.pelvazo";
      d.a(d.e("welcome.to.pelvazo"), 64, "home", null);
      AppContext.getNotifier().parse("Sign Up Succesfully", null);
      return;
    case 300:
    case 400:
      this.pendingRequest.aa();
      String failedKey = "registration.failed";
      d.a(d.e("registration.failed"));
      AppContext.scheduleRefresh();
      return;
    case 200:
    }
    this.pendingRequest.aa();
    AppContext.scheduleRefresh();
    String errorMessage = event.c().getMessage();
    d.a(errorMessage);
    AppContext.scheduleRefresh();
    AppContext.getNotifier().parse("Sign Up Failed", null);
  }
}
