/*
 * Opens a modal help window that shows an HTML page in an embedded browser; the Close button and
 * the Escape key both dispose it. Either constructor calls buildPage, which blocks in its own
 * event loop until the window is closed, and the one-argument constructor swaps in another page
 * path first.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class RegExHelpDialog {
	
	Shell shell;
	/**
	 * Path appended after the docs folder and the Session RESOURCE_PATH value to form the page
	 * location.
	 */
	String helpPage = "/Workbench/dialogs/regex.html";
	
	public RegExHelpDialog() {
		buildPage();
	}
	
	public RegExHelpDialog(String helpPageOverride) {
		this.helpPage = helpPageOverride;
		buildPage();
	}
	
	public void buildPage() {
		Display display = (Display) Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		shell.setSize(600, 350);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// Get the size of the child and center it on the parent;
		display.getBounds();
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);
		
		// Closes on Escape by listening for the escape traversal on the shell.
		shell.addListener(SWT.Traverse, new Listener() {
		  public void handleEvent(Event e) {
		    
		    if (e.detail == SWT.TRAVERSE_ESCAPE)
		      shell.dispose();
		  }
		});
		
		File file = new File(".");
		// With a working directory of /app/bin and a RESOURCE_PATH of en, this gives
		// /app/bin/./../docs/en/Workbench/dialogs/regex.html.
		String url = file.getAbsolutePath() + "/../docs/" + Session.getAttribute("RESOURCE_PATH") + helpPage;
		
        Browser browser = Session.createHelpScreen(shell, url );
		
		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_CLOSE"));
		okButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event)
            {
                shell.dispose();
            }
        });

		FormLayout form = new FormLayout();
		shell.setLayout(form);
		FormData data = null;
		
        // The browser fills the shell with 10-pixel margins and stops 35 pixels above the bottom,
        // leaving room for the 80 by 22 Close button, which sits 25 pixels up at the bottom right.
        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -35);
        browser.setLayoutData(data);
        
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(100, -80);
		data.height = 22;
		data.width = 80;
		okButton.setLayoutData(data);
		
		shell.setDefaultButton(okButton);
		shell.open();
		Utils.changeStyles(shell);
		// Each buildPage call stores a new shell in the shell field and does not return until that
		// shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

}
