package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.QuickCodeSetAddDialog;
import com.norsalor.bridgegate.gui.comp.RegExHelpDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.eclipse.swt.SWT;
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

/**
 * Bridge Gate Fielddata panel
 */
public class FieldScreen extends OutboundFieldScreenBase {
    public Table tblRangeContains;

    public Table tblByPassValidation;

	Shell shell;
	Display display;
	
	Composite centerComposite;

	Label lblRangeMin;
	Label lblRangeMax;

	Label lblMaxReps;

	Label lblRangeExpression;
    Label lblMaxDate;
    Label lblMinDate;

	
	Combo cmbRangeType;
	Text txtRangeMin;
	Text txtRangeMax;
	Text txtMaxReps;
	Text txtRangeExpression;
	Text txtMinLength;
	Text txtMaxLength;
	Text txtMaxDate;
    Text txtMinDate;
	
	
	Button btnRangeExpressionHelp;
	
	Button btnMaxCalendar;
	Button btnMinCalendar;
	
	
	Button btnRequired;

	Button btnRangeContainsAdd;
	Button btnRangeContainsAddMulti;
	Button btnRangeContainsModify;
	Button btnRangeContainsDelete;

    Button btnByPassValidation;
    Button btnByPassValidationAdd;
    Button btnByPassValidationAddMulti;
    Button btnByPassValidationModify;
    Button btnByPassValidationDelete;

    Label lblByPassFieldValidation;
	
	/**
	 * Shared formatter for the calendar buttons, which use it both to fill the date text boxes and
	 * to preset the calendar from them; it uses the same DataValidator.dateFormat pattern as the
	 * focus-out checks, so text it writes passes those checks.
	 */
	SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
	
	ArrayList clDeletes;
	/**
	 * Indexes of virtual table rows that came out blank in the SetData handler, because their code
	 * list value is in clDeletes.
	 */
	ArrayList tblRangeItemsToRemove = new ArrayList();
	List<CodeListEntry> entries;

    /**
     * Builds the data validation tab. The tab exists only when a field is selected and the tree
     * item keeps its own validation; a child of a composite uses its parent's rules, so nothing is
     * added for it.
     */
    private void showRulesProcessing(TabFolder tabFolder) {
        if (field != null && !Utils.useParentValidation(selectedTreeItem)) { // child of composite (nothing to
            // configure in right
            // panel) don't show
            // tab
            TabItem tabItem = new TabItem(tabFolder, SWT.NULL);
            tabItem.setText(LocalizedText.getLocalizedString("LBL_DATA_VALIDATION"));
            tabItem.setImage(ImageManager.imgViewerIcon16);

            ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
            Composite centerComposite = new Composite(scroller, SWT.NONE);
            centerComposite.setLayout(new FormLayout());

            scroller.setContent(centerComposite);
            scroller.setExpandHorizontal(true);
            scroller.setExpandVertical(true);
            scroller.setMinWidth(300);
            scroller.setMinHeight(155);
            scroller.getVerticalBar().setPageIncrement(200);

            Label lblMinLength = new Label(centerComposite, SWT.NULL);
            lblMinLength.setText(LocalizedText.getLocalizedString("LBL_MIN_LENGTH"));
            txtMinLength = new Text(centerComposite, SWT.BORDER);
            // Nine digits keep Integer.parseInt in range for the min/max comparison below:
            // 999,999,999 fits under the int limit of 2,147,483,647.
            txtMinLength.setTextLimit(9);
            txtMinLength.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });

