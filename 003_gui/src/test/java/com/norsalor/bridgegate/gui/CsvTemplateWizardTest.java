package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewTemplateWizardSelectFile;
import com.norsalor.bridgegate.prefs.Preferences;

import java.nio.file.Paths;
import java.util.HashMap;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/** The new template wizard's file page for a CSV file, opened from the inbound template designer. */
class CsvTemplateWizardTest {

    @Test
    void theDefaultRecordDelimiterIsPassedOnAsCrLf() throws Throwable {
        HashMap<String, Object> props = new HashMap<>();
        props.put("SCREEN_TYPE", "INBOUND");
        props.put("TYPE", "CSV");
        props.put("PATH", Paths.get("../data/people.csv").toAbsolutePath().toString());
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "acct");
        new Workbench()
                .step(() -> SashManager.showInboundTemplateScreen())
                .step(() -> Workbench.select(sash().workflowNavigatorTree, "grp"))
                .step(() -> Display.getCurrent().asyncExec(() -> new CreateNewTemplateWizardSelectFile(sash().workflowNavigatorTree, props)))
                .step(() -> Workbench.press("TIT_NEW_IN_TEM_WIZ", "BTN_NEXT"))
                .step(() -> props.containsKey("REC_DELIM") && Workbench.close("TIT_NEW_IN_TEM_WIZ"))
                .run("-nologin");
        assertEquals("\r\n", props.get("REC_DELIM"));
    }

    private static InboundSash sash() {
        return (InboundSash) Session.getAttribute("CURRENT_SASH");
    }
}
