/*
 * Builds and runs a modal SWT dialog that edits, in place, the tree of Condition objects held by
 * an OutboundCondition. The constructor lays out the shell, fills the condition tree from the
 * condition list recursively, then selects the first item. Each tree selection swaps the lower
 * editor for either an AND/OR chooser (conditions that have children) or a single-condition form:
 * a mapping-1 source, an operator with NOT, ignore-case and trim flags, and a mapping-2 source
 * chosen by record type. Widget listeners write straight into the shared selectedCondition field,
 * so there is no commit step and Done or Escape only dispose the shell. Mapping 1 is edited
 * through a nested data-source composite that caches one child editor per source type and reports
 * changes back through saveMapping. Several view forms and the main composite are static fields,
 * so the static resize helpers here and in the nested class can change their heights; they refer
 * to the widgets of the most recently built dialog.
 */
package com.norsalor.bridgegate.gui.comp;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.BiMap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.UpdateListener;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.SourceMappingComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.UnknownDataSource;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.UnmappedDataComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.inbound.InboundDataTree;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.system.SystemDataSourceComposite;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.widgets.BridgeGateComposite;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Creating an instance builds and opens the shell at once; there is no separate open method, and
 * all editing state lives in the fields below.
 */
public class OutboundConditionFilterDialog {
	
	/**
	 * Starts as an empty raw list but is replaced in the constructor by the list from
	 * outboundCondition.getConditionList(); populateConditionTree builds the top level of the tree
	 * from it and casts every element to Condition.
	 */
	public ArrayList condList = new ArrayList<>();
		
	/**
	 * Each TreeItem carries its Condition as item data, which setConditionTreeSelection reads
	 * back; nested conditions appear as child items.
	 */
	public Tree conditionTree;
	
	protected Button btnInboundDatePattern;
	protected Button btnMaximizeMapUI, btnMinimizeMapUI, btnCollapseMapUI, btnExpandMapUI;
	
	/**
	 * The object being edited; it is also passed to MappingDataGenerator when the mapping-1 editor
	 * is seeded, and it supplies the record types offered for mapping 2.
	 */
	OutboundCondition outboundCondition;
	/**
	 * The condition shown in the lower editor. The editor's listeners write into it directly; it
	 * is null only while the tree has no selection.
	 */
	Condition selectedCondition;
	com.norsalor.bridgegate.Record combinedRecords;
	/**
	 * selectedWfItem2 is the workflow item resolved for mapping 2; it is passed to
	 * Utils.getCoreMapName and Utils.getLocalizedMapName so session-variable names are converted
	 * in the context of that item.
	 */
	WorkflowItem selectedWfItem1, selectedWfItem2;
	Shell shell; 
	/**
	 * Static so the static resize methods and the static nested data-source class can reach them
	 * without a dialog reference. recTypeViewForm1 hosts the mapping-1 editor, recTypeViewForm2
	 * the mapping-2 editor, and conditionTypeViewForm swaps between the single and compound
	 * composites; their FormData heights are what the resize methods change.
	 */
	static ViewForm conditionTypeViewForm, recTypeViewForm1, recTypeViewForm2;
	/**
	 * Root composite of the dialog; the static resize methods lay it out again after changing
	 * heights.
	 */
	static Composite mainComposite;
	/**
	 * Only one of these is the content of conditionTypeViewForm at a time;
	 * createSingleCondComposite disposes both before building a new single-condition composite.
	 */
	Composite compoundCondComposite, singleCondComposite; 
	Composite recTypeComposite1, sessRecTypeComposite1;
	/**
	 * The alternative contents of recTypeViewForm2: session-variable picker, source-name list for
	 * key and system record types, and constant value entry. Each create method builds a fresh
	 * composite and makes it the view form's content.
	 */
	Composite recTypeComposite2, sessRecTypeComposite2, constantComposite2;
	
	/**
	 * Tree item matching selectedCondition; its text and icon are updated when the name, the
	 * AND/OR operator or the mapping-1 result change.
	 */
	TreeItem selectedTreeItem;
	
	Text txtConditionName;
	Label lblConditionName, lblConditions;
	Label lblMapping1, lblMapping2;
	Label lblLine1, lblLine2, lblOperator;
	Label lblBitPosition, lblBitValue;  
	Label lblSelOperatorCC, lblOperatorCC;
	Label lblRecordType2, lblMapName2, lblOutbound1, lblOutbound2, lblWfItem2;
	Label lblConstantValue2, lblInboundDatePattern2;
	Text txtConstantValue2, txtInboundDatePattern2;
	Combo cmbRecordType2, cmbMapName2, cmbOutbound1, cmbOutbound2, cmbOperator;
	Combo cmbBitPosition, cmbBitValue, cmbWfItem2;
	Combo cmbSessMapName1, cmbSessMapName2;
	Button btnNot, btnIgnoreCase, btnTrim, btnRegExpression, btnInboundDatePattern2;
	Button btnAnd, btnOr;
	/**
	 * The mapping-1 editor; its update listener, added in createDataSourceComposite, saves each
	 * published change into selectedCondition.
	 */
	Mapping1DataSourceComposite inboundDataComposite1;
	/**
	 * Button owned by the caller; once a condition is selected its label is changed to the
	 * properties text with a localized SET suffix.
	 */
	Button btnOutConditionProps;
	
	/**
	 * Takes the condition to edit and the caller's button whose label shows that a condition has
	 * been set. The shell is application-modal, so other windows of the application take no input
	 * while it is open.
	 */
	public OutboundConditionFilterDialog(OutboundCondition outCond, Button btn) {
		
		outboundCondition = outCond;
		btnOutConditionProps = btn;
		condList = outboundCondition.getConditionList();
		// The Display comes from the session attribute DISPLAY rather than from a parent shell, so
		// the dialog shell is created without a parent.
		Display display = (Display)Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		
		// Only the title falls back to the literal UNNAMED; the name field further down uses the
		// localized UNNAMED text instead.
		String name = 
				(outboundCondition.getName() != null) ? outboundCondition.getName() : "UNNAMED";
		
		shell.setText(LocalizedText.getLocalizedString("DIAG_OUTBOUND_COND_PROPS") + ": " + name);
		shell.setImage(ImageManager.imgViewerIcon16);
		shell.setSize(450, 750);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// Centering the window
		display.getBounds();
		// Bounds are read after setSize, so the centering helpers receive the fixed 450 by 750
		// size.
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);
		
