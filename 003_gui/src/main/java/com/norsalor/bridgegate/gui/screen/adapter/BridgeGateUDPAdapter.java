/*
 * Builds the SWT form for a UDP inbound adapter's settings and binds each control to the shared
 * attributeMap supplied through init. Text fields copy their value into the map when they lose
 * focus, the check box and radio buttons write on selection, and each edit sets the dirty flag of
 * the data connection dialog when one was found in the Session. The mask passed to init decides
 * whether the form is built at all and whether it runs in data-connection-dialog mode. In that
 * mode the "..." wizard buttons are left out and the fields stretch to 10 pixels from the right
 * edge instead of 40.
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

public class BridgeGateUDPAdapter extends AdapterBase {

	Shell shell;
	Composite adapterComposite;
	Label lblPort;
	Label lblDecompressToDir;
	Label lblIP;
	Label lblTimeout;
	Label lblMaxSize;
	Text txtPort;
	Text txtIP;
	Text txtTimeout;
	Text txtMaxSize;
	Button btnPort;
	Button btnKeepAlive;
	Button btnIP;
	Button btnLocal;
	Button btnRemote;
	Button btnMaxSize;
	
	
	/**
	 * Set only by init from bit 0x08 of the mask; it decides which buttons exist and how wide the
	 * fields are laid out.
	 */
	boolean isDataConnectionDialog = false;
	
	/**
	 * Looked up only in dialog mode and stays null otherwise, so every listener checks it before
	 * setting dirty.
	 */
	DataConnectionDialog dialog;
	int mask;
	
	@Override
	public void init(Composite adapterComposite, HashMap hm, HashMap predDefMap, int mask) {
		super.attributeMap = hm;
		super.predefinedAttrMap = predDefMap;
		this.mask = mask;
		
		// 0x08: opened from the data connection dialog
		if ((mask & 8) != 0) {
			isDataConnectionDialog = true;
			dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
		}

		shell = (Shell)Session.getAttribute("SHELL");
		
		// 0x10: inbound adapter requested
		if ((mask & 0x10) != 0) {
			createInboundAdapter(adapterComposite);
		}
		
		// Called last, after any inbound controls have been created.
		Utils.changeStyles(adapterComposite);
	} // end init()

	
	@Override
	public void createOutboundAdapter(Composite comp) {
		
	} // end createOutboundAdapter()

	
	@Override
	public void createInboundAdapter(Composite comp) {
		
		adapterComposite = comp;
		
		lblIP = new Label(adapterComposite, SWT.NONE);
		lblIP.setText(LocalizedText.getLocalizedString("LBL_IP_ADDR"));

		

		txtIP = new Text(adapterComposite, SWT.BORDER);
		// A missing IP_ADDRESS shows an empty field. The map is only updated later, on focus loss
		// or after the wizard.
		txtIP.setText(attributeMap.get("IP_ADDRESS") != null ? (String) attributeMap.get("IP_ADDRESS") : "");
		txtIP.setFont(getFontForControl("PORT"));
		// The typed value reaches the map only when focus leaves the field, not on each keystroke.
		txtIP.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("IP_ADDRESS", txtIP.getText());
				txtIP.setFont(getFontForControl("PORT"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		
		if (!isDataConnectionDialog) {
			btnIP = new Button(adapterComposite, SWT.PUSH);
			btnIP.setText("...");
			// The text field itself is handed to the wizard under TXT_REMOTE. Its text is read
			// back as soon as the constructor returns and is stored as IP_ADDRESS.
			btnIP.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtIP);
						props.put("TYPE", lblIP.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("IP_ADDRESS", txtIP.getText());
						txtIP.setFont(getFontForControl("IP_ADDRESS"));
					} catch (Throwable t) {
						// Any Throwable from the wizard is shown on an ExceptionScreen instead of
						// escaping the SWT event loop.
						new ExceptionScreen(t);
					}			
				}
			});
		}

		lblPort = new Label(adapterComposite, SWT.NONE);
		lblPort.setText(LocalizedText.getLocalizedString("LBL_PORT"));

		

		txtPort = new Text(adapterComposite, SWT.BORDER);
		// PORT has no default, so an absent key shows an empty field.
		txtPort.setText(attributeMap.get("PORT") != null ? (String) attributeMap.get("PORT") : "");
		txtPort.setFont(getFontForControl("PORT"));
		txtPort.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("PORT", txtPort.getText());
				txtPort.setFont(getFontForControl("PORT"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		
		if (!isDataConnectionDialog) {
			btnPort = new Button(adapterComposite, SWT.PUSH);
			btnPort.setText("...");
			btnPort.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtPort);
						props.put("TYPE", lblPort.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("PORT", txtPort.getText());
						txtPort.setFont(getFontForControl("PORT"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}			
				}
			});
		}
		
		lblTimeout = new Label(adapterComposite, SWT.NONE);
		lblTimeout.setText(LocalizedText.getLocalizedString("LBL_TIMEOUT"));

		

		txtTimeout = new Text(adapterComposite, SWT.BORDER);
		// TIMEOUT defaults to "0" when absent. The 9-character limit keeps any all-digit entry
		// below the int range.
		txtTimeout.setText(attributeMap.get("TIMEOUT") != null ? (String) attributeMap.get("TIMEOUT") : "0");
		txtTimeout.setFont(getFontForControl("TIMEOUT"));
		txtTimeout.setTextLimit(9);
		txtTimeout.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				// Every key press is passed to Utils.checkInteger before the character reaches the
				// field.
				Utils.checkInteger(evt);
			}
		});
		txtTimeout.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("TIMEOUT", txtTimeout.getText());
				txtTimeout.setFont(getFontForControl("TIMEOUT"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		
		lblMaxSize = new Label(adapterComposite, SWT.NONE);
		lblMaxSize.setText(LocalizedText.getLocalizedString("MAX_BYTES"));

		

		txtMaxSize = new Text(adapterComposite, SWT.BORDER);
		// MAX_LENGTH defaults to "256" when the key is absent.
		txtMaxSize.setText(attributeMap.get("MAX_LENGTH") != null ? (String) attributeMap.get("MAX_LENGTH") : "256");
		txtMaxSize.setFont(getFontForControl("TIMEOUT"));

		
		txtMaxSize.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// clamp to the upper limit, fall back to the default on invalid input
				try {
					// Example: "70000" parses above the limit and is replaced by the limit. "abc"
					// or an empty field throws NumberFormatException and falls back to "256". The
					// corrected text is what gets stored next.
					if (Integer.parseInt(txtMaxSize.getText()) > Integer.parseInt("65525")) {
						txtMaxSize.setText(""+Integer.parseInt("65525"));
					}
				} catch (Throwable th) {
					txtMaxSize.setText("256");
				}
				// The store runs after the clamp, so the map never receives a value the clamp
				// rejected.
				attributeMap.put("MAX_LENGTH", txtMaxSize.getText());
				txtMaxSize.setFont(getFontForControl("MAX_LENGTH"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		
		

		if (!isDataConnectionDialog) {
			btnMaxSize = new Button(adapterComposite, SWT.PUSH);
			btnMaxSize.setText("...");
			btnMaxSize.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtMaxSize);
						props.put("TYPE", lblMaxSize.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("MAX_LENGTH", txtMaxSize.getText());
						txtMaxSize.setFont(getFontForControl("MAX_LENGTH"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}			
				}
			});
		}
		
		btnKeepAlive = new Button(adapterComposite, SWT.CHECK);
		btnKeepAlive.setText(LocalizedText.getLocalizedString("BTN_USE_KEEP_ALIVE"));
		// Only the exact upper-case "TRUE" ticks the box, whereas LOCAL below is compared ignoring
		// case.
		if ("TRUE".equals((String)(attributeMap.get("KEEP_ALIVE")))) {  
			btnKeepAlive.setSelection(true);
		} 
		btnKeepAlive.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (btnKeepAlive.getSelection()) {
					attributeMap.put("KEEP_ALIVE", "TRUE");
				} else {
					// Unticking removes the key rather than storing "FALSE", so an absent key
					// means keep-alive is off.
					attributeMap.remove("KEEP_ALIVE");
				}
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		
		btnLocal = new Button(adapterComposite, SWT.RADIO);
		btnLocal.setText(LocalizedText.getLocalizedString("LOCAL"));
		
		boolean isLocal = true;
		// Local is the default: an absent LOCAL key, or any value other than "FALSE" in any case,
		// disables the IP field and shows "localhost".
		if ("FALSE".equalsIgnoreCase((String)(attributeMap.get("LOCAL")))) {
			isLocal = false;
			txtIP.setEnabled(true);
			enableDisableBtnIP(true);
		} else {
			txtIP.setEnabled(false);
			enableDisableBtnIP(false);
			// This only changes the field's text; IP_ADDRESS in the map keeps its earlier value
			// here.
			txtIP.setText("localhost");
		}
		btnLocal.setSelection(isLocal);
		
		// SWT fires Selection on both the radio being deselected and the one being selected. Both
		// listeners therefore write LOCAL, and each one's early return skips the field changes
		// when its own button is turning off.
		btnLocal.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				attributeMap.put("LOCAL", btnLocal.getSelection()?"TRUE":"FALSE");
				if (dialog != null) {
					dialog.dirty = true;
				}
				if (!btnLocal.getSelection()) {
					return;
				}
				// Switching to local locks the IP field and its wizard button and shows
				// "localhost".
				txtIP.setEnabled(false);
				enableDisableBtnIP(false);
				txtIP.setText("localhost");
			}
		});


		
		btnRemote = new Button(adapterComposite, SWT.RADIO);  
		btnRemote.setText(LocalizedText.getLocalizedString("REMOTE"));
		btnRemote.setSelection(!isLocal);

		btnRemote.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				attributeMap.put("LOCAL", btnRemote.getSelection()?"FALSE":"TRUE");
				if (dialog != null) {
					dialog.dirty = true;
				}
				if (!btnRemote.getSelection()) {
					return;
				}
				// Switching to remote unlocks the IP field and clears it, so an address must be
				// entered.
				txtIP.setEnabled(true);
				enableDisableBtnIP(true);
				txtIP.setText("");
			}
		});
		
		FormData data;
		
		data = new FormData();
		data = new FormData();
		// Rows share one scheme: labels sit 10 px from the left edge, and fields start at the 150
		// px column. Each row's top is attached 8 px below the previous row's label.
		data.top =    new FormAttachment(0, 8);
		data.left =   new FormAttachment(0, 10);
		lblIP.setLayoutData(data);

		data = new FormData();
		data.top =    new FormAttachment(0, 8);
		data.left =   new FormAttachment(0, 150);
		// Outside dialog mode, 40 px is left free on the right for the "..." button that attaches
		// just after the field.
		data.right =  new FormAttachment(100, -(isDataConnectionDialog?10:40));
		txtIP.setLayoutData(data);
		
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top =    new FormAttachment(0, 8);
			// The button starts 1 px after the field's right edge and ends 10 px from the form's
			// edge, filling the gap the field leaves.
			data.left =   new FormAttachment(txtIP, 1);
			data.right =   new FormAttachment(100, -10);
			data.height = 20;
			btnIP.setLayoutData(data);
		}

		data = new FormData();
		data.top =    new FormAttachment(lblIP, 8);
		data.left =   new FormAttachment(0, 10);
		lblPort.setLayoutData(data);

		data = new FormData();
		data.top =    new FormAttachment(lblIP, 8);
		data.left =   new FormAttachment(0, 150);
		data.right =  new FormAttachment(100, -(isDataConnectionDialog?10:40));
		txtPort.setLayoutData(data);
		
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top =    new FormAttachment(lblIP, 8);
			data.left =   new FormAttachment(txtPort, 1);
			data.right =   new FormAttachment(100, -10);
			data.height = 20;
			btnPort.setLayoutData(data);
		}

		data = new FormData();
		data.top =    new FormAttachment(lblPort, 8);
		data.left =   new FormAttachment(0, 10);
		lblTimeout.setLayoutData(data);

		data = new FormData();
		data.top =    new FormAttachment(lblPort, 8);
		data.left =   new FormAttachment(0, 150);
		// The timeout row has no wizard button, so its field always runs to 10 px from the edge in
		// either mode.
		data.right =  new FormAttachment(100, -10);
		txtTimeout.setLayoutData(data);

		
		data = new FormData();
		data.top =    new FormAttachment(lblTimeout, 8);
		data.left =   new FormAttachment(0, 10);
		lblMaxSize.setLayoutData(data);

		data = new FormData();
		data.top =    new FormAttachment(lblTimeout, 8);
		data.left =   new FormAttachment(0, 150);
		data.right =  new FormAttachment(100, -(isDataConnectionDialog?10:40));
		txtMaxSize.setLayoutData(data);
		
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top =    new FormAttachment(lblTimeout, 8);
			data.left =   new FormAttachment(txtMaxSize, 1);
			data.right =   new FormAttachment(100, -10);
			data.height = 20;
			btnMaxSize.setLayoutData(data);
		}

		
		// The check box and the radio pair line up with the field column at 150 px rather than
		// with the labels.
		data = new FormData();
		data.top =    new FormAttachment(lblMaxSize, 8);
		data.left =   new FormAttachment(0, 150);
		btnKeepAlive.setLayoutData(data);

		
		data = new FormData();
		data.top =    new FormAttachment(btnKeepAlive, 8);
		data.left =   new FormAttachment(0, 150);
		btnLocal.setLayoutData(data);
		
		data = new FormData();
		data.top =    new FormAttachment(btnKeepAlive, 8);
		// The Remote radio is placed 10 px to the right of Local on the same row.
		data.left =   new FormAttachment(btnLocal, 10);
		btnRemote.setLayoutData(data);
		
	} // end createInboundAdapter
	
	
	/**
	 * btnIP is null in dialog mode, so the null check lets createInboundAdapter call this in
	 * either mode.
	 */
	public void enableDisableBtnIP(boolean enabled) {
		if (btnIP != null) {
			btnIP.setEnabled(enabled);
		}
	}

}
