/*
 * Extracts a single URL from a drop payload that offers either a Java URL flavor or a URI-list
 * string flavor. The DropMetadata overload records whether either one is present. The DropData
 * overload prefers the URI list: on macOS it reads the URL from the native pasteboard, and
 * elsewhere it takes the list's first entry. It falls back to the URL object's string form only
 * when the URI list is absent or reading it throws.
 */
package com.teamdev.jxbrowser.view.swing.internal.dnd.parser;

import com.teamdev.jxbrowser.browser.internal.rpc.DropData;
import com.teamdev.jxbrowser.browser.internal.rpc.DropMetadata;
import com.teamdev.jxbrowser.internal.ToolkitLibrary;
import com.teamdev.jxbrowser.logging.Logger;
import com.teamdev.jxbrowser.os.Environment;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Optional;

/**
 * Parses the URL from the given transferable.
 */
public final class UrlTransferableParser implements TransferableParser {

    private static DataFlavor urlFlavor;
    private static DataFlavor uriFlavor;

    static {
        try {
            urlFlavor = new DataFlavor("application/x-java-url; class=java.net.URL");
            uriFlavor = new DataFlavor("text/uri-list; class=java.lang.String");
        } catch (Exception e) {
            Logger.debug("Failed to initialize UrlTransferableParser: ", e);
        }
    }

    /**
     * Returns true only for a non-null string that starts with "data:", such as
     * "data:text/plain,hi".
     */
    public static boolean isDataFormat(String url) {
        return url != null && !url.isEmpty() && url.startsWith("data:");
    }

    @Override
    public boolean canParse(Transferable transferable) {
        return transferable.isDataFlavorSupported(urlFlavor) ||
               transferable.isDataFlavorSupported(uriFlavor);
    }

    @Override
    public void parse(Transferable transferable, DropData.Builder metadata) {
        try {
            if (transferable.isDataFlavorSupported(uriFlavor)) {
                if (Environment.isMac()) {
                    Optional.ofNullable(ToolkitLibrary.instance().readUrlFromPasteboard())
                            .ifPresent(metadata::setUrl);
                    // On macOS this returns even when the pasteboard yields null, so the URL
                    // flavor is not tried and no URL is set.
                    return;
                }
                String urls = (String) transferable.getTransferData(uriFlavor);
                String url = getFirstUrl(urls);
                metadata.setUrl(url);
                return;
            }
        } catch (Exception e) {
            Logger.debug("Failed to parse transferable.", e);
        }
        try {
            if (!transferable.isDataFlavorSupported(urlFlavor)) {
                return;
            }
            metadata.setUrl(transferable.getTransferData(urlFlavor).toString());
        } catch (Exception e) {
            Logger.debug("Failed to parse transferable.", e);
        }
    }

    @Override
    public void parse(Transferable transferable, DropMetadata.Builder metadata) {
        metadata.setContainsUrl(canParse(transferable));
    }

    /**
     * Keeps only the first entry, so "a\r\nb" gives "a". With limit -1 an empty string still
     * yields one element and gives "". Entries separated by a bare LF are not split.
     */
    private static String getFirstUrl(String text) {
        // Entries of a URI list are separated by CRLF.
        return text.split("\r\n", -1)[0];
    }
}
