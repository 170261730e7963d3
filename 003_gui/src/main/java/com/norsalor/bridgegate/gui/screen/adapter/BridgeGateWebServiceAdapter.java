/*
 * Builds the SWT form that edits a web-service adapter's settings and keeps each setting in the
 * inherited attributeMap as strings such as "TRUE" or "FALSE". init reads context from the mask
 * and the Session, then createInboundAdapter builds the operation tab, lays it out through
 * layoutWidgets, and adds a tab that edits a list of Operation objects kept in attributeMap under
 * WS_OPERATIONS_LIST. Each tree item carries its model object through setData, and the
 * lastSelected fields tell the edit listeners which Operation or Field to change. processWSDL and
 * populateOpAndSrvCombos read a javax.wsdl Definition into binding and operation combos, while
 * recurseNodes turns schema elements into Field entries for the value trees. Every change made
 * through the form also sets the shared dialog's dirty flag when a dialog is present.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.ibm.wsdl.BindingOperationImpl;
import com.ibm.wsdl.extensions.schema.SchemaImpl;
import com.ibm.wsdl.extensions.soap.SOAPBindingImpl;
import com.ibm.wsdl.extensions.soap12.SOAP12BindingImpl;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Operation;
import com.norsalor.bridgegate.auth.AuthenticationServices;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.callbacks.LayoutCallback;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.adapter.credentials.AuthenticationComposite;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.DataProvider;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.CachedWSDL;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.xml.namespace.QName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Relies on AdapterBase for attributeMap, predefinedAttrMap, getFontForControl and setAdapterMap,
 * which are used here without being declared. All widget fields stay null until the method that
 * builds them has run.
 */
public class BridgeGateWebServiceAdapter extends AdapterBase
{
	/**
	 * Taken from the Session under "SHELL" in init and used as the parent of every error
	 * MessageBox this class opens.
	 */
	Shell shell;
	Composite adapterComposite, operationComposite, inValuesComposite, outValuesComposite;
	TabFolder tabFolder;
	TabItem tab0, tab1, tab2, tab3; 
	Combo cmbBinding, cmbBindingOperation;
	Label lblPath, lblServiceEndpointURL, lblServiceName, lblTargetNamespace, lblResponseElement, lblRequestElement, lblOperationName, lblUserName, lblPassword, lblBinding, lblBindingOperation;
	Text txtPath, txtServiceEndpointURL, txtServiceName, txtTargetNamespace, txtResponseElement, txtRequestElement, txtOperationName, txtUserName, txtPassword;
	Button btnPath, btnServiceName, btnTargetNamespace, btnResponseElement, btnRequestElement, btnOperationName, btnUserName, btnPassword, btnSoapBodyAsResult, btnSendSyncResponse, btnSoapBodySendSource, btnSessionWiz,
	soapInboundValueAsResult, soapEnvelopeAsResult, soapBodyAsResult;
	public Button btnUseWSDL;
	private AuthenticationComposite cmpAuthentication;
	Label resultlbl;
	Composite result;
	Tree inValuesTree;
	Button btnUseAsResult, btnUseInSession;
	Label lblInValueName;
	Text txtInValueName, txtSessionVar;
	Tree outValuesTree;
	// Values
	Label lblRecordType, lblMapName, lblFieldType, lblConvertCase, lblConstantValue, lblPadDir, lblFillChar, lblOnError;
	Combo cmbRecordType, cmbMapName, cmbFieldType, cmbConvertCase, cmbConstantValue, cmbPadDir, cmbFillChar, cmbOnError;
	Label lblOutValueName, lblPattern, lblConstantRepeat, lblLength, lblPrecision, lblPrecisionOut;
	Text txtOutValueName, txtPattern, txtConstantRepeat, txtLength, txtPrecision, txtPrecisionOut;
	Button btnPattern, btnQuoteData, btnTrimData, btnAdvancedProperties, btnUseRoundingForFloats, btnDontEscapeXML, btnRefreshWSDL;
	Tree wsOperationTree;
	Label lblWsOperationName, lblWsSoapAction, lblOutboundTemplate, lblOutboundWorkflowGroup, lblInboundTemplate, lblInboundWorkflowGroup;
	Text txtWsOperationName, txtWsSoapAction;
	Combo cmbInboundWorkflowGroup, cmbInboundTemplate, cmbOutboundWorkflowGroup, cmbOutboundTemplate;
	/**
	 * Set by setRequestGroupSelection and setResponseGroupSelection and passed as the group
	 * argument when a template is loaded through Utils.getAllTemplateInfo.
	 */
	String selectedRequestGroupName;
	String selectedResponseGroupName;
	/**
	 * Template names last chosen in the inbound and outbound template combos; the selection
	 * listeners reset them to null before they are set again.
	 */
	String selectedInbound;
	String selectedOutbound;
	
	
	/**
	 * The context flags are set only in init from the mask, and every later build and layout step
	 * branches on them, so they must not change after createInboundAdapter has run.
	 */
	boolean isDataConnectionDialog = false;
	boolean isWorkFlowScreen = false;
	boolean isErrorHandlerScreen = false;
	boolean isSendDataScreen = false;
	boolean isGetDataScreen = false;
	
	
    /**
     * Non-null only when mask bit 8 was set in init; every listener checks it before setting
     * dialog.dirty.
     */
    DataConnectionDialog dialog; 
    int mask;
    
    /**
     * Holds the same object as this, set first in init, and is handed to the popup-menu builder
     * for the operation tree.
     */
    BridgeGateWebServiceAdapter bgwsa;
	
	/**
	 * Raw lists of Field objects shown in the inbound and outbound value trees; each tree item's
	 * data is the matching Field, and delete works by removing that object from the list.
	 */
	ArrayList inValuesList = new ArrayList();
	ArrayList outValuesList = new ArrayList();
	/**
	 * Shared with attributeMap under WS_OPERATIONS_LIST once createInboundAdapter has run, so
	 * adding or removing an Operation here also changes the map's value.
	 */
	List<Operation> wsOperationList = new ArrayList<Operation>();
	
	/**
	 * The tree item whose model object the detail widgets are editing; focus and selection
	 * listeners call getData on it, so it must be set by a selection before those widgets are
	 * used.
	 */
	TreeItem lastSelectedInValuesItem;
	TreeItem lastSelectedOutValuesItem;
	TreeItem lastSelectedWsOperationItem;
	
	
	/**
	 * Loaded WSDL for the current path; resetWSDLInfo sets it back to null.
	 */
	CachedWSDL cachedWSDL = null;
	/**
	 * Starts as "document" and is overwritten by the style of the last SOAP binding that
	 * processWSDL keeps, with null styles falling back to "document".
	 */
	String wsdlStyle = "document";
	/**
	 * Bindings that carry a SOAP 1.1 or 1.2 extension, in the same order as their names follow the
	 * placeholder in cmbBinding, so item i+1 of the combo matches element i here.
	 */
	ArrayList soapBindingsList = new ArrayList();
	/**
	 * BindingOperationImpl objects of the chosen binding, in the same order as their names follow
	 * the placeholder in cmbBindingOperation.
	 */
	ArrayList operationsList = new ArrayList();
	/**
	 * First SchemaImpl found in the WSDL types section, used only to read the target namespace.
	 */
	SchemaImpl schema = null;
	/**
	 * True until createInboundAdapter finishes; while true, resetWSDLInfo, processWSDL and
	 * populateOpAndSrvCombos keep the stored element, namespace, operation and value-list entries
	 * instead of clearing them.
	 */
	boolean initialLoad = true;
	boolean showUserAndPass = false;

	
	/**
	 * Stores the maps and mask, fetches the shell, sets the context flags from mask bits and
	 * builds the inbound form only when bit 0x10 is set. Any other mask leaves the composite empty
	 * apart from the style change at the end.
	 */
	public void init(Composite adapterComposite, HashMap attributeMap, HashMap predefinedAttrMap, int mask)
	{
		 // The self-reference is stored before any widget is built because createWSOperationTab
		 // passes it to the menu builder.
		 this.bgwsa = this;
		 this.attributeMap = attributeMap;
		 this.predefinedAttrMap = predefinedAttrMap;
		 this.mask = mask;
		 
		 this.shell = (Shell)Session.getAttribute("SHELL");
		 
		 // Bit 8 wins over bit 2 for the screen type: a mask of 10 (8 | 2) sets only
		 // isDataConnectionDialog and loads the dialog from the Session, and isWorkFlowScreen
		 // stays false.
		 if ((mask & 8) != 0)
		 {
			 isDataConnectionDialog = true;
			 dialog = (DataConnectionDialog)Session.getAttribute("DATA_CONNECTION_DIALOG");
		 }
		 else if ((mask & 2) != 0)
		 {
			 isWorkFlowScreen = true;
		 } 
		 
		 // Bit 0x10 is tested before 0x20, so a mask with both (0x30) sets isGetDataScreen only.
		 // The 0x20 branch sets the error-handler or send-data flag from bit 4 or bit 2 but builds
		 // no widgets in this class.
		 if ((mask & 0x10) != 0)
		 {
			 isGetDataScreen = true;
			 //Since the Values tree is in the inbound screen and not in the outbound screen in BG
			 //we need to get the values for the selected WF item and apply it to the lists...
			 TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem; 
			 // The value lists are pointed at what the selected GetData item returns, so the trees
			 // edit that item's inbound and outbound fields; when the selected item is not a
			 // GetData, the empty lists created with the fields stay in use.
			 if (treeItem != null && treeItem.getData() instanceof GetData)
			 {
				 inValuesList = ((GetData)treeItem.getData()).getInboundFieldList();
				 outValuesList = ((GetData)treeItem.getData()).getOutboundFieldList();
			 }
			 // The lists are set before the form is built so anything that fills the value trees
			 // during the build sees the workflow item's fields.
			 createInboundAdapter(adapterComposite);
		 }
		 else if ((mask & 0x20) != 0)
		 {
			 if ((mask & 4) != 0)
			 {
				 isErrorHandlerScreen = true;
			 }
			 else if ((mask & 2) != 0)
			 {
				 isSendDataScreen = true;
			 }
		 }
		 
		 // Runs for every mask, after any widgets are created, so styling reaches the controls
		 // built above.
		 Utils.changeStyles(adapterComposite);
	}
	
	/**
	 * Passes a replacement map on to the authentication composite as well; before
	 * createInboundAdapter has built that composite the field is null and only the base class
	 * receives the map.
	 */
	public void setAdapterMap(HashMap attributeMap)
	{
		 super.setAdapterMap(attributeMap);
		 if (cmpAuthentication != null)
		 {
			 cmpAuthentication.setAttributes(attributeMap);
		 }
	}	 
	
