package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/*
 * Dialog for editing the advanced properties of an outbound field, a trading partner field,
 * a variable or a GetData step. Builds the dialog shell, its tabs, and its OK, Cancel,
 * Clear and Help buttons.
 */
public class AdvancedPropertiesDialog  {

	//gui components
	Shell shell;
	TabFolder tabFolder;
	TabItem fieldPortioningTab;
	TabItem strippingTab;
	TabItem replacementTab;
	TabItem alphaMaskTab;
	TabItem conversionTab;
	TabItem getDataTab;
	
	HashMap tempMap;
	Button btnRelativeLeniant;

	
	Button btnHelp;
	Button btnRegExHelp2;
	Text txtStartingPosition;
	Text txtEndingPosition;
	Text txtStartValue;
	Text txtEndValue;
	Text txtStartOccurence;
	Text txtEndOccurence;
	Text txtJsonPath;
	Text txtXPath;
	Text txtRegex;
	Combo cmbExactFrom;
	Combo cmbRelativeFrom;
	Combo cmbFeature;
	Combo cmbNameSpace;
	
	Label lblPortioningEncoding = null;
	Combo cmbPortioningEncoding = null;
	
	Label lblWarning = null;
	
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
	public Button btnSessionVar3;
	public Button btnSessionVar4;
	
	//Stripping
	TreeItem lastSelectedStripItem;
	public Tree strippingTree;
	public Text txtValueToStrip;

	public Button btnVerbatimStrip;
	
	public Button btnRegExStrip;

	//Conversion
	Combo cmbConversion;
	
	Label lblTimeGRT;
	Label lblTimeGRTSEC;
	Label lblAdvancedGetDataPlugin;
	Label lblTimeMax;
	Label lblTimeMaxSEC;
	Text txtTimeGRT;
	Text txtAdvancedGetDataPlugin;
	Text txtTimeMax;
	Label lblSortBy;
	public Combo cmbSortBy;
	public Combo cmbSortOrder;


	public final static int OUTBOUND_FIELD = 0;
	public final static int OUTBOUND_TRADING_PARTNER_FIELD = 1;
	public final static int VARIABLE = 2;
	public final static int GETDATA = 3;

	protected String fieldSep = Character.toString('\u001F');
	int type;
	Object object;
	Button btnDone;
	Button btnCancel;
	Button btnClearAll;
	Button btnAdvancedProperties;
	
	/**
	 * Constructor
	 */
	public AdvancedPropertiesDialog(int t, Object o, Button btn) {
	
		type = t;
		object = o;

		tempMap = new HashMap();	
		
		btnAdvancedProperties = btn;

		Display display = (Display) Session.getAttribute("DISPLAY");
		
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setText(LocalizedText.getLocalizedString("TIT_ADV_PROP_DIALOG"));
		shell.setSize(650, 650);
		
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);

