/*
 * Builds wizard props as if a.dtd had already been parsed into a converter, opens the file page,
 * enters b's path and presses Next, then closes once PATH is b. assertNotSame shows Next built a
 * new converter instead of reusing the earlier one.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewTemplateWizardSelectFile;
import com.norsalor.bridgegate.importUtils.xml.DTDToInboundTemplate;
import com.norsalor.bridgegate.prefs.Preferences;

import java.nio.file.Path;
import java.util.HashMap;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The new template wizard's file page for a DTD, opened again from the page after it (Back) in the inbound template designer. */
class InboundDtdWizardTest {

    @Test
    void nextBuildsFromAnotherDtdChosenAfterGoingBack(@TempDir Path dir) throws Throwable {
        // Both DTDs have the root order but differ in its child element.
        Path a = OutboundDtdWizardTest.dtd(dir, "a"), b = OutboundDtdWizardTest.dtd(dir, "b");
        DTDToInboundTemplate parsed = new DTDToInboundTemplate(a.toString());
        HashMap<String, Object> props = OutboundDtdWizardTest.parsedEarlier(a, parsed);
        // Set separately because parsedEarlier fills in only TYPE, PATH, ROOT and DTD.
        props.put("SCREEN_TYPE", "INBOUND");
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "acct");
        new Workbench()
                .step(() -> SashManager.showInboundTemplateScreen())
                .step(() -> Workbench.select(Workbench.inbound().workflowNavigatorTree, "grp"))
                .step(() -> Display.getCurrent().asyncExec(() -> new CreateNewTemplateWizardSelectFile(Workbench.inbound().workflowNavigatorTree, props)))
                .step(() -> Workbench.enter("TIT_NEW_IN_TEM_WIZ", b.toString(), "BTN_NEXT"))
                .step(() -> b.toString().equals(props.get("PATH")) && Workbench.close("TIT_NEW_IN_TEM_WIZ"))
                .run("-nologin");
        // This compares identity, so only a reused converter object fails.
        assertNotSame(parsed, props.get("DTD"));
    }
}
