package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewOutboundWizard2;
import com.norsalor.bridgegate.importUtils.xml.DTDToOutboundTemplate;
import com.norsalor.bridgegate.prefs.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The outbound template wizard's DTD page, opened from the outbound template designer. */
class OutboundDtdWizardTest {

    @Test
    void nextBuildsFromTheNewPathWhenItWasTypedAfterAnEarlierParse(@TempDir Path dir) throws Throwable {
        Path a = dtd(dir, "a"), b = dtd(dir, "b");
        DTDToOutboundTemplate parsed = new DTDToOutboundTemplate(a.toString());
        HashMap props = parsedEarlier(a, parsed);
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "acct");
        new Workbench()
                .step(() -> SashManager.showOutboundTemplateScreen())
                .step(() -> Workbench.select(Workbench.outbound().workflowNavigatorTree, "grp"))
                .step(() -> Display.getCurrent().asyncExec(() -> new CreateNewOutboundWizard2(Workbench.outbound().workflowNavigatorTree, props)))
                .step(() -> Workbench.enter("TIT_NEW_OUT_TEM_WIZ", b.toString(), "BTN_NEXT"))
                .step(() -> b.toString().equals(props.get("PATH")) && Workbench.close("TIT_NEW_OUT_TEM_WIZ"))
                .run("-nologin");
        assertNotSame(parsed, props.get("DTD"));
    }

    /** A DTD of the root order with the one child element named by its file. */
    static Path dtd(Path dir, String child) throws Exception {
        return Files.writeString(dir.resolve(child + ".dtd"), "<!ELEMENT order (" + child + ")>\n<!ELEMENT " + child + " (#PCDATA)>\n");
    }

    /** The wizard's props after the DTD at this path was parsed (as leaving the path box does) into the converter. */
    static HashMap<String, Object> parsedEarlier(Path path, Object converter) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("TYPE", "DTD");
        props.put("PATH", path.toString());
        props.put("ROOT", "order");
        props.put("DTD", converter);
        return props;
    }
}
