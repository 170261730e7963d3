/*
 * Opens a modal SWT dialog for editing the FTP commands stored under "PRE_FTP_SCRIPT" and
 * "POST_FTP_SCRIPT" in the caller's attribute map, and runs its own event loop so the constructor
 * returns only after the window closes. The direction argument only picks the label wording: "IN"
 * gives the get texts, and any other value, including null, gives the put texts.
 * setPreAndPostScripting copies both text areas into the map as they are and refreshes the
 * caller's button label from the updated map. It runs when either text area loses focus and when
 * Done is pressed.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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

public class FTPScriptingDialog {

  Shell shell;
  Display display = (Display)Session.getAttribute("DISPLAY");
  Shell masterShell = (Shell)Session.getAttribute("SHELL");

  Label lblPre;
  Label lblPost;
  Text txtPre;
  Text txtPost;
  Button btnDone;
  /**
   * A button owned by the caller; its label is rebuilt here from the map so that it reflects the
   * scripts just entered.
   */
  Button btnAdvancedScripting;

  /**
   * The caller's map, changed in place and read again by the button refresh.
   */
  HashMap attributeMap;

  public FTPScriptingDialog(HashMap attributes, String direction, Button ad)
  {
    attributeMap = attributes;
    btnAdvancedScripting = ad;

    Display display = (Display)Session.getAttribute("DISPLAY");
    // DIALOG_TRIM gives a fixed-size window; the text areas use a fixed 50 px height, so a larger
    // window would not make them grow.
    shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    // Set dialog title
    if("CLEARSENSE".equals(ClientController.getProductBrand()))
      shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
    else
      shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
    shell.setSize(300, 335);
    shell.setImage(ImageManager.imgApplicationIcon16);

    shell.addListener(SWT.Traverse, new Listener() {
      public void handleEvent(Event e) {
        // Escape closes the dialog without saving the fields or refreshing the caller's button.
        if(e.detail == SWT.TRAVERSE_ESCAPE) {
          shell.dispose();
        }
      }
    });

    //setup center location
    Rectangle monitorArea = display.getBounds();
    Rectangle rect = shell.getBounds();
    // Centering uses the 300x335 size set above, so setSize must come first.
    int x = XMLEditor.getCenterXofWorkbench(rect.width);
    int y = XMLEditor.getCenterYofWorkbench(rect.height);
    shell.setLocation(x, y);

    Label lblTitle = new Label(shell, SWT.NULL);
    lblTitle.setBackground(Session.getWhite());
    lblTitle.setFont(Session.getDialogTitleFont());
    lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_ADV_FTP_SCRIPTING_TIT"));

    Label lblDescription = new Label(shell, SWT.NULL);
    lblDescription.setBackground(Session.getWhite());
    lblDescription.setFont(Session.getDialogDescriptionFont());
    lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_ADV_FTP_SCRIPTING_DESC"));

    Label lblBlackLine = new Label(shell, SWT.NULL);
    lblBlackLine.setImage(ImageManager.imgBlackLine);

    Label lblBlueSwoosh = new Label(shell, SWT.NULL);
    lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

    lblPre = new Label(shell, SWT.NULL);
    // The string comparison is null-tolerant: a null direction falls to the put labels.
    if("IN".equals(direction))
      lblPre.setText(LocalizedText.getLocalizedString("LBL_EXE_COMM_BEFORE_GET"));
    else
      lblPre.setText(LocalizedText.getLocalizedString("LBL_EXE_COMM_BEFORE_PUT"));

    String pre = "";
    String post = "";

    // A missing key shows as an empty field; a present value is cast to String.
    if(attributeMap.get("PRE_FTP_SCRIPT") != null)
      pre = (String)attributeMap.get("PRE_FTP_SCRIPT");

    if(attributeMap.get("POST_FTP_SCRIPT") != null)
      post = (String)attributeMap.get("POST_FTP_SCRIPT");

    txtPre = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
    txtPre.setText(pre);
    // Either field losing focus saves both fields, so switching between them keeps the map
    // current.
    txtPre.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        setPreAndPostScripting();
      }
    });

    lblPost = new Label(shell, SWT.NULL);
    if("IN".equals(direction))
      lblPost.setText(LocalizedText.getLocalizedString("LBL_EXE_COMM_AFTER_GET"));
    else
      lblPost.setText(LocalizedText.getLocalizedString("LBL_EXE_COMM_AFTER_PUT"));


    txtPost = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
    txtPost.setText(post);
    txtPost.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        setPreAndPostScripting();
      }
    });


    final Button btnDone = new Button(shell, SWT.PUSH);
    btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
    btnDone.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // Done saves both text fields into the map and refreshes the caller's button.
        setPreAndPostScripting();
        shell.dispose();
      }
    });

    // Assign form layout
    FormLayout form = new FormLayout();
    shell.setLayout(form);

    FormData data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(100, -47);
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
    data.top = new FormAttachment(lblBlueSwoosh, 0);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    data.height = 5;
    lblBlackLine.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(100, - 25);
    data.right = new FormAttachment(100, - 10);
    data.height = 22;
    data.width = 70;
    btnDone.setLayoutData(data);

    // Controls stack downward from 65 px: the pre label, then its text area 8 px below, the post
    // label 15 px under that, and its text area 8 px lower. Done is anchored 25 px from the
    // bottom, independent of this chain.
    data = new FormData();
    data.top = new FormAttachment(0, 65);
    data.left = new FormAttachment(0, 10);
    lblPre.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPre, 8);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    data.height = 50;
    txtPre.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(txtPre, 15);
    data.left = new FormAttachment(0, 10);
    lblPost.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPost, 8);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    data.height = 50;
    txtPost.setLayoutData(data);

    shell.setDefaultButton(btnDone);
    shell.open();
    Utils.changeStyles(shell);
    // Blocks until Done, Escape or the window close disposes the shell.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) display.sleep();
    }
  }

  /**
   * Text is stored verbatim, so an empty field stores "" rather than removing the key. The map is
   * updated before the label is rebuilt, so the button text reflects the new values.
   */
  private void setPreAndPostScripting()
  {
    attributeMap.put("PRE_FTP_SCRIPT", txtPre.getText());
    attributeMap.put("POST_FTP_SCRIPT", txtPost.getText());
    btnAdvancedScripting.setText(Utils.setAdvancedScriptingButtonText(attributeMap));
  }
}
