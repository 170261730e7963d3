/*
 * Opens a modal window that shows a diff screen for one file from the workflow_js folder beside
 * the working directory, with a single close button. The constructor builds the page path, has the
 * session create the browser, and lays it out over the whole window except a bottom button strip.
 * It then runs an event loop, so it returns only after the window is closed.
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

/**
 * Only the shell is kept, so that the close listener can dispose it.
 */
public class DiffDialog {
    Shell shell;

    /**
     * Displays the given workflow script file in a diff browser.
     *
     */
    public DiffDialog (String fileName) {
        super();

        Display display = (Display) Session.getAttribute("DISPLAY");
        shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.CLOSE |SWT.RESIZE);
        if("CLEARSENSE".equals(ClientController.getProductBrand())) {
            shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
        } else {
            shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
        }
        shell.setSize(1200, 800);
        shell.setImage(ImageManager.imgApplicationIcon16);

        // center dialog
        Rectangle rect = shell.getBounds();
        int x = XMLEditor.getCenterXofWorkbench(rect.width);
        int y = XMLEditor.getCenterYofWorkbench(rect.height);
        shell.setLocation(x, y);

        File file = new File(".");
        // fileName is appended as given, e.g. flow.js resolves to flow.js in the workflow_js
        // folder under the working directory's parent.
        String url = file.getAbsolutePath() + "/../workflow_js/"+fileName;
        Browser browser = Session.createDiffScreen(shell, url);

        // create button
        Button okButton = new Button(shell, SWT.PUSH);
        okButton.setText(LocalizedText.getLocalizedString("BTN_CLOSE"));
        okButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                shell.dispose();
            }
        });

        // The Layout
        FormLayout form = new FormLayout();
        shell.setLayout(form);

        FormData data;
        data = new FormData();
        data.top = new FormAttachment(0,10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        // The browser leaves 35 pixels at the bottom for the 22-pixel close button, which sits 25
        // pixels above the bottom edge.
        data.bottom = new FormAttachment(100, -35);
        browser.setLayoutData(data);

        // button
        data = new FormData();
        data.top = new FormAttachment(100, -25);
        data.left = new FormAttachment(100, -80);
        data.height = 22;
        data.width = 80;
        okButton.setLayoutData(data);

        // Pressing Enter activates the close button and dismisses the window.
        shell.setDefaultButton(okButton);

        shell.open();

        Utils.changeStyles(shell);

        // the ever-present event loop
        while (!shell.isDisposed()) {
            // Blocks until the close button or the title bar's close box disposes the shell.
            if (!display.readAndDispatch())
                display.sleep();
        }
    }

}
