/*
 * Runs the last step of a modal SWT wizard for renaming an inbound template. It lists the distinct
 * servers from ClientController with a checkbox on each row. When Finish is pressed, it builds one
 * TransferQueue for each checked server. Each queue holds an export of the renamed template, an
 * export of each affected template path from props, and then a delete of the old template file;
 * the code then shows a progress dialog and starts the queue. Each row's checkbox Button is stored
 * as that TableItem's data, and showButtons and doTransfer read it back from there. The
 * constructor runs its own event loop, so it returns only after the shell is disposed.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.transfer.TransferItem;
import com.norsalor.bridgegate.gui.screen.transfer.TransferQueue;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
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
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;

public class RenameInboundWizard3 {

    /**
     * Read from Session when the field is initialised, so the display must be stored under that
     * key before this wizard is built.
     */
    Display display = (Display)Session.getAttribute("DISPLAY");
    Shell shell;

    Table serverTable;

    Tree workflowGroupNavigatorTree;

    Button btnBack, btnNext, btnCancel, btnFinish;

    BridgeGateController bc = BridgeGateController.getInstance();

    /**
     * The keys read from this map are NAME (the new template name), ORIGINAL_NAME (the old one)
     * and AFFECTED_TEMPLATES (a list of path strings).
     */
    HashMap props;

    public RenameInboundWizard3(Tree workflowGroupNavigatorTree, HashMap props) {

        this.workflowGroupNavigatorTree = workflowGroupNavigatorTree;
        this.props = props;

        shell = new Shell(display, SWT.APPLICATION_MODAL|SWT.TITLE|SWT.BORDER);
        // The shell title depends on the product brand that ClientController reports.
        if("CLEARSENSE".equals(ClientController.getProductBrand())) {
            shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
        } else {
            shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
        }
        shell.setSize(495, 495);
        shell.setImage(ImageManager.imgApplicationIcon16);
        // A location saved by an earlier wizard step is reused so that the steps open in the same
        // place; otherwise the shell's default-sized bounds are centred on the workbench.
        if(ClientController.getWizardLocation() != null) {
            Rectangle rect = ClientController.getWizardLocation();
            shell.setBounds(rect);
        } else {
            Rectangle rect = shell.getBounds();
            int x = XMLEditor.getCenterXofWorkbench(rect.width);
            int y = XMLEditor.getCenterYofWorkbench(rect.height);
            shell.setLocation(x, y);
        }

        // Saves the bounds whenever the shell is closed through its close request.
        shell.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent e) {

                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);

            }
        });

        shell.addListener (SWT.Traverse, new Listener () {
            public void handleEvent (Event e) {

                // Only Escape is handled. dispose() does not go through shellClosed, so this path
                // leaves the remembered bounds unchanged.
                switch (e.detail) {
                case SWT.TRAVERSE_ESCAPE:
                    shell.dispose ();

                }

            }
        });

        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" "+ LocalizedText.getLocalizedString("DIAG_RENAME_INBOUND_TEMPLATE_TIT"));

        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   "+ LocalizedText.getLocalizedString("DIAG_RENAME_INBOUND_TEMPLATE_DESC"));

        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);

        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

        Label lblMessage = new Label(shell, SWT.WRAP);
        lblMessage.setText(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_3_MESSAGE"));

        // Column 0 holds the checkbox, which a TableEditor places there, and column 1 holds the
        // server URL. SINGLE limits row selection only, not how many checkboxes can be ticked.
        serverTable = new Table(shell, SWT.SINGLE | SWT.BORDER);
        serverTable.setHeaderVisible(true);
        serverTable.setLinesVisible(true);

        TableColumn column = new TableColumn(serverTable, SWT.NONE);
        column.setText("  ");
        column.setWidth(40);

        column = new TableColumn(serverTable, SWT.NONE);
        column.setText(LocalizedText.getLocalizedString("TIT_BG_SERV"));
        column.setWidth(400);

        // Filled before the navigation buttons exist; this works because showButtons only runs
        // from checkbox events, which fire after the constructor has created the buttons.
        populateServerTable();

        Label lblLine = new Label(shell, SWT.NONE);
        lblLine.setImage(ImageManager.imgLine);

        btnBack = new Button(shell, SWT.PUSH);
        btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
        // This step has no Back or Next action. Finish starts disabled and only showButtons
        // enables it.
        btnBack.setEnabled(false);

        btnNext = new Button(shell, SWT.PUSH);
        btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
        btnNext.setEnabled(false);

        btnFinish = new Button(shell, SWT.PUSH);
        btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
        btnFinish.setEnabled(false);
        // The order matters: the bounds are saved first, then the transfers are queued and
        // started, then the screens are reloaded, and the shell is disposed last.
        btnFinish.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
                doTransfer();
                SashManager.reloadCurrentScreen();
                SashManager.readloadWebUIs();
                shell.dispose();
            }
        });

        btnCancel = new Button(shell, SWT.PUSH);
        btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
        btnCancel.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {

                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);

                shell.dispose();
            }
        });

        // Header widgets are kept 47 px from the right edge so that the blue swoosh image sits in
        // that corner.
        FormLayout form = new FormLayout();
        shell.setLayout(form);

        FormData data = new FormData();
        data.top = new FormAttachment(0,0);
        data.left = new FormAttachment(100, -47);
        data.height = 40;
        lblBlueSwoosh.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0,0);
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblTitle.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTitle,0);
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblDescription.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBlueSwoosh,0);
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBlueSwoosh,20);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100, -10);
        data.height = 30;
        lblMessage.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMessage,10);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100, -10);
        // The table stretches to 65 px above the bottom edge, which leaves room for the separator
        // line at -45 px and the buttons at -30 px.
        data.bottom = new FormAttachment(100,-65);
        serverTable.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -45);
        lblLine.setLayoutData(data);

        // Cancel is anchored 75 px from the right edge. Finish sits 4 px left of Cancel, Next 4 px
        // left of Finish, and Back directly against Next.
        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.left = new FormAttachment(100, -75);
        data.height = 22;
        data.width = 70;
        btnCancel.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -30);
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

        // Next is the default button even though it stays disabled in this step.
        shell.setDefaultButton(btnNext);

        shell.open();

        Utils.changeStyles(shell);

        // Local event loop that blocks the caller until Escape, Cancel or Finish disposes the
        // shell.
        while(!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }

    }

    private void populateServerTable() {

        ArrayList availableServers = ClientController.getAvailableServers();

        HashMap removeDuplicates = new HashMap();

        for(int i=0; i<availableServers.size(); i++) {

            HashMap hm = (HashMap)availableServers.get(i);
            String url = (String)hm.get("URL");
            String alias = (String)hm.get("ALIAS");

            if(url.indexOf("/portal/gui") != -1) {
                url = url.substring(0, url.indexOf("/portal/gui"));
            }

            removeDuplicates.put(url, alias);

        }

        Iterator it = removeDuplicates.keySet().iterator();
        while(it.hasNext()) {

            String url = (String)it.next();

            TableItem item = new TableItem(serverTable, SWT.NONE);

            // Each row gets its own Button and TableEditor. Storing the Button with item.setData
            // is how the other methods find a row's checkbox state.
            TableEditor editor = new TableEditor(serverTable);
            Button button = new Button(serverTable, SWT.CHECK);
            button.setBackground(Session.getWhite());
            button.pack();
            button.addListener (SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    showButtons();
                }
            });

            editor.minimumWidth = button.getSize().x;
            editor.horizontalAlignment = SWT.CENTER;
            editor.setEditor(button, item, 0);

            item.setText(1, url);

            item.setData(button);

        }

    }

    /**
     * Keeps Next disabled and returns as soon as the first checked row is found, enabling Finish.
     * This method only ever enables Finish and never disables it.
     */
    private void showButtons() {

        btnNext.setEnabled(false);

        TableItem[] items = serverTable.getItems();
        if(items != null) {

            for(int i=0; i<items.length; i++) {

                TableItem item = items[i];
                Button button = (Button)item.getData();
                if(button.getSelection()) {
                    btnFinish.setEnabled(true);
                    return;
                }
            }
        }
    }

    /**
     * Handles each checked row on its own, so N checked servers give N queues and N progress
     * dialogs, each started as soon as its dialog opens.
     */
    private void doTransfer() {

        TableItem[] items = serverTable.getItems();
        if(items != null) {

            for(int i=0; i<items.length; i++) {

                TableItem item = items[i];
                Button button = (Button)item.getData();
                if(button.getSelection()) {

                    String serverUrl = item.getText(1);

                    if(serverUrl != null && !serverUrl.endsWith("/portal/gui")) {
                        serverUrl = serverUrl + "/portal/gui";
                    }

                    // Exports are pushed before the delete of the original file, so the delete is
                    // the last item in the queue.
                    TransferQueue queue = new TransferQueue(serverUrl);
                    transferAffectedFiles(queue);

                    deleteOriginalFile(queue);

                    final Shell splashScreen = new Shell(display, SWT.APPLICATION_MODAL|SWT.TITLE|SWT.BORDER);

                    if("CLEARSENSE".equals(ClientController.getProductBrand())) {
                        splashScreen.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
                    } else {
                        splashScreen.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
                    }

                    int x = XMLEditor.getCenterXofWorkbench(300);
                    int y = XMLEditor.getCenterYofWorkbench(100);

                    splashScreen.setSize(300, 100);
                    splashScreen.setLocation(x, y);
                    splashScreen.setLayout(new FormLayout());

                    Label lblMessage = new Label(splashScreen, SWT.NONE);
                    lblMessage.setText(LocalizedText.getLocalizedString("LBL_TRANSFERING_TEMPLATES"));

                    ProgressBar bar = new ProgressBar(splashScreen, SWT.SMOOTH);
                    // The bar's maximum equals the queue length after all pushes. For example, the
                    // renamed template, two affected templates and the delete give a maximum of 4.
                    bar.setMaximum(queue.queue.size());
                    // Both Session keys are fixed. When several servers are checked, each pass of
                    // the loop overwrites the dialog and bar stored by the previous pass.
                    Session.setAttribute("TRANSFER_PROGRESS_BAR_DIALOG", splashScreen);
                    Session.setAttribute("TRANSFER_PROGRESS_BAR", bar);

                    FormData data = new FormData();

                    data = new FormData();
                    data.top = new FormAttachment(0, 10);
                    data.left = new FormAttachment(0, 10);
                    lblMessage.setLayoutData(data);

                    data = new FormData();
                    data.top = new FormAttachment(lblMessage, 10);
                    data.left = new FormAttachment(0, 10);
                    data.right = new FormAttachment(100, -10);
                    bar.setLayoutData(data);

                    splashScreen.open();

                    queue.start();

                }

            }

        }

    }

    /**
     * Deletes the file under the old name. The path is built as
     * account/workflowGroup/inbound_templates/ORIGINAL_NAME.xml, so for account "a", group "G" and
     * old name "Old" it is "a/G/inbound_templates/Old.xml".
     */
    private void deleteOriginalFile(TransferQueue queue) {

        String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
        // The group name is read from InboundController when Finish is pressed, not when the
        // wizard is opened.
        String workflowGroupName = InboundController.getSelectedWorkflowGroupName();
        String originalInboundTemplateName = (String)props.get("ORIGINAL_NAME");
        String _path = accountName + "/" + workflowGroupName + "/inbound_templates/" + originalInboundTemplateName + ".xml";

        queue.push(new TransferItem(_path, TransferItem.DELETE));

    }

    /**
     * Queues the renamed template first, using the same path pattern as the delete but with NAME,
     * and then each affected path exactly as stored in props.
     */
    private void transferAffectedFiles(TransferQueue queue) {

        //add new/renamed to queue
        String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
        String workflowGroupName = InboundController.getSelectedWorkflowGroupName();
        String newInboundTemplateName = (String)props.get("NAME");
        String _path = accountName + "/" + workflowGroupName + "/inbound_templates/" + newInboundTemplateName + ".xml";

        queue.push(new TransferItem(_path, TransferItem.EXPORT));

        //add additional affected files
        ArrayList affectedTemplates = (ArrayList)props.get("AFFECTED_TEMPLATES");

        // A missing or empty AFFECTED_TEMPLATES list adds nothing, so the queue then holds only
        // the renamed template plus the delete added afterwards.
        if(affectedTemplates != null && affectedTemplates.size() > 0) {

            for(int i=0; i<affectedTemplates.size(); i++) {

                String path = (String)affectedTemplates.get(i);
                queue.push(new TransferItem(path, TransferItem.EXPORT));

            }

        }

    }

}
