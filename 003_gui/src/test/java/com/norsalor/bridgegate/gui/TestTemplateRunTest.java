package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.prefs.Preferences;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Test Template Translation: the page the screen opens lists the account's templates from the
 * embedded server and runs the sample inbound and outbound templates (target/workbench/accounts/acct)
 * on data through it.
 */
class TestTemplateRunTest {
    private Browser page;
    private String output;

    @Test
    void theTestTemplatePageTranslatesDataThroughTheEmbeddedServer() throws Throwable {
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "acct");
        new Workbench()
                .step(() -> SashManager.showTestTemplatesScreen())
                .step(() -> (page = Workbench.browser((Shell) Session.getAttribute("SHELL"), "test_by_template.html")) != null
                        && Boolean.TRUE.equals(page.evaluate("var o = document.getElementById('outbound');"
                                + " return o != null && o.options.length > 0;")))
                .step(() -> page.execute("document.getElementById('inbound').value = 'grp/people_in';"
                        + "document.getElementById('outbound').value = 'grp/people_out';"
                        + "document.getElementById('input').value = 'Ann,Oslo\\nBob,Rome\\n';"
                        + "document.getElementById('run').click();"))
                .step(() -> !"".equals(output = (String) page.evaluate("return document.getElementById('output').textContent;")))
                .run("-nologin");
        assertEquals("Oslo|Ann\nRome|Bob\n", output);
    }
}
