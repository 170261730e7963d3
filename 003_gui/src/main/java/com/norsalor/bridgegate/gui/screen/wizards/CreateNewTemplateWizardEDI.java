/*
 * Shows a modal wizard page that lists EDI transaction sets in a check-box table, lets one be
 * checked, and passes the choice on to the next page. The constructor builds the shell, widgets
 * and form layout, fills the table through loadMessages, then runs its own event loop until the
 * shell is disposed. The shared props map is what travels between pages: it is read for screen
 * type, path and release, and Next writes the chosen transaction set ID into it. Back, Next and
 * Cancel each save the shell bounds in ClientController before disposing, so the next page opens
 * in the same place.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.TemplateWizardConstants;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIDocRepAccessor;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessage;
import com.norsalor.bridgegate.importUtils.dr.sef.SEFDocRepAccessor;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;

public class CreateNewTemplateWizardEDI implements TemplateWizardConstants {

    Shell shell;
    Tree workflowGroupNavigatorTree;
    BridgeGateController bc = BridgeGateController.getInstance();
    ClientController client = ClientController.getInstance();
    Display display = (Display) Session.getAttribute("DISPLAY");
    Table table;
    /**
     * Stays -1 until the Template or Description header is clicked, which sets it to 1 or 2.
     * Type-ahead search in the key-down listener works only while it is above 0.
     */
    int selectedColumnIdx = -1;
    /**
     * The map shared by all wizard pages. It is read for SCREEN_TYPE, TYPE, EDI_TRX, PATH and
     * EDI_RELEASE, and Next writes EDI_TRX before handing it to the next page.
     */
    Map<String, Object> props;
    Button btnNext;
    /**
     * Set by the mouse-down listener to the column under the pointer, and read and reset to -1 by
     * the selection listener. Column 0 is the check-box column, so only hits on columns 1 and 2
     * count as text clicks.
     */
    int cellToFocusOn = -1;

    /**
     * Does not return until this page's shell is disposed, because it ends in its own
     * read-and-dispatch loop.
     */
    public CreateNewTemplateWizardEDI(Tree tr, Map<String, Object> props) {
        workflowGroupNavigatorTree = tr;
        this.props = props;
        // Create the shell
        shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
        // Only the exact value "INBOUND" picks the inbound title; any other value, or none, gives
        // the outbound text.
        if ("INBOUND".equals(props.get("SCREEN_TYPE"))) {
            shell.setText(LocalizedText.getLocalizedString("TIT_NEW_IN_TEM_WIZ"));
        } else {
            shell.setText(LocalizedText.getLocalizedString("TIT_NEW_OUT_TEM_WIZ"));
        }
        shell.setSize(495, 495);
        shell.setImage(ImageManager.imgApplicationIcon16);
        // When an earlier page has stored its bounds, they replace the 495 by 495 size and centred
        // position, so the pages open on top of each other.
        if (ClientController.getWizardLocation() != null) {
            Rectangle rect = ClientController.getWizardLocation();
            shell.setBounds(rect);
        } else {
            Rectangle rect = shell.getBounds();
            int x = XMLEditor.getCenterXofWorkbench(rect.width);
            int y = XMLEditor.getCenterYofWorkbench(rect.height);
            shell.setLocation(x, y);
        }

        // Closing from the title bar saves the bounds here. The buttons save them themselves
        // before calling dispose.
        shell.addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent e) {
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
            }
        });
        shell.addListener(SWT.Traverse, new Listener() {

            @Override
            public void handleEvent(Event e) {

                // Disposing ends the event loop at the end of the constructor without opening
                // another page.
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    shell.dispose();
                }
            }
        });
        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        if ("INBOUND".equals(props.get("SCREEN_TYPE"))) {
            lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD1_TIT"));
        } else {
            lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD1_TIT"));
        }
        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        if ("INBOUND".equals(props.get("SCREEN_TYPE"))) {
            lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD1_DESC"));
        } else {
            lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD1_DESC"));
        }
        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);
        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

        table = new Table(shell, SWT.CHECK | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // Keeps at most one row checked by unchecking every other row, then selects the event's
        // row. If the click landed on a text cell, it toggles that row's check, so clicking the
        // text acts like clicking the box. Example: row A is checked and the user clicks row B's
        // Template text; mouse-down sets cellToFocusOn to 1, A is unchecked, and B is toggled to
        // checked.
        table.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                TableItem item = (TableItem) event.item;
                TableItem[] items = table.getItems();
                for (int i = 0; i < items.length; i++) {
                    final TableItem thisItem = items[i];
                    if (item != thisItem) {
                        thisItem.setChecked(false);
                    } else {
                        table.setSelection(thisItem);
                        // The flag is reset before the toggle, so a later keyboard selection with
                        // no click does not flip the check again.
                        if (cellToFocusOn > 0) {
                            cellToFocusOn = -1;
                            if (thisItem.getChecked() == true) {
                                thisItem.setChecked(false);
                            } else {
                                thisItem.setChecked(true);
                            }
                        }
                    }
                }

                // Next follows the check state of the row that raised the event, so unchecking the
                // only checked row disables it.
                if (item.getChecked() == true) {
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setEnabled(false);
                }
            }
        });
        // Type-ahead on the last-clicked header column. The typed character is upper-cased and
        // matched against upper-cased cell text, and the first matching row is selected. Example:
        // after a click on Description, typing "p" selects the first row whose description starts
        // with "P" or "p". A programmatic setSelection sends no Selection event, so the check and
        // Next stay as they were.
        table.addListener(SWT.KeyDown, new Listener() {

            @Override
            public void handleEvent(Event event) {
                TableItem[] items = table.getItems();
                String keyDownStr = String.valueOf(event.character).toUpperCase();
                for (int i = 0; i < items.length; i++) {
                    final TableItem thisItem = items[i];
                    if (selectedColumnIdx > 0 && thisItem.getText(selectedColumnIdx) != null && thisItem.getText(selectedColumnIdx).toUpperCase().startsWith(keyDownStr)) {
                        table.setSelection(thisItem);
                        break;
                    }
                }
            }
        });

        // Walks the rows from the top visible one and records the column whose cell bounds contain
        // the click. It stops at the first row with no cell inside the client area, so only the
        // visible rows are tested. A click that hits no cell leaves cellToFocusOn unchanged.
        table.addListener(SWT.MouseDown, new Listener() {

            @Override
            public void handleEvent(Event event) {
                final Rectangle clientArea = table.getClientArea();
                Point pt = new Point(event.x, event.y);
                int index = table.getTopIndex();
                while (index < table.getItemCount()) {
                    boolean visible = false;
                    final TableItem item = table.getItem(index);
                    for (int i = 0; i < table.getColumnCount(); i++) {
                        Rectangle rect = item.getBounds(i);
                        if (rect.contains(pt)) {

                            cellToFocusOn = i;

                        }
                        if (!visible && rect.intersects(clientArea)) {
                            visible = true;
                        }
                    }
                    if (!visible) {
                        return;
                    }
                    index++;
                }
            }
        });

        // Column 0 is a narrow untitled column that holds the check box. Columns 1 and 2 hold the
        // transaction set ID and name, and their header listeners set selectedColumnIdx.
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setText("");
        column.setWidth(40);
        column = new TableColumn(table, SWT.NONE);
        column.setText("Template");
        column.setWidth(130);
        column.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                selectedColumnIdx = 1;
            }
        });
        column = new TableColumn(table, SWT.NONE);
        column.setText("Description");
        column.setWidth(300);
        column.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                selectedColumnIdx = 2;
            }
        });
        Label lblLine = new Label(shell, SWT.NONE);
        lblLine.setImage(ImageManager.imgLine);
        Button btnBack = new Button(shell, SWT.PUSH);
        btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
        // Reopens the main wizard page with the same tree and props, so an EDI_TRX chosen earlier
        // is still there.
        btnBack.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
                shell.dispose();
                new CreateNewTemplateWizardMain(workflowGroupNavigatorTree, props);
            }
        });

        btnNext = new Button(shell, SWT.PUSH);
        btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
        btnNext.setEnabled(false);
        // Copies the Template text of the first checked row into EDI_TRX; the selection listener
        // allows at most one. The next page is built inside this listener, and its constructor
        // runs its own event loop.
        btnNext.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                TableItem[] items = table.getItems();
                for (int i = 0; i < items.length; i++) {
                    final TableItem thisItem = items[i];
                    if (thisItem.getChecked() == true) {
                        props.put("EDI_TRX", thisItem.getText(1));
                        break;
                    }
                }

                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
                shell.dispose();
                new CreateNewTemplateWizardEnterName(workflowGroupNavigatorTree, props);
            }
        });
        Button btnFinish = new Button(shell, SWT.PUSH);
        btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
        // Finish has no listener and stays disabled on this page.
        btnFinish.setEnabled(false);

        Button btnCancel = new Button(shell, SWT.PUSH);
        btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
        btnCancel.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
                shell.dispose();
            }
        });

        FormLayout form = new FormLayout();
        shell.setLayout(form);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        // The swoosh image is pinned 47 pixels from the right edge, and the title and description
        // stop at the same offset so they do not overlap it.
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
        // The table is inset 100 pixels from the top, 30 pixels from each side and 60 pixels from
        // the bottom, which leaves room for the separator line and the button row.
        data.top = new FormAttachment(0, 100);
        data.left = new FormAttachment(0, 30);
        data.right = new FormAttachment(100, -30);
        data.bottom = new FormAttachment(100, -60);
        table.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -45);
        lblLine.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -30);
        // Cancel sits 75 pixels from the right edge. Finish and Next chain leftwards from it with
        // 4-pixel gaps, and Back touches Next with no gap.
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

        String type = ((String) props.get("TYPE"));
        // When this page is reached again through Back, the EDI_TRX value saved earlier checks the
        // matching row and enables Next at once.
        String trxSetID = ((String) props.get("EDI_TRX"));
        String path = ((String) props.get("PATH"));
        ArrayList messages = loadMessages(type, path);
        // Each entry is cast to EDIMessage inside its own try block, so a bad entry is printed and
        // skipped without stopping the rest. A null name makes SWT's setText throw, which leaves
        // that row with only its ID and skips the preselect check.
        for (int i = 0; i < messages.size(); i++) {
            try {
                EDIMessage message = (EDIMessage) messages.get(i);
                TableItem item = new TableItem(table, SWT.NONE);
                item.setText(1, message.getTrxSetID());
                if (message.getName() == null || message.getName().length() == 0) {
                    System.out.println("Missing TXN Name: " + message.getTrxSetID());
                }
                item.setText(2, message.getName());
                item.setData("EDI_MESSAGE", message);
                if (message.getTrxSetID().equals(trxSetID)) {
                    item.setChecked(true);
                    btnNext.setEnabled(true);
                }

            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // loadMessages disposes the shell on failure, and returning here keeps a disposed shell
        // from being opened.
        if (shell.isDisposed()) {
            return;
        }
        // Enter presses Next, but only when a row is checked, because Next stays disabled
        // otherwise.
        shell.setDefaultButton(btnNext);
        shell.open();
        Utils.changeStyles(shell);
        // Blocks until Back, Next, Cancel, Escape or the title bar disposes the shell.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * Returns the transaction set messages to list. A path ending in ".sef" is read as an SEF
     * file; any other path loads the repository for the EDI_RELEASE value. On any failure the
     * error is shown, the shell is disposed and the list returned is empty, so the constructor
     * adds no rows and returns without opening the shell.
     */
    private ArrayList loadMessages(String type, String path) {

        ArrayList messages = new ArrayList();
        try {
            // String concatenation turns a missing EDI_RELEASE into the text "null" rather than a
            // null reference.
            String releaseUID = ("" + props.get("EDI_RELEASE"));
            // The suffix test is case-sensitive, so a path ending in ".SEF" goes to the repository
            // branch.
            if (path != null && path.endsWith(".sef")) {
                messages.addAll(SEFDocRepAccessor.loadSEFSets(path));
            } else {
                IDocRepFactory df = DocRepFactory.getEdiFactory();
                EDIDocRepAccessor dr = (EDIDocRepAccessor) df.getDocRepository(releaseUID);
                // Replaces the empty list with the repository's own list, cast to ArrayList.
                messages = (ArrayList) dr.getMessages(releaseUID);
            }
        } catch (Exception ex) {
            // Reports the failure with the shell as parent, so the message box must open before
            // the shell is disposed.
            MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
            mb.setMessage(LocalizedText.expandCoreSubString(ex.getMessage()));
            mb.open();
            shell.dispose();
        }
        return messages;
    }
}
