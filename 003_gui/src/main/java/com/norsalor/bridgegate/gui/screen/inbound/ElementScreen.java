package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.template.DataDepotScreen;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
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

public class ElementScreen extends InboundScreenBase
{
	Display display;
	Shell shell;
	Composite centerComposite;  //This is a containter object for the entire Client Area
	TreeItem selectedTreeItem;

	Label lblPattern;
	Label lblElementName;
	Text txtName;
	Text txtPattern;
	Text txtRepeatingElement;
	Combo cmbFieldType;
	Button btnPattern;
	Button btnRepeatingElement;

	// object can be a Field or a Record
	public Object object;
	
	//Constructor
	public ElementScreen(Tree tree, TreeItem selectedTreeItem, SashForm centerSash)
	{		
		System.out.println("<ElementScreen> loading...");
		this.display = (Display)Session.getAttribute("DISPLAY");
		this.shell = (Shell)Session.getAttribute("SHELL");
		this.selectedTreeItem = DataProvider.getSelectedTreeItem();
		
		//Create a TabFolder to hold all the tabItems
		TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);
		
		//Show the next folder tab => Element Properties		
		showElementProperties(tabFolder);
		populateElementProps();
        
        //create the help sash
        String registryKey = "/bridgegate/client/4.0/inbound/ElementScreen";       
        Utils.createHelpScreen(centerSash, 
    		"/Workbench/screens/inbound/element.html", registryKey, true);
        
        //set approx 50 percent area for the help screen
        int y = Utils.getHelpScreenPosition(registryKey, "50");
        // The sash weights sum to 100, e.g. y = 50 gives {50, 50}. The help pane size comes from
        // the registry key, with "50" as the default.
        centerSash.setWeights(new int[]{100-y, y});
        
