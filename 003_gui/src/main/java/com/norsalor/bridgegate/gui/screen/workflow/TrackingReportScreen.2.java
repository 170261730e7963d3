package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.TrackingReportItem;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class TrackingReportScreen extends WorkflowScreenBase
{
	Shell shell;
	TrackingReportItem workflowTrackingReportItem;
	public Text txtName;
	private TreeItem selectedTreeItem;
	private Combo cmbStatementType;
	private Combo cmbTrackingReport;
	public Table table;
	public TableColumn column1;
	public TableColumn column2;
	private TrackingReport selectedTrackingReport = null;
	private TrackingReportField lastSelectedTrackingReportField;
	private String defaultStatementType;
	
	TabFolder tabFolder;
	TabItem propertiesTab;
	
	Label lblVariableAction; 			// Label for combo box
	Label lblWfItemId;					// This displays workflow item id 
	public Button btnDisableWorkflowItem;
	public Button btnLogNoWfItemDetails;
	public  Button btnPerformInsertIfUpdtFailed; 
	public Button btnIgnoreIfAck; 
	public Combo cmbVariableAction; 	// Combo box used for variable actions 
	ScrolledComposite scroller;
	ViewForm variableActionViewForm;   // Rectangular form that will be populated when an action from a combo box is selected.	
	Composite centerComposite;

	private void showTrackingReportProperties(){
		scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		centerComposite = new Composite(scroller, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// Below 395 by 985 pixels the scroller shows scrollbars instead of shrinking the content.
		scroller.setMinWidth(395);
		scroller.setMinHeight(985);

		// One click in the empty scrollbar track moves 200 pixels.
		scroller.getVerticalBar().setPageIncrement(200); // How by much to scroll when you click in empty vertical space
		scroller.addControlListener(new ControlAdapter() { // Listen for resize of components
			public void controlResized(ControlEvent e){resizeScrollBars();}
		});
		
		Label lblName = new Label(centerComposite, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_TRACKING_REPORT_NAME"));
		txtName = new Text(centerComposite, SWT.BORDER);
		// A null name is treated like an empty one and replaced with the localized "UNNAMED" text,
		// which is written back to the item and the tree label so all three agree.
		String name = workflowTrackingReportItem.getName() != null ? workflowTrackingReportItem.getName() : "";
		if(name.equals("")) {
			name = LocalizedText.getLocalizedString("UNNAMED");
			workflowTrackingReportItem.setName(name);
			this.selectedTreeItem.setText(workflowTrackingReportItem.toString().trim());
						
		}
		txtName.setText(name);
		txtName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				try {
					// An emptied text box is refilled with "UNNAMED" on focus loss, so the item
					// name is never stored as empty from here.
					String name = txtName.getText();
					if(name.equals("")) {
						name = LocalizedText.getLocalizedString("UNNAMED");
						txtName.setText(name);
					}
					workflowTrackingReportItem.setName(name);
					// The tree label is taken from the item's toString, so it is refreshed after
					// every rename.
					selectedTreeItem.setText(workflowTrackingReportItem.toString().trim());
					
				} catch (Throwable t) {new ExceptionScreen(t);}
			}
		});

	
		lblWfItemId = new Label(centerComposite, SWT.NONE);
		// The id is appended to the localized label text, or nothing when there is no item.
		lblWfItemId.setText(LocalizedText.getLocalizedString("LBL_WFITEMID") + (workflowTrackingReportItem != null ?	workflowTrackingReportItem.getId() : ""));
		
		btnDisableWorkflowItem = new Button(centerComposite, SWT.CHECK); 
		btnDisableWorkflowItem.setText(LocalizedText.getLocalizedString("LBL_DISABLE_WFITEM"));
		// The checkbox means "disabled", so it shows the inverse of isEnabled and writes back the
		// inverse.
		btnDisableWorkflowItem.setSelection(!workflowTrackingReportItem.isEnabled());
		btnDisableWorkflowItem.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event e) {
				try {
					workflowTrackingReportItem.setEnabled(!btnDisableWorkflowItem.getSelection());
					btnDisableWorkflowItem();			
				} catch (Throwable t) {new ExceptionScreen(t);}
			}
			private void btnDisableWorkflowItem() {
				if (btnDisableWorkflowItem.getSelection()){ // If the button is checked
					// A disabled item only has its tree text grayed; re-enabling restores black
					// text and also resets the icon from the item's 24x16 image path.
					WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY)); // Shade out only the text of the workflow item (making item text gray)
				} else { // If the button is not checked
					WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(workflowTrackingReportItem.getImagePath24x16()));
				}
			}
		});
		
		btnLogNoWfItemDetails = new Button(centerComposite, SWT.CHECK); 
		btnLogNoWfItemDetails.setText(LocalizedText.getLocalizedString("LBL_LOG_NO_WFITEM_DETAILS"));
		// The checkbox means "log no details", the inverse of isLogWfItemDetails.
		btnLogNoWfItemDetails.setSelection(!workflowTrackingReportItem.isLogWfItemDetails());
		btnLogNoWfItemDetails.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event e) {
				try {
					workflowTrackingReportItem.setLogWfItemDetails(!btnLogNoWfItemDetails.getSelection());
				} catch (Throwable t) {new ExceptionScreen(t);}
			}
		});
		// The checkbox is only editable when WorkflowController reports the property as supported.
		btnLogNoWfItemDetails.setEnabled(WorkflowController.enableDisableLogNoWfItemDetails()); // disable checkbox if this property is not supported
		
		/*** TRACKING REPORT COMBO ***/
		Label lblTtrackingReport = new Label(centerComposite, SWT.NONE);
		lblTtrackingReport.setText(LocalizedText.getLocalizedString("LBL_TRACKING_REPORT"));
		this.cmbTrackingReport = new Combo(centerComposite, SWT.BORDER);
		// The session list is refreshed before it is read, so the combo reflects current tracking
		// reports rather than a stale list.
		Session.refreshTrackingReports();
		ArrayList<String> tempTrackingReportList = new ArrayList<String>();
		// The session attribute is untyped; it is assumed to hold TrackingReport objects, and any
		// other element fails the cast here.
		for(TrackingReport tr : (List<TrackingReport>) (List) Session.getAttribute("TRACKING_REPORT")) {
			tempTrackingReportList.add(tr.getName());
		}
		this.cmbTrackingReport.setItems(tempTrackingReportList.toArray(new String[0]));

		this.cmbTrackingReport.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveTrackingReportSelection();
			}
		});
		
		this.cmbTrackingReport.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveTrackingReportSelection();
			}
		});
		
		// Set selected item:
		// If no item is selected, then select the top item in a combo box:
		String reportName = workflowTrackingReportItem.getReportName();
		// A saved report name is matched case-insensitively; if no combo entry matches, nothing is
		// selected.
		if(reportName != null && !reportName.isEmpty()){ // If the item was previously selected (as in, this is editing a pre-existing tracking report item)
			for(int i = 0; i < cmbTrackingReport.getItems().length; i++){
				String s = cmbTrackingReport.getItem(i);
				if(s.equalsIgnoreCase(reportName)){ // If the newly created combo box item matches the previously selected item:
					cmbTrackingReport.select(i); // then select the item for the user
					break; // You can break the loop
				}
			}
		} else { // If the item was not previously selected
			// With no saved name the first report is preselected; when there are no reports the
			// combo stays empty, since SWT ignores an out-of-range select.
			cmbTrackingReport.select(0);
		}
		
		
		Label lblStatementType = new Label(centerComposite, SWT.NONE);
		lblStatementType.setText(LocalizedText.getLocalizedString("LBL_STATEMENT_TYPE"));
		this.cmbStatementType = new Combo(centerComposite, SWT.BORDER);
		// The order matters: index 0 must be Insert and index 1 Update, because the selection code
		// below picks by index.
		this.cmbStatementType.setItems(new String[]{"Insert", "Update"}); //TODO -- don't hard code statement types
		
		this.cmbStatementType.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveTrackingReportSelection();
			}
		});
		
		this.cmbStatementType.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {				
				saveTrackingReportSelection();
			}
		});
		// If the item has no fields yet, use the default statement type:
		if(workflowTrackingReportItem.getTrackingReportFieldList().isEmpty()){
			if("UPDATE".equalsIgnoreCase(defaultStatementType) && (cmbStatementType.getItems()!=null && cmbStatementType.getItems().length>1)){
				cmbStatementType.select(1); // Select statement type 2 -- which happens to be "Update"
			}
			else{
				cmbStatementType.select(0); // Select statement type 1 -- which happens to be "Insert"
			}
		}else{// Otherwise use the item's own statement type:
			String currentStatementType = workflowTrackingReportItem.getStatementType();
			if("UPDATE".equalsIgnoreCase(currentStatementType) && (cmbStatementType.getItems()!=null && cmbStatementType.getItems().length>1)){
				cmbStatementType.select(1); // Select statement type 2 -- which happens to be "Update"
			}else{
				cmbStatementType.select(0); // Select statement type 1 -- which happens to be "Insert"
			}
		}
		
		
		// Choose this option to insert if the update statement fails
		btnPerformInsertIfUpdtFailed = new Button(centerComposite, SWT.CHECK); 
		btnPerformInsertIfUpdtFailed.setText(LocalizedText.getLocalizedString("BTN_INSERT_IF_UPDATE_FAILS"));
		btnPerformInsertIfUpdtFailed.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					if (workflowTrackingReportItem != null) {
						// The flag is stored as the strings "TRUE" and "FALSE", not as a boolean.
						workflowTrackingReportItem.setOnStatementErrorInsertUpdate((btnPerformInsertIfUpdtFailed.getSelection() ? "TRUE" : "FALSE"));
					}
				} catch (Throwable t) {new ExceptionScreen(t);}
			}
		});
		
		// Ignore the update if the record was already acknowledged (stored as the item's unique flag)
		btnIgnoreIfAck = new Button(centerComposite, SWT.CHECK); 
		btnIgnoreIfAck.setText(LocalizedText.getLocalizedString("BTN_IGNORE_UPDATE_IF_ALREADY_ACK"));
		btnIgnoreIfAck.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					if (workflowTrackingReportItem != null) {
						// This option is stored through the item's unique flag.
						workflowTrackingReportItem.setUnique((btnIgnoreIfAck.getSelection() ? "TRUE" : "FALSE"));
					}
				} catch (Throwable t) {new ExceptionScreen(t);}
			}
		});
		// These initial states are set after the listeners are added; programmatic setSelection in
		// SWT sends no Selection event, so the item is not rewritten here. Without an item the
		// defaults are checked and unchecked.
		btnPerformInsertIfUpdtFailed.setSelection(workflowTrackingReportItem != null ? workflowTrackingReportItem.isStatementInsertUpdateOnError() : true);	
		btnIgnoreIfAck.setSelection(workflowTrackingReportItem != null ? workflowTrackingReportItem.isUnique() : false);
		
		// Both checkboxes are built, laid out and kept in sync but hidden; their layout rows still
		// take up space.
		btnPerformInsertIfUpdtFailed.setVisible(false);	
		btnIgnoreIfAck.setVisible(false);	
		
		
		
		/*** LINE ***/
		Label lblSeparator = new Label(centerComposite, SWT.NONE);
		lblSeparator.setImage(ImageManager.imgLine);
	
		Label lblTrackingReportActions = new Label(centerComposite, SWT.NONE);
		lblTrackingReportActions.setText(LocalizedText.getLocalizedString("LBL_TRACKING_REPORT_FIELDS"));
		
		
		
		/*** TABLE ***/
		
		this.table = new Table(centerComposite, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setLinesVisible (false);
		table.setHeaderVisible(true);

		// Home, End, Page Up and Page Down are ignored inside the table
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				try {
					if (event.keyCode == SWT.HOME || event.keyCode == SWT.END || event.keyCode == SWT.PAGE_UP || event.keyCode == SWT.PAGE_DOWN){
						// Clearing doit stops the table from handling these keys itself.
						event.doit = false;
					} 
				} catch (Throwable t) {new ExceptionScreen(t);}
			}
		});
		
		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try{
					// A selection event can arrive with nothing selected (-1); falling back to row
					// 0 still throws on an empty table, and that exception is only printed.
					int index = table.getSelectionIndex();
					if(index == -1)
						index = 0;
					TableItem item = table.getItem(index);
					String selectedTrackingReportFieldName = item.getText();
					// Table rows are matched to the report's fields by name, ignoring case; if no
					// name matches, lastSelectedTrackingReportField keeps its previous value.
					for(TrackingReportField trf : selectedTrackingReport.getFields()){
						if(trf.getFieldName().equalsIgnoreCase(selectedTrackingReportFieldName)){
							lastSelectedTrackingReportField = trf;
							// If there is no field defined for this tracking report field, then create a new Field object (which will be empty)
							if(trf != null && trf.getField() == null) {
								trf.setField(new Field());
							}
							break;
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// This runs even when the lookup above failed, so the field composite is rebuilt
				// on every selection event.
				createTrackingReportFieldComposite();
				
			}
		});
		
		this.column1 = new TableColumn (table, SWT.NONE);
		column1.setText(LocalizedText.getLocalizedString("LBL_FIELD_NAME"));
		// Column widths are set only by resizeTable, which runs on every resize of
		// centerComposite.
		column1.setResizable(false); // Disable being able to manually resize the field
		
		this.column2 = new TableColumn (table, SWT.NONE);
		column2.setText(LocalizedText.getLocalizedString("LBL_IS_KEY")); //TODO -- this should be dynamic when changing between insert and update
		column2.setResizable(false); // Disable being able to manually resize the field

		centerComposite.addControlListener(new ControlAdapter() { // Resize
			public void controlResized(ControlEvent e) {
				resizeTable(column1, column2);
				
			}
		});
		
		
		
		// The FormLayout chain runs top to bottom, with each row attached to the control above it;
		// removing or reordering a control means reattaching the one below. Labels start at x=10
		// and inputs at x=195.
		FormData data = new FormData();
					data.top = new FormAttachment(0, 10);
					data.left = new FormAttachment(0, 10);
					lblName.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(0, 10);
					data.left = new FormAttachment(0, 195);
					// The 80-pixel right margin leaves room for the workflow item id label, which
					// is attached to the right of the name box.
					data.right = new FormAttachment(100, -80);
					txtName.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(0, 10);
					data.left = new FormAttachment(txtName, 10);
					lblWfItemId.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(lblName, 8);
					// The checkboxes sit 20 pixels right of the input column.
					data.left = new FormAttachment(0, 215);
					btnLogNoWfItemDetails.setLayoutData(data);
		data = new FormData();
					data.top= new FormAttachment(btnLogNoWfItemDetails, 4);
					data.left = new FormAttachment(0, 215);
					btnDisableWorkflowItem.setLayoutData(data);
					
		data = new FormData();
					data.top = new FormAttachment(btnDisableWorkflowItem, 8);
					data.left = new FormAttachment(0, 10);
					lblTtrackingReport.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(btnDisableWorkflowItem, 8);
					data.left = new FormAttachment(0, 195);
					data.right = new FormAttachment(100, -10);
					cmbTrackingReport.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(lblTtrackingReport, 10);
					data.left = new FormAttachment(0, 10);
					lblStatementType.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(lblTtrackingReport, 10);
					data.left = new FormAttachment(0, 195);
					data.right = new FormAttachment(100, -10);
					cmbStatementType.setLayoutData(data);	
		data = new FormData();
					data.top = new FormAttachment(lblStatementType, 10);
					data.left = new FormAttachment(0, 195);
					data.right = new FormAttachment(100, -10);
					btnPerformInsertIfUpdtFailed.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(btnPerformInsertIfUpdtFailed, 3);
					data.left = new FormAttachment(0, 195);
					data.right = new FormAttachment(100, -10);
					btnIgnoreIfAck.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(btnIgnoreIfAck, 6);
					data.left = new FormAttachment(0, 0);
					data.right = new FormAttachment(100, 0);
					lblSeparator.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(lblSeparator, 8);
					data.left = new FormAttachment(0, 10);
					lblTrackingReportActions.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(lblSeparator, 8);
					data.left = new FormAttachment(0, 195);
					data.right = new FormAttachment(100, -10);
					// The table has a fixed 175-pixel height; the overall height budget is the 985
					// minimum set on the scroller.
					data.height = 175;
					table.setLayoutData(data);

		
		/*** VARIABLE ACTION LABEL ***/
		lblVariableAction = new Label(centerComposite, SWT.NONE);
		lblVariableAction.setText("");
		lblVariableAction.setVisible(false); // disable for now
		
		
		/*** DRAW VARIABLE TRACKING REPORT ACTIONS COMBO ***/
		cmbVariableAction = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbVariableAction.setVisible(false);  // Disable the option to chose variable actions for now
		
		variableActionViewForm = new ViewForm(centerComposite, SWT.NONE);
		variableActionViewForm.setContent(new Composite(variableActionViewForm, SWT.NONE));


		
		// A height of 1 keeps the hidden variable-action label and combo from pushing the form
		// below them down.
		data = new FormData();
					// Top
					data.top = new FormAttachment(table, 1);
					
					// Left
					data.left = new FormAttachment(0, 10);
					
					// Height
					data.height = 1; // TODO -- this needs to be updated to autoresize based on what is selected
									
					lblVariableAction.setLayoutData(data);

		
		data = new FormData();
					// Top
					data.top = new FormAttachment(table, 1);
					
					// Left
					data.left = new FormAttachment(0, 195);
					
					// Right
					data.right = new FormAttachment(100, -10);
					
					// Height
					data.height = 1; // TODO -- this needs to be updated to autoresize based on what is selected
									
					cmbVariableAction.setLayoutData(data);
		
		data = new FormData();
					// Top
					data.top = new FormAttachment(lblVariableAction, 8);
					
					// Left
					data.left = new FormAttachment(0, 0);
					
					// Right
					data.right = new FormAttachment(100, 0);
					
					// Bottom
					data.bottom = new FormAttachment(100, 0);
									
					// The view form is stretched to the bottom edge, so it takes all the space
					// left under the table.
					variableActionViewForm.setLayoutData(data);

	
		
		// Populate list with items:
		populateTrackingReportList();
		propertiesTab.setControl(scroller);
		centerComposite.layout(true); // When displaying new composite from a tab, pack the widgets in the composite so they take all the space of the parent composite
		
		// Styles are applied after layout, then the table and scrollbars are sized last so they
		// use the final widget sizes.
		Utils.changeStyles(centerComposite);
		
		resizeTable(column1, column2);
		resizeScrollBars();
	} // showTrackingReportProperties
	
} // TrackingReportScreen-- class
