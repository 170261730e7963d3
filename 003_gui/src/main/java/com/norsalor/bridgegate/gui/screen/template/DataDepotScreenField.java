package com.norsalor.bridgegate.gui.screen.template;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.DataDepot;
import com.norsalor.bridgegate.db.DataDepotField;
import com.norsalor.util.log.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The "add to data depot" part of an outbound field screen: ticking the box shows the data depots
 * that have a field of the field's type (or ALPHA), and the chosen depot and depot field are
 * written into the field.
 */
public class DataDepotScreenField extends DataDepotScreen {

	private final Field field;

	public DataDepotScreenField(Composite parent, int style, Field field) {
		super(parent, style);
		this.field = field;

		// The listeners must exist before enableDropDowns, which attaches them to its combos.
		makeSearchableListener = event -> {
			Button btn = (Button) event.widget;
			// Logging follows the checkbox. Unticking clears the flag but leaves the stored depot
			// and depot field in place.
			field.setLogField(btn.getSelection());
			if (btn.getSelection()) {
				showDropDowns();
			} else {
				disableDropDowns();
			}
		};
		dataDepotSelectionListener = event -> {
			try {
				populateDataDepotFieldsCombo(field.getFieldType(), null, null);
				getSelectedDataDepotField();
			} catch (BridgeGateException e) {
				Log.debug(getClass(), "<DataDepotScreenField> No data depots available");
				disableDropDowns();
				field.setLogField(false);
				getBtnMakeSearchable().setSelection(false);
			}
		};
		dataFieldSelectionListener = event -> getSelectedDataDepotField();

		getBtnMakeSearchable().addListener(SWT.Selection, makeSearchableListener);
		// A field already logged opens ticked, and its stored depot and depot field are passed to
		// the combo.
		if (field.isLogField()) {
			getBtnMakeSearchable().setSelection(true);
			showDropDowns();
		}
	}

	private void showDropDowns() {
		try {
			enableDropDowns();
			populateDataDepotCombo(field.getFieldType(), field.getDataDepotID(), field.getDataDepotFieldID(),
					field.getDataDepot(), field.getDataDepotField());
			getSelectedDataDepotField();
		} catch (BridgeGateException e) {
			Log.debug(getClass(), "<DataDepotScreenField> No data depots available");
			disableDropDowns();
			getBtnMakeSearchable().setSelection(false);
			field.setLogField(false);
		}
	}

	/** Writes the selected depot and depot field into the field. */
	protected void getSelectedDataDepotField() {
		// The depot field combo carries its DataDepot as data, and the names it lists are keys of
		// ddFieldCache.
		DataDepot dd = (DataDepot) getCmbDataDepotField().getData();
		String selected = getCmbDataDepotField().getItem(getCmbDataDepotField().getSelectionIndex());
		DataDepotField ddField = ddFieldCache.get(selected);
		// Choosing a depot field always marks the field as logged.
		field.setLogField(true);
		field.setDataDepot(dd.getName());
		field.setDataDepotID(dd.getId());
		field.setDataDepotField(ddField.getFieldName());
		field.setDataDepotFieldID(ddField.getId());
	}

	/** Refills the drop-downs; they exist only while the field is added to a data depot. */
	public void populate() {
		if (cmbDataDepot == null || cmbDataDepot.isDisposed())
			return;
		try {
			populateDataDepotCombo(field.getFieldType(), field.getDataDepotID(), field.getDataDepotFieldID(),
					field.getDataDepot(), field.getDataDepotField());
		} catch (BridgeGateException e) {
			Log.error(DataDepotScreenField.class, "<DataDepotScreenField> Could not populate drop-downs");
			Log.exception(DataDepotScreenField.class, e);
		}
	}
}
