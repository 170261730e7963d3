/*
 * Builds and drives the inbound record editor: a two-tab SWT form. The first tab edits the
 * record's name, its format-specific properties and a tree of mapping conditions. The second tab
 * edits the record rule and the situational field rules. Each selection in the condition tree
 * rebuilds a chain of nested view forms: the mapping composite, then a single or compound
 * condition composite, then a field- or record-level scope composite, then an exact, relative or
 * empty portioning composite. Listeners write straight into the shared Record, the selected
 * Condition or the selected EditRule, mostly on focus loss. Each create method replaces its view
 * form's content and reassigns widget fields, so an outer composite must exist before the inner
 * one it hosts, and a populate method runs only after its matching create.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.google.common.collect.Lists;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.comp.RegularExpressionDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.localization.LocalizedValidatorText;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.EncodingUtil;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.custom.ViewForm;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Keeps every widget in a field because listeners made in one method read widgets made in another.
 * For example, the test button in the exact composite reads cmbExactFrom and btnExact through
 * getSubInstructions, and the checkbox listeners in the rule table read cmbConditionalField.
 */
public class RecordScreen 
	extends  InboundScreenBase
{
	Shell                 shell; // always needed for message boxes
	
	/**
	 * The record being edited; listeners write into it as the user works, and this class has no
	 * separate apply step.
	 */
	com.norsalor.bridgegate.Record record;
	/**
	 * Top-level Condition objects read once in the constructor; the tree items carry these same
	 * objects as data, so edits made through the tree change these conditions.
	 */
	ArrayList             mappingConditions;
	/**
	 * Set by populateConditionTree, from the lineage for EDI and from the plain parent string
	 * otherwise, and passed to DataProvider.setRecordName when the record name changes.
	 */
	public String                parentString;
	
	// container composites
	ViewForm mappingViewForm;
	ViewForm conditionTypeViewForm;
	ViewForm comparatorScopeViewForm;
	ViewForm portioningViewForm;
	
	Composite comparatorScopeComposite;
	
	TabFolder mainTabFolder;
	
	Label lblHL7SegmentId;
	Label lblPositionNumber;
	Label lblSegmentId;
	Label lblLoopId;
	
	Combo cmbHL7SegmentId;
	
	Button btnFixedLength;
	
	/**
	 * Single control character that joins the parts of a substring instruction, for example
	 * LEFT<sep>3<sep>5 for exact portioning; StringTokenizer and String.split take stored values
	 * apart on the same character.
	 */
	String fieldSep = "\u001F";
	
	public Tree recordMappingTree;
	public Tree fieldRuleTree;
	
	// general composite widgets
	Label   lblMappingName;
	Label   lblOverride;
	Label   lblSheetName;
	Label   lblRecordLength;
	Text    txtName;
	Text    txtMappingName;
	Text    txtValueToCompare;
	Text    txtSheetName;
	Text    txtPositionNumber;
	Text    txtSegmentId;
	Text    txtLoopId;
	
	// single / compound condition composite widgets;
	Combo  cmbComparator;
	Combo  cmbComparatorScope;
	Combo  cmbExactFrom;
	Combo  cmbRelativeFrom;
	Tree    comparatorFieldTree;
	
	Button	btnExact;
	Button	btnRelative;
	Button	btnUseNoPortioning;
	Button	btnOverride;
	Button  btnNot;
	Button	btnIgnoreCase;
	Button	btnTrim;
	Text txtMinLoops;
	Text txtMaxLoops;

	Label  lblValueToCompare;
	Label  lblComparatorScope;
	
	Text    txtStartingPosition;
	Text    txtEndingPosition;
	Text    txtStartValue;
	Text    txtEndValue;
	Text    txtStartOccurence;
	Text    txtEndOccurence;
	
	/**
	 * Condition behind the selected mapping tree item; setConditionTreeSelection resets it to null
	 * first, and most condition listeners dereference it directly.
	 */
	Condition selectedCondition = null;
	TreeItem selectedConditionTreeItem = null;
	/**
	 * Item of this record in the main inbound tree, taken from DataProvider when the screen is
	 * built; calculateRecordLength reads its children and setRecordName receives it.
	 */
	TreeItem recordTreeItem = null;
	/**
	 * Item last selected in comparatorFieldTree; setSelectedComparatorTreeItemIndex and
	 * getSelectedComparatorTreeItemMinusOne look it up in the map and list declared below.
	 */
	TreeItem selectedComparatorTreeItem;
	
	Table ruleTable;
	Combo cmbRuleType;
	Combo cmbConditionalField;
	/**
	 * Rule and tree item last chosen in fieldRuleTree by selectEditRule; the rule type combo, the
	 * conditional field combo and the checkbox listeners all write to these two.
	 */
	EditRule lastEditRuleSelected = null;
	TreeItem lastEditRuleTreeItemSelected = null;
	Button btnRegExpression;
	Button btnPattern;
	/**
	 * The test widgets are reassigned each time an exact or relative portioning composite is
	 * built, so they point at the most recently built composite.
	 */
	Text txtTestData;
	
	Text txtTestResult;
	Text txtPattern;
	Label lblEncoding;
	Label lblPattern;
	Combo cmbEncoding;
	Composite singleCondComposite;
	
	/**
	 * For each copied field or group item in comparatorFieldTree, a pair {outline level, position
	 * among siblings}. Example: the first field inside top-level group 2 maps to {"2","1"}. Keys
	 * are TreeItem instances, so the map is cleared whenever the tree is refilled.
	 */
	Map<TreeItem, String[]> comparatorFieldTreeItemMap = new LinkedHashMap<TreeItem, String[]>();
	/**
	 * The same items in pre-order, parents before children; it is used to find the item just above
	 * the selection when scrolling.
	 */
	ArrayList<TreeItem> comparatorFieldTreeItemArrayList = new ArrayList<TreeItem>();
	
	/**
	 * Order matters here: the tab folder and the mapping view form must exist before
	 * populateConditionTree, because its final call to setConditionTreeSelection builds composites
	 * into that view form.
	 */
	public RecordScreen(com.norsalor.bridgegate.Record recordItem, SashForm centerSash)
	{
		System.out.println("<RecordScreen> loading...");
		
		shell             = (Shell)Session.getAttribute("SHELL");
		record            = recordItem;
		// This is the item selected in the main tree when the screen opens, taken as this record's
		// item; calculateRecordLength reads its children while the first tab is built.
		recordTreeItem		= DataProvider.getSelectedTreeItem();
		mappingConditions = record.getRecordMappingsForGUI();
		createMainTabFolder(centerSash);
		String registryKey = "/bridgegate/client/4.0/inbound/RecordScreen";
		// The help screen becomes the sash's second child, after the tab folder, which is why the
		// weights below have two entries.
		Utils.createHelpScreen(centerSash,"/Workbench/screens/inbound/record.html",registryKey, true);
		
		// adjust the sash weights to fit the help screen per the saved value if needed
		int y = Utils.getHelpScreenPosition(registryKey, "45");
		// The saved position is the help screen's share out of 100; with the default of 45 the
		// weights become {55, 45}, so the tab folder gets 55 parts.
		centerSash.setWeights(new int[] {100- y, y});
		
		populateConditionTree();
		Utils.changeStyles(centerSash);
	}
	

	/**
	 * Only the first tab's content is built here; the second tab gets its control from the
	 * selection listener.
	 */
	private void createMainTabFolder(SashForm centerSash) 
	{
		mainTabFolder = new TabFolder(centerSash,SWT.TOP);
		
		// Record properties
		final TabItem tabItem1 = new TabItem(mainTabFolder, SWT.NONE);
		tabItem1.setText(LocalizedText.getLocalizedString("LBL_REC_PROP"));
		tabItem1.setImage(ImageManager.imgViewerIcon16);
		createRecordProperties(tabItem1);
		
		// Data validation, built when the tab is first selected
		final TabItem tabItem2 = new TabItem(mainTabFolder, SWT.NONE);
		tabItem2.setText(LocalizedText.getLocalizedString("LBL_DATA_VALIDATION"));
		tabItem2.setImage(ImageManager.imgViewerIcon16);
		
		// The listener runs on every tab change and rebuilds the data validation composite
		// whenever index 1 becomes selected, so each visit gets fresh widgets, which setControl
		// makes the tab's control.
		mainTabFolder.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event e) 
			{
				try
				{
					if (mainTabFolder.getSelectionIndex() == 1)
					{
						createDataValidationComposite(tabItem2);
						populateDataValidationComposite();
					}
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t); 
				}
			}
		});
	}

	/**
	 * Rows use a FormLayout with labels at x=10 and inputs starting at x=210. Each row attaches to
	 * the label of the row above, so the rows that exist only for HL7, EDI or NCPDP headers change
	 * which widget later rows attach to.
	 */
	private void createRecordProperties(TabItem tabItem)
	{
		ScrolledComposite scroller = new ScrolledComposite(mainTabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		Composite  centerComposite = new Composite(scroller, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
	    scroller.setExpandVertical(true);
	    // Below 415 by 550 pixels the scrolled composite shows scroll bars instead of squeezing
	    // the form.
	    scroller.setMinWidth(415);
	    scroller.setMinHeight(550);
	    
		Label lblName = new Label(centerComposite, SWT.NULL);
		lblName.setText(LocalizedText.getLocalizedString("LBL_REC_NAME"));
		
		txtName = new Text(centerComposite,SWT.BORDER);
		String name = record.getName();	
		// A missing or blank name is shown as the localized UNNAMED text; it reaches the record
		// only when the box later loses focus.
		if (name == null || name.equals("")) name = LocalizedText.getLocalizedString("UNNAMED");
		txtName.setText(name);
		txtName.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent event) 
				{
					try
					{
						// On focus loss a blank entry becomes UNNAMED before it is saved.
						String newName = txtName.getText();
						if (newName.equals("")) newName = LocalizedText.getLocalizedString("UNNAMED");
						
						// A name containing a slash is refused with a warning and nothing is
						// saved; the box keeps the typed text.
						if(newName.indexOf("/") != -1)
						{
							MessageBox box = new MessageBox(shell, SWT.OK);
			    			box.setMessage(LocalizedText.getLocalizedString("BOX_RECORD_NAME_INVALID"));
			    			box.setText(LocalizedText.getLocalizedString("BOX_WARN"));
			    			box.open();	   
			    			return;
						}
			    		
			    		DataProvider.setRecordName(recordTreeItem, newName, record, parentString, recordTreeItem);
			    		// The box is reloaded from the record after setRecordName, so it shows the
			    		// name the record holds rather than the raw input.
			    		txtName.setText(record.getName());
					}
					catch (Throwable t)
					{
						new ExceptionScreen(t); 
					}
				}				
			}
		);
		
		// HL7 records get a segment id combo whose value lives in the record's constant Field, as
		// saveHL7SegmentId and loadHL7SegmentId show.
		if (InboundController.isHL7())
		{
    		lblHL7SegmentId = new Label(centerComposite, SWT.NULL);
    		lblHL7SegmentId.setText(LocalizedText.getLocalizedString("LBL_HL7_SEGMENT_ID") + ":");
    		
    		cmbHL7SegmentId = new Combo(centerComposite,SWT.BORDER);
    		cmbHL7SegmentId.setItems(DataProvider.getHL7SegmentIdComboValues());
    		loadHL7SegmentId();
    		if (name == null || name.equals("")) name = LocalizedText.getLocalizedString("UNNAMED");
    		// The value is saved on focus loss for typed text and on selection for picked entries,
    		// so both ways of entering it reach the record.
    		cmbHL7SegmentId.addFocusListener
    		(
    			new FocusAdapter()
    			{
    				public void focusLost(FocusEvent event) 
    				{
    					saveHL7SegmentId();
    				}
    				
    			}
    		);
    		cmbHL7SegmentId.addListener (SWT.Selection, 
    		new Listener () 
    		{
    			public void handleEvent (Event event) {
    				saveHL7SegmentId();
    			}
    		});

		}
		
		// EDI records get position number, segment id and loop id boxes; each one writes its text
		// to the record on focus loss, without checks in this class.
		if (InboundController.isEDI())
		{
    		lblPositionNumber = new Label(centerComposite, SWT.NULL);
    		lblPositionNumber.setText(LocalizedText.getLocalizedString("POSITION_NUMBER"));
    		
    		txtPositionNumber = new Text(centerComposite,SWT.BORDER);
    		txtPositionNumber.addFocusListener
    		(
    			new FocusAdapter()
    			{
    				public void focusLost(FocusEvent event) 
    				{
    					try
    					{
    						record.setPositionNumber(txtPositionNumber.getText());
    					}
    					catch (Throwable t)
    					{
    						new ExceptionScreen(t); 
    					}
    				}				
    			}
    		);
    		
    		lblSegmentId = new Label(centerComposite, SWT.NULL);
    		lblSegmentId.setText(LocalizedText.getLocalizedString("SEGMENT_ID"));
    		
    		txtSegmentId = new Text(centerComposite,SWT.BORDER);
    		txtSegmentId.addFocusListener
    		(
    			new FocusAdapter()
    			{
    				public void focusLost(FocusEvent event) 
    				{
    					try
    					{
    						record.setSegmentId(txtSegmentId.getText());
    					}
    					catch (Throwable t)
    					{
    						new ExceptionScreen(t); 
    					}
    				}				
    			}
    		);
    		
    		lblLoopId = new Label(centerComposite, SWT.NULL);
    		lblLoopId.setText(LocalizedText.getLocalizedString("LOOP_ID"));
    		
    		txtLoopId = new Text(centerComposite,SWT.BORDER);
    		txtLoopId.addFocusListener
    		(
    			new FocusAdapter()
    			{
    				public void focusLost(FocusEvent event) 
    				{
    					try
    					{
    						record.setLoopId(txtLoopId.getText());
    					}
    					catch (Throwable t)
    					{
    						new ExceptionScreen(t); 
    					}
    				}				
    			}
    		);
    		
    		// Fills the three EDI boxes only after all of them exist, because loadEDIProperties
    		// writes to each.
    		loadEDIProperties();
		}
		
		// The sheet name widgets are created hidden and this class never shows them; they are
		// still laid out on the override row and still save their text on focus loss.
		lblSheetName = new Label(centerComposite, SWT.NULL);
		lblSheetName.setText(LocalizedText.getLocalizedString("LBL_EXCEL_SHEET_NAME"));
		lblSheetName.setVisible(false);

		txtSheetName = new Text(centerComposite,SWT.BORDER);
		txtSheetName.setText(record.getSheetName() != null ? record.getSheetName() : "");
		txtSheetName.setVisible(false);
		txtSheetName.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent event) 
				{
					record.setSheetName(txtSheetName.getText());
				}				
			}
		);
		
		lblOverride = new Label(centerComposite, SWT.NULL);
		lblOverride.setText(LocalizedText.getLocalizedString("LBL_FLD_DELIM_OVERRIDE_OPTIONAL"));
		// The override label and button show only for formats other than Excel, fixed length and
		// CSV.
		lblOverride.setVisible(!InboundController.isExcel() && !InboundController.isFixedLength() && !InboundController.isCSV());
		
		btnOverride = new Button(centerComposite,SWT.PUSH);
		btnOverride.setVisible(!InboundController.isExcel() && !InboundController.isFixedLength() && !InboundController.isCSV());
		String override = record.getDelimiter();
		// Line breaks in the delimiter become the words CR and LF for the button text; a carriage
		// return followed by a line feed is passed on as CRLF.
		override = GeneralUtil.replace(override,"\r","CR");
		override = GeneralUtil.replace(override,"\n","LF");
		btnOverride.setText(Utils.populateDelimiterButton(override));
		btnOverride.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{
				new DelimiterDialog(btnOverride,DelimiterDialog.INBOUND_FIELD_DELIMITER_OVERRIDE,record);
			}	
		});			
		
		lblRecordLength = new Label(centerComposite, SWT.NULL);
		// The length is the sum of the Field lengths under recordTreeItem at build time; this
		// class sets the label's text only here, and the label is visible only for fixed-length
		// files.
		lblRecordLength.setText(LocalizedText.getLocalizedString("LBL_RECORD_LENGTH") + " " +
			   calculateRecordLength());
		lblRecordLength.setVisible(InboundController.isFixedLength());
		
		Label lblSeparator = new Label(centerComposite, SWT.NULL);
		lblSeparator.setImage(ImageManager.imgLine);
		
		Label lblMappings = new Label(centerComposite, SWT.NULL);
		lblMappings.setText(LocalizedText.getLocalizedString("LBL_REC_MAPPING_COND"));
		
		recordMappingTree = new Tree(centerComposite,SWT.BORDER);
		// The menu comes from MenubarManager; setConditionTreeSelection enables its item at index
		// 3 once a condition is selected.
		recordMappingTree.setMenu(MenubarManager.getInboundRecordMappingsMenu(recordMappingTree));
		recordMappingTree.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{
				try
				{	
					setConditionTreeSelection();
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t); 
				}
			}
		});
		
		// Hosts the condition editor; createRecordMappingComposite replaces its content on every
		// mapping tree selection.
		mappingViewForm = new ViewForm(centerComposite, SWT.NONE);		
		createRecordMappingComposite();
		
		// Only NCPDP header records get the fixed-length checkbox, which writes its state to the
		// record on each toggle.
		if (InboundController.isNCPDP() && InboundController.isHeader())
		{
    		this.btnFixedLength = new Button(centerComposite, SWT.CHECK);
    		btnFixedLength.setText(LocalizedText.getLocalizedString("BTN_FIXED_LENGTH_RECORD"));
    		btnFixedLength.addListener(SWT.Selection,
    				new Listener()
    				{
    					public void handleEvent(Event e)
    					{
    						record.setFixedLength(btnFixedLength.getSelection());
    					}
    				}
    		);
    		btnFixedLength.setSelection(record.isFixedLength());
		}
	
		// This first FormData is replaced before use; each control gets its own FormData because
		// FormLayout keeps one per control.
		FormData data = new FormData();
		
		data = new FormData();
		data.top    = new FormAttachment(0, 10);
		data.left   = new FormAttachment(0, 10);		
		lblName.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(0, 10);
		data.left  = new FormAttachment(0, 210); 
		data.right = new FormAttachment(100,-10);
		txtName.setLayoutData(data);
		
		// For HL7 the segment id row sits under the name, and the override and sheet rows move
		// below it; the override and sheet widgets share one row.
		if (InboundController.isHL7())
		{
			data = new FormData();
			data.top    = new FormAttachment(lblName, 12);
			data.left   = new FormAttachment(0, 10);		
			lblHL7SegmentId.setLayoutData(data);
			
			data = new FormData();
			data.top   = new FormAttachment(lblName, 8);
			data.left  = new FormAttachment(0, 210); 
			data.right = new FormAttachment(100,-10);
			cmbHL7SegmentId.setLayoutData(data);
			
			data = new FormData();
			data.top    = new FormAttachment(lblHL7SegmentId, 12);
			data.left   = new FormAttachment(0, 10);		
			lblOverride.setLayoutData(data);
			
			data = new FormData();
			data.top   = new FormAttachment(lblHL7SegmentId, 8);
			data.left  = new FormAttachment(0, 210); 
			data.right = new FormAttachment(100,-10);
			btnOverride.setLayoutData(data);
			
			data = new FormData();
			data.top    = new FormAttachment(lblHL7SegmentId, 12);
			data.left   = new FormAttachment(0, 10);		
			lblSheetName.setLayoutData(data);
			
			data = new FormData();
			data.top   = new FormAttachment(lblHL7SegmentId, 8);
			data.left  = new FormAttachment(0, 210); 
			data.right = new FormAttachment(100,-10);
			txtSheetName.setLayoutData(data);
			
			// the property depends on whether override is being displayed or not
			data = new FormData();
			data.top = new FormAttachment(lblOverride, 8);
			data.left = new FormAttachment(0, 10);
			lblRecordLength.setLayoutData(data);	
		}
		else
		{
            data = new FormData();
            data.top   = new FormAttachment(lblName, 12);
            data.left  = new FormAttachment(0, 10); 
            lblOverride.setLayoutData(data);
            
            data = new FormData();
            data.top   = new FormAttachment(lblName, 8);
            data.left  = new FormAttachment(0, 210); 
            data.right = new FormAttachment(100,-10);
            btnOverride.setLayoutData(data);
            
            // nextTop is the lowest control above the record length label: the override label, or
            // the fixed-length checkbox for NCPDP headers.
            Control nextTop = lblOverride;
            if (InboundController.isNCPDP() && InboundController.isHeader())
            {
            	data = new FormData();
                data.top = new FormAttachment(lblOverride, 8);
                data.left = new FormAttachment(0, 210); 
                data.right = new FormAttachment(100, -10);
                btnFixedLength.setLayoutData(data);
                nextTop = btnFixedLength;
            }
            
            data = new FormData();
            data.top   = new FormAttachment(lblName, 12);
            data.left  = new FormAttachment(0, 10);
            lblSheetName.setLayoutData(data);
            
            data = new FormData();
            data.top   = new FormAttachment(lblName, 8);
            data.left  = new FormAttachment(0, 210); 
            data.right = new FormAttachment(100,-10);
            txtSheetName.setLayoutData(data);
            
            // the property depends on whether override is being displayed or not
            data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
            data.left = new FormAttachment(0, 10);
            lblRecordLength.setLayoutData(data);	
		}
		
		// This runs after the branch above and replaces the record length label's layout data. The
		// three EDI rows stack below the override row, and the record length label attaches to the
		// segment id label instead.
		if (InboundController.isEDI())
		{
            data = new FormData();
    		data.top    = new FormAttachment(lblOverride, 12);
    		data.left   = new FormAttachment(0, 10);		
    		lblPositionNumber.setLayoutData(data);
    		
    		data = new FormData();
    		data.top   = new FormAttachment(lblOverride, 8);
    		data.left  = new FormAttachment(0, 210); 
    		data.right = new FormAttachment(100,-10);
    		txtPositionNumber.setLayoutData(data);
    		
    		data = new FormData();
    		data.top    = new FormAttachment(lblPositionNumber, 12);
    		data.left   = new FormAttachment(0, 10);		
    		lblSegmentId.setLayoutData(data);
    		
    		data = new FormData();
    		data.top   = new FormAttachment(lblPositionNumber, 8);
    		data.left  = new FormAttachment(0, 210); 
    		data.right = new FormAttachment(100,-10);
    		txtSegmentId.setLayoutData(data);
    		
    		data = new FormData();
    		data.top    = new FormAttachment(lblSegmentId, 12);
    		data.left   = new FormAttachment(0, 10);		
    		lblLoopId.setLayoutData(data);
    		
    		data = new FormData();
    		data.top   = new FormAttachment(lblSegmentId, 8);
    		data.left  = new FormAttachment(0, 210); 
    		data.right = new FormAttachment(100,-10);
    		txtLoopId.setLayoutData(data);
    		
    		data = new FormData();
    		data.top = new FormAttachment(lblSegmentId, 8);
    		data.left = new FormAttachment(0, 10);
    		lblRecordLength.setLayoutData(data);	
		}
		
		data = new FormData();
		data.top    = new FormAttachment(lblRecordLength, 15);
		data.left   = new FormAttachment(0, 10); 
		data.right  = new FormAttachment(100,-10);
		lblSeparator.setLayoutData(data);
		
		data = new FormData();
		data.top    = new FormAttachment(lblSeparator, 10);
		data.left   = new FormAttachment(0, 10); 
		data.right = new FormAttachment(100,-10);
		lblMappings.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblMappings, 8);
		data.left  = new FormAttachment(0, 10); 
		data.right = new FormAttachment(100,-10);
		// The condition tree is fixed at 50 pixels high; the condition editor below takes the rest
		// of the height down to the bottom edge.
		data.height = 50;
		recordMappingTree.setLayoutData(data);
		
		data = new FormData();
		data.top    = new FormAttachment(recordMappingTree, 0);
		data.left   = new FormAttachment(0, 0); 
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		mappingViewForm.setLayoutData(data);
		
		tabItem.setControl (scroller);
		centerComposite.layout(true);
		Utils.changeStyles(centerComposite);
	}
	
	/**
	 * Replaces mappingViewForm's content with a fresh name box and an empty conditionTypeViewForm.
	 * It must run before createSingleConditionComposite or createCompoundCondComposite, which
	 * place their content in that view form and fill txtMappingName.
	 */
	private void createRecordMappingComposite()
	{
		Composite mappingComposite = new Composite(mappingViewForm, SWT.NONE);
		mappingComposite.setLayout(new FormLayout());
		
		lblMappingName = new Label(mappingComposite, SWT.NULL);
		lblMappingName.setText(LocalizedText.getLocalizedString("LBL_CONDITION_NAME"));
		
		txtMappingName = new Text(mappingComposite, SWT.BORDER);
		txtMappingName.addFocusListener
		(
			new FocusAdapter()
			{
				// Writes the name to the selected condition and relabels its tree item with the
				// operator suffix, for example Group1 (AND). A blank entry becomes UNNAMED in the
				// box, in the condition and in the tree.
				public void focusLost(FocusEvent event) 
				{
					try
					{
						String name = txtMappingName.getText();
						if(name==null || name.trim().equals(""))
						{
							txtMappingName.setText(LocalizedText.getLocalizedString("UNNAMED"));
							selectedCondition.setName(LocalizedText.getLocalizedString("UNNAMED"));
							selectedConditionTreeItem.setText(LocalizedText.getLocalizedString("UNNAMED") + getAndOrGuiText(selectedCondition)); 
						}
						else
						{
							selectedCondition.setName(name);
							selectedConditionTreeItem.setText(name + getAndOrGuiText(selectedCondition)); 
						}
					}
					catch (Throwable t)
					{
						new ExceptionScreen(t); 
					}
				}				
			}
		);
		
		conditionTypeViewForm = new ViewForm(mappingComposite, SWT.NONE);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblMappingName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		txtMappingName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtMappingName, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		conditionTypeViewForm.setLayoutData(data);
		
		mappingViewForm.setContent(mappingComposite);
		Utils.changeStyles(mappingComposite);
	}

	/**
	 * Builds one tree item per top-level condition. Conditions with children are flagged as
	 * groups, labelled with their operator suffix and filled recursively. Leaves get the plain
	 * image and label.
	 */
	private void populateConditionTree()
	{
		if (InboundController.isEDI())
		{
			// EDI records derive the parent string from the lineage; every other format asks for
			// the plain record parent string.
			parentString = DataProvider.getRecordParentStringFromLineage();
		}
		else
		{
			parentString = DataProvider.getRecordParentString();
		}

		for (int i = 0; i < mappingConditions.size(); i++)
		{
			Condition condition = (Condition)mappingConditions.get(i);
			if (condition.getConditionList().size() > 0)
			{
				// The flag is set on the Condition itself, and getAndOrGuiText tests it as well as
				// the child count, so a flagged condition keeps its AND/OR suffix even if its
				// child list becomes empty.
				condition.isConditionGroup = true;
				TreeItem item = new TreeItem(recordMappingTree,SWT.NONE);
				item.setText(condition.toString() + getAndOrGuiText(condition));
				item.setData(condition);
				item.setImage(ImageManager.imgCompoundRecordMapping16);
				populateConditionsRecurse(condition,item);
			}
			else
			{
				TreeItem item = new TreeItem(recordMappingTree,SWT.NONE);
				item.setText(condition.toString());
				item.setData(condition);
				item.setImage(ImageManager.imgRecordMapping16);
			}
		}
		// With no conditions nothing is selected, and setConditionTreeSelection then builds a
		// disabled editor.
		if (recordMappingTree.getItems().length > 0)
		{
			recordMappingTree.setSelection(new TreeItem[]{recordMappingTree.getTopItem()});
		}
		setConditionTreeSelection();
	}
	
	/**
	 * Applies the same group-or-leaf rule depth-first, so nested groups keep their tree shape and
	 * labels.
	 */
	private void populateConditionsRecurse(Condition condition, TreeItem parentTreeItem)
	{
		for (int j = 0; j < condition.getConditionList().size(); j++)
		{
			Condition c = condition.getConditionList().get(j);
			if (c.getConditionList().size() > 0)
			{
				c.isConditionGroup = true;
				TreeItem item = new TreeItem(parentTreeItem,SWT.NONE);
				item.setText(c.toString() + getAndOrGuiText(c));
				item.setData(c);
				item.setImage(ImageManager.imgCompoundRecordMapping16);
				populateConditionsRecurse(c,item);
			}
			else
			{
				TreeItem item2 = new TreeItem(parentTreeItem,SWT.NONE);
				item2.setText(c.toString());
				item2.setData(c);
				item2.setImage(ImageManager.imgRecordMapping16);
			}
		}
	}	

	/**
	 * Loads the selected EditRule into the rule type combo, the conditional field combo and the
	 * checkbox table. With no selection it clears and disables both combos and hides the table.
	 */
	public void selectEditRule()
	{
		TreeItem items[] = fieldRuleTree.getSelection();
		if (items.length>0)
		{
			Menu condMenu = fieldRuleTree.getMenu();
			// Menu item index 1, from MenubarManager, is enabled once a rule is selected.
			condMenu.getItem(1).setEnabled(true);
			cmbRuleType.setEnabled(true);
			ruleTable.setVisible(true);
			cmbRuleType.setText("");
			cmbConditionalField.setText("");
			cmbConditionalField.setEnabled(false);
			
			// Every checkbox is cleared first so that checks from the previously selected rule do
			// not carry over; each table row's data is its checkbox Button.
			for (int j=0; j < ruleTable.getItemCount() ; j++)
			{
				TableItem tableItem = ruleTable.getItem(j);
				Button checked = (Button)tableItem.getData();
				checked.setSelection(false);
			}

			TreeItem item = items[0];
			EditRule rule = (EditRule)item.getData();
			lastEditRuleSelected = rule;
			lastEditRuleTreeItemSelected = item;
			String type = rule.getFieldRuleType();
			
			ArrayList fieldList = rule.getFieldNameList();
			
			System.out.println("selectEditRule fieldList found: " + fieldList);
			System.out.println("ruleType: " + type);
			if (type != null)
			{
				// For conditional types the first entry of the field list is the conditional
				// field, shown in its own combo rather than in the table.
				if ("CONDITIONAL".equals(type) || "LIST_CONDITIONAL".equals(type))
				{
					cmbConditionalField.setEnabled(true);

					if (fieldList != null && fieldList.size() > 0)
					{
						String conditionalField = (String)fieldList.get(0);
						cmbConditionalField.setText(conditionalField);
					}
				}
				cmbRuleType.setText(LocalizedValidatorText.getLocalizedTypeFromRecordValidationType(type));
			}
			else
			{
				// A rule without a type shows the prompt entry that createDataValidationComposite
				// inserted at index 0.
				cmbRuleType.select(0);
			}

			// Checking starts at index 1 for conditional types. Example: the list [ZIP, CITY,
			// STATE] shows ZIP in the combo and checks the CITY and STATE rows.
			if (fieldList != null && fieldList.size() > 0)
			{
				int i = 0;
				if ("CONDITIONAL".equals(type) || "LIST_CONDITIONAL".equals(type))
				{
					i = 1;
				}
				
				if (fieldList.size() > i)
				{
					for (; i < fieldList.size(); i++)
					{
						String field = (String)fieldList.get(i);
						System.out.println("Attempting to check box for: " + field);
						for (int j=0; j < ruleTable.getItemCount() ; j++)
						{
							TableItem tableItem = ruleTable.getItem(j);
							// Rows are matched by the name text in column 1, and every row with
							// equal text is checked.
							if (field.equals(tableItem.getText(1)))
							{
								System.out.println("Found it, checking now.");
								Button checked = (Button)tableItem.getData();
								checked.setSelection(true);
							}
						}
					}
				}
			}
		}
		else
		{

			cmbRuleType.setText("");
			cmbConditionalField.setText("");
			cmbRuleType.setEnabled(false);
			cmbConditionalField.setEnabled(false);
			ruleTable.setVisible(false);
		}
	}

	/**
	 * Clears the selection state, then rebuilds the whole condition editor.
	 * createRecordMappingComposite must come first because the condition composites put their
	 * content into the conditionTypeViewForm it creates.
	 */
	public void setConditionTreeSelection()
	{
		selectedCondition = null;
		selectedConditionTreeItem = null;
	
		TreeItem items[] = recordMappingTree.getSelection();
		
		// No selection, or an item without data, yields a single-condition editor with every
		// control disabled, since there is no condition to edit.
		if (items.length == 0 || items[0].getData() == null)
		{
			createRecordMappingComposite();
			createSingleConditionComposite();
			Utils.enableComposite(mappingViewForm,false);
		}
		else
		{
			selectedConditionTreeItem = items[0];
			selectedCondition = (Condition)selectedConditionTreeItem.getData();
			Menu condMenu = recordMappingTree.getMenu();
			condMenu.getItem(3).setEnabled(true);
			createRecordMappingComposite();
			
			// A condition with children is edited as a compound condition, which has only its
			// operator. A leaf gets the single-condition editor, enabled and filled from the
			// condition.
			if (selectedCondition.getConditionList().size() > 0)
			{
				createCompoundCondComposite();
			}
			else
			{
				createSingleConditionComposite();
				Utils.enableComposite(mappingViewForm,true);
				populateSingleCondComposite();
			}
		}
	}

	/**
	 * Builds the second tab: loop limits and a required flag on the record rule, then the tree of
	 * situational field rules with their type, conditional field and checked fields.
	 */
	private void createDataValidationComposite(TabItem tabItem)
	{
		ScrolledComposite scroller = new ScrolledComposite(mainTabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		Composite  dataValidationComposite = new Composite(scroller, SWT.NONE);
		dataValidationComposite.setLayout(new FormLayout());
		scroller.setContent(dataValidationComposite);
		scroller.setExpandHorizontal(true);
	    scroller.setExpandVertical(true);
	    scroller.setMinWidth(275);
	    scroller.setMinHeight(325);
	    FormData data = null;

		Label lblMinLoops = new Label(dataValidationComposite, SWT.NULL);
		lblMinLoops.setText(LocalizedText.getLocalizedString("LBL_MIN_LOOPS"));
		txtMinLoops = new Text(dataValidationComposite, SWT.BORDER);
		// A limit of 9 digits keeps typed numbers below 1,000,000,000, inside int range, so
		// parseInt cannot overflow on digits alone; each key press also goes through
		// Utils.checkInteger.
		txtMinLoops.setTextLimit(9);
		txtMinLoops.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent evt)
				{
					Utils.checkInteger(evt);
				}
			}
		);

		txtMinLoops.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent event) 
				{
					try
					{
		    			// An empty min becomes 0. If min then exceeds max, max is raised to match:
		    			// min 5 with max 3 stores max 5. Non-numeric text makes parseInt throw,
		    			// and the error goes to ExceptionScreen.
		    			EditRule rule = record.getRecordRule();
		    	        if (txtMinLoops.getText() == null || txtMinLoops.getText().trim().length() == 0)
		    	        {
		    	        	txtMinLoops.setText("0");
		    	        }
		    			rule.setMinLoops(Integer.parseInt(txtMinLoops.getText().trim()));
		    			
		    			if (Integer.parseInt(txtMinLoops.getText().trim()) > 
		    				Integer.parseInt(txtMaxLoops.getText().trim()))
		    			{
		    				txtMaxLoops.setText(txtMinLoops.getText());
		    				rule.setMaxLoops(Integer.parseInt(txtMaxLoops.getText().trim()));
		    			}
					}
					catch (Throwable t)
					{
						new ExceptionScreen(t); 
					}
				}				
			}
		);

		Label lblMaxLoops = new Label(dataValidationComposite, SWT.NULL);
		lblMaxLoops.setText(LocalizedText.getLocalizedString("LBL_MAX_LOOPS"));
		
		txtMaxLoops = new Text(dataValidationComposite, SWT.BORDER);
		txtMaxLoops.setTextLimit(9);
		txtMaxLoops.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent evt)
				{
					Utils.checkInteger(evt);
				}
			}
		);

		txtMaxLoops.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent event) 
				{
					try
					{
		    			EditRule rule = record.getRecordRule();
		    	        // An empty max copies min, and max is then raised to min if it is smaller:
		    	        // min 4 with a typed max of 2 stores max 4.
		    	        if (txtMaxLoops.getText() == null || txtMaxLoops.getText().trim().length() == 0)
		    	        {
		    	        	txtMaxLoops.setText(txtMinLoops.getText());
		    	        }
		    	        rule.setMaxLoops(Integer.parseInt(txtMaxLoops.getText().trim()));
		    			
		    			if (Integer.parseInt(txtMinLoops.getText().trim()) > 
		    				Integer.parseInt(txtMaxLoops.getText().trim()))
		    			{
		    				txtMaxLoops.setText(txtMinLoops.getText());
		    				rule.setMaxLoops(Integer.parseInt(txtMaxLoops.getText().trim()));
		    			}
					}
					catch (Throwable t)
					{
						new ExceptionScreen(t); 
					}
				}				
			}
		);
		final Button btnRecordRequired = new Button(dataValidationComposite, SWT.CHECK);
		btnRecordRequired.setText(LocalizedText.getLocalizedString("BTN_REC_REQ"));
		btnRecordRequired.addListener(SWT.Selection,
				new Listener()
				{
					public void handleEvent(Event e)
					{
						EditRule rule = record.getRecordRule();
						rule.setRequired(btnRecordRequired.getSelection());
					}
				}
		);

		
		// Makes sure a record rule exists before the boxes are filled. A new rule gets the type
		// RECORD_RULE and is added to the record. The listeners above call getRecordRule only when
		// they fire, which is after this point.
		EditRule rule = record.getRecordRule();
		if (rule == null)
		{
			rule = new EditRule();
			rule.setRuleType("RECORD_RULE");
			record.addRule(rule);
		}
		
		// String concatenation turns the int limits into text, so a new rule shows its default
		// values directly.
		txtMinLoops.setText(rule.getMinLoops() + "");
		txtMaxLoops.setText(rule.getMaxLoops() + "");
		btnRecordRequired.setSelection(rule.getRequired());

		data = new FormData();
		
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblMinLoops.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		txtMinLoops.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblMinLoops, 8);
		data.left = new FormAttachment(0, 10);
		lblMaxLoops.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMinLoops, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		txtMaxLoops.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblMaxLoops, 15);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		btnRecordRequired.setLayoutData(data);
		
		Label lblFieldRules = new Label(dataValidationComposite, SWT.NULL);
		lblFieldRules.setText(LocalizedText.getLocalizedString("LBL_SITUATIONAL_FLD_RULES"));

		fieldRuleTree = new Tree(dataValidationComposite,SWT.BORDER);
		fieldRuleTree.setMenu(MenubarManager.getInboundRecordDataValidationMenu(fieldRuleTree));
		fieldRuleTree.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{
				// Every selection in the rule tree reloads the editing controls below from the
				// chosen rule.
				selectEditRule();
			}
		});

		Label lblRuleType = new Label(dataValidationComposite, SWT.NULL);
		lblRuleType.setText(LocalizedText.getLocalizedString("LBL_RULE_TYPE"));

		cmbRuleType = new Combo(dataValidationComposite,SWT.BORDER | SWT.READ_ONLY);
		cmbRuleType.setItems(LocalizedValidatorText.getLocalizedRecordValidationTypes());
		
		// The prompt inserted at index 0 shifts the localized types down by one, so index 0 never
		// maps to a rule type.
		cmbRuleType.add(LocalizedText.getLocalizedString("LBL_SELECT_VALIDATION_TYPE"), 0);
		cmbRuleType.setEnabled(false);
		cmbRuleType.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{             
				// The prompt entry stores the localized unknown-type text as both rule type and
				// tree label. Any other entry is mapped from its localized text back to the
				// internal type, while the tree shows the localized text.
				String ruleType = cmbRuleType.getText();
				
				if (ruleType.equals(LocalizedText.getLocalizedString("LBL_SELECT_VALIDATION_TYPE")))
				{
					lastEditRuleSelected.setFieldRuleType(LocalizedText.getLocalizedString("TXT_INKNOWN_RULE_TYPE"));
					lastEditRuleTreeItemSelected.setText(LocalizedText.getLocalizedString("TXT_INKNOWN_RULE_TYPE"));
				}
				else
				{
					ruleType = LocalizedValidatorText.getRecordValidationTypeFromLocalizedType(ruleType);
					lastEditRuleSelected.setFieldRuleType(ruleType);
					lastEditRuleTreeItemSelected.setText(cmbRuleType.getText());
					
					if (ruleType.equals("CONDITIONAL") || ruleType.equals("LIST_CONDITIONAL"))
					{
						cmbConditionalField.setEnabled(true);
					}
					else
					{
						// Leaving a conditional type clears and disables the conditional field
						// combo; the rule's field list is left as it was.
						cmbConditionalField.setText("");
						cmbConditionalField.setEnabled(false);
					}
				}
			}
		});
		
		Label lblConditionalField = new Label(dataValidationComposite, SWT.NULL);
		lblConditionalField.setText(LocalizedText.getLocalizedString("LBL_COND_FLD"));

		cmbConditionalField = new Combo(dataValidationComposite,SWT.BORDER | SWT.READ_ONLY);
		cmbConditionalField.setEnabled(false);
		// The combo lists only direct Field children of the main tree's selection; groups are not
		// offered.
		populateConditionalFields(cmbConditionalField);
		
		cmbConditionalField.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{             
				// Rebuilds the rule's whole field list: the chosen conditional field first, then
				// each checked row in table order, for example [ZIP, CITY].
				ArrayList<String> fieldList = Lists.newArrayList();

				fieldList.add(cmbConditionalField.getText());
				
				for (int i=0; i < ruleTable.getItemCount() ; i++)
				{
					TableItem tableItem = ruleTable.getItem(i);
					Button checked = (Button)tableItem.getData();
					if (checked.getSelection())
					{
						fieldList.add(tableItem.getText(1));
					}					
				}
				lastEditRuleSelected.setFieldNameList(fieldList);
			}
		});

		data = new FormData();
		data.top         = new FormAttachment(btnRecordRequired, 15);
		data.left        = new FormAttachment(0, 10);
		data.right       = new FormAttachment(100, -10);
		lblFieldRules.setLayoutData(data);		
		
		data = new FormData();
		data.top         = new FormAttachment(lblFieldRules, 6);
		data.left        = new FormAttachment(0, 10); 
		data.right       = new FormAttachment(100, -10);
		data.height      = 50;
		fieldRuleTree.setLayoutData(data);
		
		data = new FormData();
		data.top         = new FormAttachment(fieldRuleTree, 10);
		data.left        = new FormAttachment(0, 10);
		lblRuleType.setLayoutData(data);		
		
		data = new FormData();
		data.top         = new FormAttachment(fieldRuleTree, 10);
		data.left        = new FormAttachment(0, 150);
		data.right       = new FormAttachment(100, -10);
		cmbRuleType.setLayoutData(data);

		data = new FormData();
		data.top         = new FormAttachment(lblRuleType, 8);
		data.left        = new FormAttachment(0, 10);
		lblConditionalField.setLayoutData(data);		
		
		data = new FormData();
		data.top         = new FormAttachment(lblRuleType, 8);
		data.left        = new FormAttachment(0, 150);
		data.right       = new FormAttachment(100, -10);
		cmbConditionalField.setLayoutData(data);
	
		// Column 0 holds a checkbox editor and column 1 the field or group name; the table stays
		// hidden until a rule is selected.
		ruleTable = new Table(dataValidationComposite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		ruleTable.setLinesVisible(true);
		ruleTable.setHeaderVisible(true);

		TableColumn column0 = new TableColumn(ruleTable,SWT.NULL);
		column0.setText(LocalizedText.getLocalizedString("TBL_SEL"));
		column0.setWidth(44);	

		TableColumn column1 = new TableColumn(ruleTable,SWT.NULL);
		column1.setText(LocalizedText.getLocalizedString("TBL_FLD_NAME"));
		column1.setWidth(320);	

		populateFieldsInRuleTable(ruleTable);
		ruleTable.setVisible(false);
		
		data = new FormData();
		data.top         = new FormAttachment(lblConditionalField, 15);
		data.left        = new FormAttachment(0, 150);
		data.right       = new FormAttachment(100, -10);
		data.bottom      = new FormAttachment(100, -10);
		ruleTable.setLayoutData(data);
		
		// This must run last, because selecting the first rule calls selectEditRule, which needs
		// ruleTable and both combos to exist.
		populateSituationalFieldRules();
		
		tabItem.setControl (scroller);
		dataValidationComposite.layout(true);
		Utils.changeStyles(dataValidationComposite);
	}

	private void populateDataValidationComposite()
	{
	}
	
	/**
	 * Adds one tree item per edit rule, labelled with the localized type. A null type is shown as
	 * UNKNOWN and a null list counts as empty. The first rule is then selected and loaded.
	 */
	private void populateSituationalFieldRules()
	{
		ArrayList editRules = record.getEditRuleList();
		if (editRules == null)
		{
			editRules = new ArrayList();
		}

		if (editRules.size() > 0)
		{
			for (int i = 0; i < editRules.size(); i++)
			{
				EditRule rule = (EditRule)editRules.get(i);
				TreeItem item = new TreeItem(fieldRuleTree,SWT.NONE);
				String ruleType = rule.getFieldRuleType() != null ? rule.getFieldRuleType() : "UNKNOWN";
				item.setText(LocalizedValidatorText.getLocalizedTypeFromRecordValidationType(ruleType));
				item.setData(rule);
				item.setImage(ImageManager.imgEditRule16);
			}
			
			TreeItem[] items = fieldRuleTree.getItems();
			fieldRuleTree.setSelection(new TreeItem[]{items[0]});
			selectEditRule();
		}
	}

	/**
	 * Refills comparatorFieldTree with copies of the children of the item selected in the main
	 * inbound tree, starting at outline level 0. The map and list are cleared first because they
	 * hold TreeItems of the old tree. If the main tree has no selection, items[0] throws and the
	 * empty catch leaves the tree empty.
	 */
	private void getInboundFieldTreeValues()
	{
		comparatorFieldTree.removeAll();
		comparatorFieldTreeItemMap.clear();
		comparatorFieldTreeItemArrayList.clear();
		
		try
		{
			Tree tree = InboundController.getCurrentTree();
			TreeItem items[] = tree.getSelection();
			TreeItem selectedTreeItem = items[0];
			TreeItem[] childrenItems = selectedTreeItem.getItems();
			getInboundFieldTreeValuesRecurse(childrenItems,"0",null);
			Utils.expandTree(comparatorFieldTree);
		}
		catch (Exception e){}
	}
	
	/**
	 * Numbers each item by its position among its siblings, starting at 1. A group's outline level
	 * is its own position at top level, and its parent's level plus a dot and its position below
	 * that. Example: [A, comment, G[B, H[C]]] gives A {0,1}, G {2,2}, B {2,1}, H {2.2,2}, C
	 * {2.2,1}.
	 */
	private void getInboundFieldTreeValuesRecurse(TreeItem[] childrenItems, String parentGroupLevel, TreeItem parentItem)
	{
		int count = 1;
		for (int i = 0; i<childrenItems.length; i++)
		{
			TreeItem treeItem = childrenItems[i];
			if (treeItem.getData() instanceof Field)
			{
				TreeItem newItem;
				if(parentItem != null)
				{
					newItem = new TreeItem(parentItem,SWT.NONE);
				}else{
					newItem = new TreeItem(comparatorFieldTree,SWT.NONE);
				}
				newItem.setImage(treeItem.getImage());
				newItem.setText(treeItem.getText());
				newItem.setData(treeItem.getData());
				// A field stores its parent's outline level, while a group stores its own level;
				// the second value is the position among siblings.
				comparatorFieldTreeItemMap.put(newItem, new String[]{parentGroupLevel, String.valueOf(count)});
				comparatorFieldTreeItemArrayList.add(newItem);
			}
			else if (treeItem.getData() instanceof FieldGroup)
			{
				String currGroupLevel = "0";
				if(parentGroupLevel == null || parentGroupLevel.equals("0"))
				{
					currGroupLevel = String.valueOf(count);
				}else{
					currGroupLevel = parentGroupLevel + "." + String.valueOf(count);
				}
				
				TreeItem newItem; 
				if(parentItem != null)
				{
					newItem = new TreeItem(parentItem,SWT.NONE);
				}else{
					newItem = new TreeItem(comparatorFieldTree,SWT.NONE);
				}
				newItem.setImage(treeItem.getImage());
				newItem.setText(treeItem.getText());
				newItem.setData(treeItem.getData());
				comparatorFieldTreeItemMap.put(newItem, new String[]{currGroupLevel, String.valueOf(count)});
				comparatorFieldTreeItemArrayList.add(newItem);
				getInboundFieldTreeValuesRecurse(treeItem.getItems(),currGroupLevel,newItem);
			}
			
			// comment items do not take a position in the numbering
			if(!(treeItem.getData() instanceof CommentItem)){
				// Items that are neither fields nor groups still advance the count; only comment
				// items are passed over.
				count++;
			}
		}
	}

	/**
	 * Adds one entry per direct Field child of the main tree's selected item, with a null map name
	 * shown as UNNAMED. Without a selection in the main tree it adds nothing.
	 */
	private void populateConditionalFields(Combo combo)
	{
		Tree tree = InboundController.getCurrentTree();
		TreeItem items[] = tree.getSelection();
		if (items.length == 0) return;
		
		TreeItem selectedTreeItem = items[0];
		TreeItem[] childrenItems = selectedTreeItem.getItems();

		for (int i = 0; i<childrenItems.length; i++)
		{
			TreeItem treeItem = childrenItems[i];
			if (treeItem.getData() instanceof Field)
			{
				Field field = (Field)treeItem.getData();
				String description = field.getMapName()!=null ? field.getMapName() : LocalizedText.getLocalizedString("UNNAMED");
				combo.add(description);
			}
		}
	}
	
	/**
	 * Adds one row per direct Field or FieldGroup child. A TableEditor places a checkbox in column
	 * 0, and the row's data is that Button, which selectEditRule and the conditional combo
	 * listener read back.
	 */
	private void populateFieldsInRuleTable(Table table)
	{
		Tree tree = InboundController.getCurrentTree();
		TreeItem items[] = tree.getSelection();
		if (items.length == 0) return;

		TreeItem selectedTreeItem = items[0];
		TreeItem[] childrenItems = selectedTreeItem.getItems();
		String description = "";
		TreeItem ti = null;
			
		for (int i = 0; i<childrenItems.length; i++)
		{
			ti = childrenItems[i];
			Object obj = ti.getData();
			if (obj instanceof Field || obj instanceof FieldGroup)
			{
				// insert into table
				final TableItem item = new TableItem(table, SWT.NULL);
				TableEditor editor = new TableEditor(table);
				
				// add checkbox
				final Button button = new Button(table, SWT.CHECK);
				button.pack();
				// The rule's field list is rebuilt when a checkbox loses focus, not when it is
				// toggled. The conditional field is put first only while its combo is enabled,
				// that is, for conditional rule types.
				button.addFocusListener(
						new FocusAdapter()
						{
							public void focusLost(FocusEvent e)
							{
								System.out.println("Focus lost by button, updating rule info:");
								System.out.println("-----------------------------------------");
								ArrayList<String> fieldList = new ArrayList<String>();
								if (cmbConditionalField.isEnabled())
								{
									fieldList.add(cmbConditionalField.getText());
									System.out.println("+Conditional Type, setting first field as: " + cmbConditionalField.getText());
								}
								
								for (int j=0; j < ruleTable.getItemCount() ; j++)
								{
									TableItem tableItem = ruleTable.getItem(j);
									Button checked = (Button)tableItem.getData();
									if (checked.getSelection())
									{
										fieldList.add(tableItem.getText(1));
										System.out.println("+Rule checked: " + tableItem.getText(1));
									}					
								}
								lastEditRuleSelected.setFieldNameList(fieldList);
								System.out.println("+Completed field list: " + fieldList);
								System.out.println("");
								System.out.println("");
							}
						}
				);
				item.setData(button);
				
				// The editor is as wide as the packed checkbox and centred in column 0.
				editor.minimumWidth = button.getSize().x;
				editor.horizontalAlignment = SWT.CENTER;
				editor.setEditor(button, item, 0);

				if (obj instanceof Field)
				{
					Field field = (Field)obj;
					description = field.getMapName()!=null ?
					              field.getMapName() : LocalizedText.getLocalizedString("UNNAMED");
				}
				else if (obj instanceof FieldGroup)
				{
					FieldGroup fg = (FieldGroup)obj;
					description = fg.getName()!=null ?
							          fg.getName() : LocalizedText.getLocalizedString("UNNAMED");
				}
				item.setText(1, description);
			}
		}
	}

	/**
	 * Builds the substring instructions from the selected
	 * portioning option, or returns null if neither exact
	 * nor relative portioning is selected
	 */
	private String getSubInstructions() 
	{
		String retVal = null;
		
		if (btnExact.getSelection())
		{
			// The exact form is type, start, count. Choosing LEFT with start 3 and count 5 yields
			// LEFT<sep>3<sep>5; the type comes from comparing the combo text with the localized
			// LEFT label.
			retVal = 	(cmbExactFrom.getText().equals(LocalizedText.getLocalizedString("LEFT")) ? 
							 "LEFT" : "RIGHT") +
		    			fieldSep +
		    			txtStartingPosition.getText() + 
			    		fieldSep +
			   		    txtEndingPosition.getText(); 
		}
		else if (btnRelative.getSelection())
		{
			// The relative form is type, then start occurrence, start value, end occurrence and
			// end value, in that order. Example: PARSELEFT<sep>1<sep>A<sep>2<sep>B.
			retVal = 	(cmbRelativeFrom.getText().equals(LocalizedText.getLocalizedString("PARSELEFT")) ? 
							 "PARSELEFT" : "PARSERIGHT") +
		    			fieldSep +
		    			txtStartOccurence.getText() + 
			    		fieldSep +
			   		    txtStartValue.getText() + 
			   		    fieldSep +
			   		    txtEndOccurence.getText() + 
			    		fieldSep +
			   		    txtEndValue.getText(); 
		}
		return retVal;
   }

	public boolean isValid()
	{
		return true;
	}
    
	/**
	 * Stores the operator on the condition and adjusts the controls. The dialog button is enabled
	 * for regular expressions and the four string comparisons. The value and ignore-case controls
	 * are off for EMPTY, IS_NUMERIC and IS_DATE. The date pattern appears only for IS_DATE.
	 */
	private void setComparatorType(String type)
	{
		selectedCondition.setCompare(type);
		
		btnRegExpression.setEnabled(
				type.equals("REGULAR_EXPRESSION") ||
				type.equals("EQUALS") ||
				type.equals("CONTAINS") ||
				type.equals("STARTS_WITH") ||
				type.equals("ENDS_WITH")
				);
		if 	(type.equals("EMPTY") ||
						 type.equals("IS_NUMERIC") ||
						 type.equals("IS_DATE"))
		{
			btnIgnoreCase.setEnabled(false);

			lblValueToCompare.setVisible(false);
			txtValueToCompare.setVisible(false);

			btnRegExpression.setVisible(false);
		}
		else
		{
			btnIgnoreCase.setEnabled(true);

			lblValueToCompare.setVisible(true);
			txtValueToCompare.setVisible(true);

			btnRegExpression.setVisible(true);
		}
		
		if (type.equals("IS_DATE"))
		{
			// The pattern is kept on the record, not the condition, so every condition of the
			// record shares one pattern value; any other operator clears it again.
			loadPatternSelection();
	
			txtPattern.setVisible(true);
			btnPattern.setVisible(true);
			lblPattern.setVisible(true);
		}
		else
		{
			txtPattern.setVisible(false);
			btnPattern.setVisible(false);
			lblPattern.setVisible(false);
			
			removePatternSelection();
		}
	}
	
	/**
	 * FIELD builds the field-level composite and RECORD or RECORD_LEVEL the record-level one; any
	 * other value is stored on the condition without changing the view.
	 */
	private void setComparatorScope(String scope)
	{
		selectedCondition.setLevel(scope);
		
		if (scope.equals("FIELD"))
		{
			createFieldLevelComposite();
			populateFieldLevelComposite();
		}
		else if (scope.equals("RECORD_LEVEL")||scope.equals("RECORD"))
		{
			createRecordLevelComposite();
			populateRecordLevelComposite();
		}
	}
	
	/**
	 * Replaces the scope view form's content with three portioning radios and a portioning view
	 * form that defaults to the relative composite. It needs singleCondComposite and the scope
	 * view form's FormData, both set by createSingleConditionComposite before it calls this.
	 */
	private void createRecordLevelComposite()
	{
		Composite recordLevelComposite = new Composite(comparatorScopeViewForm, SWT.NONE);
		recordLevelComposite.setLayout(new FormLayout());
		
		Label lblSpecify = new Label(recordLevelComposite, SWT.LEFT);
		lblSpecify.setText(LocalizedText.getLocalizedString("LBL_SPECIFY_PORTION_TO_USE_FOR_MAPPING"));
		
		btnExact = new Button(recordLevelComposite, SWT.RADIO);
		btnExact.setText(LocalizedText.getLocalizedString("BTN_EXACT_PORTIONING"));
		btnExact.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{  
				try 
				{
					// SWT also sends a Selection event to the radio that loses its selection;
					// returning here lets only the newly selected radio's handler do the work.
					if (!btnExact.getSelection()) return;
					
					createExactComposite();
					String sub = ( selectedCondition.getSubstring() != null ? selectedCondition.getSubstring() : "");
				    // The stored substring is reused only when its first token marks exact
				    // portioning (LEFT or RIGHT); otherwise the new composite keeps its defaults.
				    StringTokenizer tokenizer = new StringTokenizer(sub,fieldSep);
				    if (tokenizer.hasMoreTokens())
				    {
				    	String subType = tokenizer.nextToken();
					    if (subType.equals("LEFT") || subType.equals("RIGHT"))
					    {
					    	populateExactProperties(tokenizer,subType);
					    }	
				    }
				    FormData data = (FormData)comparatorScopeViewForm.getLayoutData();
				    // createExactComposite has just set the height to 240, and this later
				    // assignment to 215 is the one that stays.
				    data.height = 215;
				    comparatorScopeViewForm.layout();
				    singleCondComposite.layout();
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t); 
				}
			}
		});
		
		btnRelative = new Button(recordLevelComposite, SWT.RADIO);
		btnRelative.setText(LocalizedText.getLocalizedString("BTN_REL_PORTIONING"));
		btnRelative.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{	
				try
				{
					if (!btnRelative.getSelection()) return;
					
					createRelativeComposite();
					// Reused only when the first token marks relative portioning (PARSELEFT or
					// PARSERIGHT).
					String sub = ( selectedCondition.getSubstring() != null ? selectedCondition.getSubstring() : "");
				    StringTokenizer tokenizer = new StringTokenizer(sub,fieldSep);
				    if (tokenizer.hasMoreTokens())
				    {
				    	String subType = tokenizer.nextToken();
					    if (subType.equals("PARSELEFT") || subType.equals("PARSERIGHT"))
					    {
					    	populateRelativeProperties(tokenizer,subType);
					    }	
				    }
				    FormData data = (FormData)comparatorScopeViewForm.getLayoutData();
				    // This 260 replaces the 240 set by createRelativeComposite.
				    data.height = 260;
				    comparatorScopeViewForm.layout();
				    singleCondComposite.layout();
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t); 
				}
			}
		});
		
		btnUseNoPortioning = new Button(recordLevelComposite, SWT.RADIO);
		btnUseNoPortioning.setText(LocalizedText.getLocalizedString("BTN_NONE"));
		btnUseNoPortioning.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{	
				try
				{
					// This handler has no selection check, so it also runs when the radio loses
					// its selection; it clears the stored substring.
					selectedCondition.setSubstring(null);
					createNoPortioningComposite();
				    FormData data = (FormData)comparatorScopeViewForm.getLayoutData();
				    data.height = 40;
				    comparatorScopeViewForm.layout();
				    singleCondComposite.layout();
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t); 
				}
			}
		});

		portioningViewForm = new ViewForm(recordLevelComposite, SWT.NONE);
		
		createRelativeComposite(); // default
		
		FormData data = new FormData();		
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblSpecify.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSpecify, 3);
		data.left = new FormAttachment(0, 150);
		btnExact.setLayoutData(data);
				
		data = new FormData();
		data.top = new FormAttachment(lblSpecify, 3);
		data.left = new FormAttachment(btnExact, 10);
		btnRelative.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblSpecify, 3);
		data.left = new FormAttachment(btnRelative, 10);
		btnUseNoPortioning.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnRelative, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 240;
		portioningViewForm.setLayoutData(data);

		comparatorScopeViewForm.setContent(recordLevelComposite);
		// The cast relies on createSingleConditionComposite having already given the scope view
		// form its FormData.
		data = (FormData)comparatorScopeViewForm.getLayoutData();
	    data.height = 240;
		comparatorScopeViewForm.layout();
		singleCondComposite.layout();
		Utils.changeStyles(recordLevelComposite);
	}
	
	/**
	 * Builds the single-condition editor: scope combo and scope view form, operator combo with
	 * NOT, ignore-case and trim, date pattern row, and value row. It ends by building the
	 * record-level scope as the default.
	 */
	private void createSingleConditionComposite()
	{
		singleCondComposite = new Composite(conditionTypeViewForm, SWT.NONE);
		singleCondComposite.setLayout(new FormLayout());
		
		lblComparatorScope = new Label(singleCondComposite,SWT.NULL);
		lblComparatorScope.setText(LocalizedText.getLocalizedString("LBL_COMPARATOR_SCOPE"));
		
		cmbComparatorScope = new Combo(singleCondComposite,SWT.BORDER | SWT.READ_ONLY);
		
		// Name-value-pair files offer only record scope, and populateSingleCondComposite forces
		// the level to RECORD for them as well.
		if (InboundController.isNVP())
		{
			cmbComparatorScope.setItems(new String[] {LocalizedText.getLocalizedString("RECORD")});
		}
		else
		{
			cmbComparatorScope.setItems(new String[] {LocalizedText.getLocalizedString("FIELD"),
					                                  LocalizedText.getLocalizedString("RECORD")});
		}

	
		cmbComparatorScope.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{
				try
				{
					// getGUIKey maps the localized combo text back to its key, FIELD or RECORD,
					// which setComparatorScope expects.
					setComparatorScope(LocalizedText.getGUIKey(cmbComparatorScope.getText()));
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t); 
				}
			}
		});
		
		comparatorScopeViewForm = new ViewForm(singleCondComposite, SWT.NONE);
		
		Label lblSeparator1 = new Label(singleCondComposite, SWT.NULL);
		lblSeparator1.setImage(ImageManager.imgLine);

		Label lblComparator = new Label(singleCondComposite,SWT.NULL);
		lblComparator.setText(LocalizedText.getLocalizedString("LBL_OPERATOR"));

		lblPattern = new Label(singleCondComposite,SWT.NULL);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		
		txtPattern = new Text(singleCondComposite,SWT.BORDER);
		txtPattern.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent event) 
				{
					savePatternSelection();
				}				
			}
		);
		
		btnPattern = new Button(singleCondComposite,SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection,  		
				new Listener() 
				{
				    public void handleEvent(Event event) 
					{
						// The date pattern builder opens only while a condition is selected; it
						// receives the pattern box and that condition's attribute map.
						if (selectedCondition != null)
						{
							Map<String,String> condMap = selectedCondition.getAttributeMap();
							new DatePatternBuilderDialog(txtPattern,9,condMap);
						}
					}
				}
		);
		
	
		txtPattern.setVisible(false);
		btnPattern.setVisible(false);
		lblPattern.setVisible(false);

		btnNot = new Button(singleCondComposite,SWT.CHECK);
		btnNot.setText(LocalizedText.getLocalizedString("BTN_NOT"));
    	btnNot.addListener(SWT.Selection, 
    		new Listener() 
    		{
    			public void handleEvent(Event e) 
    			{
    				try
    				{
    					selectedCondition.setCompareActionNot(btnNot.getSelection());
    				}
    				catch (Throwable t)
    				{
    					new ExceptionScreen(t); 
    				}
    			}
    		});
		cmbComparator = new Combo(singleCondComposite,SWT.BORDER | SWT.READ_ONLY);
		cmbComparator.setItems(Condition.getLocalizedCompareTypes());
		// The HL7 null check is offered only for HL7 files, appended after the standard operators.
		if(InboundController.isHL7()){
			cmbComparator.add(LocalizedText.getLocalizedString("IS_HL7_NULL"));
		}

		cmbComparator.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{  
				try
				{
					String type = Condition.getCompareTypeFromLocalizedType(cmbComparator.getText());
					setComparatorType(type);
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t); 
				}
			}
		});
		
	 	btnIgnoreCase = new Button(singleCondComposite,SWT.CHECK);
		btnIgnoreCase.setText(LocalizedText.getLocalizedString("BTN_IGNORE_CASE"));
	    btnIgnoreCase.addListener(SWT.Selection, 
	    	new Listener() 
	    	{
	    		public void handleEvent(Event e) 
	    		{
	    			try
	    			{
	    				selectedCondition.setCompareActionIgnoreCase(btnIgnoreCase.getSelection());
	    			}
	    			catch (Throwable t)
	    			{
	    				new ExceptionScreen(t); 
	    			}
	    		}
	    	});
		
	 	btnTrim = new Button(singleCondComposite,SWT.CHECK);
		btnTrim.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
	    btnTrim.addListener(SWT.Selection, 
	    	new Listener() 
	    	{
	    		public void handleEvent(Event e) 
	    		{
	    			try
	    			{
	    				selectedCondition.setCompareActionTrim(btnTrim.getSelection());
	    			}
	    			catch (Throwable t)
	    			{
	    				new ExceptionScreen(t); 
	    			}
	    		}
	    	});
	    
		Label lblSeparator2 = new Label(singleCondComposite, SWT.NULL);
		lblSeparator2.setImage(ImageManager.imgLine);

		lblValueToCompare = new Label(singleCondComposite,SWT.NULL);
		lblValueToCompare.setText(LocalizedText.getLocalizedString("LBL_VAL_TO_COMPARE"));

		txtValueToCompare = new Text(singleCondComposite,SWT.BORDER);
		txtValueToCompare.setEnabled(false);
		txtValueToCompare.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent event) 
				{
					String value = txtValueToCompare.getText();
					// single characters are shown as "ASCII n ( c )"
					if (value.indexOf("ASCII")!=-1)
					{
						// Example: ASCII 44 ( , ) has its opening parenthesis at index 9 and
						// closing one at index 13, so substring(11, 12) keeps the comma. Any other
						// text is saved as typed.
						value = value.substring(value.indexOf("(")+2,value.indexOf(")")-1);					
					}
					selectedCondition.setCompareValue(value);
				}				
			}
		);
		
		btnRegExpression = new Button(singleCondComposite, SWT.PUSH);
		btnRegExpression.setText("...");
		btnRegExpression.setEnabled(false);
		btnRegExpression.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{
				try
				{
					// The operator is read from the combo at click time, so the dialog opened
					// matches the current choice.
					String type = Condition.getCompareTypeFromLocalizedType(cmbComparator.getText());
					if (type.equals("REGULAR_EXPRESSION"))
					{
						new RegularExpressionDialog(txtValueToCompare,null,RegularExpressionDialog.INBOUND_RECORD_MAPPING,selectedCondition);
					}
					else if (type.equals("EQUALS") ||
							 type.equals("CONTAINS") ||
							 type.equals("STARTS_WITH") ||
							 type.equals("ENDS_WITH"))
					{
						new DelimiterDialog(txtValueToCompare,DelimiterDialog.INBOUND_RECORD_MAPPING,selectedCondition);
					}
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t); 
				}
			}
		});
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.left = new FormAttachment(0, 10);
		lblComparatorScope.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbComparatorScope.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblComparatorScope, 10);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,0);
		// The starting height of 190 is replaced by each scope and portioning composite with its
		// own value.
		data.height = 190;
		comparatorScopeViewForm.setLayoutData(data);		
		
		// SEPARATOR
		data = new FormData();
		data.top = new FormAttachment(comparatorScopeViewForm, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblSeparator1.setLayoutData(data);
		
		// SINGLE COMPARISON
		data = new FormData();
		data.top = new FormAttachment(lblSeparator1, 10);
		data.left = new FormAttachment(0, 10);
		lblComparator.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblSeparator1, 10);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbComparator.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblSeparator1, 10);
		// Attaching the right side to cmbComparator puts the NOT checkbox just left of the
		// operator combo.
		data.right = new FormAttachment(cmbComparator, 0);
		btnNot.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cmbComparator, 4);
		data.left = new FormAttachment(0, 150);
		btnIgnoreCase.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbComparator, 4);
		data.left = new FormAttachment(btnIgnoreCase, 10);
		btnTrim.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cmbComparator, 24);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cmbComparator, 24);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cmbComparator, 22);
		data.left = new FormAttachment(txtPattern, 2);
		data.right = new FormAttachment(100, -7);
		data.height = 24;
		btnPattern.setLayoutData(data);

		// SEPARATOR
		data = new FormData();
		data.top = new FormAttachment(txtPattern, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblSeparator2.setLayoutData(data);
		
		// COMPARE VALUE
		data = new FormData();
		data.top = new FormAttachment(lblSeparator2, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -40);
		txtValueToCompare.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblSeparator2, 8);
		data.left = new FormAttachment(0, 10);
		lblValueToCompare.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblSeparator2, 8);
		data.left = new FormAttachment(txtValueToCompare, 0);
		data.right = new FormAttachment(100, -10);
		btnRegExpression.setLayoutData(data);

		// Must come after the scope view form's FormData is set above, because
		// createRecordLevelComposite casts and changes that FormData.
		createRecordLevelComposite();//default
		
		conditionTypeViewForm.setContent(singleCondComposite);
		Utils.changeStyles(singleCondComposite);
	}
	
	private void loadPatternSelection()
	{
		// With no saved pattern, MM/dd/yy is shown and also written to the record, so a new
		// IS_DATE condition starts with that pattern stored.
		String pattern = record.getPattern() != null ? record.getPattern() : "MM/dd/yy";
		txtPattern.setText(LocalizedText.getLocalizedString(pattern, null, false));
		record.setPattern(pattern);
	}

	/**
	 * Clears both the box and the record's pattern, so a non-date operator leaves no pattern on
	 * the record.
	 */
	private void removePatternSelection()
	{
		txtPattern.clearSelection();
		txtPattern.setText("");
		record.setPattern(null);
	}
	
	private void savePatternSelection()
	{
		record.setPattern(txtPattern.getText());
	}

	/**
	 * An empty composite in the portioning view form; the scope view form shrinks to 40 pixels.
	 */
	private void createNoPortioningComposite()
	{
		Composite composite = new Composite(portioningViewForm, SWT.NONE);
		composite.setLayout(new FormLayout());

		portioningViewForm.setContent(composite);
		FormData data = (FormData)comparatorScopeViewForm.getLayoutData();
	    data.height = 40;
		comparatorScopeViewForm.layout();
		singleCondComposite.layout();
		Utils.changeStyles(composite);
	}
	
	/**
	 * Builds the exact portioning editor: start position, number of characters and side, plus a
	 * test row. Every change writes the whole instruction type, start and count to the condition's
	 * substring.
	 */
	private void createExactComposite()
	{
		Composite exactComposite = new Composite(portioningViewForm, SWT.NONE);
		exactComposite.setLayout(new FormLayout());
		
		Label lblStartingPosition = new Label(exactComposite, SWT.LEFT);
		lblStartingPosition.setText(LocalizedText.getLocalizedString("LBL_START_POSITION"));
		
		txtStartingPosition = new Text(exactComposite,SWT.BORDER);
		txtStartingPosition.setTextLimit(9);
		txtStartingPosition.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent evt)
				{
					Utils.checkInteger(evt);
				}
			}
		);
		txtStartingPosition.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent event) 
				{
					try
					{
						// The parse only validates the input; the stored string uses the raw text.
						// On failure an error box appears, the box resets to 0 and keeps focus.
						int i = Integer.parseInt(txtStartingPosition.getText());
						String key = LocalizedText.getGUIKey(cmbExactFrom.getText());
						selectedCondition.setSubstring(key + 
								 fieldSep +
								 txtStartingPosition.getText() + 
								 fieldSep +
								 txtEndingPosition.getText());
					}
					catch (Exception e)
					{
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK); 
			    		box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_START_POSITION"));
			    		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			    		box.open();	
			    		txtStartingPosition.setText("0");
			    		txtStartingPosition.forceFocus();
					}
				}				
			}
		);

		Label lblEndingPosition = new Label(exactComposite, SWT.LEFT);
		lblEndingPosition.setText(LocalizedText.getLocalizedString("LBL_NUM_OF_CHARS"));

		txtEndingPosition = new Text(exactComposite,SWT.BORDER);
		txtEndingPosition.setTextLimit(9);
		txtEndingPosition.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent evt)
				{
					Utils.checkInteger(evt);
				}
			}
		);
		txtEndingPosition.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent event) 
				{
					try
					{
						int i = Integer.parseInt(txtEndingPosition.getText());
						String key = LocalizedText.getGUIKey(cmbExactFrom.getText());
						selectedCondition.setSubstring(key + 
								 fieldSep +
								 txtStartingPosition.getText() + 
								 fieldSep +
								 txtEndingPosition.getText());
					}
					catch (Exception e)
					{
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			    		box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_END_POSITION"));
			    		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			    		box.open();	
			    		txtEndingPosition.setText("0");
			    		txtEndingPosition.forceFocus();
					}
				}				
			}
		);

		Label lblExactFrom = new Label(exactComposite, SWT.LEFT);
		lblExactFrom.setText(LocalizedText.getLocalizedString("LBL_FROM"));
		
		cmbExactFrom = new Combo(exactComposite,SWT.BORDER | SWT.READ_ONLY);
		cmbExactFrom.setItems(new String[]{LocalizedText.getLocalizedString("LEFT"),
			                               LocalizedText.getLocalizedString("RIGHT")});
		// The first item, the localized LEFT, is the default side.
		cmbExactFrom.setText(cmbExactFrom.getItem(0));
		cmbExactFrom.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{ 
				try
				{
					String key = LocalizedText.getGUIKey(cmbExactFrom.getText());
				    selectedCondition.setSubstring(key + 
								 fieldSep +
								 txtStartingPosition.getText() + 
								 fieldSep +
								 txtEndingPosition.getText());
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t); 
				}
			}
		});
		// YOU CAN TEST YOUR POSITION LOGIC HERE:
		Label lblTestHere = new Label(exactComposite, SWT.LEFT);
		lblTestHere.setText(LocalizedText.getLocalizedString("LBL_YOU_CAN_TEST_YOUR_POSITION_LOGIC_HERE"));
		
		if (Utils.useEncodingForTestScreens())
		{
			lblEncoding = new Label(exactComposite, SWT.NULL);
			lblEncoding.setText(LocalizedText.getLocalizedString("LBL_ENCODING"));
			
			cmbEncoding = new Combo(exactComposite, SWT.BORDER | SWT.READ_ONLY);
			cmbEncoding.setItems(EncodingUtil.getInEncodings());
			try
			{
				// Combo.remove(String) throws IllegalArgumentException when the item is missing;
				// the empty catch then keeps the full list.
				cmbEncoding.remove(LocalizedText.getLocalizedString("JISAutoDetect"));
			}
			catch (Exception ex)
			{
			}
			cmbEncoding.select(0);
		}
	    
		Label lblTestData = new Label(exactComposite, SWT.LEFT);
		lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA"));
	
		txtTestData  = new Text(exactComposite, SWT.BORDER);
		Button btnTestData = new Button(exactComposite,SWT.PUSH);
		btnTestData.setText(LocalizedText.getLocalizedString("BTN_TEST_IT"));
		
		Label lblTestResult = new Label(exactComposite, SWT.LEFT);
		lblTestResult.setText(LocalizedText.getLocalizedString("LBL_TEST_RESULT"));
	
		txtTestResult  = new Text(exactComposite, SWT.BORDER);
		
		btnTestData.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{ 
				try
				{
					// The instructions come from the current widgets through getSubInstructions.
					// When neither exact nor relative is selected they are null and the click does
					// nothing.
					DataFormatUtil formatter = new DataFormatUtil();
					
					txtTestResult.setText("");
					String data = txtTestData.getText();
					String subInstr = getSubInstructions();
					if (subInstr != null)
					{
						try
						{
							String encoding = null;
							if (Utils.useEncodingForTestScreens())
							{
								encoding = LocalizedText.getGUIKey(cmbEncoding.getText());
								// this is needed to indicate to use the JVM default
								if ("DEFAULT_ENCODING".equals(encoding))
								{
									encoding = null;
								}
							}
							System.out.println("<RecordScreen> Attempting test using encoding: " + encoding);
							// DataFormatUtil applies the instruction to the test data with the
							// chosen encoding, and the result replaces the cleared result box.
							String result = formatter.getSubString(data,subInstr, encoding);
							txtTestResult.setText(result);							
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							String message = ex.getMessage();
							if (message!=null)
							{
								// The message text For input string: is replaced by its localized
								// form before the error box shows it.
								if (message.indexOf("For input string:") != 1)
								{
									message = GeneralUtil.replace(message,"For input string:",LocalizedText.getLocalizedString("FOR_INPUT_STRING"));
								}
							}
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK); 
							box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TESTING") + " " + message);
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
						}
					}
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t); 
				}
			}
		});
		
		FormData data = new FormData();
		
	    data = new FormData();
		data.top = new FormAttachment(btnRelative, 5);
		data.left = new FormAttachment(0, 10);
		lblStartingPosition.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(btnRelative, 2);
		data.left = new FormAttachment(0, 150); 
		data.right = new FormAttachment(100, -10);
		txtStartingPosition.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtStartingPosition, 5);
		data.left = new FormAttachment(0, 10);
		lblEndingPosition.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(txtStartingPosition, 2);
		data.left = new FormAttachment(0, 150); 
		data.right = new FormAttachment(100, -10);
		txtEndingPosition.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtEndingPosition, 5);
		data.left = new FormAttachment(0, 10);
		lblExactFrom.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(txtEndingPosition, 2);
		data.left = new FormAttachment(0, 150); 
		data.right = new FormAttachment(100, -10);
		cmbExactFrom.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblExactFrom, 10);
		data.left = new FormAttachment(0, 10); 
		lblTestHere.setLayoutData(data);

		if (Utils.useEncodingForTestScreens())
		{
			data = new FormData();
			data.top  = new FormAttachment(lblTestHere, 8);
			data.left = new FormAttachment(0, 10); 
			lblEncoding.setLayoutData(data);
			
			data = new FormData();
			data.top  = new FormAttachment(lblTestHere, 8);
			data.left   = new FormAttachment(0, 150); 
			data.right = new FormAttachment(100, -10);
			cmbEncoding.setLayoutData(data);
		}
		
		data = new FormData();
		// The test row attaches below the encoding row when that row exists, and directly below
		// the hint label otherwise.
		data.top  = new FormAttachment(Utils.useEncodingForTestScreens() ? lblEncoding : lblTestHere, 8);
		data.left = new FormAttachment(0, 10); 
		lblTestData.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(Utils.useEncodingForTestScreens() ? lblEncoding : lblTestHere, 8);
		data.left  = new FormAttachment(0, 150); 
		data.right = new FormAttachment(100, -75);
		txtTestData.setLayoutData(data);

		data = new FormData();
		data.top   = new FormAttachment(Utils.useEncodingForTestScreens() ? lblEncoding : lblTestHere, 8);
		data.left  = new FormAttachment(txtTestData, 1); 
		data.right = new FormAttachment(100, -10);
		btnTestData.setLayoutData(data);
	
		data = new FormData();
		data.top  = new FormAttachment(txtTestData, 6);
		data.left = new FormAttachment(0, 10); 
		lblTestResult.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(txtTestData, 3);
		data.left = new FormAttachment(0, 150); 
		data.right = new FormAttachment(100, -10);
		txtTestResult.setLayoutData(data);
		
		portioningViewForm.setContent(exactComposite);
		data = (FormData)comparatorScopeViewForm.getLayoutData();
	    data.height = 240;
		comparatorScopeViewForm.layout();
		singleCondComposite.layout();
		Utils.changeStyles(exactComposite);
	}

	/**
	 * Replaces the scope view form's content with a single-selection tree of the record's fields
	 * and groups, fixed at 50 pixels inside a 75-pixel scope area.
	 */
	private void createFieldLevelComposite()
	{
		Composite fieldLevelComposite = new Composite(comparatorScopeViewForm, SWT.NONE);
		fieldLevelComposite.setLayout(new FormLayout());
		
		Label lblComparatorField = new Label(fieldLevelComposite, SWT.LEFT);
		lblComparatorField.setText(LocalizedText.getLocalizedString("LBL_COMPARATOR_FLD"));
		
		comparatorFieldTree = new Tree(fieldLevelComposite,SWT.BORDER | SWT.SINGLE);
		getInboundFieldTreeValues();
		comparatorFieldTree.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{
				try
				{
					if (comparatorFieldTree.getSelectionCount() > 0)
					{
						TreeItem selected = comparatorFieldTree.getSelection()[0];
						// Only fields can be chosen. Picking a group shows an error, and
						// populateFieldLevelComposite then selects the field stored in the
						// condition again.
						if (selected.getData() instanceof Field)
						{
							setComparatorFieldTreeSelection();
						}
						else
						{
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK); 
							box.setMessage(LocalizedText.getLocalizedString("BOX_PLEASE_SELECT_A_FIELD_NOT_FG"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							populateFieldLevelComposite();
						}
					}
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t); 
				}
			}
		});
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.left = new FormAttachment(0, 10);
		lblComparatorField.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 3);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		data.height = 50;
		comparatorFieldTree.setLayoutData(data);

		comparatorScopeViewForm.setContent(fieldLevelComposite);
		data = (FormData)comparatorScopeViewForm.getLayoutData();
	    data.height = 75;
		comparatorScopeViewForm.layout();
		singleCondComposite.layout();
		Utils.changeStyles(fieldLevelComposite);
	}
	
	/**
	 * Stores the chosen field's map name, then where it sits. Fixed-length files store number 0 at
	 * level 0; other formats take the level and position from the map.
	 */
	private void setComparatorFieldTreeSelection()
	{
		selectedComparatorTreeItem = comparatorFieldTree.getSelection()[0];	
		Field selectedField = (Field)selectedComparatorTreeItem.getData();
		selectedCondition.setCompareField(selectedField.getMapName());
		if(InboundController.isFixedLength())
		{
			// this should be saved to indicate that is is a record level field as fixed length does not have nesting
			selectedCondition.setFieldNum(0); 
			selectedCondition.setFieldOutlineLevel("0");
		}else{
			setSelectedComparatorTreeItemIndex(selectedCondition);
		}
	}
	
	/**
	 * Selects the condition's field, then scrolls so the item just above it is at the top, leaving
	 * one row of context.
	 */
	private void populateFieldLevelComposite()
	{
		populateComparatorFieldTreeSelection();
		if(selectedComparatorTreeItem!=null)
		{
			comparatorFieldTree.setTopItem(getSelectedComparatorTreeItemMinusOne());
		}
	}
	/**
	 * Finds the tree item for the condition's field. A field matches on map name and outline
	 * level, and also on position unless the file is fixed length. Example: level 2, number 1 and
	 * name B selects B inside top-level group 2.
	 */
	private void populateComparatorFieldTreeSelection()
	{
		comparatorFieldTree.deselectAll();
		selectedComparatorTreeItem = null;
		String selectedFieldName = selectedCondition.getCompareField();
		if(selectedFieldName == null || selectedFieldName.isEmpty())
		{
			// With no compare field stored, the condition's map name is tried instead.
			selectedFieldName =	selectedCondition.getMapName();
		}
		if(selectedFieldName != null && !selectedFieldName.isEmpty())
		{
			if(comparatorFieldTree != null && comparatorFieldTree.getItemCount() > 0){
				for(int x=0; x < comparatorFieldTree.getItemCount(); x++)
				{
					TreeItem nextItem = comparatorFieldTree.getItem(x);
					if(nextItem.getData() instanceof Field)
					{	
						Field field = (Field) nextItem.getData();
						try
						{
							String groupLevel = comparatorFieldTreeItemMap.get(nextItem)[0];
							int fieldNum = Integer.valueOf(comparatorFieldTreeItemMap.get(nextItem)[1]);
							// At top level a null outline level matches any level, and
							// fixed-length files ignore the position, since
							// setComparatorFieldTreeSelection stores 0 for them.
							if((selectedCondition.getFieldOutlineLevel() == null || selectedCondition.getFieldOutlineLevel().equals(groupLevel)) && 
								(InboundController.isFixedLength() || selectedCondition.getFieldNum() == fieldNum) && 
								selectedFieldName.equals(field.getMapName()))
							{
								comparatorFieldTree.setSelection(nextItem);
								selectedComparatorTreeItem = comparatorFieldTree.getSelection()[0];
								break;
							}
						}catch(Exception e)
						{
						}
						
					}else if(nextItem.getData() instanceof FieldGroup)
					{
						boolean found = populateComparatorFieldTreeSelectionRecurse2(nextItem, selectedFieldName);
						if(found){
							break;
						}
					}
				}
			}else
			{
				// An empty tree clears the compare field and sets the number to 0.
				selectedCondition.setCompareField("");
				selectedCondition.setFieldNum(0);
			}

		}else
		{
			// With no name at all, the first field found depth-first is selected and saved with
			// number 1; the outline level is left unchanged.
			if(comparatorFieldTree != null && comparatorFieldTree.getItemCount() > 0)
			{
				for(int x=0; x < comparatorFieldTree.getItemCount(); x++)
				{
					TreeItem nextItem = comparatorFieldTree.getItem(x);
					if(nextItem.getData() instanceof Field)
					{	
						comparatorFieldTree.setSelection(nextItem);
						selectedComparatorTreeItem = comparatorFieldTree.getSelection()[0];	
						Field selectedField = (Field)selectedComparatorTreeItem.getData();
						selectedCondition.setCompareField(selectedField.getMapName());
						selectedCondition.setFieldNum(1);
						break;
					}else if(nextItem.getData() instanceof FieldGroup)
					{
						boolean found = populateComparatorFieldTreeSelectionRecurse1(nextItem);
						if(found){
							break;
						}
					}
				}
			}else
			{
				selectedCondition.setCompareField("");
				selectedCondition.setFieldNum(0);
			}
		}
	}
	
	/**
	 * Depth-first search for the first field under a group. It selects that field, saves its name
	 * with number 1, and returns true so the callers stop looking.
	 */
	private boolean populateComparatorFieldTreeSelectionRecurse1(TreeItem inItem)
	{
		boolean retVal = false;
		if(inItem != null && inItem.getItemCount() > 0)
		{
			for(int x=0; x < inItem.getItemCount(); x++)
			{
				TreeItem nextItem = inItem.getItem(x);
				if(nextItem.getData() instanceof Field)
				{	
					comparatorFieldTree.setSelection(nextItem);
					selectedComparatorTreeItem = comparatorFieldTree.getSelection()[0];	
					Field selectedField = (Field)selectedComparatorTreeItem.getData();
					selectedCondition.setCompareField(selectedField.getMapName());
					selectedCondition.setFieldNum(1);
					retVal = true;
					break;
				}else if(nextItem.getData() instanceof FieldGroup)
				{
					boolean found = populateComparatorFieldTreeSelectionRecurse1(nextItem);
					if(found)
					{
						retVal = true;
						break;
					}
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Searches a group recursively with the same match rules. Here the outline level is compared
	 * without a null check, so a null level throws inside the try and the empty catch skips that
	 * field; such conditions can match only top-level fields.
	 */
	private boolean populateComparatorFieldTreeSelectionRecurse2(TreeItem inItem, String selectedFieldName)
	{
		boolean retVal = false;
		for(int x=0; x < inItem.getItemCount(); x++)
		{
			TreeItem nextItem = inItem.getItem(x);
			if(nextItem.getData() instanceof Field)
			{	
				Field field = (Field) nextItem.getData();
				try
				{
					String groupLevel = comparatorFieldTreeItemMap.get(nextItem)[0];
					int fieldNum = Integer.valueOf(comparatorFieldTreeItemMap.get(nextItem)[1]);
					if(selectedCondition.getFieldOutlineLevel().equals(groupLevel) && 
						(InboundController.isFixedLength() || selectedCondition.getFieldNum() == fieldNum) && 
						selectedFieldName.equals(field.getMapName()))
					{
						comparatorFieldTree.setSelection(nextItem);
						selectedComparatorTreeItem = comparatorFieldTree.getSelection()[0];
						retVal = true;
						break;
					}
				}catch(Exception e)
				{
				}
			}else if(nextItem.getData() instanceof FieldGroup)
			{
				boolean found = populateComparatorFieldTreeSelectionRecurse2(nextItem, selectedFieldName);
				if(found){
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Chooses the portioning view from the stored substring's first token: LEFT or RIGHT gives
	 * exact, PARSELEFT or PARSERIGHT gives relative, and an empty substring gives none. Any other
	 * token leaves the default relative composite with no radio selected.
	 */
	private void populateRecordLevelComposite()
	{
		String sub = ( selectedCondition.getSubstring() != null ? selectedCondition.getSubstring() : "");
	    StringTokenizer tokenizer = new StringTokenizer(sub,fieldSep);
	    if (tokenizer.hasMoreTokens())
	    {
	    	String subType = tokenizer.nextToken();
		    if (subType.equals("LEFT") || subType.equals("RIGHT"))
		    {
		    	btnExact.setSelection(true);
		    	createExactComposite();
		    	populateExactProperties(tokenizer,subType);
		    }	
		    else if (subType.equals("PARSELEFT") || subType.equals("PARSERIGHT"))
		    {
		    	btnRelative.setSelection(true);
		    	createRelativeComposite();
		    	populateRelativeProperties(tokenizer,subType);
		    }	
	    }
	    else
	    {
	    	btnUseNoPortioning.setSelection(true);
	    	createNoPortioningComposite();
	    }
	}
	
	/**
	 * The tokenizer is already past the type token, so the next two tokens are the start position
	 * and the character count; missing ones show as empty.
	 */
	private void populateExactProperties(StringTokenizer tokenizer, String exactFrom)
	{
    	btnRelative.setSelection(false);
    	cmbExactFrom.setText(LocalizedText.getLocalizedString(exactFrom));
    	txtStartingPosition.setText(tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "");
    	txtEndingPosition.setText(tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "");
    	
    	btnExact.setSelection(true);
	}
	
	private void populateRelativeProperties(StringTokenizer tokenizer, String relativeFrom)
	{
    	btnExact.setSelection(false);
    	// The tokenizer is not used. Example: PARSELEFT<sep>1<sep><sep>2<sep>B splits into five
    	// parts, so the empty start value stays at index 2 and B lands in the end value box.
    	cmbRelativeFrom.setText(LocalizedText.getLocalizedString(relativeFrom));
    	// The parts are split with empty values kept so an empty part does not shift later ones.
    	String[] parts = (selectedCondition.getSubstring() != null ? selectedCondition.getSubstring() : "").split(fieldSep, -1);
    	txtStartOccurence.setText(parts.length > 1 ? parts[1] : "");
    	txtStartValue.setText(parts.length > 2 ? parts[2] : "");
    	txtEndOccurence.setText(parts.length > 3 ? parts[3] : "");
    	txtEndValue.setText(parts.length > 4 ? parts[4] : "");
    	
    	btnRelative.setSelection(true);
	}

	/**
	 * Builds the compound editor, which holds only the child operator. Each radio stores AND or OR
	 * on the condition and relabels the tree item with the new suffix. If the condition has
	 * neither operator stored, neither radio is selected.
	 */
	private void createCompoundCondComposite()
	{
		Composite compoundCondComposite = new Composite(conditionTypeViewForm, SWT.NONE);
		compoundCondComposite.setLayout(new FormLayout());

		Label lblSelOperator = new Label(compoundCondComposite, SWT.CENTER);
		lblSelOperator.setText(LocalizedText.getLocalizedString("LBL_SEL_OPER_FOR_COND_CONTAINED_WITHIN_COMP_COND"));

		Label lblOperator = new Label(compoundCondComposite, SWT.LEFT);
		lblOperator.setText(LocalizedText.getLocalizedString("LBL_COMP_OPER"));	
		
		final Button btnAnd = new Button(compoundCondComposite, SWT.RADIO);
		btnAnd.setText(LocalizedText.getLocalizedString("BTN_AND"));
		btnAnd.setSelection("AND".equals(selectedCondition.getChildOperator()));
		
		if (selectedCondition == null || selectedCondition.getName() == null || selectedCondition.getName().trim().equals(""))
		{
			txtMappingName.setText(LocalizedText.getLocalizedString("UNNAMED"));
		}
		else
		{
			txtMappingName.setText(selectedCondition.getName());
		}
		btnAnd.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{
				try
				{
					// The radio losing its selection also receives the event; returning keeps the
					// operator from being overwritten by it.
					if (!btnAnd.getSelection()) return;
					selectedCondition.setChildOperator("AND");
					selectedConditionTreeItem.setText(txtMappingName.getText() + getAndOrGuiText(selectedCondition));
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t); 
				}
			}
		});
		
		final Button btnOr = new Button(compoundCondComposite, SWT.RADIO);
		btnOr.setText(LocalizedText.getLocalizedString("BTN_OR"));
		btnOr.setSelection("OR".equals(selectedCondition.getChildOperator()));

		btnOr.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{
				try
				{
					if (!btnOr.getSelection()) return;
					selectedCondition.setChildOperator("OR");
					selectedConditionTreeItem.setText(txtMappingName.getText() + getAndOrGuiText(selectedCondition));
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t); 
				}
			}
		});

		FormData data = new FormData();		
		data.top = new FormAttachment(0, 18);
		data.left = new FormAttachment(0, 10);
		lblSelOperator.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSelOperator, 8);
		data.left = new FormAttachment(0, 30);
		lblOperator.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSelOperator, 8);
		data.left = new FormAttachment(lblOperator, 8);
		btnOr.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSelOperator, 8);
		data.left = new FormAttachment(btnOr, 8);
		// OR is placed before AND on the row.
		btnAnd.setLayoutData(data);

		conditionTypeViewForm.setContent(compoundCondComposite);
		conditionTypeViewForm.layout(true);
		Utils.changeStyles(compoundCondComposite);
	}	
	
	/**
	 * Fills the single-condition editor from the selected condition, then rebuilds the scope view
	 * for its level. This replaces the default record-level content that
	 * createSingleConditionComposite built.
	 */
	private void populateSingleCondComposite()
	{
		String compareType = selectedCondition.getCompare();
		if (compareType == null)
		{
			// A condition without an operator gets EMPTY, which is written back to it.
			compareType = "EMPTY";
			selectedCondition.setCompare(compareType);
			}
		cmbComparator.setText(LocalizedText.getLocalizedString(compareType));
		
		if (selectedCondition == null || selectedCondition.getName() == null || selectedCondition.getName().trim().equals(""))
		{
			txtMappingName.setText(LocalizedText.getLocalizedString("UNNAMED"));
		}
		else
		{
			txtMappingName.setText(selectedCondition.getName());
		}
		
		if	(compareType.equals("EMPTY") ||
							compareType.equals("IS_NUMERIC") ||
							compareType.equals("IS_DATE"))
		{
			btnIgnoreCase.setEnabled(false);

			lblValueToCompare.setVisible(false);
			txtValueToCompare.setVisible(false);

			btnRegExpression.setVisible(false);

			btnTrim.setSelection(selectedCondition.getCompareActionTrim());
			btnNot.setSelection(selectedCondition.getCompareActionNot());

		
			// A missing level becomes RECORD, and name-value-pair files always use RECORD; both
			// changes are stored on the condition.
			if(selectedCondition.getLevel() == null)
			{
			    selectedCondition.setLevel("RECORD");
			}
			if (InboundController.isNVP())
			{
				selectedCondition.setLevel("RECORD");
			}
			String scope = selectedCondition.getLevel() != null ? selectedCondition.getLevel() : "RECORD"; 
			cmbComparatorScope.setText(LocalizedText.getLocalizedString(scope));
		
			// RECORD and RECORD_LEVEL build the record-level view; every other level, FIELD
			// included, builds the field-level view.
			if (scope.equals("RECORD") || scope.equals("RECORD_LEVEL")) 
				{
				createRecordLevelComposite();
				populateRecordLevelComposite();
			}
			else
			{
				createFieldLevelComposite();
				populateFieldLevelComposite();
			}
 		}		
 		else 
		{
			btnNot.setSelection(selectedCondition.getCompareActionNot());
			btnIgnoreCase.setSelection(selectedCondition.getCompareActionIgnoreCase());
			btnTrim.setSelection(selectedCondition.getCompareActionTrim());

			// Line breaks are shown as the words CR and LF, and a single character is shown with
			// its code: a comma appears as ASCII 44 ( , ), which the focus listener turns back
			// into the character.
			String value = selectedCondition.getCompareValue() != null ? selectedCondition.getCompareValue() : "";
			value = GeneralUtil.replace(value,"\r","CR");
			value = GeneralUtil.replace(value,"\n","LF");
			if (value.length() == 1)
			{
				txtValueToCompare.setText("ASCII " + (int)value.charAt(0) + " ( " + value + " )");
			}
			else
			{
				txtValueToCompare.setText(value);
			}

			btnRegExpression.setEnabled(
					compareType.equals("REGULAR_EXPRESSION") ||
					compareType.equals("EQUALS") ||
					compareType.equals("CONTAINS") ||
					compareType.equals("STARTS_WITH") ||
					compareType.equals("ENDS_WITH")
					);

			if(selectedCondition.getLevel() == null)
			{
			    selectedCondition.setLevel("RECORD");
			}
			if (InboundController.isNVP())
			{
				selectedCondition.setLevel("RECORD");
			}
			
			String scope = selectedCondition.getLevel() != null ? selectedCondition.getLevel() : "RECORD";
			cmbComparatorScope.setText(LocalizedText.getLocalizedString(scope));
			
			if (scope.equals("RECORD") || scope.equals("RECORD_LEVEL")) 
				{
				createRecordLevelComposite();
				populateRecordLevelComposite();
			}
			else
			{
				createFieldLevelComposite();
				populateFieldLevelComposite();
			}
		}
		
		// For non-date operators only the box is cleared; the record's stored pattern stays as it
		// was.
		if ("IS_DATE".equals(compareType))
		{
			loadPatternSelection();
			txtPattern.setVisible(true);
			btnPattern.setVisible(true);
			lblPattern.setVisible(true);
		}
		else
		{
			txtPattern.setVisible(false);
			btnPattern.setVisible(false);
			lblPattern.setVisible(false);
			txtPattern.setText("");
		}
	}
	
	/**
	 * Builds the relative portioning editor: start and end values, start and end occurrences and
	 * the side, plus a test row. Every change writes all five parts to the condition's substring.
	 */
	private void createRelativeComposite()
	{
		Composite relativeComposite = new Composite(portioningViewForm, SWT.NONE);
		relativeComposite.setLayout(new FormLayout());
		
		Label lblStartValue = new Label(relativeComposite, SWT.LEFT);
		lblStartValue.setText(LocalizedText.getLocalizedString("LBL_START_VAL"));
		
		txtStartValue = new Text(relativeComposite,SWT.BORDER);
		txtStartValue.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent event) 
				{
					try
					{
						String key = LocalizedText.getGUIKey(cmbRelativeFrom.getText());
						// A key of LEFT is stored as PARSELEFT, so it matches the check for
						// relative instructions that is used when loading.
						if ("LEFT".equals(key)) key = "PARSELEFT";
						selectedCondition.setSubstring(key +
								 fieldSep +
						   		 txtStartOccurence.getText() + 
						   		 fieldSep + 
						   		 txtStartValue.getText() + 
						   		 fieldSep +
						   		 txtEndOccurence.getText() + 
						   		 fieldSep + 
						   		 txtEndValue.getText());
					}
					catch (Throwable t)
					{
						new ExceptionScreen(t); 
					}
				}				
			}
		);
	
		Label lblEndValue = new Label(relativeComposite, SWT.LEFT);
		lblEndValue.setText(LocalizedText.getLocalizedString("LBL_END_VAL"));

		txtEndValue = new Text(relativeComposite,SWT.BORDER);
		txtEndValue.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent event) 
				{
					try
					{
						String key = LocalizedText.getGUIKey(cmbRelativeFrom.getText());
						if ("LEFT".equals(key)) key = "PARSELEFT";
						selectedCondition.setSubstring(key +
								 fieldSep +
						   		 txtStartOccurence.getText() + 
						   		 fieldSep + 
						   		 txtStartValue.getText() + 
						   		 fieldSep +
						   		 txtEndOccurence.getText() + 
						   		 fieldSep + 
						   		 txtEndValue.getText());
					}
					catch (Throwable t)
					{
						new ExceptionScreen(t); 
					}
				}				
			}
		);
		
		Label lblStartOccurence = new Label(relativeComposite, SWT.LEFT);
		lblStartOccurence.setText(LocalizedText.getLocalizedString("LBL_START_OCCUR"));

		txtStartOccurence = new Text(relativeComposite,SWT.BORDER);
		txtStartOccurence.setTextLimit(9);
		txtStartOccurence.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent evt)
				{
					Utils.checkInteger(evt);
				}
			}
		);
		txtStartOccurence.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent event) 
				{
					try
					{
						// The parse only validates; on failure an error box appears, the box
						// resets to 0 and keeps focus, and the substring is not updated.
						int i = Integer.parseInt(txtStartOccurence.getText());
						String key = LocalizedText.getGUIKey(cmbRelativeFrom.getText());
						if ("LEFT".equals(key)) key = "PARSELEFT";
						selectedCondition.setSubstring(key +
								 fieldSep +
						   		 txtStartOccurence.getText() + 
						   		 fieldSep + 
						   		 txtStartValue.getText() + 
						   		 fieldSep +
						   		 txtEndOccurence.getText() + 
						   		 fieldSep + 
						   		 txtEndValue.getText());
					}
					catch (Exception e)
					{
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			    		box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_START_OCCUR"));
			    		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			    		box.open();	
			    		txtStartOccurence.setText("0");
			    		txtStartOccurence.forceFocus();
					}
				}				
			}
		);
		
		Label lblEndOccurence = new Label(relativeComposite, SWT.LEFT);
		lblEndOccurence.setText(LocalizedText.getLocalizedString("LBL_END_OCCUR"));
	
		txtEndOccurence = new Text(relativeComposite,SWT.BORDER);
		txtEndOccurence.setTextLimit(9);
		txtEndOccurence.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent evt)
				{
					Utils.checkInteger(evt);
				}
			}
		);
		txtEndOccurence.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent event) 
				{
					try
					{
						int i = Integer.parseInt(txtEndOccurence.getText());
						String key = LocalizedText.getGUIKey(cmbRelativeFrom.getText());
						if ("LEFT".equals(key)) key = "PARSELEFT";
						selectedCondition.setSubstring(key +
								 fieldSep +
						   		 txtStartOccurence.getText() + 
						   		 fieldSep + 
						   		 txtStartValue.getText() + 
						   		 fieldSep +
						   		 txtEndOccurence.getText() + 
						   		 fieldSep + 
						   		 txtEndValue.getText());
					}
					catch (Exception e)
					{
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			    		box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_END_OCCUR"));
			    		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			    		box.open();	
			    		txtEndOccurence.setText("0");
			    		txtEndOccurence.forceFocus();
					}
				}				
			}
		);
		
		Label lblRelativeFrom = new Label(relativeComposite, SWT.LEFT);
		lblRelativeFrom.setText(LocalizedText.getLocalizedString("LBL_FROM"));
		
		cmbRelativeFrom = new Combo(relativeComposite,SWT.BORDER | SWT.READ_ONLY);
		cmbRelativeFrom.setItems(new String[]{LocalizedText.getLocalizedString("PARSELEFT"),
			   		LocalizedText.getLocalizedString("PARSERIGHT")});
		// The first item, the localized PARSELEFT, is the default side.
		cmbRelativeFrom.setText(cmbRelativeFrom.getItem(0));
		cmbRelativeFrom.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{  
				try
				{
					String key = LocalizedText.getGUIKey(cmbRelativeFrom.getText());
					if ("LEFT".equals(key))
					{
						key = "PARSELEFT";
					}
					selectedCondition.setSubstring(key +
							 fieldSep +
					   		 txtStartOccurence.getText() + 
					   		 fieldSep + 
					   		 txtStartValue.getText() + 
					   		 fieldSep +
					   		 txtEndOccurence.getText() + 
					   		 fieldSep + 
					   		 txtEndValue.getText());
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t); 
				}
			}
		});
		

		// YOU CAN TEST YOUR POSITION LOGIC HERE:
		Label lblTestHere = new Label(relativeComposite, SWT.LEFT);
		lblTestHere.setText(LocalizedText.getLocalizedString("LBL_YOU_CAN_TEST_YOUR_POSITION_LOGIC_HERE"));
		
		if (Utils.useEncodingForTestScreens())
		{
			lblEncoding = new Label(relativeComposite, SWT.NULL);
			lblEncoding.setText(LocalizedText.getLocalizedString("LBL_ENCODING"));
			
			cmbEncoding = new Combo(relativeComposite, SWT.BORDER | SWT.READ_ONLY);
			cmbEncoding.setItems(EncodingUtil.getInEncodings());
			try
			{
				cmbEncoding.remove(LocalizedText.getLocalizedString("JISAutoDetect"));
			}
			catch (Exception ex)
			{
			}
			cmbEncoding.select(0);
		}
		// TEST
		Label lblTestData = new Label(relativeComposite, SWT.LEFT);
		lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA"));
	
		txtTestData  = new Text(relativeComposite, SWT.BORDER);
		Button btnTestData = new Button(relativeComposite,SWT.PUSH);
		btnTestData.setText(LocalizedText.getLocalizedString("BTN_TEST_IT"));
		
		Label lblTestResult = new Label(relativeComposite, SWT.LEFT);
		lblTestResult.setText(LocalizedText.getLocalizedString("LBL_TEST_RESULT"));
	
		txtTestResult  = new Text(relativeComposite, SWT.BORDER);
		
		btnTestData.addListener (SWT.Selection, new Listener () 
		{
			public void handleEvent (Event event) 
			{  
				try
				{
					DataFormatUtil formatter = new DataFormatUtil();
					
					txtTestResult.setText("");
					String data = txtTestData.getText();
					String subInstr = getSubInstructions();
					if (subInstr != null)
					{
						try
						{ 
							String encoding = null;
							if (Utils.useEncodingForTestScreens())
							{
								encoding = LocalizedText.getGUIKey(cmbEncoding.getText());
								// this is needed to indicate to use the JVM default
								if ("DEFAULT_ENCODING".equals(encoding))
								{
									encoding = null;
								}
							}
							System.out.println("<RecordScreen> Attempting test using encoding: " + encoding);
							String result = formatter.getSubString(data,subInstr, encoding);
							txtTestResult.setText(result);							
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							String message = ex.getMessage();
							if (message!=null)
							{
								if (message.indexOf("For input string:") != 1)
								{
									message = GeneralUtil.replace(message,"For input string:",LocalizedText.getLocalizedString("FOR_INPUT_STRING"));
								}
							}
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TESTING") + " " + message);
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
						}
					}
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t); 
				}
			}
		});
		
		FormData data = new FormData();
		
	    data = new FormData();
		data.top = new FormAttachment(btnRelative, 5);
		data.left = new FormAttachment(0, 10);
		lblStartValue.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(btnRelative, 2);
		data.left = new FormAttachment(0, 150); 
		data.right = new FormAttachment(100, -10);
		txtStartValue.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtStartValue, 5);
		data.left = new FormAttachment(0, 10);
		lblEndValue.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(txtStartValue, 2);
		data.left = new FormAttachment(0, 150); 
		data.right = new FormAttachment(100, -10);
		txtEndValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtEndValue, 5);
		data.left = new FormAttachment(0, 10);
		lblStartOccurence.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtEndValue, 2);
		data.left = new FormAttachment(0, 150); 
		data.right = new FormAttachment(100, -10);
		txtStartOccurence.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(txtStartOccurence, 5);
		data.left = new FormAttachment(0, 10); 
		lblEndOccurence.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(txtStartOccurence, 2);
		data.left = new FormAttachment(0, 150); 
		data.right = new FormAttachment(100, -10);
		txtEndOccurence.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtEndOccurence, 5);
		data.left = new FormAttachment(0, 10);
		lblRelativeFrom.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(txtEndOccurence, 2);
		data.left = new FormAttachment(0, 150); 
		data.right = new FormAttachment(100, -10);
		cmbRelativeFrom.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblRelativeFrom, 10);
		data.left = new FormAttachment(0, 10); 
		lblTestHere.setLayoutData(data);

		if (Utils.useEncodingForTestScreens())
		{
			data = new FormData();
			data.top  = new FormAttachment(lblTestHere, 8);
			data.left = new FormAttachment(0, 10); 
			lblEncoding.setLayoutData(data);
			
			data = new FormData();
			data.top  = new FormAttachment(lblTestHere, 8);
			data.left   = new FormAttachment(0, 150); 
			data.right = new FormAttachment(100, -10);
			cmbEncoding.setLayoutData(data);
		}
		
		data = new FormData();
		data.top  = new FormAttachment(Utils.useEncodingForTestScreens() ? lblEncoding : lblTestHere, 8);
		data.left = new FormAttachment(0, 10); 
		lblTestData.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(Utils.useEncodingForTestScreens() ? lblEncoding : lblTestHere, 8);
		data.left  = new FormAttachment(0, 150); 
		data.right = new FormAttachment(100, -75);
		txtTestData.setLayoutData(data);

		data = new FormData();
		data.top   = new FormAttachment(Utils.useEncodingForTestScreens() ? lblEncoding : lblTestHere, 8);
		data.left  = new FormAttachment(txtTestData, 1); 
		data.right = new FormAttachment(100, -10);
		btnTestData.setLayoutData(data);
	
		data = new FormData();
		data.top  = new FormAttachment(txtTestData, 6);
		data.left = new FormAttachment(0, 10); 
		lblTestResult.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(txtTestData, 3);
		data.left = new FormAttachment(0, 150); 
		data.right = new FormAttachment(100, -10);
		txtTestResult.setLayoutData(data);
		
		
		portioningViewForm.setContent(relativeComposite);
		portioningViewForm.layout(true);
		data = (FormData)comparatorScopeViewForm.getLayoutData();
		data.height = 240;
		comparatorScopeViewForm.layout();
		singleCondComposite.layout();
		Utils.changeStyles(relativeComposite);
	}
	
	/**
	 * Adds the lengths of the direct Field children of the record's tree item. Lengths that do not
	 * parse, null included, are skipped: lengths 10, 5 and x give 15.
	 */
	private int calculateRecordLength()
	{
		int totalLength = 0;
		TreeItem[] children = recordTreeItem.getItems();
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				TreeItem child = children[i];
				if (child.getData() instanceof Field)
				{
					int length = 0;
					try
					{
						Field field = (Field)child.getData();
						String thisLength = field.getLength();
						length = Integer.parseInt(thisLength);
						totalLength = totalLength + length;
					}
					catch (NumberFormatException e){}
				}
			}
		}
		return totalLength;
	}
	
	/**
	 * Returns the operator suffix for group conditions, for example " (AND)" with the localized
	 * word. Leaves, and groups whose operator is neither AND nor OR, get an empty string.
	 */
	private String getAndOrGuiText(Condition c)
	{
		String result = "";
		
		if (c.isConditionGroup || (c.getConditionList()!=null && c.getConditionList().size() > 0))
		{
			if ("AND".equals(c.getChildOperator()))
			{
				result = " (" + LocalizedText.getLocalizedString("BTN_AND") + ")";
			}
			else if ("OR".equals(c.getChildOperator()))
			{
				result = " (" + LocalizedText.getLocalizedString("BTN_OR") + ")";
			}
		}
		return result;
	}

	/**
	 * Makes sure the record has a constant Field to hold the segment id. A blank value or either
	 * localized prompt stores null; any other text is stored as typed.
	 */
	private void saveHL7SegmentId()
	{
		try
		{
			if (record.getField() == null)
			{
				Field hl7Field = new Field();
				hl7Field.setFieldType("CONSTANT");
				record.setField(hl7Field);
			}
			String segId = cmbHL7SegmentId.getText();
			if (segId == null || 
				segId.equals(LocalizedText.getLocalizedString("SELECT")) || 
				segId.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
				segId.trim().length() == 0)
			{
				record.getField().setValue(null);
			}
			else
			{
				record.getField().setValue(cmbHL7SegmentId.getText());
			}
		}
		catch (Throwable t)
		{
			new ExceptionScreen(t); 
		}
	}
	
	/**
	 * Makes sure the record has a constant Field, then shows its value. A null value selects the
	 * first combo entry instead.
	 */
	private void loadHL7SegmentId()
	{
		try
		{
			if (record.getField() == null)
			{
				Field hl7Field = new Field();
				hl7Field.setFieldType("CONSTANT");
				record.setField(hl7Field);
			}
			String segId = record.getField().getValue();
			if (segId == null)
			{
				cmbHL7SegmentId.select(0);
			}
			else
			{
				cmbHL7SegmentId.setText(segId);
			}
		}
		catch (Throwable t)
		{
			new ExceptionScreen(t); 
		}
	}
	
	/**
	 * Copies the three EDI properties into their boxes, showing null values as empty text.
	 */
	private void loadEDIProperties(){
		try{
			if (record.getPositionNumber() == null)
			{
				txtPositionNumber.setText("");
			}
			else
			{
				txtPositionNumber.setText(record.getPositionNumber());
			}
			if (record.getSegmentId() == null)
			{
				txtSegmentId.setText("");
			}
			else
			{
				txtSegmentId.setText(record.getSegmentId());
			}
			if (record.getLoopId() == null)
			{
				txtLoopId.setText("");
			}
			else
			{
				txtLoopId.setText(record.getLoopId());
			}
		}
		catch (Throwable t)
		{
			new ExceptionScreen(t); 
		}
	}
	
	/**
	 * Looks up the selected comparator item in the map and stores its outline level and position
	 * on the given condition. No selection, a missing entry or any exception stores level 0 and
	 * number 0.
	 */
	private void setSelectedComparatorTreeItemIndex(Condition selectedCondition)
	{
		String groupLevel = "0";
		int fieldNum = 0;
		
		try{
			if(selectedComparatorTreeItem != null && comparatorFieldTreeItemMap !=null && !comparatorFieldTreeItemMap.isEmpty())
			{
	   	    	if(comparatorFieldTreeItemMap.get(selectedComparatorTreeItem) == null){
	   	    		fieldNum = 0;
	   	    		groupLevel = "0";
	   	    	}else{
	   	    		groupLevel = comparatorFieldTreeItemMap.get(selectedComparatorTreeItem)[0];
	   	    		fieldNum = Integer.valueOf(comparatorFieldTreeItemMap.get(selectedComparatorTreeItem)[1]);
	   	    	}
			}else{
				fieldNum = 0;
	    		groupLevel = "0";
			}
		}catch(Exception exe){
			fieldNum = 0;
	    	groupLevel = "0";
		}
		selectedCondition.setFieldOutlineLevel(groupLevel);
		selectedCondition.setFieldNum(fieldNum);
	}

	/**
	 * Returns the item just before the selection in pre-order, for example index 2 when the
	 * selection is at index 3. A selection at index 0, one not in the list, or any exception
	 * returns the selection itself.
	 */
	private TreeItem getSelectedComparatorTreeItemMinusOne()
	{
		try{
			if(selectedComparatorTreeItem != null && comparatorFieldTreeItemArrayList !=null && !comparatorFieldTreeItemArrayList.isEmpty())
			{
	   	    	if(comparatorFieldTreeItemArrayList.indexOf(selectedComparatorTreeItem) == -1 || 
	   	    		comparatorFieldTreeItemArrayList.indexOf(selectedComparatorTreeItem) == 0){
	   	    		return selectedComparatorTreeItem;
	   	    	}else{
	   	    		int index = comparatorFieldTreeItemArrayList.indexOf(selectedComparatorTreeItem)-1;
	   	    		return comparatorFieldTreeItemArrayList.get(index);
	   	    	}
			}else{
	    		return selectedComparatorTreeItem;
			}
		}catch(Exception exe){
    		return selectedComparatorTreeItem;
		}
	}
}
