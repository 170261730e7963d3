package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.TrackingReportItem;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomText1;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Iterator;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Screen for a tracking report: builds the properties tab with its name,
 * report choice, statement type and field table, and the description tab,
 * and lays out their controls.
 */
public class TrackingReportScreen extends OutboundScreenBase {

	public TrackingReportItem trackingReportItem;
	public Text txtName;
	private TreeItem selectedTreeItem;
	
	private Combo cmbStatementType;
	private Combo cmbTrackingReport;
	public Table table;
	public TableColumn column1, column2;
	private TrackingReport selectedTrackingReport = null;
	private TrackingReportField lastSelectedTrackingReportField;
	
	private Button btnPerformInsertIfUpdtFailed;
	private Button btnIgnoreIfAck;
	
	private Combo cmbVariableAction;
	private Label lblVariableAction;
	private Label lblDesc;
	
	private TabFolder tabFolder;
	private TabItem propertiesTab;
	private TabItem descriptionTab;
	
	private ScrolledComposite scroller;
	
	private ViewForm variableActionViewForm;
	private Composite centerComposite;

	private String defaultStatementType;

	private void showTrackingReportProperties(){

		this.trackingReportItem = (TrackingReportItem) DataProvider.getSelectedItem();

		scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		centerComposite = new Composite(scroller, SWT.NONE);
		centerComposite.setLayout(new FormLayout());

		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// Below 395 by 985 pixels the content stops shrinking and the scroller shows scrollbars.
		scroller.setMinWidth(395);
		scroller.setMinHeight(985);
		scroller.getVerticalBar().setPageIncrement(200);

		scroller.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Recomputes the scroll range whenever the visible area changes.
				resizeScrollBars();
			}
		});

		Label lblName = new Label(centerComposite, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_TRACKING_REPORT_NAME"));
		txtName = new Text(centerComposite, SWT.BORDER);
		// A null name is treated as empty. An empty name is replaced by the localized placeholder
		// and written back to both the item and its tree label, so neither is ever left blank.
		String name = (this.trackingReportItem.getName() != null) ? this.trackingReportItem.getName() : "";
		// Hack for empty name
		if(name.equals("")) {
			name = LocalizedText.getLocalizedString("UNNAMED");
			this.trackingReportItem.setName(name);
			this.selectedTreeItem.setText(this.trackingReportItem.toString().trim());
		}
		this.txtName.setText(name);

		txtName.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent event) {

				try{

					String name = TrackingReportScreen.this.txtName.getText();
					// Clearing the name field restores the placeholder instead of storing an empty
					// name.
					if(name.equals("")){
						name = LocalizedText.getLocalizedString("UNNAMED");
						TrackingReportScreen.this.txtName.setText(name);
					}

					TrackingReportScreen.this.trackingReportItem.setName(name);
					// The tree label is rebuilt from the item's toString so it follows the edited
					// name.
					TrackingReportScreen.this.selectedTreeItem.setText(TrackingReportScreen.this.trackingReportItem.toString().trim());

				}catch(Throwable t){
					new ExceptionScreen(t);
				}
			}
		});

		Label lblTtrackingReport = new Label(centerComposite, SWT.NONE);
		lblTtrackingReport.setText(LocalizedText.getLocalizedString("LBL_TRACKING_REPORT"));
		cmbTrackingReport = new Combo(centerComposite, SWT.BORDER);

		// Refreshes the report list before reading it, so the combo reflects the current session.
		Session.refreshTrackingReports();
		ArrayList tempTrackingReportList = new ArrayList();

		// The attribute is cast through a raw List, so a non-TrackingReport element would fail
		// only inside this loop.
		for (TrackingReport tr : (List<TrackingReport>) (List) Session.getAttribute("TRACKING_REPORT")) {
			tempTrackingReportList.add(tr.getName());
		}

		cmbTrackingReport.setItems((String[]) tempTrackingReportList.toArray(new String[0]));
		cmbTrackingReport.addListener(SWT.Selection, new Listener(){

			@Override
			public void handleEvent(Event event) {
				saveTrackingReportSelection();
			}

		});

		cmbTrackingReport.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent event) {
				saveTrackingReportSelection();
			}
		});

		// A null or empty report name selects the first report. A name with no case-insensitive
		// match leaves the combo with no selection.
		String reportName = trackingReportItem.getReportName();
		if (reportName == null || reportName.isEmpty()) {
			cmbTrackingReport.select(0);
		} else {
			for (int i=0; i<cmbTrackingReport.getItems().length; i++) {
				String s = cmbTrackingReport.getItem(i);
				if (s.equalsIgnoreCase(reportName)) {
					cmbTrackingReport.select(i);
					break;
				}
			}
		}

		// Statement types
		Label lblStatementType = new Label(centerComposite, SWT.NONE);
		lblStatementType.setText(LocalizedText.getLocalizedString("LBL_STATEMENT_TYPE"));

		cmbStatementType = new Combo(centerComposite, SWT.BORDER);
		cmbStatementType.setItems(new String[]{"Insert", "Update"});
		
		cmbStatementType.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event) {
				saveTrackingReportSelection();
			}
	    });

		cmbStatementType.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent event) {
				saveTrackingReportSelection();
			}
		});

		// A report with no fields yet takes defaultStatementType, while one with fields keeps its
		// own stored statement type. In both cases only "UPDATE" in any case selects index 1, and
		// anything else, including null, selects Insert.
		if(this.trackingReportItem.getTrackingReportFieldList().isEmpty()){
			if(defaultStatementType != null && "UPDATE".equalsIgnoreCase(defaultStatementType) && cmbStatementType.getItems() != null && cmbStatementType.getItems().length > 1) {
				 cmbStatementType.select(1);
			} else {
				 cmbStatementType.select(0);
			}
		}else{
			String currentStatementType = trackingReportItem.getStatementType();
			if(currentStatementType != null && "UPDATE".equalsIgnoreCase(currentStatementType) && cmbStatementType.getItems() != null && cmbStatementType.getItems().length > 1) {
				cmbStatementType.select(1);
			} else {
				cmbStatementType.select(0);
			}
		}

		// Perform insert on update failed
		this.btnPerformInsertIfUpdtFailed = new Button(centerComposite, SWT.CHECK);
		this.btnPerformInsertIfUpdtFailed.setText(LocalizedText.getLocalizedString("BTN_INSERT_IF_UPDATE_FAILS"));
		this.btnPerformInsertIfUpdtFailed.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try{
					if(TrackingReportScreen.this.trackingReportItem != null){
						// Flags are stored as the strings "TRUE" and "FALSE", not as booleans.
						TrackingReportScreen.this.trackingReportItem.setOnStatementErrorInsertUpdate(TrackingReportScreen.this.btnPerformInsertIfUpdtFailed.getSelection() ? "TRUE" : "FALSE");
					}
				}catch(Throwable t){
					new ExceptionScreen(t);
				}
			}
		});

		this.btnIgnoreIfAck = new Button(centerComposite, SWT.CHECK);
		this.btnIgnoreIfAck.setText(LocalizedText.getLocalizedString("BTN_IGNORE_UPDATE_IF_ALREADY_ACK"));
		this.btnIgnoreIfAck.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				try{

					if(TrackingReportScreen.this.trackingReportItem != null){
						TrackingReportScreen.this.trackingReportItem.setUnique(TrackingReportScreen.this.btnIgnoreIfAck.getSelection() ? "TRUE" : "FALSE");
					}

				}catch(Throwable t){
					new ExceptionScreen(t);
				}
			}
		});

		// With no item, the insert-on-failure box defaults to checked and the ignore box to
		// unchecked.
		this.btnPerformInsertIfUpdtFailed.setSelection(this.trackingReportItem != null ? this.trackingReportItem.isStatementInsertUpdateOnError() : true);
		this.btnIgnoreIfAck.setSelection(this.trackingReportItem != null ? this.trackingReportItem.isUnique() : false);
		// Both check boxes are hidden but stay in the layout, so the separator below still
		// attaches to the bottom of btnIgnoreIfAck.
		this.btnPerformInsertIfUpdtFailed.setVisible(false);
		this.btnIgnoreIfAck.setVisible(false);

		Label lblSeparator = new Label(centerComposite, SWT.NONE);
		lblSeparator.setImage(ImageManager.imgLine);

		Label lblTrackingReportActions = new Label(centerComposite, SWT.NONE);
		lblTrackingReportActions.setText(LocalizedText.getLocalizedString("LBL_TRACKING_REPORT_FIELDS"));

		this.table = new Table(centerComposite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		this.table.setLinesVisible(false);
		this.table.setHeaderVisible(true);

		this.table.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent event) {

				try{

					// Home, End, Page Up and Page Down are cancelled in the table, so only the
					// arrow keys move the selection.
					if(event.keyCode == SWT.HOME ||
							event.keyCode == SWT.END ||
							event.keyCode == SWT.PAGE_UP ||
							event.keyCode == SWT.PAGE_DOWN
							){
						event.doit= false;
					}

				}catch(Throwable t){
					new ExceptionScreen(t);
				}
			}
		});

		this.table.addListener(SWT.Selection, new Listener(){

			@Override
			public void handleEvent(Event e) {

				try{

					// find selected tracking report field object
					int index = TrackingReportScreen.this.table.getSelectionIndex();
					// extra check
					if (index == -1) {
						index = 0;
					}
					TableItem item = TrackingReportScreen.this.table.getItem(index);

					String selectedTrackingReportFieldName = item.getText();
					// Field names are matched ignoring case, and only the first match is kept. If
					// nothing matches, lastSelectedTrackingReportField keeps its previous value.
					Iterator iterator = TrackingReportScreen.this.selectedTrackingReport.getFields().iterator();
					while(iterator.hasNext()){
						TrackingReportField trf = (TrackingReportField) iterator.next();
						if(trf.getFieldName().equalsIgnoreCase(selectedTrackingReportFieldName)){
							TrackingReportScreen.this.lastSelectedTrackingReportField = trf;
							// attach an empty Field when the tracking report field has none
							if (trf != null && trf.getField() == null) {
								trf.setField(new Field());
							}
							break;
						}
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}

				// This runs even when the lookup above failed, so the composite is rebuilt on
				// every selection event.
				createTrackingReportFieldComposite();
			}

		});

		this.column1 = new TableColumn(this.table, SWT.NONE);
		this.column1.setText(LocalizedText.getLocalizedString("LBL_FIELD_NAME"));
		this.column1.setResizable(false);


		this.column2 = new TableColumn(this.table, SWT.NONE);
		this.column2.setText(LocalizedText.getLocalizedString("LBL_IS_KEY"));
		this.column2.setResizable(false);

		centerComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				resizeTable(column1,column2);
			}
		});

		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left= new FormAttachment(0, 10);
		lblName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left= new FormAttachment(0, 195);
		data.right= new FormAttachment(100, -10);
		txtName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblName, 10);
		data.left= new FormAttachment(0, 10);
		lblTtrackingReport.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblName, 10);
		data.left= new FormAttachment(0, 195);
		data.right= new FormAttachment(100, -10);
		cmbTrackingReport.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTtrackingReport, 10);
		data.left= new FormAttachment(0, 10);
		lblStatementType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTtrackingReport, 10);
		data.left= new FormAttachment(0, 195);
		data.right= new FormAttachment(100, -10);
		cmbStatementType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblStatementType, 10);
		data.left= new FormAttachment(0, 195);
		data.right= new FormAttachment(100, -10);
		btnPerformInsertIfUpdtFailed.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnPerformInsertIfUpdtFailed, 3);
		data.left= new FormAttachment(0, 195);
		data.right= new FormAttachment(100, -10);
		btnIgnoreIfAck.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnIgnoreIfAck, 8);
		data.left= new FormAttachment(0, 0);
		data.right= new FormAttachment(100, 0);
		lblSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSeparator, 8);
		data.left= new FormAttachment(0, 10);
		lblTrackingReportActions.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSeparator, 8);
		data.left= new FormAttachment(0, 195);
		data.right= new FormAttachment(100, -10);
		data.height= 175;
		table.setLayoutData(data);

		lblVariableAction = new Label(centerComposite, SWT.NONE);
		lblVariableAction.setText("");
		lblVariableAction.setVisible(false);

		cmbVariableAction = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbVariableAction.setVisible(false);

		variableActionViewForm = new ViewForm(centerComposite, SWT.NONE);
		Composite composite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionViewForm.setContent(composite);

		data = new FormData();
		data.top = new FormAttachment(table, 1);
		data.left= new FormAttachment(0, 10);
		// A height of 1 keeps the hidden variable-action controls from taking vertical space,
		// while still giving the view form an anchor below the table.
		data.height= 1;
		lblVariableAction.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(table, 1);
		data.left= new FormAttachment(0, 195);
		data.right= new FormAttachment(100, -10);
		data.height= 1;
		cmbVariableAction.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblVariableAction, 8);
		data.left= new FormAttachment(0, 0);
		data.right= new FormAttachment(100, 0);
		data.bottom= new FormAttachment(100, 0);
		// The view form takes all remaining height down to the bottom of the scrolled content.
		variableActionViewForm.setLayoutData(data);

		// Populated before the tab control is set and laid out, so the first layout pass already
		// includes the rows.
		populateTrackingReportList();

		propertiesTab.setControl(scroller);

		centerComposite.layout(true);

		// Sizes the columns and scroll range once immediately, since no resize event may follow
		// the initial layout.
		resizeTable(this.column1,this.column2);
		resizeScrollBars();
		
		// Styles are applied last so they reach every control created above.
		Utils.changeStyles(centerComposite);
	}
	
	private void resizeTable(TableColumn column1, TableColumn column2) {
		Rectangle area = centerComposite.getClientArea();
		Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int width = area.width - 2*table.getBorderWidth();
		if (preferredSize.y > area.height + table.getHeaderHeight()) {
			// Subtract the scrollbar width from the total column width
			// if a vertical scrollbar will be required
			Point vBarSize = table.getVerticalBar().getSize();
			width -= vBarSize.x;
		}
		// Reserves 225 pixels beside the columns. For example, a 600-pixel client area with a
		// 1-pixel border gives 598, minus 225 leaves 373. Column 1 then gets 373/5*4 = 296,
		// because the integer division happens before the multiply, and column 2 gets the
		// remaining 77.
		width -= 225;
		
		// Assumes a statement type is already selected. Setup always selects index 0 or 1 before
		// this runs, because a selection index of -1 would make getItem throw.
		String selectedStatementType = (String) cmbStatementType.getItem(cmbStatementType.getSelectionIndex());
		Point oldSize = table.getSize();
		// When shrinking, the columns are narrowed before the table, and when growing, the table
		// is widened first. This keeps the columns from ever being wider than the table, which
		// avoids a transient horizontal scrollbar.
		if (oldSize.x > area.width) {
			// table is getting smaller so make the columns
			// smaller first and then resize the table to
			// match the client area width
			if (selectedStatementType.equalsIgnoreCase("INSERT")) {
				column1.setWidth(width/5 * 4);
				column2.setWidth(width - column1.getWidth());
			} else {
				column1.setWidth(width/5 * 4);
				column2.setWidth(width - column1.getWidth());
			}
			// The 195 subtracted here matches the left offset every right-hand control uses in the
			// form layout.
			table.setSize(area.width - 195, area.height);
		} else {
			// table is getting bigger so make the table
			// bigger first and then make the columns wider
			// to match the client area width
			table.setSize(area.width - 195, area.height);
			if (selectedStatementType.equalsIgnoreCase("INSERT")) {
				column1.setWidth(width/5 * 4);
				column2.setWidth(width - column1.getWidth());
			} else {
				column1.setWidth(width/5 * 4);
				column2.setWidth(width - column1.getWidth());
			}
		}

	}

	public void resizeScrollBars(){
		try{
			// Resize events can arrive while the tab is being torn down, so every widget is
			// checked for disposal first. Any other failure is silently ignored.
			if(this.scroller != null && !this.scroller.isDisposed() && this.tabFolder != null && !this.tabFolder.isDisposed() && this.centerComposite != null && !this.centerComposite.isDisposed()){
				Rectangle r= this.scroller.getClientArea();
				this.tabFolder.layout(true);
				// The width is fixed to the scroller's client width, so only the minimum height
				// grows with the content and horizontal scrolling stays off until the 395 minimum
				// is reached.
				Point newSize = this.centerComposite.computeSize(r.width, SWT.DEFAULT, true);
				this.scroller.setMinSize(newSize);
			}
		}catch(Exception e){}
	}

	void createTrackingReportDescription(){

		ScrolledComposite scroller2 = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		Composite descriptionComposite = new Composite(scroller2, SWT.NONE);
		descriptionComposite.setLayout(new FormLayout());

		scroller2.setContent(descriptionComposite);
		scroller2.setExpandHorizontal(true);
		scroller2.setExpandVertical(true);
		scroller2.setMinWidth(300);
		scroller2.setMinHeight(50);

		lblDesc = new Label(descriptionComposite, SWT.NONE);
		lblDesc.setText(OutboundController.getDescriptionTabName(trackingReportItem.getName(), 50));

		Text txtDescription = new CustomText1(descriptionComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);

		txtDescription.addFocusListener(new FocusAdapter() {

	        @Override
	        public void focusLost(FocusEvent e) {
				try{
					TrackingReportScreen.this.trackingReportItem.setDescr(txtDescription.getText().trim());
					// The icon choice tests the untrimmed text, while the stored description is
					// trimmed.
					if(txtDescription.getText() != null && !txtDescription.getText().isEmpty()) {
						descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);
						selectedTreeItem.setImage(ImageManager.imgTrackingReportWithDescr16);
					} else {
						descriptionTab.setImage(ImageManager.imgViewerIcon24x16);
						selectedTreeItem.setImage(ImageManager.imgTrackingReport24x16);
					}
				}catch(Throwable t){
					new ExceptionScreen(t);
				}
	        }

	    });
		// A null description is shown as empty.
		txtDescription.setText(trackingReportItem.getDescr() != null ? trackingReportItem.getDescr() : "");

		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left= new FormAttachment(0, 10);
		data.width= 500;
		lblDesc.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDesc, 10);
		data.left= new FormAttachment(0, 10);
		data.right= new FormAttachment(100, -10);
		data.bottom= new FormAttachment(100, -10);
		// Both top and bottom are attached, so the text area stretches with the tab and the height
		// of 100 only acts as a preferred size.
		data.height= 100;
		txtDescription.setLayoutData(data);

		descriptionComposite.layout(true);

		// The description tab shows the scroller, not the inner composite, so long text can
		// scroll.
		descriptionTab.setControl(scroller2);

		Utils.changeStyles(descriptionComposite);
	}

}
