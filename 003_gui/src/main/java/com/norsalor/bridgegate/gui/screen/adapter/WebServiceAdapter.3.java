package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.screen.adapter.credentials.AuthenticationComposite;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Form for a web-service call: WSDL source, binding, endpoint, namespace, operation, SOAP action
 * and prefix, authentication, timeout, key alias and SSL type, plus an out-values tab mapping each
 * returned field either into the response or into a session variable.
 */
public class WebServiceAdapter extends SSLAdapterBase
{

	Composite operationComposite;

	TabItem tab2;

	Combo cmbBinding;
	Combo cmbBindingOperation;
	Combo cmbBindingService;
	Label lblPath;
	Label lblServiceEndpointURL;
	Label lblTargetNamespace;
	Label lblOperationName;
	Label lblSoapAction;
	Label lblTimeOut;
	Label lblBinding;
	Label lblBindingOperation;
	Label lblBindingService;
	Label lblSoapPrefix;

	Text txtPath;
	Text txtServiceEndpointURL;
	Text txtTargetNamespace;
	Text txtOperationName;
	Text txtSoapAction;
	Text txtTimeOut;
	Text txtSoapPrefix;
	Button btnPath;
	Button btnServiceEndpointURL;
	Button btnTargetNamespace;
	Button btnOperationName;
	Button btnSoapAction;
	Button btnSoapBodyAsResult;
	Button btnTimeout;
	Button btnKeyAlias;

	public Button btnUseWSDL;
	private AuthenticationComposite cmpAuthentication;
	public Button btnHeaderFields;

	private Combo cmbKeyAlias;
	private Label lblKeyAlias;

	Button btnRefreshWSDL;

	Tree outValuesTree;
	Button btnUseAsResult;
	Button btnUseInSession;
	Label lblOutValueName;
	Text txtOutValueName;
	Text txtSessionVar;
	Button btnReceiveSyncResponse;

	Button btnSoapBodySendSource;

	Button btnMaintainSession;

	Button btnDisableChunkedData;

	boolean isDataConnectionDialog = false;
	boolean isErrorHandlerScreen = false;
	boolean isSendDataScreen = false;
	boolean isOutboundPDC = false;

	private Combo cmbSSLType;
	private Label lblSSLType;

	/**
	 * Places every web-service control in a FormLayout. Each row attaches to the label of the row
	 * above, so removing or reordering a row means re-pointing the next row's top attachment.
	 */
	public void layoutWidgets()
	{
		Control nextControl;

		// Widget Layouts
		FormData data;

		// -- Web service controls --- //

		data = new FormData();
		data.top = new FormAttachment(0, 5);
		// Column 150 is the shared left edge of every input control; labels sit at 10.
		data.left = new FormAttachment(0, 150);
		btnUseWSDL.setLayoutData(data);

		data = new FormData();
		// Offset 2 instead of 5 lines up the refresh button with the checkbox beside it.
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
		data.right = new FormAttachment(100, -40);
		txtPath.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnUseWSDL, 8);
		data.left = new FormAttachment(txtPath, 1);
		data.right = new FormAttachment(100, -10);
		// Width 10 is only a preferred size; the left and right attachments decide the actual
		// width.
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
		// In the connection dialog the side buttons are not positioned, so text fields stretch to
		// 10 pixels from the right edge instead of leaving 40 pixels for the button.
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

		data = new FormData();
		// Offset 0: the authentication composite supplies its own inner spacing.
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
		// The label uses a 10-pixel gap against the combo's 8 so their text baselines roughly
		// align.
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
			// Unlike the other side buttons, no width is given, so its preferred width sits
			// between the two attachments.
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

		// The rows below attach to whichever control is last, so leaving out the header-fields
		// button in the connection dialog moves the SOAP-body option straight under the SSL type.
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

		// The sync-response, send-source and chunking checkboxes get layout data only on
		// send-data, error-handler or outbound screens; on other screens they stay unpositioned.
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

		// The outbound flag is cleared after every layout, so the three extra options appear for
		// an outbound connection only if the flag is set again before each call to this method.
		isOutboundPDC = false;
		operationComposite.layout(true);

	}

	DataConnectionDialog dialog;

	WebServiceAdapter wsa;
	TreeItem lastSelectedOutValuesItem;

	/**
	 * Builds the out-values tab. Every handler edits the Field stored in the last selected tree
	 * item, and handler errors are shown on an exception screen instead of propagating into the
	 * SWT event loop.
	 */
	private void createOutValuesTab(final TabFolder tabFolder)
	{

		// Second tab of the folder; its composite holds the returned-value tree and the editor for
		// the selected value.
		tab2 = new TabItem(tabFolder, SWT.PUSH);
		tab2.setText(LocalizedText.getLocalizedString("TAB_OUT_VALUES"));

		final Composite outValuesComposite = new Composite(tabFolder, SWT.NONE);
		outValuesComposite.setLayout(new FormLayout());
		tab2.setControl(outValuesComposite);

		outValuesTree = new Tree(outValuesComposite, SWT.BORDER);
		// The popup menu acts on this adapter through the wsa reference rather than this, so wsa
		// must be set before the tab is built.
		outValuesTree.setMenu(MenubarManager.getWSAOutValuesPopupMenu(outValuesTree, wsa));
		outValuesTree.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				try {
					// Errors from loading the selected field are caught here so a bad item cannot
					// break the event loop.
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
					// Blank or whitespace-only input is ignored, so a tree item and its field
					// never get an empty argument name; otherwise the trimmed name goes to both
					// the tree label and the field.
					if (txtOutValueName != null && txtOutValueName.getText().trim().length() > 0) {
						txtOutValueName.setText(txtOutValueName.getText().trim());
						// Assumes an out-values item has already been selected; with none, this
						// throws and the exception screen is shown instead.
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
					// The two radios are kept mutually exclusive by hand. Writing to the response
					// clears the map name and empties and disables the session-variable box, so a
					// field never keeps a stale session name.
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

					// The dialog is set only when hosted by the connection dialog; other hosts get
					// no dirty marking.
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
					// Mirror of the result radio: the same field state is written whichever radio
					// fires.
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
				try {
					((Field)lastSelectedOutValuesItem.getData()).setMapName(txtSessionVar.getText());
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Items must exist before layout so the fixed 50-pixel tree height and the rows below
		// settle in one pass.
		populateOutValuesTree();

		// layout
		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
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

		// Forces a relayout because the tree was filled before layout data was assigned.
		outValuesComposite.layout(true);
	}
}
