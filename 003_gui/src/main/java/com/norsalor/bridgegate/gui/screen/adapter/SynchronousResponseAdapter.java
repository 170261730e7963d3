/*
 * Builds the SWT controls that link a workflow step to its synchronous-response partner, in one of
 * two forms that init picks from the mask bits. The outbound form, on the sending side, chooses a
 * get-data item flagged for synchronous response and can override the HTTP status code and content
 * type. The inbound form, on the get-data side, chooses a send-data item; when that item's
 * outbound template is a socket adapter, it also edits an end-of-data terminator and a timeout.
 * Choices are written into the shared attributeMap, onto the workflow item currently selected in
 * WorkflowController, and in some inbound paths into the chosen send-data's outbound template.
 * init must run first, because it sets attributeMap, dialog and the screen flags that the create
 * methods and every listener read.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.adapter.http.HTTPConstants;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.util.HashMap;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Controls are created once per call to createOutboundAdapter or createInboundAdapter, and the
 * fields let listeners reach sibling controls. Fields that belong to the other form stay null.
 */
public class SynchronousResponseAdapter extends AdapterBase {
	Shell shell;
	Composite adapterComposite;
	
	Label lblWfItem;
	Label lblEODTerminator;
	Label lblTimeout;
	Label lblResponseCode;
	
	Text txtTimeout;
	
	Button btnEODTerminatorABC;
	Button btnOverrideResponseCode;
	Button btnResponseCode;
	
	Combo cmbWfItem;
	Combo cmbResponseCode;
	
	int leftOffset;
	
	/**
	 * Screen flags are set only in init and decide where the outbound listeners store the linked
	 * get-data id: error-handler screens use attributeMap, all others use the selected SendData
	 * item.
	 */
	boolean isDataConnectionDialog = false;
	boolean isWorkFlowScreen = false;
	boolean isErrorHandlerScreen = false;
	boolean isSendDataScreen = false;
	boolean isGetDataScreen = false;
	
	/**
	 * Set only when mask bit 8 is present; every listener checks it for null before marking it
	 * dirty.
	 */
	DataConnectionDialog dialog;
	int mask;

	private Label lblContentType;
	private Combo cmbContentType;
	private Button btnOverrideContentType;
	private Button btnContentType;
	
	/**
	 * Mask example: 0x24 has 0x20 and 4 set, so it builds the outbound form as an error-handler
	 * screen, while 0x22 builds it as a send-data screen. Bit 0x10 is tested first, so 0x30 builds
	 * only the inbound form. If neither 0x10 nor 0x20 is set, no controls are built and only the
	 * style pass runs. For 0x26, the error-handler flag wins because bit 4 is tested before bit 2.
	 */
	public void init(Composite adapterComposite, HashMap attributes, HashMap predefinedAttributes, int mask){
		attributeMap = attributes;
		predefinedAttrMap = predefinedAttributes;
		this.mask = mask;

		
		if((mask & 8) != 0) {
			isDataConnectionDialog = true;
			dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
		}
		
		shell = (Shell) Session.getAttribute("SHELL");
		// Mask bits: 0x10 get-data screen, 0x20 send-data screen, 4 from error handler, 2 from send-data screen
		if((mask & 0x10) != 0) {
			isGetDataScreen = true;
			createInboundAdapter(adapterComposite);
		} else if((mask & 0x20) != 0 ) {
			if((mask & 4) != 0) {
				isErrorHandlerScreen = true;
			} else if ((mask & 2) != 0 ) {
				isSendDataScreen =true;
			}
			createOutboundAdapter(adapterComposite);
		}
		
		// Called last, once every child control exists on the composite.
		Utils.changeStyles(adapterComposite);
	}


