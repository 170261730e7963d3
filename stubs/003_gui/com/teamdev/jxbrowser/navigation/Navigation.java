// Stand-in for the navigation of an outside library's browser: hands the URL on to the SWT
// Browser that BrowserView attached, or keeps it until one is attached.
package com.teamdev.jxbrowser.navigation;

public final class Navigation {

    private String url;
    private org.eclipse.swt.browser.Browser target;

    public void loadUrl(String url) {
        this.url = url;
        if (target != null && !target.isDisposed()) {
            target.setUrl(url);
        }
    }

    public String currentUrl() {
        return url;
    }

    /** Called by BrowserView; loads the pending URL into the SWT browser. */
    public void attach(org.eclipse.swt.browser.Browser swtBrowser) {
        this.target = swtBrowser;
        if (url != null) {
            swtBrowser.setUrl(url);
        }
    }

    public void dispose() {
        if (target != null && !target.isDisposed()) {
            target.dispose();
        }
        target = null;
    }
}
