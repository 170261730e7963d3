/*
 * Builds the two-tab SWT editor shown in the center sash for a loop whose content is a single
 * repeating field, and binds each control directly to that loop's Field object. The constructor
 * first makes sure the loop has a Field. It then builds a properties tab (description, repeatable
 * and separator flags), a data-validation tab (lengths, repetitions, required flag and one of four
 * range kinds) and a help pane. Edits go into the Field as soon as a control loses focus or is
 * selected; this screen has no separate save step. The controls for every range kind share one
 * screen position, and the range-type combo swaps their visibility. The "contains" table is filled
 * once during construction, from the EDI code list or from the field's own range values.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.QuickCodeSetAddDialog;
import com.norsalor.bridgegate.gui.comp.RegExHelpDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.CreateNewDataValidationContainsValueDialog;
import com.norsalor.bridgegate.gui.screen.inbound.RenameDataValidationContainsValueDialog;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarDialog;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarEvent;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarListener;
import com.norsalor.bridgegate.importUtils.dr.edi.CodeListEntry;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.localization.LocalizedValidatorText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.validation.DataValidator;
import com.norsalor.util.EDIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Every widget field is created by one of the two tab builders that the constructor calls.
 * Handlers that touch widgets built later in the same method, such as the range-type listener
 * hiding date controls, therefore depend on construction having finished before any user event
 * arrives.
 */
public class LoopFieldGroupRFScreen extends OutboundLoopScreenBase {
	
	/**
	 * The shell and display are read from the Session under the keys "SHELL" and "DISPLAY". The
	 * shell parents every message box and calendar dialog opened here, and the display is used to
	 * create the wait and arrow cursors during sorting.
	 */
	Shell shell;
	Display display;
	TabFolder tabFolder;
	Label lblDescription;
	Text txtDescription;
	Button btnRepeatableElement;
	Button btnSuppressEmptyRepetitionSeparators;
	Label lblRangeMin;
	Label lblRangeMax;
	Label lblMaxReps;
	Label lblRangeExpression;
	Label lblMinLength;
	Label lblMaxLength;
	Label lblRangeType;
	Label lblMaxDate;
	Label lblMinDate;
	/**
	 * Item 0 is always the localized "SELECT" placeholder, inserted after the real range kinds are
	 * set.
	 */
	Combo cmbRangeType;
	Text txtRangeMin;
	Text txtRangeMax;
	Text txtMaxReps;
	Text txtRangeExpression;
	Text txtMinLength;
	Text txtMaxLength;
	Text txtMaxDate;
	Text txtMinDate;
	Button btnRequired;
	Button btnRangeContainsAdd;
	Button btnRangeContainsAddMulti;
	Button btnRangeContainsModify;
	Button btnRangeContainsDelete;
	Button btnRangeExpressionHelp;
	Button btnMaxCalendar;
	Button btnMinCalendar;

	/**
	 * Column 0 holds the value and column 1 its description. The table is handed to the add,
	 * quick-add and rename dialogs, which work on its rows.
	 */
	public Table tblRangeContains;
	
	/**
	 * loopField is the Field taken from this loop, so every setter call in the handlers changes
	 * the loop's own field.
	 */
	Loop loop;
	Field loopField;

	/**
	 * This is the tree node of the loop being edited. The description handlers relabel it from
	 * loopField.toString(), and unchecking "repeatable" resets its icon and children.
	 */
	TreeItem selectedTreeItem;
	/**
	 * Only the table's SetData listener reads this list: values found in it get no text written
	 * into their row.
	 */
	ArrayList clDeletes; 
	/**
	 * This holds the row indexes, stored as Integer objects, that the SetData listener finds still
	 * empty. populateRangeContains removes those rows after filling the table.
	 */
	ArrayList tblRangeItemsToRemove = new ArrayList();
	/**
	 * The SetData listener reads code-list rows from this list by table index.
	 * populateRangeContains works with a local list of the same name.
	 */
	List<CodeListEntry> entries;
	/**
	 * This formatter is shared with the calendar dialogs, which use it to parse the current text
	 * and to format a picked date. The date focus handlers create their own local formatter with
	 * the same pattern.
	 */
	SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
	
	/**
	 * The steps must run in this order: the tree node and Field are prepared first, because both
	 * tab builders read loopField and selectedTreeItem. The help pane is added after the tab
	 * folder, so it takes the second sash slot that the weights refer to.
	 */
	public LoopFieldGroupRFScreen(Loop loopItem, SashForm centerSash){
		System.out.println("<LoopFieldGroupRFScreen> loading...");
		// The session must already hold the shell and display, because the handlers below use them
		// without any null check.
		shell = (Shell)Session.getAttribute("SHELL");
		display = (Display)Session.getAttribute("DISPLAY");
		
		// The selected tree node gets the field-loop icon as soon as the screen opens.
		selectedTreeItem = DataProvider.getSelectedTreeItem();
		selectedTreeItem.setImage(ImageManager.imgFieldLoop24x16);
		loop = loopItem;
		// If the loop has no Field yet, an empty one is attached to the loop itself. This lets
		// every handler use loopField directly, and the new Field stays with the loop after this
		// screen closes.
		if(loop.getField() == null){
			loop.setField(new Field());
		}
		loopField = loop.getField();
		tabFolder = new TabFolder(centerSash, SWT.TOP);
		
		// The properties tab is added first, so it becomes the first tab in the folder.
		createFieldGroupPropsTab();
		createDataValidationTab();
		
		// The registry key identifies where the help pane's size is stored for this screen.
		String registryKey = "/bridgegate/client/4.0/outbound/LoopFieldGroupRFScreen";
		Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/repeatingField.html", 
				registryKey, true);
		// The help pane's share of the sash is a percentage, with "45" as the default. For
		// example, y = 45 gives the tab folder weight 55 and the help pane 45.
		int y = Utils.getHelpScreenPosition(registryKey, "45");
		centerSash.setWeights(new int[] {100 - y, y});

