package com.norsalor.bridgegate.gui.screen.adapter;

import com.ibm.wsdl.extensions.schema.SchemaImpl;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.adapter.credentials.AuthenticationComposite;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.workflow.CachedWSDL;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.callbacks.LayoutCallback;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.GeneralUtil;
import java.io.File;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import com.norsalor.bridgegate.Field;
import org.eclipse.swt.widgets.Control;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.screen.workflow.DataProvider;
import java.util.Arrays;
import org.eclipse.swt.widgets.MessageBox;
import com.norsalor.bridgegate.adapter.webservices.KerberosCredentials;
import com.norsalor.bridgegate.auth.AuthenticationServices;
import com.norsalor.bridgegate.workflow.KerberosCachedWSDL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.ibm.wsdl.BindingOperationImpl;
import com.ibm.wsdl.PartImpl;
import com.ibm.wsdl.PortImpl;
import com.ibm.wsdl.extensions.soap.SOAPBindingImpl;
import com.ibm.wsdl.extensions.soap12.SOAP12BindingImpl;
import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.xml.namespace.QName;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.norsalor.bridgegate.workflow.Translate;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap12.SOAP12Address;

/**
 * attributeMap, predefinedAttrMap, getFontForControl and loadX509Aliases are not declared in this
 * class, so they come from the SSLAdapterBase hierarchy; attributeMap is the map every
 * operation-tab control reads at build time and writes on each change.
 */
public class WebServiceAdapter extends SSLAdapterBase {

	/**
	 * Top-level shell fetched from the session in init; it parents every error MessageBox and the
	 * WSDL FileDialog.
	 */
	Shell shell;

	Composite adapterComposite, operationComposite, inValuesComposite, outValuesComposite;
	/**
	 * tab0 holds the operation settings; tab1 and tab2 are created only outside the data
	 * connection dialog, so they stay null there, which the tab selection listener checks before
	 * comparing titles.
	 */
	TabFolder tabFolder;
	TabItem tab0, tab1, tab2;
	// Labels
	Label lblPath, lblServiceEndpointURL, lblTargetNamespace, lblOperationName, lblSoapAction, lblTimeOut, lblBinding,
			lblBindingOperation, lblBindingService, lblSoapPrefix;
	// Edit Text
	Text txtPath, txtServiceEndpointURL, txtTargetNamespace, txtOperationName, txtSoapAction, txtTimeOut, txtSoapPrefix;
	/**
	 * The "..." buttons that open the session variable wizard are created only outside the data
	 * connection dialog, so code that touches them first checks isDataConnectionDialog.
	 */
	Button btnPath, btnServiceEndpointURL, btnTargetNamespace, btnOperationName, btnSoapAction, btnUserName, btnPassword,
			btnSoapBodyAsResult, btnTimeout, btnKeyAlias;
	/**
	 * Its checked state mirrors the USE_WSDL attribute and decides whether the WSDL path and
	 * binding combos or the hand-typed endpoint fields are enabled.
	 */
	public Button btnUseWSDL;
	/*GUI vars*/
	Combo cmbBinding, cmbBindingOperation, cmbBindingService;
	/**
	 * Null until createInboundAdapter builds it, which is why setAdapterMap tests it before
	 * forwarding a new attribute map.
	 */
	private AuthenticationComposite cmpAuthentication;

	/**
	 * Not created in the data connection dialog; layoutWidgets then attaches the body-as-result
	 * checkbox directly below the SSL type combo instead.
	 */
	public Button btnHeaderFields;
	/**
	 * Editable drop-down filled with key aliases from the configured keystore; an empty entry
	 * removes KEY_ALIAS from the attribute map rather than storing an empty string.
	 */
	private Combo cmbKeyAlias;
	private Label lblKeyAlias;

	// Values (in-bound and out-bound)
	Tree inValuesTree;
	Label lblInRecordType, lblInMapName, lblInFieldType, lblInConvertCase, lblInConstantValue, lblInPadDir, lblInFillChar,
			lblInOnError, lblOutbound;
	/**
	 * cmbInRecordType chooses the source of an in value; for SESSION_DATA, cmbWfItem and then
	 * cmbOutbound narrow the choice before cmbInMapName lists the variables that can be picked.
	 */
	Combo cmbInRecordType, cmbInMapName, cmbInFieldType, cmbInConvertCase, cmbInPadDir, cmbInFillChar, cmbInOnError, cmbWfItem,
			cmbOutbound;
	/**
	 * Holds a constant value; its items are either the schema enumeration values of the field or
	 * the localized constant types.
	 */
	CustomCombo1 cmbInConstantValue;
	Label lblInValueName, lblInPattern, lblInConstantRepeat, lblInLength, lblInPrecision, lblInPrecisionOut, lblWfItem;
	Text txtInValueName, txtInPattern, txtInConstantRepeat, txtInLength, txtInPrecision, txtInPrecisionOut;
	Button btnInPattern, btnInQuoteData, btnInTrimData, btnAdvancedProperties, btnUseRoundingForFloats,
			btnDontEscapeXML, btnRefreshWSDL;

	/**
	 * Lists the out values; each TreeItem carries its Field as data, the same object that sits in
	 * outValuesList.
	 */
	Tree outValuesTree;
	/**
	 * Radio pair that mirrors Field.writeToResponse: result when true, session variable when
	 * false, and the handlers keep exactly one of them selected.
	 */
	Button btnUseAsResult, btnUseInSession;
	Label lblOutValueName;
	/**
	 * Session variable name; it is stored as the out value Field's map name and blanked whenever
	 * the value is written to the response instead.
	 */
	Text txtOutValueName, txtSessionVar;

	// Options
	Button btnReceiveSyncResponse, btnSoapBodySendSource, btnMaintainSession, btnDisableChunkedData;

	/**
	 * Context flags derived from the mask in init; they decide which widgets exist, the tab folder
	 * height and which workflow objects supply the field lists.
	 */
	boolean isDataConnectionDialog = false;
	boolean isWorkFlowScreen = false;
	boolean isErrorHandlerScreen = false;
	/** Whether or not this screen is the Send Data screen */
	boolean isSendDataScreen = false;
	/**
	 * Set when mask bit 0x10 is present; init then reads the field lists of a GetData workflow
	 * item.
	 */
	boolean isGetDataScreen = false;
	/**
	 * Initial MAINTAIN_SESSION state read during createInboundAdapter; the checkbox handler writes
	 * only the attribute, not this flag.
	 */
	boolean isMaintainSession = false;
	/**
	 * Set by createOutboundAdapter before the shared build and cleared again at the end of
	 * layoutWidgets, so it holds true only while the screen is being built.
	 */
	boolean isOutboundPDC = false;

	/**
	 * Read-only combo of TLS protocol names; choosing the SELECT entry removes SSL_TYPE from the
	 * attribute map.
	 */
	private Combo cmbSSLType;
	private Label lblSSLType;
	/**
	 * Only assigned in the data connection dialog; a non-null value is the signal, checked by the
	 * handlers, to mark that dialog dirty.
	 */
	DataConnectionDialog dialog;
	/**
	 * Bit mask passed to init; the bits used here are 2, 4, 8, 0x10 and 0x20.
	 */
	int mask;
	/**
	 * Reference to this adapter for the anonymous listeners, where "this" would mean the listener;
	 * it is handed to the popup menu factories.
	 */
	WebServiceAdapter wsa;

	/*Operational vars*/
	ArrayList inValuesList = new ArrayList();
	/**
	 * Both lists start empty and init swaps in the field lists of the workflow item or template
	 * being edited; later additions and removals act on the lists the getters returned.
	 */
	ArrayList outValuesList = new ArrayList();

	/**
	 * Tree items whose Field the in/out handlers edit; resetInOutTabs sets them back to null, so
	 * handlers run with no selection fail and are reported through ExceptionScreen.
	 */
	TreeItem lastSelectedInValuesItem, lastSelectedOutValuesItem;

	/**
	 * Parsed WSDL holder; null until testWSDL or processWSDL loads one, and set back to null by
	 * resetWSDLInfo.
	 */
	CachedWSDL cachedWSDL = null;
	/**
	 * Binding style taken from the SOAP binding extension, defaulting to "document";
	 * populateInAndOutTreesFromWSDL compares it without regard to case against "document" and
	 * "rpc".
	 */
	String wsdlStyle = "document";
	/**
	 * Bindings that carry a SOAP 1.1 or SOAP 1.2 binding extension; cmbBinding lists their local
	 * names after its leading SELECT entry.
	 */
	ArrayList soapBindingsList = new ArrayList();
	/**
	 * BindingOperationImpl objects of the selected binding, matched to the operations combo by
	 * operation name; refreshWSDL puts a saved copy back when a reload fails.
	 */
	ArrayList operationsList = new ArrayList();
	/**
	 * Ports from every service in the definition whose binding QName equals the selected binding;
	 * the service combo shows their port names.
	 */
	ArrayList servicePortsList = new ArrayList();
	/**
	 * First SchemaImpl in the WSDL types section; its DOM element is searched for request and
	 * response elements and for enumerated simple types.
	 */
	SchemaImpl schema = null;

	/**
	 * True while the screen is built and during a refresh; processWSDL then keeps the in/out lists
	 * and populateOpAndSrvCombos keeps the endpoint, request element and SOAP action.
	 */
	boolean initialLoad = true;


	/**
	 * Entry point: stores the attribute maps and mask, resolves the context flags and field lists,
	 * and builds either the inbound or the outbound form; when neither bit 0x10 nor 0x20 is set,
	 * no widgets are created here.
	 */
	@Override
	public void init(Composite adapterComposite, HashMap hm, HashMap predDefMap, int mask) {
		// Saved before any listener is created, because the WSDL checkbox and tab builders pass it
		// to MenubarManager from inside anonymous classes.
		wsa = this;
		this.attributeMap = hm;
		this.predefinedAttrMap = predDefMap;
		this.mask = mask;


		// Every MessageBox and FileDialog opened later uses this shell, so it must be in the
		// session before init runs.
		shell = (Shell) Session.getAttribute("SHELL");

		// mask bits: 8 data connection dialog, 2 workflow screen, 0x10 inbound, 0x20 outbound, 4 error handler
		if ((mask & 8) != 0) {
			isDataConnectionDialog = true;
			dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
		} else if ((mask & 2) != 0) {
			isWorkFlowScreen = true;
		}

		// Bit 0x10 is tested first, so a mask carrying both 0x10 and 0x20 builds only the inbound
		// form.
		if ((mask & 0x10) != 0) {
			isGetDataScreen = true;
			TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;

			// A disposed item or one that holds no GetData leaves both lists empty, so the trees
			// open with nothing selected.
			if (treeItem != null && !treeItem.isDisposed() && treeItem.getData() instanceof GetData) {
				inValuesList = ((GetData) treeItem.getData()).getInboundFieldList();
				outValuesList = ((GetData) treeItem.getData()).getOutboundFieldList();
			}

			createInboundAdapter(adapterComposite);
		} else if ((mask & 0x20) != 0) {
			// Inside the outbound branch, bit 4 takes precedence over bit 2, so an error handler
			// template wins over a Send Data item when both bits are set.
			if ((mask & 4) != 0) {
				isErrorHandlerScreen = true;
				ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
				Tree ehTree = ((WorkflowSash) currentSash).errorHandlerScreen.errorHandlerTree;
				if (ehTree != null) {
					// Uses the first selected node of the error handler tree, so that tree must
					// have a selection whose data is an OutboundTemplate.
					OutboundTemplate ot = (OutboundTemplate) ehTree.getSelection()[0].getData();
					inValuesList = ot.getInboundFieldList();
					outValuesList = ot.getOutboundFieldList();
				}
			} else if ((mask & 2) != 0) {
				isSendDataScreen = true;
				TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
				// Assumes the selected workflow tree item holds a SendData; its outbound template
				// supplies both field lists.
				if (treeItem != null) {
					inValuesList = ((SendData) treeItem.getData()).getOutboundTemplate().getInboundFieldList();
					outValuesList = ((SendData) treeItem.getData()).getOutboundTemplate().getOutboundFieldList();
				}
			}
			// createOutboundAdapter sets isOutboundPDC and then builds the same form as the
			// inbound path.
			createOutboundAdapter(adapterComposite);
		}


		// Runs after every widget exists so the styling pass reaches all of them, including the
		// in/out tabs.
		Utils.changeStyles(adapterComposite);
	}

	/**
	 * Besides the base class handling, the new map is passed on to the authentication composite so
	 * its controls read and write the same map.
	 */
	@Override
	public void setAdapterMap(HashMap attributeMap) {
		super.setAdapterMap(attributeMap);
		if (cmpAuthentication != null)
			cmpAuthentication.setAttributes(attributeMap);
	}

	/**
	 * The flag is set before the shared build so the authentication services lookup and the
	 * synchronous response checkboxes see the outbound context.
	 */
	@Override
	public void createOutboundAdapter(Composite comp) {
		isOutboundPDC = true;
		createInboundAdapter(comp);
	}

	// Adapter screen for web service connections: the tab folder, the operation controls, the WSDL
	// binding fields, the authentication, timeout and SSL controls, and the synchronous
	// response options.

