/*
 * Builds a scrollable tab page that shows and edits the properties of the workflow in
 * WorkflowController.selectedWorkflow: its enabled state, transaction logging level, processing
 * mode and thread count, priority, high-volume limit and data archiving. The constructor stacks
 * four sections, one under the other, and wires each control's listener to write directly into
 * that one shared Workflow object. Only near the end of the constructor does it read the workflow
 * back to set the initial selections. When ClientController.getProductType() is non-null, the
 * logging and archive options start disabled and the workflow is forced to logging level 2,
 * process-only-once and no archiving. allowWorkflowProcessing and resetWorkflowProcessing then
 * decide whether the processing options are enabled, based on the first GetData's ADAPTER_TYPE.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.Workflow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class WorkflowPropertiesScreen extends WorkflowScreenBase {

	/**
	 * Taken from the session in the constructor and used as the parent of every message box this
	 * screen opens.
	 */
	Shell shell = null;
	Composite workflowPropertiesComposite = null;
	/**
	 * These controls are fields rather than locals because listeners and resetWorkflowProcessing
	 * reach them after construction. Some listeners also refer to buttons that are created further
	 * down the constructor.
	 */
	Button btnSequential = null,btnConcurrent = null,btnProcessAllData = null,btnProcessOnlyOnce = null;
	Button btnBypassIncompleteWFManager = null,btnProcessHighVolume = null,btnWorkflowEnabled = null,btnWorkflowDisabled = null;
	Button btnLargeXlateOption = null;
	Button btnLogBAM = null,btnPriorityDDD = null;
	Text txtConcurrent = null,txtPriority = null,txtHighVolume = null;
	Label lblHighMax = null;
	/**
	 * The same object as WorkflowController.selectedWorkflow at construction time. Every listener
	 * mutates it in place, so edits take effect as soon as a control changes.
	 */
	Workflow workflow = null;

	/**
	 * tabFolder is the parent of the scroller, and tabItem receives the scroller as its control
	 * once all sections are built. Widgets are created first and their initial selections are
	 * restored from the workflow afterwards, so the restore code can set every related control
	 * together.
	 */
	public WorkflowPropertiesScreen(final TabFolder tabFolder,final TabItem tabItem) {
System.out.println("<WorkflowPropertiesScreen> loading...");
		
		// The shell stored under "SHELL" in the session is cast without a check.
		shell = (Shell) Session.getAttribute("SHELL");
		
		// creates a canvas to hold the scrolled composite
		// necessary so when the window is too small, 
		// user can scoll to see data
		final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// Below 200 by 500 pixels the scroller shows scrollbars. Above that size, the two expand
		// flags stretch the content to fill the tab.
		scroller.setMinWidth(200);
		scroller.setMinHeight(500);
				
		workflowPropertiesComposite = new Composite(scroller, SWT.NONE);
		workflowPropertiesComposite.setLayout(new FormLayout());
		
		// Read once. If it is null, the controls are still built, but every block guarded by
		// workflow != null is skipped, so those controls keep their built-in defaults.
		workflow = WorkflowController.selectedWorkflow;
		
		/*
		 * Workflow State
		 */
		final Composite workflowStateComposite = new Composite(workflowPropertiesComposite, SWT.NONE);
		workflowStateComposite.setLayout(new FormLayout());
		
		// labels
		Label lblWorkflowState = new Label(workflowStateComposite, SWT.NONE);
		lblWorkflowState.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_STATE"));

		lblWorkflowState.setFont(Session.getDefaultSystemFontAsBold());
		
		// Workflow State
		btnWorkflowEnabled = new Button(workflowStateComposite, SWT.RADIO);
		btnWorkflowEnabled.setText(LocalizedText.getLocalizedString("TXT_WORKFLOW_ENABLED"));
		btnWorkflowEnabled.setSelection(true);
		btnWorkflowEnabled.setVisible(true);
		btnWorkflowEnabled.setEnabled(true);
		// Overrides the true set just above. Only the exact string "ENABLED" selects this radio,
		// so with any other state, or no workflow, it stays unselected.
		btnWorkflowEnabled.setSelection((workflow != null ? "ENABLED".equals(workflow.getWorkflowState()) : false));
		btnWorkflowEnabled.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Both radios are kept in step explicitly, and the new state is written to the
				// workflow.
				btnWorkflowEnabled.setSelection(true);
				btnWorkflowDisabled.setSelection(false);
				workflow.setWorkflowState("ENABLED");
			}
		});
		
		btnWorkflowDisabled = new Button(workflowStateComposite, SWT.RADIO);
		btnWorkflowDisabled.setText(LocalizedText.getLocalizedString("TXT_WORKFLOW_DISABLED"));
		btnWorkflowDisabled.setVisible(true);
		btnWorkflowDisabled.setEnabled(true);
		btnWorkflowDisabled.setSelection((workflow != null ? "DISABLED".equals(workflow.getWorkflowState()) : false));
		btnWorkflowDisabled.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				btnWorkflowEnabled.setSelection(false);
				btnWorkflowDisabled.setSelection(true);
				// Switching to disabled also clears any service assigned to the workflow.
				if (workflow != null) {
					workflow.setWorkflowState("DISABLED");
					
					// reset the service if the state is disabled
					if (workflow.getService() != null)
						workflow.setService(null);			
				}
			}
		});
		
		/*
		 * layout the stuff
		 */
		
		FormData data = new FormData();
		// Each control gets its own FormData, because FormLayout keeps the object assigned to each
		// control. Sharing one instance would give several controls the same attachments.
		data = new FormData();
		data.top = new FormAttachment(workflowPropertiesComposite, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		workflowStateComposite.setLayoutData(data);
		
		data = new FormData();
		// The section heading sits 10 pixels from the section's top-left corner. Every following
		// row attaches its top to the control above it, so the order of this chain sets the
		// vertical order.
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblWorkflowState.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowState, 8);
		data.left = new FormAttachment(0, 10);
		btnWorkflowEnabled.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnWorkflowEnabled, 4);
		data.left = new FormAttachment(0, 10);
		btnWorkflowDisabled.setLayoutData(data);
		
		// end workflow state
		
		/*
		 * Workflow Transaction Details
		 */
		final Composite transactionDetailsComposite = new Composite(workflowPropertiesComposite, SWT.NONE);
		transactionDetailsComposite.setLayout(new FormLayout());
		
		Label lblWorkflowTransactionDetails = new Label(transactionDetailsComposite, SWT.NONE);
		lblWorkflowTransactionDetails.setText(LocalizedText.getLocalizedString("LBL_WORKLOW_TRANSACTION_DETAILS"));
		lblWorkflowTransactionDetails.setFont(Session.getDefaultSystemFontAsBold());

		// option 1 - log all workflow transaction details
		final Button btnLogAllDetails = new Button(transactionDetailsComposite, SWT.RADIO);
		btnLogAllDetails.setText(LocalizedText.getLocalizedString("LBL_LOG_ALL_WORKFLOW_DETAILS"));
		// The logging options can only be changed when no product type is reported.
		btnLogAllDetails.setEnabled(ClientController.getProductType() == null);
		btnLogAllDetails.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Logging level codes used by these radios: 0 logs all details, 4 logs on error, 5
				// logs statistics on error, 2 logs nothing and 6 logs when data is found or on
				// error. The restore chain near the end of the constructor maps the same numbers
				// back to radios, so the two must stay in step.
				workflow.setLoggingLevel(0);
			}
		});		

		// option 2 - log workflow details on error
		final Button btnLogWorkflowDetailsOnError = new Button(transactionDetailsComposite, SWT.RADIO);
		btnLogWorkflowDetailsOnError.setText(LocalizedText.getLocalizedString("LBL_LOG_WORKFLOW_DETAILS_ON_ERROR"));
		btnLogWorkflowDetailsOnError.setEnabled(ClientController.getProductType() == null);
		btnLogWorkflowDetailsOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				workflow.setLoggingLevel(4);
			}
		});		
				
		// option 3 - log workflow statistic details on error
		final Button btnLogWorkflowStatDetailsOnError = new Button(transactionDetailsComposite, SWT.RADIO);
		btnLogWorkflowStatDetailsOnError.setText(LocalizedText.getLocalizedString("LBL_LOG_WORKFLOW_STATS_ALL_ON_ERROR"));
		btnLogWorkflowStatDetailsOnError.setEnabled(ClientController.getProductType() == null);
		btnLogWorkflowStatDetailsOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				workflow.setLoggingLevel(5);
			}
		});		

		// option 4 - log no workflow details
		final Button btnLogNoWorkflowDetails = new Button(transactionDetailsComposite, SWT.RADIO);
		btnLogNoWorkflowDetails.setText(LocalizedText.getLocalizedString("LBL_LOG_NO_WORKFLOW_DETAILS"));
		btnLogNoWorkflowDetails.setEnabled(ClientController.getProductType() == null);
		btnLogNoWorkflowDetails.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				workflow.setLoggingLevel(2);
			}
		});		

		
		// Done before the restore chain runs, so that with a product type the "no workflow
		// details" radio ends up selected.
		if (ClientController.getProductType() != null && workflow != null) {
			workflow.setLoggingLevel(2);
		}

		// option 5 - log workflow details when data is found or error
		final Button btnLogWorkflowDetailsIfDataFoundTrue = new Button(transactionDetailsComposite, SWT.RADIO);
		btnLogWorkflowDetailsIfDataFoundTrue.setText(LocalizedText.getLocalizedString("LOG_WORKFLOW_DETAILS_IF_DATA_FOUND_TRUE_OR_ON_ERROR"));
		btnLogWorkflowDetailsIfDataFoundTrue.setEnabled(ClientController.getProductType() == null);
		btnLogWorkflowDetailsIfDataFoundTrue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				workflow.setLoggingLevel(6);
			}
		});
		
		// option 6 - log BAM
		btnLogBAM = new Button(transactionDetailsComposite, SWT.CHECK);
		btnLogBAM.setText(LocalizedText.getLocalizedString("LBL_LOG_BAM"));
		btnLogBAM.setEnabled(ClientController.getProductType() == null);
		btnLogBAM.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Stores whether the checkbox is currently ticked.
				workflow.setLogAdapterDetailsForBAM(btnLogBAM.getSelection());
			}
		});		
		
		
		if (ClientController.getProductType() != null && workflow != null) {
			workflow.setLoggingLevel(2);
		}
		// layout the stuff
		data = new FormData();
		// Each section's top attaches to the bottom of the previous section, and its left and
		// right edges span the full width, so the sections stack vertically.
		data.top = new FormAttachment(workflowStateComposite, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		transactionDetailsComposite.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblWorkflowTransactionDetails.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowTransactionDetails, 8);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnLogAllDetails.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(btnLogAllDetails, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnLogWorkflowDetailsOnError.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(btnLogWorkflowDetailsOnError, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnLogWorkflowStatDetailsOnError.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnLogWorkflowStatDetailsOnError, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnLogNoWorkflowDetails.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnLogNoWorkflowDetails, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnLogWorkflowDetailsIfDataFoundTrue.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnLogWorkflowDetailsIfDataFoundTrue, 14);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnLogBAM.setLayoutData(data);
		
		
		// end transaction details

		/*
		 * Workflow Processing
		 */
		final Composite workflowProcessingComposite = new Composite(workflowPropertiesComposite, SWT.NONE);
		workflowProcessingComposite.setLayout(new FormLayout());
		
		Label lblWorkflowProcessing = new Label(workflowProcessingComposite, SWT.NONE);
		lblWorkflowProcessing.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_PROCESSING"));
		lblWorkflowProcessing.setFont(Session.getDefaultSystemFontAsBold());

		// option 1 - process all data
		btnProcessAllData = new Button(workflowProcessingComposite, SWT.RADIO);
		btnProcessAllData.setText(LocalizedText.getLocalizedString("LBL_PROCESS_ALL_DATA"));
		// This default is replaced by the restore code when a workflow is present.
		btnProcessAllData.setSelection(true);
		btnProcessAllData.setEnabled(ClientController.getProductType() == null);
		btnProcessAllData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Re-enables the sequential and concurrent choices that process-only-once
				// disabled.
				btnSequential.setEnabled(true);
				btnConcurrent.setEnabled(true);
				workflow.setProcessOnlyOnce(false);
				
				// Stored thread counts below 1 are treated as 1. For example, a stored 0 becomes 1
				// and selects sequential with the field showing "1" and disabled, while a stored 8
				// selects concurrent and shows "8".
				int threads = workflow.getMaxConcurrentWorkflowThreads();
				if (threads < 1)
					threads = 1;
				
				btnProcessAllData.setSelection(true);
				
				if (threads == 1) {
					btnProcessAllData.setSelection(true);
					btnSequential.setSelection(true);
					btnConcurrent.setSelection(false);
					txtConcurrent.setEnabled(false);
					workflow.setMaxConcurrentWorkflowThreads(1);
					txtConcurrent.setText("1");
				} else {
					btnSequential.setSelection(false);
					btnConcurrent.setSelection(true);
					txtConcurrent.setText("" + threads);
				}
			}
		});		
		
		// option 1.a - process sequentially
		btnSequential = new Button(workflowProcessingComposite, SWT.RADIO);
		btnSequential.setText(LocalizedText.getLocalizedString("TXT_RUN_SEQUENTIALLY"));
		btnSequential.setSelection(true);
		btnSequential.setEnabled(ClientController.getProductType() == null); 
		btnSequential.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The processing radios share one composite, so SWT treats them as one radio group
				// and clears the other radios when this one is clicked. Re-selecting
				// btnProcessAllData keeps the parent option visibly chosen alongside its
				// sub-option.
				btnProcessAllData.setSelection(true);
				btnSequential.setSelection(true);
				btnConcurrent.setSelection(false);
				txtConcurrent.setEnabled(false);
				// Sequential processing is stored as a maximum of one concurrent thread.
				workflow.setMaxConcurrentWorkflowThreads(1);
				txtConcurrent.setText("1");
			}
		});
		
		// option 1.b - process concurrently
		btnConcurrent = new Button(workflowProcessingComposite, SWT.RADIO);
		btnConcurrent.setText(LocalizedText.getLocalizedString("TXT_RUN_CONCURRENTLY"));
		btnConcurrent.setEnabled(ClientController.getProductType() == null);
		btnConcurrent.addListener(SWT.Selection, new Listener() {
			// No thread count is written here. The count is only stored when txtConcurrent loses
			// focus.
			public void handleEvent(Event event) {
				btnProcessAllData.setSelection(true);
				txtConcurrent.setEnabled(true);
				btnConcurrent.setSelection(true);
				btnSequential.setSelection(false);
			}
		});
		
		// option 1.c - process concurrent text box
		txtConcurrent = new Text(workflowProcessingComposite, SWT.BORDER);
		txtConcurrent.setEnabled(ClientController.getProductType() == null);
		// Three characters limit typed input to at most 999, which matches the upper clamp in the
		// focus handler.
		txtConcurrent.setTextLimit(3);
		
		txtConcurrent.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {

				// block this method to allow only numbers
				Text text = (Text) e.getSource();
				// Rebuilds the text the edit would produce by splicing e.text into the range start
				// to end. For example, typing "a" after "12" gives "12a". That fails to parse, so
				// the field is reset to 12, an error is shown and the edit is cancelled.
				final String origS = text.getText();
				String newS = origS.substring(0, e.start) + e.text
						+ origS.substring(e.end);

				int resetInt = 1;
				boolean mustReset = false;
				// An empty result is allowed through, so the user can clear the field. The focus
				// handler later turns empty text into 1.
				if (newS != null && !newS.isEmpty()) {
					try {

						try {
							// The value to restore comes from the text before the edit. If that
							// text is not numeric, for example empty, it falls back to 1. So
							// typing "0" into an empty field yields 0, is rejected, and restores
							// "1".
							resetInt = Integer.parseInt(origS);
						}
						catch (NumberFormatException ex) {
							resetInt = 1;
						}							
						
						int i = Integer.parseInt(newS);
						if (i < 1) {
							mustReset = true;
						}								

					} catch (NumberFormatException ex) {
						mustReset = true;
					} finally {
						if (mustReset) {
							txtConcurrent.setText(""+resetInt);
							DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_MAX_CONCURRENT_THREADS_MIN_IS"));
							dt.setNextPlaceHolder("1");
							MessageBox box = new MessageBox(shell,SWT.ICON_ERROR | SWT.OK);
							box.setMessage(dt.getText());
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();						
							e.doit = false;	
						}										
					}
					
				}	
			}
		});				

		txtConcurrent.addFocusListener(new FocusAdapter() {
			// Stores the thread count on focus loss, clamped to the range 1 to 999. Values above
			// 999 show an error message naming the maximum.
			public void focusLost(FocusEvent e) {
				String threads = txtConcurrent.getText();
				try {
					int i = Integer.parseInt(threads);
					
					if (i < 1)
						i = 1;

					if (i > 999) {
						i = 999;
						txtConcurrent.setText("999");
						DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_MAX_CONCURRENT_THREADS_IS"));
						dt.setNextPlaceHolder("999");
						MessageBox box = new MessageBox(shell,SWT.ICON_ERROR | SWT.OK);
						box.setMessage(dt.getText());
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();							
					}
					
					workflow.setMaxConcurrentWorkflowThreads(i);
				} catch (NumberFormatException e1) {
					// Empty or non-numeric text, such as a cleared field, lands here. It stores 1
					// and shows "1".
					e1.printStackTrace();
					workflow.setMaxConcurrentWorkflowThreads(1);
					txtConcurrent.setText("1");
				}
			}
		});
		
		// The priority label and field are created hidden, and the field is also disabled. The
		// field is still filled from the workflow and written back on focus loss.
		final Label lblPriority = new Label(workflowProcessingComposite, SWT.NONE);
		lblPriority.setVisible(false);
		lblPriority.setText(LocalizedText.getLocalizedString("LBL_PRIORITY"));

		// priority text box
		txtPriority = new Text(workflowProcessingComposite, SWT.BORDER);
		txtPriority.setVisible(false);
		txtPriority.setEnabled(false);
		txtPriority.setTextLimit(3);
		
		txtPriority.addKeyListener(new KeyAdapter() {
		    public void keyPressed(KeyEvent evt) {
		    	// Filtering of typed keys is left to Utils.checkInteger.
		    	Utils.checkInteger(evt);
		    }
		});	
		
		txtPriority.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					String prty = txtPriority.getText();
					// Empty priority is stored as an empty string rather than a number.
					if (prty == null || prty.length() == 0) {
						workflow.setPriority("");
						return;
					}
					
					try {
						// Parsing only validates the text. The original string is what gets
						// stored, so "05" is kept as "05".
						Integer.parseInt(prty);
						workflow.setPriority(prty);						
					} catch (Exception ee) {
						MessageBox box = new MessageBox(shell,SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_PRIORITY_INVALID_NUMBER_FORMAT") + "\n" + prty);
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();							
						// Invalid text is cleared after the error message, and the workflow's
						// priority is not changed in this branch.
						txtPriority.setText("");
						return;    			
					}
				} catch (Throwable t) {
					// Any unexpected failure in this handler is shown on an ExceptionScreen
					// instead of propagating.
					new ExceptionScreen(t);
				}			
			}
		});
		
		lblHighMax = new Label(workflowProcessingComposite, SWT.NONE);
		lblHighMax.setText(LocalizedText.getLocalizedString("LBL_HIGH_MAX"));
		lblHighMax.setVisible(true);
		lblHighMax.setFont(Session.getDefaultSystemFont());
		
		txtHighVolume = new Text(workflowProcessingComposite, SWT.BORDER);
		txtHighVolume.setVisible(true);
		txtHighVolume.setEnabled(false);
		txtHighVolume.setTextLimit(3);
		
		txtHighVolume.addKeyListener(new KeyAdapter() {
		    public void keyPressed(KeyEvent evt) {
		    	Utils.checkInteger(evt);
		    }
		});	

		txtHighVolume.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					String max = txtHighVolume.getText();
					// An empty field stores 0. On the next load, 0 leaves the high-volume checkbox
					// unticked.
					if (max == null || max.length() == 0) {
						workflow.setHighVolumeTransactionMax(0);
						return;
					}
					
					try {
						workflow.setHighVolumeTransactionMax(Integer.parseInt(max));
					} catch (Exception ee) {
						MessageBox box = new MessageBox(shell,SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_HIGHVOLUME_NUMBER_FORMAT") + "\n" + max);
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();							
						// After invalid input the field shows "1", but the workflow is not updated
						// until a later focus loss or checkbox change.
						txtHighVolume.setText("1");
						return;    			
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}			
			}
		});
		// Shows the stored maximum, or "0" when there is no workflow.
		txtHighVolume.setText((workflow != null ? ""+workflow.getHighVolumeTransactionMax() : "0"));
		
		// option 2 - process once
		btnProcessOnlyOnce = new Button(workflowProcessingComposite, SWT.RADIO);
		btnProcessOnlyOnce.setText(LocalizedText.getLocalizedString("LBL_PROCESS_ONLY_ONE_DATA"));
		btnProcessOnlyOnce.setEnabled(ClientController.getProductType() == null);
		// With a product type, process-only-once is forced on both in the workflow and on the
		// radio.
		if (ClientController.getProductType() != null && workflow != null) {
			workflow.setProcessOnlyOnce(true);
			btnProcessOnlyOnce.setSelection(true);
		}
		btnProcessOnlyOnce.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Process-only-once disables the concurrency choices, resets them to sequential
				// with one thread, and explicitly deselects process-all.
				btnSequential.setEnabled(false);
				btnConcurrent.setEnabled(false);
				txtConcurrent.setEnabled(false);		
				txtConcurrent.setText("1");
				btnSequential.setSelection(true);
				btnConcurrent.setSelection(false);						
				btnProcessAllData.setSelection(false);
				workflow.setMaxConcurrentWorkflowThreads(1);
				workflow.setProcessOnlyOnce(true);	
			}
		});		
		
		btnBypassIncompleteWFManager = new Button(workflowProcessingComposite, SWT.CHECK);
		btnBypassIncompleteWFManager.setText(LocalizedText.getLocalizedString("LBL_BYPASS_INCOMPLETE_WF_MGR"));
		btnBypassIncompleteWFManager.setEnabled(true);
		// Mirrors the workflow flag, and is unticked when there is no workflow.
		btnBypassIncompleteWFManager.setSelection(workflow != null && workflow.isBypassIncompleteWorkflowManager());
		btnBypassIncompleteWFManager.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				workflow.setBypassIncompleteWorkflowManager(btnBypassIncompleteWFManager.getSelection());
			}
		});				
	
		btnProcessHighVolume = new Button(workflowProcessingComposite, SWT.CHECK);
		btnProcessHighVolume.setText(LocalizedText.getLocalizedString("LBL_HIGH_VOLUME"));
		btnProcessHighVolume.setEnabled(true);
		btnProcessHighVolume.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The limit comes from the field, using 1 if the text does not parse (the field is
				// then reset to "1"). An unticked box stores 0. For example, with "25" in the
				// field, ticking stores 25 and unticking stores 0 while the field still shows
				// "25".
				int i = 1;
				try {
					i = Integer.parseInt(txtHighVolume.getText());
				} catch (Exception e) {
					txtHighVolume.setText("1");
				}
				
				// check if high volume is selected
				if (!btnProcessHighVolume.getSelection())
					i = 0;
				txtHighVolume.setEnabled(btnProcessHighVolume.getSelection());
				lblHighMax.setEnabled(btnProcessHighVolume.getSelection());
				workflow.setHighVolumeTransactionMax(i);
			}
		});				
		
		// A stored maximum above 0 is what marks high volume as on.
		if (workflow != null && workflow.getHighVolumeTransactionMax() > 0) {
			btnProcessHighVolume.setSelection(true);
			txtHighVolume.setEnabled(true);
			lblHighMax.setEnabled(true);
		} else {
			btnProcessHighVolume.setSelection(false);
			txtHighVolume.setEnabled(false);	
			lblHighMax.setEnabled(false);			
		}
		
		btnLargeXlateOption = new Button(workflowProcessingComposite, SWT.CHECK);
		btnLargeXlateOption.setText(LocalizedText.getLocalizedString("LBL_LARGE_XLATE_OPTION"));
		btnLargeXlateOption.setEnabled(true);
		btnLargeXlateOption.setSelection(workflow != null && workflow.isForceLargeTranslateOption());
		btnLargeXlateOption.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				workflow.setForceLargeTranslateOption(btnLargeXlateOption.getSelection());
			}
		});				
		
		// enable processing options only for supported input adapter types
		resetWorkflowProcessing();
		
		// layout workflow processing
		data = new FormData();
		data.top = new FormAttachment(transactionDetailsComposite, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		workflowProcessingComposite.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblWorkflowProcessing.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowProcessing, 8);
		data.left = new FormAttachment(0, 10);
		btnProcessAllData.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnProcessAllData, 4);
		// Sub-options are indented 35 pixels under their parent radio.
		data.left = new FormAttachment(0, 35);
		btnSequential.setLayoutData(data);				
		
		data = new FormData();
		data.top = new FormAttachment(btnSequential, 4);
		data.left = new FormAttachment(0, 35);
		btnConcurrent.setLayoutData(data);				
		
		data = new FormData();
		// Attached below btnSequential rather than btnConcurrent, so the field sits on the same
		// row as btnConcurrent, 10 pixels to its right and 30 pixels wide.
		data.top = new FormAttachment(btnSequential, 4);
		data.left = new FormAttachment(btnConcurrent, 10);
		data.width = 30;
		txtConcurrent.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(btnConcurrent, 8);
		data.left = new FormAttachment(0, 10);
		btnProcessOnlyOnce.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(btnProcessOnlyOnce, 1);
		// A control attachment on the left edge refers to the right edge of btnProcessOnlyOnce, so
		// this negative offset pulls the hidden priority field back over that button.
		data.left = new FormAttachment(btnProcessOnlyOnce, -40);
		data.width = 80;
		txtPriority.setLayoutData(data);
		if (workflow != null) {
			txtPriority.setText("" + workflow.getPriority());
		} else
			txtPriority.setText("");

		
		data = new FormData();
		 data.top = new FormAttachment(btnProcessOnlyOnce, 3);
		data.left = new FormAttachment(btnProcessOnlyOnce, -86);
		lblPriority.setLayoutData(data);		

		data = new FormData();
		data.top = new FormAttachment(btnProcessOnlyOnce, 6);
		data.left = new FormAttachment(0, 10);
		btnBypassIncompleteWFManager.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnBypassIncompleteWFManager, 6);
		data.left = new FormAttachment(0, 10);
		btnProcessHighVolume.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(btnProcessHighVolume, 3);
		data.left = new FormAttachment(0, 30);
		data.width = 25;
		txtHighVolume.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(btnProcessHighVolume, 3);
		data.left = new FormAttachment(txtHighVolume, 5);
		lblHighMax.setLayoutData(data);		
		
		data = new FormData();
		// The 26 pixel gap leaves room for the high-volume field and label. Those two hang below
		// the checkbox but are not part of the top-attachment chain.
		data.top = new FormAttachment(btnProcessHighVolume, 26);
		data.left = new FormAttachment(0, 10);
		btnLargeXlateOption.setLayoutData(data);		

		// end workflow processing		
		
		
		/*
		 * Workflow Data Archive
		 */
		final Composite workflowDataArchiveComposite = new Composite(workflowPropertiesComposite, SWT.NONE);
		workflowDataArchiveComposite.setLayout(new FormLayout());
		
		Label lblWorkflowDataArchive = new Label(workflowDataArchiveComposite, SWT.NONE);
		lblWorkflowDataArchive.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_DATA_ARCHIVE"));
		lblWorkflowDataArchive.setFont(Session.getDefaultSystemFontAsBold());
		
		// option 1 - archive all data
		final Button btnArchiveAllData = new Button(workflowDataArchiveComposite, SWT.RADIO);
		btnArchiveAllData.setText(LocalizedText.getLocalizedString("LBL_ARCHIVE_ALL_DATA"));
		btnArchiveAllData.setSelection(true);
		btnArchiveAllData.setEnabled(ClientController.getProductType() == null);
		btnArchiveAllData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The prompt only appears when the label carries an "Override" marker and this
				// button holds focus. SWT also sends a Selection event to the radio that loses
				// selection, and the focus check keeps that event from prompting. Answering no
				// leaves the settings unchanged.
				if(btnArchiveAllData.getText().contains("Override") && btnArchiveAllData.isFocusControl()){
					if(actionCancelledOverridesExist()) return;
				}				
				workflow.setArchiveTransactionData(true);
				workflow.setArchiveTransactionDataAllItems(true);
				WorkflowController.setWorkflowItemTreeSelection(true);
				// Resetting the label removes the overrides marker, so later clicks do not prompt
				// again.
				btnArchiveAllData.setText(LocalizedText.getLocalizedString("LBL_ARCHIVE_ALL_DATA"));
			}
		});		

		// option 2 - archive no data
		final Button btnArchiveNoData = new Button(workflowDataArchiveComposite, SWT.RADIO);
		btnArchiveNoData.setText(LocalizedText.getLocalizedString("LBL_ARCHIVE_NO_DATA"));
		btnArchiveNoData.setEnabled(ClientController.getProductType() == null);
		
		// With a product type, the archive-no-data settings are applied while the screen is being
		// built, and that radio is selected.
		if (ClientController.getProductType() != null && workflow != null) {
			if(btnArchiveNoData.getText().contains("Override") && btnArchiveNoData.isFocusControl()){
				if(actionCancelledOverridesExist()) return;
			}				
			workflow.setArchiveTransactionData(false);
			workflow.setArchiveTransactionDataAllItems(false);
			WorkflowController.setWorkflowItemTreeSelection(true);
			btnArchiveNoData.setText(LocalizedText.getLocalizedString("LBL_ARCHIVE_NO_DATA"));
			
			btnArchiveNoData.setSelection(true);
		}
		btnArchiveNoData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				
				if(btnArchiveNoData.getText().contains("Override") && btnArchiveNoData.isFocusControl()){
					if(actionCancelledOverridesExist()) return;
				}				
				workflow.setArchiveTransactionData(false);
				workflow.setArchiveTransactionDataAllItems(false);
				WorkflowController.setWorkflowItemTreeSelection(true);
				btnArchiveNoData.setText(LocalizedText.getLocalizedString("LBL_ARCHIVE_NO_DATA"));
			}
		});				
		
		// layout workflow data archive
		data = new FormData();
		data.top = new FormAttachment(workflowProcessingComposite, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		workflowDataArchiveComposite.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblWorkflowDataArchive.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowDataArchive, 8);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnArchiveAllData.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnArchiveAllData, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnArchiveNoData.setLayoutData(data);
		
		// end archive data
		
		
		/*
		 * setup the gui
		 */						
		// set the scroller content now that everything is on it
		scroller.setContent(workflowPropertiesComposite);
		// One page of vertical scrolling moves 200 pixels.
		scroller.getVerticalBar().setPageIncrement(200);
		
		// finally add the scroller to the tab
		tabItem.setControl(scroller);
		
		// change styles
		Utils.changeStyles(workflowDataArchiveComposite);
		Utils.changeStyles(workflowPropertiesComposite);
		Utils.changeStyles(workflowStateComposite);
		Utils.changeStyles(transactionDetailsComposite);
		
		if (workflow != null) {

			// Selects the radio that matches the stored logging code. An unrecognised code leaves
			// every logging radio unselected.
			if(2 == workflow.getLoggingLevel()) {
				btnLogAllDetails.setSelection(false);
				btnLogWorkflowDetailsOnError.setSelection(false);
				btnLogNoWorkflowDetails.setSelection(true);
				btnLogWorkflowStatDetailsOnError.setSelection(false);
				btnLogWorkflowDetailsIfDataFoundTrue.setSelection(false);
			} else if(4 == workflow.getLoggingLevel()) {
				btnLogAllDetails.setSelection(false);
				btnLogWorkflowDetailsOnError.setSelection(true);
				btnLogNoWorkflowDetails.setSelection(false);
				btnLogWorkflowStatDetailsOnError.setSelection(false);
				btnLogWorkflowDetailsIfDataFoundTrue.setSelection(false);
			} else if(0 == workflow.getLoggingLevel()) {
				btnLogAllDetails.setSelection(true);
				btnLogWorkflowDetailsOnError.setSelection(false);
				btnLogNoWorkflowDetails.setSelection(false);
				btnLogWorkflowStatDetailsOnError.setSelection(false);
				btnLogWorkflowDetailsIfDataFoundTrue.setSelection(false);
			} else if(5 == workflow.getLoggingLevel()) {
				btnLogAllDetails.setSelection(false);
				btnLogWorkflowDetailsOnError.setSelection(false);
				btnLogNoWorkflowDetails.setSelection(false);
				btnLogWorkflowStatDetailsOnError.setSelection(true);
				btnLogWorkflowDetailsIfDataFoundTrue.setSelection(false);
			} else if(6 == workflow.getLoggingLevel()) {
				btnLogAllDetails.setSelection(false);
				btnLogWorkflowDetailsOnError.setSelection(false);
				btnLogNoWorkflowDetails.setSelection(false);
				btnLogWorkflowStatDetailsOnError.setSelection(false);
				btnLogWorkflowDetailsIfDataFoundTrue.setSelection(true);
			} else {
				// unknown logging level: select no option
				btnLogAllDetails.setSelection(false);
				btnLogWorkflowDetailsOnError.setSelection(false);
				btnLogNoWorkflowDetails.setSelection(false);
				btnLogWorkflowStatDetailsOnError.setSelection(false);
				btnLogWorkflowDetailsIfDataFoundTrue.setSelection(false);				
			}

			// set log BAM info
			btnLogBAM.setSelection(workflow.isLogAdapterDetailsForBAM());
			
			// Restores the processing mode. Only-once disables the concurrency choices. Otherwise
			// the thread count is clamped to at least 1 and shown the same way the process-all
			// listener shows it.
			if (workflow.isProcessOnlyOnce()) {
				btnProcessOnlyOnce.setSelection(true);
				btnProcessAllData.setSelection(false);
				btnSequential.setSelection(false);
				btnConcurrent.setSelection(false);
				txtConcurrent.setText("1");
				btnSequential.setEnabled(false);
				btnConcurrent.setEnabled(false);				
				txtConcurrent.setEnabled(false);				
			} else {
				btnProcessAllData.setSelection(true);
				btnProcessOnlyOnce.setSelection(false);
				
				int threads = workflow.getMaxConcurrentWorkflowThreads();
				if (threads < 1)
					threads = 1;
				
				if (threads == 1) {
					btnSequential.setSelection(true);
					btnConcurrent.setSelection(false);
					txtConcurrent.setText("1");
				} else {
					btnConcurrent.setSelection(true);
					txtConcurrent.setText("" + threads);
					btnSequential.setSelection(false);
				}				
			}
			
			// The thread field is editable only when concurrent is selected and the input adapter
			// type allows processing options.
			final boolean btnConcurrentIsSel = btnConcurrent != null && !btnConcurrent.isDisposed() && btnConcurrent.getSelection();
			if (!btnConcurrentIsSel || !allowWorkflowProcessing()) {
				txtConcurrent.setEnabled(false);
			} else {
				txtConcurrent.setEnabled(true);
			}
				
			// A positive result from checkArchiveTransactionDataAllItems appends the overrides
			// marker to the selected archive label. The archive listeners test for that marker
			// before asking for confirmation.
			if (workflow.archiveTransactionData()) {
				btnArchiveAllData.setSelection(true);
				btnArchiveNoData.setSelection(false);
				if(workflow.checkArchiveTransactionDataAllItems(true)>0){
					btnArchiveAllData.setText(btnArchiveAllData.getText() + "   " + LocalizedText.getLocalizedString("LBL_OVERRIDES_EXIST"));
				}
			} else {
				btnArchiveNoData.setSelection(true);
				btnArchiveAllData.setSelection(false);
				if(workflow.checkArchiveTransactionDataAllItems(false)>0){
					btnArchiveNoData.setText(btnArchiveNoData.getText() + "   " + LocalizedText.getLocalizedString("LBL_OVERRIDES_EXIST"));
				}
			}
		}
	}

	/**
	 * Asks the user to confirm a change while overrides exist. It returns true only when the
	 * answer is NO, and any other answer returns false.
	 */
	private boolean actionCancelledOverridesExist(){
		boolean actionCancelled = false;
		
		final MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		box.setMessage(LocalizedText.getLocalizedString("BOX_ARCHIVE_DATA_OVERRIDES_EXIST"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		int ans = box.open();
		if(ans == SWT.NO) actionCancelled = true;

		return actionCancelled;
	}	
	
	/**
	 * Returns true only when the workflow's first GetData has an ADAPTER_TYPE attribute that
	 * exactly matches, including case, one of the listed strings. A null workflow, no GetData, a
	 * missing attribute or any exception, which is printed, gives false.
	 */
	private boolean allowWorkflowProcessing() {
		boolean allowWorkflowProcessing = false;
		
		try {
			
			if (workflow != null) {
				// get GetData object
				GetData getData = workflow.getFirstGetData();
				if (getData != null &&
						("FTP".equals(getData.getAdapterAttribMap().get("ADAPTER_TYPE"))
								|| "SSH".equals(getData.getAdapterAttribMap().get("ADAPTER_TYPE"))
								|| "BridgeGateFTP".equals(getData.getAdapterAttribMap().get("ADAPTER_TYPE"))
								|| "BridgeGateMSMQ".equals(getData.getAdapterAttribMap().get("ADAPTER_TYPE"))
								|| "BridgeGateMQSeries".equals(getData.getAdapterAttribMap().get("ADAPTER_TYPE"))
								|| "MSMQ".equals(getData.getAdapterAttribMap().get("ADAPTER_TYPE"))
								|| "MQSeries".equals(getData.getAdapterAttribMap().get("ADAPTER_TYPE"))
								|| "ActiveMQ".equals(getData.getAdapterAttribMap().get("ADAPTER_TYPE"))
								|| "AmazonSQS".equals(getData.getAdapterAttribMap().get("ADAPTER_TYPE"))
								|| "AS2".equals(getData.getAdapterAttribMap().get("ADAPTER_TYPE"))
								|| "Kafka".equals(getData.getAdapterAttribMap().get("ADAPTER_TYPE"))
								|| "FILE".equals(getData.getAdapterAttribMap().get("ADAPTER_TYPE")))) {
					allowWorkflowProcessing = true;		
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return allowWorkflowProcessing;
	}
	
	/**
	 * Re-applies the adapter-type gate to the processing controls. The null and disposed checks
	 * let it run before those fields are set or after the widgets are disposed without touching
	 * them.
	 */
	public void resetWorkflowProcessing() {
		
		final boolean showWorkflowProcessing = allowWorkflowProcessing();
		
		try {
			if (btnProcessAllData != null && !btnProcessAllData.isDisposed())
				btnProcessAllData.setEnabled(showWorkflowProcessing);
			if (btnSequential != null && !btnSequential.isDisposed())
				btnSequential.setEnabled(showWorkflowProcessing);			
			if (btnConcurrent != null && !btnConcurrent.isDisposed())
				btnConcurrent.setEnabled(showWorkflowProcessing);
			if (txtConcurrent != null && !txtConcurrent.isDisposed()) {
				// The thread field can only be enabled when concurrent is selected. Otherwise it
				// is disabled even for a supported adapter.
				final boolean btnConcurrentIsSel = btnConcurrent != null && !btnConcurrent.isDisposed() && btnConcurrent.getSelection();
				if (!btnConcurrentIsSel)
					txtConcurrent.setEnabled(false);
				else
					txtConcurrent.setEnabled(showWorkflowProcessing);
			}
			if (btnProcessOnlyOnce != null && !btnProcessOnlyOnce.isDisposed())
				btnProcessOnlyOnce.setEnabled(showWorkflowProcessing);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
