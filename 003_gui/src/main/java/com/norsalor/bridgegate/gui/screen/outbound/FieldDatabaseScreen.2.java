package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class FieldDatabaseScreen extends OutboundFieldScreenBase {
    Shell shell;
    Label lblConvertCase;
    Label lblPadDir;
    Label lblFillChar;
    Label lblLength;
    Label lblDataSource;
    Label lblDataSourceSeparator;
    Label lblFormateOptions;
    Label lblFormatOptionsSeparator;
    Text txtLength;

    Button btnIsPrimaryKey;
    Button btnIsUniqueKey;
    Combo cmbColumnName;

    Combo cmbConvertCase;
    Combo cmbPadDir;
    Combo cmbFillChar;

    ViewForm fieldTypeViewForm;
    Composite fieldTypeComposite;

    public Label lblFieldNumber;

    public Text txtFieldNumber;

    /**
     * Syncs the key and unique checkboxes, the field's key/unique flags and the tree icon with the
     * statement type of the nearest enclosing Loop. If no ancestor is a Loop, nothing is changed.
     */
    private void loadIsPrimaryKeySelection() {
        TreeItem parentItem;
        // walk up the tree to the enclosing loop
        for (parentItem = selectedTreeItem.getParentItem(); parentItem != null && !(parentItem.getData() instanceof Loop); parentItem = parentItem.getParentItem());

        // The loop above also stops at the tree root with null, so the instanceof test is still
        // needed before casting.
        if ((parentItem != null) && (parentItem.getData() instanceof Loop)) {
            Loop loop = (Loop) parentItem.getData();
            String type = loop.getStatement();
            // For DELETE the column is forced to be a primary key and the user cannot clear it.
            // Unique is stored as "TRUE" even though its checkbox is hidden and unchecked.
            if ("DELETE".equals(type)) {
                btnIsPrimaryKey.setSelection(true);
                btnIsPrimaryKey.setEnabled(false);
                field.setKey("TRUE");
                btnIsUniqueKey.setSelection(false);
                btnIsUniqueKey.setVisible(false);
                field.setUnique("TRUE");
                selectedTreeItem.setImage(ImageManager.imgDatabaseColumnPrimary24x16);
            } else if ("INSERT".equals(type)) {
                // For INSERT the unique option applies only when the loop checks for field
                // changes. Otherwise it is hidden and cleared in the model, so a stale "TRUE" is
                // not kept.
                if (loop.getCheckFieldChange()) {
                    if ("TRUE".equals(field.getUnique())) {
                        btnIsUniqueKey.setEnabled(true);
                        btnIsUniqueKey.setSelection(true);
                        selectedTreeItem.setImage(ImageManager.imgDatabaseColumnUnique24x16);
                    } else {
                        btnIsUniqueKey.setEnabled(true);
                        btnIsUniqueKey.setSelection(false);
                        selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);
                    }
                } else {
                    btnIsUniqueKey.setVisible(false);
                    btnIsUniqueKey.setSelection(false);
                    selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);
                    field.setUnique("FALSE");
                }

                // This runs after the unique branch, so its icon wins: a field that is both unique
                // and key shows the primary-key icon, and one that is unique but not key ends with
                // the plain column icon.
                if (loop.getOnStatementErrorInsertUpdate()) {
                    if ("TRUE".equals(field.getKey())) {
                        btnIsPrimaryKey.setEnabled(true);
                        btnIsPrimaryKey.setSelection(true);
                        selectedTreeItem.setImage(ImageManager.imgDatabaseColumnPrimary24x16);
                    } else {
                        btnIsPrimaryKey.setEnabled(true);
                        btnIsPrimaryKey.setSelection(false);
                        selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);
                    }
                } else {
                    btnIsPrimaryKey.setEnabled(false);
                    btnIsPrimaryKey.setSelection(false);
                    selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);
                    field.setKey("FALSE");
                }
            } else if ("UPDATE".equals(type)) {
                // For UPDATE both checkboxes are always enabled and reflect the stored flags. As
                // with INSERT, the key check runs last and decides the final icon.
                if ("TRUE".equals(field.getUnique())) {
                    btnIsUniqueKey.setEnabled(true);
                    // The unique checkbox is made visible again here because DELETE, non-checking
                    // INSERT and other statement types hide it, and the same widget may have been
                    // hidden before.
                    btnIsUniqueKey.setVisible(true);
                    btnIsUniqueKey.setSelection(true);
                    selectedTreeItem.setImage(ImageManager.imgDatabaseColumnUnique24x16);
                } else {
                    btnIsUniqueKey.setEnabled(true);
                    btnIsUniqueKey.setVisible(true);
                    btnIsUniqueKey.setSelection(false);
                    selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);
                }

                if ("TRUE".equals(field.getKey())) {
                    btnIsPrimaryKey.setEnabled(true);
                    btnIsPrimaryKey.setSelection(true);
                    selectedTreeItem.setImage(ImageManager.imgDatabaseColumnPrimary24x16);
                } else {
                    btnIsPrimaryKey.setEnabled(true);
                    btnIsPrimaryKey.setSelection(false);
                    selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);
                }
            } else {
                // For any other statement type, neither key kind applies, so both flags are reset
                // to "FALSE" in the model.
                btnIsPrimaryKey.setEnabled(false);
                btnIsPrimaryKey.setSelection(false);

                btnIsUniqueKey.setVisible(false);
                btnIsUniqueKey.setSelection(false);

                selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);
                field.setKey("FALSE");
                field.setUnique("FALSE");
            }
        }
    }

    /**
     * Stores the chosen type on the field and rebuilds the type-specific option panel. The
     * "SELECT" placeholder clears the type and mapping and refreshes the mapped percentage.
     */
    private void saveFieldTypeSelection() {
        String fieldType;
        fieldType = FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText());
        if (LocalizedText.getLocalizedString("SELECT").equals(fieldType)) {
            field.setFieldType(null);
            field.setHasMapping(false);
            selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
            OutboundController.calcPercentMapped();
        } else {
            field.setFieldType(fieldType);
        }
        // Every type except CONSTANT has its repeat count reset to 1. This also applies when the
        // placeholder is chosen.
        if (!"CONSTANT".equals(fieldType)) {
            field.setRepeat(1);
        }
        // Only ALPHA, DATE, INTEGER, FLOAT, CONSTANT and BIT_FLAG get a new panel. For the
        // placeholder, the previous panel stays in place.
        if ("ALPHA".equals(fieldType)) {
            createFieldTypeAlphaComposite();
        } else if ("DATE".equals(fieldType)) {
            createFieldTypeDateComposite();
        } else if ("INTEGER".equals(fieldType)) {
            createFieldTypeIntegerComposite();
        }else if ("FLOAT".equals(fieldType)) {
            createFieldTypeFloatComposite();
        } else if ("CONSTANT".equals(fieldType)) {
            createFieldTypeConstantComposite();
        } else if ("BIT_FLAG".equals(fieldType)) {
            createFieldTypeBitFlagComposite();
        }
    }

    /**
     * Assumes the combo always has at least one item, since getItem(0) is read without a count
     * check.
     */
    private void loadColumnNameSelection() {
        String columnName;
        columnName = field.getColumnName() != null ? field.getColumnName() : "";
        if (columnName.length() == 0) {
            columnName = cmbColumnName.getItem(0);
            cmbColumnName.setText(columnName);
            // A stored column is set only when the choice has just one real entry and it is not
            // the empty-list marker. Otherwise the field is left without a column.
            if ((cmbColumnName.getItemCount() == 1) && (!columnName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))) {
                field.setColumnName(columnName);
            }
        } else {
            // A stored column name that is missing from the list is added, so it can still be
            // shown. The empty-list marker is removed first, so it does not sit alongside a real
            // name.
            if (cmbColumnName.indexOf(columnName) == -1) {
                if (cmbColumnName.getItem(0).equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    cmbColumnName.removeAll();
                }
                cmbColumnName.add(columnName);
            }
            cmbColumnName.setText(columnName);
        }
    }

    /**
     * Saves the typed or selected column name. Blank input becomes the "SELECT" placeholder, and
     * both the placeholder and the empty-list marker clear the field's column and label the tree
     * item as unnamed.
     */
    private void saveColumnNameSelection() {
        try {
            String column = cmbColumnName.getText().trim();
            if (column.length() == 0) {
                cmbColumnName.setText(LocalizedText.getLocalizedString("SELECT"));
                column = cmbColumnName.getText().trim();
            }
            if ((column.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
                    || (column.equals(LocalizedText.getLocalizedString("SELECT")))) {
                field.setColumnName(null);
                selectedTreeItem.setText(LocalizedText.getLocalizedString("UNNAMED"));
                return;
            }
            boolean dupField = false;
            // Duplicate checking only covers Field siblings under the same parent, and only when
            // that parent is a Loop. Fields elsewhere in the tree may reuse the name.
            TreeItem parentItem = selectedTreeItem.getParentItem();
            if ((parentItem != null) && (parentItem.getData() instanceof Loop)) {
                TreeItem[] siblings = parentItem.getItems();
                for (int i = 0; i < siblings.length; i++) {
                    TreeItem sibling = siblings[i];
                    if (sibling != selectedTreeItem) {
                        if (sibling.getData() instanceof Field) {
                            Field xfield = (Field) sibling.getData();
                            // On a duplicate, this field's mapping is cleared rather than the
                            // sibling's, so the column stays with the field that already held it.
                            if (column.equals(xfield.getColumnName())) {
                                cmbColumnName.setText(LocalizedText.getLocalizedString("SELECT"));
                                field.setColumnName(null);
                                selectedTreeItem.setText(LocalizedText.getLocalizedString("UNNAMED"));
                                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                                box.setMessage(LocalizedText.getLocalizedString("BOX_SQL_COLUMN_ALREADY_MAPPED"));
                                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                                box.open();
                                dupField = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (!dupField) {
                field.setColumnName(column);
                selectedTreeItem.setText(field.toString());
            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    /**
     * With no stored type, the first combo entry is shown but not written to the field. The type
     * is saved only through saveFieldTypeSelection.
     */
    private void loadFieldTypeSelection() {
        String fieldType;
        fieldType = field.getFieldType() != null ? field.getFieldType() : "";
        if (fieldType.equals("")) {
            fieldType = cmbFieldType.getItem(0);
            cmbFieldType.setText(fieldType);
        } else {
            // CONSTANT fields get the plain column icon when loaded, whatever icon the key/unique
            // logic would give them.
            if("CONSTANT".equals(fieldType)) {
                selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);    
            }
            cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
        }
    }

    /**
     * Replaces the ViewForm content with the ALPHA options panel. The old panel is disposed first
     * so that repeated type changes do not pile up widgets.
     */
    private void createFieldTypeAlphaComposite() {
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if ((oldComposite != null) && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());
        // Called before any child widget is created. Its result is not used here.
        getType();
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);
        lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
        lblConvertCase = new Label(fieldTypeComposite, SWT.NONE);
        lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
        cmbConvertCase = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbConvertCase.setItems(new String[] { LocalizedText.getLocalizedString("DO_NOT_CONVERT"),
            LocalizedText.getLocalizedString("UPPER_CASE"),
            LocalizedText.getLocalizedString("LOWER_CASE"),
            LocalizedText.getLocalizedString("PROPER_CASE") });
        cmbConvertCase.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveConvertCaseSelection();
            }
        });
        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
        cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),
        LocalizedText.getLocalizedString("LEFT") });
        cmbPadDir.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                savePadDirSelection();
            }
        });
        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
        // Not READ_ONLY, unlike the other combos, so a custom fill character can be typed. For
        // that reason it also saves on focus loss, not only on selection.
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });
        cmbFillChar.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveFillCharSelection();
            }
        });
        cmbFillChar.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveFillCharSelection();
            }
        });
        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        // Six characters with only integer keystrokes allowed keeps the length at or below 999999,
        // assuming checkInteger blocks non-digits.
        txtLength.setTextLimit(6);
        txtLength.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });
        // The length is saved only when focus leaves the box. If focus never leaves before the
        // panel is disposed, a typed value is not stored.
        txtLength.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveLengthSelection();
            }
        });
        lblFieldNumber = new Label(fieldTypeComposite, SWT.NONE);
        lblFieldNumber.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));
        txtFieldNumber = new Text(fieldTypeComposite, SWT.BORDER);
        txtFieldNumber.setText(calculateFieldNumber());
        // Shown for reference only; the number is computed, not entered.
        txtFieldNumber.setEnabled(false);

        // The data-source block is created before layout because the "format options" rows attach
        // their tops to it.
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);
        FormData data;
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 7);
        // The separators use a negative numerator with offset 145, so they start at a point that
        // depends on the panel width and stretch to the right edge.
        data.left = new FormAttachment(-17, 145);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 1);
        data.left = new FormAttachment(0, 10);
        lblFormateOptions.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 7);
        data.left = new FormAttachment(-10, 145);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 7);
        data.left = new FormAttachment(0, 10);
        lblConvertCase.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 7);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbConvertCase.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblConvertCase, 8);
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblConvertCase, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbPadDir.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 10);
        lblFillChar.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbFillChar.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblLength.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtLength.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 10);
        lblFieldNumber.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtFieldNumber.setLayoutData(data);
        Label nextTop = lblFieldNumber;

        // The checkbox row is attached below the field-number label, which is the last row in this
        // column.
        createCheckBoxesComposite(nextTop);
        // The saved values are loaded only after every widget exists, because the loaders write
        // into these widgets.
        loadConvertCaseSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        // The return value is discarded here; the text box was already filled from the same call.
        calculateFieldNumber();
        // The content is set only after it is fully built, so the ViewForm never shows a
        // half-built panel.
        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);
    }

}
