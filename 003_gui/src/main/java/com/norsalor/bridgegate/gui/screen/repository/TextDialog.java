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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Contains controls and logic to display a dialog in BridgeGate. The dialog is
 * used to prompt a user for a single String.
 * 
 */
public class TextDialog {
	
    
    private Shell shell; // Main shell of the dialog.
    private Text txt; // Prompt input to enter the String.
    private String title; 
    private String description;
    private String prompt; // Prompt displayed next to textbox.
    /**
     * Stays null unless OK is pressed, so Escape or Cancel makes getString return null.
     */
    private String text=null; // Text entered by user in prompt input.
    private boolean displayCancelButton;
    
    Label lblTitle;
    Label lblDescription;
    
    /**
     * Used by the event loop in getString; setupDialog reads the same session attribute into a
     * local variable.
     */
    private Display display = (Display)Session.getAttribute("DISPLAY");
    
    /**
     * Sets up the shell, controls and logic for the dialog.
     */
    public void setupDialog() {
        Display display = (Display) Session.getAttribute("DISPLAY");
        
        // Create the modal dialog shell.
        shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        
        if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
            shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
        } else {
            shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
        }
        
        shell.setSize(320, 150);
        shell.setImage(ImageManager.imgApplicationIcon16);

        // Escape closes the dialog without copying the text, so the result stays null.
        shell.addListener(SWT.Traverse, new Listener() {

            public void handleEvent(Event e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    shell.dispose();
                }

            }
        });
        
        lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(title);
        
        lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText(description);
        
        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);
        
        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
        
        // The label for the new text.
        Label lblName = new Label(shell, SWT.NONE);
        lblName.setText(prompt);
        // The new name the user will enter.
        txt = new Text(shell, SWT.BORDER);
        // OK
        Button okButton = new Button(shell, SWT.PUSH);
        okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));
        
        
        // The text is read before dispose because the Text widget cannot be queried once the shell
        // is disposed.
        okButton.addListener (SWT.Selection, new Listener () {
            public void handleEvent (Event event) {
                // Get the text from the prompt input.
                text = txt.getText();
                // Close this dialog.
                shell.dispose();
            }
        });
        // Left null when no cancel button is shown; every later use is guarded by the same flag.
        Button cancelButton = null;
        if (this.displayCancelButton) {
            // Cancel
            cancelButton = new Button(shell, SWT.PUSH);
            cancelButton.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
            
            cancelButton.addListener (SWT.Selection, new Listener () {
                public void handleEvent (Event event) {
                    // Close this dialog.
                    shell.dispose();
                }
            });
        }
        
        // Create the form layout.
        FormLayout form = new FormLayout();
        shell.setLayout(form);
	       
        // Logo Swoosh
        FormData data = new FormData();
        data.top    = new FormAttachment (0, 0);
        // The swoosh is pinned 47 px from the right edge, and title and description stop at that
        // same offset so they do not overlap it.
        data.left   = new FormAttachment (100, -47);
        data.height = 40;
        lblBlueSwoosh.setLayoutData(data); 
        
        // Dialog Title
        data = new FormData();
        data.top    = new FormAttachment (0, 0);
        data.left   = new FormAttachment (0, 0);
        data.right  = new FormAttachment (100, -47);
        data.height = 20;
        lblTitle.setLayoutData(data);

        // Dialog Description
        data = new FormData();
        data.top    = new FormAttachment (lblTitle, 0);
        data.left   = new FormAttachment (0, 0);
        data.right  = new FormAttachment (100, -47);
        data.height = 20;
        lblDescription.setLayoutData(data);
        
        // Black Line
        data = new FormData();
        // Hangs the line below the swoosh, which is 40 px high, rather than below the two 20 px
        // text labels.
        data.top     = new FormAttachment (lblBlueSwoosh, 0);
        data.left    = new FormAttachment (0, 0);
        data.right   = new FormAttachment (100, 0);
        data.height   = 5;
        lblBlackLine.setLayoutData(data);
        
        // Label displayed next to new text input.
        data = new FormData();
        // The prompt row starts at the vertical middle of the shell's client area.
        data.top     = new FormAttachment (50, 0);
        data.left    = new FormAttachment (2, 0);
        lblName.setLayoutData(data);
        // New text input.
        data = new FormData();
        data.top     = new FormAttachment (50, 0);
        data.left    = new FormAttachment (lblName, 5);
        data.width   = 140;
        txt.setLayoutData(data);
        
        if (this.displayCancelButton) {
            // Buttons.
            // Cancel Button
            data = new FormData();
            // Buttons sit 25 px above the bottom and are 22 px high. The left edge is 75 px from
            // the right and the width is 70, which leaves a 5 px right margin.
            data.top    = new FormAttachment (100, -25);
            data.left   = new FormAttachment (100, -75);
            data.height = 22;
            data.width = 70;
            cancelButton.setLayoutData(data);
        }
        // OK Button
        data = new FormData();
        data.top    = new FormAttachment (100, -25);
        if (this.displayCancelButton) {
            // With a cancel button, OK sits 4 px to its left. Without one, OK takes the cancel
            // button's slot.
            data.right  = new FormAttachment (cancelButton, -4);
        } else {
            data.left   = new FormAttachment (100, -75);
        }
        data.height = 22;
        data.width = 70;
        okButton.setLayoutData(data);
        
         
        // Pressing Enter triggers OK, so the typed text is kept.
        shell.setDefaultButton(okButton);
        
        display.getBounds();
        // Bounds are read after setSize, so the centering uses the 320x150 size.
        Rectangle rect = shell.getBounds (); 
    	int x = XMLEditor.getCenterXofWorkbench (rect.width);
    	int y = XMLEditor.getCenterYofWorkbench (rect.height);
    	shell.setLocation (x, y);
        
        // Runs last so the style changes reach every control created above.
        Utils.changeStyles(shell);
    }
    
    
    /**
     * Get the description that is displayed on the dialog.
     * @return The description displayed on the dialog
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the description that is displayed on the dialog.
     * @param description The description to be displayed on the dialog
     */
    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * Get the prompt that is displayed next to the textbox.
     * @return The prompt to be displayed on the dialog next to 
     * the text box.
     */
    public String getPrompt() {
        return prompt;
    }

    /**
     * Set the prompt that is displayed next to the textbox.
     * @param prompt The prompt to be displayed on the dialog next to 
     * the text box.
     */
    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }


    /**
     * Get the title that is displayed at the top of the dialog
     * @return The title that is displayed at the top of the dialog
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the title that is displayed at the top of the dialog
     * @param title The title that is displayed at the top of the dialog
     */
    public void setTitle(String title) {
        this.title = title;
    }
    

    /**
     * Only takes effect if called before getString, because setupDialog reads the flag.
     */
    public void displayCancelButton(boolean flag) {
        this.displayCancelButton = flag;
    }


    /**
     * Display the dialog and any user entered text 
     * after the user closes the dialog.
     * @return The entered text.
     */
    public String getString() {
        setupDialog();
        shell.open();
        while(!shell.isDisposed()) {
        if (!display.readAndDispatch())
            display.sleep();
        }
        return text;
    }
    
}
