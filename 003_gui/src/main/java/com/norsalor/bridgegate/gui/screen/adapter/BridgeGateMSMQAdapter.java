/*
 * Builds and wires an SWT form for a queue connection's settings: queue type, queue name, URL,
 * Windows authentication, domain, user name, password, dead-letter, transactional mode and commit
 * mode. Each control is filled from the shared attributeMap when it is built, and writes back to
 * that map on selection or focus loss, so the map is the only state the rest of the program reads.
 * init must run first because it stores the map and mask and decides dialog mode. That mode
 * controls whether the "..." variable-picker buttons exist and how wide the text fields are. After
 * the controls are built, FormData attachments stack them in rows, and a final layout pass places
 * them.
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

/**
 * Outbound-only adapter form; createInboundAdapter builds nothing, so only the outbound controls
 * ever appear.
 */
public class BridgeGateMSMQAdapter extends AdapterBase {
	
	Composite adapterComposite;
	
	/**
	 * The five "..." picker buttons (destination name, context URL, domain, user, password) are
	 * only created outside dialog mode and stay null inside it, so any code touching them must
	 * null-check.
	 */
	Button btnUseWindowsAuth, btnNTLMv2, btnDestinationType, btnDestinationName, btnDomainName, btnContextURL, btnUserName, btnPassword, btnAutoCommit, btnTransactionalCommit;
	Label lblDestinationType, lblDestinationName, lblDomainName, lblContextURL, lblUserName, lblPassword;
	Text txtDomainName, txtDestinationName, txtContextURL, txtUserName, txtPassword;
	Combo cmbDestinationType;
	/**
	 * Check boxes whose state is stored in the map as the strings "TRUE" or "FALSE", never as
	 * booleans.
	 */
	Button chkTransactional, chkDeadletter;
	
	int leftOffset;
	
	/**
	 * Stores the inputs before building any widget, because createOutboundAdapter reads
	 * attributeMap, mask, isDataConnectionDialog and dialog as it runs. The composite parameter
	 * shadows the field here; the field is only assigned inside createOutboundAdapter.
	 */
	@Override
	public void init(Composite adapterComposite, HashMap hm, HashMap predDefMap, int mask){
		this.attributeMap = hm;
		this.predefinedAttrMap = predDefMap;
		this.mask = mask;
		// Bit 8 selects dialog mode, so the form is missing the picker buttons and instead marks
		// the DataConnectionDialog from the session as dirty on edits. For example, mask 0x18 (8 |
		// 0x10) builds the outbound form in dialog mode.
		if ((mask & 8) != 0){
			isDataConnectionDialog = true;
			dialog = (DataConnectionDialog)Session.getAttribute("DATA_CONNECTION_DIALOG");
		}
		// Bits 0x10 and 0x20 both lead to the same outbound form. If neither bit is set, no
		// controls are built, but the styles are still applied.
		if ((mask & 0x10) != 0){
			createOutboundAdapter(adapterComposite);
		}
		else if ((mask & 0x20) != 0){
			createOutboundAdapter(adapterComposite);
		}
		
		Utils.changeStyles(adapterComposite);
	}
	/**
	 * Must be set before createOutboundAdapter runs, since it is read there while building and
	 * laying out the controls.
	 */
	boolean isDataConnectionDialog = false;
	@Override
	public void createInboundAdapter(Composite comp) {
	}

