/*
 * Sends the track's artist, title and album together with the user's message in a signed request.
 * It sets posted when the XML reply contains a messageId element. A cancelled run returns early
 * with posted left false. Network, permission, empty-reply and parsing problems each become a
 * TaskException with their own localized text.
 */
package com.pelvazo.id3;

import app.framework.core.error.NetworkException;
import app.framework.core.error.TaskException;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;

import org.xmlpull.v1.XmlPullParser;

import ui.toolkit.core.app.UiManager;

import com.pelvazo.app.ApiRequest;
import com.pelvazo.app.AppContext;
import com.pelvazo.cache.Track;

/**
 * Posts a message about a song to the Shoutwall.
 */
public final class ShoutwallPostTask extends Task {

    /**
     * Must be non-null, since execute reads its artist, title and album without a check.
     */
    private Track track;
    private String message;

    /**
     * Stays false until a reply containing messageId has been parsed.
     */
    private boolean posted;

    public ShoutwallPostTask(final Track track, String message) {
        this.track = track;
        this.message = message;
    }

    public final void execute(TaskMonitor context) throws TaskException {
        super.execute(context);

        if (cancelled)
            return;

        // build request
        ApiRequest request = new ApiRequest(AppContext.getSettings().get("service.url.shoutwall_post"));

        // Artist, song and album are each sent only when non-null, while user and message are
        // always sent.
        request.addParam("type", "song");
        if (track.artist != null)
            request.addParam("artist", track.artist);

        if (track.title != null)
            request.addParam("song", track.title);

        if (track.album != null)
            request.addParam("album", track.album);


        request.addParam("user", AppContext.getOwnerId());
        request.addParam("message", message);

        String deviceGuid = AppContext.getSettings().get("device.id");
        if (deviceGuid != null)
            request.addParam("device", deviceGuid);

        String url = request.buildSignedUrl(
                AppContext.getSettings().get("api.key"),
                AppContext.getSettings().get("api.secret"));

        byte[] fileData = null;
        // make http request
        try {
            fileData = AppContext.newHttpRequest().fetch(url,  null);
        } catch (NetworkException e) {
            // Network outages and missing permissions are reported with distinct localized
            // messages.
            throw new TaskException(UiManager.getText("network.outage"), e);
        } catch (SecurityException e) {
            throw new TaskException(UiManager.getText("network.permissions"), e);
        }

        // A null or empty reply counts as a failed post.
        if (fileData == null || fileData.length == 0)
            throw new TaskException(UiManager.getText("error_shoutwall_dl"));

        if (cancelled)
            return;

        // parse response, look for messageId
        posted = hasMessageId(fileData);
    }

    public final boolean isPosted() {
        return posted;
    }

    /**
     * Returns true at the first messageId start tag anywhere in the document, without reading its
     * value, and false if the end is reached without one. Malformed XML before that tag raises the
     * parsing error, while anything after it is never read.
     */
    private static boolean hasMessageId(final byte[] xml) throws TaskException {
        // parse response, look for messageId
        try {
            XmlPullParser xp = AppContext.parseXml(xml);

            while (true) {
                int tag = xp.next();
                if (tag == XmlPullParser.END_DOCUMENT)
                    break;

                switch (tag) {
                    case XmlPullParser.START_TAG:
                        if ("messageId".equals(xp.getName())) {
                            return true;
                        }
                }
            }
        } catch (Exception e) {
            throw new TaskException(UiManager.getText("error_shoutwall_parsing"), e);
        }
        
        return false;
    }
}
