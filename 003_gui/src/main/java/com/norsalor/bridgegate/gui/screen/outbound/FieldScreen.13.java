package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import java.util.ArrayList;
import java.util.List;

public class FieldScreen extends OutboundFieldScreenBase {

    private String[] getOutEncodings() {
        // Any manufacturer other than this exact value gets the IBM list.
        final boolean isFujitsu = "JP_MFG_FUJITSU".equals(DataProvider.getEncodingManufacturer());
        ArrayList<String> retVal = new ArrayList<>();
        // The first entry is always the SELECT placeholder, ahead of the vendor-specific and
        // common encodings.
        retVal.add(LocalizedText.getLocalizedString("SELECT"));
        if (isFujitsu) {
            retVal.add(LocalizedText.getLocalizedString("EBCDIC-JEF"));
            retVal.add(LocalizedText.getLocalizedString("EBCDIK-JEF"));
            retVal.add(LocalizedText.getLocalizedString("JEF-KANJI"));
            retVal.add(LocalizedText.getLocalizedString("JEF-KANJI_EBCDIC"));
            retVal.add(LocalizedText.getLocalizedString("JEF-KANJI_EBCDIK"));
        } else { //default to IBM
            retVal.add(LocalizedText.getLocalizedString("EBCDIC-JP"));
            retVal.add(LocalizedText.getLocalizedString("EBCDIK-JP"));
            retVal.add(LocalizedText.getLocalizedString("IBM-KANJI_NO-MIX"));
            retVal.add(LocalizedText.getLocalizedString("IBM-KANJI_EBCDIC-JP"));
            retVal.add(LocalizedText.getLocalizedString("IBM-KANJI_EBCDIK-JP"));
        }
        // These three entries follow the vendor list for both manufacturers.
        retVal.add(LocalizedText.getLocalizedString("PACKED_INT"));
        retVal.add(LocalizedText.getLocalizedString("ZONED_INT"));
        retVal.add(LocalizedText.getLocalizedString("BIT_FLAG"));
        return retVal.toArray(new String[0]);
    }

    private void autoLoadInboundPatternFromField(){
        String recType = field.getRecordType();
        String mapName = field.getMapName();

        // Session-data fields look up the pattern through the workflow item named by the field's
        // workflow key, not through a record.
        if ("SESSION_DATA".equals(recType)) {
            String wfKey = field.getWfItemWFKey();
            if (wfKey != null) {
                //WFKey holds three '/'-separated parts
                String[] splits = wfKey.split("/");
                if (splits != null && splits.length > 2) {
                    WorkflowItem item = WorkflowController.getWfItemFromCalledWorkFlow(field.getMapName(),
                            splits[0], splits[1], splits[2]);
                    if (item != null && item instanceof VariableItem) {
                        VariableItem varItem = (VariableItem) item;
                        // Only the first variable of the item is consulted for the source field.
                        if (varItem.getVariableList() != null
                                && varItem.getVariableList().get(0) != null
                                && ((Variable)varItem.getVariableList().get(0)).getField() != null){
                            Field f = ((Variable)varItem.getVariableList().get(0)).getField();
                            // A DATE source copies its pattern; any other type keeps the current
                            // pattern, turning null into "" so the field never ends up with a null
                            // pattern here.
                            if ("DATE".equals(f.getFieldType())){
                                field.setInboundPattern(f.getInboundPattern());
                            } else {
                                field.setInboundPattern((field.getInboundPattern() != null) ? field.getInboundPattern() : "");
                            }
                        }
                    }
                }
            }
        } else {
            com.norsalor.bridgegate.Record record = DataProvider.getRecordByType(recType);
            boolean patternSet = false;
            // record + mapName that matches also selectedTreeItem - only need record's pattern
            if (record != null && selectedInboundDataTreeItem != null
                    && selectedInboundDataTreeItem.getData() instanceof com.norsalor.bridgegate.Record
                    && ((com.norsalor.bridgegate.Record)selectedInboundDataTreeItem.getData()).equals(record)
                    && OutboundController.isInboundDependencyXML()){
                String mapNameToCompareTo = record.getName();
                if (mapName != null && mapName.equals(mapNameToCompareTo)){
                    if ("DATE".equals(record.getFieldType())){
                        field.setInboundPattern(record.getPattern());
                    } else {
                        field.setInboundPattern((field.getInboundPattern() != null) ? field.getInboundPattern() : "");
                    }
                    patternSet = true;
                }
            }
            // otherwise try to match mapName to a field inside the record
            if (record != null && !patternSet) {
                List<TemplateItem> fieldList = record.getFieldList();
                for (int i=0; i < fieldList.size(); i++) {
                    Object obj = fieldList.get(i);
                    if (obj instanceof com.norsalor.bridgegate.Field) {
                        Field f = (com.norsalor.bridgegate.Field) obj;
                        String mapNameToCompareTo = "";
                        // For XML inbound data the comparison uses the attribute or element name;
                        // otherwise it uses the field's map name.
                        if (OutboundController.isInboundDependencyXML()) {
                            if (f.isAttribute()) {
                                mapNameToCompareTo = f.getAttribName();
                            } else {
                                mapNameToCompareTo = f.getElementName();
                            }
                        } else {
                            mapNameToCompareTo = f.getMapName();
                        }

                        // The loop does not stop at a match, so if several fields match, the last
                        // one decides the pattern.
                        if (mapName != null && mapName.equals(mapNameToCompareTo)) {
                            if ("DATE".equals(f.getFieldType())) {
                                field.setInboundPattern(f.getPattern());
                            } else {
                                field.setInboundPattern((field.getInboundPattern() != null) ? field.getInboundPattern() : "");
                            }
                        }
                    }
                }
            }
        }
    }

