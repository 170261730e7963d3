/*
 * A modal SWT dialog for editing a number pattern, a precision and a rounding flag, trying them on
 * sample data, and on OK writing them back to the caller. The constructor copies starting values
 * from the caller's controls, builds and lays out the widgets, then runs its own event loop.
 * Because of that loop, construction returns only after the shell is disposed by OK, Cancel or
 * Escape. The Test button calls testIt, which checks the inputs and formats the sample through
 * DataFormatter. The OK handler updates the caller's controls and then, depending on the type
 * code, a Field, a default-type map of the selected outbound template, or a map passed in as
 * object.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Each instance is one dialog session; all state lives in the widget fields and is read only while
 * the shell is alive.
 */
public class NumberPatternBuilderDialog {
	Shell shell;
	
	Text txtNumberFormat;
	Text txtPrecision;
	Text txtTestData;
	Text txtTestResults;
	
	Button btnTest;
	Button btnUseRoundingForFloats;
	
	/**
	 * Caller-owned controls that seed the dialog and receive the result on OK; the precision and
	 * rounding ones stay null if the caller does not supply them.
	 */
	Text txtPattern_REQUESTOR;
	Text txtPrecision_REQUESTOR;
	Button btnUseRoundingForFloats_REQUESTOR;
	
	/**
	 * Chooses which model the OK handler updates; object is cast to Field for OUTBOUND_FIELD and
	 * INBOUND_DATABASE_QUERY_FIELD and to HashMap for OUTBOUND_VARIABLE, while the two
	 * default-type codes ignore it and read the template from Session.
	 */
	int type = 0;
	Object object;
	
	public static final int OUTBOUND_FIELD = 0;
	public static final int OUTBOUND_DEFAULT_INT_FIELD_TYPE = 1;
	public static final int OUTBOUND_DEFAULT_FLOAT_FIELD_TYPE = 2;
	public static final int INBOUND_DATABASE_QUERY_FIELD = 3;
	public static final int OUTBOUND_VARIABLE = 4;

	/**
	 * No branch in the OK handler matches this code, so with it only the caller's controls are
	 * updated.
	 */
	public static final int QUICK_ADD_DIALOG = 5;
	
	/**
	 * controls[0] must be the pattern Text; controls[1] (precision Text) and controls[2] (rounding
	 * Button) are optional, and a short array or wrong widget type just leaves that requestor
	 * null.
	 */
	public NumberPatternBuilderDialog(Control[] controls, final int type, final Object object) {
		try {
			txtPattern_REQUESTOR = (Text) controls[0];
		} catch (Exception e) {
			new ExceptionScreen(e);
		}
		try {
			txtPrecision_REQUESTOR = (Text) controls[1];
		} catch (Exception e) {
		}
		try {
			btnUseRoundingForFloats_REQUESTOR = (Button) controls[2];
		} catch (Exception e) {
		}
		
		this.type = type;
		this.object = object;
		
		// The shared Display is kept in the session under "DISPLAY" and also drives the blocking
		// loop at the end.
		final Display display = (Display) Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER); 
		
		// The window title depends on the brand string ClientController reports; any other brand
		// gets the default client title.
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		
		shell.setSize(650, 400);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		display.getBounds();
        Rectangle shellBounds = shell.getBounds();
    
        // Centring uses the 650x400 size set above, so setSize must run before getBounds here.
        int x = XMLEditor.getCenterXofWorkbench(shellBounds.width);
        int y = XMLEditor.getCenterYofWorkbench(shellBounds.height);
        
        shell.setLocation(x, y);    
        
        // Escape disposes the shell without writing anything back, the same as Cancel.
        shell.addListener(SWT.Traverse, new Listener(){

			public void handleEvent(Event e) {
				if (e.detail==SWT.TRAVERSE_ESCAPE) {
					shell.dispose();					
				}				
			}
        });
		
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_NUMBER_PATTERN_BUILDER_TIT"));
		
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_NUMBER_PATTERN_BUILDER_DESC"));
		
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		
		// The help page path is built from the working directory's parent docs folder plus the
		// RESOURCE_PATH session attribute.
		File file = new File(".");
		String url = file.getAbsolutePath() + "/../docs/" + Session.getAttribute("RESOURCE_PATH") + "/Workbench/dialogs/NumberFormatter.html";
		
		Browser browser = Session.createHelpScreen(shell, url);
		
		Label lblNumberFormat = new Label(shell, SWT.NONE);
		lblNumberFormat.setText(LocalizedText.getLocalizedString("LBL_ENTER_NUM_FORMAT_HERE"));
		
