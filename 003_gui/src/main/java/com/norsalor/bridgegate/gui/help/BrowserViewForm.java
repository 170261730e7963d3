/*
 * Builds the help pane: a ViewForm whose header shows a help icon and caption on the left and two
 * clickable labels on the right, with a Browser as its body. The maximize label opens the external
 * help window, or focuses that window if one is already registered in the Session. The back label
 * steps the Browser back through its history.
 */
package com.norsalor.bridgegate.gui.help;

import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class BrowserViewForm extends ViewForm {

    /**
     * Assigned at the end of the constructor and public so callers can load pages into it; the
     * back label's listener reads it only when clicked.
     */
    public Browser browser;
    /**
     * Copy of the constructor flag; the constructor itself uses the parameter to set the maximize
     * label's visibility.
     */
    boolean showPopOutIcon = true;

    public BrowserViewForm(Composite parent, int style, boolean showPopOutIcon) {
        super(parent, style);

        this.showPopOutIcon = showPopOutIcon;

        Composite leftComposite = new Composite(this, SWT.NONE);
        leftComposite.setLayout(new FormLayout());

        Label lblIcon = new Label(leftComposite, SWT.LEFT);
        lblIcon.setImage(ImageManager.imgHelpIcon16);

        Label lblCaption = new Label(leftComposite, SWT.LEFT);
        lblCaption.setText(LocalizedText.getLocalizedString("LBL_HELP"));

        setTopLeft(leftComposite);

        // FormData offsets are pixels from the composite's top-left corner, so the caption sits 2
        // pixels lower than the icon (4 against 2) and 5 pixels to its right.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(0, 2);
        lblIcon.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 4);
        data.left = new FormAttachment(lblIcon, 5);
        lblCaption.setLayoutData(data);

        Composite rightComposite = new Composite(this, SWT.NONE);
        rightComposite.setLayout(new FormLayout());

        Label lblMaximize = new Label(rightComposite, SWT.LEFT);
        // A hidden label stays in the FormLayout, so it keeps its slot at the right edge, and the
        // back label attached to it stays in the same place whether or not the icon shows.
        lblMaximize.setVisible(showPopOutIcon);
        lblMaximize.setImage(ImageManager.imgMaximize16);
        lblMaximize.setToolTipText(LocalizedText.getLocalizedString("LBL_MAXIMIZE_HELP"));
        lblMaximize.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent event) {
                // The Session attribute holds the open ContentsAndIndexWindow from its creation
                // until it closes, so a second click focuses that window instead of opening
                // another.
                if (Session.getAttribute("EXTERNAL_HELP_DIALOG_VISIBLE") != null) {
                    ContentsAndIndexWindow existingWindow = (ContentsAndIndexWindow) Session.getAttribute("EXTERNAL_HELP_DIALOG_VISIBLE");
                    existingWindow.setFocus();
                } else {
                    // The ContentsAndIndexWindow constructor runs its own event loop until its
                    // shell is disposed, so this call returns only after that window closes.
                    new ContentsAndIndexWindow();
                }
            }
        });

        Label lblBack = new Label(rightComposite, SWT.LEFT);
        lblBack.setImage(ImageManager.imgNavigationArrowLeft16);
        lblBack.setToolTipText(LocalizedText.getLocalizedString("BACK"));
        lblBack.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent event) {
                // By click time the constructor has assigned the Browser created below, so the
                // field is already set.
                browser.back();
            }
        });

        data = new FormData();
        data.top = new FormAttachment(0, 4);
        // Attaching to 100% minus 4 pixels pins the maximize label to the header's right edge; the
        // back label then sits 4 pixels to its left.
        data.right = new FormAttachment(100, -4);
        lblMaximize.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 4);
        data.right = new FormAttachment(lblMaximize, -4);
        lblBack.setLayoutData(data);

        setTopRight(rightComposite);

        browser = new Browser(this, SWT.BORDER);
        setContent(browser);

        Utils.changeStyles(leftComposite);
    }
}
