/*
 * Provides the SWT tab that edits a workflow's error handlers, each held as an OutboundTemplate
 * and shown as one item in a tree. Picking an item rebuilds the editor form. The form is loaded
 * from the template's attribute map and then changes that map through its name, group, template,
 * encoding and connection controls. The edited map is written back with init when the selection
 * moves or the editor loses focus. Control runs from populateErrorHandlers to
 * setErrorHandlerTreeSelection and populateErrorHandlerProperties, then to the group and template
 * setters, and ends in populateConnectionComposite. That last method either binds a predefined
 * data connection, optionally overridden, or builds a directly configured adapter form.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.util.EncodingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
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

public class ErrorHandlerScreen extends WorkflowScreenBase {


	/**
	 * Parent shell for the error message boxes, read from the session when the screen is built.
	 */
	Shell shell;

	public ViewForm errorHandlerViewForm;
	public ViewForm connectionViewForm;
	public Tree      errorHandlerTree;

	Composite errorHandlerComposite;
	Button    btnPreDefConn, btnCurrentConn, btnOpenDataConnectionDialog, btnOverride;
	Text      txtName;
	Label     lblName, lblErrPreDefConnection, lblAdapterType, lblWorkflowGroup, lblOutboundTemplate, lblWfItemId;
	Combo     cmbPreDefConnection, cmbAdapterType, cmbWorkflowGroup, cmbOutboundTemplate, cmbEncoding;

	/**
	 * Attribute map of the handler being edited; null until a handler is loaded. Keys read or
	 * written here are OUTBOUND_NAME, TEMPLATE, TEMPLATE_LOCATION, ENCODING, ID, ADAPTER_TYPE,
	 * PREDEFINED and OVERRIDE, plus adapter-specific outbound keys.
	 */
	HashMap adapterAttributeMap;

	/**
	 * Copy of the attribute map taken each time a handler is loaded into the form.
	 */
	HashMap lastAdapterInfo;
	ViewForm       adapterViewForm;
	/**
	 * Tree item whose OutboundTemplate is shown in the editor, or null when nothing is selected;
	 * its data is the object that init writes back into.
	 */
	TreeItem       selectedErrorHandlerTreeItem;
	/**
	 * Controller singleton, used here only to look up adapters by data type so their
	 * outbound-specific keys can be removed from the map.
	 */
	BridgeGateController bc = BridgeGateController.getInstance();

//
	// main, instantiation, method calls