		shell.setLocation(x, y);	

		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				// A traverse detail of 2 closes the dialog the same way Cancel does, and nothing
				// is saved.
				if(e.detail == 2) {
					shell.dispose();
				}
			}
		});
			
		tabFolder = new TabFolder (shell, SWT.NONE);

			// Replacement and stripping tabs are shown only for ALPHA fields. A non-ALPHA type,
			// including a missing FIELDTYPE, hides both.
			boolean showReplacmentTab = true;
			boolean showJsonTab = false;
			boolean showXpathTab = false;
			boolean showGetDataTabOnly = false;

			// This is a separate if, not part of the else-if chain below. That is harmless because
			// type matches at most one constant.
			if(type == OUTBOUND_FIELD) {
				
				Field field = (Field) object;
				if(!"ALPHA".equals(field.getFieldType())) {
					showReplacmentTab = false; 
				}
			}
			
			if(type == OUTBOUND_TRADING_PARTNER_FIELD) {
				
				HashMap fieldMap = (HashMap) object;
				if(!"ALPHA".equals(fieldMap.get("FIELDTYPE"))) {
					showReplacmentTab = false;
				}

			} else if(type == VARIABLE) {
				
				Variable var = (Variable) object;
				HashMap fieldMap = var.getFieldMap();
				if(!"ALPHA".equals(fieldMap.get("FIELDTYPE"))) {
					showReplacmentTab = false;
				}

			} else if(type == GETDATA) {
				
				showGetDataTabOnly = true;
			}
		
		// GETDATA gets only its own tab. Every other type gets portioning, alpha mask and
		// conversion, plus replacement and stripping when showReplacmentTab is set.
		if(showGetDataTabOnly) {
			getDataTab = new TabItem (tabFolder, SWT.PUSH);
			getDataTab.setText(LocalizedText.getLocalizedString("TAB_GETDATA"));
			getDataTab.setImage(ImageManager.imgViewerIcon16);
		} else {
			fieldPortioningTab = new TabItem (tabFolder, SWT.PUSH);
			fieldPortioningTab.setText(LocalizedText.getLocalizedString("TAB_FLD_PORTIONING"));
			fieldPortioningTab.setImage(ImageManager.imgViewerIcon16);
	
			if(showReplacmentTab) {
				replacementTab = new TabItem (tabFolder, SWT.NONE);
				replacementTab.setText(LocalizedText.getLocalizedString("TAB_REPLACEMENT"));
				replacementTab.setImage(ImageManager.imgViewerIcon16);
				
				strippingTab = new TabItem (tabFolder, SWT.PUSH);
				strippingTab.setText(LocalizedText.getLocalizedString("TAB_STRIPPING"));			
				strippingTab.setImage(ImageManager.imgViewerIcon16);
			}

			alphaMaskTab = new TabItem (tabFolder, SWT.PUSH);
			alphaMaskTab.setText(LocalizedText.getLocalizedString("TAB_ALPHA_MSK"));
			alphaMaskTab.setImage(ImageManager.imgViewerIcon16);
	
			conversionTab = new TabItem (tabFolder, SWT.PUSH);
			conversionTab.setText(LocalizedText.getLocalizedString("TAB_CONVERSION"));
			conversionTab.setImage(ImageManager.imgViewerIcon16);
		}

		//Help
		Button btnHelp = new Button(shell, SWT.PUSH);
		btnHelp.setText(LocalizedText.getLocalizedString("HELP"));
		btnHelp.setImage(ImageManager.imgHelp16);		
		btnHelp.addListener (SWT.Selection, new Listener () {
		
			public void handleEvent (Event event) {
		
				int index = tabFolder.getSelectionIndex();
												
				// TabItem.toString() has the form "TabItem {text}"
				String helpFile = tabFolder.getItem(index).toString();
				// The tab's label is cut out of TabItem.toString(), which depends on that string
				// having the form "TabItem {text}". If there is no brace, indexOf returns -1 and
				// substring throws.
				String selectedTab = helpFile.substring(
						helpFile.indexOf('{') + 1, helpFile.indexOf('}')).trim();
				
				System.out.println(selectedTab);
				System.out.println(LocalizedText.getLocalizedString("TAB_FLD_PORTIONING"));

				// The tab is matched by its localized label, so each branch has to use the same
				// key that named the tab when it was built. A tab with no match leaves helpFile as
				// the raw toString() text, and that text is what gets passed to HelpDialog.
				if(selectedTab.equals(LocalizedText.getLocalizedString("TAB_FLD_PORTIONING"))) {
					helpFile = "adv_field_portioning.html";
	
				} else if(selectedTab.equals(LocalizedText.getLocalizedString("TAB_REPLACEMENT"))) {
					helpFile = "adv_replacements.html";
					
				} else if(selectedTab.equals(LocalizedText.getLocalizedString("TAB_STRIPPING"))) {
					helpFile = "adv_stripping.html";	
				
				} else if(selectedTab.equals(LocalizedText.getLocalizedString("TAB_ALPHA_MSK"))) {
					helpFile = "adv_alphamask.html";
					
				} else if(selectedTab.equals(LocalizedText.getLocalizedString("TAB_CONVERSION"))) {
					helpFile = "adv_conversion_functions.html";	
					
				} else if(selectedTab.equals(LocalizedText.getLocalizedString("TAB_GETDATA"))) {
					helpFile = "adv_getdata_properties.html";	
				}
				
				new com.norsalor.bridgegate.gui.comp.HelpDialog(helpFile);		
			}	
		});

		//Clear all
		btnClearAll = new Button(shell, SWT.PUSH);
		btnClearAll.setText(LocalizedText.getLocalizedString("BTN_CLEAR_ADVANCED_PROPS"));
		btnClearAll.addListener (SWT.Selection, new Listener () {			
			public void handleEvent (Event event) {
			
				// Clear all deletes the stored advanced properties right away and closes the
				// dialog, without a separate OK. It does not touch tempMap.
				if(type == OUTBOUND_FIELD) {
					Field field = (Field) object;
					field.setSubString(null);
					// A Field clears all replacements and strips with one setter, because the two
					// are stored together in REPLACE.
					field.setReplaceString(null);
					field.setMask(null);				
					field.setConversionFunction(null);
					
					btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(
							field.getTemplateAttribs()));
			
				} else if(type == OUTBOUND_TRADING_PARTNER_FIELD) {
					HashMap fieldMap = (HashMap) object;
					fieldMap.remove("SUBSTRING");
					fieldMap.remove("REPLACE");
					fieldMap.remove("MASK");				
					fieldMap.remove("FUNCTION");
					
					btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
			
				} else if(type == VARIABLE) {
					Variable var = (Variable) object;
					HashMap fieldMap = var.getFieldMap();
					fieldMap.remove("SUBSTRING");
					fieldMap.remove("REPLACE");
					fieldMap.remove("MASK");				
					fieldMap.remove("FUNCTION");
					btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
					
				} else if(type == GETDATA) {
					GetData gd = (GetData) object;
					HashMap adapterAttributeMap = gd.getAdapterAttribMap();

					adapterAttributeMap.remove("FILETIME_FILTER");
					adapterAttributeMap.remove("FILETIME_FILTER_MAX");
					adapterAttributeMap.remove("SORT_BY");
					adapterAttributeMap.remove("SORT_ORDER");
					adapterAttributeMap.remove("FILE_FILTER_PLUGIN");
					btnAdvancedProperties.setText(
							Utils.setAdvancedPropertiesButtonText(adapterAttributeMap));
				}
				// Both the Clear all and OK listeners refresh the caller's button text before
				// disposing, so the summary matches the new stored values.
				shell.dispose();			
			}	
		});

		//Done 
		btnDone = new Button(shell, SWT.PUSH);
		btnDone.setText(LocalizedText.getLocalizedString("BTN_OK"));
		btnDone.addListener (SWT.Selection, new Listener () {
		
			public void handleEvent (Event event) {

				// OK copies tempMap into the edited object according to type. Cancel and Escape
				// dispose without copying, so any edits are lost.
				if(type == OUTBOUND_FIELD) {

					Field field = (Field) object;
					field.setSubString((String) tempMap.get("SUBSTRING"));

					// tempMap only gets REPLACE or STRIPS from the replacement and stripping tabs.
					// The loading block below never seeds them, so a missing value becomes "".
					String replace = tempMap.get("REPLACE") != null ? 
							(String) tempMap.get("REPLACE") : "";

					String strips = tempMap.get("STRIPS") != null ? 
							(String) tempMap.get("STRIPS") : "";

					// Replacements and strips are kept apart in tempMap but stored as one string,
					// with strips after replacements. When either is missing it counts as "", so
					// both missing stores "" rather than null.
					field.setReplaceString(replace + strips); 

					field.setMask((String) tempMap.get("MASK"));				
					field.setConversionFunction((String) tempMap.get("FUNCTION"));

					btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(
							field.getTemplateAttribs()));

				} else if(type == OUTBOUND_TRADING_PARTNER_FIELD) {

					HashMap fieldMap = (HashMap) object;
					fieldMap.put("SUBSTRING", tempMap.get("SUBSTRING"));

					String replace = tempMap.get("REPLACE") != null ? 
							(String) tempMap.get("REPLACE") : "";

					String strips = tempMap.get("STRIPS") != null ? 
							(String) tempMap.get("STRIPS") : "";

					fieldMap.put("REPLACE", replace + strips); 

					fieldMap.put("MASK", tempMap.get("MASK"));				
					fieldMap.put("FUNCTION", tempMap.get("FUNCTION"));

					btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));

				} else if(type == VARIABLE) {

					Variable var = (Variable) object;
					HashMap fieldMap = var.getFieldMap();

					fieldMap.put("SUBSTRING", tempMap.get("SUBSTRING"));

					String replace = tempMap.get("REPLACE") != null ? 
							(String) tempMap.get("REPLACE") : "";

					String strips = tempMap.get("STRIPS") != null ? 
							(String) tempMap.get("STRIPS") : "";

					fieldMap.put("REPLACE", replace + strips); 					
					fieldMap.put("MASK", tempMap.get("MASK"));				
					fieldMap.put("FUNCTION", tempMap.get("FUNCTION"));

					btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));					

				} else if(type == GETDATA) {

					GetData gd = (GetData) object;
					HashMap adapterAttributeMap = gd.getAdapterAttribMap();
	
					// A missing file-time filter is stored as "0" rather than left out. This
					// matches the default used when tempMap is loaded.
					adapterAttributeMap.put("FILETIME_FILTER", 
							tempMap.get("FILETIME_FILTER") != null ? 
							(String) tempMap.get("FILETIME_FILTER") : "0");

					adapterAttributeMap.put("FILETIME_FILTER_MAX", 
							tempMap.get("FILETIME_FILTER_MAX") != null ? 
							(String) tempMap.get("FILETIME_FILTER_MAX") : "0");

					adapterAttributeMap.put("SORT_BY", tempMap.get("SORT_BY"));
					adapterAttributeMap.put("SORT_ORDER", tempMap.get("SORT_ORDER"));
					// An empty or null plugin name removes the key from the adapter map, so no
					// blank FILE_FILTER_PLUGIN attribute is ever stored.
					String pluginName = (String) tempMap.get("FILE_FILTER_PLUGIN");
					if(pluginName != null && !pluginName.isEmpty()) {
						adapterAttributeMap.put("FILE_FILTER_PLUGIN", pluginName);
					} else {
						adapterAttributeMap.remove("FILE_FILTER_PLUGIN");
					}

					btnAdvancedProperties.setText(
							Utils.setAdvancedPropertiesButtonText(adapterAttributeMap));
				}
				
				shell.dispose();			
			}	
		});
		
		//Cancel
		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener (SWT.Selection, new Listener () {			
			public void handleEvent (Event event) {
				shell.dispose();			
			}	
		});
				
		// This seeds tempMap from the edited object before the tabs are created. The tab builders
		// below can therefore read the current values, and OK can write them back unchanged if
		// nothing is edited.
		if(type == OUTBOUND_FIELD) {
			Field field = (Field) object;
			// The return value is discarded, so only the side effects of this call matter here.
			VariableList.getLocalizedVariableActions(true);
			tempMap.put("SUBSTRING", field.getSubString());
			tempMap.put("MASK", field.getMask());				
			tempMap.put("FUNCTION", field.getConversionFunction());
				
		} else if(type == VARIABLE) {
			Variable var = (Variable) object;
			HashMap fieldMap = var.getFieldMap();
			tempMap.put("SUBSTRING", fieldMap.get("SUBSTRING"));
			tempMap.put("MASK", fieldMap.get("MASK"));				
			tempMap.put("FUNCTION", fieldMap.get("FUNCTION"));
				
		} else if(type == OUTBOUND_TRADING_PARTNER_FIELD) {
			HashMap fieldMap = (HashMap) object;
			tempMap.put("SUBSTRING", fieldMap.get("SUBSTRING"));
			tempMap.put("MASK", fieldMap.get("MASK"));				
			tempMap.put("FUNCTION", fieldMap.get("FUNCTION"));

		} else if(type == GETDATA) {
				GetData gd = (GetData) object;
				HashMap adapterAttributeMap = gd.getAdapterAttribMap();
				// A missing file-time bound becomes "0" here too, so the GetData tab always sees a
				// value for both FILETIME_FILTER and FILETIME_FILTER_MAX.
				tempMap.put("FILETIME_FILTER", 
						adapterAttributeMap.get("FILETIME_FILTER") != null ? 
						(String) adapterAttributeMap.get("FILETIME_FILTER") : "0");
				tempMap.put("FILETIME_FILTER_MAX", 
						adapterAttributeMap.get("FILETIME_FILTER_MAX") != null ? 
								(String) adapterAttributeMap.get("FILETIME_FILTER_MAX") : "0");

				tempMap.put("SORT_BY", adapterAttributeMap.get("SORT_BY"));
				tempMap.put("SORT_ORDER", adapterAttributeMap.get("SORT_ORDER"));
				String pluginName = (String) adapterAttributeMap.get("FILE_FILTER_PLUGIN");
				// The plugin key is copied only when it is non-empty, which matches the rule OK
				// uses when writing it back.
				if(pluginName != null && !pluginName.isEmpty()) {
					tempMap.put("FILE_FILTER_PLUGIN", pluginName);
				}
		}

		// The create calls follow the same conditions as the TabItem creation above. Calling one
		// for a tab that was never created would leave it with a null item.
		if(showGetDataTabOnly) {
			createGetDataTab();
		} else {
			createFieldPortioningTab();
	
			if(showReplacmentTab) {
				createReplacementTab();
				createStrippingTab();
			}
			
			createAlphaMaskTab();	
			createConversionTab();
		}

		FormLayout form = new FormLayout();
		shell.setLayout (form);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);		
		data.right = new FormAttachment(100, -10);
		// The tab folder stops 35 pixels above the bottom, leaving a row for the 22-pixel-high
		// buttons, which are placed 25 pixels from the bottom.
		data.bottom = new FormAttachment(100, -35);
		tabFolder.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(100, -75);
		data.height = 22;
		data.width = 70;
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		// Cancel is fixed at the bottom-right. OK sits 4 pixels to its left, and Clear all
		// stretches from x=210 up to OK.
		data.right = new FormAttachment(btnCancel, -4);
		data.height = 22;
		data.width = 70;
		btnDone.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(btnDone, -4);
		data.left = new FormAttachment(0, 210);
		data.height = 22;
		btnClearAll.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(0, 10);
		data.width = 80;
		data.height = 22;
		btnHelp.setLayoutData(data);

		// The dialog registers itself in the session before it opens, so code run from its tabs
		// can look it up.
		Session.setAttribute("ADVANCED_PROPS_SCREEN", this);
		
		shell.setDefaultButton(btnDone);

		Utils.changeStyles(shell);
		shell.open();

		// The constructor blocks here, running the event loop until the shell is disposed. Callers
		// resume only after OK, Cancel, Clear all or Escape.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}
}
