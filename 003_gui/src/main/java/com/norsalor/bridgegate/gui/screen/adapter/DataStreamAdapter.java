/*
 * Builds an SWT panel for a data-stream adapter where the user picks whether to call a workflow,
 * which workflow group and workflow, and concurrency, distribution, thread-limit and
 * error-ignoring options, storing each choice as a string in the inherited attribute map. init
 * records the maps and mask, builds the controls for the outbound case, then
 * populateItemProperties restores checkbox state and calls loadWorkflowGroupSelection, which fills
 * the group combo and then the workflow combo. User edits flow through saveWorkflowGroupSelection
 * and saveWorkflowSelection. These check on disk whether the group directory or workflow XML file
 * exists under the account root, and mark a missing one with a trailing "*" on its label and a
 * visible warning label. Names containing "%" are never given that missing marking.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class DataStreamAdapter extends AdapterBase {
	
	Composite adapterComposite;
	
	Label lblSendData, lblWorkflowGroups, lblWorkflow, lblMaxConcurrent, lblWorkflowGroupMissing, 
		lblWorkflowMissing;
	
	Combo cmbSendData, cmbWorkflowGroups, cmbWorkflow;
	
	Button btnUseCallWorkflow, btnRunConcurrent, btnRunDistributed, btnWorkflowGroup, btnWorkflow, btnIgnoreCWFErrors;
	
	Text txtMaxConcurrent;
	
	/**
	 * Set from mask bit 8; chooses the left offsets (0 instead of 140) and the combo right margins
	 * (-10 instead of -40) in the outbound layout.
	 */
	boolean isDataConnectionDialog = false;
	
	/**
	 * Fetched from the session attribute DATA_CONNECTION_DIALOG only when mask bit 8 is set;
	 * otherwise stays null.
	 */
	DataConnectionDialog dialog;
	
	/**
	 * Bit flags read by init: 8 marks the data-connection dialog, 0x10 inbound and 0x20 outbound;
	 * inbound is tested first, so a mask with both bits builds only the inbound side.
	 */
	int mask;
	
	@SuppressWarnings("rawtypes")
	public void init(Composite adapterComposite, HashMap attributes, HashMap predefinedAttributes, int mask) {
		
		this.attributeMap = attributes;
		this.predefinedAttrMap = predefinedAttributes;
		this.mask = mask;
		
		if ((mask & 8) != 0) {
			this.isDataConnectionDialog = true;
			this.dialog = (DataConnectionDialog) Session.getAttribute(
				"DATA_CONNECTION_DIALOG");
		}
		
		// With neither 0x10 nor 0x20 set, no controls are built, and the later null checks make
		// populateItemProperties do nothing.
		if ((mask & 0x10) != 0)
			createInboundAdapter(adapterComposite);
		else if ((mask & 0x20) != 0)
			createOutboundAdapter(adapterComposite);
		
		// Must run after the controls exist, because it sets their selections and fills the combos
		// from the attribute map.
		populateItemProperties();
		Utils.changeStyles(adapterComposite);
	}
	
	
	public void createOutboundAdapter(Composite composite) {
		
		adapterComposite = composite;
		
		// Empty label pinned at the top-left (offset 10) that serves as the anchor every
		// left-aligned row attaches to.
		Label leftPosit = new Label(adapterComposite, SWT.NONE);
		
		leftPosit.setText("");
		
		btnUseCallWorkflow = new Button(adapterComposite, SWT.CHECK);
		btnUseCallWorkflow.setText(LocalizedText.getLocalizedString("LBL_DATASTREAM_USE_CALL_WORKFLOW"));
		
		//load initial state
		btnUseCallWorkflow.setSelection("TRUE".equals(attributeMap.get("USE_CALL_WF_FOR_DATASTREAM")));
		
		// Re-enables or disables every call-workflow control first, then persists the checkbox as
		// TRUE or FALSE under USE_CALL_WF_FOR_DATASTREAM.
		btnUseCallWorkflow.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				enableDisableCallWorkflowItems();
				attributeMap.put("USE_CALL_WF_FOR_DATASTREAM", 
					btnUseCallWorkflow.getSelection() ? "TRUE" : "FALSE");
			}
		});
		
		lblWorkflowGroups = new Label(adapterComposite, SWT.NONE);
		lblWorkflowGroups.setText(LocalizedText.getLocalizedString("LBL_WF_GROUP"));
		
		cmbWorkflowGroups = new Combo(adapterComposite, SWT.BORDER);
		
		cmbWorkflowGroups.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					saveWorkflowGroupSelection(cmbWorkflowGroups.getText());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// Saves on focus loss only when the text differs from the stored CWF_WF_GROUP. An
		// unconditional save would reload the workflow list and overwrite the stored workflow with
		// the group's first entry whenever focus merely passed through.
		cmbWorkflowGroups.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				try {
					if (!cmbWorkflowGroups.getText().equals(attributeMap.get("CWF_WF_GROUP")))
						saveWorkflowGroupSelection(cmbWorkflowGroups.getText());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		lblWorkflow = new Label(adapterComposite, SWT.NONE);
		lblWorkflow.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_TO_CALL"));
		
		cmbWorkflow = new Combo(adapterComposite, SWT.BORDER);
		
		cmbWorkflow.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					saveWorkflowSelection(cmbWorkflow.getText(), cmbWorkflowGroups.getText());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// Unlike the group combo, this saves on every focus loss, so text typed directly into the
		// combo is stored even if it is not one of the listed items.
		cmbWorkflow.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event e) {
				try {
					saveWorkflowSelection(cmbWorkflow.getText(), cmbWorkflowGroups.getText());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		btnWorkflow = new Button(adapterComposite, SWT.PUSH);
		btnWorkflow.setText("...");
		
		// Passes the workflow combo to WFSessionVarWizard2 as TXT_REMOTE along with its current
		// text, then saves whatever text the combo holds once that call returns.
		btnWorkflow.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {					
					@SuppressWarnings("rawtypes")
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", cmbWorkflow);
					props.put("TYPE", cmbWorkflow.getText());
					new WFSessionVarWizard2(props, true);
					
					saveWorkflowSelection(cmbWorkflow.getText(), cmbWorkflowGroups.getText());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		btnWorkflowGroup = new Button(adapterComposite, SWT.PUSH);
		btnWorkflowGroup.setText("...");
		
		// Calls saveWorkflowSelection rather than saveWorkflowGroupSelection, so the group text is
		// stored together with the current workflow without refilling the workflow list.
		btnWorkflowGroup.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {					
					@SuppressWarnings("rawtypes")
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", cmbWorkflowGroups);
					props.put("TYPE", cmbWorkflowGroups.getText());
					new WFSessionVarWizard2(props, true);
					
					saveWorkflowSelection(cmbWorkflow.getText(), cmbWorkflowGroups.getText());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// Both warning labels start hidden; the load and save methods show them when the named
		// group or workflow cannot be found.
		lblWorkflowGroupMissing = new Label(adapterComposite, SWT.LEFT | SWT.WRAP);
		lblWorkflowGroupMissing.setText(LocalizedText.getLocalizedString("LBL_WF_GROUP_MISSING"));
		lblWorkflowGroupMissing.setVisible(false);
		
		lblWorkflowMissing = new Label(adapterComposite, SWT.LEFT | SWT.WRAP);
		lblWorkflowMissing.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_TO_CALL_MISSING"));
		lblWorkflowMissing.setVisible(false);
		
		// Starts disabled; the real enabled state is set by enableDisableCallWorkflowItems and
		// populateItemProperties once all controls exist.
		btnRunConcurrent = new Button(adapterComposite, SWT.CHECK);
		btnRunConcurrent.setEnabled(false);
		btnRunConcurrent.setText(LocalizedText.getLocalizedString("LBL_DATASTREAM_RUN_CONCURRENTLY"));
		
		// Distributed running is only allowed together with concurrent running. Unchecking
		// concurrent therefore forces CWF_RUN_DISTRIBUTED to FALSE and clears and disables that
		// checkbox.
		btnRunConcurrent.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					attributeMap.put("CWF_RUN_CONCURRENT", 
						btnRunConcurrent.getSelection() ? "TRUE" : "FALSE");
					if (btnRunConcurrent.getSelection()) {
						btnRunDistributed.setEnabled(true);
					} else {
						attributeMap.put("CWF_RUN_DISTRIBUTED", "FALSE");
						btnRunDistributed.setSelection(false);
						btnRunDistributed.setEnabled(false);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
				
		btnRunDistributed = new Button(adapterComposite, SWT.CHECK);
		btnRunDistributed.setEnabled(false);
		btnRunDistributed.setText(LocalizedText.getLocalizedString("LBL_DATASTREAM_RUN_DISTRIBUTED"));
		
		btnRunDistributed.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					attributeMap.put("CWF_RUN_DISTRIBUTED", 
						btnRunDistributed.getSelection() ? "TRUE" : "FALSE");
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		lblMaxConcurrent = new Label(adapterComposite, SWT.NONE);
    	lblMaxConcurrent.setEnabled(false);
    	lblMaxConcurrent.setText(LocalizedText.getLocalizedString("LBL_MAX_CONCURRENT_CALL_WF_THREADS"));
    	lblMaxConcurrent.setVisible(true);
    	lblMaxConcurrent.setFont(Session.getDefaultSystemFont());
    	
    	txtMaxConcurrent = new Text(adapterComposite, SWT.BORDER);
    	txtMaxConcurrent.setEnabled(false);
    	txtMaxConcurrent.setVisible(true);
    	txtMaxConcurrent.setEnabled(false);
    	// Three characters cap the typed thread count at 999; keystrokes are also passed through
    	// Utils.checkInteger.
    	txtMaxConcurrent.setTextLimit(3);
    	txtMaxConcurrent.addKeyListener(new KeyAdapter() {
    		public void keyPressed(KeyEvent evt) {
    			Utils.checkInteger(evt);
    		}
    	});
    	
    	// Stores the raw text when focus leaves, so an emptied field is saved as an empty string,
    	// not as 0.
    	txtMaxConcurrent.addFocusListener(new FocusAdapter() {
    		public void focusLost(FocusEvent e) {
    			try {
    				attributeMap.put("CWF_MAX_CONCURRENT_THREADS", txtMaxConcurrent.getText());
    			} catch (Throwable t) {
    				new ExceptionScreen(t);
    			}
    		}
    	});
    	
    	// Shows 0 when no CWF_MAX_CONCURRENT_THREADS is stored; nothing is written to the map
    	// until the field loses focus.
    	txtMaxConcurrent.setText(attributeMap.get("CWF_MAX_CONCURRENT_THREADS") != null ? 
    		(String) attributeMap.get("CWF_MAX_CONCURRENT_THREADS") : "0");
		
    	btnIgnoreCWFErrors = new Button(adapterComposite, SWT.CHECK);
		btnIgnoreCWFErrors.setEnabled(false);
		btnIgnoreCWFErrors.setText(LocalizedText.getLocalizedString("LBL_IGNORE_CWF_ERRORS"));
		
		btnIgnoreCWFErrors.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					attributeMap.put("CWF_IGNORE_ERRORS", 
						btnIgnoreCWFErrors.getSelection() ? "TRUE" : "FALSE");
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// Applies the use-call-workflow checkbox state loaded above. populateItemProperties runs
		// later and re-disables the distributed checkbox when concurrent running is off.
		enableDisableCallWorkflowItems();
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		leftPosit.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(leftPosit, 0);
		// Every row below leftPosit is indented 140 pixels in normal mode and 0 inside the
		// data-connection dialog.
		data.left = new FormAttachment(leftPosit, isDataConnectionDialog ? 0 : 140);
		btnUseCallWorkflow.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnUseCallWorkflow, 8);
		data.left = new FormAttachment(leftPosit, isDataConnectionDialog ? 0 : 140);
		lblWorkflowGroups.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnUseCallWorkflow, 8);
		data.left = new FormAttachment(lblWorkflowGroups, 10);
		// Leaves room at the right edge for the "..." button, which attaches to the combo's right
		// side and stretches to 10 pixels from the edge.
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		cmbWorkflowGroups.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnUseCallWorkflow, 8);
		data.left = new FormAttachment(cmbWorkflowGroups, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnWorkflowGroup.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowGroups, 8);
		data.left = new FormAttachment(leftPosit, isDataConnectionDialog ? 0 : 140);
		lblWorkflow.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowGroups, 8);
		data.left = new FormAttachment(lblWorkflow, 10);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		cmbWorkflow.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowGroups, 8);
		data.left = new FormAttachment(cmbWorkflow, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnWorkflow.setLayoutData(data);
		
		// Options rows attach to the workflow label plus 10, so they line up with the left edge of
		// the combos.
		data = new FormData();
		data.top = new FormAttachment(btnWorkflow, 2);
		data.left = new FormAttachment(lblWorkflow, 10);
		btnRunConcurrent.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnWorkflow, 2);
		data.left = new FormAttachment(btnRunConcurrent, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 15;
		btnRunDistributed.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnRunDistributed, 2);
		data.left = new FormAttachment(lblWorkflow, 10);
		data.width = 20;
		txtMaxConcurrent.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnRunDistributed, 2);
		data.left = new FormAttachment(txtMaxConcurrent, 10);
		data.right = new FormAttachment(100, -10);
		lblMaxConcurrent.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtMaxConcurrent, 2);
		data.left = new FormAttachment(lblWorkflow, 10);
		data.height = 15;
		btnIgnoreCWFErrors.setLayoutData(data);
		
		// The warning labels span the full width below all options, the workflow warning stacked
		// under the group warning.
		data = new FormData();
		data.top = new FormAttachment(btnIgnoreCWFErrors, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblWorkflowGroupMissing.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowGroupMissing, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblWorkflowMissing.setLayoutData(data);
	}
	
	
	/**
	 * Only records the composite and builds no controls, so the null checks in the load methods
	 * skip all loading for inbound adapters.
	 */
	public void createInboundAdapter(Composite composite) {
		adapterComposite = composite;
	}
	
	
	/**
	 * Precondition: the outbound controls must already exist, since none of these calls is
	 * null-checked. Each control's enabled state simply follows the use-call-workflow checkbox.
	 */
	public void enableDisableCallWorkflowItems() {
		lblWorkflowGroups.setEnabled(btnUseCallWorkflow.getSelection());
		cmbWorkflowGroups.setEnabled(btnUseCallWorkflow.getSelection());
		btnWorkflowGroup.setEnabled(btnUseCallWorkflow.getSelection());
		lblWorkflow.setEnabled(btnUseCallWorkflow.getSelection());
		cmbWorkflow.setEnabled(btnUseCallWorkflow.getSelection());
		btnWorkflow.setEnabled(btnUseCallWorkflow.getSelection());
		btnRunConcurrent.setEnabled(btnUseCallWorkflow.getSelection());
		btnRunDistributed.setEnabled(btnUseCallWorkflow.getSelection());
		lblMaxConcurrent.setEnabled(btnUseCallWorkflow.getSelection());
		txtMaxConcurrent.setEnabled(btnUseCallWorkflow.getSelection());
		lblWorkflowGroupMissing.setEnabled(btnUseCallWorkflow.getSelection());
		lblWorkflowMissing.setEnabled(btnUseCallWorkflow.getSelection());
		btnIgnoreCWFErrors.setEnabled(btnUseCallWorkflow.getSelection());
	}
	
	
	/**
	 * Fills the group combo from Utils and selects the stored CWF_WF_GROUP. It then delegates to
	 * loadWorkflowSelection for the same group, so the workflow list always matches the displayed
	 * group.
	 */
	private synchronized void loadWorkflowGroupSelection() {
		
		if (cmbWorkflowGroups != null && !cmbWorkflowGroups.isDisposed()) {
		
			cmbWorkflowGroups.setItems(Utils.getWorkflowGroupNamesForCombo());
			
			String wfGroupName = attributeMap.get("CWF_WF_GROUP") != null ? 
				(String) attributeMap.get("CWF_WF_GROUP") : null;
	
			// A stored group that is not in the list is added, so the combo can still display it;
			// unless it contains "%", it is marked missing.
			if (wfGroupName != null) {
				if (cmbWorkflowGroups.indexOf(wfGroupName) != -1) {
					cmbWorkflowGroups.setText(wfGroupName);
					loadWorkflowSelection(wfGroupName);
				} else {
					cmbWorkflowGroups.add(wfGroupName);
					cmbWorkflowGroups.setText(wfGroupName);
					
					if (!wfGroupName.contains("%")) {
						// Appends "*" without checking for an existing one, which relies on this
						// running once per panel build.
						lblWorkflowGroups.setText(lblWorkflowGroups.getText() + "*");
						lblWorkflowGroupMissing.setVisible(true);
					}
					
					loadWorkflowSelection(wfGroupName);
				}
			} else {
				// No stored group: falls back to WorkflowController's selected group and writes it
				// to CWF_WF_GROUP, so it is persisted without any user action.
				WorkflowGroup workflowGroup = WorkflowController.getSelectedWorkflowGroup();
				if (workflowGroup != null && workflowGroup.getName() != null) {
					wfGroupName = workflowGroup.getName();
					cmbWorkflowGroups.setText(wfGroupName);
					attributeMap.put("CWF_WF_GROUP", wfGroupName);
					loadWorkflowSelection(wfGroupName);
				}
			}
		}
	}
	
	
	/**
	 * Lists the workflows of the given group and selects the stored CWF_WORKFLOW, adding it to the
	 * list if absent. With nothing stored, it picks the first entry.
	 */
	private synchronized void loadWorkflowSelection(String wfGroupName) {
		
		cmbWorkflow.removeAll();
		cmbWorkflow.setItems(Utils.getWorkflowNamesForCombo(wfGroupName));
		
		String workflowName = attributeMap.get("CWF_WORKFLOW") != null ? 
			(String) attributeMap.get("CWF_WORKFLOW") : null;
		
		if (workflowName != null) {
			if (cmbWorkflow.indexOf(workflowName) != -1) {
				cmbWorkflow.setText(workflowName);
			} else {
				cmbWorkflow.add(workflowName);
				cmbWorkflow.setText(workflowName);
				
				if (!workflowName.contains("%")) {
					lblWorkflow.setText(lblWorkflow.getText() + "*");
					lblWorkflowMissing.setVisible(true);
				}
				
				// SWT's Combo.remove(String) throws when the string is not present, so a missing
				// EMPTY_COMBO placeholder is ignored here.
				try {
					cmbWorkflow.remove(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				} catch (Exception ex) {}
			}
		} else {
			// With no stored workflow, the first entry is selected and saved unless it is the
			// EMPTY_COMBO or SELECT placeholder. For example, a list [FlowA, FlowB] stores
			// CWF_WORKFLOW=FlowA, while an empty group stores nothing.
			cmbWorkflow.select(0);
			String workflow = cmbWorkflow.getText();
			if (!workflow.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) && 
				!workflow.equals(LocalizedText.getLocalizedString("SELECT")))
				attributeMap.put("CWF_WORKFLOW", workflow);
		}
	}
	
	
	/**
	 * Restores the error-ignore, concurrent and distributed checkboxes from the map, skipping
	 * controls that were never created or are disposed, then loads the combos.
	 */
	protected void populateItemProperties() {
		
		boolean ingnoreCWFErrors = "TRUE".equals(attributeMap.get("CWF_IGNORE_ERRORS"));
    	if (btnIgnoreCWFErrors != null && !btnIgnoreCWFErrors.isDisposed())
    		btnIgnoreCWFErrors.setSelection(ingnoreCWFErrors);
    	
    	boolean runConcurrent = "TRUE".equals(attributeMap.get("CWF_RUN_CONCURRENT"));
    	if (btnRunConcurrent != null && !btnRunConcurrent.isDisposed()) {
    		btnRunConcurrent.setSelection(runConcurrent);
    		
    		if (runConcurrent) {
    			btnRunDistributed.setSelection("TRUE".equals(attributeMap.get("CWF_RUN_DISTRIBUTED")));
    			btnRunDistributed.setEnabled(true);
    		} else {
    			// Writes CWF_RUN_DISTRIBUTED=FALSE into the map whenever concurrent running is
    			// off, even if the user changed nothing.
    			attributeMap.put("CWF_RUN_DISTRIBUTED", "FALSE");
    			btnRunDistributed.setSelection(false);
    			btnRunDistributed.setEnabled(false);
    		}
    	}
		
		loadWorkflowGroupSelection();
	}
	
	
	/**
	 * Three cases, tested in this order: a "%" in the group or the current workflow text stores
	 * the group and reloads its list with no file check. A placeholder clears the group, workflow
	 * and account. Any other name is checked on disk, stored, and its first workflow selected and
	 * saved.
	 */
	private synchronized void saveWorkflowGroupSelection(String wfGroupName) {
		
		if (wfGroupName.contains("%") || cmbWorkflow.getText().contains("%")) {
			attributeMap.put("CWF_WF_GROUP", wfGroupName);
			loadWorkflowSelection(wfGroupName);
		} else if (wfGroupName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
			wfGroupName.equals(LocalizedText.getLocalizedString("SELECT"))) {
			cmbWorkflow.removeAll();
			cmbWorkflow.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			cmbWorkflow.setText(cmbWorkflow.getItem(0));
			attributeMap.remove("CWF_WF_GROUP");
			attributeMap.remove("CWF_WORKFLOW");
			attributeMap.remove("CWF_ACCOUNT");
			
			if (lblWorkflowGroups.getText().endsWith("*")) {
				String label = lblWorkflowGroups.getText();
				label = label.substring(0, label.length() -1);
				lblWorkflowGroups.setText(label);
			}
			
			lblWorkflowGroupMissing.setVisible(false);
		} else {
			BridgeGateController bc = BridgeGateController.getInstance();
			
			String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
			// The group is expected to be a directory at accountRoot/accountName/groupName, for
			// example root/acct1/Group1.
			File file = new File(bc.getAccountRootDir() + File.separator + 
				accountName + File.separator + wfGroupName);
			
			if (file.exists()) {
				if (lblWorkflowGroups.getText().endsWith("*")) {
					String label = lblWorkflowGroups.getText();
					label = label.substring(0, label.length() -1);
					lblWorkflowGroups.setText(label);
				}
				
				lblWorkflowGroupMissing.setVisible(false);
			} else {
				if (!lblWorkflowGroups.getText().endsWith("*"))
					lblWorkflowGroups.setText(lblWorkflowGroups.getText() + "*");
				
				lblWorkflowGroupMissing.setVisible(true);
			}
			
			file = null;
			
			// Changing group replaces the stored workflow with the new group's first entry. If
			// that entry is a placeholder, saveWorkflowSelection removes CWF_WORKFLOW instead.
			attributeMap.put("CWF_WF_GROUP", wfGroupName);
			cmbWorkflow.removeAll();
			cmbWorkflow.setItems(Utils.getWorkflowNamesForCombo(wfGroupName));
			cmbWorkflow.select(0);
			saveWorkflowSelection(cmbWorkflow.getText(), wfGroupName);
		}
	}
	
	
	/**
	 * A placeholder name removes the workflow and account keys and clears the missing marks. Any
	 * other name stores the group, workflow and current session account, then checks for the
	 * workflow's XML file.
	 */
	private synchronized void saveWorkflowSelection(String wfName, String wfGroupName) {
		
		if (wfName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
			wfName.equals(LocalizedText.getLocalizedString("SELECT"))) {
			attributeMap.remove("CWF_WORKFLOW");
			attributeMap.remove("CWF_ACCOUNT");
			
			if (lblWorkflow.getText().endsWith("*")) {
				String label = lblWorkflow.getText();
				label = label.substring(0, label.length() -1);
				lblWorkflow.setText(label);
			}
			
			lblWorkflowMissing.setVisible(false);
		} else {
			attributeMap.put("CWF_WF_GROUP", wfGroupName);
			attributeMap.put("CWF_WORKFLOW", wfName);
			attributeMap.put("CWF_ACCOUNT", Session.getAttribute("ACCOUNT_NAME"));
			
			BridgeGateController bc = BridgeGateController.getInstance();
			String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
			// For group Group1 and workflow Flow1 under account acct1, the file checked is
			// root/acct1/Group1/Flow1.xml.
			File file = new File(bc.getAccountRootDir() + File.separator + 
				accountName + File.separator + wfGroupName + File.separator + wfName + ".xml");
			
			if (file.exists()) {
				if (lblWorkflow.getText().endsWith("*")) {
					String label = lblWorkflow.getText();
					label = label.substring(0, label.length() -1);
					lblWorkflow.setText(label);
				}
				
				lblWorkflowMissing.setVisible(false);
			} else if (!wfGroupName.contains("%") && !wfName.contains("%")) {
				if (!lblWorkflow.getText().endsWith("*"))
					lblWorkflow.setText(lblWorkflow.getText() + "*");
				
				lblWorkflowMissing.setVisible(true);
			}
			
			file = null;
		}
	}
}
