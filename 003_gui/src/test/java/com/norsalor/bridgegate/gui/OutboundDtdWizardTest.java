package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewOutboundWizard2;
import com.norsalor.bridgegate.importUtils.xml.DTDToOutboundTemplate;
import com.norsalor.bridgegate.prefs.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The outbound template wizard's DTD page, opened from the outbound template designer. */
class OutboundDtdWizardTest {

    @Test
    void nextBuildsFromTheNewPathWhenItWasTypedAfterAnEarlierParse(@TempDir Path dir) throws Throwable {
        Path a = Files.writeString(dir.resolve("a.dtd"), "<!ELEMENT order (a)>\n<!ELEMENT a (#PCDATA)>\n");
        Path b = Files.writeString(dir.resolve("b.dtd"), "<!ELEMENT order (b)>\n<!ELEMENT b (#PCDATA)>\n");
        DTDToOutboundTemplate parsed = new DTDToOutboundTemplate(a.toString());
        HashMap props = new HashMap();
        props.put("TYPE", "DTD");
        props.put("PATH", a.toString());
        props.put("ROOT", "order");
        props.put("DTD", parsed);
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "acct");
        new Workbench()
                .step(() -> SashManager.showOutboundTemplateScreen())
                .step(() -> Workbench.select(sash().workflowNavigatorTree, "grp"))
                .step(() -> Display.getCurrent().asyncExec(() -> new CreateNewOutboundWizard2(sash().workflowNavigatorTree, props)))
                .step(() -> {
                    Text path = Workbench.text("TIT_NEW_OUT_TEM_WIZ");
                    if (path == null)
                        return false;
                    path.setText(b.toString()); // then Enter: Next while the path still has the focus
                    return Workbench.press("TIT_NEW_OUT_TEM_WIZ", "BTN_NEXT");
                })
                .step(() -> b.toString().equals(props.get("PATH")) && Workbench.close("TIT_NEW_OUT_TEM_WIZ"))
                .run("-nologin");
        assertNotSame(parsed, props.get("DTD"));
    }

    private static OutboundSash sash() {
        return (OutboundSash) Session.getAttribute("CURRENT_SASH");
    }
}
