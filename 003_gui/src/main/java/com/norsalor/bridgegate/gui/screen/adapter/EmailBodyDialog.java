/*
 * Opens a modal SWT window for editing an email body kept under "BODY" in the caller's attribute
 * map, and runs its own event loop so the constructor returns only after the window is disposed.
 * The constructor decodes the stored body by turning placeholder tokens back into line breaks,
 * commas and spaces for display. setBody encodes the text again whenever the text area loses focus
 * or the HTML checkbox changes. The checkbox adds or removes the "HTML_CONTENT" key, and that
 * choice decides which tokens stand for newlines and spaces.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.DataFormatUtil;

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

public class EmailBodyDialog {

  Shell shell;
  Display display = (Display)Session.getAttribute("DISPLAY");
  Shell masterShell = (Shell)Session.getAttribute("SHELL");

  Label lblPre;
  Label lblPost;
  Text txtBody;
  Button btnDone;
  Button btnHTML;

  /**
   * The caller's map, changed in place; the caller sees the edited "BODY" and "HTML_CONTENT"
   * values through its own reference once the constructor returns.
   */
  HashMap attributeMap;

  public EmailBodyDialog(HashMap attributes)
  {
    attributeMap = attributes;

    Display display = (Display)Session.getAttribute("DISPLAY");
    // SHELL_TRIM makes the window resizable, and the form layout below stretches the text area
    // with it; APPLICATION_MODAL blocks input to the other windows while it is open.
    shell = new Shell(display, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
    // Set dialog title
    if("CLEARSENSE".equals(ClientController.getProductBrand()))
      shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
    else
      shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
    shell.setSize(600, 335);
    shell.setImage(ImageManager.imgApplicationIcon16);

    shell.addListener(SWT.Traverse, new Listener() {
      public void handleEvent(Event e) {
        // Pressing Escape disposes the shell without first saving the text.
        if(e.detail == SWT.TRAVERSE_ESCAPE) {
          shell.dispose();
        }
      }
    });

    //setup center location
    Rectangle rect = shell.getBounds();
    // Centering reads the bounds after setSize, so the 600x335 size must be set before this point.
    int x = XMLEditor.getCenterXofWorkbench(rect.width);
    int y = XMLEditor.getCenterYofWorkbench(rect.height);
    shell.setLocation(x, y);

    Label lblTitle = new Label(shell, SWT.NULL);
    lblTitle.setBackground(Session.getWhite());
    lblTitle.setFont(Session.getDialogTitleFont());
    lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_EMAIL_BODY_TIT"));

    Label lblDescription = new Label(shell, SWT.NULL);
    lblDescription.setBackground(Session.getWhite());
    lblDescription.setFont(Session.getDialogDescriptionFont());
    lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_EMAIL_BODY_DESC"));

    Label lblBlackLine = new Label(shell, SWT.NULL);
    lblBlackLine.setImage(ImageManager.imgBlackLine);

    Label lblBlueSwoosh = new Label(shell, SWT.NULL);
    lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

    btnHTML = new Button(shell, SWT.CHECK);
    btnHTML.setText(LocalizedText.getLocalizedString("BTN_USE_HTML_TO_FORMAT_EMAIL_BODY"));

    // The box starts checked for any non-empty value under "HTML_CONTENT"; the value itself is not
    // compared to "TRUE".
    if(attributeMap.get("HTML_CONTENT") != null &&
       ((String)attributeMap.get("HTML_CONTENT")).length() > 0)
      btnHTML.setSelection(true);


    btnHTML.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        if(btnHTML.getSelection())
          attributeMap.put("HTML_CONTENT", "TRUE");
        else
          attributeMap.remove("HTML_CONTENT");
        // Re-encoding at once switches an existing body between the HTML and plain token sets,
        // without waiting for the text area to lose focus.
        setBody();
      }
    });



    String storedBody = "";
    String shownBody = "";
    if(attributeMap.get("BODY") != null)
      storedBody = (String)attributeMap.get("BODY");

    // Both "%LF%" and "%BR%" become CRLF and "%NBSP%" becomes a plain space, so the display no
    // longer tells them apart. For example "Hi%COMMA%%BR%Bob" shows as "Hi," then "Bob" on the
    // next line; setBody later writes the comma back as a literal ','.
    shownBody = DataFormatUtil.replace( new StringBuffer(storedBody), "%LF%", "\r\n");
    shownBody = DataFormatUtil.replace( new StringBuffer(shownBody), "%COMMA%", ",");
    shownBody = DataFormatUtil.replace( new StringBuffer(shownBody), "%BR%", "\r\n");
    shownBody = DataFormatUtil.replace( new StringBuffer(shownBody), "%NBSP%", " ");



    txtBody = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
    txtBody.setText(shownBody);
    // Losing focus is the main point at which typed text reaches the map; Done and Escape only
    // dispose the shell.
    txtBody.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        setBody();
      }
    });

    final Button btnDone = new Button(shell, SWT.PUSH);
    btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
    btnDone.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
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

    data = new FormData();
    // The text area fills from 65 px below the top to 35 px above the bottom, which leaves room
    // for the checkbox placed 10 px under it and the Done button anchored 25 px from the bottom.
    data.top = new FormAttachment(0, 65);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    data.bottom = new FormAttachment(100, -35);
    txtBody.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(txtBody, 10);
    data.left = new FormAttachment(0, 10);
    btnHTML.setLayoutData(data);

    shell.setDefaultButton(btnDone);
    shell.open();
    Utils.changeStyles(shell);
    // Blocks here until Done, Escape or the window close disposes the shell.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) display.sleep();
    }
  }

  /**
   * Walks the text one character at a time and drops each '\r', so CRLF and a bare LF both give
   * one token. With HTML on, "a b\r\nc" becomes "a%NBSP%b%BR%c"; with HTML off it becomes "a
   * b%LF%c". Empty text stores "".
   */
  private void setBody()
  {
    StringBuffer buffer = new StringBuffer();
    String body = txtBody.getText();
    for(int i=0; i<body.length(); i++)
    {
      if(body.charAt(i) == '\n')
      {
        if(btnHTML.getSelection())
          buffer.append("%BR%");
        else
          buffer.append("%LF%");
      }
      else if(body.charAt(i) == '\r')
        continue;
      else if(body.charAt(i) == ' ')
      {
        if(btnHTML.getSelection())
          buffer.append("%NBSP%");
        else
          buffer.append(" ");
      }
      else
        buffer.append(body.charAt(i));
    }
    // Overwrites any earlier "BODY" value on every call.
    attributeMap.put("BODY", buffer.toString());
  }
}
