package com.teamdev.jxbrowser.view.swing.callback;

import com.teamdev.jxbrowser.browser.internal.callback.ShowDropdownCallback;
import com.teamdev.jxbrowser.view.swing.internal.menu.Dropdown;

import javax.swing.JComponent;

/**
 * The default implementation of the {@linkplain ShowDropdownCallback show dropdown callback}.
 *
 * <p>The default implementation shows a {@linkplain Dropdown custom dropdown}.
 */
public final class DefaultShowDropdownCallback extends DefaultCallback
        implements ShowDropdownCallback {

    public DefaultShowDropdownCallback(JComponent parent) {
        super(parent);
    }

    @Override
    public void on(Params params, Action action) {
        // The dropdown is attached to the parent widget and reports the user's choice through the
        // given action.
        Dropdown dropdown = new Dropdown(widget(), params.items(), action);
        dropdown.show(params.bounds());
    }
}
