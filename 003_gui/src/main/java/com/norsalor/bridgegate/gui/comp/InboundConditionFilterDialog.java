/*
 * Shows a modal SWT dialog that edits one ConditionalTemplate in place. The condition has a left
 * operand, an operator and a right operand. The left operand comes from inbound data (a record
 * portion, a field, or an XML attribute) or from a workflow item's session data. The operator
 * carries NOT, ignore-case and trim flags, and the right operand comes from session data, a
 * constant or date, system data or account keys. The constructor detects XML templates, builds the
 * widgets and loads them from the condition. Listeners write each change straight into the
 * condition and rebuild panels inside ViewForms, and resize sizes the dialog from the stored panel
 * heights.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.EncodingUtil;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Rectangle;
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
import org.eclipse.swt.widgets.Text;

public class InboundConditionFilterDialog {

    /**
     * Condition edited in place. Every listener writes into it as soon as a widget changes, so
     * there is no separate commit step. Values set before the dialog is closed by Escape or the
     * title bar stay on the object.
     */
    ConditionalTemplate inboundCondition;
    /**
     * Workflow items resolved for side 1 and side 2. They are passed to Utils.getCoreMapName to
     * turn a displayed mapping name back into its stored form. Each is reset to null whenever the
     * record type or workflow item on its side changes.
     */
    WorkflowItem selectedWfItem1;
    WorkflowItem selectedWfItem2;

    /**
     * Dialog shell; the error boxes raised by validation and by the test buttons are parented to
     * it.
     */
    Shell shell;
    /**
     * Each ViewForm shows one content composite at a time. Switching a panel means building a new
     * composite under the ViewForm and calling setContent, so after a selection change a widget
     * field may point at a freshly built control.
     */
    ViewForm conditionTypeViewForm;
    ViewForm comparatorScopeViewForm;
    ViewForm portioningViewForm;
    ViewForm recTypeViewForm1;
    ViewForm recTypeViewForm2;
    Composite mainComposite;
    Composite singleCondComposite;
    Composite sessRecTypeComposite1;
    Composite sessRecTypeComposite2;
    Composite inboundDataComposite;
    Composite recTypeComposite;
    Composite constantComposite;

    /**
     * Panels swapped into comparatorScopeViewForm (record or field scope) and into
     * portioningViewForm (exact, relative, or an empty composite for no portioning).
     */
    Composite recordLevelComposite;
    Composite fieldLevelComposite;
    Composite exactComposite;
    Composite relativeComposite;
    /**
     * The outbound label and combo on each side stay disabled until a Translate workflow item is
     * chosen on that side.
     */
    Label lblOutbound1;
    Label lblOutbound2;
    Label lblRecType1;
    Label lblInboundDatePattern2;
    Text txtConstantValue;
    Text txtInboundDatePattern2;
    Button btnNot;
    Button btnIgnoreCase;
    Button btnTrim;
    Button btnComparatorValue;
    Button btnRegExpression;
    Button btnInboundDatePattern2;
    Combo cmbComparator;
    Combo cmbComparatorScope;
    Combo cmbWfItem1;
    Combo cmbWfItem2;
    Combo cmbMapName;
    Combo cmbSessMapName1;
    Combo cmbSessMapName2;
    Combo cmbOutbound1;
    Combo cmbOutbound2;
    Combo cmbXMLElement;
    Combo cmbXMLAttribute;
    Label lblLine2;
    Label lblRecType2;
    Label lblMapping2;
    /**
     * The encoding, test data and test result widgets exist on both the exact and the relative
     * panel. Whichever panel was built last owns these fields, and the test listeners read them
     * through the fields.
     */
    Label lblEncoding;
    Button btnExact;
    Button btnRelative;
    Button btnUseNoPortioning;
    Button btnAnd;
    Button btnOr;
    /**
     * Exact portioning boxes. The second one holds the number of characters, as its label
     * LBL_NUM_OF_CHARS shows, not an end position.
     */
    Text txtStartingPosition;
    Text txtEndingPosition;
    Text txtStartValue;
    Text txtEndValue;
    /**
     * Relative portioning boxes; setRelativeSubstring joins their contents into the stored
     * instruction.
     */
    Text txtStartOccurrence;
    Text txtEndOccurrence;
    Text txtTestData;
    Text txtTestResult;
    Text txtRecordNum;
    Combo cmbRecType1;
    Combo cmbRecType2;
    Combo cmbExactFrom;
    Combo cmbRelativeFrom;
    Combo cmbEncoding;
    /**
     * Field-scope boxes. txtFldRecordNumber is separate from the record-scope txtRecordNum,
     * although both write setRecordNumber.
     */
    Text txtFldRecordNumber;
    Text txtFieldNumber;
    Text txtBegin;
    Text txtEnd;
    /**
     * Reassigned by both the record-scope and the field-scope builders, so after a scope switch it
     * refers to the button on the panel just built.
     */
    Button btnRecordDelimiter;
    Button btnFieldDelimiter;
    Label lblXMLElement;
    Label lblXMLAttribute;
    Text txtXMLElement;
    Text txtXMLAttribute;
    /**
     * Set once by the constructor when the template header's FILETYPE is XML. It selects element
     * and attribute combos instead of the record/field scope panel, and it makes validateScreen
     * pass without checks.
     */
    boolean inboundTemplateIsXML;
    /**
     * Caller's button; Done appends a localized SET marker to its text when the condition differs
     * from its defaults.
     */
    Button btnInConditionProps;


    /**
     * Checks that numeric entries parse before Done closes the dialog. Only widgets that exist,
     * are not disposed, and are visible and enabled are checked, so a field on a panel that was
     * never built is skipped. The first failure shows a localized error box and returns false. Any
     * other Throwable goes to ExceptionScreen, and the method still returns true.
     */
    private boolean validateScreen() {
        if (inboundTemplateIsXML) {
            return true;
        } else {
            try {
                // A level of RECORD or RECORD_LEVEL selects the record-scope checks; any other
                // level, null included, falls to the field-scope checks.
                if ("RECORD_LEVEL".equals(inboundCondition.getLevel()) || "RECORD".equals(inboundCondition.getLevel())) {
                    if (txtRecordNum != null && !txtRecordNum.isDisposed() && txtRecordNum.isVisible() && txtRecordNum.isEnabled()) {
                        try {
                            // The record number is optional: an empty box passes, while text that
                            // Integer.parseInt rejects fails. The 9-character text limit keeps any
                            // parsed value below Integer.MAX_VALUE (999,999,999 against
                            // 2,147,483,647).
                            if (txtRecordNum.getText().length() > 0) {
                                Integer.parseInt(txtRecordNum.getText());
                            }
                        } catch (Exception e) {
                            MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_REC_NUM"));
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            return false;
                        }

                    }
                    // Exact portioning needs both the start position and the character count to
                    // parse. Unlike the record number, an empty box fails here because
                    // parseInt("") throws.
                    if (btnExact.getSelection()) {
                        if (txtStartingPosition != null && !txtStartingPosition.isDisposed() && txtStartingPosition.isVisible() && txtStartingPosition.isEnabled()) {
                            try {
                                Integer.parseInt(txtStartingPosition.getText());
                            } catch (Exception e) {
                                MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                                box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_START_POSITION"));
                                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                                box.open();
                                return false;
                            }
                        }
                        if (txtEndingPosition != null && !txtEndingPosition.isDisposed() && txtEndingPosition.isVisible() && txtEndingPosition.isEnabled()) {
                            try {
                                Integer.parseInt(txtEndingPosition.getText());
                            } catch (Exception e) {
                                MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                                box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_END_POSITION"));
                                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                                box.open();
                                return false;
                            }
                        }
                    }

                    // Relative portioning needs both occurrence counts to parse and both
                    // delimiting values to be non-empty. The end value is checked before the start
                    // value, so when both are blank the end-value message is the one shown.
                    if (btnRelative.getSelection()) {
                        if (txtStartOccurrence != null && !txtStartOccurrence.isDisposed() && txtStartOccurrence.isVisible() && txtStartOccurrence.isEnabled()) {
                            try {
                                Integer.parseInt(txtStartOccurrence.getText());
                            } catch (Exception e) {
                                MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                                box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_START_OCCUR"));
                                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                                box.open();
                                return false;
                            }
                        }
                        if (txtEndOccurrence != null && !txtEndOccurrence.isDisposed() && txtEndOccurrence.isVisible() && txtEndOccurrence.isEnabled()) {
                            try {
                                Integer.parseInt(txtEndOccurrence.getText());
                            } catch (Exception e) {
                                MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                                box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_END_OCCUR"));
                                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                                box.open();
                                return false;
                            }
                        }
                        if (txtEndValue != null && !txtEndValue.isDisposed() && txtEndValue.isVisible() && txtEndValue.isEnabled()) {
                            if (txtEndValue.getText().length() == 0) {
                                MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                                box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_VALUE_FOR_END_VALUE"));
                                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                                box.open();
                                return false;
                            }
                        }
                        if (txtStartValue != null && !txtStartValue.isDisposed() && txtStartValue.isVisible() && txtStartValue.isEnabled()) {
                            if (txtStartValue.getText().length() == 0) {
                                MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                                box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_VALUE_FOR_START_VALUE"));
                                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                                box.open();
                                return false;
                            }
                        }
                    }
                } else {
                    // Field scope: the record number, field number and begin and end positions
                    // must each parse.
                    if (txtFldRecordNumber != null && !txtFldRecordNumber.isDisposed() && txtFldRecordNumber.isVisible() && txtFldRecordNumber.isEnabled()) {
                        try {
                            Integer.parseInt(txtFldRecordNumber.getText());
                        } catch (Exception e) {
                            MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_VALID_REC_NUM"));
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            return false;
                        }
                    }
                    if (txtFieldNumber != null && !txtFieldNumber.isDisposed() && txtFieldNumber.isVisible() && txtFieldNumber.isEnabled()) {
                        try {
                            Integer.parseInt(txtFieldNumber.getText());
                        } catch (Exception e) {
                            MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_VALID_FLD_NUM"));
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            return false;
                        }
                    }
                    if (txtBegin != null && !txtBegin.isDisposed() && txtBegin.isVisible() && txtBegin.isEnabled()) {
                        try {
                            Integer.parseInt(txtBegin.getText());
                        } catch (Exception e) {
                            MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_VALID_BEG_POS"));
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            return false;
                        }
                    }
                    if (txtEnd != null && !txtEnd.isDisposed() && txtEnd.isVisible() && txtEnd.isEnabled()) {
                        try {
                            Integer.parseInt(txtEnd.getText());
                        } catch (Exception e) {
                            MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_VALID_END_POS"));
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            return false;
                        }
                    }
                }
            } catch (Throwable e) {
                new ExceptionScreen(e);
            }
            return true;
        }
    }

    /**
     * Builds and opens the dialog; condTemp is the condition to edit and btn is the caller's
     * button that Done relabels. The XML flag must be set before createMainViewForm, because
     * createInboundDataComposite branches on it. createMainViewForm must run before
     * populateSingleCondition, which reads the FormData of the ViewForms it creates.
     */
    public InboundConditionFilterDialog(ConditionalTemplate condTemp, Button btn) {

        inboundCondition = condTemp;
        this.btnInConditionProps = btn;

        InboundTemplateMaintenance itm;
        // The template is fetched with DO_NOT_CACHE only to read its FILETYPE header; a value of
        // XML also stamps the condition's data type as XML.
        itm = Session.getInboundTemplate(inboundCondition.getTemplateLocation(), inboundCondition.getTemplateName(), Session.DO_NOT_CACHE);

        if ("XML".equals(itm.getTemplateHeader().get("FILETYPE"))) {
            inboundTemplateIsXML = true;
            inboundCondition.setDataType("XML");
        }

        // The shared Display is kept as a Session attribute. APPLICATION_MODAL blocks input to the
        // application's other windows while this shell is open.
        Display display = (Display) Session.getAttribute("DISPLAY");
        shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setLayout(new FormLayout());

        String caption = "";

        String name = inboundCondition.getName() != null ? inboundCondition.getName() : "";
        caption = LocalizedText.getLocalizedString("DIAG_INBOUND_COND_PROPS") + ": " + name;

        shell.setText(caption);
        shell.setImage(ImageManager.imgViewerIcon16);

        shell.setSize(430, 615);

        shell.setImage(ImageManager.imgApplicationIcon16);
        // Escape closes the dialog by disposing the shell without validation; changes already
        // written to the condition remain.
        shell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    shell.dispose();
                }
            }
        });

        Rectangle display_rect = display.getBounds();
        Rectangle this_rect = shell.getBounds();

        // The shell size set above (430 by 615) is read back and passed to XMLEditor, which
        // returns the top-left corner that centres the dialog on the workbench.
        int x = XMLEditor.getCenterXofWorkbench(this_rect.width);
        int y = XMLEditor.getCenterYofWorkbench(this_rect.height);
        shell.setLocation(x, y);

        createMainViewForm();
        populateSingleCondition();

        // The shell opens only after the widgets are loaded from the condition; Utils.changeStyles
        // is then applied across the whole shell.
        shell.open();
        Utils.changeStyles(shell);
    }

    /**
     * Builds the outer frame: a ViewForm filling the shell, the condition ViewForm at the top
     * (filled by createSingleCondComposite), and the Clear and Done buttons at the bottom right.
     */
    private void createMainViewForm() {
        ViewForm mainViewForm = new ViewForm(shell, SWT.NONE);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        mainViewForm.setLayoutData(data);

        mainComposite = new Composite(mainViewForm, SWT.NONE);
        mainComposite.setLayout(new FormLayout());

        conditionTypeViewForm = new ViewForm(mainComposite, SWT.NONE);
        createSingleCondComposite();

        Button btnClear = new Button(mainComposite, SWT.PUSH);
        btnClear.setText(LocalizedText.getLocalizedString("BTN_CLEAR_CONDITION_PROPERTIES"));
        // Clear nulls or zeroes the listed condition attributes and closes the dialog without
        // validating or touching the caller's button. With the record types, level and operator
        // back at null, the next populateSingleCondition reads them as INBOUND_DATA, SESSION_DATA,
        // RECORD and EQUALS.
        btnClear.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    inboundCondition.setWfItemName1(null);
                    inboundCondition.setLevel(null);
                    inboundCondition.setWfItemId1(null);
                    inboundCondition.setLineDelimiter(null);
                    inboundCondition.setOutboundName1(null);
                    inboundCondition.setElementName(null);
                    inboundCondition.setMapName(null);
                    inboundCondition.setRecordType(null);
                    inboundCondition.setRecordType2(null);
                    inboundCondition.setRecordNumber(0);
                    inboundCondition.setMapName2(null);
                    inboundCondition.setWfItemName2(null);
                    inboundCondition.setWfItemId2(null);
                    inboundCondition.setCompare(null);
                    inboundCondition.setCompareActionNot(false);
                    inboundCondition.setCompareActionTrim(false);
                    inboundCondition.setCompareActionIgnoreCase(false);
                    inboundCondition.setSubstring(null);
                    inboundCondition.setCompareValue(null);
                    inboundCondition.setBegin(0);
                    inboundCondition.setEnd(0);

                    shell.dispose();
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        Button btnDone = new Button(mainComposite, SWT.PUSH);
        btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
        // Done first copies the side-1 record type key from its combo into the condition, so the
        // value checkSessionChanged compares is the one on screen. Invalid input leaves the dialog
        // open with the error shown. Valid input updates the caller's button and disposes the
        // shell.
        btnDone.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    String recType1 = LocalizedText.getGUIKey(cmbRecType1.getText());
                    inboundCondition.setRecordType(recType1);
                    boolean valid = true;
                    valid = validateScreen();
                    if (valid) {
                        checkSessionChanged();
                        shell.dispose();
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }

            // Relabels the caller's button with the localized in-condition label plus (SET) when
            // any attribute differs from its default. Defaults are no workflow item, outbound,
            // element, mapping names, line delimiter, substring or compare value, and level RECORD
            // ignoring case. They also include record types INBOUND_DATA and SESSION_DATA,
            // operator EQUALS, no flags, and record number, begin and end of 0. A second workflow
            // item named Translate Data also counts as default. When nothing differs the text is
            // left unchanged. Example: level RECORD_LEVEL alone counts as set, since only "record"
            // matches.
            private void checkSessionChanged() {
                boolean isFieldValueChanged = false;
                if (null != inboundCondition.getWfItemName1() && (null != inboundCondition.getWfItemName1())) {
                    isFieldValueChanged = true;
                }
                if (null != inboundCondition.getLevel() && !inboundCondition.getLevel().equalsIgnoreCase("record")) {
                    isFieldValueChanged = true;
                }
                if (null != inboundCondition.getWfItemId1() && (null != inboundCondition.getWfItemId1())) {
                    isFieldValueChanged = true;
                }
                if (null != inboundCondition.getLineDelimiter() && (null != inboundCondition.getLineDelimiter())) {
                    isFieldValueChanged = true;
                }
                if (null != inboundCondition.getOutboundName1() && (null != inboundCondition.getOutboundName1())) {
                    isFieldValueChanged = true;
                }
                if (null != inboundCondition.getElementName() && (null != inboundCondition.getElementName())) {
                    isFieldValueChanged = true;
                }
                if (null != inboundCondition.getMapName()) {
                    isFieldValueChanged = true;
                }
                if (!inboundCondition.getRecordType().equalsIgnoreCase("INBOUND_DATA")) {
                    isFieldValueChanged = true;
                }
                if (!inboundCondition.getRecordType2().equalsIgnoreCase("SESSION_DATA")) {
                    isFieldValueChanged = true;
                }
                if (inboundCondition.getRecordNumber() != 0) {
                    isFieldValueChanged = true;
                }
                if (null != inboundCondition.getMapName2()) {
                    isFieldValueChanged = true;
                }
                if (null != inboundCondition.getWfItemName2() && !inboundCondition.getWfItemName2().equalsIgnoreCase("Translate Data")) {
                    isFieldValueChanged = true;
                }
                if (null != inboundCondition.getCompare() && !inboundCondition.getCompare().equalsIgnoreCase("EQUALS")) {
                    isFieldValueChanged = true;
                }
                if (inboundCondition.getCompareActionNot() || inboundCondition.getCompareActionTrim() || inboundCondition.getCompareActionIgnoreCase()) {
                    isFieldValueChanged = true;
                }
                if (null != inboundCondition.getSubstring() || null != inboundCondition.getCompareValue()) {
                    isFieldValueChanged = true;
                }
                if (inboundCondition.getBegin() != 0 || inboundCondition.getEnd() != 0) {
                    isFieldValueChanged = true;
                }
                if (isFieldValueChanged) {
                    String text = LocalizedText.getLocalizedString("BTN_IN_COND_PROPS") + " (" + LocalizedText.getLocalizedString("SET") + ")";
                    btnInConditionProps.setText(text);
                }
            }

        });

        // The condition area starts 10px below the top at a height of 545, which resize later
        // rewrites from the inner panel heights. Done is pinned 10px from the right and 5px from
        // the bottom and is 65px wide; Clear sits 10px to its left.
        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 545;
        conditionTypeViewForm.setLayoutData(data);

        data = new FormData();
        data.left = new FormAttachment(100, -75);
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -5);
        btnDone.setLayoutData(data);

        data = new FormData();
        data.right = new FormAttachment(btnDone, -10);
        data.bottom = new FormAttachment(100, -5);
        btnClear.setLayoutData(data);

        mainViewForm.setContent(mainComposite);

        Utils.changeStyles(mainComposite);
    }

    /**
     * Builds the three bands of the condition. Side 1 holds the mapping 1 record type and its
     * panel. The middle band holds the operator row with NOT, ignore-case and trim. Side 2 holds
     * the mapping 2 record type and its panel. Every combo change writes to the condition and
     * swaps the content of the matching ViewForm.
     */
    private void createSingleCondComposite() {
        singleCondComposite = new Composite(conditionTypeViewForm, SWT.NONE);
        singleCondComposite.setLayout(new FormLayout());

        Label lblMapping1 = new Label(singleCondComposite, SWT.NONE);
        lblMapping1.setText(LocalizedText.getLocalizedString("LBL_MAPPING") + " 1");

        lblRecType1 = new Label(singleCondComposite, SWT.NONE);
        lblRecType1.setText(LocalizedText.getLocalizedString("LBL_REC_NAME"));

        cmbRecType1 = new Combo(singleCondComposite, SWT.BORDER | SWT.READ_ONLY);
        // The side-1 and side-2 record types come from the condition itself (getCompareFromTypes,
        // getCompareToTypes). The combos show localized text, and LocalizedText.getGUIKey turns
        // that text back into the key compared against INBOUND_DATA, SESSION_DATA and the rest.
        cmbRecType1.setItems(inboundCondition.getCompareFromTypes());
        cmbRecType1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    // Changing the side-1 record type drops the side-1 workflow item, outbound,
                    // mapping and element, since they belong to the previous type. For non-XML
                    // inbound data, the scope currently shown is then applied again. This rebuilds
                    // the scope panel inside the freshly created inbound panel and resizes the
                    // dialog.
                    inboundCondition.setWfItemName1(null);
                    inboundCondition.setWfItemId1(null);
                    inboundCondition.setOutboundName1(null);
                    inboundCondition.setMapName(null);
                    inboundCondition.setElementName(null);

                    selectedWfItem1 = null;
                    String recType1 = LocalizedText.getGUIKey(cmbRecType1.getText());
                    setRecTypeSelection1(recType1);
                    if (recType1.equals("INBOUND_DATA") && !inboundTemplateIsXML) {
                        setComparatorScopeSelection(LocalizedText.getGUIKey(cmbComparatorScope.getText()));
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        recTypeViewForm1 = new ViewForm(singleCondComposite, SWT.NONE);
        recTypeViewForm1.setBackground(Session.getWhite());

        Label lblLine1 = new Label(singleCondComposite, SWT.NONE);
        lblLine1.setImage(ImageManager.imgLine);

        Label lblComparator = new Label(singleCondComposite, SWT.NONE);
        lblComparator.setText(LocalizedText.getLocalizedString("LBL_OPERATOR"));

        btnNot = new Button(singleCondComposite, SWT.CHECK);
        btnNot.setText(LocalizedText.getLocalizedString("BTN_NOT"));
        // The three flag checkboxes write their state to the condition at once.
        // setComparatorSelection hides them for operators without a second operand and clears them
        // for TRUE and FALSE.
        btnNot.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    inboundCondition.setCompareActionNot(btnNot.getSelection());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        cmbComparator = new Combo(singleCondComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbComparator.setItems(Condition.getLocalizedCompareTypes());
        // Selecting an operator stores its key and, through setComparatorSelection, rebuilds side
        // 2 to suit it.
        cmbComparator.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    setComparatorSelection(LocalizedText.getGUIKey(cmbComparator.getText()));
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        btnIgnoreCase = new Button(singleCondComposite, SWT.CHECK);
        btnIgnoreCase.setText(LocalizedText.getLocalizedString("BTN_IGNORE_CASE"));
        btnIgnoreCase.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    inboundCondition.setCompareActionIgnoreCase(btnIgnoreCase.getSelection());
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
                    inboundCondition.setCompareActionTrim(btnTrim.getSelection());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblLine2 = new Label(singleCondComposite, SWT.NONE);
        lblLine2.setImage(ImageManager.imgLine);

        lblMapping2 = new Label(singleCondComposite, SWT.NONE);
        lblMapping2.setText(LocalizedText.getLocalizedString("LBL_MAPPING") + " 2");

        lblRecType2 = new Label(singleCondComposite, SWT.NONE);
        lblRecType2.setText(LocalizedText.getLocalizedString("LBL_REC_NAME"));

        cmbRecType2 = new Combo(singleCondComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbRecType2.setItems(inboundCondition.getCompareToTypes());
        cmbRecType2.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    // Changing the side-2 type clears the second workflow item, outbound and
                    // mapping name and the constant value before the new side-2 panel is built.
                    inboundCondition.setWfItemName2(null);
                    inboundCondition.setWfItemId2(null);
                    inboundCondition.setOutboundName2(null);
                    inboundCondition.setMapName2(null);
                    inboundCondition.setCompareValue(null);

                    selectedWfItem2 = null;
                    setRecTypeSelection2(LocalizedText.getGUIKey(cmbRecType2.getText()));
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        recTypeViewForm2 = new ViewForm(singleCondComposite, SWT.NONE);

        // The constant panel is built first, so recTypeViewForm2 has content and btnRegExpression
        // exists before any operator logic runs. populateSingleCondition replaces it as needed.
        createConstantComposite();

        FormData data = new FormData();
        data.top = new FormAttachment(0, -1);
        data.left = new FormAttachment(0, 10);
        lblMapping1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMapping1, 6);
        data.left = new FormAttachment(0, 10);
        lblRecType1.setLayoutData(data);

        // Layout convention used by every panel here: labels 10px from the left, inputs from 150px
        // to 10px short of the right edge, and each row stacked a few pixels below the previous
        // one.
        data = new FormData();
        data.top = new FormAttachment(lblMapping1, 6);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbRecType1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblRecType1, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        // recTypeViewForm1 gets no fixed height here. The panel builders and setRecTypeSelection1
        // write data.height (70, 110, 155, 265, 285, 310 or 315), and resize maps those values to
        // the outer height.
        recTypeViewForm1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(recTypeViewForm1, 8);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        lblLine1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLine1, 9);
        data.left = new FormAttachment(0, 10);
        lblComparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLine1, 6);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbComparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLine1, 9);
        data.right = new FormAttachment(cmbComparator, 0);
        btnNot.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(cmbComparator, 3);
        data.left = new FormAttachment(0, 150);
        btnIgnoreCase.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(cmbComparator, 3);
        data.left = new FormAttachment(btnIgnoreCase, 8);
        btnTrim.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnTrim, 4);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        lblLine2.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLine2, 6);
        data.left = new FormAttachment(0, 10);
        lblMapping2.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMapping2, 6);
        data.left = new FormAttachment(0, 10);
        lblRecType2.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMapping2, 6);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbRecType2.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblRecType2, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        recTypeViewForm2.setLayoutData(data);

        // Called only after recTypeViewForm1's FormData is set. The record-scope builder reached
        // from here, through createRelativeComposite, casts and edits that FormData, which would
        // still be null before setLayoutData.
        createInboundDataComposite();

        conditionTypeViewForm.setContent(singleCondComposite);
        conditionTypeViewForm.layout();

        Utils.changeStyles(singleCondComposite);
    }

    /**
     * Builds the side-1 inbound panel. For flat templates it holds a RECORD/FIELD scope combo over
     * comparatorScopeViewForm (290px high) and starts on the record-scope panel. For XML templates
     * it holds an element combo and an attribute combo instead.
     */
    private void createInboundDataComposite() {
        inboundDataComposite = new Composite(recTypeViewForm1, SWT.NONE);
        inboundDataComposite.setLayout(new FormLayout());
        if (!inboundTemplateIsXML) {
            Label lblComparatorScope = new Label(inboundDataComposite, SWT.NONE);
            lblComparatorScope.setText(LocalizedText.getLocalizedString("LBL_COMPARATOR_SCOPE"));

            cmbComparatorScope = new Combo(inboundDataComposite, SWT.BORDER | SWT.READ_ONLY);
            // The scope combo shows localized RECORD and FIELD. Choosing one passes the key to
            // setComparatorScopeSelection, which stores the level and swaps the scope panel.
            cmbComparatorScope.setItems(new String[]{LocalizedText.getLocalizedString("RECORD"), LocalizedText.getLocalizedString("FIELD")});
            cmbComparatorScope.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        setComparatorScopeSelection(LocalizedText.getGUIKey(cmbComparatorScope.getText()));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
            comparatorScopeViewForm = new ViewForm(inboundDataComposite, SWT.NONE);

            FormData data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(0, 10);
            lblComparatorScope.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(0, 150);
            data.right = new FormAttachment(100, -10);
            cmbComparatorScope.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(cmbComparatorScope, 0);
            data.left = new FormAttachment(0, 0);
            data.right = new FormAttachment(100, 0);
            data.height = 290;
            comparatorScopeViewForm.setLayoutData(data);

            createRecordLevelComposite();
        } else {
            lblXMLElement = new Label(inboundDataComposite, SWT.NONE);
            lblXMLElement.setText(LocalizedText.getLocalizedString("LBL_ELEM_NAME"));

            // The element combo is editable (no READ_ONLY), so both a list selection and leaving
            // the box after typing update the condition. Either path refreshes the attribute list
            // for that element and preselects its first entry.
            cmbXMLElement = new Combo(inboundDataComposite, SWT.NONE);
            cmbXMLElement.setItems(populateInboundXMLElements());
            cmbXMLElement.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        // setElementTypeSelection fills the attribute combo from InboundController
                        // and stores its first entry as the mapping name. The next lines store the
                        // element name and replace the combo items with the attributes read from
                        // the template.
                        setElementTypeSelection(Utils.getCoreRecordType(cmbXMLElement.getText()));
                        inboundCondition.setElementName(cmbXMLElement.getText());
                        cmbXMLAttribute.setItems(populateInboundXMLAttributes(cmbXMLElement.getText()));
                        cmbXMLAttribute.select(0);
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
            cmbXMLElement.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    try {
                        setElementTypeSelection(Utils.getCoreRecordType(cmbXMLElement.getText()));
                        inboundCondition.setElementName(cmbXMLElement.getText());
                        cmbXMLAttribute.setItems(populateInboundXMLAttributes(cmbXMLElement.getText()));
                        cmbXMLAttribute.select(0);
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });

            lblXMLAttribute = new Label(inboundDataComposite, SWT.NONE);
            lblXMLAttribute.setText(LocalizedText.getLocalizedString("LBL_ATTR_NAME"));

            // The attribute combo is editable too; its selected or typed text is stored as the
            // condition's mapping name.
            cmbXMLAttribute = new Combo(inboundDataComposite, SWT.NONE);
            cmbXMLAttribute.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        inboundCondition.setMapName(cmbXMLAttribute.getText());
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
            cmbXMLAttribute.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    try {
                        inboundCondition.setMapName(cmbXMLAttribute.getText());
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });


            FormData data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(0, 10);
            lblXMLElement.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(0, 150);
            data.right = new FormAttachment(100, -10);
            cmbXMLElement.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblXMLElement, 8);
            data.left = new FormAttachment(0, 10);
            lblXMLAttribute.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblXMLElement, 8);
            data.left = new FormAttachment(0, 150);
            data.right = new FormAttachment(100, -10);
            cmbXMLAttribute.setLayoutData(data);

        }
        recTypeViewForm1.setContent(inboundDataComposite);

        Utils.changeStyles(inboundDataComposite);
    }

    /**
     * Builds the record-scope panel: a record delimiter button, an optional record number, and
     * three radio buttons for exact, relative or no portioning. The radios swap the content of
     * portioningViewForm below them.
     */
    private void createRecordLevelComposite() {
        recordLevelComposite = new Composite(comparatorScopeViewForm, SWT.NONE);
        recordLevelComposite.setLayout(new FormLayout());

        Label lblRecordDelimiter = new Label(recordLevelComposite, SWT.NONE);
        lblRecordDelimiter.setText(LocalizedText.getLocalizedString("LBL_REC_DELIM"));

        btnRecordDelimiter = new Button(recordLevelComposite, SWT.PUSH);
        btnRecordDelimiter.setText(LocalizedText.getLocalizedString("BTN_NO_DELIM_CHOSEN"));
        btnRecordDelimiter.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    // DelimiterDialog receives this button and the condition, with the constant
                    // selecting the record-delimiter setting.
                    new DelimiterDialog(btnRecordDelimiter, DelimiterDialog.WORKFLOW_INBOUND_CONDITION_RECORD_DELIMITER, inboundCondition);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        Label lblRecordNum = new Label(recordLevelComposite, SWT.NONE);
        lblRecordNum.setText(LocalizedText.getLocalizedString("LBL_REC_NUM_OPT"));

        txtRecordNum = new Text(recordLevelComposite, SWT.BORDER);
        // Nine characters at most, so Integer.parseInt cannot overflow; each key press is also
        // handed to Utils.checkInteger.
        txtRecordNum.setTextLimit(9);
        txtRecordNum.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });

        txtRecordNum.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                try {
                    // Text that does not parse, an empty box included, is ignored, which leaves
                    // the previous record number on the condition. validateScreen reports it only
                    // when Done is pressed.
                    inboundCondition.setRecordNumber(Integer.parseInt(txtRecordNum.getText()));
                } catch (Exception e) {
                }
            }
        });

        Label lblSpecify = new Label(recordLevelComposite, SWT.LEFT);
        lblSpecify.setText(LocalizedText.getLocalizedString("LBL_SPECIFY_PORTION_TO_USE_FOR_MAPPING"));

        btnExact = new Button(recordLevelComposite, SWT.RADIO);
        btnExact.setText(LocalizedText.getLocalizedString("BTN_EXACT_PORTIONING"));
        btnExact.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    // SWT sends Selection to the radio being deselected as well as to the one
                    // selected, so each handler returns early unless its own button is now on.
                    if (!btnExact.getSelection()) {
                        return;
                    }
                    // The exact panel is rebuilt empty, then filled from the stored substring only
                    // when its first token is LEFT or RIGHT. A stored relative instruction is not
                    // carried over.
                    createExactComposite();
                    String sub = inboundCondition.getSubstring() != null ? inboundCondition.getSubstring() : "";
                    StringTokenizer tokenizer = new StringTokenizer(sub, "\u001f");
                    if (tokenizer.hasMoreTokens()) {
                        String subType = tokenizer.nextToken();
                        if (subType.equals("LEFT") || subType.equals("RIGHT")) {
                            populateExactProperties(tokenizer, subType);
                        }
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        btnRelative = new Button(recordLevelComposite, SWT.RADIO);
        btnRelative.setText(LocalizedText.getLocalizedString("BTN_REL_PORTIONING"));
        btnRelative.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    if (!btnRelative.getSelection()) {
                        return;
                    }
                    // Likewise, the relative panel is refilled only when the stored substring
                    // starts with PARSELEFT or PARSERIGHT.
                    createRelativeComposite();
                    String sub = inboundCondition.getSubstring() != null ? inboundCondition.getSubstring() : "";
                    StringTokenizer tokenizer = new StringTokenizer(sub, "\u001f");
                    if (tokenizer.hasMoreTokens()) {

                        String subType = tokenizer.nextToken();
                        if (subType.equals("PARSELEFT") || subType.equals("PARSERIGHT")) {
                            populateRelativeProperties(tokenizer, subType);
                        }
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnUseNoPortioning = new Button(recordLevelComposite, SWT.RADIO);
        btnUseNoPortioning.setText(LocalizedText.getLocalizedString("BTN_NONE"));
        btnUseNoPortioning.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    if (btnUseNoPortioning.getSelection()) {
                        // No portioning clears the substring and shows an empty panel, after which
                        // side 1 is 110px high.
                        inboundCondition.setSubstring(null);
                        createNoPortioningComposite();
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        portioningViewForm = new ViewForm(recordLevelComposite, SWT.NONE);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 4);
        data.left = new FormAttachment(0, 10);
        lblRecordDelimiter.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnRecordDelimiter.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRecordDelimiter, 6);
        data.left = new FormAttachment(0, 10);
        lblRecordNum.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRecordDelimiter, 2);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        txtRecordNum.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblRecordNum, 6);
        data.left = new FormAttachment(0, 10);
        lblSpecify.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSpecify, 3);
        data.left = new FormAttachment(0, 50);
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
        data.height = 205;
        portioningViewForm.setLayoutData(data);

        // The relative panel is the initial portioning content. populateRecordLevelComposite
        // relies on this: for a stored PARSELEFT or PARSERIGHT instruction it only fills these
        // fields and does not build the panel again.
        createRelativeComposite();

        comparatorScopeViewForm.setContent(recordLevelComposite);

        Utils.changeStyles(recordLevelComposite);
    }

    /**
     * Builds the field-scope panel: record delimiter, optional record number, field delimiter,
     * field number, and begin and end positions. Each number box writes its parsed value when it
     * loses focus and ignores text that does not parse.
     */
    private void createFieldLevelComposite() {
        fieldLevelComposite = new Composite(comparatorScopeViewForm, SWT.NONE);
        fieldLevelComposite.setLayout(new FormLayout());

        Label lblRecordDelimiter = new Label(fieldLevelComposite, SWT.NONE);
        lblRecordDelimiter.setText(LocalizedText.getLocalizedString("LBL_REC_DELIM"));

        btnRecordDelimiter = new Button(fieldLevelComposite, SWT.PUSH);
        btnRecordDelimiter.setText(LocalizedText.getLocalizedString("BTN_NO_DELIM_CHOSEN"));
        btnRecordDelimiter.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    new DelimiterDialog(btnRecordDelimiter, DelimiterDialog.WORKFLOW_INBOUND_CONDITION_RECORD_DELIMITER, inboundCondition);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        Label lblRecordNumber = new Label(fieldLevelComposite, SWT.NONE);
        lblRecordNumber.setText(LocalizedText.getLocalizedString("LBL_REC_NUM_OPT"));

        txtFldRecordNumber = new Text(fieldLevelComposite, SWT.BORDER);
        txtFldRecordNumber.setTextLimit(9);
        txtFldRecordNumber.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });
        txtFldRecordNumber.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                try {
                    inboundCondition.setRecordNumber(Integer.parseInt(txtFldRecordNumber.getText()));
                } catch (Exception e) {
                }
            }
        });

        Label lblFieldDelimiter = new Label(fieldLevelComposite, SWT.NONE);
        lblFieldDelimiter.setText(LocalizedText.getLocalizedString("LBL_FLD_DELIM"));

        btnFieldDelimiter = new Button(fieldLevelComposite, SWT.PUSH);
        btnFieldDelimiter.setText(LocalizedText.getLocalizedString("BTN_NO_DELIM_CHOSEN"));
        btnFieldDelimiter.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                new DelimiterDialog(btnFieldDelimiter, DelimiterDialog.WORKFLOW_INBOUND_CONDITION_FIELD_DELIMITER, inboundCondition);
            }
        });

        Label lblFieldNumber = new Label(fieldLevelComposite, SWT.NONE);
        lblFieldNumber.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM_OPT"));

        txtFieldNumber = new Text(fieldLevelComposite, SWT.BORDER);
        txtFieldNumber.setTextLimit(9);
        txtFieldNumber.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });
        txtFieldNumber.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                try {
                    // The field number goes to setFieldNum, and begin and end go to setBegin and
                    // setEnd. All three keep their old value when the box text does not parse.
                    inboundCondition.setFieldNum(Integer.parseInt(txtFieldNumber.getText()));
                } catch (Exception e) {
                }
            }
        });

        Label lblBegin = new Label(fieldLevelComposite, SWT.NONE);
        lblBegin.setText(LocalizedText.getLocalizedString("LBL_BEG_POSITION_OPT"));

        txtBegin = new Text(fieldLevelComposite, SWT.BORDER);
        txtBegin.setTextLimit(9);
        txtBegin.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });
        txtBegin.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                try {
                    inboundCondition.setBegin(Integer.parseInt(txtBegin.getText()));
                } catch (Exception e) {
                }
            }
        });

        Label lblEnd = new Label(fieldLevelComposite, SWT.NONE);
        lblEnd.setText(LocalizedText.getLocalizedString("LBL_END_POSITION_OPT"));

        txtEnd = new Text(fieldLevelComposite, SWT.BORDER);
        txtEnd.setTextLimit(9);
        txtEnd.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });
        txtEnd.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                try {
                    inboundCondition.setEnd(Integer.parseInt(txtEnd.getText()));
                } catch (Exception e) {
                }
            }
        });

        FormData data = new FormData();
        data.top = new FormAttachment(0, 3);
        data.left = new FormAttachment(0, 10);
        lblRecordDelimiter.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnRecordDelimiter.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRecordDelimiter, 6);
        data.left = new FormAttachment(0, 10);
        lblRecordNumber.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRecordDelimiter, 3);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        txtFldRecordNumber.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtFldRecordNumber, 6);
        data.left = new FormAttachment(0, 10);
        lblFieldDelimiter.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtFldRecordNumber, 3);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnFieldDelimiter.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnFieldDelimiter, 6);
        data.left = new FormAttachment(0, 10);
        lblFieldNumber.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnFieldDelimiter, 3);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        txtFieldNumber.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtFieldNumber, 5);
        data.left = new FormAttachment(0, 10);
        lblBegin.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtFieldNumber, 2);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        txtBegin.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtBegin, 5);
        data.left = new FormAttachment(0, 10);
        lblEnd.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtBegin, 2);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        txtEnd.setLayoutData(data);

        comparatorScopeViewForm.setContent(fieldLevelComposite);
        comparatorScopeViewForm.layout();

        Utils.changeStyles(fieldLevelComposite);
    }

    /**
     * Lists an element's attribute map names for the attribute combo. The template is reloaded,
     * and DataProvider supplies its body record. The record whose type matches elementName
     * contributes each Field marked as an attribute. An empty result becomes a single EMPTY_COMBO
     * entry; otherwise a SELECT entry is put first. Example: attributes id and code give SELECT,
     * id, code.
     */
    private String[] populateInboundXMLAttributes(String elementName) {
        ArrayList attributeList = new ArrayList();

        String templateLocation = inboundCondition.getTemplateLocation();
        String template = inboundCondition.getTemplateName();

        InboundTemplateMaintenance itMaint;
        itMaint = Session.getInboundTemplate(templateLocation, template, Session.DO_NOT_CACHE);
        Record bodyRecord;
        bodyRecord = DataProvider.getInboundRecords(itMaint);
        if (bodyRecord != null) {
            Record record = bodyRecord.getRecordByType(elementName);
            if (record != null) {
                for (int i = 0; i < record.getFieldList().size(); i++) {
                    TemplateItem tItem = record.getFieldList().get(i);
                    if (tItem instanceof Field) {
                        Field field = (Field) tItem;
                        if (field.isAttribute()) {
                            attributeList.add(field.getMapName());
                        }
                    }
                }
            }
        }
        if (attributeList.isEmpty()) {
            attributeList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        } else {
            if (attributeList.size() >= 1) {
                attributeList.add(0, LocalizedText.getLocalizedString("SELECT"));
            }
        }
        return (String[]) attributeList.toArray(new String[attributeList.size()]);
    }

    /**
     * Same shape for the element combo: the names from getElements with SELECT put first, or
     * EMPTY_COMBO alone when there are none.
     */
    private String[] populateInboundXMLElements() {
        String templateLocation = inboundCondition.getTemplateLocation();
        String template = inboundCondition.getTemplateName();
        InboundTemplateMaintenance itMaint;
        itMaint = Session.getInboundTemplate(templateLocation, template, Session.DO_NOT_CACHE);
        ArrayList recList = getElements(itMaint);
        if (recList.isEmpty()) {
            recList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        } else {
            if (recList.size() >= 1) {
                recList.add(0, LocalizedText.getLocalizedString("SELECT"));
            }
        }

        return (String[]) recList.toArray(new String[recList.size()]);
    }

    /**
     * Walks the template body depth first. For each record it adds the localized record type, then
     * the entries from its child records. It ends with the element names of its own fields that
     * are not attributes. Example: record A with child B holding field f, and A holding field g,
     * gives A, B, f, g.
     */
    private static ArrayList getElements(InboundTemplateMaintenance itMaint) {
        boolean isInboundXML = InboundController.isXML();
        ArrayList retVal = new ArrayList();
        Record bodyRecords;
        bodyRecords = DataProvider.getInboundRecords(itMaint);
        for (int i = 0; i < bodyRecords.getRecordList().size(); i++) {
            Record record = bodyRecords.getRecordList().get(i);
            String recordType = Utils.getLocalizedRecordType(record.getRecordType());
            record.getParent();
            retVal.add(recordType);
            if (record.getRecordList().size() > 0) {
                getElementsRecurse(record, retVal, isInboundXML);
            }
            for (int j = 0; j < record.getFieldList().size(); j++) {
                TemplateItem tItem = record.getFieldList().get(j);
                if (tItem instanceof Field) {
                    Field field = (Field) tItem;
                    if (!field.isAttribute() && field.getElementName() != null) {
                        retVal.add(field.getElementName());
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Applies getElements' per-record order to the children of thisRecord; recursion stops at
     * records without child records.
     */
    private static void getElementsRecurse(Record thisRecord, ArrayList retVal, boolean isInboundXML) {
        for (int i = 0; i < thisRecord.getRecordList().size(); i++) {
            Record record = thisRecord.getRecordList().get(i);
            String type = Utils.getLocalizedRecordType(record.getRecordType());
            record.getParent();

            retVal.add(type);

            if (record.getRecordList().size() > 0) {
                getElementsRecurse(record, retVal, isInboundXML);
            }
            for (int j = 0; j < record.getFieldList().size(); j++) {
                TemplateItem tItem = record.getFieldList().get(j);
                if (tItem instanceof Field) {
                    Field field = (Field) tItem;
                    if (!field.isAttribute() && field.getElementName() != null) {
                        retVal.add(field.getElementName());
                    }
                }
            }
        }
    }

    /**
     * Empty portioning content for the No portioning choice. A 110px side 1 paired with a 70px
     * side 2 gives a 545px outer height in resize.
     */
    private void createNoPortioningComposite() {
        Composite composite = new Composite(portioningViewForm, SWT.NONE);
        composite.setLayout(new FormLayout());
        portioningViewForm.setContent(composite);
        FormData data = (FormData) recTypeViewForm1.getLayoutData();
        data.height = 110;
        singleCondComposite.layout();
        recTypeViewForm1.layout();
    }

    private void createExactComposite() {
        exactComposite = new Composite(portioningViewForm, SWT.NONE);
        exactComposite.setLayout(new FormLayout());

        Label lblStartingPosition = new Label(exactComposite, SWT.LEFT);
        lblStartingPosition.setText(LocalizedText.getLocalizedString("LBL_START_POSITION"));

        txtStartingPosition = new Text(exactComposite, SWT.BORDER);
        txtStartingPosition.setTextLimit(9);
        txtStartingPosition.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });
        txtStartingPosition.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                try {
                    // The box that lost focus must parse, or nothing is stored. The other box's
                    // text is joined as it stands, even when empty.
                    Integer.parseInt(txtStartingPosition.getText());
                    String key = LocalizedText.getGUIKey(cmbExactFrom.getText());
                    inboundCondition.setSubstring(key + "\u001f" + txtStartingPosition.getText() + "\u001f" + txtEndingPosition.getText());
                } catch (Exception e) {
                }
            }
        });

        Label lblEndingPosition = new Label(exactComposite, SWT.LEFT);
        lblEndingPosition.setText(LocalizedText.getLocalizedString("LBL_NUM_OF_CHARS"));

        txtEndingPosition = new Text(exactComposite, SWT.BORDER);
        txtEndingPosition.setTextLimit(9);
        txtEndingPosition.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });
        txtEndingPosition.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                try {
                    Integer.parseInt(txtEndingPosition.getText());
                    String key = LocalizedText.getGUIKey(cmbExactFrom.getText());
                    inboundCondition.setSubstring(key + "\u001f" + txtStartingPosition.getText() + "\u001f" + txtEndingPosition.getText());
                } catch (Exception e) {
                }
            }
        });

        Label lblExactFrom = new Label(exactComposite, SWT.LEFT);
        lblExactFrom.setText(LocalizedText.getLocalizedString("LBL_FROM"));

        cmbExactFrom = new Combo(exactComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbExactFrom.setItems(new String[]{LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT")});
        // LEFT is preselected, so an instruction built before this combo is touched uses LEFT.
        cmbExactFrom.setText(cmbExactFrom.getItem(0));
        cmbExactFrom.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    String key = LocalizedText.getGUIKey(cmbExactFrom.getText());
                    inboundCondition.setSubstring(key + "\u001f" + txtStartingPosition.getText() + "\u001f" + txtEndingPosition.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        Label lblTestHere = new Label(exactComposite, SWT.LEFT);
        lblTestHere.setText(LocalizedText.getLocalizedString("LBL_YOU_CAN_TEST_YOUR_POSITION_LOGIC_HERE"));

        // The encoding row appears only when Utils.useEncodingForTestScreens() is true. The layout
        // code below asks the same question to decide what the test data row hangs under.
        if(Utils.useEncodingForTestScreens()) {
            lblEncoding = new Label(exactComposite, SWT.NONE);
            lblEncoding.setText(LocalizedText.getLocalizedString("LBL_ENCODING"));

            cmbEncoding = new Combo(exactComposite, SWT.BORDER
                    | SWT.READ_ONLY);

            cmbEncoding.setItems(EncodingUtil.getInEncodings());

            try {
                // Combo.remove(String) throws IllegalArgumentException when the entry is absent;
                // the empty catch makes removing the JISAutoDetect entry optional.
                cmbEncoding.remove(LocalizedText.getLocalizedString("JISAutoDetect"));
            } catch (Exception e2) {
            }

            cmbEncoding.select(0);
        }

        Label lblTestData = new Label(exactComposite, SWT.LEFT);
        lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA"));

        txtTestData = new Text(exactComposite, SWT.BORDER);

        Button btnTestData = new Button(exactComposite, SWT.PUSH);
        btnTestData.setText(LocalizedText.getLocalizedString("BTN_TEST_IT"));

        Label lblTestResult = new Label(exactComposite, SWT.LEFT);
        lblTestResult.setText(LocalizedText.getLocalizedString("LBL_TEST_RESULT"));

        txtTestResult = new Text(exactComposite, SWT.BORDER);

        btnTestData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {

                    DataFormatUtil formatter = new DataFormatUtil();
                    txtTestResult.setText("");
                    String data = txtTestData.getText();
                    // Test with the exact portioning instruction shown on this panel
                    String key = LocalizedText.getGUIKey(cmbExactFrom.getText());
                    inboundCondition.setSubstring(key + "\u001f" + txtStartingPosition.getText() + "\u001f" + txtEndingPosition.getText());
                    String subInstr = inboundCondition.getSubstring();
                    if (subInstr != null) {
                        try {
                            String encoding = null;

                            if(Utils.useEncodingForTestScreens())
                            {
                                encoding = LocalizedText.getGUIKey(cmbEncoding
                                        .getText());

                                // The DEFAULT_ENCODING key is passed to getSubString as null
                                // rather than as a name.
                                if ("DEFAULT_ENCODING".equals(encoding)) {
                                    encoding = null;
                                }
                            }

                            String result = formatter.getSubString(data, subInstr, encoding);
                            txtTestResult.setText(result);
                        } catch (Exception e1) {
                            e1.printStackTrace();

                            String message = e1.getMessage();

                            // Integer.parseInt failures carry messages beginning with "For input
                            // string:"; that phrase is replaced with its localized form before the
                            // message is shown.
                            if (message != null
                                    && message.indexOf("For input string:") != 1) {
                                message = GeneralUtil
                                        .replace(message,
                                                "For input string:",
                                                LocalizedText
                                                        .getLocalizedString("FOR_INPUT_STRING"));
                            }

                            MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TESTING") + " " + message);
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                        }
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        FormData data = new FormData();
        data.top = new FormAttachment(btnRelative, 5);
        data.left = new FormAttachment(0, 10);
        lblStartingPosition.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRelative, 2);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        txtStartingPosition.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtStartingPosition, 5);
        data.left = new FormAttachment(0, 10);
        lblEndingPosition.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtStartingPosition, 2);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        txtEndingPosition.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtEndingPosition, 5);
        data.left = new FormAttachment(0, 10);
        lblExactFrom.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtEndingPosition, 2);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbExactFrom.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblExactFrom, 8);
        data.left = new FormAttachment(0, 10);
        lblTestHere.setLayoutData(data);

        if (Utils.useEncodingForTestScreens()) {
            data = new FormData();
            data.top = new FormAttachment(lblTestHere, 6);
            data.left = new FormAttachment(0, 10);
            lblEncoding.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblTestHere, 6);
            data.left = new FormAttachment(0, 150);
            data.right = new FormAttachment(100, -10);
            cmbEncoding.setLayoutData(data);
        }

        data = new FormData();
        // The test data row sits under the encoding row when it exists, otherwise under the hint
        // label. The text box ends 75px from the right, leaving room up to 10px from the edge for
        // the 19px-high Test button.
        data.top = new FormAttachment(Utils.useEncodingForTestScreens() ? lblEncoding : lblTestHere, 6);
        data.left = new FormAttachment(0, 10);
        lblTestData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(Utils.useEncodingForTestScreens() ? lblEncoding : lblTestHere, 6);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -75);
        txtTestData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(Utils.useEncodingForTestScreens() ? lblEncoding : lblTestHere, 6);
        data.left = new FormAttachment(txtTestData, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 19;
        btnTestData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtTestData, 6);
        data.left = new FormAttachment(0, 10);
        lblTestResult.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtTestData, 3);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        txtTestResult.setLayoutData(data);

        portioningViewForm.setContent(exactComposite);

        // A 265px side 1 paired with a 70px side 2 gives a 530px outer height in resize.
        data = (FormData) recTypeViewForm1.getLayoutData();
        data.height = 265;

        singleCondComposite.layout();
        recTypeViewForm1.layout();

        Utils.changeStyles(exactComposite);
    }

    private String setRelativeSubstring() {
        try {
            Integer.parseInt(txtStartOccurrence.getText());
        } catch (NumberFormatException e) {
            txtStartOccurrence.setText("0");
        }
        try {
            Integer.parseInt(txtEndOccurrence.getText());
        } catch (NumberFormatException e) {
            txtEndOccurrence.setText("0");
        }

        try {

            String startOccurence = txtStartOccurrence.getText().trim().length() > 0 ? txtStartOccurrence.getText() : "0";
            String endOccurence = txtEndOccurrence.getText().trim().length() > 0 ? txtEndOccurrence.getText() : "0";
            String key = LocalizedText.getGUIKey(cmbRelativeFrom.getText());
            inboundCondition.setSubstring(key + "\u001f" + startOccurence + "\u001f" + txtStartValue.getText() + "\u001f" + endOccurence + "\u001f" + txtEndValue.getText());
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
        return inboundCondition.getSubstring();
    }

    private void createRelativeComposite() {
        relativeComposite = new Composite(portioningViewForm, SWT.NONE);
        relativeComposite.setLayout(new FormLayout());

        Label lblStartValue = new Label(relativeComposite, SWT.LEFT);
        lblStartValue.setText(LocalizedText.getLocalizedString("LBL_START_VAL"));

        txtStartValue = new Text(relativeComposite, SWT.BORDER);
        txtStartValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                setRelativeSubstring();
            }
        });

        Label lblEndValue = new Label(relativeComposite, SWT.LEFT);
        lblEndValue.setText(LocalizedText.getLocalizedString("LBL_END_VAL"));

        txtEndValue = new Text(relativeComposite, SWT.BORDER);
        txtEndValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                setRelativeSubstring();
            }
        });

        Label lblStartOccurence = new Label(relativeComposite, SWT.LEFT);
        lblStartOccurence.setText(LocalizedText.getLocalizedString("LBL_START_OCCUR"));

        txtStartOccurrence = new Text(relativeComposite, SWT.BORDER);
        // Both occurrence boxes pass key presses to Utils.checkInteger; only the end occurrence
        // has a 9-character limit.
        txtStartOccurrence.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });
        txtStartOccurrence.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                setRelativeSubstring();
            }
        });

        Label lblEndOccurence = new Label(relativeComposite, SWT.LEFT);
        lblEndOccurence.setText(LocalizedText.getLocalizedString("LBL_END_OCCUR"));

        txtEndOccurrence = new Text(relativeComposite, SWT.BORDER);
        txtEndOccurrence.setTextLimit(9);
        txtEndOccurrence.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });
        txtEndOccurrence.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                setRelativeSubstring();
            }
        });

        Label lblRelativeFrom = new Label(relativeComposite, SWT.LEFT);
        lblRelativeFrom.setText(LocalizedText.getLocalizedString("LBL_FROM"));

        cmbRelativeFrom = new Combo(relativeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbRelativeFrom.setItems(new String[]{LocalizedText.getLocalizedString("PARSELEFT"), LocalizedText.getLocalizedString("PARSERIGHT")});
        cmbRelativeFrom.setText(cmbRelativeFrom.getItem(0));
        cmbRelativeFrom.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                setRelativeSubstring();
            }
        });

        Label lblTestHere = new Label(relativeComposite, SWT.LEFT);
        lblTestHere.setText(LocalizedText.getLocalizedString("LBL_YOU_CAN_TEST_YOUR_POSITION_LOGIC_HERE"));

        if(Utils.useEncodingForTestScreens()) {
            lblEncoding = new Label(relativeComposite, SWT.NONE);
            lblEncoding.setText(LocalizedText.getLocalizedString("LBL_ENCODING"));

            cmbEncoding = new Combo(relativeComposite, SWT.BORDER | SWT.READ_ONLY);
            cmbEncoding.setItems(EncodingUtil.getInEncodings());
            try {
                cmbEncoding.remove(LocalizedText.getLocalizedString("JISAutoDetect"));
            } catch (Exception e2) {
            }
            cmbEncoding.select(0);
        }

        Label lblTestData = new Label(relativeComposite, SWT.LEFT);
        lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA"));

        txtTestData = new Text(relativeComposite, SWT.BORDER);

        Button btnTestData = new Button(relativeComposite, SWT.PUSH);
        btnTestData.setText(LocalizedText.getLocalizedString("BTN_TEST_IT"));

        Label lblTestResult = new Label(relativeComposite, SWT.LEFT);
        lblTestResult.setText(LocalizedText.getLocalizedString("LBL_TEST_RESULT"));

        txtTestResult = new Text(relativeComposite, SWT.BORDER);
        // The relative Test button stores the panel's instruction through setRelativeSubstring and
        // runs it on the sample text with the selected encoding. Failures are reported the same
        // way as on the exact panel.
        btnTestData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {

                    DataFormatUtil formatter = new DataFormatUtil();
                    txtTestResult.setText("");
                    String data = txtTestData.getText();
                    String subInstr = setRelativeSubstring();
                    if (subInstr != null) {
                        try {
                            String encoding = null;

                            if(Utils.useEncodingForTestScreens())
                            {

                                encoding = LocalizedText.getGUIKey(cmbEncoding.getText());

                                if ("DEFAULT_ENCODING".equals(encoding)) {
                                    encoding = null;
                                }
                            }

                            String result = formatter.getSubString(data, subInstr, encoding);
                            txtTestResult.setText(result);
                        } catch (Exception e1) {
                            e1.printStackTrace();

                            String message = e1.getMessage();

                            if (message != null && message.indexOf("For input string:") != 1) {
                                message = GeneralUtil.replace(message,
                                        "For input string:",
                                        LocalizedText.getLocalizedString("FOR_INPUT_STRING"));
                            }
                            MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TESTING") + " " + message);
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                        }
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        FormData data = new FormData();
        data.top = new FormAttachment(0, 5);
        data.left = new FormAttachment(0, 10);
        lblStartValue.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        txtStartValue.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtStartValue, 5);
        data.left = new FormAttachment(0, 10);
        lblEndValue.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtStartValue, 2);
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
        txtStartOccurrence.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtStartOccurrence, 5);
        data.left = new FormAttachment(0, 10);
        lblEndOccurence.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtStartOccurrence, 2);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        txtEndOccurrence.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtEndOccurrence, 5);
        data.left = new FormAttachment(0, 10);
        lblRelativeFrom.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtEndOccurrence, 2);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbRelativeFrom.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblRelativeFrom, 8);
        data.left = new FormAttachment(0, 10);
        lblTestHere.setLayoutData(data);

        if (Utils.useEncodingForTestScreens()) {
            data = new FormData();
            data.top = new FormAttachment(lblTestHere, 6);
            data.left = new FormAttachment(0, 10);
            lblEncoding.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblTestHere, 6);
            data.left = new FormAttachment(0, 150);
            data.right = new FormAttachment(100, -10);
            cmbEncoding.setLayoutData(data);
        }

        data = new FormData();
        data.top = new FormAttachment(Utils.useEncodingForTestScreens() ? lblEncoding : lblTestHere, 6);
        data.left = new FormAttachment(0, 10);
        lblTestData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(Utils.useEncodingForTestScreens() ? lblEncoding : lblTestHere, 6);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -75);
        txtTestData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(Utils.useEncodingForTestScreens() ? lblEncoding : lblTestHere, 6);
        data.left = new FormAttachment(txtTestData, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 19;
        btnTestData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtTestData, 6);
        data.left = new FormAttachment(0, 10);
        lblTestResult.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtTestData, 3);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        txtTestResult.setLayoutData(data);

        // 315px is the side-1 height while this panel is shown. resize lists no pair with 315, so
        // the outer height stays as it was until another height is set. populateRelativeProperties
        // later sets 285, which pairs with a 70px side 2 for 530.
        portioningViewForm.setContent(relativeComposite);
        portioningViewForm.layout();
        data = (FormData) recTypeViewForm1.getLayoutData();
        data.height = 315;
        singleCondComposite.layout();
        recTypeViewForm1.layout();
        Utils.changeStyles(relativeComposite);
    }

    /**
     * Builds the side-1 session panel as a chain: workflow item, then outbound template (enabled
     * only for Translate items), then mapping name. Changing a link clears every later link on
     * screen and on the condition. An EMPTY_COMBO or SELECT entry stops the chain, leaving the
     * mapping combo on the EMPTY_COMBO entry.
     */
    private void createSessionDataComposite1() {
        sessRecTypeComposite1 = new Composite(recTypeViewForm1, SWT.NONE);
        sessRecTypeComposite1.setLayout(new FormLayout());

        Label lblWfItem = new Label(sessRecTypeComposite1, SWT.NONE);
        lblWfItem.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));

        cmbWfItem1 = new Combo(sessRecTypeComposite1, SWT.BORDER | SWT.READ_ONLY);
        cmbWfItem1.setItems(WorkflowController.getAvailableWfItemNames());
        cmbWfItem1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    lblOutbound1.setEnabled(false);
                    cmbOutbound1.removeAll();
                    cmbOutbound1.setEnabled(false);
                    cmbSessMapName1.removeAll();
                    selectedWfItem1 = null;

                    inboundCondition.setWfItemName1(null);
                    inboundCondition.setWfItemId1(null);
                    inboundCondition.setOutboundName1(null);
                    inboundCondition.setMapName(null);

                    String wfItem = cmbWfItem1.getText();
                    if (wfItem.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItem.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        cmbSessMapName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSessMapName1.setText(cmbSessMapName1.getItem(0));
                        return;
                    }
                    setWfItemSelection1(wfItem);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblOutbound1 = new Label(sessRecTypeComposite1, SWT.NONE);
        lblOutbound1.setEnabled(false);
        lblOutbound1.setText(LocalizedText.getLocalizedString("LBL_OUT_TEM."));

        cmbOutbound1 = new Combo(sessRecTypeComposite1, SWT.BORDER | SWT.READ_ONLY);
        cmbOutbound1.setEnabled(false);
        cmbOutbound1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    inboundCondition.setOutboundName1(null);
                    inboundCondition.setMapName(null);
                    cmbSessMapName1.removeAll();

                    String outbound = cmbOutbound1.getText();
                    if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        cmbSessMapName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSessMapName1.setText(cmbSessMapName1.getItem(0));
                        return;
                    }
                    setOutboundSelection1(outbound);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        Label lblDataItem = new Label(sessRecTypeComposite1, SWT.NONE);
        lblDataItem.setText(LocalizedText.getLocalizedString("LBL_MAPPING_NAME"));

        cmbSessMapName1 = new Combo(sessRecTypeComposite1, SWT.BORDER | SWT.READ_ONLY);
        cmbSessMapName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        cmbSessMapName1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    String mapName = cmbSessMapName1.getText();
                    if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || mapName.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        inboundCondition.setMapName(null);
                        return;
                    }
                    // The shown name is converted back with the selected workflow item before it
                    // is stored.
                    mapName = Utils.getCoreMapName(mapName, selectedWfItem1);
                    inboundCondition.setMapName(mapName);
                    String compareType = "";
                    // Five status names switch the operator list to TRUE and FALSE: DATA_FOUND,
                    // DATA_SENT, COMMUNICATION_ERROR, TRANSLATION_ERRORS and VALIDATION_ERRORS. A
                    // stored operator that is neither becomes TRUE. For example, EQUALS becomes
                    // TRUE, and setComparatorSelection then hides side 2 and clears its settings.
                    if ("DATA_FOUND".equals(mapName) || "DATA_SENT".equals(mapName) || "COMMUNICATION_ERROR".equals(mapName) || "TRANSLATION_ERRORS".equals(mapName) || "VALIDATION_ERRORS".equals(mapName)) {
                        cmbComparator.setItems(new String[]{LocalizedText.getLocalizedString("TRUE"), LocalizedText.getLocalizedString("FALSE")});

                        compareType = inboundCondition.getCompare() != null ? inboundCondition.getCompare() : "";
                        if (!(compareType.equals("TRUE") || compareType.equals("FALSE"))) {
                            compareType = "TRUE";
                        }
                        cmbComparator.setText(LocalizedText.getLocalizedString(compareType));
                    } else {
                        // Any other name restores the side-2 controls and the full operator list,
                        // then rebuilds side 2 for the current side-2 type. An operator that is
                        // still null is passed on as an empty key.
                        lblRecType2.setVisible(true);
                        cmbRecType2.setVisible(true);
                        lblMapping2.setVisible(true);
                        btnNot.setVisible(true);
                        btnIgnoreCase.setVisible(true);
                        btnTrim.setVisible(true);

                        cmbComparator.setItems(Condition.getLocalizedCompareTypes());

                        compareType = inboundCondition.getCompare() != null ? inboundCondition.getCompare() : "";
                        cmbComparator.setText(LocalizedText.getLocalizedString(compareType));
                        setRecTypeSelection2(LocalizedText.getGUIKey(cmbRecType2.getText()));
                    }
                    // Stores the operator settled above and sets side 2 to match it.
                    setComparatorSelection(compareType);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblWfItem.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbWfItem1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWfItem, 8);
        data.left = new FormAttachment(0, 10);
        lblOutbound1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWfItem, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbOutbound1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutbound1, 8);
        data.left = new FormAttachment(0, 10);
        lblDataItem.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutbound1, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbSessMapName1.setLayoutData(data);

        recTypeViewForm1.setContent(sessRecTypeComposite1);
        recTypeViewForm1.layout();

        Utils.changeStyles(sessRecTypeComposite1);
    }

    /**
     * Side-2 counterpart of createSessionDataComposite1, writing the second workflow item,
     * outbound and mapping name. Its mapping combo does no operator handling; it only stores the
     * converted name, or null for a placeholder.
     */
    private void createSessionDataComposite2() {
        sessRecTypeComposite2 = new Composite(recTypeViewForm2, SWT.NONE);
        sessRecTypeComposite2.setLayout(new FormLayout());

        Label lblWfItem = new Label(sessRecTypeComposite2, SWT.NONE);
        lblWfItem.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));

        cmbWfItem2 = new Combo(sessRecTypeComposite2, SWT.BORDER | SWT.READ_ONLY);

        cmbWfItem2.setItems(WorkflowController.getAvailableWfItemNames());
        cmbWfItem2.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    lblOutbound2.setEnabled(false);
                    cmbOutbound2.removeAll();
                    cmbOutbound2.setEnabled(false);
                    cmbSessMapName2.removeAll();
                    selectedWfItem2 = null;

                    inboundCondition.setWfItemName2(null);
                    inboundCondition.setOutboundName2(null);
                    inboundCondition.setMapName2(null);

                    String wfItemName = cmbWfItem2.getText();
                    if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        cmbSessMapName2.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
                        return;
                    }
                    setWfItemSelection2(wfItemName);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblOutbound2 = new Label(sessRecTypeComposite2, SWT.NONE);
        lblOutbound2.setEnabled(false);
        lblOutbound2.setText(LocalizedText.getLocalizedString("LBL_OUT_TEM."));

        cmbOutbound2 = new Combo(sessRecTypeComposite2, SWT.BORDER | SWT.READ_ONLY);
        cmbOutbound2.setEnabled(false);
        cmbOutbound2.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    inboundCondition.setOutboundName2(null);
                    inboundCondition.setMapName2(null);
                    cmbSessMapName2.removeAll();
                    String outbound = cmbOutbound2.getText();
                    if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        cmbSessMapName2.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
                        return;
                    }
                    setOutboundSelection2(outbound);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        Label lblDataItem = new Label(sessRecTypeComposite2, SWT.NONE);
        lblDataItem.setText(LocalizedText.getLocalizedString("LBL_MAPPING_NAME"));

        cmbSessMapName2 = new Combo(sessRecTypeComposite2, SWT.BORDER | SWT.READ_ONLY);
        cmbSessMapName2.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        cmbSessMapName2.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    String mapName = cmbSessMapName2.getText();
                    if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || mapName.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        inboundCondition.setMapName2(null);
                        return;
                    }
                    mapName = Utils.getCoreMapName(mapName, selectedWfItem2);
                    inboundCondition.setMapName2(mapName);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblWfItem.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbWfItem2.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWfItem, 8);
        data.left = new FormAttachment(0, 10);
        lblOutbound2.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWfItem, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbOutbound2.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutbound2, 8);
        data.left = new FormAttachment(0, 10);
        lblDataItem.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutbound2, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbSessMapName2.setLayoutData(data);

        recTypeViewForm2.setContent(sessRecTypeComposite2);
        recTypeViewForm2.layout();

        Utils.changeStyles(sessRecTypeComposite2);
    }

    /**
     * Builds the side-2 mapping-name list: system data names for SYSTEM_DATA, account keys for
     * ACCOUNT_KEYS, and an empty combo for any other type. Selecting an entry first clears the
     * second mapping name, so a placeholder leaves it null. Any other entry is converted with no
     * workflow item and stored.
     */
    private void createRecTypeComposite(String recType) {
        recTypeComposite = new Composite(recTypeViewForm2, SWT.NONE);
        recTypeComposite.setLayout(new FormLayout());

        Label lblDataItem = new Label(recTypeComposite, SWT.NONE);
        lblDataItem.setText(LocalizedText.getLocalizedString("LBL_MAPPING_NAME"));

        cmbMapName = new Combo(recTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        if (recType.equals("SYSTEM_DATA")) {
            cmbMapName.setItems(getSystemData());
        } else if (recType.equals("ACCOUNT_KEYS")) {
            cmbMapName.setItems(getAccountKeys());
        }

        cmbMapName.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    inboundCondition.setMapName2(null);
                    String mapName = cmbMapName.getText();
                    if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || mapName.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        return;
                    }
                    mapName = Utils.getCoreMapName(mapName, null);
                    inboundCondition.setMapName2(mapName);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataItem.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbMapName.setLayoutData(data);

        recTypeViewForm2.setContent(recTypeComposite);
        recTypeViewForm2.layout();

        Utils.changeStyles(recTypeComposite);
    }

    /**
     * Builds the side-2 panel used for CONSTANT and IS_DATE: a value box with a regular-expression
     * helper button, and a date-pattern row. The date row is shown and enabled only when the
     * stored side-2 type is IS_DATE. The value box starts from the stored compare value.
     */
    private void createConstantComposite() {
        constantComposite = new Composite(recTypeViewForm2, SWT.NONE);
        constantComposite.setLayout(new FormLayout());

        Label lblValue = new Label(constantComposite, SWT.NONE);
        lblValue.setText(LocalizedText.getLocalizedString("LBL_VALUE"));

        txtConstantValue = new Text(constantComposite, SWT.BORDER);
        if (inboundCondition != null) {
            txtConstantValue.setText(inboundCondition.getCompareValue() != null ? inboundCondition.getCompareValue() : "");
        }
        txtConstantValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    String value = txtConstantValue.getText();
                    // An empty box is stored as null rather than as an empty string.
                    if (value.equals("")) {
                        value = null;
                    }
                    inboundCondition.setCompareValue(value);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnRegExpression = new Button(constantComposite, SWT.PUSH);
        // The helper button is enabled only for the REGULAR_EXPRESSION operator. With no operator
        // stored, it keeps the enabled state of a new Button.
        if (inboundCondition != null) {
            String compareType = inboundCondition.getCompare();
            if (compareType != null) {
                btnRegExpression.setEnabled(compareType.equals("REGULAR_EXPRESSION"));
            }
        }
        btnRegExpression.setText("...");
        btnRegExpression.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    // RegularExpressionDialog is handed the value box as its target.
                    new RegularExpressionDialog(txtConstantValue, null, RegularExpressionDialog.GENERAL_USE, null);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblInboundDatePattern2 = new Label(constantComposite, SWT.NONE);
        lblInboundDatePattern2.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
        lblInboundDatePattern2.setEnabled(false);

        txtInboundDatePattern2 = new Text(constantComposite, SWT.BORDER);
        txtInboundDatePattern2.setEnabled(false);
        // The pattern is saved when its box loses focus. The ... button next to it opens
        // DatePatternBuilderDialog on the same box with the condition's attribute map.
        txtInboundDatePattern2.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveInboundPatternSelection2();
            }
        });

        btnInboundDatePattern2 = new Button(constantComposite, SWT.PUSH);
        btnInboundDatePattern2.setText("...");
        btnInboundDatePattern2.setEnabled(false);
        btnInboundDatePattern2.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (inboundCondition != null) {
                    Map<String, String> condMap = inboundCondition.getAttributeMap();
                    new DatePatternBuilderDialog(txtInboundDatePattern2, DatePatternBuilderDialog.OUTBOUND_CONDITION_INBOUND_DATE_PATTERN, condMap);
                }
            }
        });

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblValue.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -40);
        txtConstantValue.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(txtConstantValue, 0);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnRegExpression.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblValue, 8);
        data.left = new FormAttachment(0, 10);
        lblInboundDatePattern2.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblValue, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -40);
        txtInboundDatePattern2.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblValue, 8);
        data.left = new FormAttachment(txtInboundDatePattern2, 0);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnInboundDatePattern2.setLayoutData(data);

        recTypeViewForm2.setContent(constantComposite);

        Utils.changeStyles(constantComposite);

        // A null side-2 type is read as SESSION_DATA, which hides the date row.
        String recType2 = inboundCondition.getRecordType2() != null ? inboundCondition.getRecordType2() : "SESSION_DATA";
        if (recType2.equals("IS_DATE")) {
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
    }

    /**
     * Stores the scope and swaps the scope panel. FIELD builds and fills the field panel, setting
     * the scope view to 135px and side 1 to 155px. RECORD and RECORD_LEVEL rebuild and fill the
     * record panel at 290px, leaving side 1 at the height its portioning panel set. Other values
     * only store the level. Example: FIELD with a 70px side 2 makes resize set 390.
     */
    private void setComparatorScopeSelection(String scope) {
        FormData dataOrigin = (FormData) recTypeViewForm1.getLayoutData();
        FormData data = (FormData) comparatorScopeViewForm.getLayoutData();

        inboundCondition.setLevel(scope);
        if (scope.equals("FIELD")) {
            createFieldLevelComposite();
            populateFieldLevelComposite();
            data.height = 135;
            dataOrigin.height = 155;
        } else if (scope.equals("RECORD") || scope.equals("RECORD_LEVEL")) {
            createRecordLevelComposite();
            populateRecordLevelComposite();
            data.height = 290;
        }
        resize();
    }

    /**
     * Fills the exact panel from a tokenizer already past the LEFT or RIGHT key, then selects the
     * Exact radio. The next two tokens are the start and the count. StringTokenizer returns no
     * empty tokens, so when parts run out the remaining boxes are left blank.
     */
    private void populateExactProperties(StringTokenizer tokenizer, String exactFrom) {
        btnRelative.setSelection(false);
        btnUseNoPortioning.setSelection(false);
        cmbExactFrom.setText(LocalizedText.getLocalizedString(exactFrom));
        txtStartingPosition.setText(tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "");
        txtEndingPosition.setText(tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "");
        btnExact.setSelection(true);
        FormData data = (FormData) recTypeViewForm1.getLayoutData();
        data.height = 265;
        singleCondComposite.layout();
        recTypeViewForm1.layout();
    }

    private void populateRelativeProperties(StringTokenizer tokenizer, String relativeFrom) {
        btnExact.setSelection(false);
        btnUseNoPortioning.setSelection(false);
        cmbRelativeFrom.setText(LocalizedText.getLocalizedString(relativeFrom));
        // The parts are read in the same order setRelativeSubstring writes them, with empty
        // parts kept so an empty start value does not shift the later ones.
        String[] parts = (inboundCondition.getSubstring() != null ? inboundCondition.getSubstring() : "").split("\u001f", -1);
        txtStartOccurrence.setText(parts.length > 1 ? parts[1] : "");
        txtStartValue.setText(parts.length > 2 ? parts[2] : "");
        txtEndOccurrence.setText(parts.length > 3 ? parts[3] : "");
        txtEndValue.setText(parts.length > 4 ? parts[4] : "");
        btnRelative.setSelection(true);
        FormData data = (FormData) recTypeViewForm1.getLayoutData();
        data.height = 285;
        singleCondComposite.layout();
        recTypeViewForm1.layout();
    }

    /**
     * Loads every widget from the condition once the widgets exist. Side 1 is filled first, then
     * the operator and flags, then side 2. Finally setComparatorSelection and resize settle which
     * side-2 panel shows and how tall the dialog is.
     */
    private void populateSingleCondition() {
        FormData data = (FormData) recTypeViewForm1.getLayoutData();
        FormData data2 = (FormData) recTypeViewForm2.getLayoutData();
        FormData condTypeData = (FormData) conditionTypeViewForm.getLayoutData();

        // A null record type defaults to INBOUND_DATA without being written back; an empty one is
        // written back.
        String recType1 = inboundCondition.getRecordType() != null ? inboundCondition.getRecordType() : "INBOUND_DATA";
        if (recType1.equals("")) {
            recType1 = "INBOUND_DATA";
            inboundCondition.setRecordType(recType1);
        }
        cmbRecType1.setText(LocalizedText.getLocalizedString(recType1));
        if (recType1.equals("INBOUND_DATA")) {
            if (!inboundTemplateIsXML) {
                // The scope panel is filled here. Side 1 then gets 155px for field scope (135) or
                // 310px for record scope (290). setComparatorScopeSelection then rebuilds, refills
                // and stores the scope shown in the combo.
                populateInDataComposite();
                FormData compareData = (FormData) comparatorScopeViewForm.getLayoutData();
                if (compareData.height == 135) {
                    data.height = 155;
                }
                if (compareData.height == 290) {
                    data.height = 310;
                }
                setComparatorScopeSelection(LocalizedText.getGUIKey(cmbComparatorScope.getText()));
            } else {
                populateXMLInDataComposite();
            }
        } else {
            // Any side-1 type other than INBOUND_DATA loads the session chain at 70px.
            createSessionDataComposite1();
            populateSessionDataComposite1();
            data.height = 70;
        }

        // A null or empty operator defaults to EQUALS. Only the empty case is written back here,
        // because setComparatorSelection stores the operator.
        String compareType = inboundCondition.getCompare() != null ? inboundCondition.getCompare() : "EQUALS";
        if (compareType.equals("")) {
            compareType = "EQUALS";
            inboundCondition.setCompare(compareType);
        }
        // On the read-only combo, setText selects the localized operator only when it is one of
        // the listed items.
        cmbComparator.setText(LocalizedText.getLocalizedString(compareType));
        btnNot.setSelection(inboundCondition.getCompareActionNot());
        btnIgnoreCase.setSelection(inboundCondition.getCompareActionIgnoreCase());
        btnTrim.setSelection(inboundCondition.getCompareActionTrim());

        String recType2 = inboundCondition.getRecordType2() != null ? inboundCondition.getRecordType2() : "SESSION_DATA";
        if (recType2.equals("")) {
            recType2 = "SESSION_DATA";
            inboundCondition.setRecordType2(recType2);
        }
        cmbRecType2.setText(LocalizedText.getLocalizedString(recType2));

        // The side-2 session panel is built and loaded for every side-2 type, so stored second
        // workflow settings are resolved first, and a lone entry may be stored on the condition.
        // When side 2 is not session data, the branches below and the final setComparatorSelection
        // replace the panel.
        createSessionDataComposite2();
        populateSessionDataComposite2();

        if (recType2.equals("SESSION_DATA")) {
            data2.height = 70;
        } else if (recType2.equals("IS_DATE")) {
            // For IS_DATE, the field type is stored, the value box and helper button follow the
            // stored value and operator, and the date row is shown.
            inboundCondition.setFieldType(recType2);
            String value = inboundCondition.getCompareValue() != null ? inboundCondition.getCompareValue() : "";
            txtConstantValue.setText(value);
            btnRegExpression.setEnabled(compareType.equals("REGULAR_EXPRESSION"));

            lblInboundDatePattern2.setEnabled(true);
            txtInboundDatePattern2.setEnabled(true);
            btnInboundDatePattern2.setEnabled(true);

            lblInboundDatePattern2.setVisible(true);
            txtInboundDatePattern2.setVisible(true);
            btnInboundDatePattern2.setVisible(true);
            data2.height = 70;
        } else {
            // Other side-2 types build the mapping-name list and hide the date row.
            createRecTypeComposite(recType2);
            String mapName = inboundCondition.getMapName2() != null ? inboundCondition.getMapName2() : "";
            mapName = Utils.getLocalizedMapName(mapName);
            if (cmbSessMapName2.indexOf(mapName) == -1) {
                mapName = cmbSessMapName2.getItem(0);
                cmbSessMapName2.setText(mapName);
                if (cmbSessMapName2.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    inboundCondition.setMapName2(mapName);
                }
            } else {
                cmbSessMapName2.setText(mapName);
            }

            lblInboundDatePattern2.setEnabled(false);
            txtInboundDatePattern2.setEnabled(false);
            btnInboundDatePattern2.setEnabled(false);

            lblInboundDatePattern2.setVisible(false);
            txtInboundDatePattern2.setVisible(false);
            btnInboundDatePattern2.setVisible(false);
            data2.height = 70;
        }

        // Repeats the status-name rule of the side-1 mapping combo. For those names, an operator
        // other than TRUE or FALSE is replaced with TRUE before it is stored below.
        if (recType1.equals("SESSION_DATA")) {
            String wfItemName = cmbWfItem1.getText();
            selectedWfItem1 = WorkflowController.getWfItemByName(wfItemName);
            String mapName = cmbSessMapName1.getText();
            mapName = Utils.getCoreMapName(mapName, selectedWfItem1);
            if ("DATA_FOUND".equals(mapName) || "DATA_SENT".equals(mapName) || "COMMUNICATION_ERROR".equals(mapName) || "TRANSLATION_ERRORS".equals(mapName) || "VALIDATION_ERRORS".equals(mapName)) {
                cmbComparator.setItems(new String[]{LocalizedText.getLocalizedString("TRUE"), LocalizedText.getLocalizedString("FALSE")});

                compareType = inboundCondition.getCompare() != null ? inboundCondition.getCompare() : "";
                if (!(compareType.equals("TRUE") || compareType.equals("FALSE"))) {
                    compareType = "TRUE";
                }
                cmbComparator.setText(LocalizedText.getLocalizedString(compareType));
            }
        }
        // Must follow the side-1 loading, since the status-name rule above can change compareType.
        // It then rebuilds side 2 for the final operator.
        setComparatorSelection(compareType);

        resize();
    }

    /**
     * Fills the scope combo from the stored level, defaulting to RECORD and writing that back only
     * when the level is empty. RECORD fills the record panel built by createInboundDataComposite.
     * Any other level builds and fills the field panel and sets the scope view to 135px.
     */
    private void populateInDataComposite() {
        FormData data = (FormData) comparatorScopeViewForm.getLayoutData();
        String scope = inboundCondition.getLevel() != null ? inboundCondition.getLevel() : "RECORD";
        if (scope.equals("")) {
            scope = "RECORD";
            inboundCondition.setLevel(scope);
        }
        cmbComparatorScope.setText(LocalizedText.getLocalizedString(scope));
        if (scope.equals("RECORD")) {
            populateRecordLevelComposite();
        } else {
            createFieldLevelComposite();
            populateFieldLevelComposite();
            data.height = 135;
        }
        comparatorScopeViewForm.layout();
    }

    /**
     * Fills the XML element and attribute combos. With no stored element, the first list entry is
     * shown. The attribute combo shows the stored mapping name, or EMPTY_COMBO, and both editable
     * combos accept text that is not in their lists.
     */
    private void populateXMLInDataComposite() {

        if (inboundCondition.getElementName() != null) {
            cmbXMLElement.setText(inboundCondition.getElementName().trim());
        } else {
            cmbXMLElement.select(0);
        }

        if (inboundCondition.getElementName() != null) {
            cmbXMLAttribute.setItems(InboundController.getMapNameComboValues(Utils.getCoreRecordType(inboundCondition.getElementName())));
        }
        cmbXMLAttribute.setText(inboundCondition.getMapName() != null ? inboundCondition.getMapName().trim() : LocalizedText.getLocalizedString("EMPTY_COMBO"));
    }

    /**
     * Loads the side-1 session chain from the stored names. When the stored workflow item is not
     * in the list, the first entry is shown. If that entry is the only one and is not EMPTY_COMBO,
     * setWfItemSelection1 selects and stores it. The same fallback applies to the outbound
     * template and the mapping name, and a lone real mapping name is stored in core form. A stored
     * item the controller cannot resolve leaves the mapping combo on its first entry.
     */
    private void populateSessionDataComposite1() {
        String wfItemName = inboundCondition.getWfItemName1() != null ? inboundCondition.getWfItemName1() : "";
        // indexOf returns -1 for a missing entry, and a null name is read as an empty string.
        if (cmbWfItem1.indexOf(wfItemName) == -1) {
            wfItemName = cmbWfItem1.getItem(0);
            cmbWfItem1.setText(wfItemName);
            if (cmbWfItem1.getItemCount() == 1) {
                if (!wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    setWfItemSelection1(wfItemName);
                } else {
                    cmbSessMapName1.setText(cmbSessMapName1.getItem(0));
                }
            } else {
                cmbSessMapName1.setText(cmbSessMapName1.getItem(0));
            }
            return;
        }
        cmbWfItem1.setText(wfItemName);
        WorkflowItem item = WorkflowController.getWfItemByName(wfItemName);
        if (item == null) {
            cmbSessMapName1.setText(cmbSessMapName1.getItem(0));
            return;
        }
        selectedWfItem1 = item;

        String mapName = inboundCondition.getMapName() != null ? inboundCondition.getMapName() : "";
        mapName = Utils.getLocalizedMapName(mapName, item);
        // Translate items add the outbound step, so mapping names come from the chosen outbound's
        // session variables rather than the item's own.
        if (item instanceof Translate) {
            Translate translate = (Translate) item;
            lblOutbound1.setEnabled(true);
            cmbOutbound1.setEnabled(true);
            cmbOutbound1.setItems(WorkflowController.getAvailableOutboundNames(translate));

            String outbound = inboundCondition.getOutboundName1() != null ? inboundCondition.getOutboundName1() : "";
            if (cmbOutbound1.indexOf(outbound) == -1) {
                outbound = cmbOutbound1.getItem(0);
                cmbOutbound1.setText(outbound);
                if (cmbOutbound1.getItemCount() == 1) {
                    if (!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                        setOutboundSelection1(outbound);
                    } else {
                        cmbSessMapName1.setText(cmbSessMapName1.getItem(0));
                    }
                } else {
                    cmbSessMapName1.setText(cmbSessMapName1.getItem(0));
                }
                return;
            }
            cmbOutbound1.setText(outbound);
            cmbSessMapName1.setItems(translate.getSessionVarNamesAsStringArray(outbound));
            if (cmbSessMapName1.indexOf(mapName) == -1) {
                mapName = cmbSessMapName1.getItem(0);
                cmbSessMapName1.setText(mapName);
                if (cmbSessMapName1.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    mapName = Utils.getCoreMapName(mapName, selectedWfItem1);
                    inboundCondition.setMapName(mapName);
                }
            } else {
                cmbSessMapName1.setText(mapName);
            }
        } else {
            cmbSessMapName1.setItems(WorkflowController.getWfItemSessionVars(item));
            if (cmbSessMapName1.indexOf(mapName) == -1) {
                mapName = cmbSessMapName1.getItem(0);
                cmbSessMapName1.setText(mapName);
                if (cmbSessMapName1.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    mapName = Utils.getCoreMapName(mapName, selectedWfItem1);
                    inboundCondition.setMapName(mapName);
                }
            } else {
                cmbSessMapName1.setText(mapName);
            }
        }
        sessRecTypeComposite1.layout();
    }

    /**
     * Side-2 mirror of populateSessionDataComposite1, reading and writing the second workflow
     * item, outbound and mapping name with the same fallbacks.
     */
    private void populateSessionDataComposite2() {
        String wfItemName = inboundCondition.getWfItemName2() != null ? inboundCondition.getWfItemName2() : "";
        if (cmbWfItem2.indexOf(wfItemName) == -1) {
            wfItemName = cmbWfItem2.getItem(0);
            cmbWfItem2.setText(wfItemName);
            if (cmbWfItem2.getItemCount() == 1) {
                if (!wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    setWfItemSelection2(wfItemName);
                } else {
                    cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
                }
            } else {
                cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
            }
            return;
        }
        cmbWfItem2.setText(wfItemName);

        WorkflowItem item = WorkflowController.getWfItemByName(wfItemName);
        if (item == null) {
            cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
            return;
        }

        selectedWfItem2 = item;
        String mapName = inboundCondition.getMapName2() != null ? inboundCondition.getMapName2() : "";
        mapName = Utils.getLocalizedMapName(mapName, item);
        if (item instanceof Translate) {
            Translate translate = (Translate) item;
            lblOutbound2.setEnabled(true);
            cmbOutbound2.setEnabled(true);
            cmbOutbound2.setItems(WorkflowController.getAvailableOutboundNames(translate));

            String outbound = inboundCondition.getOutboundName2() != null ? inboundCondition.getOutboundName2() : "";
            if (cmbOutbound2.indexOf(outbound) == -1) {
                outbound = cmbOutbound2.getItem(0);
                cmbOutbound2.setText(outbound);
                if (cmbOutbound2.getItemCount() == 1) {
                    if (!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                        setOutboundSelection2(outbound);
                    } else {
                        cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
                    }
                } else {
                    cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
                }
                return;
            }
            cmbOutbound2.setText(outbound);
            cmbSessMapName2.setItems(translate.getSessionVarNamesAsStringArray(outbound));
            if (cmbSessMapName2.indexOf(mapName) == -1) {
                mapName = cmbSessMapName2.getItem(0);
                cmbSessMapName2.setText(mapName);
                if (cmbSessMapName2.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    mapName = Utils.getCoreMapName(mapName, selectedWfItem2);
                    inboundCondition.setMapName2(mapName);
                }
            } else {
                cmbSessMapName2.setText(mapName);
            }
        } else {
            cmbSessMapName2.setItems(WorkflowController.getWfItemSessionVars(item));
            if (cmbSessMapName2.indexOf(mapName) == -1) {
                mapName = cmbSessMapName2.getItem(0);
                cmbSessMapName2.setText(mapName);
                if (cmbSessMapName2.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    mapName = Utils.getCoreMapName(mapName, selectedWfItem2);
                    inboundCondition.setMapName2(mapName);
                }
            } else {
                cmbSessMapName2.setText(mapName);
            }
        }
        sessRecTypeComposite2.layout();
    }

    /**
     * Fills the record panel. Carriage return and line feed in the delimiter show as CR and LF, so
     * \r\n appears as CRLF before Utils.populateDelimiterButton formats the label. The record
     * number is shown even when it is 0. The first substring token picks the mode. LEFT or RIGHT
     * builds and fills the exact panel. PARSELEFT or PARSERIGHT fills the relative panel already
     * shown. An empty substring selects No portioning, and any other key leaves no radio selected.
     */
    private void populateRecordLevelComposite() {
        String recordDelim = inboundCondition.getLineDelimiter() != null ? inboundCondition.getLineDelimiter() : "";
        recordDelim = GeneralUtil.replace(recordDelim, "\r", "CR");
        recordDelim = GeneralUtil.replace(recordDelim, "\n", "LF");
        btnRecordDelimiter.setText(Utils.populateDelimiterButton(recordDelim));

        long num = inboundCondition.getRecordNumber();
        String strNum = String.valueOf(num);
        txtRecordNum.setText(strNum);

        String sub = inboundCondition.getSubstring() != null ? inboundCondition.getSubstring() : "";

        StringTokenizer tokenizer = new StringTokenizer(sub, "\u001f");

        if (tokenizer.hasMoreTokens()) {
            String subType = tokenizer.nextToken();
            if (subType.equals("LEFT") || subType.equals("RIGHT")) {
                createExactComposite();
                populateExactProperties(tokenizer, subType);
            } else {
                if (subType.equals("PARSELEFT") || subType.equals("PARSERIGHT")) {
                    populateRelativeProperties(tokenizer, subType);
                }
            }
        } else {
            btnUseNoPortioning.setSelection(true);
            createNoPortioningComposite();
        }
    }

    /**
     * Fills the field panel. Null delimiters show the no-delimiter text, and the numbers are shown
     * even when they are 0.
     */
    private void populateFieldLevelComposite() {
        String recordDelim = inboundCondition.getLineDelimiter() != null ? inboundCondition.getLineDelimiter() : LocalizedText.getLocalizedString("BTN_NO_DELIM_CHOSEN");
        recordDelim = GeneralUtil.replace(recordDelim, "\r", "CR");
        recordDelim = GeneralUtil.replace(recordDelim, "\n", "LF");
        btnRecordDelimiter.setText(Utils.populateDelimiterButton(recordDelim));

        txtFldRecordNumber.setText("" + inboundCondition.getRecordNumber());

        String fieldDelim = inboundCondition.getDelimiter() != null ? inboundCondition.getDelimiter() : LocalizedText.getLocalizedString("BTN_NO_DELIM_CHOSEN");
        fieldDelim = GeneralUtil.replace(fieldDelim, "\r", "CR");
        fieldDelim = GeneralUtil.replace(fieldDelim, "\n", "LF");
        btnFieldDelimiter.setText(Utils.populateDelimiterButton(fieldDelim));

        txtFieldNumber.setText("" + inboundCondition.getFieldNum());
        txtBegin.setText("" + inboundCondition.getBegin());
        txtEnd.setText("" + inboundCondition.getEnd());

        InboundTemplateMaintenance itm;
        itm = Session.getInboundTemplate(inboundCondition.getTemplateLocation(), inboundCondition.getTemplateName(), Session.DO_NOT_CACHE);

        // For FIXED_LENGTH templates the field delimiter and field number are disabled, which also
        // makes validateScreen skip the field number.
        if ("FIXED_LENGTH".equals(itm.getTemplateHeader().get("FILETYPE"))) {
            btnFieldDelimiter.setEnabled(false);
            txtFieldNumber.setEnabled(false);
        }
    }

    /**
     * Stores the side-1 type and rebuilds its panel. INBOUND_DATA rebuilds the inbound panel and,
     * for flat templates, sizes side 1 from the scope view: 135 gives 155 and 290 gives 310.
     * SESSION_DATA builds the session chain at 70px. Other types only store the value and keep the
     * current panel.
     */
    private void setRecTypeSelection1(String recType) {
        FormData data = (FormData) recTypeViewForm1.getLayoutData();
        inboundCondition.setRecordType(recType);

        if (recType.equals("INBOUND_DATA")) {
            createInboundDataComposite();

            if (!inboundTemplateIsXML) {
                populateInDataComposite();

                FormData compareData = (FormData) comparatorScopeViewForm.getLayoutData();
                if (compareData.height == 135) {
                    data.height = 155;
                }
                if (compareData.height == 290) {
                    data.height = 310;
                }
            } else {
                populateXMLInDataComposite();
            }
        } else if (recType.equals("SESSION_DATA")) {
            createSessionDataComposite1();
            populateSessionDataComposite1();
            data.height = 70;
        }
        resize();
    }

    /**
     * Stores the side-2 type and builds its panel. When no mapping name is stored, the list panel
     * shows its first entry and stores it only if it is the single non-placeholder item.
     */
    private void setRecTypeSelection2(String recType) {
        FormData data = (FormData) recTypeViewForm2.getLayoutData();
        inboundCondition.setRecordType2(recType);

        // SESSION_DATA gets its own panel, and CONSTANT and IS_DATE share the constant panel.
        // Every other type uses the mapping-name list.
        if (recType.equals("SESSION_DATA")) {
            createSessionDataComposite2();
            populateSessionDataComposite2();
            data.height = 70;
            singleCondComposite.layout();
            recTypeViewForm2.layout();
        } else if (recType.equals("CONSTANT") || recType.equals("IS_DATE")) {
            // The field type is stored as well, and createConstantComposite reads the stored
            // side-2 type to show or hide the date row.
            createConstantComposite();
            inboundCondition.setFieldType(recType);
        } else {
            createRecTypeComposite(recType);
            String mapName = inboundCondition.getMapName2();
            if (mapName == null) {
                if (cmbMapName.getItemCount() == 1) {
                    String item = cmbMapName.getItem(0);
                    if (!item.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                        inboundCondition.setMapName2(item);
                    }
                }
                if (cmbMapName.getItemCount() > 0) {
                    cmbMapName.setText(cmbMapName.getItem(0));
                }
            } else {
                // Localize system data names
                if (recType.equals("SYSTEM_DATA")) {
                    if (mapName.equals("XML_VERSION_TAG")) {
                        mapName = LocalizedText.getLocalizedString("XML_VERSION_TAG");
                    } else if (mapName.equals("TODAY")) {
                        mapName = LocalizedText.getLocalizedString("TODAY");
                    } else if (mapName.equals("TOMORROW")) {
                        mapName = LocalizedText.getLocalizedString("TOMORROW");
                    } else if (mapName.equals("YESTERDAY")) {
                        mapName = LocalizedText.getLocalizedString("YESTERDAY");
                    } else if (mapName.equals("GUID")) {
                        mapName = LocalizedText.getLocalizedString("GUID");
                    } else if (mapName.equals("IS_RUNNING_IN_WORKBENCH")) {
                        mapName = LocalizedText.getLocalizedString("IS_RUNNING_IN_WORKBENCH");
                    } else if (mapName.equals("TRANSACTION_ID")) {
                        mapName = LocalizedText.getLocalizedString("TRANSACTION_ID");
                    } else if (mapName.equals("IS_PROCESS_INCOMPLETE")) {
                        mapName = LocalizedText.getLocalizedString("IS_PROCESS_INCOMPLETE");
                    } else if (mapName.equals("IS_REALTIME")) {
                        mapName = LocalizedText.getLocalizedString("IS_REALTIME");
                    } else if (mapName.equals("IS_REPROCESS")) {
                        mapName = LocalizedText.getLocalizedString("IS_REPROCESS");
                    } else if (mapName.equals("WORKFLOW_NAME")) {
                        mapName = LocalizedText.getLocalizedString("WORKFLOW_NAME");
                    } else if (mapName.equals("WORKFLOW_GROUP_NAME")) {
                        mapName = LocalizedText.getLocalizedString("WORKFLOW_GROUP_NAME");
                    } else if (mapName.equals("IN_TEMPLATE_NAME")) {
                        mapName = LocalizedText.getLocalizedString("IN_TEMPLATE_NAME");
                    } else if (mapName.equals("OUT_TEMPLATE_NAME")) {
                        mapName = LocalizedText.getLocalizedString("OUT_TEMPLATE_NAME");
                    } else if (mapName.equals("ACCOUNT_NAME")) {
                        mapName = LocalizedText.getLocalizedString("ACCOUNT_NAME");
                    } else if (mapName.equals("OUT_RECORD_COUNT")) {
                        mapName = LocalizedText.getLocalizedString("OUT_RECORD_COUNT");
                    } else if (mapName.equals("IN_RECORD_COUNT")) {
                        mapName = LocalizedText.getLocalizedString("IN_RECORD_COUNT");
                    } else if (mapName.equals("OUT_CHAR_COUNT")) {
                        mapName = LocalizedText.getLocalizedString("OUT_CHAR_COUNT");
                    } else if (mapName.equals("IN_CHAR_COUNT")) {
                        mapName = LocalizedText.getLocalizedString("IN_CHAR_COUNT");
                    } else if (mapName.equals("HOSTNAME")) {
                        mapName = LocalizedText.getLocalizedString("HOSTNAME");
                    } else if (mapName.equals("IP_ADDRESS")) {
                        mapName = LocalizedText.getLocalizedString("IP_ADDRESS");
                    } else if (mapName.equals("BRIDGEGATE_HOME")) {
                        mapName = LocalizedText.getLocalizedString("BRIDGEGATE_HOME");
                    } else if (mapName.equals("SERVER_VERSION_BUILD")) {
                        mapName = LocalizedText.getLocalizedString("SERVER_VERSION_BUILD");
                    } else if (mapName.equals("WFG_HOME")) {
                        mapName = LocalizedText.getLocalizedString("WFG_HOME");
                    } else if (mapName.equals("IN_EDI_VERSION")) {
                        mapName = LocalizedText.getLocalizedString("IN_EDI_VERSION");
                    } else if (mapName.equals("OUT_EDI_VERSION")) {
                        mapName = LocalizedText.getLocalizedString("OUT_EDI_VERSION");
                    } else if (mapName.equals("IN_TRANS_SET")) {
                        mapName = LocalizedText.getLocalizedString("IN_TRANS_SET");
                    } else if (mapName.equals("OUT_TRANS_SET")) {
                        mapName = LocalizedText.getLocalizedString("OUT_TRANS_SET");
                    } else if (mapName.equals("IN_FIELD_DELIMITER")) {
                        mapName = LocalizedText.getLocalizedString("IN_FIELD_DELIMITER");
                    } else if (mapName.equals("OUT_FIELD_DELIMITER")) {
                        mapName = LocalizedText.getLocalizedString("OUT_FIELD_DELIMITER");
                    } else if (mapName.equals("IN_RECORD_DELIMITER")) {
                        mapName = LocalizedText.getLocalizedString("IN_RECORD_DELIMITER");
                    } else if (mapName.equals("OUT_RECORD_DELIMITER")) {
                        mapName = LocalizedText.getLocalizedString("OUT_RECORD_DELIMITER");
                    } else if (mapName.equals("IN_GROUP_COMP_DELIMITER")) {
                        mapName = LocalizedText.getLocalizedString("IN_GROUP_COMP_DELIMITER");
                    } else if (mapName.equals("OUT_GROUP_COMP_DELIMITER")) {
                        mapName = LocalizedText.getLocalizedString("OUT_GROUP_COMP_DELIMITER");
                    } else if (mapName.equals("IN_COMP_DELIMITER")) {
                        mapName = LocalizedText.getLocalizedString("IN_COMP_DELIMITER");
                    } else if (mapName.equals("OUT_COMP_DELIMITER")) {
                        mapName = LocalizedText.getLocalizedString("OUT_COMP_DELIMITER");
                    } else if (mapName.equals("IN_REPETITION_DELIMITER")) {
                        mapName = LocalizedText.getLocalizedString("IN_REPETITION_DELIMITER");
                    } else if (mapName.equals("OUT_REPETITION_DELIMITER")) {
                        mapName = LocalizedText.getLocalizedString("OUT_REPETITION_DELIMITER");
                    } else if (mapName.equals("IN_ESCAPE_DELIMITER")) {
                        mapName = LocalizedText.getLocalizedString("IN_ESCAPE_DELIMITER");
                    } else if (mapName.equals("OUT_ESCAPE_DELIMITER")) {
                        mapName = LocalizedText.getLocalizedString("OUT_ESCAPE_DELIMITER");
                    } else if (mapName.equals("SERVER_CONFIG_ALIAS")) {
                        mapName = LocalizedText.getLocalizedString("SERVER_CONFIG_ALIAS");
                    } else if (mapName.equals("SERVER_CONFIG_EXTERNAL_URL")) {
                        mapName = LocalizedText.getLocalizedString("SERVER_CONFIG_EXTERNAL_URL");
                    } else if (mapName.equals("SERVER_CONFIG_SERVER_URLS")) {
                        mapName = LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URLS");
                    } else if (mapName.equals("SERVER_CONFIG_SERVER_URL")) {
                        mapName = LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URL");
                    }
                }
                // On the read-only combo, setText takes effect only when the text matches an item.
                // That is why stored system data keys are first turned into their localized
                // display names; stored account keys are used as they are.
                cmbMapName.setText(mapName);
            }
        }
        resize();
    }

    /**
     * Selects a side-1 workflow item by name and stores its name and id. The EMPTY_COMBO entry is
     * added to the mapping combo when missing, because getItem(0) throws on an empty combo.
     * Translate items fill and enable the outbound list and, when it holds a single real entry,
     * continue into setOutboundSelection1. Other items fill the mapping list from their session
     * variables and store a lone real entry in core form. An unresolved name stores nothing.
     */
    private void setWfItemSelection1(String wfItemName) {
        if (cmbSessMapName1.indexOf(LocalizedText.getLocalizedString("EMPTY_COMBO")) == -1) {
            cmbSessMapName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        }

        WorkflowItem item = WorkflowController.getWfItemByName(wfItemName);
        if (item == null) {
            cmbSessMapName1.setText(cmbSessMapName1.getItem(0));
            return;
        }
        selectedWfItem1 = item;
        inboundCondition.setWfItemName1(wfItemName);
        inboundCondition.setWfItemId1(item.getId());

        if (item instanceof Translate) {
            Translate translate = (Translate) item;
            lblOutbound1.setEnabled(true);
            cmbOutbound1.setEnabled(true);
            cmbOutbound1.setItems(WorkflowController.getAvailableOutboundNames(translate));
            String outbound = cmbOutbound1.getItem(0);
            cmbOutbound1.setText(outbound);
            if (cmbOutbound1.getItemCount() == 1) {
                if (!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    setOutboundSelection1(outbound);
                } else {
                    cmbSessMapName1.setText(cmbSessMapName1.getItem(0));
                }
            } else {
                cmbSessMapName1.setText(cmbSessMapName1.getItem(0));
            }
        } else {
            cmbSessMapName1.setItems(WorkflowController.getWfItemSessionVars(item));
            String mapName = cmbSessMapName1.getItem(0);
            cmbSessMapName1.setText(mapName);
            if (cmbSessMapName1.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                mapName = Utils.getCoreMapName(mapName, selectedWfItem1);
                inboundCondition.setMapName(mapName);
            }
        }
    }

    /**
     * Stores the outbound template and loads its session variable names into the mapping combo,
     * storing a lone real entry in core form. The cast needs the stored first workflow item to be
     * a Translate. Callers reach this only from the outbound combo, which is enabled only for
     * Translate items, or from Translate branches.
     */
    private void setOutboundSelection1(String outbound) {
        inboundCondition.setOutboundName1(outbound);

        Translate translate = (Translate) WorkflowController.getWfItemByName(inboundCondition.getWfItemName1());
        cmbSessMapName1.setItems(translate.getSessionVarNamesAsStringArray(outbound));

        String mapName = cmbSessMapName1.getItem(0);
        cmbSessMapName1.setText(mapName);
        if (cmbSessMapName1.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
            mapName = Utils.getCoreMapName(mapName, selectedWfItem1);
            inboundCondition.setMapName(mapName);
        }
    }

    /**
     * Side-2 mirror of setWfItemSelection1, storing the second workflow item's name and id.
     */
    private void setWfItemSelection2(String wfItemName) {
        if (cmbSessMapName2.indexOf(LocalizedText.getLocalizedString("EMPTY_COMBO")) == -1) {
            cmbSessMapName2.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        }
        WorkflowItem item = WorkflowController.getWfItemByName(wfItemName);
        if (item == null) {
            cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
            return;
        }
        selectedWfItem2 = item;

        inboundCondition.setWfItemName2(wfItemName);
        inboundCondition.setWfItemId2(item.getId());
        if (item instanceof Translate) {
            Translate translate = (Translate) item;
            lblOutbound2.setEnabled(true);
            cmbOutbound2.setEnabled(true);
            cmbOutbound2.setItems(WorkflowController.getAvailableOutboundNames(translate));
            String outbound = cmbOutbound2.getItem(0);
            cmbOutbound2.setText(outbound);
            if (cmbOutbound2.getItemCount() == 1) {
                if (!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    setOutboundSelection2(outbound);
                } else {
                    cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
                }
            } else {
                cmbSessMapName2.setText(cmbSessMapName2.getItem(0));
            }
        } else {
            cmbSessMapName2.setItems(WorkflowController.getWfItemSessionVars(item));
            String mapName = cmbSessMapName2.getItem(0);
            cmbSessMapName2.setText(mapName);
            if (cmbSessMapName2.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                mapName = Utils.getCoreMapName(mapName, selectedWfItem2);
                inboundCondition.setMapName2(mapName);
            }
        }
    }

    /**
     * Side-2 mirror of setOutboundSelection1, writing the second outbound and mapping name.
     */
    private void setOutboundSelection2(String outbound) {
        inboundCondition.setOutboundName2(outbound);
        Translate translate = (Translate) WorkflowController.getWfItemByName(inboundCondition.getWfItemName2());
        cmbSessMapName2.setItems(translate.getSessionVarNamesAsStringArray(outbound));
        String mapName = cmbSessMapName2.getItem(0);
        cmbSessMapName2.setText(mapName);
        if (cmbSessMapName2.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
            mapName = Utils.getCoreMapName(mapName, selectedWfItem2);
            inboundCondition.setMapName2(mapName);
        }
    }

    /**
     * Applies an operator to the screen. REGULAR_EXPRESSION, and any operator outside the
     * no-operand group below, shows all side-2 controls and rebuilds side 2 for the current side-2
     * type.
     */
    private void setComparatorSelection(String compareType) {
        // The operator is stored first, so a constant panel rebuilt below reads the new operator.
        inboundCondition.setCompare(compareType);

        // Disabled for every operator here. Only the constant panel built through
        // setRecTypeSelection2 turns it back on, and only for REGULAR_EXPRESSION with side 2 set
        // to CONSTANT or IS_DATE.
        if (btnRegExpression != null) {
            btnRegExpression.setEnabled(false);
        }

        if (compareType.equals("REGULAR_EXPRESSION")) {
            lblRecType2.setVisible(true);
            cmbRecType2.setVisible(true);
            lblMapping2.setVisible(true);
            btnNot.setVisible(true);
            btnIgnoreCase.setVisible(true);
            btnTrim.setVisible(true);
            setRecTypeSelection2(LocalizedText.getGUIKey(cmbRecType2.getText()));
        } else if (compareType.equals("ISNULL") || compareType.equals("EMPTY") || compareType.equals("IS_NUMERIC") || compareType.equals("IS_DATE") || compareType.equals("TRUE") || compareType.equals("FALSE")) {
            // ISNULL, EMPTY, IS_NUMERIC, IS_DATE, TRUE and FALSE take no second operand. Side 2
            // gets a blank panel, and its type combo, ignore-case and trim are hidden. TRUE and
            // FALSE also hide NOT and clear the flags and every side-2 setting; the others keep
            // NOT visible.
            Composite blankComposite = new Composite(recTypeViewForm2, SWT.NONE);
            blankComposite.setLayout(new FormLayout());
            recTypeViewForm2.setContent(blankComposite);
            lblRecType2.setVisible(false);
            cmbRecType2.setVisible(false);
            lblMapping2.setVisible(false);
            btnIgnoreCase.setVisible(false);
            btnTrim.setVisible(false);
            if (compareType.equals("TRUE") || compareType.equals("FALSE")) {
                btnNot.setVisible(false);
                btnIgnoreCase.setVisible(false);
                btnTrim.setVisible(false);

                inboundCondition.setCompareActionNot(false);
                inboundCondition.setCompareActionIgnoreCase(false);
                inboundCondition.setCompareActionTrim(false);
                inboundCondition.setWfItemName2(null);
                inboundCondition.setWfItemId2(null);
                inboundCondition.setOutboundName2(null);
                inboundCondition.setMapName2(null);
                inboundCondition.setCompareValue(null);
            } else {
                btnNot.setVisible(true);
                btnIgnoreCase.setVisible(true);
                btnTrim.setVisible(true);
            }
        } else {
            lblRecType2.setVisible(true);
            cmbRecType2.setVisible(true);
            lblMapping2.setVisible(true);
            btnNot.setVisible(true);
            btnIgnoreCase.setVisible(true);
            btnTrim.setVisible(true);
            setRecTypeSelection2(LocalizedText.getGUIKey(cmbRecType2.getText()));
        }
    }

    /**
     * Sets the condition area height from the side-1 and side-2 heights. With side 2 at 70, side 1
     * at 110 gives 545; 265, 285 or 310 give 530; 155 or 70 give 390. With side 2 at 30, side 1 at
     * 310 gives 505, 155 gives 350 and 70 gives 390. Pairs not listed leave the height unchanged,
     * and the main composite is then laid out again.
     */
    private void resize() {
        FormData data = (FormData) recTypeViewForm1.getLayoutData();
        FormData data2 = (FormData) recTypeViewForm2.getLayoutData();
        FormData condTypeData = (FormData) conditionTypeViewForm.getLayoutData();

        if (data.height == 110 && data2.height == 70) {
            condTypeData.height = 545;
        }
        if (data.height == 265 && data2.height == 70) {
            condTypeData.height = 530;
        }
        if (data.height == 285 && data2.height == 70) {
            condTypeData.height = 530;
        }
        if (data.height == 310 && data2.height == 70) {
            condTypeData.height = 530;
        }
        if (data.height == 155 && data2.height == 70) {
            condTypeData.height = 390;
        }
        if (data.height == 70 && data2.height == 70) {
            condTypeData.height = 390;
        }

        if (data.height == 310 && data2.height == 30) {
            condTypeData.height = 505;
        }
        if (data.height == 155 && data2.height == 30) {
            condTypeData.height = 350;
        }
        if (data.height == 70 && data2.height == 30) {
            condTypeData.height = 390;
        }
        Utils.layoutComposite(mainComposite);
    }

    /**
     * Display names of the system data entries, in list order. A selection is turned back into its
     * key by Utils.getCoreMapName with no workflow item.
     */
    private String[] getSystemData() {
        return new String[]{LocalizedText.getLocalizedString("XML_VERSION_TAG"), LocalizedText.getLocalizedString("TODAY"), LocalizedText.getLocalizedString("TOMORROW"), LocalizedText.getLocalizedString("YESTERDAY"), LocalizedText.getLocalizedString("TRANSACTION_ID"), LocalizedText.getLocalizedString("IS_REPROCESS"), LocalizedText.getLocalizedString("IS_PROCESS_INCOMPLETE"), LocalizedText.getLocalizedString("IS_REALTIME"), LocalizedText.getLocalizedString("WORKFLOW_NAME"), LocalizedText.getLocalizedString("WORKFLOW_GROUP_NAME"), LocalizedText.getLocalizedString("ACCOUNT_NAME"), LocalizedText.getLocalizedString("IN_TEMPLATE_NAME"), LocalizedText.getLocalizedString("OUT_TEMPLATE_NAME"), LocalizedText.getLocalizedString("GUID"), LocalizedText.getLocalizedString("IS_RUNNING_IN_WORKBENCH"), LocalizedText.getLocalizedString("IN_RECORD_COUNT"), LocalizedText.getLocalizedString("OUT_RECORD_COUNT"), LocalizedText.getLocalizedString("IN_CHAR_COUNT"), LocalizedText.getLocalizedString("OUT_CHAR_COUNT"), LocalizedText.getLocalizedString("TOTAL_OUT_CHAR_COUNT"), LocalizedText.getLocalizedString("HOSTNAME"), LocalizedText.getLocalizedString("IP_ADDRESS"), LocalizedText.getLocalizedString("BRIDGEGATE_HOME"), LocalizedText.getLocalizedString("SERVER_VERSION_BUILD"), LocalizedText.getLocalizedString("WFG_HOME"), LocalizedText.getLocalizedString("IN_EDI_VERSION"), LocalizedText.getLocalizedString("OUT_EDI_VERSION"), LocalizedText.getLocalizedString("IN_TRANS_SET"), LocalizedText.getLocalizedString("OUT_TRANS_SET"), LocalizedText.getLocalizedString("SERVER_CONFIG_ALIAS"), LocalizedText.getLocalizedString("SERVER_CONFIG_EXTERNAL_URL"), LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URLS"), LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URL"), LocalizedText.getLocalizedString("IN_FIELD_DELIMITER"), LocalizedText.getLocalizedString("OUT_FIELD_DELIMITER"), LocalizedText.getLocalizedString("IN_RECORD_DELIMITER"), LocalizedText.getLocalizedString("OUT_RECORD_DELIMITER"), LocalizedText.getLocalizedString("IN_GROUP_COMP_DELIMITER"), LocalizedText.getLocalizedString("OUT_GROUP_COMP_DELIMITER"), LocalizedText.getLocalizedString("IN_COMP_DELIMITER"), LocalizedText.getLocalizedString("OUT_COMP_DELIMITER"), LocalizedText.getLocalizedString("IN_REPETITION_DELIMITER"), LocalizedText.getLocalizedString("OUT_REPETITION_DELIMITER"), LocalizedText.getLocalizedString("IN_ESCAPE_DELIMITER"), LocalizedText.getLocalizedString("OUT_ESCAPE_DELIMITER")};
    }

    /**
     * Account keys for the side-2 list, taken from the DISTINCT_ACCOUNT_KEYS session attribute.
     * The list is cloned so that inserting SELECT does not change the shared attribute. Example:
     * K1, K2 gives SELECT, K1, K2, and an empty list gives EMPTY_COMBO alone. A null or non-list
     * attribute throws inside the try and also gives EMPTY_COMBO alone.
     */
    private String[] getAccountKeys() {
        ArrayList keys = new ArrayList();
        try {
            ArrayList keys2 = (ArrayList) Session.getAttribute("DISTINCT_ACCOUNT_KEYS");
            keys = (ArrayList) keys2.clone();
            if (keys.size() == 0) {
                keys.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
            } else {
                keys.add(0, LocalizedText.getLocalizedString("SELECT"));
            }
        } catch (Throwable t) {
            keys.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        }
        return (String[]) keys.toArray(new String[keys.size()]);
    }

    /**
     * Loads the attribute combo with InboundController's map names for the element type, then
     * shows the first entry and stores it as the mapping name.
     */
    private void setElementTypeSelection(String elementType) {

        cmbXMLAttribute.setItems(InboundController.getMapNameComboValues(elementType));
        cmbXMLAttribute.setText(cmbXMLAttribute.getItem(0));

        inboundCondition.setMapName(cmbXMLAttribute.getItem(0));

    }

    /**
     * Saves the date pattern both under INBOUND_PATTERN_2 in the condition's attribute map and
     * through setInboundDatePattern2. Nothing is saved when there is no condition.
     */
    private void saveInboundPatternSelection2() {
        if (inboundCondition == null) {
            return;
        }
        Map<String, String> condMap = inboundCondition.getAttributeMap();
        condMap.put("INBOUND_PATTERN_2", txtInboundDatePattern2.getText());
        inboundCondition.setInboundDatePattern2(txtInboundDatePattern2.getText());
    }

}
