/*
 * Edits the default formatting settings (length, pad direction, fill character, case conversion
 * and pattern) for each field type of the outbound template whose maintenance object is stored in
 * the session under "SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE". populateDefaultFieldTypesTree builds
 * one tree item per field type, and each item carries that type's settings HashMap as its data.
 * Selecting an item copies its map into the controls and remembers the item in
 * selectedFieldDefaultTypeTreeItem. Each control's listener then writes back into that remembered
 * item's map, so the tree must be populated and an item selected before any edit can be stored.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The constructor only builds and lays out the widgets, and the tree stays empty until
 * populateDefaultFieldTypesTree is called.
 */
public class DefaultFieldTypeValuesScreen extends OutboundScreenBase {

    // Default field types values components
    Tree fieldDefaultsTree;
    /**
     * The item whose map every setter writes to; only setFieldDefaultsTreeItemSelection assigns
     * it.
     */
    TreeItem selectedFieldDefaultTypeTreeItem;
    Text txtLength;
    Text txtPattern;
    Combo cmbPadDir;
    Combo cmbFillChar;
    Combo cmbConvertCase;
    Button btnPattern;

    public DefaultFieldTypeValuesScreen(TabFolder tabFolder, TabItem tabItem) {

        // Create a scrolled composite so they can scroll if screen size is insufficiently wide.
        final ScrolledComposite sc = new ScrolledComposite(tabFolder,
                SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        // Because the content expands to fill the view, scroll bars appear only when the visible
        // area is smaller than 290 by 560 pixels.
        sc.setMinWidth(290);
        sc.setMinHeight(560);

        final Composite defaultFieldTypeComposite = new Composite(sc, SWT.BORDER);
        defaultFieldTypeComposite.setLayout(new FormLayout());

        fieldDefaultsTree = new Tree(defaultFieldTypeComposite, SWT.BORDER);
        // Tree selection reloads every control from the newly selected item's map.
        fieldDefaultsTree.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                try {
                    setFieldDefaultsTreeItemSelection();
                } catch (Throwable t) {
                    // Each listener catches everything and shows it in an ExceptionScreen, so a
                    // failure in one handler does not propagate out of the SWT event dispatch.
                    new ExceptionScreen(t);
                }
            }
        });


        final Label lblLength = new Label(defaultFieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        txtLength = new Text(defaultFieldTypeComposite, SWT.BORDER);
        // Length is saved when focus leaves the field, not on each keystroke, so a value is
        // committed only after the user moves elsewhere.
        txtLength.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    setDefaultFieldTypeLength(txtLength.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });


        final Label lblPadDir = new Label(defaultFieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PAD_DIR"));
        cmbPadDir = new Combo(defaultFieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbPadDir.setItems(new String[]{LocalizedText.getLocalizedString("RIGHT"), LocalizedText.getLocalizedString("LEFT")});
        cmbPadDir.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                try {
                    // The combo shows localized words, and getGUIKey turns them back into keys
                    // such as "LEFT" or "RIGHT". The map therefore holds language-independent
                    // keys, which setFieldDefaultsTreeItemSelection localizes again for display.
                    String padDir = LocalizedText.getGUIKey(cmbPadDir.getText());
                    setDefaultFieldTypePadDirSelection(padDir);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        final Label lblFillChar = new Label(defaultFieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
        // This combo is editable (not READ_ONLY), so the user can pick the localized SPACE entry
        // or type any other fill character.
        cmbFillChar = new Combo(defaultFieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[]{LocalizedText.getLocalizedString("SPACE")});
        cmbFillChar.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                try {
                    setDefaultFieldTypeFillCharSelection(cmbFillChar.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        // Typing into the combo does not fire Selection, so focus loss is what saves a typed fill
        // character.
        cmbFillChar.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    setDefaultFieldTypeFillCharSelection(cmbFillChar.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });


        final Label lblConvertCase = new Label(defaultFieldTypeComposite, SWT.NONE);
        lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
        cmbConvertCase = new Combo(defaultFieldTypeComposite, SWT.BORDER);
        cmbConvertCase.setItems(new String[]{LocalizedText.getLocalizedString("DO_NOT_CONVERT"),
                LocalizedText.getLocalizedString("UPPER_CASE"),
                LocalizedText.getLocalizedString("LOWER_CASE"),
                LocalizedText.getLocalizedString("PROPER_CASE")});
        cmbConvertCase.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                try {
                    String convertCase = LocalizedText.getGUIKey(cmbConvertCase.getText());
                    setDefaultFieldTypeConvertCaseSelection(convertCase);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        final Label lblPattern = new Label(defaultFieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
        txtPattern = new Text(defaultFieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                try {
                    String pattern = txtPattern.getText();
                    // An empty pattern is passed on as null, and setDefaultFieldTypePattern stores
                    // that null under PATTERN.
                    if (pattern.equals("")) {
                        pattern = null;
                    }

                    setDefaultFieldTypePattern(pattern);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnPattern = new Button(defaultFieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                try {
                    // The dialog targets the first selected tree item, whose localized text is
                    // converted back to a field type key before comparison.
                    TreeItem[] items = fieldDefaultsTree.getSelection();
                    TreeItem item = items[0];
                    String fieldType = item.getText();
                    fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);

                    // Only the first slot is filled, with the pattern text field, and this array
                    // is what the number pattern builders receive. The date builder is given
                    // txtPattern directly. ALPHA opens no dialog, and the button is disabled for
                    // it anyway.
                    Control[] controls = new Control[3];
                    controls[0] = txtPattern;
                    // open the pattern builder matching the selected field type
                    if (fieldType.equals("DATE")) {
                        new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_DEFAULT_DATE_FIELD_TYPE, null);
                    } else if (fieldType.equals("INTEGER")) {
                        new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_DEFAULT_INT_FIELD_TYPE, null);
                    } else if (fieldType.equals("FLOAT")) {
                        new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_DEFAULT_FLOAT_FIELD_TYPE, null);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // Lay out the field type defaults screen
        FormData data = new FormData();
        // The tree spans the full width with 10-pixel margins at a fixed height of 60, and every
        // field row below chains down from it.
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.height = 60;
        fieldDefaultsTree.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(fieldDefaultsTree, 10);
        data.left = new FormAttachment(0, 10);
        lblLength.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(fieldDefaultsTree, 10);
        // Labels start 10 pixels in and value controls start 130 pixels in, which gives a label
        // column of about 120 pixels. Every row repeats this pair of offsets.
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        txtLength.setLayoutData(data);

        data = new FormData();
        // Each row is attached 8 pixels below the previous row's label rather than its control, so
        // row spacing follows the label heights.
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        cmbPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 10);
        lblFillChar.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        cmbFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblConvertCase.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        cmbConvertCase.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblConvertCase, 8);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblConvertCase, 8);
        data.left = new FormAttachment(0, 130);
        // The pattern field stops 40 pixels short of the right edge to leave room for the "..."
        // button, which attaches 1 pixel after it.
        data.right = new FormAttachment(100, -40);
        txtPattern.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblConvertCase, 8);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        sc.setContent(defaultFieldTypeComposite);

        tabItem.setControl(sc);

        // Styles are applied after the content is attached, covering both the inner composite and
        // the scrolled composite.
        Utils.changeStyles(defaultFieldTypeComposite);
        Utils.changeStyles(sc);
    }

    /**
     * Rebuilds the tree in the fixed order ALPHA, DATE, INTEGER, FLOAT. Each item's data is the
     * same HashMap object held in the template's field type map, so later edits change the
     * template's map directly rather than a copy.
     */
    public void populateDefaultFieldTypesTree() {
        fieldDefaultsTree.removeAll();
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap fieldTypes = otMaint.getFieldTypeMap();
        // A template without a field type map gets a new one. Any missing per-type map is created
        // and added, so each of the four items always has a map to edit.
        if (fieldTypes == null) {
            fieldTypes = new HashMap();
        }
        HashMap alphaMap = (HashMap) fieldTypes.get("ALPHA");
        if (alphaMap == null) {
            alphaMap = new HashMap();
            fieldTypes.put("ALPHA", alphaMap);
        }
        TreeItem item = new TreeItem(fieldDefaultsTree, SWT.NONE);
        item.setText(LocalizedText.getLocalizedString("ALPHA"));
        item.setData(alphaMap);
        item.setImage(ImageManager.imgGlobalSubstitution16);

        HashMap dateMap = (HashMap) fieldTypes.get("DATE");
        if (dateMap == null) {
            dateMap = new HashMap();
            fieldTypes.put("DATE", dateMap);
        }
        item = new TreeItem(fieldDefaultsTree, SWT.NONE);
        item.setText(LocalizedText.getLocalizedString("DATE"));
        item.setData(dateMap);
        item.setImage(ImageManager.imgGlobalSubstitution16);

        HashMap intMap = (HashMap) fieldTypes.get("INTEGER");
        if (intMap == null) {
            intMap = new HashMap();
            fieldTypes.put("INTEGER", intMap);
        }
        item = new TreeItem(fieldDefaultsTree, SWT.NONE);
        item.setText(LocalizedText.getLocalizedString("INTEGER"));
        item.setData(intMap);
        item.setImage(ImageManager.imgGlobalSubstitution16);

        HashMap floatMap = (HashMap) fieldTypes.get("FLOAT");
        if (floatMap == null) {
            floatMap = new HashMap();
            fieldTypes.put("FLOAT", floatMap);
        }
        item = new TreeItem(fieldDefaultsTree, SWT.NONE);
        item.setText(LocalizedText.getLocalizedString("FLOAT"));
        item.setData(floatMap);
        item.setImage(ImageManager.imgGlobalSubstitution16);

        // The map is stored back on the template so that any maps created above stay attached to
        // it.
        otMaint.setFieldTypeMap(fieldTypes);

        // set default selection
        fieldDefaultsTree.setSelection(new TreeItem[]{fieldDefaultsTree.getTopItem()});
        setFieldDefaultsTreeItemSelection();
    }

    public void setFieldDefaultsTreeItemSelection() {
        // If nothing is selected, the controls and selectedFieldDefaultTypeTreeItem keep their
        // previous state.
        if (fieldDefaultsTree.getSelection() == null || fieldDefaultsTree.getSelection().length <= 0) {
            return;  // nothing is selected
        }

        selectedFieldDefaultTypeTreeItem = fieldDefaultsTree.getSelection()[0];

        String fieldType = selectedFieldDefaultTypeTreeItem.getText();
        // The tree shows localized names, so the text is mapped back to a field type key before
        // comparison.
        fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
        // A pattern applies only to DATE, INTEGER and FLOAT. Any other type, including ALPHA,
        // disables both the pattern field and its builder button.
        if (fieldType.equals("DATE")) {
            txtPattern.setEnabled(true);
            btnPattern.setEnabled(true);
        } else if (fieldType.equals("INTEGER")) {
            txtPattern.setEnabled(true);
            btnPattern.setEnabled(true);
        } else if (fieldType.equals("FLOAT")) {
            txtPattern.setEnabled(true);
            btnPattern.setEnabled(true);
        } else {
            txtPattern.setEnabled(false);
            btnPattern.setEnabled(false);
        }

        HashMap fieldTypeData = (HashMap) selectedFieldDefaultTypeTreeItem.getData();

        // A missing LENGTH shows as an empty field, matching setDefaultFieldTypeLength, which
        // removes the key when given an empty string.
        txtLength.setText((fieldTypeData.get("LENGTH") != null) ? "" + fieldTypeData.get("LENGTH") : "");
        // A missing PADDIR is displayed as RIGHT but is not written to the map, so the key stays
        // absent until the user picks a direction.
        String padDir = (fieldTypeData.get("PADDIR") != null) ? "" + fieldTypeData.get("PADDIR") : "RIGHT";
        cmbPadDir.setText(LocalizedText.getLocalizedString(padDir));
        txtPattern.setText((fieldTypeData.get("PATTERN") != null) ? "" + fieldTypeData.get("PATTERN") : "");

        // An absent CONVERT_CASE means DO_NOT_CONVERT, mirroring the setter, which removes the key
        // for that choice.
        String casing = (String) fieldTypeData.get("CONVERT_CASE");
        if (casing == null) {
            casing = "DO_NOT_CONVERT";
        }
        cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));

        // A missing FILLCHAR is both displayed as the SPACE word and written into the map as " ",
        // so merely viewing a type stores a space fill character. A stored " " is shown as the
        // SPACE word, and any other value is shown as-is.
        String fillChar = (String) fieldTypeData.get("FILLCHAR");
        if (fillChar == null) {
            cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
            fieldTypeData.put("FILLCHAR", " ");
        } else if (fillChar.equals(" ")) {
            cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
        } else {
            cmbFillChar.setText(fillChar);
        }
    }

    /**
     * Length is stored as the raw text, not a parsed number. For example, "10" is stored as the
     * string "10", while "" removes LENGTH entirely.
     */
    public void setDefaultFieldTypeLength(String length) {
        HashMap fieldTypeData = (HashMap) selectedFieldDefaultTypeTreeItem.getData();

        if (length.equals("")) {
            fieldTypeData.remove("LENGTH");
        } else {
            fieldTypeData.put("LENGTH", length);
        }
    }

    /**
     * Receives the GUI key from getGUIKey, such as "LEFT", and stores it unchanged.
     */
    public void setDefaultFieldTypePadDirSelection(String padDir) {
        HashMap fieldTypeData = (HashMap) selectedFieldDefaultTypeTreeItem.getData();
        fieldTypeData.put("PADDIR", padDir);
    }

    /**
     * This is the inverse of the display mapping. The localized SPACE word becomes " ", empty text
     * removes FILLCHAR, and anything else is stored literally; typing "0", for instance, stores
     * "0". A removed key is set back to " " the next time this type is selected.
     */
    public void setDefaultFieldTypeFillCharSelection(String fillChar) {
        HashMap fieldTypeData = (HashMap) selectedFieldDefaultTypeTreeItem.getData();

        if (fillChar.equals(LocalizedText.getLocalizedString("SPACE"))) {
            fieldTypeData.put("FILLCHAR", " ");
        } else if (fillChar.length() == 0) {
            fieldTypeData.remove("FILLCHAR");
        } else {
            fieldTypeData.put("FILLCHAR", fillChar);
        }
    }

    /**
     * DO_NOT_CONVERT is represented by the key's absence. Any other GUI key, such as "UPPER_CASE",
     * is stored as given.
     */
    public void setDefaultFieldTypeConvertCaseSelection(String convertCase) {
        HashMap fieldTypeData = (HashMap) selectedFieldDefaultTypeTreeItem.getData();

        if (convertCase.equals("DO_NOT_CONVERT")) {
            fieldTypeData.remove("CONVERT_CASE");
        } else {
            fieldTypeData.put("CONVERT_CASE", convertCase);
        }
    }

    /**
     * A null pattern is stored as a null value, so PATTERN stays present in the map. The display
     * shows it as an empty field.
     */
    public void setDefaultFieldTypePattern(String pattern) {
        HashMap fieldTypeData = (HashMap) selectedFieldDefaultTypeTreeItem.getData();
        fieldTypeData.put("PATTERN", pattern);
    }

}