//

	public ErrorHandlerScreen(TabFolder tabFolder, TabItem tabItem) {

		System.out.println("<ErrorHandlerScreen> loading...");

		shell = (Shell)Session.getAttribute("SHELL");


		// The scroller stretches the content to the tab, but never below 400 by 950 pixels;
		// smaller tabs get scroll bars instead.
		ScrolledComposite scroller  = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinWidth(400);
		scroller.setMinHeight(950);

		errorHandlerComposite = new Composite(scroller, SWT.NONE);
		errorHandlerComposite.setLayout(new FormLayout());


		errorHandlerComposite.addFocusListener(new FocusAdapter() {

			// Leaving the editor pushes the edited map back into the selected template. Nothing
			// is pushed when no item is selected.
			public void focusLost(FocusEvent evt) {
				if (selectedErrorHandlerTreeItem == null) {
					return;
				}
				((OutboundTemplate) selectedErrorHandlerTreeItem.getData()).init(adapterAttributeMap);
			}

		});





		Label lblErrorHandling       = new Label(errorHandlerComposite, SWT.NONE);
		lblErrorHandling.setText(LocalizedText.getLocalizedString("LBL_ERROR_HANDLER_AVAILABLE"));

		errorHandlerTree = new Tree(errorHandlerComposite, SWT.BORDER);
		// The popup menu is attached once here and attached again on every right click below, so
		// it is always built fresh from MenubarManager.
		errorHandlerTree.setMenu(MenubarManager.getWorkflowErrorHandlerPopupMenu(errorHandlerTree));

		errorHandlerTree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					setErrorHandlerTreeSelection();
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		errorHandlerTree.addMouseListener(new MouseAdapter() {
//			right mouse click to have the popup menu
			public void mouseDown(MouseEvent e) {
//				left mouse is 1
//				right mouse is 3
				int i = e.button;
				// SWT reports the right mouse button as 3; only that button replaces the menu
				// before it opens.
				if (i == 3) {
					Menu	m1 = MenubarManager.getWorkflowErrorHandlerPopupMenu(errorHandlerTree);
					errorHandlerTree.setMenu(m1);
				}
			}
		});



		errorHandlerViewForm = new ViewForm(errorHandlerComposite, SWT.NONE);
		// Builds the first editor form before any handler is chosen; setErrorHandlerTreeSelection
		// rebuilds it on later selections.
		createSelectedErrorHandlerComposite();

//
		// layout
//

		FormData data = new FormData();

		data = new FormData();
		data.top   = new FormAttachment(0, 10);
		data.left  = new FormAttachment(0, 10);
		lblErrorHandling.setLayoutData(data);

		data = new FormData();
		data.top    = new FormAttachment(lblErrorHandling, 8);
		data.left   = new FormAttachment(0, 10);
		data.right  = new FormAttachment(100, -10);
		// The handler list is fixed at 40 pixels high, and the editor view form takes all space
		// from below it to the bottom edge.
		data.height = 40;
		errorHandlerTree.setLayoutData(data);

		data = new FormData();
		data.top    = new FormAttachment(errorHandlerTree, 8);
		data.left   = new FormAttachment(0, 0);
		data.right  = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		errorHandlerViewForm.setLayoutData(data);

		scroller.setContent(errorHandlerComposite);
		scroller.getVerticalBar().setPageIncrement(200);
		tabItem.setControl(scroller);

		// Styles are applied after every child exists, because changeStyles works on the controls
		// present when it is called.
		Utils.changeStyles(errorHandlerComposite);


	} // end constructor

	/**
	 * Builds a fresh editor composite and installs it as the view form content. This reassigns
	 * txtName, the combos and connectionViewForm, so each listener and each later method works on
	 * the newest widgets. Callers load values afterwards through populateErrorHandlerProperties.
	 */
	private void createSelectedErrorHandlerComposite() {

		errorHandlerViewForm.setEnabled(true);

		Composite errorHandlingComposite = new Composite(errorHandlerViewForm, SWT.NONE);
		errorHandlingComposite.setLayout(new FormLayout());


		lblName     = new Label(errorHandlingComposite,      SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_NAME"));

		txtName     = new Text (errorHandlingComposite,      SWT.BORDER);


		txtName.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {

				try {

					// OUTBOUND_NAME is dropped first and stored again only when a TEMPLATE is set.
					// An empty name therefore leaves the key absent and labels the tree item
					// UNNAMED.
					adapterAttributeMap.remove("OUTBOUND_NAME");

					String name = txtName.getText();
					if ("".equals(name)) {
						selectedErrorHandlerTreeItem.setText(LocalizedText.getLocalizedString("UNNAMED"));
						return;
					}
					if (adapterAttributeMap.get("TEMPLATE") != null) {
						adapterAttributeMap.put("OUTBOUND_NAME", name);
					}

					// The duplicate check compares trimmed names against every item. With items
					// "A" (selected) and "B", typing "B " is rejected, and both the field and the
					// map revert to "A".
					if(isItemNameAlreadyExist(errorHandlerTree.getItems(), name)) {
						MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
						box.setMessage(LocalizedText.getLocalizedString("BOX_ERRHANDLER_NAMES_MUST_BE_UNIQUE"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						txtName.setText(selectedErrorHandlerTreeItem.getText());
						adapterAttributeMap.put("OUTBOUND_NAME", selectedErrorHandlerTreeItem.getText());
					} else {
						txtName.setText(name);
						selectedErrorHandlerTreeItem.setText(name);
					}

//					Refresh the Workflow Item list
					if (WorkflowController.selectedWorkflowItem instanceof ErrorHandler ||
							WorkflowController.selectedWorkflowItem instanceof SendData) {
						WorkflowController.setWorkflowItemTreeSelection(true);
					}

				} catch(Throwable t) {
					new ExceptionScreen(t);
				}

			}

		});

		lblWfItemId = new Label(errorHandlingComposite, SWT.NONE);
		// Shows the selected workflow item's id after the label text, or the label alone when no
		// item is selected.
		lblWfItemId.setText(LocalizedText.getLocalizedString("LBL_WFITEMID") + (WorkflowController.selectedWorkflowItem != null ? WorkflowController.selectedWorkflowItem.getId() : ""));

		Label lblErrSelTemplate      = new Label(errorHandlingComposite,      SWT.NONE);
		lblErrSelTemplate.setText(LocalizedText.getLocalizedString("LBL_SELECT_TEMPLATE"));

		lblWorkflowGroup             = new Label(errorHandlingComposite,      SWT.NONE);
		lblWorkflowGroup.setText(LocalizedText.getLocalizedString("LBL_TEMP_GROUP"));


		cmbWorkflowGroup             = new Combo(errorHandlingComposite,      SWT.BORDER | SWT.READ_ONLY);
		cmbWorkflowGroup.setItems(Utils.getWorkflowGroupNamesForCombo());
		// The standard error template group is appended after the account's workflow groups, so it
		// is always the last entry.
		cmbWorkflowGroup.add(LocalizedText.getLocalizedString("STANDARD_ERROR_TEMPLATES"));  // added standard error handling group


		cmbWorkflowGroup.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {

					// A new group clears every template-related key and replaces the connection
					// pane with a fresh, disabled one. A placeholder choice then leaves the
					// template combo holding only EMPTY_COMBO.
					adapterAttributeMap.remove("TEMPLATE");
					adapterAttributeMap.remove("TEMPLATE_LOCATION");
					adapterAttributeMap.remove("OUTBOUND_NAME");

					cmbOutboundTemplate.removeAll();
					createConnectionComposite(connectionViewForm);
					Utils.enableComposite(connectionViewForm, false);
					String wfGroupName = cmbWorkflowGroup.getText();
					if (wfGroupName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || 
						wfGroupName.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbOutboundTemplate.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbOutboundTemplate.setText(cmbOutboundTemplate.getItem(0));
						return;
					}

					setErrorHandlerWfGroup(wfGroupName);

				} catch(Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});


		lblOutboundTemplate   = new Label(errorHandlingComposite, SWT.NONE);
		lblOutboundTemplate.setText(LocalizedText.getLocalizedString("LBL_OUT_TEM."));

		cmbOutboundTemplate           = new Combo(errorHandlingComposite, SWT.BORDER | SWT.READ_ONLY);


		cmbOutboundTemplate.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {

					// TEMPLATE_LOCATION is kept here because the group has not changed. The
					// connection pane is reset and stays disabled until
					// setErrorHandlerTemplateSelection enables it again for a real template.
					adapterAttributeMap.remove("TEMPLATE");
					adapterAttributeMap.remove("OUTBOUND_NAME");

					createConnectionComposite(connectionViewForm);
					Utils.enableComposite(connectionViewForm, false);
					String template = cmbOutboundTemplate.getText();
					if (template.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || 
						template.equals(LocalizedText.getLocalizedString("SELECT"))) {
						return;
					}

					setErrorHandlerTemplateSelection(template);

				} catch(Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		//Encoding selection
		Label lblErrEncoding   = new Label(errorHandlingComposite, SWT.NONE);
		lblErrEncoding.setText(LocalizedText.getLocalizedString("LBL_ENCODING"));

		cmbEncoding = new Combo(errorHandlingComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbEncoding.setItems(EncodingUtil.getSendDataEncodings());
		cmbEncoding.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {

					
					// The shown text is mapped back to its key. The DEFAULT_ENCODING choice
					// removes ENCODING from the map, and any other key is stored as is.
					String encoding = LocalizedText.getGUIKey(cmbEncoding.getText());
					if (encoding.equals("DEFAULT_ENCODING")) {
						adapterAttributeMap.remove("ENCODING");
					} else {
						adapterAttributeMap.put("ENCODING", encoding);
					}


				} catch(Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});


		connectionViewForm            = new ViewForm(errorHandlingComposite, SWT.NONE);
		// This first connection pane is built empty and disabled; later group or template changes
		// replace it with a new one.
		createConnectionComposite(connectionViewForm);
//
		// layout
//

		FormData data = new FormData();
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblName.setLayoutData(data);

		data = new FormData();
		data.top   = new FormAttachment(0, 0);
		data.left  = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -80);
		txtName.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(0, 10);
		data.left  = new FormAttachment(txtName, 10);
		lblWfItemId.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblName, 15);
		data.left = new FormAttachment(0, 10);
		lblErrSelTemplate.setLayoutData(data);

		data = new FormData();
		data.top   = new FormAttachment(lblErrSelTemplate, 8);
		data.left  = new FormAttachment(0, 10);
		lblWorkflowGroup.setLayoutData(data);

		data = new FormData();
		data.top   = new FormAttachment(lblErrSelTemplate, 8);
		data.left  = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbWorkflowGroup.setLayoutData(data);


		data = new FormData();
		data.top   = new FormAttachment(lblWorkflowGroup, 8);
		data.left  = new FormAttachment(0, 10);
		lblOutboundTemplate.setLayoutData(data);

		data = new FormData();
		data.top   = new FormAttachment(lblWorkflowGroup, 8);
		data.left  = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbOutboundTemplate.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblOutboundTemplate, 8);
		data.left  = new FormAttachment(0, 10);
		lblErrEncoding.setLayoutData(data);

		data = new FormData();
		data.top   = new FormAttachment(lblOutboundTemplate, 8);
		data.left  = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbEncoding.setLayoutData(data);
		

		data = new FormData();
		// The connection view form starts right below the encoding label and fills the rest of the
		// editor.
		data.top    = new FormAttachment(lblErrEncoding, 0);
		data.left   = new FormAttachment(0, 0);
		data.right  = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		connectionViewForm.setLayoutData(data);

		errorHandlerViewForm.setContent(errorHandlingComposite);

		Utils.changeStyles(errorHandlingComposite);
	}

	/**
	 * Edits are first flushed into the template that was selected before, but only if its item
	 * still exists and the map is non-empty. After populateErrorHandlers empties the tree, the old
	 * item is disposed, so nothing is flushed into it.
	 */
	public void setErrorHandlerTreeSelection() {

		if ((selectedErrorHandlerTreeItem != null) && !selectedErrorHandlerTreeItem.isDisposed() && 
			(adapterAttributeMap != null) && (adapterAttributeMap.size() != 0)) {

			((OutboundTemplate) selectedErrorHandlerTreeItem.getData()).init(adapterAttributeMap);

		}

		TreeItem[] items = errorHandlerTree.getSelection();
		// An empty selection, or an item without a template, clears the selection and leaves a
		// rebuilt editor with all controls disabled.
		if (items.length == 0 || items[0].getData() == null) {
			selectedErrorHandlerTreeItem = null;
			createSelectedErrorHandlerComposite();
			Utils.enableComposite(errorHandlerViewForm, false);
			return;
		}

		// Selecting the item that is already shown returns without rebuilding, so the form keeps
		// its current widgets and values.
		if (selectedErrorHandlerTreeItem == items[0]) {
			return;
		}

		selectedErrorHandlerTreeItem = items[0];
		createSelectedErrorHandlerComposite();
		populateErrorHandlerProperties();

	} // end setErrorHandlerTreeSelection

	private void populateErrorHandlerProperties() {

		// From here on, the form edits whatever map getAdapterAttributeMap returns; init later
		// writes that map back into the template.
		OutboundTemplate ot = (OutboundTemplate) selectedErrorHandlerTreeItem.getData();
		adapterAttributeMap = ot.getAdapterAttributeMap();
		lastAdapterInfo     = new HashMap();
		lastAdapterInfo.putAll(adapterAttributeMap);


//		Name

		String name = (String) adapterAttributeMap.get("OUTBOUND_NAME");
		// A missing name shows as UNNAMED in both the text field and the tree, but it is not
		// written into the map.
		if (null == name) {
			name = LocalizedText.getLocalizedString("UNNAMED");
		}
		txtName.setText(name);
		selectedErrorHandlerTreeItem.setText(name);

		Utils.enableComposite(connectionViewForm, false);

//
		// Template
//
		String group = null;
		// The group comes from TEMPLATE_LOCATION in one of three ways. An empty location means the
		// standard group. A location without a slash means the selected workflow's group. For a
		// location like "acct/orders/outbound_templates", the first part is removed to give
		// "orders/outbound_templates", and the group is "orders".
		String templateLocation = (String) adapterAttributeMap.get("TEMPLATE_LOCATION");
		if (templateLocation == null || templateLocation.length() == 0) {
			group = "STANDARD_ERROR_TEMPLATES";
			templateLocation = Session.getAttribute("ACCOUNT_NAME") + "/" + group + "/outbound_templates";
			adapterAttributeMap.put("TEMPLATE_LOCATION", templateLocation);
		}
		else
		if (templateLocation.indexOf("/") == -1) {
			group = WorkflowController.getSelectedWorkflowGroup().getName();
			templateLocation = Session.getAttribute("ACCOUNT_NAME") + "/" + group + "/outbound_templates";
			adapterAttributeMap.put("TEMPLATE_LOCATION", templateLocation);
		}
		else{		
			// Only the local copy is trimmed; the map keeps the full stored location.
			templateLocation = templateLocation.substring(templateLocation.indexOf("/") + 1);
			group = templateLocation.substring(0, templateLocation.indexOf("/"));
		}
		// The stored key is matched case-insensitively and swapped for its localized display name,
		// so the group combo lookup below can find it.
		if (group != null && "STANDARD_ERROR_TEMPLATES".toLowerCase().equals(group.toLowerCase())) {
			group = LocalizedText.getLocalizedString("STANDARD_ERROR_TEMPLATES");
		}
		if (group != null && cmbWorkflowGroup.indexOf(group) != -1) {


			cmbWorkflowGroup.setText(group);
			cmbOutboundTemplate.setItems(Utils.getTemplateListForWorkflowGroup("outbound_templates", group));
			createConnectionComposite(connectionViewForm);
			Utils.enableComposite(connectionViewForm, false);
			String wfGroupName = cmbWorkflowGroup.getText();
			// This call rewrites TEMPLATE_LOCATION from the group. For the standard group, it
			// replaces the account-based path set above with the standard library path.
			setErrorHandlerWfGroup(wfGroupName);

			String template = (String) adapterAttributeMap.get("TEMPLATE");
			// The stored template carries ".xml", but the combo lists names without it. Only the
			// last ".xml" is cut off, so a name such as "a.b.xml" becomes "a.b".
			if (template != null && template.indexOf(".xml") != -1) {    // to parse out the extension
				template = template.substring(0, template.lastIndexOf(".xml"));
				cmbOutboundTemplate.setText(template);
				setErrorHandlerTemplateSelection(template);
			}
			else {
				// With no stored template, the first item is shown. It is applied automatically
				// only when it is the sole entry and not the empty placeholder.
				template = cmbOutboundTemplate.getItem(0);
				cmbOutboundTemplate.setText(template);
				if (cmbOutboundTemplate.getItemCount() == 1 && 
					!template.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					setErrorHandlerTemplateSelection(template);
				}
			}

			// In the standard group, while SELECT is still showing and real choices exist,
			// "errortemplate_en" is chosen by default if it is in the list.
			if (LocalizedText.getLocalizedString("STANDARD_ERROR_TEMPLATES").equals(group) && 
				template.equals(LocalizedText.getLocalizedString("SELECT")) && cmbOutboundTemplate.getItemCount() > 1) {
				
				for (String item : cmbOutboundTemplate.getItems()) {
					if ("errortemplate_en".equals(item)) {
						template = item;
						cmbOutboundTemplate.setText(item);
						setErrorHandlerTemplateSelection(template);
					}
				}

			}
			
		}
		else {
			// When the group is not in the combo, the first group is used. It is loaded only when
			// it is the only entry and is real; otherwise the template combo gets just the
			// EMPTY_COMBO placeholder.
			group = cmbWorkflowGroup.getItem(0);
			cmbWorkflowGroup.setText(group);
			if (cmbWorkflowGroup.getItemCount() == 1) {
				if (!group.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					setErrorHandlerWfGroup(group);
				}
				else {
					cmbOutboundTemplate.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					cmbOutboundTemplate.setText(cmbOutboundTemplate.getItem(0));
				}
			}
			else {
				cmbOutboundTemplate.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				cmbOutboundTemplate.setText(cmbOutboundTemplate.getItem(0));
			}
		} // end if/else

		//Encoding Selection display default value
		String encoding = adapterAttributeMap.get("ENCODING") != null ? (String) adapterAttributeMap.get("ENCODING") : "DEFAULT_ENCODING";
		// A null or empty ENCODING both show as the localized DEFAULT_ENCODING entry.
		if (encoding.length() == 0) {
			encoding = "DEFAULT_ENCODING";
		}
		cmbEncoding.setText(LocalizedText.getLocalizedString(encoding));

	} // end populateErrorHandlerProperties
