/*
 * Builds and runs a modal SWT dialog that edits the advanced output options of one target, chosen
 * by `type`: an outbound Field, a trading-partner field map, a Variable's field map, or a GetData
 * step's adapter attributes. The constructor copies the target's current settings into `tempMap`,
 * builds only the tabs that suit the target, and then runs its own event loop until the shell is
 * disposed. Tab listeners write each edit into `tempMap` as it happens. OK copies `tempMap` back
 * into the target, Clear removes the settings from the target, and Cancel or Escape closes without
 * writing. Portioning, replacement and stripping settings are stored as strings of fields split by
 * control characters. The tabs parse these strings when they load and rebuild them from widget
 * text, so the builders and parsers must agree on that format.
 */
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
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.EncodingUtil;
import com.norsalor.util.GeneralUtil;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import com.norsalor.bridgegate.Replace;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import java.util.StringTokenizer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import java.util.Locale;
import com.norsalor.bridgegate.DataFormatter;
import java.math.BigDecimal;

/*
 * Dialog for editing the advanced properties of an outbound field, a trading partner field,
 * a variable or a GetData step. Builds the dialog shell, its tabs, and its OK, Cancel,
 * Clear and Help buttons.
 */
public class AdvancedPropertiesDialog  {

	/*
	 * Form Elements Ends Here
	 */

	//gui components
	Shell shell;
	/*
	 * Form Elements Starts Here
	 */

	// Tab Objects (Advanced Global Options)
	TabFolder tabFolder;
	/**
	 * These tab items are created only when the constructor's flags call for them; the rest stay
	 * null. The matching create*Tab method is called only for tabs that exist, because each one
	 * calls setControl on its own item.
	 */
	TabItem fieldPortioningTab;
	TabItem strippingTab;
	TabItem replacementTab;
	TabItem alphaMaskTab;
	TabItem conversionTab;
	TabItem getDataTab;
	
	/**
	 * Holds the latest instruction under the single key "SUBSTRING"; each verify method replaces it.
	 * Raw map keyed by option name; values are cast to String when read, so anything stored under
	 * these keys must be a String.
	 */
	HashMap tempMap;
	/**
	 * While checked, this box appends one more fieldSep-separated field holding "true" to the
	 * relative-portioning instruction. On load, any sixth field in that instruction turns the box
	 * on.
	 */
	Button btnRelativeLeniant;

	
	Button btnHelp;
	Button btnRegExHelp2;
	/**
	 * The two exact-portioning inputs hold a start position and a character count. Both are
	 * limited to nine digits and are checked on focus loss by verifyStartingPosition and
	 * verifyEndingPosition.
	 */
	Text txtStartingPosition;
	Text txtEndingPosition;
	/**
	 * These are the relative-portioning inputs. The start and end values are free text; the two
	 * occurrence fields take integers only. Together with cmbRelativeFrom they make up the
	 * PARSELEFT or PARSERIGHT instruction.
	 */
	Text txtStartValue;
	Text txtEndValue;
	Text txtStartOccurence;
	Text txtEndOccurence;
	/**
	 * These hold the JSONPath, XPath and regular-expression instructions. Each one shares its
	 * on-screen position with the other portioning controls, and visibility decides which set
	 * shows.
	 */
	Text txtJsonPath;
	Text txtXPath;
	Text txtRegex;
	/**
	 * Left or right choices for exact and relative portioning. The localized "LEFT" text is
	 * compared against them to pick the stored method name.
	 */
	Combo cmbExactFrom;
	Combo cmbRelativeFrom;
	/**
	 * Selects the portioning method. Its localized text is turned back into a key with
	 * LocalizedText.getGUIKey before any comparison, so the logic works the same in every locale.
	 */
	Combo cmbFeature;
	Combo cmbNameSpace;
	
	/**
	 * The encoding label and combo for the portioning test exist only when
	 * Utils.useEncodingForTestScreens() is true; otherwise they stay null. Every use of them is
	 * guarded by the same call.
	 */
	Label lblPortioningEncoding = null;
	Combo cmbPortioningEncoding = null;
	
	/**
	 * Warning line shown in red on the portioning tab. Empty text means the last check passed, and
	 * the chained focus handlers read its length to decide whether to run the next check.
	 */
	Label lblWarning = null;
	
	/**
	 * Row of replacementTree that the editing fields and radio buttons write back into. It is set
	 * by selectReplacement and checked for disposal before use, because rows can be removed while
	 * it is held.
	 */
	TreeItem lastSelectedReplacementItem;
	/**
	 * The text of each row in this tree is the only copy of a replacement entry.
	 * recreateReplacements parses the row text back into the stored format, so the row-text layout
	 * and that parser must change together.
	 */
	public Tree replacementTree;

	/**
	 * Editors for the selected replacement row. They stay disabled until selectReplacement finds a
	 * selected row.
	 */
	public Text txtValueToReplace;

	public Text txtReplacementValue;
	
	/**
	 * This help button sits on the replacement tab, and its label follows the selected replacement
	 * mode. The four radio buttons below it share one parent, so SWT keeps exactly one of them
	 * selected.
	 */
	public Button btnRegExHelp;
	public Button btnVerbatimReplace;

	public Button btnRegExReplace;
	
	public Button btnXPathReplace;
	public Button btnJSONPathReplace;

	/**
	 * btnDelimiter1 and btnDelimiter2 open a ConstantValueDialog that fills the value or
	 * replacement field. btnSessionVar1 and btnSessionVar2 open the session-variable wizards for
	 * those same fields. btnSessionVar3 and btnSessionVar4 do the same for the JSONPath and XPath
	 * fields on the portioning tab.
	 */
	public Button btnDelimiter1;
	public Button btnDelimiter2;	

	public Button btnSessionVar1;
	public Button btnSessionVar2;
	public Button btnSessionVar3;
	public Button btnSessionVar4;
	
	//Stripping
	TreeItem lastSelectedStripItem;
	/**
	 * Each row of this tree reads "value [TAG]", where the tag is localized. recreateStrips turns
	 * the rows back into entries whose replacement part is empty.
	 */
	public Tree strippingTree;
	public Text txtValueToStrip;

	public Button btnVerbatimStrip;
	
	public Button btnRegExStrip;

	//Conversion
	Combo cmbConversion;
	
	// Tab Get Data Objects (Advanced Global Options)
	Label lblTimeGRT;
	/**
	 * Widgets of the GetData tab. They are created only for GETDATA dialogs and edit the file-time
	 * filters, sort settings and plugin name in tempMap.
	 */
	Label lblTimeGRTSEC;
	Label lblAdvancedGetDataPlugin;
	Label lblTimeMax;
	Label lblTimeMaxSEC;
	Text txtTimeGRT;
	Text txtAdvancedGetDataPlugin;
	Text txtTimeMax;
	Label lblSortBy;
	// General
	public Combo cmbSortBy;
	/**
	 * Sort order choices "ASC" and "DESC". The chosen text is stored as-is under SORT_ORDER.
	 */
	public Combo cmbSortOrder;


	/**
	 * Values accepted for `type`. The replacement, stripping and conversion code compares against
	 * the same numbers as literals 0, 1, 2 and 3, so these four values must stay as they are.
	 */
	public final static int OUTBOUND_FIELD = 0;
	public final static int OUTBOUND_TRADING_PARTNER_FIELD = 1;
	public final static int VARIABLE = 2;
	public final static int GETDATA = 3;

	/**
	 * ASCII unit separator character. It is used as the field delimiter inside the SUBSTRING value,
	 * so typed values can contain ordinary punctuation without splitting the record.
	 * The ASCII unit separator joins the fields of every instruction string, so typed text is
	 * unlikely to contain it; parsers must split on this same character.
	 */
	protected String fieldSep = Character.toString('\u001F');
	// 0 = Field, 1 = field map, 2 = Variable
	int type;
	/**
	 * Its runtime class depends on `type`: Field for 0, HashMap for 1, Variable for 2, GetData for
	 * 3. Every use casts it without checking, so a mismatched pair fails with a
	 * ClassCastException.
	 */
	Object object;
	Button btnDone;
	Button btnCancel;
	/**
	 * Removes the advanced settings straight from the target, without going through tempMap, and
	 * closes the dialog.
	 */
	Button btnClearAll;
	/**
	 * Button on the calling screen. Its label is recomputed after OK or Clear, and the conversion
	 * test reads its INBOUND_TYPE, INBOUND_PATTERN and TIMEZONE data values.
	 */
	Button btnAdvancedProperties;
	
	/**
	 * Constructor
	 */
	public AdvancedPropertiesDialog(int dialogType, Object dialogObject, Button btn) {
	
		// Both fields must be set before anything else, because the tab-choice logic, the preload
		// of tempMap and every listener branch on them.
		type = dialogType;
		object = dialogObject;

		// Created before any tab is built, because each create*Tab method reads its starting
		// values from this map.
		tempMap = new HashMap();	
		
		btnAdvancedProperties = btn;

		// The shared Display is taken from the Session. It is reused below for the modal event
		// loop.
		Display display = (Display) Session.getAttribute("DISPLAY");
		
		// APPLICATION_MODAL blocks input to the other windows of the application while this dialog
		// is open. RESIZE lets the form layout below stretch the tabs with the shell.
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setText(LocalizedText.getLocalizedString("TIT_ADV_PROP_DIALOG"));
		shell.setSize(650, 650);
		
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// The size must be set first, because the bounds read here feed XMLEditor's centering
		// math. Their width and height, 650 by 650, are passed to get a top-left point that
		// centers the dialog on the workbench.
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);

		shell.setLocation(x, y);	

