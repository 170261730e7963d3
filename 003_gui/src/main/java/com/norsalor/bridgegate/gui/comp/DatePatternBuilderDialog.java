/*
 * Shows a modal window where the user types a date pattern beside an embedded help page, tests it
 * against the current time and, on confirmation, writes it back to the caller. The OK handler
 * formats today's date with the entry, expanding pipe-separated alternatives and the SMART_DATE
 * keyword, and shows the output in a Yes/No box. On Yes it copies the pattern into the caller's
 * Text and, depending on the dialog type, into a Field, Record or map reached through the
 * constructor's object or the session. The constructor runs its own event loop, so it returns only
 * once the window is disposed.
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

/**
 * All the work happens in the constructor; an instance holds only the window, the dialog type and
 * the target object, which the OK handler reads after the constructor has stored them.
 */
public class DatePatternBuilderDialog {

	Shell shell;
	int type = INBOUND_FIELD;
	/**
	 * Target of the write-back for the database, outbound field and map-based inbound pattern
	 * types; it is cast to Field or HashMap according to the type, so it must match the type
	 * passed in.
	 */
	Object object;
	/**
	 * With STRING the entry box starts empty and an accepted pattern is appended to the caller's
	 * text as a token; every other value replaces that text. OUTBOUND_VARIABLE and
	 * QUICK_ADD_DIALOG have no write-back branch, so for them only the caller's Text changes.
	 */
	public final static int STRING = -1;
	public final static int INBOUND_FIELD = 0;
	public final static int OUTBOUND_DEFAULT_DATE_FIELD_TYPE = 1;
	public final static int OUTBOUND_FIELD = 2;
	public final static int INBOUND_DATABASE = 3;
	public final static int INBOUND_ELEMENT = 4;
	public final static int OUTBOUND_VARIABLE = 5;
	public final static int OUTBOUND_FIELD_INBOUND_DATE_PATTERN = 6;
	public final static int OUTBOUND_VARIABLE_INBOUND_DATE_PATTERN = 7;
	public final static int QUICK_ADD_DIALOG = 8;
	public final static int OUTBOUND_CONDITION_INBOUND_DATE_PATTERN = 9;
	
	/***
	 * Opens a modal dialog for building and testing a date pattern.
	 * 
	 * @param txtRemote text field that receives the chosen pattern
	 * @param dialogType one of the type constants of this class
	 * @param obj object whose pattern is updated, depending on the type
	 */
	public DatePatternBuilderDialog(final Text txtRemote, int dialogType, Object obj) {
		this.type = dialogType;
		this.object = obj;
		
		Display display = (Display) Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		shell.setSize(1000, 950);
		shell.setImage(ImageManager.imgApplicationIcon16);

		// center dialog and close it on escape
		Rectangle displayBounds = display.getBounds();
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);
		// Escape disposes the shell, which also ends the event loop at the end of the constructor.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});

