/*
 * Opens a resizable modal browser window at the given URL and blocks until the window closes. When
 * a top-level page whose path, without its query string, contains "/bridgegate/" finishes loading,
 * the window runs getUserInfo() in that page. A non-null result is stored in the session under
 * "USERINFO"; a null result shows an SSO error. Either way the window then closes, so callers read
 * the session attribute after the constructor returns.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class SSODialog {
	/**
	 * The dialog's shell; disposing it, from Escape or after the user info is read, ends the event
	 * loop.
	 */
	Shell shell;
	BridgeGateController bc = BridgeGateController.getInstance();
	String swtVersion = "";

	public SSODialog(String url) {
		Display display = (Display)Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		if("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		shell.setSize(800, 800);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// put dialog in the middle of the screen.
        Rectangle rect = shell.getBounds();
        int x= XMLEditor.getCenterXofWorkbench(rect.width);
        int y= XMLEditor.getCenterYofWorkbench(rect.height);
        shell.setLocation(x,y);
        
        // Escape closes the window without setting USERINFO.
        shell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event e) {
                if(e.detail == SWT.TRAVERSE_ESCAPE) {
                    shell.dispose(); 
                }
            }
        });

        final Browser browser = new Browser(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);        
        
        browser.setUrl(url);
        
        
		browser.addLocationListener(new LocationListener() {
			public void changing(LocationEvent event) {
			}

			public void changed(LocationEvent event) {
				// once the login flow lands back on the application, read the user info from the page
				String path = event.location;
				// The query is stripped before matching. For example, a login page whose query
				// carries a return path containing "/bridgegate/" does not trigger the read.
				int query = path.indexOf('?');
				if(query >= 0) {
					path = path.substring(0, query);
				}
				// event.top limits the check to the main page, so a matching frame inside it is
				// ignored.
				if(event.top && path.contains("/bridgegate/")) {
					// The loaded page must define getUserInfo(). A null result, for example when
					// the function returns nothing or is not defined, is reported as an SSO error.
					Object userInfo = null;
					try {
						userInfo = browser.evaluate("return getUserInfo();");
					} catch (SWTException e) {
						userInfo = null;
					}
					if(userInfo != null) {
						Session.setAttribute("USERINFO", userInfo);
					} else {
						ClientController.showError(shell, LocalizedText.getLocalizedString("BOX_SERVER_SSO_ERROR"));
					}
					// The shell is disposed whether or not the user info was found, which ends the
					// loop below.
					shell.dispose();
				}
			}
		});
		
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		FormData data;
		
	    data = new FormData();
	    data.top = new FormAttachment(0, 10);
	    data.left = new FormAttachment(0, 10);
	    data.right = new FormAttachment(100, -10);
	    // The browser fills the shell, keeping 10-pixel margins and 35 pixels free at the bottom.
	    data.bottom = new FormAttachment(100, -35);
	    browser.setLayoutData(data);

		shell.open();
		Utils.changeStyles(shell);
		// This loop blocks the constructor until the shell is disposed.
		while( !shell.isDisposed() ) {
			if( !display.readAndDispatch() )
				display.sleep();
		}
	}

}
