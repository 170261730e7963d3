/*
 * Runs a modal SWT dialog that collects a name and a data type for a data depot field, either for
 * a new field or for one passed to setField. The constructor builds only the shell and its header
 * banner. setFieldTable and setField must be called before getField. getField adds the input
 * widgets under the banner's black rule, opens the dialog and runs an event loop until it is
 * disposed. The OK listener validates the name with checkName and then writes the name and the
 * type key into the field object, while Cancel sets that object to null. The field and modifyMode
 * state is shared by setField, the type list and the name check.
 */
package com.norsalor.bridgegate.gui.screen.repository;

import com.norsalor.bridgegate.db.DataDepotField;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DataDepotFieldDialog {
	private Shell dialog;
	/**
	 * Stays null until setField is called or OK creates a new field, and Cancel sets it back to
	 * null.
	 */
	private DataDepotField field = null;
	/**
	 * Set only by setField. In that mode the type list shrinks to modifyDataTypes plus the current
	 * type, and checkName accepts the field's own name.
	 */
	private boolean modifyMode = false;
	
	/**
	 * These are keys for LocalizedText. The combo shows their localized text, and OK maps the
	 * chosen text back through FieldType.
	 */
	public static String[] availableDataTypes = new String[] {"ALPHA", "INTEGER", "FLOAT", "DATE" };
	/**
	 * In modify mode only these types are offered, together with the field's current type when it
	 * is not one of them.
	 */
	public static String[] modifyDataTypes = new String[] {"ALPHA" };
	
	private Text txtFieldName;
	/**
	 * Kept as a field because getField attaches the first input label 5 pixels below it.
	 */
	private Label lblBlackLine;
	private Combo cmbDataType;
	
	/**
	 * Existing names are read from column 1 of each row for the duplicate check. When this stays
	 * null, that check is skipped.
	 */
	private Table tblAllFields = null;
	/**
	 * Written by checkName when a check fails, and read by showInvalidNameError.
	 */
	private String errorString = null;
	
	/**
	 * Only the header widgets are created here. The field name and type widgets come later in
	 * getField, so setField and setFieldTable must be called first to take effect.
	 */
	public DataDepotFieldDialog(Shell parent, int style) {
		dialog = new Shell(parent, style);
	    FormLayout layout = new FormLayout();
	    dialog.setLayout(layout);
	    
	    if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
	    	dialog.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
	    } else {
	    	dialog.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
	    }
	    
	    dialog.setSize(320, 150);
	    dialog.setImage(ImageManager.imgApplicationIcon16);
	    
	    // Escape disposes the dialog without touching field, so getField returns whatever field
	    // holds at that moment.
	    dialog.addListener(SWT.Traverse, new Listener() {
	        @Override
			public void handleEvent(Event e)  {
	            if (e.detail == SWT.TRAVERSE_ESCAPE) {
	                dialog.dispose();
	            }
	        }
	    });
	    
	    Display display = dialog.getDisplay();
	    Rectangle bounds = display.getBounds(); 
	    Rectangle rect = dialog.getBounds();
	      
	    // The centering helpers get the 320 by 150 size set above.
	    int x = XMLEditor.getCenterXofWorkbench(rect.width);
	    int y = XMLEditor.getCenterYofWorkbench(rect.height);
	      
	    dialog.setLocation(x, y);
	    
	    Label lblTitle = new Label(dialog, SWT.NONE);
	    lblTitle.setBackground(Session.getWhite());
	    lblTitle.setFont(Session.getDialogTitleFont());
	    if (modifyMode) {
	    	lblTitle.setText(" " + LocalizedText.getLocalizedString("LBL_MODIFY_DATA_FIELD"));
	    } else {
	    	lblTitle.setText(" " + LocalizedText.getLocalizedString("LBL_ADD_DATA_FIELD"));
	    }
	    
	    Label lblDescription = new Label(dialog, SWT.NONE);
	    lblDescription.setBackground(Session.getWhite());
	    lblDescription.setFont(Session.getDialogDescriptionFont());
	    lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_NEW_DATA_DEPOT_FIELD_DESC"));
	    
	    lblBlackLine = new Label(dialog, SWT.NONE);
	    lblBlackLine.setImage(ImageManager.imgBlackLine);
	    
	    Label lblBlueSwoosh = new Label(dialog, SWT.NONE);
	    lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
	    
	    // The swoosh is pinned 47 pixels from the right edge, and the title and description stop
	    // at that same offset so they do not overlap it.
	    FormData data = new FormData();
	    data.top = new FormAttachment(0,0);
	    data.left = new FormAttachment(100,-47);
	    data.height = 40;
	    lblBlueSwoosh.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(0,0);
	    data.left = new FormAttachment(0,0);
	    data.right = new FormAttachment(100,-47);
	    data.height = 20;
	    lblTitle.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblTitle,0);
	    data.left = new FormAttachment(0,0);
	    data.right = new FormAttachment(100,-47);
	    data.height = 20;
	    lblDescription.setLayoutData(data);
	    
	    data = new FormData();
	    // The 5-pixel black rule sits under the 40-pixel swoosh and spans the full width.
	    data.top = new FormAttachment(lblBlueSwoosh,0);
	    data.left = new FormAttachment(0,0);
	    data.right = new FormAttachment(100,0);
	    data.height = 5;
	    data.width = 150;
	    lblBlackLine.setLayoutData(data);
	    
	    Utils.changeStyles(dialog);
	}
	
	public void setFieldTable(Table tblAllFields) {
		this.tblAllFields = tblAllFields;
	}
	
	/**
	 * Switches to modify mode. The field must not be null, because setAvailableDataTypes and
	 * checkName dereference it in that mode.
	 */
	public void setField(DataDepotField field) {
		this.field = field;
		modifyMode = true;
	}
	
	/**
	 * Null entries are skipped, which lets the modify list leave slot 0 empty when the current
	 * type is already among those offered.
	 */
	private void setAvailableDataTypes(Combo cmb, String[] dataTypes) {
		for (int i = 0; i < dataTypes.length; ++i)
			if (dataTypes[i] != null)
				cmb.add(LocalizedText.getLocalizedString(dataTypes[i]));
	}
	
	private void setAvailableDataTypes(Combo cmb) {
		if (modifyMode) {
			// Slot 0 is reserved for the current type. Example: with modifyDataTypes {ALPHA} and a
			// field of type DATE the array becomes {DATE, ALPHA}, but with type ALPHA it becomes
			// {null, ALPHA} and only ALPHA is added.
			String[] dataTypes = new String[modifyDataTypes.length + 1];
			String currentDataType = field.getDataType();
			boolean alreadyAdded = false;
			dataTypes[0] = null;
			for (int i = 0; i < modifyDataTypes.length; ++i) {
				if (modifyDataTypes[i].equals(currentDataType))
					alreadyAdded = true;
				dataTypes[i + 1] = modifyDataTypes[i];
			}
			if (!alreadyAdded)
				dataTypes[0] = currentDataType;
			setAvailableDataTypes(cmb, dataTypes);
		} else {
			setAvailableDataTypes(cmb, availableDataTypes);
		}
		// Picks the first added entry, so the read-only combo starts with a selection.
		cmb.select(0);
	}
	
	/**
	 * Blocks until the dialog closes. The returned object is the one passed to setField, updated
	 * in place, or a new field when none was set. The method returns null if Cancel was pressed.
	 * Closing with Escape returns the field without changes, or null when none was set.
	 */
	public DataDepotField getField() {
		Display display = dialog.getDisplay();
		Label lblFieldName = new Label(dialog, SWT.NONE);
		lblFieldName.setText(LocalizedText.getLocalizedString("LBL_FLD_NAME"));
	    txtFieldName = new Text(dialog,SWT.BORDER);
	    txtFieldName.setEditable(true);
		Label lblDataType = new Label(dialog, SWT.NONE);
		lblDataType.setText(LocalizedText.getLocalizedString("LBL_DATA_TYPE"));
		cmbDataType = new Combo(dialog, SWT.READ_ONLY);
		// The combo is filled before the field's values are applied, because on a read-only SWT
		// combo setText can only select an entry that already exists.
		setAvailableDataTypes(cmbDataType);
		
		if (field != null) {
			txtFieldName.setText(field.getFieldName());
			cmbDataType.setText(field.getDataType());
			// These titles replace the branded title that the constructor set.
			dialog.setText("Modify Data Field");
		} else {
			dialog.setText("New Data Field");
		}
		
	    Button ok = new Button(dialog, SWT.PUSH);
	    ok.setText("Ok");
	    
	    Button cancel = new Button(dialog, SWT.PUSH);
	    cancel.setText("Cancel");
	    
	    Label lblSeparator = new Label(dialog, SWT.SEPARATOR | SWT.HORIZONTAL);
	    
	    ok.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Validation runs before any change, so a rejected name leaves the field and the
				// dialog as they are and shows the error box instead.
				if (checkName()) {
				    // Turns the localized text shown in the combo back into the type key stored on
				    // the field.
				    String dataType = FieldType.getFieldTypeFromLocalizedType(cmbDataType.getText());
				    // In add mode a new field is created only when OK succeeds, so Escape and
				    // Cancel both return null.
				    if (field == null)
				    	field = new DataDepotField();
				    field.setFieldName(txtFieldName.getText());
				    field.setDataType(dataType);
				    dialog.dispose();
				} else {
					showInvalidNameError();
				}
			}
	    });
	    cancel.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
			    field = null;
			    dialog.dispose();
			}
	    });

	    // Each input widget hangs 5 pixels below the one above it, starting from the black rule
	    // created in the constructor.
	    FormData data = new FormData();
	    data.top = new FormAttachment(lblBlackLine,5);
	    data.left = new FormAttachment(0,5);
	    lblFieldName.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblFieldName,5);
	    data.left = new FormAttachment(0,5);
	    data.width = 150;
	    txtFieldName.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(txtFieldName,5);
	    data.left = new FormAttachment(0,5);
	    lblDataType.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblDataType,5);
	    data.left = new FormAttachment(0,5);
	    data.width = 150;
	    cmbDataType.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(cmbDataType,5);
	    data.left = new FormAttachment(0,5);
	    data.right = new FormAttachment(100,-5);
	    lblSeparator.setLayoutData(data);
	    
	    // Cancel starts 75 pixels from the right edge and OK sits 4 pixels to its left. Both are
	    // 70 by 22 pixels and anchored 5 pixels above the bottom.
	    data = new FormData();
	    data.top = new FormAttachment(lblSeparator,5);
	    data.left = new FormAttachment(100,-75);
	    data.bottom = new FormAttachment(100,-5);
	    data.height = 22;
	    data.width = 70;
	    cancel.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblSeparator,5);
	    data.right = new FormAttachment(cancel,-4);
	    data.bottom = new FormAttachment(100,-5);
	    data.height = 22;
	    data.width = 70;
	    ok.setLayoutData(data);
	    
	    // pack sizes the shell to the form's preferred size, replacing the 320 by 150 set in the
	    // constructor.
	    dialog.pack();
	    dialog.open();
	    		
		// This local event loop makes getField block until OK, Cancel or Escape disposes the
		// shell. The listeners update field in the meantime.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		
		return field;
	}
	
	protected void setErrorString(String errorString) {
		this.errorString = errorString;
	}
	
	protected String getErrorString() {
		return errorString;
	}
	
	/**
	 * Rejects an empty name and the reserved names BG_TIMESTAMP and TRANS_ID, ignoring case. It
	 * also rejects a name that matches any table row, unless it is the field's existing name in
	 * modify mode. On failure, errorString holds the message to show.
	 */
	private boolean checkName() {
		boolean valid = true;
		String name = txtFieldName.getText();
		if (name == null || name.length() <= 0) {
			setErrorString(LocalizedText.getLocalizedString("BOX_ERR_EMPTY_DD_FIELD_NAME"));
			valid = false;
		} else if ("BG_TIMESTAMP".equalsIgnoreCase(name) || "TRANS_ID".equalsIgnoreCase(name)) {
			setErrorString(LocalizedText.getLocalizedString("BOX_ERR_RESERVED_DD_FIELD_NAME"));
			valid = false;
		} else if (tblAllFields != null && !(modifyMode && name.equalsIgnoreCase(field.getFieldName()))) {
			TableItem[] items = tblAllFields.getItems();
			for (int i = 0; i < items.length; ++i) {
				// Column 1 of each row holds the field name that is compared.
				String fldName = items[i].getText(1);
				if (name.equalsIgnoreCase(fldName)) {
					setErrorString(LocalizedText.getLocalizedString("BOX_ERR_DUPLICATE_DD_FIELD_NAME"));
					valid = false;
					break;
				} else if (field != null && field.getFieldName() != null && field.getFieldName().length() > 0 && field.getFieldName().equalsIgnoreCase(name)) {
					setErrorString(LocalizedText.getLocalizedString("BOX_ERR_DUPLICATE_DD_FIELD_NAME"));
					valid = false;
					break;
				}
			}
		}
		return valid;
	}
	
	/**
	 * Shows the message left by checkName, so it belongs right after a failed check.
	 */
	private void showInvalidNameError() {
		MessageBox box = new MessageBox(dialog, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(getErrorString());
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();
	}

	/**
	 * Standalone harness that puts DISPLAY, SHELL and RESOURCE_PATH into Session on a bare shell.
	 * It then opens the dialog in add mode with no field table and prints the result.
	 */
	public static void main(String[] args) {
	    Display display = new Display();
	    Shell shell = new Shell(display);
	    
	    Session.setAttribute("DISPLAY", display);
	    Session.setAttribute("SHELL", shell);
	    Session.setAttribute("RESOURCE_PATH", "en");
	    
	    shell.pack();
	    shell.open();
	    
	    DataDepotFieldDialog dialog = new DataDepotFieldDialog(shell,SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	    
	    DataDepotField field = dialog.getField();
	    System.out.println(field);
	}
}
