/*
 * Shows a modal dialog where the user edits a regular expression, optionally a replacement value,
 * and tries both against sample text before accepting. The constructor fills the expression field
 * from the caller's text field and the replacement field from the optional second field. It then
 * wires the Test, Help, OK, Cancel and Escape handlers and lays the widgets out with FormLayout.
 * It runs its own event loop, so it returns only after the shell is disposed. Test runs
 * DataFormatUtil.applySubstitution on a fresh instance and reports the first collected error. OK
 * writes only the expression back, to the caller's field and, for the two Condition types, to the
 * Condition's compare value.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.GeneralUtil;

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
import org.eclipse.swt.widgets.Text;

/**
 * This is where the regular expression builder is displayed with a testing area on
 * to make it easy for one to ensure the correct regular expression is written.  
 * This dialog requires a text field for which the result of this dialog will be placed.
 * The second parameter for this dialog is used for the Conditional Field format in which
 * we need a Replacement Value as well.
 * 
 *
 */
public class RegularExpressionDialog {
	/**
	 * The dialog's own shell; disposing it ends the event loop at the end of the constructor.
	 */
	Shell shell;
	/**
	 * The caller's field that supplies the starting expression and receives the accepted one on
	 * OK.
	 */
	Text txtField;
	/**
	 * The caller's field for the initial replacement value; it may be null, which disables the
	 * replacement widgets. Its text is read once and never written back.
	 */
	Text txtReplace;
	/**
	 * Holds one of the three constants below and selects what OK does; any other value makes OK
	 * only close the dialog.
	 */
	int type;
	/**
	 * When type is OUTBOUND_CONDITIONAL_FIELDS or INBOUND_RECORD_MAPPING, OK casts this to
	 * Condition, so it must be one (a ClassCastException otherwise). GENERAL_USE never reads it.
	 */
	Object object;
	
