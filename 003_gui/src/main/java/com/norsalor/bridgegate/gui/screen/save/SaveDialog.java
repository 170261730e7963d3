/*
 * Lists every unsaved workflow, schedule, inbound template and outbound template in an SWT dialog,
 * and lets the user verify, save, revert or diff the ticked rows. The constructor builds the
 * widgets and opens the shell, fills the table through populate under a busy indicator, and then
 * runs its own event loop, so it returns only once the shell is disposed. Each table row carries
 * its edited object under the key "MAINTENANCE_CLASS" and its checkbox under "CHECKBOX". doVerify,
 * doSave, doRevert and displayDiffWindow each walk those rows and dispatch on the object's type,
 * while the status text in column 5 decides which rows later actions still consider. Shared state
 * lives in Session: "SAVE_DIALOG_VISIBLE" points at the open dialog, the edited objects are
 * dropped from the session save cache as they are saved or reverted, and "LAST_SAVED_ITEMS"
 * receives the identities of saved rows.
 */
package com.norsalor.bridgegate.gui.screen.save;

import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.comp.CommentDialog;
import com.norsalor.bridgegate.gui.comp.DiffDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleController;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleSash;
import com.norsalor.bridgegate.gui.screen.transfer.TransferController;
import com.norsalor.bridgegate.gui.screen.transfer.TransferSash;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleTemplateMaintenance;
import com.norsalor.bridgegate.templateHistory.LocalRevisionHistory;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.warnings.Warning;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.oam.Template;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Cursor;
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
import org.eclipse.swt.widgets.Text;

public class SaveDialog
{
	Display display;
	Shell shell;
	/**
	 * Columns by index: 0 checkbox editor, 1 type, 2 account, 3 workflow group, 4 name, 5 status.
	 * Later code reads status through getText(5).
	 */
	Table table;
	/**
	 * Instruction line above the table; it is rewritten after each verification to tell the user
	 * whether warnings were found.
	 */
	Label lblMessage;
	/**
	 * Used only to find the account root directory when scanning outbound templates for
	 * dependencies.
	 */
	BridgeGateController bc = BridgeGateController.getInstance();
	Button btnViewWarnings;
	Button btnVerifyAndSave;
	Button btnClose;
	Button btnSelectall;
	Button btnSaveLocalHistory;
	Button btnDiff;
	Button btnRevert;
	Text commentNote;	
	/**
	 * Every doVerify run appends the warnings of each checked row to this list, and nothing in
	 * this class removes them.
	 */
	ArrayList<Warning> warnings = new ArrayList<Warning>();
	/**
	 * Holds one warning list per checked row that produced warnings in the latest doVerify run. It
	 * is replaced at the start of each run and is what WarningsDialog receives.
	 */
	ArrayList tempList = new ArrayList();
	boolean autoVerify = false;
	/**
	 * Taken from Session.saveCache at the end of populate; doMappingChanges reads
	 * "MAPPING_CHANGES" from it, so populate must run before any save.
	 */
	HashMap saveCache;
	/**
	 * When true, populate verifies every row at once and switches the main button straight to save
	 * mode; when false the button starts in verify mode.
	 */
	boolean autoVerifyItems = true;
	/**
	 * When set from the "VIEW_SOURCE" session flag, populate saves all ticked rows right away,
	 * routes to the matching screen and closes the dialog.
	 */
	boolean saveAfterwarning = false;


	/**
	 * Results of getIsSelectedAll; a mixed selection is reported as 4.
	 */
	private final int SELECTED_ALL   = 1;
	private final int SELECTED_NONE  = 2;
	/**
	 * Placeholder label for the main button while rows load. Its click handler matches only the
	 * localized verify or save labels, so this text never triggers an action.
	 */
	private static final String IS_RUNNING = "Please Wait...";
	/**
	 * Identities shaped "type~~~account~~~group~~~name", added by setSaved and joined with "|"
	 * into the "LAST_SAVED_ITEMS" session attribute after each save or revert.
	 */
	List<String> lastSaved = Lists.newArrayList();

	/**
	 * Builds and shows the dialog, and blocks in a local event loop until the shell is disposed.
	 */
	public SaveDialog(boolean autoVerify)
	{

		this.autoVerify = autoVerify;
		// Registers this instance so other screens can find the open dialog; every close path
		// (close event, Escape, Close button) sets the attribute back to null.
		Session.setAttribute("SAVE_DIALOG_VISIBLE", this);
		// "VIEW_SOURCE" is read once and then cleared, so only this dialog, not a later one, runs
		// the automatic save it requests.
		if ( (Session.getAttribute ("VIEW_SOURCE")) != null ) {
			saveAfterwarning  = (Boolean)Session.getAttribute ("VIEW_SOURCE");
			Session.setAttribute ("VIEW_SOURCE", null);
		}

		display = (Display)Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.RESIZE);
		Utils.changeStyles (shell);

