// Stand-in for the context-menu callback of an outside library's browser. BrowserView calls it
// when SWT reports a menu request; closing the request suppresses the menu.
package com.teamdev.jxbrowser.browser.callback;

@FunctionalInterface
public interface ShowContextMenuCallback {

    void on(Params params, Action tell);

    /** Where the menu was asked for, in display coordinates. */
    final class Params {
        public final int x;
        public final int y;

        public Params(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    final class Action {
        private boolean closed;

        public void close() {
            closed = true;
        }

        public boolean isClosed() {
            return closed;
        }
    }
}
