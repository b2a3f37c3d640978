/*
 * Downloads the country list from the service and turns the XML reply into an array of DataMap
 * entries, each keyed by "code" and "name". execute checks for cancellation before the request and
 * again after the download; a cancelled run returns early and leaves countries null. getCountries
 * returns whatever execute last stored, so it is read only after execute completes. An empty reply
 * or a parsing failure ends in a TaskException carrying localized text.
 */
package com.pelvazo.id3;

import java.util.Hashtable;
import java.util.Vector;

import app.framework.core.error.TaskException;
import app.framework.core.task.DataMap;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;

import org.xmlpull.v1.XmlPullParser;

import ui.toolkit.core.app.UiManager;

import com.pelvazo.app.ApiRequest;
import com.pelvazo.app.AppContext;

public final class CountryListTask extends Task {

    private DataMap[] countries;

    public final void execute(final TaskMonitor context) throws TaskException {
        super.execute(context);
        if (cancelled)
            return;

        // The owner id and, when present, the device id are added first, because the URL is built
        // from the request only after every parameter is in place.
        ApiRequest request = new ApiRequest(AppContext.getSettings().get("service.url.country_list"));
        request.addParam("user", AppContext.getOwnerId());

        String deviceGuid = AppContext.getSettings().get("device.id");
        if (deviceGuid != null)
            request.addParam("device", deviceGuid);

        String url = request.buildSignedUrl(
                AppContext.getSettings().get("api.key"),
                AppContext.getSettings().get("api.secret"));

        byte[] fileData = AppContext.newHttpRequest().fetch(url,  null);
        // A null body and a zero-length body are both treated as a failed download.
        if (fileData == null || fileData.length == 0)
            throw new TaskException(UiManager.getText("error_country_list_xml"));

        if (cancelled)
            return;

        countries = parseCountries(fileData);
    }

    public final DataMap[] getCountries() {
        return countries;
    }

    /**
     * Walks the pull events: a country start tag opens a new map, code and name start tags store
     * their text in it, and the country end tag appends it. For example, a country element with
     * code X and name Y yields one map {code=X, name=Y}. A code or name tag outside any country
     * element meets a null table, and that exception surfaces as the parsing error.
     */
    private static DataMap[] parseCountries(final byte[] xml) throws TaskException {
        // parse, return countries
        Vector vec = new Vector();
        try {
            XmlPullParser xp = AppContext.parseXml(xml);

            Hashtable table = null;
            while (true) {
                int tag = xp.next();
                if (tag == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                switch (tag) {
                    case XmlPullParser.START_TAG:
                        if ("country".equals(xp.getName())) {
                            table = new DataMap();
                        }
                        else if ("code".equals(xp.getName()) ||
                                "name".equals(xp.getName())) {
                            table.put(xp.getName(), xp.nextText());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("country".equals(xp.getName())) {
                            vec.addElement(table);
                            table = null;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Every failure, from malformed XML to the null table above, is reported under the
            // same localized parsing message with the cause attached.
            throw new TaskException(UiManager.getText("error_country_list_parsing"), e);
        }

        // The array is sized to the collected count, so a reply with no country elements gives a
        // zero-length array rather than null.
        DataMap[] countries = new DataMap[vec.size()];
        vec.copyInto(countries);
        return countries;
    }
}