		// The product brand only chooses which localized title key the window uses.
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT_SAVE_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT_SAVE"));
		}
		shell.setSize (730, 500);
		shell.setImage(ImageManager.imgApplicationIcon16);
		SashManager.readloadWebUIs();

		shell.addShellListener(new ShellAdapter()
				{
			public void shellClosed(ShellEvent e) {
				Session.setAttribute("SAVE_DIALOG_VISIBLE", null);
			}
				});

		shell.addListener (SWT.Traverse, new Listener ()
				{
			public void handleEvent (Event e)
			{
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					Session.setAttribute("SAVE_DIALOG_VISIBLE", null);
					shell.dispose ();
						}
			}
				}
				);


		// The bounds still reflect the 730x500 size set above, so the workbench helpers centre a
		// window of that size.
		Rectangle rect = shell.getBounds();

		int x = XMLEditor.getCenterXofWorkbench (rect.width);
		int y = XMLEditor.getCenterYofWorkbench (rect.height);

		shell.setLocation (x, y);

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_SAVE_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_SAVE_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		lblMessage = new Label(shell, SWT.NONE);
		lblMessage.setText(LocalizedText.getLocalizedString("LBL_SEL_ITEMS_WANT_TO_SAVE__WILL_BE_SCANNED_FOR_ERR"));
		Utils.changeStyles (lblMessage);

		// SINGLE selection matches the diff action, which needs exactly one selected row.
		table = new Table (shell, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("COL_SAVE"));
		column.setWidth(40);

		column = new TableColumn(table, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("COL_TYPE"));
		column.setWidth(130);

		column = new TableColumn(table, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("COL_ACC"));
		column.setWidth(80);

		column = new TableColumn(table, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("COL_GROUP"));
		column.setWidth(100);

		column = new TableColumn(table, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("COL_NAME"));
		column.setWidth(100);

		column = new TableColumn(table, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("COL_STATUS"));
		column.setWidth(120);

		// Select All starts ticked because populate ticks every row it creates.
		btnSelectall = new Button(shell, SWT.CHECK);
		btnSelectall.setText(LocalizedText.getLocalizedString("BTN_SELECT_ALL"));
		btnSelectall.setSelection(true);
		Utils.changeStyles (btnSelectall);
		btnSelectall.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Setting a checkbox from code does not fire its Selection listener in SWT, so
				// toggling here does not re-enable the main button.
				TableItem[] items =  table.getItems();
				for (int i = 0; i < items.length; i++)
				{
					TableItem item = items[i];
					Button chkButton = (Button) item.getData("CHECKBOX");
					if (btnSelectall.getSelection() == true) {
						chkButton.setSelection(true);
					} else {
						chkButton.setSelection(false);
					}
				}

			}
		});

		btnSaveLocalHistory = new Button(shell, SWT.CHECK);
		btnSaveLocalHistory.setText(LocalizedText.getLocalizedString("BTN_SAVE_HISTORY"));
		btnSaveLocalHistory.setSelection(ClientController.getSaveLocalHistory());
		Utils.changeStyles (btnSaveLocalHistory);
		// Persists the history preference, then enables the comment box only while history is on.
		// The placeholder text is selected so the first keystroke replaces it.
		btnSaveLocalHistory.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				ClientController.setSaveLocalHistory ("" + btnSaveLocalHistory.getSelection());
				commentNote.setEnabled(btnSaveLocalHistory.getSelection());
				commentNote.setEditable(btnSaveLocalHistory.getSelection());

				if (ClientController.getSaveLocalHistory() == true) {
					commentNote.setText("[Enter your comment here]");
					commentNote.setSelection(0,commentNote.getText().length());

				} else {
					commentNote.setText("");
				}

			}
		});

		// Created after the history listener that refers to it; that listener runs only on a later
		// click, by which time this field is set.
		commentNote = new Text(shell, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		commentNote.setFocus();

		// If the user never edits the placeholder, doSave records that placeholder text as the
		// revision comment.
		if (ClientController.getSaveLocalHistory() == true){
			commentNote.setText("[Enter your comment here]");
			commentNote.setSelection(0,commentNote.getText().length());
		} else {
			commentNote.setText("");
		}

		commentNote.setEditable(ClientController.getSaveLocalHistory());
		commentNote.setEnabled(ClientController.getSaveLocalHistory());
		// One button with two modes chosen by its label: with the verify label it runs doVerify,
		// and with the save label it saves. It stays disabled until populate finishes.
		btnVerifyAndSave = new Button(shell, SWT.PUSH);
		btnVerifyAndSave.setText(IS_RUNNING);
		btnVerifyAndSave.setEnabled(false);
		Utils.changeStyles (btnVerifyAndSave);
		btnVerifyAndSave.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				shell.setCursor (new Cursor (display, SWT.CURSOR_WAIT));
				// Verify mode: after checking, the button becomes the save button, so a second
				// click saves whether or not warnings were found.
				if (btnVerifyAndSave.getText().equals(LocalizedText.getLocalizedString("BTN_VERIFY_SEL_ITEMS")) == true)
				{
					boolean errorsFound = doVerify();
					btnVerifyAndSave.setText(LocalizedText.getLocalizedString("BTN_SAVE_SEL_ITEMS"));
					if (errorsFound == true) {
						lblMessage.setText(LocalizedText.getLocalizedString("LBL_WARNINGS_FOUND__TO_REVIEW_CLICK_ON_STAT_MSG__TO_SAVE_SEL_ITEMS_AND_CLICK"));
					} else {
						lblMessage.setText(LocalizedText.getLocalizedString("LBL_TO_SAVE_ITEMS_SEL_AND_CLICK"));
					}

				}
				else if (btnVerifyAndSave.getText().equals(LocalizedText.getLocalizedString("BTN_SAVE_SEL_ITEMS")) == true)
				{
					// Save mode runs in this order: mapping changes are examined from saveCache,
					// the ticked rows are saved, then the session's template revision ids are
					// checked.
					doMappingChanges();
					doSave();
					Session.checkTemplateRevisionIds();
					btnVerifyAndSave.setEnabled(false);

					// Revert stays available while any row, ticked or not, has a status other than
					// "Saved" or "Reverted". For example, after saving two of three rows, the
					// third keeps Revert enabled.
					boolean somethingToRevert = false;
					TableItem[] items =  table.getItems();
					for (int i = 0; i < items.length; i++)
					{
						TableItem item = items[i];
						Button chkButton = (Button) item.getData("CHECKBOX");
						String itemStatus = item.getText(5);
						if (!("Saved".equalsIgnoreCase(itemStatus) || "Reverted".equalsIgnoreCase(itemStatus))) {
							somethingToRevert = true;
							break;
						}

					}

					if (somethingToRevert == true) {
						btnRevert.setEnabled(true);
					} else {
						btnRevert.setEnabled(false);

					}

					// Once saving is done, Enter closes the dialog instead of saving again.
					shell.setDefaultButton(btnClose);
				}
				shell.setCursor (new Cursor (display, SWT.CURSOR_ARROW));
			}
		}
				);

		btnClose = new Button(shell, SWT.PUSH);
		btnClose.setText(LocalizedText.getLocalizedString("BTN_CLOSE"));
		btnClose.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				Session.setAttribute("SAVE_DIALOG_VISIBLE", null);
				shell.dispose();
			}
		});

		btnDiff  = new Button(shell, SWT.PUSH);
		btnDiff.setText(LocalizedText.getLocalizedString("BTN_WHAT"));
		btnDiff.setEnabled(false);
		// The table allows single selection, so the count is 1 when a row is selected and 0
		// otherwise; with nothing selected an error box appears.
		btnDiff.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent (Event event)
			{
				if (table.getSelectionCount() == 1){
					displayDiffWindow();
				} else {
					MessageBox box = new MessageBox (shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_WHAT_CHANGED"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open ();
				}

			}
		});



		btnRevert  = new Button(shell, SWT.PUSH);
		btnRevert.setText(LocalizedText.getLocalizedString("BTN_REVERT"));
		btnRevert.setEnabled(false);
		// Reverting needs at least one ticked row whose status is neither "Saved" nor "Reverted";
		// otherwise an error box explains there is nothing to revert.
		btnRevert.addListener(SWT.Selection, new Listener()
		{
			public void  handleEvent (Event event)
			{
				boolean somethingToRevert = false;
				TableItem[] items =  table.getItems();
				for (int i = 0; i < items.length; i++)
				{
					TableItem item = items[i];
					Button chkButton = (Button) item.getData("CHECKBOX");
					String itemStatus = item.getText(5);
					if (chkButton.getSelection() == true && !("Saved".equalsIgnoreCase(itemStatus) || "Reverted".equalsIgnoreCase(itemStatus))) {
						somethingToRevert = true;
						break;
					}
				}
				if (somethingToRevert == true) {
					doRevert ();
					// After the revert, both Save and Revert stay enabled only while some row is
					// still pending; otherwise both are disabled.
					boolean somethingToSaveRevert = false;
					for (int i = 0; i < items.length; i++)
					{
						TableItem item = items[i];
						Button chkButton = (Button) item.getData("CHECKBOX");
						String itemStatus = item.getText(5);
						if (!("Saved".equalsIgnoreCase(itemStatus) || "Reverted".equalsIgnoreCase(itemStatus))) {
							somethingToSaveRevert = true;
							break;
						}

					}
					if (somethingToSaveRevert == true) {
						btnVerifyAndSave.setEnabled(true);
						btnRevert.setEnabled(true);
					} else {
						btnVerifyAndSave.setEnabled(false);
						btnRevert.setEnabled(false);

					}
				} else {
					MessageBox box = new MessageBox (shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_TO_REVERT"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open ();
				}
			}
		});


		// Hidden until doVerify finds warnings for some row and makes it visible.
		btnViewWarnings = new Button(shell, SWT.PUSH);
		btnViewWarnings.setText(LocalizedText.getLocalizedString("BTN_VERIFY_WRN"));
		btnViewWarnings.setVisible(false);
		btnViewWarnings.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// With every row ticked it verifies and opens the warnings dialog. With none
				// ticked it shows an error. With a mixed selection it verifies, and opens the
				// warnings dialog only if some ticked row produced warnings.
				int itemSelected = getIsSelectedAll();

				if (itemSelected == SELECTED_ALL) {
					doVerify();
					shell.dispose();
					new WarningsDialog(tempList);

				} else if (itemSelected == SELECTED_NONE) {
					MessageBox box = new MessageBox (shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_NO_ITEM_SELECTED"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open ();
					return;
				} else {

					doVerify();
					// tempList only receives non-empty warning lists, so size 0 means every ticked
					// row verified cleanly.
					if(tempList == null || tempList.size()==0) {
						MessageBox box = new MessageBox (shell, SWT.ICON_INFORMATION |SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_ITEM_SELECTED_VERIFIED"));
						box.setText(LocalizedText.getLocalizedString("BOX_ALERT"));
						box.open ();
						return;
					}
					shell.dispose();
					new WarningsDialog(tempList);
				}
				Session.setAttribute("SAVE_DIALOG_VISIBLE", null);
			}
		});


		// FormLayout arranges a header band, the message line, a table that stretches, and a row
		// of buttons chained right to left from Close.
		FormLayout form = new FormLayout ();
		shell.setLayout (form);
		FormData data;


		data = new FormData ();
		data.top = new FormAttachment (0, 0);
		// Offset 100 with -47 places the swoosh image 47 pixels from the right edge; the title and
		// description stop at that same point.
		data.left = new FormAttachment (100, -47);
		data.height=40;
		lblBlueSwoosh.setLayoutData (data);

		data = new FormData ();
		data.top = new FormAttachment (0, 0);
		data.left = new FormAttachment (0, 0);
		data.right = new FormAttachment (100, -47);
		data.height=20;
		lblTitle.setLayoutData (data);

		data = new FormData ();
		data.top = new FormAttachment (lblTitle, 0);
		data.left = new FormAttachment (0, 0);
		data.right = new FormAttachment (100, -47);
		data.height=20;
		lblDescription.setLayoutData (data);

		data = new FormData ();
		data.top = new FormAttachment (lblBlueSwoosh,0);
		data.left = new FormAttachment (0, 0);
		data.right = new FormAttachment (100, 0);
		data.height=5;
		lblBlackLine.setLayoutData (data);



		data = new FormData ();
		data.top = new FormAttachment (0, 60);
		data.left = new FormAttachment (0, 10);
		data.right = new FormAttachment (100, -10);
		data.height=28;
		lblMessage.setLayoutData (data);


		data = new FormData ();
		data.top = new FormAttachment (lblMessage, 10);
		data.left = new FormAttachment (0, 10);
		data.right = new FormAttachment(100, -10);
		// The table bottom sits at 88% of the client height minus 45 pixels; for a 460-pixel-high
		// client area that is 404.8 - 45, about 360 pixels.
		data.bottom = new FormAttachment (88, -45);

		table.setLayoutData (data);


		data = new FormData ();
		data.top = new FormAttachment (table, 10);
		data.left = new FormAttachment (0, 10);
		data.height = 22;
		btnSelectall.setLayoutData (data);


		data = new FormData ();
		data.top = new FormAttachment (table, 8);
		// The comment box begins 10 pixels right of the history checkbox, which sits 35 pixels
		// below the table, so the two share the area under the table.
		data.left = new FormAttachment (btnSaveLocalHistory, 10);
		data.right = new FormAttachment (100, -10);
		data.height = 50;
		commentNote.setLayoutData (data);


		data = new FormData ();
		data.top = new FormAttachment (table, 35);
		data.left = new FormAttachment (0, 10);
		data.height = 22;
		btnSaveLocalHistory.setLayoutData (data);



		data = new FormData ();
		data.top = new FormAttachment (commentNote, 10);
		data.left = new FormAttachment (100, -75);
		data.height = 22;
		data.width = 70;
		btnClose.setLayoutData (data);


		// Each action button hangs 4 pixels left of the one before it, giving the order Warnings,
		// Diff, Revert, Save, Close from left to right.
		data = new FormData ();
		data.top = new FormAttachment (commentNote, 10);
		data.right = new FormAttachment(btnClose, -4);
		data.width = 150;
		data.height = 22;
		btnVerifyAndSave.setLayoutData (data);


		data = new FormData ();
		data.top = new FormAttachment (commentNote, 10);
		data.right = new FormAttachment( btnVerifyAndSave, -4);
		data.width = 150;
		data.height = 22;
		btnRevert.setLayoutData (data);

		data = new FormData ();
		data.top = new FormAttachment (commentNote, 10);
		data.right = new FormAttachment( btnRevert, -4);
		data.width = 150;
		data.height = 22;
		btnDiff.setLayoutData (data);

		data = new FormData ();
		data.top = new FormAttachment (commentNote, 10);
		data.right = new FormAttachment( btnDiff, -4);
		data.width = 155;
		data.height = 22;



		btnViewWarnings.setLayoutData (data);


		// Enter triggers verify or save until a save completes, after which Close becomes the
		// default button.
		shell.setDefaultButton (btnVerifyAndSave);


		shell.open ();
		Utils.changeStyles (shell);

		// The shell is opened first so it is visible while unsaved changes are gathered and
		// verified under the busy cursor.
		BusyIndicator.showWhile(btnVerifyAndSave.getDisplay(), new Runnable() {
			public void run() {
				HashMap changes = Utils.getUnsavedChanges();
				populate(changes);
			}
		});

		// Keeps dispatching events here, so the constructor returns only after the shell has been
		// disposed.
		while (shell.isDisposed() == false)
		{
			if (display.readAndDispatch() == false) {
				display.sleep ();
			}
				}

	}

	/**
	 * Adds one ticked row per unsaved Workflow, Schedule, InboundTemplateMaintenance or
	 * OutboundTemplateMaintenance; values of any other type get no row. It then verifies
	 * automatically and sets the button states.
	 */
	public void populate(HashMap changes)
	{
		try {
			for (Iterator it = changes.keySet().iterator(); it.hasNext();) {
				Object oKey = it.next();
				Object oValue = changes.get(oKey);

				if (oValue instanceof Workflow) {
					Workflow workflow = (Workflow)oValue;
					// Each row gets its own checkbox placed in column 0 through a TableEditor.
					// Ticking it re-enables the main button, while unticking leaves the button as
					// it is.
					TableItem itemWG = new TableItem(table, SWT.NONE);
					TableEditor editor = new TableEditor (table);
					final Button button = new Button (table, SWT.CHECK);
					button.addListener (SWT.Selection, new Listener () {
						public void handleEvent (Event event) {
							try {
								if (button.getSelection()) {
									btnVerifyAndSave.setEnabled(true);
								}
							} catch (final Exception e) {
								new ExceptionScreen(e);
							}
						}
					});

					button.setBackground(Session.getWhite());
					button.pack ();
					button.setSelection(true);

					// The editor width comes from the packed button, so pack must run before this
					// line.
					editor.minimumWidth = button.getSize ().x;
					editor.horizontalAlignment = SWT.LEFT;
					editor.setEditor (button, itemWG, 0);


					itemWG.setImage (1, ImageManager.imgWorkflow16);
					itemWG.setText (1,LocalizedText.getLocalizedString("STAT_WORKFLOW"));
					itemWG.setText (2, workflow.getWfGroup().getAccountName ());
					itemWG.setText (3, workflow.getWfGroup().getName ());
					itemWG.setText (4, workflow.getName());
					itemWG.setText (5, LocalizedText.getLocalizedString("LBL_UNVERIFIED"));
					itemWG.setData("MAINTENANCE_CLASS", workflow);
					itemWG.setData("CHECKBOX", button);
				} else if (oValue instanceof Schedule) {
					Schedule schedule = (Schedule)oValue;
					TableItem itemST = new TableItem(table, SWT.NONE);
					TableEditor editor = new TableEditor (table);
					final Button button = new Button (table, SWT.CHECK);
					button.addListener (SWT.Selection, new Listener () {
						public void handleEvent (Event event) {
							try {
								if (button.getSelection()) {
									btnVerifyAndSave.setEnabled(true);
								}
							} catch (final Exception e) {
								new ExceptionScreen(e);
							}
						}
					});

					button.setBackground(Session.getWhite());
					button.pack ();
					button.setSelection(true);

					editor.minimumWidth = button.getSize ().x;
					editor.horizontalAlignment = SWT.LEFT;
					editor.setEditor (button, itemST, 0);

					itemST.setImage (1, ImageManager.imgSchedule16);
					itemST.setText (1,LocalizedText.getLocalizedString("STAT_SCHEDULE"));
					itemST.setText (2, schedule.getAccountName ());
					itemST.setText (3, schedule.getWfGroup());
					itemST.setText (4, schedule.getName());
					itemST.setText (5, LocalizedText.getLocalizedString("LBL_UNVERIFIED"));
					itemST.setData("MAINTENANCE_CLASS", schedule);
					itemST.setData("CHECKBOX", button);
				} else if (oValue instanceof InboundTemplateMaintenance) {
					InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)oValue;
					String key = (String)oKey;
					TableItem itemIT = new TableItem(table, SWT.NONE);
					TableEditor editor = new TableEditor (table);
					final Button button = new Button (table, SWT.CHECK);
					button.addListener (SWT.Selection, new Listener () {
						public void handleEvent (Event event) {
							try {
								if (button.getSelection()) {
									btnVerifyAndSave.setEnabled(true);
								}
							} catch (final Exception e) {
								new ExceptionScreen(e);
							}
						}
					});

					button.setBackground(Session.getWhite());
					button.pack ();
					button.setSelection(true);

					editor.minimumWidth = button.getSize ().x;
					editor.horizontalAlignment = SWT.LEFT;
					editor.setEditor (button, itemIT, 0);

					itemIT.setImage (1, ImageManager.imgInboundTemplate16);
					itemIT.setText (1,LocalizedText.getLocalizedString("LBL_IN_TEM"));


					// Template keys are paths. For "acme/orders/inbound_templates/po.xml" the
					// account is "acme", the group is "orders", and the name is the last segment
					// "po.xml" with its last four characters dropped, giving "po".
					String account = key.substring(0, key.indexOf("/"));
					key = key.substring(key.indexOf("/")+1);
					String group = key.substring(0, key.indexOf("/"));
					String name = key.substring(key.lastIndexOf("/")+1, key.length()-4);

					itemIT.setText (2, account);
					itemIT.setText (3, group);
					itemIT.setText (4, name);
					itemIT.setText (5, LocalizedText.getLocalizedString("LBL_UNVERIFIED"));
					itemIT.setData("MAINTENANCE_CLASS", itMaint);
					itemIT.setData("CHECKBOX", button);
				} else if (oValue instanceof OutboundTemplateMaintenance) {
					OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)oValue;
					String key = (String)oKey;
					TableItem itemOT = new TableItem(table, SWT.NONE);
					TableEditor editor = new TableEditor (table);
					final Button button = new Button (table, SWT.CHECK);
					button.addListener (SWT.Selection, new Listener () {
						public void handleEvent (Event event) {
							try {
								if (button.getSelection()) {
									btnVerifyAndSave.setEnabled(true);
								}
							} catch (final Exception e) {
								new ExceptionScreen(e);
							}
						}
					});

					button.setBackground(Session.getWhite());
					button.pack ();
					button.setSelection(true);

					editor.minimumWidth = button.getSize ().x;
					editor.horizontalAlignment = SWT.LEFT;
					editor.setEditor (button, itemOT, 0);
					itemOT.setImage (1, ImageManager.imgOutboundTemplate16);
					itemOT.setText (1,LocalizedText.getLocalizedString("LBL_OUT_TEM"));


					String account = key.substring(0, key.indexOf("/"));
					key = key.substring(key.indexOf("/")+1);
					String group = key.substring(0, key.indexOf("/"));
					String name = key.substring(key.lastIndexOf("/")+1, key.length()-4);

					itemOT.setText (2, account);
					itemOT.setText (3, group);
					itemOT.setText (4, name);
					itemOT.setText (5, LocalizedText.getLocalizedString("LBL_UNVERIFIED"));
					itemOT.setData("MAINTENANCE_CLASS", otMaint);
					itemOT.setData("CHECKBOX", button);
				}
			}
			// An exception anywhere in the loop is printed and ends population, so rows added
			// before it remain and later entries are skipped.
			saveCache = Session.saveCache;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (autoVerifyItems == true) {
			boolean errorsFound = doVerify();
			btnVerifyAndSave.setText(LocalizedText.getLocalizedString("BTN_SAVE_SEL_ITEMS"));
			if (errorsFound == true) {
				lblMessage.setText(LocalizedText.getLocalizedString("LBL_WARNINGS_FOUND__TO_REVIEW_CLICK_ON_STAT_MSG__TO_SAVE_SEL_ITEMS_AND_CLICK"));
			} else {
				lblMessage.setText(LocalizedText.getLocalizedString("LBL_TO_SAVE_ITEMS_SEL_AND_CLICK"));
			}
		} else {
			btnVerifyAndSave.setText(LocalizedText.getLocalizedString("BTN_VERIFY_SEL_ITEMS"));
		}

		// Save, Diff and Revert are enabled only when the table has at least one row, even when
		// autoVerifyItems has already changed the button label.
		if (btnVerifyAndSave != null && !btnVerifyAndSave.isDisposed() && table != null && table.getItemCount() > 0 ) {
			btnVerifyAndSave.setEnabled(true);
		} else {
			btnVerifyAndSave.setEnabled(false);
		}

		if (btnDiff != null && !btnDiff.isDisposed() && table != null && table.getItemCount() > 0 ) {
			btnDiff.setEnabled(true);
		} else {
			btnDiff.setEnabled(false);
		}

		if (btnRevert != null && !btnRevert.isDisposed() && table != null && table.getItemCount() > 0 ) {
			btnRevert.setEnabled(true);
		} else {
			btnRevert.setEnabled(false);
		}

		// Automatic save path: saves the ticked rows, then shows the screen whose localized
		// warning-type label matches "VIEW_SOURCE_TYPE", and closes the dialog.
		if(saveAfterwarning){

			doMappingChanges();
			doSave();
			Session.setAttribute("SAVE_DIALOG_VISIBLE", null);
			if (Session.getAttribute("VIEW_SOURCE_TYPE").equals(LocalizedText.getLocalizedString("WRN_WORKFLOW"))){				
				SashManager.showWorkflowScreen ();
			}else if(Session.getAttribute("VIEW_SOURCE_TYPE").equals(LocalizedText.getLocalizedString("WRN_OUTBOUND_TEMPLATE"))){
				SashManager.showOutboundTemplateScreen ();
			}
			else if (Session.getAttribute("VIEW_SOURCE_TYPE").equals(LocalizedText.getLocalizedString("WRN_INBOUND_TEMPLATE"))){
				SashManager.showInboundTemplateScreen ();
			}
			else if (Session.getAttribute("VIEW_SOURCE_TYPE").equals(LocalizedText.getLocalizedString("WRN_SCHEDULE"))){
				SashManager.showScheduleScreen ();
			}
			shell.dispose();
		}

	}

	/**
	 * Verifies each ticked row with the verifier for its type and writes "verified" or a warning
	 * count into column 5. Returns true only when an inbound or outbound template produced
	 * warnings; workflow and schedule warnings still mark the row and show the warnings button.
	 */
	private boolean doVerify()
	{
		boolean retVal = false;
		// These session attributes are captured first because preparing outbound templates
		// replaces them; the end of the method restores all six so the open editor keeps its
		// state.
		Object originalItMaint = Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

		Object originalCombinedRecords = Session.getAttribute("COMBINED_RECORDS");
		Object originalbodyRecords = Session.getAttribute("COMBINED_BODY_RECORDS");
		Object originalheadersRecords = Session.getAttribute("COMBINED_HEADER_RECORDS");
		Object originaltrailerRecords = Session.getAttribute("COMBINED_TRAILER_RECORDS");
		Object originalsystemRecords = Session.getAttribute("COMBINED_SYSTEM_RECORDS");

		TableItem[] items =  table.getItems();
		tempList = new ArrayList();
		for (int i = 0; i < items.length; i++)
		{
			TableItem item = items[i];
			Button chkButton = (Button) item.getData("CHECKBOX");
			if (chkButton.getSelection())
			{
				Object data = item.getData("MAINTENANCE_CLASS");
				if (data != null)
				{
					if (data instanceof InboundTemplateMaintenance) {
						InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)data;
						ArrayList<Warning> thisWarnings = InboundTemplateVerifier.verify(itMaint);
						warnings.addAll(thisWarnings);
						if (thisWarnings.size() == 0) {
							item.setText(5,LocalizedText.getLocalizedString("LBL_VERIFIED"));
							item.setImage (5, ImageManager.imgCheck16);
						} else {
							tempList.add(thisWarnings);
							retVal = true;
							// The status is the count followed by a localized fragment, for
							// example 3 warnings shows "3" plus that fragment.
							item.setText(5, thisWarnings.size() + LocalizedText.getLocalizedString("_FRG_WARNINGS_FOUND"));
							item.setImage(5, ImageManager.imgWarning16);
							// This stores the warnings as the item's default data, which is
							// separate from the "MAINTENANCE_CLASS" and "CHECKBOX" keys those
							// entries still use.
							item.setData(thisWarnings);
							btnViewWarnings.setVisible(true);
						}
					} else if (data instanceof OutboundTemplateMaintenance) {
						com.norsalor.bridgegate.Record combinedRecords = null;
						OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)data;
						// The outbound verifier needs the combined record map, which is rebuilt
						// from this template before verification.
						combinedRecords = OutboundController.refreshCombinedMaps(otMaint);
						Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
						ArrayList thisWarnings = OutboundTemplateVerifier.verify(otMaint, combinedRecords);
						warnings.addAll(thisWarnings);
						if (thisWarnings.size() == 0) {
							item.setText(5,LocalizedText.getLocalizedString("LBL_VERIFIED"));
							item.setImage (5, ImageManager.imgCheck16);
						} else {
							tempList.add(thisWarnings);
							retVal = true;
							item.setText(5, thisWarnings.size() + LocalizedText.getLocalizedString("_FRG_WARNINGS_FOUND"));
							item.setImage(5, ImageManager.imgWarning16);
							item.setData(thisWarnings);
							btnViewWarnings.setVisible(true);
						}
					} else if (data instanceof Workflow) {
						Workflow workflow = (Workflow)data;
						ArrayList thisWarnings = WorkflowVerifier.verify(workflow);
						warnings.addAll(thisWarnings);
						if (thisWarnings.size() == 0) {
							item.setText(5,LocalizedText.getLocalizedString("LBL_VERIFIED"));
							item.setImage (5, ImageManager.imgCheck16);
						} else {
							tempList.add(thisWarnings);
							item.setText(5, thisWarnings.size() + LocalizedText.getLocalizedString("_FRG_WARNINGS_FOUND"));
							item.setImage(5, ImageManager.imgWarning16);
							item.setData(thisWarnings);
							btnViewWarnings.setVisible(true);
						}
					} else if (data instanceof Schedule) {
						Schedule schedule = (Schedule)data;
						ArrayList thisWarnings = ScheduleVerifier.verify(schedule);
						warnings.addAll(thisWarnings);
						if (thisWarnings.size() == 0) {
							item.setText(5,LocalizedText.getLocalizedString("LBL_VERIFIED"));
							item.setImage (5, ImageManager.imgCheck16);
						} else {
							tempList.add(thisWarnings);
							item.setText(5, thisWarnings.size() + LocalizedText.getLocalizedString("_FRG_WARNINGS_FOUND"));
							item.setImage(5, ImageManager.imgWarning16);
							item.setData(thisWarnings);
							btnViewWarnings.setVisible(true);
						}
					}
				}
			}
		}
		Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", originalItMaint);

		Session.setAttribute("COMBINED_RECORDS", originalCombinedRecords);
		Session.setAttribute("COMBINED_BODY_RECORDS", originalbodyRecords);
		Session.setAttribute("COMBINED_HEADER_RECORDS", originalheadersRecords);
		Session.setAttribute("COMBINED_TRAILER_RECORDS", originaltrailerRecords);
		Session.setAttribute("COMBINED_SYSTEM_RECORDS", originalsystemRecords);

		return retVal;
	}

	/**
	 * For each inbound template in the cached MappingChanges with renamed records or fields, scans
	 * the outbound templates for dependants and prints each rename to standard output.
	 */
	private void doMappingChanges()
	{

	    MappingChanges mc = (MappingChanges)saveCache.get("MAPPING_CHANGES");
		if (mc != null) {
			for (int i=0; i<mc.getInboundTemplateChanges().size(); i++) {
				InboundTemplateChanges itc = mc.getInboundTemplateChanges().get(i);
				System.out.println ("Mapping changes found for " + itc.getName());
				if ((itc.getChangedRecords().size() > 0) || (itc.getChangedFields().size() > 0)) {
					discoverOutboundDependencies (itc);
				}
				for (int j=0; j<itc.getChangedRecords().size(); j++){
					ChangedRecord cr = itc.getChangedRecords().get(j);
					System.out.println (" - RecordName changed from " + cr.getOldName() + " to " + cr.getNewName());
				}

				for (int j=0; j<itc.getChangedFields().size(); j++) {
					ChangedField cf = itc.getChangedFields().get(j);
					System.out.println (" - FieldName changed from " + cf.getOldMapName() + " to "  + cf.getNewMapName() + " for record: " + cf.getRecordType());
				}
			}
		}

	}

	/**
	 * Set the tableItem status
	 * @param item
	 * @param data
	 */
	private void setUnableToSave(TableItem item, Object data){

		item.setText(5,LocalizedText.getLocalizedString("LBL_UNABLE_TO_SAVE"));
		item.setImage (5, ImageManager.imgError16);
	}

	/**
	 * Set the tableItem status
	 * @param item
	 * @param data
	 */
	private void setSaved(TableItem item, Object data){
		// The identity is built from the type, account, group and name columns before the status
		// changes; any failure there is printed and the row is still marked saved.
		try {
			String itemIdent = item.getText(1) + "~~~" + item.getText(2) + "~~~" + item.getText(3) + "~~~" + item.getText(4);
			lastSaved.add(itemIdent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		item.setText(5,LocalizedText.getLocalizedString("LBL_SAVED"));
		item.setImage (5, ImageManager.imgCheck16);

		// The saved object leaves the session save cache, and an open editor reloads only when it
		// shows that very object, compared by reference.
		if (data instanceof InboundTemplateMaintenance) {
			Session.removeFromSaveCache((InboundTemplateMaintenance)data, false);
			ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
			if (currentSash != null) {
				if (currentSash instanceof InboundSash) {
					InboundTemplateMaintenance testitMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
					if (testitMaint == (InboundTemplateMaintenance)data) {
						InboundController.reloadInboundTemplate(false);
					}
				}
			}
		} else if (data instanceof OutboundTemplateMaintenance) {
			Session.removeFromSaveCache((OutboundTemplateMaintenance)data, false);
			ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
			if (currentSash != null) {
				if (currentSash instanceof OutboundSash) {
					OutboundTemplateMaintenance testOtMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
					if (testOtMaint == (OutboundTemplateMaintenance)data) {
						OutboundController.reloadOutboundTemplate(false);
					}
				}
			}
		} else if (data instanceof Workflow) {
			Session.removeFromSaveCache((Workflow)data, false);
			ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
			if (currentSash != null) {
				if (currentSash instanceof WorkflowSash && Session.getAttribute ("SELECTED_WORKFLOW") instanceof Workflow) {
					Workflow testWF = (Workflow)Session.getAttribute ("SELECTED_WORKFLOW");
					if (testWF == (Workflow)data) {
						WorkflowController.reloadWorkflow(false);
					}
				}
			}
		} else if (data instanceof Schedule) {
			// Schedules are only removed from the cache; no schedule editor is reloaded here.
			Session.removeFromSaveCache((Schedule)data, false);
		}

	}


	/**
	 * Reverts each ticked row that is neither saved nor reverted, asking for confirmation row by
	 * row. On "Yes" the object is dropped from the save cache with the flag true, the row reads
	 * reverted, and an editor showing that object reloads and restores its preferences.
	 */
	private void doRevert()
	{
		try {
			Template template = null;
			boolean promptUser = true;
			long groupId = System.currentTimeMillis();


			TableItem[] items =  table.getItems();
			for (int i = 0; i < items.length; i++)
			{
				String templateName = null;
				TableItem item = items[i];
				TableItem chanitem = items[i];
				String itemIdent = item.getText(1)  +  "~~~" + item.getText(2)  +  "~~~" + item.getText(3) +  "~~~" + item.getText(4);
				String itemStatus = item.getText(5);
				Button chkButton = (Button) item.getData("CHECKBOX");
				Object data = item.getData("MAINTENANCE_CLASS");
				// A row is skipped unless it is ticked, still pending and carries an object; an
				// exception on one row is printed and the loop goes on to the next row.
				if (chkButton.getSelection() && !("Saved".equalsIgnoreCase(itemStatus) || "Reverted".equalsIgnoreCase(itemStatus)) && data != null)
				{
					if (data instanceof InboundTemplateMaintenance) {
						try {
							int result = SWT.YES;
							if (promptUser == true) {
								itemIdent = "Workflow Group: " + item.getText(3) + "\nInbound Template: " + item.getText(4);

								MessageBox box = new MessageBox (shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
								box.setMessage(
										LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_RELOAD_") +
										"\n" + itemIdent + "\n" +
										LocalizedText.getLocalizedString("BOX_ALL_CHANGES_WILL_BE_LOST_SINCE_LAST_SAVE")
										);
								box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
								result = box.open ();
							}

							if (result == SWT.YES) {
								InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)data;

								Session.removeFromSaveCache(itMaint, true);
								item.setText(5, LocalizedText.getLocalizedString("LBL_REVERTED"));

								ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
								if (currentSash != null) {
									if (currentSash instanceof InboundSash) {
										InboundTemplateMaintenance testItMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
										if (testItMaint == (InboundTemplateMaintenance)data) {
											InboundController.reloadInboundTemplate(false);
										}
										InboundController.restorePreferences();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (data instanceof OutboundTemplateMaintenance) {
						try {
							int result = SWT.YES;
							if (promptUser == true) {
								itemIdent = "Workflow Group: " + item.getText(3) + "\nOutbound Template: " + item.getText(4);
								MessageBox box = new MessageBox (shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
								box.setMessage(
										LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_RELOAD_") +
										"\n" + itemIdent + "\n" +
										LocalizedText.getLocalizedString("BOX_ALL_CHANGES_WILL_BE_LOST_SINCE_LAST_SAVE")
										);
								box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
								result = box.open ();
							}
							if (result == SWT.YES) {
								OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)data;
								Session.removeFromSaveCache (otMaint, true);
								item.setText(5, LocalizedText.getLocalizedString("LBL_REVERTED"));
								ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
								if (currentSash != null) {
									if (currentSash instanceof OutboundSash) {
										OutboundTemplateMaintenance testOtMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
										if (testOtMaint == (OutboundTemplateMaintenance)data) {
											OutboundController.reloadOutboundTemplate(false);
										}
										((OutboundSash)currentSash).restorePreferences();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (data instanceof Workflow) {
						try {
							int result = SWT.YES;
							if (promptUser == true) {
								itemIdent = "Workflow Group: " + item.getText(3) + "\nWorkflow: " + item.getText(4);
								MessageBox box = new MessageBox (shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
								box.setMessage(
										LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_RELOAD_") +
										"\n" + itemIdent + "\n" +
										LocalizedText.getLocalizedString("BOX_ALL_CHANGES_WILL_BE_LOST_SINCE_LAST_SAVE")
										);
								box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
								result = box.open ();
							}
							if (result == SWT.YES) {
								Workflow wf = (Workflow)data;
								Session.removeFromSaveCache (wf, true);
								item.setText(5, LocalizedText.getLocalizedString("LBL_REVERTED"));
								ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
								if (currentSash != null) {
									if (currentSash instanceof WorkflowSash) {
										Object obj = Session.getAttribute ("SELECTED_WORKFLOW");
										if (obj instanceof Workflow) {
											Workflow testWorkflow = (Workflow)Session.getAttribute ("SELECTED_WORKFLOW");
											if (testWorkflow == (Workflow)data) {
												WorkflowController.reloadWorkflow(false);
											}
										}
										WorkflowController.restorePreferences();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (data instanceof Schedule) {
						try {
							int result = SWT.YES;
							if (promptUser == true) {
								itemIdent = "Workflow Group: " + item.getText(3) + "\nSchedule: " + item.getText(4);
								MessageBox box = new MessageBox (shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
								box.setMessage(
										LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_RELOAD_") +
										"\n" + itemIdent + "\n" +
										LocalizedText.getLocalizedString("BOX_ALL_CHANGES_WILL_BE_LOST_SINCE_LAST_SAVE")
										);
								box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
								result = box.open ();
							}
							if (result == SWT.YES) {
								Schedule schedule = (Schedule)data;
								Session.removeFromSaveCache (schedule, true);
								item.setText(5, LocalizedText.getLocalizedString("LBL_REVERTED"));
								ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
								if (currentSash != null) {
									if (currentSash instanceof ScheduleSash) {
										Object obj = Session.getAttribute ("SELECTED_SCHEDULE");
										if (obj instanceof Schedule) {
											Schedule testSchedule = (Schedule)Session.getAttribute ("SELECTED_SCHEDULE");
											if (testSchedule == (Schedule)data) {
												ScheduleController.reloadSchedule(false);
											}
										}
										ScheduleController.restorePreferences();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}


			ClientSashForm clientSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
			if (clientSash != null) {
				// type 8 is the transfer sash
				if (clientSash.getType() == 8) {
					TransferController.createLocalTree();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs even on failure; it republishes the identities saved earlier in this dialog,
			// since reverting itself adds none.
			if (null != lastSaved && !lastSaved.isEmpty()) {
				String lastSavedStr = lastSaved.stream().collect(Collectors.joining("|"));
				Session.setAttribute("LAST_SAVED_ITEMS", lastSavedStr);
			}
		}
	}


	/**
	 * Saves each ticked row that is not reverted, using the serializer for its type, and marks
	 * each row with setSaved or setUnableToSave. When history is on, it also records a local
	 * revision with the shared comment.
	 */
	private void doSave()
	{
		try {
			// One timestamp for the whole run, passed to every Template created below so all
			// revisions from a single save share it.
			long groupId = System.currentTimeMillis();

			TableItem[] items =  table.getItems();
			String comment = commentNote.getText();
			// The comment is copied to CommentDialog.lastComment whether or not history is on.
			CommentDialog.lastComment  = comment;
			for (int i = 0; i < items.length; i++)
			{
				Template template = null;
				String templateName = null;
				TableItem item = items[i];
				Button chkButton = (Button) item.getData("CHECKBOX");
				Object data = item.getData("MAINTENANCE_CLASS");
				String status = item.getText(5);

				if (chkButton.getSelection() && data != null && !"Reverted".equalsIgnoreCase(status))
				{
					if (data instanceof InboundTemplateMaintenance) {
						InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)data;
						File file = null;
						InboundTemplateMaintenance origItMaint = null;
						try {
							// Builds a second, freshly loaded maintenance object from the
							// template's path on disk. For
							// ".../acme/orders/inbound_templates/po.xml" the parts are "acme",
							// "orders" and "po.xml", and the location is
							// "acme/orders/inbound_templates".
							String filepath = FileUtil.makePathConsistant(BridgeGateController.getInstance().getAccountRootDir() + "/" + itMaint.getFileName());
							if (filepath != null) {
								String account = retrieveFromPath(filepath, "ACCOUNT");
								String wfGroup = retrieveFromPath(filepath, "WFGROUP");
								String name = retrieveFromPath(filepath, "NAME");
								if (account != null && wfGroup != null && name != null) {
									file = new File(filepath);
									Map<String, Object> templateHeader = new HashMap<String, Object>();
									templateHeader.put ("ACCOUNT_NAME", account);
									templateHeader.put ("WF_GROUP", wfGroup);
									templateHeader.put ("TEMPLATE", name);
									String templatePath = account + "/" + wfGroup + "/inbound_templates";
									InboundTemplate it = new InboundTemplate();
									ConditionalTemplate ct = new ConditionalTemplate();
									ct.setName ("CT");
									ct.setTemplateName(name);
									it.addCondition(ct);
									it.setTemplateLocation(templatePath);
									origItMaint = it.getInboundTemplateMaintenance(ct.getName());
									origItMaint.getTemplateHeader().putAll(templateHeader);
									origItMaint.setFileName(templatePath + "/" + name);
									templateName = templatePath + "/" + name;
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						Map th = itMaint.getTemplateHeader();
						// Every inbound save stamps the current client version into the header
						// before serializing; a serialized result of "ERROR" means the save
						// failed.
						th.put("VERSION", Version.getVersion());
						String xmlStringBuffer = itMaint.saveTemplate();
						if (btnSaveLocalHistory.getSelection() == true){
							templateName = itMaint.getFileName();
							String reversionId = (String)th.get("REVISION_ID");
							// A template without a server revision id is recorded as revision "0",
							// and that value is also written back into its header.
							if (reversionId == null){
								th.put("REVISION_ID", "0");
								reversionId = "0";
							}

							String localId = setLocalRevisionId(th, templateName, reversionId);
							template = new Template(templateName, xmlStringBuffer , Session.getLastLoginUserName(), reversionId, localId, groupId, comment);
							new LocalRevisionHistory(Session.getLastLoginUserName()).addRevisionHistory(template);
						}

						if ("ERROR".equals(xmlStringBuffer)) {
							setUnableToSave(item, itMaint);
						} else if (origItMaint != null && (file == null || file.length() == 0)) {
							Session.removeFromSaveCache(itMaint, true);
							item.setData("MAINTENANCE_CLASS", origItMaint);
							th = origItMaint.getTemplateHeader();
							th.put("VERSION", Version.getVersion());
							xmlStringBuffer = origItMaint.saveTemplate();
							if ("ERROR".equals(xmlStringBuffer)) {
								setUnableToSave(item, origItMaint);
							} else {
								setSaved(item, origItMaint);
							}
						} else {
							setSaved(item, itMaint);
						}

						ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
						if (currentSash != null) {
							if (currentSash instanceof InboundSash) {
								InboundController.restorePreferences();
							}
						}
					} else if (data instanceof OutboundTemplateMaintenance) {
						OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)data;


						String dataType = otMaint.getFileType();
						dataType = DataType.getLocalizedTypeFromDataType(dataType);
						String xmlStringBuffer = "";
						templateName = otMaint.getFileName();
						HashMap th = otMaint.getTemplateHeader();

						// For XML-typed outbound templates the body loop's element name is cleared
						// only while serializing and restored right after, so the in-memory
						// template ends up unchanged.
						if (dataType.equals("XML")) {
							th.put("VERSION", Version.getVersion());
							Loop bodyLoop = otMaint.getBody();
							String elemName = bodyLoop.getElementName();
							bodyLoop.setElementName(null);
							xmlStringBuffer = otMaint.saveTemplate();
							if (xmlStringBuffer == null || "ERROR".equals(xmlStringBuffer)) {
								setUnableToSave(item, otMaint);
							} else {
								setSaved(item, otMaint);
							}
							bodyLoop.setElementName(elemName);
						} else {
							xmlStringBuffer = otMaint.saveTemplate();
							if ("ERROR".equals(xmlStringBuffer)) {
								setUnableToSave(item, otMaint);
							} else {
								setSaved(item, otMaint);
							}
						}

						// For outbound templates the history entry is written after the status is
						// set and uses whatever text saveTemplate returned.
						if (btnSaveLocalHistory.getSelection() == true){
							String reversionId = (String)th.get("REVISION_ID");
							if (reversionId == null){
								th.put("REVISION_ID", "0");
								reversionId = "0";
							}
							String localRevId = setLocalRevisionId (th, templateName, reversionId);
							template = new Template(templateName, xmlStringBuffer , Session.getLastLoginUserName(), reversionId, localRevId, groupId, comment);
							new LocalRevisionHistory(Session.getLastLoginUserName()).addRevisionHistory(template);
						}

						ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
						if (currentSash != null) {
							if (currentSash instanceof OutboundSash) {
								((OutboundSash)currentSash).restorePreferences();
							}
						}

					} else if (data instanceof Workflow) {
						Workflow workflow = (Workflow)data;
						// The logged-in user is stamped as last modifier before serializing;
						// history is recorded only when the save did not return "ERROR".
						workflow.setLastModBy( Session.getLastLoginUserName());
						WorkflowGroup workflowGroup = workflow.getWfGroup();
						com.norsalor.bridgegate.WorkFlowTemplateMaintenance maint = new com.norsalor.bridgegate.WorkFlowTemplateMaintenance();
						String xmlStringBuffer = maint.saveWorkflow (workflowGroup, workflow);
						if ("ERROR".equals(xmlStringBuffer)) {
							setUnableToSave(item, workflow);
						} else {
							setSaved(item, workflow);
							if (btnSaveLocalHistory.getSelection() == true){

								// Workflow history is keyed by account, group and name joined with
								// the platform separator; passing a null header means no local
								// revision id is stored in the workflow.
								templateName = workflow.getWfGroup().getAccountName() + File.separator + workflow.getWfGroup().getName() + File.separator + workflow.getName();
								String reversionId = workflow.getRevisionId();

								String localRevId = setLocalRevisionId (null, templateName, reversionId);
								template = new Template(templateName, xmlStringBuffer , Session.getLastLoginUserName(), reversionId, localRevId, groupId, comment);
								new LocalRevisionHistory(Session.getLastLoginUserName()).addRevisionHistory(template);
							}
						}



						ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
						if (currentSash != null) {
							if (currentSash instanceof WorkflowSash) {

								WorkflowController.restorePreferences();
							}
						}
					} else if (data instanceof Schedule) {
						Schedule schedule = (Schedule)data;
						schedule.setLastModBy (Session.getLastLoginUserName());
						String xmlStringBuffer = ScheduleTemplateMaintenance.saveSchedule (schedule);
						if ("ERROR".equals(xmlStringBuffer)) {
							setUnableToSave(item, schedule);
						} else {
							setSaved(item, schedule);
							if (btnSaveLocalHistory.getSelection() == true){
								// Schedule history keys add a "schedules" folder between the group
								// and the name.
								templateName = schedule.getAccountName() + File.separator + schedule.getWfGroup() + File.separator +"schedules"+ File.separator + schedule.getName();
								String reversionId = schedule.getRevisionId();

								String localRevId = setLocalRevisionId (null, templateName, reversionId);
								template = new Template(templateName, xmlStringBuffer , Session.getLastLoginUserName(), reversionId, localRevId, groupId, comment);
								new LocalRevisionHistory(Session.getLastLoginUserName()).addRevisionHistory(template);
							}
						}
					}
				}
			}
			ClientSashForm clientSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
			if (clientSash != null) {
				// type 8 is the transfer sash
				if (clientSash.getType() == 8) {
					TransferController.createLocalTree();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != lastSaved && !lastSaved.isEmpty()) {
				String lastSavedStr = lastSaved.stream().collect(Collectors.joining("|"));
				Session.setAttribute("LAST_SAVED_ITEMS", lastSavedStr);
			}
		}
	}

	/**
	 * Asks the user's local revision history for the next local id of this path and server
	 * revision. It writes that id into the header under "LOCAL_REVISION_ID" when a header is
	 * given, and returns it as text.
	 */
	private String setLocalRevisionId (Map th, String templatePath, String revId){
		String currentVersion  = "" + new LocalRevisionHistory(Session.getLastLoginUserName()).getNextTemplateLocalRevisionId(templatePath, revId);
		if (th != null){
			th.put("LOCAL_REVISION_ID", currentVersion);
		}
		return currentVersion;
	}


	/**
	 * Turns backslashes and doubled slashes into single slashes, splits on "/", and counts back
	 * from the end, for ".xml" paths only. In "root/acme/orders/inbound_templates/po.xml" the
	 * account is the 4th segment from the end ("acme"), the group the 3rd ("orders") and the name
	 * the last ("po.xml").
	 */
	public String retrieveFromPath(String fullPath, String desiredPart)
	{
		String returnVal = null;
		if (fullPath != null) {
			fullPath = GeneralUtil.replace(fullPath, "\\", "/");
			fullPath = GeneralUtil.replace(fullPath, "\\\\", "/");
			fullPath = GeneralUtil.replace(fullPath, "//", "/");
			String [] tokens = fullPath.split("/");
			if (fullPath.endsWith(".xml")) {
				// Each part needs more segments than its offset from the end; otherwise, and for
				// any path not ending in ".xml" with that exact case, null is returned.
				if ("ACCOUNT".equals(desiredPart) && tokens.length > 4) {
					returnVal = tokens [tokens.length-4];
				} else if ("WFGROUP".equals(desiredPart) && tokens.length > 3) {
					returnVal = tokens [tokens.length-3];
				} else if ("NAME".equals(desiredPart) && tokens.length > 1) {
					returnVal = tokens [tokens.length-1];
				}
			}
		}
		return returnVal;
	}

	/**
	 * Counts ticked and unticked rows. An empty table gives 0 ticked out of 0 rows, so it matches
	 * the first test and reports SELECTED_ALL.
	 */
	private int getIsSelectedAll()
	{
		int countSelected = 0;
		int countNotSelected = 0;

		TableItem[] items =  table.getItems();
		for (int i = 0; i < items.length; i++)
		{
			TableItem item = items[i];
			Button chkButton = (Button) item.getData("CHECKBOX");
			if (chkButton.getSelection() == true) {
				countSelected++;
			} else {
				countNotSelected++;
			}
		}

		if (countSelected == items.length) {
			return SELECTED_ALL;
		} else if (countNotSelected == items.length) {
			return SELECTED_NONE;
		} else {
			return 4;
		}
	}

	/**
	 * Walks each subdirectory of the current account's folder ("ACCOUNT_NAME" in the session) and
	 * tests every ".xml" file in its outbound_templates folder, compared case-insensitively,
	 * against the changed inbound template.
	 */
	private void discoverOutboundDependencies (InboundTemplateChanges itc)
	{
		String accountRoot = bc.getAccountRootDir();
		String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
		File acctRootDir = new File(accountRoot + "/" + accountName);
		File[] workflowGroupDirs = acctRootDir.listFiles();
		// listFiles returns null when the folder is missing or unreadable, so such accounts and
		// groups are skipped.
		if (workflowGroupDirs != null) {
			for (int i=0; i<workflowGroupDirs.length; i++) {
				File workflowGroupDir = workflowGroupDirs[i];
				if (workflowGroupDir.isDirectory()) {
					File outboundDir = new File(workflowGroupDir.getAbsolutePath() + "/outbound_templates");
					File[] files =  outboundDir.listFiles();
					if (files != null) {
						for (int j=0; j<files.length; j++) {
							File file = files[j];
							if (file.getAbsolutePath().toLowerCase().endsWith (".xml")) {
								if (isDependant(file, itc) == true) {
									if (!file.canWrite()) {
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the file line by line and stops at the first DEPENDENCIES value that names the given
	 * inbound template; any read error is printed and counts as not dependent.
	 */
	private boolean isDependant(File file, InboundTemplateChanges itc)
	{
		boolean retVal = false;
		String inboundName = itc.getName();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			String str = "";
			while((str = in.readLine()) != null) {
				if (str.indexOf("DEPENDENCIES=") != -1) {
					// 14 is the length of the text DEPENDENCIES=" including the opening quote, so
					// the value runs from there to the next quote. After one trailing comma is
					// dropped, the whole value is compared as a single name.
					String dependency = str.substring(str.indexOf("DEPENDENCIES=\"")+14);
					dependency = dependency.substring(0, dependency.indexOf("\""));
					if (dependency != null && dependency.trim().length() > 0) {
						if (dependency.endsWith(",")) {
							dependency = dependency.substring(0, dependency.length()-1);
						}
						// A bare name is compared with the inbound name after its first slash, so
						// "po" matches "orders/po". A path keeps only its first and last segments,
						// so "orders/inbound_templates/po" becomes "orders/po".
						if (dependency.indexOf("/") == -1) {
							String inboundNameToTest = inboundName.substring(inboundName.indexOf("/")+1);
							if (dependency.equals(inboundNameToTest)) {
								retVal = true;
								break;
							}
						} else {
							String  s = dependency.substring(0, dependency.indexOf("/"));
							s = s + "/" + dependency.substring(dependency.lastIndexOf("/")+1);
							if (s.equals(inboundName)) {
								retVal = true;
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {}
		}
		return retVal;
	}

	public void dispose ()
	{
		shell.dispose ();
	}

	/**
	 * If the shell is already gone, the session marker is cleared so callers stop treating this
	 * dialog as open.
	 */
	public void setFocus ()
	{
		if (shell != null && !shell.isDisposed())
			shell.setFocus ();
		else
			Session.setAttribute("SAVE_DIALOG_VISIBLE", null);
	}

	/**
	 * Shows a diff for the single selected row. The left side is the file on disk and the right
	 * side is the unsaved text; for a reverted row both sides show the disk text.
	 */
	private void displayDiffWindow(){

		boolean retVal = false;
		TransferSash sash = null;
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		if (currentSash instanceof TransferSash){
			sash = (TransferSash)currentSash;
		}

		TableItem[] items =  table.getSelection();
		if (items != null && items.length == 1){
			TableItem item = items[0];
			Object data = item.getData("MAINTENANCE_CLASS");
			String revIdPrev = "";
			String localIdPrev = "";
			String template ="";
			String title ="";
			StringBuffer templatePrev  = new StringBuffer();
			try {

				if (data instanceof InboundTemplateMaintenance) {
					InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)data;

					Map th = itMaint.getTemplateHeader();
					revIdPrev  = (String)th.get("REVISION_ID");
					localIdPrev = (String) th.get("LOCAL_REVISION_ID");
					title = itMaint.getFileName();
					String filepath = FileUtil.makePathConsistant(BridgeGateController.getInstance().getAccountRootDir() + "/" + itMaint.getFileName());
					templatePrev = readFile(filepath);
					// The unsaved text comes from the serializer called with false; the saved text
					// is read straight from the file under the account root.
					template = itMaint.saveTemplate(false);
				} else if (data instanceof OutboundTemplateMaintenance) {
					OutboundTemplateMaintenance outMaint = (OutboundTemplateMaintenance)data;
					HashMap th = outMaint.getTemplateHeader();

					title = outMaint.getFileName();
					revIdPrev  = (String)th.get("REVISION_ID");
					template = outMaint.saveTemplate(false);

					String filepath = FileUtil.makePathConsistant(BridgeGateController.getInstance().getAccountRootDir() + "/" + outMaint.getFileName());
					templatePrev = readFile(filepath);


				} else if (data instanceof Workflow) {
					Workflow workflow = (Workflow)data;
					WorkflowGroup workflowGroup = workflow.getWfGroup();
					com.norsalor.bridgegate.WorkFlowTemplateMaintenance maint = new com.norsalor.bridgegate.WorkFlowTemplateMaintenance();
					template = maint.saveWorkflow (workflowGroup, workflow, false);
					title = workflow.getWfGroup().getAccountName() + File.separator + workflow.getWfGroup().getName() + File.separator + workflow.getName();
					String filepath = FileUtil.makePathConsistant(BridgeGateController.getInstance().getAccountRootDir() + "/" + workflow.getWfGroup().getAccountName() + File.separator + workflow.getWfGroup().getName() + File.separator + workflow.getName()+ ".xml");
					revIdPrev =  workflow.getRevisionId();
					templatePrev = readFile(filepath);

				} else if (data instanceof Schedule) {
					Schedule schedule = (Schedule)data;
					template = ScheduleTemplateMaintenance.saveSchedule (schedule, false);
					title = schedule.getAccountName() + File.separator + schedule.getWfGroup() + File.separator + "schedules"+ File.separator + schedule.getName();
					String filepath = FileUtil.makePathConsistant(BridgeGateController.getInstance().getAccountRootDir() + "/" + schedule.getAccountName() + File.separator + schedule.getWfGroup() + File.separator + "schedules" + File.separator + schedule.getName()+ ".xml");
					revIdPrev =  schedule.getRevisionId();
					templatePrev = readFile(filepath);
				}
				template = TextUtil.replaceString(template,"\r\n","\\n");
				template = TextUtil.replaceString(template,"\"","\\\"");
				template = TextUtil.replaceString(template,"\\u","\\\\u");

				String templateP = TextUtil.replaceString(templatePrev.toString(),"\r\n","\\n");
				templateP = TextUtil.replaceString(templateP,"\\u","\\\\u");
				templateP = TextUtil.replaceString(templateP,"\"","\\\"");
				templateP = TextUtil.replaceString(templateP,"\n","\\n");

				// Both paths are relative to the working directory: the first is the page template
				// and the second is the filled copy, which is deleted and rewritten on every diff.
				String diffPathTemplate ="../workbench_js/src/html/diff.html";
				String diffUpdateTemplate = "../workbench_js/src/html/diff_template.html";

				StringBuffer sb = readFile(diffPathTemplate);
				File f = new File(diffUpdateTemplate);

				f.delete();

				BufferedWriter out = new BufferedWriter(new FileWriter(diffUpdateTemplate));
				// The title placeholder goes through String.replace, which changes every
				// occurrence; the other placeholders go through TextUtil.
				final String temp = sb.toString().replace("%TITLE%", title);
				String temp2 = TextUtil.replaceString(temp, "%BASE_NAME%", "Server Revision: " + revIdPrev + " Local Version: Current");
				String temp3 = TextUtil.replaceString(temp2, "%BASE_TEXT%", templateP);
				if ("Reverted".equalsIgnoreCase(item.getText(5))) {
					String temp4 = TextUtil.replaceString(temp3, "%NEW_NAME%", "Server Revision: " + revIdPrev + " Local Version: Reverted");
					temp3 = TextUtil.replaceString(temp4, "%NEW_TEXT%", templateP);
				} else {
					String temp4 = TextUtil.replaceString(temp3, "%NEW_NAME%", "Server Revision: " + revIdPrev + " Local Version: Unsaved");
					temp3 = TextUtil.replaceString(temp4, "%NEW_TEXT%", template);
				}

				out.write(temp3);
				out.close();

				// The dialog is built only for its side effect of showing the filled page.
				@SuppressWarnings("unused")
				DiffDialog diffDialog = new DiffDialog (diffUpdateTemplate);
			} catch (Throwable e) {

				// Any failure, including missing template files, is reported in the status bar,
				// appended to the transfer screen when that screen is current, and shown in an
				// exception screen.
				StatusbarManager.setPanel1 (LocalizedText.getLocalizedString("LBL_RETRIEVING_ERROR"));
				if (sash != null) {
					sash.append(LocalizedText.getLocalizedString("LBL_RETRIEVING_ERROR"));
				}
				new ExceptionScreen(e);
			}
		} else {
			MessageBox box = new MessageBox (shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_REV"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open ();
		}
	}

	/**
	 * Returns the file's lines, each followed by "\n". A missing or unreadable file prints its
	 * error and yields whatever was read so far, which is empty if the file could not be opened.
	 */
	private StringBuffer readFile(String path){
		StringBuffer sb  = new StringBuffer();

		  BufferedReader br = null;
		  try {

		    br = new BufferedReader(new FileReader(path));

		    String line = br.readLine();

		    while (line != null) {
		        sb.append(line);
		        sb.append("\n");
		        line = br.readLine();

		    }

		  } catch(Exception e) {
		    e.printStackTrace();
		  } finally {
		    try {
		      if (br != null) {
		    	  br.close();
		      }
		    } catch (IOException ex) {
		      ex.printStackTrace();
		    }
		  }
		return sb;
	}



}
