/*
 * Runs a modal SWT dialog for editing predefined data connections, with a source tab and a
 * destination tab. Each tab has a tree of connections on the left and, on the right, a name field,
 * a type combo and an adapter-specific panel. Opening the dialog refreshes the session's
 * connection list, splits it into inConnections and outConnections, builds both tabs and then runs
 * the event loop, so the constructor does not return until the shell is disposed. Selection,
 * search, new, delete, copy and paste all edit those two lists and their DataConnection objects in
 * place, with lastSelectedInTreeItem and lastSelectedOutTreeItem marking the connection shown in
 * each editor. Done validates the current tab, writes both lists to local settings or to the
 * server, reloads the session copy and refills whichever combo or screen opened the dialog, while
 * the copy buffer lives in session attributes and outlasts one dialog.
 */
package com.norsalor.bridgegate.gui.screen.repository;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.comp.HelpDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.screen.workflow.GetDataScreen;
import com.norsalor.bridgegate.gui.screen.workflow.SendDataScreen;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowScreenBase;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DataConnectionDialog {

	// Controls
	Shell shell;

	/**
	 * Captured when the instance is created. openDialog reads the same attribute again into a
	 * local, and the search button's beep uses this field.
	 */
	Display display = (Display)Session.getAttribute("DISPLAY");
	Shell masterShell = (Shell)Session.getAttribute("SHELL");

	/**
	 * Index 0 is the source tab and index 1 the destination tab. Search, new, delete, copy, paste
	 * and Done all branch on getSelectionIndex using these two values.
	 */
	TabFolder tabFolder;

	// In Data
	ViewForm adapterViewForm;

	Tree inTree;
	/**
	 * The inbound item whose name and type are currently in the editor. It still points at the old
	 * item while the tree selection moves, so selectInDataConnection can check that item's name
	 * before switching. It is null until the first selection and after the last inbound connection
	 * is deleted.
	 */
	TreeItem lastSelectedInTreeItem;
	Label lblInConnectionType;
	Label lblInConnectionName;

	Text txtInConnectionName;
	Combo cmbInConnectionType;

	Composite inboundComposite;
	ViewForm inboundAdapterViewForm;

	// Out Data
	Tree outTree;
	/**
	 * Outbound counterpart of lastSelectedInTreeItem. Deleting in the destination tab resets it
	 * only when the list becomes empty.
	 */
	TreeItem lastSelectedOutTreeItem;
	Label lblOutConnectionType;
	Label lblOutConnectionName;

	Text txtOutConnectionName;
	Combo cmbOutConnectionType;

	Composite outboundComposite;
	ViewForm outboundAdapterViewForm;

	// Controllers
	BridgeGateController bc = BridgeGateController.getInstance();
	@SuppressWarnings("unused")
	Map<String, WorkflowGroup> comGroupMap = bc.getWfGroupMap();
	ClientController client = ClientController.getInstance();

	// Non Controls
	ArrayList inConnections = new ArrayList();
	/**
	 * Working lists for the two tabs. Every edit in the dialog changes these lists and the
	 * DataConnection objects in them, and saveDataConnections writes both back, inbound first.
	 */
	ArrayList outConnections = new ArrayList();
	/**
	 * The caller's combo, refilled after Done. It is null when the no-argument constructor is
	 * used, and performOperation then reloads the current screen instead.
	 */
	Combo cmbDataConnections;
	/**
	 * Checked by prefix against IN and OUT. OUT opens the dialog on the destination tab, and on
	 * Done it picks which list refills cmbDataConnections.
	 */
	String direction;
	/**
	 * Filter for the refilled combo: ALL, DATABASE or SALESFORCE. Any other value leaves the combo
	 * holding only the SELECT entry.
	 */
	String returnType;

	Button buttonName;
	Button buttonValue;
	Button btnSearch;
	Text txtSearch;

	/**
	 * Set by name and type edits. In remote mode it only decides whether the saved message is
	 * shown after a successful save.
	 */
	public boolean dirty = false;

	// Combo DataConnection, String Direction
	public DataConnectionDialog(Combo c, String d, String rt){
		// openDialog runs the SWT event loop, so this constructor blocks until the dialog is
		// closed. When a combo is passed, d must not be null, because performOperation calls
		// startsWith on it.
		this.cmbDataConnections = c;
		this.direction = d;
		this.returnType = rt;
		openDialog();
	}

	public DataConnectionDialog(){
		// Without a caller combo, direction and returnType stay null. Done then reloads the
		// current screen, or refreshes a workflow combo, instead of filling a combo.
		openDialog();
	}

	private void openDialog() {
		// The instance is stored in the session before any widget exists, so code holding the
		// session can reach the open dialog under this key.
		Session.setAttribute("DATA_CONNECTION_DIALOG", this);

		// Clear out the clipboard
        if(Session.getAttribute("DATA_CONNECTION_CLIPBOARD") == null && Session.getAttribute("DATA_CONNECTION_CLIPBOARD_SOURCE_TO_PASTE_FROM") == null){
        	Session.setAttribute("DATA_CONNECTION_CLIPBOARD", null);
        	Session.setAttribute("DATA_CONNECTION_CLIPBOARD_SOURCE_TO_PASTE_FROM", null);
        }

		Display display = (Display)Session.getAttribute("DISPLAY");
		// APPLICATION_MODAL blocks input to the application's other shells while this one is open.
		shell = new Shell(display, SWT.SHELL_TRIM | SWT.BORDER | SWT.APPLICATION_MODAL);

		if("CLEARSENSE".equals(ClientController.getProductBrand())){
		shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		}
  		else{
		shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
  		}
		// The size is set before centring because the centring helpers take their width and height
		// from getBounds.
		shell.setSize(650, 820);
		shell.setImage(ImageManager.imgApplicationIcon16);

		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		// Escape disposes the shell directly. dispose does not send SWT.Close, so the reload
		// listener below does not run on this path.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});

		// Reload the current screen when the dialog closes
		shell.addListener(SWT.Close, new Listener() {
		    public void handleEvent(Event event) {
		    	// Runs when the window is closed from its title bar or through close(). Done and
		    	// Escape dispose the shell instead and skip this reload.
		    	SashManager.reloadCurrentScreen();
		    }
		});

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_DATA_CONNECTION_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_DATA_CONNECTION_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		tabFolder = new TabFolder(shell, SWT.NONE);

		TabItem tab1 = new TabItem(tabFolder, SWT.PUSH);
		tab1.setText(LocalizedText.getLocalizedString("TAB_DATA_SRC_CONNS"));

		TabItem tab2 = new TabItem(tabFolder, SWT.PUSH);
		tab2.setText(LocalizedText.getLocalizedString("TAB_DATA_DEST_CONNS"));

		// Quick Search Code ////////////////////////////////////////////////////////////////////
		FocusListener focusListener = new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				// Selecting all the text on focus lets a typed search replace the placeholder or
				// the previous term in one go.
				Text t = (Text)e.widget;
				t.selectAll();
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the search field resets the button to Find, so the next search starts
				// again at the first tree item rather than after the last hit. The disposed check
				// covers focus being lost while the shell is torn down.
				if(!btnSearch.isDisposed()){
					btnSearch.setText("Find");
				}
			}
		};
		// Name searches item labels; Value searches connection properties, through find's
		// searchValues flag.
		buttonName = new Button(shell, SWT.RADIO);
		buttonName.setText("Name");
		buttonName.setEnabled(true);
		buttonName.setSelection(true);

		buttonValue = new Button(shell, SWT.RADIO);
		buttonValue.setText("Value");
		buttonValue.setEnabled(true);
		buttonValue.setSelection(false);

	    txtSearch = new Text(shell, SWT.SINGLE | SWT.BORDER);
	    txtSearch.setEnabled(true);
		// Placeholder text. The search handler treats this exact text, in any letter case, as no
		// search at all.
		txtSearch.setText("Find PDC");
		txtSearch.addFocusListener(focusListener);
		txtSearch.addListener (SWT.MouseUp, new Listener () {
			public void handleEvent (Event e) {
				Text t = (Text)e.widget;
				String selection = t.getSelectionText();
				// A click that leaves nothing selected selects everything again, so clicking into
				// the field never leaves the caret inside the old term.
				if(selection.length() <= 0){
					t.selectAll();
				}
			}
		});

	    btnSearch = new Button(shell, SWT.PUSH);
	    btnSearch.setText("Find");
		btnSearch.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					if("Find PDC".equalsIgnoreCase(txtSearch.getText())){
						return;
					}
					// Find starts at index 0, and Next starts one past the last selected item of
					// the current tab. indexOf gives -1 for an item that is no longer in the tree,
					// so Next then also starts at 0.
					int currentTreeItemIdx = 0;
					int itemCount = -1;
					if(tabFolder.getSelectionIndex()==0){
						itemCount = inTree.getItemCount();
						currentTreeItemIdx = "Next".equalsIgnoreCase(btnSearch.getText())
											 ? inTree.indexOf(lastSelectedInTreeItem) + 1
											 : 0;
					} else {
						itemCount = outTree.getItemCount();
						currentTreeItemIdx = "Next".equalsIgnoreCase(btnSearch.getText())
								 ? outTree.indexOf(lastSelectedOutTreeItem) + 1
								 : 0;
					}

					// Only an index past the end resets the button to Find. Example: with 4 items
					// and the last hit at index 3, Next gives a start of 4, which is not greater
					// than 4, so the label stays Next; the loop then runs zero times and falls
					// through to the beep.
					if(currentTreeItemIdx > itemCount){
						btnSearch.setText("Find");
					} else {
						btnSearch.setText("Next");
					}

					// find selects the first match and returns true, which leaves the button on
					// Next for the following click.
					for(int i = currentTreeItemIdx; i < itemCount; i++){
						if(find(i, tabFolder.getSelectionIndex()==0 ? inTree.getItem(i) : outTree.getItem(i), txtSearch.getText(), buttonValue.getSelection())){
							return;
						}
					}
					// Nothing matched from the start index to the end. The button goes back to
					// Find so the next click wraps to the top, and the display beeps.
					btnSearch.setText("Find");
					display.beep();
				}catch(Exception ex)
				{
					// Errors are only printed; the dialog stays open.
					ex.printStackTrace();
				}
			}
		});
		////////////////////////////////////////////////////////////////////////////////////////

		Button btnNew = new Button(shell, SWT.PUSH);
		btnNew.setText(LocalizedText.getLocalizedString("BTN_NEW_DATA_CONN"));
		// New, Delete and Done are disabled in offline mode, so nothing can be saved there. The
		// dialog can then only be left with Escape or by closing the window.
		btnNew.setEnabled(!ClientController.isOffLineMode());
		btnNew.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				createNewDataConnection();
			}
		});

		Button btnDelete = new Button(shell, SWT.PUSH);
		btnDelete.setText(LocalizedText.getLocalizedString("BTN_DEL_DATA_CONN"));
		btnDelete.setEnabled(!ClientController.isOffLineMode());
		btnDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				deleteDataConnection();
			}
		});

		Button btnOk = new Button(shell, SWT.PUSH);
		btnOk.setText(LocalizedText.getLocalizedString("BTN_DONE"));
		btnOk.setEnabled(!ClientController.isOffLineMode());
		btnOk.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				performOperation();
			}
		});

		Button btnHelp = new Button(shell, SWT.PUSH);
		btnHelp.setText(LocalizedText.getLocalizedString("HELP"));
		btnHelp.setImage(ImageManager.imgHelp16);
		btnHelp.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				new HelpDialog("predefined_connections.html");
			}
		});

		// FormLayout places each child by attachments to the shell's edges (a percentage plus a
		// pixel offset) or to sibling controls.
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// Pinned 47 pixels in from the right edge. The title and description stop at the same
		// offset so they do not run under this image.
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
		// Starts 75 pixels down, below the header and the search row. It stops 32 pixels above the
		// bottom, leaving room for the button row placed 25 pixels from the bottom.
		data.top = new FormAttachment(0, 75);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -32);
		tabFolder.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 47);
		data.right = new FormAttachment(100, -47);
		data.width = 200;
		txtSearch.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 47);
		data.right = new FormAttachment(100, -12);
		data.height = 20;
		btnSearch.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtSearch, 2);
		// The Name radio is placed by its right edge, 100 pixels left of the search button, and
		// Value is chained to its right. moveAbove draws both above the tab folder, whose area
		// begins just below them.
		data.right = new FormAttachment(btnSearch, -100);
		buttonName.setLayoutData(data);
		buttonName.moveAbove(tabFolder);

		data = new FormData();
		data.top = new FormAttachment(txtSearch, 2);
		data.left = new FormAttachment(buttonName, 10);
		buttonValue.setLayoutData(data);
		buttonValue.moveAbove(tabFolder);

		data = new FormData();
		// The button row is chained from right to left: Done at the edge, then Delete, then New,
		// each 10 pixels to the left of the previous one.
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(100, -10);
		data.height = 22;
		data.width = 70;
		btnOk.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(btnOk, -10);
		data.height = 22;
		data.width = 175;
		btnDelete.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(btnDelete, -10);
		data.height = 22;
		data.width = 175;
		btnNew.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		// The right edge sits at 8% of the width plus 20 pixels, which puts Help at the bottom
		// left.
		data.right = new FormAttachment(8, 20);
		data.width = 70;
		data.height = 22;
		btnHelp.setLayoutData(data);

		///////////////////////////////////////////////////////////////////////////////

	    // Load connections
		if(ClientController.getProductType() != null){
			// A non-null product type selects the local store, otherwise the server.
			// saveDataConnections uses the same test to choose where to write.
			Session.refreshDataConnectionsLocal();
		} else{
			Session.refreshDataConnectionsRemote();
		}

		// Read after the refresh. A missing list is treated as empty, so both tabs open with empty
		// trees.
		ArrayList conns = (ArrayList) Session.getAttribute("DATA_CONNECTIONS");
		if (conns == null) {
			conns = new ArrayList();
		}

		for (int i = 0; i < conns.size(); i++) {
			DataConnection dc = (DataConnection) conns.get(i);

			// Connections without a direction are used for both directions
			String direction = dc.getDirection();
			if (direction == null || direction.length() == 0) {
				inConnections.add(dc);

				// create a copy of it
				DataConnection clonedDC = new DataConnection(dc.getName());
				// The destination copy gets its own props map and the direction OUT. HashMap.clone
				// is shallow, so the values are shared but the entries are not. After a save, the
				// single undirected entry is written back as one IN and one OUT connection.
				clonedDC.setProps((HashMap) dc.getProps().clone());
				clonedDC.setDirection("OUT");
				outConnections.add(clonedDC);

			} else {

				// Prefix matching: a non-empty direction that starts with neither IN nor OUT puts
				// the connection in neither list, so the dialog neither shows it nor writes it
				// back.
				if (direction.startsWith("IN")) {
					inConnections.add(dc);
				} else if (direction.startsWith("OUT")) {
					outConnections.add(dc);
				}
			}
		}

		// Sorting connections
		Collections.sort(inConnections, Collections.reverseOrder());
		// Collections.reverseOrder needs DataConnection to be Comparable. Both lists end up in
		// descending natural order, and the trees are filled in that order.
		Collections.sort(outConnections, Collections.reverseOrder());

		// Order matters here. Both trees must exist before setTreeListeners adds key listeners to
		// them, and each tab builder may already select an item and fill its editor.
		createDataSourceConnectionsTab(tab1);
		createDataDestinationConnectionsTab(tab2);
		setTreeListeners();

		// Show the destination tab for outbound connections
		if(direction != null && direction.startsWith("OUT")){
			// This is the direction field set by the constructor; the loop's local variable of the
			// same name is out of scope here.
			tabFolder.setSelection(1);
		}

		// Update the status bar panel
		StatusbarManager.setPanel1( LocalizedText.getLocalizedString("STAT_DATA_CONNECTIONS_LOADED") );

		shell.setDefaultButton(btnOk);
		shell.open();

        Utils.changeStyles(shell);

		// Events are dispatched until Escape, Done or a window close disposes the shell; only then
		// does openDialog return, and with it the constructor.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Builds the source tab. It puts the inConnections tree on the left and the name field, type
	 * combo and adapter panel on the right, then loads the tree and makes the first selection.
	 */
	@SuppressWarnings("serial")
	private void createDataSourceConnectionsTab(TabItem tab) {
		inboundComposite = new Composite(tabFolder, SWT.NONE);
		inboundComposite.setLayout(new FormLayout());
		tab.setControl(inboundComposite);

		Label label = new Label(inboundComposite, SWT.NONE);
		label.setText(LocalizedText.getLocalizedString("LBL_CREATE_DATA_SRC_CONNS_HERE__ALL_SRC_DATA_FOR_BG_CREATED_AND_REF_FROM_DATA_SRC"));

		Label label2 = new Label(inboundComposite, SWT.NONE);
		label2.setText(LocalizedText.getLocalizedString("LBL_CREATE_DATA_CONNS_COPY_PASTE"));

		// Left Tree
		inTree = new Tree(inboundComposite, SWT.MULTI | SWT.BORDER);
		// Popup menu from MenubarManager. Its item at index 1 is switched off by
		// deleteDataConnection when the tree is empty, and any selection switches it back on.
		inTree.setMenu(MenubarManager.getDataConnectionPopupMenu(inTree));
		inTree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				selectInDataConnection();
			}
		});
		inTree.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				int i = e.button;
				// Button 3 is the right mouse button. The popup menu is fetched again and set on
				// the tree on every right press.
				if(i==3){
					Menu m1 = MenubarManager.getDataConnectionPopupMenu(inTree);
					inTree.setMenu(m1);
				}
			}
		});

		// Right Panel
		lblInConnectionName = new Label(inboundComposite, SWT.NONE);
		lblInConnectionName.setText(LocalizedText.getLocalizedString("LBL_CONN_NAME"));

		lblInConnectionType = new Label(inboundComposite, SWT.NONE);
		lblInConnectionType.setText(LocalizedText.getLocalizedString("LBL_CONN_TYPE"));

		txtInConnectionName = new Text(inboundComposite, SWT.BORDER);
		// Disabled until a connection is selected; selectInDataConnection enables it.
		txtInConnectionName.setEnabled(false);
		txtInConnectionName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {

				// Commits the typed name to the selected connection when the field loses focus. A
				// blank name shows an error and puts a generated PDC-<milliseconds> name into the
				// field. The duplicate check below still uses the text read before that, but the
				// rename uses the field's new text.
				if (lastSelectedInTreeItem == null) {
					return;
				}

				// Make sure name is not empty
				String inName = txtInConnectionName.getText().trim();
				if(inName.length() == 0){
					MessageBox box = new MessageBox(shell, SWT.ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NAME_FOR_PDC"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					txtInConnectionName.setText("PDC-" + System.currentTimeMillis());
				}
				// Alert on name  already exists
				DataConnection dc = (DataConnection) lastSelectedInTreeItem.getData();
				// Names must be unique within this tab only; the other tab may reuse a name. The
				// check is case-sensitive. On a clash an error is shown, the localized UNNAMED
				// text is put in the field and the handler returns, so the connection keeps its
				// old name and its tree item keeps its label.
				for(int i=0; i < inConnections.size(); i++){
					DataConnection thisDC = (DataConnection)inConnections.get(i);
					if(thisDC != dc){
						if(inName.equals(thisDC.getName())){
							MessageBox box = new MessageBox(shell, SWT.ERROR | SWT.OK);
							box.setMessage(LocalizedText.getLocalizedString("BOX_NAME_ALREADY_EXISTS"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							txtInConnectionName.setText(LocalizedText.getLocalizedString("UNNAMED"));
							return;
						}
					}
				}

				dc.setName(txtInConnectionName.getText().trim());
				// The adapter type is stored again from the combo, so the props match the type the
				// combo shows.
				dc.getProps().put("ADAPTER_TYPE", AdapterFactory.getDataTypeFromLocalizedType(cmbInConnectionType.getText()));

				lastSelectedInTreeItem.setText(txtInConnectionName.getText().trim());

				dirty = true;
			}
		});

		cmbInConnectionType = new Combo(inboundComposite, SWT.READ_ONLY | SWT.BORDER);
		// The combo starts with every localized type from AdapterFactory, and the removals below
		// take out types that cannot be a source. Combo.remove(String) throws
		// IllegalArgumentException when the text is not in the list, which is why the calls are
		// wrapped in a catch.
		cmbInConnectionType.setItems(AdapterFactory.getLocalizedDataTypes());
		try{
			// Not allowed
			cmbInConnectionType.remove(LocalizedText.getLocalizedString("Synchronous_Response"));
			cmbInConnectionType.remove(LocalizedText.getLocalizedString("SESSION_DATA"));
			cmbInConnectionType.remove(LocalizedText.getLocalizedString("BridgeGateHTTP"));
			cmbInConnectionType.remove(LocalizedText.getLocalizedString("DATA_STREAM"));
		}catch(Exception ex){}

		cmbInConnectionType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {

				// With no connection selected yet, there is nothing to store the type in.
				if (lastSelectedInTreeItem == null) {
					return;
				}

				String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbInConnectionType.getText());
				DataConnection dc = (DataConnection) lastSelectedInTreeItem.getData();
				// The raw type is written straight into the connection's props, and the adapter
				// panel is then rebuilt for the new type.
				dc.getProps().put("ADAPTER_TYPE", adapterType);

				toggleInboundAdapterPanel();

				dirty = true;
			}
		});
		cmbInConnectionType.setEnabled(false);

		inboundAdapterViewForm = new ViewForm(inboundComposite, SWT.NONE);
		// Placeholder content until a connection is selected and toggleInboundAdapterPanel swaps
		// in an adapter panel.
		inboundAdapterViewForm.setContent(new Composite(inboundAdapterViewForm, SWT.NONE));


		FormData data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		// The description label has a fixed band from 5 to 40 pixels from the top, and everything
		// below is attached under it.
		data.bottom = new FormAttachment(0, 40);
		label.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(label, 5);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		label2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(label2, 10);
		data.left = new FormAttachment(0, 5);
		data.width = 150;
		data.bottom = new FormAttachment(100, -10);
		// Fixed 150-pixel-wide tree that runs down to 10 pixels above the bottom of the tab.
		inTree.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(label2, 10);
		data.left = new FormAttachment(inTree, 10);
		lblInConnectionName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(label2, 10);
		// The field starts 150 pixels right of the tree, leaving room for the name label on that
		// row.
		data.left = new FormAttachment(inTree, 150);
		data.right = new FormAttachment(100, -10);
		txtInConnectionName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInConnectionName, 8);
		data.left = new FormAttachment(inTree, 10);
		lblInConnectionType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInConnectionName, 8);
		data.left = new FormAttachment(inTree, 150);
		data.right = new FormAttachment(100, -10);
		cmbInConnectionType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInConnectionType, 4);
		data.left = new FormAttachment(inTree, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		// The adapter panel fills the rest of the tab below the type row.
		inboundAdapterViewForm.setLayoutData(data);

		// Load tree
		for (int i = 0; i < inConnections.size(); i++) {
			DataConnection dc = (DataConnection) inConnections.get(i);

			TreeItem item = new TreeItem(inTree, SWT.NONE);
			item.setText(dc.getName());
			item.setData(dc);
			item.setImage(ImageManager.imgCustomDBField16);
		}

		// Select the connection shown in the combo, otherwise the first one
		if(inConnections.size() > 0){
			// When the calling combo shows a name other than the SELECT entry, the tree item with
			// exactly that label is selected; if none matches, nothing is selected and the editor
			// stays disabled. Otherwise the first item is selected.
			if(cmbDataConnections != null && !cmbDataConnections.getText().equals(LocalizedText.getLocalizedString("SELECT"))){
				String selectedName = cmbDataConnections.getText();
				TreeItem[] items = inTree.getItems();
				for(int i=0; i<items.length; i++){
					TreeItem item = items[i];
					if(item.getText().equals(selectedName)){
						inTree.setSelection(new TreeItem [] {item});
						selectInDataConnection();
						break;
					}
				}
			} else {
				TreeItem[] items = inTree.getItems();
				inTree.setSelection(new TreeItem [] {items[0]});
				selectInDataConnection();
			}
		}

    	Utils.changeStyles(inboundComposite);
	}

	/**
	 * Builds the destination tab the same way as the source tab, from outConnections and with a
	 * shorter list of allowed types.
	 */
	@SuppressWarnings("serial")
	private void createDataDestinationConnectionsTab(TabItem tab) {
		outboundComposite = new Composite(tabFolder, SWT.NONE);
		outboundComposite.setLayout(new FormLayout());
		tab.setControl(outboundComposite);

		Label label = new Label(outboundComposite, SWT.NONE);
		label.setText(LocalizedText.getLocalizedString("LBL_CREATE_DATA_DEST_CONNS_HERE__TARGETS_FOR_DATA_IN_BG_CREATED_AND_REF_FROM_ALL_DATA_DEST"));

		Label label2 = new Label(outboundComposite, SWT.NONE);
		label2.setText(LocalizedText.getLocalizedString("LBL_CREATE_DATA_CONNS_COPY_PASTE"));

		// Left Tree
		outTree = new Tree(outboundComposite, SWT.MULTI | SWT.BORDER);
		outTree.setMenu(MenubarManager.getDataConnectionPopupMenu(outTree));
		outTree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				selectOutDataConnection();
			}
		});
		outTree.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				int i = e.button;
				if(i==3){
					Menu m1 = MenubarManager.getDataConnectionPopupMenu(outTree);
					outTree.setMenu(m1);
				}
			}
		});

		// Right Panel
		lblOutConnectionName = new Label(outboundComposite, SWT.NONE);
		lblOutConnectionName.setText(LocalizedText.getLocalizedString("LBL_CONN_NAME"));

		lblOutConnectionType = new Label(outboundComposite, SWT.NONE);
		lblOutConnectionType.setText(LocalizedText.getLocalizedString("LBL_CONN_TYPE"));

		txtOutConnectionName = new Text(outboundComposite, SWT.BORDER);
		txtOutConnectionName.setEnabled(false);
		txtOutConnectionName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {

				// Same rules as the source tab's name field, with duplicates checked against
				// outConnections.
				if (lastSelectedOutTreeItem == null) {
					return;
				}

				// Make sure name is not empty
				String outName = txtOutConnectionName.getText().trim();
				if(outName.length() == 0){
					MessageBox box = new MessageBox(shell, SWT.ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NAME_FOR_PDC"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					txtOutConnectionName.setText("PDC-" + System.currentTimeMillis());
				}
				// Alert on name  already exists
				DataConnection dc = (DataConnection) lastSelectedOutTreeItem.getData();
				for(int i=0; i < outConnections.size(); i++){
					DataConnection thisDC = (DataConnection)outConnections.get(i);
					if(thisDC != dc){
						if(outName.equals(thisDC.getName())){
							MessageBox box = new MessageBox(shell, SWT.ERROR | SWT.OK);
							box.setMessage(LocalizedText.getLocalizedString("BOX_NAME_ALREADY_EXISTS"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							txtOutConnectionName.setText(LocalizedText.getLocalizedString("UNNAMED"));
							return;
						}
					}
				}

				dc.setName( txtOutConnectionName.getText().trim() );
				dc.getProps().put("ADAPTER_TYPE", AdapterFactory.getDataTypeFromLocalizedType(cmbOutConnectionType.getText()));

				lastSelectedOutTreeItem.setText( txtOutConnectionName.getText().trim() );

				dirty = true;
			}
		});

		cmbOutConnectionType = new Combo(outboundComposite, SWT.READ_ONLY | SWT.BORDER);
		// Each removal has its own try, so a missing type text does not stop the removals after
		// it. The raw types removed here are the same ones that isAllowedAsDestination rejects.
		cmbOutConnectionType.setItems(AdapterFactory.getLocalizedDataTypes());
		try {
			// Does not make sense to allow a sync server as a destination
			cmbOutConnectionType.remove(LocalizedText.getLocalizedString("Synchronous_Response"));
		} catch (Exception e1) {}

		// Types not allowed as destinations
		try {
			cmbOutConnectionType.remove(LocalizedText.getLocalizedString("SESSION_DATA"));
		} catch (Exception e1) {}
		try {
			cmbOutConnectionType.remove(LocalizedText.getLocalizedString("BridgeGateSocket"));
		} catch (Exception e1) {}
		try {
			cmbOutConnectionType.remove(LocalizedText.getLocalizedString("BridgeGateWebService"));
		} catch (Exception e1) {}
		try {
			cmbOutConnectionType.remove(LocalizedText.getLocalizedString("BridgeGateHTTP"));
		} catch (Exception e1) {}
		try {
			cmbOutConnectionType.remove(LocalizedText.getLocalizedString("BridgeGateJMS"));
		} catch (Exception e1) {}
		try {
			cmbOutConnectionType.remove(LocalizedText.getLocalizedString("BridgeGateMQSeries"));
		} catch (Exception e1) {}
		try {
			cmbOutConnectionType.remove(LocalizedText.getLocalizedString("BridgeGateMSMQ"));
		} catch (Exception e1) {}

		cmbOutConnectionType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// With no connection selected yet, there is nothing to store the type in.
				if (lastSelectedOutTreeItem == null) {
					return;
				}

				String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbOutConnectionType.getText());
				DataConnection dc = (DataConnection) lastSelectedOutTreeItem.getData();
				dc.getProps().put("ADAPTER_TYPE", adapterType);

				toggleOutboundAdapterPanel();

				dirty = true;
			}
		});
		cmbOutConnectionType.setEnabled(false);


		outboundAdapterViewForm = new ViewForm(outboundComposite, SWT.NONE);
		// Placeholder content until a connection is selected and toggleOutboundAdapterPanel swaps
		// in an adapter panel.
		outboundAdapterViewForm.setContent(new Composite(outboundAdapterViewForm, SWT.NONE));

		FormData data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		data.bottom = new FormAttachment(0, 40);
		label.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(label, 5);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		label2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(label2, 10);
		data.left = new FormAttachment(0, 5);
		data.width = 150;
		data.bottom = new FormAttachment(100, -10);
		outTree.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(label2, 10);
		data.left = new FormAttachment(outTree, 10);
		lblOutConnectionName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(label2, 10);
		data.left = new FormAttachment(outTree, 150);
		data.right = new FormAttachment(100, -10);
		txtOutConnectionName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutConnectionName, 8);
		data.left = new FormAttachment(outTree, 10);
		lblOutConnectionType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutConnectionName, 8);
		data.left = new FormAttachment(outTree, 150);
		data.right = new FormAttachment(100, -10);
		cmbOutConnectionType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutConnectionType, 4);
		data.left = new FormAttachment(outTree, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		outboundAdapterViewForm.setLayoutData(data);

		// Load tree
		for (int i = 0; i < outConnections.size(); i++) {
			DataConnection dc = (DataConnection) outConnections.get(i);

			TreeItem item = new TreeItem(outTree, SWT.NONE);
			item.setText(dc.getName());
			item.setData(dc);
			item.setImage(ImageManager.imgCustomDBField16);
		}

		// Select the connection shown in the combo, otherwise the first one
		if(outConnections.size() > 0){
			// Same initial selection rule as the source tab: the item matching the calling combo's
			// name, or else the first item.
			if(cmbDataConnections != null && !cmbDataConnections.getText().equals(LocalizedText.getLocalizedString("SELECT"))){
				String selectedName = cmbDataConnections.getText();
				TreeItem[] items = outTree.getItems();
				for(int i=0; i<items.length; i++){
					TreeItem item = items[i];
					if(item.getText().equals(selectedName)){
						outTree.setSelection(new TreeItem [] {item});
						selectOutDataConnection();
						break;
					}
				}
			} else {
				TreeItem[] items = outTree.getItems();
				outTree.setSelection(new TreeItem [] {items[0]});
				selectOutDataConnection();
			}
		}
    	Utils.changeStyles(outboundComposite);
	}

	private void selectInDataConnection() {

		// Loads the selected tree item into the editor, but first refuses to leave an item whose
		// name field is blank. In that case the error is shown, a generated name is put in the
		// field and the tree selection is moved back to the old item. The generated name then
		// reaches the connection only through the name field's focus-lost handler.
		if(lastSelectedInTreeItem != null){
			// Make sure name is not empty
			String inName = txtInConnectionName.getText().trim();
			if(inName.length() == 0){
				MessageBox box = new MessageBox(shell, SWT.ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NAME_FOR_PDC"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				txtInConnectionName.setText("PDC-" + System.currentTimeMillis());
				inTree.setSelection(new TreeItem [] {lastSelectedInTreeItem});
				return;
			}
		}

		TreeItem[] items = inTree.getSelection();

		// With a multi-selection, only the first selected item is shown in the editor; the other
		// items matter only to delete and copy.
		if(items != null && items.length > 0){
			TreeItem item = items[0];
	    	Menu condMenu = inTree.getMenu();
	    	// Re-enables the popup menu entry that deleteDataConnection switches off when the tree
	    	// is empty.
	    	condMenu.getItem(1).setEnabled(true);

			lastSelectedInTreeItem = item;
			DataConnection dc = (DataConnection) lastSelectedInTreeItem.getData();

			txtInConnectionName.setEnabled(true);
			cmbInConnectionType.setEnabled(true);

			txtInConnectionName.setText(dc.getName());
			// The stored raw type is turned into its localized label, because the combo lists
			// localized labels.
			cmbInConnectionType.setText(AdapterFactory.getLocalizedTypeFromDataType(dc.getType()));

			// Rebuilds the adapter panel from the tree's current selection, which at this point is
			// the item just loaded.
			toggleInboundAdapterPanel();
		}
	}

	private void selectOutDataConnection() {

		// Same blank-name guard and loading steps as selectInDataConnection, for the destination
		// tab.
		if(lastSelectedOutTreeItem != null)
		{
			// Make sure name is not empty
			String outName = txtOutConnectionName.getText().trim();
			if(outName.length() == 0){
				MessageBox box = new MessageBox(shell, SWT.ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NAME_FOR_PDC"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				outTree.setSelection(new TreeItem [] {lastSelectedOutTreeItem});
				txtOutConnectionName.setText("PDC-" + System.currentTimeMillis());
				return;
			}
		}

		TreeItem[] items = outTree.getSelection();

		if(items != null && items.length > 0){
			TreeItem item = items[0];
	    	Menu condMenu = outTree.getMenu();
	    	condMenu.getItem(1).setEnabled(true);

			lastSelectedOutTreeItem = item;
			DataConnection dc = (DataConnection) item.getData();

			txtOutConnectionName.setEnabled(true);
			cmbOutConnectionType.setEnabled(true);

			txtOutConnectionName.setText(dc.getName());
			cmbOutConnectionType.setText(AdapterFactory.getLocalizedTypeFromDataType(dc.getType()));

			toggleOutboundAdapterPanel();
		}
	}

	private void toggleInboundAdapterPanel() {

		// Replaces the adapter panel with one built for the selected connection's type. Both map
		// arguments are the connection's own props map, and with no selection the panel is left as
		// it is.
		TreeItem[] items = inTree.getSelection();

		if(items != null && items.length > 0){
			TreeItem item = items[0];
			DataConnection dc = (DataConnection) item.getData();
			inboundAdapterViewForm.setContent(com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.createInboundAdapter(dc.getType(), inboundAdapterViewForm, dc.getProps(), dc.getProps(), 24));
		}
	}

	private void toggleOutboundAdapterPanel() {

		// Destination counterpart of toggleInboundAdapterPanel, built through
		// createOutboundAdapter.
		TreeItem[] items = outTree.getSelection();

		if(items != null && items.length > 0){
			TreeItem item = items[0];
			DataConnection dc = (DataConnection) item.getData();
			outboundAdapterViewForm.setContent(com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.createOutboundAdapter(dc.getType(), outboundAdapterViewForm, dc.getProps(), dc.getProps(), 40));
		}
	}

	public void createNewDataConnection() {

		// Find a name that is not used yet in the current tab
		String newDcName = LocalizedText.getLocalizedString("UNNAMED");
		boolean nameExist = false;
		int noOfNameExist = 1;
			do{
				if(tabFolder.getSelectionIndex() == 0){
					nameExist = isDataConnectionExist(inConnections, newDcName);
				}
				else{
					nameExist = isDataConnectionExist(outConnections, newDcName);
				}
				if(nameExist){
					newDcName = LocalizedText.getLocalizedString("UNNAMED")+ noOfNameExist++;
				}
			}while(nameExist);
		DataConnection dc = new DataConnection(newDcName);
		String adapterType = null;
		if(tabFolder.getSelectionIndex() == 0){
			// The type is copied from the tab's type combo, so a new connection starts with the
			// type of the connection shown last.
			adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbInConnectionType.getText());
		}
		else{
			adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbOutConnectionType.getText());
		}
		// The lookup may return null, and the new connection then has no ADAPTER_TYPE prop.
		if (adapterType != null) {
				dc.getProps().put("ADAPTER_TYPE", adapterType);
		}

		if(tabFolder.getSelectionIndex() == 0){
	    	Menu condMenu = inTree.getMenu();
	    	condMenu.getItem(1).setEnabled(true);

			inConnections.add(dc);
			dc.setDirection("IN");

			// The new item is appended at the end of the tree, outside the sorted order, and then
			// selected.
			TreeItem item = new TreeItem(inTree, SWT.NONE);
			item.setText(dc.getName());
			item.setData(dc);
			item.setImage(ImageManager.imgCustomDBField16);

			inTree.setSelection(new TreeItem [] {item});
			// If the previously shown item has a blank name, selectInDataConnection moves the
			// selection back to it, and the new item stays in the tree unselected.
			selectInDataConnection();

		} else  if(tabFolder.getSelectionIndex() == 1){
	    	Menu condMenu = outTree.getMenu();
	    	condMenu.getItem(1).setEnabled(true);

			outConnections.add(dc);
			dc.setDirection("OUT");

			TreeItem item = new TreeItem(outTree, SWT.NONE);
			item.setText(dc.getName());
			item.setData(dc);
			item.setImage(ImageManager.imgCustomDBField16);

			outTree.setSelection(new TreeItem [] {item});
			selectOutDataConnection();
		}
	}

	public void deleteDataConnection() {

		// Deletes every selected connection in the current tab after one yes/no confirmation that
		// lists them by their toString text. Each deleted connection is also removed from the
		// session copy buffer wherever a buffered entry has the same name, so a later paste cannot
		// bring it back. Afterwards the first remaining item is selected, or the editor is cleared
		// and disabled when the tab is empty.
		if(tabFolder.getSelectionIndex() == 0){

			TreeItem[] items= inTree.getSelection();

			if(items != null && items.length > 0){
				String message = "";
				for(int i=0; i<items.length; i++){
					TreeItem item = items[i];
					message += "[" + item.getData() + "] " + "\n";
				}

				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SURE_YOU_WANT_TO_DEL") + message);
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				int result = box.open();

				// Any answer but Yes, including closing the box, cancels the whole delete.
				if(result != SWT.YES){
					return;
				}

				for(int i=0; i<items.length; i++){
					TreeItem item = items[i];
					DataConnection dc = (DataConnection)item.getData();
					// delete the item from the clip board if exist
			        ArrayList<DataConnection> dcItems = (ArrayList<DataConnection>)Session.getAttribute("DATA_CONNECTION_CLIPBOARD");
			        if(dcItems != null){
			        	// Removing through the iterator avoids ConcurrentModificationException,
			        	// and every buffered entry with that name goes, not just the first.
			        	for( ListIterator<DataConnection> itr = dcItems.listIterator(); itr.hasNext(); ){
			        		DataConnection dcItem = itr.next();
			        		if(dcItem.getName().equals(dc.getName())){
			        			itr.remove();
			            	}
			        	}
			        }

			        // ArrayList.remove(Object) removes the first element that equals the
			        // connection.
			        inConnections.remove(dc);
					item.dispose();
					// Cleared so that no reference to the disposed item is left while the
					// remaining items are processed.
					lastSelectedInTreeItem = null;

			        //Store the updated clipboard
			        Session.setAttribute("DATA_CONNECTION_CLIPBOARD", dcItems);
				}

				if(inConnections.size() == 0){
					// The adapter panel is disposed when the tab becomes empty.
					// toggleInboundAdapterPanel sets new content the next time a connection is
					// selected.
					Control control = inboundAdapterViewForm.getContent();
					if(control != null && !control.isDisposed()){
						control.dispose();
					}
					lastSelectedInTreeItem = null;
					txtInConnectionName.setText("");
					txtInConnectionName.setEnabled(false);
					cmbInConnectionType.setEnabled(false);
				} else {
					items = inTree.getItems();
					inTree.setSelection(new TreeItem [] {items[0]});
					// Set before selectInDataConnection, so its blank-name check reads the name
					// field, which still holds the deleted connection's name at this point.
					lastSelectedInTreeItem = items[0];
					selectInDataConnection();
				}
			}
			else{
				//disable delete menu
				if(inTree.getItems().length <= 0){
					// With nothing selected and an empty tree, the menu's delete entry is switched
					// off. Selecting or creating a connection switches it back on.
					Menu condMenu = inTree.getMenu();
			    	condMenu.getItem(1).setEnabled(false);    }
			}
		}
		else if(tabFolder.getSelectionIndex() == 1){

			TreeItem[] items= outTree.getSelection();

			// Same flow as the source tab, except that lastSelectedOutTreeItem is reset only when
			// the list becomes empty.
			if(items != null && items.length > 0){
				String message = "";
				for(int i=0; i<items.length; i++){
					TreeItem item = items[i];
					message += "[" + item.getData() + "] " + "\n";
				}

				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SURE_YOU_WANT_TO_DEL") + message);
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				int result = box.open();

				if(result != SWT.YES){
					return;
				}

				for(int i=0; i<items.length; i++){
					TreeItem item = items[i];
					DataConnection dc = (DataConnection)item.getData();
					// delete the item from the clip board if exist
			        ArrayList<DataConnection> dcItems = (ArrayList<DataConnection>)Session.getAttribute("DATA_CONNECTION_CLIPBOARD");
			        if(dcItems != null){
			        	for( ListIterator<DataConnection> itr = dcItems.listIterator(); itr.hasNext(); ){
			        		DataConnection dcItem = itr.next();
			        		if(dcItem.getName().equals(dc.getName())){
			        			itr.remove();
			            	}
			        	}
			        }
			        outConnections.remove(dc);
					item.dispose();
			        //Store the updated clipboard
			        Session.setAttribute("DATA_CONNECTION_CLIPBOARD", dcItems);
				}

				if(outConnections.size() == 0){
					Control control = outboundAdapterViewForm.getContent();
					if(control != null && !control.isDisposed()){
						control.dispose();
					}
					lastSelectedOutTreeItem = null;
					txtOutConnectionName.setText("");
					txtOutConnectionName.setEnabled(false);
					cmbOutConnectionType.setEnabled(false);
				} else {
					items = outTree.getItems();
					outTree.setSelection(new TreeItem [] {items[0]});
					selectOutDataConnection();
				}
			} else{
				//disable delete menu
				if(outTree.getItems().length <= 0){
					Menu condMenu = outTree.getMenu();
			    	condMenu.getItem(1).setEnabled(false);    }
			}
		}
	}

	private void saveDataConnections() {

        // Rebuilds the session's DATA_CONNECTIONS list from both working lists and writes a text
        // form of them to the local settings or to the server. It then calls DBPool.clearAccount
        // for the account and reloads the connections from where they were written.
        try {

			ArrayList conns = (ArrayList) Session.getAttribute("DATA_CONNECTIONS");
			if (conns == null) {
				conns = new ArrayList();
			}

			// When the list exists it is cleared and refilled in place, so code already holding it
			// sees the new contents.
			conns.clear();

			// Serialize the connections
			StringBuffer buffer = new StringBuffer();

			for (int i = 0; i < inConnections.size(); i++) {

				try {

					DataConnection dc = (DataConnection) inConnections.get(i);
					// The direction is overwritten from the list the connection sits in. A
					// connection loaded without a direction is therefore stored as IN, and its
					// copy as OUT.
					dc.setDirection("IN");
					conns.add(dc);

					// Each record is control character 29, then the URL-encoded name and direction
					// joined by character 30, then character 30 and the URL-encoded props in
					// HashMap.toString form. URLEncoder escapes the inner character 30 like any
					// other non-alphanumeric character, so only the raw 29 and 30 between fields
					// remain. Example: an inbound connection named A b starts with 29 followed by
					// A+b%1EIN.
					buffer.append((char) 29).append(URLEncoder.encode(dc.getName() + (char)30 + "IN", "UTF-8"));
					buffer.append((char) 30).append(URLEncoder.encode(dc.getProps().toString(), "UTF-8"));

				} catch (Exception e) {
	            	// A failure on one connection is printed and the loop goes on. The connection
	            	// was already added to conns, so only its text record is affected.
	            	e.printStackTrace();
	            }
			}

			for (int i = 0; i < outConnections.size(); i++) {

				try {

					DataConnection dc = (DataConnection) outConnections.get(i);
					dc.setDirection("OUT");
					conns.add(dc);

					buffer.append((char) 29).append(URLEncoder.encode(dc.getName() + (char)30 + "OUT", "UTF-8"));
					buffer.append((char) 30).append(URLEncoder.encode(dc.getProps().toString(), "UTF-8"));

				} catch (Exception e) {
	            	e.printStackTrace();
	            }
			}



			Session.setAttribute("DATA_CONNECTIONS", conns);

			if(ClientController.getProductType() != null){
				// In local mode the whole text is stored as one property value.
				ClientController.setProperty("/bridgegate/client/4.0", "DATA_CONNECTIONS", buffer.toString());
			}
			else{
				ArrayList portalReturnValues = new ArrayList();
				try{
					ArrayList params	= new ArrayList();
					// Up to 10000 characters go as one parameter. Longer text is cut into
					// 9999-character chunks, each followed by MORE, until 10000 or fewer remain,
					// and the rest goes last. Example: 25000 characters give chunk, MORE, chunk,
					// MORE and a final 5002 characters.
					if(buffer.toString().length() <= 10000){
						String buf = buffer.toString();
						params.add(buf);
					}
					else{
						while(buffer.toString().length() > 10000){
								String chunk = buffer.substring(0, 9999);
								buffer.delete(0, 9999);
								params.add(chunk);
								params.add("MORE");
						}
						params.add(buffer.toString());
					}

					// After the text come the account name, the group name (NA when the session
					// has none), the last login user name and that name joined to the local IP
					// address with @.
					String license			= (String)Session.getAttribute("ACCOUNT_NAME");
					params.add(license);
					String groupName 		= "NA";
					if( !(null == Session.getAttribute("groupName")))
						groupName			= (String)Session.getAttribute("groupName");

					params.add(groupName);
					params.add(ClientController.getLastLoginUserName());
					params.add( (ClientController.getLastLoginUserName()) + "@" + (Session.getLocalIPAddress()) );
					// The first element of the reply is the status: one specific value counts as
					// success and anything else as a failed save. An empty or null reply throws
					// here and ends up in the catch below, which shows the same error.
					portalReturnValues = GUIServletConnection.sendRequest("_H2", params);
					//Check if it's ["_X1"]
					String status = (String)portalReturnValues.get(0);
					if(status != null && status.equals("_X1")){
						// After a successful save the confirmation is shown only if something was
						// edited in this dialog.
						if(dirty){
							MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
							box.setMessage(LocalizedText.getLocalizedString("BOX_DATA_CONNS_HAVE_BEEN_SAVED"));
							if("CLEARSENSE".equals(ClientController.getProductBrand())){
							box.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
							}
					  		else{
							box.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT"));
					  		}
							box.open();
						}
					}
					else{
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING_DATA_CONNS"));
						if("CLEARSENSE".equals(ClientController.getProductBrand())){
						box.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
						}
				  		else{
						box.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT"));
				  		}
						box.open();
					}
				}catch(Exception ex){
					ex.printStackTrace();
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING_DATA_CONNS"));
					if("CLEARSENSE".equals(ClientController.getProductBrand())){
					box.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
					}
			  		else{
					box.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT"));
			  		}
					box.open();
				}
			}

			String acctName = (String) Session.getAttribute("ACCOUNT_NAME");
			// Runs after either store has been written, with the account name from the session.
			DBPool.clearAccount(acctName);

			if(ClientController.getProductType() != null){
				// Reloads DATA_CONNECTIONS from the store just written, using the same
				// local-or-remote test as openDialog.
				Session.refreshDataConnectionsLocal();
			} else{
				Session.refreshDataConnectionsRemote();
			}

        } catch (Exception e) {
        	// Errors outside the remote request itself, such as those from clearAccount or the
        	// refresh, are reported here.
        	e.printStackTrace();
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING_DATA_CONNS"));
			if("CLEARSENSE".equals(ClientController.getProductBrand())){
				box.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
			}
	  		else{
				box.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT"));
	  		}
			if("CLEARSENSE".equals(ClientController.getProductBrand())){
			box.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
			}
			box.open();
        }
    }

	private void setTreeListeners() {
		// Adds the same keyboard handling to both trees: Delete removes the selection, and the two
		// control characters copy and paste within the current tab. It must run after both tab
		// builders, because it uses inTree and outTree.
		inTree.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {}

			@Override
			public void keyPressed(KeyEvent e) {
				char c = e.character;
				// Delete uses the same path as the button, confirmation box included.
				if (c == SWT.DEL){
				    deleteDataConnection();
				}
				// Ctrl C and V
		        if (c == 3) {
		       		copyDataConnection();
		        }
		        if (c == 22) {
		        	pasteDataConnection();
		        }
			}
		});

		outTree.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {}

			@Override
			public void keyPressed(KeyEvent e) {
				char c = e.character;
				if (c == SWT.DEL){
				    deleteDataConnection();
				}
				// Ctrl C and V
		        if (c == 3) {
		       		copyDataConnection();
		        }
		        if (c == 22) {
		        	pasteDataConnection();
		        }
			}
		});

	}

	public void copyDataConnection(){
		// Dispatches to the tab on screen; any other selection index does nothing.
		int tabIndex = tabFolder.getSelectionIndex();
		if(tabIndex == 0){
			copyInDataConnection();
		}
		else if(tabIndex ==  1){
			copyOutDataConnection();
		}
	}

	public void pasteDataConnection(){
		int tabIndex = tabFolder.getSelectionIndex();
		if(tabIndex == 0){
			pasteInDataConnection();
		}
		else if(tabIndex ==  1){
			pasteOutDataConnection();
		}
	}

	/**
	 * Stores references to the selected connections, not copies, in the session, with the source
	 * marker COPY. Because props are cloned only at paste time, edits made after copying appear in
	 * what is pasted. An empty selection leaves the previous buffer in place.
	 */
	private void copyInDataConnection() {
		TreeItem[] items = inTree.getSelection();
        if(items.length > 0){
        	ArrayList<DataConnection> dcItems = new ArrayList<DataConnection>();
        	for(int i=0; i<items.length;i++){
        		TreeItem item = items[i];
        		dcItems.add( (DataConnection)item.getData());
        	}
        	Session.setAttribute("DATA_CONNECTION_CLIPBOARD", dcItems);
        	Session.setAttribute("DATA_CONNECTION_CLIPBOARD_SOURCE_TO_PASTE_FROM", "COPY");
        }
	}

	/**
	 * Destination counterpart of copyInDataConnection; the buffer and marker are shared, so
	 * connections copied here can be pasted into either tab.
	 */
	private void copyOutDataConnection() {
		TreeItem[] items = outTree.getSelection();
        if(items.length > 0){
        	ArrayList<DataConnection> dcItems = new ArrayList<DataConnection>();
        	for(int i=0; i<items.length;i++){
        		TreeItem item = items[i];
        		dcItems.add( (DataConnection)item.getData());
        	}
        	Session.setAttribute("DATA_CONNECTION_CLIPBOARD", dcItems);
        	Session.setAttribute("DATA_CONNECTION_CLIPBOARD_SOURCE_TO_PASTE_FROM", "COPY");
        }
	}

	@SuppressWarnings("unchecked")
	private void pasteInDataConnection() {
		// Appends the buffered connections to the source tab. With the marker CUT the same
		// DataConnection object is added; with COPY a new connection is added, with a shallow
		// clone of the props, direction IN and a name from createNewItemName. Whether or not a
		// tree item is selected, the item is appended at the end, because both branches do the
		// same work. The buffer stays in the session, so the same items can be pasted again.
		String SOURCE_TO_PASTE_FROM = (String)Session.getAttribute("DATA_CONNECTION_CLIPBOARD_SOURCE_TO_PASTE_FROM");
		// Nothing has been copied in this session yet, so there is nothing to paste.
		if(SOURCE_TO_PASTE_FROM == null || SOURCE_TO_PASTE_FROM.length() == 0){
			return;
		}
		ArrayList<DataConnection> dcItems = (ArrayList<DataConnection>)Session.getAttribute("DATA_CONNECTION_CLIPBOARD");
		if(dcItems == null){
			return;
		}
		for(ListIterator<DataConnection> itr = dcItems.listIterator(); itr.hasNext(); ){
			DataConnection dc = itr.next();
			TreeItem[] target = inTree.getSelection();
			if(target.length == 0){		// add at root
				try{
					if(SOURCE_TO_PASTE_FROM.equals("CUT")){
						TreeItem item = new TreeItem(inTree, SWT.NONE);
						item.setText(dc.getName());
						item.setData(dc);
						item.setImage(ImageManager.imgCustomDBField16);
						inTree.setSelection(new TreeItem [] {item});
						inConnections.add(dc);
					} else if(SOURCE_TO_PASTE_FROM.equals("COPY")){
						// This name is only temporary; it is replaced below by createNewItemName,
						// which starts from the original name.
						DataConnection newDC = new DataConnection(LocalizedText.getLocalizedString("FRG_COPY_OF_") + dc.getName());

						// create a copy of the props
						newDC.setProps( (HashMap) dc.getProps().clone());
						newDC.setDirection("IN");

						// The item is created before the name is chosen, so the sibling list
						// passed to createNewItemName includes it with empty text, which matches
						// no non-empty name.
						TreeItem item = new TreeItem(inTree, SWT.NONE);

						String proposedName = "";
						proposedName = createNewItemName(dc.getName(), inTree.getItems());

						newDC.setName(proposedName);
						item.setText(proposedName);
						item.setData(newDC);
						item.setImage(ImageManager.imgCustomDBField16);
						inTree.setSelection(new TreeItem [] {item});
						inConnections.add(newDC);
					}
				}catch(Exception e){
				}
			}
			else {
				try {
					TreeItem item;
					if(SOURCE_TO_PASTE_FROM.equals("CUT")){
						item = new TreeItem(inTree, SWT.NONE);
						item.setText(dc.getName());
						item.setData(dc);
						item.setImage(ImageManager.imgCustomDBField16);
						inTree.setSelection(new TreeItem [] {item});
						inConnections.add(dc);
					}
					else if(SOURCE_TO_PASTE_FROM.equals("COPY")){
						DataConnection newDC = new DataConnection(LocalizedText.getLocalizedString("FRG_COPY_OF_") + dc.getName());
						newDC.setProps( (HashMap) dc.getProps().clone());
						newDC.setDirection("IN");
						item = new TreeItem(inTree, SWT.NONE);

						String proposedName = "";
						proposedName = createNewItemName(dc.getName(), inTree.getItems());

						newDC.setName(proposedName);
						item.setText(proposedName);
						item.setData(newDC);
						item.setImage(ImageManager.imgCustomDBField16);
						inTree.setSelection(new TreeItem [] {item});
						inConnections.add(newDC);
					}
				} catch (Exception e) {
			}  }
		}
		// Shows the last pasted item, which the loop left selected, after the usual blank-name
		// check on the previously shown item.
		selectInDataConnection();
	}

	private void pasteOutDataConnection() {
		// Same as pasteInDataConnection, but for the destination tab and with one extra step.
		String SOURCE_TO_PASTE_FROM = (String)Session.getAttribute("DATA_CONNECTION_CLIPBOARD_SOURCE_TO_PASTE_FROM");
		if(SOURCE_TO_PASTE_FROM == null || SOURCE_TO_PASTE_FROM.length() == 0){
			return;
		}
		ArrayList<DataConnection> dcItems = (ArrayList<DataConnection>)Session.getAttribute("DATA_CONNECTION_CLIPBOARD");
		if(dcItems == null){
			return;
		}
		for(ListIterator<DataConnection> itr = dcItems.listIterator(); itr.hasNext(); ){
			DataConnection dc = itr.next();
			// A buffered connection whose type cannot be a destination is replaced by a new
			// connection that has only its name and the direction OUT, so its source-only settings
			// are not carried over.
			if(!isAllowedAsDestination(dc.getType())){
				dc = new DataConnection(dc.getName());
				dc.setDirection("OUT");
			}
			TreeItem[] target = outTree.getSelection();
			if(target.length == 0){		// add at root
				try{
					if(SOURCE_TO_PASTE_FROM.equals("CUT")){
						TreeItem item = new TreeItem(outTree, SWT.NONE);
						item.setText(dc.getName());
						item.setData(dc);
						item.setImage(ImageManager.imgCustomDBField16);
						outTree.setSelection(new TreeItem [] {item});
						outConnections.add(dc);
					} else if(SOURCE_TO_PASTE_FROM.equals("COPY")){
						DataConnection newDC = new DataConnection(LocalizedText.getLocalizedString("FRG_COPY_OF_") + dc.getName());

						// create a copy of the props
						newDC.setProps( (HashMap) dc.getProps().clone());
						newDC.setDirection("OUT");

						TreeItem item = new TreeItem(outTree, SWT.NONE);

						String proposedName = "";
						proposedName = createNewItemName(dc.getName(), outTree.getItems());

						newDC.setName(proposedName);
						item.setText(proposedName);
						item.setData(newDC);
						item.setImage(ImageManager.imgCustomDBField16);
						outTree.setSelection(new TreeItem [] {item});
						outConnections.add(newDC);
					}
				}
				catch(Exception ex)
				{
					// Only this branch reports errors through ExceptionScreen; in the other branch
					// an error just ends that item's paste.
					new ExceptionScreen(ex);
				}
			}
			else {
				try {
					TreeItem item;
					if(SOURCE_TO_PASTE_FROM.equals("CUT")){
						item = new TreeItem(outTree, SWT.NONE);
						item.setText(dc.getName());
						item.setData(dc);
						item.setImage(ImageManager.imgCustomDBField16);
						outTree.setSelection(new TreeItem [] {item});
						outConnections.add(dc);
					}
					else if(SOURCE_TO_PASTE_FROM.equals("COPY")){
						DataConnection newDC = new DataConnection(LocalizedText.getLocalizedString("FRG_COPY_OF_") + dc.getName());
						newDC.setProps( (HashMap) dc.getProps().clone());
						newDC.setDirection("OUT");
						item = new TreeItem(outTree, SWT.NONE);

						String proposedName = "";
						proposedName = createNewItemName(dc.getName(), outTree.getItems());

						newDC.setName(proposedName);
						item.setText(proposedName);
						item.setData(newDC);
						item.setImage(ImageManager.imgCustomDBField16);
						outTree.setSelection(new TreeItem [] {item});
						outConnections.add(newDC);
					}
				} catch (Exception e) {
			}  }
		}
		// Shows the last pasted item, after the blank-name check on the previously shown
		// destination item.
		selectOutDataConnection();
	}

	private String createNewItemName(String proposedName, TreeItem[] siblings) {
		// Returns a label that no sibling has. A clash first adds the localized copy prefix, and
		// after that the last character is counted up, recursing until nothing matches. Example:
		// with blue and Copy of blue taken, blue becomes Copy of blue, then Copy of blue1; if that
		// is taken too, Copy of blue2.
		if (siblings == null || siblings.length == 0){
			return proposedName; }

		for(int i=0; i < siblings.length; i++){
			TreeItem sibling = siblings[i];
			if(sibling.getText().equals(proposedName)){
				if(proposedName.indexOf(LocalizedText.getLocalizedString("FRG_COPY_OF_")) == -1){
					String s = LocalizedText.getLocalizedString("FRG_COPY_OF_") + proposedName;
					return createNewItemName(s, siblings);	//recurse
				}
				else{
					// Only the last character is read as a number. Copy of blue9 becomes Copy of
					// blue10, and Copy of blue10 then becomes Copy of blue11, because its last
					// character 0 is bumped to 1.
					String suffix = proposedName.substring(proposedName.length() - 1);

					try {
						int index = Integer.parseInt(suffix);
						String s = proposedName.substring( 0, proposedName.length() - 1);	//"blue_"
						index++;
						String s1 = s + index;    //blue_3
	    				return createNewItemName(s1, siblings);
					} catch (NumberFormatException e) {
						// A non-digit last character gets 1 appended, so Copy of blue becomes Copy
						// of blue1.
						String s = proposedName + "1";
						return createNewItemName(s, siblings);
					}
			}	}
		}
		// Reached only when no sibling has exactly this text.
		return proposedName;
	}

	/**
	 * @return boolean -> true if validation error
	 */
	private boolean databaseEdits(DataConnection dataConnectionToPopulateWith) {
	  	// Checks that the DATABASE_TYPE and JDBCURL props are present and not blank. Both messages
	  	// are collected into one error box, so a connection missing both shows them together. The
	  	// props are cast to String.
	  	HashMap dbProps = dataConnectionToPopulateWith.getProps();
		String errorMessage = "";

		// Verify that we have data
		if (dbProps.get("DATABASE_TYPE") == null
				|| ((String) dbProps.get("DATABASE_TYPE")).trim().equals("")) {
			errorMessage += LocalizedText.getLocalizedString("BOX_ENTER_DATABASE_TYPE_FOR_PDC") + "\n\n";
		}
		if (dbProps.get("JDBCURL") == null
				|| ((String) dbProps.get("JDBCURL")).trim().equals("")) {
			errorMessage += LocalizedText.getLocalizedString("BOX_ENTER_DATABASE_JDBCURL_FOR_PDC") + "\n\n";
		}
		if(errorMessage.length() == 0){
			return false;
		}

		// Show an error message
		MessageBox box = new MessageBox(shell, SWT.ERROR | SWT.OK);
		box.setMessage(errorMessage);
		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		box.open();
		return true;
	}

	private void performOperation() {

		// Done handler. It validates the current tab's selected connection, saves both tabs, then
		// pushes the saved names to whatever opened the dialog and disposes it. A validation
		// failure returns early and leaves the dialog open, while a save error is shown but the
		// rest still runs.
		String dataConnectionNameToPopulateWith = null;
		DataConnection dataConnectionToPopulateWith = null;

		int selectedTab = tabFolder.getSelectionIndex();

		if(selectedTab == 0){

			if(lastSelectedInTreeItem != null){
				// Make sure name is not empty
				String inName = txtInConnectionName.getText().trim();
				// A blank name stops Done: an error is shown and a generated name is put in the
				// field for the user to confirm.
				if(inName.length() == 0){
					MessageBox box = new MessageBox(shell, SWT.ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NAME_FOR_PDC"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					txtInConnectionName.setText("PDC-" + System.currentTimeMillis());
					return;
				}
			}

			TreeItem[] items= inTree.getSelection();

			// Make sure we're returning something valid
			if(items != null && items.length > 0){
				TreeItem item = items[0];
				// Only the first selected item is passed back to the caller. With no selection the
				// name stays null, and the refilled combo is neither sorted nor given a selection.
				dataConnectionNameToPopulateWith = item.getText();
				dataConnectionToPopulateWith = (DataConnection) item.getData();
			}

			// Check: DATABASE PROPS
			if(dataConnectionToPopulateWith != null && cmbInConnectionType.getText().equals("DATABASE")){
				if(databaseEdits(dataConnectionToPopulateWith)){
					return;
				}
			}

		} else if(selectedTab == 1){

			if(lastSelectedOutTreeItem != null){
				// Make sure name is not empty
				String outName = txtOutConnectionName.getText().trim();
				if(outName.length() == 0){
					MessageBox box = new MessageBox(shell, SWT.ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NAME_FOR_PDC"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					txtOutConnectionName.setText("PDC-" + System.currentTimeMillis());
					return;
				}
			}

			TreeItem[] items= outTree.getSelection();

			// Make sure we're returning something valid
			if(items != null && items.length > 0){
				TreeItem item = items[0];
				dataConnectionNameToPopulateWith = item.getText();
				dataConnectionToPopulateWith = (DataConnection) item.getData();
			}

			// Check: DATABASE PROPS
			if(dataConnectionToPopulateWith != null && cmbOutConnectionType.getText().equals("DATABASE")){
				if(databaseEdits(dataConnectionToPopulateWith)){
					return;
				}
			}
		}

		// Save
		saveDataConnections();

		// Refill the calling combo with the saved connections
		String previousComboValue = cmbDataConnections != null ? cmbDataConnections.getText() : "";
		if(cmbDataConnections != null) {

			// SELECT goes in first, then the names from the tab that matches direction, filtered
			// by returnType.
			cmbDataConnections.removeAll();
			cmbDataConnections.add(LocalizedText.getLocalizedString("SELECT"));

			if(direction.startsWith("IN")) {

				for(int i=0; i<inConnections.size(); i++) {

					DataConnection dc = (DataConnection) inConnections.get(i);

					if(returnType.equals("ALL")) {
						cmbDataConnections.add(dc.getName());
						cmbDataConnections.setFocus();
					} else if(returnType.equals("DATABASE")) {
						if("DATABASE".equals(dc.getType())) {
							cmbDataConnections.add(dc.getName());
							cmbDataConnections.setFocus();
						}
					} else if(returnType.equals("SALESFORCE")) {
						if("SALESFORCE".equals(dc.getType())) {
							cmbDataConnections.add(dc.getName());
							cmbDataConnections.setFocus();
						}
					}
				}
			}
			else if(direction.startsWith("OUT")) {
				for(int i=0; i<outConnections.size(); i++) {
					DataConnection dc = (DataConnection) outConnections.get(i);

					if(returnType.equals("ALL")) {
						cmbDataConnections.add(dc.getName());
						cmbDataConnections.setFocus();
					}
					else if(returnType.equals("DATABASE")) {
						if("DATABASE".equals(dc.getType())) {
							cmbDataConnections.add(dc.getName());
							cmbDataConnections.setFocus();
						}
					}
					else if(returnType.equals("SALESFORCE")) {
						if("SALESFORCE".equals(dc.getType())) {
							cmbDataConnections.add(dc.getName());
							cmbDataConnections.setFocus();
						}
					}
				}
			}

			if(dataConnectionNameToPopulateWith != null) {
				// Make sure we've selected a database type pdc
				if(returnType.equals("DATABASE")) {
					// A non-database choice for a database-only caller shows an error, but the
					// flow continues and the dialog still closes.
					if(!"DATABASE".equals(dataConnectionToPopulateWith.getType())) {
						MessageBox box = new MessageBox(shell, SWT.ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_ONLY_DATABASE_PREDEFINED_CAN_BE_SELECTED"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
					}
				}

				String[] items = cmbDataConnections.getItems();
				// The sort is alphabetical over every entry, SELECT included, so SELECT does not
				// necessarily stay at index 0.
				Arrays.sort(items);
				cmbDataConnections.setItems(items);

				// The previous combo text decides the branch. If it is no longer among the items,
				// index 0 is selected; otherwise the combo is set to the connection chosen in the
				// dialog.
				if(cmbDataConnections.indexOf(previousComboValue) == -1){
					cmbDataConnections.select(0);
				} else {
					cmbDataConnections.setText(dataConnectionNameToPopulateWith);
				}
			}
		}
		else
		{
			// With no caller combo, the current screen is refreshed. For sash type 9, the workflow
			// screen's predefined-connection combo is first refilled from the list that matches
			// that screen.
			ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
			if(currentSash != null){
				int screenType = currentSash.getType();

				// Reload the screens that show data connections
				if(screenType == 4){
					SashManager.reloadCurrentScreen();
				}
				else if(screenType == 3){
					SashManager.reloadCurrentScreen();
				}
				else if(screenType == 9){

					WorkflowScreenBase wfsb = WorkflowController.currentWfScreenBase;

					if(wfsb instanceof SendDataScreen){
						SendDataScreen sdc = (SendDataScreen) wfsb;
						populatePreDefCombo(outConnections,sdc.cmbPreDefConnection);
					} else if(wfsb instanceof GetDataScreen){
						GetDataScreen gdc = (GetDataScreen) wfsb;
						populatePreDefCombo(inConnections,gdc.cmbPreDefConnection);
					}
					SashManager.reloadCurrentScreen();
				}
			}
		}
		// A combo stored under ERROR_COMBO is refilled with the session's outbound connection
		// names, and its previous text is selected again by trimmed comparison. When that name is
		// gone, the first item's text is shown.
		if(Session.getAttribute("ERROR_COMBO")!=null){
			Combo cmbPreDefConnection = (Combo)Session.getAttribute("ERROR_COMBO");
			// Disposed could occur if screen change occurs in between
			if(!cmbPreDefConnection.isDisposed()){
				int index = cmbPreDefConnection.getSelectionIndex();
				String selectedPDCName = cmbPreDefConnection.getText();
				cmbPreDefConnection.setItems(Session.getDataConnections("OUT"));
				boolean flag = false;
				for (int i=0;i<cmbPreDefConnection.getItems().length;i++){
					if(cmbPreDefConnection.getItems()[i].trim().equals(selectedPDCName.trim())){
						flag=true;
						index = i;
						break;
					}
				}
				// flag is set only together with a found index, so a name that was found is
				// selected at its new position.
				if (cmbPreDefConnection.getItems().length >= index && flag) {
					cmbPreDefConnection.select(index);
				} else {
					cmbPreDefConnection.setText(cmbPreDefConnection.getItem(0));
		}	}	}
		// Done
		shell.dispose();
	}

	private void populatePreDefCombo(ArrayList connections, Combo cmbPreDefCombo) {

		// Disposed could occur if screen change occurs in between
		if(cmbPreDefCombo == null || cmbPreDefCombo.isDisposed()){
			return;
		}

		//remember selection
		String previousSelectedValue = cmbPreDefCombo.getText();

		// Replaces the items with the names from the given list, sorted. SELECT is added only when
		// there are at least two names, and it is sorted along with them. The previous text is
		// kept if it is still present and is not SELECT; otherwise index 0 is selected. Example:
		// names B and A with previous text B give the three entries in sorted order, with B shown.
		cmbPreDefCombo.removeAll();

		// temp sort
		ArrayList tempList = new ArrayList();
		for(int i = 0; i < connections.size(); i++){
			DataConnection dc = (DataConnection)connections.get(i);
			tempList.add(dc.getName());
		}

		if(tempList.size() > 1){
			tempList.add(0, LocalizedText.getLocalizedString("SELECT"));
		}

		String[] items = (String[]) tempList.toArray(new String[0]);
		Arrays.sort(items);
		cmbPreDefCombo.setItems(items);


		if(!previousSelectedValue.equals(LocalizedText.getLocalizedString("SELECT")) && cmbPreDefCombo.indexOf(previousSelectedValue) != -1){
			cmbPreDefCombo.setText(previousSelectedValue);
		} else {
			cmbPreDefCombo.select(0);
	}	}

	/**
	 * Exact, case-sensitive match of the name against every connection in the list. The loop does
	 * not stop at the first hit, and an empty list gives false.
	 */
	public boolean isDataConnectionExist(ArrayList dcTypeList, String currentDcName)
	{		boolean isNameExist = false;
			for(int i = 0 ; i < dcTypeList.size(); i++){
				DataConnection thisDC = (DataConnection)dcTypeList.get(i);
						if(currentDcName.equals(thisDC.getName()))
							isNameExist = true;
					}
				return isNameExist;
			}

	/**
	 * The raw types listed here match those removed from the destination type combo; any other
	 * type, including null, is allowed.
	 */
	public boolean isAllowedAsDestination(String type)
	{	boolean retVal = true;
		if(
			"Synchronous_Response".equals(type) ||
			"SESSION_DATA".equals(type) ||
			"BridgeGateSocket".equals(type) ||
			"BridgeGateWebService".equals(type) ||
			"BridgeGateHTTP".equals(type) ||
			"BridgeGateJMS".equals(type) ||
			"BridgeGateMQSeries".equals(type) ||
			"BridgeGateMSMQ".equals(type)){
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Tests one item against the search text: by label as a case-insensitive substring, or by
	 * property values through hasPropsContaining. On a hit it selects the item at treeItemIdx in
	 * the current tab's tree, records it as the last selected item and loads it into the editor,
	 * which moves the next Next search past it. The search loop always passes the item found at
	 * that same index.
	 */
	public boolean find(int treeItemIdx, TreeItem item, String searchString, boolean searchValues){
		boolean retVal = false;
		if(!searchValues && item.getText().toLowerCase().contains(searchString.toLowerCase()) )
		{	retVal = true; }
		else if( searchValues && ((DataConnection)item.getData()).hasPropsContaining(searchString)){
			retVal = true;
		}
		if(retVal){
			if(tabFolder.getSelectionIndex() == 0) {
				TreeItem[] items = inTree.getItems();
				inTree.setSelection(new TreeItem [] {items[treeItemIdx]});
				lastSelectedInTreeItem = items[treeItemIdx];
				selectInDataConnection();
			}
			else {
				TreeItem[] items = outTree.getItems();
				outTree.setSelection(new TreeItem [] {items[treeItemIdx]});
				lastSelectedOutTreeItem = items[treeItemIdx];
				selectOutDataConnection();
		}	}
		return retVal;
	}
}
