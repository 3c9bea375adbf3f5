/*
 * Turns a drop payload carrying the Java file-list flavor into drop data for the browser. canParse
 * checks for that flavor, and the DropMetadata overload records only whether files are present.
 * The DropData overload reads the list and adds one file message per entry, holding that file's
 * absolute path.
 */
package com.teamdev.jxbrowser.view.swing.internal.dnd.parser;

import com.teamdev.jxbrowser.browser.internal.rpc.DropData;
import com.teamdev.jxbrowser.browser.internal.rpc.DropMetadata;
import com.teamdev.jxbrowser.logging.Logger;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

/**
 * Parses file paths from the given transferable.
 */
public final class FileTransferableParser implements TransferableParser {

    @Override
    public boolean canParse(Transferable transferable) {
        return transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    public void parse(Transferable transferable, DropData.Builder metadata) {
        try {
            // Repeats the canParse check so this overload does nothing when the payload has no
            // file list.
            if (!transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                return;
            }
            // The cast is unchecked; an element that is not a File fails inside the loop and is
            // caught below.
            List<File> files = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
            for (File file : files) {
                com.teamdev.jxbrowser.net.internal.rpc.File fileProto =
                        com.teamdev.jxbrowser.net.internal.rpc.File.newBuilder()
                                                                   .setFilePath(file.getAbsolutePath())
                                                                   .build();
                metadata.addFile(fileProto);
            }
        } catch (Exception e) {
            // Any failure ends parsing quietly, and files added before the failure stay in the
            // builder.
            Logger.debug("Failed to parse transferable.", e);
        }
    }

    @Override
    public void parse(Transferable transferable, DropMetadata.Builder metadata) {
        metadata.setContainsFiles(canParse(transferable));
    }
}