	/**
	 * Build order matters: all controls must exist before saved values are restored and before the
	 * layout data attaches them to one another. contentTypeField is called before
	 * displayContentTypeField for the same reason.
	 */
	public void createOutboundAdapter(Composite comp){
		this.adapterComposite = comp;
		
		lblWfItem = new Label(adapterComposite, SWT.NONE);
		lblWfItem.setText(LocalizedText.getLocalizedString("LBL_GET_DATA"));
		
		cmbWfItem = new Combo(adapterComposite, SWT.READ_ONLY);
		cmbWfItem.setItems(WorkflowController.getGetDatasFlaggedForSyncronousResponse());
		// With no flagged items the combo holds a single EMPTY_COMBO entry; otherwise SELECT is
		// inserted at index 0. Either way select(0) shows a placeholder, and the listeners below
		// treat both texts as no choice.
		if(cmbWfItem.getItemCount()==0) {
			cmbWfItem.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		} else {
			cmbWfItem.add(LocalizedText.getLocalizedString("SELECT"), 0);
		}
		cmbWfItem.select(0);
		cmbWfItem.setFont( getFontForControl("CONNECTIONSTRING") );
		// A real pick stores the chosen item's id, and a placeholder stores null. On error-handler
		// screens the null is put rather than removed, so the key remains in attributeMap holding
		// null, and the restore step later resolves that to no selection.
		cmbWfItem.addListener(SWT.Selection, new Listener () {
			public void handleEvent(Event e) {
				String selectedWfItemName = cmbWfItem.getText();
				if(!selectedWfItemName.equals(LocalizedText.getLocalizedString("SELECT")) && !selectedWfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))){
					WorkflowItem selectedWfItem = WorkflowController.getWfItemByName(selectedWfItemName);
					if(!isErrorHandlerScreen) {
						WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
						if(wfItem!=null && wfItem instanceof SendData) {
							SendData sd = (SendData) wfItem;
							sd.setSyncGetDataId(selectedWfItem.getId());
						}
					} else {
						attributeMap.put("SYNC_GET_DATA_ID", selectedWfItem.getId());
					}
				} else {
					if(!isErrorHandlerScreen) {
						WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
						if(wfItem!=null && wfItem instanceof SendData) {
							SendData sd = (SendData) wfItem;
							sd.setSyncGetDataId(null);
						}
					} else {
						attributeMap.put("SYNC_GET_DATA_ID", null);
					}
				}
			}
		});
		
		btnOverrideResponseCode = new Button(adapterComposite, SWT.CHECK);
		btnOverrideResponseCode.setText(LocalizedText.getLocalizedString("BTN_OVERRIDE_STATUS_CODE"));
		// Unchecking removes the stored code together with the flag, so a code left in the hidden
		// combo is not kept as an override.
		btnOverrideResponseCode.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if(btnOverrideResponseCode.getSelection()) {
					attributeMap.put("OVERRIDE_HTTP_RESPONSE_CODE", "TRUE");
					lblResponseCode.setVisible(true);
					cmbResponseCode.setVisible(true);
					if(btnResponseCode!=null) btnResponseCode.setVisible(true);
				} else {
					attributeMap.remove("OVERRIDE_HTTP_RESPONSE_CODE");
					attributeMap.remove("HTTP_RESPONSE_CODE");
					lblResponseCode.setVisible(false);
					cmbResponseCode.setVisible(false);
					if(btnResponseCode!=null) btnResponseCode.setVisible(false);
				}
				if(dialog!=null) dialog.dirty = true;
			}
		});
		
		lblResponseCode = new Label(adapterComposite, SWT.NONE);
		lblResponseCode.setText(LocalizedText.getLocalizedString("LBL_STATUS_CODES"));
		lblResponseCode.setVisible(false);
		
		// Built with SWT.BORDER rather than READ_ONLY, so a code that is not in the list can be
		// typed. The text is captured only when focus leaves the combo.
		cmbResponseCode = new Combo(adapterComposite, SWT.BORDER);
		cmbResponseCode.setItems(HTTPConstants.STATUS_CODES);
		cmbResponseCode.setVisible(false);
		if(cmbResponseCode.getItemCount()==0) {
			cmbResponseCode.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		} else {
			cmbResponseCode.add(LocalizedText.getLocalizedString("SELECT"), 0);
		}
		cmbResponseCode.select(0);
		cmbResponseCode.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("HTTP_RESPONSE_CODE",cmbResponseCode.getText());
			}
		});
		
		// The "..." button exists only outside the data connection dialog, so btnResponseCode
		// stays null there, which explains the null checks elsewhere. The combo's right edge is 40
		// px in when the button is present and 10 px otherwise.
		if(!isDataConnectionDialog) {
			btnResponseCode = new Button(adapterComposite, SWT.PUSH);
			btnResponseCode.setText("...");
			btnResponseCode.setVisible(false);
			btnResponseCode.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props=new HashMap();
						props.put("TXT_REMOTE",cmbResponseCode);
						props.put("TYPE",lblResponseCode.getText());
						// The combo is handed to the wizard under TXT_REMOTE, and its text is read
						// straight after the wizard is constructed. Whatever the wizard has
						// written into the combo by then becomes the stored HTTP_RESPONSE_CODE.
						new WFSessionVarWizard2(props, true); 
						
						attributeMap.put("HTTP_RESPONSE_CODE",cmbResponseCode.getText());
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});	
		}		


		// The saved code is restored before the checkbox, so the row already shows it if the
		// override turns out to be on.
		if(attributeMap.containsKey("HTTP_RESPONSE_CODE")) {
			cmbResponseCode.setText((String)attributeMap.get("HTTP_RESPONSE_CODE"));
		}
		
				// The box is checked only when the stored string parses as true, ignoring case.
				// For example "TRUE" or "true" checks it, while a missing key, null, or "yes"
				// leaves it unchecked and the row hidden.
				btnOverrideResponseCode.setSelection(Optional.ofNullable((String)attributeMap.get("OVERRIDE_HTTP_RESPONSE_CODE")).filter(Boolean::parseBoolean).isPresent());
				if(btnOverrideResponseCode.getSelection() == true) {
					lblResponseCode.setVisible(true);
					cmbResponseCode.setVisible(true);
					if(btnResponseCode!=null) btnResponseCode.setVisible(true);
				}

				
		contentTypeField();

		// The saved link is read from the same place the selection listener writes it for this
		// screen type. If the id no longer resolves to a workflow item, the combo stays on its
		// placeholder.
		String id = null;
		WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
		if(!isErrorHandlerScreen) {
			if(wfItem!=null && wfItem instanceof SendData) {
				SendData sd = (SendData) wfItem;
				id = sd.getSyncGetDataId();
			}
		} else {
			if(attributeMap.containsKey("SYNC_GET_DATA_ID")) {
				id = (String) attributeMap.get("SYNC_GET_DATA_ID"); 
			}
		}
		if(id!=null) {
			WorkflowItem selectedWfItem = WorkflowController.getWfItemById(id);
			if(selectedWfItem!=null) {
				cmbWfItem.setText(selectedWfItem.getName());
			}
		}
		
		// Each row is anchored to the control above it: the first row sits 8 px from the top,
		// labels start at 10 px, and the workflow combo runs from 150 px to 10 px short of the
		// right edge.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8); 
		data.left = new FormAttachment(0, 10);
		lblWfItem.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 8); data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbWfItem.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblWfItem, 15);data.left = new FormAttachment(0, 10); btnOverrideResponseCode.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnOverrideResponseCode, 8); data.left = new FormAttachment(0, 10); lblResponseCode.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnOverrideResponseCode, 8); data.left = new FormAttachment(0, 160);
		data.right=new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		cmbResponseCode.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnOverrideResponseCode, 8);
		data.left = new FormAttachment(cmbResponseCode, 1);data.right=new FormAttachment(100, -10);
		if(btnResponseCode!=null) btnResponseCode.setLayoutData(data);
		
		displayContentTypeField(data);
	}


	/**
	 * Places the content-type checkbox 15 px below the response-code label, then the label, combo
	 * and optional "..." button 8 px below that checkbox. These offsets match the response-code
	 * rows.
	 */
	private void displayContentTypeField(FormData data) {
		data = new FormData();
		data.top = new FormAttachment(lblResponseCode, 15);data.left = new FormAttachment(0, 10); btnOverrideContentType.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnOverrideContentType, 8); data.left = new FormAttachment(0, 10); lblContentType.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnOverrideContentType, 8); data.left = new FormAttachment(0, 160);
		data.right=new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		cmbContentType.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnOverrideContentType, 8);
		data.left = new FormAttachment(cmbContentType, 1);data.right=new FormAttachment(100, -10);
		if(btnContentType!=null) btnContentType.setLayoutData(data);
	}


	/**
	 * Same override pattern as the response-code section, but it uses the keys
	 * OVERRIDE_HTTP_CONTENT_TYPE and HTTP_CONTENT_TYPE and the list HTTPConstants.CONTENT_TYPES.
	 * It must run after adapterComposite has been set.
	 */
	private void contentTypeField() {	
		btnOverrideContentType = new Button(adapterComposite, SWT.CHECK);
		btnOverrideContentType.setText(LocalizedText.getLocalizedString("BTN_OVERRIDE_CONTENT_TYPE"));
		btnOverrideContentType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if(btnOverrideContentType.getSelection()) {
					attributeMap.put("OVERRIDE_HTTP_CONTENT_TYPE", "TRUE");
					lblContentType.setVisible(true);
					cmbContentType.setVisible(true);
					if(btnContentType!=null) btnContentType.setVisible(true);
				} else {
					attributeMap.remove("OVERRIDE_HTTP_CONTENT_TYPE");
					attributeMap.remove("HTTP_CONTENT_TYPE");
					lblContentType.setVisible(false);
					cmbContentType.setVisible(false);
					if(btnContentType!=null) btnContentType.setVisible(false);
				}
				if(dialog!=null) dialog.dirty = true;
			}
		});
		
		lblContentType = new Label(adapterComposite, SWT.NONE);
		lblContentType.setText(LocalizedText.getLocalizedString("LBL_CONTENT_TYPE"));
		lblContentType.setVisible(false);
		
		cmbContentType = new Combo(adapterComposite, SWT.BORDER);
		cmbContentType.setItems(HTTPConstants.CONTENT_TYPES);
		cmbContentType.setVisible(false);
		if(cmbContentType.getItemCount()==0) {
			cmbContentType.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		} else {
			cmbContentType.add(LocalizedText.getLocalizedString("SELECT"), 0);
		}
		cmbContentType.select(0);
		cmbContentType.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("HTTP_CONTENT_TYPE",cmbContentType.getText());
			}
		});
		
		if(!isDataConnectionDialog) {
			btnContentType = new Button(adapterComposite, SWT.PUSH);
			btnContentType.setText("...");
			btnContentType.setVisible(false);
			btnContentType.addListener(SWT.Selection, event -> {
				try {
					HashMap props=new HashMap();
					props.put("TXT_REMOTE",cmbContentType);
					props.put("TYPE",lblContentType.getText());
					new WFSessionVarWizard2(props, true); 
					
					attributeMap.put("HTTP_CONTENT_TYPE",cmbContentType.getText());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			});	
		}		

		if(attributeMap.containsKey("HTTP_CONTENT_TYPE")) {
			cmbContentType.setText((String)attributeMap.get("HTTP_CONTENT_TYPE"));
		}
				
				// As with the status code, only a stored value that parses as true, ignoring case,
				// checks the box and reveals the content-type row.
				btnOverrideContentType.setSelection(Optional.ofNullable((String)attributeMap.get("OVERRIDE_HTTP_CONTENT_TYPE")).filter(Boolean::parseBoolean).isPresent());
				if(btnOverrideContentType.getSelection() == true) {
					lblContentType.setVisible(true);
					cmbContentType.setVisible(true);
					if(btnContentType!=null) btnContentType.setVisible(true);
				}
	}
	
	
	/**
	 * The link is always stored on the selected workflow item, and only when that item is a
	 * GetData. This form has no attributeMap path for the link.
	 */
	public void createInboundAdapter(Composite comp){
		this.adapterComposite = comp;
		
		lblWfItem = new Label(adapterComposite, SWT.NONE);
		lblWfItem.setText(LocalizedText.getLocalizedString("LBL_SEND_DATA"));
		
		cmbWfItem = new Combo(adapterComposite, SWT.READ_ONLY);
		cmbWfItem.setItems(WorkflowController.getSendDatasFlaggedForSyncronousResponse());
		if(cmbWfItem.getItemCount()==0) {
			cmbWfItem.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		} else {
			cmbWfItem.add(LocalizedText.getLocalizedString("SELECT"), 0);
		}
		cmbWfItem.select(0);
		cmbWfItem.setFont( getFontForControl("CONNECTIONSTRING") );
		// The socket rows are hidden first, so switching to the placeholder or to a non-socket
		// send-data leaves them hidden. They reappear only when the chosen item's outbound
		// template has ADAPTER_TYPE equal to "SOCKET".
		cmbWfItem.addListener(SWT.Selection, new Listener () {
			public void handleEvent(Event e) {
				lblEODTerminator.setVisible(false);
				btnEODTerminatorABC.setVisible(false);
				lblTimeout.setVisible(false);
				txtTimeout.setVisible(false);
				String selectedWfItemName = cmbWfItem.getText();
				if(!selectedWfItemName.equals(LocalizedText.getLocalizedString("SELECT")) && !selectedWfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))){
					WorkflowItem selectedWfItem = WorkflowController.getWfItemByName(selectedWfItemName);
					WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
					if(wfItem!=null && wfItem instanceof GetData) {
						GetData gd = (GetData) wfItem;
						gd.setSyncSendDataId(selectedWfItem.getId());
						
						SendData sendData = (SendData) selectedWfItem;
						OutboundTemplate ot = sendData.getOutboundTemplate();
						if(ot!=null && "SOCKET".equals(ot.getAdapterAttributeMap().get("ADAPTER_TYPE"))) {
							lblEODTerminator.setVisible(true);
							btnEODTerminatorABC.setVisible(true);
							lblTimeout.setVisible(true);
							txtTimeout.setVisible(true);
						}
					}
				} else {
					WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
					if(wfItem!=null && wfItem instanceof GetData) {
						GetData gd = (GetData) wfItem;
						gd.setSyncSendDataId(null);
					}
				}
			}
		});
		
		lblEODTerminator = new Label(adapterComposite, SWT.NONE);
		lblEODTerminator.setText(LocalizedText.getLocalizedString("LBL_EOD_TERMINATOR"));
		lblEODTerminator.setVisible(false);
		
		btnEODTerminatorABC = new Button(adapterComposite, SWT.PUSH);
		// The button caption is built from the saved EOD_TERMINATOR, which may be absent.
		btnEODTerminatorABC.setText(Utils.populateDelimiterButton((String)attributeMap.get("EOD_TERMINATOR")));
		btnEODTerminatorABC.setVisible(false);
		btnEODTerminatorABC.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// The dialog receives attributeMap, and EOD_TERMINATOR is read from it once
					// the constructor returns. That value is then copied into the chosen
					// send-data's template as SYNC_GET_DATA_EOD_TERMINATOR, so the terminator is
					// held in both maps. The link id is also reapplied here.
					new DelimiterDialog(btnEODTerminatorABC, DelimiterDialog.WORKFLOW_BGSOCKET, attributeMap);
					String selectedWfItemName = cmbWfItem.getText();
					if(!selectedWfItemName.equals(LocalizedText.getLocalizedString("SELECT")) && !selectedWfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))){
						WorkflowItem selectedWfItem = WorkflowController.getWfItemByName(selectedWfItemName);
						WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
						if(wfItem!=null && wfItem instanceof GetData) {
							GetData gd = (GetData) wfItem;
							gd.setSyncSendDataId(selectedWfItem.getId());
							
							SendData sendData = (SendData) selectedWfItem;
							OutboundTemplate ot = sendData.getOutboundTemplate();
							if(ot!=null) {
								ot.getAdapterAttributeMap().put("SYNC_GET_DATA_EOD_TERMINATOR",attributeMap.get("EOD_TERMINATOR"));
							}
						}
					}
					
					if(dialog!=null) dialog.dirty = true;
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});	
		
		lblTimeout = new Label(adapterComposite, SWT.NONE);
		lblTimeout.setText(LocalizedText.getLocalizedString("LBL_TIMEOUT"));
		lblTimeout.setVisible(false);
		
		txtTimeout = new Text(adapterComposite, SWT.BORDER);
		// Defaults to "0" when no timeout is saved.
		txtTimeout.setText(attributeMap.get("TIMEOUT")!=null?(String)attributeMap.get("TIMEOUT"):"0");
		txtTimeout.setFont(getFontForControl("TIMEOUT"));
		txtTimeout.setVisible(false);
		// The text is stored unparsed under TIMEOUT. When a real send-data is chosen, it is also
		// copied to that template's SYNC_GET_DATA_TIMEOUT, so editing the timeout with only a
		// placeholder selected updates the adapter map alone.
		txtTimeout.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("TIMEOUT",txtTimeout.getText());
				txtTimeout.setFont( getFontForControl("TIMEOUT") );
				
				String selectedWfItemName = cmbWfItem.getText();
				if(!selectedWfItemName.equals(LocalizedText.getLocalizedString("SELECT")) && !selectedWfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))){
					WorkflowItem selectedWfItem = WorkflowController.getWfItemByName(selectedWfItemName);
					WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
					if(wfItem!=null && wfItem instanceof GetData) {
						GetData gd = (GetData) wfItem;
						gd.setSyncSendDataId(selectedWfItem.getId());
						
						SendData sendData = (SendData) selectedWfItem;
						OutboundTemplate ot = sendData.getOutboundTemplate();
						if(ot!=null) {
							ot.getAdapterAttributeMap().put("SYNC_GET_DATA_TIMEOUT", txtTimeout.getText());
						}
					}
				}
				
				if(dialog!=null) dialog.dirty = true;
			}
		});
		
		// Restores the saved link and shows the socket rows if the linked template is a socket
		// adapter. When the current workflow item is not a GetData, the combo is reset to its
		// placeholder.
		WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
		if(wfItem!=null && wfItem instanceof GetData) {
			GetData sd = (GetData) wfItem;
			String id = sd.getSyncSendDataId();
			if(id!=null) {
				WorkflowItem selectedWfItem = WorkflowController.getWfItemById(id);
				if(selectedWfItem!=null) {
					cmbWfItem.setText(selectedWfItem.getName());
					
					OutboundTemplate ot = null;
					if(selectedWfItem!=null && selectedWfItem instanceof SendData) {
						SendData sendData = (SendData) selectedWfItem;
						ot = sendData.getOutboundTemplate();
					}
					if(ot!=null && "SOCKET".equals(ot.getAdapterAttributeMap().get("ADAPTER_TYPE"))) {
						lblEODTerminator.setVisible(true);
						btnEODTerminatorABC.setVisible(true);
						lblTimeout.setVisible(true);
						txtTimeout.setVisible(true);
					}
				}
			}
		} else {
			cmbWfItem.select(0);
		}
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8); 
		data.left = new FormAttachment(0, 10);
		lblWfItem.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 8); data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbWfItem.setLayoutData(data);
		
		// The EOD row sits 8 px under the workflow label, and the timeout row sits 8 px under the
		// EOD label. The terminator button asks for a 40 by 20 px size but is also stretched to 10
		// px short of the right edge.
		data = new FormData();
		data.top = new FormAttachment(lblWfItem, 8);data.left = new FormAttachment(0, 10); lblEODTerminator.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblWfItem, 8); data.left = new FormAttachment(0, 150);
		data.right=new FormAttachment(100, -10);
		data.width=40; data.height=20;
		btnEODTerminatorABC.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblEODTerminator, 8);data.left = new FormAttachment(0, 10); lblTimeout.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblEODTerminator, 8); data.left = new FormAttachment(0, 150);
		data.right=new FormAttachment(100, -10);
		txtTimeout.setLayoutData(data);
	}

}
