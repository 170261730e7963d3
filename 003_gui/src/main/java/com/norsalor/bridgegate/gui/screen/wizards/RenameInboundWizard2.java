/*
 * Shows a modal dialog that is one step of a multi-page rename-inbound wizard. The constructor
 * builds the shell, lays out its widgets with a FormLayout, fills a read-only status area from the
 * shared props map, then runs its own event loop until the shell is disposed. The user picks one
 * of two radio buttons. The first enables Next, which closes this shell and opens
 * RenameInboundWizard3 with the same tree and props. The second enables Finish, which reloads
 * screens and closes. The shell bounds are saved in ClientController on close, Next and Finish, so
 * the next dialog can reuse them.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class RenameInboundWizard2 {

    /**
     * Read from the session's "DISPLAY" attribute when the object is created; every widget and the
     * event loop below depend on it.
     */
    Display display = (Display) Session.getAttribute("DISPLAY");

    Shell shell;

    Tree workflowGroupNavigatorTree;

    Button btnBack;
    Button btnNext;
    Button btnFinish;
    Button btnCancel;

    BridgeGateController bc = BridgeGateController.getInstance();

    /**
     * Map shared across the wizard pages: this page reads RESTART_REQUIRED, ERROR_MESSAGES and
     * AFFECTED_TEMPLATES, and passes the same map on to RenameInboundWizard3.
     */
    HashMap props;

    public RenameInboundWizard2(Tree t, HashMap p) {

        workflowGroupNavigatorTree = t;
        props = p;
        // The style has no SWT.CLOSE, so the title bar has no close box; the Escape handler below
        // is the keyboard way out.
        shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);

        if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
            shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
        } else {
            shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
        }
	    // This 495x495 default is replaced by the saved bounds when a previous wizard location
	    // exists.
	    shell.setSize(495, 495);
	    shell.setImage(ImageManager.imgApplicationIcon16);

        // Reuse the last wizard bounds, otherwise center on the workbench
        if (ClientController.getWizardLocation() != null) {
            Rectangle rect = ClientController.getWizardLocation();
            // setBounds restores both the size and the position of the earlier dialog.
            shell.setBounds(rect);

        } else {
            display.getBounds();
            Rectangle rect = shell.getBounds();

            // Centering uses the shell's current size, which is still the 495x495 default at this
            // point.
            int x = XMLEditor.getCenterXofWorkbench(rect.width);
            int y = XMLEditor.getCenterYofWorkbench(rect.height);

            shell.setLocation(x, y);
        }

        shell.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent e) {
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
            }
        });

        // Escape disposes the shell directly; dispose does not send a close event, so the
        // shellClosed listener above does not run and no bounds are stored on this path.
        shell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    shell.dispose();
                }
            }
        });


        // Title bar
        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_INBOUND_TEMPLATE_TIT"));

        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_INBOUND_TEMPLATE_DESC"));

        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);

        // Right Hand Side Image (swoosh)
        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);


        Label lblMessage = new Label(shell, SWT.WRAP);
        String message = LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_2_MESSAGE_A");
        // Compares against the exact string "TRUE", so a missing key or any other value shows only
        // message A.
        if ("TRUE".equals(props.get("RESTART_REQUIRED"))) {
            message = message + " " + LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_2_MESSAGE_B");
        }
        lblMessage.setText(message);

        Label lblStatusMessages = new Label(shell, SWT.WRAP);
        lblStatusMessages.setText(LocalizedText.getLocalizedString("STATUS_MESSAGES"));

        // Stays empty until the status text is built near the end of the constructor.
        Text txtStatusMessages = new Text(shell, SWT.READ_ONLY | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        txtStatusMessages.setBackground(Session.getWhite());

        Label lblNextAction = new Label(shell, SWT.NONE);
        lblNextAction.setText(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_2_MESSAGE_C"));

        Button btnTransferAction = new Button(shell, SWT.RADIO);
        btnTransferAction.setText(LocalizedText.getLocalizedString("LBL_RENAME_ON_SERVER"));
        // Enabled only when the product type is null; otherwise the user can only choose "no
        // further action".
        btnTransferAction.setEnabled(ClientController.getProductType() == null);
        // No radio starts selected, so Next and Finish both stay disabled until the user makes a
        // choice; each choice enables exactly one of them.
        btnTransferAction.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                btnNext.setEnabled(true);
                btnFinish.setEnabled(false);
            }
        });

        Button btnNoFurtherAction = new Button(shell, SWT.RADIO);
        btnNoFurtherAction.setText(LocalizedText.getLocalizedString("LBL_NO_FURTHER_ACTION"));
        btnNoFurtherAction.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                btnNext.setEnabled(false);
                btnFinish.setEnabled(true);
            }
        });

        

        Label lblLine = new Label(shell, SWT.NONE);
        lblLine.setImage(ImageManager.imgLine);

        // Buttons (Back|Next|[Finish][Cancel])

        btnBack = new Button(shell, SWT.PUSH);
        btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
        // Back and Cancel are created disabled and nothing on this page enables them.
        btnBack.setEnabled(false);

        btnNext = new Button(shell, SWT.PUSH);
        btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
        btnNext.setEnabled(false);
        btnNext.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Bounds are read before dispose, because a disposed shell can no longer report
                // them; the next wizard page then opens at the same place.
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
                shell.dispose();

                // The next page gets the same tree and props map, so values collected so far carry
                // forward.
                new RenameInboundWizard3(workflowGroupNavigatorTree, props);
            }
        });

        btnFinish = new Button(shell, SWT.PUSH);
        btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
        btnFinish.setEnabled(false);
        btnFinish.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
                // Finish refreshes the current screen and the web UIs before closing the dialog.
                SashManager.reloadCurrentScreen();
                SashManager.readloadWebUIs();
                shell.dispose();
            }
        });

        btnCancel = new Button(shell, SWT.PUSH);
        btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
        btnCancel.setEnabled(false);

        // Layout
        FormData data;
        FormLayout form = new FormLayout();
        shell.setLayout(form);

        // Right hand Side Blue Swoosh
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        // The swoosh is pinned 47 px in from the right edge; the title and description use the
        // same -47 right offset, so they end where the swoosh begins.
        data.left = new FormAttachment(100,-47);
        data.height = 40;
        lblBlueSwoosh.setLayoutData(data);

        // Title
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblTitle.setLayoutData(data);

        // Description
        data = new FormData();
        data.top = new FormAttachment(lblTitle, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblDescription.setLayoutData(data);

        // Black Line
        data = new FormData();
        // The swoosh is 40 px tall, matching the 20 px title plus the 20 px description, so the
        // black line sits just below the whole header.
        data.top = new FormAttachment(lblBlueSwoosh, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBlueSwoosh, 20);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.height = 40;
        // The message gets a fixed 40 px height, so wrapped text longer than that is cut off
        // rather than pushing the widgets below it down.
        lblMessage.setLayoutData(data);



        data = new FormData();
        data.top = new FormAttachment(lblMessage, 4);
        data.left = new FormAttachment(0, 10);
        lblStatusMessages.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblStatusMessages, 4);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.height = 150;
        txtStatusMessages.setLayoutData(data);


        data = new FormData();
        data.top = new FormAttachment(txtStatusMessages, 10);
        data.left = new FormAttachment(0, 10);
        lblNextAction.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblNextAction, 10);
        data.left = new FormAttachment(0, 10);
        btnTransferAction.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnTransferAction, 10);
        data.left = new FormAttachment(0, 10);
        btnNoFurtherAction.setLayoutData(data);



        data = new FormData();
        // Bottom-anchored: the separator sits 45 px above the bottom and the buttons 30 px above
        // it, independent of the content above.
        data.top = new FormAttachment(100,-45);
        lblLine.setLayoutData(data);

        // Buttons
        data = new FormData();
        data.top = new FormAttachment(100, -30);
        // Cancel's left edge is at width minus 75 and it is 70 wide, leaving a 5 px right margin.
        // For example, in a 495 px client area it spans 420 to 490.
        data.left = new FormAttachment(100, -75);
        data.height = 22;
        data.width = 70;
        btnCancel.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -30);
        // Finish, then Next, are chained leftwards with 4 px gaps; Back uses offset 0, so it
        // touches Next.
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
        data.right = new FormAttachment(btnNext, 0);
        data.width = 70;
        data.height = 22;
        btnBack.setLayoutData(data);

        // Enter activates Next, but only once Next has been enabled by choosing the first radio
        // button.
        shell.setDefaultButton(btnNext);

        // Populate our status messages area
        // Build the error message section

        StringBuffer errorMessages = (StringBuffer) props.get("ERROR_MESSAGES");
        // Starts empty, so a missing ERROR_MESSAGES entry adds nothing to the status text.
        String message1 = "";
        if (errorMessages != null) {
            message1 = message1 + errorMessages.toString();
        }

        // Build affected templates section
        ArrayList affectedTemplates = (ArrayList) props.get("AFFECTED_TEMPLATES");
        String message2 = "";

        // The section is added only for a non-empty list. For example, ["a", "b"] adds two CRLFs,
        // the localized heading, CRLF, the dashed rule, CRLF, then "a" CRLF "b" CRLF.
        if (affectedTemplates != null && affectedTemplates.size() > 0) {
            message2 = message2 + "\r\n\r\n";

            // Add the title of the section
            message2 = message2 + LocalizedText.getLocalizedString("LBL_THE_FOLLOWING_TEMPLATES_ARE_AFFECTED");
            message2 = message2 + "\r\n";
            message2 = message2 + "------------------------------------------------------------------------------------------------";
            message2 = message2 + "\r\n";

            // Add the template names
            for (int i=0; i< affectedTemplates.size(); i++) {
                // Every list element is cast to String, so a non-string entry would throw
                // ClassCastException here.
                String path = (String)affectedTemplates.get(i);
                message2 = message2 + path + "\r\n";
            }
        }

        // Errors come first, then the affected-template section; if both are absent, the area
        // stays blank.
        txtStatusMessages.setText(message1 + message2);



        shell.open();

        // Styles are applied after open, once the widgets are realised on screen.
        Utils.changeStyles(shell);

        // A local event loop keeps the constructor from returning until this shell is disposed by
        // Escape, Next or Finish.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

    }
}
