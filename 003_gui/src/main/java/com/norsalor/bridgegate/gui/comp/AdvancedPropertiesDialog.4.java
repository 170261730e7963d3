package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Replace;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.GeneralUtil;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class AdvancedPropertiesDialog {
	
	Shell shell; 
	TabFolder tabFolder;
	TabItem replacementTab;
	TreeItem lastSelectedReplacementItem;
	
	public Tree replacementTree;
	
	public Text txtValueToReplace;
	public Text txtReplacementValue;
	
	public Button btnRegExHelp;
	
	public Button btnVerbatimReplace;
	public Button btnRegExReplace;
	public Button btnXPathReplace;
	public Button btnJSONPathReplace;
	
	public Button btnDelimiter1;
	public Button btnDelimiter2;
	public Button btnSessionVar1;
	public Button btnSessionVar2;
	
	int type;
	Object object;
	
	/**
	 * Builds the replacement tab: a list of the stored replacements, editors for the selected one,
	 * the replacement mode, and a test area. It then fills the list from the edited object's
	 * stored replace string. The widgets must all exist before the object is read, because loading
	 * ends by selecting an item and calling selectReplacement and recreateReplacements, and both
	 * act on these fields.
	 */
	private void createReplacementTab() {	
		
		final ViewForm childForm = new ViewForm(tabFolder, SWT.NONE);
		replacementTab.setControl(childForm);		
		
		final Button btnMenu = new Button(childForm, SWT.FLAT);        
		btnMenu.setImage(ImageManager.imgDownArrowIcon16);
		btnMenu.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				
				// The same popup menu as the list's, placed just below the arrow button. The
				// button's bounds are in its parent's coordinates, so they are converted to
				// display coordinates first.
				Menu m = MenubarManager.getOutboundAdvancedPropertiesReplacementPopupMenu(btnMenu.getParent());
				Rectangle b = btnMenu.getBounds();
				Point p = btnMenu.getParent().toDisplay(new Point(b.x, b.y + b.height));
				m.setLocation(p.x, p.y);
				m.setVisible(true);
				
			}             
	  	});
		
		// Places the menu arrow in the top-right slot of the view form's title area.
		childForm.setTopRight(btnMenu);

	    Composite composite = new Composite(childForm, SWT.NONE);
		composite.setLayout(new FormLayout());
		childForm.setContent(composite);
		
		btnRegExHelp = new Button(composite, SWT.PUSH);
	   	
	     replacementTree = new Tree(composite, SWT.BORDER);
	     replacementTree.setMenu(MenubarManager.getOutboundAdvancedPropertiesReplacementPopupMenu(replacementTree));

	     replacementTree.addListener(SWT.Selection, new Listener() {			
			@Override
			public void handleEvent(Event event) {
				
				selectReplacement();
				
			}
		});	
	     replacementTree.addMouseListener(new MouseAdapter(){
	    	 public void mouseDown(MouseEvent e){	
	    		 int i=e.button;
	    		 // Button 3 is the right mouse button. The popup menu is fetched again on each
	    		 // right-click before SWT shows it.
	    		 if(i==3){
	    			 Menu m1 = MenubarManager.getOutboundAdvancedPropertiesReplacementPopupMenu(replacementTree);
	    			 replacementTree.setMenu(m1);	 	        			        			   
	    		 }
	    	 }
	    	});
	     
	     Label lblValueToReplace = new Label(composite, SWT.NONE);
	     lblValueToReplace.setText(LocalizedText.getLocalizedString("LBL_VAL_TO_REPLACE"));
	     
	     txtValueToReplace = new Text(composite, SWT.BORDER);
	     // The editors stay disabled here until a replacement is selected. Verbatim is preselected
	     // as the default mode.
	     txtValueToReplace.setEnabled(false);
	     txtValueToReplace.addFocusListener(new FocusAdapter()
		  {
			  public void focusLost(FocusEvent event)
			  {
			
				  if(lastSelectedReplacementItem!=null){
					  if(!lastSelectedReplacementItem.isDisposed()){
						  String tt="";
						  // The mode tag comes from whichever radio button is selected. If none is
						  // selected it stays empty, and an empty key is looked up.
						  if(btnVerbatimReplace.getSelection()) tt="[VERBATIM]";
						  else if(btnRegExReplace.getSelection()) tt="[REG_EX]";
						  else if(btnXPathReplace.getSelection()) tt="[XPATH]";
						  else if(btnJSONPathReplace.getSelection()) tt="[JSONPATH]";
						  
						  // The item's label is rebuilt from both text fields and then the stored
						  // string is regenerated, so an edit is kept once the field loses focus.
						  lastSelectedReplacementItem.setText(LocalizedText.getLocalizedString("FRG_REPLACE_")+txtValueToReplace.getText()+" "
								+LocalizedText.getLocalizedString("FRG_WITH_")+txtReplacementValue.getText()+" "
								+LocalizedText.getLocalizedString(tt));
						  recreateReplacements();
					  }
				  	}
			  }
		  });
	     
	     Label lblReplacementValue = new Label(composite, SWT.NONE);
	     lblReplacementValue.setText(LocalizedText.getLocalizedString("LBL_REPLACEMENT_VAL"));
	     
	     txtReplacementValue = new Text(composite, SWT.BORDER);
	     txtReplacementValue.setEnabled(false);
	     txtReplacementValue.addFocusListener(new FocusAdapter()
		  {
			  public void focusLost(FocusEvent event)
			  {
			
				  if(lastSelectedReplacementItem!=null){
					  String tt="";
					  if(btnVerbatimReplace.getSelection()) tt="[VERBATIM]";
					  else if(btnRegExReplace.getSelection()) tt="[REG_EX]";
					  else if(btnXPathReplace.getSelection()) tt="[XPATH]";
					  else if(btnJSONPathReplace.getSelection()) tt="[JSONPATH]";

					  lastSelectedReplacementItem.setText(LocalizedText.getLocalizedString("FRG_REPLACE_")+txtValueToReplace.getText()+" "
							+LocalizedText.getLocalizedString("FRG_WITH_")+txtReplacementValue.getText()+" "
							+LocalizedText.getLocalizedString(tt));
					  recreateReplacements();
				  }			
			  }
		  });
	     
	     btnVerbatimReplace = new Button(composite, SWT.RADIO);
	     btnVerbatimReplace.setText(LocalizedText.getLocalizedString("BTN_USE_VAL_TO_REPLACE_VERBATIM"));
	     
	     btnVerbatimReplace.setSelection(true);
	     btnVerbatimReplace.setEnabled(false);
	     btnVerbatimReplace.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
				
				if(lastSelectedReplacementItem!=null){
					if(!lastSelectedReplacementItem.isDisposed()){
						// Each radio handler writes its own mode tag and does not read the
						// selection state. It also relabels the help button so the help matches
						// the mode.
						lastSelectedReplacementItem.setText(LocalizedText.getLocalizedString("FRG_REPLACE_")+txtValueToReplace.getText()+" "
								+LocalizedText.getLocalizedString("FRG_WITH_")+txtReplacementValue.getText()+" "
								+LocalizedText.getLocalizedString("[VERBATIM]"));
						recreateReplacements();
					}
				  }
				
			}
	     });

	     btnRegExReplace = new Button(composite, SWT.RADIO);
	     btnRegExReplace.setText(LocalizedText.getLocalizedString("BTN_USE_VAL_TO_REPLACE_EXPR"));
	     
	     btnRegExReplace.setEnabled(false);
	     btnRegExReplace.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));

				if(lastSelectedReplacementItem!=null){
					if(!lastSelectedReplacementItem.isDisposed()){
						  lastSelectedReplacementItem.setText(LocalizedText.getLocalizedString("FRG_REPLACE_")+txtValueToReplace.getText()+" "
								+LocalizedText.getLocalizedString("FRG_WITH_")+txtReplacementValue.getText()+" "
								+LocalizedText.getLocalizedString("[REG_EX]"));
						  recreateReplacements();
					}
			   	  }				
			}
	     });
	     
	     btnXPathReplace = new Button(composite, SWT.RADIO);
	     btnXPathReplace.setText(LocalizedText.getLocalizedString("BTN_XPATH"));
	     
	     btnXPathReplace.setEnabled(false);
	     btnXPathReplace.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_XPATH_HELP"));

				if(lastSelectedReplacementItem!=null){
					if(!lastSelectedReplacementItem.isDisposed()){
						  lastSelectedReplacementItem.setText(LocalizedText.getLocalizedString("FRG_REPLACE_")+txtValueToReplace.getText()+" "
								+LocalizedText.getLocalizedString("FRG_WITH_")+txtReplacementValue.getText()+" "
								+LocalizedText.getLocalizedString("[XPATH]"));
						  recreateReplacements();
					}
			   	  }				
			}
	     });
	     
	     btnJSONPathReplace = new Button(composite, SWT.RADIO);
	     btnJSONPathReplace.setText(LocalizedText.getLocalizedString("BTN_JSON_PATH"));
	     
	     btnJSONPathReplace.setEnabled(false);
	     btnJSONPathReplace.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_JSONPATH_HELP"));

				if(lastSelectedReplacementItem!=null){
					if(!lastSelectedReplacementItem.isDisposed()){
						  lastSelectedReplacementItem.setText(LocalizedText.getLocalizedString("FRG_REPLACE_")+txtValueToReplace.getText()+" "
								+LocalizedText.getLocalizedString("FRG_WITH_")+txtReplacementValue.getText()+" "
								+LocalizedText.getLocalizedString("[JSONPATH]"));
						  recreateReplacements();
					}
			   	  }				
			}
	     });
	     
	     btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
	     btnRegExHelp.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				
				// Verbatim and regex share the default help page; only JSONPath and XPath have
				// their own.
				if(btnJSONPathReplace.getSelection()) new RegExHelpDialog("/Workbench/dialogs/jsonpathHelp.html");
				else if(btnXPathReplace.getSelection()) new RegExHelpDialog("/Workbench/dialogs/xpathHelp.html");
				else new RegExHelpDialog();
				
			}
	     });
	     
	     btnDelimiter1 = new Button(composite, SWT.PUSH);
	     btnDelimiter1.setText(LocalizedText.getLocalizedString("BTN_ABC"));
	     
	     btnDelimiter1.setEnabled(false);
	     btnDelimiter1.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				
				try{
					
					// The dialog is given the value-to-replace field as its target.
					new ConstantValueDialog(null, null, txtValueToReplace, null, null, 4);
					
				} catch(Throwable t){
					new ExceptionScreen(t);
				}
			}
	    });
	    
	   btnSessionVar1 = new Button(composite, SWT.PUSH);
	   btnSessionVar1.setText("...");
	   btnSessionVar1.setVisible(true);
	   btnSessionVar1.setEnabled(false);
	   btnSessionVar1.addListener(SWT.Selection, new Listener() {
		public void handleEvent(Event event) {
			try{
				
			  // Inside a workflow sash the second wizard is opened directly with the target field.
			  // Elsewhere the first wizard gets a new, empty Variable together with the outbound
			  // source details.
			  ClientSashForm currentSash = (ClientSashForm)(Session.getAttribute("CURRENT_SASH"));
			  if(currentSash instanceof WorkflowSash){
  				
  	  				HashMap props = new HashMap();
  	  				props.put("TXT_REMOTE", txtValueToReplace);
  	  				// The label text is passed as the type the wizard shows.
  	  				props.put("TYPE", lblValueToReplace.getText());
  	  				new WFSessionVarWizard2(props, true);
  	  				
  	  			} else {
  	    			HashMap map = new HashMap();
  			  		Variable v = new Variable();
  			  		map.put("SOURCE", "OUTBOUND");
  			  		map.put("OBJECT", v);
  			  		map.put("CALL_WORKFLOW_FLAG", false);
  			  		map.put("TYPE", lblValueToReplace.getText());
  			  		map.put("TXT_REMOTE", txtValueToReplace);

  	  				new WFSessionVarWizard1(map);
  	  			}
			
			} catch(Throwable t){
				new ExceptionScreen(t);
			}
		  }
	   });
	    
	   btnDelimiter2 = new Button(composite, SWT.PUSH);
	   btnDelimiter2.setText(LocalizedText.getLocalizedString("BTN_ABC"));
	     
	   btnDelimiter2.setEnabled(false);
	   btnDelimiter2.addListener(SWT.Selection, new Listener() {
		@Override
		public void handleEvent(Event event) {
				
				try{
					// The same constant dialog, targeting the replacement-value field this time.
					new ConstantValueDialog(null, null, txtReplacementValue, null, null, 4);
					
				} catch(Throwable t){
					new ExceptionScreen(t);
				}
			}
		});
	  
	   btnSessionVar2 = new Button(composite, SWT.PUSH);
	   btnSessionVar2.setText("...");
	   btnSessionVar2.setVisible(true);
	   btnSessionVar2.setEnabled(false);
	   btnSessionVar2.addListener(SWT.Selection, new Listener() {
		public void handleEvent(Event event) {
			try{
				
			  // Mirrors the first session-variable button, but writes into the replacement-value
			  // field.
			  ClientSashForm currentSash = (ClientSashForm)(Session.getAttribute("CURRENT_SASH"));
			  if(currentSash instanceof WorkflowSash){
  				
  	  				HashMap props = new HashMap();
  	  				props.put("TXT_REMOTE", txtReplacementValue);
  	  				props.put("TYPE", lblReplacementValue.getText());
  	  				new WFSessionVarWizard2(props, true);
  	  				
  	  			} else {
  	    			HashMap map = new HashMap();
  			  		Variable v = new Variable();
  			  		map.put("SOURCE", "OUTBOUND");
  			  		map.put("OBJECT", v);
  			  		map.put("CALL_WORKFLOW_FLAG", false);
  			  		map.put("TYPE", lblReplacementValue.getText());
  			  		map.put("TXT_REMOTE", txtReplacementValue);

  	  				new WFSessionVarWizard1(map);
  	  			}
			
			} catch(Throwable t){
				new ExceptionScreen(t);
			}
		  }
	    });
	  
	   Label lblTestHere = new Label(composite, SWT.NONE);
	   lblTestHere.setText(LocalizedText.getLocalizedString("LBL_TEST_REPL_HERE"));
	     
	   Label lblTestData = new Label(composite, SWT.NONE);
	   lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA"));
	     
	   final Text txtTestData = new Text(composite, SWT.BORDER|SWT.V_SCROLL|SWT.WRAP);
	    	
	   final Label lblTestResult = new Label(composite, SWT.NONE);
	   lblTestResult.setText(LocalizedText.getLocalizedString("LBL_TEST_RESULT"));
	    	    	    	 
	   final Text txtTestResult = new Text(composite, SWT.BORDER|SWT.V_SCROLL|SWT.WRAP|SWT.READ_ONLY);
	   txtTestResult.setBackground(Session.getWhite());
	    	
	   Button btnTest = new Button(composite, SWT.PUSH);
	   btnTest.setText(LocalizedText.getLocalizedString("BTN_CLICK_TO_TEST"));
	   btnTest.addListener(SWT.Selection, new Listener() {
		public void handleEvent(Event event) {
			try{
				
				// The string is rebuilt from the list first, so the test runs against the current
				// edits and not against a previously stored value.
				String replacements = recreateReplacements();
				String testData =txtTestData.getText(); 
				
				DataFormatUtil format = new DataFormatUtil();
				
				String result = format.replace(testData, Replace.getReplaceListFromString(replacements));
				txtTestResult.setText(result);
				
				// Only the first reported error is shown, even if the replace produced several.
				if(format.getErrors().size()>0){
					String message = (String)format.getErrors().get(0);
		 			// Core message keys are expanded before the fixed English phrase is swapped
		 			// for its localized form.
		 			message = LocalizedText.expandCoreSubString(message);
		 			if(message!=null){
		 				if(message.indexOf("For input string:")!=1){
		 					message = GeneralUtil.replace(message, "For input string:", LocalizedText.getLocalizedString("FOR_INPUT_STRING"));
		 				}	
		 			}
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TESTING_STRIPS")+message);
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}				
				
			} catch(Exception e){
				String message = e.getMessage();
				if(message!=null){
	 				if(message.indexOf("For input string:")!=1){
	 					message = GeneralUtil.replace(message, "For input string:", LocalizedText.getLocalizedString("FOR_INPUT_STRING"));
	 				}	
	 			}
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TEST_REPL")+message);
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			}
		  }
	    });
	    
	    // The list has a fixed height of 60 pixels, and every row below it is anchored to the row
	    // above it.
	    FormData data = new FormData();
	    data.top = new FormAttachment(0, 10);
	    data.left = new FormAttachment(0, 10);
	    data.right = new FormAttachment(100, -10);
	    data.height = 60;
	    replacementTree.setLayoutData(data);
	    
	    data = new FormData();
		data.top = new FormAttachment(replacementTree, 8);
		data.left = new FormAttachment(0, 10);
		lblValueToReplace.setLayoutData(data);
	    
	    data = new FormData();
		data.top = new FormAttachment(replacementTree, 8);
		// Both value fields start at x=120 and are 380 wide, so their helper buttons line up in
		// one column to the right of them.
		data.left = new FormAttachment(0, 120);
		data.width = 380;
		txtValueToReplace.setLayoutData(data);
		
		data = new FormData();
		// The helper buttons sit one pixel higher than the text fields and are fixed at 22 pixels
		// tall so they line up with the fields.
		data.top = new FormAttachment(replacementTree, 7);
		data.left = new FormAttachment(txtValueToReplace, 2);
		data.height = 22;
		btnDelimiter1.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(replacementTree, 7);
		data.left = new FormAttachment(btnDelimiter1, 1);
		data.height = 22;
		btnSessionVar1.setLayoutData(data);
	    
	    data = new FormData();
		data.top = new FormAttachment(lblValueToReplace, 8);
		data.left = new FormAttachment(0, 2);
		lblReplacementValue.setLayoutData(data);
	    
	    data = new FormData();
		data.top = new FormAttachment(lblValueToReplace, 8);
		data.left = new FormAttachment(0, 120);
		data.width = 380;
		txtReplacementValue.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblValueToReplace, 8);
		data.left = new FormAttachment(txtReplacementValue, 2);
		data.height = 22;
		btnDelimiter2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblValueToReplace, 8);
		data.left = new FormAttachment(btnDelimiter2, 1);
		data.height = 22;
		btnSessionVar2.setLayoutData(data);
	    
	    data = new FormData();
		data.top = new FormAttachment(lblReplacementValue, 8);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnVerbatimReplace.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnVerbatimReplace, 8);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnRegExReplace.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnRegExReplace, 8);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnXPathReplace.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnXPathReplace, 8);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnJSONPathReplace.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnJSONPathReplace, 8);
		data.left = new FormAttachment(0, 50);
		data.right = new FormAttachment(100, -50);
		btnRegExHelp.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnRegExHelp, 10);
		data.left = new FormAttachment(0, 10);
		lblTestHere.setLayoutData(data);
	    
	    data = new FormData();
		data.top = new FormAttachment(lblTestHere, 8);
		data.left = new FormAttachment(0, 10);
		lblTestData.setLayoutData(data);
	    
	    data = new FormData();
		data.top = new FormAttachment(lblTestHere, 8);
		// The test data and result boxes share the 120 left edge with the value fields and stretch
		// to the right edge.
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -10);
		data.height = 80;
		txtTestData.setLayoutData(data);
	    
	    data = new FormData();
		data.top = new FormAttachment(txtTestData, 8);
		data.left = new FormAttachment(0, 10);
		lblTestResult.setLayoutData(data);
	    
	    data = new FormData();
		data.top = new FormAttachment(txtTestData, 8);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -10);
		data.height = 80;
		txtTestResult.setLayoutData(data);
	    
	    data = new FormData();
		data.top = new FormAttachment(txtTestResult, 15);
		data.left = new FormAttachment(0, 50);
		data.right = new FormAttachment(100, -50);
		
		btnTest.setLayoutData(data);
		
		// Styles are applied after all child widgets are created so that every one of them is
		// covered.
		Utils.changeStyles(composite);	
		
		// Read the stored replace string for the edited object
		String replacements = "";
		// The type tells what object holds: 0 is a Field, 2 is a Variable, and 1 is a plain
		// HashMap. Any other type leaves replacements empty and nothing is loaded. If object does
		// not match its type, the cast throws.
		if(type==0){
			Field field = (Field)object;			
			replacements = field.getReplaceString();			
		} else if(type==2){
			Variable var = (Variable)object;
			HashMap fieldMap = var.getFieldMap();
			// A missing "REPLACE" key gives null, and the null check below treats that as having
			// no replacements.
			replacements = (String)fieldMap.get("REPLACE");			
		} else if(type==1){
			HashMap fieldMap = (HashMap)object;
			replacements = (String)fieldMap.get("REPLACE");			
		}
		// Add replacements: pairs are separated by \u001e, value and replacement by \u001f;
		// a leading \u001d, \u001c or \u001b marks a regex, XPath or JSONPath replacement
		if(replacements!=null){
			if(replacements.length()>0){
				boolean replaceFound = false;
				StringTokenizer tokenizer = new StringTokenizer(replacements, "\u001e");
				while(tokenizer.hasMoreTokens()){
					String pair = tokenizer.nextToken();
					int pairIdx = pair.indexOf('\u001f');
					if((pairIdx>-1)&&(pairIdx<=pair.length())){
						String testForReplacementValue = pair.substring(pair.indexOf('\u001f'));
						if(testForReplacementValue.length()>1){
							replaceFound = true;
							String replace = pair.substring(0, pair.indexOf('\u001f'));
							String with = pair.substring(pair.indexOf('\u001f')+1);
							// The mode marker is one character, so substring(1) removes it before
							// display. Only the label text records the mode; the marker itself is
							// not kept on the item.
							if(replace.startsWith("\u001d")){
								replace = replace.substring(1);
								replace = LocalizedText.getLocalizedString("FRG_REPLACE_")+replace+" "
										+LocalizedText.getLocalizedString("FRG_WITH_")+with+" "
										+LocalizedText.getLocalizedString("[REG_EX]");							
							} else if(replace.startsWith("\u001c")){	
								replace = replace.substring(1);
								replace = LocalizedText.getLocalizedString("FRG_REPLACE_")+replace+" "
										+LocalizedText.getLocalizedString("FRG_WITH_")+with+" "
										+LocalizedText.getLocalizedString("[XPATH]");
							} else if(replace.startsWith("\u001b")){	
								replace = replace.substring(1);
								replace = LocalizedText.getLocalizedString("FRG_REPLACE_")+replace+" "
										+LocalizedText.getLocalizedString("FRG_WITH_")+with+" "
										+LocalizedText.getLocalizedString("[JSONPATH]");
							} else {
								replace = LocalizedText.getLocalizedString("FRG_REPLACE_")+replace+" "
										+LocalizedText.getLocalizedString("FRG_WITH_")+with+" "
										+LocalizedText.getLocalizedString("[VERBATIM]");
							}
							TreeItem item = new TreeItem(replacementTree, SWT.NONE);
							item.setText(replace);
							item.setImage(ImageManager.imgGlobalSubstitution16);
						}
					}
				}	
				// Selection and rebuilding happen only when at least one pair was listed. An empty
				// or null stored string leaves the list empty and the editors disabled.
				if(replaceFound){
					// On a freshly filled tree the top item is the first entry loaded, so the
					// first replacement becomes the one being edited.
					TreeItem root = replacementTree.getTopItem();
					replacementTree.setSelection(new TreeItem[]{root});
					selectReplacement();
					// Rebuilds the stored replace string from the list just loaded, so pairs
					// dropped above are no longer in it.
					recreateReplacements();
				}
			}
		}	
		
	}
	
}