		//create and format title label
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText
				.getLocalizedString("DIAG_DATE_PATTERN_BUILDER_TIT"));

		// create and format description label	
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText
				.getLocalizedString("DIAG_DATE_PATTERN_BUILDER_DESC"));

		//create black line under title and description
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		
		// create blue swoosh on right hand corner of dialog
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		// include online help page
		File file = new File(".");
		// The help page is resolved from the working directory's parent, under docs, then the
		// RESOURCE_PATH session value, then Workbench/dialogs/DateFormatter.html.
		String url = file.getAbsolutePath() + "/../docs/"
				+ Session.getAttribute("RESOURCE_PATH")
				+ "/Workbench/dialogs/DateFormatter.html";
		Browser browser = Session.createHelpScreen(shell, url);

		// create text and buttons
		Label lblSample = new Label(shell, SWT.NONE);
		lblSample.setText(LocalizedText.getLocalizedString("LBL_ENTER_DT_FORMAT_HERE"));
		final Text txtSample = new Text(shell, SWT.BORDER);
		txtSample.setFocus();
		// For STRING the caller's text is free text rather than a pattern, so it is not copied
		// into the entry box.
		if(type != STRING){
			txtSample.setText(txtRemote.getText());
		}
		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));;
		okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				
				String testingField = txtSample.getText();
				String result = "";
				// An empty entry skips the test and shows the warning at the end, leaving the
				// dialog open.
				if(testingField.length() > 0){
					if(testingField.contains("|")){
						
						Date testDate = new Date();
						// split takes a regular expression, so the pipe is escaped. Each
						// alternative is formatted against the same instant on its own line, e.g.
						// yyyy|SMART_DATE gives the year and then one line per smart pattern;
						// trailing empty alternatives are dropped by split.
						String[] splits = testingField.split("\\|");
						for(String aPattern : splits){
							try {
								if("SMART_DATE".equals(aPattern)) {
									result = getSmartDateResults(result);
								} else {
									result += DateUtil.format(testDate, aPattern, TimeZone.getDefault().getID());
									result += "\n";
								}
							} catch (Exception e) {
								e.printStackTrace();
								MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
								box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_TM_DT_FORMAT__CORRECT_IT"));
								box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
								box.open();
								return;
							}	
						}
					} else if(testingField.contains("SMART_DATE")) {
						
						result = getSmartDateResults(result);
						
					} else {
					
						try {
							Date testDate = new Date();
							result = DateUtil.format(testDate, testingField, TimeZone.getDefault().getID());
						} catch (Exception e) {
							e.printStackTrace();
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_TM_DT_FORMAT__CORRECT_IT"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							return;
						}
					}
					
					String verbage = LocalizedText.getLocalizedString("VAL_HERE_IS_RESULT_OF_TEST");
					verbage +=LocalizedText.getLocalizedString("VAL_TODAYS_DT_WITH_FORMAT")
							+result
							+LocalizedText.getLocalizedString("VAL_LIKE_TO_USE_THIS_FORMAT");
					
					MessageBox box = new MessageBox(shell, SWT.YES |  SWT.NO | SWT.ICON_QUESTION);
					box.setMessage(verbage);
					box.setText(LocalizedText.getLocalizedString("RESULTS"));
					int retVal = box.open();
					
					if(retVal == SWT.YES){
						// replace the caller's pattern, otherwise append a %TODAY% token to its text
						if(type != STRING){
							// The text that was tested is what gets written, so the saved pattern
							// matches the preview the user confirmed.
							txtRemote.setText(testingField);
							txtRemote.setFocus();
							
							if(type == INBOUND_ELEMENT) {
								// update the record widget accordingly
								Object o = DataProvider.getSelectedItem();
								// The selection may be a Record or a Field; with any other
								// selection only the caller's Text is updated.
								if( o instanceof com.norsalor.bridgegate.Record){
									com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record)o;
									record.setPattern(txtSample.getText());
								} else if( o instanceof Field){
									Field field = (Field)o;
									field.setPattern(txtSample.getText());
								}
							} else if(type == INBOUND_FIELD){
								// update the field widget accordingly
								Field field = (Field)DataProvider.getSelectedItem();
								// The cast just above requires a Field to be selected whenever
								// this type is used.
								field.setPattern(txtSample.getText());
							} else if(type == INBOUND_DATABASE){
								// update the field widget accordingly
								if(object instanceof Field){
									((Field)object).setPattern(txtSample.getText());
								}
							} else if(type == OUTBOUND_DEFAULT_DATE_FIELD_TYPE){
								// Takes the template maintenance object from the session, then the
								// DATE entry of its field-type map, and overwrites that map's
								// PATTERN; both must already exist.
								OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
								HashMap fieldTypes = otMaint.getFieldTypeMap();
								HashMap dateMap = (HashMap) fieldTypes.get("DATE");
								dateMap.put("PATTERN", txtSample.getText());
							} else if(type == OUTBOUND_FIELD){
								Field field = (Field)object;
								field.setPattern(txtSample.getText());
							} else if(type == OUTBOUND_FIELD_INBOUND_DATE_PATTERN){
								// For the inbound-date-pattern types the pattern describes the
								// incoming value, so it is written as the inbound pattern instead
								// of the output pattern.
								Field field = (Field)object;
								field.setInboundPattern(txtSample.getText());
							} else if(type == OUTBOUND_VARIABLE_INBOUND_DATE_PATTERN){
								// Variables and conditions are held as maps, so both types set the
								// same INBOUND_PATTERN key.
								HashMap fieldMap = (HashMap) object;
								fieldMap.put("INBOUND_PATTERN", txtSample.getText());
							} else if(type == OUTBOUND_CONDITION_INBOUND_DATE_PATTERN){
								HashMap conditionMap = (HashMap) object;
								conditionMap.put("INBOUND_PATTERN", txtSample.getText());
							
							}
							
							//dispose the shell
							shell.dispose();
						} else {
							// Appends a token of the form %TODAY,pattern%, e.g. existing text
							// File_ and pattern yyyyMMdd give File_%TODAY,yyyyMMdd%.
							String text = txtRemote.getText();
							text += "%TODAY,"+testingField+"%";
							txtRemote.setText(text);
							txtRemote.setFocus();
							shell.dispose();

						}
					}
				} else {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_NO_FORMAT_WAS_SPECIFIED__SEL_CANCEL_TO_CLS_DIALOG_AND_RET_TO_MAIN_SCREEN"));
					box.setText(LocalizedText.getLocalizedString("BOX_WARN"));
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

		// The Layout
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The swoosh occupies the right-most 47 pixels, and the title and description stop at that
		// same offset so they do not overlap it.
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
		    // The help browser fills the space between the 60-pixel header and the 50-pixel bottom
		    // strip that holds the entry row and buttons.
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

		    shell.setDefaultButton(okButton);
		    
		    shell.open();
		    
		    Utils.changeStyles(shell);
		    
		    // the ever-present event loop
		    while (!shell.isDisposed()) {
		    	// The constructor blocks here until OK, Cancel, Escape or the close box disposes
		    	// the shell, so the caller continues only after the dialog has closed.
		    	if (!display.readAndDispatch())
		    		display.sleep();
		    }
	
		
	}

	/**
	 * Formats one instant with each entry of DateUtil.SMART_DATE_PATTERNS and appends each result
	 * plus a newline to the text passed in. Unlike user patterns, a pattern that fails here is
	 * only logged and skipped, so the test never aborts at this point.
	 */
	private String getSmartDateResults(String result) {
		Date testDate = new Date();
		for(String aPattern : DateUtil.SMART_DATE_PATTERNS) {
			try {
				result += DateUtil.format(testDate, aPattern, TimeZone.getDefault().getID());
				result += "\n";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}	
}
