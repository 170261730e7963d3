package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.workflow.DataProvider;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Editor for a web service adapter's input values. Each tree item carries a Field as its data, and
 * the widgets below read from or write to the Field of the last selected item.
 */
public class WebServiceAdapter extends SSLAdapterBase {
	Composite inValuesComposite;
	TabItem tab1;
	Tree inValuesTree;
	
	Label lblInRecordType;
	Label lblInMapName;
	Label lblInFieldType;
	Label lblInConvertCase;
	Label lblInConstantValue;
	Label lblInPadDir;
	Label lblInFillChar;
	Label lblInOnError;
	Label lblOutbound;
		
	Combo cmbInRecordType;
	Combo cmbInMapName;
	Combo cmbInFieldType;
	Combo cmbInConvertCase;
	Combo cmbInPadDir;
	Combo cmbInFillChar;
	Combo cmbInOnError;
	Combo cmbWfItem;
	Combo cmbOutbound;
	
	CustomCombo1 cmbInConstantValue;
	
	Label lblInValueName;
	Label lblInPattern;
	Label lblInConstantRepeat;
	Label lblInLength;
	Label lblInPrecision;
	Label lblInPrecisionOut;
	Label lblWfItem;
	
	Text txtInValueName;
	Text txtInPattern;
	Text txtInConstantRepeat;
	Text txtInLength;
	Text txtInPrecision;
	Text txtInPrecisionOut;
		
	Button btnInPattern;
	Button btnInQuoteData;
	Button btnInTrimData;
	Button btnAdvancedProperties;
	Button btnUseRoundingForFloats;
	Button btnDontEscapeXML;
	
	boolean isDataConnectionDialog=false;
	
	WebServiceAdapter wsa;
	
	/**
	 * Every handler in the tab casts this item's data to Field and writes to it, so edits always
	 * go to whichever item was selected last.
	 */
	TreeItem lastSelectedInValuesItem;
	
