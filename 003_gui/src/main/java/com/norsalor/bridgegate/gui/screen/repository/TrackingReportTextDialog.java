/*
 * A modal SWT dialog that asks for one line of text and, unless hidden, a message type chosen with
 * radio buttons. The caller sets the title, description, prompt and cancel option, then calls
 * getString, which builds a fresh shell through setupDialog, runs the event loop until the shell
 * is disposed, and returns what OK captured. The type field is shared state written by the radio
 * listeners and read afterwards through getType. Setters take effect only if called before
 * getString, because setupDialog reads the fields once while building the widgets.
 */
package com.norsalor.bridgegate.gui.screen.repository;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TrackingReportTextDialog {
	
	/** The window */
	private Shell shell;
	
	/** value that we change, this is used by the calling routines */
	private String text=null;
	
	/**
	 * Reset to "EDI" on each setupDialog and not cleared on Escape or Cancel, so getType is
	 * meaningful only when getString returned a non-null value.
	 */
	private String type="EDI";
	
	/** the 3 types supported */
	private Button btnOther;
	private Button btnHL7;
	private Button btnEDI;
	/** should the cancel button be visible, default is false */
	private boolean displayCancelButton;
	
	/** this comes from the calling routine */
	private String description = null;
	/**
	 * These are read only when setupDialog builds the labels, so changing them while the dialog is
	 * open has no effect.
	 */
	private String title=null;
	private String prompt = null;
	
	/** should we hide the Type buttons, can be set in the constructor */
	private boolean hideType =  false;
	
	/** labels used within the dialog*/
	Label lblTitle;
	Label lblDescription;
	/**
	 * Only the OK listener reads this field.
	 */
	private Text txt;
	
	/** display used to run the dialog's event loop */
	private Display display  = (Display) Session.getAttribute("DISPLAY");
	/**
	 * constructor
	 */
	public TrackingReportTextDialog(boolean _hideType) {
		// When true, the EDI and Other buttons are built but disabled and invisible, so type stays
		// at its "EDI" default.
		hideType = _hideType;
	}
	
	public void setupDialog(){
		// This local shadows the field, but both come from the same session attribute.
		Display display = (Display) Session.getAttribute("DISPLAY");
		// APPLICATION_MODAL blocks input to the application's other windows until this shell is
		// disposed.
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		// The product brand picks which localized string key becomes the window title.
		if("CLEARSENSE".equals(ClientController.getProductBrand()))
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		else
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		
		shell.setSize(380, 250);
		shell.setImage(ImageManager.imgApplicationIcon16);
		// close the dialog on Escape
		shell.addListener(SWT.Traverse, new Listener(){
			public void handleEvent(Event e)
			{
				// Closing here skips the OK listener, so text stays null and getString returns
				// null.
				if(e.detail == SWT.TRAVERSE_ESCAPE){
					shell.dispose();	
				}
			}
		});
		lblTitle = new Label(shell, SWT.NONE);		
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText("  " + title);
		
		lblDescription = new Label(shell, SWT.NONE);		
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("  " + description);
		
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		
		
		Label lblName = new Label(shell, SWT.NONE);
		// SWT's Label.setText rejects null, so a prompt must be set before getString.
		lblName.setText(prompt);

		txt = new Text(shell, SWT.BORDER);
		
		btnEDI = new Button(shell, SWT.RADIO);
		btnEDI.setText(LocalizedText.getLocalizedString("LBL_EDI_TYPE"));
		btnEDI.setEnabled(!hideType);
		btnEDI.setVisible(!hideType);
		btnEDI .addListener(SWT.Selection, new Listener() {
		      public void handleEvent(Event event) {
		    	  type = "EDI";
		      }
		    });
		// Preselecting EDI does not fire a Selection event, so the type value is set to "EDI"
		// here rather than by this listener.
		btnEDI.setSelection(true);
		type = "EDI";
		
		btnHL7 = new Button(shell, SWT.RADIO);
		btnHL7.setEnabled(false);
		btnHL7.setVisible(false);
		btnHL7.setText(LocalizedText.getLocalizedString("LBL_HL7_TYPE"));
		btnHL7.addListener(SWT.Selection, new Listener() {
		      public void handleEvent(Event event) {
		    	  type = "HL7";
		      }
		    });
		
		btnOther = new Button(shell, SWT.RADIO);
		btnOther.setText(LocalizedText.getLocalizedString("LBL_OTHER_TYPE"));
		btnOther.setEnabled(!hideType);
		btnOther.setVisible(!hideType);
		btnOther.addListener(SWT.Selection, new Listener() {
		      public void handleEvent(Event event) {
		    	  type = "OTHER";
		      }
		    });
		
		// OK button
		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));
		
		okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The text is copied before dispose because the Text widget cannot be read once
				// the shell is gone.
				text = txt.getText();
				if(type == null || type.isEmpty())
					type = "OTHER";
				shell.dispose();
			}
		});
		
		// This stays null unless displayCancelButton is set; the layout code below checks the same
		// flag before using it.
		Button cancelButton = null;
		if(displayCancelButton){
			cancelButton = new Button(shell, SWT.PUSH);
			cancelButton.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
			cancelButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					shell.dispose();
				}
			});			
		}
		
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		FormData data;
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		// Offset -47 from the 100% edge puts the swoosh in the rightmost 47 pixels, and the title
		// and description stop at that same edge.
		data.left = new FormAttachment(100,  -47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -47);
		data.height = 20;
		lblTitle.setLayoutData(data);
		

		data = new FormData();
		data.top = new FormAttachment(lblTitle, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -47);
		data.height = 20;
		lblDescription.setLayoutData(data);
		
		data = new FormData();
		// Hanging the line under the 40-pixel swoosh makes a header band of about 45 pixels.
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);
		
		
		data = new FormData();		
		// Offset 40 is a percentage of the shell's client height, so the prompt and field sit side
		// by side below the header.
		data.top = new FormAttachment(40, 0);
		data.left = new FormAttachment(2, 0);
		lblName.setLayoutData(data);
		
		data = new FormData();		
		data.top = new FormAttachment(40, 0);
		data.left= new FormAttachment(lblName, 5);
		data.width=140;
		txt.setLayoutData(data);
		
		data = new FormData();		
		data.top = new FormAttachment(txt, 4);
		// The radios line up 10 pixels past the prompt's right edge, so they sit under the text
		// field.
		data.left = new FormAttachment(lblName, 10);
		btnEDI.setLayoutData(data);
		
		// Each radio attaches below the one before it.
		Control lasCtl = btnEDI;
		data = new FormData();		
		data.top = new FormAttachment(lasCtl, 4);
		data.left = new FormAttachment(lblName, 10);
		btnOther.setLayoutData(data);

		if(displayCancelButton){
			data = new FormData();		
			// Offset -25 from the bottom with a height of 22 leaves a 3-pixel bottom margin, and
			// -75 from the right with a width of 70 leaves a 5-pixel right margin.
			data.top = new FormAttachment(100, -25);
			data.left = new FormAttachment(100, -75);
			data.height = 22;
			data.width = 70;
			cancelButton.setLayoutData(data);	
		}
		

		data = new FormData();		
		data.top = new FormAttachment(100, -25);
		// With Cancel shown, OK sits 4 pixels to its left; otherwise OK takes the slot Cancel
		// would have used.
		if(displayCancelButton)
			data.right = new FormAttachment(cancelButton, -4);
		else
			data.left = new FormAttachment(100, -75);
		data.height = 22;
		data.width = 70;
		okButton.setLayoutData(data);	
		// Pressing Enter in the text field fires OK.
		shell.setDefaultButton(okButton);

		display.getBounds();
		// These are the 380×250 bounds set earlier, and the workbench helpers turn them into a
		// centred top-left corner.
		Rectangle rect =  shell.getBounds();  
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);
		
		// Run last so the style change reaches every widget created above.
		Utils.changeStyles(shell);	
	}
	
	//**** getters & setters
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPrompt() {
		return prompt;
	}
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Like the other setters, this must be called before getString, because setupDialog reads the
	 * flag once.
	 */
	public void displayCancelButton(boolean displayCancelButton) {
		this.displayCancelButton=displayCancelButton; 
	}

	/** open the dialog and return the entered text (null if the dialog was closed without OK) */
	public String getString(){
		
		// Clearing text first stops an earlier OK result from coming back when the same instance
		// is reused and then dismissed without OK.
		text = null;
		this.setupDialog();
		shell.open();

	    // Blocks until the shell is disposed by OK, Cancel, Escape or the window close box, then
	    // returns the text. Only OK assigns text, so the other ways out leave it null.
	    while (!shell.isDisposed())  {
	      if (!display.readAndDispatch())
	        display.sleep();
	    }	
		
		return text;
	}
	
	/**
	 * This is "EDI", "HL7" or "OTHER", whichever was set last by setupDialog, a radio listener or
	 * the OK fallback.
	 */
	public String getType() {
		return type;
	}
	

}
