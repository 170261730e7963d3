/*
 * Modal dialog with Yes, Yes to all, No, No to all and Cancel buttons that shows an icon, a
 * wrapping caption label and an optional wrapping message label, in place of the MessageBox text
 * layout. setMessage and setMessageCaption only store text that open() later reads, so they must
 * be called before open(). open() builds and lays out the shell and runs an event loop until a
 * button disposes it. It then returns the constant stored by that button.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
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
 * this dialog is removing the text wrapping feature of MessageBox and replaced by a SWT LABEL
 * Call this class like the regular MessageBox except you don't have to set a Text caption value
 * you may opt to pass the error message as setMessage() and put an error explanation on setMessageCaption()
 */
public class CustomMessageBox1 extends Dialog {

	Display display;
	Shell shell;
	Label lblMessage;
	Label lblMessageCaption;
	Button btnYes;
	Button btnYesToAll;
	Button btnNo;
	Button btnNoToAll;
	Button btnCancel;
	/**
	 * Stays 0, which matches none of the constants, if the shell is closed without pressing a
	 * button.
	 */
	int result;

	String message;
	String messageCaption = "";
	Image icon;

    /**
     * Return values of open(), one for each button.
     */
    public static final int YES 		= 1;
    public static final int YESTOALL 	= 2;
    public static final int NO 			= 3;
    public static final int NOTOALL		= 4;
    public static final int CANCEL 		= 5;
	
	/**
	 * Styles are applied to the parent shell here, and to the dialog's own shell after it opens.
	 */
	public CustomMessageBox1(Shell parent, int style, Image icon) {
		super(parent, style);
		this.icon = icon;
		Utils.changeStyles(parent);
	}
	
	public CustomMessageBox1(Shell parent, Image icon) {
		this(parent, 0, icon);
	}
	
	/**
	 * Blocks until the shell is disposed; each button writes its constant into result before
	 * disposing the shell.
	 */
	public int open() {
	
		// This field is read from the session, while the event loop below uses the parent's
		// display through a local variable.
		display = (Display)Session.getAttribute("DISPLAY");
		Shell parent = getParent();
        shell = new Shell(parent,SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
        shell.setText(getText());
        shell.setSize(440,180);

        display.getBounds();
        Rectangle rect = shell.getBounds();
        int x = XMLEditor.getCenterXofWorkbench(rect.width);
        int y = XMLEditor.getCenterYofWorkbench(rect.height);
        shell.setLocation(x, y);
	
	    FormLayout form = new FormLayout();
	    shell.setLayout(form);
	    
	    Label lblErrorIcon = new Label(shell, SWT.NONE);
	    lblErrorIcon.setImage(icon);

	    lblMessageCaption = new Label(shell, SWT.LEFT | SWT.WRAP);
	    // SWT Label.setText rejects null, so the field starts as "" and setMessageCaption() is
	    // optional.
	    lblMessageCaption.setText(messageCaption);

	    // The message label exists only for a non-empty message, and the layout code below repeats
	    // the same test before touching it.
	    if(message != null && message.length() > 0){
		    lblMessage = new Label(shell, SWT.LEFT | SWT.WRAP);
		    lblMessage.setText(message);
	    }
		    
		btnYes = new Button(shell, SWT.PUSH);
		btnYes.setText(LocalizedText.getLocalizedString("BTN_YES"));
		btnYes.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				result = YES;
				shell.dispose();
			}
		});					
		
		btnYesToAll = new Button(shell, SWT.PUSH);
		btnYesToAll.setText(LocalizedText.getLocalizedString("BTN_YES_TO_ALL"));
		btnYesToAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				result = YESTOALL;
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
		
		btnNoToAll = new Button(shell, SWT.PUSH);
		btnNoToAll.setText(LocalizedText.getLocalizedString("BTN_NO_TO_ALL"));
		btnNoToAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				result = NOTOALL;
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
		
		FormData data = new FormData();
		data.top = new FormAttachment(0,10);
		data.left = new FormAttachment(0, 10);
		lblErrorIcon.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(0, 20);
		data.left = new FormAttachment(lblErrorIcon,20);
		data.right = new FormAttachment(100,-10);

		// Without a message the caption gets 80 pixels of height to fill the body; with one it
		// keeps its natural height and the message goes underneath.
		if(message == null || message.length()==0 ){
			data.height = 80;
		}
		
		lblMessageCaption.setLayoutData(data);	
		
		if(message != null && message.length() > 0){
			data = new FormData();
			// The message sits 4 pixels below the icon, spans the width with 10 pixel margins and
			// is 60 pixels tall.
			data.top = new FormAttachment(lblErrorIcon,4);
			data.left = new FormAttachment(0,10);
			data.right = new FormAttachment(100,-10);
			data.height = 60;

			lblMessage.setLayoutData(data);	
		}
		
		data = new FormData();
		// Buttons form one row 30 pixels above the bottom, each 75 wide with 10 pixel gaps: 10 +
		// 5×75 + 4×10 = 425 pixels against the 440 pixel shell width.
		data.top = new FormAttachment(100,-30);
		data.left = new FormAttachment(0,10);
		data.width = 75;
		btnYes.setLayoutData(data);		

		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.left = new FormAttachment(btnYes,10);
		data.width = 75;
		btnYesToAll.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.left = new FormAttachment(btnYesToAll,10);
		data.width = 75;
		btnNo.setLayoutData(data);		

		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.left = new FormAttachment(btnNo,10);
		data.width = 75;
		btnNoToAll.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.left = new FormAttachment(btnNoToAll,10);
		data.width = 75;
		btnCancel.setLayoutData(data);		
		
		shell.open();
		
		Utils.changeStyles(shell);
		Display display = parent.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        return result;	
	}
	
	/**
	 * Null is stored as empty, which makes open() skip the message label.
	 */
	public void setMessage(String value) {
		if(value == null)
			value = "";
		message = value;
	}
	
	/**
	 * Null is stored as empty, so open() always has caption text to set.
	 */
	public void setMessageCaption(String value) {
		if(value == null)
			value = "";
		messageCaption = value;
	}
}