	/**
	 * Null outside dialog mode; every edit listener checks it before setting dirty.
	 */
	DataConnectionDialog dialog;
	int mask;
	@Override
	public void createOutboundAdapter(Composite comp) {
		this.adapterComposite = comp;
		
		lblDestinationType = new Label(adapterComposite, SWT.NONE);
		lblDestinationType.setText(LocalizedText.getLocalizedString("LBL_QUEUE_TYPE"));
		
		cmbDestinationType = new Combo(adapterComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbDestinationType.setItems(new String[] {"PUBLIC","PRIVATE"});
		// Falls back to "PRIVATE" when the map has no PRIVATE_PUBLIC entry. That default is only
		// shown, not written to the map, until the user changes the selection.
		cmbDestinationType.setText((attributeMap.get("PRIVATE_PUBLIC") != null)? (String)attributeMap.get("PRIVATE_PUBLIC"):"PRIVATE");
		// The font is recomputed from the attribute key on load and after each change, so every
		// control's look follows its current map value.
		cmbDestinationType.setFont(getFontForControl("PRIVATE_PUBLIC"));
		cmbDestinationType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				attributeMap.put("PRIVATE_PUBLIC", cmbDestinationType.getText());
				cmbDestinationType.setFont(getFontForControl("PRIVATE_PUBLIC"));
				if (dialog != null){dialog.dirty = true;}
			}
		});
		
		lblDestinationName = new Label(adapterComposite, SWT.NONE);
		lblDestinationName.setText(LocalizedText.getLocalizedString("LBL_QUEUE_NAME"));
		
		txtDestinationName = new Text(adapterComposite, SWT.BORDER);
		txtDestinationName.setText((attributeMap.get("QUEUE_NAME") != null)? (String)attributeMap.get("QUEUE_NAME"):"");
		txtDestinationName.setFont(getFontForControl("QUEUE_NAME"));
		// Text fields commit to the map on focus loss rather than on each keystroke. A value typed
		// but never blurred is not in the map yet.
		txtDestinationName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e){
				attributeMap.put("QUEUE_NAME", txtDestinationName.getText());		
				txtDestinationName.setFont(getFontForControl("QUEUE_NAME"));
				if (dialog != null){dialog.dirty = true;}
			}
		});
		if (!isDataConnectionDialog){
			btnDestinationName = new Button(adapterComposite, SWT.PUSH);
			btnDestinationName.setText("...");
			// Hands the Text widget itself and the label text to WFSessionVarWizard2, then copies
			// whatever the widget holds back into the map once the constructor returns. If the
			// wizard does not change the text, the same value is simply written again.
			btnDestinationName.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtDestinationName);
						props.put("TYPE", lblDestinationName.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("QUEUE_NAME", txtDestinationName.getText());
						txtDestinationName.setFont(getFontForControl("QUEUE_NAME"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					};
				}
			});
		}
		
		lblContextURL = new Label(adapterComposite, SWT.NONE);
		lblContextURL.setText(LocalizedText.getLocalizedString("LBL_URL"));
		
		txtContextURL = new Text(adapterComposite, SWT.BORDER);
		txtContextURL.setText((attributeMap.get("URL") != null)? (String)attributeMap.get("URL"):"");
		txtContextURL.setFont(getFontForControl("URL"));
		txtContextURL.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e){
				attributeMap.put("URL", txtContextURL.getText());		
				txtContextURL.setFont(getFontForControl("URL"));
				if (dialog != null){dialog.dirty = true;}
			}
		});
		
		if (!isDataConnectionDialog){
			btnContextURL = new Button(adapterComposite, SWT.PUSH);
			btnContextURL.setText("...");
			btnContextURL.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtContextURL);
						props.put("TYPE", lblContextURL.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("URL", txtContextURL.getText());	
						txtContextURL.setFont(getFontForControl("URL"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					};
				}
			});
		}
		
		btnUseWindowsAuth = new Button(adapterComposite, SWT.CHECK);
		btnUseWindowsAuth.setText("Use Windows Auth.");
		// The "Use Windows Auth." box is stored under the key useNTLMv1, and only the exact string
		// "TRUE" counts as selected.
		btnUseWindowsAuth.setSelection("TRUE".equals(attributeMap.get("useNTLMv1")));
		btnUseWindowsAuth.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// This listener reads txtDomainName, txtUserName and txtPassword, which are
				// created further down. That works because the handler only runs after
				// createOutboundAdapter has finished.
				attributeMap.put("useNTLMv1", (btnUseWindowsAuth.getSelection())? "TRUE": "FALSE");
				if (!btnUseWindowsAuth.getSelection()){
					txtDomainName.setEnabled(true);
					// Null-checked because the picker buttons are absent in dialog mode.
					if(btnDomainName != null){
						btnDomainName.setEnabled(true);
					}
					txtUserName.setEnabled(true);
					if(btnUserName != null){
						btnUserName.setEnabled(true);
					}
					txtPassword.setEnabled(true);
					if(btnPassword != null){
						btnPassword.setEnabled(true);
					}
				}
				else {
					// Turning Windows auth on removes the DOMAIN, USERNAME and PASSWORD entries
					// from the map and blanks the fields. Turning it off again re-enables them,
					// but the old values are not restored.
					attributeMap.remove("DOMAIN");
					attributeMap.remove("USERNAME");
					attributeMap.remove("PASSWORD");
					txtDomainName.setText("");
					txtUserName.setText("");
					txtPassword.setText("");
					txtDomainName.setEnabled(false);
					if(btnDomainName != null){
						btnDomainName.setEnabled(false);
					}
					txtUserName.setEnabled(false);
					if(btnUserName != null){
						btnUserName.setEnabled(false);
					}
					txtPassword.setEnabled(false);
					if(btnPassword != null){
						btnPassword.setEnabled(false);
					}
				}
					
			}	
			});
		
		btnNTLMv2 = new Button(adapterComposite, SWT.CHECK);
		btnNTLMv2.setText(LocalizedText.getLocalizedString("SUPPORT_NTLMV2"));
		// NTLMv2 is independent of the Windows auth box and stays editable in either state.
		btnNTLMv2.setSelection("TRUE".equals(attributeMap.get("NTLMv2")));
		btnNTLMv2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				attributeMap.put("NTLMv2", (btnNTLMv2.getSelection())? "TRUE": "FALSE");
			}	
			});
		
		lblDomainName = new Label(adapterComposite, SWT.NONE);
		lblDomainName.setText(LocalizedText.getLocalizedString("LBL_DOMAIN"));
		
		txtDomainName = new Text(adapterComposite, SWT.BORDER);
		txtDomainName.setText((attributeMap.get("DOMAIN") != null)? (String)attributeMap.get("DOMAIN"):"");
		txtDomainName.setFont(getFontForControl("DOMAIN"));
		// Credential fields start disabled when Windows auth is already on. Only the widget text
		// is blanked here; the map entry loaded for DOMAIN is left as it was.
		txtDomainName.setEnabled(!btnUseWindowsAuth.getSelection());
		if (btnUseWindowsAuth.getSelection()){
			txtDomainName.setText("");
		}
		txtDomainName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e){
				attributeMap.put("DOMAIN", txtDomainName.getText());		
				txtDomainName.setFont(getFontForControl("DOMAIN"));
				if (dialog != null){dialog.dirty = true;}
			}
		});
		if (!isDataConnectionDialog){
			btnDomainName = new Button(adapterComposite, SWT.PUSH);
			btnDomainName.setText("...");
			btnDomainName.setEnabled(!btnUseWindowsAuth.getSelection());
			btnDomainName.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtDomainName);
						props.put("TYPE", lblDomainName.getText());
						new WFSessionVarWizard2(props, true);	
						attributeMap.put("DOMAIN", txtDomainName.getText());	
						txtDomainName.setFont(getFontForControl("DOMAIN"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					};
				}
			});
		}
		
		lblUserName = new Label(adapterComposite, SWT.NONE);
		lblUserName.setText(LocalizedText.getLocalizedString("LBL_USERNAME"));
		
		txtUserName = new Text(adapterComposite, SWT.BORDER);
		txtUserName.setText((attributeMap.get("USERNAME") != null)? (String)attributeMap.get("USERNAME"):"");
		txtUserName.setFont(getFontForControl("USERNAME"));
		txtUserName.setEnabled(!btnUseWindowsAuth.getSelection());
		if (btnUseWindowsAuth.getSelection()){
			txtUserName.setText("");
		}
		txtUserName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e){
				attributeMap.put("USERNAME", txtUserName.getText());	
				txtUserName.setFont(getFontForControl("USERNAME"));
				if (dialog != null){dialog.dirty = true;}
			}
		});
		if (!isDataConnectionDialog){
			btnUserName = new Button(adapterComposite, SWT.PUSH);
			btnUserName.setText("...");
			btnUserName.setEnabled(!btnUseWindowsAuth.getSelection());
			btnUserName.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtUserName);
						props.put("TYPE", lblUserName.getText());
						new WFSessionVarWizard2(props, true);	
						attributeMap.put("USERNAME", txtUserName.getText());	
						txtUserName.setFont(getFontForControl("USERNAME"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					};
				}
			});
		}
		
		lblPassword = new Label(adapterComposite, SWT.NONE);
		lblPassword.setText(LocalizedText.getLocalizedString("LBL_PASSWORD"));
		
		txtPassword = new Text(adapterComposite, SWT.BORDER);
		// Setting the echo character masks the password on screen. The map and the wizard still
		// receive the plain text through getText.
		txtPassword.setEchoChar('*');
		txtPassword.setText((attributeMap.get("PASSWORD") != null)? (String)attributeMap.get("PASSWORD"):"");
		txtPassword.setFont(getFontForControl("PASSWORD"));
		txtPassword.setEnabled(!btnUseWindowsAuth.getSelection());
		if (btnUseWindowsAuth.getSelection()){
			txtPassword.setText("");
		}
		txtPassword.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e){
				attributeMap.put("PASSWORD", txtPassword.getText());		
				txtPassword.setFont(getFontForControl("PASSWORD"));
				if (dialog != null){dialog.dirty = true;}
			}
		});
		if (!isDataConnectionDialog){
			btnPassword = new Button(adapterComposite, SWT.PUSH);
			btnPassword.setText("...");
			btnPassword.setEnabled(!btnUseWindowsAuth.getSelection());
			btnPassword.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtPassword);
						props.put("TYPE", lblPassword.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("PASSWORD", txtPassword.getText());	
						txtPassword.setFont(getFontForControl("PASSWORD"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					};
				}
			});
		}
		
		chkDeadletter = new Button(adapterComposite, SWT.CHECK);
		chkDeadletter.setText("Deadletter");
		chkDeadletter.setSelection("TRUE".equals(attributeMap.get("DEADLETTER")));
		chkDeadletter.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				attributeMap.put("DEADLETTER", (chkDeadletter.getSelection())? "TRUE": "FALSE");
			}	
			});
		
		chkTransactional = new Button(adapterComposite, SWT.CHECK);
		chkTransactional.setText("Transactional");
		chkTransactional.setSelection("TRUE".equals(attributeMap.get("TRANSACTIONAL")));
		// Only this box enables or disables the two commit-mode radios. Their selection and the
		// MSMQ_AUTOCOMMIT value are left unchanged when they are disabled.
		chkTransactional.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				attributeMap.put("TRANSACTIONAL", (chkTransactional.getSelection())? "TRUE": "FALSE");
				if (!chkTransactional.getSelection()){
					btnAutoCommit.setEnabled(false);
					btnTransactionalCommit.setEnabled(false);
				}
				else {
					btnAutoCommit.setEnabled(true);
					btnTransactionalCommit.setEnabled(true);
				}
					
			}	
			});
		
		btnAutoCommit = new Button(adapterComposite, SWT.RADIO);
		btnAutoCommit.setText(LocalizedText.getLocalizedString("LBL_AUTO_COMMIT"));
		// The commit radios start enabled only when TRANSACTIONAL is "TRUE", which mirrors the
		// check box listener above.
		btnAutoCommit.setEnabled("TRUE".equals(attributeMap.get("TRANSACTIONAL")));
		btnAutoCommit.setSelection("TRUE".equals(attributeMap.get("MSMQ_AUTOCOMMIT")));
		// In SWT, selecting one radio among siblings deselects the other, and both fire Selection.
		// Clicking "transactional commit" therefore writes FALSE twice (once from each listener),
		// so the two handlers always agree.
		btnAutoCommit.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					if (btnAutoCommit.getSelection()){
						attributeMap.put("MSMQ_AUTOCOMMIT", "TRUE");
					}
					else{
						attributeMap.put("MSMQ_AUTOCOMMIT", "FALSE");
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		btnTransactionalCommit = new Button(adapterComposite, SWT.RADIO);
		btnTransactionalCommit.setText(LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT"));
		btnTransactionalCommit.setEnabled("TRUE".equals(attributeMap.get("TRANSACTIONAL")));
		// Selected whenever MSMQ_AUTOCOMMIT is anything other than "TRUE", including absent. So
		// exactly one of the two radios starts selected.
		btnTransactionalCommit.setSelection(!"TRUE".equals(attributeMap.get("MSMQ_AUTOCOMMIT")));
		btnTransactionalCommit.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					if (btnTransactionalCommit.getSelection()){
						attributeMap.put("MSMQ_AUTOCOMMIT", "FALSE");
					}
					else{
						attributeMap.put("MSMQ_AUTOCOMMIT", "TRUE");
					}
				}  catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// Every row puts its label at x=10 and its input at x=150, and attaches its top 8px below
		// the previous row's label.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblDestinationType.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbDestinationType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblDestinationType, 8);
		data.left = new FormAttachment(0, 10);
		lblDestinationName.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(lblDestinationType, 8);
		data.left = new FormAttachment(0, 150);
		// The right inset of -40 leaves room for the picker button. The button spans from 1px past
		// the text's right edge to 10px from the parent edge, so it is 29px wide (40 - 10 - 1) and
		// 20px high.
		data.right = new FormAttachment(100, (!isDataConnectionDialog)? -40:-10);
		txtDestinationName.setLayoutData(data);
		if (!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblDestinationType, 8);
			data.left = new FormAttachment(txtDestinationName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnDestinationName.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblDestinationName, 8);
		data.left = new FormAttachment(0, 10);
		lblContextURL.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(lblDestinationName, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog)? -40:-10);
		txtContextURL.setLayoutData(data);
		if (!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblDestinationName, 8);
			data.left = new FormAttachment(txtContextURL, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnContextURL.setLayoutData(data);
		}
		
		// The Windows auth and NTLMv2 boxes share one row, with NTLMv2 10px to the right of the
		// first box. The domain row then attaches below btnUseWindowsAuth rather than below a
		// label.
		data = new FormData();
		data.top = new FormAttachment(lblContextURL, 8);
		data.left = new FormAttachment(0, 10);
		btnUseWindowsAuth.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(lblContextURL, 8);
		data.left = new FormAttachment(btnUseWindowsAuth, 10);
		btnNTLMv2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnUseWindowsAuth, 8);
		data.left = new FormAttachment(0, 10);
		lblDomainName.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(btnUseWindowsAuth, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog)? -40:-10);
		txtDomainName.setLayoutData(data);
		if (!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(btnUseWindowsAuth, 8);
			data.left = new FormAttachment(txtDomainName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnDomainName.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblDomainName, 8);
		data.left = new FormAttachment(0, 10);
		lblUserName.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(lblDomainName, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog)? -40:-10);
		txtUserName.setLayoutData(data);
		if (!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblDomainName, 8);
			data.left = new FormAttachment(txtUserName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnUserName.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblUserName, 8);
		data.left = new FormAttachment(0, 10);
		lblPassword.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(lblUserName, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog)? -40:-10);
		txtPassword.setLayoutData(data);
		if (!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblUserName, 8);
			data.left = new FormAttachment(txtPassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnPassword.setLayoutData(data);
		}
		
		// Dead-letter and transactional each take their own row. The two commit radios share the
		// last row, 20px apart.
		data = new FormData();
		data.top = new FormAttachment(lblPassword, 8);
		data.left = new FormAttachment(0, 10);
		chkDeadletter.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(chkDeadletter, 8);
		data.left = new FormAttachment(0, 10);
		chkTransactional.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(chkTransactional, 8);
		data.left = new FormAttachment(0, 10);
		btnAutoCommit.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(chkTransactional, 8);
		data.left = new FormAttachment(btnAutoCommit, 20);
		btnTransactionalCommit.setLayoutData(data);
		
		// A layout with changed=true flushes cached sizes so that the newly created children are
		// measured and placed.
		adapterComposite.layout(true);
	}

}
