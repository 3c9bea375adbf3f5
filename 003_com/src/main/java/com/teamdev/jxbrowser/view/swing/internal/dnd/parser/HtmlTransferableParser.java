/*
 * Extracts HTML from a drop payload by checking a fixed, ordered list of HTML flavors. canParse
 * reports whether the payload offers any of them, and the DropMetadata overload stores that answer
 * as a flag. The DropData overload takes the first listed flavor that reads successfully. On
 * Windows it strips a leading header before storing the result as the drop's HTML.
 */
package com.teamdev.jxbrowser.view.swing.internal.dnd.parser;

import com.teamdev.jxbrowser.browser.internal.rpc.DropData;
import com.teamdev.jxbrowser.browser.internal.rpc.DropMetadata;
import com.teamdev.jxbrowser.logging.Logger;
import com.teamdev.jxbrowser.os.Environment;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses HTML from the given transferable.
 */
public final class HtmlTransferableParser implements TransferableParser {

    /**
     * parse tries flavors in this insertion order and keeps the first that works. If the static
     * block throws partway, the list holds only the flavors added before the failure.
     */
    private static final List<DataFlavor> supportedDataFlavors = new ArrayList<>();

    static {
        try {
            supportedDataFlavors.add(new DataFlavor("text/html; class=java.lang.String"));
            supportedDataFlavors.add(DataFlavor.fragmentHtmlFlavor);
            supportedDataFlavors.add(DataFlavor.allHtmlFlavor);
            supportedDataFlavors.add(DataFlavor.selectionHtmlFlavor);
        } catch (Exception e) {
            Logger.debug("Failed to initialize HtmlTransferableParser: ", e);
        }
    }

    @Override
    public boolean canParse(Transferable transferable) {
        for (DataFlavor dataFlavor : transferable.getTransferDataFlavors()) {
            if (supportedDataFlavors.contains(dataFlavor)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void parse(Transferable transferable, DropData.Builder metadata) {
        for (DataFlavor dataFlavor : supportedDataFlavors) {
            try {
                if (!transferable.isDataFlavorSupported(dataFlavor)) {
                    continue;
                }
                // A failed read or cast is logged and the loop moves on to the next flavor instead
                // of giving up.
                String html = (String) transferable.getTransferData(dataFlavor);
                if (Environment.isWindows()) {
                    html = clearHtml(html);
                }
                metadata.setHtml(html);
                return;
            } catch (Exception e) {
                Logger.debug("Failed to parse transferable.", e);
            }
        }
    }

    @Override
    public void parse(Transferable transferable, DropMetadata.Builder metadata) {
        metadata.setContainsHtml(canParse(transferable));
    }

    /**
     * Text starting with "Version:" loses everything before its first '<', so
     * "Version:1\n<b>a</b>" becomes "<b>a</b>". If there is no '<' at all the result is empty. Any
     * other text is returned unchanged.
     */
    private static String clearHtml(String html) {
        String preparedHtml;
        if (html.startsWith("Version:")) {
            int delimiterPos = html.indexOf('<');
            preparedHtml = delimiterPos >= 0 ? html.substring(delimiterPos) : "";
        } else {
            preparedHtml = html;
        }
        return preparedHtml;
    }
}
