/*
 * Shows a modal prompt with an icon, a wrapping caption and an optional scrollable read-only
 * message, and waits for the user's answer. The answer comes from either Yes, No and Cancel or a
 * single OK button. The caller passes the icon to the constructor, sets the caption and message
 * with the setters, and then calls open. The button set depends on the exact value of getStyle(),
 * which is tested twice against the same three values: once to create OK and once to lay out or
 * hide buttons. Each listener stores a code in result and disposes the shell, which ends the event
 * loop.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is used to render a custom message box that asks for more than OK / Cancel
 * 
 */
public class CustomMessageBox3 extends Dialog {

    
    Display display;
    Shell shell;
    StyledText txtMessage;
    Label lblMessageCaption;

    Button btnYes;    
    Button btnNo;
    Button btnCancel;
    Button btnOk;
    
    /**
     * open never resets this, so closing from the title bar returns 0 on a first use or the
     * earlier answer on a reused instance.
     */
    int result;
    
    String message;
    String messageCaption;
    Image icon;
    
    /**
     * These equal SWT.YES, SWT.NO and SWT.CANCEL, so the result can be compared with either set.
     */
    public final static int YES = 64;
    public final static int NO = 128;
    public final static int CANCEL = 256;
    public static final int ok = SWT.OK;
    
    public CustomMessageBox3(Shell parent, int style, Image imageIcon) {
        super(parent, style);
        this.icon = imageIcon;
        Utils.changeStyles(parent);
    }

    public CustomMessageBox3(Shell parent, Image imageIcon) {
        this(parent, 0, imageIcon);
    }

    public int open() {
        
        // Get the display object

        display = (Display) Session.getAttribute("DISPLAY");

        // Create the form layout for the screen

        Shell parent = getParent();
        shell = new Shell(parent, SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);

        shell.setText(getText());    
        
        // Set the size of the shell
        
        shell.setSize(650, 520);
        Rectangle rect = shell.getBounds();
        int x = XMLEditor.getCenterXofWorkbench(rect.width);
        int y = XMLEditor.getCenterYofWorkbench(rect.height);
        shell.setLocation(x, y);

        // Set the layout of the shell

        shell.setLayout(new FormLayout());

        // Create the widgets
        
        Label lblErrorIcon = new Label(shell, SWT.NONE);
        lblErrorIcon.setImage(icon);
        
        lblMessageCaption = new Label(shell, SWT.LEFT | SWT.WRAP);
        // setMessageCaption must run before open, because the caption starts as null and SWT's
        // Label.setText rejects null.
        lblMessageCaption.setText(messageCaption);
        
        // With a null or empty message no StyledText is created, so txtMessage stays null and each
        // later use of it sits behind the same test.
        if (message != null && message.length() > 0) {
            txtMessage = new StyledText (shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
            txtMessage.setText(message);
        }
        
        btnYes = new Button(shell, SWT.PUSH);
        btnYes.setText(LocalizedText.getLocalizedString("BTN_YES"));
        btnYes.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                result = YES;
                shell.dispose();
            }
        });
        
        btnNo = new Button(shell, SWT.PUSH);
        btnNo.setText(LocalizedText.getLocalizedString("BTN_NO"));
        btnNo.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                result = NO;
                shell.dispose();
            }
        });
        
        btnCancel = new Button(shell, SWT.PUSH);
        btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
        btnCancel.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                result = CANCEL;
                shell.dispose();
            }
        });
   
        // The tests are exact: OK alone, OK with ICON_ERROR or OK with ICON_INFORMATION gives an
        // OK button. OK with ICON_WARNING, or any extra bit, matches none of them and gets Yes, No
        // and Cancel instead.
        int checkStyle = getStyle();
        if ( checkStyle == SWT.OK || checkStyle == (SWT.OK | SWT.ICON_ERROR) || checkStyle == (SWT.OK | SWT.ICON_INFORMATION)) {
            btnOk = new Button(shell, SWT.PUSH);
            btnOk.setText(LocalizedText.getLocalizedString("BTN_OK"));
            btnOk.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    // OK returns CANCEL, so callers receive the same code for OK and Cancel.
                    result = CANCEL;
                    shell.dispose();
                }
            });
        }
        
        // Create the form data and layout the widgets

        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblErrorIcon.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 22);
        data.left = new FormAttachment(lblErrorIcon, 20);
        data.right = new FormAttachment(100, -10);
        // With no message text the caption gets a fixed height of 80. Otherwise it keeps its
        // natural height, and the 350-pixel text box sits 4 pixels below it.
        if (message == null || message.length() == 0) {
            data.height = 80;
        }
        lblMessageCaption.setLayoutData(data);
        
        if (message != null && message.length() > 0) {
            data = new FormData();
            data.top = new FormAttachment(lblMessageCaption, 4);
            data.left = new FormAttachment(0, 10);
            data.right = new FormAttachment(100, -10);
            data.height = 350;
            txtMessage.setLayoutData(data);
        }
        
        // Set the locations of the text fields and buttons

        if ( checkStyle != SWT.OK && checkStyle != (SWT.OK | SWT.ICON_ERROR) && checkStyle != (SWT.OK | SWT.ICON_INFORMATION)) {
            data = new FormData();
            data.top = new FormAttachment(100, -30);
            // The row starts 200 pixels in, and three 75-pixel buttons with 10-pixel gaps end at
            // 445.
            data.left = new FormAttachment(0, 200);
            data.width = 75;
            btnYes.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(100, -30);
            data.left = new FormAttachment(btnYes, 10);
            data.width = 75;
            btnNo.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(100, -30);
            data.left = new FormAttachment(btnNo, 10);
            data.width = 75;
            btnCancel.setLayoutData(data);

            btnYes.setFocus();
        } else {
            // In OK mode the three buttons still exist but are hidden without layout data. btnOk
            // is non-null here because the same style test created it.
            btnYes.setVisible(false);
            btnNo.setVisible(false);
            btnCancel.setVisible(false);
            
            data = new FormData();
            data.top = new FormAttachment(100, -30);
            // At 325 the 75-pixel OK button spans 325 to 400.
            data.left = new FormAttachment(0, 325);
            data.width = 75;
            btnOk.setLayoutData(data);       
            
            btnOk.setFocus();
        }
        
        // Open the shell
        
        shell.open();
        
        Utils.changeStyles(shell);
        
        // Wait until the shell is disposed before returning control

        Display display = parent.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }
    
    /**
     * Null becomes empty, which open treats as having no message text.
     */
    public void setMessage(String msg) {
        if (msg == null)
            msg = "";
        this.message = msg;
    }
    
    /**
     * Null becomes empty so open never passes null to the caption label.
     */
    public void setMessageCaption(String caption) {
        if (caption == null)
            caption = "";
        this.messageCaption = caption;
    }
    
}