	public void createOutboundAdapter(Composite adapterComposite)
	{
	}
	
	
	/**
	 * Builds the operation tab top to bottom, wiring each control to write its attribute on focus
	 * loss or selection, then calls layoutWidgets once all attached controls exist. Outside the
	 * data-connection dialog it also builds the operations tab, and it clears initialLoad last.
	 */
	public void createInboundAdapter(Composite adapterComposite)
	{
		this.adapterComposite = adapterComposite;
		
		// The folder is pinned 14 pixels from the top and 10 pixels in from both sides of the
		// adapter composite; its bottom is left free so it takes its preferred height.
		tabFolder = new TabFolder(adapterComposite, SWT.NONE);
		FormData data = new FormData();
		data.top    = new FormAttachment(0, 14);
		data.left   = new FormAttachment(0, 10);
		data.right  = new FormAttachment(100, -10);
		tabFolder.setLayoutData(data); 
		
		
		// Every later control on this tab is created with operationComposite as parent, which uses
		// FormLayout so layoutWidgets can attach controls to each other.
		tab0 = new TabItem(tabFolder, SWT.PUSH);
		tab0.setText(LocalizedText.getLocalizedString("TAB_WS_OPERATION"));
		operationComposite = new Composite(tabFolder, SWT.NONE);
		operationComposite.setLayout(new FormLayout());
		tab0.setControl(operationComposite);
		
		//Service Endpoint URL
		lblServiceEndpointURL = new Label(operationComposite, SWT.NONE);
		// The endpoint text is read-only because formatServiceEndpointURL rebuilds it from the
		// Session and the service name each time that name changes.
		lblServiceEndpointURL.setText(LocalizedText.getLocalizedString("LBL_WS_SERVICE_ENDPOINT_URL") + ":");
		txtServiceEndpointURL = new Text(operationComposite, SWT.READ_ONLY | SWT.BORDER);
		
		//Service name
		lblServiceName = new Label(operationComposite, SWT.NONE);
		lblServiceName.setText(LocalizedText.getLocalizedString("LBL_WS_SERVICE") + ":");
		txtServiceName = new Text(operationComposite, SWT.BORDER);
		// A missing SERVICE_NAME shows as an empty field rather than the text "null".
		txtServiceName.setText(attributeMap.get("SERVICE_NAME") != null ? (String)attributeMap.get("SERVICE_NAME") : "");
		txtServiceName.setFont(getFontForControl("SERVICE_NAME"));
		// On focus loss the typed name is saved first, because formatServiceEndpointURL reads
		// txtServiceName when it rebuilds the endpoint and CONNECTIONSTRING.
		txtServiceName.addFocusListener(new FocusAdapter()			
		{
			public void focusLost(FocusEvent e)
			{
				try
				{
				    attributeMap.put("SERVICE_NAME", txtServiceName.getText());
				    txtServiceName.setFont(getFontForControl("SERVICE_NAME"));
				    formatServiceEndpointURL();
					if (dialog != null){dialog.dirty = true;}
				}
				catch(Throwable t)
				{
					// Errors inside SWT listeners are shown through ExceptionScreen, so a failure
					// in one handler does not leave the event loop.
					new ExceptionScreen(t);
				}
			}
		});
				
	    // The "..." buttons exist only outside the data-connection dialog; layoutWidgets,
	    // resetOpsEnabledOrDisabled and the field-type code test the same flag before touching
	    // them because the fields stay null otherwise.
	    if (!isDataConnectionDialog)
	    {
	    	btnServiceName = new Button(operationComposite, SWT.PUSH);
			btnServiceName.setText("...");
			btnServiceName.addListener (SWT.Selection, new Listener ()
			{
				public void handleEvent (Event e)
				{
					try
					{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtServiceName);
						props.put("TYPE", lblServiceName.getText());
						// The wizard gets the text control under TXT_REMOTE and the label text
						// under TYPE; the code reads the text back right after the wizard's
						// constructor returns, so whatever the wizard left in the control is what
						// gets saved.
						new WFSessionVarWizard2(props, true);
						
						attributeMap.put("SERVICE_NAME", txtServiceName.getText());
						txtServiceName.setFont(getFontForControl("SERVICE_NAME"));
						formatServiceEndpointURL();
						if (dialog != null){dialog.dirty = true;}
					}
					catch(Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
			
	    }
	    // Called once during the build so the endpoint text and CONNECTIONSTRING match the stored
	    // service name even if the user never edits it.
	    formatServiceEndpointURL();
	    
		//Target namespace
		lblTargetNamespace = new Label(operationComposite, SWT.NONE);
		lblTargetNamespace.setText(LocalizedText.getLocalizedString("LBL_WS_TARGET_NAMESPACE") + ":");
		txtTargetNamespace = new Text(operationComposite, SWT.BORDER);
		// The target namespace keeps the same missing-value rule as the service name, and its
		// listeners below save it the same way but do not touch the endpoint.
		txtTargetNamespace.setText(attributeMap.get("TARGET_NAMESPACE") != null ? (String)attributeMap.get("TARGET_NAMESPACE") : "");
		txtTargetNamespace.setFont(getFontForControl("TARGET_NAMESPACE"));
		txtTargetNamespace.addFocusListener(new FocusAdapter()			
		{
			public void focusLost(FocusEvent e)
			{
				try
				{
					attributeMap.put("TARGET_NAMESPACE", txtTargetNamespace.getText());
					txtTargetNamespace.setFont(getFontForControl("TARGET_NAMESPACE"));
					if (dialog != null){dialog.dirty = true;}
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		
		if (!isDataConnectionDialog)
	    {
	    	btnTargetNamespace = new Button(operationComposite, SWT.PUSH);
			btnTargetNamespace.setText("...");
			btnTargetNamespace.addListener (SWT.Selection, new Listener ()
			{
				public void handleEvent(Event e)
				{
					try
					{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtTargetNamespace);
						props.put("TYPE", lblTargetNamespace.getText());
						new WFSessionVarWizard2(props, true);
						
						attributeMap.put("TARGET_NAMESPACE", txtTargetNamespace.getText()); 
						txtTargetNamespace.setFont(getFontForControl("TARGET_NAMESPACE"));
						if (dialog != null){dialog.dirty = true;}
					}
					catch(Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
	    }
	    
		// The composite is offered the NONE, BASIC and the product's own authentication services
		// and edits the same attributeMap; the last argument is a reference comparison, true only
		// when attributeMap and predefinedAttrMap are different objects.
		cmpAuthentication = new AuthenticationComposite(operationComposite, SWT.NONE, EnumSet.of(AuthenticationServices.NONE,
				AuthenticationServices.BASIC, AuthenticationServices.BRIDGEGATE), attributeMap, !isDataConnectionDialog, attributeMap != predefinedAttrMap);
		
		// When the authentication composite changes its own contents, layoutWidgets runs again so
		// the result row and check boxes attached below it move with it.
		cmpAuthentication.setRefreshLayoutCallback(new LayoutCallback()
		{
			public void layout()
			{
				layoutWidgets();
			}
		});
		
		//Result
		resultlbl = new Label(operationComposite, SWT.NONE);
		// The three radio buttons below write the same pair of attributes: inbound value gives
		// WRITE_SOAP_BODY "FALSE" and SOAP_USE_ENVELOPE_AS_RESULT "FALSE", envelope gives "FALSE"
		// and "TRUE", body gives "TRUE" and "FALSE".
		resultlbl.setText(LocalizedText.getLocalizedString("BTN_WS_SOAP_RESULT") + ":");
		result = new Composite(operationComposite, SWT.NONE);
		result.setLayout(new RowLayout());
		
		soapInboundValueAsResult = new Button(result, SWT.RADIO);
		soapInboundValueAsResult.setText(LocalizedText.getLocalizedString("BTN_WS_SOAP_INBOUND_VALUE_AS_RESULT"));
	    soapInboundValueAsResult.addListener(SWT.Selection, new Listener()
	    {
	    	public void handleEvent(Event e)
	    	{
	    		try
	    		{
	    			// SWT sends a Selection event to the radio that loses its selection as well as
	    			// the one that gains it, so the getSelection check lets only the newly chosen
	    			// button write the pair, while both still mark the dialog dirty.
	    			if (soapInboundValueAsResult.getSelection())
					{
						attributeMap.put("WRITE_SOAP_BODY", "FALSE"); 
						attributeMap.put("SOAP_USE_ENVELOPE_AS_RESULT", "FALSE"); 
					}
	    			if (dialog != null){dialog.dirty = true;}
	    		}
	    		catch(Throwable t)
	    		{
	    			new ExceptionScreen(t);
	    		}
	    	}
	    });
	    
		soapEnvelopeAsResult = new Button(result, SWT.RADIO);
	    soapEnvelopeAsResult.setText(LocalizedText.getLocalizedString("BTN_WS_SOAP_ENVELOPE_AS_RESULT"));
	    soapEnvelopeAsResult.addListener(SWT.Selection, new Listener()
	    {
	    	public void handleEvent(Event e)
	    	{
	    		try
	    		{
	    			if (soapEnvelopeAsResult.getSelection())
					{
						attributeMap.put("WRITE_SOAP_BODY", "FALSE"); 
						attributeMap.put("SOAP_USE_ENVELOPE_AS_RESULT", "TRUE"); 
					}
	    			if (dialog != null){dialog.dirty = true;}
	    		}
	    		catch(Throwable t)
	    		{
	    			new ExceptionScreen(t);
	    		}
	    	}
	    });
			    
		soapBodyAsResult = new Button(result, SWT.RADIO);
		soapBodyAsResult.setText(LocalizedText.getLocalizedString("BTN_WS_SOAP_BODY_AS_RESULT_RADIO"));
	    soapBodyAsResult.addListener(SWT.Selection, new Listener()
	    {
	    	public void handleEvent(Event e)
	    	{
	    		try
	    		{
		    		if (soapBodyAsResult.getSelection())
					{
						attributeMap.put("WRITE_SOAP_BODY", "TRUE"); 
						attributeMap.put("SOAP_USE_ENVELOPE_AS_RESULT", "FALSE"); 
					}
		    		if (dialog != null){dialog.dirty = true;}
	    		}
	    		catch(Throwable t)
	    		{
	    			new ExceptionScreen(t);
	    		}
	    	}
	    });

	    // Set the default selection for the three radio buttons based on the current attributeMap setting 
	    boolean envelope = "TRUE".equals(attributeMap.get("SOAP_USE_ENVELOPE_AS_RESULT"));
	    // The envelope flag is checked before the body flag, so if both attributes hold "TRUE" the
	    // envelope button is shown; if neither is "TRUE", including when both are missing, the
	    // inbound-value button is shown.
	    boolean body = "TRUE".equals(attributeMap.get("WRITE_SOAP_BODY"));
	    if (envelope)
	    {
	    	soapEnvelopeAsResult.setSelection(true);
	    	soapBodyAsResult.setSelection(false);
	    	soapInboundValueAsResult.setSelection(false);
	    }
	    else if (body)
	    {
	    	soapBodyAsResult.setSelection(true);
	    	soapEnvelopeAsResult.setSelection(false);
	    	soapInboundValueAsResult.setSelection(false);
    	}
	    else
	    {
	    	soapInboundValueAsResult.setSelection(true);
    		soapEnvelopeAsResult.setSelection(false);
	    	soapBodyAsResult.setSelection(false);
	    }
		
	    // The synchronous-response check box is created before btnSoapBodySendSource, but its
	    // listener only runs after construction, by which time that button exists.
	    btnSendSyncResponse = new Button(operationComposite, SWT.CHECK);
	    btnSendSyncResponse.setText(LocalizedText.getLocalizedString("BTN_WS_SEND_SYNC_RESPONSE"));
	    // When the selected workflow item is a GetData, its flag is first set from the SYNCHRONOUS
	    // attribute and the box then reads the flag back, so item and attribute agree from the
	    // start.
	    WorkflowItem wfItem = WorkflowController.selectedWorkflowItem; 
	    if (wfItem != null && wfItem instanceof GetData)
	    {
	    	GetData gd = (GetData)wfItem;
	    	gd.setSendSynchronousResponse("TRUE".equals(attributeMap.get("SYNCHRONOUS")));
	    	btnSendSyncResponse.setSelection(gd.isSendSynchronousResponse());
	    }
	    else
	    {
	    	btnSendSyncResponse.setSelection("TRUE".equals(attributeMap.get("SYNCHRONOUS")));
	    }
	    
	    btnSendSyncResponse.addListener(SWT.Selection, new Listener()
	    {
	    	public void handleEvent(Event e)
	    	{
	    		try
	    		{
	    			// The workflow item is looked up again on each click rather than captured, so
	    			// the flag goes to whichever item is selected at that moment.
	    			WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
	    			if (wfItem != null && wfItem instanceof GetData)
	    			{
	    		    	GetData gd = (GetData)wfItem;
	    		    	gd.setSendSynchronousResponse(btnSendSyncResponse.getSelection());
	    			}
	    			// Unchecking also clears and disables the send-source box and writes
	    			// SEND_SOURCE_AS_SOAP_BODY "FALSE", so that attribute can only stay "TRUE"
	    			// while SYNCHRONOUS is "TRUE".
	    			if (btnSendSyncResponse.getSelection())
					{
	    				btnSoapBodySendSource.setEnabled(true);
	    				attributeMap.put("SYNCHRONOUS", "TRUE"); 
					}
	    			else
	    			{
	    				btnSoapBodySendSource.setEnabled(false);
	    				btnSoapBodySendSource.setSelection(false);
	    				attributeMap.put("SEND_SOURCE_AS_SOAP_BODY", "FALSE"); 
	    				attributeMap.put("SYNCHRONOUS", "FALSE"); 
	    			}
	    			if (dialog != null){dialog.dirty = true;}
	    		}
	    		catch(Throwable t)
	    		{
	    			new ExceptionScreen(t);
	    		}
	    	}
	    });
	    
	    btnSoapBodySendSource = new Button(operationComposite, SWT.CHECK);
	    btnSoapBodySendSource.setText(LocalizedText.getLocalizedString("BTN_WS_SEND_SYNC_AS_SOAP_BODY"));
	    // The stored SEND_SOURCE_AS_SOAP_BODY value sets the box before the rule below is applied,
	    // so the rule can still override it.
	    btnSoapBodySendSource.setSelection("TRUE".equals(attributeMap.get("SEND_SOURCE_AS_SOAP_BODY")));
	    btnSoapBodySendSource.addListener(SWT.Selection, new Listener()
	    {
	    	public void handleEvent(Event e)
	    	{
	    		try
	    		{
		    		if (btnSoapBodySendSource.getSelection())
					{
						attributeMap.put("SEND_SOURCE_AS_SOAP_BODY", "TRUE"); 
					}
		    		else
		    		{
		    			attributeMap.put("SEND_SOURCE_AS_SOAP_BODY", "FALSE"); 
		    		}
		    		if (dialog != null){dialog.dirty = true;}
	    		}
	    		catch(Throwable t)
	    		{
	    			new ExceptionScreen(t);
	    		}
	    	}
	    });
	    
	    // Applies the same rule as the synchronous listener once at build time; for example a
	    // stored SEND_SOURCE_AS_SOAP_BODY of "TRUE" with SYNCHRONOUS missing is rewritten to
	    // "FALSE" and the box is shown cleared and disabled.
	    if (btnSendSyncResponse.getSelection())
		{
			btnSoapBodySendSource.setEnabled(true);
		}
		else
		{
			btnSoapBodySendSource.setEnabled(false);
			btnSoapBodySendSource.setSelection(false);
			attributeMap.put("SEND_SOURCE_AS_SOAP_BODY", "FALSE"); 
		}
		
		// Layout runs only after every attached control exists, because the FormAttachments in
		// layoutWidgets refer to them.
		layoutWidgets();
		
        // WS operations Tab
		if (!isDataConnectionDialog)
    	{
			// An existing list in the map is reused so saved operations reappear; otherwise this
			// adapter's empty list is put into the map so later additions are saved with it.
			if (attributeMap.containsKey("WS_OPERATIONS_LIST"))
			{
				wsOperationList = (List<Operation>) attributeMap.get("WS_OPERATIONS_LIST");
			}
			else
			{
				attributeMap.put("WS_OPERATIONS_LIST", wsOperationList);
			}
			// The operations tab is built after the first layout and only outside the
			// data-connection dialog, so its tree and combos stay null inside that dialog.
			createWSOperationTab(tabFolder);
    	}
		
		// Cleared only after the whole build, so any reset triggered while the form is being built
		// keeps the stored element and namespace values.
		initialLoad = false;
	}
	
	/**
	 * Stacks the operation tab as rows: each row's top attaches 8 pixels under the previous row's
	 * label, labels start 10 pixels from the left and inputs 150 pixels. It can be called again at
	 * any time, as the authentication callback does, because it replaces every FormData it sets.
	 */
	public void layoutWidgets()
	{
		//Service Endpoint URL
		FormData data = new FormData();
		data.top    = new FormAttachment(lblBindingOperation, 20);
		data.left   = new FormAttachment(0, 10);
		lblServiceEndpointURL.setLayoutData(data);
		data = new FormData();
		data.top    = new FormAttachment(lblBindingOperation, 20);
		data.left   = new FormAttachment(0, 150);
		data.right  = new FormAttachment(100, -10);
		// The endpoint text spans from 150 pixels to 10 pixels short of the right edge, level with
		// its label.
		txtServiceEndpointURL.setLayoutData(data);
		
		// Service Name
		data = new FormData();
		data.top    = new FormAttachment(lblServiceEndpointURL, 8);
		data.left   = new FormAttachment(0, 10);
		lblServiceName.setLayoutData(data);
		data = new FormData();
		data.top    = new FormAttachment(lblServiceEndpointURL, 8);
		data.left   = new FormAttachment(0, 150);
		// Inputs that have a "..." button stop 40 pixels from the right edge to leave room for it;
		// inside the data-connection dialog there is no button and the input runs to 10 pixels
		// from the edge.
		if (isDataConnectionDialog)
		{
			data.right  = new FormAttachment(100, -10);
		}
		else
		{
			data.right  = new FormAttachment(100, -40);
		}
		txtServiceName.setLayoutData(data);
		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top    = new FormAttachment(lblServiceEndpointURL, 8);
			// The button starts 1 pixel after the text and ends 10 pixels from the right edge,
			// with a requested size of 10 by 20 pixels.
			data.left   = new FormAttachment(txtServiceName, 1);
			data.right  = new FormAttachment(100, -10);
			data.width  = 10;
			data.height = 20;
			btnServiceName.setLayoutData(data);
		}
		
		//Target Namespace
		data = new FormData();
		data.top    = new FormAttachment(lblServiceName, 8);
		data.left   = new FormAttachment(0, 10);
		lblTargetNamespace.setLayoutData(data);
		data = new FormData();
		data.top    = new FormAttachment(lblServiceName, 8);
		data.left   = new FormAttachment(0, 150);
		if (isDataConnectionDialog)
		{
			data.right  = new FormAttachment(100, -10);
		}
		else
		{
			data.right  = new FormAttachment(100, -40);
		}
		txtTargetNamespace.setLayoutData(data);
		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top    = new FormAttachment(lblServiceName, 8);
			data.left   = new FormAttachment(txtTargetNamespace, 1);
			data.right  = new FormAttachment(100, -10);
			data.width  = 10;
			data.height = 20;
			btnTargetNamespace.setLayoutData(data);
			
		}
		
		data = new FormData();
		// The authentication composite spans the full width directly below the namespace label, so
		// its own height decides where the result row starts.
		data.top = new FormAttachment(lblTargetNamespace, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		cmpAuthentication.setLayoutData(data);
		
		data = new FormData();
		data.top    = new FormAttachment(cmpAuthentication, 8);
		data.left   = new FormAttachment(0, 150);
		data.right  = new FormAttachment(100, -40);
		result.setLayoutData(data);
		
		data = new FormData();
		data.top    = new FormAttachment(cmpAuthentication, 8);
		data.left   = new FormAttachment(0, 10);
		// The result label's right edge is attached 10 pixels before the radio group, so a long
		// label cannot overlap the buttons.
		data.right  = new FormAttachment(result, -10);
		resultlbl.setLayoutData(data);
		
		data = new FormData();
		// The two check boxes follow the radio group 1 pixel apart and share its 150-pixel left
		// edge.
		data.top    = new FormAttachment(result, 1);
		data.left   = new FormAttachment(0, 150);
		data.right  = new FormAttachment(100, -30);
		btnSendSyncResponse.setLayoutData(data);
		
		data = new FormData();
		data.top    = new FormAttachment(btnSendSyncResponse, 1);
		data.left   = new FormAttachment(0, 150);
		data.right  = new FormAttachment(100, -30);
		btnSoapBodySendSource.setLayoutData(data);
		
		// layout(true) discards cached sizes, so attachments changed on a repeated call take
		// effect.
		operationComposite.layout(true);
	}
	
	/**
	 * Adds a tab with a tree of operations, name and SOAP-action fields for the selected one, and
	 * a nested folder whose request and response tabs pick a workflow group and template. The
	 * nested tabs are filled before the tree is populated because selecting the first operation
	 * writes into their combos.
	 */
	private void createWSOperationTab(TabFolder tabFolder)
	{
		tab3 = new TabItem(tabFolder, SWT.PUSH);
		tab3.setText(LocalizedText.getLocalizedString("TAB_WS_WSOPERATION"));
		Composite wsOperationComposite = new Composite(tabFolder, SWT.NONE);
		wsOperationComposite.setLayout(new FormLayout());
		tab3.setControl(wsOperationComposite);
		
		wsOperationTree = new Tree(wsOperationComposite, SWT.BORDER);
		// The popup menu is built from the tree and this adapter; the create and delete methods
		// below keep the tree and wsOperationList in step.
		wsOperationTree.setMenu(MenubarManager.getBGWSAWsOperationPopupMenu(wsOperationTree, bgwsa));
		wsOperationTree.addListener(SWT.Selection, new Listener()
	    {
	    	public void handleEvent(Event event)
	    	{
	    		try
	    		{
	    			selectWsOperationField();
	    		}
	    		catch(Throwable t)
	    		{
	    			new ExceptionScreen(t);
	    		}
	    	}
	    });
		
		lblWsOperationName = new Label(wsOperationComposite, SWT.NONE);
		lblWsOperationName.setText(LocalizedText.getLocalizedString("LBL_WS_OPERATION_NAME") + ":");
		txtWsOperationName = new Text(wsOperationComposite, SWT.BORDER);
		txtWsOperationName.addFocusListener(new FocusAdapter()			
		{
			public void focusLost(FocusEvent e)
			{
				try
				{
					// Only a name that is non-blank after trimming is applied; it updates the text
					// field, the tree label and the Operation together, while a blank entry leaves
					// all three unchanged and is left in the field.
					if (txtWsOperationName != null && txtWsOperationName.getText().trim().length() > 0)
					{
						txtWsOperationName.setText(txtWsOperationName.getText().trim());
						lastSelectedWsOperationItem.setText(txtWsOperationName.getText());
						((Operation)lastSelectedWsOperationItem.getData()).setName(txtWsOperationName.getText());
					}
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		
		lblWsSoapAction = new Label(wsOperationComposite, SWT.NONE);
		lblWsSoapAction.setText(LocalizedText.getLocalizedString("LBL_WS_SOAP_ACTION") + ":");
		txtWsSoapAction = new Text(wsOperationComposite, SWT.BORDER);
		txtWsSoapAction.addFocusListener(new FocusAdapter()			
		{
			public void focusLost(FocusEvent e)
			{
				try
				{
					// Unlike the name, the SOAP action is trimmed and stored even when it ends up
					// empty.
					if (txtWsSoapAction != null)
					{
						txtWsSoapAction.setText(txtWsSoapAction.getText().trim());
						((Operation)lastSelectedWsOperationItem.getData()).setSoapAction(txtWsSoapAction.getText());
					}
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		
		FormData data = new FormData();
		data.top    = new FormAttachment(0, 10);
		data.left   = new FormAttachment(0, 10);
		data.right  = new FormAttachment(100, -10);
		// The tree gets a fixed height of 50 pixels and full width with 10-pixel margins.
		data.height = 50;
		wsOperationTree.setLayoutData(data);
		
		data = new FormData();
		data.top    = new FormAttachment(wsOperationTree, 10);
		data.left   = new FormAttachment(0, 10);
		lblWsOperationName.setLayoutData(data);
		data = new FormData();
		data.top    = new FormAttachment(wsOperationTree, 10);
		// Name and SOAP-action inputs start 160 pixels from the left, each 10 pixels below the
		// previous label.
		data.left   = new FormAttachment(0, 160);
		data.right  = new FormAttachment(100, -10);
	    txtWsOperationName.setLayoutData(data);
	    
		data = new FormData();
		data.top    = new FormAttachment(lblWsOperationName, 10);
		data.left   = new FormAttachment(0, 10);
		lblWsSoapAction.setLayoutData(data);
		data = new FormData();
		data.top    = new FormAttachment(lblWsOperationName, 10);
		data.left   = new FormAttachment(0, 160);
		data.right  = new FormAttachment(100, -10);
		txtWsSoapAction.setLayoutData(data);
		

		TabFolder wsOpTabFolder = new TabFolder(wsOperationComposite, SWT.NONE);
		data = new FormData();
		// The nested folder is placed 160 pixels from the top of the tab rather than attached to
		// the fields above it.
		data.top    = new FormAttachment(0, 160);
		data.left   = new FormAttachment(0, 10);
		data.right  = new FormAttachment(100, -10);
		wsOpTabFolder.setLayoutData(data);
		
        TabItem wsOpTab1 = new TabItem(wsOpTabFolder, SWT.PUSH);
        wsOpTab1.setText(LocalizedText.getLocalizedString("TAB_WSOPERATION_REQUEST_VALUES"));
        Composite wsOpReqComposite = new Composite(wsOpTabFolder, SWT.NONE);
        wsOpReqComposite.setLayout(new FormLayout());
        wsOpTab1.setControl(wsOpReqComposite);
        
        TabItem wsOpTab2 = new TabItem(wsOpTabFolder, SWT.PUSH);
        wsOpTab2.setText(LocalizedText.getLocalizedString("TAB_WSOPERATION_RESPONSE_VALUES"));
        Composite wsOpResComposite = new Composite(wsOpTabFolder, SWT.NONE);
        wsOpResComposite.setLayout(new FormLayout());
        wsOpTab2.setControl(wsOpResComposite);
        
        // Both combo sets must exist before populateWsOperationTree, because selecting the first
        // operation calls setRequestGroupSelection and setResponseGroupSelection on them.
        addWsOperationTabRequestFields(wsOpReqComposite);
        addWsOperationTabResponseFields(wsOpResComposite);
        
        // Laid out before population, so the tree and fields already have their positions when the
        // first operation is shown.
        wsOperationComposite.layout(true);
        
        //Populate the tree of ws operations from the operation list
        populateWsOperationTree();
	}
	
	/**
	 * Builds the request tab's workflow-group combo and template combo; both write into the
	 * Operation of lastSelectedWsOperationItem.
	 */
	private void addWsOperationTabRequestFields(Composite composite)
	{
		//Inbound Group: 
		lblInboundWorkflowGroup = new Label(composite, SWT.NONE);
		lblInboundWorkflowGroup.setBackground(Session.getWhite());
		lblInboundWorkflowGroup.setText(LocalizedText.getLocalizedString("LBL_WF_GROUP"));
		cmbInboundWorkflowGroup = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		// The group list is read here and read again each time an operation is selected, so groups
		// added in between appear.
		cmbInboundWorkflowGroup.setItems(Utils.getWorkflowGroupNamesForCombo());
		
		cmbInboundWorkflowGroup.addListener(SWT.Selection, new Listener()
	    {
	    	public void handleEvent(Event e)
	    	{
	    		try
	    		{
	    			if (cmbInboundWorkflowGroup != null && cmbInboundWorkflowGroup.getText().trim().length() > 0)
					{
	    				((Operation)lastSelectedWsOperationItem.getData()).setRequestWorkFlowGroup(cmbInboundWorkflowGroup.getText());
					}

	    			// The order matters: the group is saved, both inbound selection fields are
	    			// cleared, the template combo is emptied and, for a placeholder group, given a
	    			// single EMPTY_COMBO item before setRequestGroupSelection refills it.
	    			selectedRequestGroupName = null;
	    			selectedInbound = null;
	    			cmbInboundTemplate.removeAll();
	    			String group = cmbInboundWorkflowGroup.getText();
	    			if (group.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || group.equals(LocalizedText.getLocalizedString("SELECT")))
	    			{
	    				cmbInboundTemplate.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
	    				cmbInboundTemplate.setText(cmbInboundTemplate.getItem(0));
	    			}
	    			// setRequestGroupSelection replaces the combo items and shows the first one,
	    			// and that shown text is then saved as the operation's request template even
	    			// when it is the placeholder.
	    			setRequestGroupSelection(group);
	    			((Operation)lastSelectedWsOperationItem.getData()).setRequestTemplate(cmbInboundTemplate.getText());
	    			
	    			// Writes the template again only when the combo holds at most one item, so a
	    			// group with several templates keeps the first one as saved just above.
	    			setDefaultRequestOperation();
	    			
	    		}
	    		catch(Throwable t)
	    		{
	    			new ExceptionScreen(t);
	    		}
	    	}
	    });
		
		lblInboundTemplate = new Label(composite, SWT.NONE);
		lblInboundTemplate.setBackground(Session.getWhite());
		lblInboundTemplate.setText(LocalizedText.getLocalizedString("LBL_IN_TEM."));
		cmbInboundTemplate = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		// The template combo starts with only the EMPTY_COMBO placeholder until a group is chosen.
		cmbInboundTemplate.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbInboundTemplate.addListener(SWT.Selection, new Listener()
	    {
	    	public void handleEvent(Event e)
	    	{
	    		try
	    		{
	    			if (cmbInboundTemplate != null && cmbInboundTemplate.getText().trim().length() > 0)
					{
	    				((Operation)lastSelectedWsOperationItem.getData()).setRequestTemplate(cmbInboundTemplate.getText());
					}
	    			// Choosing a template clears both the inbound and outbound selected names,
	    			// then setInboundSelection records and loads the inbound one.
	    			selectedInbound = null;
	    			selectedOutbound = null;
	    			String inbound = cmbInboundTemplate.getText();
	    			setInboundSelection(inbound);
	    		}
	    		catch(Throwable t)
	    		{
	    			new ExceptionScreen(t);
	    		}
	    	}
	    });
		
		FormData data = new FormData();
		data.top    = new FormAttachment(wsOperationTree, 20);
		data.left   = new FormAttachment(0, 10);
		lblInboundWorkflowGroup.setLayoutData(data);
		data = new FormData();
		data.top    = new FormAttachment(wsOperationTree, 20);
		data.left   = new FormAttachment(0, 140);
		data.right  = new FormAttachment(100, -10);
		cmbInboundWorkflowGroup.setLayoutData(data);
		
		data = new FormData();
		data.top    = new FormAttachment(lblInboundWorkflowGroup, 20);
		data.left   = new FormAttachment(0, 10);
		lblInboundTemplate.setLayoutData(data);
		data = new FormData();
		data.top    = new FormAttachment(lblInboundWorkflowGroup, 20);
		data.left   = new FormAttachment(0, 140);
		data.right  = new FormAttachment(100, -10);
		cmbInboundTemplate.setLayoutData(data);
	}
	
	/**
	 * Builds the response tab the same way as the request tab, writing the response group and
	 * template of the selected Operation instead.
	 */
	private void addWsOperationTabResponseFields(Composite composite)
	{
		//Outbound Group: 
		lblOutboundWorkflowGroup = new Label(composite, SWT.NONE);
		lblOutboundWorkflowGroup.setBackground(Session.getWhite());
		lblOutboundWorkflowGroup.setText(LocalizedText.getLocalizedString("LBL_WF_GROUP"));
		cmbOutboundWorkflowGroup = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		cmbOutboundWorkflowGroup.setItems(Utils.getWorkflowGroupNamesForCombo());
		cmbOutboundWorkflowGroup.addListener(SWT.Selection, new Listener()
	    {
	    	public void handleEvent(Event e)
	    	{
	    		try
	    		{
	    			if (cmbOutboundWorkflowGroup != null && cmbOutboundWorkflowGroup.getText().trim().length() > 0)
					{
	    				((Operation)lastSelectedWsOperationItem.getData()).setResponseWorkFlowGroup(cmbOutboundWorkflowGroup.getText());
					}
	    			// Mirrors the request group listener: clear the response selection, empty the
	    			// template combo, add the placeholder for an empty or SELECT group, then let
	    			// setResponseGroupSelection refill it.
	    			selectedResponseGroupName = null;
	    			selectedOutbound = null;
	    			cmbOutboundTemplate.removeAll();
	    			String group = cmbOutboundWorkflowGroup.getText();
	    			if (group.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || group.equals(LocalizedText.getLocalizedString("SELECT")))
	    			{
	    				cmbOutboundTemplate.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
	    				cmbOutboundTemplate.setText(cmbOutboundTemplate.getItem(0));
	    			}
	    			setResponseGroupSelection(group);
	    			((Operation)lastSelectedWsOperationItem.getData()).setResponseTemplate(cmbOutboundTemplate.getText());
	    			// Saves the shown template again only when the response combo holds at most
	    			// one item.
	    			setDefaultResponseOperation();
	    		}
	    		catch(Throwable t)
	    		{
	    			new ExceptionScreen(t);
	    		}
	    	}
	    });
		
		lblOutboundTemplate = new Label(composite, SWT.NONE);
		lblOutboundTemplate.setBackground(Session.getWhite());
		lblOutboundTemplate.setText(LocalizedText.getLocalizedString("LBL_OUT_TEM."));
		cmbOutboundTemplate = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		cmbOutboundTemplate.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbOutboundTemplate.addListener(SWT.Selection, new Listener()
	    {
	    	public void handleEvent(Event e)
	    	{
	    		try
	    		{
	    			if (cmbOutboundTemplate != null && cmbOutboundTemplate.getText().trim().length() > 0)
					{
	    				// A non-blank template name is stored on the Operation before the template
	    				// is loaded through setOutboundSelection.
	    				Operation operation = (Operation)lastSelectedWsOperationItem.getData();
	    				operation.setResponseTemplate(cmbOutboundTemplate.getText());
					}
	    			selectedOutbound = null;
	    			selectedOutbound = null;
	    			String outbound = cmbOutboundTemplate.getText();
	    			setOutboundSelection(outbound);
	    		}
	    		catch(Throwable t)
	    		{
	    			new ExceptionScreen(t);
	    		}
	    	}
	    });
		
		FormData data = new FormData();
		data.top    = new FormAttachment(wsOperationTree, 20);
		data.left   = new FormAttachment(0, 10);
		lblOutboundWorkflowGroup.setLayoutData(data);
		data = new FormData();
		data.top    = new FormAttachment(wsOperationTree, 20);
		data.left   = new FormAttachment(0, 140);
		data.right  = new FormAttachment(100, -10);
		cmbOutboundWorkflowGroup.setLayoutData(data);

		data = new FormData();
		data.top    = new FormAttachment(lblOutboundWorkflowGroup, 20);
		data.left   = new FormAttachment(0, 10);
		lblOutboundTemplate.setLayoutData(data);
		data = new FormData();
		data.top    = new FormAttachment(lblOutboundWorkflowGroup, 20);
		data.left   = new FormAttachment(0, 140);
		data.right  = new FormAttachment(100, -10);
		cmbOutboundTemplate.setLayoutData(data);
	}
	
	/**
	 * Clears the outbound detail widgets and tree, adds one item per Field in list order, and
	 * selects the first item so the details show it; with an empty list everything stays cleared
	 * and disabled.
	 */
	private void populateOutValuesTree()
	{
		resetInOutTabs("OUT");
		
		Field field;
		for(Iterator iter = outValuesList.iterator(); iter.hasNext(); )
		{
			field = (Field)iter.next();
			
			TreeItem item = new TreeItem(outValuesTree, SWT.NONE);
			item.setData(field);
			// A Field with no argument name is labelled UNNAMED in the tree only; the Field's own
			// name stays null.
			item.setText(field.getArgName() != null ? field.getArgName() : LocalizedText.getLocalizedString("UNNAMED"));
			item.setImage(ImageManager.imgOutboundTemplate16);
		}
		
		TreeItem[] items = outValuesTree.getItems();
		if (items.length > 0)
		{
			outValuesTree.setSelection(new TreeItem[]{items[0]});
			lastSelectedOutValuesItem = items[0];
			selectOutValuesField();
		}
	}
	
	/**
	 * Enables every outbound detail widget, then fills them from the selected Field;
	 * displayFieldTypeWidgets afterwards hides or disables whatever the field type does not use.
	 */
	private void selectOutValuesField()
	{
		lblOutValueName.setEnabled(true);
		txtOutValueName.setEnabled(true);
		lblRecordType.setEnabled(true);
		cmbRecordType.setEnabled(true);
		lblMapName.setEnabled(true);
		cmbMapName.setEnabled(true);
		lblFieldType.setEnabled(true);
		cmbFieldType.setEnabled(true);
		lblConvertCase.setEnabled(true);
		cmbConvertCase.setEnabled(true);
		lblPattern.setEnabled(true);
		txtPattern.setEnabled(true);
		btnPattern.setEnabled(true);
		lblConstantValue.setEnabled(true);
		cmbConstantValue.setEnabled(true);
		lblPadDir.setEnabled(true);
		cmbPadDir.setEnabled(true);
		lblConstantRepeat.setEnabled(true);
		txtConstantRepeat.setEnabled(true);
		lblFillChar.setEnabled(true);
		cmbFillChar.setEnabled(true);
		lblLength.setEnabled(true);
		txtLength.setEnabled(true);
		lblOnError.setEnabled(true);
		cmbOnError.setEnabled(true);
		lblPrecision.setEnabled(true);
		txtPrecision.setEnabled(true);
		lblPrecisionOut.setEnabled(true);
		txtPrecisionOut.setEnabled(true);
		btnQuoteData.setEnabled(true);
		btnTrimData.setEnabled(true);
		btnUseRoundingForFloats.setEnabled(true);
		btnAdvancedProperties.setEnabled(true);
		
		// When WSDL mode is on, value names come from the schema, so the name field stays
		// disabled.
		if (btnUseWSDL.getSelection())
		{
			txtOutValueName.setEnabled(false);
		}

		// Reads the first selected item, so callers must set a selection first, as
		// populateOutValuesTree and createNewOutValue do; an empty selection throws here.
		TreeItem[] items = outValuesTree.getSelection();
		TreeItem item = items[0];
        Field field = (Field)item.getData();
        lastSelectedOutValuesItem = item;
		if (lastSelectedOutValuesItem != null)
		{
			Field fld = (Field)lastSelectedOutValuesItem.getData();
			HashMap fieldMap = fld.getTemplateAttribs();
			// The advanced-properties button text is derived by Utils from the Field's template
			// attributes.
			btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
			
		}
		else
		{
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		}
		
        txtOutValueName.setText(field.getArgName() != null ? field.getArgName() : "");
        cmbRecordType.setText(field.getRecordType() != null ? Utils.getLocalizedRecordType(field.getRecordType()) : "");
        // Is this a translate forwarded data field?
        if ("TRANSLATED_FORWARDED_DATA".equals(field.getRecordType()))
        {
        	// A Field saved with TRANSLATED_FORWARDED_DATA as its record type is moved over: the
        	// record type is set to null, the combo cleared and the value stored as the field type
        	// instead, which changes the Field itself and not just the display.
        	field.setRecordType(null);
        	cmbRecordType.setText("");
        	field.setFieldType("TRANSLATED_FORWARDED_DATA");
        }
        
        // The ordinal for the gui's recordType combo box is different from the core...
        String guiRecType = cmbRecordType.getText();
    	// The combo holds a localized record type, so it is mapped back to the core value before
    	// asking DataProvider for matching map names.
    	String coreRecType = Utils.getCoreRecordType(guiRecType); 
        cmbMapName.setItems(DataProvider.getMapNameComboValues(coreRecType)); 
        cmbMapName.setText(field.getMapName() != null ? field.getMapName() : "");
        
        String fieldType = field.getFieldType() != null ? field.getFieldType() : "";
        // The field-type combo must be set before displayFieldTypeWidgets, which reads the combo
        // text rather than the Field.
        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
        displayFieldTypeWidgets(field);

        // Convert case
        String casing = field.getConvertCase();
        // Only the three known casing values are shown; any other value, or null, shows the blank
        // item.
        if (casing != null)
        {
        	if (casing.equals("UPPER_CASE"))
            {
            	cmbConvertCase.setText(LocalizedText.getLocalizedString("UPPER_CASE"));
            }
        	else if (casing.equals("LOWER_CASE"))
        	{
        		cmbConvertCase.setText(LocalizedText.getLocalizedString("LOWER_CASE"));
        	}
        	else if (casing.equals("PROPER_CASE"))
        	{
        		cmbConvertCase.setText(LocalizedText.getLocalizedString("PROPER_CASE"));
        	}
        	else
        	{
        		cmbConvertCase.setText("");
        	}
        }
        else
        {
        	cmbConvertCase.setText("");
        }

        String s = field.getPattern();
		txtPattern.setText(s != null ? s : "");

        cmbConstantValue.setText(field.getValue() != null ? field.getValue() : "");
        cmbPadDir.setText(field.getPaddir() != null ? field.getPaddir() : "");
        // String concatenation turns whatever getRepeat returns into text; precision values below
        // are shown the same way.
        String letters = "" + field.getRepeat();
        txtConstantRepeat.setText(letters);

        if (field.getFillChar() != null)
        {
        	String fillChar = field.getFillChar();
        	// A fill character of a single space is shown as the localized SPACE item so it
        	// matches the combo list built in populateOutValueCombos.
        	if (fillChar.equals(" "))
        	{
        		cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
        	}
        	else
        	{
        		cmbFillChar.setText(fillChar);
        	}
        }
        else
        {
        	cmbFillChar.setText("");
        }

        letters = field.getLength() != null ? field.getLength() : "";
		txtLength.setText(letters);
		// The stored boolean chooses between the two labels, so the blank on-error item is never
		// shown for an existing Field.
		cmbOnError.setText(field.isKeepOrigDataOnError() ? LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA") : LocalizedText.getLocalizedString("LEAVE_BLANK"));
		
		letters = "" + field.getPrecision();
		txtPrecision.setText(letters);

		letters = "" + field.getPrecisionOut();
		txtPrecisionOut.setText(letters);
		
		btnQuoteData.setSelection(field.isQuoteData());
		btnTrimData.setSelection(field.isTrimData());
		btnDontEscapeXML.setSelection(field.getDontEscapeXML());
		btnUseRoundingForFloats.setSelection(field.getRound());
		
		if (!isDataConnectionDialog)
		{
			// The session-variable wizard is only available when the record type is session data;
			// inside the data-connection dialog the button does not exist.
			if (cmbRecordType.getText().equals(LocalizedText.getLocalizedString("SESSION_DATA")))
			{
				btnSessionWiz.setEnabled(true);
			}
			else
			{
				btnSessionWiz.setEnabled(false);	
			}
		}
	}
	
	/**
	 * Adds a Field with argType "OUT" named after the tree item, appends it to outValuesList and
	 * selects it. A null or blank name becomes UNNAMED, and nothing stops two values from having
	 * the same name.
	 */
	public void createNewOutValue(String name)
	{
		if (name == null || name.trim().length() == 0)
		{
			name = LocalizedText.getLocalizedString("UNNAMED");
		}
		TreeItem item = new TreeItem(outValuesTree, SWT.NONE);
		
		item.setText(name);
		item.setImage(ImageManager.imgOutboundTemplate16);
		
		Field field = new Field(); 
		field.setArgType("OUT");
		// The name is taken back from the item so the tree label and the Field always start out
		// equal.
		field.setArgName(item.getText());
		
		outValuesList.add(field);
		item.setData(field);
		
		outValuesTree.setSelection(new TreeItem[]{item});
		lastSelectedOutValuesItem = item;
		selectOutValuesField();
	}
	
	/**
	 * Shows an error box and changes nothing when no value is selected; otherwise removes the
	 * first selected item's Field from the list and rebuilds the tree.
	 */
	public void deleteSelectedOutValue()
	{
		TreeItem[] items = outValuesTree.getSelection();
		if (items.length == 0)
		{
			//no selected value to delete.
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_DELETE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		TreeItem item = items[0];

		// List.remove drops the first element equal to the item's Field, after which the rebuild
		// selects whichever value is now first.
		outValuesList.remove(item.getData());
		item.dispose();
		populateOutValuesTree();
	}
	
	
	/**
	 * Rebuilds the inbound tree in the same way as populateOutValuesTree, selecting the first
	 * Field when the list is not empty.
	 */
	private void populateInValuesTree()
	{
		resetInOutTabs("IN");
		
		Field field;
		for(Iterator iter = inValuesList.iterator(); iter.hasNext(); )
		{
			field = (Field)iter.next();
			
			TreeItem item = new TreeItem(inValuesTree, SWT.NONE);
			item.setData(field);
			item.setText(field.getArgName() != null ? field.getArgName() : LocalizedText.getLocalizedString("UNNAMED"));
			item.setImage(ImageManager.imgInboundTemplate16);
		}
		
		TreeItem[] items = inValuesTree.getItems();
		if (items.length > 0)
		{
			inValuesTree.setSelection(new TreeItem[]{items[0]});
			lastSelectedInValuesItem = items[0];
			selectInValuesField();
		}
	}
	
	// Populates the tree on the WS Operation tab from the operation list
	private void populateWsOperationTree()
	{
		// With an empty operation list the tree stays empty and the detail fields stay cleared and
		// disabled by resetWsOperationTabs.
		resetWsOperationTabs();
		
		Operation operation;
		for(Iterator<Operation> iter = wsOperationList.iterator(); iter.hasNext(); )
		{
			operation = iter.next();
			
			TreeItem item = new TreeItem(wsOperationTree, SWT.NONE);
			item.setData(operation);
			item.setText(operation.getName() != null ? operation.getName() : LocalizedText.getLocalizedString("UNNAMED"));
			// An Operation with a null name shows as UNNAMED; its name is left null until edited.
			item.setImage(ImageManager.imgInboundTemplate16);
		}
		
		TreeItem[] items = wsOperationTree.getItems();
		if (items.length > 0)
		{
			wsOperationTree.setSelection(new TreeItem[]{items[0]});
			lastSelectedWsOperationItem = items[0];
			selectWsOperationField();
		}
	}
	
	// Selects an WS Operation field and populates the details of that field in the Request/Response tabs
	private void selectWsOperationField()
	{
		// Enables the fields, then fills them from the Operation of the first selected item;
		// callers must set a selection first.
		enableDisableWsOperationFields(true);

		TreeItem[] items = wsOperationTree.getSelection();
		TreeItem item = items[0];
		Operation operation = (Operation)item.getData();
        System.out.println("Before..."+operation);
		
        lastSelectedWsOperationItem = item;
        // Both group combos are refilled on every selection so groups created since the last call
        // are offered.
        cmbInboundWorkflowGroup.setItems(Utils.getWorkflowGroupNamesForCombo());
        cmbOutboundWorkflowGroup.setItems(Utils.getWorkflowGroupNamesForCombo());
        
        
        txtWsOperationName.setText(operation.getName() != null ? operation.getName() : "");
        txtWsSoapAction.setText(operation.getSoapAction() != null? operation.getSoapAction() : "");
        cmbInboundWorkflowGroup.setText(operation.getRequestWorkFlowGroup() != null? operation.getRequestWorkFlowGroup() : "");
        cmbOutboundWorkflowGroup.setText(operation.getResponseWorkFlowGroup() != null? operation.getResponseWorkFlowGroup() : "");
        // The group selection refills each template combo and shows its first item, so the stored
        // template must be written after it, as the next lines do, or the first item would replace
        // it.
        setRequestGroupSelection(operation.getRequestWorkFlowGroup());
        setResponseGroupSelection(operation.getResponseWorkFlowGroup());
        cmbInboundTemplate.setText(operation.getRequestTemplate() != null? operation.getRequestTemplate(): "");
        cmbOutboundTemplate.setText(operation.getResponseTemplate() != null? operation.getResponseTemplate() : "");
	}
	
	// Enable or Disable the widgets available on the WS Operation Tab
	private void enableDisableWsOperationFields(boolean enableOrDisable)
	{
		// Covers the name and SOAP-action fields and all four combos on the nested tabs; the
		// operation tree itself is not touched.
		lblWsOperationName.setEnabled(enableOrDisable);
		txtWsOperationName.setEnabled(enableOrDisable);
		lblWsSoapAction.setEnabled(enableOrDisable);
		txtWsSoapAction.setEnabled(enableOrDisable);
		lblOutboundTemplate.setEnabled(enableOrDisable);
		lblOutboundWorkflowGroup.setEnabled(enableOrDisable);
		lblInboundTemplate.setEnabled(enableOrDisable);
		lblInboundWorkflowGroup.setEnabled(enableOrDisable);
		cmbInboundWorkflowGroup.setEnabled(enableOrDisable);
		cmbInboundTemplate.setEnabled(enableOrDisable);
		cmbOutboundWorkflowGroup.setEnabled(enableOrDisable);
		cmbOutboundTemplate.setEnabled(enableOrDisable);
	}
	
	// Clear all the values in the widgets on the right side of the of the WS Operation Tab
	private void clearWsOperationFields()
	{
		// Only the displayed text is cleared; the Operation objects keep their values.
		txtWsOperationName.setText("");
		txtWsSoapAction.setText("");
		cmbInboundWorkflowGroup.setText("");
		cmbInboundTemplate.setText("");
		cmbOutboundWorkflowGroup.setText("");
		cmbOutboundTemplate.setText("");
	}
	
	// Method to set the behavior for each time an InValuesTreeItem is selected
	private void selectInValuesField()
	{
		// Enables the inbound detail widgets, then shows the selected Field's mode: a Field that
		// writes to the response shows use-as-result with the session variable cleared and
		// disabled, any other shows use-in-session with its map name as the variable.
		lblInValueName.setEnabled(true);
		txtInValueName.setEnabled(true);
		btnUseAsResult.setEnabled(true);
		btnUseInSession.setEnabled(true);
		txtSessionVar.setEnabled(true);
		
		// In WSDL mode the value name comes from the schema and cannot be edited.
		if (btnUseWSDL.getSelection())
		{
			txtInValueName.setEnabled(false);
		}
		
		TreeItem[] items = inValuesTree.getSelection();
		TreeItem item = items[0];
        Field field = (Field)item.getData();
        lastSelectedInValuesItem = item;
        txtInValueName.setText(field.getArgName() != null ? field.getArgName() : "");
        if (field.getWriteToResponse())
        {
            btnUseAsResult.setSelection(true); 
            btnUseInSession.setSelection(false);
            txtSessionVar.setText("");
            txtSessionVar.setEnabled(false);
        }
        else
        {
            btnUseAsResult.setSelection(false); 
            btnUseInSession.setSelection(true);
            txtSessionVar.setText(field.getMapName() != null ? field.getMapName(): "");
            txtSessionVar.setEnabled(true);
        }
	}
	
	/**
	 * Creates an Operation named from the normalized name, adds it to wsOperationList, which is
	 * also the list in attributeMap, and selects it so the detail fields show it.
	 */
	public void createNewWsOperation(String name)
	{
		if (name == null || name.trim().length() == 0)
		{
			name = LocalizedText.getLocalizedString("UNNAMED");
		}
		TreeItem item = new TreeItem(wsOperationTree, SWT.NONE);
		
		item.setText(name);
		item.setImage(ImageManager.imgInboundTemplate16);
		
		Operation operation = new Operation();
		operation.setName(item.getText());
		
		wsOperationList.add(operation);
		item.setData(operation);
		
		wsOperationTree.setSelection(new TreeItem[]{item});
		lastSelectedWsOperationItem = item;
		selectWsOperationField();
	}
	
	/**
	 * Shows an error when nothing is selected; otherwise removes the selected Operation from the
	 * shared list and rebuilds the tree, which selects the first remaining operation.
	 */
	public void deleteSelectedWsOperation()
	{
		TreeItem[] items = wsOperationTree.getSelection();
		if (items.length == 0)
		{
			//no selected value to delete.
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_DELETE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		TreeItem item = items[0];

		wsOperationList.remove(item.getData());
		item.dispose();
		populateWsOperationTree();
	}

	/**
	 * Creates an inbound Field with argType "IN" that writes to the response and has an empty map
	 * name, matching the use-as-result default that resetInOutTabs shows.
	 */
	public void createNewInValue(String name)
	{
		if (name == null || name.trim().length() == 0)
		{
			name = LocalizedText.getLocalizedString("UNNAMED");
		}
		TreeItem item = new TreeItem(inValuesTree, SWT.NONE);
		
		item.setText(name);
		item.setImage(ImageManager.imgInboundTemplate16);
		
		Field field = new Field(); 
		field.setArgType("IN");
		field.setArgName(item.getText());
		field.setWriteToResponse(true);
		field.setMapName("");
		
		inValuesList.add(field);
		item.setData(field);
		
		inValuesTree.setSelection(new TreeItem[]{item});
		lastSelectedInValuesItem = item;
		selectInValuesField();
	}
	
	/**
	 * Deletes the first selected inbound value and rebuilds the tree, or shows an error box when
	 * nothing is selected.
	 */
	public void deleteSelectedInValue()
	{
		TreeItem[] items = inValuesTree.getSelection();
		if (items.length == 0)
		{
			//no selected value to delete.
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_DELETE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		TreeItem item = items[0];

		inValuesList.remove(item.getData());
		item.dispose();
		populateInValuesTree();
	}
	
	/*
	 * Enables or disables the proper widgets after a user has toggled
	 * the use WSDL checkbox
	 */
	public void resetOpsEnabledOrDisabled()
	{
		//see if we should enable/disable these
		if (btnUseWSDL.getSelection())
		{
			// In WSDL mode the path, binding and binding-operation controls are enabled, and the
			// namespace and element fields, whose values come from the WSDL, are disabled along
			// with their "..." buttons.
			lblPath.setEnabled(true);
			txtPath.setEnabled(true);
			btnPath.setEnabled(true);
			lblBinding.setEnabled(true);
			cmbBinding.setEnabled(true);
			lblBindingOperation.setEnabled(true);
			cmbBindingOperation.setEnabled(true);
			
			txtTargetNamespace.setEnabled(false);
			txtResponseElement.setEnabled(false);
			txtRequestElement.setEnabled(false);
			
			
			if (!isDataConnectionDialog)
			{
				btnTargetNamespace.setEnabled(false);
				btnResponseElement.setEnabled(false);
				btnRequestElement.setEnabled(false);
			}
		}
		else
		{
			// Leaving WSDL mode clears the path text and removes WSDL_PATH, so processWSDL will
			// not treat a later path as unchanged and reuse WSDL_CACHED.
			lblPath.setEnabled(false);
			txtPath.setEnabled(false);
			btnPath.setEnabled(false);
			txtPath.setText("");
			attributeMap.remove("WSDL_PATH");
			lblBinding.setEnabled(false);
			cmbBinding.setEnabled(false);
			lblBindingOperation.setEnabled(false);
			cmbBindingOperation.setEnabled(false);
			
			txtTargetNamespace.setEnabled(true);
			txtResponseElement.setEnabled(true);
			txtRequestElement.setEnabled(true);
			
			if (!isDataConnectionDialog)
			{
				btnTargetNamespace.setEnabled(true);
				btnResponseElement.setEnabled(true);
				btnRequestElement.setEnabled(true);
			}
		}
	}
	
	/*
	 * Clears all values from each tab with their appropriate default values
	 */
	private void resetWsOperationTabs()
	{
		// Empties the tree when it exists, then disables and clears the detail fields so nothing
		// is shown without a selection.
		if (wsOperationTree != null)
		{
			wsOperationTree.removeAll();
		}
		enableDisableWsOperationFields(false);
		clearWsOperationFields();
	}
	
	/*
	 * Clears all items from the inbound/outbound value lists.
	 */
	private void resetInOutLists()
	{
		// Clears the inbound and outbound Field lists used by the trees.
		inValuesList.clear();
		outValuesList.clear();
	}
	
	/*
	 * Clears all values from each tab with their appropriate default values
	 */
	private void resetInOutTabs(String type)
	{
		// type selects which side to reset: "OUT", "IN" or "ALL"; any other value does nothing,
		// and a tree that was never built is skipped.
		if (("OUT".equals(type) || "ALL".equals(type)) && outValuesTree != null)
		{
			outValuesTree.removeAll();
			
			lblOutValueName.setEnabled(false);
			txtOutValueName.setEnabled(false);
			txtOutValueName.setText("");
			
			lblRecordType.setEnabled(false);
			cmbRecordType.setEnabled(false);
			cmbRecordType.setText("");
			
			lblMapName.setEnabled(false);
			cmbMapName.setEnabled(false);
			cmbMapName.setText("");
			
			if (!isDataConnectionDialog)
			{
				// The session wizard button only exists outside the data-connection dialog.
				btnSessionWiz.setEnabled(false);
			}
			lblFieldType.setEnabled(false);
			cmbFieldType.setEnabled(false);
			cmbFieldType.setText("");
			
			lblConvertCase.setEnabled(false);
			cmbConvertCase.setEnabled(false);
			cmbConvertCase.setText("");
			
			lblPattern.setEnabled(false);
			txtPattern.setEnabled(false);
			txtPattern.setText("");
			btnPattern.setEnabled(false);
			
			lblConstantValue.setEnabled(false);
			cmbConstantValue.setEnabled(false);
			cmbConstantValue.setText("");
			
			lblPadDir.setEnabled(false);
			cmbPadDir.setEnabled(false);
			cmbPadDir.setText("");
			
	        lblConstantRepeat.setEnabled(false);
	        txtConstantRepeat.setEnabled(false);
	        txtConstantRepeat.setText("");
			
	        lblFillChar.setEnabled(false);
	        cmbFillChar.setEnabled(false);
	        cmbFillChar.setText("");
			
			lblLength.setEnabled(false);
			txtLength.setEnabled(false);
			txtLength.setText("");
			
			lblOnError.setEnabled(false);
			cmbOnError.setEnabled(false);
			cmbOnError.setText("");
			
			lblPrecision.setEnabled(false);
			txtPrecision.setEnabled(false);
			txtPrecision.setText("");

			lblPrecisionOut.setEnabled(false);
			txtPrecisionOut.setEnabled(false);
			txtPrecisionOut.setText("");

			btnQuoteData.setEnabled(false);
			btnQuoteData.setSelection(false);
			
			btnTrimData.setEnabled(false);
			btnTrimData.setSelection(false);
			
			btnDontEscapeXML.setEnabled(false);
			btnDontEscapeXML.setSelection(false);
			
			btnUseRoundingForFloats.setEnabled(false);
			btnUseRoundingForFloats.setSelection(false);
			
			btnAdvancedProperties.setEnabled(false);
			// Clearing the last selected item keeps later edits from writing into a Field whose
			// tree item was removed.
			lastSelectedOutValuesItem = null;
		}
		
		if (("IN".equals(type) || "ALL".equals(type)) && inValuesTree != null)
		{
			inValuesTree.removeAll();
			
			lblInValueName.setEnabled(false);
			txtInValueName.setText("");
			txtInValueName.setEnabled(false);
			
			// The inbound side resets to use-as-result selected but disabled, the same mode new
			// inbound values start with.
			btnUseAsResult.setSelection(true);
			btnUseAsResult.setEnabled(false);
			
			btnUseInSession.setSelection(false);
			btnUseInSession.setEnabled(false);
			
			txtSessionVar.setText("");
			txtSessionVar.setEnabled(false);
			lastSelectedInValuesItem = null;
		}
	}
	
	/*
	 * Clears all values in all necessary members to prepare
	 * for a new WSDL to be selected.
	 */
	private void resetWSDLInfo()
	{
		// Clear all members when a new WSDL is selected
		cachedWSDL = null;
		// Clears the parsed WSDL state and sets both binding combos back to a single EMPTY_COMBO
		// item, removing their attributes. The element, SOAP action, namespace and operation
		// values are removed too, but only once initialLoad is false, so opening a saved adapter
		// keeps them.
		schema = null;
		soapBindingsList.clear();
		operationsList.clear();
		
		// Remove values from the Bindings combo box
		cmbBinding.removeAll();
		cmbBinding.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbBinding.setText(cmbBinding.getItem(0));
		attributeMap.remove("WSDL_BINDING");

		// Remove values from the Binding Operations combo box
		cmbBindingOperation.removeAll();
		cmbBindingOperation.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbBindingOperation.setText(cmbBindingOperation.getItem(0));
		attributeMap.remove("WSDL_BINDING_OPERATION");
		
		// If the dialog isn't being opened for the first time
		// then clear the element, namespace and operation values as well
		if (!initialLoad)
		{
			// Remove values from the Response Element text box
			txtResponseElement.setText("");
			attributeMap.remove("RESPONSE_ELEMENT_NAME");
			
			// Remove values from the Request Element text box
			txtRequestElement.setText("");
			attributeMap.remove("REQUEST_ELEMENT_NAME");
			
			// Remove the SOAP Action
			attributeMap.remove("SOAP_ACTION");
			
			// Remove values from the Target Namespace text box
			txtTargetNamespace.setText("");
			attributeMap.remove("TARGET_NAMESPACE");

			// Remove values from the Operation Name text box
			txtOperationName.setText("");
			attributeMap.remove("OPERATION_NAME");
		}
	}
	
	
	
	/*
	 * Set the visibility and enable state for all the field
	 * type widgets.  For a constant field, the record type, map name
	 * and length of theField are reset as well.
	 */
	private void displayFieldTypeWidgets(Field theField)
	{
		// Maps the localized combo text back to a core field type and shows one layout per type:
		// blank hides every option, ALPHA adds case, padding, fill and length, BIT_FLAG adds
		// length and on-error, DATE and INTEGER add pattern, padding, fill, length and on-error,
		// INTEGER also both precisions, and FLOAT one precision plus rounding. A type that matches
		// none of the branches leaves visibility as it was.
		String guiFieldType = cmbFieldType.getText();
		String fieldType = FieldType.getFieldTypeFromLocalizedType(guiFieldType);
		
		// A blank field type hides and disables every option widget, including the session wizard
		// button.
		if (fieldType.trim().length() == 0)
		{
        	if (!isDataConnectionDialog)
        	{
        		btnSessionWiz.setVisible(false);
        	}
	        lblRecordType.setVisible(false);
	        cmbRecordType.setVisible(false);
	        lblRecordType.setEnabled(false);
	        cmbRecordType.setEnabled(false);
	        
			lblMapName.setVisible(false);
	        cmbMapName.setVisible(false);
	        lblMapName.setEnabled(false);
	        cmbMapName.setEnabled(false);
	        
	        lblConvertCase.setVisible(false);
	        cmbConvertCase.setVisible(false);
	        lblConvertCase.setEnabled(false);
	        cmbConvertCase.setEnabled(false);
	        
	        lblPadDir.setVisible(false);
	        cmbPadDir.setVisible(false);
	        lblPadDir.setEnabled(false);
	        cmbPadDir.setEnabled(false);
	        
	        lblFillChar.setVisible(false);
	        cmbFillChar.setVisible(false);
	        lblFillChar.setEnabled(false);
	        cmbFillChar.setEnabled(false);
	        
	        lblLength.setVisible(false);
	        txtLength.setVisible(false);
	        lblLength.setEnabled(false);
	        txtLength.setEnabled(false);
	        
	        lblPattern.setVisible(false);
	        txtPattern.setVisible(false);
	        btnPattern.setVisible(false);
	        lblPattern.setEnabled(false);
	        txtPattern.setEnabled(false);
	        btnPattern.setEnabled(false);
	        
	        lblConstantValue.setVisible(false);
	        cmbConstantValue.setVisible(false);
	        lblConstantValue.setEnabled(false);
	        cmbConstantValue.setEnabled(false);
	        
	        lblConstantRepeat.setVisible(false);
	        txtConstantRepeat.setVisible(false);
	        lblConstantRepeat.setEnabled(false);
	        txtConstantRepeat.setEnabled(false);
	
	        lblOnError.setVisible(false);
	        cmbOnError.setVisible(false);
	        lblOnError.setEnabled(false);
	        cmbOnError.setEnabled(false);
	
	        lblPrecision.setVisible(false);
	        txtPrecision.setVisible(false);
	        lblPrecision.setEnabled(false);
	        txtPrecision.setEnabled(false);
	        
	        lblPrecisionOut.setVisible(false);
	        txtPrecisionOut.setVisible(false);
	        lblPrecisionOut.setEnabled(false);
	        txtPrecisionOut.setEnabled(false);
	        
	        btnTrimData.setVisible(false);
	        btnTrimData.setEnabled(false); 
	        
	        btnQuoteData.setVisible(false);
	        btnQuoteData.setEnabled(false); 
	        
	        btnUseRoundingForFloats.setVisible(false);
	        btnUseRoundingForFloats.setEnabled(false);
	        
	        btnAdvancedProperties.setVisible(false);
	        btnAdvancedProperties.setEnabled(false);
	        
	        btnDontEscapeXML.setVisible(false);
	        btnDontEscapeXML.setEnabled(false);
		}
		else if (fieldType.equals("ALPHA"))
		{
			lblRecordType.setVisible(true);
	        cmbRecordType.setVisible(true);
	        lblRecordType.setEnabled(true);
	        cmbRecordType.setEnabled(true);
		
			lblMapName.setVisible(true);
			cmbMapName.setVisible(true);
			lblMapName.setEnabled(true);
			cmbMapName.setEnabled(true);

			if (!isDataConnectionDialog)
        	{
				btnSessionWiz.setVisible(true);
        	}
			
	        lblConvertCase.setVisible(true);
	        cmbConvertCase.setVisible(true);
	        lblConvertCase.setEnabled(true);
	        cmbConvertCase.setEnabled(true);
	        
	        lblPadDir.setVisible(true);
	        cmbPadDir.setVisible(true);
	        lblPadDir.setEnabled(true);
	        cmbPadDir.setEnabled(true);
	        
	        lblFillChar.setVisible(true);
	        cmbFillChar.setVisible(true);
	        lblFillChar.setEnabled(true);
	        cmbFillChar.setEnabled(true);
	        
	        lblLength.setVisible(true);
	        txtLength.setVisible(true);
	        lblLength.setEnabled(true);
	        txtLength.setEnabled(true);
	        
	        lblPattern.setVisible(false);
	        txtPattern.setVisible(false);
	        btnPattern.setVisible(false);
	        lblPattern.setEnabled(false);
	        txtPattern.setEnabled(false);
	        btnPattern.setEnabled(false);
	        
	        lblConstantValue.setVisible(false);
	        cmbConstantValue.setVisible(false);
	        lblConstantValue.setEnabled(false);
	        cmbConstantValue.setEnabled(false);
	        
	        lblConstantRepeat.setVisible(false);
	        txtConstantRepeat.setVisible(false);
	        lblConstantRepeat.setEnabled(false);
	        txtConstantRepeat.setEnabled(false);
	
	        lblOnError.setVisible(false);
	        cmbOnError.setVisible(false);
	        lblOnError.setEnabled(false);
	        cmbOnError.setEnabled(false);
	
	        lblPrecision.setVisible(false);
	        txtPrecision.setVisible(false);
	        lblPrecision.setEnabled(false);
	        txtPrecision.setEnabled(false);
	        
	        lblPrecisionOut.setVisible(false);
	        txtPrecisionOut.setVisible(false);
	        lblPrecisionOut.setEnabled(false);
	        txtPrecisionOut.setEnabled(false);
	        
	        btnTrimData.setVisible(true);
	        btnTrimData.setEnabled(true); 
	        
	        btnQuoteData.setVisible(true);
	        btnQuoteData.setEnabled(true); 
	        
	        btnUseRoundingForFloats.setVisible(false);
	        btnUseRoundingForFloats.setEnabled(false);
	        
	        btnAdvancedProperties.setVisible(true);
	        btnAdvancedProperties.setEnabled(true);
	        
	        btnDontEscapeXML.setVisible(false);
	        btnDontEscapeXML.setEnabled(false);
		}
		else if (fieldType.equals("BIT_FLAG"))
		{
			lblRecordType.setVisible(true);
	        cmbRecordType.setVisible(true);
	        lblRecordType.setEnabled(true);
	        cmbRecordType.setEnabled(true);
		
			lblMapName.setVisible(true);
			cmbMapName.setVisible(true);
			lblMapName.setEnabled(true);
			cmbMapName.setEnabled(true);
			
			if (!isDataConnectionDialog)
        	{
				btnSessionWiz.setVisible(true);
        	}

	        lblConvertCase.setVisible(false);
	        cmbConvertCase.setVisible(false);
	        lblConvertCase.setEnabled(false);
	        cmbConvertCase.setEnabled(false);
	        
	        lblPadDir.setVisible(false);
	        cmbPadDir.setVisible(false);
	        lblPadDir.setEnabled(false);
	        cmbPadDir.setEnabled(false);
	        
	        lblFillChar.setVisible(false);
	        cmbFillChar.setVisible(false);
	        lblFillChar.setEnabled(false);
	        cmbFillChar.setEnabled(false);
	        
	        lblLength.setVisible(true);
	        txtLength.setVisible(true);
	        lblLength.setEnabled(true);
	        txtLength.setEnabled(true);
	        
	        lblPattern.setVisible(false);
	        txtPattern.setVisible(false);
	        btnPattern.setVisible(false);
	        lblPattern.setEnabled(false);
	        txtPattern.setEnabled(false);
	        btnPattern.setEnabled(false);
	        
	        lblConstantValue.setVisible(false);
	        cmbConstantValue.setVisible(false);
	        lblConstantValue.setEnabled(false);
	        cmbConstantValue.setEnabled(false);
	        
	        lblConstantRepeat.setVisible(false);
	        txtConstantRepeat.setVisible(false);
	        lblConstantRepeat.setEnabled(false);
	        txtConstantRepeat.setEnabled(false);
	
	        lblOnError.setVisible(true);
	        cmbOnError.setVisible(true);
	        lblOnError.setEnabled(true);
	        cmbOnError.setEnabled(true);
	
	        lblPrecision.setVisible(false);
	        txtPrecision.setVisible(false);
	        lblPrecision.setEnabled(false);
	        txtPrecision.setEnabled(false);
	        
	        lblPrecisionOut.setVisible(false);
	        txtPrecisionOut.setVisible(false);
	        lblPrecisionOut.setEnabled(false);
	        txtPrecisionOut.setEnabled(false);
	        
	        btnTrimData.setVisible(true);
	        btnTrimData.setEnabled(true); 
	        
	        btnQuoteData.setVisible(true);
	        btnQuoteData.setEnabled(true); 
	        
	        btnUseRoundingForFloats.setVisible(false);
	        btnUseRoundingForFloats.setEnabled(false);
	        
	        btnAdvancedProperties.setVisible(true);
	        btnAdvancedProperties.setEnabled(true);
	        
	        btnDontEscapeXML.setVisible(false);
	        btnDontEscapeXML.setEnabled(false);
		}
		else if (fieldType.equals("CONSTANT"))
		{
			lblRecordType.setVisible(true);
	        cmbRecordType.setVisible(true);
	        // For a constant, record type, map name and length stay visible but disabled, and only
	        // the constant value and repeat count can be edited.
	        lblRecordType.setEnabled(false);
	        cmbRecordType.setEnabled(false);
		
			lblMapName.setVisible(true);
			cmbMapName.setVisible(true);
			lblMapName.setEnabled(false);
			cmbMapName.setEnabled(false);
			
			if (!isDataConnectionDialog)
			{
				btnSessionWiz.setVisible(true);
				btnSessionWiz.setEnabled(false);
			}

	        lblConvertCase.setVisible(false);
	        cmbConvertCase.setVisible(false);
	        lblConvertCase.setEnabled(false);
	        cmbConvertCase.setEnabled(false);
	        
	        lblPadDir.setVisible(false);
	        cmbPadDir.setVisible(false);
	        lblPadDir.setEnabled(false);
	        cmbPadDir.setEnabled(false);
	        
	        lblFillChar.setVisible(false);
	        cmbFillChar.setVisible(false);
	        lblFillChar.setEnabled(false);
	        cmbFillChar.setEnabled(false);
	        
	        lblLength.setVisible(true);
	        txtLength.setVisible(true);
	        lblLength.setEnabled(false);
	        txtLength.setEnabled(false);
	        
	        lblPattern.setVisible(false);
	        txtPattern.setVisible(false);
	        btnPattern.setVisible(false);
	        lblPattern.setEnabled(false);
	        txtPattern.setEnabled(false);
	        btnPattern.setEnabled(false);
	        
	        lblConstantValue.setVisible(true);
	        cmbConstantValue.setVisible(true);
	        lblConstantValue.setEnabled(true);
	        cmbConstantValue.setEnabled(true);
	        
	        lblConstantRepeat.setVisible(true);
	        txtConstantRepeat.setVisible(true);
	        lblConstantRepeat.setEnabled(true);
	        txtConstantRepeat.setEnabled(true);
	
	        lblOnError.setVisible(false);
	        cmbOnError.setVisible(false);
	        lblOnError.setEnabled(false);
	        cmbOnError.setEnabled(false);
	
	        lblPrecision.setVisible(false);
	        txtPrecision.setVisible(false);
	        lblPrecision.setEnabled(false);
	        txtPrecision.setEnabled(false);
	        
	        lblPrecisionOut.setVisible(false);
	        txtPrecisionOut.setVisible(false);
	        lblPrecisionOut.setEnabled(false);
	        txtPrecisionOut.setEnabled(false);
	        
	        btnTrimData.setVisible(true);
	        btnTrimData.setEnabled(true); 
	        
	        btnQuoteData.setVisible(true);
	        btnQuoteData.setEnabled(true); 
	        
	        btnUseRoundingForFloats.setVisible(false);
	        btnUseRoundingForFloats.setEnabled(false);
	        
	        btnAdvancedProperties.setVisible(false);
	        btnAdvancedProperties.setEnabled(false);
	        
	        btnDontEscapeXML.setVisible(false);
	        btnDontEscapeXML.setEnabled(false);
	        
	        
	        // Clear out any values from the Record Type, Map Name, and Length widgets that would
	        // have been set from the value of the Field Type widget
	        try
			{
				// This branch changes the Field itself: record type and map name are set to null,
				// and the length becomes value length times repeat count, for example a
				// 3-character value repeated "4" gives "12". A repeat that is not an integer, such
				// as an empty field, throws in parseInt and the catch blanks the widgets while the
				// Field keeps its earlier length.
				cmbRecordType.setText("");
				theField.setRecordType(null);
				cmbMapName.setText("");
				theField.setMapName(null);
				int length = cmbConstantValue.getText().length();
				int repeats = Integer.parseInt(txtConstantRepeat.getText());
				txtLength.setText("" + (length * repeats));
				theField.setLength(txtLength.getText());
			}
			catch(Exception ex)
			{
				cmbRecordType.setText("");
				cmbMapName.setText("");
				txtLength.setText("");
			}
		}
		else if (fieldType.equals("DATE"))
		{
			lblRecordType.setVisible(true);
	        cmbRecordType.setVisible(true);
	        lblRecordType.setEnabled(true);
	        cmbRecordType.setEnabled(true);
		
			lblMapName.setVisible(true);
			cmbMapName.setVisible(true);
			lblMapName.setEnabled(true);
			cmbMapName.setEnabled(true);
			
			if (!isDataConnectionDialog)
        	{
				btnSessionWiz.setVisible(true);
        	}

	        lblConvertCase.setVisible(false);
	        cmbConvertCase.setVisible(false);
	        lblConvertCase.setEnabled(false);
	        cmbConvertCase.setEnabled(false);
	        
	        lblPadDir.setVisible(true);
	        cmbPadDir.setVisible(true);
	        lblPadDir.setEnabled(true);
	        cmbPadDir.setEnabled(true);
	        
	        lblFillChar.setVisible(true);
	        cmbFillChar.setVisible(true);
	        lblFillChar.setEnabled(true);
	        cmbFillChar.setEnabled(true);
	        
	        lblLength.setVisible(true);
	        txtLength.setVisible(true);
	        lblLength.setEnabled(true);
	        txtLength.setEnabled(true);
	        
	        lblPattern.setVisible(true);
	        txtPattern.setVisible(true);
	        btnPattern.setVisible(true);
	        lblPattern.setEnabled(true);
	        txtPattern.setEnabled(true);
	        btnPattern.setEnabled(true);
	        
	        lblConstantValue.setVisible(false);
	        cmbConstantValue.setVisible(false);
	        lblConstantValue.setEnabled(false);
	        cmbConstantValue.setEnabled(false);
	        
	        lblConstantRepeat.setVisible(false);
	        txtConstantRepeat.setVisible(false);
	        lblConstantRepeat.setEnabled(false);
	        txtConstantRepeat.setEnabled(false);
	
	        lblOnError.setVisible(true);
	        cmbOnError.setVisible(true);
	        lblOnError.setEnabled(true);
	        cmbOnError.setEnabled(true);
	
	        lblPrecision.setVisible(false);
	        txtPrecision.setVisible(false);
	        lblPrecision.setEnabled(false);
	        txtPrecision.setEnabled(false);
	        
	        lblPrecisionOut.setVisible(false);
	        txtPrecisionOut.setVisible(false);
	        lblPrecisionOut.setEnabled(false);
	        txtPrecisionOut.setEnabled(false);
	        
	        btnTrimData.setVisible(true);
	        btnTrimData.setEnabled(true); 
	        
	        btnQuoteData.setVisible(true);
	        btnQuoteData.setEnabled(true); 
	        
	        btnUseRoundingForFloats.setVisible(false);
	        btnUseRoundingForFloats.setEnabled(false);
	        
	        btnAdvancedProperties.setVisible(true);
	        btnAdvancedProperties.setEnabled(true);
	        
	        btnDontEscapeXML.setVisible(false);
	        btnDontEscapeXML.setEnabled(false);
		}
		else if (fieldType.equals("INTEGER"))
		{
			lblRecordType.setVisible(true);
	        cmbRecordType.setVisible(true);
	        lblRecordType.setEnabled(true);
	        cmbRecordType.setEnabled(true);
		
			lblMapName.setVisible(true);
			cmbMapName.setVisible(true);
			lblMapName.setEnabled(true);
			cmbMapName.setEnabled(true);
			
			if (!isDataConnectionDialog)
        	{
				btnSessionWiz.setVisible(true);
        	}

	        lblConvertCase.setVisible(false);
	        cmbConvertCase.setVisible(false);
	        lblConvertCase.setEnabled(false);
	        cmbConvertCase.setEnabled(false);
	        
	        lblPadDir.setVisible(true);
	        cmbPadDir.setVisible(true);
	        lblPadDir.setEnabled(true);
	        cmbPadDir.setEnabled(true);
	        
	        lblFillChar.setVisible(true);
	        cmbFillChar.setVisible(true);
	        lblFillChar.setEnabled(true);
	        cmbFillChar.setEnabled(true);
	        
	        lblLength.setVisible(true);
	        txtLength.setVisible(true);
	        lblLength.setEnabled(true);
	        txtLength.setEnabled(true);
	        
	        lblPattern.setVisible(true);
	        txtPattern.setVisible(true);
	        btnPattern.setVisible(true);
	        lblPattern.setEnabled(true);
	        txtPattern.setEnabled(true);
	        btnPattern.setEnabled(true);
	        
	        lblConstantValue.setVisible(false);
	        cmbConstantValue.setVisible(false);
	        lblConstantValue.setEnabled(false);
	        cmbConstantValue.setEnabled(false);
	        
	        lblConstantRepeat.setVisible(false);
	        txtConstantRepeat.setVisible(false);
	        lblConstantRepeat.setEnabled(false);
	        txtConstantRepeat.setEnabled(false);
	
	        lblOnError.setVisible(true);
	        cmbOnError.setVisible(true);
	        lblOnError.setEnabled(true);
	        cmbOnError.setEnabled(true);
	        
	        lblPrecision.setVisible(true);
	        txtPrecision.setVisible(true);
	        lblPrecision.setEnabled(true);
	        txtPrecision.setEnabled(true);
	        
	        lblPrecisionOut.setVisible(true);
	        txtPrecisionOut.setVisible(true);
	        lblPrecisionOut.setEnabled(true);
	        txtPrecisionOut.setEnabled(true);
	        
	        btnTrimData.setVisible(true);
	        btnTrimData.setEnabled(true); 
	        
	        btnQuoteData.setVisible(true);
	        btnQuoteData.setEnabled(true); 
	        
	        btnUseRoundingForFloats.setVisible(false);
	        btnUseRoundingForFloats.setEnabled(false);
	        
	        btnAdvancedProperties.setVisible(true);
	        btnAdvancedProperties.setEnabled(true);
	        
	        btnDontEscapeXML.setVisible(false);
	        btnDontEscapeXML.setEnabled(false);
		}
		else if (fieldType.equals("FLOAT"))
		{
			lblRecordType.setVisible(true);
	        cmbRecordType.setVisible(true);
	        lblRecordType.setEnabled(true);
	        cmbRecordType.setEnabled(true);
		
			lblMapName.setVisible(true);
			cmbMapName.setVisible(true);
			lblMapName.setEnabled(true);
			cmbMapName.setEnabled(true);
			
			if (!isDataConnectionDialog)
        	{
				btnSessionWiz.setVisible(true);
        	}

	        lblConvertCase.setVisible(false);
	        cmbConvertCase.setVisible(false);
	        lblConvertCase.setEnabled(false);
	        cmbConvertCase.setEnabled(false);
	        
	        lblPadDir.setVisible(true);
	        cmbPadDir.setVisible(true);
	        lblPadDir.setEnabled(true);
	        cmbPadDir.setEnabled(true);
	        
	        lblFillChar.setVisible(true);
	        cmbFillChar.setVisible(true);
	        lblFillChar.setEnabled(true);
	        cmbFillChar.setEnabled(true);
	        
	        lblLength.setVisible(true);
	        txtLength.setVisible(true);
	        lblLength.setEnabled(true);
	        txtLength.setEnabled(true);
	        
	        lblPattern.setVisible(true);
	        txtPattern.setVisible(true);
	        btnPattern.setVisible(true);
	        lblPattern.setEnabled(true);
	        txtPattern.setEnabled(true);
	        btnPattern.setEnabled(true);
	        
	        lblConstantValue.setVisible(false);
	        cmbConstantValue.setVisible(false);
	        lblConstantValue.setEnabled(false);
	        cmbConstantValue.setEnabled(false);
	        
	        lblConstantRepeat.setVisible(false);
	        txtConstantRepeat.setVisible(false);
	        lblConstantRepeat.setEnabled(false);
	        txtConstantRepeat.setEnabled(false);
	
	        lblOnError.setVisible(true);
	        cmbOnError.setVisible(true);
	        lblOnError.setEnabled(true);
	        cmbOnError.setEnabled(true);
	        
	        lblPrecision.setVisible(true);
	        txtPrecision.setVisible(true);
	        lblPrecision.setEnabled(true);
	        txtPrecision.setEnabled(true);
	        
	        lblPrecisionOut.setVisible(false);
	        txtPrecisionOut.setVisible(false);
	        lblPrecisionOut.setEnabled(false);
	        txtPrecisionOut.setEnabled(false);
	        
	        btnTrimData.setVisible(true);
	        btnTrimData.setEnabled(true); 
	        
	        btnQuoteData.setVisible(true);
	        btnQuoteData.setEnabled(true); 
	        
	        btnUseRoundingForFloats.setVisible(true);
	        btnUseRoundingForFloats.setEnabled(true);
	        
	        btnAdvancedProperties.setVisible(true);
	        btnAdvancedProperties.setEnabled(true);
	        
	        btnDontEscapeXML.setVisible(false);
	        btnDontEscapeXML.setEnabled(false);
		}
		else if (guiFieldType.equals(LocalizedText.getLocalizedString("TRANSLATED_FORWARDED_DATA")))
		{
			lblRecordType.setVisible(false);
	        cmbRecordType.setVisible(false);
	        lblRecordType.setEnabled(false);
	        cmbRecordType.setEnabled(false);
		
			lblMapName.setVisible(false);
			cmbMapName.setVisible(false);
			lblMapName.setEnabled(false);
			cmbMapName.setEnabled(false);
			
			if (!isDataConnectionDialog)
        	{
				btnSessionWiz.setVisible(false);
        	}

	        lblConvertCase.setVisible(false);
	        cmbConvertCase.setVisible(false);
	        lblConvertCase.setEnabled(false);
	        cmbConvertCase.setEnabled(false);
	        
	        lblPadDir.setVisible(false);
	        cmbPadDir.setVisible(false);
	        lblPadDir.setEnabled(false);
	        cmbPadDir.setEnabled(false);
	        
	        lblFillChar.setVisible(false);
	        cmbFillChar.setVisible(false);
	        lblFillChar.setEnabled(false);
	        cmbFillChar.setEnabled(false);
	        
	        lblLength.setVisible(false);
	        txtLength.setVisible(false);
	        lblLength.setEnabled(false);
	        txtLength.setEnabled(false);
	        
	        lblPattern.setVisible(false);
	        txtPattern.setVisible(false);
	        btnPattern.setVisible(false);
	        lblPattern.setEnabled(false);
	        txtPattern.setEnabled(false);
	        btnPattern.setEnabled(false);
	        
	        lblConstantValue.setVisible(false);
	        cmbConstantValue.setVisible(false);
	        lblConstantValue.setEnabled(false);
	        cmbConstantValue.setEnabled(false);
	        
	        lblConstantRepeat.setVisible(false);
	        txtConstantRepeat.setVisible(false);
	        lblConstantRepeat.setEnabled(false);
	        txtConstantRepeat.setEnabled(false);
	
	        lblOnError.setVisible(false);
	        cmbOnError.setVisible(false);
	        lblOnError.setEnabled(false);
	        cmbOnError.setEnabled(false);
	        
	        lblPrecision.setVisible(false);
	        txtPrecision.setVisible(false);
	        lblPrecision.setEnabled(false);
	        txtPrecision.setEnabled(false);
	        
	        lblPrecisionOut.setVisible(false);
	        txtPrecisionOut.setVisible(false);
	        lblPrecisionOut.setEnabled(false);
	        txtPrecisionOut.setEnabled(false);
	        
	        btnTrimData.setVisible(false);
	        btnTrimData.setEnabled(false); 
	        
	        btnQuoteData.setVisible(false);
	        btnQuoteData.setEnabled(false); 
	        
	        btnUseRoundingForFloats.setVisible(false);
	        btnUseRoundingForFloats.setEnabled(false);
	        
	        btnAdvancedProperties.setVisible(false);
	        btnAdvancedProperties.setEnabled(false);
	        
	        btnDontEscapeXML.setVisible(true);
	        btnDontEscapeXML.setEnabled(true);
		}
	}

	/*
	 * Parses/loads the WSDL from either a remote or local path and fills
	 * the binding combo box and target namespace from it.
	 */
	private void processWSDL(String wsdlFileOrURL)
	{
		// Resets WSDL state and the value tabs, then loads the WSDL for the path, keeps the SOAP
		// bindings, reads the first schema's target namespace and stores the path, cache and
		// namespace in attributeMap. An empty path stops after the reset, and any exception shows
		// an error box and resets again.
		try
		{
			// Remove all values from this objects members (reset)
			resetWSDLInfo();
			
			// Clear all the inbound and outbound list members if 
			// if the user is opting to use a different WSDL
			if(!initialLoad)
			{
				// The value lists are cleared only after the initial build, so the Fields loaded
				// for a saved adapter survive while the form is first opened.
				resetInOutLists();
			}
			
			// Clear all the values in the Inbound and Outbound Values tabs
			resetInOutTabs("ALL");
			
			
			// A null or blank path returns after the reset, leaving the binding combos on their
			// EMPTY_COMBO placeholder.
			if (wsdlFileOrURL == null || wsdlFileOrURL.trim().length() == 0)
			{
				return;
			}
			
			// If the path of the wsdl hasn't changed from what is stored in the attribute map
			// then we want to use the zipped string stored in the attribute map to create a
			// new CachedWSDL object rather than making a new remote call for the same WSDL
			String oldPath = (String)attributeMap.get("WSDL_PATH");
			// When the path equals the stored WSDL_PATH and a cached copy exists, the CachedWSDL
			// is rebuilt from that stored string instead of loading the path again; otherwise the
			// newly loaded WSDL's zipped form replaces WSDL_CACHED.
			String cachedWSDLStr = (String)attributeMap.get("WSDL_CACHED");
			if (oldPath != null && cachedWSDLStr != null && oldPath.equals(wsdlFileOrURL))
			{
				cachedWSDL = new CachedWSDL(wsdlFileOrURL, cachedWSDLStr);
			}
			else
			{
				cachedWSDL = new CachedWSDL(wsdlFileOrURL);
				attributeMap.put("WSDL_CACHED", cachedWSDL.getZippedWSDL());
			}
		    
		    Definition wsdlDefinition = cachedWSDL.getDefinition();
			// WSDL_PATH is written only after getDefinition has returned, so a failure before this
			// line leaves the earlier path in the map.
			attributeMap.put("WSDL_PATH", wsdlFileOrURL);
		    
			// Get the binding info from the wsdl
			Map bindingsMap = wsdlDefinition.getBindings();
			QName bindingQname;
			Binding binding;
			// Only bindings with a SOAP 1.1 or SOAP 1.2 extensibility element are kept, each at
			// most once thanks to the break, in the map's iteration order.
			for (Iterator bmIter = bindingsMap.keySet().iterator(); bmIter.hasNext();)
			{
				bindingQname = (QName)bmIter.next();
				binding = (Binding)bindingsMap.get(bindingQname);
				List exElems = binding.getExtensibilityElements();
				for (Iterator exIter = exElems.iterator(); exIter.hasNext();)
				{
					Object obj = exIter.next();
					if (obj instanceof SOAPBindingImpl)
					{
						// Add the WSDL Binding to the soapBindingsList member
						// so that we can associate the user's Binding combo box
						// selection with the correct Binding object
						soapBindingsList.add(binding);
						
						// Store the soap style
						SOAPBindingImpl sbi = (SOAPBindingImpl)obj;
						wsdlStyle = sbi.getStyle() != null ? sbi.getStyle() : "document";
						break;
					}
					else if (obj instanceof SOAP12BindingImpl)
					{
						soapBindingsList.add(binding);
						
						SOAP12BindingImpl sbi = (SOAP12BindingImpl)obj;
						wsdlStyle = sbi.getStyle() != null ? sbi.getStyle() : "document";
						break;
					}
				}
			}
			
			// Add all the binding names to the Bindings combo box
			if (!soapBindingsList.isEmpty())
			{
				// The SELECT placeholder replaces EMPTY_COMBO only when at least one SOAP binding
				// was found; the binding names then follow it in soapBindingsList order.
				cmbBinding.removeAll();
				cmbBinding.add(LocalizedText.getLocalizedString("SELECT"));
				cmbBinding.setText(cmbBinding.getItem(0));
			}
			Binding b = null;
			for (Iterator sbIter = soapBindingsList.iterator(); sbIter.hasNext(); )
			{
				b = (Binding)sbIter.next();
				cmbBinding.add(b.getQName().getLocalPart());
			}
			
			// Get the types section of the WSDL
			Types types = wsdlDefinition.getTypes();
			// A WSDL without a types section, or without a schema in it, leaves schema null and
			// the target namespace empty.
			if (types != null)
			{
				List exElem = types.getExtensibilityElements();
				for (Iterator exIter = exElem.iterator(); exIter.hasNext(); )
				{
					Object obj = exIter.next();
					if (obj instanceof SchemaImpl) 
					{
						// Keep the first SchemaImpl of the types section
						schema = (SchemaImpl)obj;
						break;
					}
				}
			}
			
			// Set the Target Namespace
			if (schema != null && schema.getElement() != null)
			{
				// The namespace is read from the schema element's targetNamespace attribute and
				// saved to TARGET_NAMESPACE even when it is empty.
				String scNamespace = schema.getElement().getAttribute("targetNamespace");
				txtTargetNamespace.setText(scNamespace != null ? scNamespace : "");
			}
			else
			{
				txtTargetNamespace.setText("");
			}
			attributeMap.put("TARGET_NAMESPACE", txtTargetNamespace.getText());
			System.out.println("--- Schema Element's Target Namespace: " + txtTargetNamespace.getText());
		}
		catch(Exception e)
		{
			System.out.println("BridgeGateWebServiceAdapter WSDL Parse Error: " + e.toString());
			String msg = e.getMessage();
			// The error box shows the path from txtPath and the exception message, and the resets
			// that follow leave no partly loaded bindings or values.
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_WSDL_PROCESS_ERROR") + ":\n" + txtPath.getText() + "\n\n" + (msg != null ? msg : ""));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			
			resetWSDLInfo();
			resetInOutTabs("ALL");
		}
	}
	
	/*
	 * Populates the binding operation combo box with the operations of the
	 * binding selected in cmbBinding.
	 */
	private void populateOpAndSrvCombos()
	{
		// Resets the operation combo, removes WSDL_BINDING_OPERATION and the operation list, and
		// after the initial build also clears the element, SOAP action and operation name. When a
		// real binding is chosen it lists that binding's operations under a SELECT placeholder.
		try
		{
			// Reset the binding operation combo box
			cmbBindingOperation.removeAll();
			cmbBindingOperation.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			cmbBindingOperation.setText(cmbBindingOperation.getItem(0));
			attributeMap.remove("WSDL_BINDING_OPERATION");
			operationsList.clear();
			
			// Remove values from the Response Element text box
			if (!initialLoad)
			{
				txtResponseElement.setText("");
				attributeMap.remove("RESPONSE_ELEMENT_NAME");
				
				// Remove values from the Request Element text box
				txtRequestElement.setText("");
				attributeMap.remove("REQUEST_ELEMENT_NAME");
				
				// Remove the SOAP Action
				attributeMap.remove("SOAP_ACTION");
				
				// Remove values from the Operation Name text box
				txtOperationName.setText("");
				attributeMap.remove("OPERATION_NAME");
			}
			
			// Reset the Inbound/Outbound Values
			resetInOutTabs("ALL");
			
			// If the user doesn't select the <Select> item, or has made a binding selection
			if (soapBindingsList != null && !LocalizedText.getLocalizedString("SELECT").equals(cmbBinding.getText()) && !LocalizedText.getLocalizedString("EMPTY_COMBO").equals(cmbBinding.getText()))
			{
				// update the list of operations here based on the selected binding
				for (Iterator sbIter = soapBindingsList.iterator(); sbIter.hasNext(); )
				{
					// The chosen binding is found by comparing the combo text with each binding's
					// local name; the first match wins and the loop stops there.
					Binding binding = (Binding)sbIter.next();
					if (cmbBinding.getText().equals(binding.getQName().getLocalPart()))
					{
						System.out.println("--- Selected Soap Binding: " + binding.getQName().getLocalPart());
						
						List bindingOpsList = binding.getBindingOperations();
						if (bindingOpsList.size() > 0)
						{
							// The SELECT placeholder replaces EMPTY_COMBO only when the binding
							// has operations; names are added in the same order their
							// BindingOperationImpl objects go into operationsList.
							cmbBindingOperation.removeAll();
							cmbBindingOperation.add(LocalizedText.getLocalizedString("SELECT"));
							cmbBindingOperation.setText(cmbBindingOperation.getItem(0));
						}
						for (Iterator boIter = bindingOpsList.iterator(); boIter.hasNext(); )
						{
							BindingOperationImpl boi = (BindingOperationImpl)boIter.next();
							cmbBindingOperation.add(boi.getOperation().getName());
							operationsList.add(boi);
						}
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			System.out.println("BridgeGateWebServiceAdapter WSDL Parse Error: " + e.toString());
			String msg = e.getMessage();
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			// Unlike processWSDL's error box, this one adds the support message after the
			// exception text.
			box.setMessage(LocalizedText.getLocalizedString("BOX_WSDL_PROCESS_ERROR") + ":\n" + txtPath.getText() + "\n\n" + (msg != null ? msg + "\n\n" : "") + LocalizedText.getLocalizedString("BOX_CONTACT_BG_SUPPORT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			
			resetWSDLInfo();
			resetInOutTabs("ALL");
		}
	}

	/*
	 * This recursive method iterates each xml element that is provided in the schema and
	 * adds the element name to the inbound or outbound values list tree.
	 */
 	private void recurseNodes(Element elem, String inout)
	{
	    // Walks the child elements of a schema node; every xsd element found becomes a value on
	    // the side given by inout ("IN" for inbound, anything else outbound), and any other
	    // element such as a sequence or complexType is searched recursively. The walk does not
	    // descend into an element it has turned into a value, so nested elements are not added.
	    Element elem2;
	    NodeList nlInner = elem.getChildNodes();
	    for (int j = 0; j < nlInner.getLength(); j++)
	    {
	        if (nlInner.item(j).getNodeType() == Node.ELEMENT_NODE)
	        {
	            elem2 = (Element) nlInner.item(j);
	            if ("element".equals(elem2.getLocalName()))
	            {
	                System.out.println("------------ name: " + elem2.getAttribute("name") + " ... type: " + elem2.getAttribute("type") +"------------ ref: "+ elem2.getAttribute("ref"));
	                String paramName = elem2.getAttribute("name");
	                // An element without a name falls back to its ref, and to UNNAMED when that is
	                // blank too.
	                if (paramName == null || paramName.trim().length() == 0)
	                {
	                	paramName = elem2.getAttribute("ref");
	                	if (paramName == null || paramName.trim().length() == 0)
	                	{
	                		paramName = LocalizedText.getLocalizedString("UNNAMED");
	                	}
	                }
	                
	                // If the element has a namespace prefix - strip it
	                int colonIndex = paramName.indexOf(":");
	                // Only the part after the first colon is kept, so a ref of "tns:OrderId"
	                // becomes the value "OrderId".
	                if (colonIndex != -1)
	                {
	                	paramName = paramName.substring(colonIndex + 1);
	                }
	                // Inside the data-connection dialog the walk finds the elements but creates no
	                // values.
	                if (!isDataConnectionDialog)
	                {
		                if ("IN".equals(inout))
		                {
		                    createNewInValue(paramName);
		                }
		                else
		                {
		                    createNewOutValue(paramName);
		                }
	                }
	            }
	            else
	            {
	                recurseNodes(elem2, inout);
	            }
	        }
	    }
	}
	
	private void populateOutValueCombos()
    {
    	// Fills the outbound option combos; every list starts with a blank item so a Field without
    	// the setting shows blank, as selectOutValuesField expects.
    	cmbRecordType.setItems(new String[]{
    			"",  // blank ordinal for gui
    	    	LocalizedText.getLocalizedString("SESSION_DATA"),
    	    	LocalizedText.getLocalizedString("SYSTEM_DATA"),
    	    	LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"),
    	    	LocalizedText.getLocalizedString("ACCOUNT_KEYS"),
    	    	LocalizedText.getLocalizedString("PROCESSING_ERRORS"),
    	    	LocalizedText.getLocalizedString("TRANSLATION_ERRORS"),
    	    	LocalizedText.getLocalizedString("VALIDATION_ERRORS"),
    	    	LocalizedText.getLocalizedString("STATUS_MESSAGES")
    	    	});
    	
    	cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
    	// The first localized field type is replaced by a blank entry, and
    	// TRANSLATED_FORWARDED_DATA is appended last, the localized text that
    	// displayFieldTypeWidgets matches in its final branch.
    	cmbFieldType.remove(0);
    	cmbFieldType.add("", 0);  // sets the default to a blank item
    	cmbFieldType.add(LocalizedText.getLocalizedString("TRANSLATED_FORWARDED_DATA"));

		cmbConvertCase.setItems(new String[]{"",  // blank ordinal for gui to support defaulting
				LocalizedText.getLocalizedString("UPPER_CASE"),
	        	LocalizedText.getLocalizedString("LOWER_CASE"),
	        	LocalizedText.getLocalizedString("PROPER_CASE")
	        	});

    	// The constant types get a blank item at index 0 while the rest keep their order.
    	cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
    	cmbConstantValue.add("", 0); // blank ordinal for gui to support defaulting

		cmbPadDir.setItems(new String[]{"",  // blank ordinal for gui to support defaulting
	    	LocalizedText.getLocalizedString("LEFT"),
	    	LocalizedText.getLocalizedString("RIGHT")
	    	});

    	cmbFillChar.setItems(new String[]{"",  // blank ordinal for gui to support defaulting
    			LocalizedText.getLocalizedString("SPACE"),
    	    	});
    	
    	cmbOnError.setItems(new String[]{"",  // blank ordinal for gui to support defaulting
    			LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
    	    	LocalizedText.getLocalizedString("LEAVE_BLANK")
    	    	});
    }
	
	
	/*
	 * Format the service endpoint URL for the Operations tab.
	 */
	private void formatServiceEndpointURL()
	{
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		String loggedInServer = (String)Session.getAttribute("LOGGED_IN_SERVER");
		if (loggedInServer == null || loggedInServer.trim().length() == 0)
		{
			loggedInServer = "[SERVER_URL]";
		}
		// An http or https prefix is stripped, and the first slash then cuts the path off the host.
		if (loggedInServer.toLowerCase().startsWith("http://"))
		{
			loggedInServer = loggedInServer.substring(7);
		}
		else if (loggedInServer.toLowerCase().startsWith("https://"))
		{
			loggedInServer = loggedInServer.substring(8);
		}
		// Only the part before the first slash remains, so any path on the logged-in server is
		// dropped and a port is kept.
		int index = loggedInServer.indexOf("/");
		if (index != -1)
		{
			loggedInServer = loggedInServer.substring(0, index);
		}
		// The scheme is always written as http, whatever the logged-in server used, and a missing
		// account name becomes the text "null" through string concatenation.
		loggedInServer = "http://" + loggedInServer + "/services/" + accountName + "/" + txtServiceName.getText();
		txtServiceEndpointURL.setText(loggedInServer);
		
		this.attributeMap.put("CONNECTIONSTRING", txtServiceEndpointURL.getText());
	}
	
	/**
	 * Records the chosen inbound template and loads it from the selected request group's
	 * inbound_templates as name + ".xml"; a failure is shown in an ExceptionScreen and the name
	 * stays recorded.
	 */
	private void setInboundSelection(String inbound)
	{
		try
		{
			selectedInbound = inbound;
			
			//load the inbound template from the tree
			Utils.getAllTemplateInfo(selectedRequestGroupName, "inbound_templates", selectedInbound + ".xml");
		}
		catch(Exception e)
		{
			new ExceptionScreen(e);
		}
		
	}
	
	/**
	 * Records the chosen outbound template and loads it from the selected response group's
	 * outbound_templates; a failure is shown and the name stays recorded.
	 */
	private void setOutboundSelection(String outbound)
	{
		try
		{
			selectedOutbound = outbound;
			
			//load the outbound template from the tree
			Utils.getAllTemplateInfo(selectedResponseGroupName, "outbound_templates", selectedOutbound + ".xml");
		}
		catch(Exception e)
		{
			new ExceptionScreen(e);
		}
	}
	
	/**
	 * Stores the request group and refills the inbound template combo from that group's templates,
	 * showing the first item; the combo must receive at least one item because getItem(0) follows.
	 */
	private void setRequestGroupSelection(String group)
	{
		// set the class level request group name
		selectedRequestGroupName = group;
		
		// Populate the template combo box with the inbound templates of the selected workflow group
    	cmbInboundTemplate.setItems(Utils.getTemplateListForWorkflowGroup("inbound_templates", group));
    	
    	// Set the Template to the first item in the list
    	String inbound = cmbInboundTemplate.getItem(0);
    	cmbInboundTemplate.setText(inbound);
    	
    	// if there is exactly one real template, select it
    	if (cmbInboundTemplate.getItemCount() == 1 && !inbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
    	{
    		// A template is loaded automatically only when the combo holds exactly one item and
    		// that item is not the EMPTY_COMBO placeholder.
    		setInboundSelection(inbound);
    	}
	}
	
	/**
	 * Same steps as setRequestGroupSelection for the response side, using the outbound_templates
	 * list and setOutboundSelection.
	 */
	private void setResponseGroupSelection(String group)
	{
		// set the class level response group name
		selectedResponseGroupName = group;
		
		// Populate the template combo box with the outbound templates of the selected workflow group
    	cmbOutboundTemplate.setItems(Utils.getTemplateListForWorkflowGroup("outbound_templates", group));
    	
    	// Set the Template to the first item in the list
    	String outbound = cmbOutboundTemplate.getItem(0);
    	cmbOutboundTemplate.setText(outbound);
    	
    	// if there is exactly one real template, select it
    	if (cmbOutboundTemplate.getItemCount() == 1 && !outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
    	{
    		setOutboundSelection(outbound);
    	}
	}
	
	/**
	 * When the request template combo holds at most one item, its shown text is copied to the
	 * selected Operation; with more items the operation keeps the template stored by the group
	 * listener.
	 */
	private void setDefaultRequestOperation()
	{
		if (cmbInboundTemplate.getItems().length <= 1)
		{
			Operation operation = (Operation)lastSelectedWsOperationItem.getData();
			operation.setRequestTemplate(cmbInboundTemplate.getText());
		}
	}
	
	/**
	 * Copies the single shown response template to the selected Operation under the same
	 * at-most-one-item rule as the request side.
	 */
	private void setDefaultResponseOperation()
	{
		if (cmbOutboundTemplate.getItems().length <= 1)
		{
			Operation operation = (Operation)lastSelectedWsOperationItem.getData();
			operation.setResponseTemplate(cmbOutboundTemplate.getText());
		}
	}
}
