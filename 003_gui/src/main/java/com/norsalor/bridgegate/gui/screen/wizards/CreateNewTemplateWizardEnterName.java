/*
 * Runs a modal SWT wizard page that asks for a template name and then creates a new inbound or
 * outbound template XML file in the template folder of the workflow group chosen in the navigator.
 * The constructor finds that group from the current sash's selection, fills in a default name from
 * the shared property map, and blocks in its own event loop until the shell is disposed. Finish
 * calls createTemplate(Map), which checks the name and picks a create method by the TYPE property.
 * Each create method reports success as a boolean; on true the shell is disposed, and the new tree
 * item is added under parentItem and selected. Back saves the typed name into the map and reopens
 * the earlier wizard page for that TYPE. The builder-based paths (JSON, CSV) share
 * createTemplate(ITemplateBuilder) and displayErrors, and the EDI and HL7 paths can also produce a
 * 997 or ACK companion template.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Clause;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.comp.CustomMessageBox3;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.TemplateWizardConstants;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.builder.ITemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.builder.TemplateGenerator;
import com.norsalor.bridgegate.importUtils.dr.builder.in.EDIInTemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.builder.out.EDI997OutTemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.builder.out.EDIOutTemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.csv.InboundCSVTemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.csv.OutboundCSVTemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7TemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.json.builder.InboundJsonTemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.json.builder.OutboundJsonTemplateBuilder;
import com.norsalor.bridgegate.importUtils.xml.DTDToInboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.DTDToOutboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XMLToInboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XMLToOutboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XSDToInboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XSDToOutboundTemplate;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.sql.verifier.SQLBundle;
import com.norsalor.bridgegate.sql.verifier.SQLField;
import com.norsalor.bridgegate.sql.verifier.SQLVerifier;
import com.norsalor.bridgegate.util.UnicodeSupport;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Implementing TemplateWizardConstants lets TYPE_HL7_STD and HL7_STRUCT_KEY be used without
 * qualification. All state lives in the fields below, so one instance serves exactly one showing
 * of the dialog.
 */
public class CreateNewTemplateWizardEnterName implements TemplateWizardConstants {
	/**
	 * Modal dialog window and the parent of every message box. It is disposed on Cancel, Escape,
	 * Back or a successful create, and that ends the constructor's event loop.
	 */
	Shell shell;
	/**
	 * Name input. The create methods lowercase and trim its text and write the result back, so
	 * after a create it shows the file stem actually used.
	 */
	Text txtName;
	/**
	 * Navigator tree given by the caller. It receives the new template item, and it is passed on
	 * to whichever earlier wizard page Back reopens.
	 */
	Tree workflowGroupNavigatorTree;
	/**
	 * Template-folder node of the workflow group, set in the constructor. Every new template item
	 * is added as its child.
	 */
	TreeItem parentItem;
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	/**
	 * Account from the session; it is the first path segment of every template location built
	 * here.
	 */
	String accountName;
	/**
	 * Text of parentItem; it is the second path segment, between the account and the
	 * inbound_templates or outbound_templates folder.
	 */
	String workflowGroupName;
	/**
	 * Property map shared across the wizard pages. It carries keys such as TYPE, PATH, NAME, ROOT,
	 * EDI_TRX, COPYFILE and GENERATE_997; this page reads them and writes NAME on Back and
	 * COPYFILE for FHIR.
	 */
	Map<String, Object> props;
	/**
	 * True only when SCREEN_TYPE is exactly "INBOUND". It chooses the template folder, the builder
	 * class and the tree icon throughout.
	 */
	boolean isInbound;
	/**
	 * Display taken from the session. It drives the constructor's event loop and the busy
	 * indicator around EDI repository creation.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");
	/**
	 * Check box that is laid out only for inbound EDI_STD. Its state is read after an EDI
	 * repository template is created, to decide whether generate997 runs.
	 */
	Button btn997;
	/**
	 * Check box that is laid out only for inbound HL7 standard templates. It is read after HL7
	 * repository creation to decide whether generateAck runs.
	 */
	Button btnAck;

