/*
 * Asks the service whether this build is current by sending the device id, the app version and the
 * platform, then reads the XML reply into a StatusEntry. The status text goes into name, the
 * mandatory flag into enabled, and the upgrade URL into value. getResult returns null if no result
 * element was parsed or the run was cancelled before parsing. Download and parse failures throw
 * TaskExceptions with fixed English messages.
 */
package com.pelvazo.id3;

import javax.microedition.midlet.MIDlet;

import app.framework.core.error.TaskException;
import core.kit.base.midlet.Application;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;

import org.xmlpull.v1.XmlPullParser;

import com.pelvazo.app.ApiRequest;
import com.pelvazo.app.AppContext;
import com.pelvazo.lyrics.StatusEntry;

public final class VersionCheckTask extends Task {

    private StatusEntry result;

    public final void execute(TaskMonitor context) throws TaskException {
        super.execute(context);
        if (cancelled)
            return;

        ApiRequest request = new ApiRequest(AppContext.getSettings().get("service.url.version_check"));

        String deviceGuid = AppContext.getSettings().get("device.id");
        if (deviceGuid != null)
            request.addParam("device", deviceGuid);
        // The version comes from the MIDlet-Version application property; the cast requires the
        // application instance to be a MIDlet.
        request.addParam("ver", ((MIDlet) Application.getInstance()).getAppProperty("MIDlet-Version"));
        String platform = AppContext.getSettings().get("device.platform");
        // "J2ME" is sent when the device.platform setting is missing.
        if (platform == null)
            platform = "J2ME";
        request.addParam("platform", platform);
        
        String url = request.buildSignedUrl(
                AppContext.getSettings().get("api.key"),
                AppContext.getSettings().get("api.secret"));


        byte[] fileData = AppContext.newHttpRequest().fetch(url,  null);
        if (fileData == null || fileData.length == 0)
            throw new TaskException("Failed to download version check xml");

        if (cancelled)
            return;

        // parse the version check response
        try {
            XmlPullParser xp = AppContext.parseXml(fileData);

            while (cancelled == false) {
                int tag = xp.next();
                if (tag == XmlPullParser.END_DOCUMENT)
                    break;
                switch (tag) {
                    case XmlPullParser.START_TAG:
                        // A status, mandatory or upgrade_url tag that appears before any result
                        // element meets a null result and is reported as the parsing error. A
                        // later result element replaces the earlier one.
                        if ("result".equals(xp.getName())) {
                            result = new StatusEntry();
                        }
                        else if ("status".equals(xp.getName())) {
                            result.name = xp.nextText();
                        }
                        else if ("latest".equals(xp.getName())) {
                            // read past the value, it is not used
                            xp.nextText();
                        }
                        else if ("mandatory".equals(xp.getName())) {
                            // Compared in lower case, so "TRUE" gives true and any other text
                            // gives false.
                            result.enabled = "true".equals(xp.nextText().toLowerCase());
                        }
                        else if ("upgrade_url".equals(xp.getName())) {
                            result.value= xp.nextText();
                        }

                        break;
                }
            }
        } catch (Exception e) {
            // Any failure, including a tag outside the result element, is wrapped with the
            // underlying cause attached.
            throw new TaskException("error parsing version check xml.", e);
        }

        if (cancelled)
            return;
    }

    public final StatusEntry getResult() {
        return result;
    }
}
