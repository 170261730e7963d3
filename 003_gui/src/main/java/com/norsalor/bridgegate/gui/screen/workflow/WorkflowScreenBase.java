/*
 * Builds and drives an SWT editor for the conditions of one workflow item: a scrollable tab page
 * with a tree of conditions at the top and, below it, a panel showing either a single-condition
 * form or a compound AND/OR form for the selected tree entry. createConditionProperties must run
 * first; it stores the item and its condition list, builds the form, fills the tree and selects
 * the top entry, which makes setConditionTreeSelection rebuild and fill the lower panel. In the
 * single form, each combo handler clears the dependent values on the shared selectedCondition,
 * refills the next combo through WorkflowController and writes the choice back. Visibility of
 * mapping 2, the pattern rows and the dependency timeout is recomputed after each change, then
 * resizeScrollBars remeasures the content.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.RegularExpressionDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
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
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * WorkflowScreenBase is a UI screen for setting properties for workflow item
 * conditions.
 */
public abstract class WorkflowScreenBase {

	/**
	 * The workflow item whose conditions are edited. createConditionProperties sets it, and it is
	 * read later to pick the vertical offset of the Conditions label and to choose which record
	 * types both mapping sections offer.
	 */
	protected com.norsalor.bridgegate.workflow.WorkflowItem wfItem;

	/**
	 * Workflow items resolved from the names chosen in mapping 1 and mapping 2.
	 * Utils.getCoreMapName and Utils.getLocalizedMapName use them to convert between displayed and
	 * stored session variable names. They are null when the chosen name matches no item, as with a
	 * workflow statistics entry.
	 */
	protected WorkflowItem selectedWfItem1;
	protected WorkflowItem selectedWfItem2;
	/**
	 * The Condition stored as data on the selected tree item. Nearly every handler reads or writes
	 * it. It is null only while the tree has no selection, and most handlers assume it is set.
	 */
	protected Condition selectedCondition;
	/**
	 * Top-level Condition objects of wfItem, in an untyped list. populateConditionTree turns each
	 * one into a root tree entry in list order.
	 */
	protected ArrayList condList;

	/**
	 * Holds exactly one content panel at a time, either singleCondComposite or
	 * compoundCondComposite. Both panels are disposed and rebuilt each time a different tree item
	 * is selected, so the widget fields below always point to the newest controls.
	 */
	protected ViewForm mainViewForm;
	public Composite mainComposite;
	protected Composite singleCondComposite, compoundCondComposite;

	protected Tree conditionTree;
	/**
	 * The tree item whose condition is currently shown. setConditionTreeSelection compares it by
	 * identity to skip rebuilding when the same item is selected again. The name field and the
	 * AND/OR radios rewrite its text.
	 */
	protected TreeItem selectedTreeItem;
	protected Text txtConditionName;
	protected Label lblConditionName;
	protected Label lblCondition;

	protected Label lblHeadingMapping1;
	protected Label lblSourceRecordName1;
	protected Label lblWorkflowItem1;
	protected Label lblOutboundCondition1;
	protected Label lblSourceFieldName1;

	protected Combo cmbSourceRecordName1;
	protected Combo cmbWorkflowItem1;
	protected Combo cmbOutboundCondition1;
	protected Combo cmbSourceFieldName1;
	protected Button btnSessionWizard1;
	protected Button btnSessionWizard2;

	protected Label lblHeadingMapping2;
	protected Label lblSourceRecordName2;
	protected Label lblWorkflowItem2;
	protected Label lblOutboundCondition2;
	protected Label lblSourceFieldName2;
	protected Label lblConstantValue;

	protected Combo cmbSourceRecordName2;
	protected Combo cmbWorkflowItem2;
	protected Combo cmbOutboundCondition2;
	protected Combo cmbSourceFieldName2;
	protected Text txtConstantValue;
	protected Text txtInboundDatePattern2;
	/**
	 * txtWfitmDependTimeout takes the dependency timeout. It is visible only while record type 1
	 * is the workflow item dependency type; enableDisableForWfitemDependency swaps it with the
	 * operator row.
	 */
	protected Text txtPattern, txtWfitmDependTimeout;
	protected Button btnRegExpression;
	protected Button btnInboundDatePattern2;
	protected Button btnPattern;
	protected Button btnWfitmDependTimeout;
	protected Label lblOperator;
	protected Label lblLine1;
	protected Label lblLine2;
	protected Label lblInboundDatePattern2;
	protected Label lblPattern;
	protected Label lblWfitmDependTimeout;
	protected Combo cmbOperator;
	protected Button btnNot;
	protected Button btnIgnoreCase;
	protected Button btnTrim;

	protected Label lblSelectOperator;
	protected Label lblCompoundOperator;
	protected Button btnAnd;
	protected Button btnOr;

	/**
	 * Scrolls mainComposite. resizeScrollBars replaces its minimum size with the measured content
	 * size after layout changes.
	 */
	ScrolledComposite scroller;

	protected String sessWorkflowName;

	/**
	 * Parent composite given to createConditionProperties. resizeScrollBars lays it out again
	 * before measuring the content.
	 */
	Composite tabFolder;

