/*
 * Saves the source name chosen for an outbound loop and, when it is non-null, uses the inbound
 * record of the loop's source type to set the loop's parent string and to record whether the
 * matching inbound field is an XML attribute. Inbound fields are matched by name in the same way
 * as for outbound fields: the attribute or element name for XML, otherwise the inbound map name.
 * Subclasses must set loop and cmbMapName before saving.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.gui.ExceptionScreen;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;

public class OutboundLoopScreenBase extends OutboundScreenBase {
    protected Loop loop;
    protected Label lblSourceType;
    protected Label lblRecordType;
    protected Label lblMapName;
    protected Label lblDataSource;
    protected Label lblDataSourceSeparator;
    protected Combo cmbSourceType;
    protected Combo cmbRecordType;
    protected Combo cmbMapName;
    protected Button btnSessionMapName;
    protected boolean isTopMostLoopRecord = false;

    protected void saveMapNameSelection() {
        try {
            // The source type is read before the save, and the record lookup uses it rather than
            // the chosen name.
            String recType = loop.getSourceType();
            // Save mapName
            String mapName = getMapName(loop, cmbMapName);
            loop.setLoopSourceName(mapName);

            // We need to generate the parent linkages based on selected records
            if (mapName != null) {
                com.norsalor.bridgegate.Record record = DataProvider.getRecordByType(recType);
                if (record != null) {
                    // Determine parent string
                    loop.setParentString(record.getParentString("NONE" + "\u001e" + recType));

                    List<TemplateItem> fieldList = record.getFieldList();
                    for (int i = 0; i < fieldList.size(); ++i) {
                        Object obj = fieldList.get(i);
                        if (obj instanceof Field) {
                            // get the field
                            Field f = (Field)obj;

                            String mapNameToCompareTo = "";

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

                            // check if element matches the selected loop source
                            if (mapName != null && mapName.equals(mapNameToCompareTo)) {
                                // Determine if field is mapped from XML attribute
                                loop.setLoopSourceMappedFromInboundXMLAttribute(f.isAttribute());
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception is reported on this screen, and changes already made to the loop stay
            // applied.
            new ExceptionScreen(e);
        }
    }

}