//
	// create, populate (as needed), enable (as needed) and access GUI components
//

	private void createConnectionComposite(ViewForm viewForm ) {

		// Builds a fresh connection pane into the given view form and reassigns every connection
		// field. Group and template changes call this, so the old pane's values are dropped and
		// the controls are loaded again by populateConnectionComposite.
		Composite connectionComposite = new Composite(viewForm, SWT.NONE);
		connectionComposite.setLayout(new FormLayout());



		Label lblErrSelConnection    = new Label(connectionComposite, SWT.NONE);
		lblErrSelConnection.setText(LocalizedText.getLocalizedString("LBL_SELECT_CONN_INFO"));
		btnPreDefConn = new Button(connectionComposite, SWT.RADIO);
		btnPreDefConn.setText(LocalizedText.getLocalizedString("BTN_PREDEF_CONN"));
		btnPreDefConn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {

					// SWT also sends Selection to the radio button that is being deselected, so
					// only the button that becomes selected acts.
					if (!btnPreDefConn.getSelection()) {
						return;
					}
					btnCurrentConn.setSelection(false);
					setUsePreDefSelection(true);
					String preDef = cmbPreDefConnection.getText();
					// Placeholder texts are passed as null, so the lookup finds no connection and
					// the adapter fields are cleared.
					setPreDefConnectionSelection(preDef.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || preDef.equals(LocalizedText.getLocalizedString("SELECT")) ? null : preDef);
					btnOverride.setEnabled(false);

				} catch(Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		btnCurrentConn    = new Button(connectionComposite, SWT.RADIO);
		btnCurrentConn.setText(LocalizedText.getLocalizedString("BTN_CURRENT_CONNECTION"));
		btnCurrentConn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {

					if (!btnCurrentConn.getSelection()) {
						return;
					}
					
					btnPreDefConn.setSelection(false);
					
					// Switching to the current connection keeps just six keys: name, template
					// location, template, encoding, id and adapter type. PREDEFINED, OVERRIDE and
					// every adapter-specific value are dropped. A missing encoding is stored as
					// the literal DEFAULT_ENCODING key.
					String name = (String) adapterAttributeMap.get("OUTBOUND_NAME");
				
					String templateLocation = (String) adapterAttributeMap.get("TEMPLATE_LOCATION");
					String template = (String) adapterAttributeMap.get("TEMPLATE");
	
					String encoding = adapterAttributeMap.get("ENCODING") != null ? (String) adapterAttributeMap.get("ENCODING") : "DEFAULT_ENCODING";
					if (encoding.length() == 0) {
						encoding = "DEFAULT_ENCODING";
					}
	
					String id = (String) adapterAttributeMap.get("ID");
					String adapType = (String) adapterAttributeMap.get("ADAPTER_TYPE");

					adapterAttributeMap.clear();
					adapterAttributeMap.put("OUTBOUND_NAME", name);
					adapterAttributeMap.put("TEMPLATE_LOCATION", templateLocation);
					adapterAttributeMap.put("TEMPLATE", template);
					adapterAttributeMap.put("ENCODING", encoding);
					adapterAttributeMap.put("ID", id);
					adapterAttributeMap.put("ADAPTER_TYPE", adapType);
	
					cmbPreDefConnection.select(0);
					setUsePreDefSelection(false);

				} catch(Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblErrPreDefConnection     = new Label(connectionComposite,  SWT.NONE);
		lblErrPreDefConnection.setText(LocalizedText.getLocalizedString("LBL_PRE_DEF_CONN"));

		// The combo is not read-only, so a name can be typed. On focus loss, an unchanged text
		// that still equals PREDEFINED is skipped, so its override keys are not wiped.
		cmbPreDefConnection        = new Combo(connectionComposite, SWT.BORDER);
		cmbPreDefConnection.setItems(Session.getDataConnections("OUT"));
		cmbPreDefConnection.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				onPredefinedConnectionChange();
			}
		});
		cmbPreDefConnection.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (adapterAttributeMap != null && cmbPreDefConnection.getText().equals(adapterAttributeMap.get("PREDEFINED"))) {
					return;
				}
				onPredefinedConnectionChange();
			}
		});


		btnOpenDataConnectionDialog = new Button(connectionComposite, SWT.PUSH);
		btnOpenDataConnectionDialog.setText("...");
		// The dialog button is disabled in offline mode; setUsePreDefSelection applies the same
		// rule whenever the mode changes.
		btnOpenDataConnectionDialog.setEnabled(ClientController.isOffLineMode() ? false : true);
		Session.setAttribute("ERROR_COMBO", cmbPreDefConnection);

		btnOpenDataConnectionDialog.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// After the dialog, the combo's current text is applied again and the whole
					// screen is reloaded.
					new DataConnectionDialog(cmbPreDefConnection, "OUT", "ALL");
					onPredefinedConnectionChange();
					SashManager.reloadCurrentScreen();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnOverride    = new Button(connectionComposite, SWT.CHECK);
		btnOverride.setText(LocalizedText.getLocalizedString("BTN_OVERRIDE_PREDIFINED"));
		btnOverride.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					setErrOverrideSelection(btnOverride.getSelection());

				} catch(Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		lblAdapterType = new Label(connectionComposite,     SWT.NONE);
		lblAdapterType.setEnabled(false);
		lblAdapterType.setText(LocalizedText.getLocalizedString("LBL_CONN_TYPE"));

		cmbAdapterType = new Combo(connectionComposite, SWT.BORDER | SWT.READ_ONLY);
		// The type combo starts disabled and is enabled only in current-connection mode.
		cmbAdapterType.setEnabled(false);

		String[] dataTypes = AdapterFactory.getLocalizedDataTypes();
		if(null != dataTypes && dataTypes.length > 0)
			cmbAdapterType.setItems(dataTypes);

		// Combo.remove(String) throws IllegalArgumentException for an entry it does not hold, so
		// each empty catch simply skips a type that is not listed.
		try {
			cmbAdapterType.remove(LocalizedText.getLocalizedString("BridgeGateSocket"));
		} catch(Exception e)	{}
		try {
			cmbAdapterType.remove(LocalizedText.getLocalizedString("SESSION_DATA"));
		} catch(Exception e)	{}
		try {
			cmbAdapterType.remove(LocalizedText.getLocalizedString("BridgeGateWebService"));
		} catch(Exception e)	{}
		try {
			cmbAdapterType.remove(LocalizedText.getLocalizedString("BridgeGateHTTP"));
		} catch(Exception e)	{}
		try {
			cmbAdapterType.remove(LocalizedText.getLocalizedString("Synchronous_Response"));
		} catch(Exception e)	{}
		try {
			cmbAdapterType.remove(LocalizedText.getLocalizedString("BridgeGateFTP"));
		} catch(Exception e)	{}
		try {
			cmbAdapterType.remove(LocalizedText.getLocalizedString("BridgeGateMSMQ"));
		} catch(Exception e)	{}
		try {
			cmbAdapterType.remove(LocalizedText.getLocalizedString("BridgeGateMQSeries"));
		} catch(Exception e)	{}
		
		cmbAdapterType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					// The localized name is mapped back to the internal data type before the
					// adapter form is rebuilt.
					String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbAdapterType.getText());
					setErrAdapterTypeSelection(adapterType);

				} catch(Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		adapterViewForm = new ViewForm(connectionComposite, SWT.NONE);
		// An empty composite keeps the adapter area valid until a connection or adapter type is
		// chosen.
		adapterViewForm.setContent(new Composite(adapterViewForm, SWT.NONE));

//
		// layout
//

		FormData data = new FormData();
		data.top = new FormAttachment(0, 15);
		data.left = new FormAttachment(0, 10);
		lblErrSelConnection.setLayoutData(data);

		data = new FormData();
		data.top   = new FormAttachment(lblErrSelConnection, 8);
		data.left  = new FormAttachment(0, 10);
		btnPreDefConn.setLayoutData(data);

		data = new FormData();
		data.top   = new FormAttachment(lblErrSelConnection, 8);
		data.left  = new FormAttachment(btnPreDefConn, 20);
		btnCurrentConn.setLayoutData(data);

		data = new FormData();
		data.top   = new FormAttachment(btnCurrentConn, 12);
		data.left  = new FormAttachment(0, 10);
		lblErrPreDefConnection.setLayoutData(data);

		data = new FormData();
		data.top   = new FormAttachment(btnCurrentConn, 12);
		data.left  = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -40);
		cmbPreDefConnection.setLayoutData(data);


		data = new FormData();
		data.top    = new FormAttachment(btnCurrentConn, 12);
		data.left  = new FormAttachment(cmbPreDefConnection, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnOpenDataConnectionDialog.setLayoutData(data);

		data = new FormData();
		data.top   = new FormAttachment(btnOpenDataConnectionDialog, 4);
		data.left  = new FormAttachment(0, 40);
		btnOverride.setLayoutData(data);

		data = new FormData();
		data.top      = new FormAttachment(btnOverride, 8);
		data.left     = new FormAttachment(0, 10);
		lblAdapterType.setLayoutData(data);

		data = new FormData();
		data.top   = new FormAttachment(btnOverride, 8);
		data.left  = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbAdapterType.setLayoutData(data);

		data = new FormData();
		data.top    = new FormAttachment(lblAdapterType, 4);
		data.left   = new FormAttachment(0, 0);
		data.right  = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		adapterViewForm.setLayoutData(data);

		viewForm.setContent(connectionComposite);

		Utils.changeStyles(connectionComposite);

	}

	/**
	 * Sets TEMPLATE_LOCATION for the chosen group. For example, group "orders" gives
	 * "<account>/orders/outbound_templates", while the standard group always gives the standard
	 * library path. The template list is then loaded.
	 */
	private void setErrorHandlerWfGroup(String wfGroup) {
		if (LocalizedText.getLocalizedString("STANDARD_ERROR_TEMPLATES").equals(wfGroup)) {
			String location = "STANDARD_TEMPLATE_LIBRARY/STANDARD_ERROR_TEMPLATES/outbound_templates";
			adapterAttributeMap.put("TEMPLATE_LOCATION", location);
		}
		else {
			String location = Session.getAttribute("ACCOUNT_NAME") + "/" + wfGroup + "/outbound_templates";
			adapterAttributeMap.put("TEMPLATE_LOCATION", location);
		}
		cmbOutboundTemplate.setItems(Utils.getTemplateListForWorkflowGroup("outbound_templates", wfGroup));

 		// The first list item is the default, but a stored TEMPLATE value, which keeps its ".xml"
 		// suffix, takes precedence.
 		String template = cmbOutboundTemplate.getItem(0);
		if (adapterAttributeMap != null && adapterAttributeMap.get("TEMPLATE") != null) {
			template = adapterAttributeMap.get("TEMPLATE") + "";
		}
		cmbOutboundTemplate.setText(template);
		// A template is applied automatically only when it is the one real choice in the list.
		if (cmbOutboundTemplate.getItemCount() == 1 && !template.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
			setErrorHandlerTemplateSelection(template);
		}
		// In the standard group, the same preference for "errortemplate_en" over SELECT applies as
		// in populateErrorHandlerProperties.
		if (LocalizedText.getLocalizedString("STANDARD_ERROR_TEMPLATES").equals(wfGroup) && 
			template.equals(LocalizedText.getLocalizedString("SELECT")) && cmbOutboundTemplate.getItemCount() > 1) {

			for (String item : cmbOutboundTemplate.getItems()) {
				if ("errortemplate_en".equals(item)) {
					template = item;
					cmbOutboundTemplate.setText(item);
					setErrorHandlerTemplateSelection(template);
				}
			}

		}
	}

	private void setErrorHandlerTemplateSelection(String template) {
		// The ".xml" suffix is added here; for example, "errortemplate_en" is stored as
		// "errortemplate_en.xml". populateErrorHandlerProperties cuts it off again when loading.
		adapterAttributeMap.put("TEMPLATE", template + ".xml");

		// A non-empty name is copied into the map as soon as a template exists. The workflow item
		// list is refreshed with false only for ErrorHandler items.
		if (!txtName.getText().equals("")) {
			adapterAttributeMap.put("OUTBOUND_NAME", txtName.getText());
//			Refresh the Workflow Item list, update the name
			if (WorkflowController.selectedWorkflowItem != null && 
				WorkflowController.selectedWorkflowItem instanceof ErrorHandler) {
				WorkflowController.setWorkflowItemTreeSelection(false);
			}
		}

		Utils.enableComposite(connectionViewForm, true);
		// The connection pane becomes usable only after a template is set, and
		// populateConnectionComposite then fills it from the map.
		populateConnectionComposite();
	}

	/**
	 * Switches the connection pane between predefined-connection mode and current-connection mode.
	 * The two modes enable opposite sets of controls.
	 */
	private void setUsePreDefSelection(boolean usePredefined) {

		lblErrPreDefConnection.setEnabled(usePredefined);
		cmbPreDefConnection.setEnabled(usePredefined);


		if (ClientController.isOffLineMode()) {
			btnOpenDataConnectionDialog.setEnabled(false);
		}
		else {
			btnOpenDataConnectionDialog.setEnabled(usePredefined);
		}

		lblAdapterType.setEnabled(!usePredefined);
		cmbAdapterType.setEnabled(!usePredefined);


		lblAdapterType.setVisible(true);
		cmbAdapterType.setVisible(true);


		// In predefined mode, the combo's text is applied again; a placeholder finds no
		// connection, so the adapter fields are cleared and disabled.
		if (usePredefined) {
			setPreDefConnectionSelection(cmbPreDefConnection.getText());
		} else {
			adapterAttributeMap.remove("PREDEFINED");
			btnOverride.setEnabled(false);
			btnOverride.setSelection(false);
			// Current-connection mode defaults to FILE. The adapter form gets adapterAttributeMap
			// as both its maps, so its fields edit the handler map directly.
			String adapterType = adapterAttributeMap.get("ADAPTER_TYPE") != null ? (String) adapterAttributeMap.get("ADAPTER_TYPE") : "FILE";
			cmbAdapterType.setText(AdapterFactory.getLocalizedTypeFromDataType(adapterType));
			adapterViewForm.setContent(com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.createOutboundAdapter(adapterType, adapterViewForm, adapterAttributeMap, adapterAttributeMap, 36));
			enableErrAdapterControls(true);
			// The type combo is enabled after enableErrAdapterControls, which always disables it.
			cmbAdapterType.setEnabled(true);
		}

	}

	/**
	 * Only Text and Combo controls are cleared; any other control type is left unchanged.
	 */
	private void clearFieldControl(Control control) {
		if (control instanceof Text) {
			((Text) control).setText("");
		}
		if (control instanceof Combo) {
			((Combo) control).removeAll();
		}
	}

	private void enableErrAdapterControls(boolean enable) { enableErrAdapterControls(enable, false); }

	/**
	 * The type combo is disabled whatever enable is, and callers that need it enabled must enable
	 * it afterwards. Web Service adapter forms keep their own enabled state. clearFields empties
	 * only the direct children of the adapter composite.
	 */
	private void enableErrAdapterControls(boolean enable, boolean clearFields) {
		lblAdapterType.setEnabled(enable);
		cmbAdapterType.setEnabled(false);

		Composite adapterComp = (Composite) adapterViewForm.getContent();
		if (adapterComp == null) {
			return;
		}
		String aType = (String) adapterAttributeMap.get("ADAPTER_TYPE");
		if ("Web Service".equals(aType) || "BridgeGateWebService".equals(aType)) {
			// web service controls keep their own enabled state
		}
		else {
			Utils.enableComposite(adapterComp, enable);
		}
		if (clearFields) {
			for (Control control : adapterComp.getChildren()) {
				clearFieldControl(control);
			}
		}
	}

	public void populateErrorHandlers() {

		errorHandlerTree.removeAll();
		// Rebuilds the list from the values of the selected workflow's error handler map. HashMap
		// iteration order is unspecified, so the item order may change between rebuilds.
		HashMap errorHandlerMap = WorkflowController.selectedWorkflow.getErrorHandlerMap();

		Iterator it = errorHandlerMap.values().iterator();
		while (it.hasNext()) {
			OutboundTemplate	ot = (OutboundTemplate) it.next();
			HashMap hm = ot.getAdapterAttributeMap();
			String name = (String) hm.get("OUTBOUND_NAME");

			TreeItem item = new TreeItem(errorHandlerTree, SWT.NONE);
			item.setText((name != null) ? name : LocalizedText.getLocalizedString("UNNAMED"));
			item.setImage(ImageManager.imgError16);
			item.setData(ot);
		}
		if (errorHandlerTree.getItems().length > 0) {
			// The top item is selected so the editor opens on a handler. An empty tree still
			// reaches setErrorHandlerTreeSelection, which leaves a disabled editor.
			errorHandlerTree.setSelection(new TreeItem[] {errorHandlerTree.getTopItem()});
		}
		setErrorHandlerTreeSelection();
	}

	private void setPreDefConnectionSelection(String connection) {

		// PREDEFINED is recorded even when no connection has that name. In that case the adapter
		// controls are disabled and emptied, and ADAPTER_TYPE keeps its old value.
		adapterAttributeMap.put("PREDEFINED", connection);

		DataConnection dc = Session.getDataConnectionByName("OUT", connection);

		if (dc == null) {
			enableErrAdapterControls(false, true);
			return;
		}

		adapterAttributeMap.remove("ADAPTER_TYPE");
		btnOverride.setEnabled(false);
		lblAdapterType.setVisible(true);
		cmbAdapterType.setVisible(true);

		btnOverride.setEnabled(true);
		// The adapter type always comes from the connection, replacing any type stored on the
		// handler.
		String adapterType = dc.getProps().get("ADAPTER_TYPE");

		adapterAttributeMap.put("PREDEFINED", connection);
		adapterAttributeMap.put("ADAPTER_TYPE", adapterType);

		// The form shows the connection's properties overlaid with the handler's own entries, so
		// stored overrides win. For example, a connection with HOST=a and a map with HOST=b shows
		// b. The connection's properties are also passed as the form's defaults.
		HashMap tempProps = (HashMap) dc.getProps().clone();
		tempProps.putAll((HashMap) adapterAttributeMap.clone());
		adapterViewForm.setContent(com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.createOutboundAdapter(adapterType, adapterViewForm, tempProps, dc.getProps(), 36));
		// The fields stay read-only until override is checked.
		enableErrAdapterControls(false);
		if (adapterType != null) {
			cmbAdapterType.setText(adapterType);
		} else {
			cmbAdapterType.setText("");
		}

	}


	/**
	 * Loads the connection pane from the map. A non-empty PREDEFINED selects predefined mode and
	 * restores the override state; otherwise current-connection mode is used with the stored
	 * adapter type.
	 */
	private void populateConnectionComposite() {
		String preDefConn = adapterAttributeMap.get("PREDEFINED") != null ? (String) adapterAttributeMap.get("PREDEFINED") : "";
		// Data connection name is not in the list but defined in the workflow
		if ((preDefConn.length() > 0) && (cmbPreDefConnection.indexOf(preDefConn) == -1)) {
			cmbPreDefConnection.add(preDefConn);
			if (cmbPreDefConnection.indexOf(LocalizedText.getLocalizedString("EMPTY_COMBO")) != -1) {
				cmbPreDefConnection.remove(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				cmbPreDefConnection.add(LocalizedText.getLocalizedString("SELECT"), 0);
			}
		}
		else {
			// This branch also runs when the name is already listed. PREDEFINED is removed here,
			// but it is put back further down because the local preDefConn is still non-empty.
			adapterAttributeMap.remove("PREDEFINED");
			cmbPreDefConnection.select(0);
		}


		if (preDefConn.length() != 0) {
			btnPreDefConn.setSelection(true);
			btnCurrentConn.setSelection(false);
			cmbPreDefConnection.setText(preDefConn);
			setPreDefConnectionSelection(preDefConn);
			setUsePreDefSelection(true);
			// Override is restored only when OVERRIDE is exactly "TRUE"; any other value or none
			// leaves it unchecked.
			btnOverride.setSelection("TRUE".equals(adapterAttributeMap.get("OVERRIDE")));
			setErrOverrideSelection(btnOverride.getSelection());
		} else {
			btnPreDefConn.setSelection(false);
			btnCurrentConn.setSelection(true);

			String adapterType = (String) adapterAttributeMap.get("ADAPTER_TYPE");
			// A handler without an adapter type gets FILE, and that value is stored back into the
			// map.
			if (adapterType == null) {
				adapterType = "FILE";
				adapterAttributeMap.put("ADAPTER_TYPE", adapterType);
			}

			cmbAdapterType.setText(AdapterFactory.getLocalizedTypeFromDataType(adapterType));
			adapterViewForm.setContent(com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.createOutboundAdapter(adapterType, adapterViewForm, adapterAttributeMap, adapterAttributeMap, 36));
			setUsePreDefSelection(false);
		}
	}

	/**
	 * Checking override enables the adapter fields and stores OVERRIDE as TRUE or FALSE.
	 * Unchecking removes the adapter's outbound-specific keys so the connection's values show
	 * again, and failures during that removal are printed without stopping it.
	 */
	private void setErrOverrideSelection(boolean override) {

		enableErrAdapterControls(override);
		adapterAttributeMap.put("OVERRIDE", override ? "TRUE" : "FALSE");

		if (!override) { // it means we must loose some overrided data
			try {
				String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbAdapterType.getText());
				if (adapterType != null && adapterType.length() > 0) {
					HashMap adapterMap = bc.getAdapterMap();
					AdapterBase adapter = (AdapterBase)adapterMap.get(adapterType);
					ArrayList adapterSpecificKeys = adapter.getOutboundSpecificKeys();
					for (int i = 0; i < adapterSpecificKeys.size(); i++) {
						String key = (String)adapterSpecificKeys.get(i);
						adapterAttributeMap.remove(key);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

			// Binding the connection again merges its properties with the reduced map, so the form
			// shows the connection's own values.
			setPreDefConnectionSelection(cmbPreDefConnection.getText());
		} else {
			if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter != null) {
				// With override on, the shared outbound adapter form is pointed at the handler
				// map, so edits are stored there rather than in the merged copy.
				com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.setAdapterMap(adapterAttributeMap);
			}
		}

	}

	/**
	 * A new adapter type keeps only id, name, template, template location and encoding, and
	 * encoding only if it was present. Values of the previous adapter, PREDEFINED and OVERRIDE are
	 * removed before the new form is bound to the map.
	 */
	private void setErrAdapterTypeSelection(String type) {
		// SAVE the previous templates, and names so that
		// the populate does not kill them!!!!
		String id = (String) adapterAttributeMap.get("ID");
		String name = (String) adapterAttributeMap.get("OUTBOUND_NAME");
		String template = (String) adapterAttributeMap.get("TEMPLATE");
		String templateLocation = (String) adapterAttributeMap.get("TEMPLATE_LOCATION");
		String encoding = (String) adapterAttributeMap.get("ENCODING");

		adapterAttributeMap.clear();
		if (encoding != null) {
			adapterAttributeMap.put("ENCODING", encoding);
		}
		adapterAttributeMap.put("ADAPTER_TYPE", type);
		adapterAttributeMap.put("ID", id);
		adapterAttributeMap.put("OUTBOUND_NAME", name);
		adapterAttributeMap.put("TEMPLATE", template);
		adapterAttributeMap.put("TEMPLATE_LOCATION", templateLocation);

		adapterViewForm.setContent(com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.createOutboundAdapter(type, adapterViewForm, adapterAttributeMap, adapterAttributeMap, 36));
	}

	private boolean isItemNameAlreadyExist(TreeItem[] items, String name) {
		boolean retVal =  false;
		// A name equal to the current item's text, or an empty one, counts as unique, and the
		// field is reset to the item text.
		if(null == name || name.length() == 0 || name.equals(selectedErrorHandlerTreeItem.getText())) {
			txtName.setText(selectedErrorHandlerTreeItem.getText());
			return false;
		}
		for(int i=0; i<items.length; i++) {
			if(name.trim().equals(items[i].getText().trim())) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	private void onPredefinedConnectionChange() {

		// Returns while no handler is loaded, because focus or selection events can arrive before
		// populateErrorHandlerProperties has set the map.
		if (adapterAttributeMap == null) {
			return;
		}

		try {

			try {
				// Widgets are checked for disposal because the connection pane is replaced often,
				// and this runs from focus and dialog events that may reach an old pane.
				if (btnOverride != null && !btnOverride.isDisposed()) {
					btnOverride.setSelection(false);
				}
				adapterAttributeMap.remove("OVERRIDE");
				String adapterType = null;
				if (cmbAdapterType != null && !cmbAdapterType.isDisposed()) {
					adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbAdapterType.getText());
				}
				// Override values for the adapter type shown in the combo are removed key by key.
				// One key that fails is printed and the loop goes on with the rest.
				if (adapterType != null) {
					HashMap adapterMap = bc.getAdapterMap();
					AdapterBase adapter = (AdapterBase)adapterMap.get(adapterType);
					if (adapter != null) {
						String key = "";
						ArrayList adapterSpecificKeys = adapter.getOutboundSpecificKeys();
						if (adapterSpecificKeys != null) {
							for (int i = 0; i < adapterSpecificKeys.size(); i++) {
								try {
									key = (String)adapterSpecificKeys.get(i);
									adapterAttributeMap.remove(key);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				}
			} catch(Exception e1) {
				e1.printStackTrace();
			}

			adapterAttributeMap.remove("PREDEFINED");

			String preDef = null;
			if (cmbPreDefConnection != null && !cmbPreDefConnection.isDisposed()) {
				preDef = cmbPreDefConnection.getText();
			}
			// The new connection is applied only for a real name; a placeholder leaves PREDEFINED
			// removed and the form unchanged.
			if(preDef != null && ! preDef.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) && ! preDef.equals(LocalizedText.getLocalizedString("SELECT"))){
				setPreDefConnectionSelection(preDef);
			}

		} catch(Throwable t) {
			new ExceptionScreen(t);
		}
	}

}