		txtNumberFormat = new Text(shell, SWT.BORDER);
		txtNumberFormat.setText(txtPattern_REQUESTOR.getText());
		txtNumberFormat.setFocus();
		
		final Label lblPrecision = new Label(shell, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));
		txtPrecision = new Text(shell, SWT.BORDER);
		
		// With no precision requestor the getText call fails and the field simply starts empty.
		try {
			txtPrecision.setText(txtPrecision_REQUESTOR.getText());
		} catch (Exception f) {
		}
		
		btnUseRoundingForFloats = new Button(shell, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		
		// Rounding defaults to checked when no requestor checkbox was supplied.
		try {
			btnUseRoundingForFloats.setSelection(btnUseRoundingForFloats_REQUESTOR.getSelection());	
		} catch (Exception f) {
			btnUseRoundingForFloats.setSelection(true);
		}
		
		final Label lblTestData = new Label(shell, SWT.NONE);
		lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA"));
		
		txtTestData = new Text(shell, SWT.BORDER);
		
		btnTest = new Button(shell, SWT.PUSH);
		btnTest.setText(LocalizedText.getLocalizedString("BTN_TEST_IT"));
		
		btnTest.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {				
				testIt();				
			}			
		});
		
		final Label lblTestResults = new Label(shell, SWT.NONE);
		lblTestResults.setText(LocalizedText.getLocalizedString("LBL_TEST_RESULTS"));
		
		txtTestResults = new Text(shell, SWT.BORDER);
		
		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));
		
		// Values are written as raw text, with no parsing; for example, a precision of "abc" is
		// stored unchanged, unlike in testIt.
		okButton.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
							
				txtPattern_REQUESTOR.setText(txtNumberFormat.getText());
				txtPattern_REQUESTOR.setFocus();
				
				// The optional requestors are null when not supplied, so each write-back is
				// guarded on its own and one failure does not skip the other.
				try {
					txtPrecision_REQUESTOR.setText(txtPrecision.getText());
				} catch (Exception e) {
				}
				try {
					btnUseRoundingForFloats_REQUESTOR.setSelection(btnUseRoundingForFloats.getSelection());
				} catch (Exception e) {
				}
				
				// The two Field types are handled identically, with rounding stored as a boolean.
				if (type == NumberPatternBuilderDialog.INBOUND_DATABASE_QUERY_FIELD) {
					Field field = (Field) object;
					field.setPattern(txtNumberFormat.getText());
					field.setPrecision(txtPrecision.getText());
					field.setRound(btnUseRoundingForFloats.getSelection());
				} else if (type == NumberPatternBuilderDialog.OUTBOUND_FIELD) {
					Field field = (Field) object;
					field.setPattern(txtNumberFormat.getText());
					field.setPrecision(txtPrecision.getText());
					field.setRound(btnUseRoundingForFloats.getSelection());
				} else if (type == NumberPatternBuilderDialog.OUTBOUND_DEFAULT_INT_FIELD_TYPE) {
					// The selected template maintenance object comes from the session; its field
					// type map holds one map per default type ("INTEGER" or "FLOAT") keyed by
					// PATTERN, PRECISION and ROUND, with ROUND stored as the string "TRUE" or
					// "FALSE".
					OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
					
					HashMap fieldTypes = otMaint.getFieldTypeMap();
					HashMap intMap = (HashMap) fieldTypes.get("INTEGER");
					intMap.put("PATTERN", txtNumberFormat.getText());
					intMap.put("PRECISION", txtPrecision.getText());
					intMap.put("ROUND", btnUseRoundingForFloats.getSelection() ? "TRUE" : "FALSE");
					
				} else if (type == NumberPatternBuilderDialog.OUTBOUND_DEFAULT_FLOAT_FIELD_TYPE) {
					OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
					
					HashMap fieldTypes = otMaint.getFieldTypeMap();
					HashMap floatMap = (HashMap) fieldTypes.get("FLOAT");
					floatMap.put("PATTERN", txtNumberFormat.getText());
					floatMap.put("PRECISION", txtPrecision.getText());
					floatMap.put("ROUND", btnUseRoundingForFloats.getSelection() ? "TRUE" : "FALSE");
				} else if (type == NumberPatternBuilderDialog.OUTBOUND_VARIABLE) {
					// For variables the passed object is itself the attribute map, so the update
					// is visible to whoever holds that map.
					HashMap hm = (HashMap) object;
					hm.put("PATTERN", txtNumberFormat.getText());
					hm.put("PRECISION", txtPrecision.getText());
					hm.put("ROUND", btnUseRoundingForFloats.getSelection() ? "TRUE" : "FALSE");
				}
				
				// Disposing ends the constructor's event loop, after which the caller can read the
				// updated controls.
				shell.dispose();				
			}
		});
		
		Button cancelButton= new Button(shell, SWT.PUSH);
		cancelButton.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		cancelButton.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {							
				shell.dispose();				
			}
		});
		
		// The header has the title and description on the left and the swoosh image 47 px wide on
		// the right, with the black line under it. The help browser is 200 px tall from y=60, then
		// label/input rows sit at x=10 and x=200, each row 8 px below the previous label.
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// An offset of 100% minus 47 puts the swoosh's left edge 47 px from the right edge; on a
		// client area 640 px wide that is x=593.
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
		data.top = new FormAttachment(0, 60);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 200;			
		browser.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(browser, 10);
		data.left = new FormAttachment(0, 10);
		lblNumberFormat.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(browser, 10);
		data.left = new FormAttachment(0, 200);
		data.width = 200;
		txtNumberFormat.setLayoutData(data);
		
		data = new FormData();
		// Each row attaches to the label above rather than to the input, so row spacing follows
		// label height.
		data.top = new FormAttachment(lblNumberFormat, 8);
		data.left = new FormAttachment(0, 10);
		lblPrecision.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblNumberFormat, 8);
		data.left = new FormAttachment(0, 200);
		data.width = 50;
		txtPrecision.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblNumberFormat, 8);
		data.left = new FormAttachment(txtPrecision, 10);
		btnUseRoundingForFloats.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPrecision, 8);
		data.left = new FormAttachment(0, 10);
		lblTestData.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPrecision, 8);
		data.left = new FormAttachment(0, 200);
		data.width = 150;
		txtTestData.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPrecision, 8);
		// The Test button sits 1 px right of the test data box, so it moves if that box's width
		// changes.
		data.left = new FormAttachment(txtTestData, 1);
		data.width = 50;
		data.height = 20;
		btnTest.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblTestData, 8);
		data.left = new FormAttachment(0, 10);
		lblTestResults.setLayoutData(data);
					
		data = new FormData();
		data.top = new FormAttachment(lblTestData, 8);
		data.left = new FormAttachment(0, 200);
		data.width = 200;
		txtTestResults.setLayoutData(data);
		
		data = new FormData();
		// Cancel is 70 px wide at 75 px from the right and 25 px from the bottom, and OK is
		// anchored 4 px left of it, so the pair stays bottom-right when the shell size changes.
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(100, -75);
		data.height = 22;
		data.width = 70;		
		cancelButton.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(cancelButton, -4);
		data.height = 22;
		data.width = 70;		
		okButton.setLayoutData(data);
		
		// Pressing Enter in any text field fires the OK handler.
		shell.setDefaultButton(okButton);
		
		shell.open();
		// Styles are applied after open, once the widgets exist on screen.
		Utils.changeStyles(shell);
		// Block until the dialog is closed
		while (!shell.isDisposed()) {
			// readAndDispatch returns false when no events are queued, and sleep then waits for
			// the next event instead of spinning.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	/**
	 * Checks in order (sample, then pattern, then precision) and stops at the first failure with a
	 * message box; only a full pass updates the results box.
	 */
	void testIt() {
		
		try {
			// The parsed value is discarded and the raw text is passed to the formatter; for
			// example, "12.5" passes, while "abc" or an empty box fails.
			Double.parseDouble(txtTestData.getText());
		} catch (NumberFormatException e) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_A_VALID_NUMBER_FOR_TEST_DATA"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		
		if (txtNumberFormat.getText().length() > 0) {
			try {			
				DataFormatter formatter = new DataFormatter();
				
				boolean round = btnUseRoundingForFloats.getSelection();
				int precision = 0;
				try {
					// Precision must be an integer after trimming; " 2 " gives 2, while an empty
					// box throws.
					precision = Integer.parseInt(txtPrecision.getText().trim());
				} catch (NumberFormatException e) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_VALID_NUMBER_FOR_PRECISION"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					
					// Resetting precision to "0" means the next Test click passes this check.
					txtPrecision.setText("0");
					return;
				}
				
				// Any exception from the formatter, including one caused by a bad pattern, falls
				// to the outer catch and leaves the previous result text in place.
				String result = formatter.formatFloat(txtTestData.getText(), -1, null, null, txtNumberFormat.getText(), false, precision, round);
				txtTestResults.setText(result);
		} catch (Exception ex) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
		} else {
			// An empty pattern is only warned about, and the dialog stays open.
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_NO_FORMAT_WAS_SPECIFIED__SEL_CANCEL_TO_CLS_DIALOG_AND_RET_TO_MAIN_SCREEN"));
			box.setText(LocalizedText.getLocalizedString("BOX_WARN"));
			box.open();
		}		
	}
}
