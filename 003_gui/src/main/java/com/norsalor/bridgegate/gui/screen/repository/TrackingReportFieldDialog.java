/*
 * Shows a modal SWT dialog that asks for a tracking report field's name and data type, either
 * creating a new field or editing one passed in. The constructor builds the shell and its header
 * (title, description, black line, swoosh). getField then adds the input controls and buttons,
 * runs its own event loop until the shell is disposed, and returns the resulting field. setField,
 * and optionally setFieldTable, must be called before getField, because getField reads modifyMode,
 * field and tblAllFields while building the combo and checking the name.
 */
package com.norsalor.bridgegate.gui.screen.repository;

import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.Locale;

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

public class TrackingReportFieldDialog {
	
	/**
	 * Disposed by OK, Cancel or Escape, which is what ends the event loop in getField.
	 */
	private Shell dialog;
	/**
	 * Returned by getField; it stays null in add mode until getField creates one, and Cancel sets
	 * it back to null.
	 */
	private TrackingReportField field = null;
    /**
     * Set only by setField; it decides the combo contents, what Escape returns and whether the
     * field's own row is skipped in the duplicate check.
     */
    private boolean modifyMode = false;
	/**
	 * Keys localized into the combo in add mode; the first entry is the default selection.
	 */
	public static String[] availableDataTypes = {  "ALPHA", 
                                            "INTEGER", 
                                            "FLOAT", 
                                            "DATE", 
                                            "TEXT" };

    /**
     * In modify mode only these types are offered, with ALPHA rewritten as VARCHAR before it is
     * added.
     */
    public static String[] modifyDataTypes = { "ALPHA" };

	private Text txtFieldName;
	private Label lblBlackLine;
	private Combo cmbDataType;
    /**
     * Optional; when null, checkName skips the duplicate test. Column 1 of each row is read as a
     * field name.
     */
    private Table tblAllFields = null;
    /**
     * Written by checkName and shown by showInvalidNameError.
     */
    private String errorString = null;

	public TrackingReportFieldDialog (Shell parent, int style) {
		
		dialog = new Shell (parent, style);
		
		FormLayout layout = new FormLayout();
		dialog.setLayout(layout);
		
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
		    dialog.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
        } else {
            dialog.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
        }
		
		dialog.setSize(320, 150);
		
		dialog.setImage(ImageManager.imgApplicationIcon16);
        
