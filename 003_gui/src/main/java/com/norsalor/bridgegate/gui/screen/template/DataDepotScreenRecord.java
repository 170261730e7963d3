/*
 * Binds the depot drop-downs to a Record. Checking the box flags the record and shows the
 * drop-downs filled from its stored depot and field. Changing either combo copies the chosen depot
 * and field names and IDs back into the record. When no depot can be offered, the failure is
 * undone: the drop-downs are removed and both the checkbox and the record's flag are cleared.
 */
package com.norsalor.bridgegate.gui.screen.template;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.db.DataDepot;
import com.norsalor.bridgegate.db.DataDepotField;
import com.norsalor.util.log.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class DataDepotScreenRecord extends DataDepotScreen {


	
	/**
	 * Shared by the inner listeners, which update it in place.
	 */
	private Record record = null;
	
	
	protected Record getRecord() {
		return record;
	}
	
	protected class RecordSearchableListener implements Listener {
		
		public void handleEvent(Event event) {
			
			// The listener is registered only on btnMakeSearchable, so the event source is that
			// checkbox.
			Button btn = (Button) event.widget;
			Boolean selected = btn.getSelection();
			// The flag is set before the drop-downs are built, so unchecking clears it even though
			// only disableDropDowns follows.
			getRecord().setLogField(selected);
			if (selected) {
				try {
					enableDropDowns();
					populateDataDepotCombo(record.getRecordType(), 
										   record.getDataDepotID(), 
										   record.getDataDepotFieldID(),
										   record.getDataDepot(), 
										   record.getDataDepotField());
					// Copies the initial selection into the record without waiting for the user to
					// pick a field.
					getSelectedDataDepotField();
				} catch (BridgeGateException e) {
					// Rolls the UI and the record back to the unsearchable state.
					Log.debug(this.getClass(), "<DataDepotScreenRecord> No data depots available");
					disableDropDowns();
					btn.setSelection(false);
					getRecord().setLogField(false);
				}
			} else {
				disableDropDowns();
			}
		}
	}
	
	protected class DataDepotSelectionListener implements Listener {
		
		public void handleEvent(Event event) {
			try {
				// Passing no preferred field makes a depot change select the first matching field.
				populateDataDepotFieldsCombo(record.getRecordType(), null, null);
				getSelectedDataDepotField();
			} catch (BridgeGateException e) {
				Log.debug(this.getClass(), "<DataDepotScreenRecord> No data depots available");
				disableDropDowns();
				getRecord().setLogField(false);
				getBtnMakeSearchable().setSelection(false);
			}
		}
	}
	
	protected class DataDepotFieldSelectionListener implements Listener {
		
		public void handleEvent(Event event) {
			getSelectedDataDepotField();
			
		}
	}
	/**
	 * Requires a selected entry in the field combo, and a DataDepot stored as that combo's data by
	 * populateDataDepotFieldsCombo. Without either, getItem or the dereferences below throw.
	 */
	protected void getSelectedDataDepotField() {
		
		
		record.setLogField(getBtnMakeSearchable().getSelection());
		DataDepot dd = (DataDepot) getCmbDataDepotField().getData();
		String selected = getCmbDataDepotField().getItem(getCmbDataDepotField().getSelectionIndex());
		DataDepotField ddRecord = ddFieldCache.get(selected);
		
		record.setLogField(true);
		record.setDataDepot(dd.getName());
		record.setDataDepotID(dd.getId());
		record.setDataDepotField(ddRecord.getFieldName());
		record.setDataDepotFieldID(ddRecord.getId());
	}

	/**
	 * Refills the existing drop-downs from the record's stored values. A BridgeGateException is
	 * logged here rather than passed on.
	 */
	public void populate() {
		try {
			populateDataDepotCombo(record.getFieldType(), 
								   record.getDataDepotID(), 
								   record.getDataDepotFieldID(),
								   record.getDataDepot(), 
								   record.getDataDepotField());
		} catch (BridgeGateException e) {
			com.norsalor.util.log.Log.error(DataDepotScreenRecord.class, "<DataDepotScreenRecord> Could not populate drop-downs");
			com.norsalor.util.log.Log.exception(DataDepotScreenRecord.class, e);
		} catch (java.lang.NullPointerException e) {
			
		}
	}
	
	public DataDepotScreenRecord(Composite parent, int style, Record record) {
		super(parent, style);
		
		
		this.record = record;
		
		// Assigned before enableDropDowns can run below, because that method registers the values
		// these fields hold.
		makeSearchableListener = new RecordSearchableListener();
		dataDepotSelectionListener = new DataDepotSelectionListener();
		dataFieldSelectionListener = new DataDepotFieldSelectionListener();
		
		getBtnMakeSearchable().addListener(SWT.Selection, makeSearchableListener);
		
		// A record already marked searchable opens with the drop-downs shown and its saved depot
		// and field preselected.
		if (record.isLogField()) {
			getBtnMakeSearchable().setSelection(true);
			try {
				enableDropDowns();
				populateDataDepotCombo(record.getFieldType(), 
									   record.getDataDepotID(), 
									   record.getDataDepotFieldID(),
									   record.getDataDepot(), 
									   record.getDataDepotField());
				getSelectedDataDepotField();
			} catch (BridgeGateException e) {
				Log.debug(this.getClass(), "<DataDepotScreenField> No data depots available");
				disableDropDowns();
				getBtnMakeSearchable().setSelection(false);
				getRecord().setLogField(false);
			}
		}
	}
	

}
