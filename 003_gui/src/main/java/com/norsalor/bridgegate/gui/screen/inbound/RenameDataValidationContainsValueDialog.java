/*
 * Opens a modal dialog to edit the value and description of the row selected in a table of a
 * field's data-validation values. The constructor builds the dialog and runs its own event loop,
 * so it returns only once the dialog is disposed. OK calls renameKey, which rejects empty or
 * duplicate values and otherwise writes to the table row and then to the Field through
 * updateField. getTitle and getDescription supply the localization keys for the header, and
 * subclasses can override them.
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

/**
 * 
 * Dialog for renaming a value of a field's data validation value list
 * 
 */
public class RenameDataValidationContainsValueDialog 
{
	Display display = (Display) Session.getAttribute("DISPLAY");	
	Shell shell;
	Text txtName;
	Text txtDesc;
	Table table;
	Field field;
	BridgeGateController bc = BridgeGateController.getInstance();

	ClientController client = ClientController.getInstance();
	
	public RenameDataValidationContainsValueDialog(Table t, Field field) 
	{
		table = t;
		this.field = field;
		Display display = (Display) Session.getAttribute("DISPLAY");

		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.CLOSE);


		// The title key depends on the brand string returned by ClientController.getProductBrand.
		if ("CLEARSENSE".equals(ClientController.getProductBrand()))
		{
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		}
		else
		{
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		
		shell.setSize(400, 175);
		shell.setImage(ImageManager.imgApplicationIcon16);

		display.getBounds();
		Rectangle rect = shell.getBounds();
		// The dialog's fixed size is used to center it over the workbench window.
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x,y);
		
		// Escape closes the dialog without applying anything.
		shell.addListener(SWT.Traverse, new Listener()
		{
			public void handleEvent(Event e)
			{
				if (e.detail == SWT.TRAVERSE_ESCAPE)
				{
					shell.dispose();
				}
			}
		});

		
		// //////////////////////////
		// labels
		// //////////////////////////
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString(getTitle()));


		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString(getDescription()));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		Label lblName = new Label(shell, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_KEY_NAME"));

		// The table must have a selected row when the dialog opens, because only items[0] is read.
		// Column 0 holds the value and column 1 holds the description.
		TableItem items[] = table.getSelection();
		final TableItem item = items[0];
		
		txtName = new Text(shell, SWT.BORDER);
		txtName.setText(item.getText());
		txtName.selectAll();
		
		Label lblDesc = new Label(shell, SWT.NONE);
		lblDesc.setText(LocalizedText.getLocalizedString("LBL_DESC"));
		
		txtDesc = new Text(shell, SWT.BORDER);
		txtDesc.setText(item.getText(1));


		// ////////////////////////////
		// buttons
		// ////////////////////////////
		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));
		okButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// item.getText() still returns the value from before the edit, because the row
				// changes only inside renameKey. That lets updateField tell which value was
				// replaced. The dialog stays open when validation fails.
				if (renameKey(item.getText()))
				{
					shell.dispose();
				}

			}
		});

		Button cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		cancelButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				shell.dispose();
			}
		});

		
		// //////////////////////////////
		// place controls (layout)
		// //////////////////////////////
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		FormData data = new FormData();

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(100, -47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -47);
		data.height = 20;
		lblTitle.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTitle, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -47);
		data.height = 20;
		lblDescription.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);
			
		data = new FormData();		
		data.top = new FormAttachment(43,0);
		data.left = new FormAttachment(2,0);
		lblName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(43,0);
		data.left = new FormAttachment(30,0);
		data.width = 140;
		txtName.setLayoutData(data);

		data = new FormData();		
		data.top = new FormAttachment(lblName, 8);
		data.left = new FormAttachment(2,0);
		lblDesc.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblName, 8);
		data.left = new FormAttachment(30,0);
		data.width = 140;
		txtDesc.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(95, -25);
		data.left = new FormAttachment(100, -75);
		data.height = 22;
		data.width = 70;
		cancelButton.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(95, -25);
		data.right = new FormAttachment(cancelButton, -4);
		data.height = 22;
		data.width = 70;
		okButton.setLayoutData(data);
		
		
		shell.setDefaultButton(okButton);

		shell.open();

        Utils.changeStyles(shell);

		// The loop dispatches events until OK, Cancel, Escape or the close box disposes the shell.
		// That is why the caller stays blocked in the constructor.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}


	/**
	 * These are localization keys, not display text. They are resolved through LocalizedText in
	 * the constructor.
	 */
	protected String getTitle() 
	{ 
		return "DIAG_NEW_DATA_VALIDATION_CONTAINS_VALUE_TIT"; 
	}

	protected String getDescription() 
	{
		return "DIAG_NEW_DATA_VALIDATION_CONTAINS_VALUE_DESC"; 
	}

	
	private boolean  renameKey(String oldValue)
	{
		String newValue = txtName.getText();
		String newDesc = txtDesc.getText();
		
		// An empty value is refused with an error box, and false keeps the dialog open.
		if (newValue.length() == 0)
		{
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("DIAG_RENAME_DATA_VALIDATION_CONTAINS_VALUE_DESC"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();

			return false;
		}
	
		
		// check for duplicate key names
		int selectedItemIdx = table.getSelectionIndex();
		TableItem[] items = table.getItems();
		if (items != null && items.length > 0)
		{
			for (int i = 0; i < items.length; i++)
			{
				if (i == selectedItemIdx)
					continue; //don't compare to itself
				TableItem thisItem = items[i];
				String thisName = thisItem.getText(0);
				if (newValue.toLowerCase().equals(thisName.toLowerCase()))
				{
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_VALUE_ALREADY_EXISTS"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					
					return false;
				}
				
			}
		}	

		// The table row is updated first and the Field second. Both use the same new value and
		// description.
		items = table.getSelection();
		final TableItem item = items[0];
		item.setText(newValue);
		item.setText(1,newDesc);
		updateField(newValue, newDesc, oldValue);
		
		return true;
	}


	protected void updateField(String newValue, String newDesc, String oldValue)
	{
		// A field with a non-empty code-list data element ID records its changes as an addition,
		// plus a deletion of the old value when the value changed. Changing "A" to "B" adds B and
		// deletes A, while changing only the description of "A" just adds A again. Other fields
		// have the entry in their range list replaced in place.
		if (field.getCodeListDataElementID() != null && field.getCodeListDataElementID().length() > 0)
		{
			field.addCodeListAddition(newValue, newDesc);
			if (!newValue.equals(oldValue))
			{
				field.addCodeListDeletion(oldValue);
			}	
		}
		else
		{	
			field.updateValueInRangeList(oldValue, newValue, newDesc);
		}
	}	
	
}