    	Utils.changeStyles(centerSash);        		
	}		

	public boolean isValid()
	{
		// for now, everything passes
		return true; 
	}
	
	//****************************************
	//  Parameters Tab Item
	//****************************************		
	private void showElementProperties(TabFolder tabFolder) 
	{		
		final TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(LocalizedText.getLocalizedString("LBL_ELEM_PROPERTIES"));							
		tabItem.setImage(ImageManager.imgViewerIcon16);
        object = DataProvider.getSelectedItem();
        boolean isRepeatingElement = false;
        
        if (object == null)
        {
        	return;
        }
        
        // A leaf Record that is not repeating is converted into a Field; otherwise the
        // node icon shows whether it is a repeating element.
        if (object instanceof Record)
        {
        	// a node with no children, which has a parent and whose parent isn't a root node
        	if (selectedTreeItem.getItemCount() == 0 && 
        			(selectedTreeItem.getParentItem() != null && 
        			!(selectedTreeItem.getParentItem().getData() instanceof String)) &&
        			btnRepeatingElement != null &&
        			!btnRepeatingElement.getSelection())
        	{
        		Record oldRecord = (Record)object;
	        	// The tree item and the object field both switch to the new Field, so later
	        	// listeners and the Data Depot see a Field rather than the old Record.
	        	Field field = InboundController.toXmlField(oldRecord, null, false);  
				// change the associated node data to be a field object
	        	selectedTreeItem.setData(field);
				object = field;
				oldRecord = null;
        	}        		
        	else if (selectedTreeItem.getItemCount() == 0) // a node with no children
        	{
	        	Record record = (Record)object;
	        	// A childless Record with no sub-records, no fields, and a parent other than the
	        	// localized NONE value is shown as a repeating element. That flag later enables,
	        	// shows and checks the repeating checkbox.
	        	if (selectedTreeItem.getItemCount() == 0 && 
	        			record.getRecordList().size() == 0 &&
	        			record.getFieldList().size() == 0 &&
	        			record.getParent() != null &&
	        			!record.getParent().equals(LocalizedText.getLocalizedString("NONE")))
	        	{	        		
	        		selectedTreeItem.setImage(ImageManager.imgElementLoop16);	        		
	        		isRepeatingElement = true;
	        	}
	        	else
	        	{
	        		selectedTreeItem.setImage(ImageManager.imgElement16);
	        	}
        	}
        }

        final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        
		Composite centerComposite = new Composite(scroller, SWT.NULL);
		centerComposite.setLayout(new FormLayout());
		scroller.setContent(centerComposite);			
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinWidth(250);
		scroller.setMinHeight(90);		
		
        //******************************************************
        // Element Name
        //******************************************************			
        lblElementName = new Label(centerComposite, SWT.NONE);
        lblElementName.setText(LocalizedText.getLocalizedString("LBL_ELEM_NAME"));
        
        // Add a field named Name here
        txtName = new Text(centerComposite, SWT.BORDER);
		txtName.addFocusListener(
			new FocusAdapter() 
			{
				  public void focusLost(FocusEvent event) 
				  {
					try
					  {
						  //do validations
						  //1. trim the name
						  //2. if the name is null, default to the old name
						  txtName.setText(txtName.getText().trim());
						  // Validation runs in a fixed order: trim, empty check, leading letter,
						  // spaces, XML character rules, then uniqueness among siblings. Each step
						  // may rewrite elementName and the text box before the next step sees it.
						  String oldElemName = null;
						  
						  String elementName = txtName.getText();
						  // An empty name never reaches the model. The box is refilled from the
						  // tree label and the method returns, so the Field or Record keeps its
						  // previous name.
						  if (elementName == null || elementName.length() == 0)
						  {
							  //default it to the selected tree item text. 
							  elementName = selectedTreeItem.getText();
							  
							  //remove the < and >
							  elementName = elementName.replace('<', ' ');
							  elementName = elementName.replace('>', ' ');

							  txtName.setText(elementName.trim());
							  return;
						  }
						  
						  //3. Element name must start with a letter.
						  char c = elementName.charAt(0);
						  if (!Character.isLetter(c))
						  {
				                MessageBox box = new MessageBox (shell, SWT.ICON_ERROR | SWT.OK);
				                box.setMessage (LocalizedText.getLocalizedString("BOX_ELEM_NAMES_MUST_START_WITH_LETTER__MODIFY_ELEM_NM"));
				                box.setText (LocalizedText.getLocalizedString("BOX_ERR"));
				                box.open (); 
				                
				                //Strip off all invalid characters at the beginning of the name so the user can just have to fix the ambiguity if any inside.
				                elementName = Utils.removeLeadingNonLetters(elementName);

				                //solve the case where name eventually boils down to blank
				                if (elementName.length() == 0)
				                {
					                String name = selectedTreeItem.getText();
					                //remove the < and >
					                name = name.replace('<', ' ');
					                name = name.replace('>', ' ');
					                
					                //the final assignment
					                elementName = name.trim();	                	
				                }	                
					            txtName.setText(elementName);	
						  }
						  
						  //4. name has no space
			              if (elementName.indexOf(" ") != -1)
			              {
			                MessageBox box = new MessageBox (shell, SWT.ICON_ERROR | SWT.OK);
			                box.setMessage (LocalizedText.getLocalizedString("BOX_ELEM_NAMES_CANNOT_HAVE_SPACE__CONSIDER_USING_UNDERSCORE"));
			                box.setText (LocalizedText.getLocalizedString("BOX_ERR"));
			                box.open (); 
			                
			                // Spaces become underscores rather than being removed, e.g. "first
			                // name" becomes "first_name".
			                elementName = elementName.replace(' ', '_');
			                txtName.setText(elementName);					        	
			              }						  

			              // 5. name must not contain special characters
			              if (!Utils.validateXMLElementName(elementName))
			              {
			                MessageBox box = new MessageBox (shell, SWT.ICON_ERROR | SWT.OK);
			                box.setMessage (LocalizedText.getLocalizedString("BOX_ELEM_NAMES_CANNOT_HAVE_SPECIAL_CHARS"));
			                box.setText (LocalizedText.getLocalizedString("BOX_ERR"));
			                box.open (); 
			                
			                //Strip off all invalid characters from the name
				            elementName = Utils.fixXMLElementName(elementName);
				            
			                //solve the case where name eventually boils down to blank
			                if (elementName.length() == 0)
			                {
				                String name = selectedTreeItem.getText();
				                //remove the < and >
				                name = name.replace('<', ' ');
				                name = name.replace('>', ' ');
				                
				                //the final assignment
				                elementName = name.trim();	                	
			                }
			                
				            txtName.setText(elementName);
			              }
			              
			              //make sure name is unique
			              TreeItem currentParent = selectedTreeItem.getParentItem();
			              if (currentParent != null)
			              {
			            	  TreeItem [] allChildren = currentParent.getItems();
			            	  for (int i = 0; i < allChildren.length; i++)
			            	  {
			            		  TreeItem aChild = allChildren[i];
			            		  if (aChild == selectedTreeItem)
			            			  continue;
			            		  
			            		  // The comparison is case-insensitive and uses the bracketed
			            		  // label form. So "order" clashes with a sibling shown as
			            		  // "<Order>".
			            		  String elemName = "<" + txtName.getText().toLowerCase() + ">";
			            		  String aChildName = aChild.getText().toLowerCase();
			            		  if ( elemName.equals(aChildName) )
			            		  {
						                MessageBox box = new MessageBox (shell, SWT.ICON_ERROR | SWT.OK);
						                box.setMessage (LocalizedText.getLocalizedString("BOX_ELEM_NAMES_MUST_BE_UNIQUE"));
						                box.setText (LocalizedText.getLocalizedString("BOX_ERR"));
						                box.open ();						     
						                
						                // On a clash the name reverts to the item's current label,
						                // and the loop stops at the first match.
						                String name = selectedTreeItem.getText();
						                //remove the < and >
						                name = name.replace('<', ' ');
						                name = name.replace('>', ' ');
						                
					                	//the final assignment
						                elementName = name.trim();						                						                				                
						                txtName.setText(elementName);
						                // The loop breaks and falls through to the model update,
						                // so the reverted name is written back to the Field or
						                // Record.
						                break;
			            		  }
			            	  }
			              }
			                  
						  //Getting here means all validations passed
					    if (object instanceof Field)
					    {
							Field field = (Field)object;
							oldElemName = field.getElementName();
							
					    	// A Field's element name and map name are kept equal, and an edited
					    	// Field is always treated as an element, not an attribute.
					    	field.setElementName(elementName);
					    	field.setMapName(elementName);
					    	field.setIsAttribute(false);
					    	
					    	selectedTreeItem.setText(field.toString());
					    }
					    else
					    {
							Record record = (Record)object;
		                    // This assumes every Record node has a parent item. A parent holding a
		                    // String marks this Record as the root, so the template header's
		                    // ROOT_ELEMENT follows the new name.
		                    if (selectedTreeItem.getParentItem().getData() instanceof String)
		        			{ 
		                		InboundTemplateMaintenance itMaint = 
		                				(InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		                		Map templateHeader = itMaint.getTemplateHeader();
		                		templateHeader.put("ROOT_ELEMENT", elementName);			
		        			}
		
							oldElemName = record.getName();
							
		        			record.setName(elementName);
		        	    	selectedTreeItem.setText(record.toString());								
					    }							    	
					    
						//1. If the user changes the overriding element name; then we need to cater to it.
						//2. After applying filters that override either a) selected record node or,
						//	 b) root element; user might come back and change the names of the selected node.
						//   This can negatively affect the overriding logic later.
						//3. Check if the changed record name impact overriding properties on the root element.
						//   - not possible to cover overriding fields right now, as they are not tracked anywhere.
						if (oldElemName != null && oldElemName.trim().length()> 0 && !oldElemName.equals(elementName))
						{
							//the new value selected is a different record node.
					    	ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
					    	InboundSash inboundSash = (InboundSash)currentSash;	
					    	
					    	String rootElementName = inboundSash.templatePropertiesScreen.cmbXMLOverrideRootRecord.getText();
					    	if (rootElementName != null && rootElementName.trim().length()> 0)
					    	{
								// The combo shows names as "<Name>", so the brackets are stripped
								// before comparing with the raw old name, then added back around
								// the new name.
								rootElementName=rootElementName.replaceAll("<", "");
								rootElementName=rootElementName.replaceAll(">", "");						    	
						    	
						    	if (rootElementName.equals(oldElemName))
						    	{
									rootElementName = "<" + elementName + ">";
							    	// The root element properties are repopulated first, then the
							    	// combo text is set, so the renamed root stays selected
							    	// afterwards.
							    	inboundSash.templatePropertiesScreen.populateRootElementProperties();
									inboundSash.templatePropertiesScreen.cmbXMLOverrideRootRecord.setText(rootElementName);
									
									//update the data provider
									DataProvider.setOverrideRootElementName(rootElementName);
						    	}
							}
					    	
					    	// Repopulated again for every rename, even when the renamed node was
					    	// not the override root.
					    	inboundSash.templatePropertiesScreen.populateRootElementProperties();
						}				
			          }
				    catch (Exception  e)
				    {
				    	// Any failure during validation or renaming is only printed. The text box
				    	// may already show a changed name while the model keeps the old one.
				    	e.printStackTrace ();		
				    }
				  }
			}
        );	

        //******************************************************
        // Element Field Type 
        //******************************************************			
        final Label lblElementFieldType = new Label(centerComposite, SWT.NONE);
        lblElementFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

		//do not use a list as an input so that we can display localized Key and not
		//the raw fieldtypes in the list.
        cmbFieldType = new Combo(centerComposite, SWT.READ_ONLY | SWT.BORDER);
        String [] fieldTypes = FieldType.getLocalizedFieldTypes();
        // CONSTANT is removed from the choices, so an element can never be given that type from
        // this combo.
        fieldTypes = FieldType.removeFieldType(fieldTypes, LocalizedText.getLocalizedString("CONSTANT"));
        
        cmbFieldType.setItems(fieldTypes);	
		cmbFieldType.addListener(SWT.Selection, 
				new Listener() 
				{
					public void handleEvent(Event event) 
					{						
						String fieldType = cmbFieldType.getText();
						// The combo shows localized names, and this maps the choice back to the
						// internal type key before it is stored.
						fieldType = com.norsalor.bridgegate.fieldtypes.FieldType.getFieldTypeFromLocalizedType(fieldType);
					    Field field = null;
					    
					    if (object instanceof Field)
					    {
							field  = (Field)object;
							// Choosing the SELECT entry clears the type and returns at once. The
							// pattern controls keep their current state and the Data Depot is not
							// refreshed.
							if (fieldType.equals(LocalizedText.getLocalizedString("SELECT")))
							{
								//set the field type to null
								field.setFieldType(null);
								return;							
							}
							
							//set the field type member variable
							field.setFieldType(fieldType);
					    }
					    else
					    {
							Record record = (Record)object;
							if (fieldType.equals(LocalizedText.getLocalizedString("SELECT")))
							{
								//set the field type to null
								record.setFieldType(null);
								return;							
							}
							
							//set the field type member variable
							record.setFieldType(fieldType);
					    }
							
						//if field type is date: 
						// make all conversion controls active
						// else
						// make all conversion controls non-active						
						if (fieldType.equals("DATE"))
						{
							txtPattern.setEnabled(true);
							btnPattern.setEnabled(true);
							lblPattern.setEnabled(true);
						}
						else
						{
							txtPattern.setText("");
							
							// The stored pattern is cleared here only when the object is a Field.
							if (field != null)
								field.setPattern("");
							
							txtPattern.setEnabled(false);
							btnPattern.setEnabled(false);	
							lblPattern.setEnabled(false);
						}
						
						// The Data Depot is refreshed after every type change that is not SELECT.
						dds.populate();
					}
				}
		);

        //******************************************************
        // pattern 
        //******************************************************	
        lblPattern = new Label(centerComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
        lblPattern.setEnabled(false);
        
        txtPattern = new Text(centerComposite, SWT.BORDER);
        txtPattern.setEnabled(false);
        txtPattern.addFocusListener(
    			new FocusAdapter() 
    			{
    				  public void focusLost(FocusEvent event) 
    				  {
						// The pattern box is copied into whichever model object is current when
						// focus leaves. That may be a different object than at creation if the
						// repeating checkbox has converted it.
						if (object instanceof Field)
						{
							Field field = (Field)object;
							field.setPattern(txtPattern.getText());
						}
						else
						{
							Record record = (Record)object;
							record.setPattern(txtPattern.getText());    						
						}
					  }
    			}			            
        );
        
        btnPattern = new Button(centerComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.setEnabled(false);
        btnPattern.addListener(SWT.Selection, 
				new Listener() 
				{
			        public void handleEvent(Event event) 
			        {
			        	//open the date pattern builder for the pattern field
			        	new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.INBOUND_ELEMENT, null);  
			        }
				}
        );		    
        
		//******************************************************
		// The Data Depot
		//******************************************************	
        if (object instanceof Field)
        	dds = DataDepotScreen.getInstance(centerComposite, SWT.NONE, (Field)object);
        else
        	dds = DataDepotScreen.getInstance(centerComposite, SWT.NONE, (Record)object);
		
		//repeating element checkbox
        btnRepeatingElement = new Button(centerComposite, SWT.CHECK);
		btnRepeatingElement.setText(LocalizedText.getLocalizedString("BTN_REPEATING_ELEMENT"));

		// The button is active only for a leaf Record node detected above as a repeating element.
        btnRepeatingElement.setEnabled(isRepeatingElement);
        btnRepeatingElement.setVisible(isRepeatingElement);
        btnRepeatingElement.setSelection(isRepeatingElement);
        
        // A Record detected as repeating is marked so in the model as well, not only by its icon
        // and checkbox.
        if (isRepeatingElement && object instanceof Record)
        {
        	((Record)object).setRepeatingField(true);
        }
        
        // Toggling the checkbox converts the node data between a Field and a repeating Record.
        btnRepeatingElement.addListener(SWT.Selection, 
				new Listener() 
				{
					public void handleEvent(Event event) 
					{
						Object oldObject = object;
						// Checking the box turns the Field into a repeating Record, and unchecking
						// it turns the Record back into a Field. The tree item data, the object
						// field and the Data Depot panel are replaced together, so all stay in sync.
						if (object instanceof Field && btnRepeatingElement.getSelection())
						{
					    	//convert the xml field to a xml record
							object = InboundController.toXmlRecord((Field)object, null);
							//change the associated node data to be a record object
					    	selectedTreeItem.setData(object);
					    	selectedTreeItem.setImage(ImageManager.imgElementLoop16);
					    	((Record)object).setRepeatingField(true);
						}
						else if (object instanceof Record && !btnRepeatingElement.getSelection())						
						{
							((Record)object).setRepeatingField(false);
					    	// convert the xml record to a xml field
							object = InboundController.toXmlField(((Record)object) , null, false);							
							selectedTreeItem.setImage(ImageManager.imgElement16);
					    	selectedTreeItem.setData(object);
						}
						if (object != oldObject)
						{
							// bind a new Data Depot panel, in the old one's place, to the new object
							FormData ddsData = (FormData)dds.getLayoutData();
							ddsData.height = SWT.DEFAULT;
							dds.dispose();
							if (object instanceof Field)
								dds = DataDepotScreen.getInstance(centerComposite, SWT.NONE, (Field)object);
							else
								dds = DataDepotScreen.getInstance(centerComposite, SWT.NONE, (Record)object);
							dds.setLayoutData(ddsData);
							dds.moveAbove(btnRepeatingElement);
							((FormData)btnRepeatingElement.getLayoutData()).top = new FormAttachment(dds, 8);
							Utils.changeStyles(dds);
							centerComposite.layout();
						}
					}
				});
		
		//******************************************************
		// Setup Layouts
		//******************************************************		       
        //layout the elemenent label
        FormData data = new FormData ();
        data.top   = new FormAttachment (0, 10);
        data.left  = new FormAttachment (0, 10);
        lblElementName.setLayoutData (data);
                
        data = new FormData ();
        data.top   = new FormAttachment (0,10);
        // The offset of 120 pixels aligns every input in a second column to the right of its
        // label.
        data.left  = new FormAttachment (0, 120);
        data.right = new FormAttachment (100, -10);
        txtName.setLayoutData (data);      
                                
        // "Element Field Type" Layout
        data = new FormData ();
        data.top   = new FormAttachment (lblElementName, 8);
        data.left  = new FormAttachment (0, 10);
        lblElementFieldType.setLayoutData (data);
        
        data = new FormData ();    
        data.top   = new FormAttachment (lblElementName, 8);
        data.left  = new FormAttachment (0, 120);
        data.right = new FormAttachment(100, -10);		
        cmbFieldType.setLayoutData(data);	                                
        
        // "Pattern" Layout
        data = new FormData ();    
        data.top  = new FormAttachment (lblElementFieldType, 8);
        data.left = new FormAttachment (0, 10);        
        lblPattern.setLayoutData(data);
        
        data = new FormData ();    
        data.top   = new FormAttachment (lblElementFieldType, 8);
        data.left  = new FormAttachment (0, 120);
        // Ending 40 pixels from the right edge leaves room for the "..." button, which attaches 1
        // pixel after the text box.
        data.right = new FormAttachment (100, -40);		
        txtPattern.setLayoutData(data);	
    
        data = new FormData ();    
        data.top   = new FormAttachment (lblElementFieldType, 8);
        data.left  = new FormAttachment (txtPattern, 1);
        data.right = new FormAttachment (100, -10);
        data.height= 20;
        btnPattern.setLayoutData(data);
                                
        // "Data Depot" Layout
        data = new FormData ();  
        data.top   = new FormAttachment (btnPattern, 15);
        data.left  = new FormAttachment (0, 10);
        data.right = new FormAttachment (100, -10);                
        dds.setLayoutData (data);
        
        // "RepeatingElement" Layout
        data = new FormData ();    
        data.top   = new FormAttachment (dds, 8);
        data.left  = new FormAttachment (0, 10);
        data.right = new FormAttachment (100, -10);
        btnRepeatingElement.setLayoutData(data);             				
									    			           
		tabItem.setControl(scroller);
		centerComposite.layout();
		Utils.changeStyles(centerComposite);				
	}
	
	//Populate the element properties
	private void populateElementProps()
	{
	    Field  field = null;
	    Record record = null;
	    boolean isRecordObject = false;	    
	        
	    if (object instanceof Field)
	    {
	    	//Read all fields;
	    	field = (Field)object;
	    	String name = field.getElementName();
	    	if (name == null)
	    	{
	    		name = LocalizedText.getLocalizedString("UNNAMED");
	    		field.setElementName(name);  
	    		field.setMapName(name);
	    	}
	    	txtName.setText(name);
	    	
	    	// A missing type is shown as ALPHA, but it is not written back to the model.
	    	String fieldType = (field.getFieldType() != null) ? field.getFieldType() : "ALPHA" ;
	    	cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
	    	
	    	//lblPattern, txtPattern and btnPattern will be set to enabled only if the current
	    	//fieldType is a date. Otherwise they are non-enabled.
	    	boolean enable = false;
	    	// Any non-DATE type clears the stored pattern when the screen loads, so a pattern
	    	// survives only for DATE elements.
	    	if (fieldType.equals("DATE"))
	    	{
	    		enable = true; 
	    	}
	    	else
	    	{
	    		//Do not retain a stale date pattern for a non-date field.
	    		field.setPattern("");
	    	}
	    	
			lblPattern.setEnabled(enable);
			txtPattern.setEnabled(enable);
			btnPattern.setEnabled(enable);	    		    		    	
	    	txtPattern.setText(field.getPattern() != null ? field.getPattern() : ""); 
	    }
	    else
	    {
	    	isRecordObject = true;
	    	record = (Record)object;
	    	String name = record.getName();
	    	if (name == null)
	    	{
	    		name = LocalizedText.getLocalizedString("UNNAMED");
	    		record.setName(name);	    			    		
	    	}		    	
	    	txtName.setText(name);
	    	
	    	String fieldType = (record.getFieldType() != null) ? record.getFieldType() : "ALPHA";
	    	cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));		    
	    	
	    	//lblPattern, txtPattern and btnPattern will be set to enabled only if the current
	    	//fieldType is a date. Otherwise they are non-enabled.
	    	
	    	boolean enable = false;
	    	if (fieldType.equals("DATE"))
	    	{
	    		enable = true; 
	    	}
	    	else
	    	{
	    		//Do not retain a stale date pattern for a non-date field.
	    		record.setPattern("");
	    	}	    			    	
	    	
			lblPattern.setEnabled(enable);
			txtPattern.setEnabled(enable);
			btnPattern.setEnabled(enable);		    	    	
		    txtPattern.setText(record.getPattern() != null ? record.getPattern() : ""); 		    
	    }	
       
	    //A node with no children and a non-root parent gets the repeat element option enabled;
	    //it is checked when the node data is a Record.
	    if (selectedTreeItem.getItemCount() == 0 && 
	    		(selectedTreeItem.getParentItem() != null &&
	    		!(selectedTreeItem.getParentItem().getData() instanceof String)))
	    {
	    	btnRepeatingElement.setSelection(isRecordObject);		 
	    	
	        if (isRecordObject && object instanceof Record)
	        {
	        	((Record)object).setRepeatingField(true);
	        }        
	    	btnRepeatingElement.setEnabled(true);
	    	btnRepeatingElement.setVisible(true);
	    }
	    else
	    {
	    	// Nodes with children, top-level nodes, and nodes directly under a root node never
	    	// offer the repeating option.
	    	btnRepeatingElement.setSelection(false);		 
	    	btnRepeatingElement.setEnabled(false);
	    	btnRepeatingElement.setVisible(false);
	    }				    	
	}
}
