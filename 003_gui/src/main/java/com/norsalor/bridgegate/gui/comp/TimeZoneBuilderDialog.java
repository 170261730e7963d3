/*
 * Shows a modal help dialog where the user types a time zone ID, compares the current time in it
 * against the default zone, and on confirmation writes the value back. The caller passes the text
 * field to update, a type code from the constants below and an optional target object. The OK
 * handler uses the type code to decide where else the value is stored: a Field, a HashMap, or the
 * DATE entry of the selected outbound template's field-type map. For STRING the value is appended
 * to the caller's text as a %TODAY token instead. The constructor runs its own event loop, so it
 * returns only after the dialog is disposed.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.DataProvider;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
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

public class TimeZoneBuilderDialog {

	/**
	 * Disposing this shell is what ends the constructor's event loop and returns control to the
	 * caller.
	 */
	Shell shell;
	
	/**
	 * Selects the write-back branch in the OK handler. STRING (-1) is the only value that skips
	 * prefilling the input and appends a token rather than replacing the caller's text.
	 */
	int type = 0;
	/**
	 * Target for the types that store into a passed object. It is a Field for INBOUND_DATABASE,
	 * OUTBOUND_FIELD and OUTBOUND_FIELD_INBOUND_DATE_PATTERN, and a HashMap for the variable and
	 * condition inbound-pattern types; other types ignore it.
	 */
	Object object;
	
	/**
	 * Type codes for the dialog. OUTBOUND_VARIABLE and QUICK_ADD_DIALOG have no branch of their
	 * own in the OK handler, so for them only the caller's text field is updated.
	 */
	public static final int STRING = -1;
	public static final int INBOUND_FIELD = 0;
	public static final int OUTBOUND_DEFAULT_DATE_FIELD_TYPE = 1;
	public static final int OUTBOUND_FIELD = 2;
	public static final int INBOUND_DATABASE = 3;
	public static final int INBOUND_ELEMENT = 4;
	public static final int OUTBOUND_VARIABLE = 5;
	public static final int OUTBOUND_FIELD_INBOUND_DATE_PATTERN = 6;
	public static final int OUTBOUND_VARIABLE_INBOUND_DATE_PATTERN = 7;
	public static final int QUICK_ADD_DIALOG = 8;
	public static final int OUTBOUND_CONDITION_INBOUND_DATE_PATTERN = 9;

	/**
	 * txtRemote is written on confirmation for every type, including STRING, so it must be
	 * non-null. For every other type it is also read to prefill the input.
	 */
	public TimeZoneBuilderDialog(Text txtRemote, int dialogType, Object dialogObject) {
		
		type = dialogType;
		object = dialogObject;
		
		// The display is shared through the Session under DISPLAY. APPLICATION_MODAL blocks input
		// to the other windows while this dialog is open.
		Display display = (Display)Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText( LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS") );
		}
		else {
			shell.setText( LocalizedText.getLocalizedString("TIT_BG_CLIENT") );
		}
		shell.setSize(650, 700);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		display.getBounds();
		// Centering uses the size set just above, so setSize has to run before these bounds are
		// read.
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		// Escape disposes the shell without storing anything.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});
		
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText( " " + LocalizedText.getLocalizedString("DIAG_TIMEZONE_BUILDER_TIT") );
		
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText( "   " + LocalizedText.getLocalizedString("DIAG_TIMEZONE_BUILDER_DESC") );
		
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		
		
		// The help page path is built from the working directory; new File(".") keeps the dot,
		// giving <cwd>/./../docs/<RESOURCE_PATH>/Workbench/dialogs/timezone.html.
		File file = new File(".");
		String url = file.getAbsolutePath() + "/../docs/"
				+ Session.getAttribute("RESOURCE_PATH") + "/Workbench/dialogs/timezone.html";
		Browser browser = Session.createHelpScreen(shell, url);
		
		Label lblSample = new Label(shell, SWT.NONE);
		lblSample.setText(LocalizedText.getLocalizedString("LBL_ENTER_TIMEZONE_HERE"));
		
		final Text txtSample = new Text(shell, SWT.BORDER);
		txtSample.setFocus();
		// The input starts with the caller's current value. For STRING it starts empty, because
		// the caller's text there is a larger string the token gets appended to.
		if ( type != STRING ) { txtSample.setText(txtRemote.getText()); }
		
		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));
		okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String testingField = txtSample.getText();
				String result = "";
				// Empty input shows the warning in the else branch and leaves the dialog open.
				if ( testingField.length() > 0 ) {
					String verbage = LocalizedText.getLocalizedString("VAL_HERE_IS_RESULT_OF_TEST");
					// The exact text INBOUND skips the conversion test and gets its own
					// confirmation message.
					if ( testingField.equals("INBOUND") ) {
						verbage = LocalizedText.getLocalizedString("INBOUND_TIMEZONE_USED");
					}
					else {
						// Formats the same instant in the JVM default zone and in the typed zone
						// so the user can compare the two. If DateUtil throws for the input, an
						// error is shown and the handler returns, leaving the dialog open for
						// correction.
						try {
							Date testDate = new Date();
							result = "Current Timezone: "
							+ DateUtil.format(testDate, "yyyy/MM/dd HH:mm:ss", TimeZone.getDefault().getID())
							+ "\nConverted Timezone: " + 
							DateUtil.format(testDate,"yyyy/MM/dd HH:mm:ss", testingField);
						}
						catch ( Exception ex ) {
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_TM_DT_FORMAT__CORRECT_IT"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							return;
						}
						verbage = verbage + LocalizedText.getLocalizedString("VAL_TODAYS_DT") + result + 
							LocalizedText.getLocalizedString("VAL_LIKE_TO_USE_THIS_TIMEZONE");
					}
					MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO );
					box.setMessage(verbage);
					box.setText( LocalizedText.getLocalizedString("RESULTS") );
					// Answering No stores nothing and keeps the dialog open with the typed value.
					int retVal = box.open();
					if ( retVal == SWT.YES ) {
						if ( type != STRING ) {
							txtRemote.setText(testingField);
							txtRemote.setFocus();
							// For INBOUND_ELEMENT the item currently selected in DataProvider may
							// be a Record or a Field. Any other kind of item gets only the text
							// update.
							if ( type == INBOUND_ELEMENT ) {
								Object selectedItem = DataProvider.getSelectedItem();
								if ( selectedItem instanceof com.norsalor.bridgegate.Record ) {
									com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record)selectedItem;
									record.setPattern(txtSample.getText());
								}
								else if ( selectedItem instanceof Field ) {
									Field field = (Field)selectedItem;
									field.setPattern(txtSample.getText());
								}
							}
							else if ( type == INBOUND_FIELD ) {
								Field field = (Field)DataProvider.getSelectedItem();
								field.setPattern(txtSample.getText());
							}
							else if ( type == INBOUND_DATABASE ) {
								if ( object instanceof Field ) {
									((Field)object).setPattern(txtSample.getText());
								}
							}
							else if ( type == OUTBOUND_DEFAULT_DATE_FIELD_TYPE ) {
								// set the default pattern for the DATE field type
								// on the fieldTypeMap
								OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
								// Writes PATTERN into the map stored under DATE in the template's
								// field-type map, changing that shared map in place.
								HashMap fieldTypes = otMaint.getFieldTypeMap();
								HashMap dateMap = (HashMap)fieldTypes.get("DATE");
								dateMap.put("PATTERN", txtSample.getText());
							}
							else if ( type == OUTBOUND_FIELD ) {
								Field field = (Field)object;
								// OUTBOUND_FIELD is the only Field branch that stores through
								// setTimeZone; the others set a pattern.
								field.setTimeZone(txtSample.getText());
							}
							else if ( type == OUTBOUND_FIELD_INBOUND_DATE_PATTERN ) {
								Field field = (Field)object;
								field.setInboundPattern(txtSample.getText());
							}
							else if ( type == OUTBOUND_VARIABLE_INBOUND_DATE_PATTERN ) {
								HashMap fieldMap = (HashMap)object;
								fieldMap.put("INBOUND_PATTERN", txtSample.getText());
							}
							else if ( type == OUTBOUND_CONDITION_INBOUND_DATE_PATTERN ) {
								HashMap conditionMap = (HashMap)object;
								conditionMap.put("INBOUND_PATTERN", txtSample.getText());
							}
							shell.dispose();
						}
						else {
							String text = txtRemote.getText();
							// Example: if the caller's text is "Run " and the user enters UTC, the
							// result is "Run %TODAY,UTC%".
							text = text + "%TODAY," + testingField + "%";
							txtRemote.setText(text);
							txtRemote.setFocus();
							shell.dispose();
						}
					}
				}
				else {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_NO_FORMAT_WAS_SPECIFIED__SEL_CANCEL_TO_CLS_DIALOG_AND_RET_TO_MAIN_SCREEN"));
					box.setText( LocalizedText.getLocalizedString("BOX_WARN") );
					box.open();
				}
			}
		});
		
		Button cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		cancelButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.dispose();
			}
		});
		
		// The header labels and swoosh sit at the top, and the browser fills from 60px down to
		// 50px above the bottom. The label, input and buttons share a row 25px above the bottom,
		// with OK placed 4px left of Cancel.
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		
		FormData data = new FormData();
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
		data.top = new FormAttachment(0, 60);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -50);
		browser.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(0, 10);
		lblSample.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(lblSample, 4);
		data.width = 200;
		txtSample.setLayoutData(data);
		
		data = new FormData();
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
		
		// Enter in the input triggers the OK handler.
		shell.setDefaultButton(okButton);
		
		shell.open();
		Utils.changeStyles(shell);
		
		// Blocks here until a handler disposes the shell, pumping events for this dialog
		// meanwhile.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) { display.sleep(); }
		}
		
	}

}
