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

/**
 * Screen adapter for a web service endpoint; init reads the mask to pick which screen it serves
 * and which field lists it edits.
 */
public class WebServiceAdapter extends SSLAdapterBase {

	Shell shell;

	Composite adapterComposite, operationComposite, inValuesComposite, outValuesComposite;
	TabFolder tabFolder;
	TabItem tab0, tab1, tab2;
	// Labels
	Label lblPath, lblServiceEndpointURL, lblTargetNamespace, lblOperationName, lblSoapAction, lblTimeOut, lblBinding,
			lblBindingOperation, lblBindingService, lblSoapPrefix;
	// Edit Text
	Text txtPath, txtServiceEndpointURL, txtTargetNamespace, txtOperationName, txtSoapAction, txtTimeOut, txtSoapPrefix;
	Button btnPath, btnServiceEndpointURL, btnTargetNamespace, btnOperationName, btnSoapAction, btnUserName, btnPassword,
			btnSoapBodyAsResult, btnTimeout, btnKeyAlias;
	public Button btnUseWSDL;
	Combo cmbBinding, cmbBindingOperation, cmbBindingService;
	private AuthenticationComposite cmpAuthentication;

	public Button btnHeaderFields;
	private Combo cmbKeyAlias;
	private Label lblKeyAlias;

	// Values (in-bound and out-bound)
	Tree inValuesTree;
	Label lblInRecordType, lblInMapName, lblInFieldType, lblInConvertCase, lblInConstantValue, lblInPadDir, lblInFillChar,
			lblInOnError, lblOutbound;
	Combo cmbInRecordType, cmbInMapName, cmbInFieldType, cmbInConvertCase, cmbInPadDir, cmbInFillChar, cmbInOnError, cmbWfItem,
			cmbOutbound;
	CustomCombo1 cmbInConstantValue;
	Label lblInValueName, lblInPattern, lblInConstantRepeat, lblInLength, lblInPrecision, lblInPrecisionOut, lblWfItem;
	Text txtInValueName, txtInPattern, txtInConstantRepeat, txtInLength, txtInPrecision, txtInPrecisionOut;
	Button btnInPattern, btnInQuoteData, btnInTrimData, btnAdvancedProperties, btnUseRoundingForFloats,
			btnDontEscapeXML, btnRefreshWSDL;

	Tree outValuesTree;
	Button btnUseAsResult, btnUseInSession;
	Label lblOutValueName;
	Text txtOutValueName, txtSessionVar;

	// Options
	Button btnReceiveSyncResponse, btnSoapBodySendSource, btnMaintainSession, btnDisableChunkedData;

	boolean isDataConnectionDialog = false;
	boolean isWorkFlowScreen = false;
	boolean isErrorHandlerScreen = false;
	boolean isSendDataScreen = false;
	boolean isGetDataScreen = false;
	boolean isMaintainSession = false;
	boolean isOutboundPDC = false;

	private Combo cmbSSLType;
	private Label lblSSLType;
	DataConnectionDialog dialog;
	int mask;
	WebServiceAdapter wsa;

	ArrayList inValuesList = new ArrayList();
	ArrayList outValuesList = new ArrayList();

	TreeItem lastSelectedInValuesItem, lastSelectedOutValuesItem;

	CachedWSDL cachedWSDL = null;
	String wsdlStyle = "document";
	ArrayList soapBindingsList = new ArrayList();
	ArrayList operationsList = new ArrayList();
	ArrayList servicePortsList = new ArrayList();
	SchemaImpl schema = null;

	boolean initialLoad = true;


	/**
	 * Sets the attribute maps and flags from mask before building widgets, since the create
	 * methods read those flags while building.
	 */
	@Override
	public void init(Composite adapterComposite, HashMap hm, HashMap predDefMap, int mask) {
		wsa = this;
		this.attributeMap = hm;
		this.predefinedAttrMap = predDefMap;
		this.mask = mask;


		// The shell is taken from the session, so the session must hold "SHELL" before init runs.
		shell = (Shell) Session.getAttribute("SHELL");

		// mask bits: 8 data connection dialog, 2 workflow screen, 0x10 inbound, 0x20 outbound, 4 error handler
		if ((mask & 8) != 0) {
			isDataConnectionDialog = true;
			dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
		} else if ((mask & 2) != 0) {
			isWorkFlowScreen = true;
		}

		// The inbound bit wins: when both 0x10 and 0x20 are set, only the inbound branch runs and
		// no outbound flags are set.
		if ((mask & 0x10) != 0) {
			isGetDataScreen = true;
			TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;

			// The list fields keep their empty defaults unless the selected workflow item is a
			// live GetData.
			if (treeItem != null && !treeItem.isDisposed() && treeItem.getData() instanceof GetData) {
				inValuesList = ((GetData) treeItem.getData()).getInboundFieldList();
				outValuesList = ((GetData) treeItem.getData()).getOutboundFieldList();
			}

			createInboundAdapter(adapterComposite);
		} else if ((mask & 0x20) != 0) {
			// Within outbound, the error handler bit is checked before the workflow bit, so a mask
			// with both 4 and 2 edits the error handler template, not SendData.
			if ((mask & 4) != 0) {
				isErrorHandlerScreen = true;
				ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
				Tree ehTree = ((WorkflowSash) currentSash).errorHandlerScreen.errorHandlerTree;
				if (ehTree != null) {
					// Takes the first selected error handler item, so a selection must exist when
					// ehTree is present.
					OutboundTemplate ot = (OutboundTemplate) ehTree.getSelection()[0].getData();
					inValuesList = ot.getInboundFieldList();
					outValuesList = ot.getOutboundFieldList();
				}
			} else if ((mask & 2) != 0) {
				isSendDataScreen = true;
				TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
				// The item's data must be a SendData here; unlike the inbound branch, there is no
				// type or disposal check.
				if (treeItem != null) {
					inValuesList = ((SendData) treeItem.getData()).getOutboundTemplate().getInboundFieldList();
					outValuesList = ((SendData) treeItem.getData()).getOutboundTemplate().getOutboundFieldList();
				}
			}
			// Runs even when no list was loaded, and then builds on the empty default lists.
			createOutboundAdapter(adapterComposite);
		}


		// Applies shared styling only after all child widgets exist, so every control built above
		// receives it.
		Utils.changeStyles(adapterComposite);
	}

	@Override
	public void setAdapterMap(HashMap attributeMap) {
		super.setAdapterMap(attributeMap);
		// The authentication composite is only created with the widgets, so a map set before init
		// reaches only the base class.
		if (cmpAuthentication != null)
			cmpAuthentication.setAttributes(attributeMap);
	}

	/**
	 * Outbound uses the same layout as inbound; isOutboundPDC is set first so the shared builder
	 * can tell the two apart.
	 */
	@Override
	public void createOutboundAdapter(Composite comp) {
		isOutboundPDC = true;
		createInboundAdapter(comp);
	}

}