		// listener for the Escape shut down
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e)
			{
				if (e.detail == SWT.TRAVERSE_ESCAPE)
					shell.dispose();
			}
		});
		
		// Order matters: the tree and conditionTypeViewForm must exist before
		// populateConditionTree, which selects the first item and builds the editor for it.
		createMainViewForm();
		populateConditionTree();
		
		shell.open();
		
		// Styles are applied after open, over every widget created so far, including the editor
		// built for the first selection.
		Utils.changeStyles(shell);
	}
	
	/**
	 * Lays out the fixed upper part of the dialog: the conditions label, a tree 50 pixels high,
	 * the name label and field (the field starts 150 pixels from the left), the 360-pixel view
	 * form that hosts the per-condition editor, and a Done button anchored bottom right. The
	 * button runs from 75 to 10 pixels short of the right edge, which makes it 65 pixels wide.
	 */
	private void createMainViewForm()
	{
		ViewForm mainViewForm = new ViewForm(shell, SWT.NONE);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		mainViewForm.setLayoutData(data);
		
		mainComposite = new Composite(mainViewForm, SWT.NONE);
		mainComposite.setLayout(new FormLayout());
		
		lblConditions = new Label(mainComposite, SWT.NONE);
		lblConditions.setText(LocalizedText.getLocalizedString("LBL_CONDITIONS"));
		
		conditionTree = new Tree(mainComposite, SWT.BORDER);
		// The context menu comes from MenubarManager; setConditionTreeSelection enables the item
		// at index 3 of this menu, so the menu must hold at least four items.
		conditionTree.setMenu(MenubarManager.getWorkflowOutboundConditionMenu(conditionTree));
		// Any failure while rebuilding the editor is handed to ExceptionScreen instead of escaping
		// the SWT event loop.
		conditionTree.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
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
		
		lblConditionName = new Label(mainComposite, SWT.NONE);
		lblConditionName.setText(LocalizedText.getLocalizedString("LBL_CONDITION_NAME"));
		
		txtConditionName = new Text(mainComposite, SWT.BORDER);
		// Saves the name when the field loses focus, not on each keystroke. A blank or
		// whitespace-only name is replaced by the localized UNNAMED text in the field, the
		// condition and the tree item. The tree text also gets the suffix from getAndOrGuiText, so
		// a group named Checks using OR shows Checks followed by the localized OR in parentheses.
		// Needs selectedCondition and selectedTreeItem to be set.
		txtConditionName.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				try
				{
					String name = txtConditionName.getText();
					if (name == null || name.trim().equals(""))
					{
						txtConditionName.setText(LocalizedText.getLocalizedString("UNNAMED"));
						selectedCondition.setName(LocalizedText.getLocalizedString("UNNAMED"));

						selectedTreeItem.setText(
								LocalizedText.getLocalizedString("UNNAMED") + getAndOrGuiText(selectedCondition));
					}
					else
					{
						selectedCondition.setName(name);
						selectedTreeItem.setText(name + getAndOrGuiText(selectedCondition));
					}
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
	            }
			}
		});
		
		// Container whose content is swapped between singleCondComposite and compoundCondComposite
		// on each tree selection.
		conditionTypeViewForm = new ViewForm(mainComposite, SWT.NONE);
		
		// Done only disposes the shell; there is no separate save, since listeners already wrote
		// every change into the conditions.
		Button btnDone = new Button(mainComposite, SWT.PUSH);
		btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
		btnDone.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				try
				{
					shell.dispose();
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
					
				}
			}
		});
		
		//--- set FormData for mainComposite items -----------------//
		data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.left = new FormAttachment(0, 10);
		lblConditions.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblConditions, 2);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 50;
		conditionTree.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(conditionTree, 6);
		data.left = new FormAttachment(0, 10);
		lblConditionName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(conditionTree, 6);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		txtConditionName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblConditionName, 6);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 360;
		conditionTypeViewForm.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(100, -75);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -5);
		btnDone.setLayoutData(data);
		
		//------------------------------------------------------------------------------------//
		mainViewForm.setContent(mainComposite);
		Utils.changeStyles(mainComposite);
	}
	
	/**
	 * Builds the editor for a condition with no children. Any previous single or compound
	 * composite is disposed first so the view form holds one editor. The mapping-1 editor is built
	 * through createRecTypeComposite1, which seeds it from selectedCondition, so selectedCondition
	 * must be set before this runs. Mapping 2 starts with the session-variable composite;
	 * populateSingleCondition and setOperatorSelection then replace or hide parts to match the
	 * stored condition.
	 */
	private void createSingleCondComposite()
	{
		if (compoundCondComposite != null && !compoundCondComposite.isDisposed())
			compoundCondComposite.dispose();
		
		if (singleCondComposite != null && !singleCondComposite.isDisposed())
			singleCondComposite.dispose();
		
		conditionTypeViewForm.layout(true);
		singleCondComposite = new Composite(conditionTypeViewForm, SWT.NONE);
		singleCondComposite.setLayout(new FormLayout());
		
		lblMapping1 = new Label(singleCondComposite, SWT.NONE);
		lblMapping1.setText(LocalizedText.getLocalizedString("LBL_MAPPING") + " 1");
		
		recTypeViewForm1 = new ViewForm(singleCondComposite, SWT.NONE);
		
		createRecTypeComposite1();
		
		lblLine1 = new Label(singleCondComposite, SWT.NONE);
		lblLine1.setImage(ImageManager.imgLine);
		
		lblOperator = new Label(singleCondComposite, SWT.NONE);
		lblOperator.setText(LocalizedText.getLocalizedString("LBL_OPERATOR"));
		
		// The NOT, ignore-case and trim check boxes each write their state straight into
		// selectedCondition on every click.
		btnNot = new Button(singleCondComposite, SWT.CHECK);
		btnNot.setText(LocalizedText.getLocalizedString("BTN_NOT"));
		btnNot.addListener(SWT.Selection, new Listener()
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
		
		cmbOperator = new Combo(singleCondComposite, SWT.READ_ONLY | SWT.BORDER);
		// Items are the localized compare types with BIT_FLAG appended last. The listener turns
		// the shown text back into its key with LocalizedText.getGUIKey, because
		// setOperatorSelection and the stored condition work with keys, not localized text.
		cmbOperator.setItems(Condition.getLocalizedCompareTypes());
		cmbOperator.add(LocalizedText.getLocalizedString("BIT_FLAG"));
		cmbOperator.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				try
				{
					setOperatorSelection(LocalizedText.getGUIKey(cmbOperator.getText()));
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		
		btnIgnoreCase = new Button(singleCondComposite, SWT.CHECK);
		btnIgnoreCase.setText(LocalizedText.getLocalizedString("BTN_IGNORE_CASE"));
		btnIgnoreCase.addListener(SWT.Selection, new Listener()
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
		
		btnTrim = new Button(singleCondComposite, SWT.CHECK);
		btnTrim.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrim.addListener(SWT.Selection, new Listener()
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
		
		lblLine2 = new Label(singleCondComposite, SWT.NONE);
		lblLine2.setImage(ImageManager.imgLine);
		
		lblMapping2 = new Label(singleCondComposite, SWT.NONE);
		lblMapping2.setText(LocalizedText.getLocalizedString("LBL_MAPPING") + " 2");
		
		lblRecordType2 = new Label(singleCondComposite, SWT.NONE);
		lblRecordType2.setText(LocalizedText.getLocalizedString("LBL_REC_NAME"));
		
		cmbRecordType2 = new Combo(singleCondComposite, SWT.READ_ONLY | SWT.BORDER);
		// Record types offered for mapping 2 come from outboundCondition.getCompareToTypes().
		cmbRecordType2.setItems(outboundCondition.getCompareToTypes());
		cmbRecordType2.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				try
				{
					// Workflow item name and id, outbound name and map name of mapping 2 are
					// cleared before switching, so values chosen under the previous record type do
					// not stay in the condition.
					selectedCondition.setWfItemName2(null);
					selectedCondition.setWfItemId2(null);
					selectedCondition.setOutboundName2(null);
					selectedCondition.setMapName2(null);
					setRecTypeSelection2(LocalizedText.getGUIKey(cmbRecordType2.getText()));
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		
		// The bit-flag controls share the rows below the second separator line with the mapping-2
		// label and record-type combo; they start hidden and setOperatorSelection shows one set or
		// the other.
		lblBitPosition = new Label(singleCondComposite, SWT.NONE);
		lblBitPosition.setText(LocalizedText.getLocalizedString("LBL_BIT_POSITION"));
		lblBitPosition.setVisible(false);
		
		cmbBitPosition = new Combo(singleCondComposite, SWT.READ_ONLY | SWT.BORDER);
		// Positions 1 to 8 and values 0 or 1; a change in either combo rewrites the whole bit map
		// through saveBitMappingSelection.
		cmbBitPosition.setItems(new String[]{"1", "2", "3", "4", "5", "6", "7", "8"});
		cmbBitPosition.setVisible(false);
		cmbBitPosition.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				saveBitMappingSelection();
			}
		});
		
		lblBitValue = new Label(singleCondComposite, SWT.NONE);
		lblBitValue.setText(LocalizedText.getLocalizedString("LBL_BIT_VALUE"));
		lblBitValue.setVisible(false);
		
		cmbBitValue = new Combo(singleCondComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbBitValue.setItems(new String[]{"0", "1"});
		cmbBitValue.setVisible(false);
		cmbBitValue.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				saveBitMappingSelection();
			}
		});
		
		// Mapping 2's view form starts with the session-variable composite, the same default
		// record type populateSingleCondition uses.
		recTypeViewForm2 = new ViewForm(singleCondComposite, SWT.NONE);
		
		createSessRecTypeComposite2();
		
		//--- set FormData for singleCond items --------------------//
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblMapping1.setLayoutData(data);
		
		// Mapping 1 starts 280 pixels high; the resize methods later change this height, and
		// resize(String) uses it to choose the height of conditionTypeViewForm.
		data = new FormData();
		data.top = new FormAttachment(lblMapping1, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 280;
		recTypeViewForm1.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(recTypeViewForm1, 6);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		lblLine1.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblLine1, 9);
		data.left = new FormAttachment(0, 10);
		lblOperator.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblLine1, 6);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbOperator.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblLine1, 9);
		data.right = new FormAttachment(cmbOperator, 0);
		btnNot.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cmbOperator, 3);
		data.left = new FormAttachment(0, 150);
		btnIgnoreCase.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cmbOperator, 3);
		data.left = new FormAttachment(btnIgnoreCase, 8);
		btnTrim.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnTrim, 4);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		lblLine2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblLine2, 2);
		data.left = new FormAttachment(0, 10);
		lblMapping2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblMapping2, 6);
		data.left = new FormAttachment(0, 10);
		lblRecordType2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblMapping2, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbRecordType2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblLine2, 8);
		data.left = new FormAttachment(0, 10);
		lblBitPosition.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblLine2, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbBitPosition.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblBitPosition, 8);
		data.left = new FormAttachment(0, 10);
		lblBitValue.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblBitPosition, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbBitValue.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblRecordType2, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// 85 pixels fits the three rows of the session-variable composite; the other mapping-2
		// contents get smaller heights.
		data.height = 85;
		recTypeViewForm2.setLayoutData(data);
		//--------------------------------------------------------------------------------------------------------

		conditionTypeViewForm.setContent(singleCondComposite);
		conditionTypeViewForm.layout();
		
		Utils.changeStyles(singleCondComposite);
	}
	
	/**
	 * Builds the editor for a condition that has children: a hint label and two radio buttons
	 * choosing whether the children are joined with AND or OR. populateCompoundCondition sets the
	 * radios afterwards from the stored operator.
	 */
	private void createCompoundCondComposite()
	{
		compoundCondComposite = new Composite(conditionTypeViewForm, SWT.NONE);
		compoundCondComposite.setLayout(new FormLayout());
		
		lblSelOperatorCC = new Label(compoundCondComposite, SWT.CENTER);
		lblSelOperatorCC.setText(
				LocalizedText.getLocalizedString("LBL_SEL_OPER_FOR_COND_CONTAINED_WITHIN_COMP_COND"));
		
		lblOperatorCC = new Label(compoundCondComposite, SWT.LEFT);
		lblOperatorCC.setText(LocalizedText.getLocalizedString("LBL_COMP_OPER"));
		
		//--------------------------------------------------------------------------------------------------------
		btnAnd = new Button(compoundCondComposite, SWT.RADIO);
		btnAnd.setText(LocalizedText.getLocalizedString("BTN_AND"));
		btnAnd.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				try
				{
					// SWT sends a Selection event to the radio losing its selection as well as to
					// the one gaining it; returning when not selected means only the newly chosen
					// operator is stored. The tree item text is then rebuilt from the name field
					// plus the new suffix.
					if (!btnAnd.getSelection())
						return;
					selectedCondition.setChildOperator("AND");
					selectedTreeItem.setText(
							txtConditionName.getText() + getAndOrGuiText(selectedCondition));
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		
		btnOr = new Button(compoundCondComposite, SWT.RADIO);
		btnOr.setText(LocalizedText.getLocalizedString("BTN_OR"));
		btnOr.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				try
				{
					// Same guard as the AND button, so OR is stored and shown only for the button
					// that became selected.
					if (!btnOr.getSelection())
						return;
					selectedCondition.setChildOperator("OR");
					selectedTreeItem.setText(
							txtConditionName.getText() + getAndOrGuiText(selectedCondition));
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		
		//--- set FormData for compoundCond items ------------------//
		FormData data = new FormData();
		data.top = new FormAttachment(0, 18);
		data.left = new FormAttachment(0, 10);
		lblSelOperatorCC.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblSelOperatorCC, 8);
		data.left = new FormAttachment(0, 30);
		lblOperatorCC.setLayoutData(data);
		
		// OR is placed before AND, to the right of the operator label.
		data = new FormData();
		data.top = new FormAttachment(lblSelOperatorCC, 8);
		data.left = new FormAttachment(lblOperatorCC, 8);
		btnOr.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblSelOperatorCC, 8);
		data.left = new FormAttachment(btnOr, 8);
		btnAnd.setLayoutData(data);
	
		conditionTypeViewForm.setContent(compoundCondComposite);
		conditionTypeViewForm.layout();

		Utils.changeStyles(compoundCondComposite);
	}
	
	/**
	 * Builds the mapping-2 picker for session data in three rows: workflow item, outbound template
	 * (enabled only once a translate item is chosen), and source name. The source-name combo lacks
	 * READ_ONLY, so a name not in the list can be typed; its selection and focus-lost listeners
	 * both store it.
	 */
	private void createSessRecTypeComposite2()
	{
		sessRecTypeComposite2 = new Composite(recTypeViewForm2, SWT.NONE);
		sessRecTypeComposite2.setLayout(new FormLayout());
		
		lblWfItem2 = new Label(sessRecTypeComposite2, SWT.NONE);
		lblWfItem2.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
		
		cmbWfItem2 = new Combo(sessRecTypeComposite2, SWT.READ_ONLY | SWT.BORDER);
		// Workflow item names come from WorkflowController when the composite is built.
		cmbWfItem2.setItems(WorkflowController.getAvailableWfItemNames());
		cmbWfItem2.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				try
				{
					// Choosing a workflow item resets the outbound combo and keeps what the
					// source-name field showed, treating the EMPTY_COMBO and SELECT placeholders
					// as no name. Example: with ORDER_ID typed and the placeholder item chosen,
					// the list becomes ORDER_ID followed by the EMPTY_COMBO placeholder, ORDER_ID
					// stays shown and is stored as mapName2. With a real item, setWfItemSelection2
					// refills the lists and keeps ORDER_ID at the top.
					lblOutbound2.setEnabled(false);
					cmbOutbound2.removeAll();
					cmbOutbound2.setEnabled(false);
					
					String mapName = 
							(cmbSessMapName2.getText() != null) ? cmbSessMapName2.getText().trim() : "";
					
					if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| mapName.equals(LocalizedText.getLocalizedString("SELECT")))
					{
						mapName = "";
					}
					
					cmbSessMapName2.removeAll();
					
					// The stored workflow item and outbound names are cleared here;
					// setWfItemSelection2 writes them again when the chosen name resolves to an
					// item.
					selectedCondition.setWfItemName2(null);
					selectedCondition.setOutboundName2(null);
					
					String wfItemName = cmbWfItem2.getText();
					if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| wfItemName.equals(LocalizedText.getLocalizedString("SELECT")))
					{
						if (mapName.length() > 0)
						{
							cmbSessMapName2.add(mapName, 0);
							cmbSessMapName2.add(LocalizedText.getLocalizedString("EMPTY_COMBO"), 1);
							cmbSessMapName2.setText(mapName);
							selectedCondition.setMapName2(mapName);
						}
						else
						{
							cmbSessMapName2.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
							cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
							selectedCondition.setMapName2(null);
						}
					}
					else
						setWfItemSelection2(wfItemName, mapName);
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		
		lblOutbound2 = new Label(sessRecTypeComposite2, SWT.NONE);
		lblOutbound2.setEnabled(false);
		lblOutbound2.setText(LocalizedText.getLocalizedString("LBL_OUT_TEM."));
		
		cmbOutbound2 = new Combo(sessRecTypeComposite2, SWT.READ_ONLY | SWT.BORDER);
		cmbOutbound2.setEnabled(false);
		// Changing the outbound template reloads the session-variable names for it through
		// setOutboundSelection2; a name typed earlier is kept and, if missing from the new list,
		// inserted at the top. Choosing a placeholder outbound keeps only the typed name and the
		// placeholder, as the workflow-item listener does.
		cmbOutbound2.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				try
				{
					selectedCondition.setOutboundName2(null);
					
					String mapName =
							(cmbSessMapName2.getText() != null)? cmbSessMapName2.getText().trim() : "";
					
					if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| mapName.equals(LocalizedText.getLocalizedString("SELECT")))
					{
						mapName = "";
					}
					
					cmbSessMapName2.removeAll();
					
					String outbound = cmbOutbound2.getText();
					if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| outbound.equals(LocalizedText.getLocalizedString("SELECT")))
					{
						if (mapName.length() > 0)
						{
							cmbSessMapName2.add(mapName, 0);
							cmbSessMapName2.add(LocalizedText.getLocalizedString("EMPTY_COMBO"), 1);
							cmbSessMapName2.setText(mapName);
							selectedCondition.setMapName2(mapName);
						}
						else
						{
							cmbSessMapName2.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
							cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
							selectedCondition.setMapName2(null);
						}
					}
					else
					{
						setOutboundSelection2(outbound);
						if (mapName.length() > 0)
						{
							if (cmbSessMapName2.indexOf(mapName) == -1)
								cmbSessMapName2.add(mapName, 0);
							
							cmbSessMapName2.setText(mapName);
						}
					}
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		
		lblMapName2 = new Label(sessRecTypeComposite2, SWT.NONE);
		lblMapName2.setText(LocalizedText.getLocalizedString("LBL_SOURCE_NAME") + ":");
		
		// Starts with just the EMPTY_COMBO placeholder shown until a workflow item or the stored
		// condition fills it.
		cmbSessMapName2 = new Combo(sessRecTypeComposite2, SWT.BORDER);
		cmbSessMapName2.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
		cmbSessMapName2.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				try
				{
					// A placeholder or blank text clears mapName2; anything else is passed through
					// Utils.getCoreMapName with the current mapping-2 workflow item and the result
					// is stored.
					String mapName = cmbSessMapName2.getText();
					if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| mapName.equals(LocalizedText.getLocalizedString("SELECT"))
							|| mapName.trim().equals(""))
					{
						selectedCondition.setMapName2(null);
						return;
					}
					
					mapName = Utils.getCoreMapName(mapName, selectedWfItem2);
					selectedCondition.setMapName2(mapName);
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		
		// Repeats the selection rule when the field loses focus, so a name that was typed rather
		// than picked is saved as well.
		cmbSessMapName2.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				try
				{
					String mapName = cmbSessMapName2.getText();
					if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| mapName.equals(LocalizedText.getLocalizedString("SELECT"))
							|| mapName.trim().equals(""))
					{
						selectedCondition.setMapName2(null);
						return;
					}
					
					mapName = Utils.getCoreMapName(mapName, selectedWfItem2);
					selectedCondition.setMapName2(mapName);
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblWfItem2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbWfItem2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblWfItem2, 8);
		data.left = new FormAttachment(0, 10);
		lblOutbound2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblWfItem2, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbOutbound2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblOutbound2, 8);
		data.left = new FormAttachment(0, 10);
		lblMapName2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblOutbound2, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbSessMapName2.setLayoutData(data);
		
		recTypeViewForm2.setContent(sessRecTypeComposite2);
		
		Utils.changeStyles(sessRecTypeComposite2);
	}
	
	
	/**
	 * Adds one tree item per top-level condition, with its Condition as item data. A condition
	 * with a non-empty child list gets the compound icon, its children through
	 * populateConditionTreeRecurse, and then the AND/OR suffix; any other gets the plain record
	 * icon. Null names show as empty text.
	 */
	private void populateConditionTree()
	{
		Iterator itr = condList.iterator();
		while (itr.hasNext())
		{
			Condition cond = (Condition)itr.next();
			TreeItem item = new TreeItem (conditionTree, SWT.NONE);
			item.setData(cond);
			item.setText( (cond.getName() != null) ? cond.getName() : "");
			if (cond.getConditionList().size() > 0)
			{
				item.setImage(ImageManager.imgCompoundRecordMapping16);
				populateConditionTreeRecurse(item, cond.getConditionList());
				item.setText(item.getText() + getAndOrGuiText(cond));
			}
			else
			{
				item.setImage(ImageManager.imgRecordMapping16);
			}
		}
		
		// Selects the first item when there is one. setSelection does not raise a Selection event,
		// so setConditionTreeSelection is called directly; with an empty list it runs its
		// no-selection branch and leaves a disabled blank editor.
		if (conditionTree.getItemCount() != 0)
			conditionTree.setSelection(new TreeItem[]{conditionTree.getTopItem()});
		
		setConditionTreeSelection();
	}
	
	/**
	 * Same item building as the top level, one call per nesting level, so the tree depth follows
	 * the depth of the condition lists.
	 */
	private void populateConditionTreeRecurse(TreeItem parent, ArrayList filterList)
	{
		Iterator itr = filterList.iterator();
		while (itr.hasNext())
		{
			Condition cond = (Condition)itr.next();
			TreeItem item = new TreeItem (parent, SWT.NONE);
			item.setData(cond);
			item.setText( (cond.getName() != null) ? cond.getName() : "");
			if (cond.getConditionList().size() > 0)
			{
				item.setImage(ImageManager.imgCompoundRecordMapping16);
				populateConditionTreeRecurse(item, cond.getConditionList());
				item.setText(item.getText() + getAndOrGuiText(cond));
			}
			else
			{
				item.setImage(ImageManager.imgRecordMapping16);
			}
		}
	}
	
	private void setWfItemSelection1(String wfItemName, String saveMapName)
	{
		// Insert "Select"
		if (cmbSessMapName1.indexOf(LocalizedText.getLocalizedString("EMPTY_COMBO")) == -1)
			cmbSessMapName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		
		WorkflowItem item = WorkflowController.getWfItemByName(wfItemName);
		if (item == null)
		{
			String mapName =
					(selectedCondition.getMapName() != null) ? selectedCondition.getMapName() : "";
			
			mapName = Utils.getLocalizedMapName(mapName);
			
			if (saveMapName != null && saveMapName.length() > 0)
				mapName = saveMapName;
			
			if (mapName.length() > 0)
			{
				if (cmbSessMapName1.indexOf(mapName) == -1)
					cmbSessMapName1.add(mapName, 0);
				
				cmbSessMapName1.setText(mapName);
			}
			
			cmbSessMapName1.setText(cmbSessMapName1.getItem(0));
		}
		else
		{
			selectedWfItem1 = item;
			selectedCondition.setWfItemName1(wfItemName);
			selectedCondition.setWfItemId1(item.getId());
			
			String mapName =
					(selectedCondition.getMapName() != null) ? selectedCondition.getMapName() : "";
			
			mapName = Utils.getLocalizedMapName(mapName, selectedWfItem1);
			
			if (saveMapName != null && saveMapName.length() > 0)
				mapName = saveMapName;
			
			if (mapName.length() > 0)
			{
				if (cmbSessMapName1.indexOf(mapName) == -1)
					cmbSessMapName1.add(mapName, 0);
				
				cmbSessMapName1.setText(mapName);
			}
			
			if (item instanceof Translate)
			{
				Translate translate = (Translate)item;
				lblOutbound1.setEnabled(true);
				cmbOutbound1.setEnabled(true);
				cmbOutbound1.setItems(WorkflowController.getAvailableOutboundNames(translate));
				String outbound = cmbOutbound1.getItem(0);
				cmbOutbound1.setText(outbound);
				
				if (cmbOutbound1.getItemCount() == 1)
				{
					if (!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
					{
						setOutboundSelection1(outbound);
						if (mapName.length() > 0)
						{
							if (cmbSessMapName1.indexOf(mapName) == -1)
								cmbSessMapName1.add(mapName, 0);

							cmbSessMapName1.setText(mapName);
						}
					}
					else
					{
						cmbSessMapName1.setText(cmbSessMapName1.getItem(0));
						return;
					}
				}
				else
				{
					cmbSessMapName1.setText(cmbSessMapName1.getItem(0));
				}
			}
			else
			{
				cmbSessMapName1.setItems(WorkflowController.getWfItemSessionVars(item));
				
				if (mapName.length() > 0)
				{
					if (cmbSessMapName1.indexOf(mapName) == -1)
						cmbSessMapName1.add(mapName, 0);

					cmbSessMapName1.setText(mapName);
				}
				else
				{
					mapName = cmbSessMapName1.getItem(0);
					cmbSessMapName1.setText(mapName);
				}
				
				if (cmbSessMapName1.getItemCount() == 1)
				{
					if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
						selectedCondition.setMapName(mapName);
				}
			}
		}
	}
	
	/**
	 * Fills mapping 2's source-name combo for the chosen workflow item, keeping saveMapName (what
	 * the field showed before) when non-empty, else the stored mapName2. An unknown item name only
	 * re-shows names. A translate item enables the outbound combo, and with exactly one real
	 * outbound selects it, which loads that outbound's session variables. Any other item loads its
	 * own session variables, and a single real variable is stored as mapName2 at once. setItems
	 * replaces the whole list, so the kept name is re-added at the top after each reload.
	 */
	private void setWfItemSelection2(String wfItemName, String saveMapName)
	{
		// Insert "Select"
		if (cmbSessMapName2.indexOf(LocalizedText.getLocalizedString("EMPTY_COMBO")) == -1)
			cmbSessMapName2.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		
		WorkflowItem item = WorkflowController.getWfItemByName(wfItemName);
		if (item == null)
		{
			String mapName =
				(selectedCondition.getMapName2() != null) ? selectedCondition.getMapName2() : "";
			
			mapName = Utils.getLocalizedMapName(mapName);
			
			if (saveMapName != null && saveMapName.length() > 0)
				mapName = saveMapName;
			
			if (mapName.length() > 0)
			{
				if (cmbSessMapName2.indexOf(mapName) == -1)
					cmbSessMapName2.add(mapName, 0);
				
				cmbSessMapName2.setText(mapName);
			}
			
			// Whatever was inserted above, the first entry of the list ends up shown.
			cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
		}
		else
		{
			// The resolved item, its name and its id are all recorded, so
			// populateSessRecTypeComposite2 and setOutboundSelection2 can find the item again by
			// name.
			selectedWfItem2 = item;
			selectedCondition.setWfItemName2(wfItemName);
			selectedCondition.setWfItemId2(item.getId());
			
			String mapName =
					(selectedCondition.getMapName2() != null) ? selectedCondition.getMapName2() : "";
			
			mapName = Utils.getLocalizedMapName(mapName, selectedWfItem2);
			
			if (saveMapName != null && saveMapName.length() > 0)
				mapName = saveMapName;
			
			if (mapName.length() > 0)
			{
				if (cmbSessMapName2.indexOf(mapName) == -1)
					cmbSessMapName2.add(mapName, 0);
				
				cmbSessMapName2.setText(mapName);
			}
			
			if (item instanceof Translate)
			{
				Translate translate = (Translate)item;
				lblOutbound2.setEnabled(true);
				cmbOutbound2.setEnabled(true);
				cmbOutbound2.setItems(WorkflowController.getAvailableOutboundNames(translate));
				String outbound = cmbOutbound2.getItem(0);
				cmbOutbound2.setText(outbound);
				
				// Example: a translate item with a single outbound name selects it through
				// setOutboundSelection2 with no user action; with several outbound names the user
				// must pick one, so only the first source-name entry is shown.
				if (cmbOutbound2.getItemCount() == 1)
				{
					if (!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
					{
						setOutboundSelection2(outbound);
						if (mapName.length() > 0)
						{
							if (cmbSessMapName2.indexOf(mapName) == -1)
								cmbSessMapName2.add(mapName, 0);

							cmbSessMapName2.setText(mapName);
						}
					}
					else
					{
						cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
						return;
					}
				}
				else
				{
					cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
				}
			}
			else
			{
				// Non-translate items offer their session variables directly, with no outbound
				// step.
				cmbSessMapName2.setItems(WorkflowController.getWfItemSessionVars(item));
				
				if (mapName.length() > 0)
				{
					if (cmbSessMapName2.indexOf(mapName) == -1)
						cmbSessMapName2.add(mapName, 0);

					cmbSessMapName2.setText(mapName);
				}
				else
				{
					mapName = cmbSessMapName2.getItem(0);
					cmbSessMapName2.setText(mapName);
				}
				
				// The name is stored only when the list holds a single entry that is not the
				// placeholder, that is when there is nothing to choose.
				if (cmbSessMapName2.getItemCount() == 1)
				{
					if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
						selectedCondition.setMapName2(mapName);
				}
			}
		}
	}
	
	private void setOutboundSelection1(String outbound)
	{
		selectedCondition.setOutboundName1(outbound);
		Translate translate =
				(Translate)WorkflowController.getWfItemByName(selectedCondition.getWfItemName1());
		
		cmbSessMapName1.setItems(translate.getSessionVarNamesAsStringArray(outbound));
		String mapName = cmbSessMapName1.getItem(0);
		cmbSessMapName1.setText(mapName);
		if (cmbSessMapName1.getItemCount() == 1)
		{
			if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
				selectedCondition.setMapName(mapName);
		}
	}
	
	/**
	 * Stores the outbound name and loads the session-variable names that outbound exposes. The
	 * workflow item is looked up again by wfItemName2 and cast to Translate, so wfItemName2 must
	 * already name a translate item; the callers reach this only after the outbound combo was
	 * enabled for such an item. A single real name is stored as mapName2 straight away.
	 */
	private void setOutboundSelection2(String outbound)
	{
		selectedCondition.setOutboundName2(outbound);
		Translate translate =
				(Translate)WorkflowController.getWfItemByName(selectedCondition.getWfItemName2());
		
		cmbSessMapName2.setItems(translate.getSessionVarNamesAsStringArray(outbound));
		String mapName = cmbSessMapName2.getItem(0);
		cmbSessMapName2.setText(mapName);
		if (cmbSessMapName2.getItemCount() == 1)
		{
			if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
				selectedCondition.setMapName2(mapName);
		}
	}
	
	/**
	 * Shows or hides parts of the single-condition editor for an operator key, then stores the
	 * key. REGULAR_EXPRESSION and any operator not listed show mapping 2 and the three flags and
	 * rebuild mapping 2 for the current record type. BIT_FLAG hides mapping 2 and the flags,
	 * resets the flags to false and shows the bit combos. The unary checks hide mapping 2; TRUE
	 * and FALSE also hide the flags and clear every mapping-2 field and the compare value.
	 */
	private void setOperatorSelection(String operator)
	{
		// The regular-expression button exists only once a constant composite has been built; the
		// constant branches enable it again when the stored operator is REGULAR_EXPRESSION.
		if (btnRegExpression != null && !btnRegExpression.isDisposed())
			btnRegExpression.setEnabled(false);
		
		if (operator.equals("REGULAR_EXPRESSION"))
		{
			lblMapping2.setVisible(true);
			lblRecordType2.setVisible(true);
			cmbRecordType2.setVisible(true);
			btnNot.setVisible(true);
			btnIgnoreCase.setVisible(true);
			btnTrim.setVisible(true);
			lblBitPosition.setVisible(false);
			cmbBitPosition.setVisible(false);
			lblBitValue.setVisible(false);
			cmbBitValue.setVisible(false);

			setRecTypeSelection2(LocalizedText.getGUIKey(cmbRecordType2.getText()));
		}
		else if (operator.equals("BIT_FLAG"))
		{
			// An empty composite replaces mapping 2's content so none of its fields remain visible
			// for operators that take no second value.
			Composite blankComposite = new Composite(recTypeViewForm2, SWT.NONE);
			blankComposite.setLayout(new FormLayout());
			recTypeViewForm2.setContent(blankComposite);
			lblMapping2.setVisible(false);
			lblRecordType2.setVisible(false);
			cmbRecordType2.setVisible(false);
			btnNot.setVisible(false);
			btnIgnoreCase.setVisible(false);
			btnTrim.setVisible(false);
			// Flags are reset in the condition as well as hidden, so a hidden NOT, ignore-case or
			// trim does not still apply.
			selectedCondition.setCompareActionNot(false);
			selectedCondition.setCompareActionIgnoreCase(false);
			selectedCondition.setCompareActionTrim(false);
			lblBitPosition.setVisible(true);
			cmbBitPosition.setVisible(true);
			lblBitValue.setVisible(true);
			cmbBitValue.setVisible(true);
			
			// Fills the bit combos from the stored map, or writes the default position 1 and value
			// 0 when there is none.
			loadBitMappingSelection();
		}
		else if (operator.equals("ISNULL") || operator.equals("EMPTY")
				|| operator.equals("IS_NUMERIC") || operator.equals("IS_DATE") 
				|| operator.equals("TRUE") || operator.equals("FALSE"))
		{
			Composite blankComposite = new Composite(recTypeViewForm2, SWT.NONE);
			blankComposite.setLayout(new FormLayout());
			recTypeViewForm2.setContent(blankComposite);
			lblMapping2.setVisible(false);
			lblRecordType2.setVisible(false);
			cmbRecordType2.setVisible(false);
			lblBitPosition.setVisible(false);
			cmbBitPosition.setVisible(false);
			lblBitValue.setVisible(false);
			cmbBitValue.setVisible(false);
			
			if (operator.equals("TRUE") || operator.equals("FALSE"))
			{
				btnNot.setVisible(false);
				btnIgnoreCase.setVisible(false);
				btnTrim.setVisible(false);
				selectedCondition.setCompareActionNot(false);
				selectedCondition.setCompareActionIgnoreCase(false);
				selectedCondition.setCompareActionTrim(false);
				selectedCondition.setWfItemName2(null);
				selectedCondition.setWfItemId2(null);
				selectedCondition.setOutboundName2(null);
				selectedCondition.setMapName2(null);
				selectedCondition.setCompareValue(null);
			}
			else
			{
				btnNot.setVisible(true);
				btnIgnoreCase.setVisible(true);
				btnTrim.setVisible(true);
			}
		}
		else
		{
			lblBitPosition.setVisible(false);
			cmbBitPosition.setVisible(false);
			lblBitValue.setVisible(false);
			cmbBitValue.setVisible(false);
			lblMapping2.setVisible(true);
			lblRecordType2.setVisible(true);
			cmbRecordType2.setVisible(true);
			btnNot.setVisible(true);
			btnIgnoreCase.setVisible(true);
			btnTrim.setVisible(true);
			setRecTypeSelection2(LocalizedText.getGUIKey(cmbRecordType2.getText()));
		}
		
		// Stored as a key, not as localized text, after the visibility work for it is done.
		selectedCondition.setCompare(operator);
	}
	
	/**
	 * Copies the stored bit map into the two combos. Each entry overwrites the combos, so with
	 * several entries the last one is shown; a map holding 3 to 1 shows position 3 and value 1.
	 * With no map or an empty one the defaults 1 and 0 are shown and saved, so the condition holds
	 * a value even if the user changes nothing. Exceptions are only printed.
	 */
	private void loadBitMappingSelection()
	{
		try
		{
			LinkedHashMap bitValues = selectedCondition.getBitMapValuesAsLinkedHashMap();
			if (bitValues != null && bitValues.size() > 0)
			{
				Iterator it = bitValues.keySet().iterator();
				while (it.hasNext())
				{
					String bitPosition = (String)it.next();
					String bitValue = (String)bitValues.get(bitPosition);
					cmbBitPosition.setText(bitPosition);
					cmbBitValue.setText(bitValue);
				}
			}
			else
			{
				cmbBitPosition.setText("1");
				cmbBitValue.setText("0");
				
				saveBitMappingSelection();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the stored bit map with a new single-entry map built from the current combos;
	 * position 5 and value 1 store a map holding 5 to 1. Exceptions are printed, not shown to the
	 * user.
	 */
	private void saveBitMappingSelection()
	{
		try
		{
			String bitPosition = cmbBitPosition.getText();
			String bitValue = cmbBitValue.getText();
			LinkedHashMap map = new LinkedHashMap();
			map.put(bitPosition, bitValue);
			selectedCondition.setBitMapValuesAsLinkedHashMap(map);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Recomputes heights with an empty record type, so only the height table applies and the
	 * SYSTEM_DATA override does not trigger.
	 */
	private static void resize()
	{
		resize("");
	}
	
	/**
	 * Sets the height of conditionTypeViewForm from mapping 1's height when mapping 2 is 45 or 85
	 * high: 45 gives 310, 85 gives 380 and 280 gives 545. Other height pairs leave it unchanged.
	 * For SYSTEM_DATA the three heights are forced to 85, 45 and 380. Returns early if any of the
	 * three static view forms is missing or disposed, for instance after the shell is closed;
	 * otherwise the main composite is laid out again.
	 */
	private static void resize(String selectedConditiontRecordType)
	{
		if (recTypeViewForm1 == null || recTypeViewForm1.isDisposed()
				|| recTypeViewForm2 == null || recTypeViewForm2.isDisposed()
				|| conditionTypeViewForm == null || conditionTypeViewForm.isDisposed())
		{
			return;
		}
		
		// The casts expect FormData on each view form, which the create methods set.
		FormData data = (FormData)recTypeViewForm1.getLayoutData();
		FormData data2 = (FormData)recTypeViewForm2.getLayoutData();
		FormData condTypeData = (FormData)conditionTypeViewForm.getLayoutData();
		
		if (condTypeData != null && data != null && data2 != null)
		{
			if (data.height == 45 && data2.height == 45)
				condTypeData.height = 310;
			
			if (data.height == 45 && data2.height == 85)
				condTypeData.height = 310;
			
			if (data.height == 85 && data2.height == 45)
				condTypeData.height = 380;
			
			if (data.height == 85 && data2.height == 85)
				condTypeData.height = 380;
			
			if (data.height == 280 && data2.height == 45)
				condTypeData.height = 545;
			
			if (data.height == 280 && data2.height == 85)
				condTypeData.height = 545;
			
			if ("SYSTEM_DATA".equals(selectedConditiontRecordType))
			{
				if (data != null)
					data.height = 85;
				
				if (data2 != null)
					data2.height = 45;
				
				if (condTypeData != null)
					condTypeData.height = 380;
			}
		}
		
		Utils.layoutComposite(mainComposite);
	}
	
	/**
	 * Localized names of the system values offered for mapping 2, in this fixed order, with SELECT
	 * first as the no-choice entry that setRecTypeSelection2 falls back to.
	 */
	private String[] getSystemData()
	{
		String[] data = new String[]{LocalizedText.getLocalizedString("SELECT"),
				LocalizedText.getLocalizedString("XML_VERSION_TAG"),
				LocalizedText.getLocalizedString("TODAY"),
				LocalizedText.getLocalizedString("TOMORROW"),
				LocalizedText.getLocalizedString("YESTERDAY"),
				LocalizedText.getLocalizedString("TRANSACTION_ID"),
				LocalizedText.getLocalizedString("WORKFLOW_NAME"),
				LocalizedText.getLocalizedString("WORKFLOW_GROUP_NAME"),
				LocalizedText.getLocalizedString("ACCOUNT_NAME"),
				LocalizedText.getLocalizedString("IN_TEMPLATE_NAME"),
				LocalizedText.getLocalizedString("OUT_TEMPLATE_NAME"),
				LocalizedText.getLocalizedString("GUID"),
				LocalizedText.getLocalizedString("IS_RUNNING_IN_WORKBENCH"),
				LocalizedText.getLocalizedString("IN_RECORD_COUNT"),
				LocalizedText.getLocalizedString("OUT_RECORD_COUNT"),
				LocalizedText.getLocalizedString("IN_CHAR_COUNT"),
				LocalizedText.getLocalizedString("OUT_CHAR_COUNT"),
				LocalizedText.getLocalizedString("TOTAL_OUT_CHAR_COUNT"),
				LocalizedText.getLocalizedString("BRIDGEGATE_HOME"),
				LocalizedText.getLocalizedString("SERVER_VERSION_BUILD"),
				LocalizedText.getLocalizedString("WFG_HOME"),
				LocalizedText.getLocalizedString("IP_ADDRESS"),
				LocalizedText.getLocalizedString("HOSTNAME"),
				LocalizedText.getLocalizedString("IN_FIELD_DELIMITER"),
				LocalizedText.getLocalizedString("OUT_FIELD_DELIMITER"),
				LocalizedText.getLocalizedString("IN_EDI_VERSION"),
				LocalizedText.getLocalizedString("OUT_EDI_VERSION"),
				LocalizedText.getLocalizedString("IN_TRANS_SET"),
				LocalizedText.getLocalizedString("OUT_TRANS_SET"),
				LocalizedText.getLocalizedString("IN_RECORD_DELIMITER"),
				LocalizedText.getLocalizedString("OUT_RECORD_DELIMITER"),
				LocalizedText.getLocalizedString("IN_GROUP_COMP_DELIMITER"),
				LocalizedText.getLocalizedString("OUT_GROUP_COMP_DELIMITER"),
				LocalizedText.getLocalizedString("IN_COMP_DELIMITER"),
				LocalizedText.getLocalizedString("OUT_COMP_DELIMITER"),
				LocalizedText.getLocalizedString("IN_REPETITION_DELIMITER"),
				LocalizedText.getLocalizedString("OUT_REPETITION_DELIMITER"),
				LocalizedText.getLocalizedString("IN_ESCAPE_DELIMITER"),		
				LocalizedText.getLocalizedString("OUT_ESCAPE_DELIMITER")};
		
		return data;
	}
	
	/**
	 * Returns the distinct account keys kept in the session under DISTINCT_ACCOUNT_KEYS, with
	 * SELECT prepended when there are any and only the EMPTY_COMBO placeholder when there are
	 * none. The session list is cloned (a shallow ArrayList copy) before the placeholder is
	 * inserted, so the shared list is not changed. A failure such as a missing attribute yields
	 * the placeholder alone. Example: a session list K1, K2 gives SELECT, K1, K2.
	 */
	private String[] getAccountKeys() 
	{
		ArrayList keys = new ArrayList<>();
		
		try
		{
			ArrayList keys2 = (ArrayList)Session.getAttribute("DISTINCT_ACCOUNT_KEYS");
			keys = (ArrayList)keys2.clone();
			
			if (keys.size() == 0)
			{
				keys.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			}
			else
			{
				keys.add(0, LocalizedText.getLocalizedString("SELECT"));
			}
		}
		catch (Throwable t)
		{
			keys.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}
		
		return (String[])keys.toArray(new String[keys.size()]);
	}
	
	/**
	 * Rebuilds the lower editor for the tree's current selection; it is public and also reached
	 * from the tree's Selection listener. With nothing selected it clears the name, drops the
	 * selection, builds a blank single editor and disables the whole view form. Selecting the item
	 * already shown returns at once, so the widgets are not rebuilt. Otherwise it relabels the
	 * caller's button, enables menu item 3, loads the condition and picks the compound editor when
	 * its child list is non-empty.
	 */
	public void setConditionTreeSelection()
	{
		TreeItem[] items = conditionTree.getSelection();
		if (items.length == 0)
		{
			lblConditionName.setEnabled(false);
			txtConditionName.setEnabled(false);
			txtConditionName.setText("");
			// selectedCondition is nulled before createSingleCondComposite, so the blank editor's
			// mapping-1 part is seeded with no condition.
			selectedCondition = null;
			selectedTreeItem = null;
			createSingleCondComposite();
			resize();
			Utils.enableComposite(conditionTypeViewForm, false);
		}
		else
		{
			if (selectedTreeItem == items[0])
				return;
			
			String text = LocalizedText.getLocalizedString("BTN_OUT_COND_PROPS") +
					" (" + LocalizedText.getLocalizedString("SET") + ")";
			
			btnOutConditionProps.setText(text);
			selectedTreeItem = items[0];
			Menu condMenu = conditionTree.getMenu();
			condMenu.getItem(3).setEnabled(true);
			// Assigned before the editor is built, because the mapping-1 editor and the populate
			// methods read selectedCondition.
			selectedCondition = (Condition)selectedTreeItem.getData();
			Utils.enableComposite(conditionTypeViewForm, true);
			lblConditionName.setEnabled(true);
			txtConditionName.setEnabled(true);
			// A missing or blank name is only shown as the localized UNNAMED text here; the
			// condition's name changes only when the field loses focus.
			if (selectedCondition != null && selectedCondition.getName() != null
					&& !selectedCondition.getName().trim().equals(""))
			{
				txtConditionName.setText(selectedCondition.getName());
			}
			else
			{
				txtConditionName.setText(LocalizedText.getLocalizedString("UNNAMED"));
			}
			
			if (selectedCondition.getConditionList().size() > 0)
			{
				createCompoundCondComposite();
				populateCompoundCondition();
			}
			else
			{
				createSingleCondComposite();
				populateSingleCondition();
			}
		}
	}
	
	private void populateCompoundCondition()
	{
		// A missing child operator defaults to OR and is written back, so the stored value matches
		// the radio shown. setSelection on the radios raises no events, so the tree text is not
		// rebuilt here.
		String operator =
				(selectedCondition.getChildOperator() != null) ? selectedCondition.getChildOperator() : "OR";
		
		selectedCondition.setChildOperator(operator);
		
		if (operator.equals("AND"))
		{
			btnAnd.setSelection(true);
			btnOr.setSelection(false);
		}
		else
		{
			btnOr.setSelection(true);
			btnAnd.setSelection(false);
		}
	}
	
	/**
	 * Loads a leaf condition into the single editor. Missing values get defaults that are also
	 * written back: record type SESSION_DATA for mapping 1 and operator EQUALS. Mapping 2's record
	 * type is SESSION_DATA when null or empty, but only the empty case is stored. That record type
	 * decides mapping 2's content: session picker (85 high), constant entry, or a source-name list
	 * filled by type (both 25 high). Finally the operator's rules run and the heights are
	 * recomputed from mapping 1's record type.
	 */
	private void populateSingleCondition()
	{
		FormData data = (FormData)recTypeViewForm1.getLayoutData();
		FormData data2 = (FormData)recTypeViewForm2.getLayoutData();
		FormData condTypeData = (FormData)conditionTypeViewForm.getLayoutData();
		
		String recType1 =
				(selectedCondition.getRecordType() != null) ? selectedCondition.getRecordType() : "";
		
		if (recType1.equals(""))
		{
			recType1 = "SESSION_DATA";
			selectedCondition.setRecordType(recType1);
		}
		
		recType1 = Utils.getLocalizedRecordType(recType1);
		
		String mapName1 = 
				(selectedCondition.getMapName() != null) ? selectedCondition.getMapName() : "";
		
		mapName1 = Utils.getLocalizedMapName(mapName1);
		
		String operator = selectedCondition.getCompare();
		if (operator == null || operator.trim().equals(""))
		{
			operator = "EQUALS";
			selectedCondition.setCompare(operator);
		}
		
		// The combos show localized text while the condition stores keys, so reads from these
		// combos go back through getGUIKey.
		cmbOperator.setText(LocalizedText.getLocalizedString(operator));
		btnNot.setSelection(selectedCondition.getCompareActionNot());
		btnIgnoreCase.setSelection(selectedCondition.getCompareActionIgnoreCase());
		btnTrim.setSelection(selectedCondition.getCompareActionTrim());
		
		String recType2 =
				(selectedCondition.getRecordType2() != null) ? selectedCondition.getRecordType2(): "SESSION_DATA";
		
		if (recType2.equals(""))
		{
			recType2 = "SESSION_DATA";
			selectedCondition.setRecordType2(recType2);
		}
		
		cmbRecordType2.setText(LocalizedText.getLocalizedString(recType2));
		if (recType2.equals("SESSION_DATA"))
		{
			populateSessRecTypeComposite2();
			recTypeViewForm2.setContent(sessRecTypeComposite2);
			data2.height = 85;
		}
		else if (recType2.equals("CONSTANT"))
		{
			createConstantComposite();
			selectedCondition.setFieldType(recType2);
			String value = 
					(selectedCondition.getCompareValue() != null) ? selectedCondition.getCompareValue() : "";
			
			txtConstantValue2.setText(value);
			// The regular-expression helper is enabled only when the operator is
			// REGULAR_EXPRESSION.
			btnRegExpression.setEnabled(operator.equals("REGULAR_EXPRESSION"));
			data2.height = 25;
		}
		else
		{
			createRecTypeComposite2();
			
			if (recType2.equals("TRADING_PARTNER_KEYS"))
				cmbMapName2.setItems(getTradingPartnerKeys());
			else if (recType2.equals("ACCOUNT_KEYS"))
				cmbMapName2.setItems(getAccountKeys());
			else if (recType2.equals("SYSTEM_DATA"))
				cmbMapName2.setItems(getSystemData());
			else if (recType2.equals("ERR_VALIDATION"))
				cmbMapName2.setItems(WorkflowController.getValidationErrorMapName());
			else if (recType2.equals("ELEM_VAL_ERR"))
				cmbMapName2.setItems(WorkflowController.getElementValidationErrorMapName());
			else if (recType2.equals("SEG_VAL_ERR"))
				cmbMapName2.setItems(WorkflowController.getSegmentValidationErrorMapName());
			else if (recType2.equals("TRN_SET_VAL_ERR"))
				cmbMapName2.setItems(WorkflowController.getTransactionSetValidationErrorMapName());
			else if (recType2.equals("FNCT_GRP_VAL_ERR"))
				cmbMapName2.setItems(WorkflowController.getFunctionalGroupValidationErrorMapName());

			// Matches the stored map name against the list first as localized by
			// Utils.getLocalizedMapName, then through LocalizedText.getLocalizedString, selecting
			// the entry that matches.
			String mapName = 
					(selectedCondition.getMapName2() != null) ? selectedCondition.getMapName2() : "";
			
			mapName = Utils.getLocalizedMapName(mapName);
			
			if (cmbMapName2.indexOf(mapName) == -1)
			{
				String localizedMapName = LocalizedText.getLocalizedString(mapName);
				if (cmbMapName2.indexOf(localizedMapName) == -1)
					cmbMapName2.setText(localizedMapName);
				else
					cmbMapName2.select(cmbMapName2.indexOf(localizedMapName));
			}
			else
			{
				cmbMapName2.select(cmbMapName2.indexOf(mapName));
			}
			
			data2.height = 25;
		}
		
		// The operator rules run last, so a BIT_FLAG or unary operator can hide or blank the
		// mapping-2 content set above.
		setOperatorSelection(operator);
		// Uses mapping 1's record type, so a SYSTEM_DATA mapping 1 forces the 85, 45 and 380
		// heights.
		resize(selectedCondition.getRecordType());
	}
	

	//====================================================================================
	// RecordType1 or Mapping1
	//====================================================================================
	private void createRecTypeComposite1()
	{
		// Builds mapping 1's content: a label without text placed 25 pixels above the composite's
		// top edge, serving as the anchor, and the data-source composite attached 6 pixels below
		// it. The true flag marks the editor as mapping 1, so its changes are saved into the
		// side-1 fields of the condition.
		recTypeComposite1 = new Composite(recTypeViewForm1, SWT.NONE);
		recTypeComposite1.setLayout(new FormLayout());
		
		Label lblDataSource = new Label(recTypeComposite1, SWT.NONE);
		inboundDataComposite1 = createDataSourceComposite(recTypeComposite1, lblDataSource, true);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, -25);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);
		
		recTypeViewForm1.setContent(recTypeComposite1);
		Utils.changeStyles(recTypeComposite1);
	}

	
	//====================================================================================
	// RecordType2 or Mapping2
	//====================================================================================
	private void createRecTypeComposite2()
	{
		// Builds the read-only source-name list used for record types other than session data and
		// constant; callers fill its items afterwards by record type. It reassigns lblMapName2,
		// which otherwise points at the label of the session composite.
		recTypeComposite2 = new Composite(recTypeViewForm2, SWT.NONE);
		recTypeComposite2.setLayout(new FormLayout());
		
		lblMapName2 = new Label(recTypeComposite2, SWT.NONE);
		lblMapName2.setText(LocalizedText.getLocalizedString("LBL_SOURCE_NAME") + ":");
		
		cmbMapName2 = new Combo(recTypeComposite2, SWT.READ_ONLY | SWT.BORDER);
		cmbMapName2.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		
		cmbMapName2.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				try
				{
					// mapName2 is cleared before the text is checked, so choosing a placeholder
					// leaves it null. For record types that Utils.isLocalizedRecordType accepts,
					// the shown name is converted with Utils.getCoreMapName before it is stored.
					selectedCondition.setMapName2(null);
					String mapName = cmbMapName2.getText();
					if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							 || mapName.equals(LocalizedText.getLocalizedString("SELECT")))
					{
						return;
					}
					
					if (Utils.isLocalizedRecordType(selectedCondition.getRecordType2()))
							mapName = Utils.getCoreMapName(mapName, null);
							
					selectedCondition.setMapName2(mapName);
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblMapName2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbMapName2.setLayoutData(data);
		
		recTypeViewForm2.setContent(recTypeComposite2);
		Utils.changeStyles(recTypeComposite2);
	}

	
	/**
	 * Builds the constant-value entry for mapping 2: a value field with a regular-expression
	 * helper button, and an inbound date pattern field with a pattern-builder button. The text
	 * fields end 40 pixels from the right edge and each button fills the 30 pixels up to 10 from
	 * the edge, 20 pixels high. enableDisableInboundPattern2 decides whether the date-pattern row
	 * is shown.
	 */
	private void createConstantComposite()
	{
		constantComposite2 = new Composite(recTypeViewForm2, SWT.NONE);
		constantComposite2.setLayout(new FormLayout());
		
		lblConstantValue2 = new Label(constantComposite2, SWT.NONE);
		lblConstantValue2.setText(LocalizedText.getLocalizedString("LBL_VALUE"));
		
		txtConstantValue2 = new Text(constantComposite2, SWT.BORDER);
		txtConstantValue2.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				try
				{
					// An empty value is stored as null rather than as an empty string; the
					// regular-expression button follows the same rule.
					String value = txtConstantValue2.getText();
					if (value.equals(""))
						value = null;
					
					selectedCondition.setCompareValue(value);
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});

		btnRegExpression = new Button(constantComposite2, SWT.PUSH);
		btnRegExpression.setEnabled(false);
		btnRegExpression.setText("...");
		btnRegExpression.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				try
				{
					// The dialog works on txtConstantValue2; the field's content once the
					// constructor returns is then stored as the compare value.
					new RegularExpressionDialog(txtConstantValue2, null, RegularExpressionDialog.GENERAL_USE, null);
					selectedCondition.setCompareValue(txtConstantValue2.getText().equals("") ? null : txtConstantValue2.getText());
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		
		lblInboundDatePattern2 = new Label(constantComposite2, SWT.NONE);
		lblInboundDatePattern2.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
		
		txtInboundDatePattern2 = new Text(constantComposite2, SWT.BORDER);
		txtInboundDatePattern2.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent event)
			{
				saveInboundPatternSelection2();
			}
		});
		
		btnInboundDatePattern2 = new Button(constantComposite2, SWT.PUSH);
		btnInboundDatePattern2.setText("...");
		btnInboundDatePattern2.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Opens the pattern builder only when a condition is selected, passing the
				// condition's attribute map, the same map saveInboundPatternSelection2 writes the
				// pattern into.
				if (selectedCondition != null)
				{
					Map<String, String> condMap = selectedCondition.getAttributeMap();
					new DatePatternBuilderDialog(txtInboundDatePattern2, DatePatternBuilderDialog.OUTBOUND_CONDITION_INBOUND_DATE_PATTERN, condMap);
				}
			}
		});

		//----------------------------------------------------------------
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblConstantValue2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -40);
		txtConstantValue2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(txtConstantValue2, 0);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnRegExpression.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(lblConstantValue2, 8);
		data.left = new FormAttachment(0, 10);
		lblInboundDatePattern2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblConstantValue2, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -40);
		txtInboundDatePattern2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblConstantValue2, 8);
		data.left = new FormAttachment(txtInboundDatePattern2, 0);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnInboundDatePattern2.setLayoutData(data);
		
		recTypeViewForm2.setContent(constantComposite2);
		Utils.changeStyles(constantComposite2);
	}

	
	/**
	 * Switches mapping 2 to a record type key, storing it first because
	 * enableDisableInboundPattern2 reads it back from the condition. SESSION_DATA builds a new
	 * session picker and reloads stored names (height 85). CONSTANT shows the stored compare value
	 * (height 45). Other types fill the source-name list by type and select the stored name or
	 * else the first entry (height 45). Heights are then recomputed.
	 */
	private void setRecTypeSelection2(String recType)
	{
		FormData data = (FormData)recTypeViewForm2.getLayoutData();
		selectedCondition.setRecordType2(recType);
		
		if (recType.equals("SESSION_DATA"))
		{
			createSessRecTypeComposite2();
			
			// With a single workflow item that is not the placeholder, it is chosen at once as if
			// the user had picked it.
			String wfItemName = cmbWfItem2.getItem(0);
			if (cmbWfItem2.getItemCount() == 1)
			{
				if (!wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
					setWfItemSelection2(wfItemName, "");
			}
			
			cmbWfItem2.setText(wfItemName);
			populateSessRecTypeComposite2();
			data.height = 85;
		}
		else if (recType.equals("CONSTANT"))
		{
			createConstantComposite();
			selectedCondition.setFieldType("CONSTANT");
			String value =
					(selectedCondition.getCompareValue() != null) ? selectedCondition.getCompareValue() : "";
			
			txtConstantValue2.setText(value);
			String operator = selectedCondition.getCompare();
			btnRegExpression.setEnabled("REGULAR_EXPRESSION".equals(operator));
			data.height = 45;
		}
		else
		{
			createRecTypeComposite2();

			if (recType.equals("TRADING_PARTNER_KEYS"))
				cmbMapName2.setItems(getTradingPartnerKeys());
			else if (recType.equals("ACCOUNT_KEYS"))
				cmbMapName2.setItems(getAccountKeys());
			else if (recType.equals("SYSTEM_DATA"))
				cmbMapName2.setItems(getSystemData());
			else if (recType.equals("WF_ITEM_DEPENDENCY"))
				cmbMapName2.setItems(WorkflowController.getAvailableConcurrentItems());
			else if (recType.equals("ERR_VALIDATION"))
				cmbMapName2.setItems(WorkflowController.getValidationErrorMapName());
			else if (recType.equals("ELEM_VAL_ERR"))
				cmbMapName2.setItems(WorkflowController.getElementValidationErrorMapName());
			else if (recType.equals("SEG_VAL_ERR"))
				cmbMapName2.setItems(WorkflowController.getSegmentValidationErrorMapName());
			else if (recType.equals("TRN_SET_VAL_ERR"))
				cmbMapName2.setItems(WorkflowController.getTransactionSetValidationErrorMapName());
			else if (recType.equals("FNCT_GRP_VAL_ERR"))
				cmbMapName2.setItems(WorkflowController.getFunctionalGroupValidationErrorMapName());

			String mapName =
					(selectedCondition.getMapName2() != null) ? selectedCondition.getMapName2() : "";
			
			mapName = Utils.getLocalizedMapName(mapName);
			// select and setText do not fire the combo's Selection listener, so falling back to
			// entry 0 writes nothing into mapName2.
			if (cmbMapName2.indexOf(mapName) != -1)
				cmbMapName2.setText(mapName);
			else
				cmbMapName2.select(0);
			
			data.height = 45;
		}
		
		enableDisableInboundPattern2();
		resize();
	}

	
	/**
	 * Loads the session picker from the stored mapping-2 fields. When the stored workflow item
	 * name resolves to nothing, it only shows the stored map name. For translate items it restores
	 * or defaults the outbound name, and with a stored outbound loads that outbound's session
	 * names. The stored map name is kept and shown; when it is missing from the list the first
	 * entry is shown and stored only if it is the single real entry.
	 */
	private void populateSessRecTypeComposite2()
	{
		String wfItemName =
				(selectedCondition.getWfItemName2() != null) ? selectedCondition.getWfItemName2() : "";
		
		WorkflowItem item = WorkflowController.getWfItemByName(wfItemName);
		if (item == null)
		{
			String mapName =
					(selectedCondition.getMapName2() != null) ? selectedCondition.getMapName2() : "";
			
			mapName = Utils.getLocalizedMapName(mapName);
			
			if (mapName.length() > 0)
			{
				if (cmbSessMapName2.indexOf(mapName) == -1)
					cmbSessMapName2.add(mapName, 0);
				
				cmbSessMapName2.setText(mapName);
			}
			
			cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
		}
		else
		{
			selectedWfItem2 = item;
			
			String mapName =
					(selectedCondition.getMapName2() != null) ? selectedCondition.getMapName2() : "";
			
			mapName = Utils.getLocalizedMapName(mapName, selectedWfItem2);
			
			if (mapName.length() > 0)
			{
				if (cmbSessMapName2.indexOf(mapName) == -1)
					cmbSessMapName2.add(mapName, 0);
				
				cmbSessMapName2.setText(mapName);
			}
			
			// When the combo does not list the stored item name, the picker restarts from its
			// first entry, auto-selecting it only if it is the single real one, and returns.
			if (cmbWfItem2.indexOf(wfItemName) == -1)
			{
				wfItemName = cmbWfItem2.getItem(0);
				cmbWfItem2.setText(wfItemName);
				if (cmbWfItem2.getItemCount() == 1)
				{
					if (!wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
						setWfItemSelection2(wfItemName, mapName);
					else
						cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
				}
				else
					cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
				
				return;
			}
			else
			{
				cmbWfItem2.setText(wfItemName);
			}

			if (selectedWfItem2 instanceof Translate)
			{
				Translate translate = (Translate)selectedWfItem2;
				lblOutbound2.setEnabled(true);
				cmbOutbound2.setEnabled(true);
				cmbOutbound2.setItems(WorkflowController.getAvailableOutboundNames(translate));
				
				String outbound =
						(selectedCondition.getOutboundName2() != null) ? selectedCondition.getOutboundName2() : "";
				
				// An outbound name the combo does not offer, including none stored, is replaced by
				// the first offered entry; the flow then matches setWfItemSelection2 and returns
				// without loading names for the stored outbound.
				if (cmbOutbound2.indexOf(outbound) == -1)
				{
					outbound = cmbOutbound2.getItem(0);
					cmbOutbound2.setText(outbound);
					
					if (cmbOutbound2.getItemCount() == 1)
					{
						if (!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
						{
							setOutboundSelection2(outbound);
							if (mapName.length() > 0)
							{
								if (cmbSessMapName2.indexOf(mapName) == -1)
									cmbSessMapName2.add(mapName, 0);

								cmbSessMapName2.setText(mapName);
							}
						}
						else
						{
							cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
							return;
						}
					}
					else
					{
						cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
					}
					
					return;
				}
				else
				{
					cmbOutbound2.setText(outbound);
				}
				
				cmbSessMapName2.setItems(translate.getSessionVarNamesAsStringArray(outbound));
				
				if (cmbSessMapName2.indexOf(mapName) == -1)
				{
					if (mapName.length() > 0)
					{
						if (cmbSessMapName2.indexOf(mapName) == -1)
							cmbSessMapName2.add(mapName, 0);
						
						cmbSessMapName2.setText(mapName);
					}
					
					mapName = cmbSessMapName2.getItem(0);
					cmbSessMapName2.setText(mapName);
					if (cmbSessMapName2.getItemCount() == 1)
					{
						if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
						{
							// A single real entry is converted with Utils.getCoreMapName for the
							// item and stored, so the condition holds the converted name, not the
							// shown one.
							mapName = Utils.getCoreMapName(mapName, selectedWfItem2);
							selectedCondition.setMapName2(mapName);
						}
					}
				}
				else
				{
					cmbSessMapName2.setText(mapName);
				}
			}
			else
			{
				// Non-translate items list their own session variables; the same keep-or-fall-back
				// rule as the translate branch applies.
				cmbSessMapName2.setItems(WorkflowController.getWfItemSessionVars(selectedWfItem2));
				
				if (cmbSessMapName2.indexOf(mapName) == -1)
				{
					if (mapName.length() > 0)
						cmbSessMapName2.add(mapName, 0);

					mapName = cmbSessMapName2.getItem(0);
					cmbSessMapName2.setText(mapName);
					if (cmbSessMapName2.getItemCount() == 1)
					{
						if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
						{
							mapName = Utils.getCoreMapName(mapName, selectedWfItem2);
							selectedCondition.setMapName2(mapName);
						}
					}
				}
				else
				{
					cmbSessMapName2.setText(mapName);
				}
			}
		}
	}
	
	/**
	 * Same as getAccountKeys, but reading DISTINCT_TRADING_PARTNER_KEYS from the session.
	 */
	private String[] getTradingPartnerKeys()
	{
		ArrayList keys = new ArrayList<>();
		
		try
		{
			ArrayList keys2 = (ArrayList)Session.getAttribute("DISTINCT_TRADING_PARTNER_KEYS");
			keys = (ArrayList)keys2.clone();
			
			if (keys.size() == 0)
			{
				keys.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			}
			else
			{
				keys.add(0, LocalizedText.getLocalizedString("SELECT"));
			}
		}
		catch (Throwable t)
		{
			keys.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}
		
		return (String[])keys.toArray(new String[keys.size()]);
	}
	
	/**
	 * Returns the suffix shown after a group's name in the tree: for a condition flagged as a
	 * group or having children, AND or OR become a space plus the localized button text in
	 * parentheses. Any other or null operator, or a leaf condition, gives an empty string, so leaf
	 * names show unchanged.
	 */
	private String getAndOrGuiText(Condition c)
	{
		if (c.isConditionGroup == true || (c.getConditionList() != null && c.getConditionList().size() > 0))
		{
			if ("AND".equals(c.getChildOperator()))
				return " (" + LocalizedText.getLocalizedString("BTN_AND") + ")";
			else if ("OR".equals(c.getChildOperator()))
				return " (" + LocalizedText.getLocalizedString("BTN_OR") + ")";
		}
		return "";
	}
	
	/**
	 * Writes the pattern in two places: into the attribute map under INBOUND_PATTERN_2 and through
	 * setInboundDatePattern2. Does nothing without a selected condition.
	 */
	private void saveInboundPatternSelection2()
	{
		if (selectedCondition == null)
			return;
		
		Map<String, String> condMap = selectedCondition.getAttributeMap();
		condMap.put("INBOUND_PATTERN_2", txtInboundDatePattern2.getText());
		selectedCondition.setInboundDatePattern2(txtInboundDatePattern2.getText());
	}

	//====================================================================================
	// Enable INBOUND_PATTERN for RecordType2
	//====================================================================================
	private void enableDisableInboundPattern2()
	{
		// The date-pattern row is shown and enabled only while mapping 2's record type key is DATE
		// and the operator is none of ISNULL, EMPTY, the two field-length checks,
		// IS_RECORD_NUMBER, IS_NUMERIC, TRUE, FALSE or BIT_FLAG. Returns without change until
		// createConstantComposite has built these widgets, or once they are disposed.
		if (lblInboundDatePattern2 == null || txtInboundDatePattern2 == null
				|| btnInboundDatePattern2 == null || lblInboundDatePattern2.isDisposed()
				|| txtInboundDatePattern2.isDisposed() || btnInboundDatePattern2.isDisposed())
		{
			return;
		}
		
		String operator = LocalizedText.getGUIKey(cmbOperator.getText());
		String recordType2 = LocalizedText.getGUIKey(selectedCondition.getRecordType2());
		
		if ("DATE".equals(recordType2)
				&& !"ISNULL".equals(operator)
				&& !"EMPTY".equals(operator)
				&& !"FIELD_LENGTH_GREATER_THAN".equals(operator)
				&& !"FIELD_LENGTH_LESS_THAN".equals(operator)
				&& !"IS_RECORD_NUMBER".equals(operator)
				&& !"IS_NUMERIC".equals(operator)
				&& !"TRUE".equals(operator)
				&& !"BIT_FLAG".equals(operator)
				&& !"FALSE".equals(operator))
		{
			lblInboundDatePattern2.setEnabled(true);
			txtInboundDatePattern2.setEnabled(true);
			btnInboundDatePattern2.setEnabled(true);
			
			lblInboundDatePattern2.setVisible(true);
			txtInboundDatePattern2.setVisible(true);
			btnInboundDatePattern2.setVisible(true);
		}
		else
		{
			lblInboundDatePattern2.setEnabled(false);
			txtInboundDatePattern2.setEnabled(false);
			btnInboundDatePattern2.setEnabled(false);
			
			lblInboundDatePattern2.setVisible(false);
			txtInboundDatePattern2.setVisible(false);
			btnInboundDatePattern2.setVisible(false);
		}
	}
	
	/**
	 * Mapping-1 editor: a source-type combo (SELECT, INBOUND_DATA or SYSTEM_ITEM) above one child
	 * editor for the chosen type. Children are created on first use, cached per source type and
	 * reused, so switching types and back keeps what was entered. Each child's updates are
	 * re-published by this composite, and the dialog's listener saves them. Being static, it
	 * reaches the dialog's view forms only through the static fields.
	 */
	private static class Mapping1DataSourceComposite extends SourceMappingComposite<MappingData> {
		/**
		 * Two-way map between source types and option keys; layoutWidgets goes from option to type
		 * through inverse(), createWidgets from type to option. The 4 is only the expected size.
		 */
		private static final BiMap<MappingData.SourceType, String> available = HashBiMap.create(4);
		/**
		 * Option keys in combo order; the combo's selection index is used as an index into this
		 * list, so this order must match the entries createLocalizedCombo builds from it.
		 */
		private static final List<String> options;

		static {
			available.put(MappingData.SourceType.UNMAPPED, "SELECT");
			available.put(MappingData.SourceType.INBOUND_DATA, "INBOUND_DATA");
			available.put(MappingData.SourceType.SYSTEM_DATA, "SYSTEM_ITEM");
			options = Lists.newArrayList("SELECT", "INBOUND_DATA", "SYSTEM_ITEM");
		}

		/**
		 * Reference to this composite for use inside the anonymous loader and listeners, where
		 * this would mean the anonymous object.
		 */
		private final Mapping1DataSourceComposite self = this;
		/**
		 * Built in an instance initializer, which runs after super(parent) returns and before the
		 * constructor body, so the cache exists before init is called.
		 */
		private final LoadingCache<MappingData.SourceType, SourceMappingComposite<? extends MappingData>> layoutCache;
		{
			layoutCache = CacheBuilder.newBuilder().build(new CacheLoader<MappingData.SourceType, SourceMappingComposite<? extends MappingData>>() {
						@Override
						@SuppressWarnings("unchecked")
						public SourceMappingComposite<? extends MappingData> load(
								@Nonnull MappingData.SourceType sourceType) throws Exception {
							SourceMappingComposite<? extends MappingData> childComposite;
							switch (sourceType) {
								case INBOUND_DATA:
									// The child is seeded with lastData only when its subtype
									// matches, through Functions.to; a system mapping gives an
									// inbound child no initial data. Seeding happens once, when
									// the child is first built.
									Option<InboundMappingData> inbound = lastData.flatMap(Functions.to(InboundMappingData.class));
									childComposite = new InboundRecordComposite(self, inbound);
									break;
								case SYSTEM_DATA:
									Option<SystemMappingData> system = lastData.flatMap(Functions.to(SystemMappingData.class));
									childComposite = new SystemDataSourceComposite<>(self, system);
									break;
								case UNMAPPED:
									childComposite = new UnmappedDataComposite(self);
									break;
								default:
									childComposite = new UnknownDataSource<>(self, sourceType.toString());
									break;
							}
							// Each child's changes are re-published as this composite's own value,
							// so one listener on the parent sees every source type.
							childComposite.addUpdateListener(new UpdateListener<Option<MappingData>>() {
								@Override
								public void valueChanged(
										Option<MappingData> oldValue, Option<MappingData> newValue) {
									publish(newValue);
								}
							});
							return childComposite;
						}
					});
		}

		/**
		 * Initial mapping from the constructor; the cache loader reads it when it builds a child.
		 */
		private Option<MappingData> lastData;
		/**
		 * The child currently shown; it starts as the UNMAPPED child from createWidgets.
		 */
		private SourceMappingComposite<? extends MappingData> sourceMappingComposite;
		private Combo cmbSourceType;
		private Label lblSourceType;

		public Mapping1DataSourceComposite(Composite parent, Option<MappingData> mapping) {
			super(parent);
			// lastData is set before init so children built from then on are seeded with the
			// initial mapping.
			lastData = mapping;
			init(mapping);
		}

		/**
		 * Shows the child for the type selected in the combo: the previous child is hidden and
		 * given an invisible layout, the cached child for the new type is placed under the
		 * source-type label and laid out, and mapping 1's heights are set by resize(SourceType).
		 * The dialog's static resize() then recomputes conditionTypeViewForm from its table, so
		 * mapping 1 at 280 ends at 545.
		 */
		@Override
		public void layoutWidgets() {
			setLabelPosition(lblSourceType, null);
			cmbSourceType.setLayoutData(getPosition(8, 145, -10));
			String selected = options.get(cmbSourceType.getSelectionIndex());
			MappingData.SourceType selectedType = available.inverse().get(selected);

			sourceMappingComposite.setVisible(false);
			sourceMappingComposite.setLayoutData(invisible());
			sourceMappingComposite = getSourceComposite(selectedType);
			sourceMappingComposite.setVisible(true);
			sourceMappingComposite.setLayoutData(getPosition(lblSourceType, 0, 0));
			sourceMappingComposite.layoutWidgets();
			resize(selectedType);
			Utils.layoutComposite(sourceMappingComposite);
			sourceMappingComposite.getParent().layout(true);
			OutboundConditionFilterDialog.resize();
			layout(true);
		}

		/**
		 * Layout requests go to the parent too, so a change in this composite's size also moves
		 * the controls around it.
		 */
		@Override
		public void layout(boolean changed) {
			super.layout(changed);
			getParent().layout(changed);
		}

		/**
		 * Delegates to the child currently shown, so the value follows the selected source type.
		 */
		@Override
		public Option<MappingData> getMappingData() {
			return sourceMappingComposite.getMappingData();
		}

		/**
		 * Fetches or builds the cached child. A checked failure in the loader arrives as
		 * ExecutionException; it is printed and an uncached UnknownDataSource is returned so the
		 * editor still has something to show.
		 */
		private SourceMappingComposite<? extends MappingData> getSourceComposite(
				MappingData.SourceType type) {
			SourceMappingComposite<? extends MappingData> child;
			try {
				child = layoutCache.get(type);
			} catch (ExecutionException e) {
				e.printStackTrace();
				child = new UnknownDataSource<>(self, type.toString());
			}
			return child;
		}

		/**
		 * Creates the label and the source-type combo with no initial value, starts with the
		 * UNMAPPED child, and selects the entry for the initial mapping's source type, falling
		 * back to SELECT (index 0) for no mapping or a type not in the map. An initial system
		 * mapping maps to SYSTEM_ITEM, index 2. select fires no listener; layoutWidgets is what
		 * swaps in the matching child.
		 */
		@Override
		public void createWidgets(Option<MappingData> initial) {
			lblSourceType = createLabel("LBL_SOURCE_TYPE");
			cmbSourceType = createLocalizedCombo(options, None.STRING);
			sourceMappingComposite = getSourceComposite(MappingData.SourceType.UNMAPPED);

			// A user choice swaps children and publishes the new child's value at once, so the
			// condition is updated before the child is edited.
			cmbSourceType.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					layoutWidgets();
					publish(sourceMappingComposite.getMappingData());
				}
			});

			if (initial.isNone()) {
				cmbSourceType.select(0);
			} else {
				MappingData data = initial.get();
				String option = available.get(data.getSourceType());
				int selected = options.indexOf(option);
				cmbSourceType.select(selected == -1 ? 0 : selected);
			}

			Utils.changeStyles(sourceMappingComposite);
		}

		/**
		 * Resizes the view forms of the dialog to fit the selected source type.
		 */
		private void resize(MappingData.SourceType sourceType) {
			// Sets only the stored heights and does no layout; the caller lays out afterwards.
			// INBOUND_DATA gets 280, 85 and 645 for mapping 1, mapping 2 and the condition area,
			// every other type 85, 45 and 380. Returns early while the dialog's static view forms
			// are missing or disposed.
			if (recTypeViewForm1 == null || recTypeViewForm1.isDisposed() || recTypeViewForm2 == null
					|| recTypeViewForm2.isDisposed() || conditionTypeViewForm == null
					|| conditionTypeViewForm.isDisposed()) {
				return;
			}

			FormData data1 = (FormData) recTypeViewForm1.getLayoutData();
			FormData data2 = (FormData) recTypeViewForm2.getLayoutData();
			FormData condTypeData = (FormData) conditionTypeViewForm.getLayoutData();

			if (MappingData.SourceType.INBOUND_DATA == sourceType) {
				if (data1 != null) data1.height = 280;
				if (data2 != null) data2.height = 85;
				if (condTypeData != null) condTypeData.height = 645;
			} else {
				if (data1 != null) data1.height = 85;
				if (data2 != null) data2.height = 45;
				if (condTypeData != null) condTypeData.height = 380;
			}
		}
	}
	
	/**
	 * Inbound-data child for mapping 1: an index combo, a source-name combo (or a read-only text
	 * showing a field's map name) and an inbound data tree, stacked in that order. Picking a tree
	 * node refreshes the two combos for that node and publishes a new InboundMappingData built
	 * from the node and the combo values.
	 */
	private static class InboundRecordComposite extends SourceMappingComposite<InboundMappingData> {
		private final InboundRecordComposite self = this;

		private Combo cmbIndex;
		private Combo cmbSourceName;
		private Text txtSourceName;
		private BridgeGateComposite indexComposite;
		private BridgeGateComposite sourceNameComposite;
		/**
		 * Index and source name from the initial mapping, used as the preferred selections each
		 * time updateDropdowns refills the combos.
		 */
		private final Option<String> lastSelectedIndex;
		private final Option<String> lastSelectedSourceName;
		private InboundDataTree tree;

		/**
		 * Publishes on any text change of the index or source-name combo; updateDropdowns detaches
		 * it while refilling.
		 */
		private final ModifyListener publishChanges = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent modifyEvent) {
				publish(getMappingData());
			}
		};

		private final SelectionAdapter publishSelected = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				publish(getMappingData());
			}
		};
		/**
		 * Passed to InboundDataTree; the one-argument constructor supplies
		 * Predicates.alwaysTrue().
		 */
		private final Predicate<TreeItem> filter;

		public InboundRecordComposite(Composite parent, Option<InboundMappingData> mapping) {
			this(parent, mapping, Predicates.<TreeItem> alwaysTrue());
		}

		public InboundRecordComposite(Composite parent, Option<InboundMappingData> mapping,
				Predicate<TreeItem> filter) {
			super(parent);
			lastSelectedIndex = mapping.flatMap(InboundMappingData.getIndex);
			lastSelectedSourceName = mapping.flatMap(InboundMappingData.getSourceName);
			this.filter = filter;
			init(mapping);
		}

		/**
		 * Builds the value from the tree's current selection; only an InboundMappingData selection
		 * counts, otherwise the result is None. The index is the key of the index combo's text,
		 * left out when the combo is disabled or the text is empty. The source name is taken by
		 * selection index from availableSourceNames for the selected item, left out when disabled
		 * or nothing is selected.
		 */
		@Override
		public Option<MappingData> getMappingData() {
			Option<MappingData> retVal = None.of();
			for (MappingData selected : tree.getMappingData()) {
				for (InboundMappingData inbound : GeneralUtil.safeCast(selected, InboundMappingData.class)) {
					TemplateItem item = inbound.getTarget();
					Option<String> index = cmbIndex.isEnabled() ? Option.of(
							LocalizedText.getGUIKey(cmbIndex.getText())).filter(Functions.not(Functions.isEmpty))
									: None.STRING;
					Option<String>
							source = cmbSourceName.isEnabled() ? getSelected(cmbSourceName, availableSourceNames(item))
									: None.STRING;
					MappingData data = new InboundMappingData(item, source, index);
					retVal = Some.of(data);
				}
			}

			return retVal;
		}

		/**
		 * Maps a combo's selection index into the list of keys behind its localized items; an
		 * index of -1 throws IndexOutOfBoundsException, which becomes None.
		 */
		private Option<String> getSelected(Combo combo, List<String> options) {
			try {
				return Some.of(options.get(combo.getSelectionIndex()));
			} catch (IndexOutOfBoundsException e) {
				return None.of();
			}
		}

		/**
		 * The source-name combo and the read-only text share one position; updateDropdowns shows
		 * the text for fields and the combo otherwise. The index combo is not read-only, so an
		 * index can be typed. The tree reports selections back, and the initial mapping's target
		 * fills the combos before any selection.
		 */
		@Override
		protected void createWidgets(Option<InboundMappingData> mapping) {
			sourceNameComposite = new BridgeGateComposite(self, SWT.NONE);
			Label lblSourceName = sourceNameComposite.createLabel("LBL_SOURCE_NAME");
			cmbSourceName = new Combo(sourceNameComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
			cmbSourceName.addModifyListener(publishChanges);
			lblSourceName.setLayoutData(getPosition(0, 10));
			cmbSourceName.setLayoutData(getPosition(0, 145, -10));

			txtSourceName = new Text(sourceNameComposite, SWT.READ_ONLY | SWT.BORDER);
			txtSourceName.setEnabled(false);
			txtSourceName.setLayoutData(getPosition(0, 145, -10));
			txtSourceName.setVisible(false);

			indexComposite = new BridgeGateComposite(self, SWT.NONE);
			Label lblIndex = indexComposite.createLabel("LBL_REPETITION_INDEX");
			cmbIndex = new Combo(indexComposite, SWT.DROP_DOWN);
			cmbIndex.addModifyListener(publishChanges);
			lblIndex.setLayoutData(getPosition(0, 10));
			cmbIndex.setLayoutData(getPosition(0, 145, -10));

			// Tree updates carrying an inbound selection refresh the combos for the new target
			// before publishing, so the published value uses the refreshed lists.
			tree = new InboundDataTree(self, mapping, filter);
			tree.addUpdateListener(new UpdateListener<Option<MappingData>>() {
				@Override
				public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
					for (MappingData data : newValue) {
						for (InboundMappingData inbound : GeneralUtil.safeCast(data, InboundMappingData.class)) {
							updateDropdowns(inbound.getTarget());
							publish(getMappingData());
						}
					}
				}
			});
			tree.setTreeHeight(150);

			for (InboundMappingData data : mapping) {
				updateDropdowns(data.getTarget());
			}

			Utils.changeStyles(sourceNameComposite);
			Utils.changeStyles(indexComposite);
			self.layout(true);
		}

		private static final List<String> fieldGroupOnly = Lists.newArrayList("INTERNAL_ALL");

		/**
		 * Lists the source-name keys for a Record target whose record type is not a system type:
		 * the record type itself when OutboundController.isInboundDependencyXML() is true,
		 * INTERNAL_ALL when the record is a FieldGroup, then the two record-type counters. A
		 * FieldGroup without dependency XML gives INTERNAL_ALL, INTERNAL_TOTAL_RECTYPE_COUNT,
		 * INTERNAL_CURRENT_RECTYPE_COUNT. Non-records and system records give an empty list.
		 */
		@SuppressWarnings("unchecked")
		List<String> availableSourceNames(TemplateItem target) {
			List<String> retVal = new ArrayList<>();
			for (com.norsalor.bridgegate.Record record : GeneralUtil.safeCast(target, com.norsalor.bridgegate.Record.class)) {
				if (!Utils.isSystemRecordType(record.getRecordType())) {
					List<String>
							values = OutboundController.isInboundDependencyXML() ?
							ImmutableList.of(record.getRecordType()) : ImmutableList.<String>of();
					List<String> fieldGroup = record instanceof FieldGroup ? ImmutableList.of("INTERNAL_ALL")
							: ImmutableList.<String>of();
					List<String> counts = ImmutableList.of("INTERNAL_TOTAL_RECTYPE_COUNT", "INTERNAL_CURRENT_RECTYPE_COUNT");
					return ImmutableList.<String>builder().addAll(values)
							.addAll(fieldGroup).addAll(counts).build();
				}
			}
			return retVal;
		}

		/**
		 * Updates the available dropdowns based on the selected field.
		 */
		private void updateDropdowns(TemplateItem selectedItem) {
			// Enables the index combo for repeatable items, shows the map name in the text for
			// fields and the source-name combo for others, enabled only for records. Listeners are
			// detached while the lists are refilled so intermediate texts are not published, then
			// attached again. The index defaults to the last index or CURRENT; the source name to
			// the last one's position in the key list, else the first.
			cmbIndex.setEnabled(isRepeatable.apply(selectedItem));
			boolean isSelectedItemField = Functions.isField.apply(selectedItem);
			txtSourceName.setVisible(isSelectedItemField);
			txtSourceName.setText(
					Option.of(selectedItem)
							.flatMap(Functions.to(Field.class))
							.flatMap(new Function<Field, Option<String>>() {
								@Override public Option<String> apply(Field input) {
									return Option.of(input.getMapName());
								}
							})
							.getOrElse(""));
			cmbSourceName.setVisible(!isSelectedItemField);
			cmbSourceName.setEnabled(Functions.isRecord.apply(selectedItem));

			cmbIndex.removeModifyListener(publishChanges);
			cmbSourceName.removeModifyListener(publishChanges);
			if (cmbIndex.isEnabled()) {
				cmbIndex.setItems(Utils.getMapRepetitionIndexComboValues("ALL"));
				cmbIndex.setText(LocalizedText.getLocalizedString(lastSelectedIndex.getOrElse("CURRENT")));
			} else {
				cmbIndex.removeAll();
			}

			List<String> sourceNames = availableSourceNames(selectedItem);
			if (cmbSourceName.isEnabled()) {
				cmbSourceName.setItems(FluentIterable.from(sourceNames).transform(
						Functions.toLocalizedString).toArray(String.class));
				// indexIn searches the unlocalized keys, whose positions match the localized items
				// built from them in the same order.
				cmbSourceName.select(lastSelectedSourceName.flatMap(Functions.indexIn(sourceNames)).getOrElse(0));
			} else {
				cmbSourceName.removeAll();
			}
			cmbSourceName.addModifyListener(publishChanges);
			cmbIndex.addModifyListener(publishChanges);
		}

		/**
		 * An item is repeatable when it, or any field group or field reached upward through
		 * getParentRecord, repeats. The walk ends at null or at any other item type, which counts
		 * as not repeating. A non-repeating field whose parent group repeats is repeatable.
		 */
		private static final Predicate<TemplateItem> isRepeatable = new Predicate<TemplateItem>() {
			@Override public boolean apply(@Nullable TemplateItem input) {
				boolean repeating;
				if (input instanceof FieldGroup) {
					FieldGroup fg = (FieldGroup) input;
					repeating = fg.isRepeatingField() || isRepeatable.apply(fg.getParentRecord());
				} else if (input instanceof Field) {
					Field f = (Field) input;
					repeating = f.isRepeatingField() || isRepeatable.apply(f.getParentRecord());
				} else {
					repeating = false;
				}
				return repeating;
			}
		};

		/**
		 * Stacks the index composite, the source-name composite and the tree top to bottom, each
		 * spanning the full width.
		 */
		@Override public void layoutWidgets() {

			FormAttachment top = new FormAttachment(0, 0);
			indexComposite.setLayoutData(getPosition(top));
			top = new FormAttachment(indexComposite);
			sourceNameComposite.setLayoutData(getPosition(top));
			top = new FormAttachment(sourceNameComposite);
			tree.setLayoutData(getPosition(top));
			layout(true);
		}

		private FormData getPosition(FormAttachment top) {
			FormData data = new FormData();
			data.top = top;
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			return data;
		}
	}

	/**
	 * Creates the data source composite and attaches it below the given control.
	 */
	private Mapping1DataSourceComposite createDataSourceComposite(Composite parent,
			Control top, final boolean forMappingOne) {
		
		// Seeds the editor from the condition through MappingDataGenerator, with forMappingOne
		// choosing which side of the condition is read, and saves each published change back to
		// the same side. The composite sits 6 pixels below top and spans the parent's width.
		Option<MappingData> mapping = MappingDataGenerator.getMappingData(outboundCondition,
				selectedCondition, forMappingOne);
		Mapping1DataSourceComposite compositeDataSource = new Mapping1DataSourceComposite(parent, mapping);
		compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>>() {
			@Override
			public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
				saveMapping(newValue, forMappingOne);
			}
		});
		FormData data = new FormData();
		data.top = new FormAttachment(top, 6);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		compositeDataSource.setLayoutData(data);
		return compositeDataSource;
	}

	/**
	 * Take an incoming set of mapping data and persist it to the selected condition.
	 * @param newValue The new value to save.
	 * @param forMappingOne Whether the mapping belongs to mapping 1 or mapping 2.
	 */
	private void saveMapping(Option<MappingData> newValue, boolean forMappingOne) {
		// The side's old fields are cleared first so nothing from a previous source type remains.
		// The tree item shows the question icon until a mapping is written; for None it stays,
		// marking the condition as unmapped. Each mapping writes into selectedCondition with a
		// fresh ConditionalFields. selectedTreeItem must be set.
		Log.debug(getClass(), "Received mapping: " + newValue.toString());
		removeMapping(forMappingOne);
		selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
		for (MappingData mapping : newValue) {
			mapping.map(selectedCondition, new ConditionalFields(), forMappingOne);
			selectedTreeItem.setImage(ImageManager.imgRecordMapping16);
		}
	}

	/**
	 * Clears the fields a mapping writes for one side. Side 1 also clears the two
	 * variable-collection fields; the side-2 branch clears none of that kind.
	 */
	public void removeMapping(boolean forMappingOne) {
		if (forMappingOne) {
			selectedCondition.setParentString(null);
			selectedCondition.setMapName(null);
			selectedCondition.setRecordType(null);
			selectedCondition.setMappedFromXMLAttribute(false);
			selectedCondition.setMapRepetitionIndex(null);
			selectedCondition.setVariableCollectionAction1(null);
			selectedCondition.setVariableCollectionIndex1(null);
		} else {
			selectedCondition.setParentString2(null);
			selectedCondition.setMapName2(null);
			selectedCondition.setRecordType2(null);
			selectedCondition.setMappedFromXMLAttribute2(false);
			selectedCondition.setMapRepetitionIndex2(null);
		}
	}
}