		// Styles are applied last so that they reach every widget built above, in both tabs and
		// the help pane.
		Utils.changeStyles(centerSash);
	}
	
	/**
	 * The tab item is created with a label and an icon; its body is built and attached by
	 * createFieldGroupProperties.
	 */
	private void createFieldGroupPropsTab() {
		TabItem fieldGroupPropertiesTab = new TabItem(tabFolder, SWT.NONE);
		fieldGroupPropertiesTab.setText(LocalizedText.getLocalizedString("LBL_REP_FLD_PROP"));
		fieldGroupPropertiesTab.setImage(ImageManager.imgViewerIcon16);
		createFieldGroupProperties(fieldGroupPropertiesTab);
	}

	private void createFieldGroupProperties(final TabItem tabItem) {
		// The content composite stretches to fill the viewport because of the expand flags.
		// Scrollbars appear only once the viewport is smaller than 415 by 440 pixels, and a page
		// step of 200 pixels is used for the vertical bar.
		final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		Composite centerComposite = new Composite(scroller, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		scroller.setContent(centerComposite);
		
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinWidth(415);
		scroller.setMinHeight(440);
		scroller.getVerticalBar().setPageIncrement(200);
		
		lblDescription = new Label(centerComposite, SWT.NONE);
		lblDescription.setText(LocalizedText.getLocalizedString("LBL_DESC"));
		txtDescription = new Text(centerComposite, SWT.BORDER);
		// A null description is treated as empty. An empty one is replaced by the localized
		// "UNNAMED" text, which is written into both the model and the tree label, so a new field
		// gets a visible name.
		String descr = (loopField.getDescr() != null)?loopField.getDescr():"";
		if(descr.equals("")){
			descr = LocalizedText.getLocalizedString("UNNAMED");
			loopField.setDescr(descr);
			selectedTreeItem.setText(loopField.toString());
		}
		txtDescription.setText(descr);
		// On focus loss the typed text is stored exactly as it stands, including an empty string,
		// and the tree label is rebuilt from the field.
		txtDescription.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				loopField.setDescr(txtDescription.getText());
				selectedTreeItem.setText(loopField.toString());
			}
		});
		btnRepeatableElement = new Button(centerComposite, SWT.CHECK);
		btnRepeatableElement.setText(LocalizedText.getLocalizedString("BTN_ELE_REPEATABLE"));
		btnRepeatableElement.setEnabled(true);
		btnRepeatableElement.setSelection(loopField.isRepeatingField());
		// Checking the box returns at once and writes nothing to the model; only unchecking goes
		// further. Unchecking asks for confirmation, because repeating instances will be dropped.
		// Any answer other than OK re-checks the box and leaves the model as it was.
		btnRepeatableElement.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					if (btnRepeatableElement.getSelection()) {
						return;
					}
					MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					box.setText(LocalizedText.getLocalizedString("BOX_REPEATING_INSTANCE_WARNING"));
					box.setMessage(LocalizedText.getLocalizedString("BOX_REPEATING_INSTANCES_WILL_DROP"));
					int ok = box.open();
					if(ok != SWT.OK) {
						btnRepeatableElement.setSelection(true);
						return;
					}
					// The selection is false at this point, so the field stops repeating.
					// Separator suppression is cleared as well, since it only applies to
					// repetitions.
					loopField.setRepeatingField(btnRepeatableElement.getSelection());
					loopField.setSuppressEmptyRepetitionSeparators(false);

					// The tree node is reset: its data becomes the field, it gets the question
					// icon and its children are removed. The controller then reselects the target
					// tree item and rebuilds the template maintenance view.
					selectedTreeItem.setData(loopField);
					selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
					selectedTreeItem.removeAll();
					OutboundController.setTargetTreeItemSelection(true);
					OutboundController.reconstructOutboundTemplateMaintenance();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		btnSuppressEmptyRepetitionSeparators = new Button(centerComposite, SWT.CHECK);
		btnSuppressEmptyRepetitionSeparators.setText(LocalizedText.getLocalizedString("BTN_SUPPRESS_EMPTY_REP_SEPS"));
		btnSuppressEmptyRepetitionSeparators.setEnabled(true);
		btnSuppressEmptyRepetitionSeparators.setSelection(loopField.isSuppressEmptyRepetitionSeparators());
		btnSuppressEmptyRepetitionSeparators.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// The checkbox state is copied straight into the model, with no confirmation
					// and no effect on other controls.
					loopField.setSuppressEmptyRepetitionSeparators(btnSuppressEmptyRepetitionSeparators.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// Labels sit 10 pixels from the left and inputs 150 pixels from the left. The two
		// checkboxes are stacked under the description row at the input column.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblDescription.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		txtDescription.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDescription, 10);
		data.left = new FormAttachment(0, 150);
		btnRepeatableElement.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnRepeatableElement, 4);
		data.left = new FormAttachment(0, 150);
		btnSuppressEmptyRepetitionSeparators.setLayoutData(data);

		// The scroller becomes the tab's control. layout(true) discards cached sizes so the
		// attachments above take effect.
		tabItem.setControl(scroller);
		centerComposite.layout(true);
		Utils.changeStyles(centerComposite);
	}

	private void createDataValidationTab() {
		TabItem dataValidationTab = new TabItem(tabFolder, SWT.NONE);
		dataValidationTab.setText(LocalizedText.getLocalizedString("LBL_DATA_VALIDATION"));
		dataValidationTab.setImage(ImageManager.imgViewerIcon16);
		createDataValidationProperties(dataValidationTab);
	}

	private void createDataValidationProperties(final TabItem tabItem) {
		// Without a field the method returns before building anything, so the validation tab item
		// is left with no control.
		if(loopField == null){
			return;
		}
		final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		Composite centerComposite = new Composite(scroller, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		scroller.setContent(centerComposite);
		
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// This tab allows a smaller minimum viewport of 300 by 155 pixels before scrollbars
		// appear.
		scroller.setMinWidth(300);
		scroller.setMinHeight(155);
		scroller.getVerticalBar().setPageIncrement(200);
		
		lblMinLength = new Label(centerComposite, SWT.NONE);
		lblMinLength.setText(LocalizedText.getLocalizedString("LBL_MIN_LENGTH"));
		txtMinLength = new Text(centerComposite, SWT.BORDER);
		// The box accepts at most nine characters. An all-digit entry is therefore at most
		// 999,999,999, which fits Integer.parseInt's range of up to 2,147,483,647.
		txtMinLength.setTextLimit(9);
		txtMinLength.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtMinLength.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				try {
					// An empty minimum becomes "0" before it is stored. If the minimum then
					// exceeds the maximum, the maximum is raised to match; for example, min 12
					// with max 5 stores 12 for both.
					if (txtMinLength.getText() == null || txtMinLength.getText().trim().length() == 0) {
						txtMinLength.setText("0");
					}
					loopField.setMinimumLength(txtMinLength.getText().trim());

					// The minimum is already stored when this comparison runs. A non-numeric
					// maximum makes parseInt throw, and the error is caught below and shown in an
					// ExceptionScreen.
					if(Integer.parseInt(txtMinLength.getText().trim()) > Integer.parseInt(txtMaxLength.getText().trim())){
						txtMaxLength.setText(txtMinLength.getText());
						loopField.setMaximumLength(txtMaxLength.getText().trim());
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblMaxLength = new Label(centerComposite, SWT.NONE);
		lblMaxLength.setText(LocalizedText.getLocalizedString("LBL_MAX_LENGTH"));
		txtMaxLength = new Text(centerComposite, SWT.BORDER);
		txtMaxLength.setTextLimit(9);
		txtMaxLength.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtMaxLength.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				try {
					// An empty maximum copies the minimum, so min 3 with an empty max stores max
					// 3.
					if (txtMaxLength.getText() == null || txtMaxLength.getText().trim().length() == 0) {
						txtMaxLength.setText(txtMinLength.getText());
					}
					loopField.setMaximumLength(txtMaxLength.getText().trim());
					
					// After storing, a maximum below the minimum is raised to the minimum. For
					// example, typing 2 while min is 7 stores 7.
					if(Integer.parseInt(txtMinLength.getText().trim()) > Integer.parseInt(txtMaxLength.getText().trim())){
						txtMaxLength.setText(txtMinLength.getText());
						loopField.setMaximumLength(txtMaxLength.getText().trim());
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		btnRequired = new Button(centerComposite, SWT.CHECK);
		btnRequired.setText(LocalizedText.getLocalizedString("BTN_FLD_REQ"));
		//disable the required button for constant fields
		btnRequired.setEnabled(!"CONSTANT".equals(loopField.getFieldType()));

		btnRequired.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// The checkbox state becomes the field's required flag.
					loopField.setRequired(btnRequired.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		lblRangeType = new Label(centerComposite, SWT.NONE);
		lblRangeType.setText(LocalizedText.getLocalizedString("LBL_RANGE_TYPE"));
		cmbRangeType = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
		// The range kinds come back as localized labels. removeFromArray is asked to drop the
		// DATE_RANGE entry unless the field type is exactly "DATE".
		String[] rangeTypes = LocalizedValidatorText.getLocalizedFieldRangeTypes();
		if(!"DATE".equals(loopField.getFieldType())){
			rangeTypes = Utils.removeFromArray(rangeTypes, "DATE_RANGE");
		}
		cmbRangeType.setItems(rangeTypes);
		// The placeholder is inserted at index 0 and selected. The initial-state block further
		// down replaces this selection when the model already has a range type.
		cmbRangeType.add(LocalizedText.getLocalizedString("SELECT"), 0);
		cmbRangeType.setText(cmbRangeType.getItem(0));
		cmbRangeType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					String rangeType = cmbRangeType.getText();
					// The localized label is mapped back to the internal key, which is stored
					// before a branch is chosen. Choosing the placeholder falls through to the
					// final else, which sets the type back to null.
					rangeType = LocalizedValidatorText.getFieldRangeTypeFromLocalizedType(rangeType);
					loopField.setRangeType(rangeType);
					// Each branch shows its own controls, hides all the others and clears the
					// model values that belong to other range kinds, so the field keeps settings
					// for one kind at a time.
					if(rangeType.equals("NUMERIC")){
						lblRangeMin.setVisible(true);
						txtRangeMin.setVisible(true);
						lblRangeMax.setVisible(true);
						txtRangeMax.setVisible(true);
						lblRangeExpression.setVisible(false);
						txtRangeExpression.setVisible(false);
						btnRangeExpressionHelp.setVisible(false);
						tblRangeContains.setVisible(false);
						btnRangeContainsAdd.setVisible(false);
						btnRangeContainsAddMulti.setVisible(false);
						btnRangeContainsModify.setVisible(false);
						btnRangeContainsDelete.setVisible(false);
						lblMinDate.setVisible(false);
						txtMinDate.setVisible(false);
						lblMaxDate.setVisible(false);
						txtMaxDate.setVisible(false);
						btnMaxCalendar.setVisible(false);
						btnMinCalendar.setVisible(false);
						// The numeric boxes show the stored bounds, with "0.0" as the nvl
						// fallback. The regular expression is cleared, while stored date bounds
						// are left as they are.
						txtRangeMin.setText(""+DataFormatter.nvl(loopField.getRangeMinimum(), "0.0"));
						txtRangeMax.setText(""+DataFormatter.nvl(loopField.getRangeMaximum(), "0.0"));
						loopField.setRangeExpression(null);
					}
					else if(rangeType.equals("REGULAR_EXPRESSION")){
						lblRangeExpression.setVisible(true);
						txtRangeExpression.setVisible(true);
						btnRangeExpressionHelp.setVisible(true);
						lblRangeMin.setVisible(false);
						txtRangeMin.setVisible(false);
						lblRangeMax.setVisible(false);
						txtRangeMax.setVisible(false);
						tblRangeContains.setVisible(false);
						btnRangeContainsAdd.setVisible(false);
						btnRangeContainsAddMulti.setVisible(false);
						btnRangeContainsModify.setVisible(false);
						btnRangeContainsDelete.setVisible(false);
						lblMinDate.setVisible(false);
						txtMinDate.setVisible(false);
						lblMaxDate.setVisible(false);
						txtMaxDate.setVisible(false);
						btnMaxCalendar.setVisible(false);
						btnMinCalendar.setVisible(false);
						// The numeric bounds are cleared. The expression box keeps whatever text
						// it already showed, and that text is stored only when the box loses
						// focus.
						loopField.setRangeMinimum(null);
						loopField.setRangeMaximum(null);
					}
					else if(rangeType.equals("CONTAINS")){
						lblRangeExpression.setVisible(false);
						txtRangeExpression.setVisible(false);
						btnRangeExpressionHelp.setVisible(false);
						lblRangeMin.setVisible(false);
						txtRangeMin.setVisible(false);
						lblRangeMax.setVisible(false);
						txtRangeMax.setVisible(false);
						lblMinDate.setVisible(false);
						txtMinDate.setVisible(false);
						lblMaxDate.setVisible(false);
						txtMaxDate.setVisible(false);
						btnMaxCalendar.setVisible(false);
						btnMinCalendar.setVisible(false);
						// All scalar range settings are cleared. The table's rows are not refilled
						// here; they stay as they were built during construction.
						loopField.setRangeMinimum(null);
						loopField.setRangeMaximum(null);
						loopField.setRangeExpression(null);
						
						tblRangeContains.setVisible(true);
						btnRangeContainsAdd.setVisible(true);
						btnRangeContainsAddMulti.setVisible(true);
						btnRangeContainsModify.setVisible(true);
						btnRangeContainsDelete.setVisible(true);
					}
					else if(rangeType.equals("DATE_RANGE")){
						lblMinDate.setVisible(true);
						txtMinDate.setVisible(true);
						lblMaxDate.setVisible(true);
						txtMaxDate.setVisible(true);
						btnMaxCalendar.setVisible(true);
						btnMinCalendar.setVisible(true);
						// Date range hides the numeric min/max boxes, matching the initial
						// display at the end of the method, which shows only the date
						// controls.
						lblRangeMin.setVisible(false);
						txtRangeMin.setVisible(false);
						lblRangeMax.setVisible(false);
						txtRangeMax.setVisible(false);
						lblRangeExpression.setVisible(false);
						txtRangeExpression.setVisible(false);
						btnRangeExpressionHelp.setVisible(false);
						tblRangeContains.setVisible(false);
						btnRangeContainsAdd.setVisible(false);
						btnRangeContainsAddMulti.setVisible(false);
						btnRangeContainsModify.setVisible(false);
						btnRangeContainsDelete.setVisible(false);
						// The date boxes are refilled from the stored dates, with an empty string
						// as the fallback. The regular expression is cleared, but numeric bounds
						// in the model are not.
						txtMinDate.setText(""+DataFormatter.nvl(loopField.getDateMinimum(), ""));
						txtMaxDate.setText(""+DataFormatter.nvl(loopField.getDateMaximum(), ""));
						loopField.setRangeExpression(null);
					}
					//no range type: clear all range settings and hide every range control
					else{
						loopField.setRangeMinimum(null);
						loopField.setRangeMaximum(null);
						loopField.setRangeExpression(null);
						loopField.setRangeType(null);
						lblRangeMin.setVisible(false);
						txtRangeMin.setVisible(false);
						lblRangeMax.setVisible(false);
						txtRangeMax.setVisible(false);
						lblRangeExpression.setVisible(false);
						txtRangeExpression.setVisible(false);
						btnRangeExpressionHelp.setVisible(false);
						tblRangeContains.setVisible(false);
						btnRangeContainsAdd.setVisible(false);
						btnRangeContainsAddMulti.setVisible(false);
						btnRangeContainsModify.setVisible(false);
						btnRangeContainsDelete.setVisible(false);
						lblMinDate.setVisible(false);
						txtMinDate.setVisible(false);
						lblMaxDate.setVisible(false);
						txtMaxDate.setVisible(false);
						btnMaxCalendar.setVisible(false);
						btnMinCalendar.setVisible(false);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// The table allows several selected rows, selects whole rows and is created as VIRTUAL, so
		// SWT raises SetData for rows whose data has not been supplied.
		tblRangeContains = new Table(centerComposite, 
				SWT.BORDER |
				SWT.V_SCROLL |
				SWT.H_SCROLL |
				SWT.MULTI |
				SWT.FULL_SELECTION | 
				SWT.VIRTUAL);
		// For a requested row, the index selects the matching entry in the entries list. The
		// entry's values are written unless its value appears in clDeletes. A row whose text is
		// still empty is recorded for later removal by populateRangeContains.
		tblRangeContains.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				TableItem item = (TableItem)event.item;
				int index = tblRangeContains.indexOf(item);
				CodeListEntry entry = (entries.get(index));
				if(!clDeletes.contains(entry.getValue())) {
					item.setText(entry.getArray());
				}
				if(item.getText().length() == 0) {
					tblRangeItemsToRemove.add(index);
				}
			}
		});
		tblRangeContains.setLinesVisible(true);
		tblRangeContains.setHeaderVisible(true);
		tblRangeContains.setVisible(false);
		// Modify and delete are enabled only while at least one row is selected; any selection
		// change first disables them.
		tblRangeContains.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				btnRangeContainsDelete.setEnabled(false);
				btnRangeContainsModify.setEnabled(false);
				if(tblRangeContains.getSelectionCount() != 0)
				{
					btnRangeContainsDelete.setEnabled(true);
					btnRangeContainsModify.setEnabled(true);
				}
			}
		});
		// The value column is 100 pixels wide and the description column 350 pixels.
		final TableColumn column1 = new TableColumn(tblRangeContains, SWT.NONE);
		column1.setText(LocalizedText.getLocalizedString("LBL_FIELD_VALUE"));
		column1.setWidth(100);

		final TableColumn column2 = new TableColumn(tblRangeContains, SWT.NONE);
		column2.setText(LocalizedText.getLocalizedString("DESCRIPTION"));
		column2.setWidth(350);

		// event handler for sorting columns
		Listener tblSortListener = new Listener() {
			public void handleEvent(Event e) {
				// A column click clears the row selection state, so modify and delete are disabled
				// until a row is picked again.
				btnRangeContainsDelete.setEnabled(false);
				btnRangeContainsModify.setEnabled(false);
				// determine new sort column and direction
				TableColumn sortColumn = tblRangeContains.getSortColumn();
				TableColumn currentColumn = (TableColumn) e.widget;
				int dir = tblRangeContains.getSortDirection();
				// Clicking the current sort column flips the direction, while a new column always
				// starts ascending. For example, clicking "value" twice sorts UP and then DOWN.
				if (sortColumn == currentColumn) {
					dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
				} else {
					tblRangeContains.setSortColumn(currentColumn);
					dir = SWT.UP;
				}

				// sort the data based on column and direction
				tblRangeContains.setCursor(new Cursor(display, SWT.CURSOR_WAIT));
				TableItem[] items = tblRangeContains.getItems();
				ArrayList sortVals = new ArrayList();
				// 0 sorts by value, 1 by description. Each row is kept as a value/description
				// pair so it can be rebuilt in order.
				int index = currentColumn == column1 ? 0 : 1;
				for (int i = 0; i < items.length; i++) {
					// Rows with an empty value are left out of the list, so rebuilding the table
					// after a sort drops them.
					if(items[i].getText(0).length() > 0){
						sortVals.add(new String[] { items[i].getText(0), items[i].getText(1) });
					}
				}
				final int sortIndex = index;
				// The comparator uses String.compareTo on the chosen column, which compares
				// character codes. As a result "10" sorts before "9", and "B" sorts before "a".
				Comparator rowCmp = new Comparator() {
					public int compare(Object a, Object b) {
						return ((String[]) a)[sortIndex].compareTo(((String[]) b)[sortIndex]);
					}
				};
				
				if(dir == SWT.UP){
					Collections.sort(sortVals, rowCmp);
				}
				else{
					// A descending sort reverses the same comparator, so ties keep their relative
					// order from the stable Collections.sort.
					Collections.sort(sortVals, Collections.reverseOrder(rowCmp));
				}
				// The table is emptied and then refilled with new items built from the sorted
				// pairs, one item per remaining row.
				tblRangeContains.removeAll();

				for (int i = 0; i < sortVals.size(); i++) {
					TableItem item = new TableItem(tblRangeContains, SWT.NONE, i);
					item.setText((String[]) sortVals.get(i));
				}

				// The header indicator is updated only after the rows are rebuilt, then the normal
				// cursor is restored.
				tblRangeContains.setSortColumn(currentColumn);
				tblRangeContains.setSortDirection(dir);
				tblRangeContains.setCursor(new Cursor(display, SWT.CURSOR_ARROW));
			}
		};

		column1.addListener(SWT.Selection, tblSortListener);
		column2.addListener(SWT.Selection, tblSortListener);
		// The header starts out showing ascending order by value; this does not reorder the rows
		// themselves.
		tblRangeContains.setSortColumn(column1);
		tblRangeContains.setSortDirection(SWT.UP);
		
		btnRangeContainsAdd = new Button(centerComposite, SWT.PUSH);
		btnRangeContainsAdd.setText(LocalizedText.getLocalizedString("BTN_ADD_VALUE"));
		btnRangeContainsAdd.setVisible(false);

		btnRangeContainsAdd.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The dialog receives both the table and the field. When the constructor call
				// returns, modify and delete are enabled if a row is selected.
				new CreateNewDataValidationContainsValueDialog(tblRangeContains, loopField);
				if(tblRangeContains.getSelectionCount() != 0) {
					btnRangeContainsDelete.setEnabled(true);
					btnRangeContainsModify.setEnabled(true);
				}
			}
		});

		btnRangeContainsAddMulti = new Button(centerComposite, SWT.PUSH);
		btnRangeContainsAddMulti.setText(LocalizedText.getLocalizedString("BTN_NEW_VALUES_QUICK_ADD"));
		btnRangeContainsAddMulti.setVisible(false);

		btnRangeContainsAddMulti.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The quick-add dialog is given the "outbound_templates" key and the table's
				// current rows. It is not given the field.
				new QuickCodeSetAddDialog("outbound_templates", tblRangeContains.getItems());
				if(tblRangeContains.getSelectionCount() != 0) {
					btnRangeContainsDelete.setEnabled(true);
					btnRangeContainsModify.setEnabled(true);
				}
			}
		});

		btnRangeContainsModify = new Button(centerComposite, SWT.PUSH);
		btnRangeContainsModify.setText(LocalizedText.getLocalizedString("BTN_MODIFY_VALUE"));
		btnRangeContainsModify.setVisible(false);
		btnRangeContainsModify.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Modifying needs a selected row; otherwise an error box asks the user to pick
				// one, and nothing else happens.
				TableItem[] items = tblRangeContains.getSelection();
				if(items.length == 0) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_MODIFY"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
				else {
					new RenameDataValidationContainsValueDialog(tblRangeContains, loopField);
				}
			}
		});

		btnRangeContainsDelete = new Button(centerComposite, SWT.PUSH);
		btnRangeContainsDelete.setText(LocalizedText.getLocalizedString("BTN_DELETE_VALUE"));
		btnRangeContainsDelete.setVisible(false);
		btnRangeContainsDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TableItem[] items = tblRangeContains.getSelection();
				if(items.length == 0) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_DELETE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
				else {
					// The confirmation text has its placeholder filled with the number of selected
					// rows; for example, 3 selected rows puts "3" into the question.
					DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS"));
					dt.setNextPlaceHolder(items.length+"");
					MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					box.setMessage(dt.getText());
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					int result = box.open();
					if(result == SWT.YES) {
						for(int i=0;i < items.length;i++) {
							TableItem item = items[i];
							String thisValue = item.getText();
							// When the field has a code-list element ID, each removed value is
							// recorded as a code-list deletion. Otherwise it is removed from the
							// field's own range values. In both cases the row is disposed.
							if(loopField.getCodeListDataElementID() != null && loopField.getCodeListDataElementID().length() > 0) {
								loopField.addCodeListDeletion(thisValue);
							}
							else{
								loopField.deleteRangeValueFromList(thisValue);
							}
							item.dispose();
						}
					}
					// Disposed rows leave the selection, so the buttons are disabled again when
					// nothing remains selected. If the user answers No, the buttons stay enabled.
					if(tblRangeContains.getSelectionCount() == 0) {
						btnRangeContainsDelete.setEnabled(false);
						btnRangeContainsModify.setEnabled(false);
					}
				}
			}
		});

		lblRangeExpression = new Label(centerComposite, SWT.NONE);
		lblRangeExpression.setText(LocalizedText.getLocalizedString("LBL_RANGE_EXPRESSION"));
		lblRangeExpression.setVisible(false);
		txtRangeExpression = new Text(centerComposite, SWT.BORDER);
		txtRangeExpression.setVisible(false);
		txtRangeExpression.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				try {
					// The expression is stored exactly as typed when the box loses focus; it is
					// not checked here.
					loopField.setRangeExpression(txtRangeExpression.getText());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnRangeExpressionHelp = new Button(centerComposite, SWT.PUSH);
		btnRangeExpressionHelp.setText("...");
		btnRangeExpressionHelp.setVisible(false);
		btnRangeExpressionHelp.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// The "..." button only opens the regular-expression help dialog; it changes
					// nothing in the field.
					new RegExHelpDialog();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		lblRangeMin = new Label(centerComposite, SWT.NONE);
		lblRangeMin.setText(LocalizedText.getLocalizedString("LBL_RANGE_MIN"));
		lblRangeMin.setVisible(false);
		txtRangeMin = new Text(centerComposite, SWT.BORDER);
		txtRangeMin.setVisible(false);
		// The limit of nine characters bounds what Double.parseDouble receives on focus loss.
		txtRangeMin.setTextLimit(9);
		txtRangeMin.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkDouble(evt);
			}
		});
		txtRangeMin.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				try {
					// An empty minimum becomes "0.0". If it then exceeds the maximum, the maximum
					// is raised to match; for example, min 5.5 with max 2 stores 5.5 for both.
					if (txtRangeMin.getText() == null || txtRangeMin.getText().trim().length() == 0) {
						txtRangeMin.setText("0.0");
					}
					loopField.setRangeMinimum(txtRangeMin.getText().trim());
					
					if(Double.parseDouble(txtRangeMin.getText().trim()) > Double.parseDouble(txtRangeMax.getText().trim())){
						txtRangeMax.setText(txtRangeMin.getText());
						loopField.setRangeMaximum(txtRangeMax.getText().trim());
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		lblRangeMax = new Label(centerComposite, SWT.NONE);
		lblRangeMax.setText(LocalizedText.getLocalizedString("LBL_RANGE_MAX"));
		lblRangeMax.setVisible(false);
		txtRangeMax = new Text(centerComposite, SWT.BORDER);
		txtRangeMax.setVisible(false);
		txtRangeMax.setTextLimit(9);
		txtRangeMax.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkDouble(evt);
			}
		});
		txtRangeMax.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				try {
					if (txtRangeMax.getText() == null || txtRangeMax.getText().trim().length() == 0) {
						// An empty maximum copies the minimum. A maximum below the minimum is then
						// raised, just as in the length boxes.
						txtRangeMax.setText(txtRangeMin.getText());
					}
					loopField.setRangeMaximum(txtRangeMax.getText().trim());
					
					if(Double.parseDouble(txtRangeMin.getText().trim()) > Double.parseDouble(txtRangeMax.getText().trim())){
						txtRangeMax.setText(txtRangeMin.getText());
						loopField.setRangeMaximum(txtRangeMax.getText().trim());
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblMinDate = new Label(centerComposite, SWT.NONE);
		// The label shows the validator's date pattern in lowercase, so the user sees which format
		// is expected.
		lblMinDate.setText(LocalizedText.getLocalizedString("LBL_MIN_DATE") + "   (" + DataValidator.dateFormat.toLowerCase() + "):");
		lblMinDate.setVisible(false);
		txtMinDate = new Text(centerComposite, SWT.BORDER);
		txtMinDate.setVisible(false);
		txtMinDate.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					String date = txtMinDate.getText();
					// Text that fails DateUtil.checkDate triggers an error box naming the pattern,
					// and then the box and the stored minimum are both cleared.
					if(!DateUtil.checkDate(date, DataValidator.dateFormat)){
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n(" + DataValidator.dateFormat.toLowerCase() + ")");
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						txtMinDate.setText("");
						loopField.setDateMinimum(null);
						return;
					}
					// The parsed date is formatted again with the same pattern, so the stored
					// string is in the formatter's output form rather than the typed form. A null
					// Calendar clears both the box and the model.
					SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
					Calendar dateCal = DateUtil.convertDateToCalendar(date, DataValidator.dateFormat);
					if(dateCal != null) {
						String max_date = formatDate.format(dateCal.getTime()).toString();
						loopField.setDateMinimum(max_date);
					}
					else {
						txtMinDate.setText("");
						loopField.setDateMinimum(null);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		btnMinCalendar = new Button(centerComposite, SWT.PUSH);
		btnMinCalendar.setText("...");
		btnMinCalendar.setVisible(false);
		btnMinCalendar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					SWTCalendarDialog cal = new SWTCalendarDialog(
							shell.getDisplay(), 630, 140);
					// Each date picked in the dialog is written into the text box through the
					// shared formatter, so after closing the box holds the last pick.
					cal.addDateChangedListener(new SWTCalendarListener() {
						public void dateChanged(SWTCalendarEvent calendarEvent) {
							txtMinDate.setText(formatDate.format(calendarEvent.getCalendar().getTime()));
						}
					});
					// The dialog is preset to the box's current date when that text parses. A
					// ParseException is ignored, and the dialog keeps its own starting date.
					if(txtMinDate.getText() != null && txtMinDate.getText().length() > 0) {
						try {
							Date d = formatDate.parse(txtMinDate.getText());
							cal.setDate(d);
						}
						catch(ParseException e1) {}
					}
					cal.open();
					// After the dialog returns, the box's text, picked or unchanged, goes through
					// the same validation and storing as on focus loss.
					String date = txtMinDate.getText();
					if(!DateUtil.checkDate(date, DataValidator.dateFormat)){
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n(" + DataValidator.dateFormat.toLowerCase() + ")");
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						txtMinDate.setText("");
						loopField.setDateMinimum(null);
						return;
					}
					SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
					Calendar dateCal = DateUtil.convertDateToCalendar(date, DataValidator.dateFormat);
					if(dateCal != null) {
						String max_date = formatDate.format(dateCal.getTime()).toString();
						loopField.setDateMinimum(max_date);
					}
					else {
						txtMinDate.setText("");
						loopField.setDateMinimum(null);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// The maximum date controls mirror the minimum ones but write setDateMaximum. The two
		// dates are not compared with each other.
		lblMaxDate = new Label(centerComposite, SWT.NONE);
		lblMaxDate.setText(LocalizedText.getLocalizedString("LBL_MAX_DATE") + "   (" + DataValidator.dateFormat.toLowerCase() + "):");
		lblMaxDate.setVisible(false);
		txtMaxDate = new Text(centerComposite, SWT.BORDER);
		txtMaxDate.setVisible(false);
		txtMaxDate.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					String date = txtMaxDate.getText();
					if(!DateUtil.checkDate(date, DataValidator.dateFormat)){
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n(" + DataValidator.dateFormat.toLowerCase() + ")");
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						txtMaxDate.setText("");
						loopField.setDateMaximum(null);
						return;
					}
					SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
					Calendar dateCal = DateUtil.convertDateToCalendar(date, DataValidator.dateFormat);
					if(dateCal != null) {
						String max_date = formatDate.format(dateCal.getTime()).toString();
						loopField.setDateMaximum(max_date);
					}
					else {
						txtMaxDate.setText("");
						loopField.setDateMaximum(null);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		btnMaxCalendar = new Button(centerComposite, SWT.PUSH);
		btnMaxCalendar.setText("...");
		btnMaxCalendar.setVisible(false);
		btnMaxCalendar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					SWTCalendarDialog cal = new SWTCalendarDialog(
							shell.getDisplay(), 630, 140);
					cal.addDateChangedListener(new SWTCalendarListener() {
						public void dateChanged(SWTCalendarEvent calendarEvent) {
							txtMaxDate.setText(formatDate.format(calendarEvent.getCalendar().getTime()));
						}
					});
					if(txtMaxDate.getText() != null && txtMaxDate.getText().length() > 0) {
						try {
							Date d = formatDate.parse(txtMaxDate.getText());
							cal.setDate(d);
						}
						catch(ParseException e1) {}
					}
					cal.open();
					String date = txtMaxDate.getText();
					if(!DateUtil.checkDate(date, DataValidator.dateFormat)){
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n(" + DataValidator.dateFormat.toLowerCase() + ")");
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						txtMaxDate.setText("");
						loopField.setDateMaximum(null);
						return;
					}
					SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
					Calendar dateCal = DateUtil.convertDateToCalendar(date, DataValidator.dateFormat);
					if(dateCal != null) {
						String max_date = formatDate.format(dateCal.getTime()).toString();
						loopField.setDateMaximum(max_date);
					}
					else {
						txtMaxDate.setText("");
						loopField.setDateMaximum(null);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblMaxReps = new Label(centerComposite, SWT.NONE);
		lblMaxReps.setText(LocalizedText.getLocalizedString("LBL_MAX_REPS"));
		// The max-repetitions label and box are shown only when DataProvider.is5010related()
		// returns true; the layout keeps their space either way.
		lblMaxReps.setVisible(DataProvider.is5010related());
		txtMaxReps = new Text(centerComposite, SWT.BORDER);
		txtMaxReps.setVisible(DataProvider.is5010related());
		txtMaxReps.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtMaxReps.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				try {
					// The raw text goes to the model, and the box is then rewritten from the
					// model, so it shows whatever value the field keeps.
					loopField.setMaxRepetition(txtMaxReps.getText());
					txtMaxReps.setText(""+loopField.getMaxRepetition());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// This block sets the initial display from the stored range type. It runs only when a type
		// is set; otherwise every range control stays hidden.
		if(loopField.getRangeType() != null){
			try{
				String rangeType = loopField.getRangeType();
				// The stored key is converted to its localized label so that the combo can select
				// it by text.
				rangeType = LocalizedValidatorText.getLocalizedTypeFromFieldRangeType(rangeType);
				cmbRangeType.setText(rangeType);
				if(loopField.getRangeType().equals("NUMERIC")){
					lblRangeMin.setVisible(true);
					txtRangeMin.setVisible(true);
					lblRangeMax.setVisible(true);
					txtRangeMax.setVisible(true);
					txtRangeMin.setText(""+DataFormatter.nvl(loopField.getRangeMinimum(), "0.0"));
					txtRangeMax.setText(""+DataFormatter.nvl(loopField.getRangeMaximum(), "0.0"));
				}
				else if(loopField.getRangeType().equals("REGULAR_EXPRESSION")){
					lblRangeExpression.setVisible(true);
					txtRangeExpression.setVisible(true);
					btnRangeExpressionHelp.setVisible(true);
					txtRangeExpression.setText((loopField.getRangeExpression() != null)?loopField.getRangeExpression():"");
				}
				else if(loopField.getRangeType().equals("CONTAINS")){
					tblRangeContains.setVisible(true);
					btnRangeContainsAdd.setVisible(true);
					btnRangeContainsAddMulti.setVisible(true);
					btnRangeContainsModify.setVisible(true);
					btnRangeContainsDelete.setVisible(true);
					// Only the "contains" kind fills the table, and this is the one place that
					// calls populateRangeContains.
					populateRangeContains();
				}
				else if(loopField.getRangeType().equals("DATE_RANGE")){
					lblMinDate.setVisible(true);
					txtMinDate.setVisible(true);
					lblMaxDate.setVisible(true);
					txtMaxDate.setVisible(true); 
					btnMaxCalendar.setVisible(true);
					btnMinCalendar.setVisible(true);
					txtMinDate.setText(""+DataFormatter.nvl(loopField.getDateMinimum(), ""));
					txtMaxDate.setText(""+DataFormatter.nvl(loopField.getDateMaximum(), ""));
				}
			}
			catch(Throwable t){
				new ExceptionScreen(t);
			}
		}

		// These defaults are filled after the range block, whatever the range kind: repetitions
		// fall back to "1", and both lengths to "0".
		txtMaxReps.setText(""+DataFormatter.nvl(loopField.getMaxRepetition(), "1"));
		txtMinLength.setText(""+DataFormatter.nvl(loopField.getMinimumLength(), "0"));
		txtMaxLength.setText(""+DataFormatter.nvl(loopField.getMaximumLength(), "0"));
		btnRequired.setSelection(loopField.isRequired());

		// Labels sit at 10 pixels and inputs at 120 pixels. Each row attaches below the label of
		// the row above it.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblMinLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -10);
		txtMinLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMinLength, 8);
		data.left = new FormAttachment(0, 10);
		lblMaxLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMinLength, 8);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -10);
		txtMaxLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMaxLength, 8);
		data.left = new FormAttachment(0, 10);
		lblMaxReps.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMaxLength, 8);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -10);
		txtMaxReps.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMaxReps, 10);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -10);
		btnRequired.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnRequired, 15);
		data.left = new FormAttachment(0, 10);
		lblRangeType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnRequired, 12);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -10);
		cmbRangeType.setLayoutData(data);

		// The four "contains" buttons sit in one row under the range-type label, each attached to
		// the right of the previous one.
		data = new FormData();
		data.top = new FormAttachment(lblRangeType, 20);
		data.left = new FormAttachment(0, 20);
		btnRangeContainsAdd.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblRangeType, 20);
		data.left = new FormAttachment(btnRangeContainsAdd, 10);
		btnRangeContainsAddMulti.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblRangeType, 20);
		data.left = new FormAttachment(btnRangeContainsAddMulti, 10);
		btnRangeContainsModify.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblRangeType, 20);
		data.left = new FormAttachment(btnRangeContainsModify, 10);
		btnRangeContainsDelete.setLayoutData(data);

		// The table sits under the add button and stretches to within 20 pixels of each side and
		// 40 pixels of the bottom.
		data = new FormData();
		data.top = new FormAttachment(btnRangeContainsAdd, 10);
		data.left = new FormAttachment(0, 20);
		data.right = new FormAttachment(100, -20);
		data.bottom = new FormAttachment(100, -40);
		tblRangeContains.setLayoutData(data);

		// The regular-expression, numeric and date controls all attach 8 pixels below the
		// range-type label, so they share one place on screen. Only their visibility keeps them
		// apart.
		data = new FormData();
		data.top = new FormAttachment(lblRangeType, 8);
		data.left = new FormAttachment(0, 10);
		lblRangeExpression.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblRangeType, 8);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -40);
		txtRangeExpression.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblRangeType, 8);
		data.left = new FormAttachment(txtRangeExpression, 1);
		data.right = new FormAttachment(100, -10);
		// The "..." buttons have a fixed height of 20 pixels and fill the gap between their text
		// box and the right edge.
		data.height = 20;
		btnRangeExpressionHelp.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblRangeType, 8);
		data.left = new FormAttachment(0, 10);
		lblRangeMin.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblRangeType, 8);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -10);
		txtRangeMin.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblRangeMin, 8);
		data.left = new FormAttachment(0, 10);
		lblRangeMax.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblRangeMin, 8);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -10);
		txtRangeMax.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblRangeType, 8);
		data.left = new FormAttachment(0, 10);
		lblMinDate.setLayoutData(data);

		// Each date box starts 10 pixels after its label's right edge instead of at the fixed
		// 120-pixel column, since the date labels include the pattern text and are wider.
		data = new FormData();
		data.top = new FormAttachment(lblRangeType, 8);
		data.left = new FormAttachment(lblMinDate, 10);
		data.right = new FormAttachment(100, -40);
		txtMinDate.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblRangeType, 8);
		data.left = new FormAttachment(txtMinDate, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnMinCalendar.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblMinDate, 8);
		data.left = new FormAttachment(0, 10);
		lblMaxDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMinDate, 8);
		data.left = new FormAttachment(lblMaxDate, 10);
		data.right = new FormAttachment(100, -40);
		txtMaxDate.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblMinDate, 8);
		data.left = new FormAttachment(txtMaxDate, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnMaxCalendar.setLayoutData(data);
		
		// No row is selected yet, so modify and delete start disabled.
		if(tblRangeContains.getSelectionCount() == 0) {
			btnRangeContainsDelete.setEnabled(false);
			btnRangeContainsModify.setEnabled(false);
		}
		
		tabItem.setControl(scroller);
		centerComposite.layout();
		Utils.changeStyles(centerComposite);
	}
	
	private void populateRangeContains() {
		// The table is emptied first, so rows added earlier are replaced rather than duplicated.
		tblRangeContains.removeAll();
		// The element ID decides the source. When it is set, code-list entries not marked deleted
		// are added first, and then the field's code-list additions replace or append rows.
		String codeListDataElementID = loopField.getElementID();
		if (codeListDataElementID != null && codeListDataElementID.length() > 0) {
			List<CodeListEntry> entries = getCodeListEntries(codeListDataElementID);
			processCodeListDeletionsFromTable(entries);
			processCodeListAdditionsToTable();

			//fall back to the field's own range values when the code list gave nothing and no code list element is set
			if(tblRangeContains.getItemCount() == 0 && (loopField.getCodeListDataElementID() == null || loopField.getCodeListDataElementID().isEmpty())) {
				addRangeValuesToCodeListTable();
			}
		}
		else {
			//no element id: fill the table from the field's own range values
			addRangeValuesToCodeListTable();
		}
		// The row indexes recorded by the SetData listener are removed one at a time, in the order
		// they were recorded.
		for(int i=0;i < tblRangeItemsToRemove.size();i++) {
			tblRangeContains.remove(( (Integer)tblRangeItemsToRemove.get(i)).intValue());
		}
		// An empty table leaves nothing to modify or delete, so both buttons are disabled.
		if(tblRangeContains.getItemCount() == 0) {
			btnRangeContainsDelete.setEnabled(false);
			btnRangeContainsModify.setEnabled(false);
		}
	}
	
	/**
	 * Each added id replaces the first existing row with that value and then appends at the end.
	 * Rows are captured once before the loop and removed by reference, so earlier removals do
	 * not affect later ones.
	 */
	private void processCodeListAdditionsToTable() {
		// A null or empty additions map leaves the table untouched.
		Map<String, String> clAdds = loopField.getCodeListAdditions();
		TableItem[] tia = null;
		HashMap curIds = null;
		if(clAdds != null && clAdds.size() > 0) {
			tia = tblRangeContains.getItems();
			curIds = new HashMap();
			// The map is keyed by each row's value text. If two rows share a value, put keeps the
			// later row, and only that row is disposed.
			for(int x=0;x<tia.length;x++) {
				curIds.put(tblRangeContains.getItem(x).getText(), tblRangeContains.getItem(x));
			}
			Iterator addIter = clAdds.keySet().iterator();
			while(addIter.hasNext()) {
				String id = (String)addIter.next();
				if(curIds.get(id) != null) {
					((TableItem)curIds.get(id)).dispose();
				}
				String desc = clAdds.get(id);
				// New rows are appended in the order of the additions map's key iteration. A null
				// description leaves column 1 empty.
				TableItem item = new TableItem(tblRangeContains, SWT.NULL);
				item.setText(id);		
				if(desc != null) {
					item.setText(1,desc);
				}
			}
		}
	}
	
	private void processCodeListDeletionsFromTable(List<CodeListEntry> entries) {
		// This fills the table with code-list rows, skipping every value listed in the field's
		// code-list deletions. A null entries list adds nothing.
		List<String> clDeletes = loopField.getCodeListDeletions();
		if(entries != null) {
			for (CodeListEntry entry : entries) {
				if(!clDeletes.contains(entry.getValue())) {
					TableItem item = new TableItem(tblRangeContains, SWT.NULL);
					item.setText(entry.getValue());			
					// A null description leaves the row's description column empty.
					if(entry.getDescription() != null) {
						item.setText(1,entry.getDescription());
					}
				}
			}
		}
	}

	private List<CodeListEntry> getCodeListEntries(String codeListDataElementID) {
		List<CodeListEntry> entries;
		try {
			// The release UID and transaction set type come from the selected template's header
			// under "EDI_RELEASE_UID" and "TXN_SET_TYPE", and are passed with the element ID and
			// field to EDIUtils.getCodeList.
			OutboundTemplateMaintenance obt = OutboundController.getSelectedOutboundTemplate();
			String releaseUIDStr = (String)obt.getTemplateHeader().get("EDI_RELEASE_UID");
			String txnSetId = (String)obt.getTemplateHeader().get("TXN_SET_TYPE");
			entries = EDIUtils.getCodeList(codeListDataElementID, releaseUIDStr, txnSetId, loopField);
		} catch (Exception ex) {
			// Any Exception while reading the header or the code list gives an empty list, so the
			// table opens empty instead of failing.
			entries = new ArrayList<CodeListEntry>(0);
		}
		return entries;
	}

	private void addRangeValuesToCodeListTable() {
		// Each pair adds one row, with the value in column 0 and the description in column 1. A
		// null description is shown as an empty string.
		List<String[]> rangeValuesDescs = loopField.getRangeValuesDescs();
		for (String[] valueDescPair : rangeValuesDescs) {
			TableItem item = new TableItem(tblRangeContains, SWT.NULL);
			item.setText(valueDescPair[0]);
			item.setText(1, (valueDescPair[1] != null ? valueDescPair[1] : ""));
		}
	}
}
