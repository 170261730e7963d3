/*
 * Shows the server-side revision history of the file selected in the transfer screen's server
 * tree, and lets the user restore one revision, restore grouped files, or compare two revisions.
 * The constructor requests the history and parses it in populateTable into the top table and into
 * groupInfo, which holds each revision's grouped files. It then runs a modal event loop until the
 * shell is disposed. The retrieveFile and retrieveGroupFile methods write fetched data under the
 * account root, checked by resolveInAccountRoot, then drop cached copies and record the revision
 * id in preferences. A Session attribute holds the open instance, so a second construction focuses
 * the existing dialog instead of building another.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.connection.GUIServletConnection;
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
import java.util.HashMap;
import java.util.StringTokenizer;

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

public class TemplateRevisionHistoryDialog {
	/**
	 * Dialog shell; stays null when the constructor returns early, so requestFocus is only valid
	 * on a registered instance.
	 */
	Shell shell;
	/**
	 * Top table with one row per revision; its selection drives the bottom table and is read by
	 * retrieveFile and displayDiffWindow.
	 */
	Table table;
	/**
	 * Bottom table listing the files grouped with the selected revision; its selected rows are
	 * what retrieveGroupFile restores.
	 */
	Table assocTable;
	/**
	 * Server path of the tracked file, built from the account name and the tree path. It is sent
	 * as the first parameter of the history, retrieve and compare requests, and both retrieve
	 * methods overwrite it with a lowercased, slash-normalized path.
	 */
	String selectedTemplate;
	/**
	 * Account name read from the Session; also passed to the schedule and workflow cache lookups.
	 */
	String account;
	/**
	 * Maps a revision id (the column 0 text of the top table) to a flat list of grouped-file rows,
	 * four strings per row in the order revision id, user, date, path.
	 */
	HashMap<String, ArrayList<String>> groupInfo = new HashMap<>();
	BridgeGateController bc = BridgeGateController.getInstance();

	/**
	 * Builds and runs the dialog only when exactly one server-tree node is selected; with none or
	 * several, nothing is shown. The call blocks in the event loop at the end until the dialog is
	 * closed.
	 */
	public TemplateRevisionHistoryDialog () {
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		// The cast assumes the current sash is a TransferSash; any other sash type throws
		// ClassCastException here.
		TransferSash sash = (TransferSash)currentSash;
		Tree workflowTree = sash.serverTree;
		TreeItem[] items = workflowTree.getSelection();

		if (items != null && items.length == 1) {
			this.account = (String) Session.getAttribute("ACCOUNT_NAME");
			// If the tree path begins with a slash, this gives acct//inbound_templates/T1, which
			// the next line collapses to acct/inbound_templates/T1.
			this.selectedTemplate = this.account + "/"  + TransferController.constructPathForTreeItem(items[0]);
			this.selectedTemplate = GeneralUtil.replace(this.selectedTemplate, "//", "/");

			// Request Revision History
			String templateData = null;
			try {
				ArrayList params = new ArrayList();
				params.add(this.selectedTemplate);
				// If the request throws, templateData stays null, the exception screen is shown
				// and populateTable later adds no rows.
				ArrayList portalReturnValues = GUIServletConnection.sendRequest("_RRH", params);

				templateData = "";
				// Only entries at even indexes (0, 2, 4, ...) of the reply are joined into the
				// history text; odd-indexed entries are skipped.
				for (int i=0;i < portalReturnValues.size();i+=2) {
					templateData += (String)portalReturnValues.get(i);
				}
			} catch (Exception e) {
				new ExceptionScreen(e);
			}

			// Only one instance is kept in the Session; if one is already registered, it is
			// focused and this constructor returns without building a shell.
			if (Session.getAttribute("TemplateRevisionHistoryDialog") != null) {
				TemplateRevisionHistoryDialog cvd;
				try {
					cvd = (TemplateRevisionHistoryDialog)Session.getAttribute("TemplateRevisionHistoryDialog");
					cvd.requestFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			Display display = (Display)Session.getAttribute("DISPLAY");
			// Registered before the shell opens; every close path (window close, Escape, Close
			// button, a successful retrieve) clears it again so the next call builds a fresh
			// dialog.
			Session.setAttribute("TemplateRevisionHistoryDialog", this);
			// Application modal, so other client windows take no input while the dialog is open.
			this.shell = new Shell (display,SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL|SWT.RESIZE);
			// The window title key depends on the product brand reported by ClientController.
			if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
				this.shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
			} else {
				this.shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
			}
			shell.setSize(750, 600);
			shell.setImage(ImageManager.imgApplicationIcon16);

			// Centers the 750x600 shell over the workbench using the shell's own width and height.
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);

			shell.setLocation(x, y);
			shell.addShellListener(new ShellAdapter() {
	 			public void shellClosed(ShellEvent e) {
					Session.setAttribute("TemplateRevisionHistoryDialog", null);
	 			}
			});
			// dispose() does not fire the SWT Close event, so the Escape handler clears the
			// Session attribute itself instead of relying on the shellClosed listener.
			shell.addListener(SWT.Traverse, new Listener () {
				public void handleEvent(Event e){
					if (e.detail == SWT.TRAVERSE_ESCAPE) {
						Session.setAttribute("TemplateRevisionHistoryDialog", null);
						shell.dispose();
					}
				}
			});

			Label lblTitle = new Label(this.shell,SWT.NONE);
			lblTitle.setBackground(Session.getWhite());
			lblTitle.setFont(Session.getDialogTitleFont());
			lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_REVISION_HISTORY_TIT"));

			Label lblDescription = new Label(this.shell,SWT.NONE);
			lblDescription.setBackground(Session.getWhite());
			lblDescription.setFont(Session.getDialogDescriptionFont());
			lblDescription.setText("   " +LocalizedText.getLocalizedString("DIAG_REVISION_HISTORY_DESC"));

			Label lblAssocTableTitle = new Label(this.shell,SWT.NONE);
			// Heading for the bottom table, followed by the full server path of the tracked file.
			lblAssocTableTitle.setText("   " + LocalizedText.getLocalizedString("DIAG_REVISION_HISTORY_TIT_2") + this.selectedTemplate);

			Label lblBlackLine = new Label(this.shell,SWT.NONE);
			lblBlackLine.setImage(ImageManager.imgBlackLine);

			Label lblBlackLine2 = new Label(this.shell,SWT.NONE);
			lblBlackLine2.setImage(ImageManager.imgBlackLine);

			Label lblBlueSwoosh = new Label(this.shell,SWT.NONE);
			lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

			Label lblHint = new Label(this.shell,SWT.NONE);
			lblHint.setBackground(Session.getLightGray());
			lblHint.setFont(Session.getDefaultSystemFontSmall());
			lblHint.setText("   " + LocalizedText.getLocalizedString("DIAG_COMMENT_HINT"));

			// Multi-select so that two rows can be chosen for comparison; retrieve still requires
			// exactly one.
			this.table = new Table(this.shell, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			this.table.setLinesVisible (true);
			this.table.setHeaderVisible (true);
			TableColumn column = new TableColumn(this.table, SWT.NONE);
			column.setText("Revision Id");
			column.setWidth(75);
			column = new TableColumn(this.table, SWT.NONE);
			column.setText("User");
			column.setWidth(150);
			column = new TableColumn(this.table, SWT.NONE);
			column.setText("Date");
			column.setWidth(150);
			column = new TableColumn(this.table, SWT.NONE);
			column.setText("Comment");
			column.setWidth(200);
			column = new TableColumn(this.table, SWT.NONE);
			column.setText("Associated Files");
			column.setWidth(200);

			// Rebuilds the bottom table from groupInfo for the first selected revision.
			// setItemCount(0) removes the old rows before new ones are added. The list is read
			// four strings at a time, so a list of 8 strings yields two rows.
			this.table.addListener(SWT.Selection, new Listener () {
				public void handleEvent(Event e){
					int idx=0;
					assocTable.clearAll();
					assocTable.setTopIndex(0);
					assocTable.setItemCount(0);
					TableItem[] selection = table.getSelection();
					if (selection.length > 0) {
						TableItem ti = selection[0];
						// Lookup is by the revision id text, so when two records share an id, this
						// shows the list stored by the last one parsed.
						ArrayList lst = groupInfo.get(ti.getText(0));
						while (lst.size() > idx) {
							TableItem itemA = new TableItem(assocTable, SWT.NONE);
							itemA.setImage(0, ImageManager.imgRevisionHistory16);
							itemA.setText(0,(String) lst.get(idx++));
							itemA.setText(1,(String) lst.get(idx++));
							itemA.setText(2,(String) lst.get(idx++));
							itemA.setText(3,(String) lst.get(idx++));
						}
					}
				}
			});

			// Double-click shows the first selected revision's id, user, date and comment in a
			// message box; the associated-files column is not included.
			this.table.addListener(SWT.MouseDoubleClick, new Listener () {
				public void handleEvent(Event e){
					String string = "";
					TableItem[] selection = table.getSelection();
					if (selection.length > 0) {
						MessageBox box = new MessageBox(shell, 800);
						TableItem ti = selection[0];
						box.setText("Revision: " + ti.getText(0));
						String msg = "Revision: " + ti.getText(0) +"\n";
						msg += "User: " + ti.getText(1) +"\n";
						msg += "Date: " + ti.getText(2) +"\n";
						msg += "Comment: " + ti.getText(3) +"\n";
						box.setMessage(msg);
						box.open();
					}
				}
			});

			// Bottom table columns match the four-string rows stored in groupInfo: revision id,
			// user, date, file path.
			this.assocTable = new Table(this.shell, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			this.assocTable.setLinesVisible (true);
			this.assocTable.setHeaderVisible (true);
			column = new TableColumn(this.assocTable, SWT.NONE);
			column.setText("Revision Id");
			column.setWidth(75);
			column = new TableColumn(this.assocTable, SWT.NONE);
			column.setText("User");
			column.setWidth(150);
			column = new TableColumn(this.assocTable, SWT.NONE);
			column.setText("Date");
			column.setWidth(150);
			column = new TableColumn(this.assocTable, SWT.NONE);
			column.setText("File");
			column.setWidth(350);

			Button btnCancel = new Button(this.shell, SWT.PUSH);
			btnCancel.setText(LocalizedText.getLocalizedString("BTN_CLOSE"));
			// Clears the Session attribute before disposing, for the same reason as the Escape
			// handler.
			btnCancel.addListener(SWT.Selection, new Listener () {
				public void handleEvent(Event event){
					Session.setAttribute("TemplateRevisionHistoryDialog", null);
					shell.dispose();
				}
			});

			Button btnRetrieve = new Button(this.shell, SWT.PUSH);
			btnRetrieve.setText(LocalizedText.getLocalizedString("BTN_RETRIEVE"));
			// Restoring needs exactly one selected revision; the dialog closes only when
			// retrieveFile returns true and otherwise stays open for another attempt.
			btnRetrieve.addListener(SWT.Selection, new Listener () {
				public void handleEvent(Event event){
					if (table.getSelectionCount() != 1) {
						MessageBox box = new MessageBox(shell, 800);
						box.setText("Select a file");
						box.setMessage("You must select ONE revision from the top revision history table.");
						box.open();
					} else {
						if (retrieveFile()) {
							Session.setAttribute("TemplateRevisionHistoryDialog", null);
							shell.dispose();
						}
					}
				}
			});

			Button btnRetrieveGroup = new Button(this.shell, SWT.PUSH);
			btnRetrieveGroup.setText(LocalizedText.getLocalizedString("BTN_RETRIEVE"));
			btnRetrieveGroup.addListener(SWT.Selection, new Listener () {
				public void handleEvent(Event event){
					// Any number of bottom-table rows may be restored at once; the dialog closes
					// when retrieveGroupFile reports that at least one row got through.
					if (assocTable.getSelectionCount() == 0) {
						MessageBox box = new MessageBox(shell, 800);
						box.setText("Select a file");
						box.setMessage("You must select one or more files from the Associated File table (Bottom table).");
						box.open();
					} else {
						if (retrieveGroupFile()) {
							Session.setAttribute("TemplateRevisionHistoryDialog", null);
							shell.dispose();
						}
					}
				}
			});


			Button btnDiff = new Button(this.shell, SWT.PUSH);
			btnDiff.setText(LocalizedText.getLocalizedString("BTN_COMPARE"));
			// Compare needs two selected revisions; displayDiffWindow checks the count and shows
			// an error box otherwise.
			btnDiff.addListener(SWT.Selection, new Listener () {
				public void handleEvent(Event event){
					displayDiffWindow();
				}
			});

			// The swoosh image is anchored 47 pixels from the right edge. The title and
			// description stop at that same offset so they never overlap it.
			FormLayout form = new FormLayout();
			this.shell.setLayout(form);
			FormData data;

			data = new FormData();
			data.top = new FormAttachment(0,0);
			data.left = new FormAttachment(100,-47);
			data.height = 40;
			lblBlueSwoosh.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0,0);
			data.left = new FormAttachment(0,0);
			data.right = new FormAttachment(100,-47);
			data.height = 20;
			lblTitle.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblTitle,0);
			data.left = new FormAttachment(0,0);
			data.right = new FormAttachment(100,-47);
			data.height = 20;
			lblDescription.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblBlueSwoosh,0);
			data.left = new FormAttachment(0,0);
			data.right = new FormAttachment(100,0);
			data.height = 5;
			lblBlackLine.setLayoutData(data);

			// The top table has a fixed 200-pixel height under the black line; only the bottom
			// table grows when the shell is resized.
			data = new FormData();
			data.top = new FormAttachment(lblBlackLine,10);
			data.left = new FormAttachment(0,10);
			data.right = new FormAttachment(100,-10);
			data.height = 200;
			this.table.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(this.table,10);
			data.right = new FormAttachment(100,-10);
			data.height = 22;
			data.width = 100;
			btnDiff.setLayoutData(data);

			// Retrieve sits to the left of Compare, and both are right-aligned under the top
			// table.
			data = new FormData();
			data.top = new FormAttachment(this.table,10);
			data.right = new FormAttachment(btnDiff,-10);
			data.height = 22;
			data.width = 100;
			btnRetrieve.setLayoutData(data);

			data = new FormData();
			// The separator line and the bottom table's heading are placed relative to the
			// Retrieve button, so they move if the top table's height changes.
			data.top = new FormAttachment(btnRetrieve,4);
			data.left = new FormAttachment(0,4);
			data.right = new FormAttachment(100,-4);
			data.height = 1;
			lblBlackLine2.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(btnRetrieve,10);
			data.left = new FormAttachment(0,0);
			data.height = 18;
			lblAssocTableTitle.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblAssocTableTitle,5);
			data.left = new FormAttachment(0,10);
			data.right = new FormAttachment(100,-10);
			// The bottom edge sits at 95% of the shell height minus 25 pixels, leaving room for
			// the Close row and the hint below. This table absorbs any change in shell height.
			data.bottom = new FormAttachment(95, -25);
			this.assocTable.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(this.assocTable,10);
			data.right = new FormAttachment(100,-10);
			data.height = 22;
			data.width = 100;
			btnCancel.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(this.assocTable,10);
			data.right = new FormAttachment(btnCancel,-10);
			data.height = 22;
			data.width = 100;
			btnRetrieveGroup.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(btnCancel,10);
			data.left = new FormAttachment(0,0);
			data.height = 22;
			lblHint.setLayoutData(data);

			// Rows are filled before the shell opens so the table is complete when first shown;
			// the default button makes Enter trigger Close.
			this.populateTable(templateData);
			shell.setDefaultButton(btnCancel);
			shell.open ();
			Utils.changeStyles(shell);
			// Local event loop: the constructor returns only after one of the close paths disposes
			// the shell.
			while (!shell.isDisposed ()) {
				if (!display.readAndDispatch ()) {
					display.sleep ();
				}
			}
		}
	}

	/**
	 * Restores the revision selected in the top table into the local account directory. It returns
	 * true once the cache or reload step for the file's kind has run. Any exception shows the
	 * status error and the exception screen, and the result stays false unless that step was
	 * already reached.
	 */
	private boolean retrieveFile() {
		boolean retVal = false;
		TransferSash sash = null;
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		// The status log is appended only when the transfer screen is current; otherwise only the
		// status bar text changes.
		if (currentSash instanceof TransferSash) {
			sash = (TransferSash)currentSash;
		}
		StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING"));
		TableItem[] items = this.table.getSelection();
		if (items != null && items.length > 0) {
			TableItem item = items[0];
			String revId = item.getText(0);
			if (sash != null) {
				sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING") + this.selectedTemplate + " : Revision = " + revId);
			}
			try {
				ArrayList params = new ArrayList();
				params.add(this.selectedTemplate);
				params.add(revId);
				String fileData = "";

				// The reply is joined the same way as the history request: even-indexed entries
				// are concatenated into the file text.
				ArrayList portalReturnValues = GUIServletConnection.sendRequest("_RSR", params);
				for (int i=0;i < portalReturnValues.size();i+=2) {
					fileData+= (String)portalReturnValues.get(i);
				}

				String path = this.selectedTemplate;

				// The .xml extension is appended to selectedTemplate. resolveInAccountRoot throws
				// before anything is written if the canonical target lies outside the account
				// root.
				String absolutePathForFile = bc.getAccountRootDir() + File.separator  + path  + ".xml";
				File targetFile = resolveInAccountRoot(absolutePathForFile);
				BufferedWriter out = UnicodeSupport.createBufferWriter(targetFile,"UTF-8");
				out.write(fileData);
				out.flush();
				out.close();

				// Drop the in memory copy so the file saved on the disk is used.
				String templateName = this.selectedTemplate.substring(this.selectedTemplate.lastIndexOf("/") + 1);
				// Splits at the last slash, so acct/inbound_templates/T1 gives templateName T1 and
				// path acct/inbound_templates.
				path = this.selectedTemplate.substring(0, this.selectedTemplate.lastIndexOf("/"));
				// The file kind is chosen by substring of the parent path, tested in this order:
				// inbound_templates, outbound_templates, schedules, and anything else is handled
				// as a workflow. A path containing more than one of these matches the first.
				if (path.indexOf("inbound_templates") != -1) {
					InboundTemplateMaintenance itMaint = Session.getInboundTemplate(path, templateName + ".xml",Session.ADD_TO_SAVE_CACHE);
					Session.removeFromSaveCache(itMaint, true);
					retVal = true;
					StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));
					if (sash != null) {
						sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));
					}
				} else if (path.indexOf("outbound_templates") != -1) {
					OutboundTemplateMaintenance otMaint = Session.getOutboundTemplate(path, templateName + ".xml",true);
					Session.removeFromSaveCache(otMaint, true);
					retVal = true;
					StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));
					if (sash != null) {
						sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));
					}
				} else if (path.indexOf("schedules") != -1) {
					retVal = true;
					StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));
					if (sash != null) {
						sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));
					}
					// When the schedule screen is current, it is reloaded directly. Otherwise the
					// cached schedule is dropped and the group map is reloaded. The group is the
					// segment above the schedules folder: acct/groupA/schedules gives groupA.
					if (Session.getAttribute("CURRENT_SASH") instanceof ScheduleSash) {
						ScheduleController.reloadSchedule(false);
					} else {
						String wfGroup = GeneralUtil.replace(path, "//", "/");
						wfGroup = wfGroup.substring(0, wfGroup.lastIndexOf("/"));
						wfGroup = wfGroup.substring(wfGroup.lastIndexOf("/") + 1);

						Schedule schedule = Session.getScheduleFromCache(templateName,wfGroup,this.account);
						Session.removeFromSaveCache(schedule, true);
						BridgeGateController.getInstance().loadWfGroupMap();
					}
				} else {
					retVal = true;

					// For workflows, the group is the last segment of the parent path, so
					// acct/groupA gives groupA; the group map is refreshed and then loaded.
					if (Session.getAttribute("CURRENT_SASH") instanceof WorkflowSash) {
						WorkflowController.reloadWorkflow(false);
					} else {
						String wfGroup = GeneralUtil.replace(path, "//", "/");
						wfGroup = wfGroup.substring(wfGroup.lastIndexOf("/") + 1);
						Workflow workflow = Session.getWorkflowFromCache(templateName,wfGroup,this.account);
						Session.removeFromSaveCache(workflow, true);
						bc.refreshWfGroupMap();
						bc.loadWfGroupMap();
					}
					StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));

					if (sash != null) {
						sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));
					}
				}

				// selectedTemplate keeps this lowercased, forward-slash form for any later call on
				// this instance.
				this.selectedTemplate = this.selectedTemplate.toLowerCase().replace('\\', '/');
				this.selectedTemplate = GeneralUtil.replace(this.selectedTemplate, "//", "/");

				// Preferences node example: acct/inbound_templates/t1 becomes
				// /bridgegate/acct/inbound_templates/t1.xml; checking for a leading slash avoids a
				// doubled one.
				String node = this.selectedTemplate + ".xml";
				if (node.startsWith("/")) {
					node = "/bridgegate" + node;
				} else {
					node = "/bridgegate/" + node;
				}
				
				Preferences prefs = Preferences.of(node.toLowerCase());

				// The previous id, or ? when none is stored, is only logged. REVISION_ID and DATE
				// then record which server revision is now local and when it was restored.
				String oldRevisionId = prefs.get("REVISION_ID", "?");
				prefs.put("REVISION_ID", ""+revId);
				System.out.println("<TransferManager> Updating revision id from: " + oldRevisionId + " to : " + revId + " for node: " + node);
				// Set date
				SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mma");
				// The date uses the default locale: abbreviated month, day, year and a 12-hour
				// time with an AM/PM marker.
				prefs.put("DATE", dateFormat.format(new Date()));
				
				// The local tree is rebuilt so the restored file appears; an exception in any
				// earlier step skips this.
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
	 * Restores each selected bottom-table row in turn, each in its own try, so a failing row shows
	 * the exception screen and the loop moves on. Returns true if any row reached its cache or
	 * reload step, even when others failed.
	 */
	private boolean retrieveGroupFile() {
		boolean retVal = false;
		TransferSash sash = null;
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		if (currentSash instanceof TransferSash) {
			sash = (TransferSash)currentSash;
		}
		StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING"));
		TableItem[] items = this.assocTable.getSelection();
		int idx=0;
		while (items != null && idx < items.length) {
			TableItem item = items[idx++];
			String revId = item.getText(0);
			// Column 3 holds the full path including its extension, so unlike retrieveFile no .xml
			// is appended for the write or for the preferences node.
			String fullpath = item.getText(3);

			// A trailing .xml is removed from the name, so acct/inbound_templates/T1.xml gives T1,
			// and the next lines give path acct/inbound_templates.
			String templateName = fullpath.substring(fullpath.lastIndexOf("/") + 1);
			if (templateName.endsWith(".xml")) {
				templateName = templateName.substring(0, templateName.length() - 4); // remove the .xml
			}
			String path = fullpath.substring(0, fullpath.lastIndexOf("/"));
			if (sash != null) {
				sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING") + fullpath + " : Revision = " + revId);
			}
			try {
				ArrayList params = new ArrayList();
				params.add(fullpath);
				params.add(revId);
				String fileData = "";

				// Each row is fetched with its own request, using the row's own path and revision
				// id rather than selectedTemplate.
				ArrayList portalReturnValues = GUIServletConnection.sendRequest("_RSR", params);
				for (int i=0;i < portalReturnValues.size();i+=2) {
					fileData+= (String)portalReturnValues.get(i);
				}

				// fullpath is written as given under the account root; resolveInAccountRoot
				// rejects any target whose canonical form escapes it.
				String absolutePathForFile = bc.getAccountRootDir() + File.separator + fullpath;
				File targetFile = resolveInAccountRoot(absolutePathForFile);
				BufferedWriter out = UnicodeSupport.createBufferWriter(targetFile,"UTF-8");
				out.write(fileData);
				out.flush();
				out.close();

				// Drop the in memory copy so the file saved on the disk is used.
				if (path.indexOf("inbound_templates") != -1) {
					InboundTemplateMaintenance itMaint = Session.getInboundTemplate(path, templateName + ".xml",Session.ADD_TO_SAVE_CACHE);
					Session.removeFromSaveCache(itMaint, true);
					retVal = true;
					StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));
					if (sash != null) {
						sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));
					}
				} else if (path.indexOf("outbound_templates") != -1) {
					OutboundTemplateMaintenance otMaint = Session.getOutboundTemplate(path, templateName + ".xml",true);
					Session.removeFromSaveCache(otMaint, true);
					retVal = true;
					StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));
					if (sash != null) {
						sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));
					}
				} else if (path.indexOf("schedules") != -1) {
					retVal = true;
					StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));
					if (sash != null) {
						sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));
					}
					if (Session.getAttribute("CURRENT_SASH") instanceof ScheduleSash) {
						ScheduleController.reloadSchedule(false);
					} else {
						String wfGroup = GeneralUtil.replace(path, "//", "/");
						wfGroup = wfGroup.substring(0, wfGroup.lastIndexOf("/"));
						wfGroup = wfGroup.substring(wfGroup.lastIndexOf("/") + 1);

						Schedule schedule = Session.getScheduleFromCache(templateName,wfGroup,this.account);
						Session.removeFromSaveCache(schedule, true);
						BridgeGateController.getInstance().loadWfGroupMap();
					}
				} else {
					retVal = true;

					if (Session.getAttribute("CURRENT_SASH") instanceof WorkflowSash) {
						WorkflowController.reloadWorkflow(false);
					} else {
						String wfGroup = GeneralUtil.replace(path, "//", "/");
						wfGroup = wfGroup.substring(wfGroup.lastIndexOf("/") + 1);
						Workflow workflow = Session.getWorkflowFromCache(templateName,wfGroup,this.account);

						Session.removeFromSaveCache(workflow, true);
						bc.refreshWfGroupMap();
						bc.loadWfGroupMap();
					}
					StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));

					if (sash != null) {
						sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING_COMPLETE"));
					}
				}

				// After the loop, selectedTemplate holds the normalized path of the last row
				// processed.
				this.selectedTemplate = fullpath.toLowerCase().replace('\\', '/');
				this.selectedTemplate = GeneralUtil.replace(this.selectedTemplate, "//", "/");

				// No extension is added here because fullpath already carries one.
				String node = this.selectedTemplate;
				if (node.startsWith("/")) {
					node = "/bridgegate" + node;
				} else {
					node = "/bridgegate/" + node;
				}
				Preferences prefs = Preferences.of(node.toLowerCase());

				String oldRevisionId = prefs.get("REVISION_ID", "?");
				prefs.put("REVISION_ID", ""+revId);
				System.out.println("<TransferManager> Updating revision id from: " + oldRevisionId + " to : " + revId + " for node: " + node);
				// Set date
				SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mma");
				prefs.put("DATE", dateFormat.format(new Date()));

			} catch (Exception e) {
				StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING_ERROR"));
				if (sash != null) {
					sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING_ERROR"));
				}
				new ExceptionScreen(e);
			}
		}

		// Reload the local tree
		TransferController.createLocalTree();
		// The local tree was rebuilt once after the loop, whether or not any row succeeded; retVal
		// only tells whether some row did.
		return retVal;
	}

	/*
	 	Records are separated by 0x1e and fields by 0x1f:
	 	user, date, revision id, comment, group size, followed by
	 	pairs of revision id and path for each grouped file.
	 */
	private void populateTable (String templateData) {
		// A null argument, left by a failed request, adds nothing. Each record becomes one
		// top-table row; missing trailing fields stay empty, and a missing group size shows as 0.
		if (templateData != null) {
			// StringTokenizer skips empty tokens, so consecutive or trailing record separators add
			// no blank rows.
			StringTokenizer tokenizer = new StringTokenizer(templateData,((char)0x1e)+"");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				// String.split drops trailing empty fields, so a record ending in empty fields
				// yields a shorter array, and those fields take the defaults below.
				String[] splits = token.split(((char)0x1f)+"");
				String thisUser = "";
				String thisDate = "";
				String thisRevId = "";
				String thisComment = "";
				String thisGrp = "0"; // Normally we do not group files.
				if (splits.length > 0) {
					thisUser = splits[0];
				}
				if (splits.length > 1) {
					thisDate = splits[1];
				}
				if (splits.length > 2) {
					thisRevId = splits[2];
				}
				if (splits.length > 3) {
					thisComment = splits[3];
				}
				if (splits.length > 4) {
					thisGrp = splits[4];
				}
				TableItem item = new TableItem(this.table, SWT.NONE);
				item.setImage(0, ImageManager.imgRevisionHistory16);
				item.setText(0,thisRevId);
				item.setText(1,thisUser);
				item.setText(2,thisDate);
				item.setText(3,thisComment);
				// The group-size text is shown as sent and is not checked against the number of
				// pairs parsed below.
				item.setText(4,thisGrp + " files uploaded with this file.");

				// Populate the associated table (group) data to render if the
				// user clicks on the regular table.
				int idx=5;
				ArrayList lst = new ArrayList();
				// Pairs start at field 5 and are read while two fields remain: 9 fields give pairs
				// (5,6) and (7,8), while 8 fields give one pair and field 7 is ignored. Each pair
				// becomes four list entries, reusing the record's user and date.
				while (idx+2 <= splits.length) {
					String grpRevId = splits[idx++];
					lst.add(grpRevId);
					lst.add(thisUser);
					lst.add(thisDate);
					String grpPath = splits[idx++];
					lst.add(grpPath);
				}
				// Keyed by revision id; a later record with the same id replaces the earlier list.
				groupInfo.put(thisRevId, lst);
			}
		}
	}

	/**
	 * Called by the constructor on the already registered instance to bring its shell to the front
	 * instead of opening another.
	 */
	public void requestFocus() {
		this.shell.setFocus();
	}

	/**
	 * Canonicalizes the account root and the target, resolving .. segments and symbolic links,
	 * then walks the target's ancestors looking for the root. Example: root /data/acct and
	 * /data/acct/../x.xml resolve to /data/x.xml, whose ancestors /data and / never equal the
	 * root, so IOException is thrown. The root itself is never accepted, because the walk starts
	 * at the parent.
	 */
	private File resolveInAccountRoot(String absolutePathForFile) throws IOException {
		File base = new File(bc.getAccountRootDir() + File.separator).getCanonicalFile();
		File target = new File(absolutePathForFile).getCanonicalFile();
		for (File p = target.getParentFile(); p != null; p = p.getParentFile()) {
			if (p.equals(base)) {
				return target;
			}
		}
		throw new IOException("Path is outside the account root directory: " + absolutePathForFile);
	}

	/**
	 * Fetches the two selected revisions, wraps each in a Template, and substitutes them into an
	 * HTML page that DiffDialog shows. Any other selection count only shows an error box.
	 */
	private void displayDiffWindow() {
		boolean retVal = false;
		TransferSash sash = null;
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		if (currentSash instanceof TransferSash) {
			sash = (TransferSash)currentSash;
		}
		StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING"));
		if (sash != null) {
			sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING") + this.selectedTemplate);
		}
		TableItem[] items = this.table.getSelection();
		if (items != null && items.length == 2) {
			// The first selected row becomes the new side and the second the base side. Column 1
			// is the user column, used in the page headings.
			TableItem item = items[0];
			TableItem item2 = items[1];

			String revId = item.getText(0);
			String localId = item.getText(1);
			String revIdPrev = item2.getText(0);
			String localIdPrev = item2.getText(1);

			try {
				ArrayList params = new ArrayList();
				params.add(this.selectedTemplate);
				params.add(revId);
				String fileData = "";

				// Each revision is fetched with its own request, joining even-indexed reply
				// entries as the other methods do.
				ArrayList portalReturnValues = GUIServletConnection.sendRequest("_RSR", params);
				for (int i = 0; i < portalReturnValues.size(); i += 2) {
					fileData+= (String)portalReturnValues.get(i);
				}

				Template template = new Template(this.selectedTemplate, fileData, "", revId);

				params = new ArrayList();
				params.add(this.selectedTemplate);
				params.add(revIdPrev);
				fileData = "";

				portalReturnValues = GUIServletConnection.sendRequest("_RSR", params);
				for (int i = 0; i<portalReturnValues.size(); i+=2) {
					fileData+= (String)portalReturnValues.get(i);
				}

				Template templatePrev = new Template(this.selectedTemplate,fileData,"",revIdPrev);
				// Both paths are relative to the process working directory: diff.html is read as
				// the page template, and diff_template.html is deleted and rewritten on every
				// comparison.
				String diffPathTemplate = "../workbench_js/src/html/diff.html";
				String diffUpdateTemplate = "../workbench_js/src/html/diff_template.html";

				File diffFile = new File(diffPathTemplate);

				StringBuffer sb = new StringBuffer();

				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(diffPathTemplate));

					String line = br.readLine();
					while(line != null) {
						sb.append(line);
						sb.append("\n"); // Adding eol
						line = br.readLine();
					}
				} finally {
					try {
						if (br != null) {
							br.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				File f = new File(diffUpdateTemplate);
				f.delete();
				BufferedWriter out = new BufferedWriter(new FileWriter(diffUpdateTemplate));
				// %TITLE% is replaced with String.replace, which covers every occurrence. The
				// other placeholders get the revision headings and each template's getDataForDiff
				// text through TextUtil.replaceString.
				String temp = sb.toString().replace("%TITLE%", this.selectedTemplate);
				temp = TextUtil.replaceString(temp, "%BASE_NAME%", "Server Revision: " + revIdPrev + " Updated by: " + localIdPrev);
				temp = TextUtil.replaceString(temp, "%NEW_NAME%", "Server Revision: " + revId + " Update by: " + localId);
				temp = TextUtil.replaceString(temp, "%BASE_TEXT%", templatePrev.getDataForDiff());
				temp = TextUtil.replaceString(temp, "%NEW_TEXT%", template.getDataForDiff());
				out.write(temp);
				out.close();
				new DiffDialog(diffUpdateTemplate);
			} catch (Throwable e) {
				StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_RETRIEVING_ERROR"));
				if (sash != null) {
					sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING_ERROR"));
				}
				new ExceptionScreen(e);
			}
		} else {
			// Shown for zero, one, or three or more selected rows, since the comparison needs
			// exactly two.
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_REV"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}
}
