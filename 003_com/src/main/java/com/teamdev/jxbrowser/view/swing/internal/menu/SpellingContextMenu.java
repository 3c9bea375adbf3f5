/*
 * Builds the popup for a misspelled word: one item per dictionary suggestion, a separator after
 * the last suggestion, then an item that adds the word to the engine's custom dictionary. Each
 * item's action works on the browser and then closes the menu through the callback passed to the
 * constructor.
 */
package com.teamdev.jxbrowser.view.swing.internal.menu;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;
import com.teamdev.jxbrowser.spellcheck.Dictionary;

import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Context menu related to spell check.
 */
public final class SpellingContextMenu extends ContextMenu {

    public SpellingContextMenu(JComponent view, ShowContextMenuCallback.Params params,
            ShowContextMenuCallback.Action callback) {
        super(view, params, callback);
    }

    @Override
    protected void initialize(JPopupMenu menu) {
        Browser browser = params().browser();
        addSuggestionMenuItems(menu, browser);
        addAddToDictionaryMenuItem(menu, browser);
    }

    /**
     * Each suggestion item replaces the misspelled word with its own text when chosen. With no
     * suggestions the loop never runs, so no separator is added and the menu holds only the
     * dictionary item.
     */
    private void addSuggestionMenuItems(JPopupMenu menu, Browser browser) {
        Iterator<String> iterator = params().spellCheckMenu().dictionarySuggestions().iterator();
        while (iterator.hasNext()) {
            String wordFromDictionary = iterator.next();
            JMenuItem suggestionMenuItem = new JMenuItem(wordFromDictionary);
            suggestionMenuItem.addActionListener(e -> {
                browser.replaceMisspelledWord(wordFromDictionary);
                callback().close();
            });
            menu.add(suggestionMenuItem);
            if (!iterator.hasNext()) {
                //Add separator if this is the last suggestion menu item
                menu.addSeparator();
            }
        }
    }

    private void addAddToDictionaryMenuItem(JPopupMenu menu, Browser browser) {
        JMenuItem addToDictionaryMenuItem =
                new JMenuItem(params().spellCheckMenu().addToDictionaryMenuItemText());
        addToDictionaryMenuItem.addActionListener(e -> {
            Dictionary dictionary = browser.engine().spellChecker().customDictionary();
            // The word is read from params when the item is clicked, not when the menu is built.
            dictionary.add(params().spellCheckMenu().misspelledWord());
            callback().close();
        });
        menu.add(addToDictionaryMenuItem);
    }
}