	/**
	 * Creates a Composite with the properties for a workflow item condition
	 * placed on a TabFolder.
	 */
	protected void createConditionProperties(Composite _tabFolder, TabItem tabItem, WorkflowItem item) {
		// wfItem must be set before createConditionPropertiesForm, which reads its type to place
		// the first label, and condList before populateConditionTree iterates it.
		wfItem = item;
		condList = wfItem.getConditionList();
		tabFolder = _tabFolder;
		// The scroller gets both scrollbars and a border; mainComposite is its content and uses a
		// FormLayout so every control is positioned by attachments.
		scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		mainComposite = new Composite(scroller, SWT.NONE);

		mainComposite.setLayout(new FormLayout());
		scroller.setContent(mainComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// Below 415 by 505 pixels the scroller shows scrollbars instead of shrinking the form.
		// resizeScrollBars later overwrites this minimum with the measured size of the current
		// content.
		scroller.setMinWidth(415);
		scroller.setMinHeight(505);
		// One page step of the vertical bar moves the content 200 pixels.
		scroller.getVerticalBar().setPageIncrement(200);

		// Each resize of the scroller recomputes the content size, because the content is measured
		// at the scroller's current client width and its height depends on that width.
		scroller.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				resizeScrollBars();
			}
		});

		// The form must exist before the tree is filled: populateConditionTree ends in
		// setConditionTreeSelection, which writes to txtConditionName and sets content on
		// mainViewForm.
		createConditionPropertiesForm();
		// With a null tabItem the scroller stays a child of the tab folder without being bound to
		// any tab.
		if (tabItem != null)
			tabItem.setControl(scroller);

		// Filling the tree also selects its top entry and builds the matching lower panel, so the
		// page opens already showing the first condition.
		populateConditionTree();
		mainComposite.layout(true);

		// Styles are applied after the tree selection so that the controls created while selecting
		// the first condition are styled as well.
		Utils.changeStyles(mainComposite);
	}

	/**
	 * Creates The Left-Side form :
	 * <p>
	 * <lblCondition>Conditions: (label) <br>
	 * <conditionTree>Tree or Component Condition(s) <br>
	 * <lblConditionName>Condition Name: </lblConditionName> (label) <br>
	 * <txtConditionName>Text area to add Condition Name. </txtConditionName>
	 * <br>
	 * <mainViewForm> Composite to hold either single mapping composites or
	 * compound composites </mainViewForm>
	 * <p>
	 */
	protected void createConditionPropertiesForm() {

		// Conditions Heading 
		lblCondition = new Label(mainComposite, SWT.NONE);
		// All visible texts come from LocalizedText keys; the combos below therefore hold
		// localized strings that must be mapped back to keys before comparison.
		lblCondition.setText(LocalizedText.getLocalizedString("LBL_CONDITIONS"));

		// Tree for condition names
		conditionTree = new Tree(mainComposite, SWT.BORDER);
		// The context menu comes from MenubarManager. setConditionTreeSelection enables the menu
		// item at index 3 once any condition is selected.
		conditionTree.setMenu(MenubarManager.getWorkflowConditionMenu(conditionTree));

		// Any Throwable raised while switching conditions is shown in an ExceptionScreen instead
		// of propagating out of the SWT event loop.
		conditionTree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					setConditionTreeSelection();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Label for condition name text field 
		lblConditionName = new Label(mainComposite, SWT.NONE);
		lblConditionName.setText(LocalizedText.getLocalizedString("LBL_CONDITION_NAME"));

		// Text field for condition name 
		txtConditionName = new Text(mainComposite, SWT.BORDER);

		// The name is committed on focus loss, not on each keystroke. A blank or whitespace-only
		// name becomes the localized UNNAMED text in the field, the condition and the tree. The
		// tree text also gets the AND/OR suffix, so a compound AND condition named Orders shows as
		// Orders followed by the localized AND text in parentheses. The handler assumes a
		// condition is selected.
		txtConditionName.addFocusListener(new FocusAdapter() {
			// Lose focus listener on condition name text field 
			public void focusLost(FocusEvent e) {
				try {
					String name = txtConditionName.getText();
					if (name == null || name.trim().equals("")) {
						txtConditionName.setText(LocalizedText.getLocalizedString("UNNAMED"));
						selectedCondition.setName(LocalizedText.getLocalizedString("UNNAMED"));
						selectedTreeItem.setText(LocalizedText.getLocalizedString("UNNAMED") + getAndOrGuiText(selectedCondition));
					} else {
						selectedCondition.setName(name);
						selectedTreeItem.setText(name + getAndOrGuiText(selectedCondition));
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		}); 
		// Composite that may contain a compound condition, or a single condition
		mainViewForm = new ViewForm(mainComposite, SWT.NONE);

		// Positioning and layout of all the fields 
		FormData data = new FormData();
		// Only the first label gets an absolute top offset; everything else is chained below it.
		// ItemList and ErrorHandler items start it at 60 pixels, LoopItem at 140, all other items
		// at 8, which shifts the whole form down by that amount.
		if (wfItem instanceof ItemList || wfItem instanceof ErrorHandler) {
			data = new FormData();
			data.top = new FormAttachment(0, 60);
			data.left = new FormAttachment(0, 10);
			lblCondition.setLayoutData(data);
		} else if (wfItem instanceof LoopItem) {
			data = new FormData();
			data.top = new FormAttachment(0, 140);
			data.left = new FormAttachment(0, 10);
			lblCondition.setLayoutData(data);
		} else {
			data = new FormData();
			data.top = new FormAttachment(0, 8);
			data.left = new FormAttachment(0, 10);
			lblCondition.setLayoutData(data);
		}
		// The condition tree spans the width with 10 pixel margins and is fixed at 50 pixels tall,
		// so deeper trees scroll inside it.
		data = new FormData();
		data.top = new FormAttachment(lblCondition, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 50;
		conditionTree.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(conditionTree, 8);
		data.left = new FormAttachment(0, 10);
		lblConditionName.setLayoutData(data);

		// The name field starts at x = 140, the same column used by every input in the
		// single-condition form, keeping labels and inputs in two aligned columns.
		data = new FormData();
		data.top = new FormAttachment(conditionTree, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -10);
		txtConditionName.setLayoutData(data);

		// mainViewForm fills everything from below the name row to the bottom and right edges of
		// mainComposite, so the single or compound panel gets all remaining space.
		data = new FormData();
		data.top = new FormAttachment(lblConditionName, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		mainViewForm.setLayoutData(data);

		Utils.changeStyles(mainComposite);
	}

	/***************************************************************************
	 * Attached to mainViewForm. Will contain single conditions and all controls
	 * belonging to single conditions.
	 * 
	 * @see #createConditionPropertiesForm()
	 **************************************************************************/
	protected void createSingleCondComposite() {
		// setSingleConditionLayout attaches controls made by all three create methods, so it has
		// to run after them; it also loads the pattern into txtPattern, which must already exist.
		createSingleConditionMainForm();
		createMappingOneComposite();
		createMappingOperatorComposite();
		createMappingTwoComposite();
		setSingleConditionLayout();
		singleCondComposite.layout();
		// Setting the new composite as content replaces whatever panel mainViewForm showed before.
		mainViewForm.setContent(singleCondComposite);
		// The form starts disabled. With no selection it stays that way as an empty placeholder;
		// populateSingleCondition enables it when a condition is shown.
		Utils.enableComposite(singleCondComposite, false);
	}

	/***************************************************************************
	 * Creates the main composite for a single condition.
	 * 
	 * @see #createSingleCondComposite()
	 **************************************************************************/
	protected void createSingleConditionMainForm() {
		// The previous panel is disposed first so its controls and listeners do not stay alive
		// under mainViewForm once the widget fields are reassigned to new controls.
		if (singleCondComposite != null && !singleCondComposite.isDisposed()) {
			singleCondComposite.dispose();
		}
		singleCondComposite = new Composite(mainViewForm, SWT.NONE);
		singleCondComposite.setLayout(new FormLayout());
	}

	/***************************************************************************
	 * Composite for Single Condition - Operator Section
	 * 
	 * @see #createSingleCondComposite()
	 **************************************************************************/
	protected void createMappingOperatorComposite() {
		// Line as seperator

		lblLine1 = new Label(singleCondComposite, SWT.NONE);
		lblLine1.setImage(ImageManager.imgLine);

		// Operator Label
		lblOperator = new Label(singleCondComposite, SWT.NONE);
		lblOperator.setText(LocalizedText.getLocalizedString("LBL_OPERATOR"));

		// The timeout label, field and button are created hidden. enableDisableForWfitemDependency
		// shows them in place of the operator row when record type 1 is the dependency type.
		lblWfitmDependTimeout = new Label(singleCondComposite, SWT.NONE);
		lblWfitmDependTimeout.setText(LocalizedText.getLocalizedString("LBL_WFITEM_DEPEND_TIMEOUT"));

		txtWfitmDependTimeout = new Text(singleCondComposite, SWT.BORDER);
		// The timeout text is stored twice, under WF_ITEM_DEPENDENCY_TIMEOUT in the condition's
		// attribute map and through setWfitemDependTimeout, so both carry the same value. With no
		// selected condition nothing is saved.
		txtWfitmDependTimeout.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent event) {
				if (selectedCondition != null) {
					Map<String, String> condMap = selectedCondition.getAttributeMap();
					condMap.put("WF_ITEM_DEPENDENCY_TIMEOUT", txtWfitmDependTimeout.getText());
					selectedCondition.setWfitemDependTimeout(txtWfitmDependTimeout.getText());
				}
			}
		});
		// This runs after setConditionTreeSelection has set selectedCondition, so the field starts
		// with the new condition's timeout; with no selection it starts empty. The string
		// concatenation turns the getter's result into text.
		txtWfitmDependTimeout.setText((selectedCondition != null) ? ("" + selectedCondition.getWfitemDependTimeout()) : "");

		btnWfitmDependTimeout = new Button(singleCondComposite, SWT.PUSH);
		btnWfitmDependTimeout.setText("...");
		// The wizard receives the timeout field as TXT_REMOTE and the label text as TYPE. The
		// field's text is read right after the wizard's constructor returns and stored in both
		// places, as the focus handler does.
		btnWfitmDependTimeout.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {

				if (selectedCondition != null) {
					Map<String, String> condMap = selectedCondition.getAttributeMap();
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", txtWfitmDependTimeout);
					props.put("TYPE", lblWfitmDependTimeout.getText());
					new WFSessionVarWizard2(props, true);
					condMap.put("WF_ITEM_DEPENDENCY_TIMEOUT", txtWfitmDependTimeout.getText());
					selectedCondition.setWfitemDependTimeout(txtWfitmDependTimeout.getText());
				}
			}
		});
		// Hidden until enableDisableForWfitemDependency decides the dependency row should be
		// shown.
		lblWfitmDependTimeout.setVisible(false);
		txtWfitmDependTimeout.setVisible(false);
		btnWfitmDependTimeout.setVisible(false);

		// Pattern Label
		lblPattern = new Label(singleCondComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

		// Text Field For Entering Manual Patterns
		txtPattern = new Text(singleCondComposite, SWT.BORDER);

		// Listeners
		txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				savePatternSelection();
			}
		});

		// Button for Auto-Selecting Date Expressions
		btnPattern = new Button(singleCondComposite, SWT.PUSH);
		btnPattern.setText("...");
		// The date pattern dialog receives the pattern field and the condition's attribute map.
		// Nothing opens when no condition is selected.
		btnPattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (selectedCondition != null) {
					Map<String, String> condMap = selectedCondition.getAttributeMap();
					new DatePatternBuilderDialog(txtPattern, 9, condMap);
				}
			}
		});

		// Not button
		btnNot = new Button(singleCondComposite, SWT.CHECK);
		btnNot.setText(LocalizedText.getLocalizedString("BTN_NOT"));
		// The NOT flag is written to the condition on every toggle, so no separate save step
		// exists for the checkboxes.
		btnNot.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					selectedCondition.setCompareActionNot(btnNot.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		cmbOperator = new Combo(singleCondComposite, SWT.READ_ONLY | SWT.BORDER);

		// The operator list is the localized compare types with the localized SELECT entry
		// inserted at index 0 as a placeholder. setSourceFieldNameSelection1 and
		// setHeaderValueSelection rebuild this same list, or narrow it to TRUE and FALSE.
		cmbOperator.setItems(getCompareTypes());
		cmbOperator.add(LocalizedText.getLocalizedString("SELECT"), 0);

		cmbOperator.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					// The displayed operator is turned back into a compare type by
					// Condition.getCompareTypeFromLocalizedType; setOperatorSelection then applies
					// getGUIKey so it can compare against keys such as ISNULL and IS_DATE.
					setOperatorSelection(Condition.getCompareTypeFromLocalizedType(cmbOperator.getText()));
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Ignore-case and trim flags are written straight to the condition like NOT;
		// setOperatorSelection later reloads all three checkboxes from the condition.
		btnIgnoreCase = new Button(singleCondComposite, SWT.CHECK);
		btnIgnoreCase.setText(LocalizedText.getLocalizedString("BTN_IGNORE_CASE"));
		btnIgnoreCase.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					selectedCondition.setCompareActionIgnoreCase(btnIgnoreCase.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnTrim = new Button(singleCondComposite, SWT.CHECK);
		btnTrim.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrim.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					selectedCondition.setCompareActionTrim(btnTrim.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// A second separator image closes the operator section below the pattern row.
		lblLine2 = new Label(singleCondComposite, SWT.NONE);
		lblLine2.setImage(ImageManager.imgLine);

		Utils.changeStyles(singleCondComposite);
	}

	/***************************************************************************
	 * Returns the localized compare types shown in the operator combo.
	 * 
	 * @see #createSingleCondComposite()
	 **************************************************************************/
	protected String[] getCompareTypes() {
		// Subclasses can override this to offer a different operator list; it is used when the
		// combo is built and whenever the full list is restored.
		return Condition.getLocalizedCompareTypes();
	}

	/***************************************************************************
	 * Lays out the controls of a single condition.
	 * 
	 * @see #createSingleCondComposite()
	 **************************************************************************/
	protected void setSingleConditionLayout() {
		// The layout uses two columns: labels at x = 10 and inputs from x = 140 to 10 pixels from
		// the right. Each row attaches 8 pixels below the label of the row above it.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 15);
		data.left = new FormAttachment(0, 10);
		lblHeadingMapping1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblHeadingMapping1, 8);
		data.left = new FormAttachment(0, 10);
		lblSourceRecordName1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblHeadingMapping1, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -10);
		cmbSourceRecordName1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(0, 10);
		lblWorkflowItem1.setLayoutData(data);

		// The workflow item combo ends 40 pixels from the right edge; the "..." wizard button
		// fills the gap, starting 1 pixel after the combo.
		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -40);
		cmbWorkflowItem1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(cmbWorkflowItem1, 1);
		data.right = new FormAttachment(100, -10);
		btnSessionWizard1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 10);
		lblOutboundCondition1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -10);
		cmbOutboundCondition1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 10);
		lblSourceFieldName1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -10);
		cmbSourceFieldName1.setLayoutData(data);

		// Separator Line
		data = new FormData();
		// The first separator sits 16 pixels below the last mapping 1 row and spans the width with
		// 5 pixel margins.
		data.top = new FormAttachment(lblSourceFieldName1, 16);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		lblLine1.setLayoutData(data);

		// The timeout row and the operator row share the same top attachment.
		// enableDisableForWfitemDependency shows only one of them at a time, so they never overlap
		// visibly.
		data = new FormData();
		data.top = new FormAttachment(lblLine1, 6);
		data.left = new FormAttachment(0, 10);
		lblWfitmDependTimeout.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLine1, 6);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -40);
		txtWfitmDependTimeout.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLine1, 6);
		data.left = new FormAttachment(txtWfitmDependTimeout, 2);
		data.right = new FormAttachment(100, -7);
		data.height = 24;
		btnWfitmDependTimeout.setLayoutData(data);

		// Operators
		data = new FormData();
		data.top = new FormAttachment(lblLine1, 6);
		data.left = new FormAttachment(0, 10);
		lblOperator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLine1, 6);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -10);
		cmbOperator.setLayoutData(data);

		// The NOT checkbox has no left attachment; its right edge sits 5 pixels left of the
		// operator combo, inside the gap after the Operator label.
		data = new FormData();
		data.top = new FormAttachment(lblLine1, 8);
		data.right = new FormAttachment(cmbOperator, -5);
		btnNot.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbOperator, 3);
		data.left = new FormAttachment(0, 140);
		btnIgnoreCase.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbOperator, 3);
		data.left = new FormAttachment(btnIgnoreCase, 8);
		btnTrim.setLayoutData(data);

		// Pattern Label And Text Field
		data = new FormData();
		// The pattern row starts 24 pixels below the operator combo to leave room for the checkbox
		// line. Its button sits 2 pixels higher, at 22, and has a fixed height of 24.
		data.top = new FormAttachment(cmbOperator, 24);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbOperator, 24);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);

		// Pattern Button
		data = new FormData();
		data.top = new FormAttachment(cmbOperator, 22);
		data.left = new FormAttachment(txtPattern, 2);
		data.right = new FormAttachment(100, -7);
		data.height = 24;
		btnPattern.setLayoutData(data);

		// Separator Line
		data = new FormData();
		// The second separator attaches to txtPattern even while the pattern row is hidden, so
		// that row's space stays reserved.
		data.top = new FormAttachment(txtPattern, 4);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		lblLine2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLine2, 8);
		data.left = new FormAttachment(0, 10);
		lblHeadingMapping2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblHeadingMapping2, 8);
		data.left = new FormAttachment(0, 10);
		lblSourceRecordName2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblHeadingMapping2, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -10);
		cmbSourceRecordName2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName2, 8);
		data.left = new FormAttachment(0, 10);
		lblWorkflowItem2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName2, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -40);
		cmbWorkflowItem2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName2, 8);
		data.left = new FormAttachment(cmbWorkflowItem2, 1);
		data.right = new FormAttachment(100, -10);
		btnSessionWizard2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem2, 8);
		data.left = new FormAttachment(0, 10);
		lblOutboundCondition2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem2, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -10);
		cmbOutboundCondition2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition2, 8);
		data.left = new FormAttachment(0, 10);
		lblSourceFieldName2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition2, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -10);
		cmbSourceFieldName2.setLayoutData(data);

		// The constant value row and the inbound date pattern row follow mapping 2's source field
		// row. Both reserve space even when hidden; their "..." buttons are 20 pixels tall.
		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName2, 8);
		data.left = new FormAttachment(0, 10);
		lblConstantValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName2, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -40);
		txtConstantValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName2, 8);
		data.left = new FormAttachment(txtConstantValue, 0);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnRegExpression.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConstantValue, 8);
		data.left = new FormAttachment(0, 10);
		lblInboundDatePattern2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConstantValue, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -40);
		txtInboundDatePattern2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConstantValue, 8);
		data.left = new FormAttachment(txtInboundDatePattern2, 0);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnInboundDatePattern2.setLayoutData(data);

		// Pattern Layout
		loadPatternSelection();

	}

	/***************************************************************************
	 * Loads the pattern of the selected condition into the pattern field,
	 * defaulting to MM/dd/yy.
	 * 
	 * @see #createSingleCondComposite()
	 **************************************************************************/
	private void loadPatternSelection() {
		if (selectedCondition != null) {

			// A condition without a pattern gets MM/dd/yy. The value is written back right away,
			// so the condition always holds a pattern once its single form has been built.
			String pattern = (selectedCondition.getPattern() != null) ? (selectedCondition.getPattern()) : ("MM/dd/yy");

			// Display the localized name of the pattern in the text field
			txtPattern.setText(LocalizedText.getLocalizedString(pattern, Locale.getDefault(), false));
			selectedCondition.setPattern(pattern);
		}
	}

	/***************************************************************************
	 * Saves the pattern field to the selected condition.
	 * 
	 * @see #createSingleCondComposite()
	 **************************************************************************/
	private void savePatternSelection() {
		if (selectedCondition == null)
			return;

		// The field text is stored as typed, under PATTERN in the attribute map and through
		// setPattern; it is not mapped back from a localized form.
		Map<String, String> condMap = selectedCondition.getAttributeMap();
		condMap.put("PATTERN", txtPattern.getText());
		selectedCondition.setPattern(txtPattern.getText()); 
	} 

	/***************************************************************************
	 * Populates the single composite first mapping section box consisting of:
	 * lblHeadingMapping1, lblSourceRecordName1, cmbSourceRecordName1,
	 * lblWorkflowItem1, cmbWorkflowItem1, btnSessionWizard1, lblOutboundCondition1,
	 * cmbOutboundCondition1, lblSourceFieldName1, cmbSourceFieldName1.
	 * 
	 * @see #createSingleCondComposite()
	 **************************************************************************/
	protected void createMappingOneComposite() {
		// Mapping 1's heading is empty, while mapping 2 gets a numbered heading from
		// setMappingTwoLabel.
		lblHeadingMapping1 = new Label(singleCondComposite, SWT.NONE);
		lblHeadingMapping1.setText("");

		lblSourceRecordName1 = new Label(singleCondComposite, SWT.NONE);
		lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

		cmbSourceRecordName1 = new Combo(singleCondComposite, SWT.READ_ONLY | SWT.BORDER);

		// Record types come from wfItem.getCompareFromTypes, with the flag true for ErrorHandler
		// items. They are sorted case-insensitively in place before display.
		cmbSourceRecordName1.setItems(sort(wfItem.getCompareFromTypes(wfItem instanceof ErrorHandler)));

		// When exactly one concurrent item is available, the workflow item dependency record type
		// is removed from the list. SWT's Combo.remove(String) throws IllegalArgumentException if
		// that entry is absent; the catch prints the trace and keeps the list as is.
		if (WorkflowController.getAvailableConcurrentItems().length == 1) {
			try {
				cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("WF_ITEM_DEPENDENCY"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Changing the record type first clears mapping 1's workflow item name, id, outbound name
		// and map name. The displayed localized type is then turned back into its key, because
		// setSourceRecordNameSelection1 compares against keys such as SESSION_DATA.
		cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					selectedCondition.setWfItemName1(null);
					selectedCondition.setWfItemId1(null);
					selectedCondition.setOutboundName1(null);
					selectedCondition.setMapName(null);

					setSourceRecordNameSelection1(LocalizedText.getGUIKey(cmbSourceRecordName1.getText(), false));

				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblWorkflowItem1 = new Label(singleCondComposite, SWT.NONE);
		lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));

		// The workflow item combo is editable, unlike the record type combo, so its text may also
		// be typed or set to a combined called-workflow name.
		cmbWorkflowItem1 = new Combo(singleCondComposite, SWT.BORDER);
		// Picking a workflow item resets the outbound and field combos and clears mapping 1's item
		// name, id, outbound and map name. A placeholder choice (EMPTY_COMBO or SELECT) leaves the
		// field combo disabled with one placeholder entry; a real name goes to
		// onWorkflowItemSelection1.
		cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					lblOutboundCondition1.setEnabled(false);
					cmbOutboundCondition1.removeAll();
					cmbOutboundCondition1.setEnabled(false);
					cmbSourceFieldName1.removeAll();
					selectedCondition.setWfItemName1(null);
					selectedCondition.setWfItemId1(null);
					selectedCondition.setOutboundName1(null);
					selectedCondition.setMapName(null);

					String wfItemName = cmbWorkflowItem1.getText();

					if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {

						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));

						lblSourceFieldName1.setEnabled(false);
						cmbSourceFieldName1.setEnabled(false);
						return;
					}

					onWorkflowItemSelection1(wfItemName);

				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		cmbWorkflowItem1.addFocusListener(new FocusAdapter() {
		});

		btnSessionWizard1 = new Button(singleCondComposite, SWT.PUSH);
		btnSessionWizard1.setText("...");
		btnSessionWizard1.setEnabled(false);
		// The session variable wizard gets the condition, OBJECT_PARAM "1" for mapping 1, the
		// field, workflow item and outbound combos, and this screen as BASE_CLASS. The button is
		// enabled only for the CALL_WORKFLOW_DATA record type.
		btnSessionWizard1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				HashMap map = new HashMap();
				map.put("SOURCE", "OUTBOUND");
				// The map is built before this check, but with no selected condition the wizard
				// does not open.
				if (selectedCondition == null)
					return;
				map.put("OBJECT", selectedCondition);
				map.put("OBJECT_PARAM", "1");
				map.put("CALL_WORKFLOW_FLAG", true);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
				map.put("TXT_OUTBOUND", cmbOutboundCondition1);
				map.put("BASE_CLASS", WorkflowScreenBase.this);

				new WFSessionVarWizard1(map);
			}
		});

		// The outbound row starts disabled; onWorkflowItemSelection1 enables it only when the
		// chosen item is a Translate.
		lblOutboundCondition1 = new Label(singleCondComposite, SWT.NONE);
		lblOutboundCondition1.setEnabled(false);
		lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));

		cmbOutboundCondition1 = new Combo(singleCondComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbOutboundCondition1.setEnabled(false);

		// Changing the outbound name clears the stored outbound and map name and empties the field
		// combo. A placeholder leaves a single EMPTY_COMBO entry; a real name goes to
		// setOutboundSelection1 to load that outbound's session variables.
		cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					selectedCondition.setOutboundName1(null);
					selectedCondition.setMapName(null);
					cmbSourceFieldName1.removeAll();

					String outbound = cmbOutboundCondition1.getText();

					if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {

						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						return;
					}

					setOutboundSelection1(outbound);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		cmbOutboundCondition1.addFocusListener(new FocusAdapter() { 
		});

		lblSourceFieldName1 = new Label(singleCondComposite, SWT.NONE);
		lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
		// Initially field is disabled
		lblSourceFieldName1.setEnabled(false);

		// The field combo is editable and starts disabled with only the EMPTY_COMBO placeholder,
		// until a record type or workflow item fills it.
		cmbSourceFieldName1 = new Combo(singleCondComposite, SWT.BORDER);
		cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		// Initially field is disabled
		cmbSourceFieldName1.setEnabled(false);

		// The displayed field name is localized and must be turned into a core map name before
		// storing. For SESSION_DATA the conversion is relative to the item named in the workflow
		// item combo; other record types, except CALL_WORKFLOW_DATA, use the item-free conversion.
		// Placeholders store nothing.
		cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					selectedCondition.setMapName(null);
					String mapName = cmbSourceFieldName1.getText();

					if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || mapName.equals(LocalizedText.getLocalizedString("SELECT"))) {
						return;
					}

					if (LocalizedText.getLocalizedString("SESSION_DATA").equals(cmbSourceRecordName1.getText())) {
						String wfItemName = cmbWorkflowItem1.getText();
						selectedWfItem1 = WorkflowController.getWfItemByName(wfItemName);
						mapName = Utils.getCoreMapName(mapName, selectedWfItem1);
					} else if (LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA").equals(cmbSourceRecordName1.getText())) {
						String wfItemName = cmbWorkflowItem1.getText();

						// For called workflows the combo shows the called workflow name and the
						// item name joined by a backslash; everything up to and including the
						// first backslash is dropped, so Billing\Translate1 resolves as
						// Translate1.
						if (wfItemName.indexOf("\\") > -1) {
							wfItemName = wfItemName.substring(wfItemName.indexOf("\\") + "\\".length());
						}
						selectedWfItem1 = WorkflowController.getWfItemByName(wfItemName);
						mapName = Utils.getCoreMapName(mapName, selectedWfItem1);
					} else {
						mapName = Utils.getCoreMapName(mapName);
					}

					selectedCondition.setMapName(mapName);
					setSourceFieldNameSelection1(mapName);

				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Losing focus repeats the selection handler's conversion so that a typed field name is
		// also stored. The two handlers hold the same logic and must be changed together.
		cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent fe) {
				try {
					selectedCondition.setMapName(null);

					String mapName = cmbSourceFieldName1.getText();

					if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || mapName.equals(LocalizedText.getLocalizedString("SELECT"))) {
						return;
					}

					if (LocalizedText.getLocalizedString("SESSION_DATA").equals(cmbSourceRecordName1.getText())) {
						String wfItemName = cmbWorkflowItem1.getText();
						selectedWfItem1 = WorkflowController.getWfItemByName(wfItemName);
						mapName = Utils.getCoreMapName(mapName, selectedWfItem1);
					} else if (LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA").equals(cmbSourceRecordName1.getText())) {
						String wfItemName = cmbWorkflowItem1.getText();

						if (wfItemName.indexOf("\\") > -1) {
							wfItemName = wfItemName.substring(wfItemName.indexOf("\\") + "\\".length());
						}
						selectedWfItem1 = WorkflowController.getWfItemByName(wfItemName);
						mapName = Utils.getCoreMapName(mapName, selectedWfItem1);
					} else {
						mapName = Utils.getCoreMapName(mapName);
					}

					selectedCondition.setMapName(mapName);
					setSourceFieldNameSelection1(mapName);

				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

	}

	/***************************************************************************
	 * Populates the single composite second mapping section box.
	 * 
	 * @see #createSingleCondComposite()
	 **************************************************************************/
	protected void createMappingTwoComposite() {
		lblHeadingMapping2 = new Label(singleCondComposite, SWT.NONE);
		// The heading comes from setMappingTwoLabel, which subclasses can override.
		setMappingTwoLabel();

		lblSourceRecordName2 = new Label(singleCondComposite, SWT.NONE);
		lblSourceRecordName2.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

		cmbSourceRecordName2 = new Combo(singleCondComposite, SWT.READ_ONLY | SWT.BORDER);

		// Record types for mapping 2 come from the overridable getMappingTwoCompareTypes and are
		// sorted case-insensitively.
		cmbSourceRecordName2.setItems(sort(getMappingTwoCompareTypes()));
		// Changing mapping 2's record type also clears the compare value, because the constant
		// value belongs to mapping 2 and would otherwise carry over to the new type.
		cmbSourceRecordName2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					selectedCondition.setWfItemName2(null);
					selectedCondition.setWfItemId2(null);
					selectedCondition.setOutboundName2(null);
					selectedCondition.setMapName2(null);
					selectedCondition.setCompareValue(null);

					setSourceRecordNameSelection2(LocalizedText.getGUIKey(cmbSourceRecordName2.getText(), false));
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblWorkflowItem2 = new Label(singleCondComposite, SWT.NONE);
		lblWorkflowItem2.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));

		cmbWorkflowItem2 = new Combo(singleCondComposite, SWT.BORDER);
		// Picking a workflow item resets mapping 2's outbound and field combos and clears its item
		// name, outbound and map name. Placeholders leave the field combo disabled with one
		// placeholder entry; a real name goes to onWorkflowItemSelection2.
		cmbWorkflowItem2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					lblOutboundCondition2.setEnabled(false);
					cmbOutboundCondition2.removeAll();
					cmbOutboundCondition2.setEnabled(false);
					cmbSourceFieldName2.removeAll();
					selectedCondition.setWfItemName2(null);
					selectedCondition.setOutboundName2(null);
					selectedCondition.setMapName2(null);

					String wfItemName = cmbWorkflowItem2.getText();

					if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {

						cmbSourceFieldName2.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName2.setText(cmbSourceFieldName2.getItem(0));

						lblSourceFieldName2.setEnabled(false);
						cmbSourceFieldName2.setEnabled(false);
						return;
					}
					onWorkflowItemSelection2(wfItemName);

				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnSessionWizard2 = new Button(singleCondComposite, SWT.PUSH);
		btnSessionWizard2.setText("...");
		btnSessionWizard2.setEnabled(false);
		// Same wizard as mapping 1 but with OBJECT_PARAM "2" and mapping 2's combos; enabled only
		// for the CALL_WORKFLOW_DATA record type.
		btnSessionWizard2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				HashMap map = new HashMap();
				map.put("SOURCE", "OUTBOUND");

				if (selectedCondition == null)
					return;
				map.put("OBJECT", selectedCondition);
				map.put("OBJECT_PARAM", "2");
				map.put("CALL_WORKFLOW_FLAG", true);
				map.put("TXT_REMOTE", cmbSourceFieldName2);
				map.put("TXT_REMOTE_PARENT", cmbWorkflowItem2);
				map.put("TXT_OUTBOUND", cmbOutboundCondition2);
				map.put("BASE_CLASS", WorkflowScreenBase.this);

				new WFSessionVarWizard1(map);
			}
		});

		// Mapping 2's outbound row also starts disabled and is enabled only for Translate items in
		// onWorkflowItemSelection2.
		lblOutboundCondition2 = new Label(singleCondComposite, SWT.NONE);
		lblOutboundCondition2.setEnabled(false);
		lblOutboundCondition2.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));

		cmbOutboundCondition2 = new Combo(singleCondComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbOutboundCondition2.setEnabled(false);
		// Mirrors mapping 1's outbound handler: clear outbound and map name 2, empty the field
		// combo, then either show the placeholder or load the outbound's variables.
		cmbOutboundCondition2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					selectedCondition.setOutboundName2(null);
					selectedCondition.setMapName2(null);
					cmbSourceFieldName2.removeAll();

					String outbound = cmbOutboundCondition2.getText();

					if (outbound.equals(
							LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {

						cmbSourceFieldName2.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName2.setText(cmbSourceFieldName2.getItem(0));
						return;
					}
					setOutboundSelection2(outbound);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblSourceFieldName2 = new Label(singleCondComposite, SWT.NONE);
		lblSourceFieldName2.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
		lblSourceFieldName2.setEnabled(false);

		cmbSourceFieldName2 = new Combo(singleCondComposite, SWT.BORDER);
		cmbSourceFieldName2.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbSourceFieldName2.setEnabled(false);
		// Selection and focus loss both clear map name 2 and pass the displayed text to
		// setSourceFieldNameSelection2, which skips placeholders and stores the core name.
		cmbSourceFieldName2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event evt) {
				try {
					selectedCondition.setMapName2(null);
					setSourceFieldNameSelection2(cmbSourceFieldName2.getText());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		cmbSourceFieldName2.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent fe) {
				try {
					selectedCondition.setMapName2(null);
					setSourceFieldNameSelection2(cmbSourceFieldName2.getText());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// The constant value row is hidden until mapping 2's record type is CONSTANT and the
		// operator compares against a value.
		lblConstantValue = new Label(singleCondComposite, SWT.NONE);
		lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_VALUE"));
		lblConstantValue.setVisible(false);

		txtConstantValue = new Text(singleCondComposite, SWT.BORDER);
		txtConstantValue.setVisible(false);
		// SWT fires Modify on every change, including setText from code, so the compare value
		// always follows the field. Empty text is stored as null. When
		// setSourceRecordNameSelection2 loads the stored value into the field, this handler writes
		// the same value back.
		txtConstantValue.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				try {
					if (selectedCondition == null)
						return;
					String value = txtConstantValue.getText();
					if (value.equals(""))
						value = null;
					selectedCondition.setCompareValue(value);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		// Losing focus stores the value again, with empty text again becoming null.
		txtConstantValue.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					String value = txtConstantValue.getText();
					if (value.equals(""))
						value = null;
					selectedCondition.setCompareValue(value);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnRegExpression = new Button(singleCondComposite, SWT.PUSH);
		btnRegExpression.setEnabled(false);
		btnRegExpression.setText("...");
		btnRegExpression.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					// The regular expression dialog edits txtConstantValue directly. The value
					// reaches the condition through that field's modify handler.
					new RegularExpressionDialog(txtConstantValue, null, RegularExpressionDialog.GENERAL_USE, null);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// The inbound date pattern row is shown or hidden by enableDisableInboundPattern2,
		// depending on mapping 2's record type and the operator.
		lblInboundDatePattern2 = new Label(singleCondComposite, SWT.NONE);
		lblInboundDatePattern2.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));

		// Text Field For Entering Manual Patterns
		txtInboundDatePattern2 = new Text(singleCondComposite, SWT.BORDER);

		// Listeners
		txtInboundDatePattern2.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveInboundPatternSelection2();
			}
		});

		// Button for Auto-Selecting Date Expressions
		btnInboundDatePattern2 = new Button(singleCondComposite, SWT.PUSH);
		btnInboundDatePattern2.setText("...");
		// Opens the same date pattern dialog as the pattern row, this time bound to the inbound
		// date pattern field.
		btnInboundDatePattern2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (selectedCondition != null) {
					Map<String, String> condMap = selectedCondition.getAttributeMap();
					new DatePatternBuilderDialog(txtInboundDatePattern2, 9, condMap);
				}
			}
		});

		Utils.changeStyles(singleCondComposite);

	}

	/***************************************************************************
	 * Sets the heading of the second mapping section.
	 * 
	 * @see #createSingleCondComposite()
	 **************************************************************************/
	protected void setMappingTwoLabel() {
		// The heading is the localized LBL_MAPPING text followed by " 2"; subclasses may replace
		// it.
		lblHeadingMapping2.setText(LocalizedText.getLocalizedString("LBL_MAPPING") + " 2");
	}

	/***************************************************************************
	 * Returns the record types available for the second mapping.
	 * 
	 * @see #createSingleCondComposite()
	 **************************************************************************/
	protected String[] getMappingTwoCompareTypes() {
		// The ErrorHandler flag is passed as the first argument, as with mapping 1's
		// getCompareFromTypes.
		return wfItem.getCompareToTypes((wfItem instanceof ErrorHandler), false);
	}

	/***************************************************************************
	 * Composite for Compound Condition
	 * 
	 * @see #createConditionPropertiesForm()
	 **************************************************************************/
	private void createCompoundCondComposite() {
		// Compound Condition Select Operators
		if (compoundCondComposite != null && !compoundCondComposite.isDisposed()) {
			// The previous compound panel is disposed before a new one replaces it, like the
			// single-condition panel.
			compoundCondComposite.dispose();
		}
		compoundCondComposite = new Composite(mainViewForm, SWT.NONE);
		compoundCondComposite.setLayout(new FormLayout());

		// Compound Condition Select Operators Label
		lblSelectOperator = new Label(compoundCondComposite, SWT.CENTER);
		lblSelectOperator.setText(LocalizedText.getLocalizedString("LBL_SEL_OPER_FOR_COND_CONTAINED_WITHIN_COMP_COND"));

		lblCompoundOperator = new Label(compoundCondComposite, SWT.LEFT);
		lblCompoundOperator.setText(LocalizedText.getLocalizedString("LBL_COMP_OPER"));

		btnAnd = new Button(compoundCondComposite, SWT.RADIO);
		btnAnd.setText(LocalizedText.getLocalizedString("BTN_AND"));
		// SWT sends Selection to the radio being cleared as well as the one being set, so the
		// getSelection guard lets only the newly selected button act. It stores AND as the child
		// operator, refreshes the tree text and sets AND as the operator of every direct child;
		// deeper levels stay unchanged.
		btnAnd.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					if (!btnAnd.getSelection())
						return;
					selectedCondition.setChildOperator("AND");
					selectedTreeItem.setText(txtConditionName.getText() + getAndOrGuiText(selectedCondition));

					// Need to change the low tier children
					for (int i = 0; i < selectedCondition.getConditionList().size(); i++) {
						Condition innerCond = selectedCondition.getConditionList().get(i);
						innerCond.setOperator("AND");
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnOr = new Button(compoundCondComposite, SWT.RADIO);
		btnOr.setText(LocalizedText.getLocalizedString("BTN_OR"));
		// Same as the AND radio but with OR; each direct child's operator follows the compound
		// condition's child operator.
		btnOr.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					if (!btnOr.getSelection())
						return;
					selectedCondition.setChildOperator("OR");
					selectedTreeItem.setText(txtConditionName.getText() + getAndOrGuiText(selectedCondition));

					// Need to change the low tier children
					for (int i = 0; i < selectedCondition.getConditionList().size(); i++) {
						Condition innerCond = selectedCondition.getConditionList().get(i);
						innerCond.setOperator("OR");
					}

				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// The prompt label spans the top. The operator label is indented to x = 30, with OR and
		// then AND to its right, each 8 pixels apart.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 15);
		data.left = new FormAttachment(0, 10);
		lblSelectOperator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSelectOperator, 8);
		data.left = new FormAttachment(0, 30);
		lblCompoundOperator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSelectOperator, 8);
		data.left = new FormAttachment(lblCompoundOperator, 8);
		btnOr.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSelectOperator, 8);
		data.left = new FormAttachment(btnOr, 8);
		btnAnd.setLayoutData(data);

		compoundCondComposite.layout();
		mainViewForm.setContent(compoundCondComposite);
		Utils.changeStyles(compoundCondComposite);
	}

	/***************************************************************************
	 * Fills Conditions: with the controller's ArrayList condList in a workflow
	 * item group.
	 * 
	 * @see #createConditionPropertiesForm()
	 **************************************************************************/
	protected void populateConditionTree() {
		// Each top-level Condition becomes a root tree item carrying the condition as data; a null
		// name shows as empty text.
		Iterator itr = condList.iterator();

		while (itr.hasNext()) {
			Condition cond = (Condition) itr.next();
			TreeItem item = new TreeItem(conditionTree, SWT.NONE);
			item.setData(cond);
			item.setText((cond.getName() != null) ? (cond.getName()) : (""));

			// A condition with children gets the compound icon and its subtree is built first. The
			// AND/OR suffix is then appended to the bare name.
			if (cond.getConditionList().size() > 0) {
				item.setImage(ImageManager.imgCompoundRecordMapping16);
				populateConditionTreeRecurse(item, cond.getConditionList());

				// -- Set the text with the AND/OR Operator
				item.setText(item.getText() + getAndOrGuiText(cond));
			} else {
				item.setImage(ImageManager.imgRecordMapping16);
			}
		}

		// Select the first condition by default
		if (conditionTree.getItemCount() != 0) {
			// Right after filling, the top item is the first root, so the first condition is
			// selected by default. SWT's setSelection fires no event, hence the explicit call
			// below.
			conditionTree.setSelection(new TreeItem[] { conditionTree.getTopItem() });
		}

		// This also runs for an empty tree; setConditionTreeSelection then clears the name and
		// builds an empty, disabled single form.
		setConditionTreeSelection();
	}

	/***************************************************************************
	 * Recursively populates the GUI tree with all levels of children underneath
	 * this condition.
	 * 
	 * @see #populateConditionTree()
	 **************************************************************************/
	private void populateConditionTreeRecurse(TreeItem parent, ArrayList filterList) {
		// Builds one level per call and recurses for each compound child, so recursion depth
		// equals nesting depth. Icons and suffixes follow the same rules as the top level.
		Iterator itr = filterList.iterator();

		while (itr.hasNext()) {
			Condition cond = (Condition) itr.next();
			TreeItem item = new TreeItem(parent, SWT.NONE);
			item.setData(cond);
			item.setText((cond.getName() != null) ? (cond.getName()) : (""));

			if (cond.getConditionList().size() > 0) {
				item.setImage(ImageManager.imgCompoundRecordMapping16);
				populateConditionTreeRecurse(item, cond.getConditionList());

				// -- Set the text with the AND/OR Operator
				item.setText(item.getText() + getAndOrGuiText(cond));
			} else {
				item.setImage(ImageManager.imgRecordMapping16);
			}
		}
	}

	/**
	 * Resolves mapping 2's workflow item from its displayed name, lists its session variables and
	 * records name and id in the condition. For a Translate item it goes on to outbound names and
	 * their variables.
	 */
	public void onWorkflowItemSelection2(String wfItemName) {

		String inRecordTypeTwo = cmbSourceRecordName2.getText();

		// Makes sure the field combo is not empty before setItems replaces its contents below.
		if (cmbSourceFieldName2.getItemCount() == 0) {
			cmbSourceFieldName2.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}

		WorkflowItem item;
		// For called workflows the "calledName\" prefix is removed before lookup, so with called
		// workflow Billing the name Billing\Map1 resolves as Map1 within that account, group and
		// workflow.
		if (inRecordTypeTwo.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"))) {

			String calledWorkFlowGroup = selectedCondition.getCalledWorkFlowGroupTwo();
			String accountName = selectedCondition.getCalledWorkFlowAccountNameTwo();
			String calledWorkFlowName = selectedCondition.getCalledWorkFlowTwo();

			String subStringItemName = calledWorkFlowName + "\\";

			if (wfItemName.indexOf(subStringItemName) != -1) {
				wfItemName = wfItemName.substring(subStringItemName.length());
			}
			item = WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName, calledWorkFlowGroup, calledWorkFlowName);
		} else {
			item = WorkflowController.getWfItemByName(wfItemName);
		}

		// Stored before the map name conversion below, which resolves localized names against
		// selectedWfItem2.
		selectedWfItem2 = item;

		lblSourceFieldName2.setEnabled(true);
		cmbSourceFieldName2.setEnabled(true);
		cmbSourceFieldName2.setItems(WorkflowController.getWfItemSessionVars(item));

		// The first session variable is shown by default until a stored or single value replaces
		// it.
		String mapName = cmbSourceFieldName2.getItem(0);
		cmbSourceFieldName2.setText(mapName);

		// Determine if the workflow name refers to a workflow section item
		// or to the workflow stat object. In the latter case, item will be
		// null.

		if (item == null) {
			// A null item whose name ends with a space, "(", the localized STAT_WORKFLOW text and
			// ")" is a statistics entry. The name before that suffix is stored with an empty id,
			// the field combo is emptied and shows the stored map name 2, and the method returns
			// without touching outbound.
			String suffix = " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";

			if (wfItemName.indexOf(suffix) != -1) {
				cmbSourceFieldName2.removeAll();
				cmbSourceFieldName2.setText((selectedCondition.getMapName2() != null) ? (selectedCondition.getMapName2()) : (""));

				wfItemName = wfItemName.substring(0, wfItemName.indexOf(suffix));
				selectedCondition.setWfItemName2(wfItemName);
				selectedCondition.setWfItemId2("");

				return;
			} else {
				cmbSourceFieldName2.setText(cmbSourceFieldName2.getItem(0));
			}
		} else {
			// A resolved item stores both the displayed name and the item's id, so
			// setSourceRecordNameSelection2 can later find it again by id.
			selectedCondition.setWfItemName2(wfItemName);
			selectedCondition.setWfItemId2(item.getId());
		}

		// For a Translate item the outbound list is loaded. A stored outbound name still in the
		// list is kept and its variables loaded. Otherwise the first entry is shown, and if it is
		// the only entry and not a placeholder its variables load at once; with several entries
		// the user must choose.
		if (item instanceof Translate) {
			Translate translate = (Translate) item;

			lblOutboundCondition2.setEnabled(true);
			cmbOutboundCondition2.setEnabled(true);
			cmbOutboundCondition2.setItems(WorkflowController.getAvailableOutboundNames(translate));

			String outbound = (selectedCondition.getOutboundName2() != null) ? (selectedCondition.getOutboundName2()) : ("");

			if (cmbOutboundCondition2.indexOf(outbound) == -1) {
				outbound = cmbOutboundCondition2.getItem(0);
				cmbOutboundCondition2.setText(outbound);

				if (cmbOutboundCondition2.getItemCount() == 1) {
					if (!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
						// Load the session variables if first item is NOT empty
						// combo
						setOutboundSelection2(outbound);
					} else {
						// If the first item is EMPTY combo no need to load
						// anything
						cmbSourceFieldName2.setText(cmbSourceFieldName2.getItem(0));
					}
				} else {
					cmbSourceFieldName2.setText(cmbSourceFieldName2.getItem(0));
				}

				return;
			} else {
				cmbOutboundCondition2.setText(outbound);
			}

			setOutboundSelection2(outbound);
		} else {
			// Items other than Translate have no outbound names, so that row is cleared and
			// disabled. If exactly one non-placeholder variable exists, it is stored at once as a
			// core map name.
			lblOutboundCondition2.setEnabled(false);
			cmbOutboundCondition2.setEnabled(false);
			cmbOutboundCondition2.setText("");
			cmbOutboundCondition2.removeAll();

			if (cmbSourceFieldName2.getItemCount() == 1) {
				if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					// Here we need to get the BG.Core value from what is
					// displayed in the GUI.
					// The names displayed here are localized ones
					mapName = Utils.getCoreMapName(mapName, selectedWfItem2);
					selectedCondition.setMapName2(mapName);
				}
			}
		}
	}

	/***************************************************************************
	 * Called by one of the Workflow Item Selection ones
	 * 
	 * @param outbound
	 **************************************************************************/
	public void setOutboundSelection1(String outbound) {
		// The outbound name is stored first; the item named in the condition is then resolved and
		// cast to Translate.
		selectedCondition.setOutboundName1(outbound);
		Translate translate = null;

		String inRecordTypeOne = cmbSourceRecordName1.getText();

		if (inRecordTypeOne.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"))) {

			String calledWorkFlowGroup = selectedCondition.getCalledWorkFlowGroupOne();
			String accountName = selectedCondition.getCalledWorkFlowAccountNameOne();
			String calledWorkFlowName = selectedCondition.getCalledWorkFlowOne();

			// As in onWorkflowItemSelection1, the "calledName\" prefix is removed before looking
			// the item up inside the called workflow.
			String subStringItemName = calledWorkFlowName + "\\";

			String wfItemName = selectedCondition.getWfItemName1();
			if (wfItemName.indexOf(subStringItemName) != -1) {
				wfItemName = wfItemName.substring(subStringItemName.length());
			}
			translate = (Translate) WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName, calledWorkFlowGroup, calledWorkFlowName);
		} else {
			translate = (Translate) WorkflowController.getWfItemByName(selectedCondition.getWfItemName1());
		}

		if (translate != null) {
			// The field combo is refilled with the sorted session variable names of the chosen
			// outbound.
			cmbSourceFieldName1.setItems(sort(translate.getSessionVarNamesAsStringArray(outbound)));
			
			// The stored core map name is turned into its localized display form before searching
			// the list. If found it is shown. If not, the first entry is shown, and when it is the
			// only entry and not a placeholder it is stored back as a core map name.
			String mapName = (selectedCondition.getMapName() != null) ? (selectedCondition.getMapName()) : ("");
			
			// Get localized map name, since that's what is displayed in the GUI
			mapName = Utils.getLocalizedMapName(mapName, selectedWfItem1);
			
			// Now find it in the list
			if (cmbSourceFieldName1.indexOf(mapName) == -1) {
				mapName = cmbSourceFieldName1.getItem(0);
				cmbSourceFieldName1.setText(mapName);

				if (cmbSourceFieldName1.getItemCount() == 1) {
					if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
						// Here we need to get the BG.Core value from what is
						// displayed in the GUI.
						// The names displayed here are localized ones
						mapName = Utils.getCoreMapName(mapName, selectedWfItem1);
						selectedCondition.setMapName(mapName);
					}
				}
			} else {
				cmbSourceFieldName1.setText(mapName);
			}
		}
	}

	/**
	 * Mirror of setOutboundSelection1 for mapping 2, using the second called workflow,
	 * selectedWfItem2 and map name 2.
	 */
	public void setOutboundSelection2(String outbound) {
		selectedCondition.setOutboundName2(outbound);
		Translate translate;

		String inRecordTypeTwo = cmbSourceRecordName2.getText();

		if (inRecordTypeTwo.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"))) {

			String calledWorkFlowGroup = selectedCondition.getCalledWorkFlowGroupTwo();

			String accountName = selectedCondition.getCalledWorkFlowAccountNameTwo();
			String calledWorkFlowName = selectedCondition.getCalledWorkFlowTwo();

			String subStringItemName = calledWorkFlowName + "\\";

			String wfItemName = selectedCondition.getWfItemName2();
			if (wfItemName.indexOf(subStringItemName) != -1) {
				wfItemName = wfItemName.substring(subStringItemName.length());
			}
			translate = (Translate) WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName, calledWorkFlowGroup, calledWorkFlowName);
		} else {
			translate = (Translate) WorkflowController.getWfItemByName(selectedCondition.getWfItemName2());
		}

		if (translate != null) {
			cmbSourceFieldName2.setItems(sort(translate.getSessionVarNamesAsStringArray(outbound)));
			
			String mapName = (selectedCondition.getMapName2() != null) ? (selectedCondition.getMapName2()) : ("");
			
			// Get localized map name, since that's what is displayed in the GUI
			mapName = Utils.getLocalizedMapName(mapName, selectedWfItem2);
			
			// Now find it in the list
			if (cmbSourceFieldName2.indexOf(mapName) == -1) {
				mapName = cmbSourceFieldName2.getItem(0);
				cmbSourceFieldName2.setText(mapName);

				if (cmbSourceFieldName2.getItemCount() == 1) {
					if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
						// Here we need to get the BG.Core value from what is
						// displayed in the GUI.
						// The names displayed here are localized ones
						mapName = Utils.getCoreMapName(mapName, selectedWfItem2);
						selectedCondition.setMapName2(mapName);
					}
				}
			} else {
				cmbSourceFieldName2.setText(mapName);
			}
		}
	}

	private void setOperatorSelection(String operator) {
		// The operator may arrive localized or as a key; getGUIKey turns it into the key used
		// below. The three checkboxes are reloaded from the condition, since setSelection from
		// code fires no Selection event.
		operator = LocalizedText.getGUIKey(operator);
		btnNot.setSelection(selectedCondition.getCompareActionNot());
		btnIgnoreCase.setSelection(selectedCondition.getCompareActionIgnoreCase());
		btnTrim.setSelection(selectedCondition.getCompareActionTrim());

		// Six operators (EMPTY, ISNULL, IS_NUMERIC, TRUE, IS_DATE, FALSE) test mapping 1 alone.
		// Any other operator, including an unknown one, shows mapping 2.
		if (!operator.equals("EMPTY") && !operator.equals("ISNULL") && !operator.equals("IS_NUMERIC") && !operator.equals("TRUE") && !operator.equals("IS_DATE") && !operator.equals("FALSE")) {
			// Operator compares against a second value: show the Mapping2 section
			btnNot.setVisible(true);
			btnIgnoreCase.setVisible(true);
			btnTrim.setVisible(true);
			lblHeadingMapping2.setVisible(true);
			lblSourceRecordName2.setVisible(true);
			cmbSourceRecordName2.setVisible(true);

			lblWorkflowItem2.setVisible(true);
			cmbWorkflowItem2.setVisible(true);
			btnSessionWizard2.setVisible(true);
			lblOutboundCondition2.setVisible(true);
			cmbOutboundCondition2.setVisible(true);
			lblSourceFieldName2.setVisible(true);
			cmbSourceFieldName2.setVisible(true);

			// Mapping 2 is rebuilt from its current record type so its combos match the newly
			// shown section.
			setSourceRecordNameSelection2(LocalizedText.getGUIKey(cmbSourceRecordName2.getText(), false));

			if (btnRegExpression != null) {
				btnRegExpression.setEnabled(false);
			}

			// REGULAR_EXPRESSION forces mapping 2 to CONSTANT and enables the regular expression
			// button for editing the constant.
			if (operator.equals("REGULAR_EXPRESSION")) {
				cmbSourceRecordName2.setText(LocalizedText.getLocalizedString("CONSTANT"));
				setSourceRecordNameSelection2("CONSTANT");
				btnRegExpression.setEnabled(true);
			}
		} else {
			// Operator only applies to Mapping1: hide the Mapping2 section
			lblHeadingMapping2.setVisible(false);
			lblSourceRecordName2.setVisible(false);
			cmbSourceRecordName2.setVisible(false);

			lblWorkflowItem2.setVisible(false);
			cmbWorkflowItem2.setVisible(false);
			btnSessionWizard2.setVisible(false);
			lblOutboundCondition2.setVisible(false);
			cmbOutboundCondition2.setVisible(false);
			lblSourceFieldName2.setVisible(false);
			cmbSourceFieldName2.setVisible(false);
			lblConstantValue.setVisible(false);
			txtConstantValue.setVisible(false);
			btnRegExpression.setVisible(false);

			// TRUE and FALSE leave the checkboxes' visibility as it was; the other single-value
			// operators show them.
			if (!operator.equals("TRUE") && !operator.equals("FALSE")) {
				btnNot.setVisible(true);
				btnIgnoreCase.setVisible(true);
				btnTrim.setVisible(true);
			}

			// Check if operator is Date
			if (operator.equals("IS_DATE")) {
				txtPattern.setVisible(true);
				btnPattern.setVisible(true);
				lblPattern.setVisible(true);
			} else {
				txtPattern.setVisible(false);
				btnPattern.setVisible(false);
				lblPattern.setVisible(false);
			}
		}

		// The operator key is stored only after visibility is settled. The dependency helper runs
		// last because it may hide the operator controls again for the dependency record type.
		selectedCondition.setCompare(operator);
		enableDisableInboundPattern2();
		enableDisableForWfitemDependency();
	}

	/***************************************************************************
	 * Returns the sorted localized names of the system data values.
	 **************************************************************************/ 
	private String[] getSystemData() {
		// SELECT is sorted together with the system data names rather than placed first.
		return sort(new String[] { LocalizedText.getLocalizedString("SELECT"), 
				LocalizedText.getLocalizedString("XML_VERSION_TAG"),
				LocalizedText.getLocalizedString("TODAY"), LocalizedText.getLocalizedString("TOMORROW"),
				LocalizedText.getLocalizedString("YESTERDAY"), LocalizedText.getLocalizedString("TRANSACTION_ID"),
				LocalizedText.getLocalizedString("IS_REPROCESS"), LocalizedText.getLocalizedString("IS_PROCESS_INCOMPLETE"),
				LocalizedText.getLocalizedString("IS_REALTIME"), LocalizedText.getLocalizedString("WORKFLOW_NAME"),
				LocalizedText.getLocalizedString("WORKFLOW_GROUP_NAME"), LocalizedText.getLocalizedString("ACCOUNT_NAME"),
				LocalizedText.getLocalizedString("GUID"), LocalizedText.getLocalizedString("IS_RUNNING_IN_WORKBENCH"),
				LocalizedText.getLocalizedString("IN_RECORD_COUNT"), LocalizedText.getLocalizedString("OUT_RECORD_COUNT"),
				LocalizedText.getLocalizedString("IN_CHAR_COUNT"), LocalizedText.getLocalizedString("OUT_CHAR_COUNT"),
				LocalizedText.getLocalizedString("TOTAL_OUT_CHAR_COUNT"), LocalizedText.getLocalizedString("SERVER_CONFIG_ALIAS"),
				LocalizedText.getLocalizedString("SERVER_CONFIG_EXTERNAL_URL"), LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URLS"),
				LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URL"), LocalizedText.getLocalizedString("IN_EDI_VERSION"),
				LocalizedText.getLocalizedString("OUT_EDI_VERSION"), LocalizedText.getLocalizedString("IN_TRANS_SET"),
				LocalizedText.getLocalizedString("OUT_TRANS_SET"), LocalizedText.getLocalizedString("VALIDATION_ERRORS"),
				LocalizedText.getLocalizedString("TRANSLATION_ERRORS"), LocalizedText.getLocalizedString("COMMUNICATION_ERROR"),
				LocalizedText.getLocalizedString("PROCESSING_ERRORS"), LocalizedText.getLocalizedString("BRIDGEGATE_HOME"),
				LocalizedText.getLocalizedString("SERVER_VERSION_BUILD"), LocalizedText.getLocalizedString("WFG_HOME"),
				LocalizedText.getLocalizedString("IP_ADDRESS"), LocalizedText.getLocalizedString("HOSTNAME") });
	}

	/***************************************************************************
	 * Selection Listener for the Condition(s) Tree.
	 * 
	 * @see #createConditionPropertiesForm()
	 **************************************************************************/
	public void setConditionTreeSelection() {
		// Runs both for user selection and after the tree is filled. It rebuilds the lower panel
		// for the selected condition.
		TreeItem items[] = conditionTree.getSelection();

		// With no selection the name row is disabled and cleared, the shared state is reset to
		// null and an empty, disabled single form is shown.
		if (items.length == 0) {
			lblConditionName.setEnabled(false);
			txtConditionName.setEnabled(false);
			txtConditionName.setText("");
			selectedCondition = null;
			selectedTreeItem = null;
			createSingleCondComposite();

			return;
		} else if (selectedTreeItem == items[0]) {
			return; 
		} else {
			selectedTreeItem = items[0];
		}

		Menu condMenu = conditionTree.getMenu();
		// The context menu item at index 3 is enabled once a condition is selected.
		condMenu.getItem(3).setEnabled(true);

		selectedCondition = (Condition) selectedTreeItem.getData();

		lblConditionName.setEnabled(true);
		txtConditionName.setEnabled(true);

		// A missing or blank name shows as the localized UNNAMED text; the condition's own name is
		// not changed here.
		if (selectedCondition != null && selectedCondition.getName() != null && !selectedCondition.getName().trim().equals("")) {
			txtConditionName.setText(selectedCondition.getName());
		} else {
			txtConditionName.setText(LocalizedText.getLocalizedString("UNNAMED"));
		}

		// A condition with at least one child is shown as compound with the AND/OR radios;
		// otherwise the single form is rebuilt and filled.
		if (selectedCondition.getConditionList().size() > 0) {
			createCompoundCondComposite();
			populateCompoundCondition();
		} else {
			createSingleCondComposite();
			populateSingleCondition();
		}

		resizeScrollBars();

	}

	/***************************************************************************
	 * Populates Right-Side Composite for a Compound Condition.
	 * 
	 * @see #createCompoundCondComposite()
	 **************************************************************************/
	private void populateCompoundCondition() {
		// A null child operator shows as OR, and any value other than AND also selects OR. Setting
		// the radios from code fires no Selection event, so the children's operators are not
		// rewritten here.
		String operator = (selectedCondition.getChildOperator() != null) ? (selectedCondition.getChildOperator()) : ("OR");

		if (operator.equals("AND")) {
			btnAnd.setSelection(true);
			btnOr.setSelection(false);
		} else {
			btnOr.setSelection(true);
			btnAnd.setSelection(false);
		}
	}

	/***************************************************************************
	 * Populates right-side Composite for a Single Condition. Also calls
	 * setOperatorSelection.
	 * 
	 * @see #createSingleCondComposite()
	 **************************************************************************/
	private void populateSingleCondition() {
		// Enabling the whole composite undoes the disabled state set when it was created; the
		// operator section controls are then enabled one by one.
		Utils.enableComposite(singleCondComposite, true);

		// Enable the operator section
		lblLine1.setEnabled(true);
		lblOperator.setEnabled(true);
		cmbOperator.setEnabled(true);
		txtPattern.setEnabled(true);
		btnPattern.setEnabled(true);
		lblPattern.setEnabled(true);
		btnNot.setEnabled(true);
		btnIgnoreCase.setEnabled(true);
		btnTrim.setEnabled(true);
		lblLine2.setEnabled(true);

		// Missing record types default to SESSION_DATA and are written back, so later code can
		// assume both are non-null.
		String recType1 = selectedCondition.getRecordType();

		if (recType1 == null) {
			recType1 = "SESSION_DATA";
			selectedCondition.setRecordType(recType1);
		}

		String recType2 = selectedCondition.getRecordType2();

		if (recType2 == null) {
			recType2 = "SESSION_DATA";
			selectedCondition.setRecordType2(recType2);
		}

		// The stored compare is read before mapping 1 is filled, because filling mapping 1 runs
		// setOperatorSelection, which overwrites the compare. The saved value is then shown and
		// applied again, and mapping 2 is filled last because setOperatorSelection may rebuild it.
		String compare = selectedCondition.getCompare();

		populateMappingOneWidgets(recType1);

		cmbOperator.setText(LocalizedText.getLocalizedString(compare, Locale.getDefault(), false));
		setOperatorSelection(compare);

		lblHeadingMapping2.setEnabled(true);
		lblSourceRecordName2.setEnabled(true);
		cmbSourceRecordName2.setEnabled(true);
		// Mapping 2 is shown in the order record type, rebuilt combos, reselected map name 2, then
		// the map name stored back in core form.
		cmbSourceRecordName2.setText(LocalizedText.getLocalizedString(recType2, Locale.getDefault(), false));

		setSourceRecordNameSelection2(recType2);
		setSourceFieldNameCombo(cmbSourceFieldName2, selectedCondition.getMapName2());
		setSourceFieldNameSelection2(selectedCondition.getMapName2());
	}

	/***************************************************************************
	 * @see #populateSingleCondition()
	 **************************************************************************/
	protected void populateMappingOneWidgets(String recType1) {
		// Shows the localized record type, rebuilds mapping 1's combos, reselects the stored map
		// name and applies it. The last step also narrows or widens the operator list.
		lblHeadingMapping1.setEnabled(true);
		lblSourceRecordName1.setEnabled(true);
		cmbSourceRecordName1.setEnabled(true);
		cmbSourceRecordName1.setText(LocalizedText.getLocalizedString(recType1, Locale.getDefault(), false));

		setSourceRecordNameSelection1(recType1);
		setSourceFieldNameCombo(cmbSourceFieldName1, selectedCondition.getMapName());
		setSourceFieldNameSelection1(selectedCondition.getMapName());
	}

	/**
	 * Selects the map name in the combo, or shows its localized name when it
	 * is not one of the items.
	 * 
	 * @see #populateMappingOneWidgets(String)
	 */
	protected void setSourceFieldNameCombo(Combo cmbSourceFieldName, String mapName) {
		// A null name clears the text. Otherwise the raw name is tried first, then its localized
		// form. If neither is an item, the localized form is set as free text, which the editable
		// field combos accept.
		if (mapName == null) {
			cmbSourceFieldName.setText("");
		} else if (cmbSourceFieldName.indexOf(mapName) == -1) {
			String localizedMapName = LocalizedText.getLocalizedString(mapName, Locale.getDefault(), false);
			if (cmbSourceFieldName.indexOf(localizedMapName) == -1) {
				cmbSourceFieldName.setText(localizedMapName);
			} else {
				cmbSourceFieldName.select(cmbSourceFieldName.indexOf(localizedMapName));
			}
		} else {
			cmbSourceFieldName.select(cmbSourceFieldName.indexOf(mapName));
		}
	}

	/***************************************************************************
	 * Selection Listener for the source record name 1 combo. This method will
	 * be called anytime an item is selected from the drop down and it will fill
	 * the appropriate fields.
	 * 
	 * @see #createMappingOneComposite()
	 **************************************************************************/
	protected void setSourceRecordNameSelection1(String recType) {
		// The record type is stored first, and the stored workflow item id is read before the
		// combos are cleared, so it can restore the item below.
		selectedCondition.setRecordType(recType);

		String wfItemIDOne = (selectedCondition.getWfItemId1() != null) ? (selectedCondition.getWfItemId1()) : ("");

		// All dependent mapping 1 widgets are cleared and disabled; each branch below enables only
		// what its record type needs.
		cmbWorkflowItem1.setText("");
		cmbWorkflowItem1.removeAll();
		cmbSourceFieldName1.removeAll();
		cmbSourceFieldName1.setText("");
		lblSourceFieldName1.setEnabled(false);
		cmbSourceFieldName1.setEnabled(false);

		lblWorkflowItem1.setEnabled(false);
		cmbWorkflowItem1.setEnabled(false);
		btnSessionWizard1.setEnabled(false);
		cmbOutboundCondition1.removeAll();
		cmbOutboundCondition1.setText("");

		// Runs after the reset so the dependency timeout row follows the record type text now in
		// the combo.
		enableDisableForWfitemDependency();

		// SESSION_DATA lists all workflow item names sorted and shows the first. If the stored id
		// resolves to an item, its name is shown instead and loaded through
		// onWorkflowItemSelection1.
		if (recType.equals("SESSION_DATA")) {
			lblWorkflowItem1.setEnabled(true);
			cmbWorkflowItem1.setEnabled(true);
			lblOutboundCondition1.setEnabled(false);
			cmbOutboundCondition1.setEnabled(false);
			btnSessionWizard1.setEnabled(false);
			cmbWorkflowItem1.setItems(sort(WorkflowController.getAvailableWfItemNames()));
			String wfItemName = cmbWorkflowItem1.getItem(0);
			cmbWorkflowItem1.setText(wfItemName);

			WorkflowItem wfItemOne = WorkflowController.getWfItemById(wfItemIDOne);

			if (wfItemOne != null) {
				String wfItemNameOne = wfItemOne.getName();

				cmbWorkflowItem1.setText(wfItemNameOne);

				if (wfItemNameOne != null && wfItemNameOne.trim().length() > 0) {
					onWorkflowItemSelection1(wfItemNameOne);
				}
			}
		} else if (recType.equals("CALL_WORKFLOW_DATA")) {
			// CALL_WORKFLOW_DATA enables the wizard button and resolves the stored id inside the
			// called workflow given by account, group and name, each defaulting to an empty
			// string. The combo then shows calledName\itemName.
			lblWorkflowItem1.setEnabled(true);
			cmbWorkflowItem1.setEnabled(true);

			lblOutboundCondition1.setEnabled(false);
			cmbOutboundCondition1.setEnabled(false);
			btnSessionWizard1.setEnabled(true);

			String calledWfGroupName = (selectedCondition.getCalledWorkFlowGroupOne() != null) ? (selectedCondition.getCalledWorkFlowGroupOne()) : (""); 
			String calledWfAccName = (selectedCondition.getCalledWorkFlowAccountNameOne() != null) ? (selectedCondition.getCalledWorkFlowAccountNameOne()) : (""); 
			String calledWfName = (selectedCondition.getCalledWorkFlowOne() != null) ? (selectedCondition.getCalledWorkFlowOne()) : ("");

			WorkflowItem wfItemOne = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemIDOne, calledWfAccName, calledWfGroupName, calledWfName);

			if (wfItemOne != null) {
				String wfItemNameOne = wfItemOne.getName();
				cmbWorkflowItem1.setText((wfItemNameOne != null) ? (calledWfName + "\\" + wfItemNameOne) : (""));

				if (wfItemNameOne != null && wfItemNameOne.trim().length() > 0) {
					onWorkflowItemSelection1(wfItemNameOne);
				}
			}
		} else {
			// The remaining record types skip the workflow item and outbound rows and fill the
			// field combo directly.
			lblWorkflowItem1.setEnabled(false);
			cmbWorkflowItem1.setEnabled(false);
			btnSessionWizard1.setEnabled(false);

			lblOutboundCondition1.setEnabled(false);
			cmbOutboundCondition1.setEnabled(false);

			lblSourceFieldName1.setEnabled(true);
			cmbSourceFieldName1.setEnabled(true);

			// Validation errors, concurrent items for dependencies and VariableItem names each
			// have their own source; any other record type gets its values from DataProvider.
			if (recType.equals("ERR_VALIDATION")) {
				cmbSourceFieldName1.setItems(sort(WorkflowController.getValidationErrorMapName()));
			} else if (recType.equals("WF_ITEM_DEPENDENCY")) {
				
				cmbSourceFieldName1.setItems(sort(WorkflowController.getAvailableConcurrentItems()));
				// Called again once the dependency items are loaded so the timeout row shows.
				enableDisableForWfitemDependency();
			} else if (recType.equals("WF_VARIABLE")) {
				ArrayList<WorkflowItem> variableItems = WorkflowController.getAllWfItemsByType(VariableItem.class, true);
				if(variableItems != null){
					// A TreeSet sorts the variable names and drops duplicates. If no list is
					// returned the combo stays empty from the reset above.
					Set<String> variables = new TreeSet<String>(); 
					for(WorkflowItem item : variableItems){
						variables.add(item.getName());
					}
					cmbSourceFieldName1.setItems(variables.toArray(new String[0]));
				}
			} else {
				cmbSourceFieldName1.setItems(DataProvider.getMapNameComboValues(recType));
			}

			// The first entry is shown. When it is the only entry and not the placeholder it is
			// stored directly as the map name, without core-name conversion.
			if (cmbSourceFieldName1.getItemCount() > 0) {
				String mapName = cmbSourceFieldName1.getItem(0);
				cmbSourceFieldName1.setText(mapName);

				if (cmbSourceFieldName1.getItemCount() == 1) {
					if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
						selectedCondition.setMapName(mapName);
					}
				}
			}
		}
	}

	/***************************************************************************
	 * Selection Listener for the source record name 2 combo. This method will
	 * be called anytime an item is selected from the drop down and it will fill
	 * the appropriate fields.
	 * 
	 * @see #createMappingTwoComposite()
	 **************************************************************************/
	protected void setSourceRecordNameSelection2(String recType) {

		// Mirror of setSourceRecordNameSelection1 for mapping 2, with an extra CONSTANT branch;
		// the stored item id is read after the combos are cleared.
		selectedCondition.setRecordType2(recType);

		cmbWorkflowItem2.removeAll();
		cmbWorkflowItem2.setText("");

		cmbSourceFieldName2.setText("");
		cmbSourceFieldName2.removeAll();
		lblSourceFieldName2.setEnabled(false);
		cmbSourceFieldName2.setEnabled(false);
		cmbOutboundCondition2.removeAll();
		cmbOutboundCondition2.setText("");

		String wfItemIDTwo = (selectedCondition.getWfItemId2() != null) ? (selectedCondition.getWfItemId2()) : ("");

		// SESSION_DATA also hides and disables the constant value row and regular expression
		// button before listing workflow items and restoring the stored one by id.
		if (recType.equals("SESSION_DATA")) {
			lblWorkflowItem2.setEnabled(true);
			cmbWorkflowItem2.setEnabled(true);
			btnSessionWizard2.setEnabled(false);
			lblOutboundCondition2.setEnabled(false);
			cmbOutboundCondition2.setEnabled(false);
			lblConstantValue.setVisible(false);
			txtConstantValue.setVisible(false);
			txtConstantValue.setEnabled(false);
			btnRegExpression.setVisible(false);
			btnRegExpression.setEnabled(false);
			cmbWorkflowItem2.setItems(sort(WorkflowController.getAvailableWfItemNames()));
			String wfItemName = cmbWorkflowItem2.getItem(0);
			cmbWorkflowItem2.setText(wfItemName);

			WorkflowItem wfItemTwo = WorkflowController.getWfItemById(wfItemIDTwo);

			if (wfItemTwo != null) {
				String wfItemNametwo = wfItemTwo.getName();
				cmbWorkflowItem2.setText(wfItemNametwo);

				if (wfItemNametwo != null && wfItemNametwo.trim().length() > 0) {
					onWorkflowItemSelection2(wfItemNametwo);
				}
			}
		} else if (recType.equals("CALL_WORKFLOW_DATA")) {
			// CALL_WORKFLOW_DATA resolves the stored id within the second called workflow and
			// shows calledName\itemName, as mapping 1 does.
			lblWorkflowItem2.setEnabled(true);
			cmbWorkflowItem2.setEnabled(true);
			lblOutboundCondition2.setEnabled(false);
			cmbOutboundCondition2.setEnabled(false);
			btnSessionWizard2.setEnabled(true);

			String calledWfGroupName = (selectedCondition.getCalledWorkFlowGroupTwo() != null) ? (selectedCondition.getCalledWorkFlowGroupTwo()) : (""); 
			String calledWfAccName = (selectedCondition.getCalledWorkFlowAccountNameTwo() != null) ? (selectedCondition.getCalledWorkFlowAccountNameTwo()) : (""); 
			String calledWfName = (selectedCondition.getCalledWorkFlowTwo() != null) ? (selectedCondition.getCalledWorkFlowTwo()) : ("");

			WorkflowItem wfItemTwo = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemIDTwo, calledWfAccName, calledWfGroupName, calledWfName);

			if (wfItemTwo != null) {
				String wfItemNameTwo = wfItemTwo.getName();
				cmbWorkflowItem2.setText((wfItemNameTwo != null) ? (calledWfName + "\\" + wfItemNameTwo) : (""));

				if (wfItemNameTwo != null && wfItemNameTwo.trim().length() > 0) {
					onWorkflowItemSelection2(wfItemNameTwo);
				}
			}
		} else {
			// CONSTANT marks the field type and loads the stored compare value, or empty text,
			// into the constant field. The regular expression button is enabled only for the
			// REGULAR_EXPRESSION compare.
			if (recType.equals("CONSTANT")) {
				selectedCondition.setFieldType("CONSTANT");
				String value = (selectedCondition.getCompareValue() != null) ? (selectedCondition.getCompareValue()) : (""); 
				txtConstantValue.setText(value);

				String operator = selectedCondition.getCompare();
				btnRegExpression.setEnabled(operator.equals("REGULAR_EXPRESSION"));

				lblWorkflowItem2.setEnabled(false);
				cmbWorkflowItem2.setEnabled(false);
				lblOutboundCondition2.setEnabled(false);
				cmbOutboundCondition2.setEnabled(false);
				btnSessionWizard2.setEnabled(false);

				// The operator combo's displayed text is checked against the six single-value
				// operator keys; if it matches none of them the constant value row is shown and
				// enabled.
				String newOperator = cmbOperator.getText();
				 
				if (!"ISNULL".equals(newOperator)
						&& !"EMPTY".equals(newOperator)
						&& !"IS_NUMERIC".equals(newOperator)
						&& !"TRUE".equals(newOperator)
						&& !"FALSE".equals(newOperator)
						&& !"IS_DATE".equals(newOperator)) {
				lblConstantValue.setVisible(true);
				txtConstantValue.setVisible(true);
				txtConstantValue.setEnabled(true);
				btnRegExpression.setVisible(true);
				 }

			} else {
				// Other data record types hide the constant row and fill the field combo from the
				// same sources as mapping 1.
				lblWorkflowItem2.setEnabled(false);
				cmbWorkflowItem2.setEnabled(false);
				lblOutboundCondition2.setEnabled(false);
				cmbOutboundCondition2.setEnabled(false);
				lblConstantValue.setVisible(false);
				txtConstantValue.setVisible(false);
				txtConstantValue.setEnabled(false);
				btnRegExpression.setVisible(false);
				btnRegExpression.setEnabled(false);

				btnSessionWizard2.setEnabled(false);
				lblSourceFieldName2.setEnabled(true);
				cmbSourceFieldName2.setEnabled(true);

				if (recType.equals("ERR_VALIDATION")) {
					cmbSourceFieldName2.setItems(sort(WorkflowController.getValidationErrorMapName()));
				} else if (recType.equals("WF_ITEM_DEPENDENCY")) {
					cmbSourceFieldName2.setItems(sort(WorkflowController.getAvailableConcurrentItems()));
				} else if (recType.equals("WF_VARIABLE")) {
					ArrayList<WorkflowItem> variableItems = WorkflowController.getAllWfItemsByType(VariableItem.class, true);
					if(variableItems != null){
						Set<String> variables = new TreeSet<String>(); 
						for(WorkflowItem item : variableItems){
							variables.add(item.getName());
						}
						cmbSourceFieldName2.setItems(variables.toArray(new String[0]));
					}
				} else {
					cmbSourceFieldName2.setItems(DataProvider.getMapNameComboValues(recType));
				}

				// A single non-placeholder entry is stored as map name 2. The combo then shows the
				// stored map name 2 if there is one, else the first entry.
				if (cmbSourceFieldName2.getItemCount() > 0) {
					String mapName = cmbSourceFieldName2.getItem(0);

					if (cmbSourceFieldName2.getItemCount() == 1) {
						if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
							selectedCondition.setMapName2(mapName);
						}
					}

					cmbSourceFieldName2.setText((selectedCondition.getMapName2() != null) ? (selectedCondition.getMapName2()) : (mapName));
				}
			}

			// The inbound date pattern row is recomputed only on this path, the one that handles
			// CONSTANT and the data record types.
			enableDisableInboundPattern2();
		}
	}

	/***************************************************************************
	 * Returns the AND/OR suffix shown in the tree for compound conditions.
	 **************************************************************************/
	protected String getAndOrGuiText(Condition c) {
		// Only a condition flagged as a group or with children gets a suffix, and only for exactly
		// AND or OR. For example, an AND group gets a space, "(", the localized AND text and ")";
		// all other cases give an empty string.
		if (c.isConditionGroup == true || (c.getConditionList() != null && c.getConditionList().size() > 0)) {
			if ("AND".equals(c.getChildOperator())) {
				return " (" + LocalizedText.getLocalizedString("BTN_AND") + ")";
			} else if ("OR".equals(c.getChildOperator())) {
				return " (" + LocalizedText.getLocalizedString("BTN_OR") + ")";
			}

		}

		return "";
	}

	/***************************************************************************
	 * Sorts the array in place, ignoring case, and returns it.
	 **************************************************************************/
	protected String[] sort(String[] stringArr) {
		// Sorts the given array itself, ignoring case, and returns the same array: {"b", "A", "c"}
		// becomes {"A", "b", "c"}.
		Arrays.sort(stringArr, String.CASE_INSENSITIVE_ORDER);
		return stringArr;
	}

	/**
	 * @see #createMappingOneComposite()
	 */
	public void onWorkflowItemSelection1(String wfItemName) {

		// Mirror of onWorkflowItemSelection2 for mapping 1, using the first called workflow and
		// selectedWfItem1.
		String inRecordTypeOne = cmbSourceRecordName1.getText();

		if (cmbSourceFieldName1.getItemCount() == 0) {
			cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}

		WorkflowItem item;
		if (inRecordTypeOne.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"))) {

			String calledWorkFlowGroup = selectedCondition.getCalledWorkFlowGroupOne();
			String accountName = selectedCondition.getCalledWorkFlowAccountNameOne();
			String calledWorkFlowName = selectedCondition.getCalledWorkFlowOne();

			String subStringItemName = calledWorkFlowName + "\\";

			// The prefix is removed only when it occurs; a plain item name is passed through
			// unchanged.
			if (wfItemName.indexOf(subStringItemName) != -1) {
				wfItemName = wfItemName.substring(subStringItemName.length());
			}
			item = WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName, calledWorkFlowGroup, calledWorkFlowName);

		} else {
			item = WorkflowController.getWfItemByName(wfItemName);
		}

		selectedWfItem1 = item;

		lblSourceFieldName1.setEnabled(true);
		cmbSourceFieldName1.setEnabled(true);
		cmbSourceFieldName1.setItems(WorkflowController.getWfItemSessionVars(item));

		String mapName = cmbSourceFieldName1.getItem(0);
		cmbSourceFieldName1.setText(mapName);

		// Determine if the workflow name refers to a workflow section item
		// or to the workflow stat object. In the latter case, item will be
		// null.

		if (item == null) {
			String suffix = " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";

			// A statistics entry stores its bare name with an empty id, like mapping 2. Here the
			// method does not return, so it still goes on to apply the field selection at the end.
			if (wfItemName.indexOf(suffix) != -1) {
				cmbSourceFieldName1.removeAll();
				cmbSourceFieldName1.setText((selectedCondition.getMapName() != null) ? (selectedCondition.getMapName()) : (""));

				wfItemName = wfItemName.substring(0, wfItemName.indexOf(suffix));
				selectedCondition.setWfItemName1(wfItemName);
				selectedCondition.setWfItemId1("");
			} else {
				cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
			}
		} else {
			selectedCondition.setWfItemName1(wfItemName);
			selectedCondition.setWfItemId1(item.getId());
		}

		if (item instanceof Translate) {
			Translate translate = (Translate) item;

			lblOutboundCondition1.setEnabled(true);
			cmbOutboundCondition1.setEnabled(true);
			cmbOutboundCondition1.setItems(WorkflowController.getAvailableOutboundNames(translate));

			String outbound = (selectedCondition.getOutboundName1() != null) ? (selectedCondition.getOutboundName1()) : ("");

			// As in mapping 2, a stored outbound name still offered is kept. Otherwise the first
			// is shown and auto-loaded only when it is the sole, non-placeholder entry.
			if (cmbOutboundCondition1.indexOf(outbound) == -1) {
				outbound = cmbOutboundCondition1.getItem(0);
				cmbOutboundCondition1.setText(outbound);

				if (cmbOutboundCondition1.getItemCount() == 1) {
					if (!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
						// Load the session variables if first item is NOT empty
						// combo
						setOutboundSelection1(outbound);
					} else {
						// If the first item is EMPTY combo no need to load
						// anything
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					}
				} else {
					cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
				}

				return;
			} else {
				cmbOutboundCondition1.setText(outbound);
			}

			setOutboundSelection1(outbound);
		} else {
			lblOutboundCondition1.setEnabled(false);
			cmbOutboundCondition1.setEnabled(false);
			cmbOutboundCondition1.setText("");
			cmbOutboundCondition1.removeAll();

			if (cmbSourceFieldName1.getItemCount() == 1) {
				if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					// Here we need to get the BG.Core value from what is
					// displayed in the GUI.
					// The names displayed here are localized ones
					mapName = Utils.getCoreMapName(mapName, selectedWfItem1);
					selectedCondition.setMapName(mapName);
				}
			}
		}

		// Unlike the mapping 2 version, this ends by applying the field selection, which also sets
		// the operator list and mapping 2's visibility.
		setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
	}

	public void setSourceFieldNameSelection1(String mapName) {
		// The displayed name is turned into its key so it can be compared with the fixed names
		// below.
		mapName = LocalizedText.getGUIKey(mapName, false);
		// The record type is read from the condition and must not be null; populateSingleCondition
		// ensures this. The flag and error names listed next, and the dependency record type, take
		// no second value.
		String recType1 = selectedCondition.getRecordType();
		// These map names have no comparison to map two
		if ("DATA_FOUND".equals(mapName) || "DATA_SENT".equals(mapName) || "TRANSLATION_ERRORS".equals(mapName) 
				|| "COMMUNICATION_ERROR".equals(mapName) ||	"VALIDATION_ERRORS".equals(mapName) || "ELEM_VAL_ERR".equals(mapName) 
				|| "TRN_SET_VAL_ERR".equals(mapName) ||	"FNCT_GRP_VAL_ERR".equals(mapName) || "SEG_VAL_ERR".equals(mapName) 
				||	"PROCESSING_ERRORS".equals(mapName) || recType1.equals("WF_ITEM_DEPENDENCY")) {
			// Mapping 2 is hidden completely, including the constant row, for these names.
			lblHeadingMapping2.setVisible(false);
			lblSourceRecordName2.setVisible(false);
			cmbSourceRecordName2.setVisible(false);

			lblWorkflowItem2.setVisible(false);
			cmbWorkflowItem2.setVisible(false);
			btnSessionWizard2.setVisible(false);
			lblOutboundCondition2.setVisible(false);
			cmbOutboundCondition2.setVisible(false);
			lblSourceFieldName2.setVisible(false);
			cmbSourceFieldName2.setVisible(false);
			lblConstantValue.setVisible(false);
			txtConstantValue.setVisible(false);
			btnRegExpression.setVisible(false);

			enableDisableForWfitemDependency();
			// Operator will always be True/False if Mapping2 is not necessary
			cmbOperator.setItems(new String[] { LocalizedText.getLocalizedString("TRUE"), LocalizedText.getLocalizedString("FALSE") });

			// A stored compare is localized and kept if it is TRUE or FALSE; anything else falls
			// back to TRUE, so a condition reloaded with an older compare still shows a valid
			// choice.
			String operator = (selectedCondition.getCompare() != null) ? (LocalizedText.getLocalizedString(selectedCondition.getCompare())) : (LocalizedText.getLocalizedString("TRUE"));

			// If the reload value is invalid, etc
			if (cmbOperator.indexOf(operator) == -1) {
				operator = LocalizedText.getLocalizedString("TRUE");
			}

			cmbOperator.setText(LocalizedText.getLocalizedString(operator, Locale.getDefault(), false));
			setOperatorSelection(operator);
		} else {
			// Show Mapping 2
			btnNot.setVisible(true);
			btnIgnoreCase.setVisible(true);
			btnTrim.setVisible(true);
			lblHeadingMapping2.setVisible(true);
			lblSourceRecordName2.setVisible(true);
			cmbSourceRecordName2.setVisible(true);

			lblWorkflowItem2.setVisible(true);
			cmbWorkflowItem2.setVisible(true);
			btnSessionWizard2.setVisible(true);
			lblOutboundCondition2.setVisible(true);
			cmbOutboundCondition2.setVisible(true);
			lblSourceFieldName2.setVisible(true);
			cmbSourceFieldName2.setVisible(true);

			cmbOperator.setItems(getCompareTypes());
			cmbOperator.add(LocalizedText.getLocalizedString("SELECT"), 0);

			// Set the default for these values
			String operator = (selectedCondition.getCompare() != null) ? (LocalizedText.getLocalizedString(selectedCondition.getCompare(), Locale.getDefault(), false)) : (LocalizedText.getLocalizedString("SELECT"));

			// If the reload value is invalid, etc
			if (cmbOperator.indexOf(LocalizedText.getLocalizedString(operator, Locale.getDefault(), false)) == -1) {
				operator = LocalizedText.getLocalizedString("SELECT");
			}

			cmbOperator.setText(LocalizedText.getLocalizedString(operator, Locale.getDefault(), false));
			setOperatorSelection(operator);
		}

	}

	public void setSourceFieldNameSelection2(String mapName) {
		// A null or placeholder name stores nothing. SESSION_DATA converts relative to
		// selectedWfItem2; every other record type, including CALL_WORKFLOW_DATA, uses the
		// item-free conversion.
		if (mapName != null) {
			if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || mapName.equals(LocalizedText.getLocalizedString("SELECT"))) {
				return;
			} else {
				if (LocalizedText.getLocalizedString("SESSION_DATA").equals(cmbSourceRecordName2.getText())) {
					mapName = Utils.getCoreMapName(mapName, selectedWfItem2);
				} else {
					mapName = Utils.getCoreMapName(mapName);
				}
				selectedCondition.setMapName2(mapName);
			}
		}
	}

	public ArrayList getCondList() {
		return condList;
	}

	public void setCondList(ArrayList aCondList) {
		condList = aCondList;
	}

	/**
	 * Replaces only the reference; listeners and the menu belong to whatever tree is passed in.
	 */
	public void setConditionTree(Tree aConditionTree) {
		conditionTree = aConditionTree;
	}

	public void setHeaderValueSelection(String mapName) {
		// Shows mapping 2 and the full operator list with SELECT first, like the second branch of
		// setSourceFieldNameSelection1, and restores the stored compare or SELECT.
		mapName = LocalizedText.getGUIKey(mapName, false);

		// Populate the operator
		btnNot.setVisible(true);
		btnIgnoreCase.setVisible(true);
		btnTrim.setVisible(true);
		lblHeadingMapping2.setVisible(true);
		lblSourceRecordName2.setVisible(true);
		cmbSourceRecordName2.setVisible(true);

		lblWorkflowItem2.setVisible(true);
		cmbWorkflowItem2.setVisible(true);
		btnSessionWizard2.setVisible(true);
		lblOutboundCondition2.setVisible(true);
		cmbOutboundCondition2.setVisible(true);
		lblSourceFieldName2.setVisible(true);
		cmbSourceFieldName2.setVisible(true);

		cmbOperator.setItems(getCompareTypes());
		cmbOperator.add(LocalizedText.getLocalizedString("SELECT"), 0);

		// Set the default for these values
		String operator = (selectedCondition.getCompare() != null) ? (LocalizedText.getLocalizedString(selectedCondition.getCompare(), Locale.getDefault(), false)) : (LocalizedText.getLocalizedString("SELECT"));

		// If the reload value is invalid, etc
		if (cmbOperator.indexOf(LocalizedText.getLocalizedString(operator, Locale.getDefault(), false)) == -1) {
			operator = LocalizedText.getLocalizedString("SELECT");
		}

		cmbOperator.setText(LocalizedText.getLocalizedString(operator, Locale.getDefault(), false));
		setOperatorSelection(operator);
	}

	public String[] getHeaderValueNames() {
		// Returns a new array of localized header value names each call, in fixed order and not
		// sorted.
		return new String[] { LocalizedText.getLocalizedString("ACCOUNTING_TOKEN"), LocalizedText.getLocalizedString("APPLICATION_ID_DATA"), LocalizedText.getLocalizedString("APPLICATION_ORIGIN_DATA"), LocalizedText.getLocalizedString("BACKOUT_COUNT"), LocalizedText.getLocalizedString("CCSID"), LocalizedText.getLocalizedString("CORRELATION_ID"), LocalizedText.getLocalizedString("ENCODING"), LocalizedText.getLocalizedString("EXPIRY"), LocalizedText.getLocalizedString("FEEDBACK"), LocalizedText.getLocalizedString("FORMAT"), LocalizedText.getLocalizedString("GROUP_ID"), LocalizedText.getLocalizedString("MESSAGE_ID"), LocalizedText.getLocalizedString("MESSAGE_FLAGS"), LocalizedText.getLocalizedString("MESSAGE_SEQ_NUM"), LocalizedText.getLocalizedString("MESSAGE_TYPE"), LocalizedText.getLocalizedString("OFFSET"), LocalizedText.getLocalizedString("ORIGINAL_LENGTH"), LocalizedText.getLocalizedString("PERSISTENCE"), LocalizedText.getLocalizedString("PRIORITY"), LocalizedText.getLocalizedString("PUT_APPLICATION_NAME"), LocalizedText.getLocalizedString("PUT_DATE_TIME"), LocalizedText.getLocalizedString("REPLYTO_QUEUENAME"), LocalizedText.getLocalizedString("REPLYTO_QUEUEMANAGERNAME"), LocalizedText.getLocalizedString("REPORT"), LocalizedText.getLocalizedString("TARGET_CLIENT"), LocalizedText.getLocalizedString("USER_ID"), LocalizedText.getLocalizedString("VERSION") };
	}

	/***************************************************************************
	 * Saves the selected value of the Date Pattern Field to the condition
	 *************************************************************************/
	private void saveInboundPatternSelection2() {

		if (selectedCondition == null)
			return;

		// Stored under INBOUND_PATTERN_2 in the attribute map and through setInboundDatePattern2,
		// so both carry the typed text. Nothing is saved without a selected condition.
		Map<String, String> condMap = selectedCondition.getAttributeMap();
		condMap.put("INBOUND_PATTERN_2", txtInboundDatePattern2.getText());
		selectedCondition.setInboundDatePattern2(txtInboundDatePattern2.getText()); 
	}

	/***************************************************************************
	 * Determines if the inbound date pattern 2 dialog will be visible or not
	 *************************************************************************/
	private void enableDisableInboundPattern2() {
		// Both values are turned into keys: the operator from the combo text, and record type 2
		// from the condition.
		String operator = LocalizedText.getGUIKey(cmbOperator.getText());
		String recordType2 = LocalizedText.getGUIKey(selectedCondition.getRecordType2(), false);

		// The inbound date pattern row is shown and enabled only when mapping 2 is CONSTANT and
		// the operator compares values. It stays hidden for the single-value operators and for the
		// field length and record number operators.
		if ("CONSTANT".equals(recordType2) && !"ISNULL".equals(operator) && !"EMPTY".equals(operator) && !"FIELD_LENGTH_GREATER_THAN".equals(operator) && !"FIELD_LENGTH_LESS_THAN".equals(operator) && !"IS_RECORD_NUMBER".equals(operator) && !"IS_NUMERIC".equals(operator) && !"TRUE".equals(operator) && !"IS_DATE".equals(operator) && !"FALSE".equals(operator)) {
			lblInboundDatePattern2.setEnabled(true);
			txtInboundDatePattern2.setEnabled(true);
			btnInboundDatePattern2.setEnabled(true);

			lblInboundDatePattern2.setVisible(true);
			txtInboundDatePattern2.setVisible(true);
			btnInboundDatePattern2.setVisible(true);
		} else {
			lblInboundDatePattern2.setEnabled(false);
			txtInboundDatePattern2.setEnabled(false);
			btnInboundDatePattern2.setEnabled(false);

			lblInboundDatePattern2.setVisible(false);
			txtInboundDatePattern2.setVisible(false);
			btnInboundDatePattern2.setVisible(false);
		}

		// Check if operator is Date
		if (operator.equals("IS_DATE")) {
			txtPattern.setVisible(true);
			btnPattern.setVisible(true);
			lblPattern.setVisible(true);
		} else {
			txtPattern.setVisible(false);
			btnPattern.setVisible(false);
			lblPattern.setVisible(false);
		}

		// Row visibility changed, so the scrolled size is recomputed.
		resizeScrollBars();
	}

	private void enableDisableForWfitemDependency() {
		// If the first record type is a workflow item dependency, hide the
		// comparison controls and show the timeout instead

				String inRecordTypeOne = null;
				// The combo may not exist yet or may belong to a disposed panel, because this runs
				// during panel construction and record type changes; then the non-dependency
				// branch applies.
				if (cmbSourceRecordName1 != null && !cmbSourceRecordName1.isDisposed()) {
					inRecordTypeOne = cmbSourceRecordName1.getText();
				}

				// For the dependency record type the operator row, checkboxes and pattern row are
				// hidden, and the timeout row takes their place. Clearing the checkboxes changes
				// only the widgets, because setSelection from code fires no Selection event.
				if (inRecordTypeOne != null && inRecordTypeOne.equals(LocalizedText.getLocalizedString("WF_ITEM_DEPENDENCY"))) {
					lblOperator.setVisible(false);
					cmbOperator.setVisible(false);
					btnNot.setVisible(false);
					btnNot.setSelection(false);
					btnIgnoreCase.setVisible(false);
					btnIgnoreCase.setSelection(false);
					btnTrim.setVisible(false);
					btnTrim.setSelection(false);

					lblPattern.setVisible(false);
					txtPattern.setVisible(false);
					btnPattern.setVisible(false);

					lblWfitmDependTimeout.setVisible(true);
					txtWfitmDependTimeout.setVisible(true);
					btnWfitmDependTimeout.setVisible(true);
				}
				else {
					
					// Otherwise the operator controls return, the pattern row follows IS_DATE and
					// the timeout row is hidden.
					lblOperator.setVisible(true);
					cmbOperator.setVisible(true);
					btnNot.setVisible(true);
					btnIgnoreCase.setVisible(true);
					btnTrim.setVisible(true);

					String operator = LocalizedText.getGUIKey(cmbOperator.getText());
					// Check if operator is Date
					if (operator != null && operator.equals("IS_DATE")) {
						txtPattern.setVisible(true);
						btnPattern.setVisible(true);
						lblPattern.setVisible(true);
					} else {
						txtPattern.setVisible(false);
						btnPattern.setVisible(false);
						lblPattern.setVisible(false);
					}

					lblWfitmDependTimeout.setVisible(false);
					txtWfitmDependTimeout.setVisible(false);
					btnWfitmDependTimeout.setVisible(false);
				}
				resizeScrollBars();

	}

	/***************************************************************************
	 * Recomputes the minimum size of the scrolled content after a layout.
	 *************************************************************************/
	public void resizeScrollBars() {
		try {
			// Returns quietly while any of the three composites is missing or disposed, which can
			// happen during rebuilds or after the page is closed.
			if (scroller == null || scroller.isDisposed())
				return;

			if (tabFolder == null || tabFolder.isDisposed())
				return;

			if (mainComposite == null || mainComposite.isDisposed())
				return; 

			// The content is measured at the scroller's current client width with free height, so
			// its minimum size follows how tall the form is at that width. The client area is read
			// before the tab folder is laid out again.
			Rectangle r = scroller.getClientArea();
			tabFolder.layout(true);
			Point newSize = mainComposite.computeSize(r.width, SWT.DEFAULT, true);
			// Any exception while measuring is ignored, so a failed resize never interrupts the
			// handler that triggered it.
			scroller.setMinSize(newSize);
 		} catch (Exception e) {
			// ignored
		}
	}

}
