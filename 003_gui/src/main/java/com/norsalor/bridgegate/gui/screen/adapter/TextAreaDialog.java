/*
 * Opens a modal window for editing a combo box's text in a wrapping multi-line text area, then
 * writes the edited text back into the combo with every line feed, carriage return and tab
 * removed. The constructor builds and lays out the window, then runs its own event loop, so it
 * returns only once the shell is disposed, for example by the Done button or the Escape key.
 * setBody performs the write-back. It runs whenever the text area loses focus and again when Done
 * is pressed.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TextAreaDialog {
  Shell shell;
  Display display = (Display) Session.getAttribute("DISPLAY");
  Shell masterShell = (Shell) Session.getAttribute("SHELL");
  Label lblPre, lblPost;
  Text txtBody;
  Button btnDone;
  Combo cmbAccounts;

  public TextAreaDialog(Combo cmbAccounts) {
    this.cmbAccounts = cmbAccounts;
    Display display = (Display) Session.getAttribute("DISPLAY");
    // APPLICATION_MODAL blocks input to the application's other windows while this one is open.
    shell = new Shell(display, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
    
	if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
		shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
	} else {
		shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
	}

    // The fixed 600 x 335 size is the frame the pixel offsets in the layout below are chosen for.
    shell.setSize(600, 335);
    shell.setImage(ImageManager.imgApplicationIcon16);
    // The Escape path disposes the shell without calling setBody itself.
    shell.addListener(SWT.Traverse, new Listener() {
      public void handleEvent(Event e) {
        if (e.detail == SWT.TRAVERSE_ESCAPE) {
          shell.dispose();
        }
      }
    });
    display.getBounds();
    // The bounds are read after setSize, so the width 600 and height 335 are what the centering
    // helpers receive.
    Rectangle rect = shell.getBounds();
    int x = XMLEditor.getCenterXofWorkbench(rect.width);
    int y = XMLEditor.getCenterYofWorkbench(rect.height);
    shell.setLocation(x, y);

     Label lblTitle = new Label(shell, SWT.NONE);
    lblTitle.setBackground(Session.getWhite());
    lblTitle.setFont(Session.getDialogTitleFont());
    lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_TEXT_AREA_TIT"));

    Label lblDescription = new Label(shell, SWT.NONE);
    lblDescription.setBackground(Session.getWhite());
    lblDescription.setFont(Session.getDialogDescriptionFont());
    lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_TEXT_AREA_DESC"));

    Label lblBlackLine = new Label(shell, SWT.NONE);
    lblBlackLine.setImage(ImageManager.imgBlackLine);

    Label lblBlueSwoosh = new Label(shell, SWT.NONE);
    lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

	// WRAP with V_SCROLL folds long lines and scrolls only vertically.
	txtBody = new Text(shell,SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
	txtBody.setText(cmbAccounts.getText());
	// The current combo text starts out fully selected, so typing replaces it.
	txtBody.selectAll();
	txtBody.addFocusListener(new FocusAdapter() {
	  public void focusLost(FocusEvent e) {
		setBody();
	  }
	});
	// let Tab / Shift+Tab leave the multi-line text instead of inserting a tab
	txtBody.addTraverseListener(new TraverseListener() {
      public void keyTraversed(TraverseEvent e) {
        if (e.detail == SWT.TRAVERSE_TAB_NEXT ||
            e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
          e.doit = true;
        }
      }
    });
    
    Button btnDone = new Button(shell, SWT.PUSH);
    btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
    btnDone.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // setBody must run before dispose, because SWT throws if a disposed Text is read.
        setBody();
        shell.dispose();
      }
    });

    FormLayout form = new FormLayout();
    shell.setLayout(form);

    FormData data = new FormData();

    data.top = new FormAttachment(0, 0);
    // The swoosh sits in the rightmost 47 px. The title and description end at that same offset,
    // so they stop where it begins.
    data.left = new FormAttachment(100, -47);
    data.height = 40;
    lblBlueSwoosh.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, -47);
    data.height=20;
    lblTitle.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblTitle, 0);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, -47);
    data.height = 20;
    lblDescription.setLayoutData(data);

    data = new FormData();
    // The line starts at the bottom of the 40 px swoosh. That height matches the 20 px title plus
    // the 20 px description.
    data.top = new FormAttachment(lblBlueSwoosh, 0);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    data.height = 5;
    lblBlackLine.setLayoutData(data);

    data = new FormData();
    // The button's top is 25 px above the bottom edge and it is 22 px tall, leaving 3 px below it.
    // The text area stops 35 px up, leaving a 10 px gap above the button.
    data.top = new FormAttachment(100, -25);
    data.right = new FormAttachment(100, -10);
    data.height = 22;
    data.width = 70;
    btnDone.setLayoutData(data);

    data = new FormData();
    // The header plus the black line end at 45 px, so starting at 65 leaves a 20 px gap.
    data.top = new FormAttachment(0, 65);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    data.bottom = new FormAttachment(100, -35);
    txtBody.setLayoutData(data);
    
    shell.setDefaultButton(btnDone);
    shell.open();
    Utils.changeStyles(shell);
    // This loop keeps the constructor from returning until the window is gone.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
  }

  // copies the text back to the combo without line breaks and tabs
  private void setBody() {
	  StringBuilder buffer = new StringBuilder();
	  String body=txtBody.getText();
	  // Characters are dropped, not replaced by spaces. For example, "12\r\n34\t5" becomes "12345"
	  // and "a\nb" becomes "ab".
	  for (int i = 0; i < body.length(); i++) {
		if ((body.charAt(i) != '\n') &&
			(body.charAt(i) != '\r') &&
			(body.charAt(i) != '\t')) {
		  buffer.append(body.charAt(i));
		}
	  }
	  cmbAccounts.setText(buffer.toString());
	}
}