	/**
	 * Builds the "in values" tab: the tree of input values and the widgets that edit
	 * the selected value's record type, map name, field type, padding and related options.
	 */
	private void createInValuesTab(TabFolder tabFolder){
		tab1 = new TabItem (tabFolder, SWT.PUSH);
		tab1.setText (LocalizedText.getLocalizedString("TAB_IN_VALUES"));

		inValuesComposite = new Composite (tabFolder, SWT.NONE);
		inValuesComposite.setLayout(new FormLayout());
		tab1.setControl(inValuesComposite);

		inValuesTree = new Tree(inValuesComposite, SWT.BORDER);
		inValuesTree.setMenu(MenubarManager.getWSAInValuesPopupMenu(inValuesTree, wsa));
		inValuesTree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					// Each listener wraps its work and passes any Throwable to ExceptionScreen. A
					// failing edit is shown to the user and never reaches the SWT event loop.
					selectInValuesField();
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}
		});
		
		lblInValueName = new Label(inValuesComposite, SWT.NONE);
		lblInValueName.setText(LocalizedText.getLocalizedString("LBL_WS_VALUE_NAME")+":");
		lblInValueName.setEnabled(false);
		
		txtInValueName = new Text(inValuesComposite, SWT.BORDER);
		txtInValueName.setEnabled(false);
		txtInValueName.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {
				try{
					// A blank or whitespace-only name is ignored, so the item and its Field keep
					// the previous name. A non-blank name is trimmed before it is shown and
					// stored.
					if (txtInValueName != null 
						&& !txtInValueName.isDisposed() 
						&& txtInValueName.getText().trim().length() > 0)
					{
						txtInValueName.setText(txtInValueName.getText().trim());
						
						// The tree label and the Field's arg name are both updated from the same
						// trimmed text, which keeps them in step.
						lastSelectedInValuesItem.setText(txtInValueName.getText());
						Field theField = (Field)lastSelectedInValuesItem.getData();
						theField.setArgName(txtInValueName.getText());
					}
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});

		
		lblInRecordType = new Label(inValuesComposite, SWT.NONE);
		lblInRecordType.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
		lblInRecordType.setEnabled(false);
		
		cmbInRecordType = new Combo(inValuesComposite, SWT.BORDER);
		cmbInRecordType.setEnabled(false);
		cmbInRecordType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					String guiRecType = cmbInRecordType.getText();
					// The combo shows localized record types. The Field stores the core name, so
					// the text is converted before any comparison or store.
					String coreRecType = Utils.getCoreRecordType(guiRecType);
					// Any change of record type invalidates the outbound choice, so the outbound
					// editor is disabled and cleared first, whichever branch follows.
					lblOutbound.setEnabled(false);
		        	cmbOutbound.setEnabled(false);
		        	cmbOutbound.setText("");
					// The placeholder entries mean no source. Record type and map name are
					// cleared, and the map name combo is reduced to the single empty entry.
					if (coreRecType.equals(LocalizedText.getLocalizedString("SELECT")) 
						|| coreRecType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
					{
						theField.setRecordType(null);
						theField.setMapName(null);
						cmbInMapName.removeAll();
				    	cmbInMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				    	cmbInMapName.setText(cmbInMapName.getItem(0));
					}else{
						theField.setRecordType(coreRecType);
						// The map name always belongs to the previous record type, so it is reset
						// whenever a real record type is chosen.
						theField.setMapName(null);
						// For session data, map names depend on a workflow item, so only the
						// workflow item combo is filled here. Map names follow once an item is
						// picked.
						if(coreRecType.equals("SESSION_DATA")){
							String[] wfItems = WorkflowController.getAvailableWfItemNames();
							// Sorting ignores case, so "alpha", "Beta" and "gamma" list in that
							// order rather than with capitals first.
							Arrays.sort(wfItems,String.CASE_INSENSITIVE_ORDER);
				        	cmbWfItem.setItems(wfItems);
				        	cmbWfItem.setEnabled(true);
				        	lblWfItem.setEnabled(true);
						}else{
					    	cmbInMapName.setItems(DataProvider.getMapNameComboValues(coreRecType));
					    	cmbWfItem.setEnabled(false);
					    	lblWfItem.setEnabled(false);
					    	// Leaving session data clears the workflow item, so a stale item
					    	// cannot be used to resolve map names later.
					    	cmbWfItem.setText("");
						}//end inner if
				    	cmbInMapName.select(0);
					}//end outer if

				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		lblWfItem = new Label(inValuesComposite, SWT.NONE);
		lblWfItem.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
		lblWfItem.setEnabled(false);
		
		cmbWfItem = new Combo(inValuesComposite, SWT.BORDER);
		cmbWfItem.setEnabled(false);
		cmbWfItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e){
				try{
					String wfItemName = cmbWfItem.getText();
					// Picking a placeholder resets the map name combo to its single empty entry
					// instead of loading names for an item.
					if(wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) 
					|| wfItemName.equals(LocalizedText.getLocalizedString("SELECT")))
					{
						cmbInMapName.removeAll();
						cmbInMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbInMapName.setText(cmbInMapName.getItem(0));
					}else{
						setWfItemSelection(wfItemName);
					}//end if
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		lblOutbound = new Label(inValuesComposite, SWT.NONE);
		lblOutbound.setEnabled(false);
		lblOutbound.setText(LocalizedText.getLocalizedString("LBL_OUT_TEM."));
			
		cmbOutbound = new Combo(inValuesComposite, SWT.BORDER);
		cmbOutbound.setEnabled(false);
		cmbOutbound.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e){
				try{
					// The map name list is emptied before either branch, so names from an earlier
					// outbound choice never remain.
					cmbInMapName.removeAll();
					String outbound = cmbOutbound.getText();
					if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) 
					|| outbound.equals(LocalizedText.getLocalizedString("SELECT")))
					{
						cmbInMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbInMapName.setText(cmbInMapName.getItem(0));
					}else{
						setOutboundSelection(outbound);
					}//end if
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		lblInMapName = new Label(inValuesComposite, SWT.NONE);
		lblInMapName.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
		lblInMapName.setEnabled(false);
		cmbInMapName = new Combo(inValuesComposite, SWT.BORDER);
		cmbInMapName.setEnabled(false);
		cmbInMapName.addListener(SWT.Selection,  new Listener() {
			public void handleEvent(Event event) {
				String inMapName="";
				try{
					inMapName = cmbInMapName.getText();
					// Empty text and the placeholder entries change nothing in the Field.
					if(inMapName.equals("")) return;
					if(inMapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) 
						|| inMapName.equals(LocalizedText.getLocalizedString("SELECT"))) return;
					// Here the session data check compares the localized label with the combo's
					// displayed text, not the core record type.
					if(LocalizedText.getLocalizedString("SESSION_DATA").equals(cmbInRecordType.getText())){
						String wfItemName = cmbWfItem.getText();
						WorkflowItem selectedWfItem = WorkflowController.getWfItemByName(wfItemName);
						// Map names shown for session data are converted to core names with the
						// selected workflow item as context. Other record types convert without
						// it.
						inMapName = Utils.getCoreMapName(inMapName,selectedWfItem);
					}else{
						inMapName = Utils.getCoreMapName(inMapName);
					}//end if
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setMapName(inMapName);
					// A mapped source and a constant value are alternatives. Setting a map name
					// clears the value, and the constant handlers below clear record type and map
					// name.
					theField.setValue(null);
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		cmbInMapName.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{
					String inMapName = cmbInMapName.getText();
					// On focus loss any non-empty text is stored exactly as typed, with no
					// conversion to a core name.
					if(inMapName.equals("")) return;
					Field theField = (Field)lastSelectedInValuesItem.getData();

					theField.setMapName(inMapName);
					theField.setValue(null);
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		
		lblInFieldType = new Label(inValuesComposite, SWT.NONE);
		lblInFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		lblInFieldType.setEnabled(false);
		cmbInFieldType = new Combo(inValuesComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbInFieldType.setEnabled(false);
		cmbInFieldType.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
	
					// A blank selection stores no field type. Otherwise the localized type is
					// converted to its core name.
					if(cmbInFieldType.getText().trim().length() == 0){
						theField.setFieldType(null);
					}else{
						String guiFieldType = cmbInFieldType.getText();
						String fieldType = FieldType.getFieldTypeFromLocalizedType(guiFieldType);
						
						theField.setFieldType(fieldType);
					}//end if
					
					// A new field type drops the whole source chain: record type, workflow item id
					// and location, and map name. The matching combos are cleared so the screen
					// shows the same state.
					theField.setRecordType(null);
					theField.setWfItemId(null);
					theField.setWfItemLocation(null);
					theField.setMapName(null);
					cmbInMapName.setText("");
					
		        	cmbOutbound.setText("");
					cmbInRecordType.setText("");
					cmbWfItem.setText("");
					
					// Runs last, after the Field is updated, so the widgets shown for the new type
					// are based on the new values.
					displayFieldTypeWidgets(theField);
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end listener
		});


		lblInConvertCase = new Label(inValuesComposite, SWT.NONE);
		lblInConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
		lblInConvertCase.setEnabled(false);
		cmbInConvertCase = new Combo(inValuesComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbInConvertCase.setEnabled(false);
		cmbInConvertCase.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					String convertCase = cmbInConvertCase.getText();
					// Empty text clears the conversion. A label that matches none of the three
					// known cases leaves the stored value unchanged.
					if(convertCase.equals("")){
						theField.setConvertCase(null);
						return;
					}//end if
					if(convertCase.equals(LocalizedText.getLocalizedString("UPPER_CASE"))){
						theField.setConvertCase("UPPER_CASE");
					}else if(convertCase.equals(LocalizedText.getLocalizedString("LOWER_CASE"))){
						theField.setConvertCase("LOWER_CASE");
					}else if(convertCase.equals(LocalizedText.getLocalizedString("PROPER_CASE"))){
						theField.setConvertCase("PROPER_CASE");
					}//end if
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end handler method
		});
		
		lblInPattern = new Label(inValuesComposite, SWT.NONE);
		lblInPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		lblInPattern.setVisible(false);
		txtInPattern = new Text(inValuesComposite, SWT.BORDER);
		txtInPattern.setVisible(false);
		txtInPattern.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setPattern(txtInPattern.getText());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		btnInPattern = new Button(inValuesComposite, SWT.PUSH);
		btnInPattern.setVisible(false);
		btnInPattern.setText("...");
		btnInPattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					String fieldType = cmbInFieldType.getText();
					// The choice of dialog uses the core field type, not the localized label shown
					// in the combo.
					fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
					
					Control[] controls = new Control[3];
					controls[0] = txtInPattern;
					controls[1] = txtInPrecision;
					if(fieldType.equals("DATE")){
						// Date patterns are built against the pattern text alone. Integer and
						// float patterns get both the pattern and precision fields. Other types
						// open no dialog.
						new DatePatternBuilderDialog(txtInPattern, 2, theField);
					}else if(fieldType.equals("INTEGER")){
						new NumberPatternBuilderDialog(controls, 0, theField);
					}else if(fieldType.equals("FLOAT")){
						new NumberPatternBuilderDialog(controls, 0, theField);
					}//end if
                    
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end handler method
		});
	
		lblInConstantValue = new Label(inValuesComposite, SWT.NONE);
		lblInConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
		lblInConstantValue.setVisible(false);		
		cmbInConstantValue = new CustomCombo1(inValuesComposite, SWT.BORDER);
		cmbInConstantValue.setVisible(false);
		cmbInConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setValue(cmbInConstantValue.getText());
					theField.setRecordType(null);
					theField.setMapName(null);
					// The length shown is the constant's character count times the repeat count.
					// For example, "AB" repeated 3 times gives 6. A repeat text that does not
					// parse throws, and the error goes to ExceptionScreen.
					int length = cmbInConstantValue.getText().length();
					int repeats = Integer.parseInt(txtInConstantRepeat.getText());
					txtInLength.setText(""+(length * repeats));
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		cmbInConstantValue.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setValue(cmbInConstantValue.getText());
					theField.setRecordType(null);
					theField.setMapName(null);
					int length = cmbInConstantValue.getText().length();
					int repeats = Integer.parseInt(txtInConstantRepeat.getText());
					txtInLength.setText(""+(length * repeats));
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		lblInPadDir = new Label(inValuesComposite, SWT.NONE);
		lblInPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
		lblInPadDir.setEnabled(false);
		cmbInPadDir = new Combo(inValuesComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbInPadDir.setEnabled(false);
		cmbInPadDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{					
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setPaddir(cmbInPadDir.getText());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		lblInConstantRepeat = new Label(inValuesComposite, SWT.NONE);
		lblInConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));
		lblInConstantRepeat.setVisible(false);
		txtInConstantRepeat = new Text(inValuesComposite, SWT.BORDER);
		txtInConstantRepeat.setVisible(false);
		// Nine digits keep the typed repeat count below the int maximum of 2,147,483,647, so
		// Integer.parseInt cannot overflow.
		txtInConstantRepeat.setTextLimit(9);
		txtInConstantRepeat.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				Utils.checkInteger(evt);
			}
		});
		txtInConstantRepeat.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					// Checks the format before anything is stored. Invalid text is replaced by the
					// Field's current repeat value, and the Field keeps that value.
					try{
						Integer.parseInt(txtInConstantRepeat.getText().trim());
					}catch(Exception ex){
						MessageBox b = new MessageBox((Shell)Session.getAttribute("SHELL"), SWT.ICON_ERROR | SWT.OK);
						b.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
						b.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						b.open();
						txtInConstantRepeat.setText(""+theField.getRepeat());
						return;
					}//end value format try/catch
					theField.setRepeat(txtInConstantRepeat.getText());
					int length = cmbInConstantValue.getText().length();
					int repeats = Integer.parseInt(txtInConstantRepeat.getText());
					// Recomputes the length with the new repeat, the same as when the constant
					// itself changes. For example, "XYZ" with 4 repeats gives 12.
					txtInLength.setText(""+(length * repeats));
				 }catch(Throwable t){
				 	new ExceptionScreen(t);
				 }//end try/catch
				}//end method
		});

		lblInFillChar = new Label(inValuesComposite, SWT.NONE);
		lblInFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		lblInFillChar.setEnabled(false);
		cmbInFillChar = new Combo(inValuesComposite, SWT.BORDER);
		cmbInFillChar.setEnabled(false);
		cmbInFillChar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{					
					Field theField = (Field)lastSelectedInValuesItem.getData();
					String fillChar = cmbInFillChar.getText();
					// The localized word for space is stored as a single space character. Any
					// other text is stored as it is, including free text typed into this editable
					// combo.
					if(fillChar.equals(LocalizedText.getLocalizedString("SPACE"))){
						theField.setFillChar(" ");
					}else{
						theField.setFillChar(fillChar);
					}//end if
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		cmbInFillChar.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{						
					Field theField = (Field)lastSelectedInValuesItem.getData();
					String fillChar = cmbInFillChar.getText();
					if(fillChar.equals(LocalizedText.getLocalizedString("SPACE"))){
						theField.setFillChar(" ");
					}else{
						theField.setFillChar(fillChar);
					}//end if
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});

		lblInLength = new Label(inValuesComposite, SWT.NONE);
		lblInLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		lblInLength.setEnabled(false);
		txtInLength = new Text(inValuesComposite, SWT.BORDER);
		txtInLength.setEnabled(false);
		txtInLength.setTextLimit(9);
		txtInLength.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				Utils.checkInteger(evt);
			}
		});
		txtInLength.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setLength(txtInLength.getText());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});

		lblInOnError = new Label(inValuesComposite, SWT.NONE);
		lblInOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		lblInOnError.setEnabled(false);
		cmbInOnError = new Combo(inValuesComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbInOnError.setEnabled(false);
		cmbInOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					String onError = cmbInOnError.getText();
					// Only the keep-original-data entry sets the flag. Every other entry sets it
					// to false.
					if(onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))){
						theField.setKeepOrigDataOnError(true);
					}else{
						theField.setKeepOrigDataOnError(false);
					}//end if	
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});

		lblInPrecision = new Label(inValuesComposite, SWT.NONE);
		lblInPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));
		lblInPrecision.setEnabled(false);
		txtInPrecision = new Text(inValuesComposite, SWT.BORDER);
		txtInPrecision.setEnabled(false);
		txtInPrecision.setTextLimit(9);
		txtInPrecision.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				Utils.checkInteger(evt);
			}
		});
		txtInPrecision.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setPrecision(txtInPrecision.getText());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});

		lblInPrecisionOut = new Label(inValuesComposite, SWT.NONE);
		lblInPrecisionOut.setText(LocalizedText.getLocalizedString("LBL_PRECISION_OUT"));
		lblInPrecisionOut.setEnabled(false);
		txtInPrecisionOut = new Text(inValuesComposite, SWT.BORDER);
		txtInPrecisionOut.setEnabled(false);
		txtInPrecisionOut.setTextLimit(9);
		txtInPrecisionOut.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				Utils.checkInteger(evt);
			}
		});
		txtInPrecisionOut.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setPrecisionOut(txtInPrecisionOut.getText());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method

		});

		btnInQuoteData = new Button(inValuesComposite, SWT.CHECK);
		btnInQuoteData.setText(LocalizedText.getLocalizedString("BTN_QUOTE_DATA"));
		btnInQuoteData.setEnabled(false);
		btnInQuoteData.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setQuoteData(btnInQuoteData.getSelection());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end handler method
		});
		
		btnInTrimData = new Button(inValuesComposite, SWT.CHECK | SWT.CENTER);
		btnInTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnInTrimData.setEnabled(false);
		btnInTrimData.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setTrimData(btnInTrimData.getSelection());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});
		
		btnDontEscapeXML = new Button(inValuesComposite, SWT.CHECK | SWT.CENTER);
		btnDontEscapeXML.setText(LocalizedText.getLocalizedString("BTN_WS_DONT_ESCAPE_XML"));
		btnDontEscapeXML.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				try{
					Field theField = (Field)lastSelectedInValuesItem.getData();
					theField.setDontEscapeXML(btnDontEscapeXML.getSelection());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
		});

		btnUseRoundingForFloats  = new Button(inValuesComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.setEnabled(false);
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				Field theField = (Field)lastSelectedInValuesItem.getData();
				theField.setRound(btnUseRoundingForFloats.getSelection());
			}//end method
		});
		
		btnAdvancedProperties = new Button(inValuesComposite, SWT.PUSH);
		// When an item was already selected, the button text is built from that Field's template
		// attributes. Otherwise it shows the default localized label.
		if(lastSelectedInValuesItem != null){
			Field field = (Field)lastSelectedInValuesItem.getData();
           	HashMap fieldMap = field.getTemplateAttribs();
           	btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
		}else{
           	btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		}//end inner if
		btnAdvancedProperties.setEnabled(false);
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try{
					Field field = (Field)lastSelectedInValuesItem.getData();
		            new AdvancedPropertiesDialog(0, field, btnAdvancedProperties);
				}catch(Throwable t){
					new ExceptionScreen(t);
				}//end catch
			}//end method
			});

		// The data connection dialog reuses this tab without loading combo values or the tree.
		if(!isDataConnectionDialog){
			populateInValueCombos();
			populateInValuesTree();
		}//end if
		
		// Layout rule: each label sits 8 px below the label of the row above, at x=10. Its editor
		// shares the label's top edge at x=130 and stretches to 10 px from the right edge.
		FormData data = new FormData();
		data.top = new FormAttachment (0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height=50;
		inValuesTree.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(inValuesTree, 10);
		data.left = new FormAttachment(0, 10);
		lblInValueName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(inValuesTree, 10);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		txtInValueName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInValueName, 8);
		data.left = new FormAttachment(0, 10);
		lblInFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInValueName, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInFieldType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInFieldType, 8);
		data.left = new FormAttachment(0, 10);
		lblInRecordType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInFieldType, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInRecordType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInRecordType, 8);
		data.left = new FormAttachment(0, 10);
		lblWfItem.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInRecordType, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbWfItem.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblWfItem, 8);
		data.left = new FormAttachment(0, 10);
		lblOutbound.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWfItem, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbOutbound.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblOutbound, 8);
		data.left = new FormAttachment(0, 10);
		lblInMapName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblOutbound, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInMapName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInMapName, 8);
		data.left = new FormAttachment(0, 10);
		lblInConvertCase.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInMapName, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInConvertCase.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInConvertCase, 8);
		data.left = new FormAttachment(0, 10);
		lblInPadDir.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInConvertCase, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInPadDir.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(lblInPadDir, 8);
		data.left = new FormAttachment(0, 10);
		lblInFillChar.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInPadDir, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInFillChar.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInFillChar, 8);
		data.left = new FormAttachment(0, 10);
		lblInLength.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInFillChar, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		txtInLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInLength, 8);
		data.left = new FormAttachment(0, 10);
		lblInOnError.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInLength, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInOnError.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInOnError, 8);
		data.left = new FormAttachment(0, 10);
		lblInPrecision.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInOnError, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		txtInPrecision.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInPrecision, 8);
		data.left = new FormAttachment(0, 10);
		lblInPrecisionOut.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInPrecision, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		txtInPrecisionOut.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInPrecisionOut, 12);
		data.left = new FormAttachment(0, 130);
		btnInQuoteData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInPrecisionOut, 12);
		data.left = new FormAttachment(btnInQuoteData, 10);
		btnInTrimData.setLayoutData(data);

		data = new FormData();
		// This checkbox is anchored just below the field type combo, at the editor column, rather
		// than in the label chain.
		data.top = new FormAttachment(cmbInFieldType, 4);
		data.left = new FormAttachment(0, 130);
		btnDontEscapeXML.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnInQuoteData, 4);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		btnUseRoundingForFloats.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnUseRoundingForFloats, 4);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		btnAdvancedProperties.setLayoutData(data);

		// The pattern row and the constant value row take the same position under the map name as
		// the convert case row. These widgets start hidden, so they share that space rather than
		// adding rows.
		data = new FormData();
		data.top = new FormAttachment(lblInMapName, 8);
		data.left = new FormAttachment(0, 10);
		lblInPattern.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInMapName, 8);
		data.left = new FormAttachment(0, 130);
		// The 40 px right margin leaves room for the "..." button attached to the pattern text's
		// right edge.
		data.right = new FormAttachment(100, -40);
		txtInPattern.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInMapName, 8);
		data.left = new FormAttachment(txtInPattern, 1);
		data.right = new FormAttachment(100, -10);		
		data.height = 20;
		btnInPattern.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInMapName, 8);
		data.left = new FormAttachment(0, 10);
		lblInConstantValue.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInMapName, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInConstantValue.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInConstantValue, 8);
		data.left = new FormAttachment(0, 10);
		lblInConstantRepeat.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblInConstantValue, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		txtInConstantRepeat.setLayoutData(data);
		
		// Lays out the composite again now that every control has its FormData.
		inValuesComposite.layout(true);
	}//end createInValuesTab method
	

}//end class
