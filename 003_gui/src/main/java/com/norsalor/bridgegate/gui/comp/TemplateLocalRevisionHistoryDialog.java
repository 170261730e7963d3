/*
 * Shows a modal SWT dialog listing the locally stored revisions of one template for the logged-in
 * user. From it the user can view a revision's details, compare two revisions in an HTML diff
 * window, or write one revision back over the working XML file. The template path comes either
 * from a tree selection or from a path string, and is kept in selectedTemplate. Compare and
 * retrieve both read the table selection and load Template objects through LocalRevisionHistory,
 * using that path and the server and local ids in the first two columns. While the dialog is open
 * it is registered in Session, so a second request only focuses the existing one.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleController;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleSash;
import com.norsalor.bridgegate.gui.screen.transfer.TransferController;
import com.norsalor.bridgegate.gui.screen.transfer.TransferSash;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.templateHistory.LocalRevisionHistory;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.util.UnicodeSupport;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.oam.Template;
import com.norsalor.util.GeneralUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TemplateLocalRevisionHistoryDialog {
    /**
     * Null until displayRevisionsDialog builds the window; the listeners and the helper methods
     * all use this same shell.
     */
    Shell shell;
    /**
     * Holds one row per revision: column 0 is the server id, 1 the local id, 2 the date and 3 the
     * comment; compare and retrieve look rows up by columns 0 and 1.
     */
    Table table;

    /**
     * Account-qualified template path without the ".xml" extension; retrieveFile later rewrites it
     * in lower case with forward slashes.
     */
    String selectedTemplate;
    String account;
    /**
     * Controller singleton, used for the account root directory and to reload the workflow group
     * map after a restore.
     */
    BridgeGateController bc = BridgeGateController.getInstance();

    /**
     * Opens the dialog for a tree node and returns silently unless exactly one item is selected.
     */
    public void displayRevisionsDialog(Tree theTree) {
        Tree serverTree;
        TreeItem[] items;

        serverTree = theTree;
        items = serverTree.getSelection();
        if (items == null || items.length != 1) {
            return;
        }
        account = (String) Session.getAttribute("ACCOUNT_NAME");
        // Joins the account name and the node path with "/"; if the node path starts with a slash,
        // the next line is applied with "//" and "/" so the doubled slash can be collapsed.
        selectedTemplate = account + "/" + TransferController.constructPathForTreeItem(items[0]);
        selectedTemplate =  GeneralUtil.replace(selectedTemplate, "//", "/");
        displayRevisionsDialog(selectedTemplate);
    }

    /**
     * Revisions are loaded before the single-instance check; if loading throws, an ExceptionScreen
     * is shown, revs stays null and the table is left empty.
     */
    public void displayRevisionsDialog(String template) {
        Display display;
        FormLayout form;
        FormData data;
        Label lblTitle;
        Label lblDescription;
        Label lblBlackLine;
        Label lblBlueSwoosh;
        Label lblHint;
        Button btnCancel;
        Button btnRetrieve;
        Button btnDiff;
        Rectangle rect;
        Listener listener;
        int x;
        int y;
        TableColumn column;
        account = (String) Session.getAttribute("ACCOUNT_NAME");
        selectedTemplate = template;
        ArrayList<Template> revs = null;
        try {
            revs = new LocalRevisionHistory(Session.getLastLoginUserName()).getRevisionHistory(selectedTemplate);
        } catch (Exception e) {
            new ExceptionScreen(e);
        }

        // Only one dialog at a time: a non-null Session entry means one is open, so that one is
        // focused and no new shell is built.
        if (Session.getAttribute("TemplateLocalRevisionHistoryDialog") != null) {
            try {
                TemplateLocalRevisionHistoryDialog existingDialog =
                        (TemplateLocalRevisionHistoryDialog) Session.getAttribute("TemplateLocalRevisionHistoryDialog");
                existingDialog.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The Display is taken from Session, and the instance registers itself before any
            // widget exists so that re-entrant calls see it.
            display = (Display) Session.getAttribute("DISPLAY");
            Session.setAttribute("TemplateLocalRevisionHistoryDialog", this);
            // APPLICATION_MODAL blocks input to the other windows of the client until this shell
            // is disposed.
            shell = new Shell(display, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
            if ("CLEARSENSE".equals(ClientController.getProductBrand()))
                shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
            else
                shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
            shell.setSize(650, 500);
            shell.setImage(ImageManager.imgApplicationIcon16);
            // setSize must come first, because the workbench-centering helpers are given the
            // shell's width and height from getBounds.
            rect = shell.getBounds();
            x = XMLEditor.getCenterXofWorkbench(rect.width);
            y = XMLEditor.getCenterYofWorkbench(rect.height);
            shell.setLocation(x, y);
            // Clears the Session entry when the user closes the window, so the next request builds
            // a new dialog.
            shell.addShellListener(new ShellAdapter() {
                @Override
                public void shellClosed(ShellEvent e) {
                    Session.setAttribute("TemplateLocalRevisionHistoryDialog", null);
                }
            });

            // In SWT, shell.dispose() does not fire shellClosed, so the Escape, Close and Retrieve
            // paths each clear the Session entry themselves.
            listener = new Listener() {
                @Override
                public void handleEvent(Event e) {
                    if (e.detail == SWT.TRAVERSE_ESCAPE) {
                        Session.setAttribute("TemplateLocalRevisionHistoryDialog", null);
                        shell.dispose();
                    }
                }
            };
            shell.addListener(SWT.Traverse, listener);

            lblTitle = new Label(shell, SWT.NONE);
            lblTitle.setBackground(Session.getWhite());
            lblTitle.setFont(Session.getDialogTitleFont());
            lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_REVISION_HISTORY_TIT"));

            lblDescription = new Label(shell, SWT.NONE);
            lblDescription.setBackground(Session.getWhite());
            lblDescription.setFont(Session.getDialogDescriptionFont());
            lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_REVISION_HISTORY_DESC"));

            lblBlackLine = new Label(shell, SWT.NONE);
            lblBlackLine.setImage(ImageManager.imgBlackLine);

            lblBlueSwoosh = new Label(shell, SWT.NONE);
            lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

            lblHint = new Label(shell, SWT.NONE);
            lblHint.setBackground(Session.getLightGray());
            lblHint.setFont(Session.getDefaultSystemFontSmall());
            lblHint.setText("   " + LocalizedText.getLocalizedString("DIAG_COMMENT_HINT"));

            // SWT.MULTI is needed because compare requires exactly two selected rows.
            table = new Table(shell, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
            table.setLinesVisible(true);
            table.setHeaderVisible(true);
            column = new TableColumn(table, SWT.NONE);
            column.setText("Server Revision Id");
            column.setWidth(150);
            column = new TableColumn(table, SWT.NONE);
            column.setText("Local Revision Id");
            column.setWidth(125);
            column = new TableColumn(table, SWT.NONE);
            column.setText("Date");
            column.setWidth(150);
            column = new TableColumn(table, SWT.NONE);
            column.setText("Comment");
            column.setWidth(300);

            // A double-click shows the first selected row in a message box; its buttons only
            // dismiss it, and the result of open() is ignored.
            table.addListener(SWT.MouseDoubleClick, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    String string = "";
                    MessageBox messageBox;
                    TableItem ti;
                    TableItem[] selection;
                    String msg;

                    selection = table.getSelection();
                    if (selection.length > 0) {
                        messageBox = new MessageBox(shell, SWT.ICON_WORKING | SWT.OK
									| SWT.CANCEL | SWT.ABORT);

                        ti = selection[0];
                        messageBox.setText("Revision: " + ti.getText(0));

                        msg = "Revision: " + ti.getText(0) + "\n";
                        // For a row with server id "12" and local id "3", this line reads "Local
                        // Revision: 3 (Changes to Rev 12)".
                        msg += "Local Revision: " + ti.getText(1) + " (Changes to Rev " + ti.getText(0) + ")\n";
                        msg += "Date: " + ti.getText(2) + "\n";
                        msg += "Comment: " + ti.getText(3) + "\n";

                        messageBox.setMessage(msg);
                        messageBox.open();
                    }
                }
            });

            btnCancel = new Button(shell, SWT.PUSH);
            btnCancel.setText(LocalizedText.getLocalizedString("BTN_CLOSE"));
            btnCancel.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    Session.setAttribute("TemplateLocalRevisionHistoryDialog", null);
                    shell.dispose();
                }
            });

            btnRetrieve = new Button(shell, SWT.PUSH);
            btnRetrieve.setText(LocalizedText.getLocalizedString("BTN_RETRIEVE"));
            // The dialog closes only when retrieveFile returns true; after a failure it stays open
            // so another row can be chosen.
            btnRetrieve.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    if (retrieveFile()) {
                        Session.setAttribute("TemplateLocalRevisionHistoryDialog", null);
                        shell.dispose();
                    }
                }
            });

            btnDiff = new Button(shell, SWT.PUSH);
            btnDiff.setText(LocalizedText.getLocalizedString("BTN_COMPARE"));
            btnDiff.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    displayDiffWindow();
                }
            });

            // The swoosh image is pinned to the top-right corner 47 px from the right edge, the
            // title and description sit to its left, and the black rule lies under the swoosh. The
            // table fills the space between the rule and the button row, and Close, Retrieve and
            // Compare are chained from the right edge leftwards beneath it, with the hint under
            // them.
            form = new FormLayout();
            shell.setLayout(form);
            data = new FormData();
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
            data.top = new FormAttachment(lblBlackLine, 10);
            data.left = new FormAttachment(0, 10);
            data.right = new FormAttachment(100, -10);
            // The bottom edge of the table is at 95% of the shell's client height minus 35 px; for
            // a client area 400 px tall that is 380 - 35 = 345.
            data.bottom = new FormAttachment(95, -35);
            table.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(table, 10);
            data.right = new FormAttachment(100, -10);
            data.height = 22;
            data.width = 100;
            btnCancel.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(table, 10);
            data.right = new FormAttachment(btnCancel, -10);
            data.height = 22;
            data.width = 100;
            btnRetrieve.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(table, 10);
            data.right = new FormAttachment(btnRetrieve,-10);
            data.height = 22;
            data.width = 100;
            btnDiff.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(btnDiff, 10);
            data.left = new FormAttachment(0, 0);
            data.height = 22;
            lblHint.setLayoutData(data);
            // Rows are added in the list's order once the layout data is set.
            populateTable(revs);

            // Pressing Enter in the dialog activates Close.
            shell.setDefaultButton(btnCancel);
            shell.open();
            Utils.changeStyles(shell);
            // Runs a local event loop, so this method does not return to its caller until the
            // shell has been disposed.
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }
    }

    /**
     * Needs exactly two selected rows. The first selected row becomes the new side and the second
     * the base side of the comparison.
     */
    private void displayDiffWindow() {
        boolean retVal = false;
        TransferSash sash;
        ClientSashForm currentSash;
        TableItem[] items;

        sash = null;
        // Progress messages go to the status bar, and also to the transfer log when the current
        // screen is a TransferSash.
        currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        if (currentSash instanceof TransferSash) {
            sash = (TransferSash) currentSash;
        }
        StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING"));
        if (sash != null) {
            sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING") + selectedTemplate);
        }
        items = table.getSelection();
        if (items != null && items.length == 2) {
            TableItem item = items[0];
            TableItem item2 = items[1];
            String revId = item.getText(0);
            String localId = item.getText(1);
            String revIdPrev = item2.getText(0);
            String localIdPrev = item2.getText(1);
            try {
                Template template1 = new LocalRevisionHistory(Session.getLastLoginUserName()).getTemplateByLocalRevisionId(selectedTemplate, revId, localId);
                Template templatePrev = new LocalRevisionHistory(Session.getLastLoginUserName()).getTemplateByLocalRevisionId(selectedTemplate, revIdPrev, localIdPrev);

                // populateComparisonWindow
                String diffPathTemplate = "../workbench_js/src/html/diff.html";
                // diff.html is read as a template and diff_template.html is written as the
                // filled-in page; both relative paths are resolved against the process working
                // directory.
                String diffUpdateTemplate = "../workbench_js/src/html/diff_template.html";
                File fileDiffPathTemplate  = new File(diffPathTemplate);
                StringBuffer sb = new StringBuffer();
                BufferedReader br = null;
                try {
                    // Each line is appended with a trailing "\n", so the copy ends in a newline
                    // even if the file does not.
                    br = new BufferedReader(new FileReader(diffPathTemplate));
                    String line = br.readLine();

                    while (line != null) {
                        sb.append(line);
                        sb.append("\n");
                        line = br.readLine();
                    }
                } finally {
                    // The reader is closed in finally; an IOException while closing is only
                    // printed and does not stop the comparison.
                    try {
                        if (br != null)
                            br.close();
                    } catch (IOException ioe){
                        ioe.printStackTrace();
                    }
                }
                // The output file is deleted and then written again through FileWriter, which uses
                // the platform default encoding.
                File f = new File(diffUpdateTemplate);
                f.delete();
                BufferedWriter out = new BufferedWriter(new FileWriter(diffUpdateTemplate));
                // %TITLE% is replaced with String.replace, which changes every occurrence, and the
                // other placeholders go through TextUtil.replaceString. For example, base ids "11"
                // and "2" produce the label "Server Revision: 11 Local Version: 2".
                String temp = sb.toString().replace("%TITLE%", selectedTemplate);
                temp = TextUtil.replaceString(temp, "%BASE_NAME%","Server Revision: " + revIdPrev + " Local Version: " + localIdPrev);
                temp = TextUtil.replaceString(temp, "%NEW_NAME%","Server Revision: " + revId + " Local Version: " + localId);
                temp = TextUtil.replaceString(temp, "%BASE_TEXT%",templatePrev.getDataForDiff());
                temp = TextUtil.replaceString(temp, "%NEW_TEXT%",template1.getDataForDiff());
                out.write(temp);
                out.close();
                // The diff window is opened on the file that was just written.
                new DiffDialog(diffUpdateTemplate);

            } catch (Throwable e) {
                StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING_ERROR"));
                if (sash != null) {
                    sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING_ERROR"));
                }
                new ExceptionScreen(e);
            }
        } else {
            // Reached when fewer or more than two rows are selected.
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_REV"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
        }
    }

    /**
     * Writes the first selected revision over the working XML file, refreshes the matching cache
     * or editor for its folder type, and records the server id and time in the preferences before
     * rebuilding the local tree. Returns false when no row is selected or when the lookup or the
     * write throws.
     */
    private boolean retrieveFile() {
        boolean retVal = false;
        TransferSash sash;
        ClientSashForm currentSash;
        ArrayList<String> params;
        TableItem[] items;

        sash = null;
        currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        if (currentSash instanceof TransferSash) {
            sash = (TransferSash) currentSash;
        }
        StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING"));
        if (sash != null) {
            sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING") + selectedTemplate);
        }
        items = table.getSelection();
        // Only the first selected row is used, even when several are selected.
        if (items != null && items.length > 0) {
            TableItem item = items[0];
            String revId = item.getText(0);
            String localId = item.getText(1);
            try {
                params = new ArrayList<String>();
                params.add(selectedTemplate);
                params.add(revId);

                Template template = new LocalRevisionHistory(Session.getLastLoginUserName()).getTemplateByLocalRevisionId(selectedTemplate, revId, localId);

                // Builds the path as the account root, the file separator, then selectedTemplate
                // plus ".xml"; with root R and template "a/b/c" this gives "R" + separator +
                // "a/b/c.xml".
                String absolutePathForFile = bc.getAccountRootDir() + File.separator + this.selectedTemplate + ".xml";
                // The data is written as UTF-8 and flushed before closing so the full text is on
                // disk before the caches are refreshed.
                BufferedWriter out = UnicodeSupport.createBufferWriter(new File(absolutePathForFile), "UTF-8");

                out.write(template.getData());
                out.flush();
                out.close();
                // Do cleanup and refresh
                String templateName = selectedTemplate.substring(selectedTemplate.lastIndexOf("/")+1);
                String path = selectedTemplate.substring(0,selectedTemplate.lastIndexOf("/"));

                // The folder type is found by substring checks in this order (inbound, outbound,
                // schedules); any other path is handled as a workflow, and the first match wins.
                if (path.indexOf("inbound_templates") != -1) {
                    // The inbound template is fetched with Session.ADD_TO_SAVE_CACHE and then
                    // passed straight to removeFromSaveCache.
                    InboundTemplateMaintenance itMaint = Session.getInboundTemplate(path, templateName + ".xml", Session.ADD_TO_SAVE_CACHE);
                    Session.removeFromSaveCache(itMaint, true);
                    retVal = true;
                    StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_LOCAL_RETRIEVING_COMPLETE") + selectedTemplate + " Revision " + localId);
                    if (sash != null) {
                        sash.append(LocalizedText.getLocalizedString("LBL_LOCAL_RETRIEVING_COMPLETE") + selectedTemplate + " Revision " + localId);
                    }
                } else if (path.indexOf("outbound_templates") != -1) {
                    OutboundTemplateMaintenance otMaint = Session.getOutboundTemplate(path, templateName + ".xml", true);
                    Session.removeFromSaveCache(otMaint, true);
                    retVal = true;
                    StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_LOCAL_RETRIEVING_COMPLETE") + selectedTemplate + " Revision " + localId);
                    if (sash != null) {
                        sash.append(LocalizedText.getLocalizedString("LBL_LOCAL_RETRIEVING_COMPLETE") + selectedTemplate + " Revision " + localId);
                    }
                } else if (path.indexOf("schedules") != -1) {
                    // Have to check if you have an active schedule editor
                    retVal = true;
                    StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_LOCAL_RETRIEVING_COMPLETE") + selectedTemplate + " Revision " + localId);
                    if (sash != null) {
                        sash.append(LocalizedText.getLocalizedString("LBL_LOCAL_RETRIEVING_COMPLETE") + selectedTemplate + " Revision " + localId);
                    }
                    // An open schedule editor is reloaded in place. Otherwise the group is the
                    // second-to-last path segment: "acct/grp/schedules" loses "/schedules" and
                    // then yields "grp".
                    if (Session.getAttribute("CURRENT_SASH") instanceof ScheduleSash) {
                        ScheduleController.reloadSchedule(false);
                    } else {
                        String wfGroup = GeneralUtil.replace(path,"//","/");
                        wfGroup = wfGroup.substring(0,wfGroup.lastIndexOf("/"));
                        wfGroup = wfGroup.substring(wfGroup.lastIndexOf("/")+1);
                        Schedule schedule = Session.getScheduleFromCache(templateName, wfGroup, account);
                        Session.removeFromSaveCache(schedule, true);
                        BridgeGateController.getInstance().loadWfGroupMap();
                    }
                } else { // Assume Workflow
                    // Have to check if you have an active workflow editor
                    retVal = true;
                    // An open workflow editor is reloaded in place. Otherwise the group is the
                    // last path segment, so "acct/workflows/grp" gives "grp", and the group map is
                    // refreshed and then reloaded.
                    if (Session.getAttribute("CURRENT_SASH") instanceof WorkflowSash) {
                        WorkflowController.reloadWorkflow(false);
                    } else {
                        String wfGroup = GeneralUtil.replace(path,"//","/");
                        wfGroup = wfGroup.substring(wfGroup.lastIndexOf("/")+1);
                        Workflow workflow = Session.getWorkflowFromCache(templateName, wfGroup, account);
                        Session.removeFromSaveCache(workflow, true);
                        bc.refreshWfGroupMap();
                        bc.loadWfGroupMap();
                    }
                    StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_LOCAL_RETRIEVING_COMPLETE") + selectedTemplate + " Revision " + localId);
                    if (sash != null) {
                        sash.append(LocalizedText.getLocalizedString("LBL_LOCAL_RETRIEVING_COMPLETE") + selectedTemplate + " Revision " + localId);
                    }
                }

                // Update REVISION_ID and DATE prefs
                this.selectedTemplate = this.selectedTemplate.toLowerCase().replace('\\','/');
                selectedTemplate =  GeneralUtil.replace(selectedTemplate, "//", "/");
                // Retrieve the prefs from the current selection
                String node = selectedTemplate + ".xml";
                if (node.startsWith("/")) {
                    node = "/bridgegate" + node;
                } else {
                    node = "/bridgegate/" + node;
                }
                Preferences prefs = Preferences.of(node.toLowerCase());

                // The old id, or "?" when none is stored, is read only for the log line.
                String oldRevisionId = prefs.get("REVISION_ID","?");
                prefs.put("REVISION_ID",""+revId);
                System.out.println("<TransferManager> Updating revision id from: " + oldRevisionId + " to : " + revId + " for node: " + node);

                // The pattern gives the abbreviated month, a two-digit day, the year and a 12-hour
                // time with an AM/PM marker, formatted in the default locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mma");
                prefs.put("DATE", dateFormat.format(new Date()));

                // The local tree is rebuilt so that it shows the new revision id and date.
                TransferController.createLocalTree();

            } catch (Exception e) {
                StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING_ERROR"));
                if (sash != null) {
                    sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING_ERROR"));
                }
                new ExceptionScreen(e);
            }
        }

        return retVal;
    }

    /**
     * A null list leaves the table empty; each Template fills the four columns in the order
     * compare and retrieve expect.
     */
    private void populateTable(ArrayList<Template> revs){
        if (revs != null) {
            revs.forEach(template -> {
                TableItem item = new TableItem(table, SWT.NONE);
                item.setImage(0, ImageManager.imgRevisionHistory16);
                item.setText(0, template.getRevisionId());
                item.setText(1, template.getLocalRevisionId());
                item.setText(2, template.getLastModifiedDate());
                item.setText(3, template.getComment());
            });
        }
    }

    /**
     * Used when a second open request finds this instance registered in Session.
     */
    public void requestFocus() {
        shell.setFocus();
    }
}