	/**
	 * Values for the dialogType argument, compared by OK to decide where the expression is stored.
	 */
	public static final int GENERAL_USE = -1;
	public static final int OUTBOUND_CONDITIONAL_FIELDS = 0;
	public static final int INBOUND_RECORD_MAPPING = 1;
	
	
	/**
	 * This is the initial launch of the dialog and takes in the following parameters :
	 * @param txt            - < Text >   - The field on the main wizard screen that will receive the regular expression on OK
	 * @param txtrpl         - < Text >   - The field on the main wizard screen that supplies the initial replacement value;
	 *                          if null the replacement value field is disabled
	 * @param dialogType     - < int >    - Whether this regX is coming from custom maps or outbound conditional tab
	 * 							GENERAL_USE = -1;
	 *                          OUTBOUND_CONDITIONAL_FIELDS = 0; 
	 *                          INBOUND_RECORD_MAPPING = 1;
	 * @param dialogObject   - < Object > - Object used to store the returned stored values
	 *                          If OUTBOUND_CONDITIONAL_FIELDS or INBOUND_RECORD_MAPPING the Condition object will be placed in it
	 */
	public RegularExpressionDialog(final Text txt, final Text txtrpl, int dialogType, Object dialogObject ) {	
		// These fields are stored before any widget is built because the OK listener reads them
		// when it fires.
		this.txtReplace = txtrpl;
		this.txtField = txt;
		this.type = dialogType;
		this.object = dialogObject;
		
		// The Display must be in the session under "DISPLAY"; the event loop at the end calls it
		// directly.
		Display display = (Display)Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// The window title depends on the product brand reported by ClientController.
		if("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		// The size is set before getBounds so that the centering below uses 350 by 270.
		shell.setSize(350, 270);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// put dialog in the middle of the screen.
        display.getBounds();
        Rectangle rect = shell.getBounds();
        // The workbench helpers take the dialog width and height and return the top-left corner
        // that centres it.
        int x= XMLEditor.getCenterXofWorkbench(rect.width);
        int y= XMLEditor.getCenterYofWorkbench(rect.height);
        shell.setLocation(x,y);
        
        // Escape disposes the shell just as Cancel does, so nothing is written back.
        shell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event e) {
                if(e.detail == SWT.TRAVERSE_ESCAPE) {
                    shell.dispose(); 
                }
            }
        });

		Label lblTitle = new Label(shell, SWT.NONE);		
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_REG_EX_BUILDER_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " +LocalizedText.getLocalizedString("DIAG_REG_EX_BUILDER_DESC")); 

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		Label lblRegEx = new Label(shell, SWT.NONE);
		lblRegEx.setText(LocalizedText.getLocalizedString("LBL_REG_EXPR") );

		final Text txtRegEx = new Text(shell, SWT.BORDER);
		// Starts from the caller's current expression so that an existing value can be edited.
		txtRegEx.setText(txtField.getText());

		final Label lblReplaceValue = new Label(shell, SWT.NONE);
		lblReplaceValue.setText(LocalizedText.getLocalizedString("LBL_REPLACEMENT_VAL") );

		final Text txtReplaceValue = new Text(shell, SWT.BORDER);
		// The replacement widgets are enabled only when the caller passed a replacement field.
		if (txtReplace != null)
		{
			txtReplaceValue.setText(txtReplace.getText());
			txtReplaceValue.setEnabled(true);
			lblReplaceValue.setEnabled(true);
		}
		else
		{
			txtReplaceValue.setEnabled(false);
			lblReplaceValue.setEnabled(false);
		}

		Label lblTestHere = new Label(shell, SWT.NONE);    
		lblTestHere.setText(LocalizedText.getLocalizedString("LBL_TEST_REG_EXPR_HERE") );

		Label lblTestData = new Label(shell, SWT.NONE);
		lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA") );

		final Text txtTestData = new Text(shell, SWT.BORDER);

		Label lblTestResult = new Label(shell, SWT.NONE);
		lblTestResult.setText(LocalizedText.getLocalizedString("LBL_TEST_RESULTS") );

		final Text txtTestResult = new Text(shell, SWT.BORDER);

		Button btnTest = new Button(shell, SWT.PUSH);
		btnTest.setText(LocalizedText.getLocalizedString("BTN_TEST") );
		btnTest.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The old result is cleared first so that a failed test does not leave the
				// previous output on screen.
				txtTestResult.setText(""); 
				try{
					// A new DataFormatUtil on each click keeps errors from earlier tests out of
					// getErrors.
					DataFormatUtil format = new DataFormatUtil();
					String expression = txtRegEx.getText();
					String testData = txtTestData.getText();
					String replaceValue = txtReplaceValue.getText();
					// Both branches call applySubstitution with the test data and the expression;
					// the else branch passes an empty replacement.
					if (replaceValue != null && replaceValue.length() > 0)
						txtTestResult.setText(format.applySubstitution(testData,expression,replaceValue)); 
					else
						txtTestResult.setText(format.applySubstitution(testData,expression,""));
					
					// applySubstitution records problems in getErrors instead of throwing, and
					// only the first is shown.
					if (format.getErrors().size() > 0)
					{
						String message = (String)format.getErrors().get(0);
						// Core placeholders are expanded, then the "For input string:" prefix from
						// Java number parsing is replaced with localized text.
						message = LocalizedText.expandCoreSubString(message);
						if (message != null && message.indexOf("For input string:") != -1)
						{
							message = GeneralUtil.replace(message, "For input string:",LocalizedText.getLocalizedString("FOR_INPUT_STRING"));
						}
						MessageBox box = new MessageBox(shell,SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TESTING_STRIPS") + message );
						box.setText(LocalizedText.getLocalizedString("BOX_ERR") );
						box.open();
					}
				}catch(Exception e1){
					MessageBox box = new MessageBox(shell,SWT.ICON_INFORMATION | SWT.OK);
					box.setText(LocalizedText.getLocalizedString("BOX_ERR") );
					box.setMessage(e1.getMessage());
					box.open();
					e1.printStackTrace();
				}
			}
		});		
		
		Button btnRegExHelp = new Button(shell, SWT.PUSH);
		btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP") );
		btnRegExHelp.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
				new RegExHelpDialog();
			}
		});
		
		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_OK") );
		okButton.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
				// Both Condition types store the expression as the compare value and copy it into
				// the caller's field. GENERAL_USE only copies it into the field.
				if(type==OUTBOUND_CONDITIONAL_FIELDS){
					Condition cond = ((Condition)object);
					cond.setCompareValue(txtRegEx.getText());
					txtField.setText(txtRegEx.getText());
					txtField.setFocus();
				}
				else if(type==GENERAL_USE){
					txtField.setText(txtRegEx.getText());
					txtField.setFocus();
				}
				else if(type==INBOUND_RECORD_MAPPING){

					Condition cond = ((Condition)object);
					cond.setCompareValue(txtRegEx.getText());
					txtField.setText(txtRegEx.getText());
					txtField.setFocus();
				}
				// Disposing ends the loop at the end of the constructor, so the caller continues
				// only after the fields are updated.
				shell.dispose();
			}
		});

		Button cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.setText(LocalizedText.getLocalizedString("BTN_CANCEL") );
		cancelButton.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
				shell.dispose();
			}
		});

		// Each FormAttachment(percent, offset) places an edge at a percentage of the shell plus a
		// pixel offset, or next to another control.
		FormData data;
		FormLayout form = new FormLayout();

		shell.setLayout(form);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The swoosh starts 47 pixels from the right edge. The title and description stop at the
		// same offset, so they never overlap it.
		data.left = new FormAttachment(100,-47);
		data.height=40;
		lblBlueSwoosh.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0,0);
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
		// The 5-pixel black line sits under the 40-pixel swoosh and closes off the header band.
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);		

		data = new FormData();
		// The form starts at 60 pixels from the top, below the 45-pixel header.
		data.top = new FormAttachment(0,60);
		data.left = new FormAttachment(0,10);
		lblRegEx.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0,60);
		data.left = new FormAttachment(lblRegEx,4);
		data.right = new FormAttachment(100, -10);
		txtRegEx.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblRegEx,8);
		data.left = new FormAttachment(0,10);
		lblReplaceValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblRegEx,8);
		// The replacement field is attached to the right of lblRegEx, so both text fields start at
		// the same x.
		data.left = new FormAttachment(lblRegEx,4);
		data.right = new FormAttachment(100, -10);
		txtReplaceValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblReplaceValue, 20);
		data.left = new FormAttachment(0, 10);
		lblTestHere.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTestHere, 10);
		data.left = new FormAttachment(0, 10);
		lblTestData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTestHere, 10);
		// The test data and test result fields both start at x 85 so that they line up in one
		// column.
		data.left = new FormAttachment(0, 85);
		data.width = 100;
		txtTestData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTestHere, 10);
		data.left = new FormAttachment(txtTestData, 10);
		data.height = 22;
		data.width = 70;
		btnTest.setLayoutData(data);		

		data = new FormData();
		data.top = new FormAttachment(lblTestData, 12);
		data.left = new FormAttachment(0, 10);
		lblTestResult.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTestData, 12);
		data.left = new FormAttachment(0, 85);
		data.right = new FormAttachment(100, -10);
		data.width = 100;
		txtTestResult.setLayoutData(data);

		data = new FormData();
		// The bottom row sits 25 pixels above the bottom edge. Cancel is anchored 75 pixels from
		// the right, with OK and Help chained leftward, each 4 pixels apart.
		data.top = new FormAttachment(100,-25);
		data.left = new FormAttachment(100,-75);
		data.height = 22;
		data.width = 70;
		cancelButton.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100,-25);
		data.right = new FormAttachment(cancelButton,-4);
		data.height = 22;
		data.width = 70;
		okButton.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(100,-25);
		data.right = new FormAttachment(okButton,-4);
		data.height = 22;
		data.width = 150;
		btnRegExHelp.setLayoutData(data);
		// Enter triggers OK because OK is the default button.
		shell.setDefaultButton(okButton);
		shell.open();
		// Styles are applied after open, once all widgets exist.
		Utils.changeStyles(shell);
		// This modal loop blocks the constructor until OK, Cancel or Escape disposes the shell.
		while( !shell.isDisposed() ) {
			if( !display.readAndDispatch() )
				display.sleep();
		}
	}

}
