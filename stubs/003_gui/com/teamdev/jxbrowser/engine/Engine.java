// Stand-in for the browser engine of an outside library that no registry serves: just enough for
// the Workbench test screens, whose pages are shown by SWT's own Browser (see BrowserView).
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;

public final class Engine {

    private boolean closed;

    private Engine() {
    }

    public static Engine newInstance() {
        return new Engine();
    }

    public Browser newBrowser() {
        if (closed) {
            throw new IllegalStateException("The engine is closed");
        }
        return new Browser();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // Browsers already made stay open here. JxBrowser's Engine.close() closes them too.
        closed = true;
    }
}
