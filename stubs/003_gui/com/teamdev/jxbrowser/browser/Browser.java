// Stand-in for the browser of an outside library that no registry serves. It keeps the page to
// load and the context-menu callback; BrowserView shows it in an SWT Browser.
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;
import com.teamdev.jxbrowser.navigation.Navigation;

public final class Browser {

    private final Navigation navigation = new Navigation();
    private ShowContextMenuCallback contextMenuCallback;
    private boolean closed;

    public Navigation navigation() {
        return navigation;
    }

    /** Only the context-menu callback is known. */
    public <T> void set(Class<T> type, T callback) {
        // Any other callback type is dropped silently here. JxBrowser installs it.
        if (type == ShowContextMenuCallback.class) {
            contextMenuCallback = (ShowContextMenuCallback) callback;
        }
    }

    public ShowContextMenuCallback contextMenuCallback() {
        return contextMenuCallback;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        navigation.dispose();
    }
}
