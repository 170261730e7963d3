/*
 * Shows a caption and a text in a wrapped, vertically scrolling text area with a Done button,
 * keeping at most one such dialog open through a session attribute. When the attribute already
 * holds a dialog, the constructor focuses that one and returns without building a window.
 * Otherwise it registers itself, builds and opens the shell, and runs a local event loop until the
 * shell is disposed. The close box, Escape and Done each clear the attribute, so the next
 * construction opens a fresh window.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog showing a text in a scrollable area with a Done button; only one instance is open at a time.
 * 
 */
public class GenericScrollableMessageDialog {

  Shell shell;

  /**
   * Constructor.
   * 
   * @param caption
   * @param text
   */
  public GenericScrollableMessageDialog(final String caption, final String text) {

    // On this path the new instance builds no shell and only brings the registered dialog to the
    // front.
    if (Session.getAttribute("GenericScrollableMessageDialog") != null) {
      try {
        GenericScrollableMessageDialog existingDialog = (GenericScrollableMessageDialog) Session
            .getAttribute("GenericScrollableMessageDialog");
        existingDialog.requestFocus();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }

    Display display = (Display) Session.getAttribute("DISPLAY");

    // The instance is registered before its widgets exist, so a nested construction during setup
    // would find it.
    Session.setAttribute("GenericScrollableMessageDialog", this);

    shell = new Shell(display);
    shell.setText(caption);
    shell.setSize(600, 350);
    shell.setImage(ImageManager.imgApplicationIcon16);

    display.getBounds();
    Rectangle rect = shell.getBounds();
    int x = XMLEditor.getCenterXofWorkbench(rect.width);
    int y = XMLEditor.getCenterYofWorkbench(rect.height);
    shell.setLocation(x, y);

    // shellClosed fires only for the window's close box. Escape and Done call dispose directly,
    // which does not send a close event, so they clear the attribute themselves.
    shell.addShellListener(new ShellAdapter() {
      @Override
      public void shellClosed(final ShellEvent e) {
        Session.setAttribute("GenericScrollableMessageDialog", null);
      }
    });

    shell.addListener(SWT.Traverse, new Listener() {
      public void handleEvent(final Event e) {
        if (e.detail == SWT.TRAVERSE_ESCAPE) {
          Session.setAttribute("GenericScrollableMessageDialog", null);
          shell.dispose();
        }
      }
    });

    // The text area has no READ_ONLY style, so its contents can be edited on screen.
    Text txtArea = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
    txtArea.setText(text);

    Button btnDone = new Button(shell, SWT.PUSH);
    btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
    btnDone.addListener(SWT.Selection, new Listener() {
      public void handleEvent(final Event event) {
        Session.setAttribute("GenericScrollableMessageDialog", null);
        shell.dispose();
      }
    });

    // Layout objects for form
    FormLayout form = new FormLayout();
    shell.setLayout(form);

    FormData data;

    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    // A bottom offset of 35 px leaves room for the 22 px Done button, which starts 25 px above the
    // bottom edge.
    data.bottom = new FormAttachment(100, -35);
    txtArea.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(100, -25);
    data.right = new FormAttachment(100, -10);
    data.height = 22;
    data.width = 100;
    btnDone.setLayoutData(data);

    shell.setDefaultButton(btnDone);

    shell.open();

    // Activate the theme if necessary.
    Utils.changeStyles(shell);

    // event loop until shell disposed
    while (!shell.isDisposed()) {
      // This blocks the constructor's caller until the dialog is dismissed.
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }

  }

  /**
   * Bring to front
   */
  public void requestFocus() {
    // The constructor calls this on the registered instance when another dialog is requested while
    // this one is open.
    shell.setFocus();
  }

}
