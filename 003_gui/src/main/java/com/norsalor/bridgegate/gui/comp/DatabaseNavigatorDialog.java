/*
 * Runs a modal SWT dialog in which the user picks one of the session's database data connections,
 * browses its schemas and tables, views column metadata and sample rows, runs SQL, and pushes
 * columns or a parsed SELECT back into the record selected in the inbound template tree. The
 * constructor saves the session's table list, schema list and selected schema for the screen's
 * direction, builds the widgets and then runs its own event loop, so it returns only after the
 * shell is disposed. Closing the dialog or pressing Escape writes the saved values back.
 * Connection, schema and table state travel through Session attributes chosen by screenType, which
 * populateDatabaseTree, populateTabB0 and the query methods read back. Results land in the five
 * tabs of tabFolderB: metadata, first rows, SQL results, SQL comparison and help.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Clause;
import com.norsalor.bridgegate.DatabaseDataHandler;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.DBColumn;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.screen.inbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.inbound.RecordDatabaseScreen;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.sql.verifier.SQLBundle;
import com.norsalor.bridgegate.sql.verifier.SQLField;
import com.norsalor.bridgegate.sql.verifier.SQLVerifier;
import com.norsalor.util.EncodingUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DatabaseNavigatorDialog {
	/**
	 * Shared display taken from the session; the constructor's event loop reads and dispatches on
	 * it until the shell is disposed.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");

	Shell shell;
	SashForm sashFormA, sashFormB;

	Label lblTitle, lblDescription, lblBlueSwoosh, lblLine, lblBlackLine, lblStatus, lblCurrentRec;
	CoolBar coolbar;
	CoolItem coolItem;
	ToolBar toolBar;
	ToolItem toolItem1, toolItem2, toolItem3, toolItem4, toolItem5;
	Combo cmbDataConnection, cmbSchemas, cmbEncoding;
	Button btnAddSchemaName;
	Tree databaseTree;

	TabFolder tabFolderA;
	TabItem tabA0, tabA1;
	Label lblSqlScript;
	Text stxSqlTemplate, stxSqlEditor;

	TabFolder tabFolderB;
	TabItem tabB0, tabB1, tabB2, tabB3, tabB4;
	Table tabB0Table, tabB1Table, tabB2Table, tabB3Table;
	Composite tabB1Composite, tabB2Composite, tabB3Composite;
	Label lblMessage, lblParse;
	Text txtMessage;
	Button btnToggleChecks, btnUpdateTemplate;

	/**
	 * Table list read from the session for the current direction: each element is a HashMap whose
	 * keys are table names. populateTabB0 passes this list to Utils.getDatabaseColumns and looks
	 * up a table's columns under its name in the map that comes back.
	 */
	ArrayList tableList;
	/**
	 * Filled by getListOfFields. recFieldList holds the current record's fields as table.column,
	 * or as the description when both are blank; sqlFieldList holds the fields parsed from the
	 * editor SQL. createTabB3Table compares the two by exact string equality.
	 */
	ArrayList recFieldList;
	ArrayList sqlFieldList;

	/**
	 * Row caps for a query. populateTabB1orTabB2 sends results to the first-rows tab when its
	 * limit equals queryTopRecords and to the SQL results tab otherwise, so the two values must
	 * stay different. The limit-reached notice compares against queryLimitRecords only: 500 rows
	 * from the run button trigger it, 25 rows in the first-rows tab do not.
	 */
	int queryLimitRecords = 500;
	int queryTopRecords = 25;

	// screen types
	public static final int INBOUND_RECORD_SCREEN = 0;
	public static final int OUTBOUND_RECORD_SCREEN = 1;
	public static final int OUTBOUND_CUSTOM_DB_FIELD_SCREEN = 2;
	/**
	 * One of the three constants above. It picks the session keys, the IN or OUT data connections
	 * and which controller is called, everywhere in the dialog.
	 */
	int screenType;

	/**
	 * Cleared the first time connectToDatabase restores the schema that was selected before
	 * opening, so that restore happens at most once; after that, each connection selects the first
	 * listed schema.
	 */
	boolean initLoad = true;

	// values to save in the session prior to opening dialog to reset to on close
	ArrayList existingTableList = null;
	/**
	 * These stay null when the session held nothing for this direction. A non-null
	 * existingTableList makes the toolbar start in the connected state and makes
	 * createLeftSideContents reconnect at once.
	 */
	ArrayList existingSchemaList = null;
	String existingSelectedSchema = null;

	Tree currentTree = null;
	/**
	 * Set only in inbound mode, from the main tree's selection. updateCurrentRecord and
	 * addSelectedMetaFields insert fields under currentRec and then re-read all three from the
	 * controller, because the insertions change the record's children.
	 */
	TreeItem currentRec = null;
	TreeItem[] currentRecItems = null;
	/**
	 * Controller singleton; it supplies the driver class table keyed by database type, which is
	 * used for every connection and verification.
	 */
	BridgeGateController bc = BridgeGateController.getInstance();
	/**
	 * Data connection name passed in; it is put into the combo only when the session lists at
	 * least one connection for this direction.
	 */
	String pdcName;

	/**
	 * Breadcrumb of account, workflow group, template and record, built in saveSessionAttributes
	 * and shown in lblCurrentRec under the result tabs.
	 */
	String currentStr;
	/**
	 * Last data connection name seen by the combo listener; a selection that differs from it
	 * triggers a disconnect. userDBDisconnect resets it to empty, so the listener must store the
	 * new name after disconnecting, not before.
	 */
	String savedDataConnectionText = "";

	/**
	 * Select modifier text from the last parsed SQL, and whether getListOfFields prefixed it onto
	 * a field. While selModApplied is true, updateCurrentRecord keeps every added name whole
	 * instead of splitting it at the last dot.
	 */
	String selMod = "";
	boolean selModApplied = false;

	/**
	 * Instantiates a new database navigator dialog.
	 * 
	 * @param screen the screen
	 * @param pdc the pdc
	 */
	public DatabaseNavigatorDialog(int screen, String pdc) {
		// Order matters here. saveSessionAttributes must run before createCoolBar, because
		// createToolBar reads existingTableList to pick the connected or disconnected icon. The
		// left side is built before the right, because the metadata tab is filled from
		// databaseTree. The shell is application modal, and the loop at the end keeps this
		// constructor running until the dialog closes.
		try {
			System.out.println("<DatabaseNavigatorDialog> loading...");

			// Registers this dialog in the session. The close, Escape, add-fields and update
			// handlers each set it back to null before disposing the shell.
			Session.setAttribute("DatabaseNavigatorDialog", this);
			screenType = screen;
			pdcName = pdc;

			shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
			if ("CLEARSENSE".equals(ClientController.getProductBrand()))
				shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
			else
				shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));

			shell.setSize(910, 710);
			shell.setImage(ImageManager.imgApplicationIcon16);

			display.getBounds();
			Rectangle rect = shell.getBounds();

			// Centres the dialog over the workbench window, using the 910 by 710 size set just
			// above.
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);

			shell.setLocation(x, y);

			// Closing the window restores the session values saved at open, so tables and schemas
			// browsed here do not replace what the calling screen had loaded.
			shell.addShellListener(new ShellAdapter() {
				public void shellClosed(ShellEvent event) {
					try {
						Session.setAttribute("DatabaseNavigatorDialog", null);
						resetSessionAttributes();
					}
					catch (Exception e) {
						new ExceptionScreen(e);
					}
				}
			});

			// Escape gets the same cleanup as closing and then disposes the shell directly, which
			// ends the constructor's event loop.
			shell.addListener(SWT.Traverse, new Listener() {
				public void handleEvent(Event event) {
					try {
						if (event.detail == SWT.TRAVERSE_ESCAPE) {
							Session.setAttribute("DatabaseNavigatorDialog", null);
							resetSessionAttributes();
							shell.dispose();
						}
					}
					catch (Exception e) {
						new ExceptionScreen(e);
					}
				}
			});

			lblTitle = new Label(shell, SWT.NONE);
			lblTitle.setBackground(Session.getWhite());
			lblTitle.setFont(Session.getDialogTitleFont());
			lblTitle.setText(" "+LocalizedText.getLocalizedString("DB_NAV_TITLE"));

			lblDescription = new Label(shell, SWT.NONE);
			lblDescription.setBackground(Session.getWhite());
			lblDescription.setFont(Session.getDialogDescriptionFont());

			lblBlackLine = new Label(shell, SWT.NONE);
			lblBlackLine.setImage(ImageManager.imgBlackLine);

			lblBlueSwoosh = new Label(shell, SWT.NONE);
			lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

			lblLine = new Label(shell, SWT.NONE);
			lblLine.setImage(ImageManager.imgLine);

			saveSessionAttributes();

			createCoolBar();

			// Header layout: the swoosh image sits 47 pixels from the right edge, the title and
			// description share the space to its left, and the black line, cool bar and separator
			// stack below. createMainContents starts its sash 80 pixels from the top to clear
			// these.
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
			data.top = new FormAttachment(lblBlackLine, 2);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			coolbar.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(coolbar, 3);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.height = 1;
			lblLine.setLayoutData(data);

			createMainContents(shell);

			shell.open();

			Utils.changeStyles(shell);

			// Local event loop; the constructor blocks here until the shell is disposed by
			// closing, Escape or an action handler.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
		catch (Exception e) {
			new ExceptionScreen(e);
		}
	}

	/**
	 * Save session attributes.
	 */
	private void saveSessionAttributes() {
		// Each mode has its own three session keys. The values copied here are written back
		// unchanged by resetSessionAttributes when the dialog closes.
		if (screenType == INBOUND_RECORD_SCREEN) {
			lblDescription.setText("   " + LocalizedText.getLocalizedString("DB_NAV_INBOUND_DESC"));
			existingTableList = (ArrayList) Session.getAttribute(Session.INBOUND_TABLE_LIST);
			existingSchemaList = (ArrayList) Session.getAttribute(Session.INBOUND_SCHEMA_LIST);
			existingSelectedSchema = (String) Session.getAttribute(Session.SELECTED_INBOUND_SCHEMA);

			currentTree = InboundController.getCurrentTree();
			// Inbound mode needs a selected record in the main tree; [0] throws if nothing is
			// selected. Outbound modes leave currentRec null, and currentStr below then shows no
			// record name.
			currentRec = currentTree.getSelection()[0];
			currentRecItems = currentRec.getItems();
		}
		else if (screenType == OUTBOUND_RECORD_SCREEN) {
			lblDescription.setText("   " + LocalizedText.getLocalizedString("DB_NAV_OUTBOUND_DESC"));
			existingTableList = (ArrayList) Session.getAttribute(Session.OUTBOUND_TABLE_LIST);
			existingSchemaList = (ArrayList) Session.getAttribute(Session.OUTBOUND_SCHEMA_LIST);
			existingSelectedSchema = (String) Session.getAttribute(Session.SELECTED_OUTBOUND_SCHEMA);
		}
		else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
			lblDescription.setText("   " + LocalizedText.getLocalizedString("DB_NAV_OUTCUSTDB_DESC"));
			existingTableList = (ArrayList) Session.getAttribute("CUSTOM_DB_FIELD_TABLE_LIST");
			existingSchemaList = (ArrayList) Session.getAttribute("CUSTOM_DB_SCHEMA_LIST");
			existingSelectedSchema = (String) Session.getAttribute("SELECTED_CUSTOM_DB_SCHEMA");
		}

		// Built after the mode branch because the record part depends on currentRec, which only
		// inbound mode sets.
		currentStr = LocalizedText.getLocalizedString("LBL_ACCOUNT") + " " + Session.getAttribute("ACCOUNT_NAME") + "  /  "
				+ LocalizedText.getLocalizedString("LBL_TEMP_GROUP") + " " + InboundController.getSelectedWorkflowGroupName()
				+ "  /  " + LocalizedText.getLocalizedString("LBL_TEMP") + " " + InboundController.getInboundTemplateName() + "  /  "
				+ LocalizedText.getLocalizedString("LBL_RECORD") + " " + (currentRec != null ? currentRec.getText() : "");
	}

	/**
	 * Reset session attributes.
	 */
	private void resetSessionAttributes() {
		// Mirror of saveSessionAttributes. It writes the saved values back, nulls included, so a
		// session that had no table list before opening has none after closing.
		if (screenType == INBOUND_RECORD_SCREEN) {
			Session.setAttribute(Session.INBOUND_TABLE_LIST, existingTableList);
			Session.setAttribute(Session.INBOUND_SCHEMA_LIST, existingSchemaList);
			Session.setAttribute(Session.SELECTED_INBOUND_SCHEMA, existingSelectedSchema);
		}
		else if (screenType == OUTBOUND_RECORD_SCREEN) {
			Session.setAttribute(Session.OUTBOUND_TABLE_LIST, existingTableList);
			Session.setAttribute(Session.OUTBOUND_SCHEMA_LIST, existingSchemaList);
			Session.setAttribute(Session.SELECTED_OUTBOUND_SCHEMA, existingSelectedSchema);
		}
		else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
			Session.setAttribute("CUSTOM_DB_FIELD_TABLE_LIST", existingTableList);
			Session.setAttribute("CUSTOM_DB_SCHEMA_LIST", existingSchemaList);
			Session.setAttribute("SELECTED_CUSTOM_DB_SCHEMA", existingSelectedSchema);
		}
	}

	/**
	 * Create cool bar.
	 */
	private void createCoolBar() {
		// The cool item's size starts from the tool bar's preferred size, then
		// CoolItem.computeSize turns that into the item size that includes the item's own trim.
		coolbar = new CoolBar(shell, SWT.NONE);

		coolItem = new CoolItem(coolbar, SWT.NONE);
		coolItem.setControl(createToolBar(coolbar));

		Control control = coolItem.getControl();
		Point pt = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		pt = coolItem.computeSize(pt.x, pt.y);

		coolItem.setSize(pt);
	}

	/**
	 * Create tool bar.
	 * 
	 * @param composite the composite
	 * 
	 * @return the control
	 */
	private Control createToolBar(Composite composite) {
		toolBar = new ToolBar(composite, SWT.NONE);

		// Connection toggle. Its current image is the connection state: the disconnected image
		// means the next click connects, and any other image means the click disconnects. The
		// tree's context menu is installed only while connected.
		toolItem1 = new ToolItem(toolBar, SWT.PUSH);
		toolItem1.setToolTipText(LocalizedText.getLocalizedString("DB_NAV_TOGGLE_DB_CONN"));
		toolItem1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					if (toolItem1.getImage().equals(ImageManager.imgDisconnected)) {
						if (userDBConnect()) {
							toolItem1.setImage(ImageManager.imgConnected);
							toolItem2.setEnabled(true);
							databaseTree.setMenu(getDatabaseTreeMenu(databaseTree));
							lblStatus.setText(" " + LocalizedText.getLocalizedString("DB_NAV_CONNECTED"));
						}
						else {
							toolItem1.setImage(ImageManager.imgDisconnected);
							toolItem2.setEnabled(false);
							toolItem3.setEnabled(false);
							databaseTree.setMenu(null);
							lblStatus.setText("");
						}
					}
					else {
						userDBDisconnect();
					}
				}
				catch (Exception e) {
					new ExceptionScreen(e);
				}
			}
		});

		toolItem2 = new ToolItem(toolBar, SWT.PUSH);
		toolItem2.setToolTipText(LocalizedText.getLocalizedString("DB_NAV_RUN_SQL"));
		toolItem2.setImage(ImageManager.imgArrowImage16);
		toolItem2.setEnabled(false);
		toolItem2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// Old results are disposed first so the isDisposed test below tells whether
					// this run built a new result table or message panel. If populateTabB1orTabB2
					// returned early on a placeholder connection, neither exists and the tab stays
					// where it was.
					if (tabB2Table != null)
						tabB2Table.dispose();

					if (tabB2Composite != null)
						tabB2Composite.dispose();

					String sqlToRun = "";
					// Runs the text of whichever top tab is showing: index 0 is the read-only
					// template SQL, index 1 the editable script. Blank text runs nothing.
					if ((tabFolderA.getSelectionIndex() == 0) && (stxSqlTemplate.getText() != null)
							&& (!stxSqlTemplate.getText().trim().equals(""))) {
						sqlToRun = stxSqlTemplate.getText().trim();
					}
					else if ((tabFolderA.getSelectionIndex() == 1) && (stxSqlEditor.getText() != null)
							&& (!stxSqlEditor.getText().trim().equals(""))) {
						sqlToRun = stxSqlEditor.getText().trim();
					}

					if (sqlToRun.trim().length() > 0) {
						// Passing queryLimitRecords routes the output to the SQL results tab,
						// index 2.
						populateTabB1orTabB2(sqlToRun, queryLimitRecords);

						if ((tabB2Table != null && !tabB2Table.isDisposed())
								|| (tabB2Composite != null && !tabB2Composite.isDisposed())) {
							tabFolderB.setSelection(2);
							toolItem3.setEnabled(false);
						}
					}
				}
				catch (Exception e) {
					new ExceptionScreen(e);
				}
			}
		});

		toolItem3 = new ToolItem(toolBar, SWT.PUSH);
		toolItem3.setToolTipText(LocalizedText.getLocalizedString("DB_NAV_ADD_SELECTED_FIELDS"));
		toolItem3.setImage(ImageManager.imgAddFields);
		toolItem3.setEnabled(false);
		toolItem3.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// Needs at least one selected metadata row. addSelectedMetaFields returns
					// false on every path, so the dialog stays open after fields are added and the
					// user can add more.
					if (tabB0Table != null && !tabB0Table.isDisposed() && tabB0Table.getSelectionCount() > 0) {
						if (addSelectedMetaFields()) {
							Session.setAttribute("DatabaseNavigatorDialog", null);
							resetSessionAttributes();
							shell.dispose();
						}
					}
				}
				catch (Exception e) {
					new ExceptionScreen(e);
				}
			}
		});

		toolItem5 = new ToolItem(toolBar, SWT.PUSH);
		toolItem5.setToolTipText(LocalizedText.getLocalizedString("DB_NAV_UPDATE_TEMPLATE_FROM_SQL"));
		toolItem5.setImage(ImageManager.imgAddToTemplate);
		toolItem5.setEnabled(false);
		toolItem5.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// Compare is offered only from the script tab. When connected, the SQL is
					// first verified against the database; validateSQL writes the outcome into
					// txtMessage, and a message that starts with the verified-OK text goes
					// straight to the compare tab. Otherwise the user can parse anyway or stay on
					// the results tab with the errors. When disconnected, the SQL is only parsed.
					if ((tabFolderA.getSelectionIndex() == 1) && (stxSqlEditor.getText() != null)
							&& (!stxSqlEditor.getText().trim().equals(""))) {
						if (toolItem1.getImage().equals(ImageManager.imgConnected)) {
							validateSQL(stxSqlEditor.getText().trim(), null);

							if (txtMessage.getText().startsWith(LocalizedText.getLocalizedString("DB_NAV_SQL_VERIFIED_OK"))) {
								populateTabB3();
								tabFolderB.setSelection(3);
							}
							else {
								MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
								box.setMessage(LocalizedText.getLocalizedString("DB_NAV_SQL_INVALID_PARSE_ANYWAY"));
								box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
								int result = box.open();
								if (result == SWT.YES) {
									populateTabB3();
									tabFolderB.setSelection(3);
								}
								else
									tabFolderB.setSelection(2);
							}
						}
						else {
							populateTabB3();
							tabFolderB.setSelection(3);
						}
					}
				}
				catch (Exception e) {
					new ExceptionScreen(e);
				}
			}
		});

		// Without the data connection right, the toggle stays disabled and the dialog cannot
		// connect. With it, a table list left in the session from before marks the dialog as
		// already connected.
		if ("TRUE".equals(Session.getAttribute("RIGHTS_FOR_DATA_CONNECTIONS"))) {
			toolItem1.setEnabled(true);

			if (existingTableList != null) {
				toolItem1.setImage(ImageManager.imgConnected);
				toolItem2.setEnabled(true);
			}
			else {
				toolItem1.setImage(ImageManager.imgDisconnected);
				toolItem2.setEnabled(false);
				toolItem3.setEnabled(false);
			}
		}
		else {
			toolItem1.setEnabled(false);
			toolItem1.setImage(ImageManager.imgDisconnected);
			toolItem2.setEnabled(false);
			toolItem3.setEnabled(false);
		}

		return toolBar;
	}

	/**
	 * Create main contents.
	 * 
	 * @param parent the parent
	 */
	private void createMainContents(Composite parent) {
		parent.setLayout(new FormLayout());
		// The left pane takes 30 percent and holds the connection, schema, encoding and table
		// tree. The right pane takes 70 percent and is split again vertically into the SQL tabs
		// and the result tabs.
		sashFormA = new SashForm(parent, SWT.HORIZONTAL);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 80);
		data.left = new FormAttachment(0, 2);
		data.right = new FormAttachment(100, -2);
		data.bottom = new FormAttachment(100, -2);
		sashFormA.setLayoutData(data);

		Composite leftSide = new Composite(sashFormA, SWT.NONE);
		sashFormB = new SashForm(sashFormA, SWT.VERTICAL);
		sashFormA.setWeights(new int[] { 30, 70 });

		Utils.changeStyles(leftSide);
		createLeftSideContents(leftSide);
		createRightSideContents(sashFormB);
	}

	/**
	 * Create left side contents.
	 * 
	 * @param parent the parent
	 */
	private void createLeftSideContents(Composite parent) {
		parent.setLayout(new FormLayout());

		Label lblDataConnection = new Label(parent, SWT.NONE);
		lblDataConnection.setText(" "+LocalizedText.getLocalizedString("LBL_DATA_CONN"));

		cmbDataConnection = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		cmbDataConnection.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// Changing the connection drops the tree, tables and schemas of the old one.
					// The placeholder entries, Select or empty, also disable the connect button; a
					// real connection re-enables it only when the user has the data connection
					// right.
					if (!cmbDataConnection.getText().trim().equals(savedDataConnectionText)) {
						userDBDisconnect();
						savedDataConnectionText = cmbDataConnection.getText().trim();
					}

					if (cmbDataConnection.getText().equals(LocalizedText.getLocalizedString("SELECT"))
							|| cmbDataConnection.getText().equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
						userDBDisconnect();
						toolItem1.setEnabled(false);
					}
					else {
						if ("TRUE".equals(Session.getAttribute("RIGHTS_FOR_DATA_CONNECTIONS")))
							toolItem1.setEnabled(true);
					}
				}
				catch (Exception e) {
					new ExceptionScreen(e);
				}
			}
		});

		Label lblSchema = new Label(parent, SWT.NONE);
		lblSchema.setText(" "+LocalizedText.getLocalizedString("SELECT_DATABASE_SCHEMA"));

		cmbSchemas = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		cmbSchemas.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					String schema = cmbSchemas.getText();
					// Choosing a placeholder schema clears the stored table list and selected
					// schema for this mode, and returns before the status reset at the end of the
					// handler.
					if (schema.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| schema.equals(LocalizedText.getLocalizedString("SELECT"))) {
						if (screenType == INBOUND_RECORD_SCREEN) {
							Session.setAttribute(Session.INBOUND_TABLE_LIST, null);
							Session.setAttribute(Session.SELECTED_INBOUND_SCHEMA, null);
						}
						else if (screenType == OUTBOUND_RECORD_SCREEN) {
							Session.setAttribute(Session.OUTBOUND_TABLE_LIST, null);
							Session.setAttribute(Session.SELECTED_OUTBOUND_SCHEMA, null);
						}
						else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
							Session.setAttribute("CUSTOM_DB_FIELD_TABLE_LIST", null);
							Session.setAttribute("SELECTED_CUSTOM_DB_SCHEMA", null);
						}

						return;
					}

					lblStatus.setText(" " + LocalizedText.getLocalizedString("LBL_PLEASE_WAIT"));
					// The tree is emptied before setSchemaSelection starts the table retrieval, so
					// the tables of the previous schema do not stay on screen.
					databaseTree.removeAll();
					
					setSchemaSelection(schema);
				}
				catch (Exception e) {
					new ExceptionScreen(e);
				}
				lblStatus.setText("");
			}
		});

		Label lblEncoding = new Label(parent, SWT.NONE);
		lblEncoding.setText(" "+LocalizedText.getLocalizedString("LBL_ENCODING"));

		cmbEncoding = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		// Encodings come from EncodingUtil, and the first entry starts selected.
		// populateTabB1orTabB2 maps the chosen entry through LocalizedText.getGUIKey and treats
		// DEFAULT_ENCODING as reading text columns through the driver.
		cmbEncoding.setItems(EncodingUtil.getGetDataEncodings());
		cmbEncoding.select(0);
		
		// When checked, queries built from the tree and fields added from the metadata tab are
		// qualified with the selected schema; initAddSchemaName forces it on for PostgreSQL URLs.
		btnAddSchemaName = new Button(parent, SWT.CHECK);
		btnAddSchemaName.setText(LocalizedText.getLocalizedString("BTN_ADD_SCHEMA_NAME"));
		btnAddSchemaName.setEnabled(true);

		databaseTree = new Tree(parent, SWT.BORDER | SWT.SINGLE);
		databaseTree.setHeaderVisible(false);
		databaseTree.setLinesVisible(false);
		databaseTree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// A table click refreshes the metadata tab and switches to it. The add button
					// then waits for a metadata row selection, which the listener in
					// createTabB0Table reports.
					TreeItem item = (TreeItem) event.item;
					populateTabB0(item);
					tabFolderB.setSelection(0);
					toolItem3.setEnabled(false);
				}
				catch (Exception e) {
					new ExceptionScreen(e);
				}
			}
		});

		lblStatus = new Label(parent, SWT.BORDER);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 2);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		lblDataConnection.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDataConnection, 1);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		cmbDataConnection.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbDataConnection, 5);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		lblSchema.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSchema, 1);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		cmbSchemas.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbSchemas, 5);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		lblEncoding.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblEncoding, 1);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		cmbEncoding.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cmbEncoding, 8);
		data.left = new FormAttachment(0, 0);
		btnAddSchemaName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAddSchemaName, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// The tree fills the rest of the pane and leaves 20 pixels at the bottom for the status
		// label.
		data.bottom = new FormAttachment(100, -20);
		databaseTree.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(databaseTree, 5);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		lblStatus.setText("");
		lblStatus.setLayoutData(data);

		Utils.changeStyles(parent);

		try {
			// populate the combo with the database data connections for this screen's direction
			if (screenType == INBOUND_RECORD_SCREEN) {
				// Inbound screens list IN data connections, and both outbound screens list OUT
				// ones; every later lookup by name uses the same split.
				cmbDataConnection.setItems(Session.getDatabaseDataConnections("IN"));
			}
			else if (screenType == OUTBOUND_RECORD_SCREEN) {
				cmbDataConnection.setItems(Session.getDatabaseDataConnections("OUT"));
			}
			else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
				cmbDataConnection.setItems(Session.getDatabaseDataConnections("OUT"));
			}

			// An empty list shows the empty placeholder instead of the name passed in, and that
			// placeholder keeps the connect button disabled below.
			if (cmbDataConnection.getItemCount() > 0)
				cmbDataConnection.setText(pdcName);
			else
				cmbDataConnection.setText(LocalizedText.getLocalizedString("EMPTY_COMBO"));

			// A table list saved in the session means the calling screen was connected, so the
			// dialog reconnects now and fills the schema combo. Otherwise the schema combo shows
			// only the empty placeholder.
			if (existingTableList != null) {
				if (userDBConnect()) {
					toolItem1.setImage(ImageManager.imgConnected);
					toolItem2.setEnabled(true);
					databaseTree.setMenu(getDatabaseTreeMenu(databaseTree));
					lblStatus.setText(" " + LocalizedText.getLocalizedString("DB_NAV_CONNECTED"));
				}
				else {
					toolItem1.setImage(ImageManager.imgDisconnected);
					toolItem2.setEnabled(false);
					toolItem3.setEnabled(false);
					databaseTree.setMenu(null);
					lblStatus.setText("");
				}
			}
			else {
				cmbSchemas.removeAll();
				cmbSchemas.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				cmbSchemas.setText(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			}

			// This runs before createRightSideContents, so tabFolderB is still null and
			// populateDatabaseTree only fills the tree. The metadata tab is filled from the first
			// tree item later, when the right side is built.
			populateDatabaseTree();

			if (cmbDataConnection.getText().equals(LocalizedText.getLocalizedString("SELECT"))
					|| cmbDataConnection.getText().equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				toolItem1.setEnabled(false);
			}

		}
		catch (Exception e) {
			new ExceptionScreen(e);
		}
	}

	/**
	 * Create right side contents.
	 * 
	 * @param parent the parent
	 */
	private void createRightSideContents(Composite parent) {
		parent.setLayout(new FormLayout());

		Composite rightSideTop = new Composite(parent, SWT.NONE);
		Composite rightSideBottom = new Composite(parent, SWT.NONE);
		// Top 25 percent for the SQL tabs, bottom 75 percent for the result tabs.
		// createRightTopContents must run first because it creates lblCurrentRec, which
		// createRightBottomContents moves into the bottom pane.
		sashFormB.setWeights(new int[] { 25, 75 });

		createRightTopContents(rightSideTop);

		createRightBottomContents(rightSideBottom);

		Utils.changeStyles(rightSideBottom);
		Utils.changeStyles(rightSideTop);
	}

	/**
	 * Creates the right top contents.
	 * 
	 * @param parent the parent
	 */
	private void createRightTopContents(Composite parent) {
		parent.setLayout(new FormLayout());

		tabFolderA = new TabFolder(parent, SWT.BORDER | SWT.TOP);
		tabFolderA.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// Returning to the template tab regenerates the template SQL, so it reflects
					// fields added in the meantime. The compare button is enabled only while the
					// script tab is showing. Code that selects tab 1 itself enables the button
					// directly, because SWT's setSelection sends no selection event.
					if ((tabFolderA.getSelectionIndex() == 0) && (stxSqlTemplate != null)) {
						reverseEngineerSqlTemplate();
					}

					if (tabFolderA.getSelectionIndex() == 1)
						toolItem5.setEnabled(true);
					else
						toolItem5.setEnabled(false);
				}
				catch (Exception e) {
					new ExceptionScreen(e);
				}
			}
		});

		tabA0 = new TabItem(tabFolderA, SWT.NONE);
		tabA0.setText(LocalizedText.getLocalizedString("DB_NAV_TAB_SQL_TEMPLATE"));
		tabA0.setImage(ImageManager.imgViewerIcon16);

		tabA1 = new TabItem(tabFolderA, SWT.NONE);
		tabA1.setText(LocalizedText.getLocalizedString("DB_NAV_TAB_SQL_SCRIPT"));
		tabA1.setImage(ImageManager.imgViewerIcon16);

		lblSqlScript = new Label(parent, SWT.NONE);
		lblSqlScript.setText(" "+LocalizedText.getLocalizedString("DB_NAV_SQL_SCRIPT"));

		// Template SQL is generated from the record and is read-only. The script editor is filled
		// with a copy of it whenever the editor is blank, and the editor's text is what the
		// compare tab parses.
		stxSqlTemplate = new Text(tabFolderA, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		stxSqlTemplate.setEditable(false);
		stxSqlTemplate.setFont(Session.getMonospaceFont());
		stxSqlTemplate.setForeground(Session.getBlack());
		stxSqlTemplate.setBackground(Session.getWhite());

		stxSqlEditor = new Text(tabFolderA, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		stxSqlEditor.setEditable(true);
		stxSqlEditor.setFont(Session.getMonospaceFont());
		stxSqlEditor.setForeground(Session.getBlue());
		stxSqlEditor.setBackground(Session.getWhite());

		tabA0.setControl(stxSqlTemplate);
		tabA1.setControl(stxSqlEditor);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 2);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		lblSqlScript.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSqlScript, 1);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		tabFolderA.setLayoutData(data);

		// Created in the top pane only so that it exists before the bottom pane is built;
		// createRightBottomContents reparents it below the result tabs.
		lblCurrentRec = new Label(parent, SWT.BORDER);
		lblCurrentRec.setText(currentStr);

		try {
			// Fills the template from the current record at startup. In the outbound modes
			// currentRec is null, so the generation step throws and the catch inside
			// reverseEngineerSqlTemplate leaves both text areas empty.
			reverseEngineerSqlTemplate();

		}
		catch (Exception e) {
			new ExceptionScreen(e);
		}
	}

	/**
	 * Creates the right bottom contents.
	 * 
	 * @param parent the parent
	 */
	private void createRightBottomContents(Composite parent) {
		parent.setLayout(new FormLayout());

		tabFolderB = new TabFolder(parent, SWT.BORDER | SWT.TOP);
		tabFolderB.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// Opening the first-rows tab runs SELECT * on the selected table, or on the
					// first table when none is selected, capped at queryTopRecords. For example,
					// schema S with the box checked and table T gives SELECT * FROM S.T. If
					// neither a result table nor a message panel comes back, the view falls back
					// to the metadata tab.
					if (tabFolderB.getSelectionIndex() == 1) {
						if (databaseTree.getItemCount() > 0) {
							if (tabB1Table != null)
								tabB1Table.dispose();

							String sql = "SELECT * FROM ";
							if (btnAddSchemaName.getSelection()) {
								sql += cmbSchemas.getText() + ".";
							}
							if (databaseTree.getSelectionCount() > 0)
								sql += databaseTree.getSelection()[0].getText();
							else
								sql += databaseTree.getItem(0).getText();

							populateTabB1orTabB2(sql, queryTopRecords);

							if ((tabB1Table != null && !tabB1Table.isDisposed()) || (tabB1Composite != null && !tabB1Composite.isDisposed())) {
								tabFolderB.setSelection(1);
							}
							else
								tabFolderB.setSelection(0);
						}
					}
					// Any tab change disables adding fields until a metadata row is selected
					// again.
					toolItem3.setEnabled(false);
				}
				catch (Exception e) {
					new ExceptionScreen(e);
				}
			}
		});

		// Tab indices used throughout the dialog: 0 metadata, 1 first rows, 2 SQL results, 3 SQL
		// comparison, 4 help.
		tabB0 = new TabItem(tabFolderB, SWT.NONE);
		tabB0.setText(LocalizedText.getLocalizedString("DB_NAV_TAB_METADATA"));
		tabB0.setImage(ImageManager.imgViewerIcon16);

		tabB1 = new TabItem(tabFolderB, SWT.NONE);
		tabB1.setText(LocalizedText.getLocalizedString("DB_NAV_TAB_TOP25_RECS"));
		tabB1.setImage(ImageManager.imgViewerIcon16);

		tabB2 = new TabItem(tabFolderB, SWT.NONE);
		tabB2.setText(LocalizedText.getLocalizedString("DB_NAV_TAB_SQL_RESULTS"));
		tabB2.setImage(ImageManager.imgViewerIcon16);

		tabB3 = new TabItem(tabFolderB, SWT.NONE);
		tabB3.setText(LocalizedText.getLocalizedString("DB_NAV_TAB_COMPARE_SQL"));
		tabB3.setImage(ImageManager.imgViewerIcon16);

		tabB4 = new TabItem(tabFolderB, SWT.NONE);
		tabB4.setText(LocalizedText.getLocalizedString("DB_NAV_TAB_HELP"));
		tabB4.setImage(ImageManager.imgHelp32);

		// The help page path is resolved against the working directory, in a docs folder beside it
		// and under the session's RESOURCE_PATH.
		File file = new File(".");
		String url = file.getAbsolutePath() + "/../docs/" + Session.getAttribute("RESOURCE_PATH")
				+ "/Workbench/screens/inbound/databaseNavigator.html";
		Browser browser = Session.createHelpScreen(tabFolderB, url);

		tabB4.setControl(browser);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 2);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, -20);
		tabFolderB.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(tabFolderB, 5);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		lblCurrentRec.setParent(parent);
		lblCurrentRec.setLayoutData(data);

		try {
			// With tables, the first one is shown in the metadata tab; with none, the help tab is
			// shown instead.
			if (databaseTree.getItemCount() > 0) {
				populateTabB0(databaseTree.getItem(0));
				tabFolderB.setSelection(0);
			}
			else {
				tabFolderB.setSelection(4);
			}
			toolItem3.setEnabled(false);
		}
		catch (Exception e) {
			new ExceptionScreen(e);
		}
	}

	/**
	 * Populate database tree.
	 */
	public void populateDatabaseTree() {
		// Rebuilds the tree from the session's table list for this mode. A missing list counts as
		// empty and leaves the tree blank. The metadata and first-rows tables are touched only
		// once tabFolderB exists.
		try {
			if (databaseTree == null || databaseTree.isDisposed())
				return;

			databaseTree.removeAll();

			if (screenType == INBOUND_RECORD_SCREEN)
				tableList = (ArrayList) Session.getAttribute(Session.INBOUND_TABLE_LIST);
			else if (screenType == OUTBOUND_RECORD_SCREEN)
				tableList = (ArrayList) Session.getAttribute(Session.OUTBOUND_TABLE_LIST);
			else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN)
				tableList = (ArrayList) Session.getAttribute("CUSTOM_DB_FIELD_TABLE_LIST");

			if (tableList == null) {
				tableList = new ArrayList();
			}

			// Each list element is a map, and every key becomes one top-level tree item. HashMap
			// key order is not defined, so tables from one map may appear in any order.
			for (int i = 0; i < tableList.size(); i++) {
				HashMap thisTable = (HashMap) tableList.get(i);
				Iterator it = thisTable.keySet().iterator();
				while (it.hasNext()) {
					String table = (String) it.next();
					TreeItem item = new TreeItem(databaseTree, SWT.NONE);
					item.setText(0, table);
				}
			}

			// Selects the first table and, once the result tabs exist, shows its metadata. With no
			// tables, the old metadata and sample tables are disposed and the help tab is shown.
			if (databaseTree.getItemCount() > 0) {
				databaseTree.setSelection(new TreeItem[] { databaseTree.getItems()[0] });

				// Select the first table
				if (tabFolderB != null && !tabFolderB.isDisposed()) {
					populateTabB0(databaseTree.getItem(0));
					tabFolderB.setSelection(0);
					toolItem3.setEnabled(false);
				}
			}
			else {
				if (tabFolderB != null && !tabFolderB.isDisposed()) {
					if (tabB0Table != null)
						tabB0Table.dispose();
					if (tabB1Table != null)
						tabB1Table.dispose();

					tabFolderB.setSelection(4);
					toolItem3.setEnabled(false);
				}
			}
		}
		catch (Exception e) {
			new ExceptionScreen(e);
		}
	}

	/**
	 * Populate tab b 0.
	 * 
	 * @param item the item
	 */
	private void populateTabB0(TreeItem item) {
		// Does nothing while a placeholder connection is selected, or when the named connection is
		// missing or has no properties.
		if (cmbDataConnection.getText().equals(LocalizedText.getLocalizedString("SELECT"))
				|| cmbDataConnection.getText().equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
			return;

		try {
			DataConnection dc = null;
			String schema = null;
			if (screenType == INBOUND_RECORD_SCREEN) {
				dc = Session.getDataConnectionByName("IN", cmbDataConnection.getText());
				schema = (String) Session.getAttribute(Session.SELECTED_INBOUND_SCHEMA);
			}
			else if (screenType == OUTBOUND_RECORD_SCREEN) {
				dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
				schema = (String) Session.getAttribute(Session.SELECTED_OUTBOUND_SCHEMA);
			}
			else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
				dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
				schema = (String) Session.getAttribute("SELECTED_CUSTOM_DB_SCHEMA");
			}

			if (dc == null || dc.getProps() == null)
				return;

			HashMap props = dc.getProps();
			String databaseType = (String) props.get("DATABASE_TYPE");
			String username = (String) props.get("USERNAME");
			String password = (String) props.get("PASSWORD");
			String jurl = (String) props.get("JDBCURL");

			// The driver class name is looked up by the connection's DATABASE_TYPE in the
			// controller's driver table. It is then passed with the URL, the credentials and the
			// selected schema for the column lookup.
			HashMap databases = bc.getDatabaseDrivers();
			HashMap driverMap = (HashMap) databases.get(databaseType);
			String driver = (String) driverMap.get("DRIVER");

			HashMap hm = new HashMap();
			hm.put("SCHEMA", schema);
			hm.put("JDBCURL", jurl);
			hm.put("USERNAME", username);
			hm.put("PASSWORD", password);
			hm.put("DRIVER", driver);
			
			String tableName = item.getText(0);
			
			// The returned map is keyed by table name. A table it does not list gets an empty
			// column list, which createTabB0Table shows as an empty table.
			HashMap thisTable = Utils.getDatabaseColumns(hm, tableList, tableName);

			ArrayList dbColumns = (thisTable.get(tableName) != null ? (ArrayList) thisTable.get(tableName) : new ArrayList());

			createTabB0Table(dbColumns);

			// Makes the newly built table the tab's content, since createTabB0Table disposes the
			// previous one.
			tabB0.setControl(tabB0Table);
		}
		catch (Exception e) {
			new ExceptionScreen(e);
		}
	}

	/**
	 * Creates the tab b 0 table.
	 * 
	 * @param dbColumns the db columns
	 */
	private void createTabB0Table(ArrayList dbColumns) {
		// The old table is disposed and a new one is built on each call, so no rows or listeners
		// carry over between tables.
		if (tabB0Table != null)
			tabB0Table.dispose();

		tabB0Table = new Table(tabFolderB, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		tabB0Table.setHeaderVisible(true);
		tabB0Table.setLinesVisible(true);
		// Selecting any metadata row enables the add-fields button.
		tabB0Table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					toolItem3.setEnabled(true);
				}
				catch (Exception e) {
					new ExceptionScreen(e);
				}
			}
		});

		// Seven columns, in the order the DBColumn values are written below: name, type, length,
		// decimals, nullable, native type and remarks.
		TableColumn[] columns = new TableColumn[7];

		columns[0] = new TableColumn(tabB0Table, SWT.NONE);
		columns[0].setText(LocalizedText.getLocalizedString("DB_NAV_COLUMN_NAME"));
		columns[0].setWidth(180);

		columns[1] = new TableColumn(tabB0Table, SWT.NONE);
		columns[1].setText(LocalizedText.getLocalizedString("DB_NAV_COLUMN_TYPE"));
		columns[1].setWidth(100);

		columns[2] = new TableColumn(tabB0Table, SWT.NONE);
		columns[2].setText(LocalizedText.getLocalizedString("DB_NAV_COLUMN_LENGTH"));
		columns[2].setWidth(80);

		columns[3] = new TableColumn(tabB0Table, SWT.NONE);
		columns[3].setText(LocalizedText.getLocalizedString("DB_NAV_COLUMN_DECIMALS"));
		columns[3].setWidth(80);

		columns[4] = new TableColumn(tabB0Table, SWT.NONE);
		columns[4].setText(LocalizedText.getLocalizedString("DB_NAV_COLUMN_NULLABLE"));
		columns[4].setWidth(80);

		columns[5] = new TableColumn(tabB0Table, SWT.NONE);
		columns[5].setText(LocalizedText.getLocalizedString("DB_NAV_COLUMN_NATIVE_TYPE"));
		columns[5].setWidth(100);

		columns[6] = new TableColumn(tabB0Table, SWT.NONE);
		columns[6].setText(LocalizedText.getLocalizedString("DB_NAV_COLUMN_REMARKS"));
		columns[6].setWidth(80);

		tabB0Table.setRedraw(false);
		tabB0Table.removeAll();

		// With no columns, an extra 200-pixel column is added and the table gets no rows.
		if (dbColumns == null || dbColumns.size() == 0) {
			TableColumn column0 = new TableColumn(tabB0Table, SWT.NONE);
			column0.setWidth(200);
		}
		else {
			for (int i = 0; i < dbColumns.size(); i++) {
				DBColumn dbColumn = (DBColumn) dbColumns.get(i);

				TableItem row = new TableItem(tabB0Table, SWT.NONE);
				// SWT's TableItem.setText rejects null, so each null attribute becomes an empty
				// string.
				row.setText(0, (dbColumn.getName() != null ? dbColumn.getName() : ""));
				row.setText(1, (dbColumn.getDataType() != null ? dbColumn.getDataType() : ""));
				row.setText(2, (dbColumn.getColumnSize() != null ? dbColumn.getColumnSize() : ""));
				row.setText(3, (dbColumn.getDecimalDigits() != null ? dbColumn.getDecimalDigits() : ""));
				row.setText(4, (dbColumn.getNullable() != null ? dbColumn.getNullable() : ""));
				row.setText(5, (dbColumn.getTypeName() != null ? dbColumn.getTypeName() : ""));
				row.setText(6, (dbColumn.getRemarks() != null ? dbColumn.getRemarks() : ""));
			}
		}
		tabB0Table.setRedraw(true);
	}

	/**
	 * Populate tab b 1 orTab b 2.
	 * 
	 * @param sql the sql
	 * @param rowLimit the row limit
	 */
	private void populateTabB1orTabB2(String sql, int rowLimit) {
		// Runs sql on a pooled connection and shows up to rowLimit rows. The rowLimit value also
		// chooses the target tab: a value equal to queryTopRecords fills tab 1, and any other
		// value fills tab 2.
		if (cmbDataConnection.getText().equals(LocalizedText.getLocalizedString("SELECT"))
				|| cmbDataConnection.getText().equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
			return;

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			// DEFAULT_ENCODING sets encoding to null, and then every column is read with
			// getString.
			String encoding = LocalizedText.getGUIKey(cmbEncoding.getText());
			if (encoding.equals("DEFAULT_ENCODING"))
				encoding = null;
			
			// A query ending in a bare WHERE, in any case, is cut just before that keyword: SELECT
			// * FROM T WHERE becomes SELECT * FROM T followed by a space.
			if (sql.trim().toUpperCase().endsWith("WHERE"))
				sql = sql.substring(0, sql.toUpperCase().lastIndexOf("WHERE"));

			lblStatus.setText(" " + LocalizedText.getLocalizedString("LBL_PLEASE_WAIT"));
			
			DataConnection dc = null;
			if (screenType == INBOUND_RECORD_SCREEN) {
				dc = Session.getDataConnectionByName("IN", cmbDataConnection.getText());
			}
			else if (screenType == OUTBOUND_RECORD_SCREEN) {
				dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
			}
			else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
				dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
			}
			
			// DBPool.createInstance is called with the connection properties before getConnection
			// asks for a connection with the same properties. A missing data connection leaves dc
			// null, and the resulting exception goes to the error path below.
			HashMap props = dc.getProps();
			DBPool.createInstance(props);
			
			con = DBPool.getConnection(props);

			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);

			// Element 0 of dbRecords is the list of column names. createTabB1Table and
			// createTabB2Table treat element 0 as the header and every later element as a row.
			ArrayList fieldsInSQL = extractFieldsFromSQL(rs);

			ArrayList dbRecords = new ArrayList();
			dbRecords.add(fieldsInSQL);

			int rowCount = 0;
			
			while (rs.next()) {
				ArrayList list = new ArrayList();
				for (int i = 0; i < fieldsInSQL.size(); i++) {

					try {
						String col = (String) fieldsInSQL.get(i);
						boolean isString = false;
						// The type name is lowercased and checked for char, text or blob: VARCHAR
						// becomes varchar and counts as text, while INTEGER does not.
						String dbtype = rs.getMetaData().getColumnTypeName(i+1);
						
						if (dbtype != null) {
							dbtype = dbtype.toLowerCase();
							if (dbtype.indexOf("char") > -1 || dbtype.indexOf("text") > -1 || dbtype.indexOf("blob") > -1) {
								isString = true;
							}
						}
						
						if ((encoding != null) && isString)
						{
							// This reads the column by position, like other types, so aliased or
							// duplicate column names read the right column.
							byte[] bts = rs.getBytes(i + 1);
							if (bts == null)
								list.add(null);
							else
							{
								String bstr = new String(bts, encoding);
								list.add(bstr);								
							}
						}
						else
							list.add(rs.getString(i + 1));
					}
					catch (SQLException sqle) {
						// Only an SQLException whose message contains the quoted zero-date text
						// adds a value, and that value is the same text; any other SQLException
						// adds nothing for the column.
						if (sqle.getMessage().indexOf("Cannot convert value '0000-00-00 00:00:00'") != -1) {
							list.add("0000-00-00 00:00:00");
						}
					}
				}
				// The status label shows how many rows have already been read, starting at 0.
				lblStatus.setText(" " + LocalizedText.getLocalizedString("LBL_PLEASE_WAIT") + " (" + rowCount + ")");
				dbRecords.add(list);

				rowCount++;
				// The count rises after each row is added, so at most rowLimit rows are kept; for
				// example, the first-rows tab stops at 25.
				if (rowCount >= rowLimit)
					break;
			}

			lblStatus.setText(" " + rowCount + " " + LocalizedText.getLocalizedString("DB_NAV_RECORDS_RETURNED"));
			if (rowCount == queryLimitRecords)
				lblStatus.setText(lblStatus.getText() + " " + LocalizedText.getLocalizedString("DB_NAV_QUERY_LIMIT_REACHED"));

			if (rowLimit == queryTopRecords) {
				createTabB1Table(dbRecords);
				tabB1.setControl(tabB1Table);
			}
			else {
				createTabB2Table(dbRecords);
				tabB2.setControl(tabB2Table);
			}

			toolItem3.setEnabled(false);
		}
		catch (Exception e) {
			// A failed first-rows query shows the exception text in red on tab 1. A failed script
			// query goes through validateSQL, which verifies the SQL against the database and
			// shows its findings, together with the exception text, on tab 2.
			try {
				ArrayList err = new ArrayList();
				err.add(e.getMessage());
				if (tabFolderB != null && !tabFolderB.isDisposed()) {
					if (rowLimit == queryTopRecords) {
						if (tabB1Table != null)
							tabB1Table.dispose();

						populateTabB1Msg(err, Session.getRed());
					}
					else {
						if (tabB2Table != null)
							tabB2Table.dispose();

						validateSQL(sql, err);
					}
				}
			}
			catch (Exception e1) {
				new ExceptionScreen(e1);
			}
		}
		finally {
			// Clears the status and releases the result set, statement and connection whether the
			// query succeeded or failed.
			lblStatus.setText("");
			DBUtils.closeDBObjects(rs, stmt, con);
		}
	}

	/**
	 * Extract fields from sql.
	 * 
	 * @param rs the rs
	 * 
	 * @return the array list
	 * 
	 * @throws Exception the exception
	 */
	private ArrayList extractFieldsFromSQL(ResultSet rs) throws Exception {
		// Column names in select order, for indices 1 up to the column count; a result with no
		// columns gives an empty list. The names come from getColumnName, so the header shows what
		// the driver reports for that call.
		ArrayList retVal = new ArrayList();
		int columnCount = rs.getMetaData().getColumnCount();
		for (int i = 1; i <= columnCount; i++) {
			retVal.add(rs.getMetaData().getColumnName(i));
		}

		return retVal;
	}

	/**
	 * Creates the tab b 1 table.
	 * 
	 * @param dbRecords the db records
	 */
	private void createTabB1Table(ArrayList dbRecords) {
		// Rebuilds the first-rows table: element 0 of dbRecords makes the columns, and each later
		// element makes one row. A null cell shows as empty because SWT rejects null text.
		if (tabB1Table != null)
			tabB1Table.dispose();

		tabB1Table = new Table(tabFolderB, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		tabB1Table.setHeaderVisible(true);
		tabB1Table.setLinesVisible(true);
		tabB1Table.setRedraw(false);
		tabB1Table.removeAll();

		if (dbRecords == null || dbRecords.size() == 0) {
			TableColumn column0 = new TableColumn(tabB1Table, SWT.NONE);
			column0.setWidth(200);
		}
		else {
			for (int i = 0; i < dbRecords.size(); i++) {
				ArrayList list = (ArrayList) dbRecords.get(i);

				if (i == 0) {
					for (int j = 0; j < list.size(); j++) {
						String col = (String) list.get(j);
						TableColumn column0 = new TableColumn(tabB1Table, SWT.NONE);
						column0.setText(col);
					}
				}
				else {
					TableItem item = new TableItem(tabB1Table, SWT.NONE);
					for (int j = 0; j < list.size(); j++) {
						String row = (String) list.get(j);
						if (row == null)
							row = "";
						item.setText(j, row);
					}
				}
			}
		}
		// Redraw is held off while rows are added; once all rows are in, each column is packed to
		// its content.
		tabB1Table.setRedraw(true);

		for (int i = 0; i < tabB1Table.getColumnCount(); i++) {
			tabB1Table.getColumn(i).pack();
		}
	}

	/**
	 * Creates the tab b 2 table.
	 * 
	 * @param dbRecords the db records
	 */
	private void createTabB2Table(ArrayList dbRecords) {
		// Built the same way as createTabB1Table, but for the SQL results tab, which receives up
		// to queryLimitRecords rows.
		if (tabB2Table != null)
			tabB2Table.dispose();

		tabB2Table = new Table(tabFolderB, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		tabB2Table.setHeaderVisible(true);
		tabB2Table.setLinesVisible(true);
		tabB2Table.setRedraw(false);
		tabB2Table.removeAll();

		if (dbRecords == null || dbRecords.size() == 0) {
			TableColumn column0 = new TableColumn(tabB2Table, SWT.NONE);
			column0.setWidth(200);
		}
		else {
			for (int i = 0; i < dbRecords.size(); i++) {
				ArrayList list = (ArrayList) dbRecords.get(i);

				if (i == 0) {
					for (int j = 0; j < list.size(); j++) {
						String col = (String) list.get(j);
						TableColumn column0 = new TableColumn(tabB2Table, SWT.NONE);
						column0.setText(col);
					}
				}
				else {
					TableItem item = new TableItem(tabB2Table, SWT.NONE);
					for (int j = 0; j < list.size(); j++) {
						String row = (String) list.get(j);
						if (row == null)
							row = "";
						item.setText(j, row);
					}
				}
			}
		}

		tabB2Table.setRedraw(true);

		for (int i = 0; i < tabB2Table.getColumnCount(); i++) {
			tabB2Table.getColumn(i).pack();
		}
	}

	/**
	 * Populate tab b 3.
	 */
	private void populateTabB3() {
		// Builds the comparison tab from the script editor's SQL. SQLVerifier.parse returns the
		// bundle, and its full string, with every occurrence of null removed, goes into txtMessage
		// in black. A parse failure shows the throwable's message in red in a taller box and
		// leaves sqlb null; the comparison table then gets only headers, and both buttons stay
		// disabled.
		if (tabB3Composite != null)
			tabB3Composite.dispose();

		tabB3Composite = new Composite(tabFolderB, SWT.BORDER);
		tabB3Composite.setLayout(new FormLayout());

		SQLVerifier sqlv = null;
		SQLBundle sqlb = null;
		int txtMessageHeight = 60;
		Color col = Session.getBlack();

		String parseMsg = "";
		try {
			sqlv = new SQLVerifier();
			sqlb = sqlv.parse(stxSqlEditor.getText());
			parseMsg = sqlb.toFullString();
			parseMsg = parseMsg.replaceAll("null", "");
		}

		catch (Throwable t) {
			parseMsg = t.getMessage();
			txtMessageHeight = 180;
			col = Session.getRed();
		}

		lblMessage = new Label(tabB3Composite, SWT.NONE);
		lblMessage.setText(" "+LocalizedText.getLocalizedString("DB_NAV_PARSE_MESSAGE"));

		txtMessage = new Text(tabB3Composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		txtMessage.setText(parseMsg.trim());
		txtMessage.setEditable(false);
		txtMessage.setForeground(col);
		txtMessage.setBackground(Session.getWhite());

		lblParse = new Label(tabB3Composite, SWT.WRAP);
		lblParse.setText(" "+LocalizedText.getLocalizedString("DB_NAV_PARSE_INSTRUCT"));

		// The button's label is its state. While it reads uncheck, a click clears every row's
		// check and relabels it check; the next click does the reverse.
		btnToggleChecks = new Button(tabB3Composite, SWT.PUSH);
		btnToggleChecks.setText(LocalizedText.getLocalizedString("DB_NAV_BTN_UNCHECK"));
		btnToggleChecks.setEnabled(false);
		btnToggleChecks.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					if (btnToggleChecks.getText().equals(LocalizedText.getLocalizedString("DB_NAV_BTN_UNCHECK"))) {
						btnToggleChecks.setText(LocalizedText.getLocalizedString("DB_NAV_BTN_CHECK"));
						TableItem[] rows = tabB3Table.getItems();
						for (int i = 0; i < rows.length; i++) {
							rows[i].setChecked(false);
						}
					}
					else {
						btnToggleChecks.setText(LocalizedText.getLocalizedString("DB_NAV_BTN_UNCHECK"));
						TableItem[] rows = tabB3Table.getItems();
						for (int i = 0; i < rows.length; i++) {
							rows[i].setChecked(true);
						}
					}
				}
				catch (Exception e) {
					new ExceptionScreen(e);
				}
			}
		});

		btnUpdateTemplate = new Button(tabB3Composite, SWT.PUSH);
		btnUpdateTemplate.setText(LocalizedText.getLocalizedString("DB_NAV_BTN_UPDATE"));
		btnUpdateTemplate.setEnabled(false);
		btnUpdateTemplate.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// updateCurrentRecord returns false on every path, so the dialog stays open
					// after the changes are applied.
					if (updateCurrentRecord()) {
						Session.setAttribute("DatabaseNavigatorDialog", null);
						resetSessionAttributes();
						shell.dispose();
					}
				}
				catch (Exception e) {
					new ExceptionScreen(e);
				}
			}
		});

		// Called after both buttons exist, because it enables them when there are fields, and
		// before the layout below, which attaches to tabB3Table.
		createTabB3Table(sqlb);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		lblMessage.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMessage, 2);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = txtMessageHeight;
		txtMessage.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtMessage, 10);
		data.right = new FormAttachment(100, -2);
		btnUpdateTemplate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtMessage, 10);
		data.right = new FormAttachment(btnUpdateTemplate, -2);
		btnToggleChecks.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtMessage, 10);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(btnToggleChecks, -10);
		data.height = 30;
		lblParse.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblParse, 2);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		tabB3Table.setLayoutData(data);

		tabB3.setControl(tabB3Composite);

		Utils.changeStyles(tabB3Composite);
	}

	/**
	 * Creates the tab b 3 table.
	 * 
	 * @param sqlb the sqlb
	 */
	private void createTabB3Table(SQLBundle sqlb) {
		if (tabB3Table != null)
			tabB3Table.dispose();

		// Check-box table whose column 0 holds only the check. It gets one row per distinct field
		// name: record fields first in record order, then the names found only in the SQL.
		tabB3Table = new Table(tabB3Composite, SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL);
		tabB3Table.setHeaderVisible(true);
		tabB3Table.setLinesVisible(true);

		TableColumn[] columns = new TableColumn[4];

		columns[0] = new TableColumn(tabB3Table, SWT.NONE);
		columns[0].setText(LocalizedText.getLocalizedString(""));
		columns[0].setWidth(20);
		columns[0].setResizable(false);

		columns[1] = new TableColumn(tabB3Table, SWT.NONE);
		columns[1].setText(LocalizedText.getLocalizedString("DB_NAV_COLUMN_ACTION"));
		columns[1].setWidth(100);

		columns[2] = new TableColumn(tabB3Table, SWT.NONE);
		columns[2].setText(LocalizedText.getLocalizedString("DB_NAV_COLUMN_FIELD"));
		columns[2].setWidth(200);

		columns[3] = new TableColumn(tabB3Table, SWT.NONE);
		columns[3].setText(LocalizedText.getLocalizedString("DB_NAV_COLUMN_MESSAGE"));
		columns[3].setWidth(300);

		tabB3Table.setRedraw(false);
		tabB3Table.removeAll();

		if (sqlb != null) {
			LinkedHashSet noDups = getListOfFields(sqlb);

			if (noDups != null && noDups.size() > 0) {
				btnToggleChecks.setEnabled(true);
				btnUpdateTemplate.setEnabled(true);

				Iterator iter = noDups.iterator();
				while (iter.hasNext()) {
					String var = (String) iter.next();
					String act = "";
					String msg = "";
					// Action for each name: a name in both lists is kept, one only in the SQL is
					// added, and one only in the record is deleted. Every name comes from one of
					// the two lists, so exactly one case applies. Every row starts checked, so by
					// default the record gets the additions and deletions and keeps its shared
					// fields.
					if (recFieldList.contains(var) && sqlFieldList.contains(var)) {
						act = LocalizedText.getLocalizedString("DB_NAV_KEEP");
						msg = LocalizedText.getLocalizedString("DB_NAV_KEEP_MSG");
					}
					else if (!recFieldList.contains(var) && sqlFieldList.contains(var)) {
						act = LocalizedText.getLocalizedString("DB_NAV_ADD");
						msg = LocalizedText.getLocalizedString("DB_NAV_ADD_MSG");
					}
					else if (recFieldList.contains(var) && !sqlFieldList.contains(var)) {
						act = LocalizedText.getLocalizedString("DB_NAV_DELETE");
						msg = LocalizedText.getLocalizedString("DB_NAV_DELETE_MSG");
					}

					TableItem row = new TableItem(tabB3Table, SWT.NONE);
					row.setChecked(true);
					row.setText(1, act);
					row.setText(2, var);
					row.setText(3, msg);
				}

				// Add the from clause regardless of whether the SQL and the record template are different!
				Matcher fromMatcher = Pattern.compile("\\bFROM\\b", Pattern.CASE_INSENSITIVE).matcher(stxSqlEditor.getText().trim());
				int index = fromMatcher.find() ? fromMatcher.start() : -1;
				if (index != -1) {
					TableItem row = new TableItem(tabB3Table, SWT.NONE);
					row.setChecked(true);
					row.setText(1, LocalizedText.getLocalizedString("DB_NAV_REPLACE"));
					row.setText(2, LocalizedText.getLocalizedString("DB_NAV_REPLACE_MSG"));
					row.setText(3, stxSqlEditor.getText().trim().substring(index));
				}
			}
		}

		tabB3Table.setRedraw(true);
	}

	/**
	 * Gets the list of fields.
	 * 
	 * @param sqlb the sqlb
	 * 
	 * @return the list of fields
	 */
	private LinkedHashSet getListOfFields(SQLBundle sqlb) {
		// Returns the union of record and SQL field names, with duplicates removed and insertion
		// order kept. Both lists are left in the fields for createTabB3Table.
		selMod = sqlb.getSelectModifiers();

		selModApplied = false;
		sqlFieldList = new ArrayList();
		if (sqlb.getSqlFields() != null) {
			Iterator iter = sqlb.getSqlFields().iterator();
			while (iter.hasNext()) {
				SQLField fld = (SQLField) iter.next();

				String tab = "";
				if (fld.getTableName() != null)
					tab = fld.getTableName().trim() + ".";

				String col = "";
				if (fld.getColumn() != null)
					col = fld.getColumn().trim();

				// Only the first field gets the select modifier, with its table prefix moved after
				// the modifier: for modifier M and fields T.A and T.B, the list holds M T.A and
				// T.B.
				if (!selModApplied && selMod != null && !selMod.trim().equals("")) {
					col = selMod.trim() + " " + tab + col;
					tab = "";
					selModApplied = true;
				}

				sqlFieldList.add(tab + col);
			}
		}

		recFieldList = new ArrayList();
		if (currentRecItems != null) {
			for (int i = 0; i < currentRecItems.length; i++) {
				if (!currentRecItems[i].isDisposed() && (currentRecItems[i].getData() instanceof Field)) {
					Field fld = (Field) currentRecItems[i].getData();
					String xTableColumn = "";
					String xTable = fld.getTableName() != null ? fld.getTableName().trim() : "";
					String xColumn = fld.getColumnName() != null ? fld.getColumnName().trim() : "";
					String xDescr = fld.getDescr() != null ? fld.getDescr().trim() : "";

					// The empty-combo placeholder counts as blank, so a field with no table and no
					// column is named by its description; for example, a blank table and column
					// with description Total gives Total.
					if (xTable.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
						xTable = "";

					if (xColumn.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
						xColumn = "";

					if (xDescr.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
						xDescr = "";

					if (xTable.equals("") && xColumn.equals("")) {
						xTableColumn = xDescr;
					}
					else
						xTableColumn = xTable + "." + xColumn;
					recFieldList.add(xTableColumn);
				}
			}
		}

		LinkedHashSet noDups = new LinkedHashSet();
		noDups.addAll(recFieldList);
		noDups.addAll(sqlFieldList);
		return noDups;
	}

	/**
	 * Update current record.
	 * 
	 * @return true, if successful
	 */
	private boolean updateCurrentRecord() {
		// Applies the checked rows of the comparison table to the current record's tree items and
		// query, then refreshes the dialog from the regenerated template. With no rows it does
		// nothing and returns false.
		if (tabB3Table.getItemCount() > 0) {
			try {
				TableItem[] rows = tabB3Table.getItems();
				// Rows are visited last to first, so the FROM replacement row, which comes after
				// all field rows, is applied before any field change.
				for (int i = rows.length - 1; i >= 0; i--) // Loop from the end
				{
					// Remove the fields the user chose not to keep
					if (rows[i].getText(1).trim().equals(LocalizedText.getLocalizedString("DB_NAV_KEEP"))) {
						// An unchecked keep row removes the field from the record. Matching joins
						// the field's untrimmed table and column names with a dot and compares the
						// result with the row's field text.
						if (!rows[i].getChecked()) {
							System.out.println("NOT Keeping Field ... " + rows[i].getText(2).trim());
							if (currentRecItems != null) {
								for (int j = 0; j < currentRecItems.length; j++) {
									if (!currentRecItems[j].isDisposed() && (currentRecItems[j].getData() instanceof Field)) {
										Field fld = (Field) currentRecItems[j].getData();
										String var = fld.getTableName() + "." + fld.getColumnName();
										if (rows[i].getText(2).trim().equals(var)) {
											currentRecItems[j].dispose();
										}
									}
								}
							}
						}
					}
					else if (rows[i].getText(1).trim().equals(LocalizedText.getLocalizedString("DB_NAV_ADD"))) {
						if (rows[i].getChecked()) {
							System.out.println("Adding Field ... " + rows[i].getText(2).trim());

							String tableName = "";
							String columnName = "";
							// The name is split at the last dot unless it contains a parenthesis
							// or a select modifier was applied. T.A gives table T and column A,
							// while COUNT(A) or M T.A stays whole as the column with an empty
							// table.
							int index = rows[i].getText(2).trim().lastIndexOf(".");
							int indexOfFunction = rows[i].getText(2).trim().indexOf("(");
							if ((index != -1) && (indexOfFunction == -1) && !selModApplied) {
								tableName = rows[i].getText(2).trim().substring(0, index);
								columnName = rows[i].getText(2).trim().substring(index + 1);
							}
							else {
								columnName = rows[i].getText(2).trim();
							}

							Field field = new Field();
							field.setTableName(tableName);
							field.setColumnName(columnName);
							field.setMapName(columnName);
							field.setDescr(columnName);
							// The type is copied from the metadata tab when that tab shows the
							// same table; otherwise it stays null.
							field.setFieldType(checkMetaDataType(tableName, columnName));

							// Use a temptree object to create an inbound
							// treeItem called dragItemHolder
							Tree dummyTree = new Tree(shell, SWT.NONE);
							TreeItem dummyTreeItem = new TreeItem(dummyTree, SWT.NONE);
							dummyTreeItem.setData(field);

							// An insertion failure for one field is caught and ignored, so the
							// remaining rows are still applied.
							try {
								if (screenType == INBOUND_RECORD_SCREEN) {
									TreeItemHolder dragItemHolder = new TreeItemHolder(dummyTreeItem, true);
									InboundController.insertTreeItemFromAction(currentTree, Session.createTreeItemHolder(dragItemHolder,
											false, false, Session.INBOUND), currentRec, Session.NO_DEFAULT_ANSWER);
								}
								else if (screenType == OUTBOUND_RECORD_SCREEN) {
									// TODO: outbound mode???
								}
								else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
									// TODO: outbound mode???
								}

							}
							catch (Exception e) {
							}
						}
					}
					else if (rows[i].getText(1).trim().equals(LocalizedText.getLocalizedString("DB_NAV_DELETE"))) {
						if (rows[i].getChecked()) {
							System.out.println("Deleting Field ... " + rows[i].getText(2).trim());
							if (currentRecItems != null) {
								for (int j = 0; j < currentRecItems.length; j++) {
									if (!currentRecItems[j].isDisposed() && (currentRecItems[j].getData() instanceof Field)) {
										Field fld = (Field) currentRecItems[j].getData();
										String var = fld.getTableName() + "." + fld.getColumnName();
										if (rows[i].getText(2).trim().equals(var)) {
											currentRecItems[j].dispose();
										}
									}
								}
							}
						}
					}
					else if (rows[i].getText(1).trim().equals(LocalizedText.getLocalizedString("DB_NAV_REPLACE"))) {
						// A checked replace row makes the record a SELECT with exactly one clause,
						// typed WHERE, whose text is everything from FROM onward. In inbound mode
						// the record screen's query text and clause list get the same value.
						if (rows[i].getChecked()) {
							System.out.println("Replacing QUERY CLAUSE with ..." + rows[i].getText(3).trim());

							com.norsalor.bridgegate.Record rec = (com.norsalor.bridgegate.Record) currentRec.getData();
							rec.setQueryType("SELECT");

							Clause clause = new Clause("WHERE", rows[i].getText(3).trim());
							rec.getClauseList().clear();
							rec.getClauseList().add(clause);

							if (screenType == INBOUND_RECORD_SCREEN) {
								RecordDatabaseScreen rdbs = (RecordDatabaseScreen) InboundController.selectedItemScreen;
								rdbs.txtQuery.setText(rows[i].getText(3).trim());
								ArrayList clist = new ArrayList();
								clist.add(new Clause("WHERE", rows[i].getText(3).trim()));
								rdbs.record.setClauseList(clist);
							}
							else if (screenType == OUTBOUND_RECORD_SCREEN) {
								// TODO: outbound mode???
							}
							else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
								// TODO: outbound mode???
							}
						}
					}
				}

				// Update the data connection and the template data connection
				if (screenType == INBOUND_RECORD_SCREEN) {
					// If the template has no data connection chosen yet, this dialog's connection
					// becomes the template's. Otherwise it is set on the record only when it
					// differs from the template's.
					ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
					InboundSash inboundSash = (InboundSash) currentSash;

					if (inboundSash.templatePropertiesScreen.cmbDataConnection.getText().equals(LocalizedText.getLocalizedString("SELECT"))) {
						inboundSash.templatePropertiesScreen.cmbDataConnection.setText(cmbDataConnection.getText());
						DataProvider.setPredefinedDataConnection(cmbDataConnection.getText());
					}
					else {
						RecordDatabaseScreen rdbs = (RecordDatabaseScreen) InboundController.selectedItemScreen;
						if (!inboundSash.templatePropertiesScreen.cmbDataConnection.getText().equals(cmbDataConnection.getText())) {
							rdbs.cmbDataConnection.setText(cmbDataConnection.getText());
							rdbs.record.setDataConnection(cmbDataConnection.getText());
						}
					}
				}
				else if (screenType == OUTBOUND_RECORD_SCREEN) {
					// TODO: outbound mode???
				}
				else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
					// TODO: outbound mode???
				}

				// Update the screen
				currentTree.setSelection(new TreeItem[] { currentRec });
				// The record is reselected and its screen redrawn through the controller, so the
				// tree shows the applied changes.
				if (screenType == INBOUND_RECORD_SCREEN) {
					InboundController.showTreeItem(false);
				}
				else if (screenType == OUTBOUND_RECORD_SCREEN) {
					// TODO: outbound mode???
				}
				else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
					// TODO: outbound mode???
				}

				// Now clean up the screen so we can find any other comparison
				// the user may want to perform again!
				lblStatus.setText(" " + LocalizedText.getLocalizedString("DB_NAV_FIELDS_ADDED"));

				// The comparison tab is disposed, the template SQL is regenerated and copied into
				// the editor, and both tab folders return to their first tab, so a new comparison
				// starts from the updated record.
				tabB3Composite.dispose();
				toolItem3.setEnabled(false);
				reverseEngineerSqlTemplate();
				stxSqlEditor.setText(stxSqlTemplate.getText());
				tabFolderA.setSelection(0);
				tabFolderB.setSelection(0);
				toolItem5.setEnabled(false);

				// The controller's tree selection is read back because the insertions and
				// disposals changed the record's children.
				if (screenType == INBOUND_RECORD_SCREEN) {
					currentTree = InboundController.getCurrentTree();
					currentRec = currentTree.getSelection()[0];
					currentRecItems = currentRec.getItems();
				}
				else if (screenType == OUTBOUND_RECORD_SCREEN) {
					// TODO: outbound mode???
				}
				else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
					// TODO: outbound mode???
				}
				return false;
			}
			catch (Exception e) {
				new ExceptionScreen(e);
			}
		}
		return false;
	}

	/**
	 * Adds the selected meta fields.
	 * 
	 * @return true, if successful
	 */
	private boolean addSelectedMetaFields() {
		// Adds each selected metadata row as a field of the current record: column 0 becomes the
		// name, map name and description, and column 1 becomes the field type. The table is the
		// one selected in the tree, qualified by schema and quoted for PostgreSQL according to the
		// rules below.
		String tableName = "";
		ArrayList itemsToAdd = new ArrayList();
		TableItem[] items = tabB0Table.getSelection();
		Collections.addAll(itemsToAdd, items);

		try {

			int defaultAnswer = SWT.YES;

			for (int i = 0; i < itemsToAdd.size(); i++) {
				TableItem item = (TableItem) itemsToAdd.get(i);

				String columnName = item.getText();
				String dbType = item.getText(1);

				tableName = databaseTree.getSelection()[0].getText();

				Field field = new Field();
				field.setMapName(columnName);
				field.setDescr(columnName);
				field.setFieldType(dbType);
				
				String selectedSchema = "";
				String jurl = null;
				
				try
				{
					// The schema and JDBC URL only steer naming. A lookup failure is printed and
					// leaves jurl null, which treats the database as not PostgreSQL.
					DataConnection dc = null;
					if (screenType == INBOUND_RECORD_SCREEN) {
						selectedSchema = (String)Session.getAttribute(Session.SELECTED_INBOUND_SCHEMA);
						dc = Session.getDataConnectionByName("IN", cmbDataConnection.getText());
					}
					else if (screenType == OUTBOUND_RECORD_SCREEN) {
						selectedSchema = (String)Session.getAttribute(Session.SELECTED_OUTBOUND_SCHEMA);
						dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
					}
					else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
						selectedSchema = (String)Session.getAttribute("SELECTED_CUSTOM_DB_SCHEMA");
						dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
					}
					HashMap props = dc.getProps();
					jurl = (String)props.get("JDBCURL");
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
				// PostgreSQL is detected by the word postgres anywhere in the lowercased JDBC URL.
				// A column that Utils reports as needing double quotes is wrapped in them, and the
				// table part is then qualified and quoted as follows.
				boolean isPostgres = (jurl != null && jurl.toLowerCase().contains("postgres"));
				boolean postgresNeedsQuoted = (isPostgres ? Utils.isPostgresNeedsDoubleQuoted(columnName) : false);				
				if (postgresNeedsQuoted) {
					columnName = '"' + columnName + '"';
					
					//dotify first part...
					if (btnAddSchemaName.getSelection() && selectedSchema != null && selectedSchema.length() > 0)
					{
						// With the schema box checked and a schema set: if neither part needs
						// quoting, the result is schema.table; otherwise both parts are quoted, so
						// schema S and table T become "S"."T".
						if (!Utils.isPostgresNeedsDoubleQuoted(tableName) && !Utils.isPostgresNeedsDoubleQuoted(selectedSchema))
							field.setTableName(selectedSchema + "." + tableName);
						else 
						{
							//quote the parts!
							if (selectedSchema != null && selectedSchema.length() > 0)
								field.setTableName('"' + selectedSchema + '"' + "." + '"' + tableName + '"');
							else
								field.setTableName('"' + tableName + '"');
						}
					}
					else
					{
						//just table name
						if (Utils.isPostgresNeedsDoubleQuoted(tableName))
							field.setTableName('"'+tableName+'"');
						else
							field.setTableName(tableName);
					}
				} else if (btnAddSchemaName.getSelection() && selectedSchema != null && selectedSchema.length() > 0) {
					// The same schema rule applies to a column that needs no quotes. Without
					// PostgreSQL, the table is never quoted.
					if (isPostgres && (Utils.isPostgresNeedsDoubleQuoted(tableName) || Utils.isPostgresNeedsDoubleQuoted(selectedSchema)))
						field.setTableName('"' + selectedSchema + '"' + "." + '"' + tableName + '"');
					else
						field.setTableName(selectedSchema + "." + tableName);
				} else {
					// Without schema qualification, only a PostgreSQL table name that Utils flags
					// is quoted.
					field.setTableName(isPostgres && Utils.isPostgresNeedsDoubleQuoted(tableName) ? '"' + tableName + '"' : tableName);
				}				
				field.setColumnName(columnName);

				// Use a temptree object to create an inbound
				// treeItem called dragItemHolder
				Tree dummyTree = new Tree(shell, SWT.NONE);
				TreeItem dummyTreeItem = new TreeItem(dummyTree, SWT.NONE);
				dummyTreeItem.setData(field);

				try {
					if (screenType == INBOUND_RECORD_SCREEN) {
						TreeItemHolder dragItemHolder = new TreeItemHolder(dummyTreeItem, true);
						// The first insert gets NO_DEFAULT_ANSWER as its answer and hands back the answer the
						// user chose. Each later field reuses that answer and goes after the
						// current tree selection, so the fields keep the order they were selected
						// in.
						if (i == 0) {
							defaultAnswer = InboundController.insertTreeItemFromAction(currentTree, Session.createTreeItemHolder(dragItemHolder,
									false, false, Session.INBOUND), currentRec, Session.NO_DEFAULT_ANSWER);
						}
						else {
							TreeItem[] currentSelectionArray = currentTree.getSelection();
							if (currentSelectionArray.length > 0) {
								TreeItem currentSelection = currentSelectionArray[0];
								InboundController.insertTreeItemFromAction(currentTree, Session.createTreeItemHolder(dragItemHolder, false,
										false, Session.INBOUND), currentSelection, defaultAnswer);
							}
							else {
								InboundController.insertTreeItemFromAction(currentTree, Session.createTreeItemHolder(dragItemHolder, false,
										false, Session.INBOUND), currentRec, defaultAnswer);
							}

						}
					}
					else if (screenType == OUTBOUND_RECORD_SCREEN) {
						// TODO: outbound mode???
					}
					else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
						// TODO: outbound mode???
					}

				}
				catch (Exception e) {
				}
			}

			// refresh
			currentTree.setSelection(new TreeItem[] { currentRec });
			// After all insertions, the record is reselected and redrawn through the controller.
			if (screenType == INBOUND_RECORD_SCREEN) {
				InboundController.showTreeItem(false);
			}
			else if (screenType == OUTBOUND_RECORD_SCREEN) {
				// TODO: outbound mode???
			}
			else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
				// TODO: outbound mode???
			}

			// Now clean up the screen so we can find any other comparison
			// the user may want to perform again!
			lblStatus.setText(" " + LocalizedText.getLocalizedString("DB_NAV_FIELDS_ADDED"));

			// The dialog stays open. The metadata selection is cleared, the template SQL is
			// regenerated and copied into the editor, and currentRec is read back from the
			// controller's tree, whose selection was just put back on the record.
			tabB0Table.deselectAll();
			toolItem3.setEnabled(false);
			reverseEngineerSqlTemplate();
			stxSqlEditor.setText(stxSqlTemplate.getText());
			tabFolderA.setSelection(0);
			tabFolderB.setSelection(0);
			toolItem5.setEnabled(false);

			currentTree = InboundController.getCurrentTree();
            currentRec = currentTree.getSelection()[0];
            currentRecItems = currentRec.getItems();
			
			// Returns false here as well, so the toolbar handler does not dispose the dialog.
			return false;
		}
		catch (Exception e) {
			new ExceptionScreen(e);
		}
		return false;
	}

	/**
	 * Validate sql.
	 * 
	 * @param sqlString the sql string
	 * @param extraMessages the extra messages
	 */
	private void validateSQL(String sqlString, ArrayList extraMessages) {
		// Verifies sqlString against the connection's database with SQLVerifier and writes the
		// outcome to tab 2. The text is black only when the verifier finds no errors and
		// extraMessages is null or empty. An exception message passed in from a failed run
		// therefore always gives the error heading, followed by the verifier's errors and then the
		// extra messages.
		ArrayList msgs = new ArrayList();
		Color color = Session.getRed();

		try {
			DataConnection dc = null;
			if (screenType == INBOUND_RECORD_SCREEN) {
				dc = Session.getDataConnectionByName("IN", cmbDataConnection.getText());
			}
			else if (screenType == OUTBOUND_RECORD_SCREEN) {
				dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
			}
			else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
				dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
			}

			if (dc == null) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_LOC_DATACONN__COULD_NOT_CONNECT"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}

			HashMap props = dc.getProps();
			HashMap databases = bc.getDatabaseDrivers();
			HashMap driverMap = (HashMap) databases.get(props.get("DATABASE_TYPE"));

			if (driverMap == null) {
				DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_UNABLE_TO_FIND_DATABASE_DRIVER"));
				dt.setNextPlaceHolder((String) props.get("DATABASE_TYPE"));

				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(dt.getText());
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}

			String driver = (String) driverMap.get("DRIVER");
			// The verifier receives the connection properties with the driver class added under
			// DRIVER, no catalog, and the schema combo's text as the schema pattern.
			props.put("DRIVER", driver);

			SQLVerifier sqlv = new SQLVerifier();
			sqlv.setCatalog(null);
			sqlv.setSchemaPattern(cmbSchemas.getText());
			ArrayList errs = sqlv.verify(sqlString, props);
			
			if (((errs == null) || errs.isEmpty()) && ((extraMessages == null) || extraMessages.isEmpty())) {
				msgs.add(LocalizedText.getLocalizedString("DB_NAV_SQL_VERIFIED_OK"));
				color = Session.getBlack();
			}
			else {
				msgs.add(LocalizedText.getLocalizedString("DB_NAV_SQL_VERIFIED_ERRORS"));
				msgs.addAll(errs);
				if ((extraMessages != null))
					msgs.addAll(extraMessages);
			}

			populateTabB2Msg(msgs, color);
		}

		catch (Throwable t) {
			// When verification itself throws, the tab shows, in red, the not-verified heading,
			// the throwable's message and any extra messages.
			try {
				msgs.add(LocalizedText.getLocalizedString("DB_NAV_SQL_NOT_VERIFIED"));
				msgs.add(t.getMessage());
				if (extraMessages != null)
					msgs.addAll(extraMessages);

				populateTabB2Msg(msgs, color);
			}
			catch (Exception e1) {
				new ExceptionScreen(e1);
			}
		}
	}

	/**
	 * Populate tab b 2 msg.
	 * 
	 * @param msgs the msgs
	 * @param color the color
	 */
	private void populateTabB2Msg(ArrayList msgs, Color color) {
		// Replaces tab 2's content with a read-only text that fills the tab, each message on its
		// own line. txtMessage is also reassigned by populateTabB1Msg and populateTabB3, so it
		// refers to whichever message box was built last; the compare button reads it right after
		// validateSQL.
		if (tabB2Composite != null)
			tabB2Composite.dispose();

		tabB2Composite = new Composite(tabFolderB, SWT.BORDER);
		tabB2Composite.setLayout(new FormLayout());

		String msg = "";

		Iterator iter = msgs.iterator();
		while (iter.hasNext()) {
			msg = msg + (String) iter.next() + "\n";
		}

		txtMessage = new Text(tabB2Composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		txtMessage.setText(msg);
		txtMessage.setEditable(false);
		txtMessage.setForeground(color);
		txtMessage.setBackground(Session.getWhite());

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		txtMessage.setLayoutData(data);

		tabB2.setControl(tabB2Composite);
		Utils.changeStyles(tabB2Composite);
	}

	/**
	 * Populate tab b 1 msg.
	 * 
	 * @param msgs the msgs
	 * @param color the color
	 */
	private void populateTabB1Msg(ArrayList msgs, Color color) {
		// Builds the same message panel as populateTabB2Msg, but places it in the first-rows tab.
		if (tabB1Composite != null)
			tabB1Composite.dispose();

		tabB1Composite = new Composite(tabFolderB, SWT.BORDER);
		tabB1Composite.setLayout(new FormLayout());

		String msg = "";

		Iterator iter = msgs.iterator();
		while (iter.hasNext()) {
			msg = msg + (String) iter.next() + "\n";
		}

		txtMessage = new Text(tabB1Composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		txtMessage.setText(msg);
		txtMessage.setEditable(false);
		txtMessage.setForeground(color);
		txtMessage.setBackground(Session.getWhite());

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		txtMessage.setLayoutData(data);

		tabB1.setControl(tabB1Composite);
		Utils.changeStyles(tabB1Composite);
	}

	/**
	 * Reverse engineer sql template.
	 */
	private void reverseEngineerSqlTemplate() {
		// Runs the controller's reconstruct step for the mode, then generateQry builds the SQL
		// from the current record's data.
		if (screenType == INBOUND_RECORD_SCREEN)
			InboundController.reconstructInboundTemplateMaintenance();
		else if (screenType == OUTBOUND_RECORD_SCREEN)
			OutboundController.reconstructOutboundTemplateMaintenance();
		else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
			// TODO: outbound mode???
		}

		try {
			String sql = DatabaseDataHandler.generateQry((com.norsalor.bridgegate.Record) currentRec.getData());
			// Generated text containing not set properly is shown in an error box, and the
			// template is cleared. Otherwise the editor is filled from the template only when
			// blank, so a script the user has typed is kept.
			if ((sql != null) && (sql.indexOf("not set properly") != -1)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_TO_PRODUCE_SQL_PREVIEW") + "\n\n" + sql);
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				stxSqlTemplate.setText("");
			}
			else {
				stxSqlTemplate.setText(sql);
				if (stxSqlEditor.getText().trim().equals(""))
					stxSqlEditor.setText(stxSqlTemplate.getText());
			}
			// A statement with neither columns nor a table, exactly SELECT, two spaces, FROM,
			// counts as no template.
			if (stxSqlTemplate.getText().trim().equals("SELECT  FROM"))
				stxSqlTemplate.setText("");
		}
		catch (Exception e) {
			stxSqlTemplate.setText("");
			stxSqlEditor.setText("");
		}
	}

	/**
	 * Connect to database.
	 * 
	 * @return true, if successful
	 */
	private boolean connectToDatabase() {
		// Checks the credentials, stores the schema list in the session and starts table retrieval
		// for one schema. It returns false after a message box for a missing connection, a missing
		// driver or a connection error. A placeholder connection instead clears the session lists,
		// the tree and the tables without a message.
		if (cmbDataConnection.getText().equals(LocalizedText.getLocalizedString("SELECT"))
				|| cmbDataConnection.getText().equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
			if (screenType == INBOUND_RECORD_SCREEN) {
				Session.setAttribute(Session.INBOUND_TABLE_LIST, null);
				Session.setAttribute(Session.INBOUND_SCHEMA_LIST, null);
			}
			else if (screenType == OUTBOUND_RECORD_SCREEN) {
				Session.setAttribute(Session.OUTBOUND_TABLE_LIST, null);
				Session.setAttribute(Session.OUTBOUND_SCHEMA_LIST, null);
			}
			else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
				Session.setAttribute("CUSTOM_DB_FIELD_TABLE_LIST", null);
				Session.setAttribute("CUSTOM_DB_SCHEMA_LIST", null);
			}

			if (databaseTree != null && !databaseTree.isDisposed())
				databaseTree.removeAll();

			if (tabB0Table != null)
				tabB0Table.dispose();

			if (tabB1Table != null)
				tabB1Table.dispose();

			if (tabFolderB != null && !tabFolderB.isDisposed()) {
				tabFolderB.setSelection(4);
				toolItem3.setEnabled(false);
			}
			return false;
		}

		lblStatus.setText(" " + LocalizedText.getLocalizedString("DB_NAV_ATTEMPT_TO_CONNECT"));

		DataConnection dc = null;
		if (screenType == INBOUND_RECORD_SCREEN) {
			dc = Session.getDataConnectionByName("IN", cmbDataConnection.getText());
		}
		else if (screenType == OUTBOUND_RECORD_SCREEN) {
			dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
		}
		else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
			dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
		}

		if (dc == null) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_LOC_DATACONN__COULD_NOT_CONNECT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}

		HashMap props = dc.getProps();
		String username = (String) props.get("USERNAME");
		String password = (String) props.get("PASSWORD");
		String jurl = (String) props.get("JDBCURL");
		String databaseType = (String) props.get("DATABASE_TYPE");

		HashMap databases = bc.getDatabaseDrivers();
		HashMap driverMap = (HashMap) databases.get(databaseType);

		if (driverMap == null) {
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_UNABLE_TO_FIND_DATABASE_DRIVER"));
			dt.setNextPlaceHolder(databaseType);

			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(dt.getText());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}

		String driver = (String) driverMap.get("DRIVER");

		try {
			StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_CONNECTING_TO_SERVER") + " " + jurl + " - " + username);
			System.out.println("Connecting to " + jurl + " as " + username);
			// Class.forName loads the driver class so that DriverManager can use it for the
			// credential check.
			Class.forName(driver);
			// This connection only checks the credentials. It is closed at once.
			DriverManager.getConnection(jurl, username, password).close();

			ArrayList schemaList = Utils.getSchemas(jurl, username, password, databaseType, driver);
			if (screenType == INBOUND_RECORD_SCREEN) {
				Session.setAttribute(Session.INBOUND_SCHEMA_LIST, schemaList);
			}
			else if (screenType == OUTBOUND_RECORD_SCREEN) {
				Session.setAttribute(Session.OUTBOUND_SCHEMA_LIST, schemaList);
			}
			else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
				Session.setAttribute("CUSTOM_DB_SCHEMA_LIST", schemaList);
			}

			// On the first connection, the schema saved from before opening is restored when there
			// is one; otherwise the first listed schema is used. With no schemas, tables are
			// fetched with a null schema.
			if (schemaList.size() > 0) {
				if (initLoad && (existingSelectedSchema != null)) {
					initLoad = false;
					setSchemaSelection(existingSelectedSchema);
				}
				else
					setSchemaSelection((String) schemaList.get(0));
			}
			else
			{
				setSchemaSelection(null);				
			}
		}

		catch (Exception e) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(DBUtils.makeClearlyDBError(e, databaseType, jurl));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			System.out.println("Exception connecting to DB: " + e.getMessage());

			// A failed connection leaves an empty table list, not null, in the session for this
			// mode.
			if (screenType == INBOUND_RECORD_SCREEN) {
				Session.setAttribute(Session.INBOUND_TABLE_LIST, new ArrayList());
			}
			else if (screenType == OUTBOUND_RECORD_SCREEN) {
				Session.setAttribute(Session.OUTBOUND_TABLE_LIST, new ArrayList());
			}
			else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
				Session.setAttribute("CUSTOM_DB_FIELD_TABLE_LIST", new ArrayList());
			}
			return false;
		}

		return true;
	}

	/**
	 * Sets the schema selection.
	 * 
	 * @param schema the schema
	 */
	public void setSchemaSelection(String schema) {
		// Stores the schema for this mode first, so it stays selected even if a later step fails.
		// Then it opens a progress dialog that retrieves the schema's tables.
		String	jurl = "";
		String databaseType = "";
		try {
			DataConnection dc = null;
			if (screenType == INBOUND_RECORD_SCREEN) {
				Session.setAttribute(Session.SELECTED_INBOUND_SCHEMA, schema);
				dc = Session.getDataConnectionByName("IN", cmbDataConnection.getText());
			}
			else if (screenType == OUTBOUND_RECORD_SCREEN) {
				Session.setAttribute(Session.SELECTED_OUTBOUND_SCHEMA, schema);
				dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
			}
			else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
				Session.setAttribute("SELECTED_CUSTOM_DB_SCHEMA", schema);
				dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
			}

			if (dc == null) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_LOC_DATACONN__COULD_NOT_CONNECT"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}

			HashMap props = dc.getProps();
			String username = (String) props.get("USERNAME");
			String password = (String) props.get("PASSWORD");
			jurl = (String) props.get("JDBCURL");
			databaseType = (String) props.get("DATABASE_TYPE");

			HashMap databases = bc.getDatabaseDrivers();
			HashMap driverMap = (HashMap) databases.get(databaseType);

			if (driverMap == null) {
				DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_UNABLE_TO_FIND_DATABASE_DRIVER"));
				dt.setNextPlaceHolder(databaseType);

				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(dt.getText());
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}

			String driver = (String) driverMap.get("DRIVER");

			// The progress dialog receives a DATABASE_GET_TABLES request with the connection
			// details and the session key under which the table list is to be saved.
			ModalProgressBarDialog progressDialog = new ModalProgressBarDialog(100, null, LocalizedText.getLocalizedString("RETRIEVING_TABLE_INFO"),
					"CONNECT_TO_DATABASE_DIALOG");
			progressDialog.getBar().setSelection(0);
			progressDialog.setMessage(LocalizedText.getLocalizedString("RETRIEVING_TABLE_INFO"));

			HashMap hm = new HashMap();
			hm.put("TYPE", "DATABASE_GET_TABLES");
			hm.put("SCHEMA", schema);
			hm.put("JDBCURL", jurl);
			hm.put("USERNAME", username);
			hm.put("PASSWORD", password);
			hm.put("DRIVER", driver);

			// session key under which the retrieved table list is stored
			if (screenType == INBOUND_RECORD_SCREEN) {
				hm.put("SAVE_IN_SESSION_AS", Session.INBOUND_TABLE_LIST);
			}
			else if (screenType == OUTBOUND_RECORD_SCREEN) {
				hm.put("SAVE_IN_SESSION_AS", Session.OUTBOUND_TABLE_LIST);
			}
			else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
				hm.put("SAVE_IN_SESSION_AS", "CUSTOM_DB_FIELD_TABLE_LIST");
			}

			progressDialog.setProps(hm);
			progressDialog.open();
			return;
		}

		catch (Exception e) {
			try {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(DBUtils.makeClearlyDBError(e, databaseType, jurl));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				System.out.println("Exception connecting to DB: " + e.getMessage());

				// On failure, the table list for this mode is set to null after the error box.
				if (screenType == INBOUND_RECORD_SCREEN) {
					Session.setAttribute(Session.INBOUND_TABLE_LIST, null);
				}
				else if (screenType == OUTBOUND_RECORD_SCREEN) {
					Session.setAttribute(Session.OUTBOUND_TABLE_LIST, null);
				}
				else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
					Session.setAttribute("CUSTOM_DB_FIELD_TABLE_LIST", null);
				}
			}
			catch (Exception e1) {
				new ExceptionScreen(e);
			}
			return;
		}
	}

	/**
	 * User db connect.
	 * 
	 * @return true, if successful
	 */
	private boolean userDBConnect() {
		// Connects, then fills the schema combo from the controller's values with the Select
		// placeholder removed. The schema stored for this mode is shown when it is listed,
		// otherwise the first item. When that first item is the only one and is not the empty
		// placeholder, setSchemaSelection is called for it. Any exception returns false, and
		// initAddSchemaName runs on every outcome.
		try {
			if (connectToDatabase()) {
				String selectedSchema = null;

				if (screenType == INBOUND_RECORD_SCREEN) {
					cmbSchemas.setItems(InboundController.getSchemaComboValues());
					if (cmbSchemas.indexOf(LocalizedText.getLocalizedString("SELECT")) != -1)
						cmbSchemas.remove(LocalizedText.getLocalizedString("SELECT"));
					selectedSchema = (String) Session.getAttribute(Session.SELECTED_INBOUND_SCHEMA);
				}
				else if (screenType == OUTBOUND_RECORD_SCREEN) {
					cmbSchemas.setItems(OutboundController.getSchemaComboValues());
					if (cmbSchemas.indexOf(LocalizedText.getLocalizedString("SELECT")) != -1)
						cmbSchemas.remove(LocalizedText.getLocalizedString("SELECT"));
					selectedSchema = (String) Session.getAttribute(Session.SELECTED_OUTBOUND_SCHEMA);
				}
				else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
					cmbSchemas.setItems(OutboundController.getSchemaComboValues());
					if (cmbSchemas.indexOf(LocalizedText.getLocalizedString("SELECT")) != -1)
						cmbSchemas.remove(LocalizedText.getLocalizedString("SELECT"));
					selectedSchema = (String) Session.getAttribute("SELECTED_CUSTOM_DB_SCHEMA");
				}

				if ((selectedSchema != null) && (cmbSchemas.indexOf(selectedSchema) != -1)) {
					cmbSchemas.setText(selectedSchema);
				}
				else {
					selectedSchema = cmbSchemas.getItem(0);
					cmbSchemas.setText(selectedSchema);

					if ((cmbSchemas.getItemCount() == 1) && !selectedSchema.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
						setSchemaSelection(selectedSchema);
					}
				}

				return true;
			}
			else
				return false;
		}
		catch (Exception e) {
			return false;
		}
		finally {
			initAddSchemaName();
		}
	}

	/**
	 * Userdb disconnect.
	 */
	private void userDBDisconnect() {
		// Resets the dialog's view of the connection: the tree, tables and schema combo are
		// cleared, the help tab is shown and the toolbar returns to the disconnected state. It
		// holds no database connection to close and leaves the session attributes unchanged.
		if (databaseTree != null && !databaseTree.isDisposed())
			databaseTree.removeAll();

		if (tabB0Table != null)
			tabB0Table.dispose();
		
		if (tabB1Table != null)
			tabB1Table.dispose();

		if (tabFolderB != null && !tabFolderB.isDisposed()) {
			tabFolderB.setSelection(4);
			toolItem3.setEnabled(false);
		}
		cmbSchemas.removeAll();
		cmbSchemas.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbSchemas.setText(LocalizedText.getLocalizedString("EMPTY_COMBO"));

		toolItem1.setImage(ImageManager.imgDisconnected);
		toolItem2.setEnabled(false);
		toolItem3.setEnabled(false);
		databaseTree.setMenu(null);
		savedDataConnectionText = "";
		lblStatus.setText("");
	}

	/**
	 * Checks and locks the "add schema name" check box when the selected data connection is PostgreSQL.
	 */
	private void initAddSchemaName() {
		// The URL comes from the data connection named in the combo; a failed lookup prints the
		// trace and counts as not PostgreSQL. For any other URL the box is left unchanged, so a
		// lock set by an earlier PostgreSQL connection remains.
		try
		{
			String jurl = null;
			try
			{
				DataConnection dc = null;
				if (screenType == INBOUND_RECORD_SCREEN) {
					dc = Session.getDataConnectionByName("IN", cmbDataConnection.getText());
				}
				else if (screenType == OUTBOUND_RECORD_SCREEN) {
					dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
				}
				else if (screenType == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
					dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
				}
				HashMap props = dc.getProps();
				jurl = (String)props.get("JDBCURL");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			boolean isPostgres = (jurl != null && jurl.toLowerCase().contains("postgres"));
			
			if (isPostgres)
			{
				btnAddSchemaName.setSelection(true);
				btnAddSchemaName.setEnabled(false);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Gets the database tree menu.
	 * 
	 * @param control the control
	 * 
	 * @return the database tree menu
	 */
	private Menu getDatabaseTreeMenu(Control control) {
		// Context menu for the table tree, installed only while connected. Both items act only
		// when a table is selected.
		Menu menu = new Menu(control);

		MenuItem itmSelectAllFrom = new MenuItem(menu, SWT.PUSH);
		itmSelectAllFrom.setText(LocalizedText.getLocalizedString("DB_NAV_SELECT_ALL_FROM"));
		itmSelectAllFrom.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					if (databaseTree.getSelectionCount() > 0) {
						// Writes SELECT * FROM the selected table, schema-qualified when the box
						// is checked, into the script editor and shows that tab. The compare
						// button is enabled here because setSelection fires no selection event.
						if (btnAddSchemaName.getSelection())
							stxSqlEditor.setText("SELECT * FROM " + cmbSchemas.getText() + "." + databaseTree.getSelection()[0].getText());
						else
							stxSqlEditor.setText("SELECT * FROM " + databaseTree.getSelection()[0].getText());
						tabFolderA.setSelection(1);
						toolItem5.setEnabled(true);
					}
				}
				catch (Exception e) {
					new ExceptionScreen(e);
				}
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem itmHighLiteAllMeta = new MenuItem(menu, SWT.PUSH);
		itmHighLiteAllMeta.setText(LocalizedText.getLocalizedString("DB_NAV_SELECT_ALL_META"));
		itmHighLiteAllMeta.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					if (databaseTree.getSelectionCount() > 0) {
						tabFolderB.setSelection(0);
						// Selects every metadata row and enables the add button directly, since
						// selectAll fires no selection event.
						tabB0Table.selectAll();
						tabB0Table.forceFocus();
						toolItem3.setEnabled(true);
					}
				}
				catch (Exception e) {
					new ExceptionScreen(e);
				}
			}
		});

		return menu;
	}

	/**
	 * Reformat sql.
	 * 
	 * @param addText the add text
	 * @param tableName the table name
	 * 
	 * @return the string
	 */
	@SuppressWarnings("unused")
	private String reformatSQL(String addText, String tableName) {
		String newText = "";
		String sqlText = stxSqlEditor.getText().trim();
		int selectIndex = sqlText.toUpperCase().indexOf("SELECT");
		int fromIndex = sqlText.toUpperCase().indexOf("FROM");
		if ((selectIndex != -1) && (fromIndex != -1) && (selectIndex < fromIndex)) {
			String betweenText = sqlText.substring(selectIndex + 6, fromIndex).trim();
			if (betweenText.length() == 0)
				addText = addText.replaceFirst(",", " ");

			newText = sqlText.substring(0, fromIndex).trim() + addText + " " + sqlText.substring(fromIndex);
		}
		else if (fromIndex != -1) {
			if (fromIndex == 0)
				addText = addText.replaceFirst(",", "");

			newText = sqlText.substring(0, fromIndex).trim() + addText + " " + sqlText.substring(fromIndex);
		}
		else if (selectIndex != -1) {
			String betweenText = sqlText.substring(selectIndex + 6).trim();
			if (betweenText.length() == 0)
				addText = addText.replaceFirst(",", " ");

			newText = sqlText + addText + " FROM " + tableName;
		}
		else if (sqlText.trim().length() > 0) {
			newText = sqlText + addText;
		}
		else if (sqlText.trim().length() == 0) {
			addText = addText.replaceFirst(",", "");
			newText = "SELECT " + addText + " FROM " + tableName;
		}

		int newFromIndex = newText.toUpperCase().indexOf("FROM");
		if (newFromIndex != -1) {
			String scanStr = newText.substring(newFromIndex);
			if (scanStr.toUpperCase().indexOf(tableName.toUpperCase()) == -1) {
				newText = newText.replaceFirst("FROM", "FROM " + tableName + ",");
			}
		}
		return newText;
	}

	/**
	 * Check meta data type.
	 * 
	 * @param tabName the tab name
	 * @param colName the col name
	 * 
	 * @return the string
	 */
	private String checkMetaDataType(String tabName, String colName) {
		// Returns the metadata type for colName, matched ignoring case, but only when the metadata
		// tab exists and the tree's selected table equals tabName ignoring case; table t and
		// column a match a row named A under table T. In every other case, or on any exception
		// such as an empty tree selection, it returns null.
		String type = null;

		try {
			if ((tabB0Table == null) || tabB0Table.isDisposed())
				return type;

			if (!databaseTree.getSelection()[0].getText().equalsIgnoreCase(tabName))
				return type;

			TableItem[] rows = tabB0Table.getItems();

			for (int i = 0; i < rows.length; i++) {
				if (rows[i].getText(0).equalsIgnoreCase(colName)) {
					type = rows[i].getText(1);
					return type;
				}
			}
			return type;
		}
		catch (Exception ex) {
			return type;
		}
	}
}
