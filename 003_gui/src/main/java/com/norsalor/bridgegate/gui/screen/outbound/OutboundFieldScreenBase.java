/*
 * Saves the map name chosen for an outbound field and, when that name is non-blank, finds the
 * inbound record of the field's record type and copies settings from each inbound field whose name
 * matches it: whether it came from an XML attribute, its date pattern and whether it repeats. For
 * XML inbound data the attribute or element name is matched, and for other formats the inbound map
 * name. The tree item's text and icon are then refreshed and the mapped percentage is
 * recalculated. Subclasses must set field, cmbMapName and selectedTreeItem before saving; the
 * date-pattern widgets and cmbFieldType may be null or disposed, and are then skipped.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundFieldScreenBase extends OutboundScreenBase {
    /**
     * Outbound field being edited; every method here reads or writes it.
     */
    protected Field field;
    /**
     * The three inbound date-pattern widgets are optional; each one is null-checked and
     * dispose-checked before it is enabled, disabled or written to.
     */
    protected Label lblInboundDatePattern = null;
    protected Text txtInboundDatePattern = null;
    protected Button btnInboundDatePattern = null;

    // Fields used when saving field
    protected Combo cmbFieldType;
    protected Combo cmbMapName;
    /**
     * Tree node that shows the field; its text and icon are updated, and its parent node decides
     * how repeating fields are marked.
     */
    protected TreeItem selectedTreeItem;

    Label lblMapName;
    Combo cmbRecordType;
    Label lblRecordType;
    Button btnSessionMapName;

    /**
     * Runs the whole save path; changes made before an exception stay applied, because the catch
     * only reports the error.
     */
    protected void saveMapNameSelection() {
        try {
            // Save mapName
            String mapName = getMapName(field, cmbMapName);
            field.setMapName(mapName);
            // The label is refreshed straight after setMapName, so the tree shows the new name
            // even when it is blank.
            selectedTreeItem.setText(this.field.toString());

            // A null or whitespace-only name counts as unmapped and skips the inbound lookup.
            if (mapName != null && !mapName.trim().isEmpty()) {
                field.setHasMapping(true);

                // The lookup uses the field's record type, not the map name; if no record is
                // found, hasMapping stays true but no settings are copied.
                com.norsalor.bridgegate.Record record = DataProvider.getRecordByType(field.getRecordType());
                if (record != null) {
                    // Copy attribute, pattern and repeating settings from the matching source field
                    List<TemplateItem> fieldList = record.getFieldList();
                    for (int i = 0; i < fieldList.size(); ++i) {
                        Object obj = fieldList.get(i);
                        if (obj instanceof Field) {
                            // get the field
                            Field f = (Field)obj;

                            String mapNameToCompareTo = "";

                            // For XML, an attribute field matches on its attribute name and an
                            // element field on its element name; for other formats the inbound map
                            // name is compared.
                            if (OutboundController.isInboundDependencyXML()) {
                                if (f.isAttribute()) {
                                    mapNameToCompareTo = f.getAttribName();
                                }
                                else {
                                    mapNameToCompareTo = f.getElementName();
                                }
                            }
                            else {
                                mapNameToCompareTo = f.getMapName();
                            }

                            // check if element is to be copied to outbound field
                            if (mapName != null && mapName.equals(mapNameToCompareTo)) {
                                // Determine if field is mapped from XML attribute
                                setMappedFromInboundXMLAttributeProperties(f);

                                // Determine pattern settings
                                setInboundPatternProperties(f);

                                // Determine if field is repeating field
                                setInboundRepeatingFieldProperties(f);
                            }
                        }
                    }
                }

            }
            else {
                field.setHasMapping(false);
                // setIcon below runs in both branches, after this question-mark image has been
                // set.
                selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
            }

            OutboundController.setIcon(field, selectedTreeItem, OutboundController.isHeader(), OutboundController.isTrailer());

            // Calculate that the percentMapped after the change
            OutboundController.calcPercentMapped();

        } catch (Exception e) {
            // Any exception, including one from a null selectedTreeItem, is reported on this
            // screen.
            new ExceptionScreen(e);
        }
    }

    /**
     * Sets the MappedFromXMLAttribute setting from the inbound field.
     * @param inboundField
     */
    private void setMappedFromInboundXMLAttributeProperties(Field inboundField) {
        // Determine if field is mapped from XML attribute
        if (OutboundController.isInboundDependencyXML()) {
            // Only set for XML inbound data; for other formats the field keeps its previous
            // mappedFromAttribute value.
            if (inboundField.isAttribute()) {
                field.setMappedFromAttribute(true);
            }
            else {
                field.setMappedFromAttribute(false);
            }
        }
    }

    /**
     * Sets the Repeating field settings.
     * @param inboundField
     */
    private void setInboundRepeatingFieldProperties(Field inboundField) {
        // Only applies to multi-delimited inbound data; for other formats both repeating flags
        // keep their previous values.
        if (OutboundController.isInboundDependencyMULTI_DELIMITED()) {
            // determine if outbound field should be treated as a repeating field

            if (inboundField.isRepeatingField()) {
                // Check whether the parent item already represents the repeating field
                TreeItem parentItem = selectedTreeItem.getParentItem();

                // When the parent node is already a loop that stands for the repeating field, only
                // the source flag is set, so the repetition is not marked twice.
                if (parentItem.getData() instanceof FieldGroupLoop
                        && ((FieldGroupLoop)parentItem.getData()).isRepresentingRepeatingField()) {
                    // if field is already existing as a repeating field then set is NOT as one
                    field.setRepeatingField(false);
                    field.setSourceRepeatingField(true);
                }
                else {
                    // Set as Repeating Field
                    field.setRepeatingField(true);
                    field.setSourceRepeatingField(true);
                }
            }
            else {
                field.setRepeatingField(false);
                field.setSourceRepeatingField(false);
            }
        }

        // Runs for every inbound format, so the icon reflects the current repeating flags.
        OutboundController.setIcon(field, selectedTreeItem, OutboundController.isHeader(), OutboundController.isTrailer());
    }

    /**
     * Set the pattern properties to the target field.
     * @param inboundField
     */
    protected void setInboundPatternProperties(Field inboundField) {

        // A missing or disposed combo is treated as an empty type string.
        String fieldType = (cmbFieldType != null && !cmbFieldType.isDisposed()) ? cmbFieldType.getText() : "";
        fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);

        if (fieldType.equals("DATE")) {
            if (lblInboundDatePattern != null && !lblInboundDatePattern.isDisposed() && txtInboundDatePattern != null && !txtInboundDatePattern.isDisposed() && btnInboundDatePattern != null && !btnInboundDatePattern.isDisposed()) {
                // The widgets are disabled first and are re-enabled below only when the inbound
                // field is not a DATE.
                lblInboundDatePattern.setEnabled(false);
                txtInboundDatePattern.setEnabled(false);
                btnInboundDatePattern.setEnabled(false);
            }

            // If source field is also a date then set input pattern field. If not then you must set it manually.
            if (!"DATE".equals(inboundField.getFieldType())) {
                if (lblInboundDatePattern != null && !lblInboundDatePattern.isDisposed() && txtInboundDatePattern != null && !txtInboundDatePattern.isDisposed() && btnInboundDatePattern != null && !btnInboundDatePattern.isDisposed()) {
                    lblInboundDatePattern.setEnabled(true);
                    txtInboundDatePattern.setEnabled(true);
                    btnInboundDatePattern.setEnabled(true);
                }

                // Special system data record.
                if ("SYSTEM_DATA".equals(field.getRecordType())) {
                    if (lblInboundDatePattern != null && !lblInboundDatePattern.isDisposed() && txtInboundDatePattern != null && !txtInboundDatePattern.isDisposed() && btnInboundDatePattern != null && !btnInboundDatePattern.isDisposed()) {

                        if ("TODAY".equals(field.getMapName())) {
                            lblInboundDatePattern.setEnabled(false);
                            txtInboundDatePattern.setEnabled(false);
                            btnInboundDatePattern.setEnabled(false);
                        }
                        else if ("TOMORROW".equals(field.getMapName())) {
                            lblInboundDatePattern.setEnabled(false);
                            txtInboundDatePattern.setEnabled(false);
                            btnInboundDatePattern.setEnabled(false);
                        }
                        else if ("YESTERDAY".equals(field.getMapName())) {
                            lblInboundDatePattern.setEnabled(false);
                            txtInboundDatePattern.setEnabled(false);
                            btnInboundDatePattern.setEnabled(false);
                        }
                    }
                }
            }
            else {
                if ("DATE".equals(inboundField.getFieldType()) && inboundField.getPattern() != null) {
                    if (txtInboundDatePattern != null && !txtInboundDatePattern.isDisposed()) {
                        txtInboundDatePattern.setText(inboundField.getPattern());
                    }

                    field.setInboundPattern(inboundField.getPattern()); // Set inbound pattern when the source field determines it
                }
                else {
                    // An inbound DATE with no pattern clears the text box.
                    if (txtInboundDatePattern != null && !txtInboundDatePattern.isDisposed()) {
                        txtInboundDatePattern.setText("");
                    }

                    // The field keeps its existing inbound pattern, with null replaced by an empty
                    // string.
                    field.setInboundPattern(field.getInboundPattern() != null ? field.getInboundPattern() : "");
                }
            }
        }
    }

}
