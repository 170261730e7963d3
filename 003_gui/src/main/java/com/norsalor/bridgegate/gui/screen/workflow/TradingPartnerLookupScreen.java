/*
 * Edits one trading partner lookup workflow item: a properties tab with the item's name, enable
 * and logging switches, a tree of lookup fields and a detail form for the selected field, plus a
 * description tab and a help pane. Each tree item carries one Field as its data, and the `field`
 * member always points at the Field the detail form is bound to. Selecting a tree item rebinds
 * `field`, rebuilds the detail form and runs the load* methods to copy the Field into the
 * controls. Control listeners run the matching save* method to write back into `field`, then call
 * assignField. The properties tab must be built before createTpLookUpList runs, because that is
 * where the tree is created.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.TradingPartnerItem;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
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

/**
 * Uses sessWorkflowName, the outbound-condition label and combo, selectedTreeItem and sort without
 * declaring them, so they are inherited from WorkflowScreenBase.
 */
public class TradingPartnerLookupScreen extends WorkflowScreenBase {
	/**
	 * Read once at construction; it parents the duplicate-name message box and supplies the
	 * display whose system colors grey out or restore the workflow tree entry.
	 */
	Shell shell = (Shell) Session.getAttribute("SHELL");
	/**
	 * The workflow item being edited; name, enabled flag, log flag and comments are written
	 * straight into it from focus and selection listeners.
	 */
	TradingPartnerItem tradingPartnerItem;
	WorkflowItem selectedWfItem;
	/**
	 * Target of every save* and load* method; it is replaced whenever the tree selection changes,
	 * so listeners always act on the Field shown at that moment.
	 */
	Field field;
	/**
	 * The list object returned by getTpLookUpFields; fields are added to and removed from it in
	 * place, and its order matches the tree items built from it.
	 */
	List<Field> fields;
	
	Label lblSourceRecordName;
	Label lblSourceFieldName;
	Label lblConvertCase;
	Label lblPadDir;
	Label lblFillChar;
	Label lblWfItem;
	Label lblWfItemId;
	Label lblConstantValue;
	Label lblConstantRepeat;
	
	Combo cmbSourceRecordName;
	Combo cmbSourceFieldName;
	Combo cmbConvertCase;
	Combo cmbPadDir;
	Combo cmbFillChar;
	Combo cmbWfItem;
	Combo cmbConstantValue;
	
	Button btnSessionWizard;
	Button btnTrimData;
	Button btnAdvancedProperties;
	Button btnDisableWorkflowItem;
	Button btnLogNoWfItemDetails;
	Button btnConstantValue;
	
	Text txtName;
	Text txtConstantRepeat;
	
	Label lblDesc;
	TabItem tabItem2;
	
	TreeItem selectedTradingPartnerTreeItem;
	/**
	 * Tree item whose data is bound to `field`; null when the tree has no usable selection.
	 */
	TreeItem selectedTpLkpItem;
	/**
	 * Hosts the detail form; each call to createPartnerLookupDataComposite installs a new
	 * composite as its content.
	 */
	ViewForm partnerLookupDataViewForm ;
	
	public Tree tradingPartnerTree;
	/**
	 * The current detail composite, recreated on every rebuild; the local variable with the same
	 * name in createItemPropertiesComposite is a different composite.
	 */
	Composite fieldTypeComposite;
	
	/**
	 * Builds the properties tab first so the tree exists, then the description tab, then fills the
	 * tree from the item's fields, and finally adds the help pane beside the tabs.
	 */
	public TradingPartnerLookupScreen(SashForm centerSash, TradingPartnerItem tpi) {
		System.out.println("<TradingPartnerLookupScreen> loading...");
		this.tradingPartnerItem = tpi;
		// Starting binding only; createTpLookUpList replaces it with the first list entry or with
		// a newly created Field.
		this.field = tradingPartnerItem.getField();
		this.fields = tradingPartnerItem.getTpLookUpFields();
		TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);
	
		TabItem tabItem1 = new TabItem(tabFolder, SWT.NONE);
		tabItem1.setText(LocalizedText.getLocalizedString("LBL_TRADING_PARTNER_LOOKUP_PROP"));
		tabItem1.setImage(ImageManager.imgViewerIcon24x16);
		
		createItemPropertiesComposite(tabFolder, tabItem1);

		// description tab
		tabItem2 = new TabItem(tabFolder, SWT.NONE);
		tabItem2.setText(LocalizedText.getLocalizedString("TBL_DESCRIPTION"));
		// The description icon depends on the comments of WorkflowController.selectedWorkflowItem,
		// not on tradingPartnerItem's own comments.
		if (WorkflowController.selectedWorkflowItem != null
				&& WorkflowController.selectedWorkflowItem.getComments() != null
				&& !WorkflowController.selectedWorkflowItem.getComments().isEmpty()) {
			tabItem2.setImage(ImageManager.imgViewerIconWithDescr16);
		} else {
			tabItem2.setImage(ImageManager.imgViewerIcon24x16);
		}
		createItemDescriptionComposite(tabFolder, tabItem2);