        // In add mode Escape clears field so getField returns null; in modify mode the passed
        // field is returned untouched, since only OK writes to it.
        dialog.addListener(SWT.Traverse, new Listener() {

            public void handleEvent(Event e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    if (!modifyMode) {
                        field = null;
                    }
                    dialog.dispose();
                }

            }
        });
        
        // The centering uses the 320 by 150 size set above; getField later calls pack, which
        // resizes the shell without moving it again.
        dialog.getDisplay ().getBounds ();
    	Rectangle rect = dialog.getBounds (); 
    	int x = XMLEditor.getCenterXofWorkbench (rect.width);
    	int y = XMLEditor.getCenterYofWorkbench (rect.height);
    	dialog.setLocation (x, y);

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
        
        // Kept as a field because getField anchors the first input label below it.
        lblBlackLine = new Label(dialog, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);
        
        Label lblBlueSwoosh = new Label(dialog, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
        
        // Logo Swoosh
        FormData data = new FormData();
        data.top    = new FormAttachment (0, 0);
        data.left   = new FormAttachment (100, -47);
        data.height = 40;
        lblBlueSwoosh.setLayoutData(data); 
        
        // Dialog Title
        data = new FormData();
        data.top    = new FormAttachment (0, 0);
        data.left   = new FormAttachment (0, 0);
        data.right  = new FormAttachment (100, -47);
        data.height = 20;
        lblTitle.setLayoutData(data);

        // Dialog Description
        data = new FormData();
        data.top    = new FormAttachment (lblTitle, 0);
        data.left   = new FormAttachment (0, 0);
        data.right  = new FormAttachment (100, -47);
        data.height = 20;
        lblDescription.setLayoutData(data);
        
        // Black Line
        data = new FormData();
        data.top     = new FormAttachment (lblBlueSwoosh, 0);
        data.left    = new FormAttachment (0, 0);
        data.right   = new FormAttachment (100, 0);
        data.height   = 5;
        data.width   = 150;
        lblBlackLine.setLayoutData(data);

        Utils.changeStyles(dialog);
	}
    
    public void setFieldTable(Table tblAllFields) {
        this.tblAllFields = tblAllFields;
    }
    
	/**
	 * Switches to modify mode, so the field must be non-null and set before getField.
	 */
	public void setField(TrackingReportField field) {
       this.field = field;
       this.modifyMode = true;
    }

	/**
	 * Null entries are skipped, which lets the modify-mode array leave slot 0 empty.
	 */
	private void setAvailableDataTypes(Combo cmb, String[] dataTypes) {
	    int i=0;
        for (i=0; i<dataTypes.length; i++) {
            if (dataTypes[i] != null) {
                cmb.add(LocalizedText.getLocalizedString(dataTypes[i], Locale.getDefault(), false));
            }
        }
	}

    
    /**
     * In modify mode the array is one longer than modifyDataTypes, with slot 0 reserved for the
     * current type. Example: with {"ALPHA"}, slot 1 becomes "VARCHAR". If the field's type is
     * "VARCHAR", slot 0 stays null and the combo has one entry. If it is "integer", the combo has
     * "integer" then VARCHAR. The comparison is case-sensitive, so a stored "varchar" also counts
     * as not added.
     */
    private void setAvailableDataTypes(Combo cmb) {
        if (this.modifyMode) {
            int i=0;
            String[] dataTypes = new String[modifyDataTypes.length + 1];
            String currentDataType = this.field.getDataType();
            boolean alreadyAdded = false;
            String type = "";
            dataTypes[0] = null;
            for (i=0; i<modifyDataTypes.length; i++) {
                type = modifyDataTypes[i];
                if ("ALPHA".equalsIgnoreCase(type)) {
                    type = "VARCHAR";
                }
                if (type.equals(currentDataType)) {
                    alreadyAdded = true;
                }
                dataTypes[i+1] = type;
            }
            // Keep the field's current type selectable when it is not one of the modify types.
            if (!alreadyAdded) {
                dataTypes[0] = currentDataType;
            }
            setAvailableDataTypes(cmb, dataTypes);
        } else {
            setAvailableDataTypes(cmb, availableDataTypes);
        }
        // Selects the first entry, which in add mode is the localized ALPHA.
        cmb.select(0);
    }

    
	/**
	 * Builds the input controls, fills the combo, wires the buttons and blocks in a modal loop
	 * until the shell is disposed. It then returns the filled field, or null after Cancel (or
	 * after Escape in add mode).
	 */
	public TrackingReportField getField () {
	    Display display = dialog.getDisplay ();
		Label lblFieldName = new Label(dialog, SWT.NONE);
		lblFieldName.setText(LocalizedText.getLocalizedString("LBL_FLD_NAME"));
		txtFieldName = new Text(dialog, SWT.BORDER);
		txtFieldName.setEditable(true);

        Label lblDataType = new Label(dialog, SWT.NONE);
        lblDataType.setText(LocalizedText.getLocalizedString("LBL_DATA_TYPE"));
        
        cmbDataType = new Combo(dialog, SWT.READ_ONLY);
        setAvailableDataTypes(cmbDataType);
        // A read-only SWT Combo only changes its selection in setText when the text matches one of
        // its items; otherwise the selection from setAvailableDataTypes stays.
        if (field != null) {
            txtFieldName.setText (field.getFieldName());
            String dataType = FieldType.getLocalizedTypeFromFieldType(field.getDataType());
            if ("ALPHA".equalsIgnoreCase(dataType)) {
               dataType =  "VARCHAR";
            }
            cmbDataType.setText(dataType);
            // Replaces the localized shell title set in the constructor.
            dialog.setText("Modify Data Field");
        } else {
            // Created now so that OK has an object to fill in add mode.
            field = new TrackingReportField();
            dialog.setText("New Data Field");
        }
        

        Button ok = new Button(dialog, SWT.PUSH);
        ok.setText("Ok");
        
        Button cancel = new Button(dialog, SWT.PUSH);
        cancel.setText("Cancel");
        
        Label lblSeparator = new Label(dialog, SWT.HORIZONTAL | SWT.SEPARATOR);
        
		// Listeners
		ok.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
			    // On failure the dialog stays open so the user can correct the name.
			    if (checkName()) {
    				// Converts the localized combo text back to a field type and stores it
    				// lowercased. Example: ALPHA becomes VARCHAR, is stored as "varchar" and gets
    				// size "200". INTEGER gets "11", and other types keep their existing size.
    				String dataType = FieldType.getFieldTypeFromLocalizedType(cmbDataType.getText());
					if ("ALPHA".equalsIgnoreCase(dataType)) {
			               dataType =  "VARCHAR";
					}
					
    				field.setFieldName (txtFieldName.getText());
    				field.setDataType (dataType.toLowerCase());
                    if ("VARCHAR".equalsIgnoreCase(dataType)) {
                        field.setSize("200");
                    }
                    if ("INTEGER".equalsIgnoreCase(dataType)) {
                        field.setSize("11");
                    }
                    // Each accepted OK clears these flags, including on a field passed in for
                    // modification.
                    field.setInsert(false);
                    field.setUpdate(false);
                    field.setKey(false);
    				// Disposing the shell ends the loop in getField, which then returns the filled
    				// field.
    				dialog.dispose();
			    } else {
			        showInvalidNameError();
			    }
			}
		});
		
		cancel.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
				// Cancel returns null. Escape returns null in add mode and the passed field in
				// modify mode.
				field = null;
				dialog.dispose();
			}
		});
		
		// Layout
		FormData data = new FormData();
		// Attached to the black line from the constructor, so the inputs start below the header.
		data.top = new FormAttachment(lblBlackLine, 5);
		data.left = new FormAttachment(0, 5);
		lblFieldName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFieldName, 5);
		data.left = new FormAttachment(0, 5);
		data.width = 150;
		txtFieldName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtFieldName, 5);
        data.left = new FormAttachment(0, 5);
        lblDataType.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblDataType, 5);
        data.left = new FormAttachment(0, 5);
        data.width = 150;
        cmbDataType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cmbDataType, 5);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		lblSeparator.setLayoutData(data);

        // Cancel is pinned to the right edge, and OK is placed 4 pixels to its left.
        data = new FormData();
        data.top = new FormAttachment(lblSeparator, 5);
        data.left = new FormAttachment(100, -75);
        data.bottom = new FormAttachment(100, -5);
        data.height = 22;
        data.width = 70;
        
        cancel.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblSeparator, 5);
        data.right = new FormAttachment(cancel, -4);
        data.bottom = new FormAttachment(100, -5);
        data.height = 22;
        data.width = 70;
        
        ok.setLayoutData(data);
		
		// Sizes the shell to its controls, replacing the 320 by 150 size set in the constructor.
		dialog.pack();
		dialog.open();

		// Handle events
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		
		return field;
	}
    
    

    /**
     * @param errorString The errorString to set.
     */
    protected void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    /**
     * @return Returns the errorString.
     */
    protected String getErrorString() {
        return errorString;
    }
    
    /**
     * Checks run in a fixed order and only the first failure's message is kept: empty, then
     * reserved (ID, BG_TIMESTAMP, BG_TRANS_ID), then duplicate. All comparisons ignore case.
     * Example: modifying "Amount" skips a row "amount", but renaming it to "Total" fails when a
     * row "total" exists. In modify mode, any row matching the original name is skipped.
     */
    private boolean checkName() {
        boolean valid = true;

        // Check null or empty.
        String name = txtFieldName.getText();
        if ((name == null) || (name.length() <= 0)) {
            setErrorString(LocalizedText.getLocalizedString("BOX_ERR_EMPTY_DD_FIELD_NAME"));
            valid = false;
         // Check if reserved.
        } else if (("ID".equalsIgnoreCase(name)) 
                   ||  ("BG_TIMESTAMP".equalsIgnoreCase(name)) 
                   ||  ("BG_TRANS_ID".equalsIgnoreCase(name)) ) {
            setErrorString(LocalizedText.getLocalizedString("BOX_ERR_RESERVED_DD_FIELD_NAME"));
            valid = false;
         // Check if duplicate.
        } else if (tblAllFields != null) {
            TableItem[] items = tblAllFields.getItems();
            int i=0;
            for (i=0; i<items.length; i++) {
                String fldName = items[i].getText(1);
                if (this.modifyMode
                           && (this.field != null)
                           && (this.field.getFieldName() != null)
                           && (this.field.getFieldName().length() > 0) 
                           && (this.field.getFieldName().equalsIgnoreCase(fldName)) ) {
                    // For modify case: the field's own row is not a duplicate.
                    continue;
                } else if (name.equalsIgnoreCase(fldName)) {
                    setErrorString(LocalizedText.getLocalizedString("BOX_ERR_DUPLICATE_DD_FIELD_NAME"));
                    valid = false;
                    break;
                }
            }
        }
        
        return valid;
    }

    /**
     * Shows the message from the most recent failed checkName call.
     */
    private void showInvalidNameError() {
        MessageBox box = new MessageBox(dialog, SWT.OK | SWT.ICON_ERROR);
        box.setMessage(getErrorString());
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();

    }
	
	/**
	 * Standalone launch. It stores DISPLAY, SHELL and RESOURCE_PATH in the Session before building
	 * the dialog, then prints the returned field, which is null after Cancel or Escape.
	 */
	public static void main(String[] args) {
		
		Display display = new Display();
		Shell shell = new Shell(display);
		Session.setAttribute("DISPLAY", display);
		Session.setAttribute("SHELL", shell);
		Session.setAttribute("RESOURCE_PATH", "en");
		shell.pack();
		shell.open();
		TrackingReportFieldDialog dialog = new TrackingReportFieldDialog (shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		TrackingReportField field = dialog.getField();
		System.out.println(field);
		
	}
}
