/*
 * Wraps browser drag data as an AWT Transferable by keeping a map from data flavor to value.
 * setData takes the URL, text and HTML from a DropData message and stores each under the flavors
 * that can carry it. The getters then answer AWT only from that map. newInstance picks the Mac
 * subclass on macOS and this class elsewhere.
 */
package com.teamdev.jxbrowser.view.swing.internal.dnd;

import com.teamdev.jxbrowser.browser.internal.rpc.DropData;
import com.teamdev.jxbrowser.logging.Logger;
import com.teamdev.jxbrowser.os.Environment;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BrowserTransferable implements Transferable {

    private static final DataFlavor STRING_FLAVOR = DataFlavor.stringFlavor;
    private static final DataFlavor HTML_FLAVOR = DataFlavor.fragmentHtmlFlavor;
    /**
     * Each custom flavor may be null if it can't be built, and addData then skips it, so that
     * flavor is simply never offered.
     */
    private static final DataFlavor URL_FLAVOR = createStringFlavor("application/x-java-url", "URL");
    private static final DataFlavor URI_FLAVOR = createStringFlavor("text/uri-list", "URI list");
    private static final DataFlavor TEXT_FLAVOR = createStringFlavor("text/plain", "Plain text");

    /**
     * A HashMap, so the order of flavors returned by getTransferDataFlavors is unspecified.
     */
    private final Map<DataFlavor, Object> data = new HashMap<>();

    BrowserTransferable() {
    }

    private static DataFlavor createStringFlavor(String mimeType, String name) {
        try {
            // The class parameter makes the flavor deliver a java.lang.String, matching the String
            // values setData stores.
            return new DataFlavor(mimeType + "; class=java.lang.String; charset=Unicode", name);
        } catch (Exception e) {
            Logger.warn("Failed to create a data flavor for the type: {0}", e, mimeType);
            return null;
        }
    }

    static BrowserTransferable newInstance() {
        if (Environment.isMac()) {
            return new BrowserTransferableMac();
        }
        return new BrowserTransferable();
    }

    final void setData(DropData dropData) {
        final String url = dropData.getUrl();
        final String text = dropData.getText();
        final String html = dropData.getHtml();
        final String htmlBaseUrl = dropData.getHtmlBaseUrl();
        // The text block runs after the URL block, so a non-empty text overwrites the URL in the
        // plain-text and string flavors: URL "a" with text "b" yields "b" for both, and "a" stays
        // only under the URL and URI flavors.
        if (!url.isEmpty()) {
            addData(URL_FLAVOR, url);
            addData(TEXT_FLAVOR, url);
            addData(STRING_FLAVOR, url);
            setUrl(url);
        }
        // A base URL alone is enough to publish the HTML flavor, even if the HTML string itself is
        // empty.
        if (!htmlBaseUrl.isEmpty() || !html.isEmpty()) {
            addData(HTML_FLAVOR, html);

        }
        if (!text.isEmpty()) {
            addData(TEXT_FLAVOR, text);
            addData(STRING_FLAVOR, text);
        }
    }

    /**
     * Sets URL to the list of transferable URLs.
     */
    protected void setUrl(String url) {
        addData(URI_FLAVOR, url);
    }

    final void addData(DataFlavor flavor, Object transferData) {
        if (flavor == null) {
            return;
        }
        // A later put for the same flavor replaces the earlier value.
        data.put(flavor, transferData);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        final Set<DataFlavor> dataFlavors = data.keySet();
        return dataFlavors.toArray(new DataFlavor[0]);
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return data.containsKey(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!data.containsKey(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return data.get(flavor);
    }
}
