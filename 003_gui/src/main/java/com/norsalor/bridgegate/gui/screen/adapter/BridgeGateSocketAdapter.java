/*
 * Builds the SWT form for an inbound socket adapter and binds each control to a string key in the
 * attribute map inherited from AdapterBase. init reads two mask bits: 8 selects
 * data-connection-dialog mode, and 0x10 builds the inbound controls. Each listener writes its
 * control's value back to the map on focus loss or selection, and sets the dialog's dirty flag
 * only when a dialog was fetched. In workflow-item mode, extra "..." buttons launch the session
 * variable wizard, and a checkbox edits the selected GetData item directly. The zip and
 * decompression-directory controls are shown, hidden and cleared together according to the ZIP and
 * DECOMPRESSION_DIRECTORY entries.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BridgeGateSocketAdapter extends AdapterBase {

	Shell shell;
	Composite adapterComposite;
	
	Label lblPort;
	Label lblDecompressToDir;
	Label lblEODTerminator;
	Label lblTimeout;
	
	Text txtPort;	
	Text txtDecompressToDir;
	Text txtTimeout;
	
	Button btnPort;
	Button btnKeepAlive;
	Button btnEODTerminatorABC;
	Button btnZip;
	Button btnSSL;
	Button btnSyncronous;
	Button btnSpecifyDecompressionDir;
	Button btnDecompressToDir;
	Button btnUseSingleConn;
	
	/**
	 * When true, btnPort, btnSyncronous and btnDecompressToDir are never created and stay null, so
	 * every use of them is guarded by a check of this flag.
	 */
	boolean isDataConnectionDialog = false;
	/**
	 * Set only when mask bit 8 is on, so it is null in workflow-item mode and every dirty-flag
	 * write checks it first.
	 */
	DataConnectionDialog dialog;
	
	int mask;
	
	/**
	 * The maps must be assigned before createInboundAdapter runs, because the controls read their
	 * starting values from attributeMap. Styles are applied last so they reach the controls just
	 * created.
	 */
	public void init(Composite adapterComposite, HashMap hm, HashMap predDefMap, int mask){
		this.attributeMap = hm;
		this.predefinedAttrMap = predDefMap;
		this.mask = mask;
		// Example: a mask of 0x18 (24) sets both bits, giving dialog mode plus inbound controls; a
		// mask of 0x10 alone builds the inbound controls in workflow-item mode.
		if((mask & 8) != 0){
			isDataConnectionDialog = true;
			dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
		}
		shell = (Shell) Session.getAttribute("SHELL");

		if((mask & 0x10) != 0){
			createInboundAdapter(adapterComposite);
		}
		
		// Runs whatever the mask, so a composite without bit 0x10 is still styled even though it
		// has no adapter controls.
		Utils.changeStyles(adapterComposite);
	}
	
	/**
	 * Builds no controls, and init does not call it.
	 */
	public void createOutboundAdapter(Composite adapterComposite){}
	
	/**
	 * Controls are created in a fixed order, and the layout block at the end attaches widgets to
	 * ones created earlier. The zip listener refers to decompression controls created further
	 * down, which works only because listeners fire after this method has returned.
	 */
	public void createInboundAdapter(Composite adapterComposite){

		this.adapterComposite = adapterComposite;
		
		lblPort = new Label(adapterComposite, SWT.NONE);
		lblPort.setText(LocalizedText.getLocalizedString("LBL_PORT"));
		
		txtPort = new Text(adapterComposite, SWT.BORDER);
		// A missing PORT entry shows as an empty field.
		txtPort.setText(attributeMap.get("PORT") != null ? (String) attributeMap.get("PORT") : "");
		// The font is recomputed from the key whenever the value changes, so its look follows the
		// current map entry.
		txtPort.setFont(getFontForControl("PORT"));
		
    	txtPort.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// The map is updated only when focus leaves the field, so text still being typed
				// is not yet in attributeMap.
				attributeMap.put("PORT", txtPort.getText());
				txtPort.setFont(getFontForControl("PORT"));			
				if(dialog != null)
					dialog.dirty = true;
			}
		});		
		
		//if we're hooking up a wf item, then we'll populate this field (port) with a sess var
		if(!isDataConnectionDialog){
			//Launches the Session Variable Wizard
			btnPort = new Button(adapterComposite, SWT.PUSH);
			btnPort.setText("...");
			

			// The wizard receives the port text control under TXT_REMOTE and the label text under
			// TYPE. After its constructor returns, whatever the field then holds is copied into
			// PORT. No dirty flag is set here, since dialog is null in this mode.
			btnPort.addListener (SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						
						props.put("TXT_REMOTE", txtPort);
						props.put("TYPE", lblPort.getText());
						
						new WFSessionVarWizard2(props, true);
						
						attributeMap.put("PORT", txtPort.getText());
						txtPort.setFont(getFontForControl("PORT"));
						
					}catch(Throwable t){
						// Any Throwable from the wizard is shown in ExceptionScreen instead of
						// escaping the SWT event handler.
						new ExceptionScreen(t);
					}
				}
			});				
		}
		
		lblEODTerminator = new Label(adapterComposite, SWT.NONE);
		lblEODTerminator.setText(LocalizedText.getLocalizedString("LBL_EOD_TERMINATOR"));
		
		btnEODTerminatorABC = new Button(adapterComposite, SWT.PUSH);
		// The button caption is derived by Utils from the stored EOD_TERMINATOR value rather than
		// from a localized string.
		btnEODTerminatorABC.setText(Utils.populateDelimiterButton((String)attributeMap.get("EOD_TERMINATOR")));	

        btnEODTerminatorABC.addListener (SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{

					// The button and the whole attribute map are handed to the delimiter dialog.
					// This listener itself writes nothing to the map and sets no dirty flag.
					new DelimiterDialog(btnEODTerminatorABC, DelimiterDialog.WORKFLOW_BGSOCKET, attributeMap );
				}catch(Throwable t){
					new ExceptionScreen(t);
				}
			}
		});			  
		
		lblTimeout = new Label(adapterComposite, SWT.NONE);
		lblTimeout.setText(LocalizedText.getLocalizedString("LBL_TIMEOUT"));
		
		txtTimeout = new Text(adapterComposite, SWT.BORDER);
		// A missing TIMEOUT entry defaults to "0" instead of an empty string.
		txtTimeout.setText(attributeMap.get("TIMEOUT") != null ? (String) attributeMap.get("TIMEOUT") : "0");
		txtTimeout.setFont(getFontForControl("TIMEOUT"));
		// Nine characters allow at most 999,999,999, which is below the int maximum of
		// 2,147,483,647.
		txtTimeout.setTextLimit(9);
		txtTimeout.addKeyListener(new KeyAdapter() {
		    public void keyPressed(KeyEvent evt) {
	         // Each key press is passed to Utils.checkInteger, which receives the event before the
	         // text changes.
	         Utils.checkInteger(evt);
	      }
		});	
		
    	txtTimeout.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("TIMEOUT", txtTimeout.getText());
				txtTimeout.setFont(getFontForControl("TIMEOUT"));			
				if(dialog != null)
					dialog.dirty = true;
			}
		});		  
		
		btnKeepAlive = new Button(adapterComposite, SWT.CHECK);
		btnKeepAlive.setText(LocalizedText.getLocalizedString("BTN_USE_KEEP_ALIVE"));
		
		// Only the exact string "TRUE" checks the box; null or any other value leaves it
		// unchecked. The listener then always writes either "TRUE" or "FALSE".
		if("TRUE".equals(attributeMap.get("KEEP_ALIVE"))){
			btnKeepAlive.setSelection(true);
		}
		
		btnKeepAlive.addListener (SWT.Selection, new Listener() {
	    	public void	handleEvent(Event event) {
	    		if(btnKeepAlive.getSelection())
					attributeMap.put("KEEP_ALIVE", "TRUE");				    		
	    		else
					attributeMap.put("KEEP_ALIVE", "FALSE");
	    		if(dialog != null)
	    			dialog.dirty = true;
	    	}
	    });
        
        btnUseSingleConn = new Button(adapterComposite, SWT.CHECK);
        btnUseSingleConn.setText(LocalizedText.getLocalizedString("BTN_USE_SINGLE_CONN"));
        
        // Follows the same "TRUE"/"FALSE" convention as KEEP_ALIVE, and the checkbox sits beside
        // it in the same row.
        if("TRUE".equals(attributeMap.get("USE_SINGLE_CONN"))){
            btnUseSingleConn.setSelection(true);
        }
        
        btnUseSingleConn.addListener (SWT.Selection, new Listener() {
            public void	handleEvent(Event event) {
                if(btnUseSingleConn.getSelection())
                    attributeMap.put("USE_SINGLE_CONN", "TRUE");                        
                else
                    attributeMap.put("USE_SINGLE_CONN", "FALSE");
                if(dialog != null)
                    dialog.dirty = true;
            }
        });        
        
        btnZip = new Button(adapterComposite, SWT.CHECK);
        // The checkbox is disabled, so its state comes from the ZIP entry rather than from clicks.
        btnZip.setEnabled(false);
        btnZip.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS"));
        
        // Any non-empty ZIP value counts as on. The same test is repeated below, once the
        // decompression controls exist, to restore their visibility.
        if(attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0){
            btnZip.setSelection(true);
        }
        
        btnZip.addListener (SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Checking writes "ZIP". Unchecking writes an empty string, which the non-empty
                // test reads as off, and also resets the whole decompression sub-form and removes
                // DECOMPRESSION_DIRECTORY from the map.
                if(btnZip.getSelection()){
                    attributeMap.put("ZIP", "ZIP");
                    
                    btnSpecifyDecompressionDir.setVisible(true);
                    
                }else{
                    attributeMap.put("ZIP", "");
                    
                    btnSpecifyDecompressionDir.setVisible(false);
                    
                    btnSpecifyDecompressionDir.setSelection(false);
                    lblDecompressToDir.setVisible(false);
                    txtDecompressToDir.setVisible(false);
                    txtDecompressToDir.setText("");
                    attributeMap.remove("DECOMPRESSION_DIRECTORY");
                    // btnDecompressToDir exists only in workflow-item mode.
                    if (!isDataConnectionDialog) {
                    	btnDecompressToDir.setVisible(false);
                    }                    
                }
                if(dialog != null)
                    dialog.dirty = true;
            }
        });
        
		btnSSL = new Button(adapterComposite, SWT.CHECK);
		btnSSL.setText(LocalizedText.getLocalizedString("BTN_SSL"));
		
		// Uses the same exact-"TRUE" rule as the other checkboxes, expressed as a single boolean.
		btnSSL.setSelection("TRUE".equals(attributeMap.get("SSL")));
		
		btnSSL.addListener (SWT.Selection, new Listener() {
	    	public void	handleEvent(Event event) {
				attributeMap.put("SSL", btnSSL.getSelection() ? "TRUE" : "FALSE");		    		
	    		if(dialog != null)
	    			dialog.dirty = true;
	    	}
	    });
		
		//only show sync checkbox if this is a wf item
		if(!isDataConnectionDialog){
			btnSyncronous = new Button(adapterComposite, SWT.CHECK);
			btnSyncronous.setText(LocalizedText.getLocalizedString("BTN_SEND_SYNC_RESPONSE"));
			// This setting is not stored in attributeMap. It is written straight to the selected
			// workflow item, and only when that item is a GetData; otherwise the click changes
			// nothing.
			btnSyncronous.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					WorkflowItem wfItem = WorkflowController.selectedWorkflowItem; 
					if(wfItem != null && wfItem instanceof GetData){
						GetData gd = (GetData) wfItem;
						gd.setSendSynchronousResponse(btnSyncronous.getSelection());
					}
				}
			});
			//get value for this from selected GetData workflow item
			WorkflowItem wfItem = WorkflowController.selectedWorkflowItem; 
			if(wfItem != null && wfItem instanceof GetData){
				GetData gd = (GetData) wfItem;
				btnSyncronous.setSelection(gd.isSendSynchronousResponse());
			}
		}
		
		btnSpecifyDecompressionDir = new Button(adapterComposite, SWT.CHECK);
		btnSpecifyDecompressionDir.setText(LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"));
		// Hidden until ZIP is on; the zip listener and the restore block below make it visible.
		btnSpecifyDecompressionDir.setVisible(false);
    	btnSpecifyDecompressionDir.addListener (SWT.Selection, new Listener() {
    		public void handleEvent(Event event) {
    			// Checking reveals the directory field. Unchecking hides it, empties the text and
    			// removes DECOMPRESSION_DIRECTORY, so no stale directory survives. Neither branch
    			// sets the dirty flag.
    			if(btnSpecifyDecompressionDir.getSelection()){
    				lblDecompressToDir.setVisible(true);
    				txtDecompressToDir.setVisible(true);
    				if (!isDataConnectionDialog) {
    					btnDecompressToDir.setVisible(true);
    				}                    				
    			}else{
    				lblDecompressToDir.setVisible(false);
    				txtDecompressToDir.setVisible(false);
    				txtDecompressToDir.setText("");
    				if (!isDataConnectionDialog) {
    					btnDecompressToDir.setVisible(false);
    				}                    				
    				attributeMap.remove("DECOMPRESSION_DIRECTORY");
    			}
    		}
    	});		
    	
		lblDecompressToDir = new Label(adapterComposite, SWT.NONE);
		lblDecompressToDir.setText(LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY"));
		lblDecompressToDir.setVisible(false);

		txtDecompressToDir = new Text(adapterComposite, SWT.BORDER);
		// The "" prefix turns the map value into a String, and a missing entry gives an empty
		// field.
		txtDecompressToDir.setText("" + (attributeMap.get("DECOMPRESSION_DIRECTORY") != null ? attributeMap.get("DECOMPRESSION_DIRECTORY") : ""));
		txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
		txtDecompressToDir.setVisible(false);

    	// Like the port field, the directory reaches the map only on focus loss; an empty text is
    	// stored as an empty string rather than removed.
    	txtDecompressToDir.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("DECOMPRESSION_DIRECTORY", txtDecompressToDir.getText());	
				txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
				if(dialog != null)
					dialog.dirty = true;
			}
		});
    	
		//if we're hooking up a wf item, then we'll populate this field with a sess var
		if(!isDataConnectionDialog){
			//Launches the Session Variable Wizard
			btnDecompressToDir = new Button(adapterComposite, SWT.PUSH);
			btnDecompressToDir.setText("...");
			btnDecompressToDir.setVisible(false);

			// Works the same way as the port wizard button, but targets the directory field and
			// the DECOMPRESSION_DIRECTORY key.
			btnDecompressToDir.addListener (SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						
						props.put("TXT_REMOTE", txtDecompressToDir);
						props.put("TYPE", lblDecompressToDir.getText());
						
						new WFSessionVarWizard2(props, true);
						
						attributeMap.put("DECOMPRESSION_DIRECTORY", txtDecompressToDir.getText());
						txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
						
					}catch(Throwable t){
						new ExceptionScreen(t);
					}
				}
			});	        	
		}
		
        // Restores visibility from saved values now that every control exists. Example: ZIP="ZIP"
        // with an empty DECOMPRESSION_DIRECTORY shows the specify checkbox unchecked and keeps the
        // field hidden; a non-empty directory also checks it and shows the field with that text.
        if(attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0){
            btnZip.setSelection(true);
            
            btnSpecifyDecompressionDir.setVisible(true);
            
            if(attributeMap.get("DECOMPRESSION_DIRECTORY") != null && ((String) attributeMap.get("DECOMPRESSION_DIRECTORY")).length() > 0){
                btnSpecifyDecompressionDir.setSelection(true);
                lblDecompressToDir.setVisible(true);
                txtDecompressToDir.setVisible(true);
                txtDecompressToDir.setText((String) attributeMap.get("DECOMPRESSION_DIRECTORY"));
                if (!isDataConnectionDialog) {
                	btnDecompressToDir.setVisible(true);
                }                    
            }
        }		
        
        //Layout constraints
		FormData data = new FormData();
		// Labels sit 10 px from the left edge and inputs start at x=150. Each row's top attaches 8
		// px below the previous row's label or checkbox.
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblPort.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 150);
		// A right offset of -40 leaves room for the "..." button in workflow-item mode; in dialog
		// mode the field runs to 10 px from the edge.
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40 );
		txtPort.setLayoutData(data);		
		
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(0, 8);
			// The button spans from 1 px after the text field to 10 px from the right edge, giving
			// about 40 - 10 - 1 = 29 px.
			data.left = new FormAttachment(txtPort, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnPort.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblPort, 8);
		data.left = new FormAttachment(0, 10);
		lblEODTerminator.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(lblPort, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		data.width = 40;
		data.height = 20;
		btnEODTerminatorABC.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(lblEODTerminator, 8);
		data.left = new FormAttachment(0, 10);
		lblTimeout.setLayoutData(data);			
		
		data = new FormData();
		data.top = new FormAttachment(lblEODTerminator, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		txtTimeout.setLayoutData(data);		
        
		data = new FormData();
		// Keep-alive and single-connection share one row under the timeout row, the second placed
		// 10 px to the right of the first.
		data.top = new FormAttachment(lblTimeout, 8);
		data.left = new FormAttachment(0, 150);
		btnKeepAlive.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblTimeout, 8);
        data.left = new FormAttachment(btnKeepAlive, 10);
        btnUseSingleConn.setLayoutData(data);
        
        data = new FormData();
        // The zip, SSL and optional synchronous checkboxes form the next row, each attached 10 px
        // right of the one before.
        data.top = new FormAttachment(btnUseSingleConn, 8);
        data.left = new FormAttachment(0, 150);
        btnZip.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(btnUseSingleConn, 8);
        data.left = new FormAttachment(btnZip, 10);
        btnSSL.setLayoutData(data);		
        
        if(!isDataConnectionDialog){
        	data = new FormData();
        	data.top = new FormAttachment(btnUseSingleConn, 8);
        	data.left = new FormAttachment(btnSSL, 10);
        	btnSyncronous.setLayoutData(data);
        }
        
        data = new FormData();
        // The specify-directory checkbox goes below the zip row, and the directory label and field
        // follow beneath it; hidden controls keep their reserved space.
        data.top = new FormAttachment(btnZip, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40 );
        btnSpecifyDecompressionDir.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(btnSpecifyDecompressionDir, 8);
		data.left = new FormAttachment(0, 10);
		lblDecompressToDir.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(btnSpecifyDecompressionDir, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40 );
		txtDecompressToDir.setLayoutData(data);		
		
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(btnSpecifyDecompressionDir, 8);
			// Mirrors the port row: the "..." button fills the 40 px margin left by the directory
			// field.
			data.left = new FormAttachment(txtDecompressToDir, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnDecompressToDir.setLayoutData(data);
		}
	}
}