            txtMinLength.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    try {
                        // An empty minimum is stored as "0". The minimum is saved first; then, if
                        // it is larger than the maximum, the maximum is raised to match, so min 10
                        // with max 5 leaves both at 10.
                        if (txtMinLength.getText() == null || txtMinLength.getText().trim().length() == 0)
                            txtMinLength.setText("0");
                        field.setMinimumLength(txtMinLength.getText().trim());


                        if (Integer.parseInt(txtMinLength.getText().trim()) > Integer.parseInt(txtMaxLength.getText().trim())) {
                            txtMaxLength.setText(txtMinLength.getText());
                            field.setMaximumLength(txtMaxLength.getText().trim());
                        }

                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });


            Label lblMaxLength = new Label(centerComposite, SWT.NULL);
            lblMaxLength.setText(LocalizedText.getLocalizedString("LBL_MAX_LENGTH"));
            txtMaxLength = new Text(centerComposite, SWT.BORDER);
            txtMaxLength.setTextLimit(9);
            txtMaxLength.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });

            txtMaxLength.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    try {
                        // An empty maximum takes the minimum's text, so min 4 with an empty max
                        // stores max 4.
                        if (txtMaxLength.getText() == null || txtMaxLength.getText().trim().length() == 0)
                            txtMaxLength.setText(txtMinLength.getText());
                        field.setMaximumLength(txtMaxLength.getText().trim());


                        // The maximum is never lowered below the minimum: max 3 with min 8 is
                        // rewritten to 8 in both the text box and the field.
                        if (Integer.parseInt(txtMinLength.getText().trim()) > Integer.parseInt(txtMaxLength.getText().trim())) {
                            txtMaxLength.setText(txtMinLength.getText());
                            field.setMaximumLength(txtMaxLength.getText().trim());
                        }
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });


            btnRequired = new Button(centerComposite, SWT.CHECK);
            btnRequired.setText(LocalizedText.getLocalizedString("BTN_FLD_REQ"));
            // Constant fields cannot be marked required, so the check box is disabled for them.
            btnRequired.setEnabled(!"CONSTANT".equals(field.getFieldType())); // constants
            // should
            // prob
            // not be
            // mandatory
            btnRequired.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        field.setRequired(btnRequired.getSelection());
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });

            /**
             *    Bypass field validation, default = false.
             *    When set, the field's validation is bypassed.
             */
            btnByPassValidation = new Button(centerComposite, SWT.CHECK);
            btnByPassValidation.setText(LocalizedText.getLocalizedString("BTN_BY_PASS_VALIDATION"));
            btnByPassValidation.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        // The flag is stored before showByPassFieldValidation reads it back from
                        // the field.
                        field.setByPassFieldValidation(btnByPassValidation.getSelection());
                        showByPassFieldValidation(field.isByPassFieldValidation());

                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
            lblByPassFieldValidation = new Label(centerComposite, SWT.NONE);
            lblByPassFieldValidation.setText(LocalizedText.getLocalizedString("LBL_BY_PASS_FIELD_VALIDATION"));
            // Hidden until showByPassFieldValidation or displayByPassValidation decides otherwise.
            lblByPassFieldValidation.setVisible(false);
            String[] rangeTypes;
            Label lblRangeType = new Label(centerComposite, SWT.NULL);
            lblRangeType.setText(LocalizedText.getLocalizedString("LBL_RANGE_TYPE"));
            cmbRangeType = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
            rangeTypes = LocalizedValidatorText.getLocalizedFieldRangeTypes();
            // The date range option is offered only for DATE fields; every other field type gets
            // the list without it.
            if (!"DATE".equals(field.getFieldType())) {
                rangeTypes = Utils.removeFromArray(rangeTypes, LocalizedText.getLocalizedString("DATE_RANGE")); // remove
                // date
                // range
            }
            cmbRangeType.setItems(rangeTypes);
            // The localized "SELECT" placeholder goes at index 0 and is the initial choice;
            // setDataValidationProperties may replace it later from the stored values.
            cmbRangeType.add(LocalizedText.getLocalizedString("SELECT"), 0);
            cmbRangeType.setText(cmbRangeType.getItem(0));

            cmbRangeType.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        String rangeType = cmbRangeType.getText();
                        // The combo shows localized names; the field stores the internal type name
                        // it maps to, which the branches below compare against.
                        rangeType = LocalizedValidatorText.getFieldRangeTypeFromLocalizedType(rangeType);
                        field.setRangeType(rangeType);
                        // Each branch shows only the controls of its own range kind and clears the
                        // stored values of the other kinds, so the field keeps one kind of range
                        // at a time. Values from a different kind are lost when the type is
                        // switched.
                        if (rangeType.equals("NUMERIC")) {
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
							
                            // A field with no stored numeric bounds shows 0.0 for both.
                            txtRangeMin.setText("" + DataFormatter.nvl(field.getRangeMinimum(), "0.0"));
                            txtRangeMax.setText("" + DataFormatter.nvl(field.getRangeMaximum(), "0.0"));
                            field.setRangeExpression(null);
                        } else if (rangeType.equals("REGULAR_EXPRESSION")) {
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
							
							
                            field.setRangeMinimum(null);
                            field.setRangeMaximum(null);

                        } else if (rangeType.equals("CONTAINS")) {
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
							
							
                            field.setRangeMinimum(null);
                            field.setRangeMaximum(null);

                            field.setRangeExpression(null);

                            tblRangeContains.setVisible(true);
                            btnRangeContainsAdd.setVisible(true);
                            btnRangeContainsAddMulti.setVisible(true);
                            btnRangeContainsModify.setVisible(true);
                            btnRangeContainsDelete.setVisible(true);
                        } else if (rangeType.equals("DATE_RANGE")) {
                            lblMinDate.setVisible(true);
                            txtMinDate.setVisible(true);
                            lblMaxDate.setVisible(true);
                            txtMaxDate.setVisible(true);
							btnMaxCalendar.setVisible(true);
							btnMinCalendar.setVisible(true);
														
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


                            // A field with no stored date bounds shows empty text boxes.
                            txtMinDate.setText("" + DataFormatter.nvl(field.getDateMinimum(), ""));
                            txtMaxDate.setText("" + DataFormatter.nvl(field.getDateMaximum(), ""));
                            field.setRangeExpression(null);
                        } else {
                            // Any type other than the four known ones, including the placeholder,
                            // clears every range setting and the range type itself.
                            field.setRangeMinimum(null);
                            field.setRangeMaximum(null);
                            field.setRangeExpression(null);
                            field.setRangeType(null);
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


            // The bypass validation widgets must exist before the layout code below attaches to
            // them.
            addByPassValidationFields(centerComposite);

            tblRangeContains = new Table(centerComposite,
                    SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);


            // Virtual table: rows are filled from the code list entries on demand
            tblRangeContains.addListener(SWT.SetData, new Listener() {
                public void handleEvent(Event event) {
                    TableItem item = (TableItem) event.item;

                    int index = tblRangeContains.indexOf(item);
                    CodeListEntry entry = entries.get(index);
                    if (!clDeletes.contains(entry.getValue()))
                        item.setText(entry.getArray());

                    // handle table row delete
                    if (item.getText().length() == 0) // empty row
                    {
                        tblRangeItemsToRemove.add(Integer.valueOf(index));
                    }
                }
            });
            tblRangeContains.setLinesVisible(true);
            tblRangeContains.setHeaderVisible(true);
            tblRangeContains.setVisible(false);
            tblRangeContains.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // when user clicks on specific table row then enable
                    // the modify and delete buttons
                    btnRangeContainsDelete.setEnabled(false);
                    btnRangeContainsModify.setEnabled(false);

                    if (tblRangeContains.getSelectionCount() != 0) {
                        btnRangeContainsDelete.setEnabled(true);
                        btnRangeContainsModify.setEnabled(true);
                    }

                }
            });

            final TableColumn column1 = new TableColumn(tblRangeContains, SWT.NONE);
            column1.setText(LocalizedText.getLocalizedString("LBL_FIELD_VALUE"));
            column1.setWidth(100);
            final TableColumn column2 = new TableColumn(tblRangeContains, SWT.NONE);
            column2.setText(LocalizedText.getLocalizedString("DESCRIPTION"));
            column2.setWidth(350);

            // Sorting rebuilds the table from the text of its rows. Rows with an empty value or an
            // empty description are dropped. Rows are keyed by the text of the sorted column, so
            // rows sharing that text end up showing the other column of the last such row read.
            Listener tblSortListener = new Listener() {
                public void handleEvent(Event e) {
                    // sorting clears the selection, so disable
                    // the modify and delete buttons
                    btnRangeContainsDelete.setEnabled(false);
                    btnRangeContainsModify.setEnabled(false);

                    TableColumn sortColumn = tblRangeContains.getSortColumn();
                    TableColumn currentColumn = (TableColumn) e.widget;
                    int dir = tblRangeContains.getSortDirection();
                    // Clicking the sorted column again flips the direction; clicking the other
                    // column starts ascending.
                    if (sortColumn == currentColumn) {
                        dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
                    } else {
                        tblRangeContains.setSortColumn(currentColumn);
                        dir = SWT.UP;
                    }
                    // A wait cursor is shown while the rows are rebuilt and the arrow cursor is
                    // set again at the end.
                    tblRangeContains.setCursor(new Cursor(display, SWT.CURSOR_WAIT));
                    // get the values into maps so its easy to sort them
                    // move
                    // them
                    TableItem[] items = tblRangeContains.getItems();
                    HashMap itemMap = new HashMap();
                    ArrayList<String> sortVals = new ArrayList<String>();

                    // Column 0 is the value, column 1 the description; the map goes from the
                    // sorted column's text to the other column's text.
                    int index = currentColumn == column1 ? 0 : 1;

                    for (int i = 0; i < items.length; i++) {
                        // skip rows where a column is empty
                        if (!(items[i].getText(0).length() <= 0 || items[i].getText(1).length() <= 0)) {
                            if (index == 0) {
                                itemMap.put(items[i].getText(0), items[i].getText(1));
                                sortVals.add(items[i].getText(0));
                            } else {
                                itemMap.put(items[i].getText(1), items[i].getText(0));
                                sortVals.add(items[i].getText(1));
                            }
                        }
                    }
                    // sort the values
                    if (dir == SWT.UP) {
                        Collections.sort(sortVals);
                    } else {
                        Collections.sort(sortVals, Collections.reverseOrder());
                    }
                    // clear prev items
                    tblRangeContains.removeAll();
                    // now repaint the table sorted
                    for (int i = 0; i < sortVals.size(); i++) {
                        TableItem item = new TableItem(tblRangeContains, SWT.NONE, i);
                        if (index == 0) {
                            item.setText(new String[]{sortVals.get(i),
                                    (String) itemMap.get(sortVals.get(i))});
                        } else {
                            item.setText(new String[]{(String) itemMap.get(sortVals.get(i)),
                                    sortVals.get(i)});
                        }
                    }

                    tblRangeContains.setSortColumn(currentColumn);
                    tblRangeContains.setSortDirection(dir);
                    tblRangeContains.setCursor(new Cursor(display, SWT.CURSOR_ARROW));
                }
            };

            column1.addListener(SWT.Selection, tblSortListener);
            column2.addListener(SWT.Selection, tblSortListener);
            // Starts with the value column marked as sorted ascending.
            tblRangeContains.setSortColumn(column1);
            tblRangeContains.setSortDirection(SWT.UP);

            // button add/delete/modify values
            btnRangeContainsAdd = new Button(centerComposite, SWT.PUSH);
            btnRangeContainsAdd.setText(LocalizedText.getLocalizedString("BTN_ADD_VALUE"));
            btnRangeContainsAdd.setVisible(false);
            btnRangeContainsAdd.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    new CreateNewDataValidationContainsValueDialog(tblRangeContains, field);
                    // The dialog may leave a row selected; modify and delete are enabled only
                    // then.
                    if (tblRangeContains.getSelectionCount() != 0) {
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

                    // The quick add dialog gets the rows currently in the table.
                    new QuickCodeSetAddDialog("outbound_templates", tblRangeContains.getItems());
                    if (tblRangeContains.getSelectionCount() != 0) {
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
                    // Modify needs a selected row; without one an error box is shown and nothing
                    // else happens.
                    TableItem[] items = tblRangeContains.getSelection();
                    if (items.length == 0) {
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_MODIFY"));
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                    } else {
                        new RenameDataValidationContainsValueDialog(tblRangeContains, field);
                    }
                }
            });
            btnRangeContainsDelete = new Button(centerComposite, SWT.PUSH);
            btnRangeContainsDelete.setText(LocalizedText.getLocalizedString("BTN_DELETE_VALUE"));
            btnRangeContainsDelete.setVisible(false);
            btnRangeContainsDelete.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    TableItem[] items = tblRangeContains.getSelection();
                    if (items.length == 0) {
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_DELETE"));
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                    } else {
                        // The confirmation text gets the number of selected rows, e.g. "3" for
                        // three rows.
                        DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS"));
                        dt.setNextPlaceHolder(items.length + "");

                        MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.NO | SWT.YES);
                        box.setMessage(dt.getText());
                        box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                        int result = box.open();
                        if (result == SWT.YES) {
                            for (int i = 0; i < items.length; i++) {
                                // remove item
                                TableItem item = items[i];
                                // getText() on a table item returns the first column, the value.
                                String thisValue = item.getText();
                                // handle the cl entry removal
                                if (field.getCodeListDataElementID() != null
                                        && field.getCodeListDataElementID().length() > 0) {
                                    // remove the entry and add to clDeletes
                                    field.addCodeListDeletion(thisValue);
                                } else {
                                    field.deleteRangeValueFromList(thisValue);
                                }
                                item.dispose();
                            }
                        }
                        // Disposing the selected rows empties the selection, so modify and delete
                        // go back to disabled.
                        if (tblRangeContains.getSelectionCount() == 0) {
                            btnRangeContainsDelete.setEnabled(false);
                            btnRangeContainsModify.setEnabled(false);
                        }
                    }
                }
            });

            lblRangeExpression = new Label(centerComposite, SWT.NULL);
            lblRangeExpression.setText(LocalizedText.getLocalizedString("LBL_RANGE_EXPRESSION"));
            lblRangeExpression.setVisible(false);
            txtRangeExpression = new Text(centerComposite, SWT.BORDER);
            txtRangeExpression.setVisible(false);
            txtRangeExpression.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    try {
                        // The expression is stored as typed, with no check of its syntax.
                        field.setRangeExpression(txtRangeExpression.getText());
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });

            // Adds a RegEx HelpDialog button
            btnRangeExpressionHelp = new Button(centerComposite, SWT.PUSH);
            btnRangeExpressionHelp.setText("...");
            btnRangeExpressionHelp.setVisible(false);
            btnRangeExpressionHelp.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    // Opens the RegExHelp Dialog
                    try {
                        new RegExHelpDialog();
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
						
            lblRangeMin = new Label(centerComposite, SWT.NULL);
            lblRangeMin.setText(LocalizedText.getLocalizedString("LBL_RANGE_MIN"));
            lblRangeMin.setVisible(false);
            txtRangeMin = new Text(centerComposite, SWT.BORDER);
            txtRangeMin.setVisible(false);
            // Nine characters at most, as for the length boxes.
            txtRangeMin.setTextLimit(9);
            txtRangeMin.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkDouble(evt);
                }
            });

            txtRangeMin.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    try {
                        // An empty minimum becomes "0.0". A lone "-", as when starting a negative
                        // number, is not stored, so the field keeps its previous minimum until
                        // more is typed.
                        if (txtRangeMin.getText() == null || txtRangeMin.getText().trim().length() == 0)
                            txtRangeMin.setText("0.0");

                        if (!(txtRangeMin.getText().trim().length() == 1 && txtRangeMin.getText().trim().equals("-"))) {
                            field.setRangeMinimum(txtRangeMin.getText().trim());
                            try {

                                // When the minimum is larger, the maximum is raised to it: min 7.5
                                // with max 2 gives max 7.5. Text that is not a number is only
                                // logged, and the maximum is left as it is.
                                if (Double.parseDouble(txtRangeMin.getText().trim()) > Double
                                        .parseDouble(txtRangeMax.getText().trim())) {
                                    txtRangeMax.setText(txtRangeMin.getText());
                                    field.setRangeMaximum(txtRangeMax.getText().trim());
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });


            lblRangeMax = new Label(centerComposite, SWT.NULL);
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
                public void focusLost(FocusEvent event) {
                    try {
                        // An empty maximum copies the minimum's text. The value is stored before
                        // the lone "-" check, so "-" by itself is saved as the maximum.
                        if (txtRangeMax.getText() == null || txtRangeMax.getText().trim().length() == 0)
                            txtRangeMax.setText(txtRangeMin.getText());
                        field.setRangeMaximum(txtRangeMax.getText().trim());

                        if (!(txtRangeMax.getText().trim().length() == 1 && txtRangeMax.getText().trim().equals("-"))) {
                            // The maximum is raised to the minimum when it is smaller; a number
                            // that will not parse is reported through ExceptionScreen.
                            if (Double.parseDouble(txtRangeMin.getText().trim()) > Double
                                    .parseDouble(txtRangeMax.getText().trim())) {
                                txtRangeMax.setText(txtRangeMin.getText());
                                field.setRangeMaximum(txtRangeMax.getText().trim());
                            }
                        }
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });

            // Date Range Min & Max

            lblMinDate = new Label(centerComposite, SWT.NULL);
            lblMinDate.setText(LocalizedText.getLocalizedString("LBL_MIN_DATE") + "   ("
                    + DataValidator.dateFormat.toLowerCase() + "):");
            lblMinDate.setVisible(false);
            txtMinDate = new Text(centerComposite, SWT.BORDER);
            txtMinDate.setVisible(false);

            txtMinDate.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    try {

                        // Text that fails the DataValidator.dateFormat check gets an error box,
                        // and both the text box and the stored minimum are cleared before
                        // returning.
                        String date = txtMinDate.getText();
                        if (!DateUtil.checkDate(date, DataValidator.dateFormat)) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n" + "("
                                    + DataValidator.dateFormat.toLowerCase() + ")");
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            txtMinDate.setText("");
                            field.setDateMinimum(null);
                            return;
                        }

                        // Valid text is parsed and formatted again with the same pattern, so the
                        // stored minimum is always in that pattern. If no calendar comes back, the
                        // minimum is cleared.
                        SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
                        Calendar dateCal = DateUtil.convertDateToCalendar(date, DataValidator.dateFormat);
                        if (dateCal != null) {
                            String min_date = formatDate.format(dateCal.getTime()).toString();
                            field.setDateMinimum(min_date);
                        } else {
                            txtMinDate.setText("");
                            field.setDateMinimum(null);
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

                        // Every date picked in the calendar is written into the text box at once.
                        // The calendar starts at the date already in the box; text that will not
                        // parse leaves the calendar on its own default date.
                        SWTCalendarDialog cal = new SWTCalendarDialog(shell.getDisplay(), 630, 140);

                        cal.addDateChangedListener(new SWTCalendarListener() {
                            public void dateChanged(SWTCalendarEvent calendarEvent) {
                                txtMinDate.setText(FieldScreen.this.formatDate.format(calendarEvent.getCalendar().getTime()));
                            }
                        });

                        if (txtMinDate.getText() != null && txtMinDate.getText().length() > 0) {
                            try {
                                Date d = FieldScreen.this.formatDate.parse(txtMinDate.getText());
                                cal.setDate(d);
                            } catch (ParseException e1) {

                            }
                        }
                        cal.open();

                        // After the calendar, the text box goes through the same check and
                        // reformatting as on focus-out.
                        String date = txtMinDate.getText();
                        if (!DateUtil.checkDate(date, DataValidator.dateFormat)) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n" + "("
                                    + DataValidator.dateFormat.toLowerCase() + ")");
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            txtMinDate.setText("");
                            field.setDateMinimum(null);
                            return;
                        }
                        SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
                        Calendar dateCal = DateUtil.convertDateToCalendar(date, DataValidator.dateFormat);
                        if (dateCal != null) {
                            String min_date = formatDate.format(dateCal.getTime()).toString();
                            field.setDateMinimum(min_date);
                        } else {
                            txtMinDate.setText("");
                            field.setDateMinimum(null);
                        }

                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });


            lblMaxDate = new Label(centerComposite, SWT.NULL);
            lblMaxDate.setText(LocalizedText.getLocalizedString("LBL_MAX_DATE") + "   ("
                    + DataValidator.dateFormat.toLowerCase() + "):");
            lblMaxDate.setVisible(false);
            txtMaxDate = new Text(centerComposite, SWT.BORDER);
            txtMaxDate.setVisible(false);

            txtMaxDate.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    try {

                        // Same rules as the minimum date: invalid text clears the box and the
                        // stored maximum; valid text is stored in the DataValidator.dateFormat
                        // pattern.
                        String date = txtMaxDate.getText();
                        if (!DateUtil.checkDate(date, DataValidator.dateFormat)) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n" + "("
                                    + DataValidator.dateFormat.toLowerCase() + ")");
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            txtMaxDate.setText("");
                            field.setDateMaximum(null);
                            return;
                        }

                        SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
                        Calendar dateCal = DateUtil.convertDateToCalendar(date, DataValidator.dateFormat);
                        if (dateCal != null) {
                            String max_date = formatDate.format(dateCal.getTime()).toString();
                            field.setDateMaximum(max_date);
                        } else {
                            txtMaxDate.setText("");
                            field.setDateMaximum(null);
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

                        // As with the minimum date: picks go straight into the text box, the
                        // current text presets the calendar, and the result is checked as on
                        // focus-out.
                        SWTCalendarDialog cal = new SWTCalendarDialog(shell.getDisplay(), 630, 140);

                        cal.addDateChangedListener(new SWTCalendarListener() {
                            public void dateChanged(SWTCalendarEvent calendarEvent) {
                                txtMaxDate.setText(FieldScreen.this.formatDate.format(calendarEvent.getCalendar().getTime()));
                            }
                        });

                        if (txtMaxDate.getText() != null && txtMaxDate.getText().length() > 0) {
                            try {
                                Date d = FieldScreen.this.formatDate.parse(txtMaxDate.getText());
                                cal.setDate(d);
                            } catch (ParseException e1) {

                            }
                        }
                        cal.open();


                        String date = txtMaxDate.getText();
                        if (!DateUtil.checkDate(date, DataValidator.dateFormat)) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT") + "\n" + "("
                                    + DataValidator.dateFormat.toLowerCase() + ")");
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            txtMaxDate.setText("");
                            field.setDateMaximum(null);
                            return;
                        }
                        SimpleDateFormat formatDate = new SimpleDateFormat(DataValidator.dateFormat);
                        Calendar dateCal = DateUtil.convertDateToCalendar(date, DataValidator.dateFormat);
                        if (dateCal != null) {
                            String max_date = formatDate.format(dateCal.getTime()).toString();
                            field.setDateMaximum(max_date);
                        } else {
                            txtMaxDate.setText("");
                            field.setDateMaximum(null);
                        }

                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });


            // 5010 only

            lblMaxReps = new Label(centerComposite, SWT.NULL);
            lblMaxReps.setText(LocalizedText.getLocalizedString("LBL_MAX_REPS"));
            // The maximum repetition row is shown only when DataProvider.is5010related() is true;
            // it keeps its place in the layout either way.
            lblMaxReps.setVisible(DataProvider.is5010related());
            txtMaxReps = new Text(centerComposite, SWT.BORDER);
            txtMaxReps.setVisible(DataProvider.is5010related());

            txtMaxReps.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });
            txtMaxReps.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    try {
                        // The text is written back from the field, so the box shows the value the
                        // field actually stored.
                        field.setMaxRepetition(txtMaxReps.getText());
                        txtMaxReps.setText("" + field.getMaxRepetition());
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });


            // Stored settings are loaded before the defaults below, which fill in max reps 1, min
            // length 0 and max length 0 where the field has no value.
            setDataValidationProperties(); // set fields from datastore

            txtMaxReps.setText("" + DataFormatter.nvl(field.getMaxRepetition(), "1"));
            txtMinLength.setText("" + DataFormatter.nvl(field.getMinimumLength(), "0"));
            txtMaxLength.setText("" + DataFormatter.nvl(field.getMaximumLength(), "0"));
            btnRequired.setSelection(field.isRequired());
            btnByPassValidation.setSelection(field.isByPassFieldValidation());

            populateByPassValidation();


            // Labels sit 10 pixels from the left edge and input controls start at 120, so they
            // line up in two columns.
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
            btnRequired.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblMaxReps, 10);
            data.left = new FormAttachment(btnRequired, 10);
            btnByPassValidation.setLayoutData(data);

            // Bypass validation buttons, label & table  =========================================

            data = new FormData();
            // The bypass validation row and its table sit under the required check box, and the
            // range type row is attached below that table.
            data.top = new FormAttachment(btnRequired, 15);
            data.left = new FormAttachment(0, 10);
            lblByPassFieldValidation.setLayoutData(data);

            data = new FormData();
            data = new FormData();
            data.top = new FormAttachment(btnRequired, 15);
            data.left = new FormAttachment(lblByPassFieldValidation, 30);
            btnByPassValidationAdd.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(btnRequired, 15);
            data.left = new FormAttachment(btnByPassValidationAdd, 10);
            btnByPassValidationAddMulti.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(btnRequired, 15);
            data.left = new FormAttachment(btnByPassValidationAddMulti, 10);
            btnByPassValidationModify.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(btnRequired, 15);
            data.left = new FormAttachment(btnByPassValidationModify, 10);
            btnByPassValidationDelete.setLayoutData(data);


            data = new FormData();
            data.top = new FormAttachment(btnByPassValidationAdd, 10);
            data.left = new FormAttachment(0, 20);
            data.right = new FormAttachment(100, -20);
            data.height = 80;
            tblByPassValidation.setLayoutData(data);

            // ====================================================================================


            data = new FormData();
            data.top = new FormAttachment(tblByPassValidation, 15);
            data.left = new FormAttachment(0, 10);
            lblRangeType.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(tblByPassValidation, 12);
            data.left = new FormAttachment(0, 120);
            data.right = new FormAttachment(100, -10);
            cmbRangeType.setLayoutData(data);

            data = new FormData();
            // The controls of every range kind are attached below the range type label and
            // overlap; only the set for the chosen type is visible.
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

            data = new FormData();
            data.top = new FormAttachment(btnRangeContainsAdd, 10);
            data.left = new FormAttachment(0, 20);
            data.right = new FormAttachment(100, -20);
            // The range value table stretches to 40 pixels above the bottom, so it grows with the
            // tab.
            data.bottom = new FormAttachment(100, -40);
            tblRangeContains.setLayoutData(data);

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

            // Date Range Min & Max
            data = new FormData();
            data.top = new FormAttachment(lblRangeType, 8);
            data.left = new FormAttachment(0, 10);
            lblMinDate.setLayoutData(data);
						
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

            // With nothing selected at start, modify and delete begin disabled.
            if (tblRangeContains.getSelectionCount() == 0) {
                btnRangeContainsDelete.setEnabled(false);
                btnRangeContainsModify.setEnabled(false);
            }

            tabItem.setControl(scroller);
            centerComposite.layout();
            // The bypass validation controls are displayed only for DATE fields and hidden for
            // every other type.
            if ("DATE".equals(field.getFieldType()))
                displayByPassValidation();
            else
                hideByPassValidation();
            // Styles are applied last, after every control has been created.
            Utils.changeStyles(centerComposite);
        }
    }

}
