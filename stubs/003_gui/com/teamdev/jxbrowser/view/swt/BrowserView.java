// Stand-in for the SWT view of an outside library's browser: shows the page in SWT's own Browser
// widget inside the given parent.
package com.teamdev.jxbrowser.view.swt;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Unlike the library's BrowserView, which is itself an SWT Composite, this class is no widget; the
 * SWT Browser it creates is reached through widget().
 */
public final class BrowserView {

    private final org.eclipse.swt.browser.Browser widget;

    private BrowserView(Composite parent, final Browser browser) {
        widget = new org.eclipse.swt.browser.Browser(parent, SWT.NONE);
        widget.addListener(SWT.MenuDetect, e -> {
            ShowContextMenuCallback callback = browser.contextMenuCallback();
            if (callback != null) {
                ShowContextMenuCallback.Action action = new ShowContextMenuCallback.Action();
                callback.on(new ShowContextMenuCallback.Params(e.x, e.y), action);
                e.doit = !action.isClosed();
            }
        });
        browser.navigation().attach(widget);
    }

    public static BrowserView newInstance(Composite parent, Browser browser) {
        return new BrowserView(parent, browser);
    }

    public org.eclipse.swt.browser.Browser widget() {
        return widget;
    }
}