		tabFolder.setSelection(0);
		createTpLookUpList();
		String registryKey = "/bridgegate/client/4.0/workflow/TradingPartnerLookupScreen";
		Utils.createHelpScreen(centerSash, "/Workbench/screens/workflow/trading_partner_lookup.html", registryKey, true);
		// y is the help pane's share of the sash; the tab folder was added first and gets the
		// rest, so a value of 30 gives weights {70, 30}.
		int y = Utils.getHelpScreenPosition(registryKey, "50");
		centerSash.setWeights(new int[]{100 - y, y});
		Utils.changeStyles(centerSash);
	}
	
	/**
	 * With saved fields, one tree item per Field in list order, then the first is selected and
	 * loaded; with an empty list a fresh Field is created and bound instead.
	 */
	private void createTpLookUpList() {
		if(null!=this.fields && fields.size()>0){
			for(Field obj: fields){
				createLookupItem(obj);
			}
			// Safe because the loop above created at least one item for the non-empty list.
			TreeItem item = this.tradingPartnerTree.getItem(0);
            if (null != item) {
                tradingPartnerTree.setSelection(item);
                // Called directly because a programmatic setSelection in SWT does not fire the
                // tree's Selection listener.
                setTradingPartnerLookupFieldSelection();
            }
			assignField();
		}else{
			//create new item
			createNewTpField();
			// The list started empty, so the Field just appended is at index 0.
			this.field = fields.get(0);
		}
	}
	
	/**
	 * Adds an empty Field as a new tree item, selects it, appends it to fields, binds it and
	 * rebuilds the detail form. Loading then writes default values into the new Field: pad
	 * direction "RIGHT" and fill character " ".
	 */
	public void createNewTpField() {
		Field newField = new Field();
		TreeItem item = new TreeItem(this.tradingPartnerTree, SWT.NONE);
        item.setText(LocalizedText.getLocalizedString("MNU_LOOKUP_FLD"));
        item.setData(newField);
        item.setImage(ImageManager.imgCustomDBField16);
        this.selectedTpLkpItem = item;
        // Programmatic selection fires no event, so the rebind and rebuild are done by hand below.
        this.tradingPartnerTree.setSelection(new TreeItem[]{item});
        this.fields.add(newField);
        this.field = newField;
        assignField();
		createPartnerLookupDataComposite();
		populateTradingPartnerLookupFieldData();
	}
	
	/**
	 * Removes the selected tree item and its Field from the list, then rebinds to the first
	 * remaining item. When nothing is left, `field` and the detail form keep pointing at the
	 * removed Field.
	 */
	public void deleteTpField() {
		TreeItem[] items = tradingPartnerTree.getSelection();
        // Nothing to delete without a selected item that carries a Field.
        if ((items.length == 0) || (items[0].getData() == null)) {
            return;
        }
        TreeItem selectedItem = items[0];
        Field field = (Field) selectedItem.getData();
        // List.remove(Object) matches with equals and drops only the first matching entry.
        this.fields.remove(field);
        selectedItem.dispose();
        if(null!=tradingPartnerTree.getItems() && tradingPartnerTree.getItems().length>0){
        	TreeItem item = this.tradingPartnerTree.getItem(0);
            if (null != item) {
                tradingPartnerTree.setSelection(item);
                setTradingPartnerLookupFieldSelection();
            }
            assignField();
        }
	}
	
	/**
	 * Every item gets the same label and icon; items differ only by position and by the Field
	 * stored as data.
	 */
	private void createLookupItem(Field obj) {
		TreeItem item = new TreeItem(this.tradingPartnerTree, SWT.NONE);
		item.setText(LocalizedText.getLocalizedString("MNU_LOOKUP_FLD"));
		item.setData(obj);
		item.setImage(ImageManager.imgCustomDBField16);
	}

	/**
	 * Builds the scrolled properties tab: name row, id label, log and disable checkboxes, then the
	 * lookup tree and the detail view form below them.
	 */
	protected void createItemPropertiesComposite(TabFolder tabFolder, TabItem tabItem) {
		ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		Composite fieldTypeComposite = new Composite(scroller, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());
		scroller.setContent(fieldTypeComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinWidth(300);
		scroller.setMinHeight(100);
		scroller.getVerticalBar().setPageIncrement(200);

		Label lblName = new Label(fieldTypeComposite, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_NAME"));
		txtName = new Text(fieldTypeComposite, SWT.BORDER);
		txtName.setText(tradingPartnerItem.getName() != null ? tradingPartnerItem.getName() : "");
		// Only a non-empty, changed and unique name is written to the item; isUniqueItemName
		// restores the old text in every other case.
		txtName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					if (!isUniqueItemName()) {
						return;
					}

					String name = txtName.getText();
					if (name.equals(""))
						return;

					tradingPartnerItem.setName(name);
					// Keeps the description tab heading and the workflow tree entry in step with
					// the new name.
					lblDesc.setText(WorkflowController.setDescriptionTabName(name, 50));
					WorkflowController.selectedWorkflowItemTreeItem.setText(name);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblWfItemId = new Label(fieldTypeComposite, SWT.NONE);
		lblWfItemId.setText(LocalizedText.getLocalizedString("LBL_WFITEMID") + (tradingPartnerItem != null ? tradingPartnerItem.getId() : ""));

		btnDisableWorkflowItem = new Button(fieldTypeComposite, SWT.CHECK);
		btnDisableWorkflowItem.setText(LocalizedText.getLocalizedString("LBL_DISABLE_WFITEM"));
		// Checked means disabled, so the box starts checked when the item is missing or not
		// enabled.
		btnDisableWorkflowItem.setSelection(tradingPartnerItem == null || !tradingPartnerItem.isEnabled());
		btnDisableWorkflowItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					// Inverts the checkbox, because a checked box means the item is disabled.
					tradingPartnerItem.setEnabled(!btnDisableWorkflowItem.getSelection());
					
					// Display the color greyed out for disabled workflow items.
					btnDisableWorkflowItem();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
			
    		/*
    		 * Set color greyed out for disabled workflow items.
    		 */
    		private void btnDisableWorkflowItem() {
    			// Greys the workflow tree entry when the item is disabled; re-enabling restores
    			// black text and also resets the entry's icon from the item's image path.
    			if (btnDisableWorkflowItem.getSelection()) {
    				//set color greyed out
    				WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY));
    			} else {
    				// remove greyed out color
    				WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
    				WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(tradingPartnerItem.getImagePath24x16()));
    			}
    		}
		});
		
		btnLogNoWfItemDetails = new Button(fieldTypeComposite, SWT.CHECK);
		btnLogNoWfItemDetails.setText(LocalizedText.getLocalizedString("LBL_LOG_NO_WFITEM_DETAILS"));
		// Inverted flag: checked means workflow item details are not logged.
		btnLogNoWfItemDetails.setSelection(!tradingPartnerItem.isLogWfItemDetails());
		btnLogNoWfItemDetails.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					tradingPartnerItem.setLogWfItemDetails(!btnLogNoWfItemDetails.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// The lookup tree and detail view form are created only when the product type is null; the
		// layout code below attaches to both.
		if (ClientController.getProductType() == null) {
			tradingPartnerTree = new Tree(fieldTypeComposite, SWT.BORDER);
			tradingPartnerTree.setMenu(MenubarManager.getWorkflowTradingPartnerLookupMenu(tradingPartnerTree));
			
			tradingPartnerTree.addListener(SWT.Selection, new Listener() {
	            public void handleEvent(Event event) {
	                try {
	                	setTradingPartnerLookupFieldSelection();
	                } catch (Throwable t) {
	                    new ExceptionScreen(t);
	                }
	            }
	        });
			
			tradingPartnerTree.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					int i = e.button;
					// SWT reports the right mouse button as 3; each right press installs a freshly
					// built menu before it opens.
					if (i == 3) {
						Menu m1 = MenubarManager.getWfTradingPartnerLookupMenu(tradingPartnerTree);
						tradingPartnerTree.setMenu(m1);
					}
				}
			});
			partnerLookupDataViewForm = new ViewForm(fieldTypeComposite, SWT.NONE);
			// The first detail form is built here, while `field` is still the item's own Field,
			// before createTpLookUpList rebinds it.
			createPartnerLookupDataComposite();
		}

		FormData data;
		data = new FormData();
		// Labels sit at x = 10 and inputs start at x = 145, the two columns used in both forms.
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 145);
		// The name box ends 80 pixels short of the right edge so the id label can sit to its
		// right.
		data.right = new FormAttachment(100, -80);
		txtName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(txtName, 10);
		lblWfItemId.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblName, 8);
		data.left = new FormAttachment(0, 145);
		btnLogNoWfItemDetails.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnLogNoWfItemDetails, 0);
		data.left = new FormAttachment(0, 145);
		btnDisableWorkflowItem.setLayoutData(data);
		
		data = new FormData();
		// The tree starts 45 pixels below the id label, leaving room for the two checkboxes, and
		// is fixed at 50 pixels high.
		data.top = new FormAttachment(lblWfItemId, 45);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 50;
		tradingPartnerTree.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.tradingPartnerTree, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// The detail form sits right under the tree at a fixed 610 pixels; the scroller's minimum
		// size settings decide when scroll bars appear.
		data.height = 610;
		partnerLookupDataViewForm.setLayoutData(data);
		
		scroller.setContent(fieldTypeComposite);
		tabItem.setControl(scroller);
		Utils.changeStyles(fieldTypeComposite);
	}

	/**
	 * Builds a complete detail form for the current `field` and re-points every control member at
	 * the new widgets. It ends by running the load* methods, so the form shows the Field's values
	 * as soon as it appears.
	 */
	private void createPartnerLookupDataComposite() {

		this.fieldTypeComposite = new Composite(partnerLookupDataViewForm, SWT.NONE);
		this.fieldTypeComposite.setLayout(new FormLayout());

		this.lblSourceRecordName = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblSourceRecordName.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
		this.cmbSourceRecordName = new Combo(this.fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// Record types come from DataProvider, sorted; several of them are removed next because
		// they are not offered here.
		this.cmbSourceRecordName.setItems(sort(DataProvider.getRecordTypeComboValues(true)));
		// record types not offered for a trading partner lookup
		try {
			this.cmbSourceRecordName.remove(LocalizedText.getLocalizedString("VARIABLE"));
			this.cmbSourceRecordName.remove(LocalizedText.getLocalizedString("PROCESSING_ERRORS"));
			this.cmbSourceRecordName.remove(LocalizedText.getLocalizedString("STATUS_MESSAGES"));
			this.cmbSourceRecordName.remove(LocalizedText.getLocalizedString("TRANSLATION_ERRORS"));
			this.cmbSourceRecordName.remove(LocalizedText.getLocalizedString("VALIDATION_ERRORS"));
			this.cmbSourceRecordName.remove(LocalizedText.getLocalizedString("SYSTEM_DATA"));
		} catch (Exception e1) {
			// do nothing.
		}

		// A new record type invalidates the workflow item, outbound and source field choices, so
		// all of them are reset and rebuilt from the type.
		this.cmbSourceRecordName.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveSourceRecordNameSelection();
				assignField();
			}
		});

		this.lblConstantValue = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
		this.cmbConstantValue = new CustomCombo1(this.fieldTypeComposite, SWT.BORDER);
		this.cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
		// Saving on selection and again on focus loss records typed text as well as picked
		// entries.
		this.cmbConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveConstantValueSelection();
			}
		});

		this.cmbConstantValue.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveConstantValueSelection();
			}
		});

		this.btnConstantValue = new Button(this.fieldTypeComposite, SWT.PUSH);
		this.btnConstantValue.setText("abc");
		this.btnConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Assuming that the user has an item selected.
				if (field == null) {
					return;
				}

				HashMap fieldMap = field.getTemplateAttribs();
				new ConstantValueDialog(selectedTreeItem, fieldMap, cmbConstantValue, txtConstantRepeat, null, ConstantValueDialog.FIELD);
			}
		});

		// Constant controls start disabled and hidden; only the CONSTANT record type shows and
		// enables them, in both saveSourceRecordNameSelection and loadSourceRecordNameSelection.
		lblConstantValue.setEnabled(false);
		cmbConstantValue.setEnabled(false);
		btnConstantValue.setEnabled(false);

		// Hidden until a constant record type is selected.
		lblConstantValue.setVisible(false);
		cmbConstantValue.setVisible(false);
		btnConstantValue.setVisible(false);

		this.lblConstantRepeat = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));
		this.txtConstantRepeat = new Text(this.fieldTypeComposite, SWT.BORDER);
		// Nine digits keep every accepted value at or below 999,999,999, below Integer.MAX_VALUE
		// (2,147,483,647), so parseInt does not overflow.
		this.txtConstantRepeat.setTextLimit(9);
		this.txtConstantRepeat.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});

		this.txtConstantRepeat.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (txtConstantRepeat != null) {
					// Trimmed first because Integer.parseInt rejects surrounding spaces, which
					// would reset the count to 1.
					txtConstantRepeat.setText(txtConstantRepeat.getText().trim());
				}
				saveConstantRepeatSelection();
			}
		});

		this.lblConstantRepeat.setEnabled(false);
		this.txtConstantRepeat.setEnabled(false);

		// Hidden until a constant record type is selected.
		this.lblConstantRepeat.setVisible(false);
		this.txtConstantRepeat.setVisible(false);

		this.lblWfItem = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblWfItem.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
		this.cmbWfItem = new Combo(this.fieldTypeComposite, SWT.BORDER);

		// The workflow-level session entry is added at index 1 as the workflow name plus " (" +
		// localized STAT_WORKFLOW + ")"; onWorkflowItemSelection1 recognises that suffix.
		String[] wfItems = WorkflowController.getAvailableWfItemNames();
		this.cmbWfItem.setItems(sort(wfItems));

		this.sessWorkflowName = WorkflowController.selectedWorkflow != null ? WorkflowController.selectedWorkflow.getName() : "";
		this.sessWorkflowName += " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";
		this.cmbWfItem.add(sessWorkflowName, 1);
		this.cmbWfItem.setEnabled(false);
		this.lblWfItem.setEnabled(false);

		// A placeholder choice empties the source field list and disables it; a real item reloads
		// its session variables and, for Translate items, its outbound conditions.
		this.cmbWfItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				String wfItemName = cmbWfItem.getText();
				cmbSourceFieldName.removeAll();
				if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
				|| wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
					cmbSourceFieldName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					cmbSourceFieldName.setText(cmbSourceFieldName.getItem(0));
					lblSourceFieldName.setEnabled(false);
					cmbSourceFieldName.setEnabled(false);
				} else {
					onWorkflowItemSelection1(wfItemName);
					assignField();
				}
			}
		});

		this.btnSessionWizard = new Button(this.fieldTypeComposite, SWT.PUSH);
		this.btnSessionWizard.setText("...");
		this.btnSessionWizard.setEnabled(false);
		this.btnSessionWizard.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Parameters for WFSessionVarWizard1: the bound Field, the source-field,
				// workflow-item and outbound combos for it to fill, and this screen under
				// BASE_CLASS.
				HashMap map = new HashMap();
				String wf = "";
				map.put("SOURCE", "OUTBOUND");
				map.put("OBJECT", field);
				map.put("OBJECT_PARAM", "1");
				map.put("CALL_WORKFLOW_FLAG", true);
				map.put("TXT_REMOTE", cmbSourceFieldName); // sessionVariable
				map.put("TXT_REMOTE_PARENT", cmbWfItem);
				map.put("TXT_OUTBOUND", cmbOutboundCondition1);
				map.put("BASE_CLASS", TradingPartnerLookupScreen.this);
				new WFSessionVarWizard1(map);
				assignField();
			}
		});

		this.lblOutboundCondition1 = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblOutboundCondition1.setEnabled(false);
		this.lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));
		this.cmbOutboundCondition1 = new Combo(this.fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		this.cmbOutboundCondition1.setEnabled(false);

		this.cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					// The outbound name and map name are cleared first so a stale variable from
					// the previous condition is never kept.
					field.setOutboundName(null);
					field.setMapName(null);
					cmbSourceFieldName.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
					|| outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName.setText(cmbSourceFieldName.getItem(0));
					} else {
						setOutboundSelection1(outbound);
						assignField();
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		cmbOutboundCondition1.addFocusListener(new FocusAdapter() {});

		this.lblSourceFieldName = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblSourceFieldName.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
		this.lblSourceFieldName.setEnabled(false);
		this.cmbSourceFieldName = new Combo(this.fieldTypeComposite, SWT.BORDER);
		// Starts with only the placeholder entry and stays disabled until a record type or
		// workflow item supplies real names.
		this.cmbSourceFieldName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		this.cmbSourceFieldName.setEnabled(false);

		this.cmbSourceFieldName.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				setSourceFieldNameSelection1(cmbSourceFieldName.getText());
				assignField();
			}
		});

		// Also saved on focus loss because the combo is editable and typed names fire no Selection
		// event.
		this.cmbSourceFieldName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				setSourceFieldNameSelection1(cmbSourceFieldName.getText());
				assignField();
			}
		});

		this.lblConvertCase = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
		this.cmbConvertCase = new Combo(this.fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// Index 0, DO_NOT_CONVERT, is the default shown when the Field has no case setting.
		this.cmbConvertCase
				.setItems(new String[]{ LocalizedText.getLocalizedString("DO_NOT_CONVERT"), LocalizedText.getLocalizedString("UPPER_CASE"),
						LocalizedText.getLocalizedString("LOWER_CASE"), LocalizedText.getLocalizedString("PROPER_CASE") });
		this.cmbConvertCase.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveConvertCaseSelection();
				assignField();
			}
		});

		this.lblPadDir = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
		this.cmbPadDir = new Combo(this.fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		this.cmbPadDir.setItems(new String[]{ LocalizedText.getLocalizedString("RIGHT"), LocalizedText.getLocalizedString("LEFT") });
		// RIGHT is preselected; loadPadDirSelection replaces it with the Field's stored direction.
		this.cmbPadDir.setText(this.cmbPadDir.getItem(0));
		this.cmbPadDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				savePadDirSelection();
				assignField();
			}
		});

		this.lblFillChar = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		this.cmbFillChar = new Combo(this.fieldTypeComposite, SWT.BORDER);
		// Editable: SPACE is the only offered entry, and any typed text becomes the fill
		// character.
		this.cmbFillChar.setItems(new String[]{ LocalizedText.getLocalizedString("SPACE") });
		this.cmbFillChar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveFillCharSelection();
				assignField();
			}
		});
		cmbFillChar.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveFillCharSelection();
				assignField();
			}
		});

		this.btnTrimData = new Button(this.fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		this.btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		this.btnTrimData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveTrimDataSelection();
				assignField();
			}
		});

		this.btnAdvancedProperties = new Button(this.fieldTypeComposite, SWT.PUSH);
		// `field` must be non-null here, because its template attributes decide the button text.
		this.btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(field.getTemplateAttribs()));
		this.btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				new AdvancedPropertiesDialog(SWT.NULL, field, btnAdvancedProperties);
				assignField();
			}
		});

		FormData data;
		data = new FormData();
		data.top = new FormAttachment(tradingPartnerTree, 20);
		data.left = new FormAttachment(0, 10);
		this.lblSourceRecordName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(tradingPartnerTree, 20);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbSourceRecordName.setLayoutData(data);

		data = new FormData();

		data = new FormData();
		data.top = new FormAttachment(this.lblSourceRecordName, 8);
		data.left = new FormAttachment(0, 10);
		this.lblConstantValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblSourceRecordName, 8);
		data.left = new FormAttachment(0, 145);
		// Combos with a trailing button stop 40 pixels from the right edge, and the button fills
		// the gap with a 1-pixel spacer.
		data.right = new FormAttachment(100, -40);
		this.cmbConstantValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblSourceRecordName, 8);
		data.left = new FormAttachment(this.cmbConstantValue, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		this.btnConstantValue.setLayoutData(data);

		data = new FormData();

		data = new FormData();
		data.top = new FormAttachment(this.lblConstantValue, 8);
		data.left = new FormAttachment(0, 10);
		this.lblConstantRepeat.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblConstantValue, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.txtConstantRepeat.setLayoutData(data);

		data = new FormData();

		data = new FormData();
		data.top = new FormAttachment(this.lblConstantRepeat, 8);
		data.left = new FormAttachment(0, 10);
		this.lblWfItem.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblConstantRepeat, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		this.cmbWfItem.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblConstantRepeat, 8);
		data.left = new FormAttachment(this.cmbWfItem, 1);
		data.right = new FormAttachment(100, -10);
		this.btnSessionWizard.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblWfItem, 8);
		data.left = new FormAttachment(0, 10);
		this.lblOutboundCondition1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblWfItem, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbOutboundCondition1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 10);
		this.lblSourceFieldName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbSourceFieldName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblSourceFieldName, 8);
		data.left = new FormAttachment(0, 10);
		this.lblConvertCase.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblSourceFieldName, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbConvertCase.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblConvertCase, 8);
		data.left = new FormAttachment(0, 10);
		this.lblPadDir.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblConvertCase, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbPadDir.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblPadDir, 8);
		data.left = new FormAttachment(0, 10);
		this.lblFillChar.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblPadDir, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbFillChar.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblFillChar, 12);
		data.left = new FormAttachment(0, 145);
		this.btnTrimData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.btnTrimData, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.btnAdvancedProperties.setLayoutData(data);

		// The record type is loaded first because it fills the workflow item and source field
		// combos; the other loads only set their own controls.
		loadSourceRecordNameSelection();
		loadConvertCaseSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadTrimDataSelection();
		// Installs the new composite as the view form's content, replacing the previous detail
		// form.
		this.partnerLookupDataViewForm.setContent(this.fieldTypeComposite);
		Utils.changeStyles(this.fieldTypeComposite);
	}

	/**
	 * Builds the description tab: a heading taken from the item's name and a multi-line comments
	 * box that fills the rest of the tab.
	 */
	protected void createItemDescriptionComposite(TabFolder tabFolder, TabItem tabItem) {
		// simple tab, with 2 components
		// Label for showing the description
		// text field for entering description
		ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		Composite descriptionComposite = new Composite(scroller, SWT.NONE);
		descriptionComposite.setLayout(new FormLayout());
		scroller.setContent(descriptionComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinWidth(300);
		scroller.setMinHeight(50);
		scroller.getVerticalBar().setPageIncrement(200);

		lblDesc = new Label(descriptionComposite, SWT.NONE);
		lblDesc.setText(WorkflowController.setDescriptionTabName(tradingPartnerItem.getName(), 50));

		final Text txtComments = new Text(descriptionComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// Saves the comments on focus loss and swaps the tab and tree icons: non-empty text
		// selects the with-description icons, empty text the plain ones.
		txtComments.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					tradingPartnerItem.setComments(txtComments.getText());
					if (txtComments.getText() != null && !txtComments.getText().isEmpty()) {
						tabItem2.setImage(ImageManager.imgViewerIconWithDescr16);
						WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(tradingPartnerItem.getWithDescrImagePath16()));
					} else {
						tabItem2.setImage(ImageManager.imgViewerIcon24x16);
						WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(tradingPartnerItem.getImagePath24x16()));
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		// Filled after the listener is attached; setText fires no focus event, so loading does not
		// write the comments back.
		txtComments.setText(tradingPartnerItem.getComments() != null ? tradingPartnerItem.getComments() : "");

		FormData data;
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.width = 500;
		lblDesc.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblDesc, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -10);
		// The box is attached to both the top and bottom, so it stretches with the tab; 100 is
		// only a height hint.
		data.height = 100;
		txtComments.setLayoutData(data);
		descriptionComposite.layout(true);
		tabItem.setControl(scroller);
	}

	/**
	 * Runs when the user picks a record type. It first clears the map name, workflow item id and
	 * every dependent control, then enables only what the new type uses. SESSION_DATA and
	 * CALL_WORKFLOW_DATA use the workflow item combo, CONSTANT uses the constant controls, and
	 * other types use the source field list.
	 */
	private void saveSourceRecordNameSelection() {
		try {
			// Cleared up front so a map name or workflow item from the previous type never
			// survives the change.
			field.setMapName(null);
			field.setWfItemId(null);
			this.cmbWfItem.removeAll();
			this.cmbWfItem.setText("");
			this.cmbSourceFieldName.removeAll();
			this.cmbSourceFieldName.setText("");
			this.lblWfItem.setEnabled(false);
			this.cmbWfItem.setEnabled(false);
			this.btnSessionWizard.setEnabled(false);
			this.lblOutboundCondition1.setEnabled(false);
			this.cmbOutboundCondition1.setEnabled(false);
			this.lblSourceFieldName.setEnabled(false);
			this.cmbSourceFieldName.setEnabled(false);
			this.cmbOutboundCondition1.setText("");
			this.cmbOutboundCondition1.removeAll();

			this.lblConstantValue.setEnabled(false);
			this.cmbConstantValue.setEnabled(false);
			this.btnConstantValue.setEnabled(false);
			this.lblConstantValue.setVisible(false);
			this.cmbConstantValue.setVisible(false);
			this.btnConstantValue.setVisible(false);
			this.lblConstantRepeat.setEnabled(false);
			this.txtConstantRepeat.setEnabled(false);
			this.lblConstantRepeat.setVisible(false);
			this.txtConstantRepeat.setVisible(false);

			// Formatting controls are re-enabled by default; only the CONSTANT branch disables
			// them again.
			this.lblConvertCase.setEnabled(true);
			this.cmbConvertCase.setEnabled(true);
			this.lblPadDir.setEnabled(true);
			this.cmbPadDir.setEnabled(true);
			this.lblFillChar.setEnabled(true);
			this.cmbFillChar.setEnabled(true);
			this.btnTrimData.setEnabled(true);

			String recType = this.cmbSourceRecordName.getText();
			// A placeholder leaves the Field without a record type and the source field list
			// showing only the placeholder.
			if (recType.equals(LocalizedText.getLocalizedString("SELECT")) || recType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				field.setRecordType(null);
				this.cmbSourceFieldName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				this.cmbSourceFieldName.select(0);
				return;
			}

			// The combo shows localized text; the Field stores the core record type key.
			recType = Utils.getCoreRecordType(recType);
			field.setRecordType(recType);
			// Any real type change drops the previous constant value.
			field.setValue(null);
			if ("SESSION_DATA".equals(recType)) {
				this.lblWfItem.setEnabled(true);
				this.cmbWfItem.setEnabled(true);
				this.btnSessionWizard.setEnabled(false);
				String[] wfItems = WorkflowController.getAvailableWfItemNames();
				Arrays.sort(wfItems, String.CASE_INSENSITIVE_ORDER);
				this.cmbWfItem.setItems(wfItems);
				this.sessWorkflowName = WorkflowController.selectedWorkflow != null ? WorkflowController.selectedWorkflow.getName() : "";
				this.sessWorkflowName += " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";

				String wfItemName = this.cmbWfItem.getItem(0);
				this.cmbWfItem.setText(wfItemName);
				// With exactly one workflow item, for example "Translate1", its session variables
				// load at once; with two or more, the source field keeps a placeholder until the
				// user picks one.
				if (this.cmbWfItem.getItemCount() == 1) {
					if (!wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
						onWorkflowItemSelection1(wfItemName);
					} else {
						this.cmbSourceFieldName.setText(this.cmbSourceFieldName.getItem(0));
					}
				} else {
					this.cmbSourceFieldName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					this.cmbSourceFieldName.select(0);
				}

			} else if ("CALL_WORKFLOW_DATA".equals(recType)) {
				this.lblWfItem.setEnabled(true);
				this.cmbWfItem.setEnabled(true);
				this.btnSessionWizard.setEnabled(true);

				String wfItemName = field.getWfItemLocation();
				String calledWfAccName = field.getCalledWorkFlowAccountNameString();
				String calledWfGroupName = field.getCalledWorkFlowGroup();
				String calledWfName = field.getCalledWorkFlow();
				WorkflowItem wfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemName, calledWfAccName, calledWfGroupName, calledWfName);
				if (wfItem != null) {
					String wfItemNameOne = wfItem.getName();
					this.cmbWfItem.setText(wfItemNameOne != null ? calledWfName + "\\" + wfItemNameOne : "");
					// Populate outbound names
					if (wfItemNameOne != null && wfItemNameOne.trim().length() > 0) {
						onWorkflowItemSelection1(wfItemNameOne);
					}
				}
			} else if ("CONSTANT".equals(recType)) {
				this.lblWfItem.setEnabled(false);
				this.cmbWfItem.setEnabled(false);
				this.btnSessionWizard.setEnabled(false);
				this.lblSourceFieldName.setEnabled(false);
				this.cmbSourceFieldName.setEnabled(false);

				this.lblConstantValue.setEnabled(true);
				this.cmbConstantValue.setEnabled(true);
				this.btnConstantValue.setEnabled(true);
				this.lblConstantValue.setVisible(true);
				this.cmbConstantValue.setVisible(true);
				this.btnConstantValue.setVisible(true);
				this.lblConstantRepeat.setEnabled(true);
				this.txtConstantRepeat.setEnabled(true);
				this.lblConstantRepeat.setVisible(true);
				this.txtConstantRepeat.setVisible(true);

				this.lblConvertCase.setEnabled(false);
				this.cmbConvertCase.setEnabled(false);
				this.lblPadDir.setEnabled(false);
				this.cmbPadDir.setEnabled(false);
				this.lblFillChar.setEnabled(false);
				this.cmbFillChar.setEnabled(false);
				this.btnTrimData.setEnabled(false);
				loadConstantValueSelection();
				loadConstantRepeatSelection();
			} else { // other record types
				this.lblWfItem.setEnabled(false);
				this.cmbWfItem.setEnabled(false);
				this.btnSessionWizard.setEnabled(false);
				this.lblSourceFieldName.setEnabled(true);
				this.cmbSourceFieldName.setEnabled(true);
				this.cmbSourceFieldName.setItems(DataProvider.getMapNameComboValues(recType));
				String mapName = this.cmbSourceFieldName.getItem(0);
				this.cmbSourceFieldName.setText(mapName);
				if (this.cmbSourceFieldName.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					mapName = Utils.getCoreMapName(mapName);
					setSourceFieldNameSelection1(mapName);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * The reverse of saveSourceRecordNameSelection: it fills the controls from the Field and
	 * repairs stored values that the combos can no longer show.
	 */
	private void loadSourceRecordNameSelection() {
		String recType = field.getRecordType() != null ? field.getRecordType() : "";
		recType = Utils.getLocalizedRecordType(recType);

		// An unknown or missing stored type (null becomes "") falls back to the first entry and
		// clears the record type, map name and workflow item id on the Field.
		if (this.cmbSourceRecordName.indexOf(recType) == -1) {
			this.cmbSourceRecordName.select(0);
			this.cmbSourceFieldName.select(0);
			this.lblSourceFieldName.setEnabled(false);
			this.cmbSourceFieldName.setEnabled(false);
			field.setRecordType(null);
			field.setMapName(null);
			field.setWfItemId(null);
		} else {
			this.cmbSourceRecordName.setText(recType);
			recType = Utils.getCoreRecordType(recType);

			String mapName = (field.getMapName() != null) ? field.getMapName() : "";
			if (recType.equals("SESSION_DATA")) {
				this.cmbWfItem.setEnabled(true);
				this.lblWfItem.setEnabled(true);
				// The stored map name is shown on its own first so the source field is not blank
				// while the workflow items are loaded.
				if (mapName.length() > 0) {
					this.cmbSourceFieldName.removeAll();
					this.cmbSourceFieldName.setItems(new String[]{ mapName });
					this.cmbSourceFieldName.select(0);
				}

				String[] wfItems = WorkflowController.getAvailableWfItemNames();
				this.cmbWfItem.setItems(sort(wfItems));

				this.sessWorkflowName = WorkflowController.selectedWorkflow != null ? WorkflowController.selectedWorkflow.getName() : "";
				this.sessWorkflowName += " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";

				// The stored id picks the workflow item; with no matching item the first entry is
				// selected, which stands for the global session.
				WorkflowItem item = WorkflowController.getWfItemById(field.getWfItemId());

				if (item != null) {
					String wfItemName = item.getName();
					this.cmbWfItem.setText(wfItemName);
					// Populate outbound names
					if (wfItemName != null && wfItemName.trim().length() > 0) {
						onWorkflowItemSelection1(wfItemName);
					}
				} else {
					this.cmbWfItem.select(0); /* using global session */
				}

				mapName = Utils.getLocalizedMapName(mapName, item);
				// A SendData item that does not archive transaction data offers no map name, so
				// the stored one is cleared and SELECT is shown.
				if (item instanceof SendData && !((SendData) item).archiveTransactionData()) {
					mapName = LocalizedText.getLocalizedString("SELECT");
					field.setMapName(null);
				}

				this.cmbSourceFieldName.setText(mapName);
			} else if (recType.equals("CALL_WORKFLOW_DATA")) {
				this.cmbWfItem.setEnabled(true);
				this.cmbWfItem.removeAll();
				this.lblWfItem.setEnabled(true);
				this.btnSessionWizard.setEnabled(true);
				String wfItemID = field.getWfItemId() != null ? field.getWfItemId() : "";
				String calledWfAccName = field.getCalledWorkFlowAccountNameString();
				String calledWfGroupName = field.getCalledWorkFlowGroup();
				String calledWfName = field.getCalledWorkFlow();
				WorkflowItem calledWfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemID, calledWfAccName, calledWfGroupName, calledWfName);
				if (calledWfItem != null) {
					String wfItemName = calledWfItem.getName();
					this.cmbWfItem.setText(calledWfName + "\\" + wfItemName);
					// Populate outbound names
					if (wfItemName != null && wfItemName.trim().length() > 0) {
						onWorkflowItemSelection1(wfItemName);
					}
					mapName = Utils.getLocalizedMapName(mapName, calledWfItem);
					this.cmbSourceFieldName.setText(mapName);
				}

				mapName = Utils.getLocalizedMapName(mapName, calledWfItem);
				this.cmbSourceFieldName.setText(mapName);

				this.lblSourceFieldName.setEnabled(true);
				this.cmbSourceFieldName.setEnabled(true);
			} else if (recType.equals("CONSTANT")) {
				this.lblWfItem.setEnabled(false);
				this.cmbWfItem.setEnabled(false);
				this.btnSessionWizard.setEnabled(false);
				this.lblSourceFieldName.setEnabled(false);
				this.cmbSourceFieldName.setEnabled(false);

				this.lblConstantValue.setEnabled(true);
				this.cmbConstantValue.setEnabled(true);
				this.btnConstantValue.setEnabled(true);
				this.lblConstantValue.setVisible(true);
				this.cmbConstantValue.setVisible(true);
				this.btnConstantValue.setVisible(true);
				this.lblConstantRepeat.setEnabled(true);
				this.txtConstantRepeat.setEnabled(true);
				this.lblConstantRepeat.setVisible(true);
				this.txtConstantRepeat.setVisible(true);

				this.lblConvertCase.setEnabled(false);
				this.cmbConvertCase.setEnabled(false);
				this.lblPadDir.setEnabled(false);
				this.cmbPadDir.setEnabled(false);
				this.lblFillChar.setEnabled(false);
				this.cmbFillChar.setEnabled(false);
				this.btnTrimData.setEnabled(false);
				loadConstantValueSelection();
				loadConstantRepeatSelection();
			} else { // other record types
				// A stored map name that is not in the type's list is replaced by the first entry
				// and cleared on the Field.
				mapName = Utils.getLocalizedMapName(mapName);
				this.lblSourceFieldName.setEnabled(true);
				this.cmbSourceFieldName.setEnabled(true);
				this.cmbSourceFieldName.setItems(DataProvider.getMapNameComboValues(recType));

				this.cmbWfItem.setEnabled(false);
				this.lblWfItem.setEnabled(false);
				this.btnSessionWizard.setEnabled(false);
				if (this.cmbSourceFieldName.indexOf(mapName) == -1) {
					this.cmbSourceFieldName.select(0);
					field.setMapName(null);
				} else {
					this.cmbSourceFieldName.setText(mapName);
				}
			}
		}
	}

	/**
	 * Converts the displayed source field name to the stored core map name, and resolves it
	 * against the workflow item the record type refers to. As a side effect it sets
	 * selectedWfItem, which setOutboundSelection1 later uses to localize names.
	 */
	@Override
	public void setSourceFieldNameSelection1(String mapName) {
		try {
			// A placeholder means no source field, so the map name is cleared.
			if (mapName.equals(LocalizedText.getLocalizedString("SELECT")) || mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				field.setMapName(null);
				return;
			}

			// Record types are compared as localized text because that is what the combo holds.
			if (LocalizedText.getLocalizedString("SESSION_DATA").equals(this.cmbSourceRecordName.getText())) {
				String wfItemName = this.cmbWfItem.getText();
				this.selectedWfItem = WorkflowController.getWfItemByName(wfItemName);
				mapName = Utils.getCoreMapName(mapName, this.selectedWfItem);
			} else if (LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA").equals(this.cmbSourceRecordName.getText())) {
				String wfItemId = field.getWfItemId();
				String calledWfAccName = field.getCalledWorkFlowAccountNameString();
				String calledWfGroupName = field.getCalledWorkFlowGroup();
				String calledWfName = field.getCalledWorkFlow();
				this.selectedWfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName, calledWfGroupName, calledWfName);
				mapName = Utils.getCoreMapName(mapName, this.selectedWfItem);
			} else {
				mapName = Utils.getCoreMapName(mapName);
			}

			field.setMapName(mapName);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Stores the GUI key of the chosen entry; DO_NOT_CONVERT is stored as null, so only
	 * UPPER_CASE, LOWER_CASE or PROPER_CASE ever reach the Field.
	 */
	private void saveConvertCaseSelection() {
		try {
			String convertCase = LocalizedText.getGUIKey(this.cmbConvertCase.getText());
			if (convertCase.equals("DO_NOT_CONVERT")) {
				field.setConvertCase(null);
			} else {
				field.setConvertCase(convertCase);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * A null setting shows entry 0, DO_NOT_CONVERT.
	 */
	private void loadConvertCaseSelection() {
		String casing = field.getConvertCase();
		if (casing != null) {
			this.cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
		} else {
			this.cmbConvertCase.setText(this.cmbConvertCase.getItem(0));
		}
	}

	/**
	 * Stores the GUI key, RIGHT or LEFT, not the localized text.
	 */
	private void savePadDirSelection() {
		try {
			field.setPaddir(LocalizedText.getGUIKey(this.cmbPadDir.getText()));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void loadPadDirSelection() {
		String padDir = field.getPaddir();
		// Loading also writes the RIGHT default into a Field that had none.
		if (padDir == null) {
			padDir = "RIGHT";
			field.setPaddir(padDir);
		}
		this.cmbPadDir.setText(LocalizedText.getLocalizedString(padDir));
	}

	/**
	 * Empty text clears the fill character, the localized SPACE entry stores " ", and any other
	 * text, for example "0", is stored as typed.
	 */
	private void saveFillCharSelection() {
		try {
			String fillChar = this.cmbFillChar.getText();
			if (fillChar.length() == 0) {
				field.setFillChar(null);
			} else if (fillChar.equals(LocalizedText.getLocalizedString("SPACE"))) {
				field.setFillChar(" ");
			} else {
				field.setFillChar(fillChar);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * A stored " " is shown as the localized SPACE entry; a missing value defaults to " " and is
	 * written back to the Field.
	 */
	private void loadFillCharSelection() {
		if (field.getFillChar() != null) {
			String fillChar = field.getFillChar();
			if (fillChar.equals(" ")) {
				this.cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			} else {
				this.cmbFillChar.setText(fillChar);
			}
		} else {
			this.cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			field.setFillChar(" ");
		}
	}

	private void saveTrimDataSelection() {
		field.setTrimData(this.btnTrimData.getSelection());
	}

	private void loadTrimDataSelection() {
		this.btnTrimData.setSelection(field.isTrimData());
	}

	/**
	 * Stores the chosen outbound condition and refills the source field list with the session
	 * variable names the Translate item exposes for that condition. The stored map name is kept if
	 * it appears in the new list. Otherwise the first entry is shown, and it is saved only when it
	 * is the single real entry. For example, with entries "A" and "B" and a stored "C", "A" is
	 * shown while the Field still holds "C".
	 */
	@Override
	public void setOutboundSelection1(String outbound) {
		field.setOutboundName(outbound);
		WorkflowItem item = null;
		Translate translate = null;

		String inRecordTypeOne = this.cmbSourceRecordName.getText();
		// For called workflows the Translate item is found from the called workflow's account,
		// group and name; otherwise by the stored item location.
		if (inRecordTypeOne.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"))) {
			String calledWorkFlowGroup = field.getCalledWorkFlowGroup();
			String accountName = field.getCalledWorkFlowAccountNameString();
			String calledWorkFlowName = field.getCalledWorkFlow();
			String wfItemName = field.getWfItemLocation();
			translate = (Translate) WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName, calledWorkFlowGroup, calledWorkFlowName);
		} else {
			translate = (Translate) WorkflowController.getWfItemByName(field.getWfItemLocation());
		}

		if (translate != null) {
			this.cmbSourceFieldName.setItems(translate.getSessionVarNamesAsStringArray(outbound));
		}

		String mapName = field.getMapName() != null ? field.getMapName() : "";
		// Depends on selectedWfItem having been set by an earlier onWorkflowItemSelection1 or
		// setSourceFieldNameSelection1 call.
		mapName = Utils.getLocalizedMapName(mapName, this.selectedWfItem);

		if (this.cmbSourceFieldName.indexOf(mapName) == -1 && this.cmbSourceFieldName.getItemCount() > 0) {
			mapName = this.cmbSourceFieldName.getItem(0);
			this.cmbSourceFieldName.setText(mapName);
			if (this.cmbSourceFieldName.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				mapName = Utils.getCoreMapName(mapName, this.selectedWfItem);
				field.setMapName(mapName);
			}
		} else {
			this.cmbSourceFieldName.setText(mapName);
		}
	}

	/**
	 * Resolves the chosen workflow item, records it in selectedWfItem and fills the source field
	 * list with its session variables. A name with the workflow suffix but no matching item means
	 * the global session: "Orders (" + suffix text + ")" is stored as location "Orders" with an
	 * empty id. A Translate item also gets its outbound conditions loaded and one chosen.
	 */
	@Override
	public void onWorkflowItemSelection1(String wfItemName) {
		String inRecordTypeOne = this.cmbSourceRecordName.getText();
		if (this.cmbSourceFieldName.getItemCount() == 0) {
			this.cmbSourceFieldName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}

		WorkflowItem item = null;

		if (inRecordTypeOne.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"))) {
			String calledWorkFlowGroup = field.getCalledWorkFlowGroup();
			String accountName = field.getCalledWorkFlowAccountNameString();
			String calledWorkFlowName = field.getCalledWorkFlow();
			item = WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName, calledWorkFlowGroup, calledWorkFlowName);
		} else {
			item = WorkflowController.getWfItemByName(wfItemName);
		}

		this.selectedWfItem = item;
		this.lblSourceFieldName.setEnabled(true);
		this.cmbSourceFieldName.setEnabled(true);
		this.cmbSourceFieldName.setItems(WorkflowController.getWfItemSessionVars(item));
		// getItem(0) requires getWfItemSessionVars to return at least one entry.
		String mapName = this.cmbSourceFieldName.getItem(0);
		this.cmbSourceFieldName.setText(mapName);
		
		if (item == null) {
			String suffix = " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";
			if (wfItemName.indexOf(suffix) != -1) {
				this.cmbSourceFieldName.removeAll();
				this.cmbSourceFieldName.setText(field.getMapName() != null ? field.getMapName() : "");
				// Include only the workflow item name.
				wfItemName = wfItemName.substring(0, wfItemName.indexOf(suffix));
				field.setWfItemLocation(wfItemName);
				field.setWfItemId(""); /* using global session */
			} else {
				this.cmbSourceFieldName.setText(this.cmbSourceFieldName.getItem(0));
			}
		} else {
			// A real item's id and display name are stored so loadSourceRecordNameSelection and
			// setOutboundSelection1 can find it again.
			field.setWfItemId(item != null ? item.getId() : null);
			field.setWfItemLocation(wfItemName);
			
			this.cmbSourceFieldName.setItems(WorkflowController.getWfItemSessionVars(item));
			this.cmbSourceFieldName.setText(mapName);
			if (this.cmbSourceFieldName.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				mapName = Utils.getCoreMapName(mapName, this.selectedWfItem);
			}
			
			if (item instanceof Translate) {
				Translate translate = (Translate) item;
				this.lblOutboundCondition1.setEnabled(true);
				this.cmbOutboundCondition1.setEnabled(true);
				this.cmbOutboundCondition1.setItems(WorkflowController.getAvailableOutboundNames(translate));
				
				String outbound = field.getOutboundName() != null ? field.getOutboundName() : "";
				// A stored condition missing from the list is replaced by the first entry, and
				// source variables load automatically only when that entry is the one real
				// condition.
				if (this.cmbOutboundCondition1.indexOf(outbound) == -1) {
					outbound = this.cmbOutboundCondition1.getItem(0);
					this.cmbOutboundCondition1.setText(outbound);
					if (this.cmbOutboundCondition1.getItemCount() == 1) {
						if (!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
							setOutboundSelection1(outbound);
						} else {
							this.cmbSourceFieldName.setText(this.cmbSourceFieldName.getItem(0));
						}
					} else {
						this.cmbSourceFieldName.setText(this.cmbSourceFieldName.getItem(0));
					}
					return;
				}
				
				// A stored condition that is still valid is applied again so its session variables
				// fill the source field list.
				this.cmbOutboundCondition1.setText(outbound);
				setOutboundSelection1(outbound);
				
			} else {
				// Items other than Translate have no outbound conditions, so that combo is emptied
				// and disabled.
				this.lblOutboundCondition1.setEnabled(false);
				this.cmbOutboundCondition1.setEnabled(false);
				this.cmbOutboundCondition1.setText("");
				this.cmbOutboundCondition1.removeAll();
				
				if (this.cmbSourceFieldName.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					mapName = Utils.getCoreMapName(mapName, this.selectedWfItem);
					field.setMapName(mapName);
				}
			}
		}
	}

	/**
	 * Accepts only a trimmed name that is non-empty, differs from the current one and is not used
	 * by another workflow item. For example, "  Lookup1 " against the current "Lookup1" trims to
	 * an equal name, so it returns false and the box shows "Lookup1" again.
	 */
	private boolean isUniqueItemName() {
		String newName = txtName.getText().trim();
		String oldName = tradingPartnerItem.getName() != null ? tradingPartnerItem.getName().trim() : "";
		if (newName == null || newName.length() == 0 || newName.equals(oldName)) {
			txtName.setText(oldName);
			return false;
		}

		// check and see if the name is unique before changing.
		if (WorkflowController.doesWfItemExistByName(newName)) {
			// A duplicate name is reported in a modal error box and the old name is restored.
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_WFITEM_NAMES_MUST_BE_UNIQUE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			txtName.setText(oldName);
			return false;
		}
		
		// The trimmed name is written back so the caller saves it without spaces.
		txtName.setText(newName);
		return true;
	}

	/**
	 * Rebinds `field` to the selected tree item's Field, rebuilds the detail form and loads it.
	 * With no usable selection the form is still rebuilt for the previous `field` and then
	 * disabled as a whole.
	 */
	public void setTradingPartnerLookupFieldSelection() {
		TreeItem[] items = this.tradingPartnerTree.getSelection();
        if ((items.length == 0) || (items[0].getData() == null)) {
            this.selectedTpLkpItem = null;
            createPartnerLookupDataComposite();
            Utils.enableComposite(partnerLookupDataViewForm,false);
            return;
        }
        // Get the address of the currently selected control
        this.selectedTpLkpItem = items[0];
        field = (Field) this.selectedTpLkpItem.getData();
		createPartnerLookupDataComposite();
		populateTradingPartnerLookupFieldData();
        System.out.println("set field in currently selected item" + field.toString());
	}
	
	/**
	 * Same load order as the end of createPartnerLookupDataComposite; the record type comes first
	 * because the other combos depend on it.
	 */
	private void populateTradingPartnerLookupFieldData() {
		loadSourceRecordNameSelection();
		loadConvertCaseSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadTrimDataSelection();
	}

	/**
	 * Finds `field` in the list by equals and stores the same reference back at that index. A
	 * field that is not in the list (index -1) is ignored, so this never appends.
	 */
	public final void assignField() {
		int index = this.fields.indexOf(field);
		if(index != -1) {
			this.fields.set(index, field);
		}
	}
	
	/**
	 * Stores the combo text as the constant value, marks the Field as CONSTANT and clears its
	 * workflow item location and id; a missing or disposed combo stores "".
	 */
	private void saveConstantValueSelection() {
		try {
			if (field == null) {
				return;
			}

			String value = (cmbConstantValue == null || cmbConstantValue.isDisposed()) ? "" : cmbConstantValue.getText();
			field.setValue(value);
			field.setFieldType("CONSTANT");
			field.setWfItemLocation(null);
			field.setWfItemId(null);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Constants are not formatted, so trim, case conversion and length are cleared on the Field
	 * before the stored constant type is shown in its localized form.
	 */
	private void loadConstantValueSelection() {
		if (field == null) {
			return;
		}
		field.setTrimData(false);
		field.setConvertCase(null);
		field.setLength(null);
		String value = field.getValue() != null ? field.getValue() : "";
		value = Constant.getLocalizedTypeFromConstantType(value);
		DataProvider.loadConstantValueSelection(cmbConstantValue, value);
	}

	/**
	 * Parses the repeat count into the Field. On a parse failure, for example empty text, the
	 * Field's repeat count stays unchanged and only the text box is reset.
	 */
	private void saveConstantRepeatSelection() {
		if (field == null) {
			return;
		}
		txtConstantRepeat.getText().length();
		// an empty or invalid count falls back to 1
		try {
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			field.setRepeat(repeats);
		} catch (Throwable t) {
			txtConstantRepeat.setText("1");
		}
	}

	/**
	 * Shows the stored repeat count as text; string concatenation turns the number into digits.
	 */
	private void loadConstantRepeatSelection() {
		if (field == null) {
			return;
		}
		txtConstantRepeat.setText("" + field.getRepeat());

	}

}
