/*
 * Base for a panel that lets a user mark a field or record as searchable and choose a data depot
 * and one of its fields. The "make searchable" checkbox always exists. The label and combo pair is
 * built by enableDropDowns and destroyed by disableDropDowns, and the parent's FormData height is
 * resized to 77 or 15 to match. populateDataDepotCombo reads the depot list from Session, keeps
 * the depots that have a field of a matching type, and selects the requested depot. That in turn
 * fills the field combo through populateDataDepotFieldsCombo. The two caches map combo text back
 * to model objects, and subclasses read the chosen field from them.
 */
package com.norsalor.bridgegate.gui.screen.template;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.db.DataDepot;
import com.norsalor.bridgegate.db.DataDepotField;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public abstract class DataDepotScreen extends Composite {
	/**
	 * The combos, labels and cmpDropDowns are null until enableDropDowns runs and are disposed by
	 * disableDropDowns. Any method that touches them needs the drop-downs to exist.
	 */
	protected Button btnMakeSearchable;
	protected Combo cmbDataDepot, cmbDataDepotField;
	protected Label lblDataDepot, lblDataDepotField;
	protected Composite cmpDropDowns;
	
	/**
	 * Null here. Subclasses must assign the two selection listeners before calling
	 * enableDropDowns, because it registers whatever value these fields hold at that moment, and
	 * SWT rejects a null listener.
	 */
	protected Listener makeSearchableListener = null;
	protected Listener dataDepotSelectionListener = null;
	protected Listener dataFieldSelectionListener = null;
	
	/**
	 * Keyed by depot name as shown in cmbDataDepot. It is replaced on every populateDataDepotCombo
	 * call, so depots from an earlier fill cannot be resolved.
	 */
	protected HashMap<String, DataDepot> ddCache = new HashMap<String, DataDepot>();
	/**
	 * Keyed by field name as shown in cmbDataDepotField. It is replaced on every
	 * populateDataDepotFieldsCombo call, and subclasses use it to map the selected text to a
	 * DataDepotField.
	 */
	protected HashMap<String, DataDepotField> ddFieldCache = new HashMap<String, DataDepotField>();
	
	/**
	 * The overload is picked by the static type of the third argument: Field gives
	 * DataDepotScreenField and Record gives DataDepotScreenRecord.
	 */
	public static DataDepotScreen getInstance(Composite parent, 
											  int style, 
											  Field field) {
		return new DataDepotScreenField(parent, style, field);
	}
	
	public static DataDepotScreen getInstance(Composite parent, 
											  int style, 
											  Record record) {
		return new DataDepotScreenRecord(parent, style, record);
	}
	
	public abstract void populate();
	
	/**
	 * Creates only the checkbox, pinned to the top-left corner. Subclasses decide whether to build
	 * the drop-downs.
	 */
	protected DataDepotScreen(Composite parent, int style) {
		super(parent, style);
		
		FormLayout formLayout = new FormLayout();
		this.setLayout(formLayout);
		
		btnMakeSearchable = new Button(this, SWT.CHECK);
		btnMakeSearchable.setText(LocalizedText.getLocalizedString("BTN_ADD_TO_DATA_DEPOT"));
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		btnMakeSearchable.setLayoutData(formData);
	}

	/**
	 * Assumes enableDropDowns ran before; if it has not, the null fields throw.
	 */
	protected void disableDropDowns() {
		lblDataDepot.dispose();
		cmbDataDepot.dispose();
		lblDataDepotField.dispose();
		cmbDataDepotField.dispose();
		cmpDropDowns.dispose();
		
		// Shrinks this panel's own height to 15 in its parent's FormLayout, leaving room for the
		// checkbox row only. Nothing changes when the panel has no layout data.
		FormData formData = (FormData) this.getLayoutData();
		if (formData != null) {
			formData.height = 15;
		}
		
		this.layout(true);
		// The parent is laid out again too, so its sibling controls move into the freed space.
		this.getParent().layout(true);
	}
	
	
	/**
	 * Each call builds a fresh set of widgets, so it pairs with disableDropDowns.
	 */
	protected void enableDropDowns() throws BridgeGateException{
		cmpDropDowns =  new Composite(this, SWT.NULL);
		FormLayout formLayout = new FormLayout();
		cmpDropDowns.setLayout(formLayout);
		
		lblDataDepot = new Label(cmpDropDowns, SWT.NULL);
		lblDataDepot.setText(LocalizedText.getLocalizedString("DATA_DEPOT"));
		cmbDataDepot = new Combo(cmpDropDowns, SWT.READ_ONLY);
		cmbDataDepot.addListener(SWT.Selection, dataDepotSelectionListener);
		
		lblDataDepotField = new Label(cmpDropDowns, SWT.NULL);
		lblDataDepotField.setText(LocalizedText.getLocalizedString("DATA_FIELD"));
		cmbDataDepotField = new Combo(cmpDropDowns, SWT.READ_ONLY);
		cmbDataDepotField.addListener(SWT.Selection, dataFieldSelectionListener);
		
		FormData formData = new FormData();
		// The drop-down block sits 5 pixels below the checkbox and stretches across the full
		// width.
		formData.top = new FormAttachment(btnMakeSearchable, 5);
		formData.left = new FormAttachment(0,0);
		formData.right = new FormAttachment(100,0);
		cmpDropDowns.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(0,5);
		formData.left = new FormAttachment(0,0);
		lblDataDepot.setLayoutData(formData);
	
		formData = new FormData();
		formData.top = new FormAttachment(0,5);
		formData.left = new FormAttachment(lblDataDepot, 5);
		formData.right = new FormAttachment(100,0);
		cmbDataDepot.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(cmbDataDepot, 5);
		formData.left = new FormAttachment(0,0);
		lblDataDepotField.setLayoutData(formData);
	
		formData = new FormData();
		formData.top = new FormAttachment(cmbDataDepot, 5);
		// Attached to the depot label rather than its own label, so both combos share one left
		// edge.
		formData.left = new FormAttachment(lblDataDepot, 5);
		formData.right = new FormAttachment(100,0);
		cmbDataDepotField.setLayoutData(formData);
		
		formData = (FormData) this.getLayoutData();
		if (formData != null){
			// 77 leaves room for the checkbox plus the two combo rows. It is the counterpart of
			// the 15 set in disableDropDowns.
			formData.height = 77;
		}
		cmpDropDowns.layout(true);
		this.layout(true);
		this.getParent().layout(true);
		Utils.changeStyles(cmpDropDowns);
	}
	
	/**
	 * dataDepotName and dataFieldName are compared against IDs, while dataDepot and dataField are
	 * compared against names. The ID is tried first for each depot and the name second. Throws
	 * BridgeGateException, after showing an error box, when Session holds no depot list or when no
	 * depot suits the type outside offline mode.
	 */
	protected void populateDataDepotCombo(String dataType, 
										  String dataDepotName, 
										  String dataFieldName, 
										  String dataDepot, 
										  String dataField) throws BridgeGateException {
		
		if (cmbDataDepot.isDisposed())
			return;
		
		// Counts only the depots actually added, so pos always equals the combo index of the
		// current depot.
		int pos = 0;
		cmbDataDepot.removeAll();
		ddCache = new HashMap<String, DataDepot>();
		String depotId = null;
		if (dataDepotName != null)
			depotId = dataDepotName;
		
		List<DataDepot> ddList = (List<DataDepot>) Session.getAttribute("DATA_DEPOT");		
		if (ddList != null) {
			
			// Combo entries follow the sorted set's case-insensitive order, not the order of the
			// Session list.
			TreeSet<DataDepot> ddSet = new TreeSet<DataDepot>(new DataDepot.CASE_INSENSITIVE_COMPARE());
			ddSet.addAll(ddList);
			cmbDataDepot.setData(ddList);
			boolean depotFound = false;
			Iterator<DataDepot> ddIterator = ddSet.iterator();
			while (ddIterator.hasNext()) {
				
				DataDepot dd = ddIterator.next();
		
				//*************************************
				// check to be sure the field type and
				// the datadepot match.  If the field
				// type is alphanumeric, then it works
				// on anything.
				//*************************************
				boolean fieldFound = false;
				Iterator<DataDepotField> fieldIterator = dd.getFields().iterator();
				// A depot qualifies when any one of its fields has type ALPHA or exactly dataType.
				// A depot whose fields all have other types is left out of the combo and the
				// cache.
				while (!fieldFound && fieldIterator.hasNext()) {
					
					DataDepotField field = fieldIterator.next();
					if (field.getDataType().equals("ALPHA") || field.getDataType().equals(dataType))
						fieldFound = true;
				}
				
				if (fieldFound) {
					cmbDataDepot.add(dd.getName());
					depotFound = true;
				
					ddCache.put(dd.getName(), dd);
					
					// When depotId is null, equals returns false and the name comparison, which
					// ignores case, decides. If several depots match, the last one wins the
					// selection and refills the field combo again.
					if (dd.getId().equals(depotId)) {
						
						cmbDataDepot.select(pos);
						this.populateDataDepotFieldsCombo(dataType, dataFieldName, dataField);
						
					} else if (dd.getName().equalsIgnoreCase(dataDepot)) {
						
						cmbDataDepot.select(pos);
						populateDataDepotFieldsCombo(dataType, dataFieldName, dataField);
					}
						
					pos++;
				}
			}
			
			
			if (cmbDataDepot.getItemCount() == 0) {
				// In offline mode the stored depot and field names are shown verbatim with no
				// cache entries, so the screen can still display the saved choice.
				if (ClientController.isOffLineMode() && dataDepot != null) {
					cmbDataDepot.removeAll();
					cmbDataDepot.add(dataDepot);
					cmbDataDepot.select(0);
					
					cmbDataDepotField.removeAll();
					cmbDataDepotField.add(dataField);
					cmbDataDepotField.select(0);
					
					
				} else {
					MessageBox box = new MessageBox(this.getShell(), SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("MSG_NO_DATA_DEPOTS_FOR_DATA_TYPE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					throw new BridgeGateException(LocalizedText.getLocalizedString("MSG_NO_DATA_DEPOTS_FOR_DATA_TYPE"));
				}
			}
			
			// An ID was requested but no depot got selected. The user is told, but no exception is
			// thrown, so the default selection below still applies.
			if (depotId != null && cmbDataDepot.getSelectionIndex() == -1) {
				
				MessageBox box = new MessageBox(this.getShell(), SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("MSG_SPECIFIED_DATA_DEPOT_NOT_FOUND") + ": " + dataDepot);
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				
			}
			
			if (depotFound) {
				cmbDataDepot.setEnabled(true);
				cmbDataDepot.setEnabled(true);
				
				// With no match, the first sorted depot is selected and its fields are filled with
				// no preferred field, so the first matching field ends up selected.
				if (cmbDataDepot.getSelectionIndex() < 0) {
					
					cmbDataDepot.select(0);
					this.populateDataDepotFieldsCombo(dataType, null, null);
					
				}
				
			}
			
		} else {
			MessageBox box = new MessageBox(this.getShell(), SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("MSG_NO_DATA_DEPOTS_FOR_ACCOUNT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			throw new BridgeGateException(LocalizedText.getLocalizedString("MSG_NO_DATA_DEPOTS_FOR_ACCOUNT"));
		}
	}
	
	/**
	 * Depends on ddCache from the latest populateDataDepotCombo. The selected depot's text is
	 * looked up there, and the DataDepot found is stored as the field combo's data for subclasses
	 * to read. With no depot selected, the field combo is left empty and disabled.
	 */
	protected void populateDataDepotFieldsCombo(String dataType, 
												String dataFieldName, 
												String dataField) throws BridgeGateException {
		
		cmbDataDepotField.removeAll();
		ddFieldCache = new HashMap<String, DataDepotField>();
		int pos = 0;
		int selected = cmbDataDepot.getSelectionIndex();
		if (selected >= 0) {
			cmbDataDepotField.setEnabled(true);
			String selectedName = cmbDataDepot.getItem(selected);
			DataDepot dd = ddCache.get(selectedName);
			cmbDataDepotField.setData(dd);
			if (dd != null) {
				boolean fieldFound = false;
				TreeSet<DataDepotField> ddFieldSet = new TreeSet<DataDepotField>(new DataDepotField.CASE_INSENSITIVE_COMPARE());
				ddFieldSet.addAll(dd.getFields());
				Iterator<DataDepotField> fieldIterator = ddFieldSet.iterator();
				// Visits every field of the depot in case-insensitive sorted order, adding those
				// of type ALPHA or dataType.
				while (!fieldFound && fieldIterator.hasNext()) {
					DataDepotField field = fieldIterator.next();
					
					if (field.getDataType().equals("ALPHA") || field.getDataType().equals(dataType)) {
						
						cmbDataDepotField.add(field.getFieldName());
						ddFieldCache.put(field.getFieldName(), field);
						// Matches by ID or by exact name. If several fields match, the last one
						// stays selected.
						if (field.getId().equals(dataFieldName) || field.getFieldName().equals(dataField)) {
							
							cmbDataDepotField.select(pos);
							
						}
						
						pos++;
					}
				}
				
				// Defaults to the first listed field. If no field matched, the combo is empty and
				// SWT ignores the out-of-range index.
				if (cmbDataDepotField.getSelectionIndex() < 0)
					cmbDataDepotField.select(0);
			}
		} else 
			cmbDataDepotField.setEnabled(false);
	}
	
	protected Button getBtnMakeSearchable() {
		return btnMakeSearchable;
	}

	protected Combo getCmbDataDepot() {
		return cmbDataDepot;
	}

	protected Combo getCmbDataDepotField() {
		return cmbDataDepotField;
	}



	/**
	 * Standalone test harness. DISPLAY, SHELL and RESOURCE_PATH go into Session before the screen
	 * is created, so code that reads them during construction can find them.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		
		Session.setAttribute("DISPLAY", display);
		Session.setAttribute("SHELL", shell);
		Session.setAttribute("RESOURCE_PATH", "en");
		
		DataDepotScreen dds = DataDepotScreen.getInstance(shell, SWT.NULL, new Field());
		
		System.out.println(dds);
		
		// Open the shell
		shell.open();
		shell.setFocus();
		// Runs the standard SWT event loop until the window is closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
}
