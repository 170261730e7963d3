package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.prefs.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * The outbound template designer in Data Mapping mode: a field of the inbound source tree dragged
 * onto the outbound layout becomes a field mapped to it, which is saved and read back on reopen.
 * Works on copies of the sample templates in an account of their own.
 */
class OutboundMappingTest {
    private String fields = "";

    @Test
    void aFieldDroppedFromTheSourceTreeIsMappedSavedAndReopened() throws Throwable {
        for (String t : new String[] {"inbound_templates/people_in.xml", "outbound_templates/people_out.xml"}) {
            Path to = Paths.get("../accounts/mapping/grp/" + t);
            Files.createDirectories(to.getParent());
            Files.copy(Paths.get("../accounts/acct/grp/" + t), to, StandardCopyOption.REPLACE_EXISTING);
        }
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "mapping");
        new Workbench()
                .step(() -> SashManager.showOutboundTemplateScreen())
                .step(() -> Workbench.select(sash().workflowNavigatorTree, "people_out"))
                .step(() -> ToolbarManager.mappingButton.notifyListeners(SWT.Selection, new Event()))
                .step(() -> Workbench.select(OutboundController.getCurrentSourceTree(), "name"))
                .step(() -> Workbench.drag(OutboundController.getCurrentSourceTree(), OutboundController.getCurrentTargetTree(),
                        Workbench.item(OutboundController.getCurrentTargetTree().getItems(), "city")))
                .saveAll()
                .step(() -> OutboundController.reloadOutboundTemplate(false))
                .step(() -> {
                    for (TreeItem record : sash().bodyTree.getItems())
                        for (TreeItem item : record.getItems()) {
                            Field f = (Field) item.getData();
                            fields += f.getRecordType() + "." + f.getMapName() + " ";
                        }
                })
                .run("-nologin");
        assertEquals("person.city person.name person.name ", fields);
    }

    private static OutboundSash sash() {
        return (OutboundSash) Session.getAttribute("CURRENT_SASH");
    }
}