	@Override
	public void createInboundAdapter(Composite comp) {

		// Builds the operation tab from attributeMap, then the in/out tabs, and finally restores
		// the WSDL combos from the stored attributes; the order matters because
		// resetOpsEnabledOrDisabled, layoutWidgets and initWSDLInfoFromXML all expect the widgets
		// created above them.
		adapterComposite = comp;
			
		tabFolder = new TabFolder(adapterComposite, SWT.NONE);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 14);
		data.left= new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		// Send Data screens and the data connection dialog get 660 pixels for the extra checkbox
		// rows; every other context gets 616.
		if (isSendDataScreen) {
			data.height = 660;
		} else {
			data.height = 616;
		}
		if (isDataConnectionDialog) {
			data.height = 660;
		}
		tabFolder.setLayoutData(data);
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Tabs are told apart by their titles; switching to the in or out tab rebuilds
				// that tree from its list and selects the first entry, so edits made elsewhere
				// show up.
				if (tab1 != null && !tab1.isDisposed() && tab1.getText() != null && tab1.getText().equals(tabFolder.getSelection()[0].getText()))
					try {
						populateInValuesTree();
					}
					catch (Throwable t) {
						new ExceptionScreen(t);
					}
				else if (tab2 != null && !tab2.isDisposed() && tab2.getText() != null && tab2.getText().equals(tabFolder.getSelection()[0].getText()))
					try {
						populateOutValuesTree();
					}
					catch (Throwable t) {
						new ExceptionScreen(t);
					}
			}
		});
		
		tab0 = new TabItem(tabFolder, SWT.PUSH);
		tab0.setText(LocalizedText.getLocalizedString("TAB_WS_OPERATION"));
		operationComposite = new Composite(tabFolder, SWT.NONE);
		operationComposite.setLayout(new FormLayout());
		tab0.setControl(operationComposite);
		
		btnUseWSDL = new Button(operationComposite, SWT.CHECK);
		btnUseWSDL.setText(LocalizedText.getLocalizedString("BTN_WS_USE_WSDL"));
		// Only the exact string "TRUE" counts as checked; a missing attribute leaves WSDL mode
		// off.
		btnUseWSDL.setSelection("TRUE".equals(attributeMap.get("USE_WSDL")));
		btnUseWSDL.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					// Order matters: WSDL state and combos are cleared first, then the field
					// lists, then the trees, and only then are the operation controls enabled or
					// disabled for the new mode.
					resetWSDLInfo();
					resetInOutLists();
					resetInOutTabs("ALL");
					resetOpsEnabledOrDisabled();
					
					// The trees exist only outside the data connection dialog; the popup menus are
					// rebuilt so their entries match the new mode.
					if (!isDataConnectionDialog) {
						inValuesTree.setMenu(MenubarManager.getWSAInValuesPopupMenu(inValuesTree, wsa));
						outValuesTree.setMenu(MenubarManager.getWSAOutValuesPopupMenu(outValuesTree, wsa));
					}
					
					if (btnUseWSDL.getSelection()) {
						attributeMap.put("USE_WSDL", "TRUE");
						btnRefreshWSDL.setEnabled(true);
					}
					else {
						attributeMap.put("USE_WSDL", "FALSE");
						// Dropping the cached copy means the next WSDL load fetches the document
						// again instead of reusing stale content.
						attributeMap.remove("WSDL_CACHED");
						btnRefreshWSDL.setEnabled(false);
					}
					if (dialog != null)
						dialog.dirty = true;
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		btnRefreshWSDL = new Button(operationComposite, SWT.PUSH);
		btnRefreshWSDL.setText(LocalizedText.getLocalizedString("REFRESH"));
		// The refresh button can be used only while WSDL mode is on, and the checkbox handler
		// keeps it in step.
		btnRefreshWSDL.setEnabled("TRUE".equals(attributeMap.get("USE_WSDL")));
		btnRefreshWSDL.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// With initialLoad true, processWSDL keeps the current in/out lists and
					// populateOpAndSrvCombos keeps endpoint, request element and SOAP action, so a
					// refresh does not discard user settings.
					initialLoad = true;
					// Removing the cache forces testWSDL to download again; it stores a fresh
					// WSDL_CACHED, which processWSDL then reuses when the path is unchanged, so
					// one refresh fetches the document once.
					attributeMap.remove("WSDL_CACHED");
					if (txtPath != null && !txtPath.isDisposed() && txtPath.getText() != null && !txtPath.getText().isEmpty())
						refreshWSDL();
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
				finally {
					// Reset in finally so a failed refresh does not leave later binding changes in
					// preserving mode.
					initialLoad = false;
				}
			}
		});
		
		lblPath = new Label(operationComposite, SWT.NONE);
		lblPath.setText(LocalizedText.getLocalizedString("LBL_WS_WSDL_PATH") + ":");
		txtPath = new Text(operationComposite, SWT.BORDER);
		txtPath.setText(attributeMap.get("WSDL_PATH") != null ? (String)attributeMap.get("WSDL_PATH") : "");
		txtPath.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					String oldPath = (String) attributeMap.get("WSDL_PATH");
					if (oldPath == null || !oldPath.equals(txtPath.getText())) {
						if (txtPath != null && !txtPath.isDisposed() && txtPath.getText() != null && !txtPath.getText().isEmpty()) {
						}
					}	
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		btnPath = new Button(operationComposite, SWT.PUSH);
		btnPath.setImage(ImageManager.imgFolder16);
		btnPath.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// This local FileDialog is also named dialog and hides the
					// DataConnectionDialog field inside this handler, so the dirty flag is not
					// touched here.
					FileDialog dialog = new FileDialog(shell, SWT.OPEN);
					dialog.setFilterNames(new String[] {"WSDL Files (*.wsdl)", "All Files (*.*)"});
					dialog.setFilterExtensions(new String[] {"*.wsdl", "*.*"}); //$NON-NLS-1$ //$NON-NLS-2$
					String lastPath = ClientController.getFileChooserLastLocation();
					dialog.setFilterPath(lastPath);
					String file = dialog.open();
					if (file != null) {
						// Remembers the chosen file's folder through ClientController so the next
						// file chooser opens there.
						ClientController.setFileChooserLastLocation(new File(file).getParent());
						txtPath.setText(file);
						String oldPath = (String) attributeMap.get("WSDL_PATH");
						if (oldPath == null || !oldPath.equals(txtPath.getText())) {
							if (txtPath != null && !txtPath.isDisposed() && txtPath.getText() != null && !txtPath.getText().isEmpty()) {
							}
						}
					}
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
	
		lblBinding = new Label(operationComposite, SWT.NONE);
		lblBinding.setText(LocalizedText.getLocalizedString("LBL_WS_BINDING") + ":");
		// Read-only; its items come from processWSDL after a load or from initWSDLInfoFromXML when
		// the screen opens from saved attributes.
		cmbBinding = new Combo(operationComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbBinding.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					attributeMap.put("WSDL_BINDING", cmbBinding.getText());
					// Clears the operation and service combos and their attributes, then lists the
					// operations and ports of the new binding.
					populateOpAndSrvCombos();
					if (dialog != null)
						dialog.dirty = true;
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
	
		lblBindingOperation = new Label(operationComposite, SWT.NONE);
		lblBindingOperation.setText(LocalizedText.getLocalizedString("LBL_WS_BINDING_OPERATION") + ":");
		cmbBindingOperation = new Combo(operationComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbBindingOperation.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// Read before overwriting so the trees are rebuilt only when the operation
					// really changed; choosing the same one again keeps the user's edits to the
					// field lists.
					String previousOpText = (String) attributeMap.get("WSDL_BINDING_OPERATION");
					attributeMap.put("WSDL_BINDING_OPERATION", cmbBindingOperation.getText());
					// A blank selection stores the blank name but leaves the trees and the dirty
					// flag as they were.
					if (cmbBindingOperation.getText() != null && cmbBindingOperation.getText().trim().length() > 0 && !cmbBindingOperation.getText().equals(previousOpText)) {
						populateInAndOutTreesFromWSDL();
						if (dialog != null)
							dialog.dirty = true;
					}
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
	
		lblBindingService = new Label(operationComposite, SWT.NONE);
		lblBindingService.setText(LocalizedText.getLocalizedString("LBL_WS_BINDING_SERVICE") + ":");
		cmbBindingService = new Combo(operationComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbBindingService.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					attributeMap.put("WSDL_BINDING_SERVICE", cmbBindingService.getText());
					// Copies the chosen port's SOAP address into the endpoint field and
					// CONNECTIONSTRING.
					populateServiceEndpointFromWSDL();
					if (dialog != null)
						dialog.dirty = true;
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		lblServiceEndpointURL = new Label(operationComposite, SWT.NONE);
		lblServiceEndpointURL.setText(LocalizedText.getLocalizedString("LBL_WS_SERVICE_ENDPOINT_URL") + ":");
		txtServiceEndpointURL = new Text(operationComposite, SWT.BORDER);
		// CONNECTIONSTRING doubles as the service endpoint URL; a missing value shows as an empty
		// field.
		txtServiceEndpointURL.setText(GeneralUtil.getOrElse((String) attributeMap.get("CONNECTIONSTRING"), ""));
		txtServiceEndpointURL.setFont(getFontForControl("CONNECTIONSTRING"));
		txtServiceEndpointURL.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					// The font is reapplied after each store since getFontForControl is given the
					// attribute key and the stored value has just changed.
					attributeMap.put("CONNECTIONSTRING", txtServiceEndpointURL.getText());
					txtServiceEndpointURL.setFont(getFontForControl("CONNECTIONSTRING"));
					if (dialog != null)
						dialog.dirty = true;
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		if (!isDataConnectionDialog) {
			btnServiceEndpointURL = new Button(operationComposite, SWT.PUSH);
			btnServiceEndpointURL.setText("...");
			btnServiceEndpointURL.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						// The wizard receives the target text control under TXT_REMOTE and the
						// label text under TYPE; the same pattern is used by every "..." button on
						// this tab.
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtServiceEndpointURL);
						props.put("TYPE", lblServiceEndpointURL.getText());
						new WFSessionVarWizard2(props, true);
						// Read back as soon as the wizard constructor returns, so it stores
						// whatever the wizard has written into the text control by then.
						attributeMap.put("CONNECTIONSTRING", txtServiceEndpointURL.getText());
						txtServiceEndpointURL.setFont(getFontForControl("CONNECTIONSTRING"));
						if (dialog != null)
							dialog.dirty = true;
					}
					catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
		
		lblTargetNamespace = new Label(operationComposite, SWT.NONE);
		lblTargetNamespace.setText(LocalizedText.getLocalizedString("LBL_WS_TARGET_NAMESPACE") + ":");
		txtTargetNamespace = new Text(operationComposite, SWT.BORDER);
		// Filled automatically from the schema's targetNamespace when a WSDL is processed, and
		// editable by hand otherwise.
		txtTargetNamespace.setText(attributeMap.get("TARGET_NAMESPACE") != null ? (String)attributeMap.get("TARGET_NAMESPACE") : "");
		txtTargetNamespace.setFont(getFontForControl("TARGET_NAMESPACE"));
		txtTargetNamespace.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					attributeMap.put("TARGET_NAMESPACE", txtTargetNamespace.getText());
					txtTargetNamespace.setFont(getFontForControl("TARGET_NAMESPACE"));
					if (dialog != null)
						dialog.dirty = true;
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		if (!isDataConnectionDialog) {
			btnTargetNamespace = new Button(operationComposite, SWT.PUSH);
			btnTargetNamespace.setText("...");
			btnTargetNamespace.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtTargetNamespace);
						props.put("TYPE", lblTargetNamespace.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("TARGET_NAMESPACE", txtTargetNamespace.getText());
						txtTargetNamespace.setFont(getFontForControl("TARGET_NAMESPACE"));
						if (dialog != null)
							dialog.dirty = true;
					}
					catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
		
		lblOperationName = new Label(operationComposite, SWT.NONE);
		lblOperationName.setText(LocalizedText.getLocalizedString("LBL_WS_REQUEST_ELEMENT") + ":");
		txtOperationName = new Text(operationComposite, SWT.BORDER);
		// REQUEST_ELEMENT_NAME is shown under the request element label; WSDL processing fills it
		// from the input part's element or, for rpc style, from the operation name.
		txtOperationName.setText(attributeMap.get("REQUEST_ELEMENT_NAME") != null ? (String)attributeMap.get("REQUEST_ELEMENT_NAME") : "");
		txtOperationName.setFont(getFontForControl("REQUEST_ELEMENT_NAME"));
		txtOperationName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					attributeMap.put("REQUEST_ELEMENT_NAME", txtOperationName.getText());
					txtOperationName.setFont(getFontForControl("REQUEST_ELEMENT_NAME"));
					if (dialog != null)
						dialog.dirty = true;
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		if (!isDataConnectionDialog) {
			btnOperationName = new Button(operationComposite, SWT.PUSH);
			btnOperationName.setText("...");
			btnOperationName.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtOperationName);
						props.put("TYPE", lblOperationName.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("REQUEST_ELEMENT_NAME", txtOperationName.getText());
						txtOperationName.setFont(getFontForControl("REQUEST_ELEMENT_NAME"));
						if (dialog != null)
							dialog.dirty = true;
					}
					catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
	
		lblSoapAction = new Label(operationComposite, SWT.NONE);
		lblSoapAction.setText(LocalizedText.getLocalizedString("LBL_WS_SOAP_ACTION") + ":");
		txtSoapAction = new Text(operationComposite, SWT.BORDER);
		txtSoapAction.setText(attributeMap.get("SOAP_ACTION") != null ? (String)attributeMap.get("SOAP_ACTION") : "");
		txtSoapAction.setFont(getFontForControl("SOAP_ACTION"));
		txtSoapAction.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					attributeMap.put("SOAP_ACTION", txtSoapAction.getText());
					txtSoapAction.setFont(getFontForControl("SOAP_ACTION"));
					if (dialog != null)
						dialog.dirty = true;
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		if (!isDataConnectionDialog) {
			btnSoapAction = new Button(operationComposite, SWT.PUSH);
			btnSoapAction.setText("...");
			btnSoapAction.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtSoapAction);
						props.put("TYPE", lblSoapAction.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("SOAP_ACTION", txtSoapAction.getText());
						txtSoapAction.setFont(getFontForControl("SOAP_ACTION"));
						if (dialog != null)
							dialog.dirty = true;
					}
					catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
		
		lblSoapPrefix = new Label(operationComposite, SWT.NONE);
		lblSoapPrefix.setText(LocalizedText.getLocalizedString("LBL_WS_SOAP_PREFIX") + ":");
		txtSoapPrefix = new Text(operationComposite, SWT.BORDER);
		Object prefix = attributeMap.get("SOAP_PREFIX");
		// A missing SOAP_PREFIX shows the localized default prefix, but the attribute is written
		// only when the field loses focus.
		txtSoapPrefix.setText(prefix != null ? (String)prefix : LocalizedText.getLocalizedString("SOAP_DEFAULT_PREFIX"));
		txtSoapPrefix.setFont(getFontForControl("SOAP_PREFIX"));
		txtSoapPrefix.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					attributeMap.put("SOAP_PREFIX", txtSoapPrefix.getText());
					txtSoapPrefix.setFont(getFontForControl("SOAP_PREFIX"));
					if (dialog != null)
						dialog.dirty = true;
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// The auth service list depends on isOutboundPDC; the wizard flag is on outside the data
		// connection dialog, and the last argument is true only when the two maps are different
		// objects.
		cmpAuthentication = new AuthenticationComposite(operationComposite, SWT.NONE, BridgeGateController.getInstance().getAuthServices(isOutboundPDC), attributeMap, !isDataConnectionDialog, attributeMap != predefinedAttrMap);
		// When the authentication composite changes what it shows, the whole operation tab is
		// re-laid out so the rows below it move.
		cmpAuthentication.setRefreshLayoutCallback(new LayoutCallback() {
			@Override
			public void layout() {
				layoutWidgets();
			}
		});
		
		lblTimeOut = new Label(operationComposite, SWT.NONE);
		lblTimeOut.setText(LocalizedText.getLocalizedString("LBL_TIMEOUT"));
		txtTimeOut = new Text(operationComposite, SWT.BORDER);
		txtTimeOut.setText(attributeMap.get("TIMEOUT") != null ? (String)attributeMap.get("TIMEOUT") : "");
		txtTimeOut.setFont(getFontForControl("TIMEOUT"));
		// Nine digits at most, so a typed timeout always fits in a long for the parse in the focus
		// handler.
		txtTimeOut.setTextLimit(9);
		txtTimeOut.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtTimeOut.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					String timeout = txtTimeOut.getText();
					// Values holding a session variable reference (%) are kept as typed
					if (timeout.trim().length() != 0 && timeout.indexOf("%") == -1)
						timeout = String.valueOf(Long.parseLong(timeout));
					attributeMap.put("TIMEOUT", timeout);
					txtTimeOut.setFont(getFontForControl("TIMEOUT"));
					if (dialog != null)
						dialog.dirty = true;
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
	
		if (!isDataConnectionDialog) {
			btnHeaderFields = new Button(operationComposite, SWT.PUSH);
			btnHeaderFields.setText(LocalizedText.getLocalizedString("LBL_HTTP_CUSTOM_HEADER_FIELDS"));
			btnHeaderFields.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// The header field dialog gets both maps and the context flag and does its own
					// editing of the map.
					new HTTP_CustomHeaderFieldDialog(attributeMap, predefinedAttrMap, isDataConnectionDialog);
				}
			});
		}
		
		lblKeyAlias = new Label(operationComposite, SWT.NONE);
		lblKeyAlias.setText(LocalizedText.getLocalizedString("LBL_KEY_ALIAS"));
		cmbKeyAlias = new Combo(operationComposite, SWT.DROP_DOWN | SWT.BORDER);
		cmbKeyAlias.setItems(new String[] {});
		cmbKeyAlias.setFont(getFontForControl("KEY_ALIAS"));
		cmbKeyAlias.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// An empty alias removes KEY_ALIAS rather than storing "", which matches the
				// cleanup done after the aliases are loaded.
				if (cmbKeyAlias != null && !cmbKeyAlias.isDisposed() && cmbKeyAlias.getText() != null && !cmbKeyAlias.getText().isEmpty())
					attributeMap.put("KEY_ALIAS", cmbKeyAlias.getText());
				else
					attributeMap.remove("KEY_ALIAS");
				cmbKeyAlias.setFont(getFontForControl("KEY_ALIAS"));
				if (dialog != null)
					dialog.dirty = true;
			}
		});
		
		if (!isDataConnectionDialog) {
			btnKeyAlias = new Button(operationComposite, SWT.PUSH);
			btnKeyAlias.setText("...");
			btnKeyAlias.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", cmbKeyAlias);
						props.put("TYPE", lblKeyAlias.getText());
						new WFSessionVarWizard2(props, true);
						if (cmbKeyAlias != null && !cmbKeyAlias.isDisposed() && cmbKeyAlias.getText() != null && !cmbKeyAlias.getText().isEmpty())
							attributeMap.put("KEY_ALIAS", cmbKeyAlias.getText());
						else
							attributeMap.remove("KEY_ALIAS");
						cmbKeyAlias.setFont(getFontForControl("KEY_ALIAS"));
						if (dialog != null)
							dialog.dirty = true;
					}
					catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
	
		lblSSLType = new Label(operationComposite, SWT.NONE);
		lblSSLType.setText(LocalizedText.getLocalizedString("LBL_SSL_TYPE"));
		cmbSSLType = new Combo(operationComposite, SWT.READ_ONLY | SWT.BORDER);
		// The first entry is the localized SELECT text, which the handler treats as "no protocol"
		// and removes from the map.
		cmbSSLType.setItems(new String[] { LocalizedText.getLocalizedString("SELECT"), "TLSv1.3", "TLSv1.2", "TLSv1.1", "TLSv1" });
		cmbSSLType.setText(attributeMap.get("SSL_TYPE") != null ? (String)attributeMap.get("SSL_TYPE") : "TLSv1.2");
		// Written back at once, so SSL_TYPE is present after the build even when the TLSv1.2
		// default was applied.
		attributeMap.put("SSL_TYPE", cmbSSLType.getText());
		cmbSSLType.setFont(getFontForControl("SSL_TYPE"));
		cmbSSLType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String str = cmbSSLType.getText();
				// Both the EMPTY_COMBO and SELECT texts mean no choice, so the attribute is
				// removed instead of storing a placeholder.
				if (str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || str.equals(LocalizedText.getLocalizedString("SELECT")))
					attributeMap.remove("SSL_TYPE");
				else
					attributeMap.put("SSL_TYPE", str);
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		
		if (!isDataConnectionDialog) {
			btnTimeout = new Button(operationComposite, SWT.PUSH);
			btnTimeout.setText("...");
			btnTimeout.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtTimeOut);
						props.put("TYPE", lblTimeOut.getText());
						new WFSessionVarWizard2(props, true);
						// Unlike the focus handler of the timeout field, the wizard result is
						// stored without numeric normalization, so a session variable reference
						// passes through unchanged.
						attributeMap.put("TIMEOUT", txtTimeOut.getText());
						if (dialog != null)
							dialog.dirty = true;
					}
					catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
		
		btnSoapBodyAsResult = new Button(operationComposite, SWT.CHECK);
		btnSoapBodyAsResult.setText(LocalizedText.getLocalizedString("BTN_WS_SOAP_BODY_AS_RESULT"));
		// WRITE_SOAP_BODY is stored as the literal strings "TRUE" or "FALSE", matching how it is
		// read here.
		btnSoapBodyAsResult.setSelection("TRUE".equals(attributeMap.get("WRITE_SOAP_BODY")));
		btnSoapBodyAsResult.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					if (btnSoapBodyAsResult.getSelection()) {
						attributeMap.put("WRITE_SOAP_BODY", "TRUE");
					}
					else {
						attributeMap.put("WRITE_SOAP_BODY", "FALSE");
					}
					if (dialog != null)
						dialog.dirty = true;
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// These three checkboxes exist only for sending contexts, so layoutWidgets places them
		// under the same condition.
		if (isSendDataScreen || isErrorHandlerScreen || isOutboundPDC) {
			btnReceiveSyncResponse = new Button(operationComposite, SWT.CHECK);
			btnReceiveSyncResponse.setText(LocalizedText.getLocalizedString("BTN_WS_RECEIVE_SYNC_RESPONSE"));
			WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
			// For a Send Data item or an error handler, the attribute is copied into the workflow
			// item first, so the stored SYNCHRONOUS value wins over the item's own state.
			if (wfItem != null && wfItem instanceof SendData && (isSendDataScreen || isErrorHandlerScreen)) {
				SendData sd = (SendData) wfItem;
				sd.setReceiveSynchronousResponse("TRUE".equals(attributeMap.get("SYNCHRONOUS")));
				btnReceiveSyncResponse.setSelection(sd.isReceiveSynchronousResponse());
			}
			else {
				btnReceiveSyncResponse.setSelection("TRUE".equals(attributeMap.get("SYNCHRONOUS")));
			}
			btnReceiveSyncResponse.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						//update the WorkflowItem
						WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
						// Only the currently selected workflow item is updated, and only when it
						// is a SendData.
						if (wfItem != null && wfItem instanceof SendData && !isOutboundPDC) {
							SendData sd = (SendData) wfItem;
							sd.setReceiveSynchronousResponse(btnReceiveSyncResponse.getSelection());
						}
						if (btnReceiveSyncResponse.getSelection()) {
							attributeMap.put("SYNCHRONOUS", "TRUE");
						}
						else {
							attributeMap.put("SYNCHRONOUS", "FALSE");
						}
						if (dialog != null)
							dialog.dirty = true;
					}
					catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
			
			// Error handler templates cannot receive a synchronous response, so the box is
			// unchecked and locked; the stored SYNCHRONOUS attribute is left as it was.
			if (isErrorHandlerScreen) {
				btnReceiveSyncResponse.setSelection(false);
				btnReceiveSyncResponse.setEnabled(false);
			}
			
			btnSoapBodySendSource = new Button(operationComposite, SWT.CHECK);
			btnSoapBodySendSource.setText(LocalizedText.getLocalizedString("BTN_WS_SOAP_BODY_SEND_SOURCE"));
			// SEND_SOURCE_AS_SOAP_BODY uses the same TRUE/FALSE string convention as the other
			// checkboxes.
			btnSoapBodySendSource.setSelection("TRUE".equals(attributeMap.get("SEND_SOURCE_AS_SOAP_BODY")));
			btnSoapBodySendSource.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						if (btnSoapBodySendSource.getSelection()) {
							attributeMap.put("SEND_SOURCE_AS_SOAP_BODY", "TRUE");
						}
						else {
							attributeMap.put("SEND_SOURCE_AS_SOAP_BODY", "FALSE");
						}
						if (dialog != null)
							dialog.dirty = true;
					}
					catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});

			btnDisableChunkedData = new Button(operationComposite, SWT.CHECK);
			btnDisableChunkedData.setText(LocalizedText.getLocalizedString("BTN_WS_DISABLE_CHUNKED_DATA"));
			btnDisableChunkedData.setSelection("TRUE".equals(attributeMap.get("DISABLE_CHUNKED_DATA")));
			btnDisableChunkedData.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						if (btnDisableChunkedData.getSelection()) {
							attributeMap.put("DISABLE_CHUNKED_DATA", "TRUE");
						}
						else {
							attributeMap.put("DISABLE_CHUNKED_DATA", "FALSE");
						}
						if (dialog != null)
							dialog.dirty = true;
					}
					catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});			
		}
		
		// Any value other than "TRUE", including a missing one, counts as off and is written back
		// as "FALSE", so the attribute is always present.
		isMaintainSession = "TRUE".equals(attributeMap.get("MAINTAIN_SESSION"));
		if (!isMaintainSession)
			attributeMap.put("MAINTAIN_SESSION", "FALSE");
		
		btnMaintainSession = new Button(operationComposite, SWT.CHECK);
		btnMaintainSession.setText(LocalizedText.getLocalizedString("MAINTAIN_SESSION"));
		btnMaintainSession.setSelection(isMaintainSession);
		btnMaintainSession.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					if (btnMaintainSession.getSelection()) {
						attributeMap.put("MAINTAIN_SESSION", "TRUE");
					}
					else {
						attributeMap.put("MAINTAIN_SESSION", "FALSE");
					}
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// Runs after every operation control exists; in non-WSDL mode this clears the path field
		// and removes WSDL_PATH.
		resetOpsEnabledOrDisabled();
		
		// A missing or empty timeout is stored as 30 in the attribute map.
		if (attributeMap.get("TIMEOUT") == null || ((String)attributeMap.get("TIMEOUT")).length() == 0)
			attributeMap.put("TIMEOUT", "30");
		layoutWidgets();
		
		
		// The keystore location, type and password come from the attribute map; Option turns a
		// missing value into null before the aliases are loaded into the key alias combo.
		String keystoreLoc = Option.of((String) attributeMap.get("KEYSTORE")).orNull();
		String keystoreType = Option.of((String) attributeMap.get("KEYSTORE_TYPE")).orNull();
		String keystorePwd = Option.of((String) attributeMap.get("KEYSTORE_PWD")).orNull();
		loadX509Aliases((Shell) Session.getAttribute("SHELL"), new Combo[] {cmbKeyAlias}, keystoreLoc, keystoreType, keystorePwd, true);
		// An empty stored alias is removed so that it reads the same as having no alias.
		if (attributeMap.get("KEY_ALIAS") != null && ((String)attributeMap.get("KEY_ALIAS")).isEmpty())
			attributeMap.remove("KEY_ALIAS");
		cmbKeyAlias.setText(Option.of((String) attributeMap.get("KEY_ALIAS")).getOrElse(""));
		
		// The in/out tabs are skipped in the data connection dialog, so inValuesTree,
		// outValuesTree and their widgets stay null there.
		if (!isDataConnectionDialog) {
			createInValuesTab(tabFolder);
			createOutValuesTab(tabFolder);
		}
		
		// Restores the binding, operation and service combos from saved attributes without
		// reloading the WSDL, then fills the trees from the current lists.
		initWSDLInfoFromXML();
		
		// From here on, binding changes clear the endpoint fields and WSDL processing clears the
		// field lists.
		initialLoad = false;
	}


	/**
	 * Attaches every operation-tab control in a FormLayout column: labels at x=10 and inputs at
	 * x=150, each row hanging from the label above it. It is called at the end of the build and
	 * again whenever the authentication composite asks for a re-layout.
	 */
	public void layoutWidgets()
	{
		Control nextControl;

		// Widget Layouts
		FormData data;

		// -- Web service controls --- //

		data = new FormData();
		// The first row holds the WSDL checkbox and the refresh button; the path row hangs below
		// the checkbox.
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0, 150);
		btnUseWSDL.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 2);
		data.left = new FormAttachment(btnUseWSDL, 8);
		btnRefreshWSDL.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnUseWSDL, 8);
		data.left = new FormAttachment(0, 10);
		lblPath.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnUseWSDL, 8);
		data.left = new FormAttachment(0, 150);
		// The -40 right edge leaves about 30 pixels for the folder button that follows.
		data.right = new FormAttachment(100, -40);
		txtPath.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnUseWSDL, 8);
		data.left = new FormAttachment(txtPath, 1);
		data.right = new FormAttachment(100, -10);
		data.width = 10;
		data.height = 20;
		btnPath.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPath, 8);
		data.left = new FormAttachment(0, 10);
		lblBinding.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPath, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbBinding.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBinding, 8);
		data.left = new FormAttachment(0, 10);
		lblBindingOperation.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBinding, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbBindingOperation.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBindingOperation, 8);
		data.left = new FormAttachment(0, 10);
		lblBindingService.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBindingOperation, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbBindingService.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBindingService, 20);
		data.left = new FormAttachment(0, 10);
		lblServiceEndpointURL.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBindingService, 20);
		data.left = new FormAttachment(0, 150);
		// In the data connection dialog there is no "..." button, so the field runs to -10 instead
		// of -40.
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtServiceEndpointURL.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblBindingService, 20);
			data.left = new FormAttachment(txtServiceEndpointURL, 1);
			data.right = new FormAttachment(100, -10);
			data.width = 10;
			data.height = 20;
			btnServiceEndpointURL.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblServiceEndpointURL, 8);
		data.left = new FormAttachment(0, 10);
		lblTargetNamespace.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblServiceEndpointURL, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtTargetNamespace.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblServiceEndpointURL, 8);
			data.left = new FormAttachment(txtTargetNamespace, 1);
			data.right = new FormAttachment(100, -10);
			data.width = 10;
			data.height = 20;
			btnTargetNamespace.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblTargetNamespace, 8);
		data.left = new FormAttachment(0, 10);
		lblOperationName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTargetNamespace, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtOperationName.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblTargetNamespace, 8);
			data.left = new FormAttachment(txtOperationName, 1);
			data.right = new FormAttachment(100, -10);
			data.width = 10;
			data.height = 20;
			btnOperationName.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblOperationName, 8);
		data.left = new FormAttachment(0, 10);
		lblSoapAction.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOperationName, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtSoapAction.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblOperationName, 8);
			data.left = new FormAttachment(txtSoapAction, 1);
			data.right = new FormAttachment(100, -10);
			data.width = 10;
			data.height = 20;
			btnSoapAction.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblSoapAction, 8);
		data.left = new FormAttachment(0, 10);
		lblSoapPrefix.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSoapAction, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtSoapPrefix.setLayoutData(data);

		// The authentication composite spans the full width with no offset and lays out its own
		// rows; the timeout row hangs from its bottom edge.
		data = new FormData();
		data.top = new FormAttachment(lblSoapPrefix, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		cmpAuthentication.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmpAuthentication, 0);
		data.left = new FormAttachment(0, 10);
		lblTimeOut.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmpAuthentication, 0);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtTimeOut.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(cmpAuthentication, 0);
			data.left = new FormAttachment(txtTimeOut, 1);
			data.right = new FormAttachment(100, -10);
			data.width = 10;
			data.height = 20;
			btnTimeout.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblTimeOut, 10);
		data.left = new FormAttachment(0, 10);
		lblKeyAlias.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTimeOut, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		cmbKeyAlias.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblTimeOut, 8);
			data.left = new FormAttachment(cmbKeyAlias, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnKeyAlias.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblKeyAlias, 8);
		data.left = new FormAttachment(0, 10);
		lblSSLType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblKeyAlias, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		cmbSSLType.setLayoutData(data);

		// nextControl tracks the lowest control placed so far, so the checkbox stack hangs below
		// the header fields button only when that button exists.
		nextControl = cmbSSLType;

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(nextControl, 2);
			data.left = new FormAttachment(0, 150);
			data.right = new FormAttachment(100, -10);
			btnHeaderFields.setLayoutData(data);
			nextControl = btnHeaderFields;
		}

		data = new FormData();
		data.top = new FormAttachment(nextControl, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -40);
		btnSoapBodyAsResult.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnSoapBodyAsResult, 1);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -40);
		btnMaintainSession.setLayoutData(data);

		// Matches the condition under which these checkboxes were created; otherwise they are
		// null.
		if (this.isSendDataScreen || this.isErrorHandlerScreen || this.isOutboundPDC) {
			data = new FormData();
			data.top = new FormAttachment(btnMaintainSession, 1);
			data.left = new FormAttachment(0, 150);
			data.right = new FormAttachment(100, -40);
			btnReceiveSyncResponse.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(btnReceiveSyncResponse, 1);
			data.left = new FormAttachment(0, 150);
			data.right = new FormAttachment(100, -40);
			btnSoapBodySendSource.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(btnSoapBodySendSource, 1);
			data.left = new FormAttachment(0, 150);
			data.right = new FormAttachment(100, -40);
			btnDisableChunkedData.setLayoutData(data);
		}

		// Clearing the flag here ends the outbound context set by createOutboundAdapter, so later
		// code reading isOutboundPDC sees false.
		isOutboundPDC = false;
		// layout(true) also flushes cached sizes, so rows move correctly after the authentication
		// composite changes height.
		operationComposite.layout(true);

	}

	/**
	 * Builds the out values tab: a tree of outbound Fields plus a name field and the result or
	 * session variable choice for the selected Field.
	 */
	private void createOutValuesTab(final TabFolder tabFolder)
	{

		tab2 = new TabItem(tabFolder, SWT.PUSH);
		tab2.setText(LocalizedText.getLocalizedString("TAB_OUT_VALUES"));

		final Composite outValuesComposite = new Composite(tabFolder, SWT.NONE);
		outValuesComposite.setLayout(new FormLayout());
		tab2.setControl(outValuesComposite);

		outValuesTree = new Tree(outValuesComposite, SWT.BORDER);
		// The popup menu gets the adapter so its actions can call createNewOutValue and
		// deleteSelectedOutValue.
		outValuesTree.setMenu(MenubarManager.getWSAOutValuesPopupMenu(outValuesTree, wsa));
		outValuesTree.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				try {
					selectOutValuesField();
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblOutValueName = new Label(outValuesComposite, SWT.NONE);
		lblOutValueName.setText(LocalizedText.getLocalizedString("LBL_WS_VALUE_NAME") + ":");

		txtOutValueName = new Text(outValuesComposite, SWT.BORDER);
		txtOutValueName.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				try {
					// A blank name is ignored, so a value cannot be renamed to nothing; otherwise
					// the trimmed text updates both the tree label and the Field's argument name.
					if (txtOutValueName != null && txtOutValueName.getText().trim().length() > 0) {
						txtOutValueName.setText(txtOutValueName.getText().trim());
						lastSelectedOutValuesItem.setText(txtOutValueName.getText());
						((Field)lastSelectedOutValuesItem.getData()).setArgName(txtOutValueName.getText());
					}
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnUseAsResult = new Button(outValuesComposite, SWT.RADIO | SWT.LEFT);
		btnUseAsResult.setText(LocalizedText.getLocalizedString("BTN_WS_USE_AS_RESULT"));
		btnUseAsResult.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				try {
					// Result mode clears the map name and disables the session variable field; SWT
					// also sends a Selection event to the radio that loses its selection, so the
					// else branch covers that case.
					if (btnUseAsResult.getSelection()) {
						btnUseInSession.setSelection(false);
						((Field)lastSelectedOutValuesItem.getData()).setWriteToResponse(true);
						((Field)lastSelectedOutValuesItem.getData()).setMapName("");
						txtSessionVar.setEnabled(false);
						txtSessionVar.setText("");
					}
					else {
						btnUseInSession.setSelection(true);
						((Field)lastSelectedOutValuesItem.getData()).setWriteToResponse(false);
						txtSessionVar.setEnabled(true);
					}

					if (dialog != null) {
						dialog.dirty = true;
					}
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnUseInSession = new Button(outValuesComposite, SWT.RADIO | SWT.LEFT);
		btnUseInSession.setText(LocalizedText.getLocalizedString("BTN_WS_USE_IN_SESSION") + ":");
		btnUseInSession.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				try {
					// Mirror image of the result button handler: checking this radio turns off
					// writeToResponse and enables the session variable field, while losing the
					// selection returns the Field to result mode and clears its map name.
					if (btnUseInSession.getSelection()) {
						btnUseAsResult.setSelection(false);
						((Field)lastSelectedOutValuesItem.getData()).setWriteToResponse(false);
						txtSessionVar.setEnabled(true);
					}
					else {
						btnUseAsResult.setSelection(true);
						((Field)lastSelectedOutValuesItem.getData()).setWriteToResponse(true);
						((Field)lastSelectedOutValuesItem.getData()).setMapName("");
						txtSessionVar.setEnabled(false);
						txtSessionVar.setText("");
					}

					if (dialog != null) {
						dialog.dirty = true;
					}
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		txtSessionVar = new Text(outValuesComposite, SWT.BORDER);
		txtSessionVar.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// The session variable name is stored as the Field's map name exactly as typed,
				// including an empty string.
				try {
					((Field)lastSelectedOutValuesItem.getData()).setMapName(txtSessionVar.getText());
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Fills the tree and selects its first value before the layout data is set; all widgets
		// already exist at this point.
		populateOutValuesTree();

		// layout
		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		// The tree is fixed at 50 pixels high; the editing widgets fill the rest of the tab below
		// it.
		data.height = 50;
		outValuesTree.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(outValuesTree, 10);
		data.left = new FormAttachment(0, 10);
		lblOutValueName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(outValuesTree, 10);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		txtOutValueName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtOutValueName, 8);
		data.left = new FormAttachment(0, 10);
		btnUseAsResult.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnUseAsResult, 2);
		data.left = new FormAttachment(0, 10);
		btnUseInSession.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnUseAsResult, 2);
		data.left = new FormAttachment(btnUseInSession, 2);
		data.right = new FormAttachment(100, -10);
		txtSessionVar.setLayoutData(data);

		outValuesComposite.layout(true);
	}

	
	/**
	 * Builds the "in values" tab: the tree of input values and the widgets that edit
	 * the selected value's record type, map name, field type, padding and related options.
	 */
	private void createInValuesTab(TabFolder tabFolder){
		tab1 = new TabItem (tabFolder, SWT.PUSH);
		tab1.setText (LocalizedText.getLocalizedString("TAB_IN_VALUES"));

		inValuesComposite = new Composite (tabFolder, SWT.NONE);
		inValuesComposite.setLayout(new FormLayout());
		tab1.setControl(inValuesComposite);

		inValuesTree = new Tree(inValuesComposite, SWT.BORDER);
		inValuesTree.setMenu(MenubarManager.getWSAInValuesPopupMenu(inValuesTree, wsa));
		// Each selection loads the chosen Field into the editing widgets; the handlers below then
		// write changes back to that Field.
		inValuesTree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					selectInValuesField();
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}
		});
		
		lblInValueName = new Label(inValuesComposite, SWT.NONE);
		lblInValueName.setText(LocalizedText.getLocalizedString("LBL_WS_VALUE_NAME")+":");
		// Widgets start disabled and are enabled by selectInValuesField once a value is selected.
		lblInValueName.setEnabled(false);
		
		txtInValueName = new Text(inValuesComposite, SWT.BORDER);
		txtInValueName.setEnabled(false);
		txtInValueName.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {
				try{
					// A blank name is ignored; otherwise the trimmed text renames both the tree
					// item and the Field.
					if (txtInValueName != null 
						&& !txtInValueName.isDisposed() 
						&& txtInValueName.getText().trim().length() > 0)
					{
						txtInValueName.setText(txtInValueName.getText().trim());
						
						lastSelectedInValuesItem.setText(txtInValueName.getText());
						Field theField = (Field)lastSelectedInValuesItem.getData();
						theField.setArgName(txtInValueName.getText());
					}
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});

		
		lblInRecordType = new Label(inValuesComposite, SWT.NONE);
		lblInRecordType.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
		lblInRecordType.setEnabled(false);
		
		cmbInRecordType = new Combo(inValuesComposite, SWT.BORDER);
		cmbInRecordType.setEnabled(false);
		cmbInRecordType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					String guiRecType = cmbInRecordType.getText();
					// The combo shows localized names; Utils turns them into core record type
					// names, which are what the Field stores.
					String coreRecType = Utils.getCoreRecordType(guiRecType);
					// Any record type change drops the outbound selection, which only applies to a
					// Translate item reached through SESSION_DATA.
					lblOutbound.setEnabled(false);
		        	cmbOutbound.setEnabled(false);
		        	cmbOutbound.setText("");
					// Choosing "no record type" clears the Field's record type and map name and
					// leaves a single EMPTY_COMBO entry as the only map name choice.
					if (coreRecType.equals(LocalizedText.getLocalizedString("SELECT")) 
						|| coreRecType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
					{
						theField.setRecordType(null);
						theField.setMapName(null);
						cmbInMapName.removeAll();
				    	cmbInMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				    	cmbInMapName.setText(cmbInMapName.getItem(0));
					}else{
						theField.setRecordType(coreRecType);
						theField.setMapName(null);
						// SESSION_DATA asks for a workflow item next, listed in case-insensitive
						// order; the map names then come from setWfItemSelection.
						if(coreRecType.equals("SESSION_DATA")){
							String[] wfItems = WorkflowController.getAvailableWfItemNames();
							Arrays.sort(wfItems,String.CASE_INSENSITIVE_ORDER);
				        	cmbWfItem.setItems(wfItems);
				        	cmbWfItem.setEnabled(true);
				        	lblWfItem.setEnabled(true);
						}else{
					    	// Any other record type lists its map names from DataProvider and
					    	// clears the workflow item choice.
					    	cmbInMapName.setItems(DataProvider.getMapNameComboValues(coreRecType));
					    	cmbWfItem.setEnabled(false);
					    	lblWfItem.setEnabled(false);
					    	cmbWfItem.setText("");
						}//end inner if
				    	// Selecting index 0 shows the first map name but does not store it; the
				    	// Field's map name stays null until the map name combo itself fires.
				    	cmbInMapName.select(0);
					}//end outer if

				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		lblWfItem = new Label(inValuesComposite, SWT.NONE);
		lblWfItem.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
		lblWfItem.setEnabled(false);
		
		cmbWfItem = new Combo(inValuesComposite, SWT.BORDER);
		cmbWfItem.setEnabled(false);
		cmbWfItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e){
				try{
					String wfItemName = cmbWfItem.getText();
					if(wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) 
					|| wfItemName.equals(LocalizedText.getLocalizedString("SELECT")))
					{
						cmbInMapName.removeAll();
						cmbInMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbInMapName.setText(cmbInMapName.getItem(0));
					}else{
						// A real workflow item links the Field to it and fills the map name and,
						// for a Translate, the outbound combos.
						setWfItemSelection(wfItemName);
					}//end if
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		lblOutbound = new Label(inValuesComposite, SWT.NONE);
		lblOutbound.setEnabled(false);
		lblOutbound.setText(LocalizedText.getLocalizedString("LBL_OUT_TEM."));
			
		cmbOutbound = new Combo(inValuesComposite, SWT.BORDER);
		cmbOutbound.setEnabled(false);
		cmbOutbound.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e){
				try{
					// The map names are cleared first, so a placeholder choice leaves only the
					// EMPTY_COMBO entry.
					cmbInMapName.removeAll();
					String outbound = cmbOutbound.getText();
					if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) 
					|| outbound.equals(LocalizedText.getLocalizedString("SELECT")))
					{
						cmbInMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbInMapName.setText(cmbInMapName.getItem(0));
					}else{
						setOutboundSelection(outbound);
					}//end if
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		lblInMapName = new Label(inValuesComposite, SWT.NONE);
		lblInMapName.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
		lblInMapName.setEnabled(false);
		cmbInMapName = new Combo(inValuesComposite, SWT.BORDER);
		cmbInMapName.setEnabled(false);
		cmbInMapName.addListener(SWT.Selection,  new Listener() {
			public void handleEvent(Event event) {
				String inMapName="";
				try{
					inMapName = cmbInMapName.getText();
					// Empty and placeholder selections return early, so they never overwrite a
					// stored map name.
					if(inMapName.equals("")) return;
					if(inMapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) 
						|| inMapName.equals(LocalizedText.getLocalizedString("SELECT"))) return;
					// For session data the localized name is turned into a core name with the
					// chosen workflow item as context; other record types are converted without
					// it.
					if(LocalizedText.getLocalizedString("SESSION_DATA").equals(cmbInRecordType.getText())){
						String wfItemName = cmbWfItem.getText();
						WorkflowItem selectedWfItem = WorkflowController.getWfItemByName(wfItemName);
						inMapName = Utils.getCoreMapName(inMapName,selectedWfItem);
					}else{
						inMapName = Utils.getCoreMapName(inMapName);
					}//end if
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setMapName(inMapName);
					// The map name and a constant value are mutually exclusive, so choosing a
					// source field clears the value.
					theField.setValue(null);
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		cmbInMapName.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{
					String inMapName = cmbInMapName.getText();
					// On focus loss the text is stored as shown, without the core name conversion
					// used by the selection handler; an empty text is ignored.
					if(inMapName.equals("")) return;
					Field theField = (Field)lastSelectedInValuesItem.getData();

					theField.setMapName(inMapName);
					theField.setValue(null);
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		
		lblInFieldType = new Label(inValuesComposite, SWT.NONE);
		lblInFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		lblInFieldType.setEnabled(false);
		cmbInFieldType = new Combo(inValuesComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbInFieldType.setEnabled(false);
		cmbInFieldType.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
	
					if(cmbInFieldType.getText().trim().length() == 0){
						theField.setFieldType(null);
					}else{
						String guiFieldType = cmbInFieldType.getText();
						String fieldType = FieldType.getFieldTypeFromLocalizedType(guiFieldType);
						
						theField.setFieldType(fieldType);
					}//end if
					
					// Changing the field type clears every source setting on the Field and in the
					// combos, because the previous source may not apply to the new type.
					theField.setRecordType(null);
					theField.setWfItemId(null);
					theField.setWfItemLocation(null);
					theField.setMapName(null);
					cmbInMapName.setText("");
					
		        	cmbOutbound.setText("");
					cmbInRecordType.setText("");
					cmbWfItem.setText("");
					
					// Shows only the widgets that apply to the new type, as read from the field
					// type combo.
					displayFieldTypeWidgets(theField);
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end listener
		});


		lblInConvertCase = new Label(inValuesComposite, SWT.NONE);
		lblInConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
		lblInConvertCase.setEnabled(false);
		cmbInConvertCase = new Combo(inValuesComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbInConvertCase.setEnabled(false);
		cmbInConvertCase.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					String convertCase = cmbInConvertCase.getText();
					// An empty choice clears the case setting; the three named cases are stored by
					// their core keys, and any other text, such as the SELECT entry, leaves the
					// setting unchanged.
					if(convertCase.equals("")){
						theField.setConvertCase(null);
						return;
					}//end if
					if(convertCase.equals(LocalizedText.getLocalizedString("UPPER_CASE"))){
						theField.setConvertCase("UPPER_CASE");
					}else if(convertCase.equals(LocalizedText.getLocalizedString("LOWER_CASE"))){
						theField.setConvertCase("LOWER_CASE");
					}else if(convertCase.equals(LocalizedText.getLocalizedString("PROPER_CASE"))){
						theField.setConvertCase("PROPER_CASE");
					}//end if
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end handler method
		});
		
		lblInPattern = new Label(inValuesComposite, SWT.NONE);
		lblInPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		lblInPattern.setVisible(false);
		txtInPattern = new Text(inValuesComposite, SWT.BORDER);
		txtInPattern.setVisible(false);
		txtInPattern.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setPattern(txtInPattern.getText());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		btnInPattern = new Button(inValuesComposite, SWT.PUSH);
		btnInPattern.setVisible(false);
		btnInPattern.setText("...");
		btnInPattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					String fieldType = cmbInFieldType.getText();
					fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
					
					// Only the pattern and in-precision fields are passed in the three-slot array;
					// the number pattern builder is given the array and the Field.
					Control[] controls = new Control[3];
					controls[0] = txtInPattern;
					controls[1] = txtInPrecision;
					// DATE opens the date pattern builder on the pattern field alone; INTEGER and
					// FLOAT share the number pattern builder; any other type does nothing.
					if(fieldType.equals("DATE")){
						new DatePatternBuilderDialog(txtInPattern, 2, theField);
					}else if(fieldType.equals("INTEGER")){
						new NumberPatternBuilderDialog(controls, 0, theField);
					}else if(fieldType.equals("FLOAT")){
						new NumberPatternBuilderDialog(controls, 0, theField);
					}//end if
                    
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end handler method
		});
	
		lblInConstantValue = new Label(inValuesComposite, SWT.NONE);
		lblInConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
		lblInConstantValue.setVisible(false);		
		cmbInConstantValue = new CustomCombo1(inValuesComposite, SWT.BORDER);
		cmbInConstantValue.setVisible(false);
		cmbInConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setValue(cmbInConstantValue.getText());
					// A constant value replaces any source field, so record type and map name are
					// cleared.
					theField.setRecordType(null);
					theField.setMapName(null);
					int length = cmbInConstantValue.getText().length();
					int repeats = Integer.parseInt(txtInConstantRepeat.getText());
					// The length is the value's length times the repeat count, for example "ABC"
					// repeated 4 times gives 12; a repeat text that is not a number throws after
					// the value has already been stored.
					txtInLength.setText(""+(length * repeats));
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		cmbInConstantValue.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					// Same updates as the selection handler, so text typed into the constant combo
					// is applied when focus leaves it.
					theField.setValue(cmbInConstantValue.getText());
					theField.setRecordType(null);
					theField.setMapName(null);
					int length = cmbInConstantValue.getText().length();
					int repeats = Integer.parseInt(txtInConstantRepeat.getText());
					txtInLength.setText(""+(length * repeats));
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		lblInPadDir = new Label(inValuesComposite, SWT.NONE);
		lblInPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
		lblInPadDir.setEnabled(false);
		cmbInPadDir = new Combo(inValuesComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbInPadDir.setEnabled(false);
		cmbInPadDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{					
					Field theField = (Field)lastSelectedInValuesItem.getData();
					// The padding direction is stored as the displayed combo text.
					theField.setPaddir(cmbInPadDir.getText());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		lblInConstantRepeat = new Label(inValuesComposite, SWT.NONE);
		lblInConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));
		lblInConstantRepeat.setVisible(false);
		txtInConstantRepeat = new Text(inValuesComposite, SWT.BORDER);
		txtInConstantRepeat.setVisible(false);
		txtInConstantRepeat.setTextLimit(9);
		txtInConstantRepeat.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				Utils.checkInteger(evt);
			}
		});
		txtInConstantRepeat.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					try{
						// The repeat count is checked before storing; on a bad value an error box
						// is shown and the field is reset to the Field's current repeat, leaving
						// it unchanged.
						Integer.parseInt(txtInConstantRepeat.getText().trim());
					}catch(Exception ex){
						MessageBox b = new MessageBox((Shell)Session.getAttribute("SHELL"), SWT.ICON_ERROR | SWT.OK);
						b.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
						b.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						b.open();
						txtInConstantRepeat.setText(""+theField.getRepeat());
						return;
					}//end value format try/catch
					theField.setRepeat(txtInConstantRepeat.getText());
					// After a valid repeat the length is recomputed the same way as in the
					// constant value handlers.
					int length = cmbInConstantValue.getText().length();
					int repeats = Integer.parseInt(txtInConstantRepeat.getText());
					txtInLength.setText(""+(length * repeats));
				 }catch(Throwable t){
				 	new ExceptionScreen(t);
				 }//end try/catch
				}//end method
		});

		lblInFillChar = new Label(inValuesComposite, SWT.NONE);
		lblInFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		lblInFillChar.setEnabled(false);
		cmbInFillChar = new Combo(inValuesComposite, SWT.BORDER);
		cmbInFillChar.setEnabled(false);
		cmbInFillChar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{					
					Field theField = (Field)lastSelectedInValuesItem.getData();
					String fillChar = cmbInFillChar.getText();
					// The localized SPACE entry is stored as a single blank; any other text is
					// stored as shown, so a typed character works as the fill character.
					if(fillChar.equals(LocalizedText.getLocalizedString("SPACE"))){
						theField.setFillChar(" ");
					}else{
						theField.setFillChar(fillChar);
					}//end if
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		cmbInFillChar.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{						
					Field theField = (Field)lastSelectedInValuesItem.getData();
					String fillChar = cmbInFillChar.getText();
					if(fillChar.equals(LocalizedText.getLocalizedString("SPACE"))){
						theField.setFillChar(" ");
					}else{
						theField.setFillChar(fillChar);
					}//end if
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});

		lblInLength = new Label(inValuesComposite, SWT.NONE);
		lblInLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		lblInLength.setEnabled(false);
		txtInLength = new Text(inValuesComposite, SWT.BORDER);
		txtInLength.setEnabled(false);
		txtInLength.setTextLimit(9);
		txtInLength.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				Utils.checkInteger(evt);
			}
		});
		txtInLength.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					// Length is kept as text on the Field; the key listener only restricts typing
					// to integer input.
					theField.setLength(txtInLength.getText());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});

		lblInOnError = new Label(inValuesComposite, SWT.NONE);
		lblInOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		lblInOnError.setEnabled(false);
		cmbInOnError = new Combo(inValuesComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbInOnError.setEnabled(false);
		cmbInOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					String onError = cmbInOnError.getText();
					// Only the KEEP_ORIGINAL_DATA entry sets keep-on-error; LEAVE_BLANK and SELECT
					// both clear it.
					if(onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))){
						theField.setKeepOrigDataOnError(true);
					}else{
						theField.setKeepOrigDataOnError(false);
					}//end if	
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});

		lblInPrecision = new Label(inValuesComposite, SWT.NONE);
		lblInPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));
		lblInPrecision.setEnabled(false);
		txtInPrecision = new Text(inValuesComposite, SWT.BORDER);
		txtInPrecision.setEnabled(false);
		txtInPrecision.setTextLimit(9);
		txtInPrecision.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				Utils.checkInteger(evt);
			}
		});
		txtInPrecision.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					// Precision values are stored as text, as typed.
					theField.setPrecision(txtInPrecision.getText());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});

		lblInPrecisionOut = new Label(inValuesComposite, SWT.NONE);
		lblInPrecisionOut.setText(LocalizedText.getLocalizedString("LBL_PRECISION_OUT"));
		lblInPrecisionOut.setEnabled(false);
		txtInPrecisionOut = new Text(inValuesComposite, SWT.BORDER);
		txtInPrecisionOut.setEnabled(false);
		txtInPrecisionOut.setTextLimit(9);
		txtInPrecisionOut.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				Utils.checkInteger(evt);
			}
		});
		txtInPrecisionOut.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setPrecisionOut(txtInPrecisionOut.getText());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method

		});

		btnInQuoteData = new Button(inValuesComposite, SWT.CHECK);
		btnInQuoteData.setText(LocalizedText.getLocalizedString("BTN_QUOTE_DATA"));
		btnInQuoteData.setEnabled(false);
		btnInQuoteData.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setQuoteData(btnInQuoteData.getSelection());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end handler method
		});
		
		btnInTrimData = new Button(inValuesComposite, SWT.CHECK | SWT.CENTER);
		btnInTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnInTrimData.setEnabled(false);
		btnInTrimData.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setTrimData(btnInTrimData.getSelection());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		// Shown only for the translated forwarded data type, where the other formatting options
		// are hidden.
		btnDontEscapeXML = new Button(inValuesComposite, SWT.CHECK | SWT.CENTER);
		btnDontEscapeXML.setText(LocalizedText.getLocalizedString("BTN_WS_DONT_ESCAPE_XML"));
		btnDontEscapeXML.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setDontEscapeXML(btnDontEscapeXML.getSelection());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});

		btnUseRoundingForFloats  = new Button(inValuesComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.setEnabled(false);
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				Field theField = (Field)lastSelectedInValuesItem.getData();
				theField.setRound(btnUseRoundingForFloats.getSelection());
			}//end method
		});
		
		btnAdvancedProperties = new Button(inValuesComposite, SWT.PUSH);
		// At build time a selected in value may not exist yet, so the button falls back to the
		// plain localized caption.
		if(lastSelectedInValuesItem != null){
			Field field = (Field)lastSelectedInValuesItem.getData();
           	HashMap fieldMap = field.getTemplateAttribs();
           	btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
		}else{
           	btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		}//end inner if
		btnAdvancedProperties.setEnabled(false);
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					Field field = (Field)lastSelectedInValuesItem.getData();
		            // The advanced properties dialog edits the selected Field and is given the
		            // button so it can refresh its caption.
		            new AdvancedPropertiesDialog(0, field, btnAdvancedProperties);
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
			});

		// The combos get their items before the tree is filled, because selecting the first value
		// sets combo texts that should match those items.
		if(!isDataConnectionDialog){
			populateInValueCombos();
			populateInValuesTree();
		}//end if
		
		FormData data = new FormData();
		data.top = new FormAttachment (0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height=50;
		inValuesTree.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(inValuesTree, 10);
		data.left = new FormAttachment(0, 10);
		lblInValueName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(inValuesTree, 10);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		txtInValueName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInValueName, 8);
		data.left = new FormAttachment(0, 10);
		lblInFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInValueName, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInFieldType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInFieldType, 8);
		data.left = new FormAttachment(0, 10);
		lblInRecordType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInFieldType, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInRecordType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInRecordType, 8);
		data.left = new FormAttachment(0, 10);
		lblWfItem.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInRecordType, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbWfItem.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblWfItem, 8);
		data.left = new FormAttachment(0, 10);
		lblOutbound.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWfItem, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbOutbound.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblOutbound, 8);
		data.left = new FormAttachment(0, 10);
		lblInMapName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblOutbound, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInMapName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInMapName, 8);
		data.left = new FormAttachment(0, 10);
		lblInConvertCase.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInMapName, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInConvertCase.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInConvertCase, 8);
		data.left = new FormAttachment(0, 10);
		lblInPadDir.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInConvertCase, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInPadDir.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(lblInPadDir, 8);
		data.left = new FormAttachment(0, 10);
		lblInFillChar.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInPadDir, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInFillChar.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInFillChar, 8);
		data.left = new FormAttachment(0, 10);
		lblInLength.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInFillChar, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		txtInLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInLength, 8);
		data.left = new FormAttachment(0, 10);
		lblInOnError.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInLength, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInOnError.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInOnError, 8);
		data.left = new FormAttachment(0, 10);
		lblInPrecision.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInOnError, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		txtInPrecision.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInPrecision, 8);
		data.left = new FormAttachment(0, 10);
		lblInPrecisionOut.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInPrecision, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		txtInPrecisionOut.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInPrecisionOut, 12);
		data.left = new FormAttachment(0, 130);
		btnInQuoteData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInPrecisionOut, 12);
		data.left = new FormAttachment(btnInQuoteData, 10);
		btnInTrimData.setLayoutData(data);

		data = new FormData();
		// Placed just below the field type row, the space that record type and source occupy for
		// other types; displayFieldTypeWidgets shows it only when those rows are hidden.
		data.top = new FormAttachment(cmbInFieldType, 4);
		data.left = new FormAttachment(0, 130);
		btnDontEscapeXML.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnInQuoteData, 4);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		btnUseRoundingForFloats.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnUseRoundingForFloats, 4);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		btnAdvancedProperties.setLayoutData(data);

		// The pattern and constant rows share the convert case row's position below the map name;
		// displayFieldTypeWidgets makes only one of these sets visible at a time.
		data = new FormData();
		data.top = new FormAttachment(lblInMapName, 8);
		data.left = new FormAttachment(0, 10);
		lblInPattern.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInMapName, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -40);
		txtInPattern.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInMapName, 8);
		data.left = new FormAttachment(txtInPattern, 1);
		data.right = new FormAttachment(100, -10);		
		data.height = 20;
		btnInPattern.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInMapName, 8);
		data.left = new FormAttachment(0, 10);
		lblInConstantValue.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInMapName, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInConstantValue.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInConstantValue, 8);
		data.left = new FormAttachment(0, 10);
		// The repeat row sits below the constant value row and overlays the padding row, which is
		// hidden for constants.
		lblInConstantRepeat.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInConstantValue, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		txtInConstantRepeat.setLayoutData(data);
		
		inValuesComposite.layout(true);
	}//end createInValuesTab method

	/*
	 * <p>Title: Web Service Adapter Properties dialog</p>
	 */

	/**
	 * Loads and caches this web service's WSDL.
	 * @param wsdlFileOrURL
	 * @return true if successful, otherwise false.
	 */
	private boolean testWSDL(String wsdlFileOrURL) {
		// Starts optimistic and turns false only in the catch, so any exception during loading or
		// parsing makes the caller keep the old path.
		boolean wsdlPassed = true; // Assume full success

		try {
			// If we have already loaded a WSDL previously, and that WSDL is cached, and the WSDL
			// currently specified by the user is the same as the one that was already cached,
			// don't bother refreshing it.
			String oldPath = (String) attributeMap.get("WSDL_PATH");
			String cachedWSDLStr = (String) attributeMap.get("WSDL_CACHED");
			// The merged map lets attributeMap values override predefined ones, for example a
			// predefined AUTHENTICATE of KERBEROS applies unless this adapter stores its own
			// value.
			Map<String, String> attr = new HashMap<String, String>(predefinedAttrMap);
			attr.putAll(attributeMap);
			// Same path and a cached copy: the WSDL is rebuilt from the zipped text without
			// fetching it again.
			if(oldPath != null && cachedWSDLStr != null && oldPath.equals(wsdlFileOrURL)) {
				cachedWSDL = new CachedWSDL(wsdlFileOrURL, cachedWSDLStr);
			} else {
				// A missing AUTHENTICATE reads as NONE; a name that is not an
				// AuthenticationServices constant throws IllegalArgumentException and lands in the
				// catch.
				AuthenticationServices authServ = AuthenticationServices.valueOf(GeneralUtil.getOrElse(attr.get(
						"AUTHENTICATE"), "NONE"));
				switch(authServ) {
				case KERBEROS:
					// Kerberos credentials are built from attributeMap alone, not from the merged
					// map used to pick the service.
					cachedWSDL = new KerberosCachedWSDL(new KerberosCredentials(attributeMap), wsdlFileOrURL);
					break;
				default:
					cachedWSDL = new CachedWSDL(wsdlFileOrURL);
					break;
				}
				cachedWSDL.reload();
				// Both the zipped WSDL and its policy go into the attribute map so the saved
				// connection carries the document.
				attributeMap.put("WSDL_CACHED", cachedWSDL.getZippedWSDL());
				attributeMap.put("WSDL_POLICY_CACHED", cachedWSDL.getZippedWSDLPolicy());
			}

		} catch(Exception e) {
			wsdlPassed = false;
			System.out.println("WebServiceAdapter WSDL Parse Error: " + e.toString());
			e.printStackTrace();
			String msg = e.getMessage();
			// The error box shows the path text and the exception message; the method then returns
			// false instead of rethrowing.
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_WSDL_PROCESS_ERROR") + ":\n" + txtPath.getText() +
					"\n\n" + (msg != null ? msg : ""));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}

		return wsdlPassed;
	}

	/**
	 * Populates the binding combos from the stored attributes and, outside the data
	 * connection dialog, the in and out value trees.
	 */
	private void initWSDLInfoFromXML() {
		// Each combo gets a SELECT entry plus the stored value, shown as selected, so a saved
		// configuration displays without reloading the WSDL; a missing attribute falls back to the
		// SELECT text.
		String binding = attributeMap.get("WSDL_BINDING") != null ? (String) attributeMap.get("WSDL_BINDING") :
			LocalizedText.getLocalizedString("SELECT");
		String bindingOper = attributeMap.get("WSDL_BINDING_OPERATION") != null ?
				(String) attributeMap.get("WSDL_BINDING_OPERATION") :
			LocalizedText.getLocalizedString("SELECT");
		String bindingSrv = attributeMap.get("WSDL_BINDING_SERVICE") != null ?
				(String) attributeMap.get("WSDL_BINDING_SERVICE") :
			LocalizedText.getLocalizedString("SELECT");

		// A stored empty string skips the combo entirely, leaving it without items.
		if(binding != null && !binding.isEmpty()) {
			cmbBinding.add(LocalizedText.getLocalizedString("SELECT"));
			cmbBinding.add(binding);
			cmbBinding.setText(binding);
		}
		if(bindingOper != null && !bindingOper.isEmpty()) {
			cmbBindingOperation.add(LocalizedText.getLocalizedString("SELECT"));
			cmbBindingOperation.add(bindingOper);
			cmbBindingOperation.setText(bindingOper);
		}
		if(bindingSrv != null && !bindingSrv.isEmpty()) {
			cmbBindingService.add(LocalizedText.getLocalizedString("SELECT"));
			cmbBindingService.add(bindingSrv);
			cmbBindingService.setText(bindingSrv);
		}

		// In the data connection dialog the trees do not exist, so only the combos are restored.
		if (!isDataConnectionDialog) {
			populateInValuesTree();
			populateOutValuesTree();
		}
	}

	/**
	 * Reloads the WSDL from the path field and restores the previous combo selections
	 * where they are still available.
	 */
	private void refreshWSDL() {
		// On failure the path field goes back to the stored WSDL_PATH, or to empty when none is
		// stored, and nothing else changes.
		if(!testWSDL(txtPath.getText())) {
			// The WSDL was faulty. Change the path to the old value, if it existed.
			txtPath.setText(attributeMap != null && attributeMap.get("WSDL_PATH") != null ? (String) attributeMap.get(
					"WSDL_PATH") : "");
			return;
		}

		// Store any of the existing combo selections
    	String binding = attributeMap.get("WSDL_BINDING") != null ? (String) attributeMap.get("WSDL_BINDING") :
    		LocalizedText.getLocalizedString("SELECT");
		// These are read before processWSDL, which removes the binding, operation and service
		// attributes through resetWSDLInfo.
		String bindingOper = attributeMap.get("WSDL_BINDING_OPERATION") != null ?
				(String) attributeMap.get("WSDL_BINDING_OPERATION") :
			LocalizedText.getLocalizedString("SELECT");
		String bindingSrv = attributeMap.get("WSDL_BINDING_SERVICE") != null ?
				(String) attributeMap.get("WSDL_BINDING_SERVICE") :
			LocalizedText.getLocalizedString("SELECT");

		// Store the global operationsList in case we need to reset it
		ArrayList tmpOperationsList = new ArrayList();
		// populateOpAndSrvCombos clears operationsList, so a copy is kept to put back if the
		// reload fails.
		for (Object o : operationsList) {
			tmpOperationsList.add(o);
		}

		// Refresh the WSDL
		boolean exceptionThrown = false;
		try {
			if(txtPath != null && !txtPath.isDisposed() && txtPath.getText() != null &&
					!txtPath.getText().isEmpty()) {
				processWSDL(txtPath.getText());
			}
		} catch(Exception e) {
			// processWSDL has already shown its error and reset the combos; the old binding is
			// added back so the selection below can find it.
			exceptionThrown = true;
			// The parse failed, so just add back the previous combo values
			cmbBinding.add(binding);
			attributeMap.put("WSDL_BINDING", binding);
		}

		// Keep the previously selected binding if the combo still offers it
    	if(cmbBinding.indexOf(binding) == -1) {
    		// A binding no longer offered falls back to the first entry, normally the SELECT
    		// placeholder.
    		cmbBinding.setText(cmbBinding.getItem(0));
    	} else {
    		cmbBinding.setText(binding);
    	}

		attributeMap.put("WSDL_BINDING", cmbBinding.getText());

		// Lists the operations and ports for the chosen binding; initialLoad is true during a
		// refresh, so endpoint, request element and SOAP action are kept.
		populateOpAndSrvCombos();

		// Restore the previous operation and service if the WSDL couldn't be processed
		if(exceptionThrown) {
			// After a failed reload the old operation and service names are added back and the
			// saved operation list is restored, so the previous setup stays usable.
			cmbBindingOperation.add(bindingOper);
			cmbBindingService.add(bindingSrv);
			attributeMap.put("WSDL_BINDING_OPERATION", bindingOper);
			attributeMap.put("WSDL_BINDING_SERVICE", bindingSrv);
			// Reset the list of operations
			operationsList = tmpOperationsList;
		}
		// Each combo keeps its previous choice if it is still offered; otherwise the first entry
		// is shown and stored in its place.
		if(cmbBindingOperation.indexOf(bindingOper) == -1) {
    		cmbBindingOperation.setText(cmbBindingOperation.getItem(0));
    	} else {
    		cmbBindingOperation.setText(bindingOper);
    	}
		attributeMap.put("WSDL_BINDING_OPERATION", cmbBindingOperation.getText());

		if(cmbBindingService.indexOf(bindingSrv) == -1) {
    		cmbBindingService.setText(cmbBindingService.getItem(0));
    	} else {
    		cmbBindingService.setText(bindingSrv);
    	}
		attributeMap.put("WSDL_BINDING_SERVICE", cmbBindingService.getText());

		// The trees are rebuilt from the in/out lists, which processWSDL left intact during the
		// refresh.
		if (!isDataConnectionDialog) {
			populateInValuesTree();
			populateOutValuesTree();
		}
	}

	/**
	 * Rebuilds the inbound values tree and selects its first item.
	 */
	private void populateInValuesTree() {
		// Clearing the IN side also disables every editing widget and nulls the last selection, so
		// an empty list leaves the tab inert.
		resetInOutTabs("IN");

		// Tree items share the Field objects in inValuesList; a value with no argument name shows
		// the localized UNNAMED label.
		Iterator iter = inValuesList.iterator();
		while(iter.hasNext()) {
			Field field = (Field)iter.next();
			TreeItem item = new TreeItem(inValuesTree, SWT.NONE);
			item.setData(field);
			item.setText(field.getArgName() != null ?
					field.getArgName() : LocalizedText.getLocalizedString("UNNAMED"));
			item.setImage(ImageManager.imgInboundTemplate16);
		}

		if(inValuesTree != null && !inValuesTree.isDisposed()) {
			// Fire selection of first item
			TreeItem[] items = inValuesTree.getItems();
			// Selecting the first item programmatically fires no Selection event, so the last
			// selection is set and the fields are loaded explicitly.
			if(items != null && items.length > 0) {
				inValuesTree.setSelection(new TreeItem[] {items[0]});
				lastSelectedInValuesItem = items[0];
				selectInValuesField();
			}
		}
	}

	/**
	 * Enables the inbound widgets and fills them from the selected inbound field.
	 */
	private void selectInValuesField() {
		// Every widget is enabled first; displayFieldTypeWidgets below hides or disables the ones
		// that do not fit the Field's type.
		lblInValueName.setEnabled(true);
		txtInValueName.setEnabled(true);
		lblInRecordType.setEnabled(true);
		cmbInRecordType.setEnabled(true);
		lblInMapName.setEnabled(true);
		cmbInMapName.setEnabled(true);
		lblInFieldType.setEnabled(true);
		cmbInFieldType.setEnabled(true);
		lblInConvertCase.setEnabled(true);
		cmbInConvertCase.setEnabled(true);
		lblInPattern.setEnabled(true);
		txtInPattern.setEnabled(true);
		btnInPattern.setEnabled(true);
		lblInConstantValue.setEnabled(true);
		cmbInConstantValue.setEnabled(true);
		lblInPadDir.setEnabled(true);
		cmbInPadDir.setEnabled(true);
		lblInConstantRepeat.setEnabled(true);
		txtInConstantRepeat.setEnabled(true);
		lblInFillChar.setEnabled(true);
		cmbInFillChar.setEnabled(true);
		lblInLength.setEnabled(true);
		txtInLength.setEnabled(true);
		lblInOnError.setEnabled(true);
		cmbInOnError.setEnabled(true);
		lblInPrecision.setEnabled(true);
		txtInPrecision.setEnabled(true);
		lblInPrecisionOut.setEnabled(true);
		txtInPrecisionOut.setEnabled(true);
		btnInQuoteData.setEnabled(true);
		btnInTrimData.setEnabled(true);
		btnUseRoundingForFloats.setEnabled(true);
		btnAdvancedProperties.setEnabled(true);
		lblOutbound.setEnabled(false);
		cmbOutbound.setEnabled(false);
		cmbOutbound.setText("");

		// In WSDL mode value names come from the schema, so renaming is blocked.
		if(btnUseWSDL.getSelection()) {
			txtInValueName.setEnabled(false);
		}

		// Requires a selection in the in values tree; every caller selects an item before calling.
		TreeItem[] items = inValuesTree.getSelection();
		TreeItem item = items[0];
		Field field = (Field)item.getData();
		lastSelectedInValuesItem = item;

		if(lastSelectedOutValuesItem != null) {
			// The advanced properties caption is built from the last selected out value's Field
			// when one exists.
			Field fld = (Field)lastSelectedOutValuesItem.getData();
			HashMap fieldMap = fld.getTemplateAttribs();
			btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(
					fieldMap));
		} else {
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		}

		txtInValueName.setText(field.getArgName() != null ? field.getArgName() : "");

		String fieldType = field.getFieldType() != null ? field.getFieldType() :
			LocalizedText.getLocalizedString("SELECT");
		// A Field without a type shows the localized form of the SELECT text.
		cmbInFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));

		displayFieldTypeWidgets(field);

		cmbInRecordType.setText(field.getRecordType() != null ?
				Utils.getLocalizedRecordType(field.getRecordType()) :
				LocalizedText.getLocalizedString("SELECT"));
		// A record type of TRANSLATED_FORWARDED_DATA is moved to the field type, and the record
		// type is cleared on the Field and in the combo.
		if("TRANSLATED_FORWARDED_DATA".equals(field.getRecordType())) {
			field.setRecordType(null);
			cmbInRecordType.setText("");
			field.setFieldType("TRANSLATED_FORWARDED_DATA");
		}

		String guiRecType = cmbInRecordType.getText();
		String coreRecType = Utils.getCoreRecordType(guiRecType);

		cmbWfItem.setEnabled(false);
		lblWfItem.setEnabled(false);
		if (coreRecType != null && coreRecType.length() > 0) {
			// For session data the workflow item combo is refilled and, when the Field names an
			// item, setWfItemSelection restores its map names and outbound choice.
			if (coreRecType.equals("SESSION_DATA")) {
				cmbWfItem.setEnabled(true);
				lblWfItem.setEnabled(true);
				String[] wfItems = WorkflowController.getAvailableWfItemNames();
				Arrays.sort(wfItems, String.CASE_INSENSITIVE_ORDER);
				cmbWfItem.setItems(wfItems);
				String selectedWFItem = field.getWfItemLocation();
				cmbWfItem.setText(selectedWFItem != null ? selectedWFItem : "");
				if (selectedWFItem != null && selectedWFItem.trim().length() > 0)
					setWfItemSelection(selectedWFItem);
			} else {
				// Other record types list their map names from DataProvider.
				cmbInMapName.setItems(DataProvider.getMapNameComboValues(coreRecType));
			}
		}

		// The stored core map name is shown as is, whether or not it matches a combo item.
		cmbInMapName.setText(field.getMapName() != null ? field.getMapName() : "");

		String casing = field.getConvertCase();
		if(casing != null) {
			// Core case keys are turned back into their localized labels; an unknown key or none
			// shows empty.
			if(casing.equals("UPPER_CASE")) {
		    	cmbInConvertCase.setText(LocalizedText.getLocalizedString("UPPER_CASE"));
			} else if(casing.equals("LOWER_CASE")) {
		    	cmbInConvertCase.setText(LocalizedText.getLocalizedString("LOWER_CASE"));
			} else if(casing.equals("PROPER_CASE")) {
		    	cmbInConvertCase.setText(LocalizedText.getLocalizedString("PROPER_CASE"));
			} else {
		    	cmbInConvertCase.setText("");
			}
		} else {
	    	cmbInConvertCase.setText("");
		}

		txtInPattern.setText(field.getPattern() != null ? field.getPattern() : "");

		cmbInConstantValue.setText(field.getValue() != null ? field.getValue() :
			LocalizedText.getLocalizedString("SELECT"));

		cmbInPadDir.setText(field.getPaddir() != null ? field.getPaddir() :
			LocalizedText.getLocalizedString("SELECT"));

		txtInConstantRepeat.setText("" + field.getRepeat());

		// Select appropriate combo fillChar
		if(field.getFillChar() != null) {
			String fillChar = field.getFillChar();
			// A single blank fill character is displayed as the localized SPACE entry, the reverse
			// of the fill char handlers.
			if(fillChar.equals(" ")) {
				cmbInFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			} else {
				cmbInFillChar.setText(fillChar);
			}
		} else {
			cmbInFillChar.setText("");
		}

		txtInLength.setText(field.getLength() != null ? field.getLength() : "");

		// The on-error combo shows KEEP_ORIGINAL_DATA when the flag is set and LEAVE_BLANK
		// otherwise, never SELECT.
		cmbInOnError.setText(field.isKeepOrigDataOnError() ?
				LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA") :
					LocalizedText.getLocalizedString("LEAVE_BLANK"));

		txtInPrecision.setText(field.getPrecision() + "");
		txtInPrecisionOut.setText(field.getPrecisionOut() + "");

		btnInQuoteData.setSelection(field.isQuoteData());
		btnInTrimData.setSelection(field.isTrimData());
		
		btnDontEscapeXML.setSelection(field.getDontEscapeXML());
		btnUseRoundingForFloats.setSelection(field.getRound());
	}

	/**
	 * Adds a new inbound value with the given name and enumerated values, and selects it.
	 * @param name
	 * @param enumVals
	 */
	public void createNewInValue(String name, List<String> enumVals) {
		// Blank or null names become the localized UNNAMED label, which is also stored as the
		// argument name.
		if (name == null || name.trim().length() == 0)
			name = LocalizedText.getLocalizedString("UNNAMED");

		TreeItem item = new TreeItem(inValuesTree, SWT.NONE);

		item.setText(name);
		item.setImage(ImageManager.imgInboundTemplate16);
		Field field = new Field();
		// New values are typed IN and carry the schema enumeration values, or null for rpc parts
		// and values added by hand.
		field.setArgType("IN");
		field.setArgName(item.getText());

		field.setEnumVals(enumVals);

		// Appended to the shared list and attached to the tree item, so edits through either reach
		// the same Field.
		inValuesList.add(field);
		item.setData(field);

		inValuesTree.setSelection(new TreeItem[] {item});
		lastSelectedInValuesItem = item;
		selectInValuesField();
	}

	/**
	 * Removes the selected inbound value, or reports an error if none is selected.
	 */
	public void deleteSelectedInValue() {
		TreeItem[] items = inValuesTree.getSelection();
		// With nothing selected an error box is shown and nothing is removed.
		if (items.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_DELETE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		TreeItem item = items[0];
		// Removes the Field from the list by object equality, then rebuilds the tree, which
		// selects the first remaining value.
		inValuesList.remove(item.getData());
		item.dispose();
		populateInValuesTree();
	}

	/**
	 * Rebuilds the outbound values tree and selects its first item.
	 */
	private void populateOutValuesTree() {
		// Clears the OUT side, resetting the radios to result mode and nulling the last selection,
		// before rebuilding.
		resetInOutTabs("OUT");

		// Unlike the in side, a null out list is tolerated and yields an empty tree.
		if(outValuesList != null) {
			Iterator iter = outValuesList.iterator();
			while(iter.hasNext()) {
				Field field = (Field)iter.next();
				TreeItem item = new TreeItem(outValuesTree, SWT.NONE);
				item.setData(field);
				item.setText(field.getArgName() != null ?
						field.getArgName() : LocalizedText.getLocalizedString("UNNAMED"));
				item.setImage(ImageManager.imgOutboundTemplate16);
			}
		}

		if(outValuesTree != null) {
			TreeItem[] items = outValuesTree.getItems();
			if(items != null && items.length > 0) {
				// Setting the selection in code fires no event, so the Field is loaded into the
				// widgets explicitly.
				outValuesTree.setSelection(new TreeItem[] {items[0]});
				lastSelectedOutValuesItem = items[0];
				selectOutValuesField();
			}
		}
	}

	
	/**
	 * Loads the selected out value into the tab; with no selection the widgets are enabled but
	 * left empty.
	 */
	@SuppressWarnings("unchecked")
	private void selectOutValuesField() {
		
		btnUseAsResult.setEnabled(true);
		btnUseInSession.setEnabled(true);
		
		lblOutValueName.setEnabled(true);
		
		txtOutValueName.setEnabled(true);
		txtSessionVar.setEnabled(true);
		
		// In WSDL mode the name comes from the schema, so it cannot be edited.
		if(btnUseWSDL.getSelection()) {
			txtOutValueName.setEnabled(false);
		}
		
		if(outValuesTree != null) {
			
			TreeItem[] items = outValuesTree.getSelection();
			
			if(items != null && items.length > 0) {
				
				TreeItem item = items[0];
				
				Field field = (Field)item.getData();
				
				lastSelectedOutValuesItem = item;
				
				txtOutValueName.setText(field.getArgName() != null ? field.getArgName() : "");
				
				// writeToResponse selects the result radio and blanks the session variable;
				// otherwise the Field's map name is the session variable shown.
				if(field.getWriteToResponse()) {
					
					btnUseAsResult.setSelection(true);
					btnUseInSession.setSelection(false);
					
					txtSessionVar.setText("");
					txtSessionVar.setEnabled(false);
					
				} else {
					
					btnUseAsResult.setSelection(false);
					btnUseInSession.setSelection(true);
					
					txtSessionVar.setText(field.getMapName() != null ? field.getMapName() : "");
					txtSessionVar.setEnabled(true);
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Adds an out value with the given name, or UNNAMED when blank, and selects it; when the out
	 * tree does not exist, as in the data connection dialog, nothing is added.
	 */
	@SuppressWarnings("unchecked")
	public void createNewOutValue(String name) {
		
		if(name == null || name.trim().length() == 0) {
			name = LocalizedText.getLocalizedString("UNNAMED");
		}
		
		if(outValuesTree != null) {
			
			TreeItem item = new TreeItem(outValuesTree, SWT.NONE);
			
			item.setText(name);
			item.setImage(ImageManager.imgOutboundTemplate16);
			
			Field field = new Field();
			
			field.setArgType("OUT");
			field.setArgName(item.getText());
			// New out values default to being written to the response with an empty map name,
			// matching the reset state of the radios.
			field.setWriteToResponse(true);
			field.setMapName("");
			
			outValuesList.add(field);
			item.setData(field);
			
			outValuesTree.setSelection(new TreeItem[] {item});
			lastSelectedOutValuesItem = item;
			
			selectOutValuesField();
			
		}
		
	}
	
	/**
	 * Removes the selected out value from the list and the tree, or shows an error box when
	 * nothing is selected, then rebuilds and selects the first remaining value.
	 */
	public void deleteSelectedOutValue() {
		
		TreeItem[] items = outValuesTree.getSelection();
		
		if(items.length == 0) {
			
	        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	        
	        box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_DELETE"));
	        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
	        
	        box.open();
	        
			return;
			
		}
		
		TreeItem item = items[0];
		
		outValuesList.remove(item.getData());
		
		item.dispose();
		
		populateOutValuesTree();
		
	}

	/**
	 * In WSDL mode the path and binding controls are enabled; otherwise they are disabled, the
	 * path is cleared and removed from the map, and the hand-typed operation fields are enabled.
	 */
	public void resetOpsEnabledOrDisabled() {
		
		if(btnUseWSDL.getSelection()) {
			
			lblPath.setEnabled(true);
			txtPath.setEnabled(true);
			btnPath.setEnabled(true);
			
			lblBinding.setEnabled(true);
			cmbBinding.setEnabled(true);
			
			lblBindingOperation.setEnabled(true);
			cmbBindingOperation.setEnabled(true);
			
			lblBindingService.setEnabled(true);
			cmbBindingService.setEnabled(true);
			
		} else {
			
			lblPath.setEnabled(false);
			txtPath.setEnabled(false);
			btnPath.setEnabled(false);
			txtPath.setText("");
			// Without WSDL mode a stored path would be meaningless, so it is dropped from the
			// saved attributes.
			attributeMap.remove("WSDL_PATH");
			
			lblBinding.setEnabled(false);
			cmbBinding.setEnabled(false);
			
			lblBindingOperation.setEnabled(false);
			cmbBindingOperation.setEnabled(false);
			
			lblBindingService.setEnabled(false);
			cmbBindingService.setEnabled(false);
			
			
			txtServiceEndpointURL.setEnabled(true);
			txtTargetNamespace.setEnabled(true);
			txtOperationName.setEnabled(true);
			txtSoapAction.setEnabled(true);
			
			// The "..." buttons do not exist in the data connection dialog, so the method stops
			// before touching them.
			if(isDataConnectionDialog) {
				return;
			}
			
			btnServiceEndpointURL.setEnabled(true);
			btnTargetNamespace.setEnabled(true);
			btnOperationName.setEnabled(true);
			btnSoapAction.setEnabled(true);
			
		}
		
	}
	
	/**
	 * Clears both field lists; when they are the workflow item's lists, the stored fields go with
	 * them.
	 */
	private void resetInOutLists() {
		
		inValuesList.clear();
		outValuesList.clear();
		
	}
	
	/**
	 * Accepts "IN", "OUT" or "ALL"; any other string does nothing. The tree checks make it safe to
	 * call when the trees were never created or are disposed.
	 */
	private void resetInOutTabs(String type) {
		
		if(("IN".equals(type) || "ALL".equals(type)) && (inValuesTree != null && !inValuesTree.isDisposed())) {
			
			inValuesTree.removeAll();
			
			lblInValueName.setEnabled(false);        
			txtInValueName.setEnabled(false);        
			txtInValueName.setText("");
			
			lblInRecordType.setEnabled(false);    
			cmbInRecordType.setEnabled(false);
			cmbInRecordType.setText("");
			
			lblInMapName.setEnabled(false);        
			cmbInMapName.setEnabled(false);
			cmbInMapName.setText("");
			
			cmbWfItem.setEnabled(false);    
			lblWfItem.setEnabled(false);
			
			lblInFieldType.setEnabled(false);
			cmbInFieldType.setEnabled(false);
			cmbInFieldType.setText("");
			
			lblInConvertCase.setEnabled(false);    
			cmbInConvertCase.setEnabled(false);
			cmbInConvertCase.setText("");
			
			lblInPattern.setEnabled(false);        
			txtInPattern.setEnabled(false);        
			txtInPattern.setText("");  
			btnInPattern.setEnabled(false);
			
			lblInConstantValue.setEnabled(false);    
			cmbInConstantValue.setEnabled(false);
			cmbInConstantValue.setText("");
			
			lblInPadDir.setEnabled(false);    
			cmbInPadDir.setEnabled(false);
			cmbInPadDir.setText("");
			
			lblInConstantRepeat.setEnabled(false);    
			txtInConstantRepeat.setEnabled(false);    
			txtInConstantRepeat.setText("");
			
			lblInFillChar.setEnabled(false);    
			cmbInFillChar.setEnabled(false);
			cmbInFillChar.setText("");
			
			lblInLength.setEnabled(false);    
			txtInLength.setEnabled(false);    
			txtInLength.setText("");  
			
			lblInOnError.setEnabled(false);    
			cmbInOnError.setEnabled(false);
			cmbInOnError.setText("");
			
			lblInPrecision.setEnabled(false);        
			txtInPrecision.setEnabled(false);        
			txtInPrecision.setText("");
			
			lblInPrecisionOut.setEnabled(false);        
			txtInPrecisionOut.setEnabled(false);        
			txtInPrecisionOut.setText("");
			
			btnInQuoteData.setEnabled(false);
			btnInQuoteData.setSelection(false);
			
			btnInTrimData.setEnabled(false);
			btnInTrimData.setSelection(false);
			
			btnDontEscapeXML.setEnabled(false);
			btnDontEscapeXML.setSelection(false);
			
			btnUseRoundingForFloats.setEnabled(false);
			btnUseRoundingForFloats.setSelection(false);
			
			btnAdvancedProperties.setEnabled(false);

			
			// Nulled so handlers firing after the reset do not edit a Field whose item was just
			// removed.
			lastSelectedInValuesItem = null;
			
		}
		
		if(("OUT".equals(type) || "ALL".equals(type)) && (outValuesTree != null && !outValuesTree.isDisposed())) {
			
			outValuesTree.removeAll();
			
			lblOutValueName.setEnabled(false);
			txtOutValueName.setText("");
			txtOutValueName.setEnabled(false);
			
			// Resets the radios to result mode, the same default a new out value gets.
			btnUseAsResult.setSelection(true);
			btnUseAsResult.setEnabled(false);
			
			btnUseInSession.setSelection(false);
			btnUseInSession.setEnabled(false);
			
			txtSessionVar.setText("");
			txtSessionVar.setEnabled(false);
			
			lastSelectedOutValuesItem = null;
			
		}
		
	}
	
	/**
	 * Forgets the loaded WSDL and its derived lists, and leaves each binding combo with a single
	 * EMPTY_COMBO entry and no stored attribute; WSDL_PATH and WSDL_CACHED are not touched.
	 */
	private void resetWSDLInfo() {
		
		cachedWSDL = null;
		schema = null;
		
		soapBindingsList.clear();
		operationsList.clear();
		servicePortsList.clear();
		
		cmbBinding.removeAll();
		cmbBinding.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbBinding.setText(cmbBinding.getItem(0));
		attributeMap.remove("WSDL_BINDING");
		
		cmbBindingOperation.removeAll();
		cmbBindingOperation.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbBindingOperation.setText(cmbBindingOperation.getItem(0));
		attributeMap.remove("WSDL_BINDING_OPERATION");
		
		cmbBindingService.removeAll();
		cmbBindingService.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbBindingService.setText(cmbBindingService.getItem(0));
		attributeMap.remove("WSDL_BINDING_SERVICE");
				
	}


    // Shows or hides and enables or disables the input-side widgets according to the selected field type.
    private void displayFieldTypeWidgets(Field theField) {
        // Works from the combo text rather than the Field's own type, so callers set
        // cmbInFieldType before calling.
        String guiFieldType = cmbInFieldType.getText();
        String fieldType = FieldType.getFieldTypeFromLocalizedType(guiFieldType);

        // No type selected: every editing widget is hidden and disabled.
        if (fieldType.trim().length() == 0) {
            lblInRecordType.setVisible(false);
            cmbInRecordType.setVisible(false);
            lblInRecordType.setEnabled(false);
            cmbInRecordType.setEnabled(false);
            lblInMapName.setVisible(false);
            cmbInMapName.setVisible(false);
            lblInMapName.setEnabled(false);
            cmbInMapName.setEnabled(false);
            cmbWfItem.setVisible(false);
            lblWfItem.setVisible(false);
            cmbWfItem.setEnabled(false);
            lblWfItem.setEnabled(false);
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblInConvertCase.setVisible(false);
            cmbInConvertCase.setVisible(false);
            lblInConvertCase.setEnabled(false);
            cmbInConvertCase.setEnabled(false);
            lblInPadDir.setVisible(false);
            cmbInPadDir.setVisible(false);
            lblInPadDir.setEnabled(false);
            cmbInPadDir.setEnabled(false);
            lblInFillChar.setVisible(false);
            cmbInFillChar.setVisible(false);
            lblInFillChar.setEnabled(false);
            cmbInFillChar.setEnabled(false);
            lblInLength.setVisible(false);
            txtInLength.setVisible(false);
            lblInLength.setEnabled(false);
            txtInLength.setEnabled(false);

            lblInPattern.setVisible(false);
            txtInPattern.setVisible(false);
            btnInPattern.setVisible(false);
            lblInPattern.setEnabled(false);
            txtInPattern.setEnabled(false);
            btnInPattern.setEnabled(false);
            lblInConstantValue.setVisible(false);
            cmbInConstantValue.setVisible(false);
            lblInConstantValue.setEnabled(false);
            cmbInConstantValue.setEnabled(false);
            lblInConstantRepeat.setVisible(false);
            txtInConstantRepeat.setVisible(false);
            lblInConstantRepeat.setEnabled(false);
            txtInConstantRepeat.setEnabled(false);

            lblInOnError.setVisible(false);
            cmbInOnError.setVisible(false);
            lblInOnError.setEnabled(false);
            cmbInOnError.setEnabled(false);
            lblInPrecision.setVisible(false);
            txtInPrecision.setVisible(false);
            lblInPrecision.setEnabled(false);
            txtInPrecision.setEnabled(false);
            lblInPrecisionOut.setVisible(false);
            txtInPrecisionOut.setVisible(false);
            lblInPrecisionOut.setEnabled(false);
            txtInPrecisionOut.setEnabled(false);

            btnInTrimData.setVisible(false);
            btnInTrimData.setEnabled(false);

            btnInQuoteData.setVisible(false);
            btnInQuoteData.setEnabled(false);

            btnUseRoundingForFloats.setVisible(false);
            btnUseRoundingForFloats.setEnabled(false);

            btnAdvancedProperties.setVisible(false);
            btnAdvancedProperties.setEnabled(false);

            btnDontEscapeXML.setVisible(false);
            btnDontEscapeXML.setEnabled(false);
        } else if (fieldType.equals("ALPHA")) {
            lblInRecordType.setVisible(true);
            cmbInRecordType.setVisible(true);
            lblInRecordType.setEnabled(true);
            cmbInRecordType.setEnabled(true);
            lblInMapName.setVisible(true);
            cmbInMapName.setVisible(true);
            lblInMapName.setEnabled(true);
            cmbInMapName.setEnabled(true);
            cmbWfItem.setVisible(true);
            lblWfItem.setVisible(true);
            cmbWfItem.setEnabled(false);
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblWfItem.setEnabled(false);
            lblInConvertCase.setVisible(true);
            cmbInConvertCase.setVisible(true);
            lblInConvertCase.setEnabled(true);
            cmbInConvertCase.setEnabled(true);
            lblInPadDir.setVisible(true);
            cmbInPadDir.setVisible(true);
            lblInPadDir.setEnabled(true);
            cmbInPadDir.setEnabled(true);
            lblInFillChar.setVisible(true);
            cmbInFillChar.setVisible(true);
            lblInFillChar.setEnabled(true);
            cmbInFillChar.setEnabled(true);
            lblInLength.setVisible(true);
            txtInLength.setVisible(true);
            lblInLength.setEnabled(true);
            txtInLength.setEnabled(true);

            lblInPattern.setVisible(false);
            txtInPattern.setVisible(false);
            btnInPattern.setVisible(false);
            lblInPattern.setEnabled(false);
            txtInPattern.setEnabled(false);
            btnInPattern.setEnabled(false);
            lblInConstantValue.setVisible(false);
            cmbInConstantValue.setVisible(false);
            lblInConstantValue.setEnabled(false);
            cmbInConstantValue.setEnabled(false);
            lblInConstantRepeat.setVisible(false);
            txtInConstantRepeat.setVisible(false);
            lblInConstantRepeat.setEnabled(false);
            txtInConstantRepeat.setEnabled(false);

            lblInOnError.setVisible(false);
            cmbInOnError.setVisible(false);
            lblInOnError.setEnabled(false);
            cmbInOnError.setEnabled(false);
            lblInPrecision.setVisible(false);
            txtInPrecision.setVisible(false);
            lblInPrecision.setEnabled(false);
            txtInPrecision.setEnabled(false);
            lblInPrecisionOut.setVisible(false);
            txtInPrecisionOut.setVisible(false);
            lblInPrecisionOut.setEnabled(false);
            txtInPrecisionOut.setEnabled(false);

            btnInTrimData.setVisible(true);
            btnInTrimData.setEnabled(true);

            btnInQuoteData.setVisible(true);
            btnInQuoteData.setEnabled(true);

            btnUseRoundingForFloats.setVisible(false);
            btnUseRoundingForFloats.setEnabled(false);

            btnAdvancedProperties.setVisible(true);
            btnAdvancedProperties.setEnabled(true);
            btnDontEscapeXML.setVisible(false);
            btnDontEscapeXML.setEnabled(false);
        } else if (fieldType.equals("BIT_FLAG")) {
            lblInRecordType.setVisible(true);
            cmbInRecordType.setVisible(true);
            lblInRecordType.setEnabled(true);
            cmbInRecordType.setEnabled(true);
            lblInMapName.setVisible(true);
            cmbInMapName.setVisible(true);
            lblInMapName.setEnabled(true);
            cmbInMapName.setEnabled(true);
            cmbWfItem.setVisible(true);
            lblWfItem.setVisible(true);
            cmbWfItem.setEnabled(false);
            lblWfItem.setEnabled(false);
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblInConvertCase.setVisible(false);
            cmbInConvertCase.setVisible(false);
            lblInConvertCase.setEnabled(false);
            cmbInConvertCase.setEnabled(false);
            lblInPadDir.setVisible(false);
            cmbInPadDir.setVisible(false);
            lblInPadDir.setEnabled(false);
            cmbInPadDir.setEnabled(false);
            lblInFillChar.setVisible(false);
            cmbInFillChar.setVisible(false);
            lblInFillChar.setEnabled(false);
            cmbInFillChar.setEnabled(false);
            lblInLength.setVisible(true);
            txtInLength.setVisible(true);
            lblInLength.setEnabled(true);
            txtInLength.setEnabled(true);

            lblInPattern.setVisible(false);
            txtInPattern.setVisible(false);
            btnInPattern.setVisible(false);
            lblInPattern.setEnabled(false);
            txtInPattern.setEnabled(false);
            btnInPattern.setEnabled(false);
            lblInConstantValue.setVisible(false);
            cmbInConstantValue.setVisible(false);
            lblInConstantValue.setEnabled(false);
            cmbInConstantValue.setEnabled(false);
            lblInConstantRepeat.setVisible(false);
            txtInConstantRepeat.setVisible(false);
            lblInConstantRepeat.setEnabled(false);
            txtInConstantRepeat.setEnabled(false);

            lblInOnError.setVisible(true);
            cmbInOnError.setVisible(true);
            lblInOnError.setEnabled(true);
            cmbInOnError.setEnabled(true);
            lblInPrecision.setVisible(false);
            txtInPrecision.setVisible(false);
            lblInPrecision.setEnabled(false);
            txtInPrecision.setEnabled(false);
            lblInPrecisionOut.setVisible(false);
            txtInPrecisionOut.setVisible(false);
            lblInPrecisionOut.setEnabled(false);
            txtInPrecisionOut.setEnabled(false);

            btnInTrimData.setVisible(true);
            btnInTrimData.setEnabled(true);

            btnInQuoteData.setVisible(true);
            btnInQuoteData.setEnabled(true);

            btnUseRoundingForFloats.setVisible(false);
            btnUseRoundingForFloats.setEnabled(false);

            btnAdvancedProperties.setVisible(true);
            btnAdvancedProperties.setEnabled(true);

            btnDontEscapeXML.setVisible(false);
            btnDontEscapeXML.setEnabled(false);
        } else if (fieldType.equals("CONSTANT")) {
            lblInRecordType.setVisible(true);
            cmbInRecordType.setVisible(true);
            lblInRecordType.setEnabled(false);
            cmbInRecordType.setEnabled(false);
            lblInMapName.setVisible(true);
            cmbInMapName.setVisible(true);
            lblInMapName.setEnabled(false);
            cmbInMapName.setEnabled(false);
            cmbWfItem.setVisible(true);
            lblWfItem.setVisible(true);
            cmbWfItem.setEnabled(false);
            lblWfItem.setEnabled(false);
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblInConvertCase.setVisible(false);
            cmbInConvertCase.setVisible(false);
            lblInConvertCase.setEnabled(false);
            cmbInConvertCase.setEnabled(false);
            lblInPadDir.setVisible(false);
            cmbInPadDir.setVisible(false);
            lblInPadDir.setEnabled(false);
            cmbInPadDir.setEnabled(false);
            lblInFillChar.setVisible(false);
            cmbInFillChar.setVisible(false);
            lblInFillChar.setEnabled(false);
            cmbInFillChar.setEnabled(false);
            lblInLength.setVisible(true);
            txtInLength.setVisible(true);
            lblInLength.setEnabled(false);
            txtInLength.setEnabled(false);

            lblInPattern.setVisible(false);
            txtInPattern.setVisible(false);
            btnInPattern.setVisible(false);
            lblInPattern.setEnabled(false);
            txtInPattern.setEnabled(false);
            btnInPattern.setEnabled(false);
            lblInConstantValue.setVisible(true);
            cmbInConstantValue.setVisible(true);
            lblInConstantValue.setEnabled(true);
            cmbInConstantValue.setEnabled(true);
            lblInConstantRepeat.setVisible(true);
            txtInConstantRepeat.setVisible(true);
            lblInConstantRepeat.setEnabled(true);
            txtInConstantRepeat.setEnabled(true);

            lblInOnError.setVisible(false);
            cmbInOnError.setVisible(false);
            lblInOnError.setEnabled(false);
            cmbInOnError.setEnabled(false);
            lblInPrecision.setVisible(false);
            txtInPrecision.setVisible(false);
            lblInPrecision.setEnabled(false);
            txtInPrecision.setEnabled(false);
            lblInPrecisionOut.setVisible(false);
            txtInPrecisionOut.setVisible(false);
            lblInPrecisionOut.setEnabled(false);
            txtInPrecisionOut.setEnabled(false);

            btnInTrimData.setVisible(true);
            btnInTrimData.setEnabled(true);

            btnInQuoteData.setVisible(true);
            btnInQuoteData.setEnabled(true);

            btnUseRoundingForFloats.setVisible(false);
            btnUseRoundingForFloats.setEnabled(false);

            btnAdvancedProperties.setVisible(false);
            btnAdvancedProperties.setEnabled(false);

            btnDontEscapeXML.setVisible(false);
            btnDontEscapeXML.setEnabled(false);
            // Schema enumeration values, when the Field has them, become the only constant
            // choices; otherwise the generic constant types are offered.
            if (theField.getEnumVals() != null) {
                String[] items = new String[]{};
                cmbInConstantValue.setItems(theField.getEnumVals().toArray(items));
            } else {
                cmbInConstantValue.setItems(Constant.getLocalizedConstantTypes());
            }

            try {
                int length = cmbInConstantValue.getText().length();
                int repeats = Integer.parseInt(txtInConstantRepeat.getText());
                // The length is recomputed from the value and repeat count and also stored on the
                // Field; an empty or non-numeric repeat makes the parse throw and leaves the
                // length blank.
                txtInLength.setText("" + (length * repeats));
                theField.setLength(txtInLength.getText());
            } catch (Exception ex) {
                txtInLength.setText("");
            }
        } else if (fieldType.equals("DATE")) {
            lblInRecordType.setVisible(true);
            cmbInRecordType.setVisible(true);
            lblInRecordType.setEnabled(true);
            cmbInRecordType.setEnabled(true);
            lblInMapName.setVisible(true);
            cmbInMapName.setVisible(true);
            lblInMapName.setEnabled(true);
            cmbInMapName.setEnabled(true);
            cmbWfItem.setVisible(true);
            lblWfItem.setVisible(true);
            cmbWfItem.setEnabled(false);
            lblWfItem.setEnabled(false);
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblInConvertCase.setVisible(false);
            cmbInConvertCase.setVisible(false);
            lblInConvertCase.setEnabled(false);
            cmbInConvertCase.setEnabled(false);
            lblInPadDir.setVisible(true);
            cmbInPadDir.setVisible(true);
            lblInPadDir.setEnabled(true);
            cmbInPadDir.setEnabled(true);
            lblInFillChar.setVisible(true);
            cmbInFillChar.setVisible(true);
            lblInFillChar.setEnabled(true);
            cmbInFillChar.setEnabled(true);
            lblInLength.setVisible(true);
            txtInLength.setVisible(true);
            lblInLength.setEnabled(true);
            txtInLength.setEnabled(true);

            lblInPattern.setVisible(true);
            txtInPattern.setVisible(true);
            btnInPattern.setVisible(true);
            lblInPattern.setEnabled(true);
            txtInPattern.setEnabled(true);
            btnInPattern.setEnabled(true);
            lblInConstantValue.setVisible(false);
            cmbInConstantValue.setVisible(false);
            lblInConstantValue.setEnabled(false);
            cmbInConstantValue.setEnabled(false);
            lblInConstantRepeat.setVisible(false);
            txtInConstantRepeat.setVisible(false);
            lblInConstantRepeat.setEnabled(false);
            txtInConstantRepeat.setEnabled(false);

            lblInOnError.setVisible(true);
            cmbInOnError.setVisible(true);
            lblInOnError.setEnabled(true);
            cmbInOnError.setEnabled(true);
            lblInPrecision.setVisible(false);
            txtInPrecision.setVisible(false);
            lblInPrecision.setEnabled(false);
            txtInPrecision.setEnabled(false);
            lblInPrecisionOut.setVisible(false);
            txtInPrecisionOut.setVisible(false);
            lblInPrecisionOut.setEnabled(false);
            txtInPrecisionOut.setEnabled(false);

            btnInTrimData.setVisible(true);
            btnInTrimData.setEnabled(true);
            btnInQuoteData.setVisible(true);
            btnInQuoteData.setEnabled(true);
            btnUseRoundingForFloats.setVisible(false);
            btnUseRoundingForFloats.setEnabled(false);

            btnAdvancedProperties.setVisible(true);
            btnAdvancedProperties.setEnabled(true);

            btnDontEscapeXML.setVisible(false);
            btnDontEscapeXML.setEnabled(false);
        } else if (fieldType.equals("INTEGER")) {
            lblInRecordType.setVisible(true);
            cmbInRecordType.setVisible(true);
            lblInRecordType.setEnabled(true);
            cmbInRecordType.setEnabled(true);
            lblInMapName.setVisible(true);
            cmbInMapName.setVisible(true);
            lblInMapName.setEnabled(true);
            cmbInMapName.setEnabled(true);
            cmbWfItem.setVisible(true);
            lblWfItem.setVisible(true);
            cmbWfItem.setEnabled(false);
            lblWfItem.setEnabled(false);
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblInConvertCase.setVisible(false);
            cmbInConvertCase.setVisible(false);
            lblInConvertCase.setEnabled(false);
            cmbInConvertCase.setEnabled(false);
            lblInPadDir.setVisible(true);
            cmbInPadDir.setVisible(true);
            lblInPadDir.setEnabled(true);
            cmbInPadDir.setEnabled(true);
            lblInFillChar.setVisible(true);
            cmbInFillChar.setVisible(true);
            lblInFillChar.setEnabled(true);
            cmbInFillChar.setEnabled(true);
            lblInLength.setVisible(true);
            txtInLength.setVisible(true);
            lblInLength.setEnabled(true);
            txtInLength.setEnabled(true);

            lblInPattern.setVisible(true);
            txtInPattern.setVisible(true);
            btnInPattern.setVisible(true);
            lblInPattern.setEnabled(true);
            txtInPattern.setEnabled(true);
            btnInPattern.setEnabled(true);
            lblInConstantValue.setVisible(false);
            cmbInConstantValue.setVisible(false);
            lblInConstantValue.setEnabled(false);
            cmbInConstantValue.setEnabled(false);
            lblInConstantRepeat.setVisible(false);
            txtInConstantRepeat.setVisible(false);
            lblInConstantRepeat.setEnabled(false);
            txtInConstantRepeat.setEnabled(false);

            lblInOnError.setVisible(true);
            cmbInOnError.setVisible(true);
            lblInOnError.setEnabled(true);
            cmbInOnError.setEnabled(true);
            lblInPrecision.setVisible(true);
            txtInPrecision.setVisible(true);
            lblInPrecision.setEnabled(true);
            txtInPrecision.setEnabled(true);
            lblInPrecisionOut.setVisible(true);
            txtInPrecisionOut.setVisible(true);
            lblInPrecisionOut.setEnabled(true);
            txtInPrecisionOut.setEnabled(true);

            btnInTrimData.setVisible(true);
            btnInTrimData.setEnabled(true);

            btnInQuoteData.setVisible(true);
            btnInQuoteData.setEnabled(true);

            btnUseRoundingForFloats.setVisible(false);
            btnUseRoundingForFloats.setEnabled(false);

            btnAdvancedProperties.setVisible(true);
            btnAdvancedProperties.setEnabled(true);

            btnDontEscapeXML.setVisible(false);
            btnDontEscapeXML.setEnabled(false);
        } else if (fieldType.equals("FLOAT")) {
            lblInRecordType.setVisible(true);
            cmbInRecordType.setVisible(true);
            lblInRecordType.setEnabled(true);
            cmbInRecordType.setEnabled(true);
            lblInMapName.setVisible(true);
            cmbInMapName.setVisible(true);
            lblInMapName.setEnabled(true);
            cmbInMapName.setEnabled(true);
            cmbWfItem.setVisible(true);
            lblWfItem.setVisible(true);
            cmbWfItem.setEnabled(false);
            lblWfItem.setEnabled(false);
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblInConvertCase.setVisible(false);
            cmbInConvertCase.setVisible(false);
            lblInConvertCase.setEnabled(false);
            cmbInConvertCase.setEnabled(false);
            lblInPadDir.setVisible(true);
            cmbInPadDir.setVisible(true);
            lblInPadDir.setEnabled(true);
            cmbInPadDir.setEnabled(true);
            lblInFillChar.setVisible(true);
            cmbInFillChar.setVisible(true);
            lblInFillChar.setEnabled(true);
            cmbInFillChar.setEnabled(true);
            lblInLength.setVisible(true);
            txtInLength.setVisible(true);
            lblInLength.setEnabled(true);
            txtInLength.setEnabled(true);

            lblInPattern.setVisible(true);
            txtInPattern.setVisible(true);
            btnInPattern.setVisible(true);
            lblInPattern.setEnabled(true);
            txtInPattern.setEnabled(true);
            btnInPattern.setEnabled(true);
            lblInConstantValue.setVisible(false);
            cmbInConstantValue.setVisible(false);
            lblInConstantValue.setEnabled(false);
            cmbInConstantValue.setEnabled(false);
            lblInConstantRepeat.setVisible(false);
            txtInConstantRepeat.setVisible(false);
            lblInConstantRepeat.setEnabled(false);
            txtInConstantRepeat.setEnabled(false);

            lblInOnError.setVisible(true);
            cmbInOnError.setVisible(true);
            lblInOnError.setEnabled(true);
            cmbInOnError.setEnabled(true);
            lblInPrecision.setVisible(true);
            txtInPrecision.setVisible(true);
            lblInPrecision.setEnabled(true);
            txtInPrecision.setEnabled(true);
            lblInPrecisionOut.setVisible(false);
            txtInPrecisionOut.setVisible(false);
            lblInPrecisionOut.setEnabled(false);
            txtInPrecisionOut.setEnabled(false);

            btnInTrimData.setVisible(true);
            btnInTrimData.setEnabled(true);
            btnInQuoteData.setVisible(true);
            btnInQuoteData.setEnabled(true);
            btnUseRoundingForFloats.setVisible(true);
            btnUseRoundingForFloats.setEnabled(true);

            btnAdvancedProperties.setVisible(true);
            btnAdvancedProperties.setEnabled(true);

            btnDontEscapeXML.setVisible(false);
            btnDontEscapeXML.setEnabled(false);

        } else if (guiFieldType.equals(LocalizedText.getLocalizedString("TRANSLATED_FORWARDED_DATA"))) {
            lblInRecordType.setVisible(false);
            cmbInRecordType.setVisible(false);
            lblInRecordType.setEnabled(false);
            cmbInRecordType.setEnabled(false);
            lblInMapName.setVisible(false);
            cmbInMapName.setVisible(false);
            lblInMapName.setEnabled(false);
            cmbInMapName.setEnabled(false);
            cmbWfItem.setVisible(false);
            lblWfItem.setVisible(false);
            cmbWfItem.setEnabled(false);
            lblWfItem.setEnabled(false);
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblInConvertCase.setVisible(false);
            cmbInConvertCase.setVisible(false);
            lblInConvertCase.setEnabled(false);
            cmbInConvertCase.setEnabled(false);
            lblInPadDir.setVisible(false);
            cmbInPadDir.setVisible(false);
            lblInPadDir.setEnabled(false);
            cmbInPadDir.setEnabled(false);
            lblInFillChar.setVisible(false);
            cmbInFillChar.setVisible(false);
            lblInFillChar.setEnabled(false);
            cmbInFillChar.setEnabled(false);
            lblInLength.setVisible(false);
            txtInLength.setVisible(false);
            lblInLength.setEnabled(false);
            txtInLength.setEnabled(false);

            lblInPattern.setVisible(false);
            txtInPattern.setVisible(false);
            btnInPattern.setVisible(false);
            lblInPattern.setEnabled(false);
            txtInPattern.setEnabled(false);
            btnInPattern.setEnabled(false);

            lblInConstantValue.setVisible(false);
            cmbInConstantValue.setVisible(false);
            lblInConstantValue.setEnabled(false);
            cmbInConstantValue.setEnabled(false);

            lblInConstantRepeat.setVisible(false);
            txtInConstantRepeat.setVisible(false);
            lblInConstantRepeat.setEnabled(false);
            txtInConstantRepeat.setEnabled(false);

            lblInOnError.setVisible(false);
            cmbInOnError.setVisible(false);
            lblInOnError.setEnabled(false);
            cmbInOnError.setEnabled(false);

            lblInPrecision.setVisible(false);
            txtInPrecision.setVisible(false);
            lblInPrecision.setEnabled(false);
            txtInPrecision.setEnabled(false);

            lblInPrecisionOut.setVisible(false);
            txtInPrecisionOut.setVisible(false);
            lblInPrecisionOut.setEnabled(false);
            txtInPrecisionOut.setEnabled(false);

            btnInTrimData.setVisible(false);
            btnInTrimData.setEnabled(false);

            btnInQuoteData.setVisible(false);
            btnInQuoteData.setEnabled(false);

            btnUseRoundingForFloats.setVisible(false);
            btnUseRoundingForFloats.setEnabled(false);

            btnAdvancedProperties.setVisible(false);
            btnAdvancedProperties.setEnabled(false);

            btnDontEscapeXML.setVisible(true);
            btnDontEscapeXML.setEnabled(true);
        }
    }
	
	/**
     * Helper function to recurse through an xml schema tree so the proper nodes
     * get added to the tree
     * @param elem
     */
	private void recurseNodes(Element elem, String inout, Map<String, List<String>> enumedTypes)
	{

        // Walks the child element nodes: each element named "element" becomes a value, and any
        // other element, such as complexType or sequence, is searched further. An "element" node
        // is not descended into, so for Req containing complexType/sequence/element a, only "a" is
        // created and anything nested inside a is skipped.
        NodeList nlInner = elem.getChildNodes();

        for (int j = 0; j < nlInner.getLength(); j++) {

            if (nlInner.item(j).getNodeType() == Node.ELEMENT_NODE) {

                org.w3c.dom.Element elem2 = (org.w3c.dom.Element) nlInner.item(j);

                if ("element".equals(elem2.getLocalName())) {

                    String paramName = elem2.getAttribute("name");
                    // DOM returns an empty string for a missing attribute, so a nameless element
                    // falls back to its ref and then to the localized UNNAMED text.
                    if (paramName == null || paramName.trim().length() == 0) {

                        paramName = elem2.getAttribute("ref");
                        if (paramName == null || paramName.trim().length() == 0)
                            paramName = LocalizedText.getLocalizedString("UNNAMED");
                    }
                    // The namespace prefix is stripped, so "tns:Order" becomes "Order".
                    int colonIndex = paramName.indexOf(":");
                    if (colonIndex != -1)
                        paramName = paramName.substring(colonIndex + 1);

                    List<String> enumVals = null;
                    String type = elem2.getAttribute("type");
                    // The type prefix is stripped in the same way so it matches the enum map,
                    // which is keyed by bare simpleType names; for example "tns:Color" looks up
                    // "Color".
                    colonIndex = type.indexOf(":");
                    if (colonIndex != -1)
                        type = type.substring(colonIndex + 1);
                    if (enumedTypes != null && enumedTypes.containsKey(type))
                        enumVals = enumedTypes.get(type);

                    // In the data connection dialog the trees do not exist, so the walk creates no
                    // values.
                    if (!isDataConnectionDialog) {
                        if ("IN".equals(inout))
                            createNewInValue(paramName, enumVals);
                        else
                            createNewOutValue(paramName);
                    }

                }
                else
                    recurseNodes(elem2, inout, enumedTypes);
            }
        }
    }

    /**
     * Loads the WSDL (from the cache if unchanged) and fills the bindings combo and target namespace.
     * @param wsdlFileOrURL
     * @throws Exception
     */
	private void processWSDL(String wsdlFileOrURL) throws Exception
	{

		// Loads the WSDL from cache or source, records the path, lists the SOAP bindings and takes
		// the target namespace from the first schema; on any failure it shows an error, clears the
		// WSDL state and rethrows so refreshWSDL can restore the previous selections.
		try {
			// before we get started, reset the combos

			resetWSDLInfo();
			if (!initialLoad) // if this is true, we don't want to wipe this info during the inital load.
				resetInOutLists();
			resetInOutTabs("ALL");

			// An empty path returns after the reset, leaving the combos in their EMPTY_COMBO
			// state.
			if (wsdlFileOrURL == null || wsdlFileOrURL.trim().length() == 0)
				return;

			String oldPath = (String) attributeMap.get("WSDL_PATH");
			String cachedWSDLStr = (String) attributeMap.get("WSDL_CACHED");
			Map<String, String> attr = new HashMap<String,String>(predefinedAttrMap);
			attr.putAll(attributeMap);

			// The document is fetched again when the path changed or nothing is cached; otherwise
			// it is rebuilt from WSDL_CACHED, which testWSDL normally has just written.
			if (wsdlFileOrURL != null && !wsdlFileOrURL.isEmpty() && (oldPath == null || cachedWSDLStr == null || !oldPath.equals(wsdlFileOrURL))) {
				//If the path has changed, or the cached wsdl is null, try to load, otherwise read from cache

				AuthenticationServices authServ = AuthenticationServices.valueOf(
                        GeneralUtil.getOrElse(attr.get("AUTHENTICATE"),
                                "NONE"));

				switch (authServ) {

					case KERBEROS:
						cachedWSDL = new KerberosCachedWSDL(new KerberosCredentials(attributeMap), wsdlFileOrURL);
						break;

					default:
						cachedWSDL = new CachedWSDL(wsdlFileOrURL);
						break;
				}

				cachedWSDL.reload();

				attributeMap.put("WSDL_CACHED", cachedWSDL.getZippedWSDL());	//attributeMap needed for serialization to XML
				attributeMap.put("WSDL_POLICY_CACHED", cachedWSDL.getZippedWSDLPolicy());
			}
			else
				cachedWSDL = new CachedWSDL(wsdlFileOrURL, cachedWSDLStr);

			Definition wsdlDefinition = cachedWSDL.getDefinition();
			// WSDL_PATH is stored only after the definition was obtained, so a failed load keeps
			// the old path.
			attributeMap.put("WSDL_PATH", wsdlFileOrURL); //attributeMap needed for serialization to XML

			Map bindingsMap = wsdlDefinition.getBindings();
			Iterator bmIter = bindingsMap.keySet().iterator();

			while (bmIter.hasNext()) {

				QName bindingQname = (QName) bmIter.next();
				Binding binding = (Binding) bindingsMap.get(bindingQname);

				List exElems = binding.getExtensibilityElements();
				Iterator exIter = exElems.iterator();

				while (exIter.hasNext()) {
					// we'll only add bindings that are soapbindings
					// iterater through until you find the soapBinding
					// then add the wsdl binding to the list
					Object obj = exIter.next();
					// Only bindings with a SOAP 1.1 or SOAP 1.2 extension are listed; each one
					// overwrites wsdlStyle, so the style kept is that of the last SOAP binding
					// iterated.
					if (obj instanceof SOAPBindingImpl) {
						soapBindingsList.add(binding);
						SOAPBindingImpl sbi = (SOAPBindingImpl) obj;
						wsdlStyle = sbi.getStyle() != null ? sbi.getStyle() : "document";
						break;
					}
					else if (obj instanceof SOAP12BindingImpl) {
						soapBindingsList.add(binding);
						SOAP12BindingImpl sbi = (SOAP12BindingImpl) obj;
						wsdlStyle = sbi.getStyle() != null ? sbi.getStyle() : "document";
						break;
					}
				}
			}

			// When no SOAP binding exists, the combo keeps the single EMPTY_COMBO entry from
			// resetWSDLInfo.
			if (!soapBindingsList.isEmpty()) {
				cmbBinding.removeAll();
				cmbBinding.add(LocalizedText.getLocalizedString("SELECT"));
				cmbBinding.setText(cmbBinding.getItem(0));
			}

			// now populating the bindings combo
			Iterator sbIter = soapBindingsList.iterator();
			while (sbIter.hasNext()) {
				Binding binding = (Binding) sbIter.next();
				// using the local part here so the namespace prefix is not included
				cmbBinding.add(binding.getQName().getLocalPart());
			}

			// Schemas
			Types types = wsdlDefinition.getTypes();

			// Only the first schema in the types section is used; the labelled break stops the
			// search there.
			typesSearch: if (types != null) {
				List exElem = types.getExtensibilityElements();
				Iterator exIter = exElem.iterator();
				while (exIter.hasNext()) {
					Object obj = exIter.next();
					if (obj instanceof SchemaImpl) {
						schema = (SchemaImpl) obj;
						break typesSearch;
					}
				}
			}

			// set the target namespace now

			if (schema != null && schema.getElement() != null) {
				// DOM returns an empty string when targetNamespace is missing, which empties the
				// namespace field.
				String scNamespace = schema.getElement().getAttribute("targetNamespace");
				// set the text value to the txtTargetNameSpace
				txtTargetNamespace.setText(scNamespace != null ? scNamespace : "");
			}
			else {
				txtTargetNamespace.setText("");
			}

			//reset the attribute value as well
			attributeMap.put("TARGET_NAMESPACE", txtTargetNamespace.getText());
		}
        catch (Exception e) {

			// reset all wsdls
			System.out.println("WebServiceAdapter WSDL Parse Error: " + e.toString());
			e.printStackTrace();
			String msg = e.getMessage();

			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(
					LocalizedText.getLocalizedString("BOX_WSDL_PROCESS_ERROR") +
					":\n" +
					this.txtPath.getText() +
					"\n\n" +
					(msg != null ? msg : ""));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();

			resetWSDLInfo(); // call function to try and wipe wsdl info
			resetInOutTabs("ALL");	// reset the combos and trees

			// Rethrown after cleanup so refreshWSDL's catch can re-add the previous binding,
			// operation and service.
			throw e;

		}
	}

	/**
	 * Fills the operations and services combos for the binding selected in the bindings combo
	 */
	private void populateOpAndSrvCombos()
	{

		// Refills the operation and service combos for the binding shown in cmbBinding; the
		// binding is matched by its QName local part, the same text processWSDL put in the combo.
		try {

			//reset the binding Operations Combo
			cmbBindingOperation.removeAll();
			// Operation and service start as EMPTY_COMBO with their attributes removed, so a
			// binding with no operations or ports leaves them empty.
			cmbBindingOperation.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			cmbBindingOperation.setText(cmbBindingOperation.getItem(0));
			attributeMap.remove("WSDL_BINDING_OPERATION");
			operationsList.clear();	// clear out the old info
			cmbBindingService.removeAll();
			cmbBindingService.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			cmbBindingService.setText(cmbBindingService.getItem(0));
			attributeMap.remove("WSDL_BINDING_SERVICE");
			servicePortsList.clear();
			// reset the other values
			if (!initialLoad) {
				this.txtServiceEndpointURL.setText("");
				attributeMap.remove("CONNECTIONSTRING");
				this.txtOperationName.setText("");
				attributeMap.remove("REQUEST_ELEMENT_NAME");
				this.txtSoapAction.setText("");
				attributeMap.remove("SOAP_ACTION");
			}
			resetInOutTabs("ALL");

			// With the SELECT or EMPTY_COMBO text as the binding, the method stops after the
			// reset.
			if (soapBindingsList == null || LocalizedText.getLocalizedString("SELECT").equals(this.cmbBinding.getText()) ||
					LocalizedText.getLocalizedString("EMPTY_COMBO").equals(this.cmbBinding.getText()))
				return;	// no binding selected

			Iterator sbIter = soapBindingsList.iterator();

			while (sbIter.hasNext()){				// step through the soapbinding list to find the bindings operation to populate the tree
				Binding binding = (Binding)sbIter.next();
				if (this.cmbBinding.getText().equals(binding.getQName().getLocalPart())){

					List bindingOpsList = binding.getBindingOperations();
					// The SELECT placeholder is added only when the binding has at least one
					// operation.
					if (bindingOpsList.size() > 0) {
						cmbBindingOperation.removeAll();
						cmbBindingOperation.add(LocalizedText.getLocalizedString("SELECT"));
						cmbBindingOperation.setText(cmbBindingOperation.getItem(0));
					}
					Iterator boIter = bindingOpsList.iterator();
					while (boIter.hasNext()) {
						BindingOperationImpl boi = (BindingOperationImpl)boIter.next();
						cmbBindingOperation.add(boi.getOperation().getName());
						// The BindingOperationImpl objects are kept in the same order as the
						// combo, to be found later by operation name.
						operationsList.add(boi);
					}

					// now lets do the services combo

					Map servicesMap = cachedWSDL.getDefinition().getServices();
					Iterator smIter = servicesMap.keySet().iterator();

					while (smIter.hasNext()) {
						QName serviceQName = (QName)smIter.next();
						Service service = (Service)servicesMap.get(serviceQName);

						Map portsMap = service.getPorts();
						Iterator pmIter = portsMap.keySet().iterator();
						while (pmIter.hasNext()) {
							String portName = (String)pmIter.next();
							PortImpl port = (PortImpl)portsMap.get(portName);
							// now lets check the binding
							if (port.getBinding().getQName().equals(binding.getQName())){
								servicePortsList.add(port);
							}
						}
					}
					// we found ports for the selected binding so lets populate the services combo
					if (servicePortsList.size() > 0) {
						cmbBindingService.removeAll();
						cmbBindingService.add(LocalizedText.getLocalizedString("SELECT"));
						cmbBindingService.setText(cmbBindingService.getItem(0));
					}

					Iterator spIter = servicePortsList.iterator();
					while (spIter.hasNext()) {
						PortImpl port = (PortImpl)spIter.next();
						cmbBindingService.add(port.getName());

					}
					// Stops after the first binding whose local name matches.
					break;
				}
			}

		}
		catch (Exception e) {
			// The error box adds the localized support text; everything WSDL-related is then reset
			// and, unlike processWSDL, the exception is not rethrown.
			System.err.println("WebServiceAdapter WSDL Parse Error: " + e.toString());
			String msg = e.getMessage();

			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(
					LocalizedText.getLocalizedString("BOX_WSDL_PROCESS_ERROR") +
					":\n" +
					this.txtPath.getText() +
					"\n\n" +
					(msg != null ? msg + "\n\n" : "") +
					LocalizedText.getLocalizedString("BOX_CONTACT_BG_SUPPORT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();

			/** reset all wsdls **/
			resetWSDLInfo(); // call function to try and wipe wsdl info
			resetInOutTabs("ALL");	// reset the combos and trees
		}
	}


	/**
	 * Fills the in and out values from the WSDL for the operation selected in the operations combo
	 */
	private void populateInAndOutTreesFromWSDL()
	{

		// Rebuilds both value lists from the WSDL for the selected operation and fills the request
		// element and SOAP action; the lists and both fields are emptied first, so a failure or no
		// match leaves them empty.
		try {
			// before we get started, reset the trees and lists

			resetInOutTabs("ALL");
			resetInOutLists(); // make sure the list is empty.
			this.txtOperationName.setText("");
			attributeMap.put("REQUEST_ELEMENT_NAME", this.txtOperationName.getText());//attributeMap needed for serialization to XML
			this.txtSoapAction.setText("");
			attributeMap.put("SOAP_ACTION", this.txtSoapAction.getText());//attributeMap needed for serialization to XML

			// With the SELECT or EMPTY_COMBO text as the operation, the method stops after the
			// reset.
			if (operationsList == null || LocalizedText.getLocalizedString("SELECT").equals(this.cmbBindingOperation.getText()) ||
					LocalizedText.getLocalizedString("EMPTY_COMBO").equals(this.cmbBindingOperation.getText()))
				return;	// no operation selected

			Iterator opIter = operationsList.iterator();

			while (opIter.hasNext()){	// step through the operations list to find the selected operation

				BindingOperationImpl boi = (BindingOperationImpl)opIter.next();
				if (cmbBindingOperation.getText().equals(boi.getOperation().getName())){
					// now lets find the soap action.  lets do this in the lowest level possible in the wsdl.
					List exElem = boi.getExtensibilityElements();
					Iterator exIter = exElem.iterator();
					while (exIter.hasNext()) {
						Object obj = exIter.next();
						if (obj instanceof SOAPOperation) {
							SOAPOperation so = (SOAPOperation)obj;
							txtSoapAction.setText(so.getSoapActionURI() != null ? so.getSoapActionURI() : "");
							attributeMap.put("SOAP_ACTION", txtSoapAction.getText());//attributeMap needed for serialization to XML
							break;
						}
						else if (obj instanceof SOAP12Operation) {
							SOAP12Operation so = (SOAP12Operation)obj;
							txtSoapAction.setText(so.getSoapActionURI() != null ? so.getSoapActionURI() : "");
							attributeMap.put("SOAP_ACTION", txtSoapAction.getText());//attributeMap needed for serialization to XML
							break;
						}
					}

					// Document style needs a schema; its values are built from the schema elements
					// named by the message parts.
					if (wsdlStyle.equalsIgnoreCase("document") && schema != null && schema.getElement() != null) {
                        attributeMap.put("BINDING_STYLE", "DOCUMENT");	//needed for serialization to XML
                        //Find any enumerated types
                        Map<String, List<String>> enumedTypes = new HashMap<>();
                        // Collects every simpleType with an enumeration restriction, for example
                        // simpleType Color with RED and GREEN maps "Color" to [RED, GREEN], so
                        // recurseNodes can attach those choices to fields of that type.
                        NodeList simpleTypes = schema.getElement().getElementsByTagNameNS("*", "simpleType");
                        for (int i = 0; i < simpleTypes.getLength(); i++) {

                            Element simpleType = (Element)simpleTypes.item(i);
                            NodeList restrictions = simpleType.getElementsByTagNameNS("*", "restriction");
                            if (restrictions.getLength() > 0) {
                                // Only the first restriction of each simple type is read.
                                Element restriction = (Element)restrictions.item(0);
                                NodeList enumVals = restriction.getElementsByTagNameNS("*", "enumeration");
                                if (enumVals.getLength() > 0) {

                                    List<String> enumValStrs = new ArrayList<String>(enumVals.getLength());
                                    for (int j = 0; j < enumVals.getLength(); j++) {

                                        Element enumVal = (Element) enumVals.item(j);
                                        enumValStrs.add(enumVal.getAttribute("value"));
                                    }
                                    String simpleTypeName = simpleType.getAttribute("name");
                                    enumedTypes.put(simpleTypeName, enumValStrs);
                                }
                            }
                        }

                        // going to do input
                        Map msgInParts = boi.getOperation().getInput().getMessage().getParts();
                        Iterator msgInPartsIter = msgInParts.keySet().iterator();
                        while (msgInPartsIter.hasNext()) {
                            String key = (String)msgInPartsIter.next();
                            PartImpl inPart = (PartImpl)msgInParts.get(key);
                            // Each input part names a schema element; with several parts, the
                            // request element ends up as the last part's element.
                            String myTarget = inPart.getElementName().getLocalPart();
                            this.txtOperationName.setText(myTarget != null ? myTarget : "");
                            attributeMap.put("REQUEST_ELEMENT_NAME", this.txtOperationName.getText());//attributeMap needed for serialization to XML
                            NodeList nl = schema.getElement().getChildNodes();

                            // Only top-level schema children are searched, and the first one whose
                            // name attribute matches is expanded into IN values.
                            for (int i = 0; i < nl.getLength(); i++) {

                                if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {

                                    org.w3c.dom.Element elem = (org.w3c.dom.Element) nl.item(i);

                                    if(myTarget.equals(elem.getAttribute("name"))) {

                                        recurseNodes(elem, "IN", enumedTypes);
                                        break;
                                    }

                                }
                            }
                        }

                        // now lets do the output
                        Map msgOutParts = boi.getOperation().getOutput().getMessage().getParts();
                        Iterator msgOutPartsIter = msgOutParts.keySet().iterator();
                        while (msgOutPartsIter.hasNext()) {
                            String key = (String)msgOutPartsIter.next();
                            PartImpl outPart = (PartImpl)msgOutParts.get(key);
                            // Output parts are handled the same way but create OUT values and do
                            // not touch the request element.
                            String myTarget = outPart.getElementName().getLocalPart();
                            NodeList nl = schema.getElement().getChildNodes();

                            for (int i = 0; i < nl.getLength(); i++) {

                                if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {

                                    org.w3c.dom.Element elem = (org.w3c.dom.Element) nl.item(i);

                                    if (myTarget.equals(elem.getAttribute("name"))) {

                                        recurseNodes(elem, "OUT", enumedTypes);
                                        break;
                                    }
                                }
                            }
                        }
					}

					//	Continue since this is RPC/Literal
					if (wsdlStyle.equalsIgnoreCase("rpc")) {
                        attributeMap.put("BINDING_STYLE", "RPC");	//needed for serialization to XML
                        // first lets find the ops input parts
                        String myTarget = boi.getName();
                        this.txtOperationName.setText(myTarget != null ? myTarget : "");
                        attributeMap.put("REQUEST_ELEMENT_NAME", this.txtOperationName.getText());//attributeMap needed for serialization to XML
                        List msgInParts = boi.getOperation().getInput().getMessage().getOrderedParts(null);

                        Iterator rpcInPartsIter = msgInParts.iterator();
                        while (rpcInPartsIter.hasNext()) {
                            PartImpl part = (PartImpl)rpcInPartsIter.next();
                            createNewInValue(part.getName(), null);
                        }
                        //now lets find the out parts
                        List msgOutParts = boi.getOperation().getOutput().getMessage().getOrderedParts(null);

                        Iterator rpcOutPartsIter = msgOutParts.iterator();
                        while (rpcOutPartsIter.hasNext()) {
                            PartImpl part = (PartImpl)rpcOutPartsIter.next();
                            createNewOutValue(part.getName());
                        }
					}

					// Stops after the first operation whose name matches the combo text.
					break;
				}
			}
		}
		catch (Exception e) {
			// reset all wsdls
			e.printStackTrace();
			String msg = e.getMessage();

			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(
					LocalizedText.getLocalizedString("BOX_WSDL_PROCESS_ERROR") +
					":\n" +
					this.txtPath.getText() +
					"\n\n" +
					(msg != null ? msg + "\n\n" : "") +
					LocalizedText.getLocalizedString("BOX_CONTACT_BG_SUPPORT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();

			/** reset all wsdls **/
			resetWSDLInfo(); // call function to try and wipe wsdl info
			resetInOutTabs("ALL");	// reset the combos and trees
		}
	}
	

/*************************************************************************************
  * populateServiceEndpointFromWSDL():
  *          For a specific chosen Mapping Service Port in the "cmbBindingService" combo
  *          box, get the Server Endpoint URI from the underlying WSDL and set
  *          it in the 'Service URL' field, accordingly.  Also, update 'attributeMap'.
  */
  private void populateServiceEndpointFromWSDL() {
	// Empties the endpoint and its attribute first, so an unmatched or placeholder service
	// selection leaves CONNECTIONSTRING as an empty string.
	PortImpl wSericePort;
	try	{

		// Initialize the Service Endpoint URL field/text box:
		txtServiceEndpointURL.setText("");
		attributeMap.put("CONNECTIONSTRING", txtServiceEndpointURL.getText());
		if (servicePortsList != null && !LocalizedText.getLocalizedString("SELECT").equals(cmbBindingService.getText())
				&& !LocalizedText.getLocalizedString("EMPTY_COMBO").equals(cmbBindingService.getText())) {
			Iterator spIter = servicePortsList.iterator();

			// Every service port in the list is checked:
			while (spIter.hasNext()) {
				wSericePort = (PortImpl) spIter.next();
				// The port is matched by name; if no port's name matches the combo text, the
				// URL stays empty.
				if (cmbBindingService.getText().equals(wSericePort.getName())) {
					List exElems = wSericePort.getExtensibilityElements();
					Iterator exIter = exElems.iterator();
					Object obj = null;
					while (exIter.hasNext()) {
						obj = exIter.next();
						// The first SOAP 1.1 or SOAP 1.2 address of the port supplies the URL, and
						// a null location stores an empty string.
						if (obj instanceof SOAPAddress) {
							SOAPAddress sa = (SOAPAddress) obj;
							txtServiceEndpointURL.setText((sa.getLocationURI() != null ? sa.getLocationURI() : ""));
							attributeMap.put("CONNECTIONSTRING", txtServiceEndpointURL.getText());
							break;
						}
						if (obj instanceof SOAP12Address) {
							SOAP12Address sa = (SOAP12Address) obj;
							txtServiceEndpointURL.setText((sa.getLocationURI() != null ? sa.getLocationURI() : ""));
							attributeMap.put("CONNECTIONSTRING", txtServiceEndpointURL.getText());
							break;
						}
					}
				}
			}
		}
	} catch (Exception e) {
		// On failure the WSDL combos and both value tabs are reset, the same cleanup
		// populateOpAndSrvCombos performs.
		System.out.println("WebServiceAdapter WSDL Parse Error: " + e.toString());
		String msg = e.getMessage();
		MessageBox box = new MessageBox(shell, (SWT.ICON_ERROR | SWT.OK));
		box.setMessage(LocalizedText.getLocalizedString("BOX_WSDL_PROCESS_ERROR") + ":\n" + txtPath.getText()
				+ "\n\n" + ((msg != null) ? (msg + "\n\n") : "") + LocalizedText.getLocalizedString("BOX_CONTACT_BG_SUPPORT"));
		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		box.open();

		// Reset general info tab
		resetWSDLInfo();

		// Reset inbound/outbound tabs
		resetInOutTabs("ALL");
	}
  }

  
  /***************************************************************************************
   * populateInValueCombos():
   *	  Populates all of the in value combobox controls with the
   *         appropriate options.
   */
  private void populateInValueCombos()	{
	  // Localized record type names; cmbInRecordType converts the chosen one back with
	  // Utils.getCoreRecordType.
	  cmbInRecordType.setItems(new String[] {LocalizedText.getLocalizedString("SELECT"),
			  LocalizedText.getLocalizedString("SESSION_DATA"), LocalizedText.getLocalizedString("SYSTEM_DATA"),
			  LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"), LocalizedText.getLocalizedString("ACCOUNT_KEYS")});
	  cmbInFieldType.setItems(FieldType.getLocalizedFieldTypes());
	  // The translated forwarded data type is offered only on the Send Data screen.
	  if (isSendDataScreen) {
		  cmbInFieldType.add(LocalizedText.getLocalizedString("TRANSLATED_FORWARDED_DATA"));
	  }
	  // Each combo shows its first entry until a value is selected and selectInValuesField sets
	  // the Field's own settings.
	  cmbInFieldType.select(0);
	  cmbInConvertCase.setItems(new String[] {LocalizedText.getLocalizedString("SELECT"), LocalizedText.getLocalizedString("UPPER_CASE"),
			  LocalizedText.getLocalizedString("LOWER_CASE"), LocalizedText.getLocalizedString("PROPER_CASE")});
	  cmbInConvertCase.select(0);
	  cmbInConstantValue.setItems(Constant.getLocalizedConstantTypes());
	  cmbInConstantValue.select(0);
	  cmbInPadDir.setItems(new String[] {LocalizedText.getLocalizedString("SELECT"), LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT")});
	  cmbInPadDir.select(0);
	  cmbInFillChar.setItems(new String[] {LocalizedText.getLocalizedString("SELECT"), LocalizedText.getLocalizedString("SPACE")});
	  cmbInFillChar.select(0);
	  cmbInOnError.setItems(new String[] {LocalizedText.getLocalizedString("SELECT"), LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
			  LocalizedText.getLocalizedString("LEAVE_BLANK")});
	  cmbInOnError.select(0);
  }

  /**
   * setWfItemSelection():
   * Links the selected in value to the named workflow item and fills the
   * map name and outbound combos for it.
   * 
   * @param wfItemName name of the chosen workflow item
   */
  private void setWfItemSelection(String wfItemName)  {
	  // Makes sure the map name combo has at least one entry even if no workflow item is found.
	  if (cmbInMapName.getItemCount() == 0) {
		  cmbInMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
	  }
	  String mapName;
	  WorkflowItem item = WorkflowController.getWfItemByName(wfItemName);
	  // An unknown workflow item name changes nothing further.
	  if (item == null) return;
	  // Requires a selection in the in values tree.
	  TreeItem[] items = inValuesTree.getSelection();
	  TreeItem selectedInValueItem = items[0];
	  // Lists the session variables of the item, with the first one shown.
	  cmbInMapName.setItems(WorkflowController.getWfItemSessionVars(item));
	  mapName = cmbInMapName.getItem(0);
	  cmbInMapName.setText(mapName);
	  if ((cmbInMapName.getItemCount() == 1) && !(mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))) {
		  mapName = Utils.getCoreMapName(mapName,item);    	  
	  }
	  if (selectedInValueItem != null) {
		  Field fld = (Field) selectedInValueItem.getData();
		  // The Field remembers both the item's id and its name; setOutboundSelection later looks
		  // the item up by that name.
		  fld.setWfItemId(item.getId());
		  fld.setWfItemLocation(item.getName());
	  }		    
	  // A Translate item has outbounds; a single real outbound is chosen at once, otherwise the
	  // user picks one and the first map name stays shown.
	  if (item instanceof Translate)  {
		  Translate translate = (Translate) item;
		  lblOutbound.setEnabled(true);		  
		  cmbOutbound.setEnabled(true);
		  cmbOutbound.setItems(WorkflowController.getAvailableOutboundNames(translate));
		  String outbound = cmbOutbound.getItem(0);
		  cmbOutbound.setText(outbound);
		  if (cmbOutbound.getItemCount() == 1) { 
			  if (!(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))) {
				  setOutboundSelection(outbound);
		  	  } else {
		  		  cmbInMapName.setText(cmbInMapName.getItem(0));
		  	  }   	  
		  } else {
			  cmbInMapName.setText(cmbInMapName.getItem(0));
		  }
	  } else {
		  // Non-Translate items have no outbound, so that combo is cleared and disabled.
		  cmbOutbound.setText("");
		  lblOutbound.setEnabled(false);		  
		  cmbOutbound.setEnabled(false);
		  if ((cmbInMapName.getItemCount() == 1) && !(mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))) {
			  Utils.getCoreMapName(mapName,item);    	  
		  }
	  }
  }
	  
	/**
	 * setOutboundSelection():
	 * Stores the chosen outbound on the selected in value and fills the
	 * map name combo with that outbound's session variables.
	 * 
	 * @param outbound name of the chosen outbound
	 */
	private void setOutboundSelection(String outbound) {
		// Requires a selection and a Field whose workflow item location names a Translate;
		// setWfItemSelection sets that location before this is called.
		String mapName;
		TreeItem[] items = inValuesTree.getSelection();
		TreeItem selectedInValueItem = items[0];
		if (selectedInValueItem != null) {
			Field fld = (Field) selectedInValueItem.getData();
			// The outbound name is stored on the Field before its session variables replace the
			// map name choices.
			fld.setOutboundName(outbound);
			WorkflowItem wfItem = WorkflowController.getWfItemByName(fld.getWfItemLocation());
			Translate translate = (Translate) wfItem;
			cmbInMapName.setItems(translate.getSessionVarNamesAsStringArray(outbound));
			mapName = (fld.getMapName() != null) ? fld.getMapName() : "";
			// The stored core map name is localized so it can be matched against the combo items.
			mapName = Utils.getLocalizedMapName(mapName, wfItem);			
			// If the stored name is not offered, the first entry is shown instead, and when it is
			// the only real entry its core name is stored on the Field.
			if (cmbInMapName.indexOf(mapName) == -1) {
				mapName = cmbInMapName.getItem(0);
				cmbInMapName.setText(mapName);
				if ((cmbInMapName.getItemCount() == 1) && !(mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))) {
					mapName = Utils.getCoreMapName(mapName, wfItem);
					fld.setMapName(mapName);
				}
			} else {
				cmbInMapName.setText(mapName);
			}
		}
	}
} //end class