		// The Traverse event is where SWT reports the Escape key. Disposing here ends the event
		// loop at the end of the constructor.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				// Escape closes the dialog the same way Cancel does, and nothing
				// is saved.
				if(e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});
			
		tabFolder = new TabFolder (shell, SWT.NONE);

			// Replacement and stripping are offered only for ALPHA targets. GETDATA switches to a
			// layout that has the GetData tab and nothing else.
			boolean showReplacmentTab = true;
			boolean showJsonTab = false;
			boolean showXpathTab = false;
			boolean showGetDataTabOnly = false;

			// A Field whose type is anything other than "ALPHA", including null, loses the
			// replacement and stripping tabs. The same rule is applied to the map-based targets
			// below through their FIELDTYPE entry.
			if(type == OUTBOUND_FIELD) {
				
				Field field = (Field) object;
				if(!"ALPHA".equals(field.getFieldType())) {
					showReplacmentTab = false; 
				}
			}
			
			// This starts a separate if chain, so an OUTBOUND_FIELD dialog also runs through these
			// tests. None of them match a type of 0, so it only affects other types.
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
		
		// Tabs are added in creation order, so for an ALPHA target the order is portioning,
		// replacement, stripping, alpha mask, conversion. The Help handler finds the tab by its
		// title, not its position.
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
		
				// The title is cut out of the item's toString text rather than read with getText.
				// The text between the braces is then matched against each localized tab title.
				int index = tabFolder.getSelectionIndex();
												
				// TabItem.toString() has the form "TabItem {text}"
				String helpFile = tabFolder.getItem(index).toString();
				String selectedTab = helpFile.substring(
						helpFile.indexOf('{') + 1, helpFile.indexOf('}')).trim();
				
				// Debug output of the matched title and the portioning title, sent to standard
				// output.
				System.out.println(selectedTab);
				System.out.println(LocalizedText.getLocalizedString("TAB_FLD_PORTIONING"));

				// Each tab that can be created has one branch here, and each branch maps to its
				// own HTML help page passed to HelpDialog.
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
			
				// Clearing works on the live target, not on tempMap. A Field gets null for its
				// substring, replace string, mask and conversion function; the map-based targets
				// lose the matching keys; GETDATA loses its five filter and sort keys.
				if(type == OUTBOUND_FIELD) {
					Field field = (Field) object;
					field.setSubString(null);
					field.setReplaceString(null);
					field.setMask(null);				
					field.setConversionFunction(null);
					
					// The caller's button label is rebuilt from the cleared attributes, so it
					// stops showing that advanced properties are set.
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
				// Closing right away means the cleared state cannot be combined with other edits
				// made in this dialog.
				shell.dispose();			
			}	
		});

		//Done 
		btnDone = new Button(shell, SWT.PUSH);
		btnDone.setText(LocalizedText.getLocalizedString("BTN_OK"));
		btnDone.addListener (SWT.Selection, new Listener () {
		
			public void handleEvent (Event event) {

				// Each branch copies tempMap into the target. For map targets, missing values are
				// stored as null entries rather than removed, except the plugin name on GETDATA.
				if(type == OUTBOUND_FIELD) {

					Field field = (Field) object;
					// A null SUBSTRING, left behind when the user picked "None", clears the
					// field's portioning.
					field.setSubString((String) tempMap.get("SUBSTRING"));

					String replace = tempMap.get("REPLACE") != null ? 
							(String) tempMap.get("REPLACE") : "";

					String strips = tempMap.get("STRIPS") != null ? 
							(String) tempMap.get("STRIPS") : "";

					field.setReplaceString(replace + strips); 

					// The mask is the GUI key saved by the alpha-mask combo's focus handler. The
					// function is the key saved by the conversion combo, or null after SELECT.
					field.setMask((String) tempMap.get("MASK"));				
					field.setConversionFunction((String) tempMap.get("FUNCTION"));

					btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(
							field.getTemplateAttribs()));

				} else if(type == OUTBOUND_TRADING_PARTNER_FIELD) {

					HashMap fieldMap = (HashMap) object;
					// A put with a null value keeps the key in the map with a null entry. Clear,
					// by contrast, removes the key.
					fieldMap.put("SUBSTRING", tempMap.get("SUBSTRING"));

					String replace = tempMap.get("REPLACE") != null ? 
							(String) tempMap.get("REPLACE") : "";

					String strips = tempMap.get("STRIPS") != null ? 
							(String) tempMap.get("STRIPS") : "";

					fieldMap.put("REPLACE", replace + strips); 

					fieldMap.put("MASK", tempMap.get("MASK"));				
					fieldMap.put("FUNCTION", tempMap.get("FUNCTION"));

					// The label is computed from the same map that was just updated, so it matches
					// the saved state.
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
	
					// A file-time filter that was never set is written as "0". The same default is
					// used when the tab loads.
					adapterAttributeMap.put("FILETIME_FILTER", 
							tempMap.get("FILETIME_FILTER") != null ? 
							(String) tempMap.get("FILETIME_FILTER") : "0");

					adapterAttributeMap.put("FILETIME_FILTER_MAX", 
							tempMap.get("FILETIME_FILTER_MAX") != null ? 
							(String) tempMap.get("FILETIME_FILTER_MAX") : "0");

					// SORT_BY and SORT_ORDER reach tempMap only when the user picks a combo item
					// or when they were already stored. Otherwise null is written, even though the
					// combo shows its first item.
					adapterAttributeMap.put("SORT_BY", tempMap.get("SORT_BY"));
					adapterAttributeMap.put("SORT_ORDER", tempMap.get("SORT_ORDER"));
					String pluginName = (String) tempMap.get("FILE_FILTER_PLUGIN");
					// An empty or missing plugin name removes the key instead of storing an empty
					// string.
					if(pluginName != null && !pluginName.isEmpty()) {
						adapterAttributeMap.put("FILE_FILTER_PLUGIN", pluginName);
					} else {
						adapterAttributeMap.remove("FILE_FILTER_PLUGIN");
					}

					btnAdvancedProperties.setText(
							Utils.setAdvancedPropertiesButtonText(adapterAttributeMap));
				}
				
				// Disposing the shell ends the modal loop, and the constructor returns to its
				// caller.
				shell.dispose();			
			}	
		});
		
		//Cancel
		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		// Cancel discards tempMap; the target was never touched.
		btnCancel.addListener (SWT.Selection, new Listener () {			
			public void handleEvent (Event event) {
				shell.dispose();			
			}	
		});
				
		// tempMap is loaded with the target's current values so the tabs can show them and so OK
		// writes back unchanged values for tabs the user never touched. REPLACE and STRIPS are not
		// preloaded; the replacement and stripping tabs read the target directly and refill those
		// keys.
		if(type == OUTBOUND_FIELD) {
			Field field = (Field) object;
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
				tempMap.put("FILETIME_FILTER", 
						adapterAttributeMap.get("FILETIME_FILTER") != null ? 
						(String) adapterAttributeMap.get("FILETIME_FILTER") : "0");
				tempMap.put("FILETIME_FILTER_MAX", 
						adapterAttributeMap.get("FILETIME_FILTER_MAX") != null ? 
								(String) adapterAttributeMap.get("FILETIME_FILTER_MAX") : "0");

				tempMap.put("SORT_BY", adapterAttributeMap.get("SORT_BY"));
				tempMap.put("SORT_ORDER", adapterAttributeMap.get("SORT_ORDER"));
				String pluginName = (String) adapterAttributeMap.get("FILE_FILTER_PLUGIN");
				if(pluginName != null && !pluginName.isEmpty()) {
					tempMap.put("FILE_FILTER_PLUGIN", pluginName);
				}
		}

		// The tabs are filled after tempMap is loaded, because each builder reads its starting
		// values from it. The calls match the TabItems created above, so no builder runs against a
		// null tab.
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

		// The tab folder fills the shell except for a 35-pixel strip at the bottom, where the
		// buttons sit 25 pixels above the bottom edge and 22 pixels tall.
		FormLayout form = new FormLayout();
		shell.setLayout (form);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);		
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -35);
		tabFolder.setLayoutData(data);
		
		data = new FormData();
		// Cancel is pinned 75 pixels in from the right edge and is 70 wide. OK and Clear are
		// chained to its left, each 4 pixels apart.
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(100, -75);
		data.height = 22;
		data.width = 70;
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(btnCancel, -4);
		data.height = 22;
		data.width = 70;
		btnDone.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(btnDone, -4);
		// Clear's left edge is fixed at 210 while its right edge follows OK, so its width grows
		// with the shell. With a client area 630 wide: Cancel spans 555 to 625, OK 481 to 551, and
		// Clear 210 to 477.
		data.left = new FormAttachment(0, 210);
		data.height = 22;
		btnClearAll.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(0, 10);
		data.width = 80;
		data.height = 22;
		btnHelp.setLayoutData(data);

		// Registers this instance in the Session under ADVANCED_PROPS_SCREEN, so code outside the
		// dialog can reach its public trees and fields while it is open.
		Session.setAttribute("ADVANCED_PROPS_SCREEN", this);
		
		// Pressing Enter in the dialog triggers OK.
		shell.setDefaultButton(btnDone);

		Utils.changeStyles(shell);
		shell.open();

		// The constructor runs its own event loop and returns only after the shell is disposed by
		// OK, Clear, Cancel or Escape. Callers can read the target's new state as soon as `new
		// AdvancedPropertiesDialog(...)` returns.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}

   private void createFieldPortioningTab()
   {
      // Builds the portioning tab. Every method's controls are created on one composite, and many
      // share the same position; setVisible switches between them. The stored SUBSTRING is then
      // parsed to choose the method and fill the fields, and finally the method combo's listener
      // is attached.
      ViewForm childForm = new ViewForm(tabFolder, SWT.NONE);
      fieldPortioningTab.setControl(childForm);
      Composite rightComposite = new Composite(childForm, SWT.NONE);
      rightComposite.setLayout(new FormLayout());
      childForm.setContent(rightComposite);

      lblWarning = new Label(rightComposite, SWT.NONE);
      Color color = new Color(Display.getDefault(), 255, 0, 0);
      lblWarning.setForeground(color);
      Label lblSpecify = new Label(rightComposite, SWT.LEFT);
      lblSpecify.setText(LocalizedText.getLocalizedString("LBL_SPECIFY_PORTION_TO_USE"));
      // The items line up with the keys checked through getGUIKey: BTN_NONE, BTN_EXACT_PORTIONING,
      // BTN_REL_PORTIONING, BTN_XPATH, BTN_JSON_PATH and BTN_REGEX. Index 0 is "None".
      cmbFeature = new Combo(rightComposite, SWT.BORDER);
      cmbFeature.setItems(new String[]
      {
         LocalizedText.getLocalizedString("BTN_NONE"),
         LocalizedText.getLocalizedString("BTN_EXACT_PORTIONING"),
         LocalizedText.getLocalizedString("BTN_REL_PORTIONING"),
         LocalizedText.getLocalizedString("BTN_XPATH"),
         LocalizedText.getLocalizedString("BTN_JSON_PATH"),
         LocalizedText.getLocalizedString("BTN_REGEX")
      });
      final Label lblStartingPosition = new Label(rightComposite, SWT.LEFT);
      lblStartingPosition.setText(LocalizedText.getLocalizedString("LBL_START_POSITION"));
      txtStartingPosition = new Text(rightComposite, SWT.BORDER);
      // A limit of nine digits keeps Integer.parseInt within range: 999,999,999 is below the int
      // maximum of 2,147,483,647.
      txtStartingPosition.setTextLimit(9);
      // Each key press is passed to Utils.checkInteger before it reaches the text.
      txtStartingPosition.addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent evt)
         {
            Utils.checkInteger(evt);
         }
      });
      // Leaving the field checks the start position and stores the exact instruction in tempMap,
      // whether or not the check passed.
      txtStartingPosition.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            verifyStartingPosition();
         }
      });
      final Label lblEndingPosition = new Label(rightComposite, SWT.LEFT);
      lblEndingPosition.setText(LocalizedText.getLocalizedString("LBL_NUM_OF_CHARS"));
      txtEndingPosition = new Text(rightComposite, SWT.BORDER);
      txtEndingPosition.setTextLimit(9);
      txtEndingPosition.addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent evt)
         {
            Utils.checkInteger(evt);
         }
      });
      // The start position is checked first. The count is checked only when that leaves no
      // warning, so the label shows the first problem found and a valid count cannot hide a bad
      // start.
      txtEndingPosition.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            // verify that starting position is valid
            verifyStartingPosition();
            if (lblWarning.getText().length()==0)
            {
               // start position was valid, verify length
               verifyEndingPosition();
            }
         }
      });
      final Label lblExactFrom = new Label(rightComposite, SWT.LEFT);
      lblExactFrom.setText(LocalizedText.getLocalizedString("LBL_FROM"));
      cmbExactFrom = new Combo(rightComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbExactFrom.setItems(new String[]
      {
         LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT")
      });
      cmbExactFrom.select(0);
      // A direction change rebuilds the exact instruction at once. For example, LEFT with start 3
      // and count 5 is stored as "LEFT", "3", "5" joined by fieldSep.
      cmbExactFrom.addListener(SWT.Selection, new Listener()
      {
         @Override
         public void handleEvent(Event event)
         {
            // save to the temporary map so the setting is kept before the user clicks Done
            String result = (cmbExactFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))) ? "LEFT" : "RIGHT";
            result = result + fieldSep;
            result = result + txtStartingPosition.getText() + fieldSep + txtEndingPosition.getText();
            tempMap.put("SUBSTRING", result);
         }
      });
      final Label lblStartValue = new Label(rightComposite, SWT.LEFT);
      lblStartValue.setText(LocalizedText.getLocalizedString("LBL_START_VAL"));
      lblStartValue.setVisible(false);
      txtStartValue = new Text(rightComposite, SWT.BORDER);
      txtStartValue.setVisible(false);
      // The full relative instruction is built in a fixed order: method, start occurrence, start
      // value, end occurrence, end value, then an optional "true" for lenient. For example,
      // PARSELEFT with 1, "<", 1, ">" gives those five fields joined by fieldSep.
      txtStartValue.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            // save to the temporary map so the setting is kept before the user clicks Done
            String result = (cmbRelativeFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))) ? "PARSELEFT" : "PARSERIGHT";
            result = result + fieldSep + txtStartOccurence.getText();
            result = result + fieldSep + txtStartValue.getText();
            result = result + fieldSep + txtEndOccurence.getText();
            result = result + fieldSep + txtEndValue.getText();
            if (btnRelativeLeniant.getSelection())
            {
               result = result + fieldSep + "true";
            }
            tempMap.put("SUBSTRING", result);
         }
      });
      final Label lblEndValue = new Label(rightComposite, SWT.LEFT);
      lblEndValue.setText(LocalizedText.getLocalizedString("LBL_END_VAL"));
      lblEndValue.setVisible(false);
      txtEndValue = new Text(rightComposite, SWT.BORDER);
      txtEndValue.setVisible(false);
      // Builds the same relative instruction as the start-value handler, so the result does not
      // depend on which field lost focus last.
      txtEndValue.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            // save to the temporary map so the setting is kept before the user clicks Done
            String result = (cmbRelativeFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))) ? "PARSELEFT" : "PARSERIGHT";
            result = result + fieldSep + txtStartOccurence.getText();
            result = result + fieldSep + txtStartValue.getText();
            result = result + fieldSep + txtEndOccurence.getText();
            result = result + fieldSep + txtEndValue.getText();
            if (btnRelativeLeniant.getSelection())
            {
               result = result + fieldSep + "true";
            }
            tempMap.put("SUBSTRING", result);
         }
      });
      final Label lblStartOccurence = new Label(rightComposite, SWT.LEFT);
      lblStartOccurence.setText(LocalizedText.getLocalizedString("LBL_START_OCCUR"));
      lblStartOccurence.setVisible(false);
      txtStartOccurence = new Text(rightComposite, SWT.BORDER);
      // The occurrence fields share the nine-digit limit and the integer-only key filter used by
      // the position fields.
      txtStartOccurence.setTextLimit(9);
      txtStartOccurence.setVisible(false);
      txtStartOccurence.addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent evt)
         {
            Utils.checkInteger(evt);
         }
      });
      // Checks the start occurrence and stores the relative instruction.
      txtStartOccurence.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            verifyStartOccurence();
         }
      });
      final Label lblEndOccurence = new Label(rightComposite, SWT.LEFT);
      lblEndOccurence.setText(LocalizedText.getLocalizedString("LBL_END_OCCUR"));
      lblEndOccurence.setVisible(false);
      txtEndOccurence = new Text(rightComposite, SWT.BORDER);
      txtEndOccurence.setTextLimit(9);
      txtEndOccurence.setVisible(false);
      txtEndOccurence.addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent evt)
         {
            Utils.checkInteger(evt);
         }
      });
      // Checks the start occurrence first, and the end occurrence only when that leaves the
      // warning empty, so the first problem stays on screen.
      txtEndOccurence.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            // verify that starting occurrence is a valid int
            verifyStartOccurence();
            if (lblWarning.getText().length()==0)
            {
               // verify ending occurrence
               verifyEndOccurence();
            }
         }
      });
      final Label lblRelativeFrom = new Label(rightComposite, SWT.LEFT);
      lblRelativeFrom.setText(LocalizedText.getLocalizedString("LBL_FROM"));
      lblRelativeFrom.setVisible(false);
      cmbRelativeFrom = new Combo(rightComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbRelativeFrom.setItems(new String[]
      {
         LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT")
      });
      cmbRelativeFrom.setVisible(false);
      cmbRelativeFrom.select(0);
      // Changing the relative direction rebuilds the instruction with PARSELEFT or PARSERIGHT as
      // the method field.
      cmbRelativeFrom.addListener(SWT.Selection, new Listener()
      {
         @Override
         public void handleEvent(Event event)
         {
            // save to the temporary map so the setting is kept before the user clicks Done
            String result = (cmbRelativeFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))) ? "PARSELEFT" : "PARSERIGHT";
            result = result + fieldSep + txtStartOccurence.getText();
            result = result + fieldSep + txtStartValue.getText();
            result = result + fieldSep + txtEndOccurence.getText();
            result = result + fieldSep + txtEndValue.getText();
            if (btnRelativeLeniant.getSelection())
            {
               result = result + fieldSep + "true";
            }
            tempMap.put("SUBSTRING", result);
         }
      });
      btnRelativeLeniant = new Button(rightComposite, SWT.CHECK);
      btnRelativeLeniant.setText(LocalizedText.getLocalizedString("LBL_LENIENT"));
      btnRelativeLeniant.setVisible(false);
      // Toggling lenient rebuilds the instruction, so the trailing "true" field is added or
      // dropped at once.
      btnRelativeLeniant.addListener(SWT.Selection, new Listener()
      {
         @Override
         public void handleEvent(Event event)
         {
            // save to the temporary map so the setting is kept before the user clicks Done
            String result = (cmbRelativeFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))) ? "PARSELEFT" : "PARSERIGHT";
            result = result + fieldSep + txtStartOccurence.getText();
            result = result + fieldSep + txtStartValue.getText();
            result = result + fieldSep + txtEndOccurence.getText();
            result = result + fieldSep + txtEndValue.getText();
            if (btnRelativeLeniant.getSelection())
            {
               result = result + fieldSep + "true";
            }
            tempMap.put("SUBSTRING", result);
         }
      });
      Label lblTestHere = new Label(rightComposite, SWT.LEFT);
      lblTestHere.setText(LocalizedText.getLocalizedString("LBL_TEST_YOUR_PORTION_LOGIC_HERE"));
      // The encoding selector is added only when test screens are set up to use encodings. The
      // layout and the test handler check the same flag before touching these possibly null
      // widgets.
      if (Utils.useEncodingForTestScreens())
      {
         lblPortioningEncoding = new Label(rightComposite, SWT.NONE);
         lblPortioningEncoding.setText(LocalizedText.getLocalizedString("LBL_ENCODING"));
         cmbPortioningEncoding = new Combo(rightComposite, SWT.BORDER | SWT.READ_ONLY);
         cmbPortioningEncoding.setItems(EncodingUtil.getOutEncodings());

         // Remove JIS auto detect
         try
         {
            cmbPortioningEncoding.remove(LocalizedText.getLocalizedString("JISAutoDetect"));
         }
         catch(Exception ex)
         {

         }

         // Starts on the first encoding in the list.
         cmbPortioningEncoding.select(0);
      }

      Label lblTestData = new Label(rightComposite, SWT.LEFT);
      lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA"));
      final Text txtTestData = new Text(rightComposite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
      Button btnTestData = new Button(rightComposite, SWT.PUSH);
      btnTestData.setText(LocalizedText.getLocalizedString("BTN_TEST_IT"));
      Label lblTestResult = new Label(rightComposite, SWT.LEFT);
      lblTestResult.setText(LocalizedText.getLocalizedString("LBL_TEST_RESULT"));
      final Text txtTestResult = new Text(rightComposite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
      txtTestResult.setBackground(Session.getWhite());
      txtTestResult.setBackground(Session.getWhite());
      // The test builds the instruction from the widgets as they are now, through
      // getSubInstructions, not from tempMap. It therefore matches what is on screen even when no
      // focus handler has run. With "None" selected there is no instruction, and the handler does
      // nothing.
      btnTestData.addListener(SWT.Selection, new Listener()
      {
         @Override
         public void handleEvent(Event event)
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
                     // The combo shows localized text, so it is turned back into a key. The
                     // DEFAULT_ENCODING key is passed on as null.
                     encoding = LocalizedText.getGUIKey(cmbPortioningEncoding.getText());
                     if ("DEFAULT_ENCODING".equals(encoding))
                     {
                        encoding = null;
                     }
                  }
                  System.out.println("<AdvancedPropertiesDialog> Attempting test using encoding: "+encoding);
                  // DataFormatUtil.getSubString applies the instruction to the sample text, and
                  // the result replaces the emptied result box.
                  String result = formatter.getSubString(data, subInstr,encoding);
                  txtTestResult.setText(result);
               }
               catch (Exception e)
               {
                  // A NumberFormatException, such as from a blank or non-numeric position, is
                  // shown as the generic ERR_WITH_VALUES message. Other exceptions keep their own
                  // message and have their stack trace printed.
                  String message = e.getMessage();
                  if (e instanceof NumberFormatException)
                  {
                     message = LocalizedText.getLocalizedString("ERR_WITH_VALUES");
                  }
                  else
                  {
                     e.printStackTrace();
                  }
                  if (message != null && message.indexOf("For input string:") != 1)
                  {
                     message = GeneralUtil.replace(message, "For input string:", LocalizedText.getLocalizedString("FOR_INPUT_STRING"));
                  }
                  // Errors appear in a modal message box owned by this dialog's shell, with the
                  // localized testing prefix in front of the message.
                  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                  box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TESTING") + message);
                  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                  box.open();
               }
            }
         }
      });

      final Label lblJsonPath = new Label(rightComposite, SWT.LEFT);
      lblJsonPath.setText(LocalizedText.getLocalizedString("LBL_JSONPATH"));
      txtJsonPath = new Text(rightComposite, SWT.BORDER);
      // Leaving the JSONPath field relabels the shared help button for JSONPath and stores the
      // JSON_PATH instruction.
      txtJsonPath.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            btnRegExHelp2.setText(LocalizedText.getLocalizedString("BTN_JSONPATH_HELP"));
            verifyJsonPath();
         }
      });

      btnSessionVar3 = new Button(rightComposite, SWT.PUSH);
      btnSessionVar3.setText("...");
      btnSessionVar3.setVisible(true);
      btnSessionVar3.setEnabled(true);
      // Opens a session-variable wizard that writes into txtJsonPath. On a WorkflowSash it uses
      // WFSessionVarWizard2 with TXT_REMOTE and TYPE. Otherwise it uses WFSessionVarWizard1 with a
      // new Variable, SOURCE "OUTBOUND" and CALL_WORKFLOW_FLAG false. Any Throwable is shown in an
      // ExceptionScreen.
      btnSessionVar3.addListener(SWT.Selection, new Listener()
      {
         @Override
         public void handleEvent(Event event)
         {
            try
            {
               ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");

               if (currentSash instanceof WorkflowSash)
               {
                  HashMap props = new HashMap();
                  props.put("TXT_REMOTE",txtJsonPath);
                  props.put("TYPE","JSONPATH");
                  new WFSessionVarWizard2(props,true);
               }
               else
               {
                  HashMap map = new HashMap();
                  Variable v = new Variable();
                  map.put("SOURCE", "OUTBOUND");
                  map.put("OBJECT", v);
                  map.put("CALL_WORKFLOW_FLAG", false);
                  map.put("TYPE","JSONPATH");
                  map.put("TXT_REMOTE",txtJsonPath);
                  new WFSessionVarWizard1(map);
               }
            }
            catch (Throwable t)
            {
               new ExceptionScreen(t);
            }

         }
      });

      final Label lblXPath = new Label(rightComposite, SWT.LEFT);
      lblXPath.setText(LocalizedText.getLocalizedString("LBL_XPATH"));
      txtXPath = new Text(rightComposite, SWT.BORDER);
      // Leaving the XPath field relabels the help button for XPath and stores the XPATH
      // instruction, including the namespace flag.
      txtXPath.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            btnRegExHelp2.setText(LocalizedText.getLocalizedString("BTN_XPATH_HELP"));
            verifyXPath();
         }
      });

      btnSessionVar4 = new Button(rightComposite, SWT.PUSH);
      btnSessionVar4.setText("...");
      btnSessionVar4.setVisible(true);
      btnSessionVar4.setEnabled(true);
      // Works like the JSONPath "..." button, but with TYPE "XPATH" and txtXPath as the field that
      // receives the chosen variable.
      btnSessionVar4.addListener(SWT.Selection, new Listener()
      {
         @Override
         public void handleEvent(Event event)
         {
            try
            {
               ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");

               if (currentSash instanceof WorkflowSash)
               {
                  HashMap props = new HashMap();
                  props.put("TXT_REMOTE",txtXPath);
                  props.put("TYPE","XPATH");
                  new WFSessionVarWizard2(props,true);
               }
               else
               {
                  HashMap map = new HashMap();
                  Variable v = new Variable();
                  map.put("SOURCE", "OUTBOUND");
                  map.put("OBJECT", v);
                  map.put("CALL_WORKFLOW_FLAG", false);
                  map.put("TYPE","XPATH");
                  map.put("TXT_REMOTE",txtXPath);
                  new WFSessionVarWizard1(map);
               }
            }
            catch (Throwable t)
            {
               new ExceptionScreen(t);
            }

         }
      });

      final Label lblXNS = new Label(rightComposite, SWT.LEFT);
      lblXNS.setText(LocalizedText.getLocalizedString("LBL_NAME_SPACE"));
      cmbNameSpace = new Combo(rightComposite, SWT.BORDER | SWT.READ_ONLY);
      // Index 0 is the localized FALSE and index 1 is TRUE. The builders use only the index, so
      // the flag is stored as "TRUE" or "FALSE" in any locale.
      cmbNameSpace.setItems(new String[]
      {
         LocalizedText.getLocalizedString("FALSE"), LocalizedText.getLocalizedString("TRUE")
      });
      cmbNameSpace.select(0);
      // Changing the namespace flag stores the XPath instruction again, so tempMap follows the
      // combo without waiting for the text field to lose focus.
      cmbNameSpace.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent event)
         {
            verifyXPath();
         }
      });

      final Label lblRegex = new Label(rightComposite, SWT.LEFT);
      lblRegex.setText(LocalizedText.getLocalizedString("LBL_REGEX"));
      txtRegex = new Text(rightComposite, SWT.BORDER);
      // Leaving the regex field sets the help button back to its regex label and stores the REGEX
      // instruction.
      txtRegex.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            btnRegExHelp2.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
            verifyRegex();
         }
      });
      btnRegExHelp2 = new Button(rightComposite, SWT.PUSH);
      btnRegExHelp2.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
      // This one button serves JSONPath, XPath and regex. The page it opens is chosen from the
      // current method key, and anything other than JSONPath or XPath gets the default regex help.
      btnRegExHelp2.addListener(SWT.Selection, new Listener()
      {
         @Override
         public void handleEvent(Event event)
         {
            String curFeature = LocalizedText.getGUIKey(cmbFeature.getText());
            if ("BTN_JSON_PATH".equals(curFeature))
            {
               new RegExHelpDialog("/Workbench/dialogs/jsonpathHelp.html");
            }
            else if ("BTN_XPATH".equals(curFeature))
            {
               new RegExHelpDialog("/Workbench/dialogs/xpathHelp.html");
            }
            else
            {
               new RegExHelpDialog();
            }
         }
      });


      // Do Layout Stuff for Field Portioning Tab
      FormData data = new FormData();
      // Portioning layout: the method row sits at the top, and the exact or relative inputs form
      // the rows below it. The test area starts 80 pixels under the method label, and the warning
      // is pinned near the bottom.
      data = new FormData();
      data.top = new FormAttachment(0, 10);
      data.left = new FormAttachment(0, 10);
      lblSpecify.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(0, 7);
      data.left = new FormAttachment(lblSpecify, 10);
      cmbFeature.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(0, 7);
      data.right = new FormAttachment(100, -10);
      data.width = 150;
      btnRegExHelp2.setLayoutData(data);
      // The help button is pinned to the top-right corner at a fixed width of 150, on the same row
      // as the method combo.
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(0, 10);
      lblStartingPosition.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblStartingPosition, 4);
      data.width = 60;
      txtStartingPosition.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(txtStartingPosition, 10);
      lblEndingPosition.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblEndingPosition, 4);
      data.width = 60;
      txtEndingPosition.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(txtEndingPosition, 4);
      lblExactFrom.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblExactFrom, 4);
      cmbExactFrom.setLayoutData(data);
      // The relative controls are attached to the same anchors as the exact controls, so both sets
      // occupy the same rows. Only one set is visible at a time.
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(0, 10);
      lblStartValue.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblStartValue, 8);
      data.left = new FormAttachment(0, 10);
      lblStartOccurence.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblStartValue, 8);
      data.left = new FormAttachment(lblStartOccurence, 4);
      data.width = 60;
      txtStartOccurence.setLayoutData(data);
      // The start-value field is placed to the right of the occurrence label, even though they are
      // on different rows, so the value and occurrence columns line up.
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblStartOccurence, 4);
      data.width = 60;
      txtStartValue.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(txtStartValue, 10);
      lblEndValue.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblStartValue, 8);
      data.left = new FormAttachment(txtStartOccurence, 10);
      lblEndOccurence.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblStartValue, 8);
      data.left = new FormAttachment(lblEndOccurence, 4);
      data.width = 60;
      txtEndOccurence.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblEndOccurence, 4);
      data.width = 60;
      txtEndValue.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(txtEndValue, 4);
      lblRelativeFrom.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblRelativeFrom, 4);
      cmbRelativeFrom.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblStartValue, 8);
      data.left = new FormAttachment(lblRelativeFrom, 4);
      btnRelativeLeniant.setLayoutData(data);
      data = new FormData();
      // The 80-pixel gap leaves room for the two rows of relative inputs above the test area.
      data.top = new FormAttachment(lblSpecify, 80);
      data.left = new FormAttachment(0, 10);
      lblTestHere.setLayoutData(data);
      if (Utils.useEncodingForTestScreens())
      {
         data = new FormData();
         data.top = new FormAttachment(lblTestHere, 8);
         data.left = new FormAttachment(0, 10);
         lblPortioningEncoding.setLayoutData(data);
         data = new FormData();
         data.top = new FormAttachment(lblTestHere, 8);
         data.left = new FormAttachment(0, 120);
         data.right = new FormAttachment(100, -10);
         cmbPortioningEncoding.setLayoutData(data);
      }
      data = new FormData();
      // Test data goes under the encoding row when that row exists, and directly under the heading
      // when it does not.
      data.top = new FormAttachment(Utils.useEncodingForTestScreens() ? lblPortioningEncoding : lblTestHere, 8);
      data.left = new FormAttachment(0, 10);
      lblTestData.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(Utils.useEncodingForTestScreens() ? lblPortioningEncoding : lblTestHere, 8);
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
      btnTestData.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(100, -20);
      data.left = new FormAttachment(0, 10);
      data.right = new FormAttachment(100, -10);
      // The warning spans the full width, 20 pixels above the bottom of the tab.
      lblWarning.setLayoutData(data);
      // end layout stuff for field portioning

      // Start layout stuff for JsonPath
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(0, 10);
      lblJsonPath.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblJsonPath, 4);
      data.width = 480;
      txtJsonPath.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 8);
      data.left = new FormAttachment(txtJsonPath, 4);
      btnSessionVar3.setLayoutData(data);
      // end layout stuff for JsonPath

      // Start layout stuff for XPath
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(0, 10);
      lblXPath.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblXPath, 10);
      data.width = 480;
      txtXPath.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 8);
      data.left = new FormAttachment(txtXPath, 4);
      btnSessionVar4.setLayoutData(data);

      // The namespace row goes under the XPath label, so it appears on the second row, where the
      // occurrence inputs go for relative portioning.
      data = new FormData();
      data.top = new FormAttachment(lblXPath, 10);
      data.left = new FormAttachment(0, 10);
      lblXNS.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblXPath, 10);
      data.left = new FormAttachment(lblXNS, 10);
      data.width = 100;
      cmbNameSpace.setLayoutData(data);
      // end layout stuff for XPath

      // start layout stuff for regex
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(0, 10);
      lblRegex.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblRegex, 4);
      data.right = new FormAttachment(100, -10);
      txtRegex.setLayoutData(data);
      // end layout stuff for regex
      Utils.changeStyles(rightComposite);
      // Restores the portioning state from the SUBSTRING loaded in the constructor. The leading
      // field names the method, and the branch for that method fills its inputs and shows only its
      // controls. A method that matches none of the branches leaves every widget as it was
      // created.
      if (tempMap.get("SUBSTRING") != null)
      {
         DataFormatUtil util = new DataFormatUtil();
         String subString = (String) tempMap.get("SUBSTRING");
         // The first parseLeft call takes the method name that leads the instruction. Each branch
         // below then reads the following fields in the same order that getSubInstructions writes
         // them.
         String method = util.parseLeft(subString, 0, "", 1, fieldSep, false);
         if (method != null)
         {
            if (method.equals("LEFT"))
            {
               cmbFeature.setText(LocalizedText.getLocalizedString("BTN_EXACT_PORTIONING"));
               // exact from left
               try
               {
                  // Reads the start position and character count in the order the exact
                  // instruction stores them. A parse failure is printed, and the method's controls
                  // are still shown.
                  String startPosition = util.parseLeft(subString, 1, fieldSep, 2, fieldSep, false);
                  String endPosition = util.parseLeft(subString, -1, fieldSep, 0, "", false);
                  txtStartingPosition.setText(startPosition);
                  txtEndingPosition.setText(endPosition);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
               // The direction combo is set from the method name; LEFT and RIGHT are the two
               // exact-portioning methods.
               cmbExactFrom.setText(LocalizedText.getLocalizedString("LEFT"));
               lblStartingPosition.setVisible(true);
               txtStartingPosition.setVisible(true);
               lblEndingPosition.setVisible(true);
               txtEndingPosition.setVisible(true);
               cmbExactFrom.setVisible(true);
               lblExactFrom.setVisible(true);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               lblRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(false);
            }
            else if (method.equals("RIGHT"))
            {
               // Same as the LEFT branch, except that the direction combo is set to RIGHT.
               cmbFeature.setText(LocalizedText.getLocalizedString("BTN_EXACT_PORTIONING"));
               // exact from right
               try
               {
                  String startPosition = util.parseLeft(subString, 1, fieldSep, 2, fieldSep, false);
                  String endPosition = util.parseLeft(subString, -1, fieldSep, 0, "", false);
                  txtStartingPosition.setText(startPosition);
                  txtEndingPosition.setText(endPosition);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
               cmbExactFrom.setText(LocalizedText.getLocalizedString("RIGHT"));
               lblStartingPosition.setVisible(true);
               txtStartingPosition.setVisible(true);
               lblEndingPosition.setVisible(true);
               txtEndingPosition.setVisible(true);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               lblExactFrom.setVisible(true);
               cmbExactFrom.setVisible(true);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(false);
            }
            else if (method.equals("PARSERIGHT"))
            {
               cmbFeature.setText(LocalizedText.getLocalizedString("BTN_REL_PORTIONING"));
               // parse right
               try
               {
                  // The four relative fields are read in stored order: start occurrence, start
                  // value, end occurrence, end value. Whatever follows the fourth separator is
                  // returned as the end value.
                  String startOccurance = util.parseLeft(subString, 1, fieldSep, 2, fieldSep, false);
                  String startValue = util.parseLeft(subString, 2, fieldSep, 3, fieldSep, false);
                  String endOccurance = util.parseLeft(subString, 3, fieldSep, 4, fieldSep, false);
                  String endValue = util.parseLeft(subString, 4, fieldSep, 0, "", false);
                  boolean useLenient = false;
                  // Any further fieldSep inside the end value means a lenient flag field follows
                  // it. The end value is cut at that separator and the box is checked. For
                  // example, ">" + fieldSep + "true" gives ">" with lenient on.
                  if (endValue.indexOf(fieldSep) != -1)
                  {
                     endValue = endValue.substring(0, endValue.indexOf(fieldSep));
                     useLenient = true;
                  }
                  txtStartValue.setText(startValue);
                  txtStartOccurence.setText(startOccurance);
                  txtEndValue.setText(endValue);
                  txtEndOccurence.setText(endOccurance);
                  btnRelativeLeniant.setSelection(useLenient);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
               cmbRelativeFrom.setText(LocalizedText.getLocalizedString("RIGHT"));
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               lblExactFrom.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(true);
               txtStartValue.setVisible(true);
               lblEndValue.setVisible(true);
               txtEndValue.setVisible(true);
               lblStartOccurence.setVisible(true);
               txtStartOccurence.setVisible(true);
               lblEndOccurence.setVisible(true);
               txtEndOccurence.setVisible(true);
               lblRelativeFrom.setVisible(true);
               cmbRelativeFrom.setVisible(true);
               btnRelativeLeniant.setVisible(true);
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(false);
            }
            else if (method.equals("PARSELEFT"))
            {
               cmbFeature.setText(LocalizedText.getLocalizedString("BTN_REL_PORTIONING"));
               // parse left
               try
               {
                  // Same parsing as the PARSERIGHT branch. Only the direction set afterwards
                  // differs.
                  String startOccurance = util.parseLeft(subString, 1, fieldSep, 2, fieldSep, false);
                  String startValue = util.parseLeft(subString, 2, fieldSep, 3, fieldSep, false);
                  String endOccurance = util.parseLeft(subString, 3, fieldSep, 4, fieldSep, false);
                  String endValue = util.parseLeft(subString, 4, fieldSep, 0, "", false);
                  boolean useLenient = false;
                  if (endValue.indexOf(fieldSep) != -1)
                  {
                     endValue = endValue.substring(0, endValue.indexOf(fieldSep));
                     useLenient = true;
                  }
                  txtStartValue.setText(startValue);
                  txtStartOccurence.setText(startOccurance);
                  txtEndValue.setText(endValue);
                  txtEndOccurence.setText(endOccurance);
                  btnRelativeLeniant.setSelection(useLenient);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
               cmbRelativeFrom.setText(LocalizedText.getLocalizedString("LEFT"));
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               lblExactFrom.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(true);
               txtStartValue.setVisible(true);
               lblEndValue.setVisible(true);
               txtEndValue.setVisible(true);
               lblStartOccurence.setVisible(true);
               txtStartOccurence.setVisible(true);
               lblEndOccurence.setVisible(true);
               txtEndOccurence.setVisible(true);
               lblRelativeFrom.setVisible(true);
               cmbRelativeFrom.setVisible(true);
               btnRelativeLeniant.setVisible(true);
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(false);
            }
            else if (method.equals("JSON_PATH"))
            {
               // JsonPath
               cmbFeature.setText(LocalizedText.getLocalizedString("BTN_JSON_PATH"));
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               lblExactFrom.setVisible(false);
               btnSessionVar3.setVisible(true);
               btnSessionVar4.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblJsonPath.setVisible(true);
               txtJsonPath.setVisible(true);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               try
               {
                  // The JSONPath is read from the field after the method name.
                  String xpath = util.parseLeft(subString, 1, fieldSep, 2, fieldSep, true);
                  txtJsonPath.setText(xpath);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(true);
            }
            else if (method.equals("XPATH"))
            {
               // XPath
               cmbFeature.setText(LocalizedText.getLocalizedString("BTN_XPATH"));
               try
               {
                  // An XPath instruction has two fields after the method: the path, then the
                  // namespace flag. The flag is matched with equalsIgnoreCase against "TRUE" to
                  // choose combo index 1.
                  String xpath = util.parseLeft(subString, 1, fieldSep, 2, fieldSep, false);
                  String ns = util.parseLeft(subString, 2, fieldSep, 3, fieldSep, true);
                  txtXPath.setText(xpath);
                  if ("TRUE".equalsIgnoreCase(ns))
                  {
                     cmbNameSpace.select(1);
                  }
                  else
                  {
                     cmbNameSpace.select(0);
                  }
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(true);
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               lblExactFrom.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(true);
               lblXNS.setVisible(true);
               txtXPath.setVisible(true);
               cmbNameSpace.setVisible(true);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(true);
            }
            else if (method.equals("REGEX"))
            {
               // Regular Expression
               cmbFeature.setText(LocalizedText.getLocalizedString("BTN_REGEX"));
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               lblExactFrom.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(true);
               txtRegex.setVisible(true);
               try
               {
                  // The regular expression is read from the field after the method name.
                  String regex = util.parseLeft(subString, 1, fieldSep, 2, fieldSep, true);
                  txtRegex.setText(regex);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
               btnRegExHelp2.setVisible(true);
            }
         }
         else
         {
            // empty
            lblStartingPosition.setVisible(false);
            // A null method name hides every method-specific control and the help button.
            txtStartingPosition.setVisible(false);
            lblEndingPosition.setVisible(false);
            txtEndingPosition.setVisible(false);
            btnSessionVar3.setVisible(false);
            btnSessionVar4.setVisible(false);
            lblExactFrom.setVisible(false);
            cmbExactFrom.setVisible(false);
            lblStartValue.setVisible(false);
            txtStartValue.setVisible(false);
            lblEndValue.setVisible(false);
            txtEndValue.setVisible(false);
            lblStartOccurence.setVisible(false);
            txtStartOccurence.setVisible(false);
            lblEndOccurence.setVisible(false);
            txtEndOccurence.setVisible(false);
            lblRelativeFrom.setVisible(false);
            cmbRelativeFrom.setVisible(false);
            btnRelativeLeniant.setVisible(false);
            lblJsonPath.setVisible(false);
            txtJsonPath.setVisible(false);
            lblXPath.setVisible(false);
            lblXNS.setVisible(false);
            txtXPath.setVisible(false);
            cmbNameSpace.setVisible(false);
            lblRegex.setVisible(false);
            txtRegex.setVisible(false);
            btnRegExHelp2.setVisible(false);
         }
      }
      else
      {
         // nothing
         lblStartingPosition.setVisible(false);
         // With no stored SUBSTRING, all method controls are hidden and the method combo is set to
         // "None" at index 0.
         txtStartingPosition.setVisible(false);
         lblEndingPosition.setVisible(false);
         txtEndingPosition.setVisible(false);
         lblExactFrom.setVisible(false);
         btnSessionVar3.setVisible(false);
         btnSessionVar4.setVisible(false);
         cmbExactFrom.setVisible(false);
         lblStartValue.setVisible(false);
         txtStartValue.setVisible(false);
         lblEndValue.setVisible(false);
         txtEndValue.setVisible(false);
         lblStartOccurence.setVisible(false);
         txtStartOccurence.setVisible(false);
         lblEndOccurence.setVisible(false);
         txtEndOccurence.setVisible(false);
         lblRelativeFrom.setVisible(false);
         cmbRelativeFrom.setVisible(false);
         btnRelativeLeniant.setVisible(false);
         lblJsonPath.setVisible(false);
         txtJsonPath.setVisible(false);
         lblXPath.setVisible(false);
         lblXNS.setVisible(false);
         txtXPath.setVisible(false);
         cmbNameSpace.setVisible(false);
         lblRegex.setVisible(false);
         txtRegex.setVisible(false);
         btnRegExHelp2.setVisible(false);
         cmbFeature.select(0);
      }
      // Attached after the initial load. Switching methods only swaps visibility, clears the
      // warning and empties the inputs of the other methods. tempMap keeps its previous SUBSTRING
      // until one of the new method's handlers runs. "None" is the exception: it removes SUBSTRING
      // right away.
      cmbFeature.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent event)
         {
            String feature = LocalizedText.getGUIKey(cmbFeature.getText());
            if ("BTN_EXACT_PORTIONING".equals(feature))
            {
               // The exact inputs are shown and the relative inputs are emptied, so text left over
               // from relative portioning cannot reach a later instruction.
               lblStartingPosition.setVisible(true);
               txtStartingPosition.setVisible(true);
               lblEndingPosition.setVisible(true);
               txtEndingPosition.setVisible(true);
               cmbExactFrom.setVisible(true);
               lblExactFrom.setVisible(true);
               lblStartValue.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               lblRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblWarning.setText("");
               txtStartValue.setText("");
               txtEndValue.setText("");
               txtStartOccurence.setText("");
               txtEndOccurence.setText("");
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(false);
            }
            else if ("BTN_REL_PORTIONING".equals(feature))
            {
               // The relative inputs are shown and the position inputs are emptied.
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               lblExactFrom.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(true);
               txtStartValue.setVisible(true);
               lblEndValue.setVisible(true);
               txtEndValue.setVisible(true);
               lblStartOccurence.setVisible(true);
               txtStartOccurence.setVisible(true);
               lblEndOccurence.setVisible(true);
               txtEndOccurence.setVisible(true);
               lblRelativeFrom.setVisible(true);
               cmbRelativeFrom.setVisible(true);
               btnRelativeLeniant.setVisible(true);
               lblWarning.setText("");
               txtStartingPosition.setText("");
               txtEndingPosition.setText("");
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(false);
            }
            else if ("BTN_XPATH".equals(feature))
            {
               // The shared help button is relabelled for XPath, and the XPath row and namespace
               // row are shown.
               btnRegExHelp2.setText(LocalizedText.getLocalizedString("BTN_XPATH_HELP"));
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(true);
               lblExactFrom.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblWarning.setText("");
               txtStartingPosition.setText("");
               txtEndingPosition.setText("");
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(true);
               lblXNS.setVisible(true);
               txtXPath.setVisible(true);
               cmbNameSpace.setVisible(true);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(true);
            }
            else if ("BTN_JSON_PATH".equals(feature))
            {
               // The shared help button is relabelled for JSONPath, and the JSONPath row and its
               // session-variable button are shown.
               btnRegExHelp2.setText(LocalizedText.getLocalizedString("BTN_JSONPATH_HELP"));
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               lblExactFrom.setVisible(false);
               btnSessionVar3.setVisible(true);
               btnSessionVar4.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblWarning.setText("");
               txtStartingPosition.setText("");
               txtEndingPosition.setText("");
               lblJsonPath.setVisible(true);
               txtJsonPath.setVisible(true);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(true);
            }
            else if ("BTN_REGEX".equals(feature))
            {
               // The shared help button gets its regex label back, and the regex row is shown.
               btnRegExHelp2.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               lblExactFrom.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblWarning.setText("");
               txtStartingPosition.setText("");
               txtEndingPosition.setText("");
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(true);
               txtRegex.setVisible(true);
               btnRegExHelp2.setVisible(true);
            }
            else if ("BTN_NONE".equals(feature))
            {
               // "None" removes the portioning from tempMap, so OK stores null. It also empties
               // every input and re-enables OK, which a failed check may have disabled.
               tempMap.remove("SUBSTRING");
               lblWarning.setText("");
               txtStartingPosition.setText("");
               txtEndingPosition.setText("");
               txtStartValue.setText("");
               txtEndValue.setText("");
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               txtStartOccurence.setText("");
               txtEndOccurence.setText("");
               btnDone.setEnabled(true);
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               lblExactFrom.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(false);
            }
         }
      });
   }
  /**
   * Builds the portioning instruction from the current widgets, using the same formats as the
   * focus handlers. For example, XPath "/a/b" without namespaces gives "XPATH", "/a/b", "FALSE"
   * joined by fieldSep. It returns null for "None" or an unrecognized method, and the test handler
   * then skips the test.
   */
  private String getSubInstructions()
  {
    String retVal = null;
    String feature = LocalizedText.getGUIKey(cmbFeature.getText());
    if ("BTN_EXACT_PORTIONING".equals(feature))
    {
      retVal = (cmbExactFrom.getText().equals(LocalizedText.getLocalizedString("LEFT")) ?
          "LEFT" : "RIGHT") + fieldSep + txtStartingPosition.getText() +
          fieldSep + txtEndingPosition.getText();
    }
    else if ("BTN_REL_PORTIONING".equals(feature))
    {
      retVal = (cmbRelativeFrom.getText().equals(LocalizedText.getLocalizedString("LEFT")) ?
          "PARSELEFT" : "PARSERIGHT") + fieldSep + txtStartOccurence.getText() +
          fieldSep + txtStartValue.getText() + fieldSep + txtEndOccurence.getText() +
          fieldSep + txtEndValue.getText() + (btnRelativeLeniant.getSelection() ? fieldSep + "true" :
          "");
    }
    else if ("BTN_XPATH".equals(feature))
    {
      retVal = "XPATH" + fieldSep + txtXPath.getText() + fieldSep + (cmbNameSpace.getSelectionIndex() == 1 ? "TRUE" : "FALSE");
    }
    else if ("BTN_JSON_PATH".equals(feature))
    {
      retVal = "JSON_PATH" + fieldSep + txtJsonPath.getText();
    }
    else if ("BTN_REGEX".equals(feature))
    {
      retVal = "REGEX" + fieldSep + txtRegex.getText();
    }
    return retVal;
  }

  /**
   * Parses the start occurrence. Non-numeric or empty text disables OK and sets a warning. A
   * negative number sets a warning but leaves OK as it was. Zero or more clears the warning and
   * enables OK. In every case it then stores the full relative instruction.
   */
  public void verifyStartOccurence()
  {
    try
    {
      int iValue = Integer.parseInt(txtStartOccurence.getText());
      if (iValue < 0)
      {
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_LESS_ZERO_NOT_VALID"));
      }
      else
      {
        btnDone.setEnabled(true);
        lblWarning.setText("");
      }
    }
    catch (Exception e)
    {
      btnDone.setEnabled(false);
      lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_START_OCCUR"));
    }

    // Set the temporary map
    tempMap.put("SUBSTRING", (cmbRelativeFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))
        ? "PARSELEFT" : "PARSERIGHT") + fieldSep + txtStartOccurence.getText() + fieldSep + txtStartValue.getText() + fieldSep
        + txtEndOccurence.getText() + fieldSep + txtEndValue.getText() + (btnRelativeLeniant.getSelection() ? fieldSep + "true" : ""));
  }

  /**
   * Same checks as verifyStartOccurence, applied to the end occurrence, with the end-occurrence
   * warning on a parse failure.
   */
  public void verifyEndOccurence()
  {
    try
    {
      int iValue = Integer.parseInt(txtEndOccurence.getText());
      if (iValue < 0)
      {
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_LESS_ZERO_NOT_VALID"));
      }
      else
      {
        btnDone.setEnabled(true);
        lblWarning.setText("");
      }
    }
    catch (Exception e)
    {
      btnDone.setEnabled(false);
      lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_END_OCCUR"));
    }

    // Set the temporary map
    tempMap.put("SUBSTRING", (cmbRelativeFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))
        ? "PARSELEFT" : "PARSERIGHT") + fieldSep + txtStartOccurence.getText() + fieldSep + txtStartValue.getText() + fieldSep
        + txtEndOccurence.getText() + fieldSep + txtEndValue.getText() + (btnRelativeLeniant.getSelection() ? fieldSep + "true" : ""));
  }

  /**
   * Checks the character count for exact portioning. Zero or less only sets a warning. On a parse
   * failure, including an empty field, the catch block disables OK and sets a warning unless the
   * method combo's text is "BTN_NONE". A count of 1 or more clears the warning and enables OK.
   */
  public void verifyEndingPosition()
  {
    try
    {
      int iValue = Integer.parseInt(txtEndingPosition.getText());
      if (iValue <= 0)
      {
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
      }
      else
      {
        btnDone.setEnabled(true);
        lblWarning.setText("");
      }
    }
    catch (Exception e)
    {
      String feature = cmbFeature.getText();
      if (!feature.equals("BTN_NONE"))
      {
        btnDone.setEnabled(false);
        if ("BTN_EXACT_PORTIONING".equals(feature))
        {
          lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_NO_CHAR") + ". " +
              LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
        }
        else
        {
          lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_END_POSITION") +
              ". " + LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
        }
      }
    }
    // Stores the exact instruction after the check, whatever its result, using the direction combo
    // and both position fields.
    tempMap.put("SUBSTRING",
        (cmbExactFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))
            ? "LEFT" : "RIGHT") + fieldSep + txtStartingPosition.getText() +
            fieldSep + txtEndingPosition.getText());
  }

  /**
   * Clears the warning, enables OK and stores the JSON_PATH instruction. An empty path is stored
   * as the method name followed by a separator.
   */
  public void verifyJsonPath()
  {
    try
    {
      if (txtJsonPath.getText().length() < 0)
      {
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_PATH"));
      }
      else
      {
        btnDone.setEnabled(true);
        lblWarning.setText("");
      }
    }
    catch (Exception e)
    {
      String feature = cmbFeature.getText();
      if (!feature.equals("BTN_NONE"))
      {
        btnDone.setEnabled(false);
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_START_POSITION") +
            ". " + LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
      }
    }
    tempMap.put("SUBSTRING", "JSON_PATH" + fieldSep + txtJsonPath.getText());
  }

  /**
   * Clears the warning, enables OK and stores the XPath instruction. The namespace flag comes from
   * the combo index: 1 gives "TRUE", anything else gives "FALSE".
   */
  public void verifyXPath()
  {
    try
    {
      if (txtXPath.getText().length() < 0)
      {
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_PATH"));
      }
      else
      {
        btnDone.setEnabled(true);
        lblWarning.setText("");
      }
    }
    catch (Exception e)
    {
      String feature = cmbFeature.getText();
      if (!feature.equals("BTN_NONE"))
      {
        btnDone.setEnabled(false);
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_START_POSITION") +
            ". " + LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
      }
    }
    tempMap.put("SUBSTRING", "XPATH" + fieldSep + txtXPath.getText() + fieldSep
        + (cmbNameSpace.getSelectionIndex() == 1 ? "TRUE" : "FALSE"));
  }

  /**
   * Clears the warning, enables OK and stores the REGEX instruction from the text as typed.
   */
  public void verifyRegex()
  {
    try
    {
      if (txtRegex.getText().length() < 0)
      {
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_REGEX"));
      }
      else
      {
        btnDone.setEnabled(true);
        lblWarning.setText("");
      }
    }
    catch (Exception e)
    {
      String feature = cmbFeature.getText();
      if (!feature.equals("BTN_NONE"))
      {
        btnDone.setEnabled(false);
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_START_POSITION") +
            ". " + LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
      }
    }
    tempMap.put("SUBSTRING", "REGEX" + fieldSep + txtRegex.getText());
  }

  /**
   * Checks the start position: it must parse as an int and be at least 1. Zero or less only sets a
   * warning. A parse failure disables OK unless the method combo's text is "BTN_NONE". The exact
   * instruction is stored afterwards either way.
   */
  public void verifyStartingPosition()
  {
    try
    {
      int iValue = Integer.parseInt(txtStartingPosition.getText());
      if (iValue <= 0)
      {
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
      }
      else
      {
        btnDone.setEnabled(true);
        lblWarning.setText("");
      }
    }
    catch (Exception e)
    {
      String feature = cmbFeature.getText();
      if (!feature.equals("BTN_NONE"))
      {
        btnDone.setEnabled(false);
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_START_POSITION") +
            ". " + LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
      }
    }
    tempMap.put("SUBSTRING",
        (cmbExactFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))
            ? "LEFT" : "RIGHT") + fieldSep + txtStartingPosition.getText() +
            fieldSep + txtEndingPosition.getText());
  }
	
	private void createReplacementTab() {	
		
		// Builds the replacement tab: a tree of entries, editors for the selected entry, four mode
		// radio buttons and a test area. It then loads the stored entries that have a non-empty
		// replacement value, leaving empty-value entries to the stripping tab.
		final ViewForm childForm = new ViewForm(tabFolder, SWT.NONE);
		replacementTab.setControl(childForm);		
		
		// The arrow button in the ViewForm's top-right corner opens the same popup menu the tree
		// uses. It is placed just below the button by converting the button's bottom-left corner
		// to display coordinates.
		final Button btnMenu = new Button(childForm, SWT.FLAT);        
		btnMenu.setImage(ImageManager.imgDownArrowIcon16);
		btnMenu.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				
				Menu m = MenubarManager.getOutboundAdvancedPropertiesReplacementPopupMenu(btnMenu.getParent());
				Rectangle b = btnMenu.getBounds();
				Point p = btnMenu.getParent().toDisplay(new Point(b.x, b.y + b.height));
				m.setLocation(p.x, p.y);
				m.setVisible(true);
				
			}             
	  	});
		
		childForm.setTopRight(btnMenu);

	    Composite composite = new Composite(childForm, SWT.NONE);
		composite.setLayout(new FormLayout());
		childForm.setContent(composite);
		
		btnRegExHelp = new Button(composite, SWT.PUSH);
	   	
	     replacementTree = new Tree(composite, SWT.BORDER);
	     // The popup menu is fetched again on every right-button press (button 3), so the tree
	     // always shows a freshly built menu.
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
	    		 if(i==3){
	    			 Menu m1 = MenubarManager.getOutboundAdvancedPropertiesReplacementPopupMenu(replacementTree);
	    			 replacementTree.setMenu(m1);	 	        			        			   
	    		 }
	    	 }
	    	});
	     
	     Label lblValueToReplace = new Label(composite, SWT.NONE);
	     lblValueToReplace.setText(LocalizedText.getLocalizedString("LBL_VAL_TO_REPLACE"));
	     
	     txtValueToReplace = new Text(composite, SWT.BORDER);
	     txtValueToReplace.setEnabled(false);
	     // When the value field loses focus, the selected row is relabelled from both editors and
	     // the selected mode's tag, and REPLACE in tempMap is rebuilt from all rows. The row text
	     // uses the FRG_REPLACE_ + value + " " + FRG_WITH_ + replacement + " " + tag layout that
	     // recreateReplacements parses.
	     txtValueToReplace.addFocusListener(new FocusAdapter()
		  {
			  public void focusLost(FocusEvent event)
			  {
			
				  if(lastSelectedReplacementItem!=null){
					  if(!lastSelectedReplacementItem.isDisposed()){
						  // The selected radio button picks the tag. With none selected the tag is
						  // empty, and recreateReplacements then drops the row from REPLACE.
						  String modeTag="";
						  if(btnVerbatimReplace.getSelection()) modeTag="[VERBATIM]";
						  else if(btnRegExReplace.getSelection()) modeTag="[REG_EX]";
						  else if(btnXPathReplace.getSelection()) modeTag="[XPATH]";
						  else if(btnJSONPathReplace.getSelection()) modeTag="[JSONPATH]";
						  
						  lastSelectedReplacementItem.setText(LocalizedText.getLocalizedString("FRG_REPLACE_")+txtValueToReplace.getText()+" "
								+LocalizedText.getLocalizedString("FRG_WITH_")+txtReplacementValue.getText()+" "
								+LocalizedText.getLocalizedString(modeTag));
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
			  // Does the same relabel and rebuild as the value field, so an edit to either field
			  // is saved as soon as focus leaves it.
			  public void focusLost(FocusEvent event)
			  {
			
				  if(lastSelectedReplacementItem!=null){
					  String modeTag="";
					  if(btnVerbatimReplace.getSelection()) modeTag="[VERBATIM]";
					  else if(btnRegExReplace.getSelection()) modeTag="[REG_EX]";
					  else if(btnXPathReplace.getSelection()) modeTag="[XPATH]";
					  else if(btnJSONPathReplace.getSelection()) modeTag="[JSONPATH]";

					  lastSelectedReplacementItem.setText(LocalizedText.getLocalizedString("FRG_REPLACE_")+txtValueToReplace.getText()+" "
							+LocalizedText.getLocalizedString("FRG_WITH_")+txtReplacementValue.getText()+" "
							+LocalizedText.getLocalizedString(modeTag));
					  recreateReplacements();
				  }			
			  }
		  });
	     
	     // Verbatim is selected by default, and all four modes stay disabled until a row is
	     // selected.
	     btnVerbatimReplace = new Button(composite, SWT.RADIO);
	     btnVerbatimReplace.setText(LocalizedText.getLocalizedString("BTN_USE_VAL_TO_REPLACE_VERBATIM"));
	     
	     btnVerbatimReplace.setSelection(true);
	     btnVerbatimReplace.setEnabled(false);
	     btnVerbatimReplace.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Choosing a mode relabels the selected row with that mode's tag and rebuilds
				// REPLACE. The help button shows regex help for the verbatim and regex modes.
				btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
				
				if(lastSelectedReplacementItem!=null){
					if(!lastSelectedReplacementItem.isDisposed()){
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
				// XPath mode switches the help button to its XPath label, and the selected row
				// takes the XPATH tag.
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
				// JSONPath mode switches the help button to its JSONPath label, and the selected
				// row takes the JSONPATH tag.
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
				
				// The help page follows the selected mode; verbatim and regex both get the regex
				// help.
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
					
					// The ConstantValueDialog writes into txtValueToReplace in ADV_PROPS mode. The
					// row is relabelled only when that field later loses focus.
					new ConstantValueDialog(null, null, txtValueToReplace, null, null, ConstantValueDialog.ADV_PROPS);
					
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
				
			  // Works like the portioning tab's session-variable buttons. The current label text
			  // of the value field is passed as TYPE, and the wizard writes into
			  // txtValueToReplace.
			  ClientSashForm currentSash = (ClientSashForm)(Session.getAttribute("CURRENT_SASH"));
			  if(currentSash instanceof WorkflowSash){
  				
  	  				HashMap props = new HashMap();
  	  				props.put("TXT_REMOTE", txtValueToReplace);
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
					// The same ConstantValueDialog flow, aimed at the replacement-value field.
					new ConstantValueDialog(null, null, txtReplacementValue, null, null, ConstantValueDialog.ADV_PROPS);
					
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
				
			  // Session-variable wizard aimed at the replacement-value field, with that field's
			  // label text as TYPE.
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
	   // Rebuilds REPLACE from the tree, which also refreshes tempMap, and runs the sample text
	   // through DataFormatUtil.replace. Strips are not applied here. If the formatter collected
	   // errors, only the first one is shown, after expansion through
	   // LocalizedText.expandCoreSubString.
	   btnTest.addListener(SWT.Selection, new Listener() {
		public void handleEvent(Event event) {
			try{
				
				String replacements = recreateReplacements();
				String testData =txtTestData.getText(); 
				
				DataFormatUtil format = new DataFormatUtil();
				
				String result = format.replace(testData, Replace.getReplaceListFromString(replacements));
				txtTestResult.setText(result);
				
				if(format.getErrors().size()>0){
					String message = (String)format.getErrors().get(0);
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
	    
	    // Layout: a 60-pixel tree at the top, the two editor rows with their helper buttons, the
	    // four radio buttons stacked below, then the help button and the 80-pixel test and result
	    // boxes.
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
		data.left = new FormAttachment(0, 120);
		data.width = 380;
		txtValueToReplace.setLayoutData(data);
		
		data = new FormData();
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
		
		Utils.changeStyles(composite);	
		
		// Read the stored replace string for the edited object
		String replacements = "";
		if(type==0){
			Field field = (Field)object;			
			replacements = field.getReplaceString();			
		} else if(type==2){
			Variable var = (Variable)object;
			HashMap fieldMap = var.getFieldMap();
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
				// When any replacement was loaded, the top row is selected and shown in the
				// editors. REPLACE is then rebuilt from the rows, so tempMap holds only the
				// replacements and OK can add STRIPS to it without repeating entries.
				if(replaceFound){
					TreeItem root = replacementTree.getTopItem();
					replacementTree.setSelection(new TreeItem[]{root});
					selectReplacement();
					recreateReplacements();
				}
			}
		}	
		
	}


    public String recreateReplacements() {
        TreeItem[] items = replacementTree.getItems();
        String replacements = "";
        // entries end with \u001e, value and replacement are split by \u001f;
        // a leading \u001d, \u001c or \u001b marks reg-ex, XPath or JSONPath entries
        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];
            String data = item.getText();
            // The value is the text after the FRG_REPLACE_ prefix, up to the first " " +
            // FRG_WITH_. The replacement starts after the first FRG_WITH_ in the row, so the row
            // text must keep exactly that layout.
            String replace = data.substring(LocalizedText.getLocalizedString("FRG_REPLACE_").length());
            replace = replace.substring(0, replace.indexOf(" " + LocalizedText.getLocalizedString("FRG_WITH_")));
            String with = data.substring(data.indexOf(LocalizedText.getLocalizedString("FRG_WITH_")) + LocalizedText.getLocalizedString("FRG_WITH_").length());
            // Tags are tested in the order verbatim, regex, XPath, JSONPath. The first tag found
            // in the row decides the marker and where the replacement text ends.
            if (data.indexOf(LocalizedText.getLocalizedString("[VERBATIM]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[VERBATIM]")));
                replacements += replace + "\u001f" + with + "\u001e";
            } else if (data.indexOf(LocalizedText.getLocalizedString("[REG_EX]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[REG_EX]")));
                replacements += "\u001d" + replace + "\u001f" + with + "\u001e";
            } else if (data.indexOf(LocalizedText.getLocalizedString("[XPATH]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[XPATH]")));
                replacements += "\u001c" + replace + "\u001f" + with + "\u001e";
            } else if (data.indexOf(LocalizedText.getLocalizedString("[JSONPATH]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[JSONPATH]")));
                replacements += "\u001b" + replace + "\u001f" + with + "\u001e";
            }
        }
        tempMap.put("REPLACE", replacements);
        return replacements;
    }

    /**
     * Loads the first selected row into the editors and enables them. The row text is parsed the
     * same way as in recreateReplacements, and the matching radio button is selected with the help
     * button relabelled. Finally the row is remembered, so later edits are written back into it.
     */
    public void selectReplacement() {
        TreeItem items[] = replacementTree.getSelection();
        if (items != null && items.length > 0) {
            this.btnSessionVar1.setEnabled(true);
            this.btnSessionVar2.setEnabled(true);
            this.btnDelimiter1.setEnabled(true);
            this.btnDelimiter2.setEnabled(true);
            this.btnJSONPathReplace.setEnabled(true);
            this.txtValueToReplace.setEnabled(true);
            this.txtReplacementValue.setEnabled(true);
            this.btnVerbatimReplace.setEnabled(true);
            this.btnRegExReplace.setEnabled(true);
            this.btnXPathReplace.setEnabled(true);

            TreeItem item = items[0];
            String data = item.getText();
            String replace = data.substring(LocalizedText.getLocalizedString("FRG_REPLACE_").length());
            replace = replace.substring(0, replace.indexOf(" " + LocalizedText.getLocalizedString("FRG_WITH_")));
            String with = data.substring(data.indexOf(LocalizedText.getLocalizedString("FRG_WITH_")) + LocalizedText.getLocalizedString("FRG_WITH_").length());
            if (data.indexOf(LocalizedText.getLocalizedString("[VERBATIM]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[VERBATIM]")));
                txtReplacementValue.setText(with);
                btnVerbatimReplace.setSelection(true);
                btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
                btnRegExReplace.setSelection(false);
                btnXPathReplace.setSelection(false);
                btnJSONPathReplace.setSelection(false);
            } else if (data.indexOf(LocalizedText.getLocalizedString("[REG_EX]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[REG_EX]")));
                txtReplacementValue.setText(with);
                btnRegExReplace.setSelection(true);
                btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
                btnVerbatimReplace.setSelection(false);
                btnXPathReplace.setSelection(false);
                btnJSONPathReplace.setSelection(false);
            } else if (data.indexOf(LocalizedText.getLocalizedString("[XPATH]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[XPATH]")));
                txtReplacementValue.setText(with);
                btnRegExReplace.setSelection(false);
                btnVerbatimReplace.setSelection(false);
                btnXPathReplace.setSelection(true);
                btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_XPATH_HELP"));
                btnJSONPathReplace.setSelection(false);
            } else if (data.indexOf(LocalizedText.getLocalizedString("[JSONPATH]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[JSONPATH]")));
                txtReplacementValue.setText(with);
                btnRegExReplace.setSelection(false);
                btnVerbatimReplace.setSelection(false);
                btnXPathReplace.setSelection(false);
                btnJSONPathReplace.setSelection(true);
                btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_JSONPATH_HELP"));
            }
            // The value field is filled after the mode branch for every recognized tag. With an
            // unrecognized tag, only this field changes.
            txtValueToReplace.setText(replace);

            lastSelectedReplacementItem = item;
        }
    }


    private void createStrippingTab() {
        // Builds the stripping tab. It has the same tree-and-editor layout as the replacement tab,
        // but each entry has only a value, and only verbatim and regex can be chosen for it. The
        // stored entries with an empty replacement value are loaded here.
        ViewForm childForm = new ViewForm(tabFolder, SWT.NONE);
        strippingTab.setControl(childForm);

        // The arrow button in the top-right corner opens the stripping popup menu just below
        // itself, as on the replacement tab.
        final Button btnMenu = new Button(childForm, SWT.FLAT);
        btnMenu.setImage(ImageManager.imgDownArrowIcon16);
        btnMenu.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                Menu m = MenubarManager.getOutboundAdvancedPropertiesStrippingPopupMenu(btnMenu.getParent());
                Rectangle b = btnMenu.getBounds();
                Point p = btnMenu.getParent().toDisplay(new Point(b.x, b.y + b.height));
                m.setLocation(p.x, p.y);
                m.setVisible(true);
            }
        });
        childForm.setTopRight(btnMenu);

        Composite composite = new Composite(childForm, SWT.NONE);
        composite.setLayout(new FormLayout());
        childForm.setContent(composite);

        strippingTree = new Tree(composite, SWT.BORDER);
        strippingTree.setMenu(MenubarManager.getOutboundAdvancedPropertiesStrippingPopupMenu(strippingTree));
        strippingTree.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                selectStrip();
            }
        });
        // The stripping popup menu is fetched again on each right-button press.
        strippingTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                int i = e.button;
                if (i == 3) {
                    Menu m1 = MenubarManager.getOutboundAdvancedPropertiesStrippingPopupMenu(strippingTree);
                    strippingTree.setMenu(m1);
                }
            }
        });

        Label lblValueToStrip = new Label(composite, SWT.NONE);
        lblValueToStrip.setText(LocalizedText.getLocalizedString("LBL_VAL_TO_STRIP"));

        txtValueToStrip = new Text(composite, SWT.BORDER);
        txtValueToStrip.setEnabled(false);
        // On focus loss the selected row becomes value + " " + tag. The tag comes from the two
        // radio buttons, so a row loaded as XPath or JSONPath is saved as REG_EX once it is edited
        // here. STRIPS is then rebuilt.
        txtValueToStrip.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                if (lastSelectedStripItem != null && !lastSelectedStripItem.isDisposed()) {
                    lastSelectedStripItem.setText(txtValueToStrip.getText()
                            + " " + (btnVerbatimStrip.getSelection() ? LocalizedText.getLocalizedString("[VERBATIM]") : LocalizedText.getLocalizedString("[REG_EX]")));
                    recreateStrips();
                }
            }
        });

        btnVerbatimStrip = new Button(composite, SWT.RADIO);
        btnVerbatimStrip.setText(LocalizedText.getLocalizedString("BTN_USE_VAL_TO_STRIP_VERBATIM"));
        btnVerbatimStrip.setSelection(true);
        btnVerbatimStrip.setEnabled(false);
        // Choosing a mode retags the selected row at once and rebuilds STRIPS.
        btnVerbatimStrip.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (lastSelectedStripItem != null && !lastSelectedStripItem.isDisposed()) {
                    lastSelectedStripItem.setText(txtValueToStrip.getText() + " " + LocalizedText.getLocalizedString("[VERBATIM]"));
                    recreateStrips();
                }
            }
        });

        btnRegExStrip = new Button(composite, SWT.RADIO);
        btnRegExStrip.setText(LocalizedText.getLocalizedString("BTN_USE_VAL_TO_STRIP_AS_REG_EXPR"));
        btnRegExStrip.setEnabled(false);
        btnRegExStrip.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (lastSelectedStripItem != null && !lastSelectedStripItem.isDisposed()) {
                    lastSelectedStripItem.setText(txtValueToStrip.getText() + " " + LocalizedText.getLocalizedString("[REG_EX]"));
                    recreateStrips();
                }
            }
        });

        // This is a local button, separate from the replacement tab's btnRegExHelp field, and it
        // always opens the regex help.
        Button btnRegExHelp = new Button(composite, SWT.PUSH);
        btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
        btnRegExHelp.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                new RegExHelpDialog();
            }
        });

        Label lblTestHere = new Label(composite, SWT.NONE);
        lblTestHere.setText(LocalizedText.getLocalizedString("LBL_TEST_YOUR_STRIPS_HERE"));

        Label lblTestData = new Label(composite, SWT.NONE);
        lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA"));

        final Text txtTestData = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);

        Label lblTestResult = new Label(composite, SWT.NONE);
        lblTestResult.setText(LocalizedText.getLocalizedString("LBL_TEST_RESULT"));

        final Text txtTestResult = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
        txtTestResult.setBackground(Session.getWhite());

        Button btnTest = new Button(composite, SWT.PUSH);
        btnTest.setText(LocalizedText.getLocalizedString("BTN_CLICK_TO_TEST"));
        // Rebuilds STRIPS and applies it through the same replace routine as replacements, each
        // entry having an empty replacement value. The first collected error, or the thrown
        // exception's message, is shown in a box.
        btnTest.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    String strips = recreateStrips();
                    String testData = txtTestData.getText();
                    DataFormatUtil format = new DataFormatUtil();
                    String result = format.replace(testData, Replace.getReplaceListFromString(strips));
                    txtTestResult.setText(result);
                    if (format.getErrors().size() > 0) {
                        String message = (String) format.getErrors().get(0);
                        message = LocalizedText.expandCoreSubString(message);
                        if (message != null) {
                            if (message.indexOf("For input string:") != -1)
                                message = GeneralUtil.replace(message, "For input string:", LocalizedText.getLocalizedString("FOR_INPUT_STRING"));
                        }
                        MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TESTING_STRIPS") + message);
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                    if (message != null) {
                        if (message.indexOf("For input string:") != -1)
                            message = GeneralUtil.replace(message, "For input string:", LocalizedText.getLocalizedString("FOR_INPUT_STRING"));
                    }
                    MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TESTING_STRIPS") + message);
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                }
            }
        });

        // Same vertical layout as the replacement tab, with a single editor row and two radio
        // buttons.
        FormData data = new FormData();
        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.height = 60;
        strippingTree.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(strippingTree, 8);
        data.left = new FormAttachment(0, 10);
        lblValueToStrip.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(strippingTree, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        txtValueToStrip.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblValueToStrip, 8);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        btnVerbatimStrip.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnVerbatimStrip, 8);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        btnRegExStrip.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRegExStrip, 8);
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

        Utils.changeStyles(composite);

        // load the stored replacements; those without a replacement value are listed as strips
        String replacements = "";
        // Reads the stored string from the target, as the replacement tab does, using the literal
        // type numbers.
        if (type == 0) {
            Field field = (Field) object;
            replacements = field.getReplaceString();
        } else if (type == 2) {
            Variable var = (Variable) object;
            HashMap fieldMap = var.getFieldMap();
            replacements = (String) fieldMap.get("REPLACE");
        } else if (type == 1) {
            HashMap fieldMap = (HashMap) object;
            replacements = (String) fieldMap.get("REPLACE");
        }

        if (replacements != null && replacements.length() > 0) {
            boolean stripFound = false;
            StringTokenizer tokenizer = new StringTokenizer(replacements, "\u001e");
            while (tokenizer.hasMoreTokens()) {
                String pair = tokenizer.nextToken();
                int pairIdx = pair.indexOf('\u001f');
                if (pairIdx > -1 && pairIdx <= pair.length()) {
                    String testForReplacementValue = pair.substring(pair.indexOf('\u001f'));
                    // A length of 1 means the separator is the last character, so the entry has no
                    // replacement value and is a strip. Markers are turned into tags the same way
                    // as for replacements.
                    if (testForReplacementValue.length() == 1) {
                        stripFound = true;
                        String strip = pair.substring(0, pair.indexOf('\u001f'));
                        if (strip.startsWith("\u001d")) {
                            strip = strip.substring(1);
                            strip += " " + LocalizedText.getLocalizedString("[REG_EX]");
                        } else if (strip.startsWith("\u001c")) {
                            strip = strip.substring(1);
                            strip += " " + LocalizedText.getLocalizedString("[XPATH]");
                        } else if (strip.startsWith("\u001b")) {
                            strip = strip.substring(1);
                            strip += " " + LocalizedText.getLocalizedString("[JSONPATH]");
                        } else {
                            strip += " " + LocalizedText.getLocalizedString("[VERBATIM]");
                        }

                        TreeItem item = new TreeItem(strippingTree, SWT.NONE);
                        item.setText(strip);
                        item.setImage(ImageManager.imgGlobalSubstitution16);
                    }
                }
            }
            // When any strip was loaded, the top row is selected, and STRIPS is rebuilt so OK can
            // append it after REPLACE.
            if (stripFound) {
                TreeItem root = strippingTree.getTopItem();
                strippingTree.setSelection(new TreeItem[]{root});
                selectStrip();
                recreateStrips();
            }
        }
    }

  /**
   * Fills the strip editor from the first selected row, enabling the editor and both radio
   * buttons. Only VERBATIM and REG_EX rows update the text and the radios. For XPath or JSONPath
   * rows the editor keeps its previous contents, although the row is still remembered as the one
   * to edit.
   */
  public void selectStrip()
  {
    TreeItem[] items = strippingTree.getSelection();
    if (items != null && items.length > 0)
    {
      txtValueToStrip.setEnabled(true);
      btnVerbatimStrip.setEnabled(true);
      btnRegExStrip.setEnabled(true);

      TreeItem item = items[0];
      String   data = item.getText();

      if (data.indexOf(LocalizedText.getLocalizedString("[VERBATIM]")) != -1)
      {
        String strip = data.substring(0, data.indexOf(" " + LocalizedText.getLocalizedString("[VERBATIM]")));
        txtValueToStrip.setText(strip);
        btnVerbatimStrip.setSelection(true);
        btnRegExStrip.setSelection(false);
      }
      else
      if (data.indexOf(LocalizedText.getLocalizedString("[REG_EX]")) != -1)
      {
        String strip = data.substring(0, data.indexOf(" " + LocalizedText.getLocalizedString("[REG_EX]")));
        txtValueToStrip.setText(strip);
        btnRegExStrip.setSelection(true);
        btnVerbatimStrip.setSelection(false);
      }

      lastSelectedStripItem = item;
    }
  }

  public String recreateStrips()
  {
    TreeItem[] items   = strippingTree.getItems();
    String     strips  = "";

    for (int i = 0; i < items.length; i ++)
    {
      TreeItem item = items[i];
      String   data = item.getText();

      if (data.indexOf(LocalizedText.getLocalizedString("[VERBATIM]")) != -1)
      {
        String strip = data.substring(0, data.indexOf(" " + LocalizedText.getLocalizedString("[VERBATIM]")));
        strips += strip + (char) 31 + (char) 30;
      }
      else
      if (data.indexOf(LocalizedText.getLocalizedString("[REG_EX]")) != -1)
      {
        String strip = data.substring(0, data.indexOf(" " + LocalizedText.getLocalizedString("[REG_EX]")));
        strips += (char) 29 + strip + (char) 31 + (char) 30;
      }
      else
      if (data.indexOf(LocalizedText.getLocalizedString("[XPATH]")) != -1)
      {
        String strip = data.substring(0, data.indexOf(" " + LocalizedText.getLocalizedString("[XPATH]")));
        strips += (char) 28 + strip + (char) 31 + (char) 30;
      }
      else
      if (data.indexOf(LocalizedText.getLocalizedString("[JSONPATH]")) != -1)
      {
        String strip = data.substring(0, data.indexOf(" " + LocalizedText.getLocalizedString("[JSONPATH]")));
        strips += (char) 27 + strip + (char) 31 + (char) 30;
      }
    }

    tempMap.put("STRIPS", strips);

    return strips;
  }

  private void createAlphaMaskTab()
  {
    // Builds the alpha-mask tab: four explanation labels, an editable mask combo with preset
    // masks, and a test area.
    ViewForm            childForm        = new ViewForm(tabFolder, SWT.NONE);
    FormData 		        data	     		 = null;

    alphaMaskTab.setControl(childForm);

    Composite           composite        = new Composite(childForm, SWT.NONE);

    composite.setLayout(new FormLayout());
    childForm.setContent(composite);

    Label               lblMessage1      = new Label(composite, SWT.NONE);
    lblMessage1.setText(LocalizedText.getLocalizedString("LBL_DATA_FORMAT_RESULT_1"));

    Label               lblMessage2      = new Label(composite, SWT.NONE);
    lblMessage2.setText(LocalizedText.getLocalizedString("LBL_DATA_FORMAT_RESULT_2"));

    Label               lblMessage3      = new Label(composite, SWT.NONE);
    lblMessage3.setText(LocalizedText.getLocalizedString("LBL_DATA_FORMAT_RESULT_3"));

    Label               lblMessage4      = new Label(composite, SWT.NONE);
    lblMessage4.setText(LocalizedText.getLocalizedString("LBL_MUST_USE_CAP_X_AS_MSK_CHAR"));

    Label               lblAlphaMask     = new Label(composite, SWT.NONE);
    lblAlphaMask.setText(LocalizedText.getLocalizedString("LBL_ALPHA_MSK."));

    // The combo is not read-only, so a mask can be typed in as well as picked. The stored key is
    // shown through its localized text.
    Combo               cmbAlphaMask     = new Combo(composite, SWT.BORDER);
    cmbAlphaMask.setItems(new String[] {LocalizedText.getLocalizedString("MASK_PHONE"), LocalizedText.getLocalizedString("MASK_SSN"), LocalizedText.getLocalizedString("MASK_ZIP"), LocalizedText.getLocalizedString("MASK_ZIP_PLUS4")});
    cmbAlphaMask.setText(tempMap.get("MASK") != null ? LocalizedText.getLocalizedString((String) tempMap.get("MASK"), Locale.getDefault(), false) : "");
    // The mask is saved to tempMap only when the combo loses focus, and it is saved as the GUI key
    // for the text shown.
    cmbAlphaMask.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent event)
      {
        tempMap.put("MASK", LocalizedText.getGUIKey(cmbAlphaMask.getText()));
      }
    });

    Label               lblTestHere      = new Label(composite, SWT.NONE);
    lblTestHere.setText(LocalizedText.getLocalizedString("LBL_TEST_ALPHA_MSK_HERE"));

    Label               lblTestData      = new Label(composite, SWT.NONE);
    lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA"));

    Text                txtTestData      = new Text(composite, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);

    Label               lblTestResult    = new Label(composite, SWT.NONE);
    lblTestResult.setText(LocalizedText.getLocalizedString("LBL_TEST_RESULT"));

    Text                txtTestResult    = new Text(composite, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
    txtTestResult.setBackground(Session.getWhite());

    Button              btnTest          = new Button(composite, SWT.PUSH);
    btnTest.setText(LocalizedText.getLocalizedString("BTN_CLICK_TO_TEST"));
    // Tests the mask as it is currently shown, converted to a key, against the sample text,
    // without reading tempMap. Errors appear in a message box with the alpha-mask prefix.
    btnTest.addListener(SWT.Selection, new Listener()
    {
        @Override
        public void handleEvent(Event event)
        {
          try
          {
            DataFormatUtil formatter = new DataFormatUtil();
            txtTestResult.setText("");

            String data   = txtTestData.getText();
            String mask   = LocalizedText.getGUIKey(cmbAlphaMask.getText());
            String result = formatter.mask(data, mask);

            txtTestResult.setText(result);
          }
          catch (Exception e)
          {
              String message = e.getMessage();
              if (message != null && message.indexOf("For input string:") != 1)
              {
                message = GeneralUtil.replace(message, "For input string:", LocalizedText.getLocalizedString("FOR_INPUT_STRING"));
              }

              MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
              box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TEST_ALPHA_MSK") + message);
              box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
              box.open();
          }
        }
      }
    );

    // Layout: the four explanation lines stacked at the top, the mask row 20 pixels below them,
    // and the test boxes at 80 pixels each.
    data = new FormData();

    data = new FormData();
    data.top	  = new FormAttachment(0, 10);
    data.left		= new FormAttachment(0, 10);
    data.right	= new FormAttachment(100, -10);
    lblMessage1.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblMessage1, 8);
    data.left		= new FormAttachment(0, 10);
    data.right	= new FormAttachment(100, -10);
    lblMessage2.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblMessage2, 8);
    data.left		= new FormAttachment(0, 10);
    data.right	= new FormAttachment(100, -10);
    lblMessage3.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblMessage3, 8);
    data.left		= new FormAttachment(0, 10);
    data.right	= new FormAttachment(100, -10);
    lblMessage4.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblMessage4, 20);
    data.left		= new FormAttachment(0, 10);
    lblAlphaMask.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblMessage4, 20);
    data.left		= new FormAttachment(0, 120);
    data.right	= new FormAttachment(100, -10);
    cmbAlphaMask.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblAlphaMask, 20);
    data.left		= new FormAttachment(0, 10);
    lblTestHere.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblTestHere, 8);
    data.left		= new FormAttachment(0, 10);
    lblTestData.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblTestHere, 8);
    data.left		= new FormAttachment(0, 120);
    data.right	= new FormAttachment(100, -10);
    data.height	= 80;
    txtTestData.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(txtTestData, 8);
    data.left		= new FormAttachment(0, 10);
    lblTestResult.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(txtTestData, 8);
    data.left		= new FormAttachment(0, 120);
    data.right	= new FormAttachment(100, -10);
    data.height	= 80;
    txtTestResult.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(txtTestResult, 15);
    data.left		= new FormAttachment(0, 50);
    data.right	= new FormAttachment(100, -50);
    btnTest.setLayoutData(data);

    Utils.changeStyles(composite);
  }

    // Conversions creation tab starts
	private void createConversionTab() {
		// Builds the conversion tab: a read-only list of localized function names and a test area.
		// The choice is stored in tempMap as a GUI key under FUNCTION.
		ViewForm childForm = new ViewForm(tabFolder, SWT.NONE);

		conversionTab.setControl(childForm); // Set item control

		Composite composite = new Composite(childForm, SWT.NONE);
		composite.setLayout(new FormLayout());
		childForm.setContent(composite);

		final Label lblConversion = new Label(composite, SWT.NONE);
		lblConversion.setText(LocalizedText.getLocalizedString("LBL_CONVERSION"));

		this.cmbConversion = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		// Items are localized from function keys, and the first item, SELECT, means no function.
		// Selections are turned back into keys through getGUIKey.
		this.cmbConversion.setItems(new String[] { LocalizedText.getLocalizedString("SELECT"),
				LocalizedText.getLocalizedString("ABS"),
				LocalizedText.getLocalizedString("ACOS"),
				LocalizedText.getLocalizedString("ACRE_TO_HECTARE"),
				LocalizedText.getLocalizedString("ACRE_TO_SQMETER"),
				LocalizedText.getLocalizedString("ASIN"),
				LocalizedText.getLocalizedString("BASE64_TO_STRING"),
				LocalizedText.getLocalizedString("BASE64URL_TO_STRING"),
				LocalizedText.getLocalizedString("CELSIUS_TO_FAHRENHEIT"),
				LocalizedText.getLocalizedString("CENTIMETER_TO_INCHES"),
				LocalizedText.getLocalizedString("CHAR"),
				LocalizedText.getLocalizedString("COS"),
				LocalizedText.getLocalizedString("CUBICFEET_TO_CUBICMETER"),
				LocalizedText.getLocalizedString("CUBICINCHES_TO_LITERS"),
				LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICFEET"),
				LocalizedText.getLocalizedString("CUBICMETER_TO_GALLON"),
				LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICYARD"),
				LocalizedText.getLocalizedString("CUBICYARD_TO_CUBICMETER"),
				LocalizedText.getLocalizedString("DE_IDENTIFY"),
				LocalizedText.getLocalizedString("FAHRENHEIT_TO_CELSIUS"),
				LocalizedText.getLocalizedString("FEET_TO_METERS"),
				LocalizedText.getLocalizedString("GALLON_TO_CUBICMETER"),
				LocalizedText.getLocalizedString("GRAMS_TO_OUNCES"),
				LocalizedText.getLocalizedString("HASH_SHA_1"),
				LocalizedText.getLocalizedString("HASH_SHA_224"),
				LocalizedText.getLocalizedString("HASH_SHA_256"),
				LocalizedText.getLocalizedString("HASH_SHA_384"),
				LocalizedText.getLocalizedString("HASH_SHA_512"),
				LocalizedText.getLocalizedString("HASH_MD5"),
				LocalizedText.getLocalizedString("HECTARE_TO_ACRE"),
				LocalizedText.getLocalizedString("HEXADECIMAL"),
				LocalizedText.getLocalizedString("HEX_TO_DECIMAL"),
				LocalizedText.getLocalizedString("INCHES_TO_CENTIMETER"),
				LocalizedText.getLocalizedString("INCHES_TO_MM"),
				LocalizedText.getLocalizedString("KG_TO_LBS"),
				LocalizedText.getLocalizedString("KM_TO_MILES"),
				LocalizedText.getLocalizedString("LBS_TO_KG"),
				LocalizedText.getLocalizedString("LITERS_TO_CUBICINCHES"),
				LocalizedText.getLocalizedString("LITERS_TO_QUARTS"),
				LocalizedText.getLocalizedString("LOG"),
				LocalizedText.getLocalizedString("LOG_10"),
				LocalizedText.getLocalizedString("METERS_TO_FEET"),
				LocalizedText.getLocalizedString("METERS_TO_YARDS"),
				LocalizedText.getLocalizedString("MILES_TO_KM"),
				LocalizedText.getLocalizedString("MM_TO_INCHES"),
				LocalizedText.getLocalizedString("OUNCES_TO_GRAMS"),
				LocalizedText.getLocalizedString("OCTAL"),
				LocalizedText.getLocalizedString("QUARTS_TO_LITERS"),
				LocalizedText.getLocalizedString("SIGN"),
				LocalizedText.getLocalizedString("SIN"),
				LocalizedText.getLocalizedString("SQCENTIMETER_TO_SQINCHES"),
				LocalizedText.getLocalizedString("SQFEET_TO_SQMETER"),
				LocalizedText.getLocalizedString("SQINCHES_TO_SQCENTIMETER"),
				LocalizedText.getLocalizedString("SQMETER_TO_ACRE"),
				LocalizedText.getLocalizedString("SQMETER_TO_SQFEET"),
				LocalizedText.getLocalizedString("SQMETERS_TO_SQYARDS"),
				LocalizedText.getLocalizedString("SQYARDS_TO_SQMETERS"),
				LocalizedText.getLocalizedString("SQRT"),
				LocalizedText.getLocalizedString("STRING_LENGTH"),
				LocalizedText.getLocalizedString("STRING_TO_BASE64"),
				LocalizedText.getLocalizedString("STRING_TO_BASE64URL"),
				LocalizedText.getLocalizedString("XML_TO_JSON"),
				LocalizedText.getLocalizedString("TAN"),
				LocalizedText.getLocalizedString("TANH"),
				LocalizedText.getLocalizedString("TO_DEGREE"),
				LocalizedText.getLocalizedString("TO_RADIAN"),
				LocalizedText.getLocalizedString("URLDECODE"),
				LocalizedText.getLocalizedString("URLENCODE"),
				LocalizedText.getLocalizedString("YARDS_TO_METERS"),
				LocalizedText.getLocalizedString("ENCODE_HEX_TO_ASCII"),
                LocalizedText.getLocalizedString("ASCII_TO_ENCODE_HEX"),
                LocalizedText.getLocalizedString("IS_VALID_XML"),
                LocalizedText.getLocalizedString("PRETTY_PRINT_XML")});

        // Shows the stored function's localized name, or the SELECT entry when no function is set.
        this.cmbConversion.setText(tempMap.get("FUNCTION") != null ? LocalizedText
                .getLocalizedString((String) tempMap.get("FUNCTION")) : LocalizedText
                .getLocalizedString("SELECT"));

        this.cmbConversion.setVisibleItemCount(10);

        // A real choice stores its key under FUNCTION. SELECT or blank text removes the key, so OK
        // writes null.
        this.cmbConversion.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (cmbConversion.getText() != null
                        && cmbConversion.getText().trim().length() != 0
                        && !"SELECT".equals(LocalizedText
                                .getGUIKey(cmbConversion.getText()))) {
                    tempMap.put("FUNCTION", LocalizedText
                            .getGUIKey(cmbConversion.getText()));

                } else {
                    tempMap.remove("FUNCTION");
                }
            }
        });

        final Label lblTestData = new Label(composite, SWT.NONE);
        lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA"));

        final Text txtTestData = new Text(composite, SWT.BORDER | SWT.V_SCROLL
                | SWT.WRAP);

        final Label lblTestResult = new Label(composite, SWT.NONE);
        lblTestResult
                .setText(LocalizedText.getLocalizedString("LBL_TEST_RESULT"));

        final Text txtTestResult = new Text(composite, SWT.BORDER
                | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
        txtTestResult.setBackground(Session.getWhite());

        final Button btnTest = new Button(composite, SWT.PUSH);
        btnTest.setText(LocalizedText.getLocalizedString("BTN_CLICK_TO_TEST"));
        // Runs the chosen function on the trimmed sample text. Empty text or the SELECT entry only
        // clears the result. The localized name is mapped to an action key through
        // VariableList.getVariableActionFromLocalizedType. Text-producing actions go through
        // DataFormatter or DataFormatUtil, and every other action goes through the numeric
        // conversionFunction.
        btnTest.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
                try {
                    DataFormatUtil formatter = new DataFormatUtil();
                    txtTestResult.setText("");
                    String data = txtTestData.getText().trim();
                    boolean abortConversionTest = false;
                    if (data == null || data.trim().length() == 0
                            || "SELECT".equals(LocalizedText.getGUIKey(cmbConversion.getText()))) {
                        abortConversionTest = true;
                    }
                    if (abortConversionTest) {
                        txtTestResult.setText("");
                    } else {
						BigDecimal result = new BigDecimal(0);
                        String action = cmbConversion.getText();

                        action = VariableList.getVariableActionFromLocalizedType(action);
                        // These actions produce text, so they are handled one by one below. Any
                        // action not listed here is treated as a number function and returns a
                        // BigDecimal.
                        if (action.equals("CHAR") || action.equals("STRING_LENGTH")
                                || action.equals("HEXADECIMAL") || action.equals("HEX_TO_DECIMAL")
                                || action.equals("OCTAL")
                                || action.equals("STRING_TO_BASE64")
                                || action.equals("STRING_TO_BASE64URL")
                                || action.equals("XML_TO_JSON")
                                || action.equals("BASE64_TO_STRING")
                                || action.equals("BASE64URL_TO_STRING")
                                || action.equals("ENCODE_HEX_TO_ASCII")
                                || action.equals("ASCII_TO_ENCODE_HEX")
                                || action.equals("URLDECODE")
                                || action.equals("URLENCODE")
                                || action.startsWith("HASH_")
                                || action.equals("IS_VALID_XML")
                                || action.equals("PRETTY_PRINT_XML")
                                || action.equals("DE_IDENTIFY")) {
							String text = "";
							if (action.equals("CHAR")) {
                                // CHAR, HEXADECIMAL and OCTAL first parse the sample as a
                                // BigDecimal. Non-numeric text throws NumberFormatException, which
                                // ends up in the error box.
                                text = "" + new DataFormatter().charValue(new BigDecimal(data));
                            } else if(action.equals("STRING_LENGTH")) {
                                text = new DataFormatter().stringLengthValue(data).toString();
                            } else if(action.equals("HEXADECIMAL")) {
                                text = new DataFormatter().hexValue(new BigDecimal(data));
                            } else if(action.equals("HEX_TO_DECIMAL")) {
                                text = new DataFormatter().getDecimalFromHex(data);
                            } else if(action.equals("OCTAL")) {
                                text = new DataFormatter().octValue(new BigDecimal(data));
                            } else if(action.equals("STRING_TO_BASE64")) {
                                text = new DataFormatter().stringTobase64(data);
                            } else if(action.equals("BASE64_TO_STRING")) {
                                text = new DataFormatter().base64ToString(data);
                            } else if(action.equals("STRING_TO_BASE64URL")) {
                                text = new DataFormatter().stringTobase64URL(data);
                            } else if(action.equals("XML_TO_JSON")) {
                                text = new DataFormatter().xmlToJSON(data);
                            } else if(action.equals("BASE64URL_TO_STRING")) {
                                text = new DataFormatter().base64URLToString(data);
                            } else if(action.equals("URLDECODE")) {
                                text = new DataFormatter().urlDecode(data);
                            } else if(action.equals("URLENCODE")) {
                                text = new DataFormatter().urlEncode(data);
                            } else if(action.equals("ENCODE_HEX_TO_ASCII")) {
                                text = new DataFormatter().encodeHexToAsc(data);
                            } else if (action.equals("ASCII_TO_ENCODE_HEX")) {
                                text = new DataFormatter().ascToEncodeHex(data);
                            } else if (action.equals("HASH_SHA_1")) {
                                text = new DataFormatter().hash(data, "SHA-1");
                            } else if (action.equals("HASH_SHA_224")) {
                                text = new DataFormatter().hash(data, "SHA-224");
                            } else if (action.equals("HASH_SHA_256")) {
                                text = new DataFormatter().hash(data, "SHA-256");
                            } else if (action.equals("HASH_SHA_384")) {
                                text = new DataFormatter().hash(data, "SHA-384");
                            } else if (action.equals("HASH_SHA_512")) {
                                text = new DataFormatter().hash(data, "SHA-512");
                            } else if (action.equals("MD5") || action.equals("HASH_MD5")) {
                                text = new DataFormatter().hash(data, "MD5");
                            } else if (action.equals("IS_VALID_XML")) {
                                text = new DataFormatUtil().isValidXML(data);
                            } else if (action.equals("PRETTY_PRINT_XML")) {
                                // Pretty-prints the XML sample, passing 4 and true to
                                // DataFormatUtil.prettyPrintXML.
                                text = new DataFormatUtil().prettyPrintXML(data, 4, true);
                            } else if (action.equals("DE_IDENTIFY") || action.equals(LocalizedText.getLocalizedString("DE_IDENTIFY"))) {
								String inboundPattern = null;
								String timeZone = null;
								String fieldType = "ALPHA";

                                // For a Field, an empty or null inbound pattern falls back to the
                                // field's pattern.
                                if (type == 0) {
                                    fieldType = ((Field) object).getFieldType();
                                    inboundPattern = ((Field)object).getInboundPattern();
                                    if(null == inboundPattern || inboundPattern.isEmpty()) {
                                        inboundPattern = ((Field) object).getPattern();
                                    }
                                    timeZone = ((Field) object).getTimeZone();
                                } else if (type == 1) {
                                    // For a trading-partner map, INBOUND_PATTERN falls back to
                                    // PATTERN, and a non-null INBOUND_TYPE replaces FIELDTYPE as
                                    // the type.
                                    fieldType = String.valueOf(((HashMap) object).get("FIELDTYPE"));
                                    inboundPattern = String.valueOf(((HashMap) object).get("INBOUND_PATTERN"));
                                    // String.valueOf turns a missing value into "null"
                                    if(inboundPattern == null || inboundPattern.isEmpty() || "null".equals(inboundPattern)) {
                                        inboundPattern = String.valueOf(((HashMap) object).get("PATTERN"));
                                    }
                                    timeZone = String.valueOf(((HashMap) object).get("TIMEZONE"));
                                    if (((HashMap)object).get("INBOUND_TYPE") != null) {
                                        fieldType = String.valueOf(((HashMap)object).get("INBOUND_TYPE"));
                                    }
                                } else if (type == 2) {
                                    fieldType = String.valueOf(((Variable) object).getFieldMap().get("FIELDTYPE"));
                                    inboundPattern = String.valueOf(((Variable) object).getFieldMap().get("INBOUND_PATTERN"));
                                    if(inboundPattern == null || inboundPattern.isEmpty() || "null".equals(inboundPattern)) {
                                        inboundPattern = String.valueOf(((Variable) object).getFieldMap().get("PATTERN"));
                                    }
                                    timeZone = String.valueOf(((Variable) object).getFieldMap().get("TIMEZONE"));
                                    // For a Variable, this line replaces the FIELDTYPE read above
                                    // with the type of the Variable's Field, or null when it has
                                    // no Field.
                                    fieldType = ((object != null ) && (((Variable)object).getField()!=null) ? ((Variable)object).getField().getFieldType(): null);
                                }
                                else if (type == 3) {
                                }

                                // Data values set on the caller's button take priority over
                                // everything read from the target, one key at a time.
                                if(null != btnAdvancedProperties && null != btnAdvancedProperties.getData("INBOUND_TYPE")) {
                                    fieldType = (String)btnAdvancedProperties.getData("INBOUND_TYPE");
                                }
                                if(null != btnAdvancedProperties && null != btnAdvancedProperties.getData("INBOUND_PATTERN")) {
                                    inboundPattern =(String)btnAdvancedProperties.getData("INBOUND_PATTERN");
                                }
                                if(null != btnAdvancedProperties && null != btnAdvancedProperties.getData("TIMEZONE")) {
                                    timeZone =(String)btnAdvancedProperties.getData("TIMEZONE");
                                }

								// Runs de-identification with the collected values, with true as
								// the final argument.
								text = new DataFormatUtil().deIdentify(data, fieldType, inboundPattern,timeZone,true);
                            }
                            txtTestResult.setText(text);
                        } else {
                            // Number functions parse the sample through DataFormatUtil.newBigD and
                            // show the BigDecimal result as text.
                            result = formatter.conversionFunction(action, DataFormatUtil.newBigD(data), 0, null);
                            txtTestResult.setText(result.toString());
                        }
                    }
                } catch (Exception e) {
                    // Every failure is printed and shown in a box, with the exception message
                    // after the localized conversion-error text when there is one.
                    e.printStackTrace();
                    String message = e.getMessage();
                    String msgString = LocalizedText
                            .getLocalizedString("BOX_ERR_OCCUR_WHILE_TEST_CONVERSION_FUNCTION");
                    if (message != null) {
                        if (message.indexOf("For input string:") != 1) {
                            message = GeneralUtil.replace(message, "For input string:",
                                    LocalizedText
                                            .getLocalizedString("FOR_INPUT_STRING"));
                        }
                        msgString += " " + message;
                    }
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR
                            | SWT.OK);
                    box.setMessage(msgString);
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                }
            }
        });

        // Layout: the function row at the top, with the 80-pixel test and result boxes stacked
        // below it.
        FormData data = new FormData();

        data = new FormData();
        data.top = new FormAttachment(0, 20);
        data.left = new FormAttachment(0, 10);
        lblConversion.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 20);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        this.cmbConversion.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblConversion, 20);
        data.left = new FormAttachment(0, 10);
        lblTestData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblConversion, 8);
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

        Utils.changeStyles(composite);
    }
    // Conversions creation tab ends





	/**
	 * Creation Tab "Get Data".
	 */
	private void createGetDataTab(){


		// Builds the GetData tab. Its fields start from tempMap, where the constructor set
		// file-time defaults of "0", and each field writes back to tempMap on focus loss or
		// selection. OK then copies those values into the step's adapter attributes.
		ViewForm childForm = new ViewForm (tabFolder, SWT.NONE);
		getDataTab.setControl(childForm);

		Composite cp = new Composite (childForm, SWT.NONE);
		cp.setLayout(new FormLayout()); 
		childForm.setContent(cp);


		lblTimeGRT = new Label (cp, SWT.NONE);
		lblTimeGRT.setText (LocalizedText.getLocalizedString("LBL_TIME_GRT") + ":");

		lblTimeGRTSEC =  new Label (cp, SWT.NONE);
		lblTimeGRTSEC.setText (LocalizedText.getLocalizedString("LBL_TIME_GRT2"));

		txtTimeGRT = new Text (cp, SWT.BORDER);		
		// Shows the lower file-time limit, or "0" when none is stored.
		txtTimeGRT.setText (tempMap.get("FILETIME_FILTER") != null ? (String) tempMap.get("FILETIME_FILTER") : "0");
		// The text is stored exactly as typed; this dialog does no numeric check.
		txtTimeGRT.addFocusListener (new FocusAdapter(){
			public void focusLost(FocusEvent e){
				tempMap.put ("FILETIME_FILTER", txtTimeGRT.getText ());
			}
		});

		lblTimeMax = new Label (cp, SWT.NONE);
		lblTimeMax.setText (LocalizedText.getLocalizedString("LBL_TIME_MAX") + ":");

		lblTimeMaxSEC =  new Label (cp, SWT.NONE);
		lblTimeMaxSEC.setText (LocalizedText.getLocalizedString("LBL_TIME_MAX2"));

		txtTimeMax = new Text (cp, SWT.BORDER);		
		// Shows the upper file-time limit, or "0" when none is stored.
		txtTimeMax.setText (tempMap.get ("FILETIME_FILTER_MAX") != null ? (String) tempMap.get ("FILETIME_FILTER_MAX") : "0");
		txtTimeMax.addFocusListener (new FocusAdapter (){
			public void focusLost (FocusEvent e){
				tempMap.put ("FILETIME_FILTER_MAX", txtTimeMax.getText ());
			}
		});



		cmbSortBy = new Combo (cp, SWT.BORDER|SWT.READ_ONLY);
		// The sort keys are fixed English strings, stored exactly as shown. A stored value is
		// restored with setText.
		cmbSortBy.setItems (new String[] { "File Name", "File Date", "File Size" });
		// With nothing stored, the first item is shown but nothing is written to tempMap until the
		// user makes a selection.
		if (tempMap.get ("SORT_BY") == null) {
			cmbSortBy.select (0);
		} else {
			cmbSortBy.setText ((String) tempMap.get ("SORT_BY"));
		}
		lblSortBy = new Label (cp, SWT.NONE);
		lblSortBy.setText(LocalizedText.getLocalizedString("LBL_SORTBY"));					
		cmbSortBy.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				tempMap.put ("SORT_BY",cmbSortBy.getText());

			}					
		});

		cmbSortOrder = new Combo (cp, SWT.BORDER|SWT.READ_ONLY);
		cmbSortOrder.setItems (new String[] { "ASC", "DESC" });
		// With nothing stored, ASC is shown but not written to tempMap, as for the sort key.
		if (tempMap.get ("SORT_ORDER") == null)
			cmbSortOrder.select (0);			
		else
			cmbSortOrder.setText ((String) tempMap.get ("SORT_ORDER"));
		cmbSortOrder.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event e) {
				tempMap.put ("SORT_ORDER", cmbSortOrder.getText ());
			}					
		});



		lblAdvancedGetDataPlugin = new Label (cp, SWT.NONE);
		lblAdvancedGetDataPlugin.setText (LocalizedText.getLocalizedString ("LBL_FILE_FILTER_PLUGIN") + ":");

		txtAdvancedGetDataPlugin = new Text (cp, SWT.BORDER);		
		// Shows the stored plugin name, or an empty field when none is set.
		txtAdvancedGetDataPlugin.setText (tempMap.get ("FILE_FILTER_PLUGIN") != null ? (String) tempMap.get ("FILE_FILTER_PLUGIN") : "");
		txtAdvancedGetDataPlugin.addFocusListener (new FocusAdapter () {
			public void focusLost (FocusEvent e) {
				String pluginName = txtAdvancedGetDataPlugin.getText ();
				// An emptied plugin field removes the earlier plugin name from tempMap.
				if (pluginName != null && !pluginName.isEmpty ()) {
					tempMap.put ("FILE_FILTER_PLUGIN", txtAdvancedGetDataPlugin.getText ());
				} else {
					tempMap.remove ("FILE_FILTER_PLUGIN");
				}
			}
		});




		// ********************************************************************************************
		// POSITIONING
		// ********************************************************************************************	
		FormData data;
		// Layout: three rows, each with a label and a control 40 pixels to its right, followed by
		// the plugin row. The seconds labels sit next to the two time fields.
		data = new FormData ();
		data.top = new FormAttachment (0, 20);
		data.left = new FormAttachment (0, 10);
		lblTimeGRT.setLayoutData (data); 

		data = new FormData ();
		data.top = new FormAttachment (0, 20);
		data.left = new FormAttachment (lblTimeGRT, 40);
		data.right = new FormAttachment(100, -70);
		txtTimeGRT.setLayoutData(data);

		data = new FormData ();
		data.top = new FormAttachment (0, 20);
		data.left = new FormAttachment (txtTimeGRT, 5);
		lblTimeGRTSEC.setLayoutData (data); 

		data = new FormData ();
		data.top = new FormAttachment (lblTimeGRT, 10);
		data.left = new FormAttachment (0, 10);
		lblTimeMax.setLayoutData (data); 

		data = new FormData ();
		data.top = new FormAttachment (lblTimeGRT, 10);
		data.left = new FormAttachment (lblTimeGRT, 40);
		data.right = new FormAttachment (100, -70);
		txtTimeMax.setLayoutData (data);

		data = new FormData ();
		data.top = new FormAttachment (lblTimeGRT, 10);
		data.left = new FormAttachment (txtTimeMax, 5);
		lblTimeMaxSEC.setLayoutData (data); 

		data = new FormData ();
		data.top = new FormAttachment (lblTimeMax, 10);
		data.left = new FormAttachment (0, 10);
		lblSortBy.setLayoutData (data); 

		data = new FormData ();
		data.top = new FormAttachment (lblTimeMax, 10);
		// The sort combos share the row below the time fields, with the sort order placed right
		// after the sort key.
		data.left = new FormAttachment (lblTimeMax, 40);
		data.right = new FormAttachment (txtTimeMax, 90);
		cmbSortBy.setLayoutData (data);

		data = new FormData ();
		data.top = new FormAttachment (lblTimeMax, 10);
		data.left = new FormAttachment (cmbSortBy, 8);
		data.right = new FormAttachment (90, -100);
		cmbSortOrder.setLayoutData (data);

		data = new FormData ();
		data.top = new FormAttachment (lblSortBy, 12);
		data.left = new FormAttachment (0, 10);
		lblAdvancedGetDataPlugin.setLayoutData (data); 

		data = new FormData ();
		data.top = new FormAttachment (lblSortBy, 12);
		data.left = new FormAttachment (lblTimeMax, 40);
		data.right = new FormAttachment (100, -10);
		txtAdvancedGetDataPlugin.setLayoutData (data);

		Utils.changeStyles (cp);
	}
}
