/*
 * Shows the first page of the inbound-template wizard as a modal dialog. The user picks how to
 * build the template: blank, from a DTD, XSD, XML, SEF, SQL or CSV source, from an EDI standard,
 * or as a copy of an existing template. The choice is kept in the shared props map under "TYPE".
 * On entry that key preselects a radio button. Each forward path writes or removes it, disposes
 * this shell and constructs the next page with the same tree and map. Next, Cancel and the
 * double-click handlers store the shell bounds through ClientController.setWizardLocation, so each
 * following wizard page opens at the same place and size.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.TemplateWizardConstants;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public class CreateNewInboundWizard1 implements TemplateWizardConstants {

  /**
   * Owned by this page and disposed on every exit path; the event loop at the end of the
   * constructor polls it.
   */
  Shell shell;
  /**
   * Handed unchanged to whichever page comes next.
   */
  Tree workflowGroupNavigatorTree;
  BridgeGateController bc = BridgeGateController.getInstance();
  ClientController client = ClientController.getInstance();
  /**
   * Read from the Session, so the session must hold "DISPLAY" before this page is built; it hosts
   * the shell and drives the blocking loop below.
   */
  Display display = (Display) Session.getAttribute("DISPLAY");

  /**
   * Blocks until the shell is disposed. props must not be null, because it is read right away, and
   * the map is changed in place so later pages see the choice.
   */
  public CreateNewInboundWizard1(Tree tr, final HashMap props) {
    workflowGroupNavigatorTree = tr;

    // APPLICATION_MODAL keeps the user in the wizard until this page closes.
    shell = new Shell(display, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
    shell.setText(LocalizedText.getLocalizedString("TIT_NEW_IN_TEM_WIZ"));
    shell.setSize(495, 495);
    shell.setImage(ImageManager.imgApplicationIcon16);


    // When an earlier page saved its bounds, they are reused whole, so the saved size also
    // replaces the 495x495 set above.
    if (ClientController.getWizardLocation() != null) {
      Rectangle rect = ClientController.getWizardLocation();
      shell.setBounds(rect);
    } else {
      // With no saved bounds, the window is centred using its current 495-pixel width and height.
      Rectangle rect = shell.getBounds();
      int x = XMLEditor.getCenterXofWorkbench(rect.width);
      int y = XMLEditor.getCenterYofWorkbench(rect.height);
      shell.setLocation(x, y);
    }

    // A window-manager close request saves the bounds, just as the buttons do.
    shell.addShellListener(new ShellAdapter() {
      public void shellClosed(ShellEvent e) {
        Rectangle currentSceneSize = shell.getBounds();
        ClientController.setWizardLocation(currentSceneSize);
      }
    });

    // Escape disposes the shell at once and does not save the bounds.
    shell.addListener(SWT.Traverse, new Listener() {
      @Override
      public void handleEvent(final Event e) {
        if (e.detail == SWT.TRAVERSE_ESCAPE) {
          shell.dispose();
        }
      }
    });

    Label lblTitle = new Label(shell, SWT.NONE);
    lblTitle.setBackground(Session.getWhite());
    lblTitle.setFont(Session.getDialogTitleFont());
    lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD1_TIT"));

    Label lblDescription = new Label(shell, SWT.NONE);
    lblDescription.setBackground(Session.getWhite());
    lblDescription.setFont(Session.getDialogDescriptionFont());
    lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD1_DESC"));

    Label lblBlackLine = new Label(shell, SWT.NONE);
    lblBlackLine.setImage(ImageManager.imgBlackLine);

    Label lblBlueSwoosh = new Label(shell, SWT.NONE);
    lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

    // A null TYPE selects the blank option. A known value selects its button. Any other value
    // leaves no button selected, and Next then shows the error box.
    String type = (String) props.get("TYPE");

    final Button btnNew = new Button(shell, SWT.RADIO);
    btnNew.setText(LocalizedText.getLocalizedString("BTN_CREATE_NEW_IN_TEM"));
    if (type == null) {
      btnNew.setSelection(true);
    }
    // A double-click is a shortcut that does the same as choosing this option and pressing Next.
    btnNew.addMouseListener(new MouseAdapter() {
      public void mouseDoubleClick(MouseEvent event) {
        Rectangle currentSceneSize = shell.getBounds();
        ClientController.setWizardLocation(currentSceneSize);

        // Removing TYPE keeps a source type chosen on an earlier visit from reaching the
        // blank-template page.
        props.remove("TYPE");
        shell.dispose();
        // The next page is built from inside this page's event dispatch. When its constructor
        // returns, this page's loop sees the disposed shell and ends.
        new CreateNewInboundWizard4(workflowGroupNavigatorTree, props);
      }
    });


    final Button btnDTD = new Button(shell, SWT.RADIO);
    btnDTD.setText(LocalizedText.getLocalizedString("BTN_CREATE_IN_TEM_FROM_DTD"));
    if (type != null && type.equals("DTD")) {
      btnDTD.setSelection(true);
    }
    btnDTD.addMouseListener(new MouseAdapter() {
      public void mouseDoubleClick(MouseEvent event) {
        Rectangle currentSceneSize = shell.getBounds();
        ClientController.setWizardLocation(currentSceneSize);

        // DTD, XSD, XML, SEF, SQL and CSV all lead to CreateNewInboundWizard2, which can tell them
        // apart only by the TYPE value set here.
        props.put("TYPE", "DTD");
        shell.dispose();
        new CreateNewInboundWizard2(workflowGroupNavigatorTree, props);
      }
    });


    final Button btnXSD = new Button(shell, SWT.RADIO);
    btnXSD.setText(LocalizedText.getLocalizedString("BTN_CREATE_IN_TEM_FROM_XSD"));
    if (type != null && type.equals("XSD")) {
      btnXSD.setSelection(true);
    }
    btnXSD.addMouseListener(new MouseAdapter() {
      public void mouseDoubleClick(MouseEvent event) {
        Rectangle currentSceneSize = shell.getBounds();
        ClientController.setWizardLocation(currentSceneSize);

        props.put("TYPE", "XSD");
        shell.dispose();
        new CreateNewInboundWizard2(workflowGroupNavigatorTree, props);
      }
    });

    final Button btnXML = new Button(shell, SWT.RADIO);
    btnXML.setText(LocalizedText.getLocalizedString("BTN_CREATE_IN_TEM_FROM_XML"));
    if (type != null && type.equals("XML")) {
      btnXML.setSelection(true);
    }
    btnXML.addMouseListener(new MouseAdapter() {
      public void mouseDoubleClick(MouseEvent event) {
        Rectangle currentSceneSize = shell.getBounds();
        ClientController.setWizardLocation(currentSceneSize);

        props.put("TYPE", "XML");
        shell.dispose();
        new CreateNewInboundWizard2(workflowGroupNavigatorTree, props);
      }
    });

    final Button btnSEF = new Button(shell, SWT.RADIO);
    btnSEF.setText(LocalizedText.getLocalizedString("BTN_CREATE_NEW_IN_TEM_FROM_SEF"));
    if (type != null && type.equals("SEF")) {
      btnSEF.setSelection(true);
    }
    btnSEF.addMouseListener(new MouseAdapter() {
      public void mouseDoubleClick(MouseEvent event) {
        Rectangle currentSceneSize = shell.getBounds();
        ClientController.setWizardLocation(currentSceneSize);

        props.put("TYPE", "SEF");
        shell.dispose();
        new CreateNewInboundWizard2(workflowGroupNavigatorTree, props);
      }
    });

    final Button btnEDIStd = new Button(shell, SWT.RADIO);
    btnEDIStd.setText(LocalizedText.getLocalizedString("BTN_CREATE_NEW_IN_TEM_FROM_EDI_STD"));
    if (type != null && type.equals("EDI_STD")) {
      btnEDIStd.setSelection(true);
    }
    btnEDIStd.addMouseListener(new MouseAdapter() {
      public void mouseDoubleClick(MouseEvent event) {
        Rectangle currentSceneSize = shell.getBounds();
        ClientController.setWizardLocation(currentSceneSize);

        props.put("TYPE", "EDI_STD");
        shell.dispose();
        // EDI standards follow a separate flow, and the false flag marks this flow as inbound.
        boolean isOutbound = false;
        new CreateFromEDIStd1(workflowGroupNavigatorTree, props, isOutbound);
      }
    });

    final Button btnSQL = new Button(shell, SWT.RADIO);
    btnSQL.setText(LocalizedText.getLocalizedString("BTN_CREATE_NEW_IN_TEM_FROM_SQL"));
    if (type != null && type.equals("SQL")) {
      btnSQL.setSelection(true);
    }
    btnSQL.addMouseListener(new MouseAdapter() {
      public void mouseDoubleClick(MouseEvent event) {
        Rectangle currentSceneSize = shell.getBounds();
        ClientController.setWizardLocation(currentSceneSize);

        props.put("TYPE", "SQL");
        shell.dispose();
        new CreateNewInboundWizard2(workflowGroupNavigatorTree, props);
      }
    });

    final Button btnCSV = new Button(shell, SWT.RADIO);
    btnCSV.setText(LocalizedText.getLocalizedString("BTN_CREATE_NEW_IN_TEM_FROM_CSV_HEADER"));
    if (type != null && type.equals("CSV")) {
      btnCSV.setSelection(true);
    }
    btnCSV.addMouseListener(new MouseAdapter() {
      public void mouseDoubleClick(MouseEvent event) {
        Rectangle currentSceneSize = shell.getBounds();
        ClientController.setWizardLocation(currentSceneSize);

        props.put("TYPE", "CSV");
        shell.dispose();
        new CreateNewInboundWizard2(workflowGroupNavigatorTree, props);
      }
    });


    final Button btnCopy = new Button(shell, SWT.RADIO);
    btnCopy.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_IN_TEM"));
    if (type != null && type.equals("COPY")) {
      btnCopy.setSelection(true);
    }
    btnCopy.addMouseListener(new MouseAdapter() {
      public void mouseDoubleClick(MouseEvent event) {
        Rectangle currentSceneSize = shell.getBounds();
        ClientController.setWizardLocation(currentSceneSize);

        props.put("TYPE", "COPY");
        shell.dispose();
        new CreateNewInboundWizard3(workflowGroupNavigatorTree, props);

        // Runs only after the next page's constructor has returned. The Next path for the copy
        // option does not make this call.
        SashManager.readloadWebUIs();
      }
    });

    Label lblLine = new Label(shell, SWT.NONE);
    lblLine.setImage(ImageManager.imgLine);

    Button btnBack = new Button(shell, SWT.PUSH);
    btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
    // This is the first page, so Back stays disabled.
    btnBack.setEnabled(false);

    Button btnNext = new Button(shell, SWT.PUSH);
    btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
    // SWT treats radio buttons that share a parent as one group, so at most one is selected. The
    // order of the checks therefore does not change the result, even though it differs from the
    // on-screen order.
    btnNext.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        Rectangle currentSceneSize = shell.getBounds();
        ClientController.setWizardLocation(currentSceneSize);

        // Each branch mirrors the matching double-click handler: it sets or removes TYPE before
        // disposing this shell, so the next page reads the current choice.
        if (btnNew.getSelection()) {
          props.remove("TYPE");

          shell.dispose();
          new CreateNewInboundWizard4(workflowGroupNavigatorTree, props);
        } else if (btnDTD.getSelection()) {
          props.put("TYPE", "DTD");

          shell.dispose();
          new CreateNewInboundWizard2(workflowGroupNavigatorTree, props);
        } else if (btnXSD.getSelection()) {
          props.put("TYPE", "XSD");

          shell.dispose();
          new CreateNewInboundWizard2(workflowGroupNavigatorTree, props);
        } else if (btnXML.getSelection()) {
          props.put("TYPE", "XML");

          shell.dispose();
          new CreateNewInboundWizard2(workflowGroupNavigatorTree, props);
        } else if (btnSEF.getSelection()) {
          props.put("TYPE", "SEF");

          shell.dispose();
          new CreateNewInboundWizard2(workflowGroupNavigatorTree, props);
        } else if (btnCSV.getSelection()) {
          props.put("TYPE", "CSV");

          shell.dispose();
          new CreateNewInboundWizard2(workflowGroupNavigatorTree, props);
        } else if (btnSQL.getSelection()) {
          props.put("TYPE", "SQL");

          shell.dispose();
          new CreateNewInboundWizard2(workflowGroupNavigatorTree, props);
        } else if (btnEDIStd.getSelection()) {
          props.put("TYPE", "EDI_STD");

          shell.dispose();
          boolean isOutbound = false;
          new CreateFromEDIStd1(workflowGroupNavigatorTree, props, isOutbound);
        } else if (btnCopy.getSelection()) {
          props.put("TYPE", "COPY");

          shell.dispose();
          new CreateNewInboundWizard3(workflowGroupNavigatorTree, props);
        } else {
          // Reached only when no button is selected. The shell stays open so the user can choose
          // again.
          MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
          box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_TYPE_FIRST"));
          box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
          box.open();
        }
      }
    });

    Button btnFinish = new Button(shell, SWT.PUSH);
    btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
    // Finish stays disabled because no template can be created on this page.
    btnFinish.setEnabled(false);


    Button btnCancel = new Button(shell, SWT.PUSH);
    btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
    btnCancel.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        // Saving the bounds on Cancel as well means the next wizard opened reuses this position.
        Rectangle currentSceneSize = shell.getBounds();
        ClientController.setWizardLocation(currentSceneSize);

        shell.dispose();
      }
    });

    // Each FormAttachment(percent, offset) places an edge at that percentage of the client area
    // plus the offset in pixels. For example, (100, -47) is 47 pixels in from the far edge.
    FormLayout form = new FormLayout();
    shell.setLayout(form);

    FormData data = new FormData();
    data.top = new FormAttachment(0, 0);
    // Only the left edge is attached, so the swoosh fills the rightmost 47 pixels of the 40-pixel
    // header band.
    data.left = new FormAttachment(100, -47);
    data.height = 40;
    lblBlueSwoosh.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 0);
    // The title and the description below it end where the swoosh begins, so the white labels
    // never cover it.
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
    // Attached under the 40-pixel swoosh, the black line spans the full width and divides the
    // header from the options.
    data.top = new FormAttachment(lblBlueSwoosh, 0);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    data.height = 5;
    lblBlackLine.setLayoutData(data);

    data = new FormData();
    // The first option starts 100 pixels from the top, clear of the header, and every option is
    // indented to 30% of the width.
    data.top = new FormAttachment(0, 100);
    data.left = new FormAttachment(30, 0);
    btnNew.setLayoutData(data);

    data = new FormData();
    // Each following option hangs from the bottom of the one above, so moving an option means
    // changing the next option's anchor too.
    data.top = new FormAttachment(btnNew, 0);
    data.left = new FormAttachment(30, 0);
    btnDTD.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnDTD, 0);
    data.left = new FormAttachment(30, 0);
    btnXSD.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnXSD, 0);
    data.left = new FormAttachment(30, 0);
    btnXML.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnXML, 0);
    data.left = new FormAttachment(30, 0);
    btnSEF.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnSEF, 0);
    data.left = new FormAttachment(30, 0);
    btnEDIStd.setLayoutData(data);


    data = new FormData();
    // SQL is placed after the EDI-standard option here, so the screen order differs from the order
    // in which the buttons are created.
    data.top = new FormAttachment(btnEDIStd, 0);
    data.left = new FormAttachment(30, 0);
    btnSQL.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnSQL, 0);
    data.left = new FormAttachment(30, 0);
    btnCSV.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnCSV, 0);
    data.left = new FormAttachment(30, 0);
    btnCopy.setLayoutData(data);

    data = new FormData();
    // The separator line sits 45 pixels above the bottom, just above the button row.
    data.top = new FormAttachment(100, -45);
    lblLine.setLayoutData(data);

    data = new FormData();
    // The button row starts 30 pixels from the bottom. Cancel's left edge is 75 pixels in, so its
    // 70-pixel width leaves a 5-pixel right margin.
    data.top = new FormAttachment(100, -30);
    data.left = new FormAttachment(100, -75);
    data.height = 22;
    data.width = 70;
    btnCancel.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(100, -30);
    // Finish and Next chain leftwards from Cancel with 4-pixel gaps.
    data.right = new FormAttachment(btnCancel, -4);
    data.width = 70;
    data.height = 22;
    btnFinish.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(100, -30);
    data.right = new FormAttachment(btnFinish, -4);
    data.width = 70;
    data.height = 22;
    btnNext.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(100, -30);
    // A zero offset places Back directly against Next, with no gap.
    data.right = new FormAttachment(btnNext, 0);
    data.width = 70;
    data.height = 22;
    btnBack.setLayoutData(data);

    // Pressing Enter triggers Next.
    shell.setDefaultButton(btnNext);

    shell.open();
    Utils.changeStyles(shell);

    // Modal event loop until the wizard page is closed
    while (!shell.isDisposed()) {
      // Dispatches events until the shell is disposed, which keeps the constructor from returning
      // while the page is open. sleep() keeps the wait from spinning when no events are queued.
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
  }

}
