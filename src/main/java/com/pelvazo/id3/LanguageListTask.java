/*
 * Gets the language list either from a saved copy or from the service and parses it into Language
 * objects, always with a "default" entry at index 0. The static useCache flag is shared by all
 * instances. It starts false and turns true once a server reply parses to more than one entry and
 * has been saved. From then on, execute reads the saved bytes first and falls back to the network
 * if they are missing or empty. parseLanguages is public and static so the same XML can be parsed
 * elsewhere.
 */
package com.pelvazo.id3;

import java.util.Vector;

import app.framework.core.error.TaskException;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;

import org.xmlpull.v1.XmlPullParser;

import ui.toolkit.core.app.UiManager;

import com.pelvazo.app.ApiRequest;
import com.pelvazo.app.AppContext;
import com.pelvazo.browse.Language;

public final class LanguageListTask extends Task {

    /**
     * Static, so once one task sets it every later task in the process tries the saved list first;
     * nothing here sets it back to false.
     */
    private static boolean useCache = false;

    private Language[] languages;

    public final void execute(final TaskMonitor context) throws TaskException {
        super.execute(context);
        if (cancelled)
            return;

        byte[] fileData = null;
        if (useCache) {
            // load cached language list
            fileData = AppContext.loadLanguageList();
        }

        // This branch also runs when useCache is true but the saved copy came back null or empty,
        // so a lost cache silently triggers a new download.
        if (fileData == null || fileData.length == 0) {
            // not cached, fetch from server
            ApiRequest request = new ApiRequest(AppContext.getSettings().get("service.url.languages"));
            request.addParam("user", AppContext.getOwnerId());

            String deviceGuid = AppContext.getSettings().get("device.id");
            if (deviceGuid != null)
                request.addParam("device", deviceGuid);

            String url = request.buildSignedUrl(
                    AppContext.getSettings().get("api.key"),
                    AppContext.getSettings().get("api.secret"));

            // make http request to get the language list
            fileData = AppContext.newHttpRequest().fetch(url,  null);

            if (fileData == null || fileData.length == 0)
                throw new TaskException(UiManager.getText("error_language_xml"));

            // A cancel here returns after the download but before parsing, leaving languages null
            // and nothing saved.
            if (cancelled)
                return;

            languages = parseLanguages(fileData, true);

            // The threshold is more than one because parseLanguages with addDefault always adds
            // the default entry; a length of 1 means the server listed no languages, and such a
            // reply is neither saved nor cached.
            if (languages != null && languages.length > 1) {
                AppContext.saveLanguageList(fileData);
                useCache = true;
            }
        } else {
            languages = parseLanguages(fileData, true);
        }
    }

    public final Language[] getLanguages() {
        return languages;
    }

    /**
     * Each language start tag yields one Language from its code attribute and its text content; an
     * element without a code attribute is dropped. With addDefault, two parsed languages give an
     * array of length 3 whose first entry is "default". nextText throws if a language element has
     * child elements, which becomes the parsing error.
     */
    public static Language[] parseLanguages(final byte[] xml, boolean addDefault) throws TaskException {

        // parse, store languages
        Vector vec = new Vector();
        try {
            XmlPullParser xp = AppContext.parseXml(xml);
            while (true) {
                int tag = xp.next();
                if (tag == XmlPullParser.END_DOCUMENT)
                    break;
                switch (tag) {
                    case XmlPullParser.START_TAG:
                        if ("language".equals(xp.getName())) {
                            String code = xp.getAttributeValue((String) null, "code");
                            String name = xp.nextText();
                            if (code != null && name != null) {
                                vec.addElement(new Language(code, name));
                            }
                        }

                        break;
                }
            }
        } catch (Exception e) {
            throw new TaskException(UiManager.getText("error_language_list_parsing"), e);
        }
        
        // Inserted after parsing so the default entry sits at index 0 whatever order the XML uses.
        if (addDefault)
            vec.insertElementAt(new Language("default", UiManager.getText("default")), 0);

        Language[] langs = new Language[vec.size()];
        vec.copyInto(langs);
        return langs;
    }
}
