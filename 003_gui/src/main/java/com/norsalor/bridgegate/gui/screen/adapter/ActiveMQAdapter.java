/*
 * Builds an SWT form for editing messaging destination settings held in the shared attribute map:
 * timeout, context URL, destination type, destination name and durable subscription client id.
 * init records the two maps and the mode bits, then createOutboundAdapter creates each label,
 * field and optional "..." wizard button. It wires listeners that copy edits back into
 * attributeMap under fixed keys, and finally lays the rows out top to bottom with chained
 * FormData. After every edit a field's font is recomputed through getFontForControl, so a value
 * that differs from the predefined map shows in bold. In data-connection-dialog mode the wizard
 * buttons are left out and edits set the dialog's dirty flag.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;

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
import org.eclipse.swt.widgets.Text;

public class ActiveMQAdapter extends AdapterBase{
	Composite adapterComposite;
	Button btnDestinationName, btnDestinationType, btnQueueManager, 
	btnDurableSubscriptionClientId, btnTimeout, btnContextURL;
	
	Button btnUserName, btnPassword;
	Label lblDurableSubscriptionClientId, lblDestinationType, lblDestinationName, 
	lblTimeout, lblContextURL;
	
	Label lblUserName, lblPassword;
	
	Text txtDurableSubscriptionClientId, txtDestinationName, 
	txtTimeout, txtContextURL;
	Text txtUserName, txtPassword;
	Combo cmbDestinationType ;
	int leftOffset;
	/**
	 * Becomes true only when init finds bit 8 in the mask; it suppresses every "..." button and
	 * lets each text field run to the right margin.
	 */
	boolean isDataConnectionDialog = false;
	/**
	 * Read from the Session only in data-connection-dialog mode, so it stays null otherwise; every
	 * listener null-checks it before setting dirty.
	 */
	DataConnectionDialog dialog;
	int mask;
	
	/**
	 * attributeMap and predefinedAttrMap must be assigned before any widget is built, because each
	 * field's initial text and font are read from them.
	 */
	public void init(Composite adapterComposite, HashMap hm, HashMap predDefMap, int mask){
		this.attributeMap = hm;
		this.predefinedAttrMap = predDefMap;
		this.mask = mask;
		// Bit 8 is checked first so the dialog mode is known while the widgets are created.
		if((mask & 8) != 0){
			isDataConnectionDialog = true;
			dialog = (DataConnectionDialog)Session.getAttribute("DATA_CONNECTION_DIALOG");
		}
		// Bits 0x10 and 0x20 both build the same outbound form; with neither bit set no widgets
		// are created and only the styles are applied.
		if((mask & 0x10) != 0){
			createOutboundAdapter(adapterComposite);
		}else if((mask & 0x20) != 0){
			createOutboundAdapter(adapterComposite);
		}
		Utils.changeStyles(adapterComposite);
	}
	
	
	public void createInboundAdapter(Composite adapterComposite){
	}
	
	/**
	 * All widgets are created first and layout data is attached afterwards, because later rows
	 * attach to labels of earlier rows and the button rows attach to their text fields.
	 */
	public void createOutboundAdapter(Composite adapterComposite){
		this.adapterComposite = adapterComposite;
		
	    lblTimeout = new Label(this.adapterComposite, SWT.NONE);
	    lblTimeout.setText(LocalizedText.getLocalizedString("LBL_TIMEOUT"));
	    txtTimeout = new Text(this.adapterComposite, SWT.BORDER) ;
	    // A missing key shows as empty text; the key stays absent from the map until the field
	    // loses focus or the wizard button is used.
	    txtTimeout.setText( attributeMap.get("TIMEOUT") != null ?
				(String)attributeMap.get("TIMEOUT") : "" );
	    txtTimeout.setFont(getFontForControl("TIMEOUT"));
	    
	    // The typed text reaches the map only when focus leaves the field; the font is then
	    // refreshed so the field turns bold or plain against the predefined value.
	    txtTimeout.addFocusListener(new FocusAdapter() {
		    	public void focusLost(FocusEvent e) {

		    		attributeMap.put("TIMEOUT", txtTimeout.getText());
			    	txtTimeout.setFont(getFontForControl("TIMEOUT"));
		    		if(dialog != null)
		    			dialog.dirty = true;
		    	}
	    });
	    if(!isDataConnectionDialog){
	    	btnTimeout = new Button(this.adapterComposite, SWT.PUSH);
	    	btnTimeout.setText("...");
	
	    	// The wizard receives the Text widget itself under TXT_REMOTE and the label text under
	    	// TYPE; after its constructor returns, whatever text the wizard left in the field is
	    	// copied into the map. Any Throwable is shown through ExceptionScreen instead of
	    	// propagating out of the event loop.
	    	btnTimeout.addListener (SWT.Selection, new Listener () {
			    public void handleEvent (Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtTimeout);
						props.put("TYPE",lblTimeout.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("TIMEOUT", txtTimeout.getText());
						txtTimeout.setFont(getFontForControl("TIMEOUT"));
			    	}catch(Throwable t){
			    		new ExceptionScreen(t);
			    	}
			    }
			});
	    }
	    lblContextURL 	= new Label(this.adapterComposite, SWT.NONE);
	    lblContextURL.setText(LocalizedText.getLocalizedString("LBL_CONTEXT_URL"));
	    txtContextURL 	= new Text(this.adapterComposite, SWT.BORDER) ;
	    txtContextURL.setText( attributeMap.get("INIT_URL") != null ?
				(String)attributeMap.get("INIT_URL") : "" );
	    txtContextURL.setFont(getFontForControl("INIT_URL"));
	    
	    // The same focus-commit pattern as the timeout field, stored under INIT_URL.
	    txtContextURL.addFocusListener(new FocusAdapter() {
		    	public void focusLost(FocusEvent e) {

		    		attributeMap.put("INIT_URL", txtContextURL.getText());
			    	txtContextURL.setFont(getFontForControl("INIT_URL"));
		    		if(dialog != null)
		    			dialog.dirty = true;
		    	}
	    });
	    if(!isDataConnectionDialog){
	    	btnContextURL = new Button(this.adapterComposite, SWT.PUSH);
	    	btnContextURL.setText("...");

	    	// Same wizard round trip as the timeout button, writing back to INIT_URL.
	    	btnContextURL.addListener (SWT.Selection, new Listener () {
			    public void handleEvent (Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtContextURL);
						props.put("TYPE",lblContextURL.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("INIT_URL", txtContextURL.getText());
						txtContextURL.setFont(getFontForControl("INIT_URL")); 
			    	}catch(Throwable t){
			    		new ExceptionScreen(t);
			    	}
			    }
			});
	    }
	    
	    lblDestinationType = new Label (this.adapterComposite, SWT.NONE);
	    lblDestinationType.setText(LocalizedText.getLocalizedString("LBL_DESTINATION_TYPE"));
	    // The read-only combo offers only QUEUE and TOPIC; a missing DESTINATION_TYPE displays
	    // QUEUE, but the map gets no key until the user makes a selection.
	    cmbDestinationType = new Combo(this.adapterComposite, SWT.BORDER | SWT.READ_ONLY);
	    cmbDestinationType.setItems(new String[]{"QUEUE","TOPIC"});
	    cmbDestinationType.setText(attributeMap.get("DESTINATION_TYPE") != null ? 
				(String)attributeMap.get("DESTINATION_TYPE") : "QUEUE" );
	    cmbDestinationType.setFont(getFontForControl("DESTINATION_TYPE"));
	    
	    // Unlike the text fields, a selection is written to the map immediately. The listener
	    // reads the durable-client-id widgets, which are assigned further down this method; it
	    // works because selection events arrive only after construction has finished.
	    cmbDestinationType.addListener (SWT.Selection, new Listener () {
		    public void handleEvent (Event event) {
		    	attributeMap.put("DESTINATION_TYPE", cmbDestinationType.getText());
		    	cmbDestinationType.setFont(getFontForControl("DESTINATION_TYPE"));
		    	// Only the exact string "TOPIC" enables the durable-client-id row; QUEUE, or any
		    	// other value, disables it.
		    	if(!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE"))){
		    		lblDurableSubscriptionClientId.setEnabled(false);
			    	txtDurableSubscriptionClientId.setEnabled(false);
			    	// The button exists only outside dialog mode, so the guard keeps this from
			    	// touching a null field.
			    	if(!isDataConnectionDialog)btnDurableSubscriptionClientId.setEnabled(false);
		    	}else{
		    		lblDurableSubscriptionClientId.setEnabled(true);
			    	txtDurableSubscriptionClientId.setEnabled(true);
			    	if(!isDataConnectionDialog)btnDurableSubscriptionClientId.setEnabled(true);
		    	}
		    	
		    	if(dialog != null)
	    			dialog.dirty = true;
		    }
		});
	    
	    
	    lblDestinationName = new Label (this.adapterComposite, SWT.NONE);
	    lblDestinationName.setText(LocalizedText.getLocalizedString("LBL_DESTINATION_NAME"));
	    txtDestinationName = new Text(this.adapterComposite, SWT.BORDER);
	    // One key, QUEUE_OR_TOPIC_NAME, holds the destination name whichever type is chosen.
	    txtDestinationName.setText( attributeMap.get("QUEUE_OR_TOPIC_NAME") != null ?
				(String)attributeMap.get("QUEUE_OR_TOPIC_NAME") : "" );
	    txtDestinationName.setFont(getFontForControl("QUEUE_OR_TOPIC_NAME"));
	    
	    // Commits the destination name on focus loss, like the fields above.
	    txtDestinationName.addFocusListener(new FocusAdapter() {
		    	public void focusLost(FocusEvent e) {

		    		attributeMap.put("QUEUE_OR_TOPIC_NAME", txtDestinationName.getText());
			    	txtDestinationName.setFont(getFontForControl("QUEUE_OR_TOPIC_NAME"));
		    		if(dialog != null)
		    			dialog.dirty = true;
		    	}
	    });
	    if(!isDataConnectionDialog){
	    	btnDestinationName = new Button(this.adapterComposite, SWT.PUSH);
	    	btnDestinationName.setText("...");
	
	    	btnDestinationName.addListener (SWT.Selection, new Listener () {
			    public void handleEvent (Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE",txtDestinationName);
						props.put("TYPE",lblDestinationName.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("QUEUE_OR_TOPIC_NAME", txtDestinationName.getText());
						txtDestinationName.setFont(getFontForControl("QUEUE_OR_TOPIC_NAME"));
			    	}catch(Throwable t){
			    		new ExceptionScreen(t);
			    	}
			    }
			});
	    }
	    
	    lblDurableSubscriptionClientId = new Label (this.adapterComposite, SWT.NONE);
	    lblDurableSubscriptionClientId.setText(LocalizedText.getLocalizedString("LBL_DURABLE_CLIENT_ID"));
	    // The initial enable state mirrors the combo listener's rule: with DESTINATION_TYPE
	    // missing, or set to "topic" in lower case (equals is case-sensitive), the row starts
	    // disabled.
	    if(!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE"))){
	    	lblDurableSubscriptionClientId.setEnabled(false);
	    }	    
	    txtDurableSubscriptionClientId = new Text(this.adapterComposite, SWT.BORDER);
	    txtDurableSubscriptionClientId.setText( attributeMap.get("DURABLE_SUBSCRIPTION_CLIENT_ID") != null ?
				(String)attributeMap.get("DURABLE_SUBSCRIPTION_CLIENT_ID") : "" );
	    txtDurableSubscriptionClientId.setFont(getFontForControl("DURABLE_SUBSCRIPTION_CLIENT_ID"));
	    if(!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE"))){
	    	txtDurableSubscriptionClientId.setEnabled(false);
	    }
	    
	    // Commits the client id on focus loss; the row may be disabled, in which case it cannot
	    // receive focus to be edited.
	    txtDurableSubscriptionClientId.addFocusListener(new FocusAdapter() {
		    	public void focusLost(FocusEvent e) {

		    		attributeMap.put("DURABLE_SUBSCRIPTION_CLIENT_ID", txtDurableSubscriptionClientId.getText());
			    	txtDurableSubscriptionClientId.setFont(getFontForControl("DURABLE_SUBSCRIPTION_CLIENT_ID"));
		    		if(dialog != null)
		    			dialog.dirty = true;
		    	}
	    });
	    if(!isDataConnectionDialog){
	    	btnDurableSubscriptionClientId = new Button(this.adapterComposite, SWT.PUSH);
	    	btnDurableSubscriptionClientId.setText("...");
	    	// The button follows the same TOPIC-only rule as its label and text field.
	    	if(!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE"))){
	    		btnDurableSubscriptionClientId.setEnabled(false);
	    	}
	
	    	// Same wizard round trip, writing back to DURABLE_SUBSCRIPTION_CLIENT_ID.
	    	btnDurableSubscriptionClientId.addListener (SWT.Selection, new Listener () {
			    public void handleEvent (Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtDurableSubscriptionClientId);
						props.put("TYPE",lblDurableSubscriptionClientId.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("DURABLE_SUBSCRIPTION_CLIENT_ID", txtDurableSubscriptionClientId.getText());
						txtDurableSubscriptionClientId.setFont(getFontForControl("DURABLE_SUBSCRIPTION_CLIENT_ID")); 
			    	}catch(Throwable t){
			    		new ExceptionScreen(t);
			    	}
			    }
			});
	    }
	    FormData data = new FormData();
	    data = new FormData(); 
	    // Each row places its label at x=10 and its field at x=150. The first row sits 8px below
	    // the top, and each later row sits 8px below the previous row's label.
	    data.top = new FormAttachment(0,8);
	    data.left = new FormAttachment(0,10);
	    lblTimeout.setLayoutData(data);
	    data = new FormData(); 
	    data.top = new FormAttachment(0,8);
	    data.left = new FormAttachment(0,150);
	    // Fields stop 40px short of the right edge to leave room for the "..." button, or 10px
	    // short when there is no button.
	    data.right = new FormAttachment(100, !isDataConnectionDialog ? -40: -10);
	    txtTimeout.setLayoutData(data);
	    if(!isDataConnectionDialog){
	    	data = new FormData(); 
		    data.top = new FormAttachment(0,8);
		    // The button starts 1px right of its field and ends 10px from the edge. On a
		    // 400px-wide composite the field ends at 360 and the button spans 361 to 390, so it is
		    // 29px wide and fixed at 20px high.
		    data.left = new FormAttachment(txtTimeout, 1);
		    data.right = new FormAttachment(100, -10);
		    data.height = 20;
		    btnTimeout.setLayoutData(data);
	    }
	    
	    data = new FormData(); 
	    // Rows hang from the previous label, not from the taller text field, so the vertical
	    // spacing follows the label height.
	    data.top = new FormAttachment(lblTimeout,8);
	    data.left = new FormAttachment(0,10);
	    lblContextURL.setLayoutData(data);
	    data = new FormData(); 
	    data.top = new FormAttachment(lblTimeout,8);
	    data.left = new FormAttachment(0,150);
	    data.right = new FormAttachment(100, !isDataConnectionDialog ? -40: -10);
	    txtContextURL.setLayoutData(data);
	    if(!isDataConnectionDialog){
	    	data = new FormData(); 
		    data.top = new FormAttachment(lblTimeout,8);
		    data.left = new FormAttachment(txtContextURL, 1);
		    data.right = new FormAttachment(100, -10);
		    data.height = 20;
		    btnContextURL.setLayoutData(data);
	    }
	    
	    data = new FormData(); 
	    data.top = new FormAttachment(lblContextURL,8);
	    data.left = new FormAttachment(0,10);
	    lblDestinationType.setLayoutData(data);
	    data = new FormData(); 
	    data.top = new FormAttachment(lblContextURL,8);
	    data.left = new FormAttachment(0,150);
	    // This row has no button, so the combo always reaches 10px from the right edge.
	    data.right = new FormAttachment(100, -10);
	    cmbDestinationType.setLayoutData(data);
	    
	    data = new FormData(); 
	    data.top = new FormAttachment(lblDestinationType,8);
	    data.left = new FormAttachment(0,10);
	    lblDestinationName.setLayoutData(data);
	    data = new FormData(); 
	    data.top = new FormAttachment(lblDestinationType,8);
	    data.left = new FormAttachment(0,150);
	    data.right = new FormAttachment(100, !isDataConnectionDialog ? -40: -10);
	    txtDestinationName.setLayoutData(data);
	    if(!isDataConnectionDialog){
	    	data = new FormData(); 
		    data.top = new FormAttachment(lblDestinationType,8);
		    data.left = new FormAttachment(txtDestinationName, 1);
		    data.right = new FormAttachment(100, -10);
		    data.height = 20;
		    btnDestinationName.setLayoutData(data);
	    }
	    
	    data = new FormData(); 
	    data.top = new FormAttachment(lblDestinationName,8);
	    data.left = new FormAttachment(0,10);
	    lblDurableSubscriptionClientId.setLayoutData(data);
	    data = new FormData(); 
	    data.top = new FormAttachment(lblDestinationName,8);
	    data.left = new FormAttachment(0,150);
	    data.right = new FormAttachment(100, !isDataConnectionDialog ? -40: -10);
	    txtDurableSubscriptionClientId.setLayoutData(data);
	    if(!isDataConnectionDialog){
	    	data = new FormData(); 
		    data.top = new FormAttachment(lblDestinationName,8);
		    data.left = new FormAttachment(txtDurableSubscriptionClientId, 1);
		    data.right = new FormAttachment(100, -10);
		    data.height = 20;
		    btnDurableSubscriptionClientId.setLayoutData(data);
	    }
	    
		// The layout runs only after every widget has its FormData, then styles are reapplied to
		// the newly created children.
		this.adapterComposite.layout(true);
		Utils.changeStyles(this.adapterComposite);
	}
}