    private void enableDisableInboundPattern(Option<MappingData> newValue) {
        // Nothing is done unless all three pattern widgets exist and are not disposed.
        if (lblInboundDatePattern != null && !lblInboundDatePattern.isDisposed()
                && txtInboundDatePattern != null && !txtInboundDatePattern.isDisposed()
                && btnInboundDatePattern != null && !btnInboundDatePattern.isDisposed()) {

            boolean inboundDate = false;
            String inboundPattern = "";
            // Each mapping can overwrite the result of earlier ones. A system mapping sets the
            // flag from its own name, so it can clear a date found earlier. An inbound non-date
            // field leaves the flag as it was.
            for (MappingData mapping : newValue) {
                if (mapping instanceof InboundMappingData) {
                    TemplateItem source = ((InboundMappingData)mapping).getTarget();
                    com.norsalor.bridgegate.Field inboundField = (source != null && source instanceof Field) ?
                            (com.norsalor.bridgegate.Field) source : null;
                    if (inboundField != null && "DATE".equalsIgnoreCase(inboundField.getFieldType())) {
                        inboundDate = true;
                        // The pattern comes from the last inbound DATE field seen; a null pattern
                        // becomes "".
                        inboundPattern = (inboundField.getPattern() != null) ? inboundField.getPattern() : "";
                    }
                } else if (mapping instanceof SystemMappingData) {
                    String sourceName = ((SystemMappingData)mapping).getSourceName();
                    // TODAY, YESTERDAY and TOMORROW count as dates regardless of case, but supply
                    // no pattern, so the text is set to "" unless an inbound date set it.
                    inboundDate = (sourceName != null && ("TODAY".equalsIgnoreCase(sourceName)
                            || "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW".equalsIgnoreCase(sourceName)));
                } else if (mapping instanceof OutboundMappingData) {
                    Object item = ((OutboundMappingData)mapping).getSourceItem();
                    String sourceName = ((OutboundMappingData) mapping).getSourceName();
                }
            }

            // A date source fixes the inbound pattern, so the controls are locked and show that
            // pattern; otherwise the user may edit it and the stored selection is reloaded.
            if (inboundDate) {
                lblInboundDatePattern.setEnabled(false);
                txtInboundDatePattern.setEnabled(false);
                btnInboundDatePattern.setEnabled(false);

                txtInboundDatePattern.setText(inboundPattern);
            } else {
                lblInboundDatePattern.setEnabled(true);
                txtInboundDatePattern.setEnabled(true);
                btnInboundDatePattern.setEnabled(true);
                loadInboundDatePatternSelection();
            }
        }
    }
}
