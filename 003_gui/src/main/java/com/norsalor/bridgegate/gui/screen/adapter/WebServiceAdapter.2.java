package com.norsalor.bridgegate.gui.screen.adapter;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.callbacks.LayoutCallback;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.adapter.credentials.AuthenticationComposite;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.GeneralUtil;

import java.io.File;
import java.util.HashMap;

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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

// Adapter screen for web service connections: the tab folder, the operation controls, the WSDL
// binding fields, the authentication, timeout and SSL controls, and the synchronous
// response options.
public class WebServiceAdapter extends SSLAdapterBase {

	Shell shell;
	Composite adapterComposite, operationComposite;
	TabFolder tabFolder;
	TabItem tab0, tab1, tab2;
	
	Combo cmbBinding, cmbBindingOperation, cmbBindingService;
	Label lblPath, lblServiceEndpointURL, lblTargetNamespace, lblOperationName, lblSoapAction, lblTimeOut;
	Label lblBinding, lblBindingOperation, lblBindingService, lblSoapPrefix;
	Text txtPath, txtServiceEndpointURL, txtTargetNamespace, txtOperationName, txtSoapAction, txtTimeOut, txtSoapPrefix;
	Button btnPath, btnServiceEndpointURL, btnTargetNamespace, btnOperationName, btnSoapAction, btnSoapBodyAsResult, btnTimeout, btnKeyAlias;
	public Button btnUseWSDL;
	private AuthenticationComposite cmpAuthentication;
	public Button btnHeaderFields;
	private Combo cmbKeyAlias;
	private Label lblKeyAlias;
	
	Tree inValuesTree;
	Button btnRefreshWSDL;
	
	Tree outValuesTree;
	Button btnReceiveSyncResponse, btnSoapBodySendSource, btnMaintainSession, btnDisableChunkedData;
	
	boolean isDataConnectionDialog = false;
	boolean isErrorHandlerScreen = false;
	boolean isSendDataScreen= false;
	
	boolean isMaintainSession = false;
	boolean isOutboundPDC = false;
	
	private Combo cmbSSLType;

	private Label lblSSLType;

	DataConnectionDialog dialog;

	WebServiceAdapter wsa;

	boolean initialLoad = true;

	@Override
	public void createInboundAdapter(Composite comp) {

		adapterComposite = comp;
			
		tabFolder = new TabFolder(adapterComposite, SWT.NONE);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 14);
		data.left= new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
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
		btnUseWSDL.setSelection("TRUE".equals(attributeMap.get("USE_WSDL")));
		btnUseWSDL.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					resetWSDLInfo();
					resetInOutLists();
					resetInOutTabs("ALL");
					resetOpsEnabledOrDisabled();
					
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
		btnRefreshWSDL.setEnabled("TRUE".equals(attributeMap.get("USE_WSDL")));
		btnRefreshWSDL.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					initialLoad = true;
					attributeMap.remove("WSDL_CACHED");
					if (txtPath != null && !txtPath.isDisposed() && txtPath.getText() != null && !txtPath.getText().isEmpty())
						refreshWSDL();
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
				finally {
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
					FileDialog dialog = new FileDialog(shell, SWT.OPEN);
					dialog.setFilterNames(new String[] {"WSDL Files (*.wsdl)", "All Files (*.*)"});
					dialog.setFilterExtensions(new String[] {"*.wsdl", "*.*"}); //$NON-NLS-1$ //$NON-NLS-2$
					String lastPath = ClientController.getFileChooserLastLocation();
					dialog.setFilterPath(lastPath);
					String file = dialog.open();
					if (file != null) {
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
		cmbBinding = new Combo(operationComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbBinding.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					attributeMap.put("WSDL_BINDING", cmbBinding.getText());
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
					String previousOpText = (String) attributeMap.get("WSDL_BINDING_OPERATION");
					attributeMap.put("WSDL_BINDING_OPERATION", cmbBindingOperation.getText());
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
		txtServiceEndpointURL.setText((String) GeneralUtil.getOrElse((String) attributeMap.get("CONNECTIONSTRING"), ""));
		txtServiceEndpointURL.setFont(getFontForControl("CONNECTIONSTRING"));
		txtServiceEndpointURL.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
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
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtServiceEndpointURL);
						props.put("TYPE", lblServiceEndpointURL.getText());
						new WFSessionVarWizard2(props, true);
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

		cmpAuthentication = new AuthenticationComposite(operationComposite, SWT.NONE, BridgeGateController.getInstance().getAuthServices(isOutboundPDC), attributeMap, !isDataConnectionDialog, attributeMap != predefinedAttrMap);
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
		cmbSSLType.setItems(new String[] { LocalizedText.getLocalizedString("SELECT"), "TLSv1.3", "TLSv1.2", "TLSv1.1", "TLSv1" });
		cmbSSLType.setText(attributeMap.get("SSL_TYPE") != null ? (String)attributeMap.get("SSL_TYPE") : "TLSv1");
		attributeMap.put("SSL_TYPE", cmbSSLType.getText());
		cmbSSLType.setFont(getFontForControl("SSL_TYPE"));
		cmbSSLType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String str = cmbSSLType.getText();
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
		
		if (isSendDataScreen || isErrorHandlerScreen || isOutboundPDC) {
			btnReceiveSyncResponse = new Button(operationComposite, SWT.CHECK);
			btnReceiveSyncResponse.setText(LocalizedText.getLocalizedString("BTN_WS_RECEIVE_SYNC_RESPONSE"));
			WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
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
			
			if (isErrorHandlerScreen) {
				btnReceiveSyncResponse.setSelection(false);
				btnReceiveSyncResponse.setEnabled(false);
			}
			
			btnSoapBodySendSource = new Button(operationComposite, SWT.CHECK);
			btnSoapBodySendSource.setText(LocalizedText.getLocalizedString("BTN_WS_SOAP_BODY_SEND_SOURCE"));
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
		
		resetOpsEnabledOrDisabled();
		
		if (attributeMap.get("TIMEOUT") == null || ((String)attributeMap.get("TIMEOUT")).length() == 0)
			attributeMap.put("TIMEOUT", "30");
		layoutWidgets();
		
		
		String keystoreLoc = (String) Option.of((String) attributeMap.get("KEYSTORE")).orNull();
		String keystoreType = (String) Option.of((String) attributeMap.get("KEYSTORE_TYPE")).orNull();
		String keystorePwd = (String) Option.of((String) attributeMap.get("KEYSTORE_PWD")).orNull();
		loadX509Aliases((Shell) Session.getAttribute("SHELL"), new Combo[] {cmbKeyAlias}, keystoreLoc, keystoreType, keystorePwd, true);
		if (attributeMap.get("KEY_ALIAS") != null && ((String)attributeMap.get("KEY_ALIAS")).isEmpty())
			attributeMap.remove("KEY_ALIAS");
		cmbKeyAlias.setText((String) Option.of((String) attributeMap.get("KEY_ALIAS")).getOrElse(""));
		
		if (!isDataConnectionDialog) {
			createInValuesTab(tabFolder);
			createOutValuesTab(tabFolder);
		}
		
		initWSDLInfoFromXML();
		
		initialLoad = false;
	}

}
