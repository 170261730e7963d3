/*
 * Provides an SWT tab for editing the field-level Substitution objects of the outbound template
 * maintenance object held in the Session. A tree lists one item per substitution, and a properties
 * form below it edits whichever item is selected. Selecting a tree item rebuilds the whole form
 * through createFieldLevelSubstitutionPropsComposite and then fills it from the Substitution
 * stored as that item's data. The form's handlers write straight into that same Substitution and
 * refresh the item's title, so the selected item's data is the state they all share. The form
 * cascades: choosing a record type resets the field name, operator and values, and choosing a
 * field name enables the operator and value controls.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.Substitution;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.RegularExpressionDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.springframework.context.i18n.LocaleContextHolder;

public class FieldLevelSubstitutionsScreen extends OutboundScreenBase
{
	/**
	 * Inner composite of the scrolled area, holding the tree above and the properties view form
	 * below.
	 */
	Composite fieldLevelSubComposite;
	/**
	 * Its content composite is disposed and recreated on each rebuild, so the widget fields below
	 * point at the latest copy only after createFieldLevelSubstitutionPropsComposite has run.
	 */
	ViewForm fieldLevelSubPropsViewForm;
	/**
	 * The tree item whose Substitution the form is editing, or null when nothing with data is
	 * selected; the setter methods and the checkbox listeners cast its data directly, so they must
	 * only run while an item is selected.
	 */
	TreeItem selectedFieldLevelSubstitutionTreeItem;	
	Label lblFldLevelMapName;
	Label lblFldLevelOperator;
	Label lblFldLevelValueToReplace;
	Label lblFldLevelReplacementValue;
	Tree fieldSubTree;
	Combo cmbFldLevelRecordType;
	Combo cmbFldLevelMapName;
	Combo cmbFldLevelOperator;
	Text txtFldLevelValueToReplace;
	Text txtFldLevelReplacementValue;
	Button btnRegExpression1;
	Button btnRegExpression2;
	Button btnNot;

	Button btnReplaceEntireField;

	/*---------------------------------- CONSTRUCTORS -------------------------------------*/
	/**
	 * Constructor FieldLevelSubstitutionsScreen.
	 * @param tabFolder the tab folder containing the Field Level Substitutions tab item
	 * @param tabItem the Field level Substitution tab item
	 */
	public FieldLevelSubstitutionsScreen(TabFolder tabFolder,TabItem tabItem) 
	{
		// The minimum size makes the scrolled composite show scroll bars rather than squeeze the
		// form when the tab is smaller than 290 by 560 pixels, while the expand flags stretch the
		// content when the tab is larger.
		ScrolledComposite sc = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setMinWidth(290);
		sc.setMinHeight(560);
		fieldLevelSubComposite = new Composite(sc, SWT.BORDER);
		fieldLevelSubComposite.setLayout(new FormLayout());
		
		fieldSubTree = new Tree(fieldLevelSubComposite,SWT.BORDER);
		// The menu is built here and built again on each right-click by the mouse listener below.
		fieldSubTree.setMenu(MenubarManager.getOutboundFieldSubstitutionsMenu(fieldSubTree));
		fieldSubTree.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event event)
			{
				// Exceptions from the selection handling are shown in an ExceptionScreen instead
				// of propagating into the SWT event loop; most listeners on this screen follow the
				// same pattern.
				try 
				{
					setFieldLevelSubstitutionTreeItemSelection();
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		fieldSubTree.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent e) 
			{
				int i = e.button;
				// Button 3 is the right mouse button in SWT.
				if(i == 3)
				{
					fieldSubTree.setMenu(MenubarManager.getOutboundFieldSubstitutionsMenu(fieldSubTree));
				}
			}
		});  
		
		fieldLevelSubPropsViewForm = new ViewForm(fieldLevelSubComposite, SWT.NONE);
		// Builds the initial form so the view form has content before any substitution is
		// selected.
		createFieldLevelSubstitutionPropsComposite();

		// The tree is pinned 10 pixels from the top, left and right edges with a fixed height of
		// 60 pixels, and the view form takes everything below it down to the bottom.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 60;
		fieldSubTree.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(fieldSubTree, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		fieldLevelSubPropsViewForm.setLayoutData(data);

		// Registers the composite as the scrolled content and the scrolled composite as the tab's
		// control before styles are applied to both.
		sc.setContent(fieldLevelSubComposite);
		tabItem.setControl(sc);
		Utils.changeStyles(sc);
		Utils.changeStyles(fieldLevelSubComposite);
	}

	/*================================= CLASS METHODS =====================================*/
	
	/**-----------------------------------------------------------------------------------
	 * Creates the composite that holds the Field Level properties.
	 */
	public void createFieldLevelSubstitutionPropsComposite()
	{	
		// Disposes the previous form before building a new one, so each call replaces every widget
		// and rebinds the fields; anything not yet written to the Substitution by a listener is
		// lost with the old widgets.
		if(fieldLevelSubPropsViewForm.getContent() != null && !fieldLevelSubPropsViewForm.getContent().isDisposed())
		{
			fieldLevelSubPropsViewForm.getContent().dispose();
		}
		Composite fieldLevelSubPropsComposite = new Composite(fieldLevelSubPropsViewForm, SWT.NONE);
		fieldLevelSubPropsComposite.setLayout(new FormLayout());
		Label lblFldLevelRecordType = new Label(fieldLevelSubPropsComposite, SWT.NONE);
		lblFldLevelRecordType.setText(LocalizedText.getLocalizedString("LBL_REC_NAME"));			
		lblFldLevelMapName = new Label(fieldLevelSubPropsComposite, SWT.NONE);
		lblFldLevelMapName.setText(LocalizedText.getLocalizedString("LBL_FLD_NAME"));		
		cmbFldLevelRecordType = new Combo(fieldLevelSubPropsComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbFldLevelRecordType.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event event)
			{
				try 
				{
					String recType = cmbFldLevelRecordType.getText();
					// Placeholder entries, the EMPTY_COMBO or SELECT labels, mean no record type
					// and become an empty string before the core type is looked up.
					if(recType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || recType.equals(LocalizedText.getLocalizedString("SELECT")))
					{
						recType = "";
					}
					
					recType = Utils.getCoreRecordType(recType);
					
					setFieldLevelSubRecTypeSelection(recType);
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});				
		// Not read-only, so a field name can also be typed; this matters for SESSION_DATA, where
		// setFieldLevelSubRecTypeSelection leaves the combo without list items.
		cmbFldLevelMapName = new Combo(fieldLevelSubPropsComposite, SWT.BORDER);
		// Starts with the EMPTY_COMBO entry so item 0 exists right after a rebuild;
		// populateFieldLevelSubstitutionProperties relies on that when it reads getItem(0) before
		// loading any field list.
		cmbFldLevelMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbFldLevelMapName.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event event)
			{
				try 
				{
					String mapName = cmbFldLevelMapName.getText();
					if(mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || mapName.equals(LocalizedText.getLocalizedString("SELECT")))
					{
						mapName = "";
					}
					
					// A picked name is resolved against the current record type through
					// getMapName, whereas the focus-lost handler below converts the text with
					// Utils.getCoreMapName and no record type.
					String recType = cmbFldLevelRecordType.getText() != null ? cmbFldLevelRecordType.getText(): "";
					recType = Utils.getCoreRecordType(recType);
					mapName = getMapName(recType, mapName);
					setFieldLevelSubMapNameSelection(mapName);
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		// Commits the combo text when focus leaves, which is the path for typed names, since
		// typing raises no Selection event.
		cmbFldLevelMapName.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				try 
				{
					String mapName = cmbFldLevelMapName.getText();
					if(mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || mapName.equals(LocalizedText.getLocalizedString("SELECT")))
					{
						mapName = "";
					}
					mapName = Utils.getCoreMapName(mapName, false);
					setFieldLevelSubMapNameSelection(mapName);
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});		
		// Operator, Not, value and regex controls start disabled; setFieldLevelSubMapNameSelection
		// enables all of them except the regex buttons once a field name is chosen.
		lblFldLevelOperator = new Label(fieldLevelSubPropsComposite, SWT.NONE);
		lblFldLevelOperator.setEnabled(false);
		lblFldLevelOperator.setText(LocalizedText.getLocalizedString("LBL_OPERATOR"));			
		btnNot = new Button(fieldLevelSubPropsComposite, SWT.CHECK);
		btnNot.setText(LocalizedText.getLocalizedString("BTN_NOT"));
		btnNot.setEnabled(false);
		btnNot.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				// Writes the checkbox state straight into the selected substitution.
				Substitution sub = (Substitution)selectedFieldLevelSubstitutionTreeItem.getData();
				sub.setCompareActionNot(btnNot.getSelection());
			}
		});
		cmbFldLevelOperator = new Combo(fieldLevelSubPropsComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbFldLevelOperator.setEnabled(false);
		cmbFldLevelOperator.setItems(Condition.getLocalizedCompareTypes());
		cmbFldLevelOperator.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event event) 
			{
				try 
				{
					// Both regex buttons are disabled first and re-enabled only for
					// REGULAR_EXPRESSION, so switching away from that operator turns them off
					// again; the localized combo text is mapped back to its compare type before
					// the check.
					btnRegExpression1.setEnabled(false);
					btnRegExpression2.setEnabled(false);
					String comparator = Condition.getCompareTypeFromLocalizedType(cmbFldLevelOperator.getText());
					if(comparator.equals("REGULAR_EXPRESSION"))
					{
						btnRegExpression1.setEnabled(true);
						btnRegExpression2.setEnabled(true);
					}
					setFieldLevelSubComparatorSelection(comparator);
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});		
		lblFldLevelValueToReplace = new Label(fieldLevelSubPropsComposite, SWT.NONE);
		lblFldLevelValueToReplace.setEnabled(false);
		lblFldLevelValueToReplace.setText(LocalizedText.getLocalizedString("LBL_VAL_TO_COMPARE"));			
		txtFldLevelValueToReplace = new Text(fieldLevelSubPropsComposite, SWT.BORDER);
		txtFldLevelValueToReplace.setEnabled(false);	
		// The compare value is written to the substitution only when this field loses focus, and
		// an empty field is stored as an empty string rather than null.
		txtFldLevelValueToReplace.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				try 
				{
					setFieldLevelSubCompareValue(txtFldLevelValueToReplace.getText());
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		btnRegExpression1 = new Button(fieldLevelSubPropsComposite, SWT.PUSH);
		btnRegExpression1.setEnabled(false);
		btnRegExpression1.setText("...");
		btnRegExpression1.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event e)
			{
				try 
				{
					// Both '...' buttons pass the same two text fields to the dialog, so either
					// button behaves the same.
					new RegularExpressionDialog(txtFldLevelValueToReplace, txtFldLevelReplacementValue, RegularExpressionDialog.GENERAL_USE, null);
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});		
		lblFldLevelReplacementValue = new Label(fieldLevelSubPropsComposite, SWT.NONE);
		lblFldLevelReplacementValue.setEnabled(false);
		lblFldLevelReplacementValue.setText(LocalizedText.getLocalizedString("LBL_REPLACEMENT_VAL."));	
		txtFldLevelReplacementValue = new Text(fieldLevelSubPropsComposite, SWT.BORDER);
		txtFldLevelReplacementValue.setEnabled(false);	
		txtFldLevelReplacementValue.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				try 
				{
					setFieldLevelSubReplaceValue(txtFldLevelReplacementValue.getText());
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		btnRegExpression2 = new Button(fieldLevelSubPropsComposite, SWT.PUSH);
		btnRegExpression2.setEnabled(false);
		btnRegExpression2.setText("...");	
		btnRegExpression2.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event e)
			{
				try 
				{
					new RegularExpressionDialog(txtFldLevelValueToReplace, txtFldLevelReplacementValue, RegularExpressionDialog.GENERAL_USE, null);
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});

		// Unlike the other option controls this checkbox starts enabled, and its state goes
		// straight into the selected substitution.
		btnReplaceEntireField = new Button(fieldLevelSubPropsComposite, SWT.CHECK);
		btnReplaceEntireField.setEnabled(true);
		btnReplaceEntireField.setText(LocalizedText.getLocalizedString("LBL_REPLACE_ENTIRE_FIELD"));
		btnReplaceEntireField.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				Substitution sub = (Substitution)selectedFieldLevelSubstitutionTreeItem.getData();
				sub.setReplaceEntireField(btnReplaceEntireField.getSelection());
			}
		});

		// Labels sit 10 pixels from the left and 8 below the control above, while inputs start at
		// 120 pixels with a 5-pixel gap, so each label sits slightly lower than its input.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblFldLevelRecordType.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -10);
		cmbFldLevelRecordType.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cmbFldLevelRecordType, 8);
		data.left = new FormAttachment(0, 10);
		lblFldLevelMapName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cmbFldLevelRecordType, 5);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -10);
		cmbFldLevelMapName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cmbFldLevelMapName, 8);
		data.left = new FormAttachment(0, 10);
		lblFldLevelOperator.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cmbFldLevelMapName, 5);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -10);
		cmbFldLevelOperator.setLayoutData(data);
		// With its right edge attached to the operator combo, the Not checkbox sits just left of
		// the combo, inside the gap after the 120-pixel label column.
		data = new FormData();
		data.top = new FormAttachment(cmbFldLevelMapName, 5);
		data.right = new FormAttachment(cmbFldLevelOperator, 0);
		btnNot.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cmbFldLevelOperator, 8);
		data.left = new FormAttachment(0, 10);
		lblFldLevelValueToReplace.setLayoutData(data);
		// The text fields stop 40 pixels from the right, leaving a column where each '...' button
		// spans from its text field's right edge to 10 pixels from the border.
		data = new FormData();
		data.top = new FormAttachment(cmbFldLevelOperator, 5);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -40);
		txtFldLevelValueToReplace.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cmbFldLevelOperator, 5);
		data.left = new FormAttachment(txtFldLevelValueToReplace, 0);
		data.right = new FormAttachment(100, -10);
		btnRegExpression1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(txtFldLevelValueToReplace, 8);
		data.left = new FormAttachment(0, 10);
		lblFldLevelReplacementValue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(txtFldLevelValueToReplace, 5);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -40);
		txtFldLevelReplacementValue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(txtFldLevelValueToReplace, 5);
		data.left = new FormAttachment(txtFldLevelReplacementValue, 0);
		data.right = new FormAttachment(100, -10);
		btnRegExpression2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFldLevelReplacementValue, 8);
		data.left = new FormAttachment(0, 10);
		btnReplaceEntireField.setLayoutData(data);

		// Lays out the new composite before handing it to the view form, which then shows it in
		// place of the disposed one.
		fieldLevelSubPropsComposite.layout();
		fieldLevelSubPropsViewForm.setContent(fieldLevelSubPropsComposite);
		Utils.changeStyles(fieldLevelSubPropsComposite);
	}
	
	/**------------------------------------------------------------------------------------
	 * @param sub the substitution to describe
	 * @return the tree item title for an individual substitution
	 */
	private String getSubstitutionTitle(Substitution sub)
	{		
		String rectype = sub.getRecordType() != null ? sub.getRecordType(): "";
		String mapName = sub.getMapName() != null ? sub.getMapName(): "";
		
		String compVal = sub.getCompareValue() != null ? sub.getCompareValue(): "";
		String replVal = sub.getReplacementValue() != null ? sub.getReplacementValue(): "";		
		
		// Localization failures are ignored: if getLocalizedMapName throws, the title keeps an
		// empty field name and the core record type, and if only the record type lookup throws,
		// the core record type stays.
		String localizedMapName = "";
		try
		{
			localizedMapName = getLocalizedMapName(rectype, mapName);
			rectype = LocalizedText.getLocalizedString(rectype,LocaleContextHolder.getLocale(),false);
		}
		catch(Exception e) {}

		return "[" + rectype + "]/[" + localizedMapName + "]   [" + LocalizedText.getLocalizedString("FRG_VALUE_") + compVal + "/" + LocalizedText.getLocalizedString("FRG_REPLACE_WITH_") + replVal + "]";
	}
	
	/**------------------------------------------------------------------------------------
	 * Populates the field level substitution tree
	 */
	public void populateFieldLevelSubstitutionTree()
	{
		// Clears the tree first so repeated calls do not duplicate items.
		fieldSubTree.removeAll();
		// The SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE attribute must be set in the Session before
		// this runs, since the next line dereferences it.
		OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");		
		HashMap substitutions = otMaint.getSubstituteMap();
		if(substitutions != null)
		{
			// Each map value is a list of substitutions, flattened into one tree level; lists come
			// in HashMap iteration order, which is unspecified, so tree order need not match
			// insertion order.
			Iterator it = substitutions.values().iterator();
			while(it.hasNext())
			{
				ArrayList thisSubList = (ArrayList)it.next();
				for(int i=0;i<thisSubList.size();i++)
				{	
					// The Substitution object itself becomes the item's data, so edits in the form
					// change the objects held in the template's substitution map.
					TreeItem item = new TreeItem(fieldSubTree, SWT.NONE);
					item.setText(getSubstitutionTitle((Substitution)thisSubList.get(i)));
					item.setData(thisSubList.get(i));
					item.setImage(ImageManager.imgGlobalSubstitution16);
				}
			}
			// Selects the first item so the form opens on a substitution; a programmatic
			// setSelection raises no Selection event, hence the explicit call below.
			TreeItem root = fieldSubTree.getTopItem();
			fieldSubTree.setSelection(new TreeItem[] { root });
		}
		// Also runs when the map is null, where the tree is now empty, so the form is rebuilt and
		// disabled.
		setFieldLevelSubstitutionTreeItemSelection();
	}

	/**------------------------------------------------------------------------------------
	 * Sets all the field level substitution screen properties based on the 
	 * selected field level substitution tree item.
	 */
	public void setFieldLevelSubstitutionTreeItemSelection()
	{
		cmbFldLevelRecordType.setItems(DataProvider.getRecordTypeComboValues("ALL", false, true));
		// Only the first selected item is used, and an item without data is treated like no
		// selection.
		TreeItem[] items = fieldSubTree.getSelection();
		if(items.length != 0 && items[0].getData() != null)
		{
			Utils.enableComposite(fieldLevelSubPropsViewForm,true);
			selectedFieldLevelSubstitutionTreeItem = items[0];
			// The form is rebuilt before it is filled, so populateFieldLevelSubstitutionProperties
			// writes into fresh widgets.
			createFieldLevelSubstitutionPropsComposite();
			populateFieldLevelSubstitutionProperties();
		}
		else
		{
			// Clearing the reference before rebuilding leaves the new form with no substitution to
			// write into while it is disabled.
			selectedFieldLevelSubstitutionTreeItem = null;
			createFieldLevelSubstitutionPropsComposite();
			Utils.enableComposite(fieldLevelSubPropsViewForm,false);
		}
	}
	
	/**------------------------------------------------------------------------------------
	 * @param recType the record type chosen for the selected substitution
	 */
	public void setFieldLevelSubRecTypeSelection(String recType)
	{
		// The current sash from the Session is cast to OutboundSash; its inboundRecordModel is
		// used below to find the record behind the combo selection.
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash)currentSash;

		// A new record type invalidates everything that depends on it, so the field name,
		// operator, compare and replacement values are reset on both the substitution and the form
		// before the new type is applied.
		Substitution sub = (Substitution)selectedFieldLevelSubstitutionTreeItem.getData();
		sub.setMapName(null);
		sub.setOperator("EQUALS");
		sub.setCompareValue(null);
		sub.setReplacementValue(null);
		cmbFldLevelMapName.removeAll();
		lblFldLevelOperator.setEnabled(false);
		cmbFldLevelOperator.setText(LocalizedText.getLocalizedString("EQUALS"));
		cmbFldLevelOperator.setEnabled(false);
		btnNot.setEnabled(false);
		lblFldLevelValueToReplace.setEnabled(false);
		txtFldLevelValueToReplace.setText("");
		txtFldLevelValueToReplace.setEnabled(false);
		lblFldLevelReplacementValue.setEnabled(false);
		txtFldLevelReplacementValue.setText("");
		txtFldLevelReplacementValue.setEnabled(false);

		// Placeholder labels leave the substitution without a record type and the field-name combo
		// holding only EMPTY_COMBO.
		if(recType.equals(LocalizedText.getLocalizedString("SELECT")) || recType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
		{
			sub.setRecordType(null);
			cmbFldLevelMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			cmbFldLevelMapName.setText(cmbFldLevelMapName.getItem(0));
			selectedFieldLevelSubstitutionTreeItem.setText(sub.toString());
			return;
		}
		
		recType = Utils.getCoreRecordType(recType);
		sub.setRecordType(recType);

		// SESSION_DATA has no list of field names: the label asks for an item name and the combo,
		// emptied above, takes typed text, which its focus-lost handler stores.
		if(recType.equals("SESSION_DATA"))
		{
			lblFldLevelMapName.setText(LocalizedText.getLocalizedString("LBL_ENTER_ITEM_NAME"));
		}
		else
		{
			lblFldLevelMapName.setText(LocalizedText.getLocalizedString("LBL_FLD_NAME"));
			cmbFldLevelMapName.setItems(OutboundController.getMapNameComboValues(recType,true));
			String mapName = cmbFldLevelMapName.getItem(0);
			cmbFldLevelMapName.setText(mapName);
			// With exactly one entry that is not EMPTY_COMBO, that field is chosen automatically,
			// which also enables the operator and value controls.
			if(cmbFldLevelMapName.getItemCount() == 1)
			{
				if(!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
				{
					mapName = Utils.getCoreMapName(mapName, false);
					setFieldLevelSubMapNameSelection(mapName);
				}
			}
		}
		Record record = null;
		// The record type combo index is used as an index into the sash's inboundRecordModel, and
		// that record is kept only if its type matches; a mismatch, or a failing get or cast,
		// leaves the DataProvider.getRecordByType lookup below to supply it.
		int idx = cmbFldLevelRecordType.getSelectionIndex();
		if(idx != -1)
		{
			try
			{
				record = (Record)outboundSash.inboundRecordModel.get(idx);
				if(!record.getRecordType().equals(recType))
				{
					record = null;
				}
			}
			catch(Exception e) {}
		}		
		if(record == null)
		{
			record = DataProvider.getRecordByType(recType);
		}
		
		// The parent string stored here is what populateFieldLevelSubstitutionProperties later
		// passes to DataProvider.getRecordTypeForCombo to find the matching combo entry.
		if(record != null)
		{
			sub.setParentString(record.getParentString("NONE"));
		}
		// Relayout because the field-name label text may have changed above.
		fieldLevelSubPropsViewForm.layout();
		// The title here comes from sub.toString(), whereas setFieldLevelSubMapNameSelection uses
		// getSubstitutionTitle.
		selectedFieldLevelSubstitutionTreeItem.setText(sub.toString());
	}
	
	/**------------------------------------------------------------------------------------
	 * @param mapName the field name chosen for the selected substitution
	 */
	public void setFieldLevelSubMapNameSelection(String mapName)
	{	
		Substitution sub = (Substitution)selectedFieldLevelSubstitutionTreeItem.getData();
		
		// A null or blank name clears the field and every value after it, mirroring the reset in
		// setFieldLevelSubRecTypeSelection; neither branch touches the regex buttons.
		if(mapName != null && !mapName.trim().isEmpty())
		{
			sub.setMapName(mapName);
			lblFldLevelOperator.setEnabled(true);
			cmbFldLevelOperator.setEnabled(true);
			btnNot.setEnabled(true);
			lblFldLevelValueToReplace.setEnabled(true);
			txtFldLevelValueToReplace.setEnabled(true);			
			lblFldLevelReplacementValue.setEnabled(true);
			txtFldLevelReplacementValue.setEnabled(true);
		}
		else
		{
			sub.setMapName(null);
			sub.setOperator("EQUALS");
			sub.setCompareValue(null);
			sub.setReplacementValue(null);
			lblFldLevelOperator.setEnabled(false);
			cmbFldLevelOperator.setText(LocalizedText.getLocalizedString("EQUALS"));
			cmbFldLevelOperator.setEnabled(false);
			btnNot.setEnabled(false);
			lblFldLevelValueToReplace.setEnabled(false);
			txtFldLevelValueToReplace.setText("");
			txtFldLevelValueToReplace.setEnabled(false);			
			lblFldLevelReplacementValue.setEnabled(false);
			txtFldLevelReplacementValue.setText("");
			txtFldLevelReplacementValue.setEnabled(false);
		}		
		
		selectedFieldLevelSubstitutionTreeItem.setText(getSubstitutionTitle(sub));
	}	
	
	/**------------------------------------------------------------------------------------
	 * @param comparator the compare type chosen for the selected substitution
	 */
	public void setFieldLevelSubComparatorSelection(String comparator)
	{
		// Receives the core compare type, as the operator listener has already mapped the
		// localized combo text back.
		Substitution sub = (Substitution)selectedFieldLevelSubstitutionTreeItem.getData();
		sub.setCompare(comparator);
		selectedFieldLevelSubstitutionTreeItem.setText(sub.toString());
	}

	/**------------------------------------------------------------------------------------
	 * @param value the value to compare for the selected substitution
	 */
	public void setFieldLevelSubCompareValue(String value)
	{
		// Called when the compare text loses focus, with whatever the field holds at that moment.
		Substitution sub = (Substitution)selectedFieldLevelSubstitutionTreeItem.getData();
		sub.setCompareValue(value);
		selectedFieldLevelSubstitutionTreeItem.setText(sub.toString());
	}

	/**------------------------------------------------------------------------------------
	 * @param replaceVal the replacement value for the selected substitution
	 */
	public void setFieldLevelSubReplaceValue(String replaceVal)
	{
		// Same flow as the compare value: empty text is stored as an empty string.
		Substitution sub = (Substitution)selectedFieldLevelSubstitutionTreeItem.getData();
		sub.setReplacementValue(replaceVal);
		selectedFieldLevelSubstitutionTreeItem.setText(sub.toString());
	}
	
    /**------------------------------------------------------------------------------------
     * Populates the field level substitution properties based on the tree item selection
     */
    private void populateFieldLevelSubstitutionProperties() 
    {
        Substitution sub = (Substitution)selectedFieldLevelSubstitutionTreeItem.getData();
        // The sequence order is taken from the item's position in the tree, so opening the third
        // item sets it to 2 and keeps it matching the display order.
        sub.setSeqOrder(fieldSubTree.indexOf(selectedFieldLevelSubstitutionTreeItem));
		// The combo was just recreated empty by createFieldLevelSubstitutionPropsComposite, so its
		// record type list is loaded again here.
		if(cmbFldLevelRecordType.getItemCount() == 0)
		{
			cmbFldLevelRecordType.setItems(DataProvider.getRecordTypeComboValues("ALL", false, true));
		}
        // The stored core type is localized and then combined with the parent string through
        // DataProvider.getRecordTypeForCombo to form the label the combo would show for it.
        String recType = (sub.getRecordType() != null ? sub.getRecordType(): "");
		recType = Utils.getLocalizedRecordType(recType);
        if (cmbFldLevelRecordType.indexOf(DataProvider.getRecordTypeForCombo(sub.getParentString(), recType)) == -1) 
        {
            //the stored record type is not in the list, so default to the first item
        	recType = cmbFldLevelRecordType.getItem(0);
            cmbFldLevelRecordType.setText(recType);
			// A single non-placeholder entry is applied at once, which resets the stored field
			// name, operator and values through setFieldLevelSubRecTypeSelection; otherwise the
			// field combo shows its first entry, the EMPTY_COMBO item added when the form was
			// built.
			if(cmbFldLevelRecordType.getItemCount() == 1)
			{
				if(!recType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
				{
					recType = Utils.getCoreRecordType(recType);
					setFieldLevelSubRecTypeSelection(recType);
				}
				else
				{
					cmbFldLevelMapName.setText(cmbFldLevelMapName.getItem(0));
				}
			}
			else
			{
				cmbFldLevelMapName.setText(cmbFldLevelMapName.getItem(0));
			}
            
        }
        else 
        {

			// The stored type was found, so the combo shows it and the field-name list for that
			// type is loaded.
			cmbFldLevelRecordType.setText(DataProvider.getRecordTypeForCombo(sub.getParentString(), recType));
			recType = Utils.getCoreRecordType(recType);
            cmbFldLevelMapName.setItems(OutboundController.getMapNameComboValues(recType,true));            
            String mapName = (sub.getMapName() != null ? sub.getMapName(): "");
			String localizedMapName = getLocalizedMapName(recType, mapName);
            // For SESSION_DATA the stored name, when non-empty, becomes the combo's only item.
            if (Utils.getCoreRecordType(recType).equals("SESSION_DATA")) 
            {
            	if(localizedMapName.length() > 0)
            	{
            		cmbFldLevelMapName.removeAll();
            		cmbFldLevelMapName.setItems(new String[] { localizedMapName });
            	}
            }
            else 
            {
                // A stored name is matched first as is and then in localized form; failing both,
                // the first entry is shown and chosen only when it is the sole entry and not
                // EMPTY_COMBO. In the two matched cases setFieldLevelSubMapNameSelection receives
                // the stored name, which enables the operator and value controls.
                if (cmbFldLevelMapName.indexOf(mapName) == -1) 
                {
                	if( cmbFldLevelMapName.indexOf(localizedMapName) == -1)
                	{
	                    mapName = cmbFldLevelMapName.getItem(0);
	                    cmbFldLevelMapName.setText(mapName);
	    				if(cmbFldLevelMapName.getItemCount() == 1)
	    				{
	    					if(!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
	    					{
	    						mapName = Utils.getCoreMapName(mapName, false);
	    						setFieldLevelSubMapNameSelection(mapName);
	    					}
	    				}                
            		}
                	else
                	{
                		cmbFldLevelMapName.setText(localizedMapName);
                		setFieldLevelSubMapNameSelection(mapName);
                	}
                }
                else 
                {
                	cmbFldLevelMapName.setText(mapName);
                	setFieldLevelSubMapNameSelection(mapName);
                }
            }
        }
        
        // With no stored compare type the combo shows its first entry but nothing is written to
        // the substitution; otherwise the localized label is shown and the regex buttons follow
        // the type.
        String operator = sub.getCompare();
        if (operator == null) 
        {
            cmbFldLevelOperator.setText(cmbFldLevelOperator.getItem(0));
        }
        else 
        {
        	cmbFldLevelOperator.setText(LocalizedText.getLocalizedString(operator, LocaleContextHolder.getLocale(), false));
            if (operator.equals("REGULAR_EXPRESSION")) 
            {
            	btnRegExpression1.setEnabled(true);
            	btnRegExpression2.setEnabled(true);
            }
            else 
            {
            	btnRegExpression1.setEnabled(false);
            	btnRegExpression2.setEnabled(false);
            }
        }

        // These values are read after the record and field handling above, which can reset them on
        // the substitution, so the form shows the substitution as it now stands.
        btnNot.setSelection(sub.getCompareActionNot());

        txtFldLevelValueToReplace.setText(sub.getCompareValue() != null ? sub.getCompareValue(): "");
        txtFldLevelReplacementValue.setText(sub.getReplacementValue() != null ? sub.getReplacementValue(): "");

        btnReplaceEntireField.setSelection(sub.isReplaceEntireField());
    }
}
