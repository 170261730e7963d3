/*
 * Shows a modal dialog that asks for a value and a description, checks the value, then adds it
 * both to the caller's table and to a Field. The constructor builds the widgets, places them with
 * a FormLayout, opens the shell and runs its own event loop, so it does not return until the
 * dialog closes. The OK button calls addNewValue, which rejects an empty value or one already in
 * column 0 of the table, ignoring case. On success it appends a row and calls addToField. The
 * title, description and target list come from protected methods, so subclasses can change them.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Field;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class CreateNewDataValidationContainsValueDialog {

	/**
	 * The constructor declares a local display of its own and uses that one instead of this field.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");

	Shell shell;

	Text txtName;
	Text txtDesc;

	/**
	 * Caller's table, used both for the duplicate check and as the place new rows go: column 0
	 * holds the value, column 1 the description.
	 */
	Table table;

	/**
	 * Receives each accepted value through addToField, which dereferences it, so it must not be
	 * null.
	 */
	Field field;

	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();

	public CreateNewDataValidationContainsValueDialog( Table t, Field field ) {

		this.table = t;
		this.field = field;

		Display display = (Display) Session.getAttribute("DISPLAY");
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
		if ( "CLEARSENSE".equals(ClientController.getProductBrand()) ) {
			shell.setText( LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText( LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		// The size must be set before the bounds are read below, because the centering is computed
		// from this width and height.
		shell.setSize(320, 175);
		shell.setImage( ImageManager.imgApplicationIcon16 );
		// Only Escape closes the dialog; other traversal keys are left alone.
		shell.addListener(SWT.Traverse, new Listener() {
			// close the dialog when ESC is pressed
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});

		// relocating
		@SuppressWarnings("unused")
		Rectangle dr = display.getBounds();
		Rectangle rect =  shell.getBounds();
		// Centered on the workbench rather than the whole display, using the fixed width and
		// height just set.
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		// dialog title
		Label lblTitle = new Label( shell, SWT.NONE );
		lblTitle.setBackground( Session.getWhite() );
		lblTitle.setFont(Session.getDialogTitleFont());
		// The key comes from getTitle, so a subclass that overrides it changes the title without
		// touching this constructor.
		lblTitle.setText(" "+LocalizedText.getLocalizedString( getTitle() ));

		// dialog description
		Label lblDescription = new Label( shell, SWT.NONE );
		lblDescription.setBackground( Session.getWhite() );
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   "+LocalizedText.getLocalizedString( getDescription() ));

		// dialog black line seperator
		Label lblBlackLine = new Label( shell, SWT.NONE );
		lblBlackLine.setImage( ImageManager.imgBlackLine );

		// dialog swoosh
		Label lblBlueSwoosh = new Label( shell, SWT.NONE );
		lblBlueSwoosh.setImage( ImageManager.imgBlueSwoosh );

		// compounent: name
		Label lblName = new Label( shell, SWT.NONE );
		lblName.setText( LocalizedText.getLocalizedString( "LBL_VALUE" ) );
		txtName = new Text( shell, SWT.BORDER );

		// compounent: desc
		Label lblDesc = new Label( shell, SWT.NONE );
		lblDesc.setText( LocalizedText.getLocalizedString( "LBL_DESC" ) );
		txtDesc = new Text( shell, SWT.BORDER );

      	// button: ok
      	Button okButton = new Button( shell, SWT.PUSH );
      	okButton.setText( LocalizedText.getLocalizedString( "BTN_OK" ) );
    		okButton.addListener(SWT.Selection, new Listener() {
    			public void handleEvent(Event event) {
    				// The dialog closes only when the value was accepted. After a validation error
    				// it stays open with the typed text still there.
    				if ( addNewValue() ) {
    					shell.dispose();
    				}
    			}
    		});

      	// button: Cancel
      	Button cancelButton = new Button( shell, SWT.PUSH );
      	cancelButton.setText( LocalizedText.getLocalizedString( "BTN_CANCEL" ) );
    		cancelButton.addListener(SWT.Selection, new Listener() {
    			public void handleEvent(Event event) {
    				shell.dispose();
    			}
    		});

		// set layout
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		// set layout of BlueSwoosh
        FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		// The swoosh is pinned 47 px from the right edge, and the title and description stop at
		// that same offset so the two never overlap.
		data.left = new FormAttachment(100,-47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData( data );

		// set layout of Dialog Title
        data = new FormData();
        data.top = new FormAttachment(0,0);
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100,-47);
        data.height = 20;
		lblTitle.setLayoutData( data );

		// set layout of Dialog Description
        data = new FormData();
        data.top = new FormAttachment(lblTitle,0);
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100,-47);
        data.height = 20;
		lblDescription.setLayoutData( data );

		// set layout of BlackLine
		data = new FormData();
		// The separator sits directly under the swoosh and spans the full width.
		data.top = new FormAttachment(lblBlueSwoosh,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,0);
		data.height = 5;
		lblBlackLine.setLayoutData( data );

		// set layout of component: Name
		data = new FormData();
		// The value row starts at 43% of the client height, below the header area, and its text
		// box starts at 30% of the width.
		data.top = new FormAttachment(43,0);
		data.left = new FormAttachment(2,0);
		lblName.setLayoutData( data );
		data = new FormData();
		data.top = new FormAttachment(43,0);
		data.left = new FormAttachment(30,0);
		data.width = 140;
		txtName.setLayoutData( data );

		// set layout of component: Description
		data = new FormData();
		// The description row follows 8 px below the value label and lines up with the same 30%
		// column.
		data.top = new FormAttachment( lblName,8);
		data.left = new FormAttachment(2,0);
		lblDesc.setLayoutData( data );
		data = new FormData();
		data.top = new FormAttachment( lblName,8);
		data.left = new FormAttachment(30,0);
		data.width = 140;
		txtDesc.setLayoutData( data );


        // set layout of components: Cancel and OK buttons
        data = new FormData();
        // Both buttons sit 25 px above the 95% line. Cancel is 75 px from the right edge, and OK
        // is placed 4 px to its left.
        data.top = new FormAttachment(95,-25);
        data.left = new FormAttachment(100,-75);
        data.height = 22;
        data.width = 70;
        cancelButton.setLayoutData( data );
        data = new FormData();
        data.top = new FormAttachment(95,-25);
        data.right = new FormAttachment(cancelButton,-4);
        data.height = 22;
        data.width = 70;
        okButton.setLayoutData( data );
        // With OK as the default button, pressing Return runs the same validation as a click.
        shell.setDefaultButton( okButton ); // return keypress for defaultbutton

		// open shell
		shell.open();

		Utils.changeStyles(shell);

		// This blocks until the shell is disposed by OK, Cancel, Escape or the window close box.
		// The caller's table and field are therefore already updated when the constructor returns.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}

	}

	/**
	 * Resource key for the title label, overridable by subclasses.
	 */
	protected String getTitle() {
		return "DIAG_NEW_DATA_VALIDATION_CONTAINS_VALUE_TIT";
	}

	/**
	 * Resource key for the description label. addNewValue also reuses this text as its empty-value
	 * error message.
	 */
	protected String getDescription() {
		return "DIAG_NEW_DATA_VALIDATION_CONTAINS_VALUE_DESC";
	}

  /**
   * Returns true only after the row and the field have both been updated. Each failure shows an
   * error box and returns false.
   */
  private boolean addNewValue() {

  	// retrieve & validate new values
  	String value = txtName.getText();
  	String desc = txtDesc.getText();

  	// Only a zero-length value is rejected. The text is not trimmed, so a single space passes this
  	// check.
  	if ( value.length() == 0 ) {
			MessageBox box = new MessageBox( shell, SWT.ERROR | SWT.OK );
			box.setMessage( LocalizedText.getLocalizedString( "DIAG_NEW_DATA_VALIDATION_CONTAINS_VALUE_DESC" ) );
			box.setText( LocalizedText.getLocalizedString( "BOX_ERR" ) );
			box.open();
  		return false;
  	}

  	// check to make sure value doesn't already exist

  	// get all items
  	TableItem items[] = table.getItems();

  	// make sure we have items to test against
  	if ( (items!=null) && (items.length>0) ) {

			// for each item, make sure value
			// doesn't match new value
			for (int i=0; i<items.length; i++) {

				// current item
				TableItem thisItem = items[i];

				// extract value
				String thisName = thisItem.getText( 0 );

				// is new value the same
				// as current value
				if ( value.toLowerCase().equals( thisName.toLowerCase() ) ) {
					// Reached when the lowercase forms are equal, e.g. new "Yes" against an
					// existing "YES". The description plays no part in the check.
					MessageBox box = new MessageBox( shell, SWT.ERROR | SWT.OK );
					box.setMessage( LocalizedText.getLocalizedString( "BOX_VALUE_ALREADY_EXISTS" ) );
					box.setText( LocalizedText.getLocalizedString( "BOX_ERR" ) );
					box.open();
					return false;
				}

			}
  	}

  	// The new row goes to the end of the table, before the field is updated.
  	TableItem item = new TableItem(table, SWT.NONE);
		item.setText(0, value);
		item.setText(1, desc);

  	addToField(value, desc);

  	return true;
  }

	/**
	 * A non-empty code list data element ID sends the pair to the code-list additions. A null or
	 * empty ID sends it to the range value list instead.
	 */
	protected void addToField(String value, String desc) {
		if ((field.getCodeListDataElementID()!=null)&&(field.getCodeListDataElementID().length()>0)) {
	  	field.addCodeListAddition(value, desc);
		} else {
			field.addRangeValueToList(value, desc);
		}
	}

}
