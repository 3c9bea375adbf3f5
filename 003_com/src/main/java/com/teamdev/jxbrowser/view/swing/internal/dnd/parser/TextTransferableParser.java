/*
 * Extracts plain text from a drop payload. canParse reports whether any of the listed text flavors
 * is offered, and the DropMetadata overload stores that answer as a flag. The DropData overload
 * stores the string from the first listed flavor that is supported and reads without error.
 */
package com.teamdev.jxbrowser.view.swing.internal.dnd.parser;

import com.teamdev.jxbrowser.browser.internal.rpc.DropData;
import com.teamdev.jxbrowser.browser.internal.rpc.DropMetadata;
import com.teamdev.jxbrowser.logging.Logger;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses text from the given transferable.
 */
public final class TextTransferableParser implements TransferableParser {

    /**
     * parse walks this list in insertion order. An exception in the static block leaves only the
     * flavors added before it.
     */
    private static final List<DataFlavor> supportedDataFlavors = new ArrayList<>();

    static {
        try {
            supportedDataFlavors.add(new DataFlavor("text/plain; class=java.lang.String"));
            supportedDataFlavors.add(DataFlavor.stringFlavor);
        } catch (Exception e) {
            Logger.debug("Failed to initialize TextTransferableParser: ", e);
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
                metadata.setText((String) transferable.getTransferData(dataFlavor));
                return;
            } catch (Exception e) {
                // The failure is logged and the next flavor is tried, so one unreadable flavor
                // does not lose the text.
                Logger.debug("Failed to parse transferable.", e);
            }
        }
    }

    @Override
    public void parse(Transferable transferable, DropMetadata.Builder metadata) {
        metadata.setContainsText(canParse(transferable));
    }
}
