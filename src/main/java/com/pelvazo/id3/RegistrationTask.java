/*
 * Registers with the service either as a temporary owner, using the no-argument constructor, or as
 * a user account with name, email and password, and stores the returned uuid as "ownerId" in
 * settings. The account path expects an XML reply whose response element carries success and uuid
 * attributes. The temporary path expects the uuid as plain reply text. Credentials are saved only
 * for account registrations, and only after a non-blank uuid has arrived and the task was not
 * cancelled.
 */
package com.pelvazo.id3;

import java.util.Hashtable;

import app.framework.core.error.NetworkException;
import app.framework.core.error.TaskException;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;

import org.xmlpull.v1.XmlPullParser;

import ui.toolkit.core.app.UiManager;

import com.pelvazo.app.ApiRequest;
import com.pelvazo.app.AppContext;

public final class RegistrationTask extends Task {

    private String username, password, email;
    /**
     * Set only by the three-argument constructor; it selects how the reply is read and whether
     * credentials are saved.
     */
    private boolean withAccount;

    public RegistrationTask() {
        ;
    }

    public RegistrationTask(final String user, final String email, final String pass) {
        this.username = user;
        this.email = email;
        this.password = pass;
        this.withAccount = true;
    }

    public final void execute(final TaskMonitor context) throws TaskException {
        super.execute(context);
        if (cancelled)
            return;

        String deviceGuid = AppContext.getSettings().get("device.id");
        String url = null;

        ApiRequest request;

        // A null in any of the three fields selects the temporary registration endpoint and sends
        // no credentials.
        if (this.username == null ||
                this.email == null ||
                this.password == null) {
            // with out an account, just temp register
            request = new ApiRequest(AppContext.getSettings().get("service.url.register_tmp"));
        }
        else {

            if (this.email.trim().length() < 6) {
                throw new TaskException(UiManager.getText("enter_valid_email"));
            }

            request = new ApiRequest(AppContext.getSettings().get("service.url.register_user"));
            request.addParam("handle", this.username);
            request.addParam("email", this.email);
            request.addParam("pass", this.password);
        }


        // The device id, when known, is sent for both kinds of registration.
        if (deviceGuid != null)
            request.addParam("device", deviceGuid);

        url = request.buildSignedUrl(
                AppContext.getSettings().get("api.key"),
                AppContext.getSettings().get("api.secret"));

        String uuid = null;
        if (this.withAccount) {
            // make http request for registration
            byte[] fileData = AppContext.newHttpRequest().fetch(url,  null);

            try {
                XmlPullParser xp = AppContext.parseXml(fileData);

                while (cancelled == false) {
                    int tag = xp.next();

                    if (tag == XmlPullParser.END_DOCUMENT)
                        break;

                    switch (tag) {
                        case XmlPullParser.START_TAG:
                            // response with success=false carries the error message
                            if ("response".equals(xp.getName())) {
                                // success="false" makes the element's text the error message; any
                                // other value, or no attribute, leads to reading the uuid
                                // attribute instead.
                                String success = xp.getAttributeValue((String) null, "success");
                                if ("false".equals(success)) {
                                    throw new TaskException(xp.nextText());
                                }

                                uuid = xp.getAttributeValue((String) null, "uuid");
                            }

                            break;
                    }
                }
            } catch (TaskException e) {
                // the service's reason for a refusal
                throw e;
            } catch (Exception e) {
                throw new TaskException(UiManager.getText("error_reg_parsing"), e);
            }
        }
        else {
            // Network failures and missing permissions are mapped to separate localized messages.
            try {
                // simply returning the uuid as text, no xml formatting
                uuid = AppContext.newHttpRequest().getText(url, (Hashtable) null);
            } catch (NetworkException e) {
                throw new TaskException(UiManager.getText("network.outage"), e);
            } catch (SecurityException e) {
                throw new TaskException(UiManager.getText("network.permissions"));
            }
        }

        // A missing or whitespace-only uuid from either path counts as a failed registration.
        if (uuid == null || uuid.trim().length() == 0)
            throw new TaskException(UiManager.getText("error_reg_retry"));

        if (cancelled)
            return;

        // ownerId is replaced for both kinds of registration, while email, password and username
        // are written only for accounts.
        AppContext.getSettings().put("ownerId", uuid, true);
        if (withAccount) {
            AppContext.getSettings().put("email", this.email, true);
            AppContext.getSettings().put("password", password, true);
            AppContext.getSettings().put("username", this.username, true);
        }
    }

}