	/**
	 * Builds the dialog and then runs a nested event loop, so the call returns only once the shell
	 * is gone. If the current sash's navigator has no selection, it shows an error box and never
	 * opens the shell.
	 */
	public CreateNewTemplateWizardEnterName(Tree tree, Map<String, Object> map) {
		this.workflowGroupNavigatorTree = tree;
		this.props = map;
		// Any other SCREEN_TYPE value, null included, makes the page work as outbound.
		if ("INBOUND".equals(this.props.get("SCREEN_TYPE"))) {
			this.isInbound = true;
		} else {
			this.isInbound = false;
		}
		this.accountName = (String) Session.getAttribute("ACCOUNT_NAME");

		// The current sash is read from the session. Anything that is not an InboundSash is cast
		// to OutboundSash; the selection is then taken from that sash's workflow tree, not from
		// the tree passed in.
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		TreeItem[] items;
		if (currentSash instanceof InboundSash) {
			InboundSash sash = (InboundSash) currentSash;
			Tree inboundTree = sash.workflowNavigatorTree;
			items = inboundTree.getSelection();
		} else {
			OutboundSash sash = (OutboundSash) currentSash;
			Tree outboundTree = sash.workflowNavigatorTree;
			items = outboundTree.getSelection();
		}

		// No selection means there is no workflow group to write into, which leads to the error
		// box in the else branch.
		if (items.length > 0) {
			TreeItem item = items[0];
			// Folder nodes carry the data "inbound_templates" or "outbound_templates" and are used
			// directly. Any other selected node is taken to be a template inside a folder, so its
			// parent becomes the folder.
			if ("inbound_templates".equals(item.getData())) {
				this.workflowGroupName = item.getText();
				this.parentItem = item;
			} else if ("outbound_templates".equals(item.getData())) {
				this.workflowGroupName = item.getText();
				this.parentItem = item;
			} else {
				this.parentItem = item.getParentItem();
				this.workflowGroupName = this.parentItem.getText();
			}

			// APPLICATION_MODAL blocks the rest of the client while the wizard page is open.
			this.shell = new Shell(this.display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
			if (isInbound) {
				shell.setText(LocalizedText.getLocalizedString("TIT_NEW_IN_TEM_WIZ"));
			} else {
				shell.setText(LocalizedText.getLocalizedString("TIT_NEW_OUT_TEM_WIZ"));
			}
			shell.setSize(495, 495);
			shell.setImage(ImageManager.imgApplicationIcon16);
			// Reuses the bounds saved by the previous wizard page, so consecutive pages appear in
			// the same spot. On the first page the shell is centred on the workbench instead.
			if (ClientController.getWizardLocation() != null) {
				Rectangle rect = ClientController.getWizardLocation();
				shell.setBounds(rect);
			} else {
				Rectangle rect = shell.getBounds();
				int x = XMLEditor.getCenterXofWorkbench(rect.width);
				int y = XMLEditor.getCenterYofWorkbench(rect.height);
				shell.setLocation(x, y);
			}
			// Saves the bounds on close so the next wizard page can open at the same position.
			shell.addShellListener(new ShellAdapter() {
				public void shellClosed(ShellEvent e) {
					Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);
				}
			});
			// Escape disposes the shell directly, which ends the event loop below without creating
			// anything.
			shell.addListener(SWT.Traverse, new Listener() {
				public void handleEvent(Event e) {
					if (e.detail == SWT.TRAVERSE_ESCAPE) {
						shell.dispose();
					}
				}
			});
			Label lblTitle = new Label(shell, SWT.NONE);
			lblTitle.setBackground(Session.getWhite());
			lblTitle.setFont(Session.getDialogTitleFont());
			lblTitle.setFont(Session.getDialogTitleFont());
			if (isInbound) {
				lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD4_TIT"));
			} else {
				lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD4_TIT"));
			}
			Label lblDescription = new Label(shell, SWT.NONE);
			lblDescription.setBackground(Session.getWhite());
			lblTitle.setFont(Session.getDialogDescriptionFont());
			if (isInbound) {
				lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD4_DESC"));
			} else {
				lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD4_DESC"));
			}
			Label lblBlackLine = new Label(shell, SWT.NONE);
			lblBlackLine.setImage(ImageManager.imgBlackLine);
			Label lblBlueSwoosh = new Label(shell, SWT.NONE);
			lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
			Label label = new Label(shell, SWT.NONE);
			label.setText(LocalizedText.getLocalizedString("LBL_ENTER_TEMPLATE_NAME"));
			// Both check boxes are always created; the layout code further down gives them a
			// position only for the matching inbound type.
			this.btn997 = new Button(shell, SWT.CHECK);
			this.btn997.setText(LocalizedText.getLocalizedString("LBL_GENERATE_997"));
			this.btnAck = new Button(shell, SWT.CHECK);
			this.btnAck.setText(LocalizedText.getLocalizedString("LBL_GENERATE_HL7_ACK"));
			this.txtName = new Text(shell, SWT.BORDER);
			// Caps the name at 50 characters; it later becomes the file stem of name.xml.
			this.txtName.setTextLimit(50);
			// The name comes from NAME first, which Back stores when the user returns to this page
			// from an earlier one.
			this.txtName.setText(this.props.get("NAME") != null ? (String) this.props.get("NAME") : "");
			if (this.txtName.getText().length() == 0) {
				// With no stored name, an EDI transaction id gives "edi_" plus that id. Otherwise
				// the source file's stem is used, and the text is selected so typing replaces it.
				if (this.props.get("EDI_TRX") != null) {
					this.txtName.setText("edi_" + this.props.get("EDI_TRX"));
					this.txtName.selectAll();
				} else {
					// Takes the file name after the last slash and cuts at the first dot. For
					// example "C:/data/orders.v2.json" becomes "C:\data\orders.v2.json", then
					// "orders.v2.json", then "orders".
					String path = (String) this.props.get("PATH");
					if (path != null) {
						path = path.replace('/', '\\');
						path = path.substring(path.lastIndexOf("\\") + 1);
						if (path.indexOf(".") != -1) {
							path = path.substring(0, path.indexOf("."));
						}
						this.txtName.setText(path);
						this.txtName.selectAll();
					}
				}
			}
			Label lblLine = new Label(shell, SWT.NONE);
			lblLine.setImage(ImageManager.imgLine);
			Button btnBack = new Button(shell, SWT.PUSH);
			btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
			// When the page was opened from a COPY popup action, Back is disabled. The session
			// flag is reset to "NULL" so later wizard runs do not inherit it.
			if (Session.getAttribute("MENU_POPUP_ACTION_TYPE") != null
					&& Session.getAttribute("MENU_POPUP_ACTION_TYPE").toString().equals("COPY")) {
				Session.setAttribute("MENU_POPUP_ACTION_TYPE", "NULL");
				btnBack.setEnabled(false);
			} else {
				btnBack.setEnabled(true);
			}
			// Same routing as goBack: the bounds and typed name are saved before the shell is
			// disposed, so the reopened page keeps both the position and the name.
			btnBack.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);
					String type = (String) CreateNewTemplateWizardEnterName.this.props.get("TYPE");
					CreateNewTemplateWizardEnterName.this.props.put("NAME",
							CreateNewTemplateWizardEnterName.this.txtName.getText());
					CreateNewTemplateWizardEnterName.this.shell.dispose();
					// A null TYPE returns to the main page. The file-based types DTD, XSD, XML,
					// SEF, SQL, JSON_DATA and CSV return to the file chooser; the remaining types
					// each return to their own selection page.
					if (type == null) {
						new CreateNewTemplateWizardMain(CreateNewTemplateWizardEnterName.this.workflowGroupNavigatorTree,
								CreateNewTemplateWizardEnterName.this.props);
					} else if ((!type.equals("DTD")) && (!type.equals("XSD")) && (!type.equals("XML"))
							&& (!type.equals("SEF")) && (!type.equals("SQL")) && (!type.equals("JSON_DATA"))
							&& (!type.equals("CSV"))) {
						if (type.equals("COPY")) {
							new CreateNewTemplateWizardSelectTemplate(
									CreateNewTemplateWizardEnterName.this.workflowGroupNavigatorTree,
									CreateNewTemplateWizardEnterName.this.props);
						} else if (type.equals("NCPDP")) {
							new CreateNewTemplateWizardNCPDP(CreateNewTemplateWizardEnterName.this.workflowGroupNavigatorTree,
									CreateNewTemplateWizardEnterName.this.props);
						} else if (type.equals("EDI_STD")) {
							new CreateNewTemplateWizardEDI(CreateNewTemplateWizardEnterName.this.workflowGroupNavigatorTree,
									CreateNewTemplateWizardEnterName.this.props);
						} else if (type.equals(TemplateWizardConstants.TYPE_HL7_STD)) {
							new CreateNewTemplateWizardHL7(CreateNewTemplateWizardEnterName.this.workflowGroupNavigatorTree,
									CreateNewTemplateWizardEnterName.this.props);
						} else if (type.equals("FHIR")) {
							new CreateNewTemplateWizardHL7(CreateNewTemplateWizardEnterName.this.workflowGroupNavigatorTree,
									CreateNewTemplateWizardEnterName.this.props);
						} else if (type.equals("XML")) {
							new CreateNewTemplateWizardXML(CreateNewTemplateWizardEnterName.this.workflowGroupNavigatorTree,
									CreateNewTemplateWizardEnterName.this.props);
						}
					} else {
						new CreateNewTemplateWizardSelectFile(
								CreateNewTemplateWizardEnterName.this.workflowGroupNavigatorTree,
								CreateNewTemplateWizardEnterName.this.props);
					}
				}
			});
			// Next stays disabled; this page finishes the wizard through Finish.
			Button btnNext = new Button(shell, SWT.PUSH);
			btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
			btnNext.setEnabled(false);
			Button btnFinish = new Button(shell, SWT.PUSH);
			btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
			// Finish keeps the shell open whenever creation fails, so the user can change the name
			// and try again.
			btnFinish.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);
					CreateNewTemplateWizardEnterName.this.createTemplate(CreateNewTemplateWizardEnterName.this.props);
				}
			});
			Button btnCancel = new Button(shell, SWT.PUSH);
			btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
			btnCancel.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);
					shell.dispose();
				}
			});
			// FormLayout positions. The swoosh sits 47 px from the right edge, and the title and
			// description fill the width left of it. The separator line sits 45 px above the
			// bottom, and the buttons 30 px above it.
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
			data.top = new FormAttachment(100, -45);
			lblLine.setLayoutData(data);
			data = new FormData();
			// The label is 100 px from the top at 20% of the width, and the name field follows it
			// 5 px to the right with a fixed width of 125 px.
			data.top = new FormAttachment(0, 100);
			data.left = new FormAttachment(20, 0);
			label.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(0, 100);
			data.left = new FormAttachment(label, 5);
			data.width = 125;
			this.txtName.setLayoutData(data);
			String type = (String) this.props.get("TYPE");
			// The 997 and ACK check boxes get layout data only for their inbound types, placed 10
			// px below the name label.
			if ((this.isInbound) && (type != null) && (type.equals("EDI_STD"))) {
				data = new FormData();
				data.top = new FormAttachment(label, 10);
				data.left = new FormAttachment(20, 0);
				this.btn997.setLayoutData(data);
			}
			if ((this.isInbound) && (type != null) && (type.equals(TemplateWizardConstants.TYPE_HL7_STD))) {
				data = new FormData();
				data.top = new FormAttachment(label, 10);
				data.left = new FormAttachment(20, 0);
				this.btnAck.setLayoutData(data);
			}
			// Cancel is 75 px from the right edge. Finish and Next are chained leftwards with 4 px
			// gaps, and Back touches Next with no gap.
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
			// Finish is the default button, so Enter in the name field starts creation.
			this.txtName.forceFocus();
			this.shell.setDefaultButton(btnFinish);
			this.shell.open();
			Utils.changeStyles(shell);
			// Local dispatch loop: the constructor, and therefore the caller's "new" expression,
			// returns only after the shell is disposed.
			while (!this.shell.isDisposed()) {
				if (!this.display.readAndDispatch()) {
					this.display.sleep();
				}
			}
		} else {
			// Without a selected workflow group or template there is nowhere to put the template,
			// so only this error is shown.
			MessageBox box = new MessageBox(this.workflowGroupNavigatorTree.getShell(), SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_NO_WF_GROUPS_CREATED__CREATE_ONE_FIRST"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}

	/**
	 * Back navigation used when outbound XML conversion has no converter. It saves bounds and
	 * name, disposes this shell, and opens the page chosen by TYPE, using the same routing as the
	 * Back button.
	 */
	private void goBack() {
		Rectangle rect = this.shell.getBounds();
		ClientController.setWizardLocation(rect);
		String type = (String) this.props.get("TYPE");
		this.props.put("NAME", this.txtName.getText());
		this.shell.dispose();
		if (type == null) {
			new CreateNewTemplateWizardMain(this.workflowGroupNavigatorTree, this.props);
		} else if ((!type.equals("DTD")) && (!type.equals("XSD")) && (!type.equals("XML")) && (!type.equals("SEF"))
				&& (!type.equals("SQL")) && (!type.equals("JSON_DATA")) && (!type.equals("CSV"))) {
			if (type.equals("COPY")) {
				new CreateNewTemplateWizardSelectTemplate(this.workflowGroupNavigatorTree, this.props);
			} else if (type.equals("NCPDP")) {
				new CreateNewTemplateWizardNCPDP(this.workflowGroupNavigatorTree, this.props);
			} else if (type.equals("EDI_STD")) {
				new CreateNewTemplateWizardEDI(this.workflowGroupNavigatorTree, this.props);
			} else if (type.equals(TYPE_HL7_STD)) {
				new CreateNewTemplateWizardHL7(this.workflowGroupNavigatorTree, this.props);
			} else if (type.equals("FHIR")) {
				new CreateNewTemplateWizardHL7(this.workflowGroupNavigatorTree, this.props);
			} else if (type.equals("XML")) {
				new CreateNewTemplateWizardXML(this.workflowGroupNavigatorTree, this.props);
			}
		} else {
			new CreateNewTemplateWizardSelectFile(this.workflowGroupNavigatorTree, this.props);
		}
	}

	/**
	 * Validates the name and runs the create method for TYPE. On a false result it returns at
	 * once, leaving the dialog open; on success it disposes the shell and refreshes the navigator
	 * selection.
	 */
	private void createTemplate(Map<String, Object> properties) {
		String type = (String) properties.get("TYPE");
		boolean fromSef = "SEF".equalsIgnoreCase((String) properties.get("FROM"));
		String name = this.txtName.getText();
		// The trimmed name is written back so the field shows what was validated. The create
		// methods later lowercase it as well.
		name = name.trim();
		this.txtName.setText(name);
		// The empty check comes first, so a blank name reports that a name is required rather than
		// an invalid character.
		if ((name == null) || (name.trim().length() == 0)) {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NEW_NM_FOR_IN_TEM"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		} else if (!Utils.validateFileName(name)) {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NAMES_CANNOT_CONTAIN_CERTAIN_CHARS_OR_SPACES"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		} else {
			// A null TYPE creates an empty CSV-typed template skeleton.
			if (type == null) {
				if (!createEmptyTemplate()) {
					return;
				}
				this.shell.dispose();
			} else if (type.equals("COPY")) {
				if (!createTemplateFromCopy()) {
					return;
				}
				this.shell.dispose();
			} else if (type.equals("DTD")) {
				if (!createTemplateFromDTD()) {
					return;
				}
				this.shell.dispose();
			} else if (type.equals("XSD")) {
				if (!createTemplateFromXSD()) {
					return;
				}
				this.shell.dispose();
			} else if (type.equals("NCPDP")) {
				// For NCPDP, TEMPLATETYPE must be FROMXSD or FROMCOPY. Any other value returns
				// without creating anything and without closing the dialog.
				String templateType = (String) properties.get("TEMPLATETYPE");
				if ((templateType.equals("FROMXSD")) && (!createTemplateFromXSD())) {
					return;
				}
				if ((templateType.equals("FROMCOPY")) && (!createTemplateFromCopy())) {
					return;
				}
				if ((!templateType.equals("FROMXSD")) && (!templateType.equals("FROMCOPY"))) {
					return;
				}
				this.shell.dispose();
			} else if (type.equals("XML")) {
				// A missing TEMPLATETYPE is treated as "", so XML without FROMCOPY goes to
				// conversion from XML data.
				String templateType = (String) properties.get("TEMPLATETYPE");
				if (templateType == null) {
					templateType = "";
				}
				if ((templateType.equals("FROMCOPY")) && (!createTemplateFromCopy())) {
					return;
				}
				if ((!templateType.equals("FROMCOPY")) && (!createTemplateFromXMLData())) {
					return;
				}
				this.shell.dispose();
			} else if ((type.equals("SEF")) || (fromSef)) {
				if (!createTemplateFromSEF()) {
					return;
				}
				this.shell.dispose();
			} else if ((type.equals("EDI_STD")) || (type.equals("EDI"))) {
				// holds the result of the creation run inside the busy indicator
				final boolean[] created = new boolean[1];
				// The result is passed out through an array because the anonymous Runnable can
				// only capture effectively final locals. showWhile runs it synchronously on this
				// thread with a busy cursor.
				BusyIndicator.showWhile(display, new Runnable() {
					public void run() {
						created[0] = CreateNewTemplateWizardEnterName.this.createTemplateFromEDIRepository();
					}
				});
				if (!created[0]) {
					return;
				}
				this.shell.dispose();
			} else if (type.equals(TYPE_HL7_STD)) {
				if (!createTemplateFromHL7Repository()) {
					return;
				}
				this.shell.dispose();
			} else if (type.equals("SQL")) {
				if (!createTemplateFromSQL()) {
					return;
				}
				this.shell.dispose();
			} else if (type.equals("JSON")) {
				if (!createEmptyTemplate("JSON")) {
					return;
				}
				this.shell.dispose();
			} else if (type.equals("JSON_DATA")) {
				if (!createJSONTemplateFromData()) {
					return;
				}
				this.shell.dispose();
			} else if (type.equals("JSON_SCHEMA")) {
				if (!createJSONTemplateFromSchema()) {
					return;
				}
				this.shell.dispose();
			} else if (type.equals("FHIR")) {
				// A FHIR template is a copy of the bundled file at FHIR_TEMPLATE_PATH. It is put
				// under COPYFILE because that is the key createTemplateFromCopy reads.
				String template = (String) properties.get("FHIR_TEMPLATE_PATH");
				properties.put("COPYFILE", template);
				if (!createTemplateFromCopy()) {
					return;
				}
				this.shell.dispose();
			} else if (type.equals("CSV")) {
				if (!createTemplateFromCSV()) {
					return;
				}
				this.shell.dispose();
			}
			// Reached after any matched branch succeeds, and also when TYPE matches none of the
			// branches; in that case nothing is created and the shell stays open.
			if (this.isInbound) {
				InboundController.setWorkflowGroupNavigatorSelection();
			} else {
				OutboundController.setWorkflowGroupNavigatorSelection();
			}
		}
	}

	/**
	 * Builds the absolute folder path from the account root, account, workflow group and direction
	 * folder. For example, root R, account A, group G, inbound gives R/A/G/inbound_templates using
	 * the platform separator.
	 */
	private String getPathToTemplateFolder() {

		String path = this.bc.getAccountRootDir() + File.separator + this.accountName + File.separator
				+ this.workflowGroupName + File.separator;
		if (this.isInbound) {
			path = path + "inbound_templates";
		} else {
			path = path + "outbound_templates";
		}
		return path;
	}

	/**
	 * Makes sure the folder exists and returns the target file R/A/G/folder/name.xml without
	 * creating it. If the file already exists it shows an error and returns None, so callers
	 * iterating the Option do nothing.
	 */
	private Option<File> initializeTemplate(String name) {
		String path = getPathToTemplateFolder();
		File file = new File(path);
		// mkdirs creates any missing account, group or folder directories, so the existence check
		// and the later write work on a fresh group.
		file.mkdirs();
		file = new File(path + File.separator + name + ".xml");
		if (file.exists()) {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return None.of();
		} else {
			return Some.of(file);
		}
	}

	/**
	 * Undoes a failed first JSON attempt before it is parsed again. The selected tree item, which
	 * createTemplate(ITemplateBuilder) just added and selected, is disposed and its parent is
	 * selected, and then name.xml is deleted so the retry does not hit "already exists".
	 */
	private void deleteTemplateForRetry(String name) {

		TreeItem[] items = this.workflowGroupNavigatorTree.getSelection();

		if (items.length > 0) {
			TreeItem item = items[0];
			TreeItem parentItem = item.getParentItem();
			// A selected root item has no parent and is left alone, so nothing is deleted in that
			// case.
			if (parentItem == null) {
				return;
			}
			item.dispose();
			this.workflowGroupNavigatorTree.setSelection(new TreeItem[] { parentItem });
			
			String path = getPathToTemplateFolder();
			File file = new File(path);
			file.mkdirs();
			file = new File(path + File.separator + name + ".xml");
			if (file.exists()) {
				file.delete();
			}
		}

	}


	/**
	 * Shared path for the ITemplateBuilder sources. The name is lowercased and trimmed,
	 * initializeTemplate yields the target file or nothing, and TemplateGenerator writes the
	 * template. On success the new item is added under parentItem and selected.
	 */
	private boolean createTemplate(ITemplateBuilder builder) {
		boolean success = false;
		// Option.of guards against a null field text, and "" is the fallback.
		String name = Option.of(this.txtName.getText()).getOrElse("");
		name = name.toLowerCase().trim();
		this.txtName.setText(name);
		TemplateGenerator generator = new TemplateGenerator(builder);
		List<String> errors = new ArrayList();
		// The loop body runs once when initializeTemplate returned Some and not at all when the
		// name exists, in which case false is returned.
		for (File templateFile : initializeTemplate(name)) {
			try {
				generator.generateTemplate(templateFile);
				success = true;
				// The tree item is added only after generateTemplate returned without an
				// exception. A RepositoryException or IOException skips this and leaves the result
				// false.
				TreeItem newItem = new TreeItem(this.parentItem, SWT.NONE);
				newItem.setText(name);
				if (this.isInbound) {
					newItem.setImage(ImageManager.imgInboundTemplate16);
				} else {
					newItem.setImage(ImageManager.imgOutboundTemplate16);
				}
				newItem.setData("TEMPLATE");
				this.workflowGroupNavigatorTree.setSelection(new TreeItem[] { newItem });

				return true;
			} catch (RepositoryException e) {
				errors.add(e.getMessage());
				success = false;
			} catch (IOException e) {
				errors.add(e.getMessage());
				success = false;
			}
		}
		return success;
	}

	/**
	 * Builds a JSON template from a file path (PATH) or from raw text (JSON_DATA), and PATH takes
	 * priority. When the first parse fails with a parse error, it retries once with a detected
	 * charset, then reports the result through displayErrors.
	 */
	private boolean createJSONTemplateFromData() {

		// PATH is used only when present, non-null and non-empty as text; otherwise JSON_DATA is
		// tried, and then an error box is shown.
		if (this.props.containsKey("PATH") && this.props.get("PATH") != null
				&& !this.props.get("PATH").toString().isEmpty()) {

			try {
				// safeCast yields an Option, so a PATH value that is not a String skips the loop
				// and falls through to the final return false with no message.
				for (String jsonPath : GeneralUtil.safeCast(this.props.get("PATH"), String.class)) {
					InputStream jsonFile = new FileInputStream(jsonPath);
					ITemplateBuilder builder = this.isInbound ? new InboundJsonTemplateBuilder(jsonFile)
							: new OutboundJsonTemplateBuilder(jsonFile);
					boolean success = createTemplate(builder);
					// Retrying only makes sense when the builder failed on parsing; other failures
					// are reported as they are.
					if (isRetryParse(builder)) {
						// try to reparse with unicode charset detection
						// in the event of invalid encoding in source
						ITemplateBuilder retryBuilder = retryParse(jsonPath);
						// retryParse returns null when no charset other than UTF-8 was detected,
						// and then the first builder's result and errors are kept.
						if (retryBuilder != null) {
							builder = retryBuilder;
							success = createTemplate(builder);
						}

					}
					// Reports against the builder that ran last, so after a retry the user sees
					// the second attempt's outcome.
					displayErrors(builder);
					return success;
				}
			} catch (FileNotFoundException e) {
				MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("ERR_NO_JSON_DATA_FILE") + e.getMessage());
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
		} else if (this.props.containsKey("JSON_DATA") && this.props.get("JSON_DATA") != null
				&& !this.props.get("JSON_DATA").toString().isEmpty()) {
			// Raw JSON text is encoded as UTF-8 bytes because the builders read an InputStream.
			try {
				for (String jsonData : GeneralUtil.safeCast(this.props.get("JSON_DATA"), String.class)) {
					// Any exception in the raw-data path, including one from the builder
					// constructors, ends in the ERR_NO_JSON_DATA box.
					InputStream jsonFile = new ByteArrayInputStream(jsonData.getBytes("UTF-8"));
					ITemplateBuilder builder = this.isInbound ? new InboundJsonTemplateBuilder(jsonFile)
							: new OutboundJsonTemplateBuilder(jsonFile);
					boolean success = createTemplate(builder);
					displayErrors(builder);
					return success;
				}
			} catch (Exception e) {
				MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("ERR_NO_JSON_DATA") + e.getMessage());
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
		} else {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("ERR_NO_JSON_DATA_FILE_OR_RAW_DATA"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		return false;
	}

	/**
	 * True only when the builder exists, created no template, and has at least one error whose
	 * lowercased text contains "error parsing". Any exception while checking is printed and counts
	 * as no retry.
	 */
	private boolean isRetryParse(ITemplateBuilder builder) {
		boolean isRetry = false;
		try {
			if (builder != null && !builder.isTemplateCreated() && builder.getErrors() != null
					&& !builder.getErrors().isEmpty()) {
				for (String s : builder.getErrors()) {
					if (s.toLowerCase().contains("error parsing")) {
						isRetry = true;
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return isRetry;

	}

	/**
	 * Detects the file's charset with ICU and, when a charset other than UTF-8 is found, decodes
	 * the file with it and builds a fresh JSON builder over the UTF-8 re-encoding. It returns null
	 * when no such charset is found or when anything throws.
	 */
	private ITemplateBuilder retryParse(String jsonPath) {
		Object o = null;
		try {

			String matchedCharset = null;
			// detectAll returns the candidate charsets best match first, so the first one that is
			// not UTF-8 is the most likely alternative. For example, [UTF-8, ISO-8859-1,
			// windows-1252] picks ISO-8859-1.
			CharsetDetector detector = new CharsetDetector();
			detector.setText(FileUtil.getBytesFromFile(new File(jsonPath)));
			CharsetMatch[] matches = detector.detectAll();

			if (matches != null) {
				for (CharsetMatch cm : matches) {
					// Charsets are compared as Charset objects, so alias spellings of UTF-8 are
					// also skipped. A name the JVM does not support throws, and that exception is
					// caught below.
					if (cm != null && !Charset.forName(cm.getName()).equals(Charset.forName("UTF-8"))) {
						matchedCharset = cm.getName();
						break;
					}
				}
			}

			// end charset detection

			if (matchedCharset != null) {
				// The earlier attempt's tree item and file are removed before the new builder is
				// made, so the caller's second createTemplate does not fail with "already exists".
				deleteTemplateForRetry(this.txtName.getText().toLowerCase().trim());
				File jsonDataFile = new File(jsonPath);
				// Decoding with the detected charset and re-encoding as UTF-8 gives the builder
				// the bytes it expects.
				String jsonDataStr = UnicodeSupport.readFromFile(jsonDataFile, matchedCharset).toString();
				InputStream jsonIS = new ByteArrayInputStream(jsonDataStr.getBytes("UTF-8"));

				o = this.isInbound ? new InboundJsonTemplateBuilder(jsonIS) : new OutboundJsonTemplateBuilder(jsonIS);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return (ITemplateBuilder) o;
	}

	/**
	 * Returns the bytes of a ByteBuffer. A heap buffer returns its whole backing array as is,
	 * whatever its position and limit. Any other buffer is rewound and copied from index 0 up to
	 * its limit, which leaves its position at the limit.
	 */
	public static byte[] byteBufferToArray(ByteBuffer buf) {
		if (buf.hasArray()) {
			return buf.array();
		} else {
			// Rewinding makes the copy start at index 0 whatever the current position was. For
			// example, with limit 10 and position 4 the result still has 10 bytes.
			buf.rewind();
			byte[] array = new byte[buf.remaining()];
			int index = 0;
			while (buf.hasRemaining()) {
				array[index++] = buf.get();
			}
			return array;
		}
	}

	/**
	 * Same flow as createJSONTemplateFromData, with schema input from PATH or JSON_SCHEMA. The
	 * builders get true as their second constructor argument, and no charset retry is attempted
	 * here.
	 */
	private boolean createJSONTemplateFromSchema() {

		if (this.props.containsKey("PATH") && this.props.get("PATH") != null
				&& !this.props.get("PATH").toString().isEmpty()) {
			try {
				for (String jsonSchemaPath : GeneralUtil.safeCast(this.props.get("PATH"), String.class)) {
					InputStream jsonSchemaFile = new FileInputStream(jsonSchemaPath);
					// Only a missing file is reported here; other exceptions thrown in this block
					// are not caught by this method.
					ITemplateBuilder builder = this.isInbound ? new InboundJsonTemplateBuilder(jsonSchemaFile, true)
							: new OutboundJsonTemplateBuilder(jsonSchemaFile, true);
					boolean success = createTemplate(builder);
					displayErrors(builder);
					return success;
				}
			} catch (FileNotFoundException e) {
				MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("ERR_NO_JSON_SCHEMA_FILE") + e.getMessage());
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
		} else if (this.props.containsKey("JSON_SCHEMA") && this.props.get("JSON_SCHEMA") != null
				&& !this.props.get("JSON_SCHEMA").toString().isEmpty()) {
			try {
				for (String jsonData : GeneralUtil.safeCast(this.props.get("JSON_SCHEMA"), String.class)) {
					InputStream jsonFile = new ByteArrayInputStream(jsonData.getBytes("UTF-8"));
					ITemplateBuilder builder = this.isInbound ? new InboundJsonTemplateBuilder(jsonFile, true)
							: new OutboundJsonTemplateBuilder(jsonFile, true);
					boolean success = createTemplate(builder);
					displayErrors(builder);
					return success;
				}
			} catch (Exception e) {
				MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("ERR_NO_JSON_SCHEMA") + e.getMessage());
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
		} else {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("ERR_NO_JSON_SCHEMA_FILE_OR_RAW_SCHEMA"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		return false;
	}

	/**
	 * Reports a builder's outcome. Created with no errors gives a success box listing warnings;
	 * any errors give an error box. A builder that created nothing and holds no errors produces no
	 * message at all.
	 */
	private void displayErrors(ITemplateBuilder builder) {
		if (builder.isTemplateCreated() && builder.getErrors().isEmpty()) {
			CustomMessageBox3 box = new CustomMessageBox3(this.shell, SWT.ICON_INFORMATION | SWT.OK, ImageManager.imgMessageBoxInfoIcon32);
			String message = LocalizedText.getLocalizedString("BOX_TEMPLATE_SUCCESSFULLY_CREATED");
			if (builder.getWarnings().size() > 0) {
				message = message + "\n\n";
				int totalWarningCount = 0;
				// Non-JSON warnings are cut off by the check below. The count is tested after each
				// warning is appended and breaks once it passes 15, so up to 17 are shown; for
				// example, 20 warnings show the first 17. JSON builders raise the limit to the
				// list size, so all of them are shown.
				int limit = 15;
				if ((builder instanceof InboundJsonTemplateBuilder) || (builder instanceof OutboundJsonTemplateBuilder)) {
					limit = builder.getWarnings().size();
				}
				for (String warning : builder.getWarnings()) {
					message = message + warning + "\n";
					if (totalWarningCount++ <= limit) {
						continue;
					}
					break;
				}
			}

			box.setMessageCaption(LocalizedText.getLocalizedString("DIAG_WARNINGS_TIT"));
			box.setMessage(message);
			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();
		} else if (!builder.getErrors().isEmpty()) {
			// Non-JSON errors point the user to the client error log under the BridgeGate root's
			// client folder instead of listing them.
			String logPath = this.bc.getBridgeGateRootDir() + File.separator + "client" + File.separator
					+ "BridgeGateClient.err.txt";
			CustomMessageBox3 box = new CustomMessageBox3(this.shell, SWT.ICON_ERROR | SWT.OK, ImageManager.imgMessageBoxErrorIcon32);
			// JSON errors are listed inline, one per line. A failure while reading them is only
			// logged, and the box still opens with whatever was collected.
			if ((builder instanceof InboundJsonTemplateBuilder) || (builder instanceof OutboundJsonTemplateBuilder)) {
				StringBuilder sb = new StringBuilder();
				try {
					for (String error : builder.getErrors()) {
						sb.append(error).append("\n");
					}
				} catch (Exception ex) {
					Log.debug(getClass(), " Error creating error dialog box: ", ex);
				}
				box.setMessage(LocalizedText.getLocalizedString("LBL_ERRORS_OCCURED_CREATING_JSON_TEMPLATE") + "\n"
						+ sb);
			} else {
				box.setMessage(LocalizedText.getLocalizedString("LBL_ERRORS_OCCURED_CREATING_TEMPLATE") + "\n"
						+ logPath);
			}
			box.setMessageCaption(LocalizedText.getLocalizedString("BOX_ERR"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}

	/**
	 * Builds an EDI template from a SEF file at PATH for one transaction set. Outbound templates
	 * get the "editracking" tracking report, and inbound ones can also get a 997 companion. True
	 * is returned once the tree item is added, even when the generator reported errors; those
	 * errors are shown in a box.
	 */
	private boolean createTemplateFromSEF() {
		String name = this.txtName.getText();
		name = name.toLowerCase().trim();
		this.txtName.setText(name);

		String pathToSEF = (String) this.props.get("PATH");
		// SEF_EDI_SET falls back to EDI_TRX. Both the set and PATH must be non-empty, or the
		// method stops with the SEF-required error.
		String sefEdiSet = (String) this.props.get("SEF_EDI_SET");
		if ((sefEdiSet == null) &&
				(this.props.get("EDI_TRX") != null)) {
			sefEdiSet = (String) this.props.get("EDI_TRX");
		}

		if ((sefEdiSet == null) || (sefEdiSet.isEmpty()) || (pathToSEF == null) || (pathToSEF.isEmpty())) {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_SEF_FILE_REQUIRED"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}

		// Keeps only the text before " -" and trims it, so a list entry such as "ABC - Some
		// description" becomes "ABC".
		if ((sefEdiSet != null) && (!sefEdiSet.isEmpty()) && (sefEdiSet.indexOf(" -") > -1)) {
			sefEdiSet = sefEdiSet.substring(0, sefEdiSet.indexOf(" -")).trim();
		}

		// A SEF_VERSION value is trimmed; the EDI_RELEASE fallback is used as it stands.
		String sefVersion = (String) this.props.get("SEF_VERSION");
		if (sefVersion != null) {
			sefVersion = sefVersion.trim();
		} else {
			sefVersion = (String) this.props.get("EDI_RELEASE");
		}

		// Runs once when name.xml does not exist yet; otherwise initializeTemplate has already
		// shown its error and false is returned.
		for (File templateFile : initializeTemplate(name)) {
			try {
				// This information box blocks until it is dismissed, so parsing starts only after
				// the user clicks OK.
				MessageBox box = new MessageBox(this.shell, SWT.ICON_INFORMATION | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_PARSING_MAY_TAKE_A_MINUTE"));
				box.open();

				ITemplateBuilder builder = null;

				if (this.isInbound) {
					builder = new EDIInTemplateBuilder(pathToSEF, sefVersion, sefEdiSet);
				} else {
					builder = new EDIOutTemplateBuilder(pathToSEF, sefVersion, sefEdiSet);
					// Tracking reports are refreshed first so the session list is current. Every
					// report named "editracking", in any case, is set as the default, so the last
					// match wins.
					Session.refreshTrackingReports();

					for (TrackingReport tr : (List<TrackingReport>) Session.getAttribute("TRACKING_REPORT")) {
						if ("editracking".equalsIgnoreCase(tr.getName())) {
							((EDIOutTemplateBuilder) builder).setDefaultTrackingReport(tr);
						}
					}

				}

				TemplateGenerator sef = new TemplateGenerator(builder);
				sef.generateTemplate(templateFile);

				// With GENERATE_997 equal to "TRUE", a 997 outbound builder is generated against
				// the same templateFile right after the main template.
				if ((this.isInbound) && ("TRUE".equals(this.props.get("GENERATE_997")))) {
					ITemplateBuilder builder997 = new EDI997OutTemplateBuilder("", "SEF");
					Session.refreshTrackingReports();
					for (TrackingReport tr : (List<TrackingReport>) Session.getAttribute("TRACKING_REPORT")) {
						if ("editracking".equalsIgnoreCase(tr.getName())) {
							((EDI997OutTemplateBuilder) builder997).setDefaultTrackingReport(tr);
						}
					}
					TemplateGenerator edi997Bldr = new TemplateGenerator((EDI997OutTemplateBuilder) builder997);
					edi997Bldr.generateTemplate(templateFile);
				}

				// Only the main generator's errors and warnings decide the message; warnings are
				// cut off after 17, as in displayErrors.
				if (sef.getErrors().size() == 0) {
					box = new MessageBox(this.shell, SWT.ICON_INFORMATION | SWT.OK);
					String message = LocalizedText.getLocalizedString("BOX_TEMPLATE_SUCCESSFULLY_CREATED_FROM_SEF_FILE");
					if (sef.getWarnings().size() > 0) {
						message = message + "\n\n" + LocalizedText.getLocalizedString("DIAG_WARNINGS_TIT");
						message = message + "\n\n";
						int totalWarningCount = 0;
						for (String warning : sef.getWarnings()) {
							message = message + warning + "\n";
							if (totalWarningCount++ <= 15) {
								continue;
							}
							break;
						}
					}

					box.setMessage(message);

					box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
					box.open();
				} else {
					// Errors are not listed; the box points to the client error log file.
					String logPath = this.bc.getBridgeGateRootDir() + File.separator + "client" + File.separator
							+ "BridgeGateClient.err.txt";
					box = new MessageBox(this.shell, SWT.ICON_INFORMATION | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("LBL_ERRORS_OCCURED_CREATING_EDI") + "\n"
							+ logPath);

					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}

				// The tree item is added in both the success and the error case, matching the file
				// that generateTemplate wrote.
				TreeItem newItem = new TreeItem(this.parentItem, SWT.NONE);
				newItem.setText(name);
				if (this.isInbound) {
					newItem.setImage(ImageManager.imgInboundTemplate16);
				} else {
					newItem.setImage(ImageManager.imgOutboundTemplate16);
				}
				newItem.setData("TEMPLATE");
				this.workflowGroupNavigatorTree.setSelection(new TreeItem[] { newItem });

				return true;
			} catch (Exception e1) {
				MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_ATTEMPT_PARSE_SEF_FILE__POSSIBLE_SEF_MALFORMED_OR_VERSION_INCOMP")
						+ e1.getMessage());
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			}
		}
		return false;
	}

	/**
	 * Builds an EDI template from the repository using EDI_RELEASE and EDI_TRX. It runs inside the
	 * busy indicator started by createTemplate(Map), and after success it may also run generate997
	 * when the check box is ticked.
	 */
	private boolean createTemplateFromEDIRepository() {
		String name = this.txtName.getText();
		name = name.toLowerCase().trim();
		this.txtName.setText(name);
		// String concatenation turns a missing property into the text "null" rather than throwing
		// here.
		String releaseUID = "" + this.props.get("EDI_RELEASE");
		String trxSetID = "" + this.props.get("EDI_TRX");

		// Same existence check as initializeTemplate. It is done inline because the generator
		// below takes a relative location and file name, not a File.
		String path = getPathToTemplateFolder();
		File file = new File(path);
		file.mkdirs();
		file = new File(path + File.separator + name + ".xml");
		if (file.exists()) {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		try {
			// The relative location uses "/" and is completed with the direction folder, for
			// example "A/G/inbound_templates".
			String xmlLocation = this.accountName + "/" + this.workflowGroupName + "/";
			TemplateGenerator ediBldr;
			if (this.isInbound) {
				ediBldr = new TemplateGenerator(new EDIInTemplateBuilder(releaseUID, trxSetID));

				xmlLocation = xmlLocation + "inbound_templates";
				ediBldr.generateTemplate(xmlLocation, name + ".xml");
				// GENERATE_997 from the map is a separate route from the btn997 check box handled
				// after the tree item; both can lead to a 997 template.
				if ("TRUE".equals(this.props.get("GENERATE_997"))) {
					ITemplateBuilder builder997 = new EDI997OutTemplateBuilder(releaseUID, trxSetID);
					Session.refreshTrackingReports();
					for (TrackingReport tr : (List<TrackingReport>) Session.getAttribute("TRACKING_REPORT")) {
						if ("editracking".equalsIgnoreCase(tr.getName())) {
							((EDI997OutTemplateBuilder) builder997).setDefaultTrackingReport(tr);
						}
					}
					TemplateGenerator edi997Bldr = new TemplateGenerator(
							(EDI997OutTemplateBuilder) builder997);
					edi997Bldr.generateTemplate(xmlLocation, name + ".xml");
				}
			} else {
				// Outbound generation selects the "editracking" tracking report the same way as
				// the SEF path, with the last match winning.
				EDIOutTemplateBuilder builder = new EDIOutTemplateBuilder(releaseUID, trxSetID);
				Session.refreshTrackingReports();
				for (TrackingReport tr : (List<TrackingReport>) Session.getAttribute("TRACKING_REPORT")) {
					if ("editracking".equalsIgnoreCase(tr.getName())) {
						builder.setDefaultTrackingReport(tr);
					}
				}
				ediBldr = new TemplateGenerator(builder);
				xmlLocation = xmlLocation + "outbound_templates";
				ediBldr.generateTemplate(xmlLocation, name + ".xml");
			}

			MessageBox box = new MessageBox(this.shell, SWT.ICON_INFORMATION | SWT.OK);
			String message = LocalizedText.getLocalizedString("BOX_TEMPLATE_SUCCESSFULLY_CREATED_FROM_EDI_REPOSITORY");
			// Only the main generator's warnings are shown, cut off after 17 as elsewhere.
			if (ediBldr.getWarnings().size() > 0) {
				message = message + "\n\n" + LocalizedText.getLocalizedString("DIAG_WARNINGS_TIT");
				message = message + "\n\n";
				int totalWarningCount = 0;
				for (String warning : ediBldr.getWarnings()) {
					message = message + warning + "\n";
					if (totalWarningCount++ <= 15) {
						continue;
					}
					break;
				}
			}
			box.setMessage(message);

			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();

			TreeItem newItem = new TreeItem(this.parentItem, SWT.NONE);
			newItem.setText(name);
			if (this.isInbound) {
				newItem.setImage(ImageManager.imgInboundTemplate16);
			} else {
				newItem.setImage(ImageManager.imgOutboundTemplate16);
			}
			newItem.setData("TEMPLATE");
			this.workflowGroupNavigatorTree.setSelection(new TreeItem[] { newItem });

			// generate997 runs after the new item is selected and writes its 997 template from the
			// typed name.
			if (this.btn997.getSelection()) {
				generate997();
			}

			return true;
		} catch (Exception e1) {
			// The error box combines the client log path with the exception message expanded
			// through LocalizedText.expandCoreSubString.
			String logPath = this.bc.getBridgeGateRootDir() + File.separator + "client" + File.separator
					+ "BridgeGateClient.err.txt";
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("LBL_ERRORS_OCCURED_CREATING_FROM_EDI_SDR") + " "
					+ logPath + "\n" + LocalizedText.expandCoreSubString(e1.getMessage()));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
		return false;
	}

	/**
	 * Builds an HL7 template from the repository release (HL7_RELEASE) and message structure
	 * (HL7_STRUCT_KEY). Inbound and outbound use different HL7TemplateBuilder calls, and an
	 * optional ACK template follows when btnAck is ticked.
	 */
	private boolean createTemplateFromHL7Repository() {
		String name = this.txtName.getText();
		name = name.toLowerCase().trim();
		this.txtName.setText(name);
		// HL7_RELEASE is concatenated, so a missing value becomes "null". HL7_STRUCT_KEY is
		// dereferenced, so a missing value throws before any file work.
		String releaseUID = "" + this.props.get("HL7_RELEASE");
		String typeStructure = this.props.get(HL7_STRUCT_KEY).toString();
		String path = getPathToTemplateFolder();
		File file = new File(path);
		file.mkdirs();
		file = new File(path + File.separator + name + ".xml");
		if (file.exists()) {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		try {
			HL7TemplateBuilder hl7Bldr = new HL7TemplateBuilder(releaseUID, typeStructure);
			if (this.isInbound) {
				String xmlLocation = this.accountName + "/" + this.workflowGroupName + "/inbound_templates";

				hl7Bldr.createInbound(xmlLocation, name + ".xml");
			} else {
				String xmlLocation = this.accountName + "/" + this.workflowGroupName + "/outbound_templates";

				hl7Bldr.createOutbound(xmlLocation, name + ".xml");
			}

			MessageBox box = new MessageBox(this.shell, SWT.ICON_INFORMATION | SWT.OK);
			String message = LocalizedText.getLocalizedString("BOX_TEMPLATE_SUCCESSFULLY_CREATED_FROM_HL7_REPOSITORY");
			if (hl7Bldr.getWarnings().size() > 0) {
				message = message + "\n\n" + LocalizedText.getLocalizedString("DIAG_WARNINGS_TIT");
				message = message + "\n\n";
				int totalWarningCount = 0;
				for (String warning : hl7Bldr.getWarnings()) {
					message = message + warning + "\n";
					if (totalWarningCount++ <= 15) {
						continue;
					}
					break;
				}
			}
			box.setMessage(message);

			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();

			TreeItem newItem = new TreeItem(this.parentItem, SWT.NONE);
			newItem.setText(name);
			if (this.isInbound) {
				newItem.setImage(ImageManager.imgInboundTemplate16);
			} else {
				newItem.setImage(ImageManager.imgOutboundTemplate16);
			}
			newItem.setData("TEMPLATE");
			this.workflowGroupNavigatorTree.setSelection(new TreeItem[] { newItem });

			// generateAck finds the inbound template through the navigator selection, which points
			// at the item just added.
			if (this.btnAck.getSelection()) {
				generateAck();
			}

			return true;
		} catch (Exception e1) {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("LBL_ERRORS_OCCURED_CREATING_HL7")
					+ LocalizedText.expandCoreSubString(e1.getMessage()));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
		return false;
	}

	/**
	 * Converts an XSD into a template. The XSD property holds a converter object prepared earlier
	 * in the wizard (XSDToInboundTemplate or XSDToOutboundTemplate), and ROOT names the root
	 * element. A null result from saveTemplate counts as a failed save.
	 */
	private boolean createTemplateFromXSD() {
		String name = this.txtName.getText();
		name = name.toLowerCase().trim();
		this.txtName.setText(name);
		// Refuses an existing name.xml before any conversion work.
		String path = getPathToTemplateFolder();
		File file = new File(path);
		file.mkdirs();
		file = new File(path + File.separator + name + ".xml");
		if (file.exists()) {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		try {
			String result = "";
			if (this.isInbound) {
				// A value of the wrong converter class for the direction throws a
				// ClassCastException, which is reported by the parse-error box below.
				XSDToInboundTemplate xsdIn = (XSDToInboundTemplate) this.props.get("XSD");
				String root = (String) this.props.get("ROOT");
				InboundTemplateMaintenance itMaint = xsdIn.createTemplate(root);
				InboundTemplate it = new InboundTemplate();
				it.setInboundTemplateMaintenance(itMaint);
				it.setTemplateLocation(this.accountName + "/" + this.workflowGroupName + "/inbound_templates");
				// The new inbound template gets one conditional entry named "INTERNAL_NEW3" that
				// points at name.xml, and conditionalTemplateFileName is given the relative path
				// that saveTemplate is to write.
				ConditionalTemplate ct = new ConditionalTemplate();
				ct.setName("INTERNAL_NEW3");
				itMaint.conditionalTemplateFileName = (it.getTemplateLocation() + "/" + name + ".xml");
				ct.setTemplateName(name + ".xml");
				it.addCondition(ct);
				// The template directory is created under the account root before saving.
				file = new File(this.bc.getAccountRootDir() + "/" + it.getTemplateLocation());
				file.mkdirs();
				result = itMaint.saveTemplate();
			} else {
				XSDToOutboundTemplate xsdOut = (XSDToOutboundTemplate) this.props.get("XSD");
				String root = (String) this.props.get("ROOT");
				// The outbound maintenance object gets its relative file name directly, and the
				// OutboundTemplate wrapper records the same folder and file.
				OutboundTemplateMaintenance otMaint = xsdOut.createTemplate(root);
				otMaint.setFileName(
						this.accountName + "/" + this.workflowGroupName + "/outbound_templates/" + name + ".xml");
				OutboundTemplate ot = new OutboundTemplate();
				ot.setOutboundTemplateMaintenance(otMaint);
				ot.setTemplateLocation(this.accountName + "/" + this.workflowGroupName + "/outbound_templates");
				ot.setTemplateFileName(name + ".xml");
				// This File is built from the relative template location alone, without the
				// account root prefix.
				file = new File(ot.getTemplateLocation());
				file.mkdirs();
				result = otMaint.saveTemplate();
			}
			// A null result means saveTemplate did not save, so no tree item is added.
			if (result == null) {
				MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_SAVING_TEM"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
			MessageBox box = new MessageBox(this.shell, SWT.ICON_INFORMATION | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEMPLATE_SUCCESSFULLY_CREATED_FROM_XSD_FILE"));
			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();

			TreeItem newItem = new TreeItem(this.parentItem, SWT.NONE);
			newItem.setText(name);
			if (this.isInbound) {
				newItem.setImage(ImageManager.imgInboundTemplate16);
			} else {
				newItem.setImage(ImageManager.imgOutboundTemplate16);
			}
			newItem.setData("TEMPLATE");
			this.workflowGroupNavigatorTree.setSelection(new TreeItem[] { newItem });

			return true;
		} catch (Exception e1) {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_ATTEMPT_PARSE_SCHEMA_DOC__POSSIBLE_ENTERED_ROOT_ELEM_NM_INCORRECTLY__OR_MALFORMED")
					+ e1.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
		return false;
	}

	/**
	 * DTD counterpart of createTemplateFromXSD: it reads the converter from the DTD property and
	 * ROOT, with the same inbound and outbound save steps. The whole body is inside the try, so
	 * failures in the name and path steps also reach the DTD parse-error box.
	 */
	private boolean createTemplateFromDTD() {
		try {
			String name = this.txtName.getText();
			name = name.toLowerCase().trim();
			this.txtName.setText(name);
			// The folder path is built inline here; it is the same path that
			// getPathToTemplateFolder returns.
			String path = this.bc.getAccountRootDir() + File.separator + this.accountName + File.separator
					+ this.workflowGroupName + File.separator;
			if (this.isInbound) {
				path = path + "inbound_templates";
			} else {
				path = path + "outbound_templates";
			}
			File file = new File(path);
			file.mkdirs();
			file = new File(path + File.separator + name + ".xml");
			if (file.exists()) {
				MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}

			String result = "";
			if (this.isInbound) {
				// DTDToInboundTemplate and DTDToOutboundTemplate are chosen by direction, as for
				// XSD; a mismatched value fails the cast and lands in the catch.
				DTDToInboundTemplate dtdit = (DTDToInboundTemplate) this.props.get("DTD");
				String root = (String) this.props.get("ROOT");
				InboundTemplateMaintenance itMaint = dtdit.createTemplate(root);
				InboundTemplate it = new InboundTemplate();
				it.setInboundTemplateMaintenance(itMaint);
				it.setTemplateLocation(this.accountName + "/" + this.workflowGroupName + "/inbound_templates");
				ConditionalTemplate ct = new ConditionalTemplate();
				ct.setName("INTERNAL_NEW3");
				itMaint.conditionalTemplateFileName = (it.getTemplateLocation() + "/" + name + ".xml");
				ct.setTemplateName(name + ".xml");
				it.addCondition(ct);
				file = new File(this.bc.getAccountRootDir() + "/" + it.getTemplateLocation());
				file.mkdirs();
				result = itMaint.saveTemplate();
			} else {
				DTDToOutboundTemplate dtdOut = (DTDToOutboundTemplate) this.props.get("DTD");
				String root = (String) this.props.get("ROOT");
				OutboundTemplateMaintenance otMaint = dtdOut.createTemplate(root);
				otMaint.setFileName(
						this.accountName + "/" + this.workflowGroupName + "/outbound_templates/" + name + ".xml");
				OutboundTemplate ot = new OutboundTemplate();
				ot.setOutboundTemplateMaintenance(otMaint);
				ot.setTemplateLocation(this.accountName + "/" + this.workflowGroupName + "/outbound_templates");
				ot.setTemplateFileName(name + ".xml");
				file = new File(ot.getTemplateLocation());
				file.mkdirs();
				result = otMaint.saveTemplate();
			}
			if (result == null) {
				MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_SAVING_TEM"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
			MessageBox box = new MessageBox(this.shell, SWT.ICON_INFORMATION | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEMPLATE_SUCCESSFULLY_CREATED_FROM_DTD_FILE"));
			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();

			TreeItem newItem = new TreeItem(this.parentItem, SWT.NONE);
			newItem.setText(name);
			if (this.isInbound) {
				newItem.setImage(ImageManager.imgInboundTemplate16);
			} else {
				newItem.setImage(ImageManager.imgOutboundTemplate16);
			}
			newItem.setData("TEMPLATE");
			this.workflowGroupNavigatorTree.setSelection(new TreeItem[] { newItem });

			return true;
		} catch (Exception e1) {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_ATTEMPT_PARSE_DTD_FILE__POSSIBLE_ENTERED_ROOT_ELEM_NM_INCORRECTLY__OR_MALFORMED")
					+ e1.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
		return false;
	}

	/**
	 * Converts sample XML data into a template, using the converter stored under XML and the ROOT
	 * element. It follows the same save steps as createTemplateFromXSD.
	 */
	private boolean createTemplateFromXMLData() {
		try {
			String name = this.txtName.getText();
			name = name.toLowerCase().trim();
			this.txtName.setText(name);
			String path = this.bc.getAccountRootDir() + File.separator + this.accountName + File.separator
					+ this.workflowGroupName + File.separator;
			if (this.isInbound) {
				path = path + "inbound_templates";
			} else {
				path = path + "outbound_templates";
			}
			File file = new File(path);
			file.mkdirs();
			file = new File(path + File.separator + name + ".xml");
			if (file.exists()) {
				MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}

			String result = "";
			if (this.isInbound) {
				XMLToInboundTemplate xmlIn = (XMLToInboundTemplate) this.props.get("XML");
				String root = (String) this.props.get("ROOT");
				InboundTemplateMaintenance itMaint = xmlIn.createTemplate(root);
				InboundTemplate it = new InboundTemplate();
				it.setInboundTemplateMaintenance(itMaint);
				it.setTemplateLocation(this.accountName + "/" + this.workflowGroupName + "/inbound_templates");
				ConditionalTemplate ct = new ConditionalTemplate();
				ct.setName("INTERNAL_NEW3");
				itMaint.conditionalTemplateFileName = (it.getTemplateLocation() + "/" + name + ".xml");
				ct.setTemplateName(name + ".xml");
				it.addCondition(ct);
				file = new File(this.bc.getAccountRootDir() + "/" + it.getTemplateLocation());
				file.mkdirs();
				result = itMaint.saveTemplate();
			} else {
				XMLToOutboundTemplate xmlOut = (XMLToOutboundTemplate) this.props.get("XML");
				String root = (String) this.props.get("ROOT");
				// A missing outbound converter shows an error, then goBack disposes this shell and
				// reopens the earlier page. false is returned so createTemplate(Map) does not
				// dispose the shell again.
				if (xmlOut == null) {
					MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_SAVING_TEM")
							+ " check accounts directory/file permissions. Confirm the xml data is in the correct format. Try again.");
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					goBack();
					return false;
				}
				OutboundTemplateMaintenance otMaint = xmlOut.createTemplate(root);
				otMaint.setFileName(
						this.accountName + "/" + this.workflowGroupName + "/outbound_templates/" + name + ".xml");
				OutboundTemplate ot = new OutboundTemplate();
				ot.setOutboundTemplateMaintenance(otMaint);
				ot.setTemplateLocation(
						this.accountName + "/" + this.workflowGroupName + "/outbound_templates");
				ot.setTemplateFileName(name + ".xml");
				file = new File(ot.getTemplateLocation());
				file.mkdirs();
				result = otMaint.saveTemplate();
			}
			if (result == null) {
				MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_SAVING_TEM"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
			MessageBox box = new MessageBox(this.shell, SWT.ICON_INFORMATION | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEMPLATE_SUCCESSFULLY_CREATED_FROM_XML_FILE"));
			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();

			TreeItem newItem = new TreeItem(this.parentItem, SWT.NONE);
			newItem.setText(name);
			if (this.isInbound) {
				newItem.setImage(ImageManager.imgInboundTemplate16);
			} else {
				newItem.setImage(ImageManager.imgOutboundTemplate16);
			}
			newItem.setData("TEMPLATE");
			this.workflowGroupNavigatorTree.setSelection(new TreeItem[] { newItem });

			return true;
		} catch (Exception e1) {
			e1.printStackTrace();
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_ATTEMPT_PARSE_XML_FILE__POSSIBLE_ENTERED_ROOT_ELEM_NM_INCORRECTLY__OR_MALFORMED")
					+ e1.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
		return false;
	}

	/**
	 * Creates a template by copying an existing template file named by COPYFILE, then resets its
	 * REVISION_ID to "1". This method serves COPY, NCPDP and XML with FROMCOPY, and FHIR.
	 */
	private boolean createTemplateFromCopy() {

		String name = this.txtName.getText();
		// COPYFILE may be given with or without ".xml". A null value throws inside the try below
		// and is reported as a copy error.
		String templateToCopy = (String) this.props.get("COPYFILE");
		name = name.toLowerCase().trim();
		this.txtName.setText(name);
		String path = this.bc.getAccountRootDir() + File.separator + this.accountName + File.separator
				+ this.workflowGroupName + File.separator;
		if (this.isInbound) {
			path = path + "inbound_templates";
		} else {
			path = path + "outbound_templates";
		}
		File file = new File(path);
		file.mkdirs();
		file = new File(path + File.separator + name + ".xml");
		if (file.exists()) {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		try {
			byte[] data = new byte[1024];
			int totalCount = 0;
			// Strips one trailing ".xml" and adds it back, so "a/b/t.xml" and "a/b/t" both open
			// "a/b/t.xml".
			if (templateToCopy.endsWith(".xml")) {
				templateToCopy = templateToCopy.substring(0, templateToCopy.lastIndexOf(".xml"));
			}
			FileInputStream fis = new FileInputStream(templateToCopy + ".xml");
			BufferedInputStream bis = new BufferedInputStream(fis);

			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			int byteCount;
			// Byte-for-byte copy in 1024-byte blocks until read returns -1.
			while ((byteCount = bis.read(data, 0, 1024)) > -1) {
				totalCount += byteCount;
				bos.write(data, 0, byteCount);
			}
			bis.close();
			fis.close();
			bos.close();
			fos.close();
			// The copy is read back as UTF-8 and each line is rebuilt, so the revision is reset
			// whatever its old value.
			BufferedReader br = UnicodeSupport.createBufferedReader(file, "UTF-8");
			StringBuffer buffer = new StringBuffer();
			String str = "";
			while ((str = br.readLine()) != null) {
				// Keeps the text up to REVISION_ID, skips past the next two quotes, and inserts
				// ="1". For example, "<INFO REVISION_ID=\"7\"></INFO>" becomes "<INFO
				// REVISION_ID=\"1\"></INFO>". Only the first REVISION_ID on a line is rewritten.
				if (str.indexOf("REVISION_ID") != -1) {
					String pre = str.substring(0, str.indexOf("REVISION_ID") + "REVISION_ID".length());
					str = str.substring(str.indexOf("REVISION_ID") + "REVISION_ID".length());
					str = str.substring(str.indexOf("\"") + 1);
					str = str.substring(str.indexOf("\"") + 1);
					str = pre + "=\"1\"" + str;
				}
				// Every line is written back with a CRLF ending, whatever the source used.
				buffer.append(str + "\r\n");
			}
			br.close();
			BufferedWriter bw = null;

			// An IOException while rewriting is ignored, and the method still reports success with
			// the copied bytes on disk.
			try {
				bw = UnicodeSupport.createBufferWriter(file, "UTF-8");
				bw.write(buffer.toString());
				bw.flush();
				bw.close();
			} catch (IOException e) {
			}
		} catch (Exception e) {
			// Covers a missing source file, a null COPYFILE and read errors; no tree item is
			// added.
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_COPYING_TEMPLATE") + e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}

		MessageBox box = new MessageBox(this.shell, SWT.ICON_INFORMATION | SWT.OK);
		box.setMessage(LocalizedText.getLocalizedString("BOX_TEMPLATE_SUCCESSFULLY_CREATED_FROM_EXISTING_TEMPLATE"));
		box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
		box.open();

		TreeItem newItem = new TreeItem(this.parentItem, SWT.NONE);
		newItem.setText(name);
		if (this.isInbound) {
			newItem.setImage(ImageManager.imgInboundTemplate16);
		} else {
			newItem.setImage(ImageManager.imgOutboundTemplate16);
		}
		newItem.setData("TEMPLATE");
		this.workflowGroupNavigatorTree.setSelection(new TreeItem[] { newItem });

		return true;
	}

	/**
	 * Builds a CSV template from the file at PATH or from raw CSV_DATA text, with PATH taking
	 * priority. FLD_DELIM and REC_DELIM choose the delimiters, and the result is reported through
	 * displayErrors.
	 */
	private boolean createTemplateFromCSV() {
		if (this.props.containsKey("PATH") && this.props.get("PATH") != null
				&& !this.props.get("PATH").toString().isEmpty()) {
			try {
				for (String csvPath : GeneralUtil.safeCast(this.props.get("PATH"), String.class)) {
					InputStream csvFile = new FileInputStream(csvPath);
					// A missing or non-String delimiter falls back to "," for fields and "\n" for
					// records.
					String fldDelim = GeneralUtil
							.safeCast(this.props.get("FLD_DELIM"), String.class)
							.getOrElse(",");
					String recDelim = GeneralUtil
						.safeCast(this.props.get("REC_DELIM"), String.class)
						.getOrElse("\n");
					ITemplateBuilder builder = this.isInbound
							? new InboundCSVTemplateBuilder(csvFile, fldDelim, recDelim)
							: new OutboundCSVTemplateBuilder(csvFile, fldDelim, recDelim);
					boolean success = createTemplate(builder);
					displayErrors(builder);
					return success;
				}
			} catch (FileNotFoundException e) {
				MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("ERR_NO_CSV_DATA_FILE") + e.getMessage());
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
		} else if (this.props.containsKey("CSV_DATA") && this.props.get("CSV_DATA") != null
				&& !this.props.get("CSV_DATA").toString().isEmpty()) {
			// Raw CSV text is fed to the builder as UTF-8 bytes; any exception here ends in the
			// ERR_NO_CSV_DATA box.
			try {
				for (String csvData : GeneralUtil.safeCast(this.props.get("CSV_DATA"), String.class)) {
					InputStream csvFile = new ByteArrayInputStream(csvData.getBytes("UTF-8"));
					String fldDelim = GeneralUtil
						.safeCast(this.props.get("FLD_DELIM"), String.class)
						.getOrElse(",");
					String recDelim = GeneralUtil
						.safeCast(this.props.get("REC_DELIM"), String.class)
						.getOrElse("\n");
					ITemplateBuilder builder = this.isInbound
							? new InboundCSVTemplateBuilder(csvFile, fldDelim, recDelim)
							: new OutboundCSVTemplateBuilder(csvFile, fldDelim, recDelim);
					boolean success = createTemplate(builder);
					displayErrors(builder);
					return success;
				}
			} catch (Exception e) {
				MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("ERR_NO_CSV_DATA") + e.getMessage());
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}
		} else {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("ERR_NO_CSV_DATA_FILE_OR_RAW_DATA"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		return false;
	}

	/**
	 * A template with no TYPE is an empty CSV template.
	 */
	private boolean createEmptyTemplate() {
		return createEmptyTemplate("CSV");
	}

	/**
	 * Writes a fixed XML skeleton, with a CSV file type, comma delimiter and CRLF line delimiter,
	 * to name.xml and adds it to the tree. The inbound skeleton carries URLDECODE and UNCSV flags;
	 * the outbound one carries URLENCODE and a BODY with LOOP="SINGLE".
	 */
	private boolean createEmptyTemplate(String dataType) {
		String name = this.txtName.getText();
		name = name.toLowerCase().trim();
		this.txtName.setText(name);

		String path = getPathToTemplateFolder();
		File file = new File(path);
		file.mkdirs();
		file = new File(path + File.separator + name + ".xml");
		if (file.exists()) {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		try {
			// The file is created first; an IOException, for example from a missing permission, is
			// reported through the catch below.
			file.createNewFile();

			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			// replaceAll swaps the quoted "CSV" for the requested type, so
			// createEmptyTemplate("JSON") writes FILETYPE="JSON". DELIMITER holds a URL-encoded
			// comma, "%2C".
			String data = (this.isInbound
					? "<?xml version=\"1.0\" ?><TEMPLATE><TEMPLATE_HEADER><INFO VERSION=\"6.0\"></INFO><INFO DELIMITER=\"%2C\"></INFO><INFO LINEDELIMITER=\"CRLF\"></INFO><INFO TRIMDATA=\"FALSE\"></INFO><INFO URLDECODE=\"FALSE\"></INFO><INFO REVISION_ID=\"0\"></INFO><INFO FILETYPE=\"CSV\"></INFO><INFO UNCSV=\"FALSE\"></INFO></TEMPLATE_HEADER><BODY></BODY></TEMPLATE>"
					: "<?xml version=\"1.0\" ?><TEMPLATE><TEMPLATE_HEADER><INFO VERSION=\"6.0\"></INFO><INFO DELIMITER=\"%2C\"></INFO><INFO LINEDELIMITER=\"CRLF\"></INFO><INFO TRIMDATA=\"FALSE\"></INFO><INFO URLENCODE=\"FALSE\"></INFO><INFO REVISION_ID=\"0\"></INFO><INFO FILETYPE=\"CSV\"></INFO></TEMPLATE_HEADER><BODY LOOP=\"SINGLE\"></BODY></TEMPLATE>")
					.replaceAll("\"CSV\"", "\"" + dataType + "\"");
			out.write(data);
			out.flush();
			out.close();
		} catch (Exception e) {
			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_CREATING_NEW_IN_TEM")
					+ e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		// Unlike the other create methods, this one shows no success box; the selected new item is
		// the only feedback.
		TreeItem newItem = new TreeItem(this.parentItem, SWT.NONE);
		newItem.setText(name);
		newItem.setData("TEMPLATE");
		if (this.isInbound) {
			newItem.setImage(ImageManager.imgInboundTemplate16);
		} else {
			newItem.setImage(ImageManager.imgOutboundTemplate16);
		}
		this.workflowGroupNavigatorTree.setSelection(new TreeItem[] { newItem });

		return true;
	}


	/**
	 * Builds an inbound database template from the SELECT statement in the file at PATH. It always
	 * writes to inbound_templates and uses the inbound icon, whatever the screen direction.
	 */
	private boolean createTemplateFromSQL() {

		String name = this.txtName.getText().toLowerCase().trim();
		this.txtName.setText(name);
		String pathToSQL = (String) this.props.get("PATH");

		MessageBox box = null;
		// The existence check uses the current direction's folder, while the template itself is
		// written to inbound_templates below.
		String path = getPathToTemplateFolder();
		File file = new File(path);
		file.mkdirs();
		file = new File(path + File.separator + name + ".xml");
		if (file.exists()) {
			box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_TEM_NM_ALREADY_EXISTS__CHOOSE_ANOTHER"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}
		try {
			String xmlLocation = this.accountName + "/" + this.workflowGroupName + "/inbound_templates";

			// getFileContentsAsString returns the text starting at the first SELECT, or "" when
			// there is none. The empty case is turned into a localized error through the exception
			// below.
			String sql = getFileContentsAsString(new File(pathToSQL));

			if (sql.length() == 0) {
				throw new Exception(LocalizedText.getLocalizedString("BOX_SQL_MUST_BEGIN_WITH_SELECT"));
			}

			// SQLVerifier parses the statement into an SQLBundle of selected fields and select
			// modifiers, which createInbound turns into a record.
			SQLBundle sqlb = new SQLVerifier().parse(sql);

			// Prints the parsed bundle to standard output.
			System.out.println(sqlb.toFullString());

			createInbound(xmlLocation, name + ".xml", sql, sqlb);

			box = new MessageBox(this.shell, SWT.ICON_INFORMATION | SWT.OK);
			String message = LocalizedText.getLocalizedString("BOX_IN_TEM_SUCCESSFULLY_CREATED_FROM_SQL_FILE");

			box.setMessage(message);
			box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
			box.open();

			TreeItem newItem = new TreeItem(this.parentItem, SWT.NONE);
			newItem.setText(name);

			newItem.setImage(ImageManager.imgInboundTemplate16);

			newItem.setData("TEMPLATE");
			this.workflowGroupNavigatorTree.setSelection(new TreeItem[] { newItem });

			return true;
		} catch (Throwable t) {
			// Throwable is caught, so errors as well as exceptions from parsing and writing end up
			// in this box with their toString text.
			box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_ATTEMPT_PARSE_SQL_FILE")
					+ t.toString());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
		return false;
	}

	/**
	 * Reads the whole file as UTF-8 in 1024-char chunks and drops everything before the first
	 * "SELECT", matched without regard to case. For example, "-- header\nselect a from t" becomes
	 * "select a from t".
	 */
	private String getFileContentsAsString(File file) throws Exception {
		String sql = "";
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			br = UnicodeSupport.createBufferedReader(file, "UTF-8");
			char[] inChar = new char[1024];
			int size = 0;
			while ((size = br.read(inChar)) > -1) {
				sb.append(inChar, 0, size);
			}
			sql = sb.toString();

			// With no SELECT anywhere, the result is "". createTemplateFromSQL treats that as the
			// error case.
			if (sql.toUpperCase().indexOf("SELECT") != -1) {
				sql = sql.substring(sql.toUpperCase().indexOf("SELECT"));
			} else {
				sql = "";
			}
		} finally {
			// The reader is closed in finally, so a failed read does not leave it open; a close
			// failure is only printed.
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return sql;
	}

	/**
	 * Writes an inbound template for a SQL query: one SELECT record whose fields are the query's
	 * columns, plus a clause holding the text from FROM onward. The empty file is created first so
	 * the maintenance object has a target.
	 */
	@SuppressWarnings("unchecked")
	private void createInbound(String xmlFileLocation, String xmlFileName, String sql, SQLBundle sqlb)
			throws Exception {
		InboundTemplate it = new InboundTemplate();
		InboundTemplateMaintenance itMaint = null;
		ArrayList records = new ArrayList<>();
		ConditionalTemplate ct = new ConditionalTemplate();
		// The path is account root + "/" + xmlFileLocation + "/" + xmlFileName.
		File file = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + xmlFileLocation + "/"
				+ xmlFileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		// The single condition is named "INTERNAL_NEW", and the maintenance object is fetched by
		// that same name.
		ct.setName("INTERNAL_NEW");
		ct.setTemplateName(xmlFileName);
		it.addCondition(ct);
		it.setTemplateLocation(xmlFileLocation);
		itMaint = it.getInboundTemplateMaintenance("INTERNAL_NEW");
		// The header marks the file type as DATABASE with an empty sub-type.
		Map info = itMaint.getTemplateHeader();
		info.put("SUB_TYPE", "");
		info.put("FILETYPE", "DATABASE");
		// setConditions(null) leaves the template without record conditions. The record below is
		// added to the same list object handed to setRecordList before saveTemplate runs.
		itMaint.setRecordList(records);
		itMaint.setConditions(null);
		com.norsalor.bridgegate.Record record = new com.norsalor.bridgegate.Record();
		record.setName(LocalizedText.getLocalizedString("UNNAMED"));
		record.setParent("NONE");
		record.setQueryType("SELECT");
		// A bundle without fields saves a record with no fields and no clause.
		if (sqlb.getSqlFields() != null) {
			String selMod = sqlb.getSelectModifiers();
			boolean selModApplied = false;
			Iterator iter = sqlb.getSqlFields().iterator();
			while (iter.hasNext()) {
				SQLField fld = (SQLField) iter.next();
				String tab = "";
				if (fld.getTableName() != null) {
					tab = fld.getTableName().trim();
				}
				String col = "";
				if (fld.getColumn() != null) {
					col = fld.getColumn().trim();
				}
				// The select modifier is put in front of the first field only, and that field's
				// table is folded into its column. For example, modifier "DISTINCT" with table "T"
				// and column "A" gives column "DISTINCT T.A" with an empty table; later fields are
				// unchanged.
				if ((!selModApplied) && (selMod != null) && (!selMod.trim().equals(""))) {
					if ((tab == null) || (tab.trim().equals(""))) {
						col = selMod.trim() + " " + col;
					} else {
						col = selMod.trim() + " " + tab + "." + col;
					}
					tab = "";
					selModApplied = true;
				}
				Field field = new Field();
				field.setDescr(col);
				field.setFieldName(col);
				field.setMapName(col);
				field.setColumnName(col);
				field.setTableName(tab);
				// A missing column type defaults to the localized ALPHA type.
				if ((fld.getColumnType() == null) || (fld.getColumnType().trim().length() == 0)) {
					field.setFieldType(LocalizedText.getLocalizedString("ALPHA"));
				} else {
					field.setFieldType(fld.getColumnType());
				}
				record.getFieldList().add(field);
			}
			// The word-boundary regex matches FROM in any case but not inside names such as
			// "FROMDATE". For "SELECT a FROM t WHERE x=1", the clause text is "FROM t WHERE x=1".
			java.util.regex.Matcher fromMatcher = java.util.regex.Pattern.compile("\\bFROM\\b", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(sql);
			int index = fromMatcher.find() ? fromMatcher.start() : -1;
			if (index != -1) {
				String fromString = sql.substring(index);
				// The whole FROM-onward text is stored as a Clause of kind "WHERE"; no clause is
				// added when the SQL has no FROM.
				Clause clause = new Clause("WHERE", fromString);
				ArrayList list = new ArrayList();
				list.add(clause);
				record.setClauseList(list);
			}
		}
		// The record joins the list before saveTemplate, so it is included in the saved file.
		records.add(record);
		itMaint.saveTemplate();
	}

	/**
	 * Generates a 997 outbound template for the inbound EDI template just created, picking the
	 * version from EDI_RELEASE. Any exception is only printed, so a failure here never undoes the
	 * main template.
	 */
	private void generate997() {
		try {
			// The current sash is cast to InboundSash, since 997 generation is offered only on the
			// inbound screen.
			ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
			InboundSash inboundSash = (InboundSash) currentSash;
			inboundSash.workflowNavigatorTree.getSelection();

			String name = this.txtName.getText();
			name = name.toLowerCase().trim();
			this.txtName.setText(name);
			String fileName = name + ".xml";
			String fileLocation = this.accountName + File.separator + this.workflowGroupName + File.separator
					+ "inbound_templates";

			InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
					.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

			// "5010H2" and "5010" map to "5010"; every other release, "null" included, maps to
			// "4010".
			String version = "" + this.props.get("EDI_RELEASE");

			ITemplateBuilder builder997 = new EDI997OutTemplateBuilder(
					version.equals("5010H2") || version.equals("5010") ? "5010" : "4010", "997");

			Session.refreshTrackingReports();
			for (TrackingReport tr : (List<TrackingReport>) Session.getAttribute("TRACKING_REPORT")) {
				if ("editracking".equalsIgnoreCase(tr.getName())) {
					((EDI997OutTemplateBuilder) builder997).setDefaultTrackingReport(tr);
				}
			}

			TemplateGenerator ediBldr = new TemplateGenerator((EDI997OutTemplateBuilder) builder997);
			// The generator gets the inbound template's relative location and file name, built
			// with the platform separator.
			ediBldr.generateTemplate(fileLocation, fileName);

			// The displayed name is "997_" plus the localized word for "for" plus "_" plus the
			// template name; it fills the placeholder of the success text.
			String newName = "997_" + LocalizedText.getLocalizedString("FOR") + "_" + name;
			if (ediBldr.isTemplateCreated()) {
				MessageBox box = new MessageBox(this.shell, SWT.ICON_INFORMATION | SWT.OK);
				DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("LBL_997_GENERATION_SUCCESSFUL"));
				dt.setNextPlaceHolder(newName);
				box.setMessage(dt.getText().toLowerCase().trim());
				box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
				box.open();
			} else {
				MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_CREATING_NEW_OUT_TEM")
						+ "\n" + newName + "\n\n"
						+ LocalizedText.getLocalizedString("BOX_ERR_CANNOT_PARSE_INBOUND_EDI_FORMAT"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Generates an HL7 ACK outbound template for the inbound template selected in the inbound
	 * navigator, which is the item createTemplateFromHL7Repository just selected. With no
	 * selection, or a selected item without a parent, nothing is generated.
	 */
	private void generateAck() {
		try {
			ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
			InboundSash inboundSash = (InboundSash) currentSash;
			// This reads the inbound sash's own tree, not workflowGroupNavigatorTree, to find the
			// template.
			TreeItem[] items = inboundSash.workflowNavigatorTree.getSelection();
			if (items.length <= 0) {
				return;
			}

			TreeItem item = items[0];
			TreeItem parentItem = item.getParentItem();
			// The parent gives the workflow group name, which builds both the inbound source
			// folder and the outbound ACK folder.
			if (parentItem != null) {
				String fileName = item.getText() + ".xml";
				String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
				String wfGroupName = parentItem.getText();
				String fileLocation = accountName + File.separator + wfGroupName + File.separator
						+ "inbound_templates";

				// The ACK file is "ack_" plus the localized word for "for" plus "_" plus the
				// inbound file name, including ".xml", and goes into outbound_templates.
				String ackFileName = "ack_" + LocalizedText.getLocalizedString("FOR") + "_" + fileName;
				String ackFileLocation = accountName + File.separator + wfGroupName + File.separator
						+ "outbound_templates";

				String version = "" + this.props.get("HL7_RELEASE");

				// HL7_RELEASE "25" keeps "25"; any other value, "null" included, uses "28" for the
				// ACK.
				HL7TemplateBuilder hl7ackBldr = new HL7TemplateBuilder(version.equals("25") ? "25" : "28", "ACK");
				// The ACK builder is told both where to write the ACK and which inbound template
				// it answers.
				hl7ackBldr.createACKForInbound(ackFileLocation, ackFileName, fileLocation, fileName);

				String newName = "ack_" + LocalizedText.getLocalizedString("FOR") + "_" + item.getText();
				// isAckCreated decides between the success box, which names the ACK without
				// ".xml", and the error box.
				if (hl7ackBldr.isAckCreated()) {
					MessageBox box = new MessageBox(this.shell, SWT.ICON_INFORMATION | SWT.OK);
					DynamicText dt = new DynamicText(
							LocalizedText.getLocalizedString("LBL_HL7__ACK_GENERATION_SUCCESSFUL"));
					dt.setNextPlaceHolder(newName);
					box.setMessage(dt.getText());
					box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
					box.open();
				} else {
					MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_CREATING_NEW_OUT_TEM")
							+ "\n" + newName + "\n\n"
							+ LocalizedText.getLocalizedString("BOX_ERR_CANNOT_PARSE_INBOUND_HL7_FORMAT"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
