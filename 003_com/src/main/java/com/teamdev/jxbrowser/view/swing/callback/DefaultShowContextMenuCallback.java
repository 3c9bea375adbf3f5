package com.teamdev.jxbrowser.view.swing.callback;

import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;
import com.teamdev.jxbrowser.view.swing.internal.menu.CustomContextMenu;
import com.teamdev.jxbrowser.view.swing.internal.menu.SpellingContextMenu;

import javax.swing.JComponent;

/**
 * The default implementation of the {@linkplain ShowContextMenuCallback context menu callback}.
 *
 * <p>The default implementation shows either a
 * {@linkplain SpellingContextMenu spell checker context menu} or a {@linkplain CustomContextMenu
 * custom context menu} according to passed parameters.
 */
public final class DefaultShowContextMenuCallback extends DefaultCallback
        implements ShowContextMenuCallback {

    public DefaultShowContextMenuCallback(JComponent parent) {
        super(parent);
    }

    @Override
    public void on(Params params, Action tell) {
        // A misspelled word takes priority over custom items; with neither, the menu is closed at
        // once so the request still gets an answer.
        if (!params.spellCheckMenu().misspelledWord().isEmpty()) {
            new SpellingContextMenu(widget(), params, tell).show();
        } else if (!params.customContextMenuItems().isEmpty()) {
            new CustomContextMenu(widget(), params, tell).show();
        } else {
            tell.close();
        }
    }
}
