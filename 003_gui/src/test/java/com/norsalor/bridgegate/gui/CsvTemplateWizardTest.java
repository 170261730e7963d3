/*
 * Drives the inbound template designer through Workbench steps. It opens the wizard's file page on
 * a CSV file described by props, clicks the CRLF record delimiter button, and in the delimiter
 * dialog clears the choice, ticks the LF row and presses OK. It then presses Next and closes the
 * wizard once props holds REC_DELIM. The wizard writes its choices into the same props map, which
 * the assertion reads after run returns.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewTemplateWizardSelectFile;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;

import java.nio.file.Paths;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

/** The new template wizard's file page for a CSV file, opened from the inbound template designer. */
class CsvTemplateWizardTest {

    @Test
    void aLineFeedRecordDelimiterChosenInTheDelimiterDialogIsPassedOn() throws Throwable {
        HashMap<String, Object> props = new HashMap<>();
        props.put("SCREEN_TYPE", "INBOUND");
        props.put("TYPE", "CSV");
        props.put("PATH", Paths.get("../data/people.csv").toAbsolutePath().toString());
        // The account name preference is set before the workbench starts with -nologin.
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "acct");
        String dialog = LocalizedText.getLocalizedString("TIT_BG_CLIENT");
        new Workbench()
                .step(() -> SashManager.showInboundTemplateScreen())
                .step(() -> Workbench.select(Workbench.inbound().workflowNavigatorTree, "grp"))
                .step(() -> Display.getCurrent().asyncExec(() -> new CreateNewTemplateWizardSelectFile(Workbench.inbound().workflowNavigatorTree, props)))
                .step(() -> { // the record delimiter's button, showing the default CRLF
                    // The button is found by the wizard's title and its text; it is null until the
                    // page is shown.
                    Button delimiter = Workbench.button(LocalizedText.getLocalizedString("TIT_NEW_IN_TEM_WIZ"), "CRLF");
                    if (delimiter != null)
                        Display.getCurrent().asyncExec(() -> click(delimiter));
                    return delimiter != null;
                })
                .step(() -> {
                    Button ok = Workbench.button(dialog, LocalizedText.getLocalizedString("BTN_OK"));
                    if (ok == null)
                        return false;
                    // Clearing first leaves the LF row as the only choice.
                    click(Workbench.button(dialog, LocalizedText.getLocalizedString("BTN_CLEAR")));
                    for (Control c : ok.getShell().getChildren())
                        if (c instanceof Table)
                            click((Button) ((Table) c).getItem(10).getData()); // the row of LF
                    click(ok);
                    return true;
                })
                .step(() -> Workbench.press("TIT_NEW_IN_TEM_WIZ", "BTN_NEXT"))
                .step(() -> props.containsKey("REC_DELIM") && Workbench.close("TIT_NEW_IN_TEM_WIZ"))
                .run("-nologin");
        assertEquals("\n", props.get("REC_DELIM"));
    }

    private static void click(Button button) {
        // The listeners run directly, without a real mouse event, and the button's own selection
        // state is left as it was.
        button.notifyListeners(SWT.Selection, new Event());
    }
}
