/*
 * Shows a modal prompt that offers Move, Copy or Cancel and waits for the user's answer. The
 * caller sets the text with setMessage and then calls open. open builds the shell, lays it out
 * with FormLayout, opens it and runs the event loop until the shell is disposed. Each button
 * stores its constant in the shared result field and disposes the shell, which ends the loop so
 * open returns that value.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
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
public class CustomMessageBox2 extends Dialog {

    
    Display display;
    Shell shell;
    Label lblMessage;

    Button btnMove;    
    Button btnCopy;
    Button btnCancel;
    
    /**
     * Only the button listeners set this, and open never resets it, so closing from the title bar
     * returns 0 on a first use or the earlier choice on a reused instance.
     */
    int result;
    
    String message;
    
    /**
     * These are the return codes of open and are defined only in this class.
     */
    public final static int MOVE = 1;
    public final static int COPY = 2;
    public final static int CANCEL = 3;
    
    public CustomMessageBox2(Shell parent, int style) {
        super(parent, style);
        Utils.changeStyles(parent);
    }

    public CustomMessageBox2(Shell parent) {
        this(parent, 0);
    }

    public int open() {
        
        // Get the display object

        display = (Display) Session.getAttribute("DISPLAY");

        // Create the form layout for the screen

        Shell parent = getParent();
        shell = new Shell(parent, SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);

        shell.setText(getText());    
        
        // Set the size of the shell
        
        shell.setSize(270, 230);
        display.getBounds();
        // The size must be set before reading the bounds, because the centering helpers are given
        // the shell's width and height, here 270 by 230.
        Rectangle rect = shell.getBounds();
        int x = XMLEditor.getCenterXofWorkbench(rect.width);
        int y = XMLEditor.getCenterYofWorkbench(rect.height);
        shell.setLocation(x, y);

        // Set the layout of the shell

        shell.setLayout(new FormLayout());

        // Create the widgets
        
        Label lblErrorIcon = new Label(shell, SWT.NONE);
        lblErrorIcon.setImage(ImageManager.imgMessageBoxInfoIcon32);
        
        lblMessage = new Label(shell, SWT.LEFT | SWT.WRAP);
        // setMessage must run before open, because message starts as null and SWT's Label.setText
        // rejects null with an IllegalArgumentException.
        lblMessage.setText(message);
        
        btnMove = new Button(shell, SWT.PUSH);
        btnMove.setText(LocalizedText.getLocalizedString("BTN_MOVE"));
        btnMove.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                result = MOVE;
                shell.dispose();
            }
        });
        
        btnCopy = new Button(shell, SWT.PUSH);
        btnCopy.setText(LocalizedText.getLocalizedString("MNU_COPY"));
        btnCopy.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                result = COPY;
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
  
        // Create the form data and layout the widgets

        FormData data = new FormData();
        // The icon is pinned 10 pixels in from the top-left corner, and the message label attaches
        // 20 pixels to its right.
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblErrorIcon.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 20);
        data.left = new FormAttachment(lblErrorIcon, 20);
        data.right = new FormAttachment(100, -10);
        // The fixed height of 140 keeps the wrapped text above the button row, and the label has
        // no scroll bars.
        data.height = 140;
        lblMessage.setLayoutData(data);
        
        // Set the locations of the text fields and buttons

        data = new FormData();
        // Each button's top sits 30 pixels above the bottom edge, and with 75-pixel widths and
        // 10-pixel gaps the row spans 10 to 85, 95 to 170 and 180 to 255 from the left.
        data.top = new FormAttachment(100, -30);
        data.left = new FormAttachment(0, 10);
        data.width = 75;
        btnMove.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.left = new FormAttachment(btnMove, 10);
        data.width = 75;
        btnCopy.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.left = new FormAttachment(btnCopy, 10);
        data.width = 75;
        btnCancel.setLayoutData(data);

        // Open the shell
        
        shell.open();
        
        // Restyling runs on the dialog shell only after every widget above exists and the shell is
        // open.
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
     * A null message is stored as an empty string so open never passes null to the label.
     */
    public void setMessage(String msg) {
        if (msg == null)
            msg = "";
        this.message = msg;
    }
    
    
}
